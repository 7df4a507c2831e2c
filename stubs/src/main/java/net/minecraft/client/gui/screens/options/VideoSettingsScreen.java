// Plain stand-in for Minecraft: the video settings screen, an (empty) OptionsList that mods add rows to, plus Done.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.OptionsList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class VideoSettingsScreen extends Screen {
    private final Screen lastScreen;

    /**
     * The options argument is ignored here; Minecraft keeps it.
     */
    public VideoSettingsScreen(Screen lastScreen, Options options) {
        super(Component.literal("Video Settings"));
        this.lastScreen = lastScreen;
    }

    @Override
    protected void init() {
        // The list starts empty here, where Minecraft fills it with the video options.
        addRenderableWidget(new OptionsList(minecraft, width, height - 64, 32, 25));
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
}
