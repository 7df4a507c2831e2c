/*
 * Exposes a controller block entity to ComputerCraft as a peripheral, with every Lua function run
 * on the main thread and forwarding to the controller. Failures from the controller or from
 * argument parsing are caught and rethrown as LuaException, so Lua scripts receive the message as
 * an error. The functions cover show cue playback, manual pixel writes, a terminal-style screen
 * API and smart-home rooms, groups, fixtures and scenes. The cursor, colors, text scale and
 * palette for the screen API live in this object. Screen and smart-home functions first check the
 * controller's current mode. Cue numbers and pixel-map keys are shifted between Lua's 1-based
 * counting and the controller's 0-based counting.
 */
package dev.teldezo.compat.computercraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.peripheral.IPeripheral;

import dev.teldezo.block.entity.ControllerBlockEntity;
import dev.teldezo.block.entity.ShowNbt;
import dev.teldezo.domain.color.RgbColor;
import dev.teldezo.domain.network.PixelAddress;
import dev.teldezo.domain.program.Easing;
import dev.teldezo.domain.program.EffectType;
import dev.teldezo.domain.show.ShowCue;
import dev.teldezo.domain.smarthome.SmartHomeModel;
import dev.teldezo.domain.smarthome.SmartLightingState;
import dev.teldezo.network.WorldNetworkScanner;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.nbt.TagParser;

import org.jspecify.annotations.Nullable;

public final class RgbControllerPeripheral implements IPeripheral {
    private final ControllerBlockEntity controller;
    /**
     * Terminal state for screen mode is held only in this object and reaches the controller only
     * as pixel colors. The cursor is 1-based and starts at (1,1). A second instance for the same
     * controller keeps its own values.
     */
    private int cursorX = 1;
    private int cursorY = 1;
    private boolean cursorBlink;
    /**
     * Text and background colors are stored as 0xRRGGBB, not as colors.* masks, and the getters
     * map them back through rgbToColorMask. The defaults are white text (0xFFFFFF) on black (0).
     */
    private int textColor = 0xFFFFFF;
    private int backgroundColor;
    private double textScale = 1.0D;
    /**
     * Each instance gets its own copy of the default palette, so setPaletteColor changes this
     * peripheral's palette without touching CC_PALETTE or any other instance.
     */
    private final int[] palette = CC_PALETTE.clone();

    public RgbControllerPeripheral(ControllerBlockEntity controller) {
        this.controller = controller;
    }

    @Override
    public String getType() {
        // The Lua-visible type depends on the controller's mode at the time of the call, and both
        // smart-home modes report the same type.
        return switch (controller.mode()) {
            case SCREEN -> "rgb_screen";
            case SMART_HOME, WIRELESS_SMART_HOME -> "rgb_smart_home";
            default -> "rgb_controller";
        };
    }

    @Override
    public Object getTarget() {
        return controller;
    }

    @Override
    public boolean equals(@Nullable IPeripheral other) {
        // Equality is by identity of the wrapped block entity, so two wrapper objects for one
        // controller count as the same peripheral.
        return other instanceof RgbControllerPeripheral peripheral && peripheral.controller == controller;
    }

    @LuaFunction(mainThread = true)
    public final void showGo() {
        controller.showGo();
    }

    @LuaFunction(mainThread = true)
    public final void showBack() {
        controller.showBack();
    }

    @LuaFunction(mainThread = true)
    public final void showRelease() {
        controller.showRelease();
    }

    @LuaFunction(mainThread = true)
    public final void showJump(int index) throws LuaException {
        try {
            // Lua cue numbers start at 1 and are shifted to the controller's 0-based index, so
            // showJump(1) jumps to index 0. Range failures from the controller reach Lua with the
            // same message.
            controller.showJump(index - 1);
        } catch (IllegalArgumentException exception) {
            throw new LuaException(exception.getMessage());
        }
    }

    @LuaFunction(mainThread = true)
    public final Map<String, Object> getCue() {
        Map<String, Object> result = new LinkedHashMap<>();
        var playback = controller.cuePlayback();
        var program = controller.showProgram();
        result.put("running", playback.running());
        // While running, the cue number is reported 1-based, so current() 2 is reported as 3. When
        // playback is stopped the number is 0.
        result.put("index", playback.running() ? playback.current() + 1 : 0);
        result.put("name", playback.currentCue(program).name());
        result.put("count", program.cues().size());
        result.put("master", program.master());
        return result;
    }

    @LuaFunction(mainThread = true)
    public final Map<Integer, String> listCues() {
        // Insertion order is kept, and the keys 1..n give Lua an array-like table of cue names.
        // The table is empty when there are no cues.
        Map<Integer, String> result = new LinkedHashMap<>();
        List<ShowCue> cues = controller.showProgram().cues();
        for (int index = 0; index < cues.size(); index++) {
            result.put(index + 1, cues.get(index).name());
        }
        return result;
    }

