// Plain stand-in for Minecraft: a key press (GLFW key code, scancode, modifiers).
package net.minecraft.client.input;

import java.util.Locale;

import org.lwjgl.glfw.GLFW;

public record KeyEvent(int key, int scancode, int modifiers) implements InputWithModifiers {
    public KeyEvent(int key, int modifiers) {
        this(key, 0, modifiers);
    }

    /** The GLFW key of a typed character: letters, digits, space and common punctuation; else GLFW_KEY_UNKNOWN. */
    public static int hostKeyForChar(int codepoint) {
        if (codepoint >= 'a' && codepoint <= 'z') return codepoint - 'a' + GLFW.GLFW_KEY_A;
        if (codepoint >= 'A' && codepoint <= 'Z') return codepoint - 'A' + GLFW.GLFW_KEY_A;
        if (codepoint >= '0' && codepoint <= '9') return codepoint - '0' + GLFW.GLFW_KEY_0;
        return switch (codepoint) {
            case ' ' -> GLFW.GLFW_KEY_SPACE;
            case '-' -> GLFW.GLFW_KEY_MINUS;
            case '=' -> GLFW.GLFW_KEY_EQUAL;
            case ',' -> GLFW.GLFW_KEY_COMMA;
            case '.' -> GLFW.GLFW_KEY_PERIOD;
            case '/' -> GLFW.GLFW_KEY_SLASH;
            case ';' -> GLFW.GLFW_KEY_SEMICOLON;
            case '\'' -> GLFW.GLFW_KEY_APOSTROPHE;
            default -> GLFW.GLFW_KEY_UNKNOWN;
        };
    }

    /**
     * A key by name for the runner: escape, enter, space, tab, backspace, delete, left, right, up,
     * down, home, end, page_up, page_down, f1..f12, or a single letter or digit.
     */
    public static int hostKeyByName(String name) {
        String key = name.toLowerCase(Locale.ROOT);
        if (key.length() == 1) return hostKeyForChar(key.charAt(0));
        if (key.matches("f([1-9]|1[0-2])")) return GLFW.GLFW_KEY_F1 + Integer.parseInt(key.substring(1)) - 1;
        return switch (key) {
            case "escape", "esc" -> GLFW.GLFW_KEY_ESCAPE;
            case "enter", "return" -> GLFW.GLFW_KEY_ENTER;
            case "space" -> GLFW.GLFW_KEY_SPACE;
            case "tab" -> GLFW.GLFW_KEY_TAB;
            case "backspace" -> GLFW.GLFW_KEY_BACKSPACE;
            case "delete", "del" -> GLFW.GLFW_KEY_DELETE;
            case "left" -> GLFW.GLFW_KEY_LEFT;
            case "right" -> GLFW.GLFW_KEY_RIGHT;
            case "up" -> GLFW.GLFW_KEY_UP;
            case "down" -> GLFW.GLFW_KEY_DOWN;
            case "home" -> GLFW.GLFW_KEY_HOME;
            case "end" -> GLFW.GLFW_KEY_END;
            case "page_up", "pageup" -> GLFW.GLFW_KEY_PAGE_UP;
            case "page_down", "pagedown" -> GLFW.GLFW_KEY_PAGE_DOWN;
            default -> GLFW.GLFW_KEY_UNKNOWN;
        };
    }
}
