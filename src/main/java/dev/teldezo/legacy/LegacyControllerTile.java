/*
 * Drives a light network from one block. On each tick that passes the early return, it clamps its
 * energy store to the tier capacity and rescans the connected network at most every 20 world
 * ticks. At a rate set by the tier, it then fills one shared pixel buffer from either a program
 * effect or a latched manual frame, and hands consecutive slices of that buffer to fixtures in
 * scan order. Spotlights also get a position from the movement engine, which per-fixture focus
 * aims can override. Manual edits go to a staged buffer under the instance lock, and only
 * showManual makes them visible. All settings go into one tag that serves both saving and the
 * update packet.
 */
package dev.teldezo.legacy;

import dev.teldezo.domain.color.RgbColor;
import dev.teldezo.domain.network.ControllerMode;
import dev.teldezo.domain.network.ControllerTier;
import dev.teldezo.domain.program.Easing;
import dev.teldezo.domain.program.EffectSpec;
import dev.teldezo.domain.program.EffectType;
import dev.teldezo.domain.program.ProgramEngine;
import dev.teldezo.domain.show.BeamSpec;
import dev.teldezo.domain.show.FocusPosition;
import dev.teldezo.domain.show.MovementEngine;
import dev.teldezo.domain.show.MovementSpec;
import dev.teldezo.domain.show.MovementType;
import dev.teldezo.domain.show.ShowLayer;
import dev.teldezo.domain.show.SpotAttributes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.play.server.SPacketUpdateTileEntity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.ITickable;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.Constants;
import net.minecraftforge.energy.CapabilityEnergy;

/**
 * Package-private base holding all controller behaviour.
 */
class LegacyControllerTile extends TileEntity implements ITickable {
    /**
     * Storage holds up to 16,000,000 and moves at most 100,000 per receive or extract call, but
     * the tick clamps the stored amount to the tier capacity whenever that is lower.
     */
    private final LegacyEnergyStorage energy = new LegacyEnergyStorage(16_000_000, 100_000, 100_000);
    /**
     * New tiles get a random id, and loading replaces it with the saved one. Its low bits seed
     * program rendering and its high bits seed spotlight movement, so each network animates
     * differently.
     */
    private UUID networkId = UUID.randomUUID();
    private UUID owner;
    private RgbColor color = new RgbColor(255, 80, 20);
    private EffectType effect = EffectType.SOLID;
    /**
     * epoch is the world time a program started, nextScan is the world time of the next rescan,
     * and frame always matches the last scan's pixel count.
     */
    private int bpm = 120; private boolean enabled; private long epoch; private long nextScan; private LegacyNetworkScanner.Scan scan; private int[] frame = new int[0];
    /**
     * The staged buffer takes edits and the displayed buffer is what manual mode shows. Both are
     * resized or replaced only while holding this instance's lock.
     */
    private int[] stagedManualFrame = new int[0]; private int[] displayedManualFrame = new int[0]; private boolean manualMode; private boolean energyInitialized;
    private MovementSpec movement = new MovementSpec(MovementType.HOLD, 0.0, 0.4, 0.3, 1.0, 0.5); private double zoom = 0.3; private int gobo; private double strobe;
    /**
     * Aims are keyed by the fixture's packed position and capped at ShowLayer.MAX_FOCUS entries.
     */
    private final Map<Long, FocusPosition> focus = new HashMap<>();

