/*
 * Formats a network UUID as "RGB-" followed by its first eight characters in upper case.
 */
package dev.teldezo.network;

import java.util.Locale;
import java.util.UUID;

public final class NetworkIdentity {
    public static String displayId(UUID id) {
        return "RGB-" + id.toString().substring(0, 8).toUpperCase(Locale.ROOT);
    }

    private NetworkIdentity() {
    }
}
