// Plain stand-in for NeoForge: game-bus events around a screen being opened, initialised and closed.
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

    /** Posted around Screen.init; listeners may add or remove widgets through the live list. */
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

        public void addListener(GuiEventListener listener) {
            listeners.add(listener);
        }

        public void removeListener(GuiEventListener listener) {
            listeners.remove(listener);
        }

        public static class Pre extends Init implements ICancellableEvent {
            public Pre(Screen screen, List<GuiEventListener> listeners) {
                super(screen, listeners);
            }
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
        private final Screen currentScreen;
        private Screen newScreen;

        public Opening(Screen currentScreen, Screen screen) {
            super(screen);
            this.currentScreen = currentScreen;
            this.newScreen = screen;
        }

        public Screen getCurrentScreen() {
            return currentScreen;
        }

        public Screen getNewScreen() {
            return newScreen;
        }

        public void setNewScreen(Screen screen) {
            this.newScreen = screen;
        }
    }

    /** Posted when a screen is removed (closed or replaced). */
    public static class Closing extends ScreenEvent {
        public Closing(Screen screen) {
            super(screen);
        }
    }
}
