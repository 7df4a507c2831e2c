/*
 * Converts a show program and its cues, layers and cue playback to and from NBT compound tags.
 * Saving writes every value as it is. Loading reads each field with a default, caps list sizes and
 * clamps some numbers, so a partial or damaged tag still yields a complete program. Enum values
 * are written by name and read back through parse, which falls back to a default on unknown names.
 * Cues and playback have public methods of their own, so callers can store them outside a whole
 * program.
 */
package dev.teldezo.block.entity;

import dev.teldezo.domain.color.RgbColor;
import dev.teldezo.domain.program.Easing;
import dev.teldezo.domain.program.EffectSpec;
import dev.teldezo.domain.program.EffectType;
import dev.teldezo.domain.show.BeamSpec;
import dev.teldezo.domain.show.BlendMode;
import dev.teldezo.domain.show.CuePlayback;
import dev.teldezo.domain.show.FocusPosition;
import dev.teldezo.domain.show.MovementSpec;
import dev.teldezo.domain.show.MovementType;
import dev.teldezo.domain.show.PixelMapping;
import dev.teldezo.domain.show.ShowCue;
import dev.teldezo.domain.show.ShowGroup;
import dev.teldezo.domain.show.ShowLayer;
import dev.teldezo.domain.show.ShowProgram;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;

public final class ShowNbt {
    private ShowNbt() {}

    /**
     * Nothing is capped here; the cue, group and member limits apply only when loading.
     */
    public static CompoundTag save(ShowProgram program) {
        CompoundTag tag = new CompoundTag();
        tag.put("live", saveCue(program.live()));
        ListTag cues = new ListTag();
        for (ShowCue cue : program.cues()) {
            cues.add(saveCue(cue));
        }
        tag.put("cues", cues);
        ListTag groups = new ListTag();
        for (ShowGroup group : program.groups()) {
            CompoundTag groupTag = new CompoundTag();
            groupTag.putString("name", group.name());
            ListTag members = new ListTag();
            for (UUID fixture : group.fixtures()) {
                // Each member UUID is written as four ints, the exact shape that load accepts.
                members.add(new IntArrayTag(UUIDUtil.uuidToIntArray(fixture)));
            }
            groupTag.put("fixtures", members);
            groups.add(groupTag);
        }
        tag.put("groups", groups);
        tag.putBoolean("loop", program.loop());
        tag.putDouble("master", program.master());
        return tag;
    }

    public static ShowProgram load(CompoundTag tag) {
        // A missing live compound gives the default program's live cue.
        ShowCue live = tag.getCompound("live").map(ShowNbt::loadCue).orElse(ShowProgram.DEFAULT.live());
        List<ShowCue> cues = new ArrayList<>();
        ListTag cueList = tag.getListOrEmpty("cues");
        // Only the first MAX_CUES entries are read, and later cues are dropped. A non-compound
        // entry loads as an empty compound, which loadCue fills with defaults.
        for (int index = 0; index < cueList.size()
                && cues.size() < ShowProgram.MAX_CUES; index++) {
            cues.add(loadCue(cueList.getCompoundOrEmpty(index)));
        }
        List<ShowGroup> groups = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        ListTag groupList = tag.getListOrEmpty("groups");
        // The cap counts only accepted groups. Groups that are skipped don't use up a slot.
        for (int index = 0; index < groupList.size()
                && groups.size() < ShowProgram.MAX_GROUPS; index++) {
            CompoundTag groupTag = groupList.getCompoundOrEmpty(index);
            String name = groupTag.getStringOr("name", "").strip();
            // A group is skipped if its name is empty after stripping, longer than 32 chars, or
            // equal ignoring case to an earlier accepted name: with "Stage" then "STAGE", only the
            // first is kept. Because seen.add runs last, rejected empty or over-long names are
            // never added to seen.
            if (name.isEmpty() || name.length() > 32
                    || !seen.add(name.toLowerCase(Locale.ROOT))) {
                continue;
            }
            // The linked set keeps member order and collapses duplicate UUIDs.
            Set<UUID> members = new LinkedHashSet<>();
            ListTag memberList = groupTag.getListOrEmpty("fixtures");
            // The cap therefore counts distinct fixtures. Entries that aren't int arrays of length
            // 4 are skipped.
            for (int member = 0; member < memberList.size()
                    && members.size() < ShowGroup.MAX_FIXTURES; member++) {
                memberList.getIntArray(member).filter(ints -> ints.length == 4)
                        .ifPresent(ints -> members.add(UUIDUtil.uuidFromIntArray(ints)));
            }
            groups.add(new ShowGroup(name, members));
        }
        // A missing loop flag defaults to true and a missing master to 1.0; master is not clamped
        // here.
        boolean loop = tag.getBooleanOr("loop", true);
        double master = tag.getDoubleOr("master", 1.0D);
        return new ShowProgram(live, cues, groups, loop, master);
    }

