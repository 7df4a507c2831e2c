/*
 * Adds the mod's lighting controls to the vanilla video settings screen once that screen has
 * finished initialising. The handler finds the screen's options list and builds four things: cycle
 * buttons for renderer mode, the coloured-lighting toggle, backend and quality, and integer
 * sliders for intensity, range and distance. It adds them two per row. Every control writes its
 * new value into TeldeZoClientConfig, saves the config, then calls
 * FixtureVisualUpdateDispatcher.notifySettingsChanged, in that order, so listeners see values that
 * are already stored.
 */
package dev.teldezo.client;

import dev.teldezo.block.entity.FixtureVisualUpdateDispatcher;
import dev.teldezo.config.TeldeZoClientConfig;

import java.util.Locale;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.OptionsList;
import net.minecraft.client.gui.screens.options.VideoSettingsScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

@EventBusSubscriber(modid = "teldezo", value = Dist.CLIENT)
public final class VideoSettingsIntegration {
    @SubscribeEvent
    public static void addLightingOptions(ScreenEvent.Init.Post event) {
        // Init.Post fires for every screen, so any other screen is left untouched.
        if (!(event.getScreen() instanceof VideoSettingsScreen)) {
            return;
        }
        // The list is found among the screen's listeners; if there is none, no controls are added
        // and the handler returns.
        OptionsList optionsList = event.getListenersList().stream()
                .filter(OptionsList.class::isInstance)
                .map(OptionsList.class::cast)
                .findFirst()
                .orElse(null);
        if (optionsList == null) {
            return;
        }
        // Each enum constant is labelled by a translation key built from its lower-cased name, so
        // a constant named FOO reads options.teldezo.renderer_mode.foo; Locale.ROOT keeps that key
        // the same whatever the player's locale.
        CycleButton<TeldeZoClientConfig.RendererMode> renderer = CycleButton.builder(mode -> Component.translatable(
                "options.teldezo.renderer_mode." + mode.name().toLowerCase(Locale.ROOT)), TeldeZoClientConfig.rendererMode())
                .withValues(TeldeZoClientConfig.RendererMode.values())
                .create(0, 0, 310, 20, Component.translatable("options.teldezo.renderer_mode"), (button, mode) -> {
                    TeldeZoClientConfig.setRendererMode(mode);
                    TeldeZoClientConfig.save();
                    FixtureVisualUpdateDispatcher.notifySettingsChanged();
                });
        CycleButton<Boolean> coloredLighting = CycleButton.onOffBuilder(TeldeZoClientConfig.experimentalColoredLightingEnabled())
                .create(0, 0, 310, 20, Component.translatable("options.teldezo.experimental_colored_lighting"),
                        (button, enabled) -> {
                            TeldeZoClientConfig.setExperimentalColoredLighting(enabled);
                            TeldeZoClientConfig.save();
                            FixtureVisualUpdateDispatcher.notifySettingsChanged();
                        });
        // Widgets are created at 0,0 because the row that addSmall builds decides their placement.
        optionsList.addSmall(renderer, coloredLighting);
        CycleButton<TeldeZoClientConfig.ColoredLightBackend> backend = CycleButton.builder(value -> Component.translatable(
                "options.teldezo.colored_light_backend." + value.name().toLowerCase(Locale.ROOT)), TeldeZoClientConfig.coloredLightBackend())
                .withValues(TeldeZoClientConfig.ColoredLightBackend.values())
                .create(0, 0, 150, 20, Component.translatable("options.teldezo.colored_light_backend"), (button, value) -> {
                    TeldeZoClientConfig.setColoredLightBackend(value);
                    TeldeZoClientConfig.save();
                    FixtureVisualUpdateDispatcher.notifySettingsChanged();
                });
        CycleButton<TeldeZoClientConfig.ColoredLightQuality> quality = CycleButton.builder(value -> Component.translatable(
                "options.teldezo.colored_light_quality." + value.name().toLowerCase(Locale.ROOT)), TeldeZoClientConfig.coloredLightQuality())
                .withValues(TeldeZoClientConfig.ColoredLightQuality.values())
                .create(0, 0, 150, 20, Component.translatable("options.teldezo.colored_light_quality"), (button, value) -> {
                    TeldeZoClientConfig.setColoredLightQuality(value);
                    TeldeZoClientConfig.save();
                    FixtureVisualUpdateDispatcher.notifySettingsChanged();
                });
        optionsList.addSmall(backend, quality);
        // Intensity is stored as a fraction but edited as a whole percentage: a stored 0.75 starts
        // the slider at 75, and moving it to 40 stores 0.4.
        VideoSlider intensity = new VideoSlider(Component.translatable("options.teldezo.colored_light_intensity"),
                0, 100, (int) Math.round(TeldeZoClientConfig.coloredLightIntensity() * 100.0), true,
                value -> TeldeZoClientConfig.setColoredLightIntensity(value / 100.0));
        // Range and distance are stored as integer block counts, so the config setters are passed
        // straight in as the slider's IntConsumer.
        VideoSlider range = new VideoSlider(Component.translatable("options.teldezo.colored_light_range"),
                4, 64, TeldeZoClientConfig.coloredLightRange(), false, TeldeZoClientConfig::setColoredLightRange);
        optionsList.addSmall(intensity, range);
        VideoSlider distance = new VideoSlider(Component.translatable("options.teldezo.colored_light_distance"),
                32, 512, TeldeZoClientConfig.coloredLightDistance(), false, TeldeZoClientConfig::setColoredLightDistance);
        // The distance slider sits alone in its row, with null filling the second slot.
        optionsList.addSmall(distance, null);
    }

    private VideoSettingsIntegration() {
    }

    /**
     * Maps the base slider's 0..1 position onto an integer range between minimum and maximum and
     * labels it as a percentage or as blocks; minimum must be below maximum for the position maths
     * to work.
     */
    private static final class VideoSlider extends AbstractSliderButton {
        private final Component label;
        private final int minimum;
        private final int maximum;
        private final boolean percentage;
        private final IntConsumer setter;

        private VideoSlider(Component label, int minimum, int maximum, int actualValue, boolean percentage, IntConsumer setter) {
            // The starting position normalises the stored value: with range 4..64 and a stored 16,
            // it starts at (16 - 4) / 60 = 0.2.
            super(0, 0, 150, 20, Component.empty(), (double) (actualValue - minimum) / (maximum - minimum));
            this.label = label;
            this.minimum = minimum;
            this.maximum = maximum;
            this.percentage = percentage;
            this.setter = setter;
            // This runs after the fields are assigned because the text needs the label, the bounds
            // and the percentage flag.
            updateMessage();
        }

        private int actualValue() {
            // Rounds the position back to an integer and clamps it, so 0.2 on 4..64 gives round(4
            // + 12) = 16; a stored value outside the range is displayed and applied at the nearest
            // bound.
            return Mth.clamp((int) Math.round(minimum + value * (maximum - minimum)), minimum, maximum);
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.translatable(percentage ? "options.teldezo.percent_value" : "options.teldezo.blocks_value",
                    label, actualValue()));
        }

        @Override
        protected void applyValue() {
            // Each applied change is saved and announced immediately, in the same order as the
            // cycle buttons.
            setter.accept(actualValue());
            TeldeZoClientConfig.save();
            FixtureVisualUpdateDispatcher.notifySettingsChanged();
        }
    }
}
