package dev.teldezo.client;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.teldezo.block.SpotlightAim;
import dev.teldezo.block.SpotlightBlock;
import dev.teldezo.block.SpotlightKind;
import dev.teldezo.block.entity.FixtureBlockEntity;
import dev.teldezo.domain.show.BeamSpec;
import dev.teldezo.domain.show.LaserPattern;
import dev.teldezo.domain.show.SpotAttributes;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;
import net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Renders a spotlight/beam fixture: the posed movable head, the view-facing beam ribbons and cone,
 * the lens glow, and the surface pool with an optionally rotating gobo texture. Lasers draw one
 * thin beam per pattern beam instead.
 */
public final class SpotlightRenderer {

    public static final StandaloneModelKey<BlockStateModelPart> MOVING_HEAD_YOKE = model("block/rgb_moving_head_yoke");
    public static final StandaloneModelKey<BlockStateModelPart> MOVING_HEAD_HEAD = model("block/rgb_moving_head_head");
    public static final StandaloneModelKey<BlockStateModelPart> BEAM_LIGHT_HEAD = model("block/rgb_beam_light_head");

    /**
     * Ring segments for the beam cone.
     */
    private static final int CONE_SEGMENTS = 18;

    /** Gobo textures indexed by {@link SpotAttributes#gobo()}. */
    private static final Identifier[] GOBOS = new Identifier[BeamSpec.GOBO_COUNT];