    @LuaFunction(mainThread = true)
    public final int recordCue(Optional<String> name) throws LuaException {
        try {
            // A missing name is recorded as an empty string. The controller's program is replaced
            // with the updated copy, and the count is read back from the controller afterwards.
            controller.setShowProgram(controller.showProgram().recordCue(name.orElse(""), -1));
        } catch (IllegalArgumentException exception) {
            throw new LuaException(exception.getMessage());
        }
        return controller.showProgram().cues().size();
    }

    @LuaFunction(mainThread = true)
    public final void setMaster(double master) throws LuaException {
        // isFinite is tested first so that NaN, which fails every comparison, is still rejected;
        // infinities are rejected too.
        if (!Double.isFinite(master) || master < 0.0D || master > 1.0D) {
            throw new LuaException("Master must be between 0 and 1");
        }
        controller.setShowProgram(controller.showProgram().withMaster(master));
    }

    @LuaFunction(mainThread = true)
    public final void setBpm(int bpm) throws LuaException {
        // The range is inclusive: 20 and 400 pass, while 19 and 401 fail.
        if (bpm < 20 || bpm > 400) {
            throw new LuaException("BPM must be between 20 and 400");
        }
        controller.setBeatsPerMinute(bpm);
    }

    @LuaFunction(mainThread = true)
    public final String exportShow() {
        // Serialises the whole show program to its SNBT string form, the same form importShow
        // parses.
        return ShowNbt.save(controller.showProgram()).toString();
    }

    @LuaFunction(mainThread = true)
    public final void importShow(String snbt) throws LuaException {
        // Length is capped at 256 * 1024 = 262144 characters before parsing, so oversized input is
        // refused without building a tag.
        if (snbt.length() > 256 * 1024) {
            throw new LuaException("Show is too large");
        }
        try {
            // The current program is replaced only after both parsing and loading succeed. Either
            // failure leaves it unchanged and reports "Invalid show: " followed by the message.
            controller.setShowProgram(ShowNbt.load(TagParser.parseCompoundFully(snbt)));
        } catch (CommandSyntaxException | IllegalArgumentException exception) {
            throw new LuaException("Invalid show: " + exception.getMessage());
        }
    }

    @LuaFunction(mainThread = true)
    public final int getPixelCount() {
        return controller.pixelCount();
    }

    @LuaFunction(mainThread = true)
    public final Map<String, Object> getStatus() {
        Map<String, Object> status = new LinkedHashMap<>();
        // A snapshot of controller readings in a fixed key order; faults is reported as a count,
        // not a list.
        status.put("pixels", controller.pixelCount());
        status.put("capacity", controller.maximumPixelCapacity());
        status.put("rackModules", controller.rackModules());
        status.put("networkId", controller.networkDisplayId());
        status.put("refreshRate", controller.effectiveRefreshRate());
        status.put("energy", controller.energyStored());
        status.put("enabled", controller.enabled());
        status.put("coloredLighting", controller.coloredLightingEnabled());
        status.put("manual", controller.manualMode());
        status.put("alarm", controller.alarmActive());
        status.put("faults", controller.faults().size());
        return status;
    }

    @LuaFunction(mainThread = true)
    public final void setPixel(int index, int red, int green, int blue) throws LuaException {
        try {
            // The index is passed through unchanged, and the channels are validated by color()
            // before the controller is touched.
            controller.setManualPixel(index, color(red, green, blue));
        } catch (IllegalArgumentException exception) {
            throw new LuaException(exception.getMessage());
        }
    }

    @LuaFunction(mainThread = true)
    public final void fill(int red, int green, int blue) throws LuaException {
        // An invalid channel throws from color() before fillManual runs, so nothing is filled.
        controller.fillManual(color(red, green, blue));
    }

    @LuaFunction(mainThread = true)
    public final void setRange(int start, int count, int red, int green, int blue) throws LuaException {
        try {
            controller.fillManualRange(start, count, color(red, green, blue));
        } catch (IllegalArgumentException exception) {
            throw new LuaException(exception.getMessage());
        }
    }

