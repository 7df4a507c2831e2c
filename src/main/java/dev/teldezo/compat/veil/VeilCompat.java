/*
 * Mirrors fixture colors as Veil point lights on the client. Fixture update notifications add
 * positions to KNOWN_FIXTURES. On every second client tick, provided the renderer has arrived, a
 * level is loaded and ColoredLightManager reports the VEIL_LEGACY backend, those positions are
 * pruned, filtered and grouped into 4-block cells. The nearest 96 cells each get one light, and
 * lights for any other cell are freed. LIGHTS maps each cell corner to its live handle. A level
 * change or unload, a new renderer, another backend or zero intensity frees every handle.
 */
package dev.teldezo.compat.veil;

import dev.teldezo.TeldeZo;
import dev.teldezo.block.entity.FixtureBlockEntity;
import dev.teldezo.block.entity.FixtureVisualUpdateDispatcher;
import dev.teldezo.client.IrisShaderCompat;
import dev.teldezo.client.lighting.ColoredLightManager;
import dev.teldezo.config.TeldeZoClientConfig;

import foundry.veil.api.client.render.VeilRenderer;
import foundry.veil.api.client.render.light.data.PointLightData;
import foundry.veil.api.client.render.light.renderer.LightRenderHandle;
import foundry.veil.forge.event.ForgeVeilRendererAvailableEvent;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;

public final class VeilCompat {
	/**
	 * Edge of the grouping cell in blocks, so up to 4×4×4 fixture positions share one light.
	 */
	private static final int LIGHT_CLUSTER_SIZE = 4;
	/**
	 * Only the nearest cells up to this count get a light; farther cells are dropped each rebuild.
	 */
	private static final int MAX_COLORED_LIGHTS = 96;
	private static final int LIGHT_REFRESH_INTERVAL_TICKS = 2;
	/**
	 * Fixture block centers beyond 96 blocks from the camera are skipped; comparing squared
	 * distances avoids square roots.
	 */
	private static final double MAX_COLORED_LIGHT_DISTANCE = 96.0;
	private static final double MAX_COLORED_LIGHT_DISTANCE_SQUARED = MAX_COLORED_LIGHT_DISTANCE * MAX_COLORED_LIGHT_DISTANCE;

	/**
	 * Keyed by cell corner, not fixture position; handles are freed before their entries are
	 * removed.
	 */
	private static final Map<BlockPos, LightRenderHandle<PointLightData>> LIGHTS = new HashMap<>();
	/**
	 * Grows only through queueUpdate and shrinks when a rebuild finds the chunk unloaded or no
	 * live fixture at the position.
	 */
	private static final Set<BlockPos> KNOWN_FIXTURES = new HashSet<>();

	/**
	 * Null until Veil's renderer event fires; ticks do nothing before then.
	 */
	private static VeilRenderer renderer;
	/**
	 * Compared by identity each tick to detect a world switch or a return to the menu.
	 */
	private static ClientLevel trackedLevel;
	private static int refreshTicks;

	/**
	 * The Iris check only chooses a log message; all listeners are registered either way.
	 */
	public static void register(IEventBus modBus) {
		modBus.addListener(VeilCompat::onRendererAvailable);
		NeoForge.EVENT_BUS.addListener(VeilCompat::onClientTick);
		NeoForge.EVENT_BUS.addListener(VeilCompat::onLevelUnload);
		FixtureVisualUpdateDispatcher.addClientListener(VeilCompat::queueUpdate);
		FixtureVisualUpdateDispatcher.addSettingsListener(VeilCompat::refreshLights);
		if (IrisShaderCompat.isLoaded()) {
			TeldeZo.LOGGER.warn("Iris detected; Veil colored fixture lighting is disabled because Veil point lights are not currently Iris-compatible");
		} else {
			TeldeZo.LOGGER.info("Veil detected; waiting for its renderer to make colored fixture lighting available");
		}
	}

	/**
	 * Freeing first keeps handles from an earlier renderer out of LIGHTS.
	 */
	private static void onRendererAvailable(ForgeVeilRendererAvailableEvent event) {
		clearLights();
		renderer = event.getRenderer();
		if (!IrisShaderCompat.isLoaded()) {
			TeldeZo.LOGGER.info("Veil renderer available; colored fixture lighting is client-configurable");
		}
	}

	private static void queueUpdate(FixtureBlockEntity fixture) {
		// The immutable copy keeps a mutable position from changing its hash while stored;
		// repeated updates for one fixture collapse in the set.
		BlockPos pos = fixture.getBlockPos().immutable();
		KNOWN_FIXTURES.add(pos);
	}

