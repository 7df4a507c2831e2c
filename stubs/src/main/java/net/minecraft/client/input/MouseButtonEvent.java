// Plain stand-in for Minecraft: a mouse button at a GUI position (button 0 = left).
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button, int modifiers) implements InputWithModifiers {
    public MouseButtonEvent(double x, double y, int button) {
        this(x, y, button, 0);
    }
}
