package dev.teldezo.block.entity;

import dev.teldezo.domain.color.RgbColor;
import dev.teldezo.domain.program.Easing;
import dev.teldezo.domain.program.EffectType;
import dev.teldezo.domain.smarthome.SmartGroup;
import dev.teldezo.domain.smarthome.SmartHomeModel;
import dev.teldezo.domain.smarthome.SmartLightingState;
import dev.teldezo.domain.smarthome.SmartScene;
import dev.teldezo.domain.smarthome.SmartZone;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

/**
 * Saves a smart-home model into a compound and restores it. Lists keep the model's order, which is
 * the order the user sees. Zones, groups and scenes are stored by display name and rebuilt through
 * the model's restore methods, so their keys come back from the names.
 */
public final class SmartHomeNbt {
    private SmartHomeNbt() {}

    public static void save(CompoundTag tag, SmartHomeModel model) {
        ListTag zones = new ListTag();
        for (SmartZone zone : model.zones()) {
            CompoundTag zoneTag = new CompoundTag();
            zoneTag.putString("name", zone.name());
            zoneTag.put("state", saveState(zone.state()));
            zoneTag.put("fixtures", strings(zone.fixtureIds()));
            zoneTag.put("pixels", strings(zone.pixelIds()));
            zones.add(zoneTag);
        }
        tag.put("zones", zones);
        ListTag groups = new ListTag();
        for (SmartGroup group : model.groups()) {
            CompoundTag groupTag = new CompoundTag();
            groupTag.putString("name", group.name());
            groupTag.putInt("priority", group.priority());
            // An unattached group has no zone key; load reads the absence back as unattached.
            if (group.zoneKey() != null) {
                groupTag.putString("zone", group.zoneKey());
            }
            groupTag.put("state", saveState(group.state()));
            groupTag.put("fixtures", strings(group.fixtureIds()));
            groupTag.put("pixels", strings(group.pixelIds()));
            groups.add(groupTag);
        }
        tag.put("groups", groups);
        tag.put("fixture_states", overrides(model.fixtureOverrides()));
        tag.put("pixel_states", overrides(model.pixelOverrides()));
        ListTag scenes = new ListTag();
        for (SmartScene scene : model.scenes()) {
            CompoundTag sceneTag = new CompoundTag();
            sceneTag.putString("name", scene.name());
            ListTag states = new ListTag();
            scene.zoneStates().forEach((zoneKey, state) -> {
                CompoundTag entry = new CompoundTag();
                entry.putString("zone", zoneKey);
                entry.put("state", saveState(state));
                states.add(entry);
            });
            sceneTag.put("zones", states);
            scenes.add(sceneTag);
        }
        tag.put("scenes", scenes);
    }

    /**
     * Adds the saved contents to the model (the caller clears it first). An entry whose name the
     * model rejects is skipped, so one bad entry never fails the whole load. normalize runs last,
     * so duplicate members and dangling zone keys are settled as the model's rules say.
     */
    public static void load(CompoundTag tag, SmartHomeModel model) {
        ListTag zones = tag.getListOrEmpty("zones");
        for (int index = 0; index < zones.size(); index++) {
            CompoundTag zoneTag = zones.getCompoundOrEmpty(index);
            try {
                model.restoreZone(zoneTag.getStringOr("name", ""), loadState(zoneTag.getCompoundOrEmpty("state")),
                        readStrings(zoneTag.getListOrEmpty("fixtures")), readStrings(zoneTag.getListOrEmpty("pixels")));
            } catch (IllegalArgumentException ignored) {
            }
        }
        ListTag groups = tag.getListOrEmpty("groups");
        for (int index = 0; index < groups.size(); index++) {
            CompoundTag groupTag = groups.getCompoundOrEmpty(index);
            try {
                model.restoreGroup(groupTag.getStringOr("name", ""), groupTag.getIntOr("priority", 0),
                        groupTag.getStringOr("zone", ""), loadState(groupTag.getCompoundOrEmpty("state")),
                        readStrings(groupTag.getListOrEmpty("fixtures")), readStrings(groupTag.getListOrEmpty("pixels")));
            } catch (IllegalArgumentException ignored) {
            }
        }
        ListTag fixtureStates = tag.getListOrEmpty("fixture_states");
        for (int index = 0; index < fixtureStates.size(); index++) {
            CompoundTag entry = fixtureStates.getCompoundOrEmpty(index);
            String id = entry.getStringOr("id", "");
            if (!id.isEmpty()) {
                model.setFixtureState(id, loadState(entry.getCompoundOrEmpty("state")));
            }
        }
        ListTag pixelStates = tag.getListOrEmpty("pixel_states");
        for (int index = 0; index < pixelStates.size(); index++) {
            CompoundTag entry = pixelStates.getCompoundOrEmpty(index);
            String id = entry.getStringOr("id", "");
            if (!id.isEmpty()) {
                model.setPixelState(id, loadState(entry.getCompoundOrEmpty("state")));
            }
        }
        ListTag scenes = tag.getListOrEmpty("scenes");
        // restoreScene does not apply the scene cap, so it is applied here: at most MAX_SCENES
        // scenes come back and the rest are dropped.
        for (int index = 0; index < scenes.size() && model.scenes().size() < SmartHomeModel.MAX_SCENES; index++) {
            CompoundTag sceneTag = scenes.getCompoundOrEmpty(index);
            Map<String, SmartLightingState> states = new LinkedHashMap<>();
            ListTag stateList = sceneTag.getListOrEmpty("zones");
            for (int entryIndex = 0; entryIndex < stateList.size(); entryIndex++) {
                CompoundTag entry = stateList.getCompoundOrEmpty(entryIndex);
                String zoneKey = entry.getStringOr("zone", "");
                if (!zoneKey.isEmpty()) {
                    states.put(zoneKey, loadState(entry.getCompoundOrEmpty("state")));
                }
            }
            try {
                model.restoreScene(sceneTag.getStringOr("name", ""), states);
            } catch (IllegalArgumentException ignored) {
            }
        }
        model.normalize();
    }

