// Plain stand-in for Minecraft: keeps the focused child and the dragging flag.
package net.minecraft.client.gui.components.events;

public abstract class AbstractContainerEventHandler implements ContainerEventHandler {
    private GuiEventListener focused;
    private boolean dragging;

    @Override
    public boolean isDragging() {
        return dragging;
    }

    @Override
    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    @Override
    public GuiEventListener getFocused() {
        return focused;
    }

    @Override
    public void setFocused(GuiEventListener listener) {
        if (focused == listener) {
            if (listener != null) listener.setFocused(true);
            return;
        }
        if (focused != null) focused.setFocused(false);
        // Any other child that marked itself focused loses it too: one focus per screen.
        for (GuiEventListener child : children()) {
            if (child != listener && child.isFocused()) child.setFocused(false);
        }
        if (listener != null) listener.setFocused(true);
        focused = listener;
    }

    @Override
    public void setFocused(boolean value) {
    }

    @Override
    public boolean isFocused() {
        return focused != null;
    }
}