    @LuaFunction(mainThread = true)
    public final int setPixels(Map<?, ?> pixels) throws LuaException {
        // Entries are applied in map order and counted. If one entry is invalid, earlier entries
        // stay written and the error replaces the count. For example, {[1]=0xFF0000,[2]=0x00FF00}
        // sets two pixels and returns 2.
        int changed = 0;
        try {
            for (Map.Entry<?, ?> entry : pixels.entrySet()) {
                if (!(entry.getKey() instanceof Number index)
                        || !(entry.getValue() instanceof Number packed)) {
                    throw new IllegalArgumentException("setPixels expects a table of [pixelIndex] = 0xRRGGBB");
                }
                // intValue truncates Lua numbers, so an index or color of 1.9 becomes 1. A packed
                // value outside 0..0xFFFFFF is rejected here, whereas colorFromPacked masks it
                // instead.
                int value = packed.intValue();
                if (value < 0 || value > 0xFFFFFF) {
                    throw new IllegalArgumentException("Packed colors must be between 0 and 0xFFFFFF");
                }
                controller.setManualPixel(index.intValue(), RgbColor.fromPacked(value));
                changed++;
            }
            return changed;
        } catch (IllegalArgumentException exception) {
            throw new LuaException(exception.getMessage());
        }
    }

    @LuaFunction(mainThread = true)
    public final void clear() throws LuaException {
        // Works in any mode: a screen is filled with the current background color, and other
        // controllers have their manual pixels set to black.
        if (controller.mode().isScreen()) {
            controller.clearScreen(RgbColor.fromPacked(backgroundColor));
        } else {
            controller.fillManual(RgbColor.BLACK);
        }
    }

    @LuaFunction(mainThread = true)
    public final void show() throws LuaException {
        try {
            // An IllegalStateException from the controller becomes a Lua error with its message.
            controller.showManual();
        } catch (IllegalStateException exception) {
            throw new LuaException(exception.getMessage());
        }
    }

    @LuaFunction(mainThread = true)
    public final void setEnabled(boolean enabled) {
        controller.setEnabled(enabled);
    }

    @LuaFunction(mainThread = true)
    public final void setColoredLighting(boolean enabled) {
        controller.setColoredLightingEnabled(enabled);
    }

    @LuaFunction(mainThread = true)
    public final void setEffect(String effect, int red, int green, int blue, int bpm) throws LuaException {
        try {
            // The effect name is upper-cased with Locale.ROOT and resolved first, so an unknown
            // name fails before the color or program changes. The color is then set before the
            // program.
            EffectType type = EffectType.valueOf(effect.toUpperCase(Locale.ROOT));
            controller.setColor(color(red, green, blue));
            controller.setProgram(type, bpm);
        } catch (IllegalArgumentException exception) {
            throw new LuaException(exception.getMessage());
        }
    }

    /**
     * Wraps RgbColor's range check so that invalid channels reach Lua as a LuaException carrying
     * the constructor's message.
     */
    private static RgbColor color(int red, int green, int blue) throws LuaException {
        try {
            return new RgbColor(red, green, blue);
        } catch (IllegalArgumentException exception) {
            throw new LuaException(exception.getMessage());
        }
    }

    @LuaFunction(mainThread = true)
    public final Object[] getSize() throws LuaException {
        requireScreen();
        // Width and height are returned as two separate Lua values.
        return new Object[] {
                controller.screenLayout().width(),
                controller.screenLayout().height()
        };
    }

    @LuaFunction(mainThread = true)
    public final Object[] getFramebufferSize() throws LuaException {
        requireScreen();
        // Returns the same two values as getSize.
        return new Object[] {
                controller.screenLayout().width(),
                controller.screenLayout().height()
        };
    }

    @LuaFunction(mainThread = true)
    public final void setCursorPos(int x, int y) throws LuaException {
        requireScreen();
        // Positions are stored without range checks; the drawing functions skip positions outside
        // the layout.
        cursorX = x;
        cursorY = y;
    }

    @LuaFunction(mainThread = true)
    public final Object[] getCursorPos() throws LuaException {
        requireScreen();
        return new Object[] { cursorX, cursorY };
    }

    @LuaFunction(mainThread = true)
    public final void setCursorBlink(boolean blink) throws LuaException {
        requireScreen();
        cursorBlink = blink;
    }

    @LuaFunction(mainThread = true)
    public final boolean getCursorBlink() throws LuaException {
        requireScreen();
        return cursorBlink;
    }

    // Each character lights one pixel in the text color at the cursor.
    @LuaFunction(mainThread = true)
    public final void write(String text) throws LuaException {
        // Only cursorX advances, by one per character, and it never wraps to the next row.
        // Out-of-layout pixels are skipped, but the cursor still moves: with width 4 and cursorX
        // 3, writing "abc" lights (3,y) and (4,y) and leaves cursorX at 6.
        requireScreen();
        for (int index = 0; index < text.length(); index++) {
            if (cursorX >= 1 && cursorY >= 1
                    && cursorX <= controller.screenLayout().width()
                    && cursorY <= controller.screenLayout().height()) {
                controller.setScreenPixel(cursorX, cursorY, RgbColor.fromPacked(textColor));
            }
            cursorX++;
        }
    }

