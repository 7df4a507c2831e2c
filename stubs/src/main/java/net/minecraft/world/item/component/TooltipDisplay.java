// Plain stand-in for Minecraft: which tooltip parts are shown (everything in the host).
package net.minecraft.world.item.component;

public final class TooltipDisplay {
    public static final TooltipDisplay DEFAULT = new TooltipDisplay();

    private TooltipDisplay() {}

    public boolean shows(Object component) { return true; }
}
