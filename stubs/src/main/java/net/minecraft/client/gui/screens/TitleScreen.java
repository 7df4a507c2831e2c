// Plain stand-in for Minecraft: the title screen (play, video options, quit).
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.options.VideoSettingsScreen;
import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.literal("Title screen"));
    }

    @Override
    protected void init() {
        int x = width / 2 - 100;
        int y = height / 4 + 48;
        // Singleplayer only closes the screen here, unlike Minecraft, which opens world selection.
        addRenderableWidget(Button.builder(Component.literal("Singleplayer"), button -> minecraft.setScreen(null))
                .bounds(x, y, 200, 20).build());
        // Options goes straight to video settings, not Minecraft's options screen.
        addRenderableWidget(Button.builder(Component.literal("Options..."),
                button -> minecraft.setScreen(new VideoSettingsScreen(this, minecraft.options))).bounds(x, y + 24, 98, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Quit Game"), button -> minecraft.stop())
                .bounds(x + 102, y + 24, 98, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, "MINECRAFT (stand-in host)", width / 2, height / 4, 0xFFFFFFFF);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }
}