    @Override public void func_73660_a() {
        // Bails out when field_145850_b is null or its field_72995_K flag is set.
        if (field_145850_b == null || field_145850_b.field_72995_K) return;
        int tierCapacity = tier().energyCapacity();
        // The first tick fills the store to the tier capacity once, and the persisted flag stops a
        // reload from refilling it. Later ticks only trim it when it exceeds the tier's capacity.
        if (!energyInitialized) {
            energy.setStored(tierCapacity); energyInitialized = true; func_70296_d();
        } else if (energy.getEnergyStored() > tierCapacity) {
            energy.setStored(tierCapacity);
        }
        long now = field_145850_b.func_82737_E();
        // requestScan sets nextScan to 0, so the next tick rescans at once.
        if (scan == null || now >= nextScan) {
            scan = LegacyNetworkScanner.scan(field_145850_b, field_174879_c, tier(), mode());
            nextScan = now + 20L;
            // A new frame starts black, but it is only reallocated when the pixel count changes.
            if (frame.length != scan.pixels) frame = new int[scan.pixels];
            // Manual setters hold the same lock. copyOf keeps existing pixels and truncates or
            // pads with zeros.
            synchronized (this) {
                if (stagedManualFrame.length != scan.pixels) stagedManualFrame = Arrays.copyOf(stagedManualFrame, scan.pixels);
                if (displayedManualFrame.length != scan.pixels) displayedManualFrame = Arrays.copyOf(displayedManualFrame, scan.pixels);
            }
        }
        // The interval is 20 divided by the refresh rate, with both at least 1. A rate of 4 gives
        // 5, so output runs on ticks divisible by 5, while any rate above 20 gives 0, raised to 1,
        // which means every tick.
        if ((now % Math.max(1, 20 / Math.max(1, tier().refreshRate()))) != 0L) return;
        // If the controller is disabled or the scan reports output off, every fixture is turned
        // off instead.
        if (enabled && scan.outputEnabled) {
            // Manual mode is applied as a complete latched buffer. A partially edited frame is never copied here.
            if (manualMode) System.arraycopy(displayedManualFrame, 0, frame, 0, Math.min(frame.length, displayedManualFrame.length));
            else ProgramEngine.render(effectSpec(), now, epoch, networkId.getLeastSignificantBits(), bpm, frame);
            double brightness = scan.redstoneBrightness;
            // Modes that ignore gameplay limits draw no energy. All other networks pull energy from the
            // injectors and go dark when the storage runs empty.
            if (!mode().ignoresGameplayLimits()) {
                // With 400 pixels, 400/8 gives 50, so an idle cost of 20 becomes 50. An empty
                // network still costs at least the idle rate or 1.
                int cost = Math.max(tier().idleEnergyPerTick(), Math.max(1, scan.pixels / 8));
                // Only the shortfall is pulled. For example, a cost of 50 with 10 stored asks the
                // injectors for 40, in scan order, and each pull is reduced by what storage
                // actually accepted.
                int missing = Math.max(0, cost - energy.getEnergyStored());
                for (LegacyPowerTile injector : scan.injectors) { if (missing <= 0) break; missing -= energy.receiveEnergy(injector.extract(missing), false); }
                // Any remaining energy keeps full brightness even if it covers less than the cost.
                // Only an empty store blacks the output out.
                if (energy.getEnergyStored() > 0) energy.extractEnergy(Math.min(cost, energy.getEnergyStored()), false);
                else brightness = 0.0;
            }
            int offset = 0;
            // Fixtures of 16 and 32 logical pixels read from offsets 0 and 16.
            for (LegacyFixtureTile fixture : scan.fixtures) { fixture.applyFrame(frame, offset, brightness); offset += fixture.logicalPixels(); }
            applySpots(now);
        } else for (LegacyFixtureTile fixture : scan.fixtures) fixture.turnOff();
    }

