/*
 * Renders connectable surface fixtures (strips, string lights and 4×4 panels) as a dynamic block
 * model whose geometry depends on neighbouring blocks. The nested Unbaked record is decoded from
 * block state JSON. It bakes by reading "base" and "pixel" materials from a template model. For
 * each position, collectParts resolves a SurfaceTopology snapshot and builds, or reuses, the quads
 * for that snapshot from a shared cache. dynamicPixelQuads reads the same cache so that
 * BatchedFixtureRenderer can draw the tinted pixel quads itself while the static part keeps only
 * the backing. Coordinates are block units from 0 to 16, and each pixel's tint index is its order
 * along the fixture.
 */
package dev.teldezo.client.render;

import com.mojang.math.Quadrant;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.teldezo.block.SurfaceTopology;
import dev.teldezo.block.entity.FixtureBlockEntity;
import dev.teldezo.client.BatchedFixtureRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.block.dispatch.ModelState;
import net.minecraft.client.renderer.block.dispatch.Variant;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.client.resources.model.ResolvedModel;
import net.minecraft.client.resources.model.cuboid.CuboidFace;
import net.minecraft.client.resources.model.cuboid.FaceBakery;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.client.resources.model.sprite.TextureSlots;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.DynamicBlockStateModel;
import net.neoforged.neoforge.client.model.block.CustomUnbakedBlockStateModel;

import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * Dynamic block state model for connectable surface fixtures.
 *
 * <p>Geometry is built per resolved {@link SurfaceTopology.Snapshot} and cached,
 * covering strips, panels and string lights on each occupied face.
 */
public final class SurfaceFixtureBlockStateModel implements DynamicBlockStateModel {

    /**
     * Identity model state, passed to every baked quad so boxes are used exactly as computed.
     */
    private static final ModelState MODEL_STATE = Variant.SimpleModelState.DEFAULT.asModelState();

    private final boolean diffused;
    private final boolean panel;
    /**
     * Pixels along a whole strip, half per arm; never negative because Unbaked.bake clamps it.
     */
    private final int pixels;
    private final boolean stringLights;
    /**
     * Kept after baking because quads are baked lazily, on the first cache miss for each snapshot.
     */
    private final ModelBaker baker;
    private final Material.Baked baseMaterial;
    private final Material.Baked pixelMaterial;
    /**
     * computeIfAbsent on a ConcurrentHashMap builds each snapshot's part once even with concurrent
     * callers; entries are only added here, never removed.
     */
    private final Map<SurfaceTopology.Snapshot, FixturePart> cache = new ConcurrentHashMap<>();

    private SurfaceFixtureBlockStateModel(
            boolean diffused,
            boolean panel,
            int pixels,
            boolean stringLights,
            ModelBaker baker,
            Material.Baked baseMaterial,
            Material.Baked pixelMaterial) {
        this.diffused = diffused;
        this.panel = panel;
        this.pixels = pixels;
        this.stringLights = stringLights;
        this.baker = baker;
        this.baseMaterial = baseMaterial;
        this.pixelMaterial = pixelMaterial;
    }

    @Override
    public Object createGeometryKey(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random) {
        // The snapshot is the geometry key, so positions with equal snapshots are treated as
        // sharing geometry.
        return SurfaceTopology.resolve(level, pos, state);
    }

    @Override
    public void collectParts(
            BlockAndTintGetter level,
            BlockPos pos,
            BlockState state,
            RandomSource random,
            List<BlockStateModelPart> parts) {
        SurfaceTopology.Snapshot snapshot = SurfaceTopology.resolve(level, pos, state);
        FixturePart part = cache.computeIfAbsent(snapshot, ignored -> buildPart(snapshot));
        // A fixture the batched renderer draws gets only its backing here, so its pixels are drawn once.
        boolean batched = level.getBlockEntity(pos) instanceof FixtureBlockEntity fixture
                && BatchedFixtureRenderer.isFixtureBatched(fixture);
        // backing() filters the cached quads again on every call; the result is not cached.
        parts.add(batched ? part.backing() : part);
    }