    /**
     * Only the fields the state sets are written, so a missing key reads back as "inherit". Colours
     * are packed 0xRRGGBB and enums are stored by constant name, as ShowNbt stores them.
     */
    public static CompoundTag saveState(SmartLightingState state) {
        CompoundTag tag = new CompoundTag();
        if (state == null) {
            return tag;
        }
        if (state.enabled() != null) tag.putBoolean("enabled", state.enabled());
        if (state.primary() != null) tag.putInt("primary", state.primary().packed());
        if (state.secondary() != null) tag.putInt("secondary", state.secondary().packed());
        if (state.brightness() != null) tag.putDouble("brightness", state.brightness());
        if (state.effect() != null) tag.putString("effect", state.effect().name());
        if (state.beatsPerMinute() != null) tag.putInt("bpm", state.beatsPerMinute());
        if (state.transitionTicks() != null) tag.putInt("transition", state.transitionTicks());
        if (state.speed() != null) tag.putDouble("speed", state.speed());
        if (state.width() != null) tag.putDouble("width", state.width());
        if (state.easing() != null) tag.putString("easing", state.easing().name());
        return tag;
    }

    /**
     * Values outside the ranges WireState accepts are pulled back into them (brightness 0..1, bpm
     * 20..400, transition 0..12000 ticks, speed 0..64, width 0.001..1). A non-finite number or an
     * unknown enum name reads as unset.
     */
    public static SmartLightingState loadState(CompoundTag tag) {
        return new SmartLightingState(
                tag.contains("enabled") ? tag.getBooleanOr("enabled", false) : null,
                tag.getInt("primary").map(RgbColor::fromPacked).orElse(null),
                tag.getInt("secondary").map(RgbColor::fromPacked).orElse(null),
                clamped(tag, "brightness", 0.0D, 1.0D),
                parse(EffectType.class, tag.getStringOr("effect", "")),
                tag.getInt("bpm").map(bpm -> Math.max(20, Math.min(400, bpm))).orElse(null),
                tag.getInt("transition").map(ticks -> Math.max(0, Math.min(12_000, ticks))).orElse(null),
                clamped(tag, "speed", 0.0D, 64.0D),
                clamped(tag, "width", 0.001D, 1.0D),
                parse(Easing.class, tag.getStringOr("easing", "")));
    }

    private static ListTag strings(Iterable<String> values) {
        ListTag list = new ListTag();
        for (String value : values) {
            list.add(StringTag.valueOf(value));
        }
        return list;
    }

    private static List<String> readStrings(ListTag list) {
        List<String> values = new ArrayList<>(list.size());
        for (int index = 0; index < list.size(); index++) {
            list.getString(index).filter(value -> !value.isEmpty()).ifPresent(values::add);
        }
        return values;
    }

    private static ListTag overrides(Map<String, SmartLightingState> states) {
        ListTag list = new ListTag();
        states.forEach((id, state) -> {
            CompoundTag entry = new CompoundTag();
            entry.putString("id", id);
            entry.put("state", saveState(state));
            list.add(entry);
        });
        return list;
    }

    private static Double clamped(CompoundTag tag, String key, double minimum, double maximum) {
        double value = tag.getDoubleOr(key, Double.NaN);
        return Double.isFinite(value) ? Math.max(minimum, Math.min(maximum, value)) : null;
    }

    private static <E extends Enum<E>> E parse(Class<E> type, String name) {
        try {
            return name.isEmpty() ? null : Enum.valueOf(type, name);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