    /**
     * Beam solid drawn with the lightning shader and blend: position/colour quads, no culling and
     * no depth write, so the beam never occludes anything behind it.
     */
    private static final RenderPipeline BEAM_PIPELINE = RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("teldezo", "pipeline/spotlight_beam"))
            .withVertexShader("core/rendertype_lightning")
            .withFragmentShader("core/rendertype_lightning")
            .withColorTargetState(new ColorTargetState(BlendFunction.LIGHTNING))
            .withVertexFormat(DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS)
            .withDepthStencilState(new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, false))
            .withCull(false)
            .build();
    private static final RenderType BEAM = RenderType.create("teldezo_spotlight_beam",
            RenderSetup.builder(BEAM_PIPELINE).sortOnUpload().createRenderSetup());

    /**
     * Lens glow/pool sprite: the emissive entity shader with an additive blend, so the glow and
     * the ground pool add light instead of washing flat colour over terrain. Depth-write off for
     * the same reason as the beam.
     */
    private static final RenderPipeline GLOW_PIPELINE = RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("teldezo", "pipeline/spotlight_glow"))
            .withVertexShader("core/entity")
            .withFragmentShader("core/entity")
            .withShaderDefine("EMISSIVE")
            .withShaderDefine("NO_OVERLAY")
            .withShaderDefine("NO_CARDINAL_LIGHTING")
            .withSampler("Sampler0")
            .withColorTargetState(new ColorTargetState(BlendFunction.ADDITIVE))
            .withVertexFormat(DefaultVertexFormat.ENTITY, VertexFormat.Mode.QUADS)
            .withDepthStencilState(new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, false))
            .withCull(false)
            .build();
    /**
     * One glow render type per gobo texture. Index 0 also serves the lens glow and the laser
     * landing spots.
     */
    private static final RenderType[] GLOW = new RenderType[GOBOS.length];

    static {
        for (int i = 0; i < GOBOS.length; i++) {
            // Paths run gobo_0.png to gobo_7.png, matching the GLOW indices.
            GOBOS[i] = Identifier.fromNamespaceAndPath("teldezo", "textures/misc/gobo_" + i + ".png");
        }
        for (int gobo = 0; gobo < GLOW.length; gobo++) {
            GLOW[gobo] = RenderType.create(
                    "teldezo_spotlight_glow_" + gobo,
                    RenderSetup.builder(GLOW_PIPELINE)
                            .withTexture("Sampler0", GOBOS[gobo])
                            .sortOnUpload()
                            .createRenderSetup());
        }
    }

    /**
     * Both pipelines are built statically and must be registered here before their render types
     * can draw.
     */
    public static void registerPipeline(RegisterRenderPipelinesEvent event) {
        event.registerPipeline(BEAM_PIPELINE);
        event.registerPipeline(GLOW_PIPELINE);
    }

    /** Registers the standalone models for the moving head yoke and the two head variants. */
    public static void registerModels(ModelEvent.RegisterStandalone event) {
        event.register(MOVING_HEAD_YOKE,
                SimpleUnbakedStandaloneModel.simpleModelWrapper(
                        id("block/rgb_moving_head_yoke")));
        event.register(MOVING_HEAD_HEAD,
                SimpleUnbakedStandaloneModel.simpleModelWrapper(
                        id("block/rgb_moving_head_head")));
        event.register(BEAM_LIGHT_HEAD,
                SimpleUnbakedStandaloneModel.simpleModelWrapper(
                        id("block/rgb_beam_light_head")));
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("teldezo", path);
    }

    private SpotlightRenderer() {}

    /**
     * The key name is "teldezo:" plus the same path that registerModels passes to id(), so each
     * key and its registered model share one name.
     */
    private static StandaloneModelKey<BlockStateModelPart> model(String path) {
        String name = "teldezo:" + path;
        return new StandaloneModelKey<>(() -> name);
    }

    public static void render(FixtureBlockEntity fixture, SpotlightKind kind, float partialTick, PoseStack pose,
                              SubmitNodeCollector collector, int packedLight) {
        Level level = fixture.getLevel();
        BlockState state = fixture.getBlockState();
        // This return leaves any existing SpotlightLights entry for the fixture as it is.
        if (level == null || !(state.getBlock() instanceof SpotlightBlock)) {
            return;
        }
        SpotAttributes spot = fixture.clientSpot(partialTick);
        Matrix4f cone = facingMatrix(state.getValue(SpotlightBlock.FACING)); // housing-basis rotation
        float litY;
        float lensRadius;
        if (kind.yoke()) {
            // Pan turns the yoke about the block's vertical centre axis; tilt pivots the head
            // about a horizontal axis at SpotlightAim.TILT_PIVOT_Y.
            Matrix4f yoke = new Matrix4f(cone)
                    .translate(0.5F, 0, 0.5F)
                    .rotateY((float) Math.toRadians(spot.pan() * kind.panDegrees()))
                    .translate(-0.5F, 0, -0.5F);
            // The head matrix starts from the yoke, so the tilt is applied in the already panned
            // frame.
            Matrix4f head = new Matrix4f(yoke)
                    .translate(0.5F, SpotlightAim.TILT_PIVOT_Y, 0.5F)
                    .rotateX((float) Math.toRadians(spot.tilt() * kind.tiltDegrees()))
                    .translate(-0.5F, -SpotlightAim.TILT_PIVOT_Y, -0.5F);
            renderPart(MOVING_HEAD_YOKE, yoke, pose, collector, packedLight);
            renderPart(kind == SpotlightKind.BEAM ? BEAM_LIGHT_HEAD : MOVING_HEAD_HEAD, head, pose, collector, packedLight);
            // From here the cone follows pan and tilt, so the tip, axis and hit test all use the
            // posed head.
            cone = head;
            litY = 15.0F / 16.0F;
            lensRadius = kind == SpotlightKind.BEAM ? 0.1375F : 0.20F;
        } else {
            litY = kind.laser() ? SpotlightAim.LASER_APERTURE_Y : 13.5F / 16.0F;
            lensRadius = kind.laser() ? 0.0875F : 0.2875F;
        }

        int packed = fixture.isNetworkEnabled() ? fixture.packedColor(0) : 0;
        // Game time in seconds at 20 ticks per second, including the partial tick, so the strobe
        // and gobo spin move smoothly between ticks.
        float time = (level.getGameTime() + partialTick) / 20.0F;
        float dimmer = (float) spot.dimmer() * shutter(spot.strobe(), time);
        // Unpacks 0xRRGGBB scaled by the dimmer. For example 0xFF8000 at dimmer 0.5 gives r 0.5, g
        // about 0.25, b 0.
        float r = ((packed >>> 16) & 0xFF) / 255.0F * dimmer;
        float g = ((packed >>> 8) & 0xFF) / 255.0F * dimmer;
        float b = (packed & 0xFF) / 255.0F * dimmer;
        // A colour sum this small is treated as dark. The light entry is dropped and nothing is
        // drawn. A fixture with networking disabled always lands here, because packed is 0.
        if (r + g + b <= 0.004F) {
            SpotlightLights.remove(fixture.getBlockPos());
            return;
        }

        if (kind.laser()) {
            renderLaser(fixture, kind, spot, cone, time, packed, dimmer, r, g, b, pose, collector);
            return;
        }

        // The beam origin sits 0.002 above the lit face. The lens glow below sits at 0.004,
        // slightly higher.
        Vector3f tip = cone.transformPosition(new Vector3f(0.5F, litY + 0.002F, 0.5F));
        Vector3f axis = cone.transformDirection(new Vector3f(0, 1, 0)).normalize();

        // Lens glow: flat disc just above the lens, in the posed housing space.
        pose.pushPose();
        // The disc coordinates are in housing space, so the posed cone matrix is applied only
        // around this submit.
        pose.mulPose(cone);
        // For lasers, litY is SpotlightAim.LASER_APERTURE_Y (9/16), so this lands at 0.5665, the
        // same height renderLaser uses for its aperture glow.
        float lensY = litY + 0.004F;
        float lensWidth = lensRadius * 1.25F;
        collector.submitCustomGeometry(pose, GLOW[0], (entry, consumer) -> drawDisc(
                entry, consumer, 0.5F, lensY, 0.5F,
                lensWidth, r, g, b));
        pose.popPose();

        BlockPos blockPos = fixture.getBlockPos();
        Vec3 origin = new Vec3(blockPos.getX() + tip.x, blockPos.getY() + tip.y, blockPos.getZ() + tip.z);
        Vec3 direction = new Vec3(axis.x, axis.y, axis.z);
        float range = kind.range();
        // The ray starts 0.45 blocks out along the axis, so nothing within that distance of the
        // lens, including the fixture's own shape, can stop the beam. Length is still measured
        // from origin, not from the ray start.
        BlockHitResult hit = level.clip(new ClipContext(
                origin.add(direction.scale(0.45)),
                origin.add(direction.scale(range)),
                ClipContext.Block.VISUAL,
                ClipContext.Fluid.NONE,
                CollisionContext.empty()));
        boolean hitSurface = hit.getType() == HitResult.Type.BLOCK;
        float length = hitSurface ? (float) hit.getLocation().distanceTo(origin) : range;
        float halfAngle = (float) Math.toRadians(kind.beamAngle(spot.zoom()) / 2.0F);
        // The beam widens by tan(half angle) per block from the lens edge. For example, a 20° beam
        // over 10 blocks from a 0.2875 lens gives 0.2875 + 0.176 × 10 ≈ 2.05.
        float farRadius = lensRadius + (float) Math.tan(halfAngle) * length;
        float nearRadius = lensRadius;
        // Near-end alpha for each kind.
        float nearAlpha = kind == SpotlightKind.BEAM ? 0.55F : kind == SpotlightKind.PAR ? 0.07F : 0.30F;
        // This is 0 when the ray misses (length equals range), so the ribbons fade fully out at
        // the far end. A hit at 8 of 16 blocks gives 0.5.
        float distanceFade = Math.max(0.0F, 1.0F - length / range);

        // Two view-facing ribbons: a wide outer shell and a narrower, slightly dimmer core.
        Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().position();
        // Camera position in world space, used to turn each ribbon segment toward the viewer.
        collector.submitCustomGeometry(pose, BEAM, (entry, consumer) -> {
            drawRibbon(entry, consumer, blockPos, origin, direction, camera, length, nearRadius, farRadius,
                    r, g, b, nearAlpha, distanceFade);
            // The core uses 35% of the near radius and 30% of the far radius, at 90% of the
            // shell's alpha.
            drawRibbon(entry, consumer, blockPos, origin, direction, camera, length,
                    nearRadius * 0.35F, farRadius * 0.30F, r, g, b, nearAlpha * 0.9F, distanceFade);
        });
        // Faint cone along the beam axis, from the lens ring to the far ring.
        pose.pushPose();
        pose.translate(tip.x, tip.y, tip.z);
        // Maps +Y onto the beam axis, because drawCone builds its rings along +Y.
        pose.mulPose(new Quaternionf().rotationTo(0, 1, 0, axis.x, axis.y, axis.z));
        collector.submitCustomGeometry(pose, BEAM, (entry, consumer) -> drawCone(
                entry, consumer, nearRadius, farRadius, length, r, g, b, nearAlpha * 0.18F, distanceFade));
        pose.popPose();

        if (hitSurface) {
            Vec3 hitNormal = hit.getDirection().getUnitVec3();
            // Dimmer the further the hit is from the fixture.
            float poolFade = Math.max(0.30F, Math.min(1.0F, 1.25F - length / range));
            // spot.gobo() indexes GLOW directly, so it must be in 0..GOBOS.length-1. Kinds without
            // gobos always use texture 0.
            int gobo = kind.gobos() ? spot.gobo() : 0;
            // Gobo 0 never spins. Other gobos turn at 0.9 radians per second of game time.
            float spin = gobo == 0 ? 0.0F : time * 0.9F;
            pose.pushPose();
            pose.translate(hit.getLocation().x - blockPos.getX(), hit.getLocation().y - blockPos.getY(),
                    hit.getLocation().z - blockPos.getZ());
            collector.submitCustomGeometry(pose, GLOW[gobo], (entry, consumer) -> drawSpot(
                    entry, consumer, direction, hitNormal, farRadius, spin,
                    r * poolFade, g * poolFade, b * poolFade));
            pose.popPose();

            // The light goes to the block on the open side of the hit face, not into the solid
            // block that was hit.
            BlockPos lit = hit.getBlockPos().relative(hit.getDirection());
            // SpotlightLights is keyed by the fixture's position. Every path after the dark check
            // either puts or removes that entry, so a beam that stops landing clears its light.
            SpotlightLights.put(blockPos, lit, packed, dimmer, fixture.isColoredLightingEnabled());
        } else {
            SpotlightLights.remove(blockPos);
        }
    }

    // ---- Laser ------------------------------------------------------------------------------

    /**
     * Draws the aperture glow and one thin beam (plus halo) per beam of the selected
     * {@link LaserPattern}, with a small spot wherever a beam lands.
     */
    private static void renderLaser(FixtureBlockEntity fixture, SpotlightKind kind, SpotAttributes spot,
                                    Matrix4f mount, float time, int packed, float dimmer,
                                    float r, float g, float b, PoseStack pose, SubmitNodeCollector collector) {
        Level level = fixture.getLevel();
        BlockPos blockPos = fixture.getBlockPos();
        pose.pushPose();
        pose.mulPose(mount);
        collector.submitCustomGeometry(pose, GLOW[0],
                (entry, consumer) -> drawDisc(entry, consumer, 0.5F, 0.5665F, 0.5F,
                        0.1375F, r, g, b));
        pose.popPose();

        // One aperture for every beam.
        Vector3f tip = mount.transformPosition(new Vector3f(0.5F, SpotlightAim.LASER_APERTURE_Y + 0.002F, 0.5F));
        Vec3 origin = new Vec3(blockPos.getX() + tip.x, blockPos.getY() + tip.y, blockPos.getZ() + tip.z);
        // The seed depends only on the block position, so it stays the same across frames for a
        // given fixture.
        long seed = blockPos.asLong();
        Matrix4f orbit = laserAim(mount, kind, spot);
        Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().position();
        float range = kind.range();
        boolean litAny = false;
        // For lasers the gobo value selects the pattern. Each beam's first two entries are the X
        // and Z rotations in radians relative to the aimed head. An empty list draws no beams and
        // clears the light below.
        for (double[] beam : LaserPattern.of(spot.gobo()).beams(spot.zoom(), time, seed)) {
            Vector3f dirv = new Matrix4f(orbit).rotateX((float) beam[0]).rotateZ((float) beam[1])
                    .transformDirection(new Vector3f(0, 1, 0)).normalize();
            Vec3 direction = new Vec3(dirv.x, dirv.y, dirv.z);
            // The laser ray starts 0.85 blocks out: the aperture sits deep in the housing, and at
            // any aim that is past the fixture's own block, so its own shape cannot stop the beam.
            BlockHitResult hit = level.clip(new ClipContext(origin.add(direction.scale(0.85)),
                    origin.add(direction.scale(range)), ClipContext.Block.VISUAL, ClipContext.Fluid.NONE,
                    CollisionContext.empty()));
            boolean hitSurface = hit.getType() == HitResult.Type.BLOCK;
            float length = hitSurface ? (float) hit.getLocation().distanceTo(origin) : range;
            float nearAlpha = 1.0F;
            // The laser passes its own segment count, so the 0.3 far fade of the 12-segment
            // overload does not apply. The far alpha is 0.85 on a hit and 0 on a miss.
            float endFade = hitSurface ? 0.85F : 0.0F;
            // Thin full-strength core plus a wider, dim halo; both widen slightly with length.
            float coreRise = 0.0022F;
            collector.submitCustomGeometry(pose, BEAM, (entry, consumer) -> {
                drawRibbon(entry, consumer, blockPos, origin, direction, camera, length, 0.018F, 0.018F + coreRise * length, r, g, b, nearAlpha, endFade, LASER_BEAM_SEGMENTS);
                drawRibbon(entry, consumer, blockPos, origin, direction, camera, length, 0.070F, 0.070F + 0.005F * length, r, g, b, nearAlpha * 0.22F, endFade, LASER_BEAM_SEGMENTS);
            });
            if (hitSurface) {
                Vec3 hitNormal = hit.getDirection().getUnitVec3();
                pose.pushPose();
                pose.translate(hit.getLocation().x - blockPos.getX(), hit.getLocation().y - blockPos.getY(),
                        hit.getLocation().z - blockPos.getZ());
                // Small boosted-colour spot where the beam lands.
                collector.submitCustomGeometry(pose, GLOW[0], (entry, consumer) -> drawSpot(
                        entry, consumer, direction, hitNormal, 0.110F, 0.0F,
                        Math.min(1.0F, r * 1.6F), Math.min(1.0F, g * 1.6F), Math.min(1.0F, b * 1.6F)));
                pose.popPose();
                // litAny also decides whether the light entry is removed after the loop.
                if (!litAny) {
                    // Only the first beam that lands drives the block light.
                    litAny = true;
                    BlockPos lit = hit.getBlockPos().relative(hit.getDirection());
                    SpotlightLights.put(blockPos, lit, packed, dimmer, fixture.isColoredLightingEnabled());
                }
            }
        }
        if (!litAny) {
            SpotlightLights.remove(blockPos);
        }
    }

    /**
     * Laser ribbons use only 3 segments each. Spotlight ribbons use 12.
     */
    private static final int LASER_BEAM_SEGMENTS = 3;
    private static final int RIBBON_SEGMENTS = 12;

    /** Pan/tilt of the laser head about its aperture, applied on top of the housing matrix. */
    private static Matrix4f laserAim(Matrix4f housing, SpotlightKind kind, SpotAttributes spot) {
        // The pan is applied before the tilt, so the tilt axis turns with the pan. Both pivot
        // about the aperture centre.
        return new Matrix4f(housing)
                .translate(0.5F, SpotlightAim.LASER_APERTURE_Y, 0.5F)
                .rotateY((float) Math.toRadians(spot.pan() * kind.panDegrees()))
                .rotateX((float) Math.toRadians(spot.tilt() * kind.tiltDegrees()))
                .translate(-0.5F, -SpotlightAim.LASER_APERTURE_Y, -0.5F);
    }

    /** World-space unit direction the fixture's beam points in; straight up for non-spotlight blocks. */
    public static Vector3f beamDirection(FixtureBlockEntity fixture, float partialTick) {
        BlockState state = fixture.getBlockState();
        if (!(state.getBlock() instanceof SpotlightBlock block)) {
            return new Vector3f(0, 1, 0);
        }
        Matrix4f cone = facingMatrix(state.getValue(SpotlightBlock.FACING));
        SpotlightKind kind = block.kind();
        SpotAttributes spot = fixture.clientSpot(partialTick);
        if (kind.yoke()) {
            // This composition must stay the same as the yoke and head matrices in render.
            // Otherwise the reported direction disagrees with the drawn beam.
            cone.translate(0.5F, 0, 0.5F).rotateY((float) Math.toRadians(spot.pan() * kind.panDegrees()))
                    .translate(-0.5F, 0, -0.5F)
                    .translate(0.5F, SpotlightAim.TILT_PIVOT_Y, 0.5F)
                    .rotateX((float) Math.toRadians(spot.tilt() * kind.tiltDegrees()))
                    .translate(-0.5F, -SpotlightAim.TILT_PIVOT_Y, -0.5F);
        } else if (kind.laser()) {
            cone = laserAim(cone, kind, spot);
        }
        // Only the direction is transformed, so the pivot translations do not affect the result.
        return cone.transformDirection(new Vector3f(0, 1, 0)).normalize();
    }

    // Facing matrices come from SpotlightAim.
    static Matrix4f facingMatrix(Direction facing) {
        return SpotlightAim.facingMatrix(facing);
    }

    /** Strobe: near 0 the shutter stays open; otherwise it flashes at 1–12 Hz with a 30% open phase. */
    static float shutter(double strobe, float time) {
        // Strobe values at or below 0.02 count as off and the shutter stays open.
        if (strobe <= 0.02) {
            return 1.0F;
        }
        // Strobe 0..1 maps to 1..12 Hz. For example, 0.5 gives 6.5 Hz, open about 46 ms of each
        // 154 ms period.
        double frequency = 1.0 + strobe * 11.0;
        double phase = time * frequency;
        return (phase - Math.floor(phase)) < 0.30 ? 1.0F : 0.0F;
    }

    private static void renderPart(StandaloneModelKey<BlockStateModelPart> key, Matrix4f transform, PoseStack pose,
                                   SubmitNodeCollector collector, int packedLight) {
        BlockStateModelPart part = Minecraft.getInstance().getModelManager().getStandaloneModel(key);
        // A model that is not loaded is skipped, and the rest of the fixture still renders.
        if (part == null) {
            return;
        }
        pose.pushPose();
        pose.mulPose(transform);
        // The empty tint array means no tint colours are supplied for the part.
        collector.submitBlockModel(pose, RenderTypes.solidMovingBlock(), List.of(part),
                new int[0], packedLight, OverlayTexture.NO_OVERLAY, 0);
        pose.popPose();
    }

    /**
     * 12-segment view-facing ribbon whose far end fades to 30% of {@code endFade}.
     */
    private static void drawRibbon(PoseStack.Pose pose, VertexConsumer consumer, BlockPos origin,
                                   Vec3 start, Vec3 direction, Vec3 camera, float length,
                                   float nearRadius, float farRadius, float r, float g, float b, float nearAlpha, float endFade) {
        // In this overload the far alpha is 30% of endFade, drawn with RIBBON_SEGMENTS segments.
        drawRibbon(pose, consumer, origin, start, direction, camera, length,
                nearRadius, farRadius, r, g, b, nearAlpha, endFade * 0.3F, RIBBON_SEGMENTS);
    }

    private static void drawRibbon(PoseStack.Pose pose, VertexConsumer consumer, BlockPos origin,
                                   Vec3 start, Vec3 direction, Vec3 camera, float length,
                                   float nearRadius, float farRadius, float r, float g, float b, float nearAlpha,
                                   float endFade, int segments) {
        // Alpha runs linearly from nearAlpha at the start to nearAlpha × endFade at the far end.
        float far = nearAlpha * endFade;
        for (int i = 0; i < segments; i++) {
            float s = (float) i / segments;
            float e = (float) (i + 1) / segments;
            Vec3 p0 = start.add(direction.scale(length * s));
            Vec3 p1 = start.add(direction.scale(length * e));
            // The side vector is recomputed at each end of a segment, because the direction to the
            // camera changes along a long beam.
            Vec3 side0 = side(direction, camera.subtract(p0)).scale(nearRadius + (farRadius - nearRadius) * s);
            Vec3 side1 = side(direction, camera.subtract(p1)).scale(nearRadius + (farRadius - nearRadius) * e);
            float a0 = nearAlpha + (far - nearAlpha) * s;
            float a1 = nearAlpha + (far - nearAlpha) * e;
            // two quads per segment: full alpha on the centre line, fading to zero at both edges
            ribbonVertex(consumer, pose, origin, p0.subtract(side0), r, g, b, 0.0F);
            ribbonVertex(consumer, pose, origin, p0, r, g, b, a0);
            ribbonVertex(consumer, pose, origin, p1, r, g, b, a1);
            ribbonVertex(consumer, pose, origin, p1.subtract(side1), r, g, b, 0.0F);
            ribbonVertex(consumer, pose, origin, p0, r, g, b, a0);
            ribbonVertex(consumer, pose, origin, p0.add(side0), r, g, b, 0.0F);
            ribbonVertex(consumer, pose, origin, p1.add(side1), r, g, b, 0.0F);
            ribbonVertex(consumer, pose, origin, p1, r, g, b, a1);
        }
    }

    /** Unit side vector for a view-facing ribbon; degenerate views fall back to any perpendicular. */
    private static Vec3 side(Vec3 direction, Vec3 toCamera) {
        Vec3 side = direction.cross(toCamera);
        // The cross product vanishes when the camera lies on the beam axis. The fallback uses
        // world up unless the beam is within about 25° of vertical, then X.
        if (side.lengthSqr() < 1.0e-8) {
            Vec3 up = Math.abs(direction.y) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
            side = direction.cross(up);
        }
        return side.normalize();
    }

    private static void ribbonVertex(VertexConsumer consumer, PoseStack.Pose pose, BlockPos origin,
                                     Vec3 point, float r, float g, float b, float a) {
        // Points are in world space, while the pose is relative to the fixture's block, so the
        // block position is subtracted.
        consumer.addVertex(pose, (float) (point.x - origin.getX()), (float) (point.y - origin.getY()),
                (float) (point.z - origin.getZ())).setColor(r, g, b, a);
    }

    /**
     * Cone along +Y from the near ring to the far ring, its alpha fading toward the far end.
     */
    private static void drawCone(PoseStack.Pose pose, VertexConsumer consumer, float nearRadius,
                                 float farRadius, float length, float r, float g, float b, float nearAlpha, float endFade) {
        // The far ring's alpha is 30% of nearAlpha × endFade. The near ring uses nearAlpha itself.
        float far = nearAlpha * endFade * 0.30F;
        for (int i = 0; i < CONE_SEGMENTS; i++) {
            // 18 segments make 20° steps around the ring.
            double a0 = Math.PI * 2.0 * i / CONE_SEGMENTS;
            double a1 = Math.PI * 2.0 * (i + 1) / CONE_SEGMENTS;
            float c0 = (float) Math.cos(a0);
            float s0 = (float) Math.sin(a0);
            float c1 = (float) Math.cos(a1);
            float s1 = (float) Math.sin(a1);
            consumer.addVertex(pose, c0 * nearRadius, 0, s0 * nearRadius).setColor(r, g, b, nearAlpha);
            consumer.addVertex(pose, c1 * nearRadius, 0, s1 * nearRadius).setColor(r, g, b, nearAlpha);
            consumer.addVertex(pose, c1 * farRadius, length, s1 * farRadius).setColor(r, g, b, far);
            consumer.addVertex(pose, c0 * farRadius, length, s0 * farRadius).setColor(r, g, b, far);
        }
    }

    /** Horizontal, two-sided textured square centred on (cx, y, cz) — the lens glow. */
    private static void drawDisc(PoseStack.Pose pose, VertexConsumer consumer,
                                 float cx, float y, float cz, float radius, float r, float g, float b) {
        disc(consumer, pose, cx, cz, radius, y, r, g, b);
    }

    // ---- Gobo spots -------------------------------------------------------------------------

    /**
     * Two-sided textured quad lying on the hit surface, rotated by {@code spin} and stretched along
     * the beam's projection onto the surface by the inverse of the incidence cosine (clamped to
     * at most 4x).
     */
    private static void drawSpot(PoseStack.Pose pose, VertexConsumer consumer, Vec3 beamDirection, Vec3 normal,
                                 float radius, float spin, float r, float g, float b) {
        // u: beam direction projected into the hit plane, or any in-plane axis for a head-on hit.
        Vec3 u = beamDirection.subtract(normal.scale(beamDirection.dot(normal)));
        // A head-on hit leaves no in-plane projection, so u falls back to X for near-horizontal
        // faces (floor, ceiling) and to Y for walls, keeping u inside the hit plane.
        if (u.lengthSqr() < 1.0e-6) {
            u = Math.abs(normal.y) > 0.5 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        }
        u = u.normalize();
        // v is the second in-plane axis, perpendicular to both the normal and u.
        Vec3 v = normal.cross(u).normalize();
        // The clamp at 0.25 caps the stretch at 4x, so grazing hits near 90° do not produce an
        // endless pool.
        double cosIncidence = Math.max(0.25, Math.abs(beamDirection.dot(normal)));
        double cosSpin = Math.cos(spin);
        double sinSpin = Math.sin(spin);
        Vec3 baseU = u.scale(cosSpin).add(v.scale(sinSpin));
        Vec3 baseV = v.scale(cosSpin).subtract(u.scale(sinSpin));
        // Only the component along u is stretched, by 1/cosIncidence; the v component stays at
        // radius. At 60° incidence (cos 0.5) a spin-free spot is 2x radius long along the beam's
        // footprint and 1x across it.
        Vec3 uDir = baseU.add(u.scale(baseU.dot(u) * (1.0 / cosIncidence - 1.0))).scale(radius);
        Vec3 vDir = baseV.add(u.scale(baseV.dot(u) * (1.0 / cosIncidence - 1.0))).scale(radius);
        // Lifts the spot 0.012 off the face along its normal, so it draws above the surface
        // instead of fighting it in depth.
        Vec3 lift = normal.scale(0.012);
        corner(consumer, pose, lift, uDir, vDir, -1, -1, 0.0F, 0.0F, r, g, b, normal);
        corner(consumer, pose, lift, uDir, vDir, -1, 1, 0.0F, 1.0F, r, g, b, normal);
        corner(consumer, pose, lift, uDir, vDir, 1, 1, 1.0F, 1.0F, r, g, b, normal);
        corner(consumer, pose, lift, uDir, vDir, 1, -1, 1.0F, 0.0F, r, g, b, normal);
        // two-sided
        corner(consumer, pose, lift, uDir, vDir, 1, -1, 1.0F, 0.0F, r, g, b, normal);
        corner(consumer, pose, lift, uDir, vDir, 1, 1, 1.0F, 1.0F, r, g, b, normal);
        corner(consumer, pose, lift, uDir, vDir, -1, 1, 0.0F, 1.0F, r, g, b, normal);
        corner(consumer, pose, lift, uDir, vDir, -1, -1, 0.0F, 0.0F, r, g, b, normal);
    }

    private static void corner(VertexConsumer consumer, PoseStack.Pose pose, Vec3 lift, Vec3 uDir, Vec3 vDir,
                               int su, int sv, float u, float v, float r, float g, float b, Vec3 normal) {
        Vec3 point = lift.add(uDir.scale(su)).add(vDir.scale(sv));
        vertex(consumer, pose, (float) point.x, (float) point.y, (float) point.z, u, v, r, g, b,
                (float) normal.x, (float) normal.y, (float) normal.z);
    }

    private static void disc(VertexConsumer consumer, PoseStack.Pose pose,
                             float cx, float cz, float radius, float y, float r, float g, float b) {
        vertex(consumer, pose, cx - radius, y, cz - radius, 0.0F, 0.0F, r, g, b, 0.0F, 1.0F, 0.0F);
        vertex(consumer, pose, cx - radius, y, cz + radius, 0.0F, 1.0F, r, g, b, 0.0F, 1.0F, 0.0F);
        vertex(consumer, pose, cx + radius, y, cz + radius, 1.0F, 1.0F, r, g, b, 0.0F, 1.0F, 0.0F);
        vertex(consumer, pose, cx + radius, y, cz - radius, 1.0F, 0.0F, r, g, b, 0.0F, 1.0F, 0.0F);
        // two-sided
        vertex(consumer, pose, cx + radius, y, cz - radius, 1.0F, 0.0F, r, g, b, 0.0F, 1.0F, 0.0F);
        vertex(consumer, pose, cx + radius, y, cz + radius, 1.0F, 1.0F, r, g, b, 0.0F, 1.0F, 0.0F);
        vertex(consumer, pose, cx - radius, y, cz + radius, 0.0F, 1.0F, r, g, b, 0.0F, 1.0F, 0.0F);
        vertex(consumer, pose, cx - radius, y, cz - radius, 0.0F, 0.0F, r, g, b, 0.0F, 1.0F, 0.0F);
    }

    /**
     * Emits one ENTITY-format vertex: colour clamped to 1 at full alpha, no overlay, full-bright light.
     */
    private static void vertex(VertexConsumer consumer, PoseStack.Pose pose,
                               float x, float y, float z, float u, float v,
                               float r, float g, float b, float nx, float ny, float nz) {
        // Alpha is fixed at 1. With the additive glow blend, brightness comes from the colour
        // alone, and values above 1 are clamped.
        consumer.addVertex(pose, x, y, z)
                .setColor(Math.min(1.0F, r), Math.min(1.0F, g), Math.min(1.0F, b), 1.0F)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0)
                .setNormal(pose, nx, ny, nz);
    }
}
