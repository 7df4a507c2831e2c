// Plain stand-in for Minecraft: a named key binding with its GLFW key.
package net.minecraft.client;

import net.minecraft.client.input.KeyEvent;

public class KeyMapping {
    private final String name;
    private final String category;
    private int key;

    public KeyMapping(String name, int key, String category) {
        this.name = name;
        this.key = key;
        this.category = category;
    }

    public boolean matches(KeyEvent event) {
        return event.key() == key;
    }
}