	// Forces a rebuild on the next client tick.
	private static void refreshLights() {
		// The next tick's pre-increment makes this 3, which passes the interval check at once.
		refreshTicks = LIGHT_REFRESH_INTERVAL_TICKS;
	}

	private static void onClientTick(ClientTickEvent.Post event) {
		ClientLevel level = Minecraft.getInstance().level;
		// A change to or from null also counts, so fixtures and lights never carry over between
		// levels.
		if (level != trackedLevel) {
			clearLights();
			KNOWN_FIXTURES.clear();
			trackedLevel = level;
		}

		if (renderer == null || level == null) {
			return;
		}

		// Lights are freed but KNOWN_FIXTURES is kept, so switching back rebuilds from the known
		// positions.
		if (ColoredLightManager.activeBackend() != ColoredLightManager.ActiveBackend.VEIL_LEGACY) {
			clearLights();
			return;
		}

		// With an interval of 2, ticks alternate between counting to 1 and rebuilding.
		if (++refreshTicks < LIGHT_REFRESH_INTERVAL_TICKS) {
			return;
		}
		refreshTicks = 0;

		rebuildClusteredLights(level);
	}

	private static void onLevelUnload(LevelEvent.Unload event) {
		// Unloads of other levels are ignored.
		if (event.getLevel() == trackedLevel) {
			clearLights();
			KNOWN_FIXTURES.clear();
			trackedLevel = null;
		}
	}

	private static void rebuildClusteredLights(ClientLevel level) {
		float intensity = (float) TeldeZoClientConfig.coloredLightIntensity();
		// Zero intensity frees every light and skips clustering.
		if (intensity <= 0.0f) {
			clearLights();
			return;
		}

		Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().position();
		Map<BlockPos, LightCluster> clusters = new HashMap<>();
		var known = KNOWN_FIXTURES.iterator();
		while (known.hasNext()) {
			BlockPos pos = known.next();
			// The chunk check comes before getBlockEntity so unloaded positions are dropped;
			// removal goes through the iterator to avoid a concurrent modification error.
			if (!level.hasChunkAt(pos) || !(level.getBlockEntity(pos) instanceof FixtureBlockEntity fixture) || fixture.isRemoved()) {
				known.remove();
				continue;
			}
			// Disabled or dark fixtures stay known but get no light, so they can light up again
			// without a fresh update.
			if (!fixture.isNetworkEnabled() || !fixture.isColoredLightingEnabled() || fixture.lightLevel() <= 0) {
				continue;
			}
			if (pos.distToCenterSqr(camera) > MAX_COLORED_LIGHT_DISTANCE_SQUARED) {
				continue;
			}

			clusters.computeIfAbsent(clusterOrigin(pos), LightCluster::new)
					.add(pos, fixture);
		}

		// Clusters are ranked by their averaged center, not their corner.
		List<LightCluster> nearest = clusters.values().stream()
				.sorted(Comparator.comparingDouble(cluster -> cluster.distanceSquared(camera)))
				.limit(MAX_COLORED_LIGHTS)
				.toList();

		Set<BlockPos> active = new HashSet<>(nearest.size());
		for (LightCluster cluster : nearest) {
			active.add(cluster.origin);
			updateClusterLight(cluster, intensity);
		}

		// Any light whose cell was not among the nearest is freed, including cells that simply
		// moved out of range.
		var lights = LIGHTS.entrySet().iterator();
		while (lights.hasNext()) {
			var entry = lights.next();
			if (!active.contains(entry.getKey())) {
				free(entry.getValue());
				lights.remove();
			}
		}
	}

	// Snaps a position to the corner of its cluster cell.
	private static BlockPos clusterOrigin(BlockPos pos) {
		// floorDiv rounds toward negative infinity: x = -1 gives -1 * 4 = -4 and x = 5 gives 4,
		// whereas plain division would put -1 in cell 0.
		return new BlockPos(
				Math.floorDiv(pos.getX(), LIGHT_CLUSTER_SIZE) * LIGHT_CLUSTER_SIZE,
				Math.floorDiv(pos.getY(), LIGHT_CLUSTER_SIZE) * LIGHT_CLUSTER_SIZE,
				Math.floorDiv(pos.getZ(), LIGHT_CLUSTER_SIZE) * LIGHT_CLUSTER_SIZE
		);
	}