    /** Only the tinted pixel quads of the fixture's topology (the batched renderer draws these). */
    public List<BakedQuad> dynamicPixelQuads(FixtureBlockEntity fixture) {
        // Resolved from the block entity's own level and state, so it yields the same snapshot,
        // and the same cache entry, as collectParts for that position.
        SurfaceTopology.Snapshot snapshot = SurfaceTopology.resolve(fixture.getLevel(), fixture.getBlockPos(), fixture.getBlockState());
        // buildPart adds every quad as unculled, so getQuads(null) returns the whole part; tinted
        // quads are exactly the pixel surfaces, since backings use tint -1.
        return cache.computeIfAbsent(snapshot, ignored -> buildPart(snapshot)).quads().getQuads(null).stream().filter(BakedQuad::isTinted).toList();
    }

    @Override
    public Material.Baked particleMaterial() {
        return baseMaterial;
    }

    @Override
    public int materialFlags() {
        return 0;
    }

    /**
     * A face is drawn only if its bit is set in faceMask; panel versus strip and diffusion are
     * both taken per face from the snapshot. Unculled quads are never dropped because a
     * neighbouring block is solid.
     */
    private FixturePart buildPart(SurfaceTopology.Snapshot snapshot) {
        List<BakedQuad> quads = new ArrayList<>();
        for (Direction normal : Direction.values()) {
            if ((snapshot.faceMask() & SurfaceTopology.faceBit(normal)) == 0) {
                continue;
            }
            if (snapshot.isPanel(normal)) {
                buildPanel(quads, normal, snapshot.isDiffused(normal));
            } else {
                buildStrip(quads, normal, snapshot);
            }
        }
        QuadCollection.Builder builder = new QuadCollection.Builder();
        quads.forEach(builder::addUnculledFace);
        return new FixturePart(builder.build(), baseMaterial);
    }

    /**
     * Port masks hold one bit per tangent index 0..3, and index (i + 2) & 3 is the opposite
     * tangent.
     */
    private void buildStrip(List<BakedQuad> quads, Direction normal, SurfaceTopology.Snapshot snapshot) {
        addBacking(quads, normal, null);
        // Without ports, show a straight strip along the preferred axis; a single
        // port is extended through the centre to the opposite side unless some
        // port is disabled.
        int connected = snapshot.ports(normal);
        int disabled = snapshot.disabledPorts(normal);
        int visual = connected;
        if (visual == 0) {
            visual = snapshot.prefersSecondAxis(normal) ? 0b1010 : 0b0101;
        } else if (Integer.bitCount(visual) == 1 && disabled == 0) {
            // Example: ports 0b0010 → only = 1, opposite index 3, visual becomes 0b1010, a
            // straight run through the centre.
            int only = Integer.numberOfTrailingZeros(visual);
            visual |= 1 << ((only + 2) & 3);
        }
        // Disabled ports hide their arm; the centre backing stays.
        visual &= ~disabled;
        Direction[] tangents = SurfaceTopology.tangents(normal);
        for (int index = 0; index < tangents.length; index++) {
            if ((visual & (1 << index)) == 0) {
                continue;
            }
            Direction tangent = tangents[index];
            addBacking(quads, normal, tangent);
            addStripPixels(quads, normal, tangent, snapshot.isDiffused(normal));
            boolean outside = (snapshot.outsidePorts(normal) & (1 << index)) != 0;
            boolean panelPeer = (snapshot.panelOutsidePorts(normal) & (1 << index)) != 0;
            // A panel peer always gets the bridge; a strip peer gets it only when this face's
            // ordinal is below the tangent's, e.g. an UP face's arm toward NORTH draws it but the
            // NORTH face's arm toward UP does not.
            if (pixels <= 0 || !outside || !panelPeer && normal.ordinal() >= tangent.ordinal()) {
                continue;
            }
            addOutsideBridge(quads, normal, tangent, snapshot.isDiffused(normal));
        }
        // Two perpendicular arms form a bend; fill its corner with a centre pixel.
        if (pixels > 0) {
            addBendCenterPixel(quads, normal, tangents, visual, snapshot.isDiffused(normal));
        }
    }

