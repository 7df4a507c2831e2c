/*
 * Draws a console button with a 4 px preview strip of an effect along its top, read fresh each
 * frame from the spec and bpm suppliers, and its label clipped and centred near the bottom edge.
 * The strip is drawn by LivePage.drawEffectStrip, and sample renders one pixel of an effect at the
 * current time through ProgramEngine.renderPixel.
 */
package dev.teldezo.client.console;

import dev.teldezo.domain.program.EffectSpec;
import dev.teldezo.domain.program.ProgramEngine;

import java.util.function.Consumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

/** A flat effect button with a live preview strip of its effect along the top. */
final class EffectTile extends FlatButton {
	private final Supplier<EffectSpec> spec;
	private final IntSupplier bpm;

	EffectTile(int x, int y, int width, int height, Component label, Supplier<EffectSpec> spec,
			IntSupplier bpm, Consumer<FlatButton> onPress) {
		super(x, y, width, height, label, onPress);
		this.spec = spec;
		this.bpm = bpm;
	}

	@Override
	protected void drawContent(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
		int stripX = getX() + 2;
		int stripY = getY() + 2;
		int stripWidth = width - 4;
		LivePage.drawEffectStrip(g, spec.get(), bpm.getAsInt(), stripX, stripY, stripWidth, 4, 1L);
		Font font = Minecraft.getInstance().font;
		String text = getMessage().getString();
		if (font.width(text) > width - 4) {
			// Long labels are cut to width - 6 with no ellipsis.
			text = font.plainSubstrByWidth(text, width - 6);
		}
		g.centeredText(font, text, getX() + width / 2, getY() + height - 9,
				isSelected() ? ConsoleTheme.TEXT : ConsoleTheme.MUTED);
	}

	static int sample(EffectSpec spec, int bpm, double position, int index, long seed) {
		// Wall-clock milliseconds divided by 50 give 20 ticks per second, so previews animate
		// without reading level time.
		long ticks = Util.getMillis() / 50L;
		return ProgramEngine.renderPixel(spec, ticks, 0, seed, bpm, position, index);
	}
}
