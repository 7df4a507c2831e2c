/*
 * Draws spotlight fixtures each frame from a fixture tile. render sets up the block's transform
 * and optionally draws the panned yoke and tilted head. It then turns the tile's packed colour,
 * dimmer and strobe into an RGB intensity and, if that is visible, draws either a laser fan or a
 * beam inside a shared additive-glow state. Beam and laser both ray-trace the world to find how
 * far light travels, then build billboard ribbons, a cone and flat spots where light lands. Models
 * are baked at the model bake event into static fields the renderer reads later, while a separate
 * world-render handler outlines a wand's selection and draws lines to the block being looked at.
 */
package dev.teldezo.legacy;

import dev.teldezo.domain.show.BeamSpec;
import dev.teldezo.domain.show.LaserPattern;
import dev.teldezo.domain.show.SpotAttributes;

import java.util.List;

import net.minecraft.block.state.IBlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.RenderGlobal;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.block.model.IBakedModel;
import net.minecraft.client.renderer.texture.TextureMap;
import net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraftforge.client.event.ModelBakeEvent;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.client.model.IModel;
import net.minecraftforge.client.model.ModelLoader;
import net.minecraftforge.client.model.ModelLoaderRegistry;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import org.lwjgl.opengl.GL11;

/**
 * Renders spotlight fixtures: moving-head models, beam cones and ribbons, laser fans and
 * gobo spots where beams land, plus the linked wand's selection preview.
 */
@Mod.EventBusSubscriber(modid = "teldezo", value = Side.CLIENT)
@SideOnly(Side.CLIENT)
final class LegacySpotlightClient {

    /**
     * One texture per gobo index; drawSpot picks one with floorMod, so any int, negatives
     * included, maps into the array, and plain spots use index 0.
     */
    private static final ResourceLocation[] GOBOS = new ResourceLocation[BeamSpec.GOBO_COUNT];
    /**
     * Quads around the glow cone's circumference; each spans 360/18 = 20 degrees.
     */
    private static final int SEGMENTS = 18;
    /**
     * Lengthwise segments for beam ribbons; lasers pass 3 instead.
     */
    private static final int RIBBON_SEGMENTS = 12;
    /**
     * Set on each model bake event; a field stays null if its bake fails, and renderYoke then
     * draws no model.
     */
    private static IBakedModel yokeModel;
    private static IBakedModel headModel;
    private static IBakedModel beamHeadModel;

    static {
        // Builds paths gobo_0 up to gobo_(GOBO_COUNT-1).
        for (int i = 0; i < GOBOS.length; i++) {
            GOBOS[i] = LegacyTeldeZo.id("textures/misc/gobo_" + i + ".png");
        }
    }

    private LegacySpotlightClient() {}

    @SubscribeEvent
    public static void bakeModels(ModelBakeEvent event) {
        // Each bake is independent, so one failure leaves only that field null.
        yokeModel = bake("block/rgb_moving_head_yoke");
        headModel = bake("block/rgb_moving_head_head");
        beamHeadModel = bake("block/rgb_beam_light_head");
    }

    private static IBakedModel bake(String path) {
        try {
            IModel model = ModelLoaderRegistry.getModel(LegacyTeldeZo.id(path));
            // Bakes with the model's default state and the default texture getter; any exception
            // is logged and turned into null rather than escaping the event handler.
            return model.bake(model.getDefaultState(), DefaultVertexFormats.field_176600_a,
                    ModelLoader.defaultTextureGetter());
        } catch (Exception e) {
            LegacyTeldeZo.LOGGER.error("Could not bake spotlight model {}", path, e);
            return null;
        }
    }

