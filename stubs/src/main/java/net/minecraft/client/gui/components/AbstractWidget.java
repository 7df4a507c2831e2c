// Plain stand-in for Minecraft: a rectangular widget with a message, visibility, activity, focus, click and drag.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener {
    protected int width;
    protected int height;
    private int x;
    private int y;
    private Component message;
    public boolean visible = true;
    public boolean active = true;
    protected boolean isHovered;
    private boolean focused;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    @Override
    public final void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        isHovered = graphics.containsPointInScissor(mouseX, mouseY) && inBounds(mouseX, mouseY);
        extractWidgetRenderState(graphics, mouseX, mouseY, partialTick);
    }

    protected abstract void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick);

    protected abstract void updateWidgetNarration(NarrationElementOutput output);

    protected void defaultButtonNarrationText(NarrationElementOutput output) {
        output.add(getMessage());
    }

    // ---- Input ----

    public void onClick(MouseButtonEvent event, boolean doubleClick) {
    }

    public void onRelease(MouseButtonEvent event) {
    }

    protected void onDrag(MouseButtonEvent event, double dragX, double dragY) {
    }

    protected boolean isValidClickButton(int button) {
        return button == 0;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // No sound plays on a click here, whereas the game plays the button click sound before
        // calling onClick.
        if (!active || !visible || !isValidClickButton(event.button()) || !inBounds(event.x(), event.y())) return false;
        onClick(event, doubleClick);
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (!isValidClickButton(event.button())) return false;
        onRelease(event);
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (!isValidClickButton(event.button())) return false;
        onDrag(event, dragX, dragY);
        return true;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return active && visible && inBounds(mouseX, mouseY);
    }

    private boolean inBounds(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean isFocused() {
        return focused;
    }

    public boolean isHoveredOrFocused() {
        return isHovered || focused;
    }

    // ---- Geometry and message ----

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    /** Draws the stock look: a grey frame (darker when inactive, white edge when hovered) and the centred message. */
    protected void hostDrawFrame(GuiGraphicsExtractor graphics, boolean showMessage) {
        int fill = !active ? 0xFF2A2A2A : isHoveredOrFocused() ? 0xFF6A6A8A : 0xFF4A4A4A;
        int edge = !active ? 0xFF1A1A1A : isHoveredOrFocused() ? 0xFFFFFFFF : 0xFF101010;
        graphics.fill(x, y, x + width, y + height, edge);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, fill);
        if (showMessage && message != null) {
            net.minecraft.client.gui.Font font = net.minecraft.client.Minecraft.getInstance().font;
            String text = message.getString();
            // A message too wide for the widget is cut off here; the game scrolls such text back
            // and forth instead.
            if (font.width(text) > width - 6) text = font.plainSubstrByWidth(text, width - 6);
            graphics.centeredText(font, text, x + width / 2, y + (height - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + x + "," + y + " " + width + "x" + height + " '"
                + (message == null ? "" : message.getString()) + "'" + (visible ? "" : " hidden")
                + (active ? "" : " inactive") + "]";
    }
}
