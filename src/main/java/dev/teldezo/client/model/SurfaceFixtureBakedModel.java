/*
 * Builds block geometry for surface-mounted light fixtures from a topology snapshot resolved per
 * position. getModelData attaches the snapshot, getQuads returns the backing quads, and
 * dynamicPixelQuads returns the pixel quads on their own so they can be drawn separately. Each
 * distinct snapshot is baked once into a cache and split into all, backing and pixel lists. Every
 * mounted face becomes either a 4x4 panel or a cross-shaped strip whose arms follow the snapshot's
 * port bits, with bridges over outside edges and a centre pixel on bends, and tint indices number
 * the pixels.
 */
package dev.teldezo.client.model;

import dev.teldezo.block.SurfaceTopology;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.BlockElementFace;
import net.minecraft.client.renderer.block.model.BlockFaceUV;
import net.minecraft.client.renderer.block.model.FaceBakery;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.IDynamicBakedModel;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.client.model.data.ModelProperty;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

public final class SurfaceFixtureBakedModel implements IDynamicBakedModel {
    /**
     * Carries the snapshot from getModelData to getQuads; when it is absent, getQuads treats the
     * call as inventory rendering.
     */
    private static final ModelProperty<SurfaceTopology.Snapshot> TOPOLOGY = new ModelProperty<>();
    private static final FaceBakery BAKERY = new FaceBakery();

    private final boolean diffused;
    private final boolean panel;
    private final int pixels;
    private final boolean stringLights;
    private final TextureAtlasSprite baseSprite;
    private final TextureAtlasSprite pixelSprite;
    private final ItemTransforms transforms;
    private final ModelState modelState;
    private final ItemOverrides overrides;
    /**
     * Keyed by snapshot value, so snapshots that compare equal share one baked RenderParts built
     * once by computeIfAbsent.
     */
    private final Map<SurfaceTopology.Snapshot, RenderParts> cache = new ConcurrentHashMap<>();

    public SurfaceFixtureBakedModel(boolean diffused, boolean panel, int pixels, boolean stringLights,
                                    TextureAtlasSprite baseSprite, TextureAtlasSprite pixelSprite,
                                    ItemTransforms transforms, ModelState modelState, ItemOverrides overrides) {
        this.diffused = diffused;
        this.panel = panel;
        this.pixels = pixels;
        this.stringLights = stringLights;
        this.baseSprite = baseSprite;
        this.pixelSprite = pixelSprite;
        this.transforms = transforms;
        this.modelState = modelState;
        this.overrides = overrides;
    }