    /**
     * Spotlights are counted first because the movement engine needs the total to spread them out.
     */
    private void applySpots(long now) {
        int count = 0; for (LegacyFixtureTile fixture : scan.fixtures) if (fixture.isSpotlight()) count++;
        if (count == 0) return;
        // At 20 ticks per second, ticks × bpm / 1200 gives beats, so 600 ticks at 120 bpm give 60
        // beats. The interval passed to the spots is the same one that gates output.
        double beats = Math.max(0L, now - epoch) * bpm / 1200.0; int interval = Math.max(1, 20 / Math.max(1, tier().refreshRate())); int ordinal = 0;
        for (LegacyFixtureTile fixture : scan.fixtures) if (fixture.isSpotlight()) {
            // An aim replaces only pan and tilt. Type, size, speed and spread still come from the
            // shared movement.
            FocusPosition aim = focus.get(fixture.func_174877_v().func_177986_g()); MovementSpec spec = aim == null ? movement : new MovementSpec(movement.type(), aim.pan(), aim.tilt(), movement.size(), movement.speed(), movement.spread());
            // ordinal counts spotlights only, running from 0 to count − 1.
            double[] position = MovementEngine.position(spec, beats, ordinal++, count, networkId.getMostSignificantBits());
            fixture.applySpot(new SpotAttributes(position[0], position[1], 1.0, zoom, gobo, strobe).pack(), interval);
        }
    }

    /**
     * Falls back to BASIC when there is no world or the block at this position is not a
     * LegacyControllerBlock.
     */
    ControllerTier tier() {
        if (field_145850_b == null) return ControllerTier.BASIC;
        return field_145850_b.func_180495_p(field_174879_c).func_177230_c() instanceof LegacyControllerBlock block ? block.tier() : ControllerTier.BASIC;
    }
    ControllerMode mode() {
        return field_145850_b != null && field_145850_b.func_180495_p(field_174879_c).func_177230_c() instanceof LegacyControllerBlock block ? block.mode() : ControllerMode.STANDARD;
    }
    /**
     * The secondary colour is blue, except that SOLID uses the primary colour for both.
     */
    private EffectSpec effectSpec() { RgbColor secondary = new RgbColor(0, 25, 255); if (effect == EffectType.SOLID) secondary = color; return new EffectSpec(effect, color, secondary, 1.0, 0.18, Easing.EASE_IN_OUT); }
    String networkDisplayId() { return networkId.toString().substring(0, 8).toUpperCase(); }
    RgbColor color() { return color; } EffectType effect() { return effect; } int bpm() { return bpm; } boolean enabled() { return enabled; }
    int pixelCount() { return scan == null ? 0 : scan.pixels; }
    /**
     * With a maximum of 512 and 2 rack modules, capacity is 512 + 2 × 512 = 1536.
     */
    int capacity() { return mode().ignoresGameplayLimits() ? Integer.MAX_VALUE : tier().maximumPixels() + (scan == null ? 0 : scan.rackModules * tier().maximumPixels()); }
    int energyStored() { return energy.getEnergyStored(); } int energyCapacity() { return tier().energyCapacity(); }
    boolean manualMode() { return manualMode; } MovementSpec movement() { return movement; } double zoom() { return zoom; } int gobo() { return gobo; } double strobe() { return strobe; } int focusCount() { return focus.size(); }
    /**
     * Linear search over the last scan, which is false before the first scan.
     */
    boolean owns(BlockPos fixturePos) {
        if (scan == null) return false;
        for (LegacyFixtureTile fixture : scan.fixtures) if (fixture.func_174877_v().equals(fixturePos)) return true;
        return false;
    }
    /**
     * Builds a new list on each call from the last scan.
     */
    List<LegacyFixtureTile> spotlights() { List<LegacyFixtureTile> result = new ArrayList<>(); if (scan != null) for (LegacyFixtureTile fixture : scan.fixtures) if (fixture.isSpotlight()) result.add(fixture); return result; }

