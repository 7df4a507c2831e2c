package dev.teldezo.client.lighting;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.teldezo.block.entity.FixtureBlockEntity;
import dev.teldezo.block.entity.FixtureVisualUpdateDispatcher;
import dev.teldezo.client.SpotlightLights;
import dev.teldezo.config.TeldeZoClientConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;

/**
 * The built-in coloured light backend. A cube of light cells (one per block, 32, 48 or 64 wide by
 * quality) is centred on the camera and filled from the light sources: lit fixtures (their average
 * colour at their centre) and the blocks spotlights land on ({@link SpotlightLights}). Each source
 * adds its colour with a quadratic falloff over the configured range. Every lit cell then lights
 * the sturdy faces of its neighbours, and those faces are drawn as additive quads through this
 * pipeline. The fixture nearest the camera draws the whole volume from its block-entity renderer,
 * so it is drawn once per frame. Light is not occluded by blocks. All state is static and
 * unsynchronized: the client thread only.
 */
public final class GpuVolumeColoredLightRenderer {
    /** Rebuilds at most this often while sources keep changing. */
    private static final int REBUILD_INTERVAL_TICKS = 4;
    /** A lit volume is rebuilt at least this often, which drops removed fixtures and stale spots. */
    private static final int REFRESH_TICKS = 20;
    /** Light at a source is intensity × GAIN, so the 12 % default gives about half brightness. */
    private static final float GAIN = 4.0F;
    /** A cell whose channels sum below this lights nothing. */
    private static final float MIN_LIGHT = 0.03F;
    /** Lit quads sit this far in front of the face they light, so they never z-fight with it. */
    private static final float FACE_OFFSET = 0.003F;

