// Stand-in for the game's Component: literal or translated text, rendered through the lang files.
package net.minecraft.network.chat;

import net.minecraft.locale.Language;

public final class Component {
    private final String text;
    private final Object[] args;
    private final boolean translate;

    private Component(String text, Object[] args, boolean translate) {
        this.text = text;
        this.args = args;
        this.translate = translate;
    }

    public static Component literal(String text) {
        return new Component(text, new Object[0], false);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, args, true);
    }

    /** The text, with each %s filled in order by the next argument's own text. */
    public String getString() {
        if (!translate) {
            return text;
        }
        StringBuilder out = new StringBuilder();
        String[] pieces = Language.get(text).split("%s", -1);
        for (int i = 0; i < pieces.length; i++) {
            out.append(pieces[i]);
            if (i < pieces.length - 1 && i < args.length) {
                out.append(args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]));
            }
        }
        return out.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