    /**
     * value is in thousandths, so 250 becomes 0.25. Setting 0 instead takes value as a
     * MovementType index.
     */
    void setSpotSetting(int setting, int value) {
        double v = value / 1000.0;
        switch (setting) {
            case 0 -> {
                MovementType[] values = MovementType.values();
                // An out-of-range index returns before func_70296_d is called.
                if (value < 0 || value >= values.length) return;
                movement = new MovementSpec(values[value], movement.pan(), movement.tilt(), movement.size(), movement.speed(), movement.spread());
            }
            // Settings 1 to 5 store pan, tilt, size, speed and spread without clamping.
            case 1 -> movement = new MovementSpec(movement.type(), v, movement.tilt(), movement.size(), movement.speed(), movement.spread());
            case 2 -> movement = new MovementSpec(movement.type(), movement.pan(), v, movement.size(), movement.speed(), movement.spread());
            case 3 -> movement = new MovementSpec(movement.type(), movement.pan(), movement.tilt(), v, movement.speed(), movement.spread());
            case 4 -> movement = new MovementSpec(movement.type(), movement.pan(), movement.tilt(), movement.size(), v, movement.spread());
            case 5 -> movement = new MovementSpec(movement.type(), movement.pan(), movement.tilt(), movement.size(), movement.speed(), v);
            case 6 -> zoom = Math.max(0.0, Math.min(1.0, v));
            // Wraps rather than clamps, so −1 selects the last gobo.
            case 7 -> gobo = Math.floorMod(value, BeamSpec.GOBO_COUNT);
            case 8 -> strobe = Math.max(0.0, Math.min(1.0, v));
            case 9 -> focus.clear();
            // Unknown settings change nothing and skip func_70296_d.
            default -> { return; }
        }
        func_70296_d();
    }
    /**
     * A null position removes the aim. A new fixture is accepted only below the cap, while an
     * existing one can always be re-aimed. func_70296_d runs even when the aim is rejected.
     */
    void setFocus(BlockPos fixture, @Nullable FocusPosition position) {
        if (position == null) focus.remove(fixture.func_177986_g());
        else if (focus.size() < ShowLayer.MAX_FOCUS || focus.containsKey(fixture.func_177986_g())) focus.put(fixture.func_177986_g(), position);
        func_70296_d();
    }
    /**
     * The first player to ask claims the controller. After that only the owner or a player with
     * permission level 2 for teldezo may control it.
     */
    boolean mayControl(EntityPlayer player) { if (owner == null) { owner = player.func_110124_au(); func_70296_d(); return true; } return owner.equals(player.func_110124_au()) || player.func_70003_b(2, "teldezo"); }
    /**
     * Wraps from the last effect to the first, leaves manual mode and restarts the beat clock at
     * the current world time, or at 0 without a world.
     */
    void cycleEffect() { EffectType[] values = EffectType.values(); effect = values[(effect.ordinal() + 1) % values.length]; manualMode = false; epoch = field_145850_b == null ? 0 : field_145850_b.func_82737_E(); func_70296_d(); }
    void setEffectOrdinal(int ordinal) {
        EffectType[] values = EffectType.values();
        // Out-of-range ordinals are ignored, and the current bpm is kept.
        if (ordinal < 0 || ordinal >= values.length) return;
        setProgram(values[ordinal], bpm);
    }
    void setColor(int packed) { color = RgbColor.fromPacked(packed); manualMode = false; func_70296_d(); }
    /**
     * Clamps bpm to 10–400, so 500 becomes 400.
     */
    void setProgram(EffectType value, int beatsPerMinute) { effect = value; bpm = Math.max(10, Math.min(400, beatsPerMinute)); manualMode = false; epoch = field_145850_b == null ? 0 : field_145850_b.func_82737_E(); func_70296_d(); }
    /**
     * Resizing first means the bound reflects the current pixel count. The mask keeps only the low
     * 24 bits.
     */
    synchronized void setManualPixel(int oneBasedIndex, int packed) { ensureManualBuffers(); if (oneBasedIndex < 1 || oneBasedIndex > stagedManualFrame.length) throw new IllegalArgumentException("Pixel index must be between 1 and " + stagedManualFrame.length); stagedManualFrame[oneBasedIndex - 1] = packed & 0xFFFFFF; }
    synchronized void fillManual(int packed) { ensureManualBuffers(); Arrays.fill(stagedManualFrame, packed & 0xFFFFFF); }
    /**
     * With 10 pixels, start 8 with count 3 ends at 7 + 3 = 10 and passes, while count 4 reaches 11
     * and throws. A count of 0 fills nothing.
     */
    synchronized void fillManualRange(int oneBasedStart, int count, int packed) { ensureManualBuffers(); if (oneBasedStart < 1 || count < 0 || oneBasedStart - 1 + count > stagedManualFrame.length) throw new IllegalArgumentException("Pixel range is outside the connected network"); Arrays.fill(stagedManualFrame, oneBasedStart - 1, oneBasedStart - 1 + count, packed & 0xFFFFFF); }
    /**
     * The clone lets later staged edits stay invisible until the next call.
     */
    synchronized void showManual() { ensureManualBuffers(); displayedManualFrame = stagedManualFrame.clone(); manualMode = true; func_70296_d(); }
    /**
     * Callers must hold the lock, and all of them are synchronized. Before any scan the pixel
     * count is 0, so both buffers shrink to empty and every index is rejected.
     */
    private void ensureManualBuffers() { int pixels = pixelCount(); if (stagedManualFrame.length != pixels) stagedManualFrame = Arrays.copyOf(stagedManualFrame, pixels); if (displayedManualFrame.length != pixels) displayedManualFrame = Arrays.copyOf(displayedManualFrame, pixels); }
    void toggleEnabled() { enabled = !enabled; func_70296_d(); }
    void changeBpm(int delta) { bpm = Math.max(10, Math.min(400, bpm + delta)); func_70296_d(); }
    /**
     * Only moves the deadline. The scan itself happens on the next tick.
     */
    void requestScan() { nextScan = 0L; }

