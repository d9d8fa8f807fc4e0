// Stand-in for Minecraft 26.x InputConstants: GLFW key codes and the named keys that key
// bindings are saved as ("key.keyboard.x", "key.mouse.left", ...).
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.input.KeyEvent;

public final class InputConstants {
    public static final int KEY_SPACE = 32;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_RETURN = 257;
    public static final int KEY_TAB = 258;
    public static final int KEY_BACKSPACE = 259;
    public static final int KEY_DELETE = 261;
    public static final int KEY_RIGHT = 262;
    public static final int KEY_LEFT = 263;
    public static final int KEY_DOWN = 264;
    public static final int KEY_UP = 265;
    public static final int KEY_HOME = 268;
    public static final int KEY_END = 269;
    public static final int KEY_NUMPADENTER = 335;
    /** Modifier bits of a key event. */
    public static final int MOD_SHIFT = 1;

    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    private InputConstants() {
    }

    /** The key a saved name stands for; unknown names give {@link #UNKNOWN}. */
    public static Key getKey(String name) {
        Key named = Names.BY_NAME.get(name);
        if (named != null) return named;
        for (Type type : Type.values()) {
            if (!name.startsWith(type.prefix + ".")) continue;
            String suffix = name.substring(type.prefix.length() + 1);
            try {
                int value = Integer.parseInt(suffix);
                if (type == Type.MOUSE) return type.getOrCreate(value - 1);
                // A keyboard binding saved as -1 (left by older versions) keeps its odd name, so
                // it can be found and repaired.
                if (value == -1 && type == Type.KEYSYM) return new Key(name, type, -1);
                return type.getOrCreate(value);
            } catch (NumberFormatException ignored) {
                // A suffix that is not a number also gives UNKNOWN here, where Minecraft's
                // InputConstants lets the NumberFormatException escape.
                return UNKNOWN;
            }
        }
        // A name that no type claims gives UNKNOWN in this stub, while Minecraft's InputConstants
        // throws an IllegalArgumentException for it.
        return UNKNOWN;
    }

    /** The key a key event was for: the key code, or the scancode when the code is unknown. */
    public static Key getKey(KeyEvent event) {
        return event.key() == UNKNOWN.getValue()
                ? Type.SCANCODE.getOrCreate(event.scancode())
                : Type.KEYSYM.getOrCreate(event.key());
    }

    public enum Type {
        KEYSYM("key.keyboard"),
        SCANCODE("scancode"),
        MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(String prefix) {
            this.prefix = prefix;
        }

        public Key getOrCreate(int value) {
            synchronized (keys) {
                Key key = keys.get(value);
                if (key != null) return key;
                // The name is looked up first: the first lookup fills the name table, which itself
                // creates keys of this type.
                key = new Key(Names.name(this, value), this, value);
                Key earlier = keys.putIfAbsent(value, key);
                return earlier != null ? earlier : key;
            }
        }
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key key && key.type == type && key.value == value;
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, value);
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** Names of the keys that have one; every other key is named by its number. */
    private static final class Names {
        private static final Map<Integer, String> KEYBOARD = new HashMap<>();
        private static final Map<String, Key> BY_NAME = new HashMap<>();

        static {
            for (char c = 'a'; c <= 'z'; c++) KEYBOARD.put((int) Character.toUpperCase(c), String.valueOf(c));
            for (char c = '0'; c <= '9'; c++) KEYBOARD.put((int) c, String.valueOf(c));
            for (int f = 1; f <= 12; f++) KEYBOARD.put(289 + f, "f" + f);
            Object[] special = {
                    KEY_SPACE, "space", KEY_ESCAPE, "escape", KEY_RETURN, "enter", KEY_TAB, "tab",
                    KEY_BACKSPACE, "backspace", 260, "insert", KEY_DELETE, "delete", KEY_RIGHT, "right",
                    KEY_LEFT, "left", KEY_DOWN, "down", KEY_UP, "up", 266, "page.up", 267, "page.down",
                    KEY_HOME, "home", KEY_END, "end", KEY_NUMPADENTER, "keypad.enter",
                    340, "left.shift", 341, "left.control", 342, "left.alt",
                    344, "right.shift", 345, "right.control", 346, "right.alt"};
            for (int i = 0; i < special.length; i += 2) KEYBOARD.put((Integer) special[i], (String) special[i + 1]);
            for (int code : KEYBOARD.keySet()) {
                Key key = Type.KEYSYM.getOrCreate(code);
                BY_NAME.put(key.getName(), key);
            }
            for (int button = 0; button < 3; button++) {
                Key key = Type.MOUSE.getOrCreate(button);
                BY_NAME.put(key.getName(), key);
            }
            BY_NAME.put("key.keyboard.unknown", Type.KEYSYM.getOrCreate(-1));
        }

        static String name(Type type, int value) {
            return switch (type) {
                case KEYSYM -> value == -1 ? "key.keyboard.unknown"
                        : "key.keyboard." + KEYBOARD.getOrDefault(value, String.valueOf(value));
                case SCANCODE -> "scancode." + value;
                case MOUSE -> switch (value) {
                    case 0 -> "key.mouse.left";
                    case 1 -> "key.mouse.right";
                    case 2 -> "key.mouse.middle";
                    default -> "key.mouse." + (value + 1);
                };
            };
        }
    }
}
