/*
 * Keeps the server's pattern library in saved world data: loading rebuilds user patterns from a
 * list of compound tags and then seeds the built-ins, and saving writes back only the patterns
 * that are not built in. Callers fetch the instance through get, change the library it returns,
 * then call changed so the store is marked for writing and the revision moves on.
 */
package dev.teldezo.pattern;

import com.mojang.serialization.Codec;

import dev.teldezo.domain.color.RgbColor;
import dev.teldezo.domain.pattern.PatternLibrary;
import dev.teldezo.domain.pattern.SmartPattern;
import dev.teldezo.domain.program.Easing;
import dev.teldezo.domain.program.EffectType;
import dev.teldezo.domain.smarthome.SmartLightingState;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class PatternLibraryData extends SavedData {
	private static final String FILE_ID = "teldezo_patterns";

	/**
	 * The codec turns a stored CompoundTag into an instance through the reading constructor, and
	 * turns an instance back into a tag through saveTag.
	 */
	private static final Codec<PatternLibraryData> CODEC =
			CompoundTag.CODEC.xmap(PatternLibraryData::new, PatternLibraryData::saveTag);
	/**
	 * TYPE ties together the file id, the no-argument constructor used when no saved file exists
	 * yet, and that codec.
	 */
	private static final SavedDataType<PatternLibraryData> TYPE = new SavedDataType<>(
			Identifier.fromNamespaceAndPath("teldezo", FILE_ID),
			PatternLibraryData::new,
			CODEC
	);

	private final PatternLibrary library = new PatternLibrary();
	/**
	 * Starts at 0 for a fresh library and at 1 after a load, then grows by one on each changed
	 * call.
	 */
	private long revision;

	private PatternLibraryData() {
		library.seedBuiltIns();
	}

	/**
	 * Built-ins are seeded only after every saved pattern has been put into the library.
	 */
	private PatternLibraryData(CompoundTag tag) {
		ListTag list = tag.getListOrEmpty("patterns");
		for (int i = 0; i < list.size(); i++) {
			CompoundTag data = list.getCompoundOrEmpty(i);
			try {
				library.put(read(data));
			} catch (IllegalArgumentException ignored) {
				// A malformed saved pattern is skipped; the rest still loads.
			}
		}
		library.seedBuiltIns();
		revision = 1L;
	}

	public static PatternLibraryData get(ServerLevel level) {
		MinecraftServer server = level.getServer();
		// Always reads the overworld's storage, whatever level is passed in, so every dimension
		// shares one library.
		return server.overworld().getDataStorage().computeIfAbsent(TYPE);
	}

	public PatternLibrary library() {
		return library;
	}

	public long revision() {
		return revision;
	}

	/** Bumps the revision and marks the library dirty after a pattern mutation. */
	public void changed() {
		revision++;
		setDirty();
	}

	private CompoundTag saveTag() {
		CompoundTag tag = new CompoundTag();
		ListTag list = new ListTag();
		for (SmartPattern pattern : library.patterns()) {
			// Built-ins are seeded on load: only saved patterns are persisted.
			if (!pattern.builtIn()) {
				list.add(write(pattern));
			}
		}
		tag.put("patterns", list);
		return tag;
	}

	/**
	 * Enums are stored by constant name and colours as packed ints, which are the forms read turns
	 * back into values.
	 */
	private static CompoundTag write(SmartPattern pattern) {
		CompoundTag data = new CompoundTag();
		data.putString("key", pattern.key());
		data.putString("name", pattern.name());
		data.putString("effect", pattern.effect().name());
		data.putInt("primary", pattern.primary().packed());
		data.putInt("secondary", pattern.secondary().packed());
		data.putDouble("speed", pattern.speed());
		data.putDouble("width", pattern.width());
		data.putString("easing", pattern.easing().name());
		data.putInt("bpm", pattern.beatsPerMinute());
		return data;
	}

	/**
	 * An unknown or missing effect name makes valueOf throw and falls back to SOLID, and easing
	 * falls back the same way to the default easing. Missing colours read as packed 0, speed and
	 * width take the lighting defaults, and bpm takes 120.
	 */
	private static SmartPattern read(CompoundTag data) {
		EffectType effect;
		try {
			effect = EffectType.valueOf(data.getStringOr("effect", ""));
		} catch (IllegalArgumentException ignored) {
			effect = EffectType.SOLID;
		}
		Easing easing;
		try {
			easing = Easing.valueOf(data.getStringOr("easing", ""));
		} catch (IllegalArgumentException ignored) {
			easing = SmartLightingState.DEFAULT_EASING;
		}
		String name = data.getStringOr("name", "");
		// The stored key is never read back: the key is rebuilt from the name, and builtIn is
		// always false for a loaded pattern.
		return new SmartPattern(
				PatternLibrary.key(name),
				name,
				false,
				effect,
				RgbColor.fromPacked(data.getIntOr("primary", 0)),
				RgbColor.fromPacked(data.getIntOr("secondary", 0)),
				data.getDoubleOr("speed", SmartLightingState.DEFAULT_SPEED),
				data.getDoubleOr("width", SmartLightingState.DEFAULT_WIDTH),
				easing,
				data.getIntOr("bpm", 120));
	}
}
