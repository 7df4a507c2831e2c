/*
 * Calls the mod's ComputerCraft peripherals by name through the runner's "computer x y z function
 * args" command and checks the printed Lua results and error texts. One runner is started once and
 * shared by every test. Each test builds its own controller at its own z, so their networks stay
 * apart. The effects are read back in several ways: fixture block entity colours from the server
 * world, "inspect" output, and, for panel walls, the recorded render frame.
 */
package dev.teldezo.compat.computercraft;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.teldezo.HostScript;
import dev.teldezo.block.entity.FixtureBlockEntity;

import host.HostRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.renderer.RenderRecorder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J26: the peripheral called by name with Lua values through the runner's computer command, on a world booted with computercraft. */
class PeripheralTest {
    /**
     * Static so the config file written in boot lands in the same directory the runner is started
     * on.
     */
    @TempDir
    static Path dir;
    /**
     * Shared by all tests, so world state carries over between them; only the distinct build
     * positions keep them from interfering.
     */
    static HostRunner runner;

    @BeforeAll
    static void boot() throws Exception {
        // Pixels are drawn through the block model and tint sources, as a player's saved setting may say.
        Files.createDirectories(dir.resolve("config"));
        // Written before the runner starts so the client reads COMPATIBILITY at boot; the
        // panel-wall test reads pixel colours from block_model quads.
        Files.writeString(dir.resolve("config/teldezo-client.toml"), "[renderer]\nrendererMode = \"COMPATIBILITY\"\n");
        runner = HostScript.start(dir, "--mods", "computercraft");
    }

    /** A controller at (5, -60, z), two cables east of it, and a fixture south of each cable. */
    private static BlockPos build(String controller, String fixture, int z) {
        // Placing "up" on y -61 puts each block at y -60: controller at x 5, cables at x 6 and 7,
        // and one fixture south of each cable at z+1.
        for (String line : List.of("give " + controller, "place 5 -61 " + z + " up", "give copper_rgb_cable 2",
                "place 6 -61 " + z + " up", "place 7 -61 " + z + " up", "give " + fixture + " 2",
                "place 6 -61 " + (z + 1) + " up", "place 7 -61 " + (z + 1) + " up")) {
            // The runner prints "gave" for give lines and "SUCCESS" for placements; each line is
            // checked so a failed build stops here.
            assertTrue(runner.run(line).contains(line.startsWith("give") ? "gave" : "SUCCESS"), line);
        }
        // Gives the new network time to form before any peripheral call.
        tick(5);
        return new BlockPos(5, -60, z);
    }

    private static void tick(int n) {
        runner.run("tick " + n);
    }

    /** One call typed as the runner's computer command: the results as it prints them, or "error: " and the Lua error. */
    private static String text(BlockPos pos, String function, String args) {
        // Strip removes the trailing newline, so callers can compare the output exactly.
        return runner.run("computer " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " " + function + " " + args).strip();
    }

    private static void call(BlockPos pos, String function, String args) {
        String result = text(pos, function, args);
        assertFalse(result.startsWith("error:"), function + " " + args + " -> " + result);
    }