    static void render(LegacyFixtureTile tile, LegacySpotlightKind kind, double x, double y, double z,
                       float partialTicks) {
        World world = tile.func_145831_w();
        IBlockState state = world.func_180495_p(tile.func_174877_v());
        // Returns early when the block at the tile is not a spotlight block, since reading FACING
        // needs that block's state.
        if (!(state.func_177230_c() instanceof LegacySpotlightBlock)) return;
        EnumFacing facing = state.func_177229_b(LegacySpotlightBlock.FACING);
        SpotAttributes spot = tile.clientSpot(partialTicks);
        // Pan and tilt from the interpolated spot are multiplied by the kind's ranges to give
        // degrees.
        double pan = spot.pan() * kind.panDegrees;
        double tilt = spot.tilt() * kind.tiltDegrees;

        // This push is matched by the pop at the end; everything between is drawn in
        // block-relative coordinates after the translate to x, y, z.
        GlStateManager.func_179094_E();
        GlStateManager.func_179137_b(x, y, z);
        if (kind.yoke) renderYoke(tile, kind, facing, pan, tilt);

        // With networking off the colour is 0, so every channel is 0 and the glow branch is
        // skipped; only the yoke still draws.
        int packed = tile.isNetworkEnabled() ? tile.packedColor(0) : 0;
        // World time in ticks plus the partial tick, divided by 20 ticks per second, gives seconds
        // for strobe and gobo rotation.
        float time = (world.func_82737_E() + partialTicks) / 20f;
        float intensity = (float) spot.dimmer() * shutter(spot.strobe(), time);
        // Unpacks 0xRRGGBB and scales by intensity: 0xFF8000 at dimmer 0.5 with the shutter open
        // gives cr 0.5, cg about 0.251, cb 0.
        float cr = ((packed >>> 16) & 0xFF) / 255f * intensity;
        float cg = ((packed >>> 8) & 0xFF) / 255f * intensity;
        float cb = (packed & 0xFF) / 255f * intensity;
        // Near-black results are skipped, which includes every closed strobe phase where intensity
        // is 0.
        if (cr + cg + cb > 0.004F) {
            // The glow state wraps both branches; endGlow undoes what beginGlow and the draw
            // helpers changed.
            beginGlow();
            if (kind.laser()) {
                renderLaser(tile, kind, facing, spot, pan, tilt, time, cr, cg, cb);
            } else {
                renderBeam(tile, kind, facing, spot, pan, tilt, time, cr, cg, cb);
            }
            endGlow();
        }
        GlStateManager.func_179121_F();
    }

