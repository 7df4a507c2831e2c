// Plain stand-in for Minecraft: a screen with a widget list, input dispatch to its widgets, and drawing into an image.
package net.minecraft.client.gui.screens;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.OptionsList;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

/**
 * Host entry points (used by the runner): {@link #hostWidgets()}, {@link #hostMouseClicked},
 * {@link #hostMouseDragged}, {@link #hostMouseScrolled}, {@link #hostKeyPressed},
 * {@link #hostType}, {@link #hostRender} and {@link #hostShot}.
 */
public abstract class Screen extends AbstractContainerEventHandler implements Renderable {
    protected final Component title;
    public int width;
    public int height;
    protected Minecraft minecraft;
    protected Font font;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private double lastClickX = Double.NaN;
    private double lastClickY = Double.NaN;
    private long lastClickMillis;
    private int hostMouseX;
    private int hostMouseY;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Sizes the screen, clears its widgets and runs {@link #init()}, then posts ScreenEvent.Init.Post. */
    public final void init(int width, int height) {
        this.minecraft = Minecraft.getInstance();
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        setFocused(null);
        init();
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, children));
    }

    protected void init() {
    }

    protected void rebuildWidgets() {
        init(width, height);
    }

    public void added() {
    }

    public void removed() {
    }

    public void tick() {
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public boolean isPauseScreen() {
        return true;
    }

    // ---- Widgets ----

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
    }

    @Override
    public List<? extends GuiEventListener> children() {
        return children;
    }

    // ---- Drawing ----

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractBackground(graphics, mouseX, mouseY, partialTick);
        for (Renderable renderable : List.copyOf(renderables)) {
            renderable.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** In a world the game shows dimmed behind the screen; without one a plain dark backdrop. */
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (minecraft != null && minecraft.level != null) {
            graphics.fill(0, 0, width, height, 0xFF4A6A3A);
            graphics.fillGradient(0, 0, width, height, 0xC0101010, 0xD0101010);
        } else {
            graphics.fill(0, 0, width, height, 0xFF1E1A16);
        }
    }

    // ---- Keys ----

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == GLFW.GLFW_KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    // ---- Host entry points ----

    /** Every widget on the screen, rows of an options list included, in the order they were added. */
    public List<AbstractWidget> hostWidgets() {
        List<AbstractWidget> widgets = new ArrayList<>();
        for (GuiEventListener child : children) {
            if (child instanceof OptionsList list) widgets.addAll(list.hostWidgets());
            else if (child instanceof AbstractWidget widget) widgets.add(widget);
        }
        return Collections.unmodifiableList(widgets);
    }

    /** A press and release at (x, y); a second click on the same spot within 500 ms is a double click. */
    public boolean hostMouseClicked(double x, double y, int button) {
        long now = System.currentTimeMillis();
        boolean doubleClick = x == lastClickX && y == lastClickY && now - lastClickMillis < 500;
        lastClickX = x;
        lastClickY = y;
        lastClickMillis = now;
        return hostMouseClicked(x, y, button, doubleClick);
    }

    public boolean hostMouseClicked(double x, double y, int button, boolean doubleClick) {
        hostMouseX = (int) x;
        hostMouseY = (int) y;
        MouseButtonEvent event = new MouseButtonEvent(x, y, button, hostModifiers());
        boolean handled = mouseClicked(event, doubleClick);
        mouseReleased(event);
        return handled;
    }

    /** Press at the start, move in steps of at most 4 px (each a mouseDragged), release at the end. */
    public boolean hostMouseDragged(double x1, double y1, double x2, double y2, int button) {
        int modifiers = hostModifiers();
        boolean handled = mouseClicked(new MouseButtonEvent(x1, y1, button, modifiers), false);
        int steps = (int) Math.max(1, Math.ceil(Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1)) / 4.0));
        double px = x1;
        double py = y1;
        for (int step = 1; step <= steps; step++) {
            double nx = x1 + (x2 - x1) * step / steps;
            double ny = y1 + (y2 - y1) * step / steps;
            handled |= mouseDragged(new MouseButtonEvent(nx, ny, button, modifiers), nx - px, ny - py);
            px = nx;
            py = ny;
        }
        handled |= mouseReleased(new MouseButtonEvent(x2, y2, button, modifiers));
        hostMouseX = (int) x2;
        hostMouseY = (int) y2;
        return handled;
    }

    public boolean hostMouseScrolled(double x, double y, double delta) {
        hostMouseX = (int) x;
        hostMouseY = (int) y;
        return mouseScrolled(x, y, 0.0, delta);
    }

    public boolean hostKeyPressed(int key, int modifiers) {
        return keyPressed(new KeyEvent(key, 0, modifiers));
    }

    /**
     * Types text as a keyboard does: for each character a key press (letters, digits and space
     * have key codes) and then the typed character. Stops if the screen is closed on the way.
     */
    public void hostType(String text) {
        for (int offset = 0; offset < text.length(); ) {
            int codepoint = text.codePointAt(offset);
            offset += Character.charCount(codepoint);
            int key = KeyEvent.hostKeyForChar(codepoint);
            if (key != GLFW.GLFW_KEY_UNKNOWN) {
                int modifiers = Character.isUpperCase(codepoint) ? GLFW.GLFW_MOD_SHIFT : 0;
                keyPressed(new KeyEvent(key, 0, modifiers));
                if (minecraft != null && minecraft.screen != this) return;
            }
            charTyped(new CharacterEvent(codepoint, 0));
        }
    }

    /** Draws one frame (mouse at the last host position) and returns the drawing. */
    public GuiGraphicsExtractor hostRender() {
        Minecraft mc = Minecraft.getInstance();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(width, height, mc.hostGuiScale);
        extractRenderState(graphics, hostMouseX, hostMouseY, 0.0F);
        return graphics;
    }

    public void hostShot(Path file) throws IOException {
        GuiGraphicsExtractor graphics = hostRender();
        Path parent = file.toAbsolutePath().getParent();
        if (parent != null) Files.createDirectories(parent);
        ImageIO.write(graphics.hostImage(), "png", file.toFile());
    }

    private int hostModifiers() {
        Minecraft mc = Minecraft.getInstance();
        return (mc.hostShiftDown ? GLFW.GLFW_MOD_SHIFT : 0) | (mc.hostControlDown ? GLFW.GLFW_MOD_CONTROL : 0);
    }
}
