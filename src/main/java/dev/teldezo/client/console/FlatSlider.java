/*
 * Provides a slider that maps the base widget's 0..1 value onto a minimum..maximum range, formats
 * it with a caller-supplied function and reports changes through a callback. setActual converts
 * the other way and clamps. updateMessage keeps the widget message as the label plus the formatted
 * value, while rendering draws the label and value separately over a proportional fill bar.
 */
package dev.teldezo.client.console;

import java.util.function.DoubleConsumer;
import java.util.function.DoubleFunction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/** A flat slider: fill bar, label on the left and value on the right, no stock-widget chrome. */
public class FlatSlider extends AbstractSliderButton {
	private final String label;
	private final double minimum;
	private final double maximum;
	private final DoubleFunction<String> format;
	private final DoubleConsumer onChange;
	private int accent = ConsoleTheme.ACCENT;

	public FlatSlider(int x, int y, int width, int height, String label, double minimum,
			double maximum, double initial, DoubleFunction<String> format, DoubleConsumer onChange) {
		// Starts at 0 with an empty message; setActual below sets the real position and message.
		super(x, y, width, height, Component.empty(), 0.0);
		this.label = label;
		this.minimum = minimum;
		this.maximum = maximum;
		this.format = format;
		this.onChange = onChange;
		setActual(initial);
	}

	public FlatSlider accent(int color) {
		this.accent = color;
		return this;
	}

	public double actual() {
		// For example, range -1..60 with value 0.5 gives 29.5.
		return minimum + value * (maximum - minimum);
	}

	public void setActual(double actual) {
		// An empty or inverted range pins the slider at 0; other inputs are clamped, so 45 on
		// 0..30 gives 1.
		value = maximum <= minimum ? 0
				: Mth.clamp((actual - minimum) / (maximum - minimum), 0, 1);
		updateMessage();
	}

	@Override
	protected void updateMessage() {
		setMessage(Component.literal(label + " " + format.apply(actual())));
	}

	@Override
	protected void applyValue() {
		// Reports the mapped value, not the raw 0..1 fraction.
		onChange.accept(actual());
	}

	@Override
	public void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
		Font font = Minecraft.getInstance().font;
		int x = getX();
		int y = getY();
		boolean hot = isHoveredOrFocused() && active;
		g.fill(x, y, x + width, y + height,
				hot ? ConsoleTheme.PANEL_HOVER : ConsoleTheme.PANEL_RAISED);
		// Fill width spans the inner width - 2 px; width 100 at 0.25 gives round(24.5) = 25 px.
		int filled = (int) Math.round((width - 2) * value);
		g.fill(x + 1, y + 1, x + 1 + filled, y + height - 1,
				active ? ConsoleTheme.darken(accent, 0.45f) : ConsoleTheme.PANEL);
		// A 2 px handle at the fill edge, clipped so it stays inside the right border.
		g.fill(x + filled, y + 1, Math.min(x + width - 1, x + filled + 2), y + height - 1,
				active ? accent : ConsoleTheme.FAINT);
		ConsoleTheme.outline(g, x, y, width, height,
				hot ? ConsoleTheme.LINE_BRIGHT : ConsoleTheme.LINE);

		int textY = y + (height - 8) / 2;
		int textColor = active ? ConsoleTheme.TEXT : ConsoleTheme.FAINT;
		g.text(font, label, x + 4, textY,
				active ? ConsoleTheme.MUTED : ConsoleTheme.FAINT, false);
		String shown = format.apply(actual());
		g.text(font, shown, x + width - 4 - font.width(shown), textY, textColor, false);
	}
}
