/*
 * Builds the console's colored-light settings page: a controller-lighting toggle, intensity and
 * range sliders bound to the client config, and a reset button, with a status line and help text.
 * Slider moves write the config at once but delay the fixture notification and the save through
 * countdowns that tick drains, so a drag ends in one of each once it settles. Reset applies the
 * defaults, notifies and saves immediately.
 */
package dev.teldezo.client.console;

import dev.teldezo.block.entity.FixtureVisualUpdateDispatcher;
import dev.teldezo.client.lighting.ColoredLightManager;
import dev.teldezo.config.TeldeZoClientConfig;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

final class LightingPage extends ConsolePage {
	private FlatSlider intensity;
	private FlatSlider range;
	/**
	 * Countdowns in ticks; -1 or 0 means nothing is pending.
	 */
	private int saveTicks = -1;
	private int notifyTicks = -1;

	LightingPage(ShowConsoleScreen console) {
		super(console);
	}

	@Override
	void build() {
		add(new FlatButton(x, y + 18, width, 16,
				Component.translatable(console.controllerLighting()
						? "gui.teldezo.light.controller_on" : "gui.teldezo.light.controller_off"),
				b -> {
					// Flip the setting, then rebuild so the button's label and selected state
					// follow.
					console.setControllerLighting(!console.controllerLighting());
					console.requestRebuild();
				}).selected(console.controllerLighting()));
		intensity = add(new FlatSlider(x, y + 44, width, 16,
				ShowConsoleScreen.tr("gui.teldezo.light.intensity"), 0, 1,
				TeldeZoClientConfig.coloredLightIntensity(),
				v -> Math.round(v * 100) + "%",
				v -> { TeldeZoClientConfig.setColoredLightIntensity(v); queue(); }));
		range = add(new FlatSlider(x, y + 62, width, 16,
				ShowConsoleScreen.tr("gui.teldezo.light.range"), 4, 64,
				TeldeZoClientConfig.coloredLightRange(),
				v -> String.valueOf(Math.round(v)),
				v -> { TeldeZoClientConfig.setColoredLightRange((int) Math.round(v)); queue(); }));
		add(new FlatButton(x, y + 82, 110, 16,
				Component.translatable("gui.teldezo.light.reset"), b -> {
					TeldeZoClientConfig.resetColoredLightTuning();
					// setActual only moves the slider and its message without calling applyValue,
					// so resetting queues no extra save.
					intensity.setActual(TeldeZoClientConfig.DEFAULT_COLORED_LIGHT_INTENSITY);
					range.setActual(TeldeZoClientConfig.DEFAULT_COLORED_LIGHT_RANGE);
					FixtureVisualUpdateDispatcher.notifySettingsChanged();
					TeldeZoClientConfig.save();
				}));
	}

	/** Defers the settings notification and config save so repeated slider changes collapse into one. */
	private void queue() {
		// Each call restarts both countdowns (notify after 4 ticks, save after 20), so changes
		// inside that window push them back.
		notifyTicks = 4;
		saveTicks = 20;
	}

	@Override
	void tick() {
		// The pre-decrement fires once when the count reaches 0, and the count stays 0 until queue
		// sets it again.
		if (notifyTicks > 0 && --notifyTicks == 0) {
			FixtureVisualUpdateDispatcher.notifySettingsChanged();
		}
		if (saveTicks > 0 && --saveTicks == 0) {
			TeldeZoClientConfig.save();
		}
	}

	@Override
	void renderBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
		Font font = font();
		ColoredLightManager.ActiveBackend backend = ColoredLightManager.activeBackend();
		Component status = console.controllerLighting()
				? Component.literal(ColoredLightManager.diagnosticStatus())
				: Component.translatable(
						"gui.teldezo.light.veil_controller_disabled");
		// Warning color when no backend is active or controller lighting is off.
		g.text(font, status, x, y + 4, backend == ColoredLightManager.ActiveBackend.OFF
				|| !console.controllerLighting()
				? ConsoleTheme.WARN : ConsoleTheme.GOOD, false);

		// Help text starts below the reset button, with fixed offsets for each paragraph.
		int ty = y + 106;
		g.textWithWordWrap(font,
				Component.translatable("gui.teldezo.light.intensity_help"),
				x, ty, width, ConsoleTheme.TEXT);
		g.textWithWordWrap(font,
				Component.translatable("gui.teldezo.light.radius_help"),
				x, ty + 14, width, ConsoleTheme.MUTED);
		g.textWithWordWrap(font,
				Component.translatable("gui.teldezo.light.client_override_help"),
				x, ty + 28, width, ConsoleTheme.MUTED);
		g.textWithWordWrap(font,
				Component.translatable("gui.teldezo.console.beam_light_help"),
				x, ty + 48, width, ConsoleTheme.MUTED);
	}
}
