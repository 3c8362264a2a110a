package com.mojang.blaze3d.platform;

/** Stand-in for the game's InputConstants: a key as its type and code, and whether the window holds it. */
public final class InputConstants {
    private InputConstants() {
    }

    public static boolean isKeyDown(Window window, int keyCode) {
        return window.heldKeys.contains(keyCode);
    }

    public enum Type {
        KEYSYM
    }

    public static final class Key {
        private final Type type;
        private final int value;

        public Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }
    }
}
