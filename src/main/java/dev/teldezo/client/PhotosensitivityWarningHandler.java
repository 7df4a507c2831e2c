package dev.teldezo.client;

import dev.teldezo.config.TeldeZoClientConfig;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Shows a photosensitivity warning in place of the title screen until the player accepts it.
 * "Continue" stores the accepted flag in the client config and goes on to the title screen;
 * "Exit game" closes the game.
 */
public final class PhotosensitivityWarningHandler {
    private static final int BACKGROUND = 0xFF081018;
    private static final int PANEL = 0xFF14212B;
    private static final int TITLE = 0xFFFFD979;
    private static final int TEXT = 0xFFD8E1E8;
    private static final int TEXT_WIDTH = 560;
    private static final int LINE_HEIGHT = 12;

    private static boolean registered;
    /**
     * Set once the warning is accepted in this session, so it is not shown again even if the
     * config could not be written.
     */
    private static boolean acceptedThisSession;

    /**
     * Hooks the screen-opening event. The flag is read only when a title screen opens, because the
     * client config is registered after this runs.
     */
    public static void register() {
        if (registered) return;
        registered = true;
        NeoForge.EVENT_BUS.addListener(PhotosensitivityWarningHandler::onScreenOpening);
    }

    private static void onScreenOpening(ScreenEvent.Opening event) {
        if (event.getNewScreen() instanceof TitleScreen title && !accepted()) {
            event.setNewScreen(new WarningScreen(title));
        }
    }

    private static boolean accepted() {
        return acceptedThisSession || TeldeZoClientConfig.photosensitivityWarningAccepted();
    }

    private static void accept() {
        acceptedThisSession = true;
        TeldeZoClientConfig.setPhotosensitivityWarningAccepted(true);
        TeldeZoClientConfig.save();
    }

    private PhotosensitivityWarningHandler() {
    }

    private static final class WarningScreen extends Screen {
        private final Screen next;

        private WarningScreen(Screen next) {
            super(Component.translatable("gui.teldezo.photosensitivity.title"));
            this.next = next;
        }

        @Override
        protected void init() {
            addRenderableWidget(Button.builder(Component.translatable("gui.teldezo.photosensitivity.continue"), button -> {
                accept();
                minecraft.setScreen(next);
            }).bounds(width / 2 - 150, height - 72, 300, 20).build());
            addRenderableWidget(Button.builder(Component.translatable("gui.teldezo.photosensitivity.exit"),
                    button -> minecraft.stop())
                    .bounds(width / 2 - 150, height - 46, 300, 20).build());
        }

        /** Escape must not skip the warning. */
        @Override
        public boolean shouldCloseOnEsc() {
            return false;
        }

        @Override
        public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            graphics.fill(0, 0, width, height, BACKGROUND);
            graphics.fill(width / 2 - 310, 24, width / 2 + 310, height - 92, PANEL);
        }

        @Override
        public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            super.extractRenderState(graphics, mouseX, mouseY, partialTick);
            graphics.centeredText(font, title, width / 2, 48, TITLE);
            // Three paragraphs wrapped to 560 px, 12 px per line, with an empty line between
            // paragraphs.
            int y = 78;
            for (int paragraph = 1; paragraph <= 3; paragraph++) {
                List<FormattedCharSequence> lines = font.split(
                        Component.translatable("gui.teldezo.photosensitivity.body" + paragraph), TEXT_WIDTH);
                for (FormattedCharSequence line : lines) {
                    graphics.text(font, line, width / 2 - 280, y, TEXT, false);
                    y += LINE_HEIGHT;
                }
                y += LINE_HEIGHT;
            }
        }
    }
}
