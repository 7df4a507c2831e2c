/*
 * Checks that networks survive a save and a fresh start. A first host run builds controllers,
 * cables, a lamp, a rack and a redstone interface on a world folder under a temporary game
 * directory. It then saves, and a second run on the same folder loads. Snapshots made with the
 * same NBT helpers before the save are compared with those made after the load. The other tests
 * call ShowNbt, SmartHomeNbt, the pattern library file and WireState directly, checking exact
 * round trips and lenient reading of bad input. Each test uses its own world subfolder, so runs
 * cannot see each other's saves.
 */
package dev.teldezo;

import static dev.teldezo.HostScript.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.teldezo.block.entity.ControllerBlockEntity;
import dev.teldezo.block.entity.FixtureBlockEntity;
import dev.teldezo.block.entity.ShowNbt;
import dev.teldezo.block.entity.SmartHomeNbt;
import dev.teldezo.domain.color.RgbColor;
import dev.teldezo.domain.program.Easing;
import dev.teldezo.domain.program.EffectType;
import dev.teldezo.domain.show.CuePlayback;
import dev.teldezo.domain.show.FocusPosition;
import dev.teldezo.domain.show.ShowGroup;
import dev.teldezo.domain.show.ShowProgram;
import dev.teldezo.domain.smarthome.SmartHomeModel;
import dev.teldezo.domain.smarthome.SmartLightingState;
import dev.teldezo.network.WireState;
import dev.teldezo.pattern.PatternLibraryData;

import host.HostRunner;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.TagParser;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J20: save, a new start on the same world folder, load; then the round trips the save rests on. */
class SaveLoadTest {
    @TempDir
    static Path dir;

    @BeforeAll
    static void gameDir() {
        // Set before any runner starts, so every world folder and data file is created under the
        // temporary directory.
        FMLPaths.hostSetGameDir(dir);
    }

