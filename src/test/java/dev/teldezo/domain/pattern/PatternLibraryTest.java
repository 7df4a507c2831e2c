/*
 * Exercises the pattern library: seeding built-ins, the protection built-ins get compared with
 * their editable copies, the size cap, and how rename and update keep a pattern's place in the
 * list. A key is the trimmed, lower-cased name, so the tests look patterns up by key while display
 * names keep their case.
 */
package dev.teldezo.domain.pattern;

import dev.teldezo.domain.program.EffectType;
import org.junit.jupiter.api.Test;

import java.util.*;

import static org.junit.jupiter.api.Assertions.*;

class PatternLibraryTest {
    static final Class<IllegalArgumentException> IAE = IllegalArgumentException.class;
    /**
     * The first built-in, used as a plain source pattern; its effect is PULSE, as the seeding test
     * relies on.
     */
    static final SmartPattern FIREPLACE = PatternLibrary.builtIns().get(0);

    /**
     * Keys come out in list order, so equality checks also check each pattern's slot.
     */
    static List<String> keys(PatternLibrary lib) {
        return lib.patterns().stream().map(SmartPattern::key).toList();
    }

    @Test void seedingAddsMissingBuiltInsOnceAndKeepsUserContent() {
        var lib = new PatternLibrary();
        lib.create("Candle", FIREPLACE);
        // Seeding twice adds each missing built-in once; the user's "candle" blocks the built-in
        // with that key and keeps builtIn false with the fireplace effect.
        lib.seedBuiltIns();
        lib.seedBuiltIns();
        var expected = new ArrayList<>(List.of("candle"));
        // Expected order: the user's pattern first, then the built-ins in their declared order,
        // skipping the taken key.
        for (var builtIn : PatternLibrary.builtIns()) if (!builtIn.key().equals("candle")) expected.add(builtIn.key());
        assertEquals(expected, keys(lib));
        assertEquals(List.of(false, EffectType.PULSE), List.of(lib.get("candle").builtIn(), lib.get("candle").effect()));
    }

    @Test void builtInsAreProtectedButTheirDuplicatesAreEditable() {
        var lib = new PatternLibrary();
        lib.seedBuiltIns();
        var alert = lib.require("alert");
        assertThrows(IAE, () -> lib.update("alert", FIREPLACE));
        assertThrows(IAE, () -> lib.delete("alert"));
        assertThrows(IAE, () -> lib.rename("alert", "Siren"));
        // The copy's name is trimmed, its key lower-cased, and it is unprotected but keeps the
        // STROBE effect.
        var copy = lib.duplicate("alert", " My Alert ");
        assertEquals(List.of("my alert", "My Alert", false, EffectType.STROBE),
                List.of(copy.key(), copy.name(), copy.builtIn(), copy.effect()));
        lib.update("my alert", FIREPLACE);
        assertEquals(EffectType.PULSE, lib.get("my alert").effect());
        lib.delete("my alert");
        assertNull(lib.get("my alert"));
        // Editing and deleting the copy leaves the protected original equal to what it was.
        assertEquals(alert, lib.get("alert"));
    }

    @Test void theCapCountsEveryPatternButSeedingIgnoresIt() {
        var lib = new PatternLibrary();
        lib.seedBuiltIns();
        // Built-ins count toward MAX_PATTERNS, so this fills only the remaining slots.
        for (int i = lib.patterns().size(); i < PatternLibrary.MAX_PATTERNS; i++) lib.create("p" + i, FIREPLACE);
        assertTrue(assertThrows(IAE, () -> lib.create("one more", FIREPLACE)).getMessage().contains("at most"));
        // A taken name is reported before the cap.
        assertTrue(assertThrows(IAE, () -> lib.create("DAYLIGHT", FIREPLACE)).getMessage().contains("already exists"));
        lib.clear();
        // After clear, user patterns can fill the whole cap and seeding still adds every built-in,
        // so the total exceeds MAX_PATTERNS.
        for (int i = 0; i < PatternLibrary.MAX_PATTERNS; i++) lib.create("p" + i, FIREPLACE);
        lib.seedBuiltIns();
        assertEquals(PatternLibrary.MAX_PATTERNS + PatternLibrary.builtIns().size(), lib.patterns().size());
    }

    @Test void renameAndUpdateKeepTheSlot() {
        var lib = new PatternLibrary();
        for (var name : List.of("A", "B", "C")) lib.create(name, FIREPLACE);
        lib.rename("b", "Bee"); assertEquals(List.of("a", "bee", "c"), keys(lib));
        // Renaming onto another pattern's key ("c") is rejected.
        assertThrows(IAE, () -> lib.rename("bee", "C"));
        lib.rename("bee", "BEE"); // same key: only the display name changes
        assertEquals("BEE", lib.get("bee").name());
        var candle = PatternLibrary.builtIns().get(1);
        // Update takes the new content but keeps key, name and slot, and the result stays
        // unprotected even though the source is a built-in.
        lib.update("a", candle);
        assertEquals(List.of("a", "bee", "c"), keys(lib));
        assertEquals(List.of("A", candle.effect(), false),
                List.of(lib.get("a").name(), lib.get("a").effect(), lib.get("a").builtIn()));
    }
}