    /**
     * Only the displayed manual frame is saved, so staged edits that were never shown are lost.
     * The owner key is written only once someone has claimed the controller.
     */
    @Override public NBTTagCompound func_189515_b(NBTTagCompound tag) {
        super.func_189515_b(tag); tag.func_74778_a("network", networkId.toString()); if (owner != null) tag.func_74778_a("owner", owner.toString());
        tag.func_74768_a("color", color.packed()); tag.func_74778_a("effect", effect.name()); tag.func_74768_a("bpm", bpm); tag.func_74757_a("enabled", enabled); tag.func_74772_a("epoch", epoch); tag.func_74768_a("energy", energy.getEnergyStored()); tag.func_74757_a("energy_initialized", energyInitialized); tag.func_74757_a("manual_mode", manualMode);
        tag.func_74783_a("manual_frame", displayedManualFrame);
        NBTTagCompound spot = new NBTTagCompound(); spot.func_74778_a("type", movement.type().name()); spot.func_74780_a("pan", movement.pan()); spot.func_74780_a("tilt", movement.tilt()); spot.func_74780_a("size", movement.size()); spot.func_74780_a("speed", movement.speed()); spot.func_74780_a("spread", movement.spread()); spot.func_74780_a("zoom", zoom); spot.func_74768_a("gobo", gobo); spot.func_74780_a("strobe", strobe);
        NBTTagList aims = new NBTTagList(); for (Map.Entry<Long, FocusPosition> entry : focus.entrySet()) { NBTTagCompound aim = new NBTTagCompound(); aim.func_74772_a("pos", entry.getKey()); aim.func_74780_a("pan", entry.getValue().pan()); aim.func_74780_a("tilt", entry.getValue().tilt()); aims.func_74742_a(aim); }
        spot.func_74782_a("focus", aims); tag.func_74782_a("spotlights", spot);
        return tag;
    }

