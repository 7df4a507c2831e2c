// Plain stand-in for Minecraft: a 0..1 slider set by click, drag or the arrow keys; applyValue runs on each change.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    /** The handle is 8 px wide, so the track for the mouse runs from x + 4 to x + width - 4. */
    private void setValueFromMouse(double mouseX) {
        setValue((mouseX - (getX() + 4)) / (double) (width - 8));
    }

    private void setValue(double newValue) {
        double old = value;
        value = Math.max(0.0, Math.min(1.0, newValue));
        if (old != value) applyValue();
        updateMessage();
    }

    /**
     * The game's slider also plays its click sound when the mouse is released; this stub plays
     * none.
     */
    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        setValueFromMouse(event.x());
    }

    @Override
    protected void onDrag(MouseButtonEvent event, double dragX, double dragY) {
        setValueFromMouse(event.x());
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!active || !visible) return false;
        if (event.key() == GLFW.GLFW_KEY_LEFT || event.key() == GLFW.GLFW_KEY_RIGHT) {
            float step = event.key() == GLFW.GLFW_KEY_LEFT ? -1.0F : 1.0F;
            setValue(value + step / (width - 8));
            return true;
        }
        return false;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        hostDrawFrame(graphics, false);
        int handleX = getX() + (int) (value * (width - 8));
        graphics.fill(handleX, getY(), handleX + 8, getY() + height, active ? 0xFFC0C0C0 : 0xFF707070);
        graphics.fill(handleX + 1, getY() + 1, handleX + 7, getY() + height - 1, active ? 0xFF8A8A8A : 0xFF505050);
        net.minecraft.client.gui.Font font = net.minecraft.client.Minecraft.getInstance().font;
        graphics.centeredText(font, getMessage().getString(), getX() + width / 2, getY() + (height - 8) / 2,
                active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