    /**
     * Only exactly two arms qualify, and not opposite ones: 0b0011 gives indices 0 and 1, a bend;
     * 0b0101 gives 0 and 2, where (0 + 2) & 3 == 2, a straight line.
     */
    private void addBendCenterPixel(List<BakedQuad> quads, Direction normal, Direction[] tangents, int visual, boolean isDiffused) {
        if (Integer.bitCount(visual) != 2) {
            return;
        }
        int firstIndex = Integer.numberOfTrailingZeros(visual);
        int secondIndex = Integer.numberOfTrailingZeros(visual & ~(1 << firstIndex));
        if (((firstIndex + 2) & 3) == secondIndex) {
            return;
        }
        Direction first = tangents[firstIndex];
        Direction second = tangents[secondIndex];

        double low = isDiffused ? 6.0 : 6.2;
        double high = isDiffused ? 8.0 : 7.8;
        double[] pixel = faceBox(normal, 6, 10, 6, 10, true);
        // Each range is measured along that arm's direction, so a negative arm maps 6..8 onto
        // 8..10.
        setDirectedRange(pixel, first, low, high);
        setDirectedRange(pixel, second, low, high);
        // With 8 pixels this is 4 or 3, the tint of the innermost pixel on the positive or
        // negative arm; with odd counts, integer division drops the remainder.
        int tint = first.getAxisDirection() == Direction.AxisDirection.POSITIVE ? pixels / 2 : pixels / 2 - 1;
        addSurface(quads, normal, pixel, tint);
    }

    /**
     * The bridge spans the block edge that the arm runs into, pointing along the third axis.
     */
    private void addOutsideBridge(List<BakedQuad> quads, Direction normal, Direction tangent, boolean isDiffused) {
        Direction edge = remainingAxis(normal, tangent);
        double crossLow = isDiffused ? 6.0 : 6.2;
        double crossHigh = isDiffused ? 10.0 : 9.8;
        double[] backing = new double[] {0, 0, 0, 16, 16, 16};
        // Backing is 2 deep and reaches 2 past the edge; the lens is 2.5 deep and 2.5 past it, so
        // it sits half a unit in front of and beyond the backing, and box coordinates leave 0..16.
        setSurfaceDepth(backing, normal, 2.0);
        setBeyondEdge(backing, tangent, 2.0);
        setDirectedRange(backing, edge, crossLow, crossHigh);
        addBox(quads, backing, baseMaterial, -1);

        double[] lens = new double[] {0, 0, 0, 16, 16, 16};
        setSurfaceDepth(lens, normal, 2.5);
        setBeyondEdge(lens, tangent, 2.5);
        setDirectedRange(lens, edge, crossLow, crossHigh);
        // pixels - 1 (7 with 8 pixels) and 0 are the tints of the outermost pixel on the positive
        // and negative arm, so the bridge carries the edge pixel's tint.
        int tint = tangent.getAxisDirection() == Direction.AxisDirection.POSITIVE ? pixels - 1 : 0;
        addSurface(quads, normal, lens, tint);
        // The bridge lens is visible both from the face normal and from beyond the edge.
        addSurface(quads, tangent, lens, tint);
    }