    @Override public void func_145839_a(NBTTagCompound tag) {
        super.func_145839_a(tag);
        // A missing or unparsable id gets a fresh random one, which changes this network's
        // animation seeds.
        try { networkId = UUID.fromString(tag.func_74779_i("network")); } catch (Exception ignored) { networkId = UUID.randomUUID(); }
        try { owner = UUID.fromString(tag.func_74779_i("owner")); } catch (Exception ignored) { owner = null; }
        // Falls back to the same colour as the field's initial value.
        color = RgbColor.fromPacked(tag.func_74764_b("color") ? tag.func_74762_e("color") : 0xFF5014);
        try { effect = EffectType.valueOf(tag.func_74779_i("effect")); } catch (Exception ignored) { effect = EffectType.SOLID; }
        bpm = tag.func_74764_b("bpm") ? Math.max(10, Math.min(400, tag.func_74762_e("bpm"))) : 120;
        // A missing enabled key means enabled, unlike a new tile, which starts disabled. setStored
        // clamps the loaded energy into range.
        enabled = !tag.func_74764_b("enabled") || tag.func_74767_n("enabled"); epoch = tag.func_74763_f("epoch"); energy.setStored(tag.func_74762_e("energy")); energyInitialized = tag.func_74767_n("energy_initialized");
        // The staged buffer restarts as a copy of what was shown.
        manualMode = tag.func_74767_n("manual_mode"); displayedManualFrame = tag.func_74759_k("manual_frame"); stagedManualFrame = displayedManualFrame.clone();
        // Without a spotlights block, the current spotlight values stay unchanged.
        if (tag.func_150297_b("spotlights", Constants.NBT.TAG_COMPOUND)) {
            NBTTagCompound spot = tag.func_74775_l("spotlights"); MovementType type = MovementType.HOLD; try { type = MovementType.valueOf(spot.func_74779_i("type")); } catch (Exception ignored) {}
            movement = new MovementSpec(type, spot.func_74769_h("pan"), spot.func_74769_h("tilt"), spot.func_74769_h("size"), spot.func_74769_h("speed"), spot.func_74769_h("spread"));
            // Zoom and strobe are clamped and gobo is wrapped, as in setSpotSetting.
            zoom = Math.max(0, Math.min(1, spot.func_74769_h("zoom"))); gobo = Math.floorMod(spot.func_74762_e("gobo"), BeamSpec.GOBO_COUNT); strobe = Math.max(0, Math.min(1, spot.func_74769_h("strobe")));
            // Loading keeps at most ShowLayer.MAX_FOCUS aims, the same cap setFocus enforces.
            focus.clear(); NBTTagList aims = spot.func_150295_c("focus", Constants.NBT.TAG_COMPOUND); for (int index = 0; index < aims.func_74745_c() && index < ShowLayer.MAX_FOCUS; index++) { NBTTagCompound aim = aims.func_150305_b(index); focus.put(aim.func_74763_f("pos"), new FocusPosition(aim.func_74769_h("pan"), aim.func_74769_h("tilt"))); }
        }
    }
    /**
     * Exposes the same energy storage on every side, including a null facing.
     */
    @Override public boolean hasCapability(Capability<?> capability, @Nullable EnumFacing facing) { return capability == CapabilityEnergy.ENERGY || super.hasCapability(capability, facing); }
    @SuppressWarnings("unchecked") @Override public <T> T getCapability(Capability<T> capability, @Nullable EnumFacing facing) { return capability == CapabilityEnergy.ENERGY ? (T) energy : super.getCapability(capability, facing); }
    /**
     * The update packet carries the full save tag, and onDataPacket loads it back through the same
     * read method.
     */
    @Override public SPacketUpdateTileEntity func_189518_D_() { return new SPacketUpdateTileEntity(field_174879_c, 0, func_189517_E_()); }
    @Override public NBTTagCompound func_189517_E_() { return func_189515_b(new NBTTagCompound()); }
    @Override public void onDataPacket(NetworkManager net, SPacketUpdateTileEntity packet) { func_145839_a(packet.func_148857_g()); }
}