    public static CompoundTag saveCue(ShowCue cue) {
        CompoundTag tag = new CompoundTag();
        tag.putString("name", cue.name());
        tag.putInt("fade", cue.fadeTicks());
        tag.putInt("follow", cue.followTicks());
        tag.putInt("bpm", cue.bpm());
        ListTag layers = new ListTag();
        for (ShowLayer layer : cue.layers()) {
            layers.add(saveLayer(layer));
        }
        tag.put("layers", layers);
        return tag;
    }

    public static ShowCue loadCue(CompoundTag tag) {
        List<ShowLayer> layers = new ArrayList<>();
        ListTag layerList = tag.getListOrEmpty("layers");
        for (int index = 0; index < layerList.size()
                && layers.size() < ShowCue.MAX_LAYERS; index++) {
            layers.add(loadLayer(layerList.getCompoundOrEmpty(index)));
        }
        // The defaults are an empty name, fade 20, follow -1 and bpm 0, and these ints are passed
        // on unclamped.
        return new ShowCue(tag.getStringOr("name", ""), layers,
                tag.getIntOr("fade", 20), tag.getIntOr("follow", -1),
                tag.getIntOr("bpm", 0));
    }

    private static CompoundTag saveLayer(ShowLayer layer) {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("enabled", layer.enabled());
        EffectSpec effect = layer.effect();
        // Enums are stored by name and colors as packed ints.
        tag.putString("effect", effect.type().name());
        tag.putInt("primary", effect.primary().packed());
        tag.putInt("secondary", effect.secondary().packed());
        tag.putDouble("speed", effect.speed());
        tag.putDouble("width", effect.width());
        tag.putString("easing", effect.easing().name());
        tag.putString("blend", layer.blend().name());
        tag.putDouble("opacity", layer.opacity());
        tag.putString("mapping", layer.mapping().name());
        tag.putString("group", layer.group());
        // Movement and beam are written only when present, and focus only when non-empty, so load
        // can restore null or an empty map from a missing key.
        if (layer.movement() != null) {
            MovementSpec movement = layer.movement();
            CompoundTag movementTag = new CompoundTag();
            movementTag.putString("type", movement.type().name());
            movementTag.putDouble("pan", movement.pan());
            movementTag.putDouble("tilt", movement.tilt());
            movementTag.putDouble("size", movement.size());
            movementTag.putDouble("speed", movement.speed());
            movementTag.putDouble("spread", movement.spread());
            tag.put("movement", movementTag);
        }
        if (layer.beam() != null) {
            BeamSpec beam = layer.beam();
            CompoundTag beamTag = new CompoundTag();
            beamTag.putDouble("dimmer", beam.dimmer());
            beamTag.putDouble("zoom", beam.zoom());
            beamTag.putInt("gobo", beam.gobo());
            beamTag.putDouble("strobe", beam.strobe());
            tag.put("beam", beamTag);
        }
        if (!layer.focus().isEmpty()) {
            ListTag focus = new ListTag();
            layer.focus().forEach((fixture, position) -> {
                CompoundTag entry = new CompoundTag();
                // Focus ids go through UUIDUtil.CODEC and are read back with the same codec in
                // loadLayer.
                entry.store("id", UUIDUtil.CODEC, fixture);
                entry.putDouble("pan", position.pan());
                entry.putDouble("tilt", position.tilt());
                focus.add(entry);
            });
            tag.put("focus", focus);
        }
        return tag;
    }

