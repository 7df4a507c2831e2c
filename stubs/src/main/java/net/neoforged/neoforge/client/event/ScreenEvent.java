// Plain stand-in for NeoForge: game-bus events around a screen being opened and initialised.
package net.neoforged.neoforge.client.event;

import java.util.List;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    /** Posted after Screen.init; listeners may add or remove widgets through the live list. */
    public abstract static class Init extends ScreenEvent {
        private final List<GuiEventListener> listeners;

        protected Init(Screen screen, List<GuiEventListener> listeners) {
            super(screen);
            this.listeners = listeners;
        }

        /** The screen's own child list (changes go straight to the screen). */
        public List<GuiEventListener> getListenersList() {
            return listeners;
        }

        public static class Post extends Init {
            public Post(Screen screen, List<GuiEventListener> listeners) {
                super(screen, listeners);
            }
        }
    }

    /**
     * Posted by Minecraft.setScreen before a screen opens. getScreen() is the screen asked for;
     * a listener may replace it (setNewScreen) or cancel the opening.
     */
    public static class Opening extends ScreenEvent implements ICancellableEvent {
        private Screen newScreen;

        public Opening(Screen screen) {
            super(screen);
            this.newScreen = screen;
        }

        public Screen getNewScreen() {
            return newScreen;
        }

        public void setNewScreen(Screen screen) {
            this.newScreen = screen;
        }
    }
}