    private static String type(BlockPos pos) {
        // The bare command lists the peripheral; its type is the text before the first colon, for
        // example "rgb_controller".
        String listed = runner.run("computer " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
        return listed.substring(0, listed.indexOf(':'));
    }

    private static void luaError(BlockPos pos, String function, String args, String message) {
        // The runner reports a Lua error as "error: " followed by the message, so the whole string
        // must match.
        assertEquals("error: " + message, text(pos, function, args), function + " " + args);
    }

    private static FixtureBlockEntity fixture(int x, int z) {
        // Fixtures sit at y -60; if no block entity is there, this returns null and colours then
        // fails with a NullPointerException.
        return (FixtureBlockEntity) runner.server().overworld().getBlockEntity(new BlockPos(x, -60, z));
    }

    private static int[] colours(int x, int z) {
        return fixture(x, z).colors();
    }

    @Test
    void statusAndManualFrame() {
        // Two surface strips of 8 pixels each give the controller 16 pixels.
        BlockPos c = build("creative_controller", "surface_strip", 0);
        assertEquals("rgb_controller", type(c));
        assertEquals("16", text(c, "getPixelCount", ""));
        assertTrue(text(c, "getStatus", "").startsWith("{pixels = 16, capacity = "), text(c, "getStatus", ""));
        String map = text(c, "getPixelMap", "");
        assertEquals(16, map.split("fixturePixel = ", -1).length - 1, map);
        assertTrue(map.contains("fixturePixel = 1, x = 7, y = -60, z = 1}"), map);
        call(c, "setEnabled", "true");
        // Trace: fill sets all 16 to blue (255), pixel 1 to red, setRange 8 2 sets pixels 8 and 9
        // to yellow, and setPixels sets 11 to magenta and 16 to cyan, returning "2" for the two
        // writes.
        call(c, "fill", "0 0 255");
        call(c, "setPixel", "1 255 0 0");
        call(c, "setRange", "8 2 255 255 0");
        assertEquals("2", text(c, "setPixels", "{[11]=0xff00ff, [16]=0x00ffff}"));
        call(c, "show", "");
        tick(2);
        // The fixture at x 6 holds pixels 1-8 and the one at x 7 holds 9-16, so x 7 starts with
        // pixel 9 in yellow.
        assertArrayEquals(new int[] {0xFF0000, 255, 255, 255, 255, 255, 255, 0xFFFF00}, colours(6, 1));
        assertArrayEquals(new int[] {0xFFFF00, 255, 0xFF00FF, 255, 255, 255, 255, 0x00FFFF}, colours(7, 1));
        // Writing a frame by hand puts the controller in manual mode.
        assertTrue(text(c, "getStatus", "").contains("enabled = true, coloredLighting = false, manual = true"));
        call(c, "clear", "");
        call(c, "show", "");
        tick(2);
        assertArrayEquals(new int[8], colours(7, 1));

        // Indexes are 1-based up to the pixel count; setRange 10 20 fails because 10 plus 20 runs
        // past 16.
        luaError(c, "setPixel", "1 256 0 0", "Color channels must be between 0 and 255");
        luaError(c, "setPixels", "{[1]=0x1000000}", "Packed colors must be between 0 and 0xFFFFFF");
        luaError(c, "setPixel", "0 1 1 1", "Pixel index must be between 1 and 16");
        luaError(c, "setRange", "10 20 1 1 1", "Pixel range must remain between 1 and 16");
        luaError(c, "setPixels", "{'x'}", "setPixels expects a table of [pixelIndex] = 0xRRGGBB");
        // Screen and smart-home functions are reachable on this controller but reject it by type.
        luaError(c, "getSize", "", "This is not an RGB Screen Controller");
        luaError(c, "createRoom", "'x'", "This is not an RGB Smart Home Controller");
    }

    @Test
    void program() {
        BlockPos c = build("creative_controller", "surface_strip", 10);
        call(c, "setEnabled", "true");
        call(c, "setEffect", "'rainbow' 255 0 0 90");
        // The shape's effect replaces the rainbow just set; the inspect line shows CHASE, 65280
        // (0x00FF00) as the colour and 255 (0x0000FF) as the secondary.
        call(c, "setProgramShape", "{effect='chase', speed=2, width=0.5, easing='linear', primary=0x00ff00, secondary=0x0000ff}");
        call(c, "setBpm", "128");
        call(c, "setColoredLighting", "true");
        tick(5);
        String nbt = runner.run("inspect 5 -60 10");
        assertTrue(nbt.contains("color:65280,effect:\"CHASE\",bpm:128,program_speed:2.0d,program_width:0.5d,program_easing:\"LINEAR\",secondary_color:255"), nbt);
        assertTrue(text(c, "getStatus", "").contains("enabled = true, coloredLighting = true"));
        // After 5 ticks the chase puts the primary on the first pixel and the secondary on the
        // last.
        assertTrue(colours(6, 11)[0] == 0x00FF00 && colours(6, 11)[7] == 0x0000FF);
        call(c, "setEnabled", "false");
        tick(2);
        assertArrayEquals(new int[8], colours(6, 11));

        // An unknown effect name is upper-cased and reported with the enum lookup's own message.
        luaError(c, "setEffect", "'bogus' 1 1 1 90", "No enum constant dev.teldezo.domain.program.EffectType.BOGUS");
        luaError(c, "setBpm", "500", "BPM must be between 20 and 400");
        luaError(c, "setProgramShape", "{width=0}", "width must be greater than 0 and at most 1");
    }

    @Test
    void cues() {
        BlockPos c = build("creative_controller", "surface_strip", 20);
        // A second controller of another kind, with its own fixtures at z 26, receives the
        // exported show later.
        BlockPos other = build("show_controller", "surface_strip", 25);
        call(c, "setEnabled", "true");
        call(c, "setEffect", "'solid' 255 0 0 120");
        assertEquals("1", text(c, "recordCue", "'Red'"));
        call(c, "setEffect", "'solid' 0 0 255 120");
        // Recording set the show; the unset secondary colour still follows the new primary.
        assertFalse(runner.run("inspect 5 -60 20").contains("secondary_color"));
        assertEquals("2", text(c, "recordCue", "'Blue'"));
        // A cue recorded without a name is called "Cue 3" after its number.
        assertEquals("3", text(c, "recordCue", ""));
        assertEquals("{\"Red\", \"Blue\", \"Cue 3\"}", text(c, "listCues", ""));
        call(c, "showGo", "");
        tick(30);
        assertEquals("{running = true, index = 1, name = \"Red\", count = 3, master = 1}", text(c, "getCue", ""));
        assertEquals(0xFF0000, colours(6, 21)[0]);
        // Go moves to cue 2, Back returns to 1 and Jump selects 3; the master then scales output
        // to half.
        call(c, "showGo", "");
        call(c, "showBack", "");
        call(c, "showJump", "3");
        call(c, "setMaster", "0.5");
        assertEquals("{running = true, index = 3, name = \"Cue 3\", count = 3, master = 0.5}", text(c, "getCue", ""));
        call(c, "showRelease", "");
        assertTrue(text(c, "getCue", "").startsWith("{running = false, index = 0"));

        // The exported text is passed straight in as the Lua argument; the master of 0.5 travels
        // with the show.
        call(other, "importShow", text(c, "exportShow", ""));
        assertEquals("{\"Red\", \"Blue\", \"Cue 3\"}", text(other, "listCues", ""));
        call(other, "setEnabled", "true");
        call(other, "showJump", "2");
        tick(30);
        assertEquals("{running = true, index = 2, name = \"Blue\", count = 3, master = 0.5}", text(other, "getCue", ""));
        // Blue 0x0000FF at master 0.5 gives 255 × 0.5 = 127.5, shown as 0x80.
        assertEquals(0x000080, colours(6, 26)[0]);

        luaError(c, "showJump", "9", "No cue 9");
        luaError(c, "setMaster", "1.5", "Master must be between 0 and 1");
        luaError(other, "importShow", "'not a show'", "Invalid show: Expected '{' at position 0: <--[HERE]");
    }

    @Test
    void goBackAndReleaseLeaveManualMode() {
        BlockPos c = build("creative_controller", "surface_strip", 50);
        call(c, "setEnabled", "true");
        // Two cues are recorded so that Go and Back have somewhere to move.
        call(c, "recordCue", "");
        call(c, "recordCue", "");
        for (String step : List.of("showGo", "showBack", "showRelease")) {
            call(c, "fill", "255 120 0");
            call(c, "show", "");
            // Each of the three show steps, run after a manual frame, must return the controller
            // to program mode.
            call(c, step, "");
            assertTrue(text(c, "getStatus", "").contains("manual = false"), step);
        }
    }

    @Test
    void screenTerminal() {
        BlockPos c = build("screen_controller", "rgb_panel", 30);
        assertEquals("rgb_screen", type(c));
        call(c, "setEnabled", "true");
        // Two 4×4 panels side by side form an 8-wide, 4-high screen.
        assertEquals("8, 4", text(c, "getSize", ""));
        call(c, "setCursorPos", "2 1");
        call(c, "write", "'hi'");
        // Writing "hi" from column 2 leaves the cursor at column 4.
        assertEquals("4, 1", text(c, "getCursorPos", ""));
        // Colours are single-bit colors.* values: 0x4000 (16384) is code e, whose palette entry
        // becomes green, and 0x800 (2048) is code b.
        call(c, "setTextColour", "0x4000");
        call(c, "setBackgroundColor", "0x800");
        call(c, "setPaletteColor", "0x4000 0 1 0");
        assertEquals("16384, 2048", text(c, "getTextColor", "") + ", " + text(c, "getBackgroundColour", ""));
        assertEquals("0, 1, 0", text(c, "getPaletteColour", "0x4000"));
        call(c, "write", "'x'");
        call(c, "setCursorPos", "1 2");
        call(c, "blit", "'abc' '0e1' 'fff'");
        call(c, "setCursorPos", "1 3");
        call(c, "clearLine", "");
        call(c, "setScreenPixel", "8 4 255 255 255");
        call(c, "fillRect", "5 1 2 2 10 20 30");
        call(c, "drawLine", "1 4 4 4 200 0 200");
        tick(2);
        int bg = 0x3366CC;
        int line = 0xC800C8;
        // Row 1: column 1 is never written, "hi" is white, and "x" is green text. Row 2: the blit
        // gives codes 0, e (now green) and 1, and column 4 stays empty. Row 3: cleared to
        // background b. Row 4: the drawn line in 200, 0, 200.
        assertArrayEquals(new int[] {0, 0xFFFFFF, 0xFFFFFF, 0x00FF00, 0xF0F0F0, 0x00FF00, 0xF2B233, 0, bg, bg, bg, bg, line, line, line, line},
                colours(6, 31));
        call(c, "scroll", "1");
        tick(2);
        // Scrolling by 1 moves the old row 2 to the top, and the new bottom row (index 12) is
        // filled with the current background.
        assertEquals(0xF0F0F0, colours(6, 31)[0]);
        assertEquals(bg, colours(6, 31)[12]);
        call(c, "setScreenTransform", "1 false true");
        // Transform rotation 1 swaps the reported width and height.
        assertEquals("4, 8", text(c, "getSize", ""));
        call(c, "setScreenTransform", "0 false false");

        call(c, "setCursorPos", "1 9");
        // Writing off-screen is accepted, but clearLine on a row outside 1-4, whether 9 or 0,
        // raises the coordinate error.
        call(c, "write", "'off'");
        luaError(c, "clearLine", "", "Screen coordinate must be within 1,8 and 1,4");
        call(c, "setCursorPos", "1 0");
        luaError(c, "clearLine", "", "Screen coordinate must be within 1,8 and 1,4");
        luaError(c, "setScreenPixel", "9 1 1 1 1", "Screen coordinate must be within 1,8 and 1,4");
        luaError(c, "fillRect", "1 1 -1 1 1 1 1", "Screen rectangle dimensions must be non-negative");
        luaError(c, "drawLine", "1 1 20 1 1 1 1", "Screen coordinate must be within 1,8 and 1,4");
        luaError(c, "blit", "'ab' '0z' 'ff'", "Invalid blit color code");
        luaError(c, "blit", "'ab' '0' 'ff'", "Arguments to blit must be the same length");
        luaError(c, "setTextColor", "3", "Color must be a single colors.* value");
        luaError(c, "setPaletteColor", "1 2 0 0", "Palette channels must be between 0 and 1");
        // Text scale must be a multiple of 0.5, so 1.25 is rejected.
        luaError(c, "setTextScale", "1.25", "Text scale must be a multiple of 0.5 between 0.5 and 5");
    }

    @Test
    void wallScreenCountsRowsFromTheTopInBlocksAndInPanels() {
        for (int x = 6; x <= 7; x++) {
            // Stone at z 56 holds the four panels, which face north into z 55.
            HostScript.run(runner, "set " + x + " -60 56 minecraft:stone", "set " + x + " -59 56 minecraft:stone");
        }
        HostScript.run(runner, "give screen_controller", "place 5 -61 55 up", "give rgb_panel 4", "place 6 -60 56 north",
                "place 7 -60 56 north", "place 6 -59 56 north", "place 7 -59 56 north", "tick 3");
        BlockPos c = new BlockPos(5, -60, 55);
        call(c, "setEnabled", "true");
        call(c, "setScreenPixel", "1 1 255 0 0");
        call(c, "setScreenPixel", "8 8 0 0 255");
        tick(2);
        // A panel's pixels 0-3 are its bottom row: the top-left pixel is 12 of the top-left panel.
        assertTrue(HostScript.run(runner, "inspect 6 -59 55").contains("#000000x12 #FF0000 #000000x3"));
        // Screen pixel 8,8 lands on the lower panel at x 7 as its pixel 3, the last of its bottom
        // row.
        assertTrue(HostScript.run(runner, "inspect 7 -60 55").contains("#000000x3 #0000FF #000000x12"));
    }

    /**
     * A 2x2 panel wall on each facing, screen row 1 painted A..H by column (palette codes 0-7):
     * read along +x (+z on east and west walls) in the rendered frame, every wall shows A..H.
     */
    @Test
    void panelWallColumnsRunAsTheScreensColumnsInsideEachPanel() {
        // Hex colours for palette codes 0-7, indexed so that a quad's colour maps back to its
        // screen column.
        List<String> palette = List.of("F0F0F0", "F2B233", "E57FD8", "99B2F2", "DEDE6C", "7FCC19", "F2B2CC", "4C4C4C");
        Map<Direction, List<BlockPos>> walls = new LinkedHashMap<>();
        for (Direction normal : Direction.values()) {
            // Each facing gets its own x from its ordinal, 5 apart: down at 20 through east at 45.
            int x = 20 + 5 * normal.ordinal();
            List<BlockPos> panels = new ArrayList<>();
            // Floor and ceiling panels spread over x and z, north and south walls over x and y,
            // and east and west walls over z and y; ceiling panels hang at -59 below stone at -58.
            for (int a = 0; a < 2; a++) for (int b = 0; b < 2; b++) panels.add(switch (normal.getAxis()) {
                case Y -> new BlockPos(x + a, normal == Direction.UP ? -60 : -59, 70 + b);
                case Z -> new BlockPos(x + a, -60 + b, 70);
                case X -> new BlockPos(x, -60 + b, 70 + a);
            });
            for (BlockPos panel : panels) {
                // The support is the block behind the panel, so the panel is placed against it
                // facing the normal.
                BlockPos support = panel.relative(normal.getOpposite());
                HostScript.run(runner, "set " + at(support) + " minecraft:stone", "give rgb_panel", "place " + at(support) + " " + normal);
            }
            // The controller sits next to the first panel, north of it on X-axis walls and west of
            // it otherwise, on stone one block below.
            BlockPos c = normal.getAxis() == Direction.Axis.X ? panels.get(0).relative(Direction.NORTH) : panels.get(0).relative(Direction.WEST);
            HostScript.run(runner, "set " + at(c.relative(Direction.DOWN)) + " minecraft:stone", "give screen_controller", "place " + at(c.relative(Direction.DOWN)) + " up", "tick 3");
            call(c, "setEnabled", "true");
            assertEquals("8, 8", text(c, "getSize", ""), normal.toString());
            call(c, "setCursorPos", "1 1");
            // The blit writes codes 0-7 into columns 1-8 of row 1 on a background of code f.
            call(c, "blit", "'01234567' '01234567' 'ffffffff'");
            walls.put(normal, panels);
        }
        tick(3);
        // One frame from this viewpoint records all six walls.
        HostScript.run(runner, "pos 32 -54 58", "look 32 -59 70", "render " + dir.resolve("walls.txt"));
        StringBuilder read = new StringBuilder();
        for (Map.Entry<Direction, List<BlockPos>> wall : walls.entrySet()) {
            boolean alongZ = wall.getKey().getAxis() == Direction.Axis.X;
            TreeMap<Double, Character> columns = new TreeMap<>();
            for (RenderRecorder.Submission quad : RenderRecorder.submissions()) {
                // Quads of any colour outside the eight are skipped, since indexOf returns -1 for
                // them.
                int colour = palette.indexOf(String.format("%06X", quad.vertices().get(0).color() & 0xFFFFFF));
                if (!quad.kind().equals("block_model") || !wall.getValue().contains(quad.origin()) || colour < 0) continue;
                double u = quad.vertices().stream().mapToDouble(v -> alongZ ? v.z() : v.x()).average().orElseThrow();
                // The key is the block coordinate plus the quad's mean vertex offset along +x (+z
                // for X-axis walls), so the TreeMap reads columns in ascending world order.
                columns.put((alongZ ? quad.origin().getZ() : quad.origin().getX()) + u, (char) ('A' + colour));
            }
            read.append(wall.getKey()).append(' ').append(columns.values().stream().map(String::valueOf).reduce("", String::concat)).append(' ');
        }
        // Direction names print in lower case in enum order, which is the order the walls were
        // inserted.
        assertEquals("down ABCDEFGH up ABCDEFGH north ABCDEFGH south ABCDEFGH west ABCDEFGH east ABCDEFGH", read.toString().strip());
    }

    private static String at(BlockPos pos) {
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }

    @Test
    void smartHome() {
        BlockPos c = build("smart_home_controller", "surface_strip", 40);
        assertEquals("rgb_smart_home", type(c));
        // Fixture UUID strings are passed as quoted Lua string arguments.
        String f1 = fixture(6, 41).fixtureId().toString();
        String f2 = fixture(7, 41).fixtureId().toString();
        call(c, "setEnabled", "true");
        call(c, "createRoom", "'Kitchen'");
        call(c, "createRoom", "'Hall'");
        call(c, "assignFixtureToRoom", "'Kitchen' '" + f1 + "'");
        call(c, "assignFixtureToRoom", "'Hall' '" + f2 + "'");
        assertEquals("{\"" + f1 + "\"}", text(c, "listRoomFixtures", "'Kitchen'"));
        call(c, "createGroup", "'Accent' 5");
        call(c, "addGroupToRoom", "'Accent' 'Kitchen'");
        call(c, "assignFixture", "'Accent' '" + f1 + "'");
        // A pixel address is UUID:index; here it is pixel 3 of the Hall fixture.
        call(c, "assignPixel", "'Accent' '" + f2 + ":3'");
        assertEquals("{\"Kitchen\", \"Hall\"} {\"Accent\"}", text(c, "listRooms", "") + " " + text(c, "listGroups", ""));
        call(c, "setRoomState", "'Kitchen' {enabled=true, color=0xff0000, transition=0}");
        call(c, "setRoomState", "'Hall' {enabled=true, primary=0x0000ff, brightness=0.5, effect='solid', transition=0}");
        tick(10);
        assertArrayEquals(new int[] {0xFF0000, 0xFF0000}, new int[] {colours(6, 41)[0], colours(6, 41)[7]});
        // Blue at brightness 0.5 gives 0x7F. Pixel 3 is red because the Accent group holding it
        // belongs to the Kitchen.
        assertArrayEquals(new int[] {0x7F, 0x7F, 0x7F, 0xFF0000}, java.util.Arrays.copyOf(colours(7, 41), 4));
        call(c, "captureScene", "'Evening'");
        call(c, "setRoomState", "'Kitchen' {enabled=false, transition=0}");
        call(c, "setRoomState", "'Hall' {color=0x00ff00, brightness=1, transition=0}");
        tick(10);
        assertArrayEquals(new int[8], colours(6, 41));
        assertEquals(0x00FF00, colours(7, 41)[0]);
        // Scene names are matched without case, so 'evening' applies the scene captured as
        // 'Evening'.
        call(c, "applyScene", "'evening'");
        tick(10);
        assertEquals(0xFF0000, colours(6, 41)[0]);
        assertEquals(0x7F, colours(7, 41)[0]);
        call(c, "setGroupState", "'Accent' {enabled=true, color=0x00ff00, transition=0}");
        call(c, "setFixtureState", "'" + f2 + "' {enabled=true, color=0xffff00, transition=0}");
        call(c, "setPixelState", "'" + f1 + ":0' {enabled=true, color=0xffffff, transition=0}");
        tick(10);
        assertArrayEquals(new int[] {0xFFFFFF, 0x00FF00}, java.util.Arrays.copyOf(colours(6, 41), 2));
        // 0x7F7F00 is yellow 0xFFFF00 with each channel halved, matching Hall's brightness of 0.5.
        assertArrayEquals(new int[] {0x7F7F00, 0xFFFF00}, new int[] {colours(7, 41)[0], colours(7, 41)[3]});
        assertEquals("{\"Evening\"}", text(c, "listScenes", ""));
        call(c, "deleteScene", "'Evening'");
        // Unassigning returns the name of the room the fixture left.
        assertEquals("\"Hall\"", text(c, "unassignFixture", "'" + f2 + "'"));
        call(c, "deleteRoom", "'Hall'");
        assertEquals("{\"Kitchen\"} {}", text(c, "listRooms", "") + " " + text(c, "listScenes", ""));

        // Once the scene is deleted, the lookup fails and reports the name in lower case.
        luaError(c, "applyScene", "'Evening'", "Unknown scene: evening");
        luaError(c, "deleteRoom", "'Nowhere'", "Unknown zone: nowhere");
        luaError(c, "assignFixtureToRoom", "'Kitchen' 'not-a-uuid'", "Invalid UUID string: not-a-uuid");
        luaError(c, "assignPixel", "'Accent' 'nocolon'", "Pixel address must be UUID:index");
        luaError(c, "setRoomState", "'Kitchen' {brightness=2}", "brightness must be between 0 and 1");
        luaError(c, "setRoomState", "'Kitchen' {bpm=5}", "bpm must be between 20 and 400");
        luaError(c, "setGroupState", "'Nope' {enabled=true}", "Unknown group: Nope");
    }
}