    @LuaFunction(mainThread = true)
    public final void blit(String text, String foreground, String background) throws LuaException {
        requireScreen();
        // Lengths are compared before any drawing, so mismatched arguments change nothing.
        if (text.length() != foreground.length() || text.length() != background.length()) {
            throw new LuaException("Arguments to blit must be the same length");
        }
        for (int index = 0; index < text.length(); index++) {
            // Each position lights one pixel in the palette color named by the foreground code. An
            // invalid code throws mid-loop, after earlier pixels are drawn and the cursor has
            // advanced.
            int packed = paletteColor(foreground.charAt(index));
            if (cursorX >= 1 && cursorY >= 1
                    && cursorX <= controller.screenLayout().width()
                    && cursorY <= controller.screenLayout().height()) {
                controller.setScreenPixel(cursorX, cursorY, RgbColor.fromPacked(packed));
            }
            cursorX++;
        }
    }

    @LuaFunction(mainThread = true)
    public final void clearScreen() throws LuaException {
        requireScreen();
        // requireScreen has already confirmed screen mode, so clear() fills the screen with the
        // background color.
        clear();
    }

    @LuaFunction(mainThread = true)
    public final void clearLine() throws LuaException {
        requireScreen();
        try {
            // Fills the full-width row at cursorY with the background color, and the cursor does
            // not move. An IllegalArgumentException from the controller, such as for a row outside
            // the layout, becomes a Lua error.
            controller.fillScreenRect(1, cursorY, controller.screenLayout().width(), 1,
                    RgbColor.fromPacked(backgroundColor));
        } catch (IllegalArgumentException exception) {
            throw new LuaException(exception.getMessage());
        }
    }

    @LuaFunction(mainThread = true)
    public final void scroll(int pixels) throws LuaException {
        requireScreen();
        // The current background color is passed along with the scroll amount.
        controller.scrollScreen(pixels, RgbColor.fromPacked(backgroundColor));
    }

    @LuaFunction(mainThread = true)
    public final void setTextColor(int color) throws LuaException {
        requireScreen();
        // The mask is turned into RGB through this instance's palette at call time. Only
        // setPaletteColor's own check later updates the stored value if that palette entry is
        // changed.
        textColor = colorMaskToRgb(color);
    }

    @LuaFunction(mainThread = true)
    public final void setTextColour(int color) throws LuaException {
        // Alias with the other spelling; delegating keeps the mode and mask checks in one place.
        setTextColor(color);
    }

    @LuaFunction(mainThread = true)
    public final int getTextColor() throws LuaException {
        requireScreen();
        // Returns the mask of the palette entry nearest to the stored RGB. After
        // setTextColor(mask) this gives back the same mask, unless two palette entries hold equal
        // colors, in which case the lower index wins.
        return rgbToColorMask(textColor);
    }

    @LuaFunction(mainThread = true)
    public final int getTextColour() throws LuaException {
        return getTextColor();
    }

    @LuaFunction(mainThread = true)
    public final void setBackgroundColor(int color) throws LuaException {
        requireScreen();
        // Stored as RGB in the same way as the text color.
        backgroundColor = colorMaskToRgb(color);
    }

    @LuaFunction(mainThread = true)
    public final void setBackgroundColour(int color) throws LuaException {
        setBackgroundColor(color);
    }

    @LuaFunction(mainThread = true)
    public final int getBackgroundColor() throws LuaException {
        requireScreen();
        // The default background 0 is nearest to 0x111111 (distance 3 × 17² = 867), which is index
        // 15, so the result is 1 << 15 = 32768.
        return rgbToColorMask(backgroundColor);
    }

    @LuaFunction(mainThread = true)
    public final int getBackgroundColour() throws LuaException {
        return getBackgroundColor();
    }

    @LuaFunction(mainThread = true)
    public final boolean isColor() throws LuaException {
        requireScreen();
        // Reports color support whenever screen mode is confirmed.
        return true;
    }

    @LuaFunction(mainThread = true)
    public final boolean isColour() throws LuaException {
        return isColor();
    }

    @LuaFunction(mainThread = true)
    public final void setTextScale(double scale) throws LuaException {
        requireScreen();
        // Doubling the scale must give a whole number, so 1.5 (giving 3.0) passes and 1.2 (giving
        // 2.4) fails. NaN fails the rint comparison and is rejected as well.
        if (scale < 0.5D || scale > 5.0D || Math.rint(scale * 2.0D) != scale * 2.0D) {
            throw new LuaException("Text scale must be a multiple of 0.5 between 0.5 and 5");
        }
        textScale = scale;
    }

    @LuaFunction(mainThread = true)
    public final double getTextScale() throws LuaException {
        requireScreen();
        return textScale;
    }

