// Plain stand-in for Minecraft: the client singleton (level, player, screen, options, font, camera, models, textures).
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Host hooks: the runner sets {@link #level} and {@link #player}, calls {@link #hostTick()} each
 * client tick, sets {@link #hostShiftDown}/{@link #hostControlDown}, and watches
 * {@link #isRunning()} (false after {@link #stop()}). The GUI is {@link #hostGuiWidth} x
 * {@link #hostGuiHeight} GUI pixels, shot at {@link #hostGuiScale} image pixels per GUI pixel.
 */
public class Minecraft {
    private static Minecraft instance;

    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    private final ModelManager modelManager = new ModelManager();
    private final TextureManager textureManager = new TextureManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();

    public int hostGuiWidth = 640;
    public int hostGuiHeight = 360;
    public int hostGuiScale = 2;
    public boolean hostShiftDown;
    public boolean hostControlDown;
    private boolean running = true;

    public static Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /**
     * Posts ScreenEvent.Opening (a listener may swap in another screen or cancel), tells the old
     * screen it was removed (while it is still {@link #screen}, as the game does), makes the new
     * screen current, then sizes and builds it.
     */
    public void setScreen(Screen next) {
        if (next != null) {
            ScreenEvent.Opening opening = new ScreenEvent.Opening(next);
            NeoForge.EVENT_BUS.post(opening);
            if (opening.isCanceled()) return;
            next = opening.getNewScreen();
        }
        Screen old = screen;
        if (old != null && old != next) old.removed();
        screen = next;
        if (next != null) {
            next.added();
            next.init(hostGuiWidth, hostGuiHeight);
        }
    }

    /** One client tick for the GUI: the open screen ticks (container screens run containerTick). */
    public void hostTick() {
        if (screen != null) screen.tick();
    }

    public boolean hasShiftDown() {
        return hostShiftDown;
    }

    public boolean hasControlDown() {
        return hostControlDown;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