    private static void renderYoke(LegacyFixtureTile tile, LegacySpotlightKind kind, EnumFacing facing,
                                   double pan, double tilt) {
        // BEAM fixtures use their own head model; other yoke kinds share headModel.
        IBakedModel head = kind == LegacySpotlightKind.BEAM ? beamHeadModel : headModel;
        if (yokeModel == null || head == null) return;
        Minecraft.func_71410_x().func_110434_K().func_110577_a(TextureMap.field_110575_b);
        // Combined light value at the block, split into two 16-bit halves for the lightmap
        // coordinates, e.g. 0x00F000F0 gives 240 and 240.
        int light = tile.func_145831_w().func_175626_b(tile.func_174877_v(), 0);
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, light % 65536, light / 65536);
        GlStateManager.func_179140_f();
        GlStateManager.func_179094_E();
        // Transforms accumulate: facing first, then pan about the vertical axis through the
        // block's centre column, which moves the yoke, then tilt about the X axis at height 0.625,
        // which moves only the head drawn after it.
        applyFacing(facing);
        GlStateManager.func_179137_b(0.5, 0.0, 0.5);
        GlStateManager.func_179114_b((float) pan, 0f, 1f, 0f);
        GlStateManager.func_179137_b(-0.5, 0.0, -0.5);
        renderModel(yokeModel);
        GlStateManager.func_179137_b(0.5, 0.625, 0.5);
        GlStateManager.func_179114_b((float) tilt, 1f, 0f, 0f);
        GlStateManager.func_179137_b(-0.5, -0.625, -0.5);
        renderModel(head);
        GlStateManager.func_179121_F();
        GlStateManager.func_179145_e();
    }

    private static void renderModel(IBakedModel model) {
        Minecraft.func_71410_x().func_175602_ab().func_175019_b()
                .func_178262_a(model, 1f, 1f, 1f, 1f);
    }

    /** Applies the facing's yaw and pitch rotation around the block centre. */
    private static void applyFacing(EnumFacing facing) {
        GlStateManager.func_179137_b(0.5, 0.5, 0.5);
        GlStateManager.func_179114_b((float) -LegacySpotGeometry.facingY(facing), 0f, 1f, 0f);
        GlStateManager.func_179114_b((float) -LegacySpotGeometry.facingX(facing), 1f, 0f, 0f);
        GlStateManager.func_179137_b(-0.5, -0.5, -0.5);
    }

    /** Maps a point in head-model space through the head's tilt, the yoke's pan and the facing. */
    private static Vec3d headPoint(EnumFacing facing, double pan, double tilt, Vec3d local) {
        // Uses the same pivots as renderYoke in reverse order, as vertices see the matrices: a
        // point is tilted first, then panned, then placed by facing, so it lands where the head
        // model was drawn.
        Vec3d pivot = new Vec3d(0.5, 0.625, 0.5);
        local = LegacySpotGeometry.rotateX(local.func_178788_d(pivot), Math.toRadians(tilt))
                .func_178787_e(pivot);
        Vec3d origin = new Vec3d(0.5, 0, 0.5);
        local = LegacySpotGeometry.rotateY(local.func_178788_d(origin), Math.toRadians(pan))
                .func_178787_e(origin);
        return LegacySpotGeometry.facingPoint(facing, local);
    }

    private static void renderBeam(LegacyFixtureTile tile, LegacySpotlightKind kind, EnumFacing facing,
                                   SpotAttributes spot, double pan, double tilt,
                                   float time, float cr, float cg, float cb) {
        Vec3d local;
        Vec3d direction;
        float aperture;
        // Yoke kinds emit from the top of the moving head; fixed kinds emit from a lens at 13.5/16
        // with no pan or tilt.
        if (kind.yoke) {
            double lensY = 0.9375;
            aperture = kind == LegacySpotlightKind.BEAM ? 0.1375F : 0.2F;
            // The extra 0.002 raises the lens point just off the lens face.
            local = headPoint(facing, pan, tilt, new Vec3d(0.5, lensY + 0.002, 0.5));
            direction = LegacySpotGeometry.beamDirection(facing, pan, tilt);
        } else {
            double lensY = 13.5 / 16.0;
            aperture = 0.2875F;
            local = LegacySpotGeometry.facingPoint(facing, new Vec3d(0.5, lensY + 0.002, 0.5));
            direction = LegacySpotGeometry.beamDirection(facing, 0, 0);
        }
        BlockPos pos = tile.func_174877_v();
        // aperturePos is in world coordinates for ray tracing and ribbons; local stays
        // block-relative for the cone and spots.
        Vec3d aperturePos = local.func_72441_c(pos.func_177958_n(), pos.func_177956_o(),
                pos.func_177952_p());
        // Lens glow: a spot facing along the beam, 25% wider than the aperture, with no rotation
        // and gobo 0; because direction and normal coincide, drawSpot falls back to a fixed major
        // axis.
        drawSpot(local.func_178787_e(direction.func_186678_a(0.002)), direction, direction,
                aperture * 1.25F, 0, 0, cr, cg, cb);

        float range = kind.range;
        // The trace starts 0.45 blocks in front of the aperture and runs to full range, yet length
        // is measured from the aperture itself.
        RayTraceResult trace = tile.func_145831_w().func_147447_a(
                aperturePos.func_178787_e(direction.func_186678_a(0.45)),
                aperturePos.func_178787_e(direction.func_186678_a(range)), false, true, false);
        boolean hit = trace != null && trace.field_72313_a == RayTraceResult.Type.BLOCK;
        float length = hit ? (float) trace.field_72307_f.func_72438_d(aperturePos) : range;
        // endRadius grows with the tangent of half the zoomed beam angle: a 20 degree beam, 0.2
        // aperture and length 10 give 0.2 + tan(10°)*10, about 1.96.
        float radians = (float) Math.toRadians(kind.beamAngle(spot.zoom()) / 2F);
        float endRadius = aperture + (float) Math.tan(radians) * length;
        // Base opacity per kind: BEAM 0.55, PAR 0.07, others 0.3.
        float nearAlpha = kind == LegacySpotlightKind.BEAM ? 0.55F
                : kind == LegacySpotlightKind.PAR ? 0.07F : 0.3F;
        // 1 at the fixture falling to 0 at full range, so a beam that hits nothing fades out at
        // its end; length 5 of range 20 gives 0.75.
        float distanceFade = Math.max(0F, 1F - length / range);

        Vec3d camera = camera();
        // An outer ribbon spanning the cone, then a narrower core at 35% of its start width and
        // 30% of its end width.
        drawRibbon(pos, aperturePos, direction, camera, length, aperture, endRadius,
                cr, cg, cb, nearAlpha, distanceFade * 0.3F, RIBBON_SEGMENTS);
        drawRibbon(pos, aperturePos, direction, camera, length, aperture * 0.35F, endRadius * 0.3F,
                cr, cg, cb, nearAlpha * 0.9F, distanceFade * 0.3F, RIBBON_SEGMENTS);

        // The cone takes block-relative points, unlike the ribbons, because drawCone applies no
        // position offset.
        drawCone(local, direction, aperture, endRadius, length, cr, cg, cb, nearAlpha * 0.18F, distanceFade);

        if (hit) {
            Vec3d normal = new Vec3d(trace.field_178784_b.func_82601_c(),
                    trace.field_178784_b.func_96559_d(), trace.field_178784_b.func_82599_e());
            // Landing-spot brightness is 1.25 - length/range clamped to 0.3..1; with range 20 it
            // is full up to length 5 and 0.35 at length 18.
            float near = Math.max(0.3F, Math.min(1F, 1.25F - length / range));
            int gobo = kind.gobos ? spot.gobo() : 0;
            // Only non-zero gobos rotate, at 0.9 radians per second; kinds without gobos always
            // use gobo 0.
            float rotation = gobo == 0 ? 0F : time * 0.9F;
            // The hit point is made block-relative and lifted 0.012 along the face normal so the
            // spot sits just above the surface.
            Vec3d floor = trace.field_72307_f
                    .func_178786_a(pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p())
                    .func_178787_e(normal.func_186678_a(0.012));
            drawSpot(floor, direction, normal, endRadius, rotation, gobo,
                    cr * near, cg * near, cb * near);
        }
    }

    private static void renderLaser(LegacyFixtureTile tile, LegacySpotlightKind kind, EnumFacing facing,
                                    SpotAttributes spot, double pan, double tilt, float time,
                                    float cr, float cg, float cb) {
        BlockPos pos = tile.func_174877_v();
        // The laser's axis is local up turned by facing; it is used only for the lens glow and
        // does not follow pan or tilt.
        Vec3d local = LegacySpotGeometry.facingDirection(facing, new Vec3d(0, 1, 0));
        Vec3d apertureLocal = LegacySpotGeometry.facingPoint(facing, new Vec3d(0.5, 0.5645, 0.5));
        drawSpot(apertureLocal.func_178787_e(local.func_186678_a(0.002)), local, local,
                0.1375F, 0, 0, cr, cg, cb);

        Vec3d origin = apertureLocal.func_72441_c(pos.func_177958_n(), pos.func_177956_o(),
                pos.func_177952_p());
        Vec3d camera = camera();
        float range = kind.range;
        // Each branch holds two angles in radians, since the same rotate helpers take
        // Math.toRadians values: the beam swings about Z by branch[1], then about X by branch[0],
        // building the fan before the fixture's own pose is applied.
        for (double[] branch : LaserPattern.of(spot.gobo()).beams(spot.zoom(), time, pos.func_177986_g())) {
            Vec3d direction = new Vec3d(0, 1, 0);
            direction = LegacySpotGeometry.rotateZ(direction, branch[1]);
            direction = LegacySpotGeometry.rotateX(direction, branch[0]);
            // The whole pattern then follows the fixture's tilt and pan.
            direction = LegacySpotGeometry.rotateX(direction, Math.toRadians(tilt));
            direction = LegacySpotGeometry.rotateY(direction, Math.toRadians(pan));
            // Normalised so that scaling by range or length gives distances in blocks.
            direction = LegacySpotGeometry.facingDirection(facing, direction).func_72432_b();
            RayTraceResult trace = tile.func_145831_w().func_147447_a(
                    origin.func_178787_e(direction.func_186678_a(0.3)),
                    origin.func_178787_e(direction.func_186678_a(range)), false, true, false);
            boolean hit = trace != null && trace.field_72313_a == RayTraceResult.Type.BLOCK;
            float length = hit ? (float) trace.field_72307_f.func_72438_d(origin) : range;
            // A beam that hits keeps 85% of its centre alpha at the tip; one that reaches full
            // range fades to 0 there.
            float fade = hit ? 0.85F : 0F;
            // A thin bright core and a wider 0.22-alpha halo; both widen with length, so at length
            // 10 the core goes from 0.018 to 0.04 and the halo from 0.07 to 0.12.
            drawRibbon(pos, origin, direction, camera, length, 0.018F, 0.018F + length * 0.0022F,
                    cr, cg, cb, 1F, fade, 3);
            drawRibbon(pos, origin, direction, camera, length, 0.07F, 0.07F + length * 0.005F,
                    cr, cg, cb, 0.22F, fade, 3);
            if (hit) {
                Vec3d normal = new Vec3d(trace.field_178784_b.func_82601_c(),
                        trace.field_178784_b.func_96559_d(), trace.field_178784_b.func_82599_e());
                Vec3d floor = trace.field_72307_f
                        .func_178786_a(pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p())
                        .func_178787_e(normal.func_186678_a(0.012));
                // Laser dots have a fixed 0.11 radius and colour boosted 1.6 times, capped at 1.
                drawSpot(floor, direction, normal, 0.11F, 0, 0,
                        Math.min(1, cr * 1.6F), Math.min(1, cg * 1.6F), Math.min(1, cb * 1.6F));
            }
        }
    }

    private static float shutter(double strobe, float seconds) {
        // Strobe up to 0.02 counts as off and keeps the shutter open.
        if (strobe <= 0.02D) return 1F;
        // Rate rises linearly from 1 Hz by 11 Hz per unit of strobe, and the shutter is open for
        // the first 30% of each cycle; strobe 0.5 gives 6.5 Hz, open about 46 ms of each 154 ms.
        double hertz = 1D + strobe * 11D;
        double phase = seconds * hertz;
        return phase - Math.floor(phase) < 0.3D ? 1F : 0F;
    }

    private static Vec3d camera() {
        // Camera position held by the tile-entity render dispatcher; ribbons compare world-space
        // points against it.
        return new Vec3d(TileEntityRendererDispatcher.field_147554_b,
                TileEntityRendererDispatcher.field_147555_c,
                TileEntityRendererDispatcher.field_147552_d);
    }

    private static void beginGlow() {
        // Lighting, culling and alpha test go off; blending is additive (src alpha, one) so
        // overlapping beams brighten; depth writes go off so glow layers don't hide each other;
        // shading is smooth for alpha gradients; the lightmap is set to full bright 240/240.
        GlStateManager.func_179140_f();
        GlStateManager.func_179129_p();
        GlStateManager.func_179118_c();
        GlStateManager.func_179147_l();
        GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE);
        GlStateManager.func_179132_a(false);
        GlStateManager.func_179103_j(GL11.GL_SMOOTH);
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, 240F, 240F);
    }

    private static void endGlow() {
        // Undoes beginGlow and the helpers: flat shading, depth writes, normal alpha blending
        // before blending is disabled, alpha test, culling, texturing (turned off by the draw
        // helpers) and lighting.
        GlStateManager.func_179103_j(GL11.GL_FLAT);
        GlStateManager.func_179132_a(true);
        GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        GlStateManager.func_179084_k();
        GlStateManager.func_179141_d();
        GlStateManager.func_179089_o();
        GlStateManager.func_179098_w();
        GlStateManager.func_179145_e();
    }

    /** Draws one continuous camera-billboarded beam, brightest along its centre line. */
    private static void drawRibbon(BlockPos pos, Vec3d origin, Vec3d direction, Vec3d camera,
                                   float length, float startRadius, float endRadius,
                                   float cr, float cg, float cb, float core,
                                   float tipFade, int segments) {
        // Plain coloured quads need texturing off; endGlow turns it back on.
        GlStateManager.func_179090_x();
        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder buffer = tessellator.func_178180_c();
        buffer.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181706_f);
        // Centre alpha falls linearly from core at the origin to core*tipFade at the tip.
        float tipCore = core * tipFade;
        for (int i = 0; i < segments; i++) {
            float a = i / (float) segments;
            float b = (i + 1) / (float) segments;
            Vec3d left = origin.func_178787_e(direction.func_186678_a(length * a));
            Vec3d right = origin.func_178787_e(direction.func_186678_a(length * b));
            // Half-width vectors perpendicular to both the beam and the line to the camera, scaled
            // by a radius interpolated from startRadius to endRadius.
            Vec3d normalA = side(direction, camera.func_178788_d(left))
                    .func_186678_a(startRadius + (endRadius - startRadius) * a);
            Vec3d normalB = side(direction, camera.func_178788_d(right))
                    .func_186678_a(startRadius + (endRadius - startRadius) * b);
            float alphaA = core + (tipCore - core) * a;
            float alphaB = core + (tipCore - core) * b;
            // Two quads per segment, one per side, each running from an edge at alpha 0 to the
            // centre line, so smooth shading gives a soft band brightest in the middle.
            colorVertex(buffer, pos, left.func_178788_d(normalA), cr, cg, cb, 0F);
            colorVertex(buffer, pos, left, cr, cg, cb, alphaA);
            colorVertex(buffer, pos, right, cr, cg, cb, alphaB);
            colorVertex(buffer, pos, right.func_178788_d(normalB), cr, cg, cb, 0F);
            colorVertex(buffer, pos, left, cr, cg, cb, alphaA);
            colorVertex(buffer, pos, left.func_178787_e(normalA), cr, cg, cb, 0F);
            colorVertex(buffer, pos, right.func_178787_e(normalB), cr, cg, cb, 0F);
            colorVertex(buffer, pos, right, cr, cg, cb, alphaB);
        }
        tessellator.func_78381_a();
    }

    private static Vec3d side(Vec3d direction, Vec3d toCamera) {
        // Cross product of beam and camera vectors; it is near zero when the camera lies on the
        // beam axis.
        Vec3d side = direction.func_72431_c(toCamera);
        if (side.func_189985_c() < 1.0E-8D) {
            // Fallback: cross with world up, or with X when the beam is within about 26 degrees of
            // vertical (|y| at least 0.9), so the result never degenerates.
            side = direction.func_72431_c(Math.abs(direction.field_72448_b) < 0.9D
                    ? new Vec3d(0, 1, 0) : new Vec3d(1, 0, 0));
        }
        return side.func_72432_b();
    }

    private static void colorVertex(BufferBuilder buffer, BlockPos pos, Vec3d point,
                                    float cr, float cg, float cb, float alpha) {
        // World points shifted by the block position into the block-relative coordinates of the
        // current matrix.
        buffer.func_181662_b(point.field_72450_a - pos.func_177958_n(),
                        point.field_72448_b - pos.func_177956_o(),
                        point.field_72449_c - pos.func_177952_p())
                .func_181666_a(cr, cg, cb, alpha).func_181675_d();
    }

    /** A closed glow cone around the beam axis, fading towards its far end. */
    private static void drawCone(Vec3d origin, Vec3d direction, float startRadius, float endRadius,
                                 float length, float cr, float cg, float cb, float core,
                                 float tipFade) {
        GlStateManager.func_179090_x();
        // A fixed reference vector instead of the camera gives the cone a stable frame; side and
        // up span the plane across the beam.
        Vec3d side = side(direction, new Vec3d(0.3D, 0.9D, 0.2D));
        Vec3d up = direction.func_72431_c(side).func_72432_b();
        Vec3d tip = origin.func_178787_e(direction.func_186678_a(length));
        // The far ring's alpha is core*tipFade cut to 30%.
        float tipCore = core * tipFade * 0.3F;
        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder buffer = tessellator.func_178180_c();
        buffer.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181706_f);
        // Each quad is a strip of cone wall between two angles, from the start ring to the end
        // ring.
        for (int i = 0; i < SEGMENTS; i++) {
            double angleA = Math.PI * 2D * i / SEGMENTS;
            double angleB = Math.PI * 2D * (i + 1) / SEGMENTS;
            Vec3d sideA = side.func_186678_a(Math.cos(angleA)).func_178787_e(up.func_186678_a(Math.sin(angleA)));
            Vec3d sideB = side.func_186678_a(Math.cos(angleB)).func_178787_e(up.func_186678_a(Math.sin(angleB)));
            put(buffer, origin.func_178787_e(sideA.func_186678_a(startRadius)), cr, cg, cb, core);
            put(buffer, origin.func_178787_e(sideB.func_186678_a(startRadius)), cr, cg, cb, core);
            put(buffer, tip.func_178787_e(sideB.func_186678_a(endRadius)), cr, cg, cb, tipCore);
            put(buffer, tip.func_178787_e(sideA.func_186678_a(endRadius)), cr, cg, cb, tipCore);
        }
        tessellator.func_78381_a();
    }

    private static void put(BufferBuilder buffer, Vec3d point, float cr, float cg, float cb,
                            float alpha) {
        // Points are used as given, with no position offset.
        buffer.func_181662_b(point.field_72450_a, point.field_72448_b, point.field_72449_c)
                .func_181666_a(cr, cg, cb, alpha).func_181675_d();
    }

    private static void drawSpot(Vec3d center, Vec3d direction, Vec3d normal, float radius,
                                 float rotation, int gobo, float red, float green, float blue) {
        // The beam direction projected onto the surface plane; the footprint stretches along this
        // axis.
        Vec3d major = direction.func_178788_d(normal.func_186678_a(direction.func_72430_b(normal)));
        // A head-on beam leaves no projection, so a fixed axis is used: X when the normal is
        // mostly vertical, Y otherwise.
        if (major.func_189985_c() < 1.0E-6D) {
            major = Math.abs(normal.field_72448_b) > 0.5D ? new Vec3d(1, 0, 0) : new Vec3d(0, 1, 0);
        }
        major = major.func_72432_b();
        Vec3d minor = normal.func_72431_c(major).func_72432_b();
        // Cosine between beam and surface normal, floored at 0.25 so the stretch is at most 4
        // times.
        double projection = Math.max(0.25D, Math.abs(direction.func_72430_b(normal)));
        double cosine = Math.cos(rotation), sine = Math.sin(rotation);
        // u and v are major and minor turned by rotation within the surface plane.
        Vec3d u = major.func_186678_a(cosine).func_178787_e(minor.func_186678_a(sine));
        Vec3d v = minor.func_186678_a(cosine).func_178788_d(major.func_186678_a(sine));
        // Each axis's component along major is scaled by 1/projection: at 60 degrees incidence
        // projection is 0.5, so that component doubles and a round spot becomes an ellipse.
        Vec3d uu = u.func_178787_e(major.func_186678_a(u.func_72430_b(major)
                * (1D / projection - 1D))).func_186678_a(radius);
        Vec3d uv = v.func_178787_e(major.func_186678_a(v.func_72430_b(major)
                * (1D / projection - 1D))).func_186678_a(radius);
        GlStateManager.func_179098_w();
        // floorMod keeps any gobo index, negatives included, within the texture array.
        Minecraft.func_71410_x().func_110434_K().func_110577_a(GOBOS[Math.floorMod(gobo, GOBOS.length)]);
        // ONE, ONE adds the texture colour ignoring alpha; afterwards the glow blend function and
        // disabled texturing are restored for the ribbons that follow.
        GlStateManager.func_187401_a(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE);
        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder buffer = tessellator.func_178180_c();
        buffer.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181709_i);
        // Corners at plus or minus one along each scaled axis, with texture coordinates 0..1.
        corner(buffer, center, uu, uv, -1, -1, 0, 0, red, green, blue);
        corner(buffer, center, uu, uv, -1, 1, 0, 1, red, green, blue);
        corner(buffer, center, uu, uv, 1, 1, 1, 1, red, green, blue);
        corner(buffer, center, uu, uv, 1, -1, 1, 0, red, green, blue);
        tessellator.func_78381_a();
        GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE);
        GlStateManager.func_179090_x();
    }

    private static void corner(BufferBuilder buffer, Vec3d center, Vec3d major, Vec3d minor,
                               int ma, int mi, double u, double v,
                               float red, float green, float blue) {
        Vec3d point = center.func_178787_e(major.func_186678_a(ma)).func_178787_e(minor.func_186678_a(mi));
        // Colour is capped at 1 because callers pass boosted values; alpha is fixed at 1.
        buffer.func_181662_b(point.field_72450_a, point.field_72448_b, point.field_72449_c)
                .func_187315_a(u, v)
                .func_181666_a(Math.min(1F, red), Math.min(1F, green), Math.min(1F, blue), 1F)
                .func_181675_d();
    }

    /** Outlines a linked wand's selected blocks and draws lines from them to the block it points at. */
    @SubscribeEvent
    public static void renderWandPreview(RenderWorldLastEvent event) {
        Minecraft minecraft = Minecraft.func_71410_x();
        EntityPlayerSP player = minecraft.field_71439_g;
        if (player == null || minecraft.field_71441_e == null) return;
        ItemStack wand = null;
        // When both hands hold a wand, the off hand's wins because it comes later in
        // EnumHand.values().
        for (EnumHand hand : EnumHand.values()) {
            if (player.func_184586_b(hand).func_77973_b() instanceof LegacyPointWand) {
                wand = player.func_184586_b(hand);
            }
        }
        if (wand == null || !LegacyPointWand.isLinked(wand)) return;

        float partial = event.getPartialTicks();
        // Player position interpolated from the previous tick; translating by its negative lets
        // the preview draw in world coordinates.
        double cx = player.field_70142_S + (player.field_70165_t - player.field_70142_S) * partial;
        double cy = player.field_70137_T + (player.field_70163_u - player.field_70137_T) * partial;
        double cz = player.field_70136_U + (player.field_70161_v - player.field_70136_U) * partial;
        Vec3d eyes = player.func_174824_e(partial);
        // The pointed-at block is looked up as far along the view as the wand aims.
        RayTraceResult trace = minecraft.field_71441_e.func_147447_a(eyes,
                eyes.func_178787_e(player.func_70676_i(partial).func_186678_a(LegacyPointWand.RANGE)),
                false, false, true);
        // Only block hits give a target; without one the selection boxes still draw, but no lines
        // or target box.
        Vec3d target = trace != null && trace.field_72313_a == RayTraceResult.Type.BLOCK
                ? trace.field_72307_f : null;
        List<Long> selection = LegacyPointWand.selection(wand);

        GlStateManager.func_179094_E();
        GlStateManager.func_179137_b(-cx, -cy, -cz);
        GlStateManager.func_179090_x();
        GlStateManager.func_179140_f();
        GlStateManager.func_179147_l();
        GlStateManager.func_187441_d(2.0F);
        // Pulse oscillates between 0.3 and 1.0 with world time and scales the box colour.
        float pulse = 0.65F + 0.35F * (float) Math.sin((minecraft.field_71441_e.func_82737_E() + partial) * 0.25D);
        Tessellator tessellator = Tessellator.func_178181_a();
        for (long packed : selection) {
            BlockPos position = BlockPos.func_177969_a(packed);
            // Each selection entry is a packed position; its box is grown by 0.02 on every side so
            // the outline sits just outside the block.
            RenderGlobal.func_189697_a(new AxisAlignedBB(position).func_186662_g(0.02D),
                    pulse, 0.78F * pulse, 0.25F * pulse, 1F);
            if (target != null) {
                // A line from the block's centre to the hit point, built and drawn once per
                // selected block.
                Vec3d origin = new Vec3d(position).func_72441_c(0.5D, 0.5D, 0.5D);
                BufferBuilder buffer = tessellator.func_178180_c();
                buffer.func_181668_a(GL11.GL_LINES, DefaultVertexFormats.field_181706_f);
                buffer.func_181662_b(origin.field_72450_a, origin.field_72448_b, origin.field_72449_c)
                        .func_181666_a(1F, 0.78F, 0.25F, 0.45F).func_181675_d();
                buffer.func_181662_b(target.field_72450_a, target.field_72448_b, target.field_72449_c)
                        .func_181666_a(1F, 0.78F, 0.25F, 0.45F).func_181675_d();
                tessellator.func_78381_a();
            }
        }
        if (target != null) {
            // A zero-size box at the hit point grown by 0.15 marks the target as a 0.3-block cube.
            RenderGlobal.func_189697_a(new AxisAlignedBB(target, target).func_186662_g(0.15D),
                    1F, 0.78F, 0.25F, 1F);
        }
        GlStateManager.func_179084_k();
        GlStateManager.func_179098_w();
        GlStateManager.func_179145_e();
        GlStateManager.func_179121_F();
    }
}
