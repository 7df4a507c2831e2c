// Plain stand-in for Minecraft: the video settings screen, an OptionsList of option rows plus Done.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.OptionsList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class VideoSettingsScreen extends Screen {
    private final Screen lastScreen;
    private final Options options;
    private OptionsList list;

    public VideoSettingsScreen(Screen lastScreen, Options options) {
        super(Component.literal("Video Settings"));
        this.lastScreen = lastScreen;
        this.options = options;
    }

    @Override
    protected void init() {
        list = addRenderableWidget(new OptionsList(minecraft, width, height - 64, 32, 25));
        list.addSmall(
                CycleButton.<String>builder(Component::literal, options.graphicsMode)
                        .withValues("Fast", "Fancy", "Fabulous")
                        .create(0, 0, 150, 20, Component.literal("Graphics"), (b, v) -> options.graphicsMode = v),
                new OptionSlider("Render Distance", 2, 32, options.renderDistance, v -> options.renderDistance = v));
        list.addSmall(
                CycleButton.onOffBuilder(options.enableVsync)
                        .create(0, 0, 150, 20, Component.literal("VSync"), (b, v) -> options.enableVsync = v),
                new OptionSlider("Max Framerate", 10, 260, options.framerateLimit, v -> options.framerateLimit = v));
        addRenderableWidget(Button.builder(Component.literal("Done"), button -> onClose())
                .bounds(width / 2 - 100, height - 27, 200, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, 12, 0xFFFFFFFF);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(lastScreen);
    }

    private static final class OptionSlider extends AbstractSliderButton {
        private final String label;
        private final int minimum;
        private final int maximum;
        private final java.util.function.IntConsumer setter;

        OptionSlider(String label, int minimum, int maximum, int current, java.util.function.IntConsumer setter) {
            super(0, 0, 150, 20, Component.empty(), (current - minimum) / (double) (maximum - minimum));
            this.label = label;
            this.minimum = minimum;
            this.maximum = maximum;
            this.setter = setter;
            updateMessage();
        }

        private int current() {
            return (int) Math.round(minimum + value * (maximum - minimum));
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.literal(label + ": " + current()));
        }

        @Override
        protected void applyValue() {
            setter.accept(current());
        }
    }
}