    private static ShowLayer loadLayer(CompoundTag tag) {
        EffectSpec fallback = ShowLayer.DEFAULT.effect();
        // Speed is kept within 0..64 and width within 0.001..1, and NaN or infinity becomes the
        // minimum: width 0 becomes 0.001 and speed 100 becomes 64.
        double speed = clamp(tag.getDoubleOr("speed", fallback.speed()),
                0.0D, 64.0D);
        double width = clamp(tag.getDoubleOr("width", fallback.width()),
                0.001D, 1.0D);
        EffectSpec effect = new EffectSpec(
                parse(EffectType.class, tag.getStringOr("effect", ""), fallback.type()),
                tag.getInt("primary").map(RgbColor::fromPacked).orElse(fallback.primary()),
                tag.getInt("secondary").map(RgbColor::fromPacked).orElse(fallback.secondary()),
                speed, width,
                parse(Easing.class, tag.getStringOr("easing", ""), fallback.easing()));
        MovementSpec movement = null;
        // The presence check keeps movement null when the key is absent. The values inside are
        // passed on unclamped, and the type defaults to HOLD.
        if (tag.getCompound("movement").isPresent()) {
            CompoundTag movementTag = tag.getCompoundOrEmpty("movement");
            movement = new MovementSpec(
                    parse(MovementType.class, movementTag.getStringOr("type", ""),
                            MovementType.HOLD),
                    movementTag.getDoubleOr("pan", 0.0D), movementTag.getDoubleOr("tilt", 0.0D),
                    movementTag.getDoubleOr("size", 0.0D), movementTag.getDoubleOr("speed", 0.0D),
                    movementTag.getDoubleOr("spread", 0.0D));
        }
        BeamSpec beam = null;
        if (tag.getCompound("beam").isPresent()) {
            CompoundTag beamTag = tag.getCompoundOrEmpty("beam");
            // Missing beam fields default to 0 and are not clamped here.
            beam = new BeamSpec(beamTag.getDoubleOr("dimmer", 0.0D),
                    beamTag.getDoubleOr("zoom", 0.0D), beamTag.getIntOr("gobo", 0),
                    beamTag.getDoubleOr("strobe", 0.0D));
        }
        // Focus entries go into a HashMap, so their saved order is not kept.
        Map<UUID, FocusPosition> focus = new HashMap<>();
        ListTag focusList = tag.getListOrEmpty("focus");
        // An entry whose id fails to decode is skipped, and a repeated id overwrites the earlier
        // position without growing the map.
        for (int index = 0; index < focusList.size()
                && focus.size() < ShowLayer.MAX_FOCUS; index++) {
            CompoundTag entry = focusList.getCompoundOrEmpty(index);
            entry.read("id", UUIDUtil.CODEC).ifPresent(id -> focus.put(id,
                    new FocusPosition(entry.getDoubleOr("pan", 0.0D),
                            entry.getDoubleOr("tilt", 0.0D))));
        }
        return new ShowLayer(
                tag.getBooleanOr("enabled", true),
                effect,
                parse(BlendMode.class, tag.getStringOr("blend", ""), BlendMode.NORMAL),
                tag.getDoubleOr("opacity", 1.0D),
                parse(PixelMapping.class, tag.getStringOr("mapping", ""), PixelMapping.INDEX),
                tag.getStringOr("group", ""), movement, beam, focus);
    }

    /**
     * Playback is stored in its own tag, apart from the program that save writes.
     */
    public static CompoundTag savePlayback(CuePlayback playback) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("current", playback.current());
        tag.putInt("previous", playback.previous());
        tag.putLong("start", playback.startTick());
        tag.putInt("fade", playback.fadeTicks());
        return tag;
    }

    /**
     * Missing values give current and previous {@link CuePlayback#LIVE}, start 0 and fade 0.
     */
    public static CuePlayback loadPlayback(CompoundTag tag) {
        return new CuePlayback(
                tag.getIntOr("current", CuePlayback.LIVE),
                tag.getIntOr("previous", CuePlayback.LIVE),
                tag.getLongOr("start", 0L),
                tag.getIntOr("fade", 0));
    }

    /**
     * Matching is exact and case-sensitive, so "normal" falls back even though NORMAL exists.
     */
    private static <E extends Enum<E>> E parse(Class<E> type, String name, E fallback) {
        try {
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }

    private static double clamp(double value, double minimum, double maximum) {
        // A value of 70 with range 0..64 gives 64. NaN, which Math.min and Math.max would pass
        // through, gives the minimum.
        return Double.isFinite(value) ? Math.max(minimum, Math.min(maximum, value)) : minimum;
    }
}