    @LuaFunction(mainThread = true)
    public final void setPaletteColor(int color, double red, double green, double blue) throws LuaException {
        requireScreen();
        // The mask is validated before the channels, so a bad mask is reported first.
        int index = paletteIndex(color);
        if (red < 0.0D || red > 1.0D || green < 0.0D || green > 1.0D
                || blue < 0.0D || blue > 1.0D) {
            throw new LuaException("Palette channels must be between 0 and 1");
        }
        // The masks are looked up against the palette before the change. When one names this
        // entry, its stored RGB is replaced below so later drawing uses the new color.
        boolean text = rgbToColorMask(textColor) == color;
        boolean background = rgbToColorMask(backgroundColor) == color;
        // Each channel is scaled to 0..255 and rounded: 0.5 gives 127.5, which rounds to 128
        // (0x80).
        palette[index] = ((int) Math.round(red * 255.0D) << 16)
                | ((int) Math.round(green * 255.0D) << 8)
                | (int) Math.round(blue * 255.0D);
        if (text) {
            textColor = palette[index];
        }
        if (background) {
            backgroundColor = palette[index];
        }
    }

    @LuaFunction(mainThread = true)
    public final void setPaletteColour(int color, double red, double green, double blue) throws LuaException {
        setPaletteColor(color, red, green, blue);
    }

    @LuaFunction(mainThread = true)
    public final Object[] getPaletteColor(int color) throws LuaException {
        requireScreen();
        // Each channel is divided by 255, so a channel set as 0.5 reads back as 128/255 ≈ 0.502,
        // not exactly 0.5.
        int packed = palette[paletteIndex(color)];
        return new Object[] {
                (packed >>> 16 & 255) / 255.0D,
                (packed >>> 8 & 255) / 255.0D,
                (packed & 255) / 255.0D
        };
    }

    @LuaFunction(mainThread = true)
    public final Object[] getPaletteColour(int color) throws LuaException {
        return getPaletteColor(color);
    }

    @LuaFunction(mainThread = true)
    public final void setScreenPixel(int x, int y, int red, int green, int blue) throws LuaException {
        requireScreen();
        try {
            // Coordinates go to the controller unchanged. Both an invalid channel and the
            // controller's IllegalArgumentException become Lua errors.
            controller.setScreenPixel(x, y, color(red, green, blue));
        } catch (IllegalArgumentException exception) {
            throw new LuaException(exception.getMessage());
        }
    }

    @LuaFunction(mainThread = true)
    public final void fillRect(int x, int y, int width, int height, int red, int green, int blue)
            throws LuaException {
        requireScreen();
        try {
            // Rectangle bounds are left to the controller, and its IllegalArgumentException is
            // converted to a Lua error.
            controller.fillScreenRect(x, y, width, height, color(red, green, blue));
        } catch (IllegalArgumentException exception) {
            throw new LuaException(exception.getMessage());
        }
    }

    // Bresenham line rasterisation.
    @LuaFunction(mainThread = true)
    public final void drawLine(int x1, int y1, int x2, int y2,
            int red, int green, int blue) throws LuaException {
        requireScreen();
        RgbColor lineColor = color(red, green, blue);
        // deltaY is kept negative so that one error term tracks both axes. Tracing (0,0) to (3,1)
        // gives deltaX 3, deltaY -1 and error 2, and the loop plots (0,0), (1,0), (2,1) and (3,1).
        int deltaX = Math.abs(x2 - x1);
        int stepX = x1 < x2 ? 1 : -1;
        int deltaY = -Math.abs(y2 - y1);
        int stepY = y1 < y2 ? 1 : -1;
        int error = deltaX + deltaY;
        try {
            while (true) {
                // Every point, including both endpoints, is plotted. An exception from
                // setScreenPixel stops the line with earlier points already drawn.
                controller.setScreenPixel(x1, y1, lineColor);
                if (x1 == x2 && y1 == y2) {
                    break;
                }
                // Both tests can pass in one step, which moves the point diagonally.
                int doubled = error * 2;
                if (doubled >= deltaY) {
                    error += deltaY;
                    x1 += stepX;
                }
                if (doubled <= deltaX) {
                    error += deltaX;
                    y1 += stepY;
                }
            }
        } catch (IllegalArgumentException exception) {
            throw new LuaException(exception.getMessage());
        }
    }

    @LuaFunction(mainThread = true)
    public final void setScreenTransform(int rotationQuarterTurns,
            boolean mirrorHorizontal, boolean mirrorVertical) throws LuaException {
        requireScreen();
        // The rotation count and mirror flags are passed to the controller unchanged.
        controller.configureScreen(rotationQuarterTurns, mirrorHorizontal, mirrorVertical);
    }

