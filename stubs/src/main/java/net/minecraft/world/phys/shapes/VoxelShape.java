// Plain stand-in for Minecraft: a block shape kept as a union of boxes (block-local coordinates).
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = Collections.unmodifiableList(new ArrayList<>(boxes)); }

    public boolean isEmpty() { return boxes.isEmpty(); }
    public List<AABB> toAabbs() { return boxes; }
    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB b = boxes.get(0);
        for (AABB x : boxes) b = b.minmax(x);
        return b;
    }
    public double min(Direction.Axis axis) { return boxes.isEmpty() ? Double.POSITIVE_INFINITY : bounds().min(axis); }
    public double max(Direction.Axis axis) { return boxes.isEmpty() ? Double.NEGATIVE_INFINITY : bounds().max(axis); }
    public VoxelShape move(double dx, double dy, double dz) { List<AABB> m = new ArrayList<>(); for (AABB b : boxes) m.add(b.move(dx, dy, dz)); return new VoxelShape(m); }
    public VoxelShape move(Vec3 v) { return move(v.x, v.y, v.z); }
    public VoxelShape optimize() { return this; }
    public void forAllBoxes(Shapes.DoubleLineConsumer consumer) { for (AABB b : boxes) consumer.consume(b.minX, b.minY, b.minZ, b.maxX, b.maxY, b.maxZ); }

    /** Ray clip against this shape placed at pos; null when it misses. */
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        AABB.HostHit best = null;
        for (AABB b : boxes) {
            AABB.HostHit h = b.move(pos).hostClip(from, to);
            if (h != null && (best == null || h.t() < best.t())) best = h;
        }
        if (best == null) return null;
        boolean inside = best.t() == 0.0 && boxes.stream().anyMatch(b -> b.move(pos).contains(from));
        return new BlockHitResult(best.location(), best.face(), pos, inside);
    }

    @Override public String toString() { return "VoxelShape" + boxes; }
}