    /**
     * Panels ignore the pixels field and always use 16 tiles with tints 0..15, row-major.
     */
    private void buildPanel(List<BakedQuad> quads, Direction normal, boolean isDiffused) {
        addBox(quads, faceBox(normal, 0, 16, 0, 16, false), baseMaterial, -1);
        // Columns run along u, toward +x or +z on every face, as a screen's do.
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 4; column++) {
                // Example: column 2 non-diffused → 8.2..11.8; diffused tiles touch with no gap
                // (8..12).
                double[] uRange = tileRange(column, isDiffused);
                double[] vRange = tileRange(row, isDiffused);
                addSurface(quads, normal, faceBox(normal, uRange[0], uRange[1], vRange[0], vRange[1], true), row * 4 + column);
            }
        }
    }

    /**
     * A null arm gives the 4×4 centre square; an arm extends it to the block edge, 10..16 on the
     * positive side or 0..6 on the negative.
     */
    private void addBacking(List<BakedQuad> quads, Direction normal, @Nullable Direction arm) {
        double uMin = 6;
        double uMax = 10;
        double vMin = 6;
        double vMax = 10;
        if (arm != null) {
            Direction[] tangents = SurfaceTopology.tangents(normal);
            boolean firstAxis = arm == tangents[0] || arm == tangents[2];
            double[] range = arm.getAxisDirection() == Direction.AxisDirection.POSITIVE
                    ? new double[] {10, 16}
                    : new double[] {0, 6};
            if (firstAxis) {
                vMin = range[0];
                vMax = range[1];
            } else {
                uMin = range[0];
                uMax = range[1];
            }
        }
        addBox(quads, faceBox(normal, uMin, uMax, vMin, vMax, false), baseMaterial, -1);
    }

    /**
     * Example with 8 pixels: 4 per arm, slot 2; positive pixel 0 is ordered 4 and spans 8.2..9.8
     * with tint 4. String lights: inset max(0.5, -0.25) = 0.5, so 8.5..9.5 on a narrower
     * 6.75..9.25 cross range. With 0 pixels the loop never runs, so slot is never divided by zero.
     */
    private void addStripPixels(List<BakedQuad> quads, Direction normal, Direction tangent, boolean isDiffused) {
        Direction[] tangents = SurfaceTopology.tangents(normal);
        boolean firstAxis = tangent == tangents[0] || tangent == tangents[2];
        boolean positive = tangent.getAxisDirection() == Direction.AxisDirection.POSITIVE;
        // Each arm covers half of the block and carries half of the pixels.
        int pixelsPerArm = Math.max(0, pixels / 2);
        for (int pixel = 0; pixel < pixelsPerArm; pixel++) {
            double slot = 8.0 / pixelsPerArm;
            int ordered = positive ? pixel + pixelsPerArm : pixel;
            double inset = stringLights ? Math.max(0.5, (slot - 2.5) / 2.0) : isDiffused ? 0.0 : 0.2;
            double low = ordered * slot + inset;
            double high = (ordered + 1) * slot - inset;
            double crossLow = stringLights ? 6.75 : isDiffused ? 6.0 : 6.2;
            double crossHigh = stringLights ? 9.25 : isDiffused ? 10.0 : 9.8;
            double uMin = firstAxis ? crossLow : low;
            double uMax = firstAxis ? crossHigh : high;
            double vMin = firstAxis ? low : crossLow;
            double vMax = firstAxis ? high : crossHigh;
            // Tints run 0..pixelsPerArm-1 on the negative arm and continue on the positive arm,
            // rising with the world coordinate.
            addSurface(quads, normal, faceBox(normal, uMin, uMax, vMin, vMax, true), (positive ? pixelsPerArm : 0) + pixel);
        }
    }

    /**
     * Returns {minX, minY, minZ, maxX, maxY, maxZ}.
     */
    private static double[] faceBox(
            Direction normal,
            double u1,
            double u2,
            double v1,
            double v2,
            boolean luminous) {
        Direction[] tangents = SurfaceTopology.tangents(normal);
        // u runs along tangents[1]'s axis and v along tangents[2]'s, each toward +x, +y or +z
        // (tangents[2] always points that way), so face coordinates grow with the world's on every
        // face. Arms on tangents[0]/[2] run along v and arms on tangents[1]/[3] along u.
        Direction u = tangents[1].getAxisDirection() == Direction.AxisDirection.POSITIVE ? tangents[1] : tangents[3];
        Direction v = tangents[2];
        double[] min = new double[] {0, 0, 0};
        double[] max = new double[] {16, 16, 16};
        setDirectedRange(min, max, u, u1, u2);
        setDirectedRange(min, max, v, v1, v2);
        int axis = normal.getAxis().ordinal();
        // The fixture sits on the block side opposite its normal: backing 2 deep against that
        // side, luminous layer 0.5 thick in front of it, e.g. an UP fixture has backing y 0..2 and
        // pixels y 2..2.5.
        if (normal.getAxisDirection() == Direction.AxisDirection.POSITIVE) {
            min[axis] = luminous ? 2.0 : 0.0;
            max[axis] = luminous ? 2.5 : 2.0;
        } else {
            min[axis] = luminous ? 13.5 : 14.0;
            max[axis] = luminous ? 14.0 : 16.0;
        }
        return new double[] {min[0], min[1], min[2], max[0], max[1], max[2]};
    }

    /**
     * low..high is measured along direction from the block side it points away from: EAST 6..8 → x
     * 6..8, WEST 6..8 → x 8..10.
     */
    private static void setDirectedRange(double[] min, double[] max, Direction direction, double low, double high) {
        int axis = direction.getAxis().ordinal();
        if (direction.getAxisDirection() == Direction.AxisDirection.POSITIVE) {
            min[axis] = low;
            max[axis] = high;
        } else {
            min[axis] = 16.0 - high;
            max[axis] = 16.0 - low;
        }
    }

    /**
     * Same mapping for a flat box array, whose max coordinates sit at axis + 3.
     */
    private static void setDirectedRange(double[] box, Direction direction, double low, double high) {
        int axis = direction.getAxis().ordinal();
        if (direction.getAxisDirection() == Direction.AxisDirection.POSITIVE) {
            box[axis] = low;
            box[axis + 3] = high;
        } else {
            box[axis] = 16.0 - high;
            box[axis + 3] = 16.0 - low;
        }
    }

    /**
     * Depth runs from the side opposite the normal, matching faceBox: normal UP with depth 2 → y
     * 0..2.
     */
    private static void setSurfaceDepth(double[] box, Direction normal, double depth) {
        int axis = normal.getAxis().ordinal();
        if (normal.getAxisDirection() == Direction.AxisDirection.POSITIVE) {
            box[axis] = 0.0;
            box[axis + 3] = depth;
        } else {
            box[axis] = 16.0 - depth;
            box[axis + 3] = 16.0;
        }
    }

    /**
     * Places the range entirely outside the block past the face tangent points to: EAST with reach
     * 2 → x 16..18, WEST → x -2..0.
     */
    private static void setBeyondEdge(double[] box, Direction tangent, double reach) {
        int axis = tangent.getAxis().ordinal();
        if (tangent.getAxisDirection() == Direction.AxisDirection.POSITIVE) {
            box[axis] = 16.0;
            box[axis + 3] = 16.0 + reach;
        } else {
            box[axis] = -reach;
            box[axis + 3] = 0.0;
        }
    }

    /**
     * Returns the positive direction of the axis neither argument lies on, e.g. UP and NORTH →
     * EAST.
     */
    private static Direction remainingAxis(Direction first, Direction second) {
        for (Direction.Axis axis : Direction.Axis.values()) {
            if (axis != first.getAxis() && axis != second.getAxis()) {
                return Direction.fromAxisAndDirection(axis, Direction.AxisDirection.POSITIVE);
            }
        }
        throw new IllegalArgumentException("Surface bridge directions must be perpendicular");
    }

    private static double[] tileRange(int index, boolean isDiffused) {
        double low = index * 4.0 + (isDiffused ? 0.0 : 0.2);
        double high = index * 4.0 + (isDiffused ? 4.0 : 3.8);
        return new double[] {low, high};
    }

    /**
     * All six faces, giving a closed box with the base material and no tint.
     */
    private void addBox(List<BakedQuad> quads, double[] box, Material.Baked material, int tint) {
        for (Direction face : Direction.values()) {
            quads.add(bake(box, material, tint, face));
        }
    }

    /**
     * A single face toward normal, using the pixel material and the given tint.
     */
    private void addSurface(List<BakedQuad> quads, Direction normal, double[] box, int tint) {
        quads.add(bake(box, pixelMaterial, tint, normal));
    }

    /**
     * Every quad has no cull face, no rotation and maps the full 0..16 texture UV onto the face,
     * whatever the box size.
     */
    private BakedQuad bake(double[] box, Material.Baked material, int tint, Direction face) {
        return FaceBakery.bakeQuad(
                baker,
                new Vector3f((float) box[0], (float) box[1], (float) box[2]),
                new Vector3f((float) box[3], (float) box[4], (float) box[5]),
                new CuboidFace(
                        null,
                        tint,
                        "",
                        new CuboidFace.UVs(0.0F, 0.0F, 16.0F, 16.0F),
                        Quadrant.R0),
                material,
                face,
                MODEL_STATE,
                null,
                false,
                0);
    }

    private record FixturePart(QuadCollection quads, Material.Baked particleMaterial) implements BlockStateModelPart {
        /** The same part without its tinted pixel quads. */
        FixturePart backing() {
            QuadCollection.Builder builder = new QuadCollection.Builder();
            // Keeps only the untinted quads, i.e. the backing boxes without pixel surfaces.
            quads.getQuads(null).stream().filter(quad -> !quad.isTinted()).forEach(builder::addUnculledFace);
            return new FixturePart(builder.build(), particleMaterial);
        }

        @Override
        public List<BakedQuad> getQuads(@Nullable Direction direction) {
            return quads.getQuads(direction);
        }

        @Override
        public boolean useAmbientOcclusion() {
            // Ambient occlusion is disabled for the whole fixture.
            return false;
        }

        @Override
        public int materialFlags() {
            return quads.materialFlags();
        }
    }

    public record Unbaked(boolean diffused, boolean panel, int pixels, boolean stringLights) implements CustomUnbakedBlockStateModel {
        /**
         * Every field is optional; defaults are not diffused, not a panel, 8 pixels and no string
         * lights.
         */
        public static final MapCodec<Unbaked> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.BOOL.optionalFieldOf("diffused", false).forGetter(Unbaked::diffused),
                Codec.BOOL.optionalFieldOf("panel", false).forGetter(Unbaked::panel),
                Codec.INT.optionalFieldOf("pixels", 8).forGetter(Unbaked::pixels),
                Codec.BOOL.optionalFieldOf("string_lights", false).forGetter(Unbaked::stringLights))
                .apply(instance, Unbaked::new));

        private Identifier template() {
            // String lights take precedence over panel, and panel over strip; diffusion picks
            // between the two panel or strip templates.
            String path = stringLights
                    ? "block/string_lights_4"
                    : panel ? diffused ? "block/diffused_panel_16" : "block/panel_16"
                            : diffused ? "block/diffused_strip_8" : "block/strip_8";
            return Identifier.fromNamespaceAndPath("teldezo", path);
        }

        @Override
        public BlockStateModel bake(ModelBaker baker) {
            // The template supplies only textures: its "base" and "pixel" slots become the backing
            // and pixel materials.
            ResolvedModel model = baker.getModel(template());
            TextureSlots slots = model.getTopTextureSlots();
            Material.Baked base = baker.materials().resolveSlot(slots, "base", model);
            Material.Baked pixel = baker.materials().resolveSlot(slots, "pixel", model);
            // Negative pixel counts from JSON are clamped to 0, which leaves strips with backing
            // only.
            return new SurfaceFixtureBlockStateModel(diffused, panel, Math.max(0, pixels), stringLights, baker, base, pixel);
        }

        @Override
        public void resolveDependencies(ResolvableModel.Resolver resolver) {
            // Declaring the template as a dependency ensures baker.getModel can resolve it in
            // bake.
            resolver.markDependency(template());
        }

        @Override
        public MapCodec<? extends CustomUnbakedBlockStateModel> codec() {
            return MAP_CODEC;
        }
    }
}
