/*
 * Routes fixture change events to listeners installed from elsewhere, all kept in static fields
 * that every caller shares. Render, topology and removal each have one replaceable slot that
 * starts as a no-op. Integration and settings listeners are lists, where install replaces the
 * whole list with one entry and add appends. An update or topology change calls its slot first and
 * then every integration listener in insertion order, removal reaches only its slot, and a
 * settings change runs every settings listener.
 */
package dev.teldezo.block.entity;

import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class FixtureVisualUpdateDispatcher {
    /**
     * The no-op defaults let notifications run before any listener is installed, with no null
     * check.
     */
    private static Consumer<FixtureBlockEntity> renderListener = fixture -> {};
    private static Consumer<FixtureBlockEntity> topologyListener = fixture -> {};
    private static Consumer<FixtureBlockEntity> removalListener = fixture -> {};
    /**
     * Copy-on-write lists make forEach iterate a snapshot, so a listener added during a
     * notification doesn't throw and is first called on the next notification.
     */
    private static final CopyOnWriteArrayList<Consumer<FixtureBlockEntity>> INTEGRATION_LISTENERS
            = new CopyOnWriteArrayList<>();
    private static final CopyOnWriteArrayList<Runnable> SETTINGS_LISTENERS = new CopyOnWriteArrayList<>();

    public static void installClientListener(Consumer<FixtureBlockEntity> newListener) {
        INTEGRATION_LISTENERS.clear();
        addClientListener(newListener);
    }

    public static void addClientListener(Consumer<FixtureBlockEntity> newListener) {
        INTEGRATION_LISTENERS.add(Objects.requireNonNull(newListener, "newListener"));
    }

    public static void installRenderListener(Consumer<FixtureBlockEntity> newListener) {
        renderListener = Objects.requireNonNull(newListener, "newListener");
    }

    public static void installTopologyListener(Consumer<FixtureBlockEntity> newListener) {
        topologyListener = Objects.requireNonNull(newListener, "newListener");
    }

    public static void installRemovalListener(Consumer<FixtureBlockEntity> newListener) {
        removalListener = Objects.requireNonNull(newListener, "newListener");
    }

    public static void installSettingsListener(Runnable newListener) {
        SETTINGS_LISTENERS.clear();
        addSettingsListener(newListener);
    }

    public static void addSettingsListener(Runnable newListener) {
        SETTINGS_LISTENERS.add(Objects.requireNonNull(newListener, "newListener"));
    }

    public static void notifyUpdated(FixtureBlockEntity fixture) {
        renderListener.accept(fixture);
        // Integration listeners get the same call for updates and topology changes, so they can't
        // tell which event fired.
        INTEGRATION_LISTENERS.forEach(listener -> listener.accept(fixture));
    }

    public static void notifyTopologyChanged(FixtureBlockEntity fixture) {
        topologyListener.accept(fixture);
        INTEGRATION_LISTENERS.forEach(listener -> listener.accept(fixture));
    }

    public static void notifyRemoved(FixtureBlockEntity fixture) {
        removalListener.accept(fixture);
    }

    public static void notifySettingsChanged() {
        SETTINGS_LISTENERS.forEach(Runnable::run);
    }

    private FixtureVisualUpdateDispatcher() {
    }
}