	private static void updateClusterLight(LightCluster cluster, float intensity) {
		LightSample sample = cluster.sample();
		// An all-black cell removes its light instead of keeping a zero-brightness one.
		if (sample.brightness <= 0.0f) {
			removeLight(cluster.origin);
			return;
		}

		LightRenderHandle<PointLightData> handle = LIGHTS.get(cluster.origin);
		// A valid handle is updated in place; an invalid one is replaced when put overwrites its
		// entry.
		if (handle != null && handle.isValid()) {
			configure(handle.getLightData(), cluster, sample, intensity);
			return;
		}

		PointLightData light = new PointLightData();
		configure(light, cluster, sample, intensity);
		LIGHTS.put(cluster.origin, renderer.getLightRenderer().addLight(light));
	}

	private static void configure(PointLightData light, LightCluster cluster, LightSample sample, float intensity) {
		// Brightness is the strongest channel times the config intensity, and the radius comes
		// from the range option.
		light.setPosition(cluster.x(), cluster.y(), cluster.z())
				.setColor(sample.red, sample.green, sample.blue)
				.setBrightness(sample.brightness * intensity)
				.setRadius(TeldeZoClientConfig.coloredLightRange())
				.setOcclusionEnabled(false);
	}

	private static void removeLight(BlockPos pos) {
		LightRenderHandle<PointLightData> handle = LIGHTS.remove(pos);
		if (handle != null) {
			free(handle);
		}
	}

	private static void clearLights() {
		LIGHTS.values().forEach(VeilCompat::free);
		LIGHTS.clear();
		// Resetting the counter means the first rebuild after a clear waits a full interval.
		refreshTicks = 0;
	}

	private static void free(LightRenderHandle<PointLightData> handle) {
		// The validity check lets already-invalid handles pass through clear and removal paths
		// harmlessly.
		if (handle.isValid()) {
			handle.free();
		}
	}

	private record LightSample(float red, float green, float blue, float brightness) {
		// Normalizes the color so its strongest channel is 1 and keeps that channel as brightness.
		private static LightSample fromPacked(int packed) {
			// Example: 0x804020 gives channels 0.502, 0.251 and 0.125; dividing by 0.502 yields
			// the color (1, 0.5, 0.25) with brightness 0.502.
			double red = ((packed >>> 16) & 0xFF) / 255.0;
			double green = ((packed >>> 8) & 0xFF) / 255.0;
			double blue = (packed & 0xFF) / 255.0;
			double strongest = Math.max(red, Math.max(green, blue));
			if (strongest <= 0.0) {
				return new LightSample(0.0f, 0.0f, 0.0f, 0.0f);
			}
			return new LightSample(
					(float) (red / strongest),
					(float) (green / strongest),
					(float) (blue / strongest),
					(float) strongest
			);
		}
	}

	/**
	 * Holds sums, not averages; every cluster is created by computeIfAbsent and immediately given
	 * one add, so count is at least 1 before any division.
	 */
	private static final class LightCluster {
		private final BlockPos origin;
		private double x;
		private double y;
		private double z;
		private double red;
		private double green;
		private double blue;
		private int count;

		private LightCluster(BlockPos origin) {
			this.origin = origin;
		}

		private void add(BlockPos pos, FixtureBlockEntity fixture) {
			int packed = fixture.averagePackedColor();
			// Adding 0.5 averages block centers rather than corners.
			x += pos.getX() + 0.5;
			y += pos.getY() + 0.5;
			z += pos.getZ() + 0.5;
			red += ((packed >>> 16) & 0xFF) / 255.0;
			green += ((packed >>> 8) & 0xFF) / 255.0;
			blue += (packed & 0xFF) / 255.0;
			count++;
		}

		private double x() {
			return x / count;
		}

		private double y() {
			return y / count;
		}

		private double z() {
			return z / count;
		}

		private double distanceSquared(Vec3 point) {
			double dx = x() - point.x;
			double dy = y() - point.y;
			double dz = z() - point.z;
			return dx * dx + dy * dy + dz * dz;
		}

		private LightSample sample() {
			// Averages each channel and repacks it before normalizing: one pure red and one pure
			// blue fixture give 127.5, which rounds to 128, so the result is color (1, 0, 1) with
			// brightness 128/255 ≈ 0.502.
			int packed = (int) Math.round(red * 255.0 / count) << 16
					| (int) Math.round(green * 255.0 / count) << 8
					| (int) Math.round(blue * 255.0 / count);
			return LightSample.fromPacked(packed);
		}
	}

	private VeilCompat() {
	}
}
