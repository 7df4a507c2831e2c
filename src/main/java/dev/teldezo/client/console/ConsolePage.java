package dev.teldezo.client.console;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;

/**
 * Base of the console's pages. ShowConsoleScreen gives the current page its workspace box through
 * layout, then calls build to add its widgets, and forwards ticks, drawing and the mouse gestures no
 * header or sidebar widget took. Everything defaults to doing nothing.
 */
abstract class ConsolePage {
    final ShowConsoleScreen console;
    /** The workspace box, set by layout before every build. */
    int x;
    int y;
    int width;
    int height;

    ConsolePage(ShowConsoleScreen console) {
        this.console = console;
    }

    void layout(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** Adds the page's widgets; runs on every console init, after layout. */
    abstract void build();

    /** Re-reads the program or menu after it changed under the page. */
    void refresh() {
    }

    void tick() {
    }

    /** Draws the page's non-widget content, before the widgets. */
    void renderBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    /** True while a text box of the page has focus, so keys go to it instead of the console. */
    boolean isTyping() {
        return false;
    }

    boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    boolean mouseDragged(double mouseX, double mouseY, int button) {
        return false;
    }

    boolean mouseReleased(double mouseX, double mouseY, int button) {
        return false;
    }

    boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        return false;
    }

    /** Adds a widget to the console, so it is removed again on the next rebuild. */
    <T extends AbstractWidget> T add(T widget) {
        return console.addConsoleWidget(widget);
    }

    Font font() {
        return console.font();
    }

    /** Whether the point lies in the box; the left and top edges are inside, the others are not. */
    static boolean inside(double mouseX, double mouseY, int left, int top, int boxWidth, int boxHeight) {
        return mouseX >= left && mouseX < left + boxWidth && mouseY >= top && mouseY < top + boxHeight;
    }
}