    @LuaFunction(mainThread = true)
    public final Map<Integer, Map<String, Object>> getPixelMap() {
        Map<Integer, Map<String, Object>> result = new LinkedHashMap<>();
        // Keys are network indices shifted to 1-based, and fixturePixel is shifted the same way.
        // The fixture id is given as a UUID string, and x, y, z are the fixture's block position.
        for (WorldNetworkScanner.PixelEndpoint endpoint : controller.pixelEndpoints()) {
            Map<String, Object> pixel = new LinkedHashMap<>();
            pixel.put("address", endpoint.address().externalId());
            pixel.put("fixture", endpoint.address().fixtureId().toString());
            pixel.put("fixturePixel", endpoint.fixturePixel() + 1);
            pixel.put("x", endpoint.fixturePos().getX());
            pixel.put("y", endpoint.fixturePos().getY());
            pixel.put("z", endpoint.fixturePos().getZ());
            result.put(endpoint.networkIndex() + 1, pixel);
        }
        return result;
    }

    @LuaFunction(mainThread = true)
    public final void setProgramShape(Map<?, ?> state) throws LuaException {
        callSmart(() -> {
            // lightingState validates the whole table before anything is applied, so a bad field
            // throws without changing the controller.
            SmartLightingState change = lightingState(state);
            // Effect, bpm and primary are applied only when present, and bpm is used only together
            // with an effect. Missing speed, width and easing keep the controller's current
            // values, while secondary is passed as given, including null.
            if (change.effect() != null) {
                controller.setProgram(change.effect(),
                        change.beatsPerMinute() == null ? controller.beatsPerMinute()
                                : change.beatsPerMinute());
            }
            if (change.primary() != null) {
                controller.setColor(change.primary());
            }
            controller.setProgramShape(
                    change.speed() == null ? controller.programSpeed() : change.speed(),
                    change.width() == null ? controller.programWidth() : change.width(),
                    change.easing() == null ? controller.programEasing() : change.easing(),
                    change.secondary());
        });
    }

    @LuaFunction(mainThread = true)
    public final void createRoom(String name) throws LuaException {
        requireSmartHome();
        callSmart(() -> controller.createSmartRoom(name));
    }

    @LuaFunction(mainThread = true)
    public final void deleteRoom(String name) throws LuaException {
        requireSmartHome();
        // Creation passes the raw name, while deletion and the scene lookups pass it through
        // SmartHomeModel.key first.
        callSmart(() -> controller.deleteSmartRoom(SmartHomeModel.key(name)));
    }

    @LuaFunction(mainThread = true)
    public final String assignFixtureToRoom(String room, String fixture) throws LuaException {
        requireSmartHome();
        // UUID.fromString rejects malformed ids with an IllegalArgumentException, which callSmart
        // turns into a Lua error. The controller's returned string is handed back to Lua.
        return callSmart(() -> controller.assignFixtureToRoom(
                SmartHomeModel.key(room), UUID.fromString(fixture)));
    }

    @LuaFunction(mainThread = true)
    public final String unassignFixture(String fixture) throws LuaException {
        requireSmartHome();
        return callSmart(() -> controller.unassignFixture(UUID.fromString(fixture)));
    }

    @LuaFunction(mainThread = true)
    public final Map<Integer, String> listRoomFixtures(String room) throws LuaException {
        requireSmartHome();
        return callSmart(() -> {
            var zone = controller.smartHome().requireZone(room);
            // The ids are copied into a List so that numbered can assign keys 1..n. An unknown
            // room fails inside requireZone and becomes a Lua error.
            return numbered(List.copyOf(zone.fixtureIds()));
        });
    }

    @LuaFunction(mainThread = true)
    public final void createGroup(String name, int priority) throws LuaException {
        requireSmartHome();
        callSmart(() -> controller.createSmartGroup(name, priority));
    }

    @LuaFunction(mainThread = true)
    public final void addGroupToRoom(String group, String room) throws LuaException {
        requireSmartHome();
        callSmart(() -> controller.addGroupToRoom(group, room));
    }

    @LuaFunction(mainThread = true)
    public final void assignFixture(String group, String fixture) throws LuaException {
        requireSmartHome();
        callSmart(() -> controller.assignFixtureToGroup(group, UUID.fromString(fixture)));
    }

    @LuaFunction(mainThread = true)
    public final void assignPixel(String group, String address) throws LuaException {
        requireSmartHome();
        callSmart(() -> {
            // Splitting at the last colon keeps everything before it as the UUID. A non-numeric
            // tail throws NumberFormatException, a RuntimeException that callSmart also converts.
            int split = address.lastIndexOf(':');
            if (split < 0) {
                throw new IllegalArgumentException("Pixel address must be UUID:index");
            }
            controller.assignPixelToGroup(group, new PixelAddress(
                    UUID.fromString(address.substring(0, split)),
                    Integer.parseInt(address.substring(split + 1))));
        });
    }

    @LuaFunction(mainThread = true)
    public final void setRoomState(String room, Map<?, ?> state) throws LuaException {
        requireSmartHome();
        callSmart(() -> controller.setRoomState(room, lightingState(state)));
    }

