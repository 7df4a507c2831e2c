// Plain stand-in for Minecraft: client options (key bindings and a few video values).
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

public class Options {
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", GLFW.GLFW_KEY_E, "key.categories.inventory");
    public String graphicsMode = "Fancy";
    public int renderDistance = 12;
    public boolean enableVsync = true;
    public int framerateLimit = 120;
}
