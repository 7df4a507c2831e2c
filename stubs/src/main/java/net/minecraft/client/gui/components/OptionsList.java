// Plain stand-in for Minecraft: a scrolling list of option rows, one or two widgets per row.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/** Rows are 310 px wide, centred; a small row puts two 150 px widgets 10 px apart. */
public class OptionsList extends AbstractWidget {
    private record Row(AbstractWidget left, @Nullable AbstractWidget right) {
    }

    private final int itemHeight;
    private final List<Row> rows = new ArrayList<>();
    private int scroll;
    private AbstractWidget pressed;

    public OptionsList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.itemHeight = itemHeight;
    }

    public void addSmall(AbstractWidget left, @Nullable AbstractWidget right) {
        left.setWidth(150);
        if (right != null) right.setWidth(150);
        rows.add(new Row(left, right));
        layout();
    }

    public List<AbstractWidget> hostWidgets() {
        layout();
        List<AbstractWidget> widgets = new ArrayList<>();
        for (Row row : rows) {
            widgets.add(row.left());
            if (row.right() != null) widgets.add(row.right());
        }
        return widgets;
    }

    private int maxScroll() {
        return Math.max(0, rows.size() * itemHeight + 8 - height);
    }

    private void layout() {
        scroll = Math.max(0, Math.min(scroll, maxScroll()));
        int left = getX() + width / 2 - 155;
        for (int index = 0; index < rows.size(); index++) {
            Row row = rows.get(index);
            int rowY = getY() + 4 + index * itemHeight - scroll;
            row.left().setPosition(left, rowY);
            if (row.right() != null) row.right().setPosition(left + 160, rowY);
        }
    }

    private boolean inList(double mouseX, double mouseY) {
        return visible && mouseX >= getX() && mouseX < getX() + width && mouseY >= getY() && mouseY < getY() + height;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return inList(mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!inList(event.x(), event.y())) return false;
        layout();
        for (AbstractWidget widget : hostWidgets()) {
            if (widget.mouseClicked(event, doubleClick)) {
                if (pressed != null && pressed != widget) pressed.setFocused(false);
                pressed = widget;
                widget.setFocused(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return pressed != null && pressed.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        return pressed != null && pressed.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        if (!inList(mouseX, mouseY)) return false;
        scroll -= (int) Math.round(deltaY * itemHeight / 2.0);
        layout();
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        return pressed != null && pressed.isFocused() && pressed.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        return pressed != null && pressed.isFocused() && pressed.charTyped(event);
    }

    @Override
    public void setFocused(boolean focused) {
        super.setFocused(focused);
        if (!focused && pressed != null) pressed.setFocused(false);
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        layout();
        graphics.fill(getX(), getY(), getX() + width, getY() + height, 0x80000000);
        graphics.enableScissor(getX(), getY(), getX() + width, getY() + height);
        for (AbstractWidget widget : hostWidgets()) {
            widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
        graphics.disableScissor();
        // The bar is only drawn. Clicks and drags on it reach no code here, whereas the game's
        // list can also be scrolled by dragging its bar.
        if (maxScroll() > 0) {
            int barHeight = Math.max(16, height * height / (height + maxScroll()));
            int barY = getY() + (height - barHeight) * scroll / maxScroll();
            graphics.fill(getX() + width / 2 + 164, barY, getX() + width / 2 + 170, barY + barHeight, 0xFF808080);
        }
    }

    /**
     * The body is empty, so the list adds no narration, while the game's list narrates its hovered
     * or focused entry.
     */
    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }
}