    private static final RenderPipeline PIPELINE = RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("teldezo", "pipeline/colored_light_volume"))
            .withVertexShader("core/rendertype_lightning")
            .withFragmentShader("core/rendertype_lightning")
            .withColorTargetState(new ColorTargetState(BlendFunction.LIGHTNING))
            .withVertexFormat(DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS)
            .withDepthStencilState(new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, false))
            .withCull(false)
            .build();
    /**
     * Additive position/colour quads without depth writes: colour times alpha is added to what is
     * behind. {@link dev.teldezo.client.ZoneHighlightRenderer} draws with it too.
     */
    public static final RenderType LIGHT = RenderType.create("teldezo_colored_light_volume",
            RenderSetup.builder(PIPELINE).sortOnUpload().createRenderSetup());

    /** A light source: block position and linear colour at the source, already scaled. */
    public record Source(BlockPos pos, float red, float green, float blue) {
    }

    /** A lit face: the air-side cell and the direction from it to the block whose face is lit. */
    public record LitFace(BlockPos cell, Direction toward, float red, float green, float blue) {
    }

    private static final Set<BlockPos> KNOWN_FIXTURES = new HashSet<>();
    private static List<Source> sources = List.of();
    private static List<LitFace> faces = List.of();
    /** The fixture whose renderer draws the volume, or null while nothing is lit. */
    private static BlockPos anchor;
    private static BlockPos volumeCenter;
    private static ClientLevel trackedLevel;
    private static boolean installed;
    private static boolean dirty = true;
    private static int ticksSinceRebuild;

    /** Called by {@link ColoredLightManager#install()}. */
    static void install() {
        if (installed) return;
        installed = true;
        NeoForge.EVENT_BUS.addListener(GpuVolumeColoredLightRenderer::onClientTick);
        NeoForge.EVENT_BUS.addListener(GpuVolumeColoredLightRenderer::onLevelUnload);
        FixtureVisualUpdateDispatcher.addClientListener(GpuVolumeColoredLightRenderer::onFixtureUpdated);
        FixtureVisualUpdateDispatcher.addSettingsListener(GpuVolumeColoredLightRenderer::markSourcesDirty);
    }

    public static void registerPipeline(RegisterRenderPipelinesEvent event) {
        event.registerPipeline(PIPELINE);
    }

    /** Asks for a rebuild on one of the next ticks. */
    public static void markSourcesDirty() {
        dirty = true;
    }

    public static int sourceCount() {
        return sources.size();
    }

    public static int litFaceCount() {
        return faces.size();
    }

    private static void onFixtureUpdated(FixtureBlockEntity fixture) {
        // Mutable positions would break the set's hashing once they change.
        KNOWN_FIXTURES.add(fixture.getBlockPos().immutable());
        dirty = true;
    }

    private static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() == trackedLevel) {
            clear();
            KNOWN_FIXTURES.clear();
            trackedLevel = null;
        }
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        ClientLevel level = Minecraft.getInstance().level;
        // Known positions and the volume belong to one level; a change, also to null, drops them.
        if (level != trackedLevel) {
            clear();
            KNOWN_FIXTURES.clear();
            trackedLevel = level;
        }
        if (level == null) return;
        if (ColoredLightManager.activeBackend() != ColoredLightManager.ActiveBackend.GPU_VOLUME) {
            // Switching back rebuilds at once.
            if (anchor != null || !sources.isEmpty()) clear();
            dirty = true;
            return;
        }
        ticksSinceRebuild++;
        Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().position();
        int size = volumeSize();
        // The volume follows the camera once it has moved a quarter of the volume away.
        boolean moved = volumeCenter != null && volumeCenter.distToCenterSqr(camera) > (size / 4.0) * (size / 4.0);
        boolean due = dirty || moved || (!sources.isEmpty() && ticksSinceRebuild >= REFRESH_TICKS);
        if (due && ticksSinceRebuild >= REBUILD_INTERVAL_TICKS) rebuild(level, camera);
    }

    private static void clear() {
        sources = List.of();
        faces = List.of();
        anchor = null;
        volumeCenter = null;
    }

    /** 32, 48 or 64 cells a side for LOW, BALANCED and HIGH. */
    private static int volumeSize() {
        return 32 + 16 * TeldeZoClientConfig.coloredLightQuality().ordinal();
    }

    private static void rebuild(ClientLevel level, Vec3 camera) {
        dirty = false;
        ticksSinceRebuild = 0;
        int quality = TeldeZoClientConfig.coloredLightQuality().ordinal();
        int size = volumeSize();
        int maxSources = 32 << quality;
        int maxFaces = 4096 << quality;
        float strength = (float) TeldeZoClientConfig.coloredLightIntensity() * GAIN;
        double range = TeldeZoClientConfig.coloredLightRange();
        double distance = TeldeZoClientConfig.coloredLightDistance();
        double distanceSquared = distance * distance;

        List<Source> candidates = new ArrayList<>();
        BlockPos nearestFixture = null;
        double nearestDistanceSquared = Double.MAX_VALUE;
        Iterator<BlockPos> known = KNOWN_FIXTURES.iterator();
        while (known.hasNext()) {
            BlockPos pos = known.next();
            // Unloaded or removed fixtures are forgotten until the dispatcher reports them again.
            if (!level.hasChunkAt(pos) || !(level.getBlockEntity(pos) instanceof FixtureBlockEntity fixture)
                    || fixture.isRemoved()) {
                known.remove();
                continue;
            }
            double fixtureDistanceSquared = pos.distToCenterSqr(camera);
            if (fixtureDistanceSquared < nearestDistanceSquared) {
                nearestDistanceSquared = fixtureDistanceSquared;
                nearestFixture = pos;
            }
            // A spotlight's light is where its beam lands, which SpotlightLights reports below.
            if (fixture.isSpotlight() || !fixture.isNetworkEnabled() || !fixture.isColoredLightingEnabled()
                    || fixture.lightLevel() <= 0 || fixtureDistanceSquared > distanceSquared) {
                continue;
            }
            candidates.add(source(pos, fixture.averagePackedColor(), strength));
        }
        // SpotlightLights colours are already scaled by the dimmer and only held while the
        // controller's coloured lighting is on.
        SpotlightLights.forEach((lit, packed) -> {
            if (lit.distToCenterSqr(camera) <= distanceSquared) candidates.add(source(lit.immutable(), packed, strength));
        });
        candidates.removeIf(source -> source.red + source.green + source.blue <= 0.0F);
        candidates.sort(Comparator.comparingDouble(source -> source.pos.distToCenterSqr(camera)));
        sources = strength <= 0.0F ? List.of() : List.copyOf(candidates.subList(0, Math.min(maxSources, candidates.size())));

        BlockPos center = new BlockPos((int) Math.floor(camera.x), (int) Math.floor(camera.y), (int) Math.floor(camera.z));
        volumeCenter = center;
        if (sources.isEmpty() || nearestFixture == null) {
            faces = List.of();
            anchor = null;
            return;
        }
        faces = fill(level, center, size, range, maxFaces);
        anchor = faces.isEmpty() ? null : nearestFixture;
    }

    private static Source source(BlockPos pos, int packed, float strength) {
        return new Source(pos,
                ((packed >>> 16) & 0xFF) / 255.0F * strength,
                ((packed >>> 8) & 0xFF) / 255.0F * strength,
                (packed & 0xFF) / 255.0F * strength);
    }

    /** Fills the cells from the sources, then collects the faces the lit cells light. */
    private static List<LitFace> fill(ClientLevel level, BlockPos center, int size, double range, int maxFaces) {
        int minX = center.getX() - size / 2;
        int minY = center.getY() - size / 2;
        int minZ = center.getZ() - size / 2;
        float[] light = new float[size * size * size * 3];
        int reach = (int) Math.ceil(range);
        for (Source source : sources) {
            int sx = source.pos.getX();
            int sy = source.pos.getY();
            int sz = source.pos.getZ();
            for (int x = Math.max(minX, sx - reach); x <= Math.min(minX + size - 1, sx + reach); x++) {
                for (int y = Math.max(minY, sy - reach); y <= Math.min(minY + size - 1, sy + reach); y++) {
                    for (int z = Math.max(minZ, sz - reach); z <= Math.min(minZ + size - 1, sz + reach); z++) {
                        double dx = x - sx;
                        double dy = y - sy;
                        double dz = z - sz;
                        double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
                        if (d >= range) continue;
                        // Quadratic falloff: full at the source, a quarter at half the range, 0 at
                        // the range.
                        float falloff = (float) ((1.0 - d / range) * (1.0 - d / range));
                        int index = (((x - minX) * size + (y - minY)) * size + (z - minZ)) * 3;
                        light[index] += source.red * falloff;
                        light[index + 1] += source.green * falloff;
                        light[index + 2] += source.blue * falloff;
                    }
                }
            }
        }

        List<LitFace> lit = new ArrayList<>();
        BlockPos.MutableBlockPos cell = new BlockPos.MutableBlockPos();
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                for (int z = 0; z < size; z++) {
                    int index = ((x * size + y) * size + z) * 3;
                    float red = Math.min(1.0F, light[index]);
                    float green = Math.min(1.0F, light[index + 1]);
                    float blue = Math.min(1.0F, light[index + 2]);
                    if (red + green + blue < MIN_LIGHT) continue;
                    cell.set(minX + x, minY + y, minZ + z);
                    for (Direction toward : Direction.values()) {
                        // A face is lit when the neighbour's face toward this cell is sturdy and
                        // this cell does not cover it.
                        if (!Block.canSupportCenter(level, cell.relative(toward), toward.getOpposite())
                                || Block.canSupportCenter(level, cell, toward)) {
                            continue;
                        }
                        lit.add(new LitFace(cell.immutable(), toward, red, green, blue));
                        if (lit.size() >= maxFaces) return List.copyOf(lit);
                    }
                }
            }
        }
        return List.copyOf(lit);
    }

    /**
     * Called for every fixture by its block-entity renderer; only the anchor fixture draws, with
     * the pose at its block origin.
     */
    public static void submit(BlockPos fixturePos, PoseStack pose, SubmitNodeCollector collector) {
        BlockPos origin = anchor;
        List<LitFace> drawn = faces;
        if (origin == null || drawn.isEmpty() || !origin.equals(fixturePos)) return;
        if (ColoredLightManager.activeBackend() != ColoredLightManager.ActiveBackend.GPU_VOLUME) return;
        collector.submitCustomGeometry(pose, LIGHT, (entry, consumer) -> {
            for (LitFace face : drawn) drawFace(entry, consumer, origin, face);
        });
    }

    private static void drawFace(PoseStack.Pose pose, VertexConsumer consumer, BlockPos origin, LitFace face) {
        // Normalised colour with the strongest channel as alpha: the additive blend adds colour ×
        // alpha, which gives back the cell's light.
        float strongest = Math.max(face.red, Math.max(face.green, face.blue));
        float r = face.red / strongest;
        float g = face.green / strongest;
        float b = face.blue / strongest;
        Direction toward = face.toward;
        // Face centre, relative to the anchor: the cell centre moved to the shared face, then back
        // off it by FACE_OFFSET.
        float cx = face.cell.getX() - origin.getX() + 0.5F + toward.getStepX() * (0.5F - FACE_OFFSET);
        float cy = face.cell.getY() - origin.getY() + 0.5F + toward.getStepY() * (0.5F - FACE_OFFSET);
        float cz = face.cell.getZ() - origin.getZ() + 0.5F + toward.getStepZ() * (0.5F - FACE_OFFSET);
        // Two half-extents across the face, along the two axes it does not face: x faces span y
        // and z, y faces span x and z, z faces span x and y.
        boolean facesX = toward.getStepX() != 0;
        boolean facesZ = toward.getStepZ() != 0;
        float ux = facesX ? 0.0F : 0.5F;
        float uy = facesX ? 0.5F : 0.0F;
        float uz = 0.0F;
        float vx = 0.0F;
        float vy = facesZ ? 0.5F : 0.0F;
        float vz = facesZ ? 0.0F : 0.5F;
        consumer.addVertex(pose, cx - ux - vx, cy - uy - vy, cz - uz - vz).setColor(r, g, b, strongest);
        consumer.addVertex(pose, cx + ux - vx, cy + uy - vy, cz + uz - vz).setColor(r, g, b, strongest);
        consumer.addVertex(pose, cx + ux + vx, cy + uy + vy, cz + uz + vz).setColor(r, g, b, strongest);
        consumer.addVertex(pose, cx - ux + vx, cy - uy + vy, cz - uz + vz).setColor(r, g, b, strongest);
    }

    private GpuVolumeColoredLightRenderer() {
    }
}