    @Override
    public ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData modelData) {
        return modelData.derive().with(TOPOLOGY, SurfaceTopology.resolve(level, pos, state)).build();
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource random,
                                    ModelData modelData, @Nullable RenderType renderType) {
        // All geometry is returned from the null-side call only; side-specific lists are always
        // empty.
        if (side != null) return List.of();
        SurfaceTopology.Snapshot snapshot = modelData.get(TOPOLOGY);
        // Without model data, a snapshot is synthesised with just the UP face mounted, and its
        // diffused and panel bits are taken from the model flags; that path returns all quads,
        // pixels included, while in-world calls return backing only and leave pixels to
        // dynamicPixelQuads.
        boolean inventory = snapshot == null;
        if (inventory) {
            snapshot = new SurfaceTopology.Snapshot(
                    SurfaceTopology.faceBit(Direction.UP), 0, 0, 0, 0, 0,
                    diffused ? SurfaceTopology.faceBit(Direction.UP) : 0,
                    panel ? SurfaceTopology.faceBit(Direction.UP) : 0);
        }
        RenderParts parts = cache.computeIfAbsent(snapshot, this::buildRenderParts);
        return inventory ? parts.all() : parts.backing();
    }

    /**
     * Returns only the tinted pixel quads for the topology resolved at the given position.
     */
    public List<BakedQuad> dynamicPixelQuads(BlockAndTintGetter level, BlockPos pos, BlockState state) {
        // Shares the cache with getQuads, so when resolve yields an equal snapshot the pixels come
        // from the same baked set as the backing.
        SurfaceTopology.Snapshot snapshot = SurfaceTopology.resolve(level, pos, state);
        return cache.computeIfAbsent(snapshot, this::buildRenderParts).pixels();
    }

    private RenderParts buildRenderParts(SurfaceTopology.Snapshot snapshot) {
        List<BakedQuad> quads = new ArrayList<>();
        for (Direction direction : Direction.values()) {
            // Faces without a bit in faceMask get no geometry; panel faces get a full panel, and
            // every other mounted face gets a strip.
            if ((snapshot.faceMask() & SurfaceTopology.faceBit(direction)) == 0) continue;
            if (snapshot.isPanel(direction)) buildPanel(quads, direction, snapshot.isDiffused(direction));
            else buildStrip(quads, direction, snapshot);
        }
        List<BakedQuad> all = List.copyOf(quads);
        // backing and dynamicPixels partition all by m_111304_, each keeping the build order.
        List<BakedQuad> backing = all.stream().filter(quad -> !quad.m_111304_()).toList();
        List<BakedQuad> dynamicPixels = all.stream().filter(BakedQuad::m_111304_).toList();
        return new RenderParts(all, backing, dynamicPixels);
    }

    private void buildStrip(List<BakedQuad> quads, Direction direction, SurfaceTopology.Snapshot snapshot) {
        addBacking(quads, direction, null);
        int visualPorts = snapshot.ports(direction);
        int disabledPorts = snapshot.disabledPorts(direction);
        // Port bits index tangents. With no ports, a straight default line is drawn: 0b1010 when
        // prefersSecondAxis holds, else 0b0101. A single port with nothing disabled gains its
        // opposite port, so a lone connection becomes a straight run; for example, port 1 (0b0010)
        // adds port (1+2)&3 = 3, giving 0b1010.
        visualPorts = visualPorts == 0 ? (snapshot.prefersSecondAxis(direction) ? 0b1010 : 0b0101)
                : Integer.bitCount(visualPorts) == 1 && disabledPorts == 0
                ? visualPorts | 1 << ((Integer.numberOfTrailingZeros(visualPorts) + 2) & 3)
                : visualPorts;
        // Disabled ports are removed after the defaults are chosen, so a default 0b0101 with
        // disabled 0b0001 leaves only 0b0100.
        visualPorts &= ~disabledPorts;

        Direction[] tangents = SurfaceTopology.tangents(direction);
        for (int port = 0; port < tangents.length; port++) {
            if ((visualPorts & (1 << port)) == 0) continue;
            Direction side = tangents[port];
            addBacking(quads, direction, side);
            addStripPixels(quads, direction, side, snapshot.isDiffused(direction));
            boolean outside = (snapshot.outsidePorts(direction) & (1 << port)) != 0;
            boolean panelCarrier = (snapshot.panelOutsidePorts(direction) & (1 << port)) != 0;
            // A bridge needs pixels and an outside port. If the port is not a panel carrier, the
            // ordinal test lets only one of the pairs (A, B) and (B, A) draw it.
            if (pixels > 0 && outside && (panelCarrier || direction.ordinal() < side.ordinal())) {
                addOutsideBridge(quads, direction, side, snapshot.isDiffused(direction));
            }
        }
        if (pixels > 0) addBendCenterPixel(quads, direction, tangents, visualPorts, snapshot.isDiffused(direction));
    }

    private void addBendCenterPixel(List<BakedQuad> quads, Direction normal, Direction[] tangents,
                                    int visualPorts, boolean diffusedSurface) {
        // Only two-port layouts are considered, and the check below returns for opposite ports, so
        // only L-bends get a centre pixel; ports 0 and 1 qualify because (0+2)&3 = 2 differs from
        // 1.
        if (Integer.bitCount(visualPorts) != 2) return;
        int first = Integer.numberOfTrailingZeros(visualPorts);
        int second = Integer.numberOfTrailingZeros(visualPorts & ~(1 << first));
        if ((first + 2 & 3) == second) return;
        Direction a = tangents[first];
        Direction b = tangents[second];
        // The 2-unit cell beside the centre is placed through setDirectedRange for each arm, which
        // mirrors it to 8..10 on a negative arm. With pixels = 8 the tint is 4 on a positive first
        // arm and 3 on a negative one.
        double low = diffusedSurface ? 6.0 : 6.2;
        double high = diffusedSurface ? 8.0 : 7.8;
        double[] pixel = faceBox(normal, 6.0, 10.0, 6.0, 10.0, true);
        setDirectedRange(pixel, a, low, high);
        setDirectedRange(pixel, b, low, high);
        // The corner pixel takes the tint of the first arm's pixel nearest the centre.
        addSurface(quads, normal, pixel, a.m_122421_() == Direction.AxisDirection.POSITIVE ? pixels / 2 : pixels / 2 - 1);
    }

    private void addOutsideBridge(List<BakedQuad> quads, Direction normal, Direction side, boolean diffusedSurface) {
        // remaining is the positive direction of the axis that neither normal nor side uses, so
        // start..end spans the strip width across the edge.
        Direction remaining = remainingAxis(normal, side);
        double start = diffusedSurface ? 6.0 : 6.2;
        double end = diffusedSurface ? 10.0 : 9.8;

        // Backing box reaching past the block edge towards the neighbouring face.
        double[] backing = new double[]{0, 0, 0, 16, 16, 16};
        // The backing is 2 deep from the mounting side and reaches 2 units past the block boundary
        // on the side axis.
        setSurfaceDepth(backing, normal, 2.0);
        setBeyondEdge(backing, side, 2.0);
        setDirectedRange(backing, remaining, start, end);
        addBox(quads, backing, baseSprite, -1);

        // Lit surfaces of the bridge, facing both the surface normal and the edge side.
        double[] lenses = new double[]{0, 0, 0, 16, 16, 16};
        // The lens box is 0.5 deeper and reaches 0.5 further than the backing, so its two lit
        // faces sit just outside the backing's faces.
        setSurfaceDepth(lenses, normal, 2.5);
        setBeyondEdge(lenses, side, 2.5);
        setDirectedRange(lenses, remaining, start, end);
        // These match the outermost strip pixel on that edge: pixels - 1 on a positive arm (7 with
        // pixels = 8), 0 on a negative one.
        int tint = side.m_122421_() == Direction.AxisDirection.POSITIVE ? pixels - 1 : 0;
        addSurface(quads, normal, lenses, tint);
        addSurface(quads, side, lenses, tint);
    }

    private void buildPanel(List<BakedQuad> quads, Direction direction, boolean diffusedSurface) {
        // The panel ignores the pixels field and always bakes 16 tiles over a full-face backing.
        addBox(quads, faceBox(direction, 0, 16, 0, 16, false), baseSprite, -1);
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 4; column++) {
                double[] u = tileRange(column, diffusedSurface);
                double[] v = tileRange(row, diffusedSurface);
                // Tints run row-major from 0 to 15; for example, row 2, column 1 gets tint 9,
                // covering u 4.2..7.8 and v 8.2..11.8 when not diffused.
                addSurface(quads, direction, faceBox(direction, u[0], u[1], v[0], v[1], true), row * 4 + column);
            }
        }
    }

    private void addBacking(List<BakedQuad> quads, Direction surface, @Nullable Direction arm) {
        // A null arm gives the 4x4 centre square at 6..10. An arm replaces its own axis with
        // 10..16 (positive) or 0..6 (negative) and keeps 6..10 across, so the centre and arms tile
        // a cross. Arms tangents[0] and [2] lie on the v axis.
        double u0 = 6, u1 = 10, v0 = 6, v1 = 10;
        if (arm != null) {
            Direction[] tangents = SurfaceTopology.tangents(surface);
            boolean firstAxis = arm == tangents[0] || arm == tangents[2];
            double[] range = arm.m_122421_() == Direction.AxisDirection.POSITIVE ? new double[]{10, 16} : new double[]{0, 6};
            if (firstAxis) { v0 = range[0]; v1 = range[1]; } else { u0 = range[0]; u1 = range[1]; }
        }
        addBox(quads, faceBox(surface, u0, u1, v0, v1, false), baseSprite, -1);
    }

    private void addStripPixels(List<BakedQuad> quads, Direction surface, Direction arm, boolean diffusedSurface) {
        Direction[] tangents = SurfaceTopology.tangents(surface);
        boolean firstAxis = arm == tangents[0] || arm == tangents[2];
        boolean outward = arm.m_122421_() == Direction.AxisDirection.POSITIVE;
        // Each arm holds pixels / 2 cells spread over 8 units; pixels = 0 gives count 0, so the
        // loop never runs. With pixels = 8, the negative arm holds tints 0-3 over 0..8 and the
        // positive arm tints 4-7 over 8..16, so tints rise with the world coordinate.
        int count = Math.max(0, pixels / 2);

        for (int pixel = 0; pixel < count; pixel++) {
            double cell = 8.0 / count;
            int along = outward ? pixel + count : pixel;
            // For string lights the pixel shrinks to about 2.5 long with at least 0.5 trimmed from
            // each end; a 2-unit cell gives (2-2.5)/2 = -0.25, so the inset becomes 0.5 and the
            // pixel is 1.0 long. Otherwise diffused pixels touch and plain ones keep a 0.2 gap.
            double inset = stringLights ? Math.max(0.5, (cell - 2.5) / 2.0)
                    : diffusedSurface ? 0.0 : 0.2;
            double start = along * cell + inset;
            double end = (along + 1) * cell - inset;
            // The width across the arm is 2.5 for string lights, the full 6..10 when diffused, and
            // 6.2..9.8 otherwise.
            double wide0 = stringLights ? 6.75 : diffusedSurface ? 6.0 : 6.2;
            double wide1 = stringLights ? 9.25 : diffusedSurface ? 10.0 : 9.8;
            double u0 = firstAxis ? wide0 : start, u1 = firstAxis ? wide1 : end;
            double v0 = firstAxis ? start : wide0, v1 = firstAxis ? end : wide1;
            addSurface(quads, surface, faceBox(surface, u0, u1, v0, v1, true), (outward ? count : 0) + pixel);
        }
    }

    /**
     * u runs along tangents[1]/[3] and v along tangents[2], each toward +x, +y or +z, so face
     * coordinates grow with the world's on every face. Backing is 2.0 deep from the mounting
     * side, and emitting surfaces sit 0.5 above it.
     */
    private double[] faceBox(Direction surface, double u0, double u1, double v0, double v1, boolean emitting) {
        Direction[] tangents = SurfaceTopology.tangents(surface);
        Direction uAxis = tangents[1].m_122421_() == Direction.AxisDirection.POSITIVE ? tangents[1] : tangents[3];
        Direction vAxis = tangents[2];
        double[] min = new double[]{0, 0, 0}, max = new double[]{16, 16, 16};
        setDirectedRange(min, max, uAxis, u0, u1);
        setDirectedRange(min, max, vAxis, v0, v1);
        // Along the normal, a positive face puts the backing at 0..2 and the emitting layer at
        // 2..2.5; a negative face mirrors these to 14..16 and 13.5..14. The result is packed as
        // min x, y, z then max x, y, z, the layout every helper below uses.
        int normalAxis = surface.m_122434_().ordinal();
        if (surface.m_122421_() == Direction.AxisDirection.POSITIVE) {
            min[normalAxis] = emitting ? 2.0 : 0.0;
            max[normalAxis] = emitting ? 2.5 : 2.0;
        } else {
            min[normalAxis] = emitting ? 13.5 : 14.0;
            max[normalAxis] = emitting ? 14.0 : 16.0;
        }
        return new double[]{min[0], min[1], min[2], max[0], max[1], max[2]};
    }

    /**
     * A negative direction measures the range from the far side, so 10..16 becomes 0..6. This
     * overload fills separate min and max arrays, while the packed overload below writes the max
     * at axis + 3.
     */
    private static void setDirectedRange(double[] min, double[] max, Direction direction, double start, double end) {
        int axis = direction.m_122434_().ordinal();
        if (direction.m_122421_() == Direction.AxisDirection.POSITIVE) {
            min[axis] = start;
            max[axis] = end;
        } else {
            min[axis] = 16 - end;
            max[axis] = 16 - start;
        }
    }

    private static void setDirectedRange(double[] packed, Direction direction, double start, double end) {
        int axis = direction.m_122434_().ordinal();
        if (direction.m_122421_() == Direction.AxisDirection.POSITIVE) {
            packed[axis] = start;
            packed[axis + 3] = end;
        } else {
            packed[axis] = 16 - end;
            packed[axis + 3] = 16 - start;
        }
    }

    /**
     * Same depth rule as faceBox, but with any depth: 0..depth on a positive face, 16-depth..16 on
     * a negative one.
     */
    private static void setSurfaceDepth(double[] packed, Direction surface, double depth) {
        int axis = surface.m_122434_().ordinal();
        if (surface.m_122421_() == Direction.AxisDirection.POSITIVE) {
            packed[axis] = 0;
            packed[axis + 3] = depth;
        } else {
            packed[axis] = 16 - depth;
            packed[axis + 3] = 16;
        }
    }

    /**
     * Places the range outside the block; a reach of 2 gives 16..18 on a positive side and -2..0
     * on a negative side.
     */
    private static void setBeyondEdge(double[] packed, Direction side, double reach) {
        int axis = side.m_122434_().ordinal();
        if (side.m_122421_() == Direction.AxisDirection.POSITIVE) {
            packed[axis] = 16;
            packed[axis + 3] = 16 + reach;
        } else {
            packed[axis] = -reach;
            packed[axis + 3] = 0;
        }
    }

    private static Direction remainingAxis(Direction first, Direction second) {
        for (Direction.Axis axis : Direction.Axis.values()) {
            if (axis != first.m_122434_() && axis != second.m_122434_()) {
                return Direction.m_122387_(axis, Direction.AxisDirection.POSITIVE);
            }
        }
        throw new IllegalArgumentException("Surface bridge directions must be perpendicular");
    }

    /**
     * Tiles are 4 units wide, with a 0.2 gap on each end unless diffused; index 3 non-diffused
     * gives 12.2..15.8.
     */
    private static double[] tileRange(int index, boolean diffusedSurface) {
        double start = index * 4.0 + (diffusedSurface ? 0.0 : 0.2);
        double end = index * 4.0 + (diffusedSurface ? 4.0 : 3.8);
        return new double[]{start, end};
    }

    /**
     * Every one of the six faces of the box is baked with the same sprite and tint; the callers
     * pass -1 for backing.
     */
    private void addBox(List<BakedQuad> quads, double[] box, TextureAtlasSprite sprite, int tint) {
        for (Direction face : Direction.values()) quads.add(bake(box, sprite, tint, face));
    }

    /**
     * Adds a single face on pixelSprite, carrying the pixel's tint index.
     */
    private void addSurface(List<BakedQuad> quads, Direction face, double[] box, int tint) {
        quads.add(bake(box, pixelSprite, tint, face));
    }

    /**
     * Each face maps the full 0..16 UV range of the sprite with rotation 0 and is baked through
     * this model's modelState.
     */
    private BakedQuad bake(double[] box, TextureAtlasSprite sprite, int tintIndex, Direction face) {
        return BAKERY.m_111600_(new Vector3f((float) box[0], (float) box[1], (float) box[2]),
                new Vector3f((float) box[3], (float) box[4], (float) box[5]),
                new BlockElementFace(null, tintIndex, "", new BlockFaceUV(new float[]{0, 0, 16, 16}, 0)),
                sprite, face, modelState, null, false, new ResourceLocation("teldezo", "generated_surface_fixture"));
    }

    @Override public boolean m_7541_() { return false; }
    @Override public boolean m_7539_() { return true; }
    @Override public boolean m_7547_() { return true; }
    @Override public boolean m_7521_() { return false; }
    @Override public TextureAtlasSprite m_6160_() { return baseSprite; }
    @Override public ItemTransforms m_7442_() { return transforms; }
    @Override public ItemOverrides m_7343_() { return overrides; }

    /**
     * all is in build order; backing and pixels are its two filtered subsets.
     */
    private record RenderParts(List<BakedQuad> all, List<BakedQuad> backing, List<BakedQuad> pixels) {}
}
