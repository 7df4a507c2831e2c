// Plain stand-in for Minecraft: the six block faces with their axes, steps and rotations.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3f;

public enum Direction implements StringRepresentable {
    DOWN(0, 1, -1, "down", AxisDirection.NEGATIVE, Axis.Y, 0, -1, 0),
    UP(1, 0, -1, "up", AxisDirection.POSITIVE, Axis.Y, 0, 1, 0),
    NORTH(2, 3, 2, "north", AxisDirection.NEGATIVE, Axis.Z, 0, 0, -1),
    SOUTH(3, 2, 0, "south", AxisDirection.POSITIVE, Axis.Z, 0, 0, 1),
    WEST(4, 5, 1, "west", AxisDirection.NEGATIVE, Axis.X, -1, 0, 0),
    EAST(5, 4, 3, "east", AxisDirection.POSITIVE, Axis.X, 1, 0, 0);

    public static final Codec<Direction> CODEC = StringRepresentable.fromEnum(Direction::values);
    public static final StreamCodec<ByteBuf, Direction> STREAM_CODEC = ByteBufCodecs.VAR_INT.map(Direction::from3DDataValue, Direction::get3DDataValue);
    private static final Direction[] BY_3D = values();
    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

    private final int data3d;
    private final int oppositeIndex;
    private final int data2d;
    private final String name;
    private final AxisDirection axisDirection;
    private final Axis axis;
    private final Vec3i normal;
    private final Vec3 unitVec3;

    Direction(int data3d, int oppositeIndex, int data2d, String name, AxisDirection axisDirection, Axis axis, int sx, int sy, int sz) {
        this.data3d = data3d;
        this.oppositeIndex = oppositeIndex;
        this.data2d = data2d;
        this.name = name;
        this.axisDirection = axisDirection;
        this.axis = axis;
        this.normal = new Vec3i(sx, sy, sz);
        this.unitVec3 = new Vec3(sx, sy, sz);
    }

    public int get3DDataValue() { return data3d; }
    public int get2DDataValue() { return data2d; }
    public AxisDirection getAxisDirection() { return axisDirection; }
    public Axis getAxis() { return axis; }
    public Direction getOpposite() { return BY_3D[oppositeIndex]; }
    public int getStepX() { return normal.getX(); }
    public int getStepY() { return normal.getY(); }
    public int getStepZ() { return normal.getZ(); }
    public Vec3i getUnitVec3i() { return normal; }
    public Vec3i getNormal() { return normal; }
    public Vec3 getUnitVec3() { return unitVec3; }
    public Vector3f step() { return new Vector3f(getStepX(), getStepY(), getStepZ()); }
    public String getName() { return name; }
    @Override public String getSerializedName() { return name; }
    public float toYRot() { return (data2d & 3) * 90.0F; }
    public boolean isHorizontal() { return axis.isHorizontal(); }
    public boolean isVertical() { return axis.isVertical(); }