    /** Clicks the centre of the open screen's widget with this label, as listed by `screen`. */
    static void clickOn(HostRunner runner, String label) {
        // Widgets are listed as `[x,y WxH] "label"`; the label is quoted so characters such as ':'
        // in "Signal: Normal" match literally.
        Matcher m = Pattern.compile("\\[(\\d+),(\\d+) (\\d+)x(\\d+)] \"" + Pattern.quote(label) + "\"").matcher(runner.run("screen"));
        assertTrue(m.find(), "no widget " + label);
        // Clicks the centre: a widget listed as [300,100 40x20] is clicked at 320, 110.
        run(runner, "click " + (Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(3)) / 2) + " "
                + (Integer.parseInt(m.group(2)) + Integer.parseInt(m.group(4)) / 2));
    }

    static String serverNbt(HostRunner runner, String pos) {
        String out = run(runner, "inspect " + pos);
        // Keeps only the server-side lines, each with its newline, so client lines cannot change
        // the comparison between the two runs.
        return out.lines().filter(line -> line.startsWith("server")).reduce("", (a, b) -> a + b + "\n");
    }

    @Test
    void j20SaveAndANewStartThatLoadsKeepControllersFixturesRackInterfaceAndPatterns() {
        String world = dir.resolve("j20").toString();
        HostRunner first = HostRunner.start(List.of("--world", world));
        // Placing at y = -61 facing up puts each block at -60. The first two basic_controller
        // items are used on the rack as modules, and the third becomes the show controller at (0,
        // -60, 10). With an empty hand, the last `use` opens the interface screen.
        run(first, """
                click 320 298
                click 320 148
                give smart_home_controller
                place 0 -61 2 up
                give copper_rgb_cable 2
                place 1 -61 2 up
                place 2 -61 2 up
                give rgb_lamp
                place 3 -61 2 up
                give controller_server_rack
                place 1 -61 1 up
                give basic_controller 3
                use 1 -60 1 up
                use 1 -60 1 up
                place 0 -61 10 up
                give redstone_interface
                place 2 -61 1 up
                tick 2
                give air
                use 2 -60 1 up
                """);
        clickOn(first, "Room On");
        // After these two clicks the interface stores ROOM_ON with inverted set, as checked below.
        clickOn(first, "Signal: Normal");
        run(first, "close");
        var level = first.server().overworld();
        ControllerBlockEntity home = (ControllerBlockEntity) level.getBlockEntity(new BlockPos(0, -60, 2));
        ControllerBlockEntity show = (ControllerBlockEntity) level.getBlockEntity(new BlockPos(0, -60, 10));
        UUID lamp = ((FixtureBlockEntity) level.getBlockEntity(new BlockPos(3, -60, 2))).fixtureId();
        home.createSmartRoom("Hall");
        // The room is created as "Hall" but addressed by the key "hall".
        home.assignFixtureToRoom("hall", lamp);
        show.setProgram(EffectType.RAINBOW, 140);
        // One cue is recorded, and `showGo` starts it, so playback is on cue 0 when saved.
        show.setShowProgram(show.showProgram().recordCue("Intro", -1));
        show.showGo();
        var patterns = PatternLibraryData.get(level);
        // The custom pattern starts as a copy of the built-in candle; `changed()` is needed so the
        // save writes the library.
        patterns.library().create("Cozy Glow", patterns.library().get("candle"));
        patterns.changed();
        // Snapshots are taken before the save with the same helpers used after the load, so equal
        // tags mean every field came back.
        CompoundTag homeSaved = new CompoundTag();
        SmartHomeNbt.save(homeSaved, home.smartHome());
        CompoundTag showSaved = ShowNbt.save(show.showProgram());
        String rack = serverNbt(first, "1 -60 1"), redstone = serverNbt(first, "2 -60 1"), fixture = serverNbt(first, "3 -60 2");
        assertTrue(redstone.contains("mode:\"ROOM_ON\",inverted:1b"), redstone);
        run(first, "save");

        // A new runner on the same folder sees only what the first one saved.
        HostRunner second = HostRunner.start(List.of("--world", world));
        run(second, "load\ntick 2");
        var loaded = second.server().overworld();
        home = (ControllerBlockEntity) loaded.getBlockEntity(new BlockPos(0, -60, 2));
        show = (ControllerBlockEntity) loaded.getBlockEntity(new BlockPos(0, -60, 10));
        CompoundTag homeLoaded = new CompoundTag();
        SmartHomeNbt.save(homeLoaded, home.smartHome());
        assertEquals(homeSaved, homeLoaded);
        assertEquals("hall", home.zoneOfFixture(lamp));
        assertEquals(showSaved, ShowNbt.save(show.showProgram()));
        assertEquals(0, show.cuePlayback().current());
        assertEquals(EffectType.RAINBOW, show.effect());
        assertEquals(rack, serverNbt(second, "1 -60 1"));
        // The two modules inserted by the first run show in the client block state after the load.
        assertTrue(run(second, "inspect 1 -60 1").contains("client: teldezo:controller_server_rack[facing=north,modules=2]"));
        assertEquals(redstone, serverNbt(second, "2 -60 1"));
        assertEquals(fixture, serverNbt(second, "3 -60 2"));
        // The saved custom pattern is the first entry of the loaded library.
        assertEquals("Cozy Glow", PatternLibraryData.get(loaded).library().patterns().iterator().next().name());
    }

    @Test
    void anUnsetSecondaryColourStaysUnsetAfterLoad() {
        String world = dir.resolve("secondary").toString();
        // The first runner is used only to place a default controller and save.
        run(HostRunner.start(List.of("--world", world)), "give basic_controller\nplace 0 -61 2 up\ntick 2\nsave");
        HostRunner second = HostRunner.start(List.of("--world", world));
        run(second, "load\ntick");
        String nbt = serverNbt(second, "0 -60 2");
        // A controller never given a secondary colour must not gain a secondary_color key on load.
        assertTrue(nbt.contains("effect:\"SOLID\"") && !nbt.contains("secondary_color"), nbt);
    }

    @Test
    void patternLibraryFileKeepsOnlyCustomPatternsAndReadsBadEntriesLeniently() throws Exception {
        Path world = dir.resolve("patterns");
        Files.createDirectories(world.resolve("data/teldezo"));
        // Written before the runner starts: one entry with an unknown key and bad enum names, one
        // with a blank name, and one that uses a built-in's name.
        Files.writeString(world.resolve("data/teldezo/teldezo_patterns.snbt"), "{data:{patterns:["
                + "{key:\"other\",name:\"Night Mode\",effect:\"NOPE\",easing:\"NOPE\",primary:255},"
                + "{name:\"\"},{name:\"Fireplace\",effect:\"STROBE\"}]}}");
        HostRunner runner = HostRunner.start(List.of("--world", world.toString()));
        run(runner, "load");
        var data = PatternLibraryData.get(runner.server().overworld());
        assertEquals(1L, data.revision());
        // Looked up by the lower-cased name, not by the "other" key written in the file.
        var night = data.library().get("night mode");
        assertEquals(EffectType.SOLID, night.effect());
        assertEquals(Easing.EASE_IN_OUT, night.easing());
        // The bad effect and easing fall back to SOLID and EASE_IN_OUT; primary 255 reads as blue
        // 255 with red and green 0.
        assertEquals(new RgbColor(0, 0, 255), night.primary());
        assertEquals(120, night.beatsPerMinute());
        assertNull(data.library().get("other"));
        // A saved pattern under a built-in's key keeps it and stays custom.
        assertEquals(EffectType.STROBE, data.library().get("fireplace").effect());
        assertTrue(data.library().get("candle").builtIn());
        data.changed();
        run(runner, "save");
        String file = Files.readString(world.resolve("data/teldezo/teldezo_patterns.snbt"));
        // Only custom patterns are written back; built-ins such as Candle never reach the file.
        assertTrue(file.contains("Night Mode") && file.contains("Fireplace") && !file.contains("Candle"), file);
    }

    @Test
    void showProgramRoundTripsCuesGroupsFocusAndPlayback() throws Exception {
        UUID a = UUID.randomUUID(), b = UUID.randomUUID();
        // The second cue has a blank name, which loads back as "Cue 2", its position.
        ShowProgram program = ShowProgram.DEFAULT.recordCue("Intro", -1).recordCue("", -1)
                .withGroups(List.of(new ShowGroup("Left", Set.of(a)))).withLoop(false).withMaster(0.5)
                .focus(-1, Map.of(b, new FocusPosition(0.25, 0.5)), new java.util.HashSet<>());
        CompoundTag saved = ShowNbt.save(program);
        assertEquals(program, ShowNbt.load(saved));
        assertEquals("Cue 2", ShowNbt.load(saved).cue(1).name());
        CuePlayback playback = new CuePlayback(1, 0, 77L, 20);
        CuePlayback back = ShowNbt.loadPlayback(ShowNbt.savePlayback(playback));
        // All four playback fields must come back unchanged.
        assertEquals(List.of(1, 0, 77L, 20), List.of(back.current(), back.previous(), back.startTick(), back.fadeTicks()));
        // A tag without playback reads as no current cue, -1.
        assertEquals(-1, ShowNbt.loadPlayback(new CompoundTag()).current());
        // Loading is lenient: a duplicate group name (any case), a blank name and members that are not four ints are dropped.
        ListTag groups = new ListTag();
        for (String name : List.of("Left", "LEFT", " ")) {
            CompoundTag group = new CompoundTag();
            group.putString("name", name);
            ListTag members = new ListTag();
            // Three ints are not a UUID; only the four-int member is kept.
            members.add(new IntArrayTag(new int[] {1, 2, 3}));
            members.add(new IntArrayTag(new int[] {1, 2, 3, 4}));
            group.put("fixtures", members);
            groups.add(group);
        }
        CompoundTag odd = new CompoundTag();
        odd.put("groups", groups);
        ShowProgram lenient = ShowNbt.load(odd);
        // "LEFT" repeats "Left" apart from case, and " " is blank, so only the first group is
        // kept.
        assertEquals(1, lenient.groups().size());
        assertEquals(1, lenient.groups().get(0).fixtures().size());
        // Fields missing from the tag take their defaults: loop on, the default live state and a
        // master of 1.0.
        assertTrue(lenient.loop());
        assertEquals(ShowProgram.DEFAULT.live(), lenient.live());
        assertEquals(1.0, ShowNbt.load(TagParser.parseCompoundFully("{cues:[{name:\"X\"}]}")).master());
    }

    @Test
    void smartHomeRoundTripsZonesGroupsOverridesAndScenesAndClampsStates() {
        SmartHomeModel model = new SmartHomeModel();
        // Every field is set, so saving this state drops nothing.
        SmartLightingState warm = new SmartLightingState(true, new RgbColor(255, 147, 41), null, 0.5, EffectType.PULSE,
                90, 40, 2.0, 0.3, Easing.LINEAR);
        model.restoreZone("Hall", warm, List.of("f1", "f2"), List.of("p1"));
        model.restoreZone("Attic", SmartLightingState.INHERIT, List.of(), List.of());
        model.restoreGroup("Spots", 3, "hall", warm, List.of("f2"), List.of());
        model.setFixtureState("f1", warm);
        model.setPixelState("p1", warm);
        model.restoreScene("Evening", Map.of("hall", warm));
        CompoundTag tag = new CompoundTag();
        // Models are compared by saving the loaded copy again and comparing the two tags.
        SmartHomeNbt.save(tag, model);
        SmartHomeModel back = new SmartHomeModel();
        SmartHomeNbt.load(tag, back);
        CompoundTag again = new CompoundTag();
        SmartHomeNbt.save(again, back);
        assertEquals(tag, again);
        assertEquals("hall", back.zoneOfFixture("f2"));
        // Group and zone keys are lower-cased; "Spots" is found as "spots" in zone "hall".
        assertEquals(Set.of("spots"), back.zone("hall").groupKeys());
        assertEquals(warm, back.scene("evening").zoneStates().get("hall"));
        // Out-of-range values are pulled into range, unknown names read as unset, a bad zone name is skipped,
        // an id in two zones stays with the first and a group of a missing zone loses its members.
        SmartHomeModel odd = new SmartHomeModel();
        // Zone A's state is out of range on almost every field; the second zone's name is blank; B
        // repeats fixture x, and group G names a zone that does not exist.
        SmartHomeNbt.load(parse("{zones:[{name:\"A\",fixtures:[\"x\"],state:{brightness:2.0d,bpm:5,speed:99.0d,width:0.0d,"
                + "effect:\"NOPE\",transition:-4}},{name:\"\"},{name:\"B\",fixtures:[\"x\",\"y\"]}],"
                + "groups:[{name:\"G\",zone:\"gone\",fixtures:[\"y\"]}]}"), odd);
        SmartLightingState a = odd.zone("a").state();
        // Clamped: brightness 2.0 to 1.0, bpm 5 to 20, speed 99 to 64, width 0 to 0.001,
        // transition -4 to 0.
        assertEquals(List.of(1.0, 20, 64.0, 0.001, 0), List.of(a.brightness(), a.beatsPerMinute(), a.speed(), a.width(), a.transitionTicks()));
        assertNull(a.effect());
        // The blank-named zone is skipped, leaving A and B.
        assertEquals(2, odd.zones().size());
        assertEquals("a", odd.zoneOfFixture("x"));
        assertTrue(odd.group("g").fixtureIds().isEmpty() && odd.group("g").zoneKey() == null);
    }

    @Test
    void wireStateCrossesABufferWithOnlyItsPresentFields() {
        SmartLightingState state = new SmartLightingState(null, new RgbColor(1, 2, 3), null, 0.5, EffectType.FIRE,
                null, 100, null, 0.25, Easing.LINEAR);
        ByteBuf buffer = Unpooled.buffer();
        // Nulls in the state mean the field is left out of the buffer; decoding must give back an
        // equal state.
        WireState.encode(buffer, WireState.of(state));
        assertEquals(state, WireState.decode(buffer).toState());
        assertEquals(SmartLightingState.INHERIT, WireState.INHERIT.toState());
        ByteBuf colour = Unpooled.buffer();
        WireState.encode(colour, new WireState(WireState.PRIMARY, false, 0xFF112233, 0, 0, 0, 0, 0, 0, 0, 0));
        // The top byte of a colour is not carried; 0xFF112233 decodes as 0x112233.
        assertEquals(0x112233, WireState.decode(colour).primary());
        ByteBuf unknown = Unpooled.buffer();
        WireState.encode(unknown, new WireState(1 << 10, false, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        // A presence bit the decoder does not know fails the decode rather than being skipped.
        assertThrows(DecoderException.class, () -> WireState.decode(unknown));
        // On the wire, bpm 10 and width 0 are rejected, while NBT loading clamps the same kind of
        // values, as checked above.
        assertThrows(IllegalArgumentException.class, () -> new WireState(WireState.BPM, false, 0, 0, 0, 0, 10, 0, 0, 0, 0).toState());
        assertThrows(IllegalArgumentException.class, () -> new WireState(WireState.WIDTH, false, 0, 0, 0, 0, 0, 0, 0, 0F, 0).toState());
        assertThrows(IllegalArgumentException.class, () -> new WireState(WireState.EFFECT, false, 0, 0, 0, 99, 0, 0, 0, 0, 0).toState());
    }

    /**
     * Turns a parse failure into an AssertionError, so test methods need no throws clause.
     */
    static CompoundTag parse(String snbt) {
        try {
            return TagParser.parseCompoundFully(snbt);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