    @LuaFunction(mainThread = true)
    public final void setGroupState(String group, Map<?, ?> state) throws LuaException {
        requireSmartHome();
        callSmart(() -> controller.setGroupState(group, lightingState(state)));
    }

    @LuaFunction(mainThread = true)
    public final void setFixtureState(String fixture, Map<?, ?> state) throws LuaException {
        requireSmartHome();
        callSmart(() -> controller.setFixtureState(
                UUID.fromString(fixture), lightingState(state)));
    }

    @LuaFunction(mainThread = true)
    public final void setPixelState(String address, Map<?, ?> state) throws LuaException {
        requireSmartHome();
        // parseAddress runs inside callSmart, so its parse failures are converted to Lua errors
        // too.
        callSmart(() -> controller.setPixelState(
                parseAddress(address), lightingState(state)));
    }

    @LuaFunction(mainThread = true)
    public final void captureScene(String name) throws LuaException {
        requireSmartHome();
        callSmart(() -> controller.captureScene(name));
    }

    @LuaFunction(mainThread = true)
    public final void applyScene(String name) throws LuaException {
        requireSmartHome();
        callSmart(() -> controller.applyScene(SmartHomeModel.key(name)));
    }

    @LuaFunction(mainThread = true)
    public final void deleteScene(String name) throws LuaException {
        requireSmartHome();
        callSmart(() -> controller.deleteScene(SmartHomeModel.key(name)));
    }

    @LuaFunction(mainThread = true)
    public final Map<Integer, String> listScenes() throws LuaException {
        requireSmartHome();
        // numbered turns the name list into a 1-based Lua table.
        return numbered(controller.smartSceneNames());
    }

    @LuaFunction(mainThread = true)
    public final Map<Integer, String> listRooms() throws LuaException {
        requireSmartHome();
        return numbered(controller.smartRoomNames());
    }

    @LuaFunction(mainThread = true)
    public final Map<Integer, String> listGroups() throws LuaException {
        requireSmartHome();
        return numbered(controller.smartGroupNames());
    }

    private void requireScreen() throws LuaException {
        // Each mode check runs before any state change, so a call made in the wrong mode changes
        // nothing.
        if (!controller.mode().isScreen()) {
            throw new LuaException("This is not an RGB Screen Controller");
        }
    }

    private void requireSmartHome() throws LuaException {
        if (!controller.mode().isSmartHome()) {
            throw new LuaException("This is not an RGB Smart Home Controller");
        }
    }

    /**
     * Catches any RuntimeException, not only IllegalArgumentException, so parse errors and
     * controller failures all reach Lua with their message.
     */
    private static void callSmart(Runnable action) throws LuaException {
        try {
            action.run();
        } catch (RuntimeException exception) {
            throw new LuaException(exception.getMessage());
        }
    }

    /**
     * Supplier form, used where the action's result is returned to Lua.
     */
    private static <T> T callSmart(Supplier<T> action) throws LuaException {
        try {
            return action.get();
        } catch (RuntimeException exception) {
            throw new LuaException(exception.getMessage());
        }
    }

    private static SmartLightingState lightingState(Map<?, ?> state) {
        // Every field is optional: a missing key or a value of the wrong type becomes null rather
        // than an error.
        Boolean enabled = state.get("enabled") instanceof Boolean value ? value : null;
        // "primary" wins over "color" whenever its key is present, even when its value is not a
        // number, in which case primary is null.
        RgbColor primary = colorFromPacked(state.containsKey("primary")
                ? state.get("primary") : state.get("color"));
        RgbColor secondary = colorFromPacked(state.get("secondary"));
        Double brightness = state.get("brightness") instanceof Number value
                ? value.doubleValue() : null;
        EffectType effect = state.get("effect") instanceof String value
                ? EffectType.valueOf(value.toUpperCase(Locale.ROOT)) : null;
        Integer bpm = state.get("bpm") instanceof Number value
                ? value.intValue() : null;
        // "transitionTicks" takes precedence over "transition" in the same way.
        Object transitionValue = state.containsKey("transitionTicks")
                ? state.get("transitionTicks") : state.get("transition");
        // intValue truncates fractions, so 2.7 ticks becomes 2, and the checks below test the
        // truncated value.
        Integer transition = transitionValue instanceof Number value
                ? value.intValue() : null;
        // All ranges are inclusive except that width must be above 0: brightness 0..1, bpm
        // 20..400, transition 0..12000, speed 0..64, width (0, 1].
        if (brightness != null
                && (!Double.isFinite(brightness) || brightness < 0 || brightness > 1)) {
            throw new IllegalArgumentException("brightness must be between 0 and 1");
        }
        if (bpm != null && (bpm < 20 || bpm > 400)) {
            throw new IllegalArgumentException("bpm must be between 20 and 400");
        }
        if (transition != null && (transition < 0 || transition > 12_000)) {
            throw new IllegalArgumentException(
                    "transitionTicks must be between 0 and 12000");
        }
        Double speed = state.get("speed") instanceof Number value
                ? value.doubleValue() : null;
        Double width = state.get("width") instanceof Number value
                ? value.doubleValue() : null;
        Easing easing = state.get("easing") instanceof String value
                ? Easing.valueOf(value.toUpperCase(Locale.ROOT)) : null;
        if (speed != null && (!Double.isFinite(speed) || speed < 0 || speed > 64)) {
            throw new IllegalArgumentException("speed must be between 0 and 64");
        }
        if (width != null
                && (!Double.isFinite(width) || width <= 0 || width > 1)) {
            throw new IllegalArgumentException(
                    "width must be greater than 0 and at most 1");
        }
        return new SmartLightingState(enabled, primary, secondary, brightness,
                effect, bpm, transition, speed, width, easing);
    }

