package dev.teldezo.client;

import dev.teldezo.network.PatternLibrarySyncPayload;

import java.util.List;

/**
 * Lightweight cache for the latest {@link PatternLibrarySyncPayload} received from the server. The
 * library is per level, not per controller, so any payload replaces the previous one.
 */
public final class PatternLibraryClientCache {

    /**
     * Volatile so that a payload stored on one thread is seen by readers on another.
     */
    private static volatile PatternLibrarySyncPayload snapshot;

    private PatternLibraryClientCache() {
    }

    public static void accept(PatternLibrarySyncPayload payload) {
        snapshot = payload;
    }

    /**
     * The library revision of the cached payload, or -1 while nothing is cached.
     */
    public static long revision() {
        PatternLibrarySyncPayload current = snapshot;
        return current == null ? -1L : current.revision();
    }

    /**
     * The pattern stored under key, or null when nothing is cached or no pattern has that key.
     */
    public static PatternLibrarySyncPayload.Entry get(String key) {
        if (key == null) return null;
        for (PatternLibrarySyncPayload.Entry entry : patterns()) {
            if (entry.key().equals(key)) return entry;
        }
        return null;
    }

    /**
     * The cached patterns in library order; empty while nothing is cached. The payload already
     * holds an immutable copy.
     */
    public static List<PatternLibrarySyncPayload.Entry> patterns() {
        PatternLibrarySyncPayload current = snapshot;
        return current == null ? List.of() : current.patterns();
    }

    public static void clear() {
        snapshot = null;
    }
}
