// Stand-in for the game's KeyMapping: a named key that counts its presses and knows if it is held.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final InputConstants.Type type;
    private final int key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int key, Category category) {
        this.type = type;
        this.key = key;
        ALL.add(this);
    }

    /** A press counts as one click; a release only lets go. */
    public void setDown(boolean down) {
        if (down && !this.down) {
            clickCount++;
        }
        this.down = down;
    }

    public boolean isDown() {
        return down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** The bound key's name, as the controls screen shows it. */
    public Component getTranslatedKeyMessage() {
        return Component.literal(InputConstants.name(type, key));
    }

    /** Lets go of every key and forgets unconsumed clicks. */
    public static void releaseAll() {
        for (KeyMapping mapping : ALL) {
            mapping.down = false;
            mapping.clickCount = 0;
        }
    }

    public record Category(Identifier id) {
    }
}