    private static RgbColor colorFromPacked(Object value) {
        // Out-of-range values are masked to the low 24 bits instead of rejected, so -1 becomes
        // 0xFFFFFF and 0x1000000 becomes 0. Non-numbers give null.
        return value instanceof Number number
                ? RgbColor.fromPacked(number.intValue() & 0xFFFFFF) : null;
    }

    private static PixelAddress parseAddress(String value) {
        // Same UUID:index split as assignPixel. Parse failures propagate as RuntimeExceptions for
        // the caller's callSmart to convert.
        int split = value.lastIndexOf(':');
        if (split < 0) {
            throw new IllegalArgumentException("Pixel address must be UUID:index");
        }
        return new PixelAddress(
                UUID.fromString(value.substring(0, split)),
                Integer.parseInt(value.substring(split + 1)));
    }

    private static Map<Integer, String> numbered(List<String> names) {
        Map<Integer, String> result = new LinkedHashMap<>();
        // Keys start at 1 and follow list order; an empty list gives an empty map.
        for (int index = 0; index < names.size(); index++) {
            result.put(index + 1, names.get(index));
        }
        return result;
    }

    // Default 16-color palette, indexed by the bit position of a colors.* mask.
    private static final int[] CC_PALETTE = {
            0xF0F0F0, 0xF2B233, 0xE57FD8, 0x99B2F2, 0xDEDE6C, 0x7FCC19,
            0xF2B2CC, 0x4C4C4C, 0x999999, 0x4C99B2, 0xB266E5, 0x3366CC,
            0x7F664C, 0x57A64E, 0xCC4C4C, 0x111111
    };

    private int colorMaskToRgb(int colorMask) throws LuaException {
        // Validates the mask, then reads this instance's palette, so edits made with
        // setPaletteColor are seen.
        return palette[paletteIndex(colorMask)];
    }

    private static int paletteIndex(int colorMask) throws LuaException {
        // Non-positive values are rejected first, which covers 1 << 31 because it is negative. For
        // example, 256 has one bit and 8 trailing zeros, giving index 8; 3 has two bits and fails;
        // 1 << 16 has one bit but index 16 and fails.
        if (colorMask <= 0 || Integer.bitCount(colorMask) != 1) {
            throw new LuaException("Color must be a single colors.* value");
        }
        int index = Integer.numberOfTrailingZeros(colorMask);
        if (index < 0 || index >= 16) {
            throw new LuaException("Color must be a single colors.* value");
        }
        return index;
    }

    // Maps an RGB value to the mask of the nearest palette entry.
    private int rgbToColorMask(int rgb) {
        int best = 0;
        long bestDistance = Long.MAX_VALUE;
        // Uses squared RGB distance, and the strict less-than keeps the lowest index on ties. For
        // example, 0xFFFFFF against entry 0 (0xF0F0F0) gives 3 × 15² = 675, the smallest distance,
        // so the mask is 1.
        for (int index = 0; index < palette.length; index++) {
            int redDelta = (rgb >>> 16 & 255) - (palette[index] >>> 16 & 255);
            int greenDelta = (rgb >>> 8 & 255) - (palette[index] >>> 8 & 255);
            int blueDelta = (rgb & 255) - (palette[index] & 255);
            long distance = redDelta * redDelta + greenDelta * greenDelta + blueDelta * blueDelta;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = index;
            }
        }
        return 1 << best;
    }

    private int paletteColor(char code) throws LuaException {
        // Character.digit returns either -1 or a value from 0 to 15, so a code that passes the
        // check always indexes inside the 16-entry palette; for example, 'a' or 'A' gives 10.
        int index = Character.digit(code, 16);
        if (index < 0) {
            throw new LuaException("Invalid blit color code");
        }
        return palette[index];
    }
}
