// Plain stand-in for Minecraft: routes input to child listeners (focus, dragging, clicks by position).
package net.minecraft.client.gui.components.events;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

public interface ContainerEventHandler extends GuiEventListener {
    List<? extends GuiEventListener> children();

    boolean isDragging();

    void setDragging(boolean dragging);

    GuiEventListener getFocused();

    void setFocused(GuiEventListener focused);

    default Optional<GuiEventListener> getChildAt(double mouseX, double mouseY) {
        for (GuiEventListener child : children()) {
            if (child.isMouseOver(mouseX, mouseY)) return Optional.of(child);
        }
        return Optional.empty();
    }

    /** The listener keys go to: the focused child, or else any child that marked itself focused. */
    default GuiEventListener keyTarget() {
        // The game sends keys only to getFocused(). This stub also falls back to any child whose
        // own flag says it is focused.
        GuiEventListener focused = getFocused();
        if (focused != null && focused.isFocused()) return focused;
        for (GuiEventListener child : children()) {
            if (child.isFocused()) return child;
        }
        return focused;
    }

    @Override
    default boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (GuiEventListener child : List.copyOf(children())) {
            if (child.mouseClicked(event, doubleClick)) {
                setFocused(child);
                if (event.button() == 0) setDragging(true);
                return true;
            }
        }
        // A click on nothing drops the focus (a name box stops taking keys).
        setFocused(null);
        return false;
    }

    @Override
    default boolean mouseReleased(MouseButtonEvent event) {
        boolean wasDragging = isDragging();
        setDragging(false);
        GuiEventListener focused = getFocused();
        // Only the focused child of a drag hears the release here, while the game also passes
        // other releases to the child under the pointer.
        if (wasDragging && focused != null) return focused.mouseReleased(event);
        return false;
    }

    @Override
    default boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        GuiEventListener focused = getFocused();
        if (focused != null && isDragging() && event.button() == 0) {
            return focused.mouseDragged(event, dragX, dragY);
        }
        return false;
    }

    @Override
    default boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        return getChildAt(mouseX, mouseY)
                .filter(child -> child.mouseScrolled(mouseX, mouseY, deltaX, deltaY))
                .isPresent();
    }

    @Override
    default boolean keyPressed(KeyEvent event) {
        GuiEventListener target = keyTarget();
        return target != null && target.keyPressed(event);
    }

    @Override
    default boolean charTyped(CharacterEvent event) {
        GuiEventListener target = keyTarget();
        return target != null && target.charTyped(event);
    }
}
