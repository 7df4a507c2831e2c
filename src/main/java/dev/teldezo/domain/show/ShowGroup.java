/*
 * Named set of fixture IDs; the stripped name must be 1-32 characters, and at most 4096 fixtures
 * are allowed.
 */
package dev.teldezo.domain.show;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public record ShowGroup(String name, Set<UUID> fixtures) {
    public static final int MAX_FIXTURES = 4096;

    public ShowGroup {
        name = name == null ? "" : name.strip();
        if (name.isEmpty() || name.length() > 32) {
            throw new IllegalArgumentException("Group names must be 1-32 characters");
        }
        if (fixtures == null) fixtures = Set.of();
        if (fixtures.size() > MAX_FIXTURES) {
            throw new IllegalArgumentException("A group can contain at most " + MAX_FIXTURES + " fixtures");
        }
        // Copying into a LinkedHashSet keeps the input's iteration order and stops later changes
        // to the caller's set from showing through.
        fixtures = Collections.unmodifiableSet(new LinkedHashSet<>(fixtures));
    }
}