    /** Clockwise seen from above, around the Y axis. */
    public Direction getClockWise() {
        return switch (this) {
            case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }
    public Direction getCounterClockWise() {
        return switch (this) {
            case NORTH -> WEST; case WEST -> SOUTH; case SOUTH -> EAST; case EAST -> NORTH;
            default -> throw new IllegalStateException("Unable to get CCW facing of " + this);
        };
    }
    public Direction getClockWise(Axis around) {
        return switch (around) {
            case X -> this == WEST || this == EAST ? this : switch (this) { case NORTH -> DOWN; case DOWN -> SOUTH; case SOUTH -> UP; default -> NORTH; };
            case Y -> this == UP || this == DOWN ? this : getClockWise();
            case Z -> this == NORTH || this == SOUTH ? this : switch (this) { case EAST -> DOWN; case DOWN -> WEST; case WEST -> UP; default -> EAST; };
        };
    }
    public Direction getCounterClockWise(Axis around) { return getClockWise(around).getClockWise(around).getClockWise(around); }

    public static Direction from3DDataValue(int v) { return BY_3D[Math.floorMod(v, 6)]; }
    public static Direction from2DDataValue(int v) { return BY_2D[Math.floorMod(v, 4)]; }
    public static Direction fromYRot(double yRot) { return from2DDataValue((int) Math.floor(yRot / 90.0 + 0.5) & 3); }
    public static Direction byName(String name) {
        for (Direction d : BY_3D) if (d.name.equals(name)) return d;
        return null;
    }
    public static Direction fromAxisAndDirection(Axis axis, AxisDirection dir) {
        return switch (axis) {
            case X -> dir == AxisDirection.POSITIVE ? EAST : WEST;
            case Y -> dir == AxisDirection.POSITIVE ? UP : DOWN;
            case Z -> dir == AxisDirection.POSITIVE ? SOUTH : NORTH;
        };
    }
    public static Direction get(AxisDirection dir, Axis axis) { return fromAxisAndDirection(axis, dir); }
    public static Direction getNearest(double x, double y, double z) {
        Direction best = NORTH;
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction d : BY_3D) {
            double dot = x * d.getStepX() + y * d.getStepY() + z * d.getStepZ();
            if (dot > bestDot) { bestDot = dot; best = d; }
        }
        return best;
    }
    public static Direction getNearest(Vec3 v) { return getNearest(v.x, v.y, v.z); }
    public static Direction getApproximateNearest(double x, double y, double z) { return getNearest(x, y, z); }
    public static Stream<Direction> stream() { return Arrays.stream(BY_3D); }
    public static Direction getRandom(RandomSource random) { return BY_3D[random.nextInt(6)]; }

    @Override public String toString() { return name; }

    public enum Axis implements StringRepresentable, Predicate<Direction> {
        X("x"), Y("y"), Z("z");

        public static final Axis[] VALUES = values();
        public static final Codec<Axis> CODEC = StringRepresentable.fromEnum(Axis::values);
        private final String name;

        Axis(String name) { this.name = name; }
        public String getName() { return name; }
        @Override public String getSerializedName() { return name; }
        public boolean isVertical() { return this == Y; }
        public boolean isHorizontal() { return this != Y; }
        public int choose(int x, int y, int z) { return this == X ? x : this == Y ? y : z; }
        public double choose(double x, double y, double z) { return this == X ? x : this == Y ? y : z; }
        public boolean choose(boolean x, boolean y, boolean z) { return this == X ? x : this == Y ? y : z; }
        public Direction getPositive() { return fromAxisAndDirection(this, AxisDirection.POSITIVE); }
        public Direction getNegative() { return fromAxisAndDirection(this, AxisDirection.NEGATIVE); }
        public Direction[] getDirections() { return new Direction[] {getPositive(), getNegative()}; }
        public Plane getPlane() { return this == Y ? Plane.VERTICAL : Plane.HORIZONTAL; }
        public static Axis byName(String name) { for (Axis a : VALUES) if (a.name.equals(name)) return a; return null; }
        @Override public boolean test(Direction d) { return d != null && d.getAxis() == this; }
        @Override public String toString() { return name; }
    }

    public enum AxisDirection {
        POSITIVE(1, "Towards positive"), NEGATIVE(-1, "Towards negative");

        private final int step;
        private final String name;
        AxisDirection(int step, String name) { this.step = step; this.name = name; }
        public int getStep() { return step; }
        public String getName() { return name; }
        public AxisDirection opposite() { return this == POSITIVE ? NEGATIVE : POSITIVE; }
        @Override public String toString() { return name; }
    }

    public enum Plane implements Iterable<Direction>, Predicate<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST), VERTICAL(UP, DOWN);

        private final Direction[] faces;
        Plane(Direction... faces) { this.faces = faces; }
        public Direction getRandomDirection(RandomSource random) { return faces[random.nextInt(faces.length)]; }
        public Stream<Direction> stream() { return Arrays.stream(faces); }
        public int length() { return faces.length; }
        @Override public Iterator<Direction> iterator() { return Arrays.asList(faces).iterator(); }
        @Override public boolean test(Direction d) { return d != null && Arrays.asList(faces).contains(d); }
    }
}
