/*
 * Provides the console's flat button. extractContents picks the fill and border from the button's
 * state (inactive first, then selected, then hover or focus), draws them and hands the interior to
 * drawContent, which subclasses such as EffectTile override. A press passes the button itself to
 * the stored callback, and selected and accent return this so they can be chained after
 * construction.
 */
package dev.teldezo.client.console;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

/** A matte rectangular button: fill + outline, accent border when selected. */
public class FlatButton extends AbstractButton {
	private final Consumer<FlatButton> onPress;
	private boolean selected;
	private int accent = ConsoleTheme.ACCENT;

	public FlatButton(int x, int y, int width, int height, Component label,
			Consumer<FlatButton> onPress) {
		super(x, y, width, height, label);
		this.onPress = onPress;
	}

	public FlatButton selected(boolean value) {
		this.selected = value;
		return this;
	}

	public boolean isSelected() {
		return selected;
	}

	public FlatButton accent(int color) {
		this.accent = color;
		return this;
	}

	@Override
	public void onPress(InputWithModifiers input) {
		onPress.accept(this);
	}

	@Override
	protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
		int fill;
		int border;
		// Inactive is checked first, so a disabled button looks plain even when selected.
		if (!active) {
			fill = ConsoleTheme.PANEL;
			border = ConsoleTheme.LINE;
		} else if (selected) {
			// Selected buttons fill with the accent darkened by 0.38 and use the full accent as
			// the border.
			fill = ConsoleTheme.darken(accent, 0.38f);
			border = accent;
		} else {
			fill = isHoveredOrFocused() ? ConsoleTheme.PANEL_HOVER : ConsoleTheme.PANEL_RAISED;
			border = isHoveredOrFocused() ? ConsoleTheme.LINE_BRIGHT : ConsoleTheme.LINE;
		}
		g.fill(getX(), getY(), getX() + width, getY() + height, fill);
		ConsoleTheme.outline(g, getX(), getY(), width, height, border);
		drawContent(g, mouseX, mouseY, partialTick);
	}

	protected void drawContent(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
		Font font = Minecraft.getInstance().font;
		int color = !active ? ConsoleTheme.FAINT : ConsoleTheme.TEXT;
		String text = getMessage().getString();
		int maxWidth = width - 4;
		if (font.width(text) > maxWidth) {
			// Trim so the text plus the ellipsis fit within width - 4.
			text = font.plainSubstrByWidth(text, maxWidth - font.width("…")) + "…";
		}
		// (height - 8) / 2 centres text treated as 8 px tall; height 16 gives an offset of 4.
		g.centeredText(font, text, getX() + width / 2, getY() + (height - 8) / 2, color);
	}

	@Override
	protected void updateWidgetNarration(NarrationElementOutput output) {
		defaultButtonNarrationText(output);
	}
}
