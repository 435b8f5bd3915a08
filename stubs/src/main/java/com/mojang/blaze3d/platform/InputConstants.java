// Stand-in for the game's InputConstants: input kinds, and key names by GLFW key code.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {
    }

    private static final int KEY_LEFT_SHIFT = 340;

    public enum Type {
        KEYBOARD,
        MOUSE
    }

    /** Letters and digits by their character, left shift and mouse buttons by name; others are not bound. */
    public static String name(Type type, int code) {
        if (type == Type.MOUSE) {
            return "Button " + (code + 1);
        }
        if (code >= 'A' && code <= 'Z' || code >= '0' && code <= '9') {
            return String.valueOf((char) code);
        }
        return code == KEY_LEFT_SHIFT ? "Left Shift" : "Not Bound";
    }
}
