// Plain stand-in for Minecraft: 16-block section coordinates and their packed-long form.
package net.minecraft.core;

public class SectionPos extends Vec3i {
    public static final int SECTION_BITS = 4, SECTION_SIZE = 16, SECTION_MASK = 15;
    // 22 bits x, 22 bits z, 20 bits y: x in the top bits, then z, then y.
    private static final int XZ_BITS = 22, Y_BITS = 20;
    private static final long XZ_MASK = (1L << XZ_BITS) - 1, Y_MASK = (1L << Y_BITS) - 1;
    private static final int Z_SHIFT = Y_BITS, X_SHIFT = Y_BITS + XZ_BITS;

    SectionPos(int x, int y, int z) { super(x, y, z); }

    public static SectionPos of(int x, int y, int z) { return new SectionPos(x, y, z); }
    public static SectionPos of(BlockPos pos) { return new SectionPos(blockToSectionCoord(pos.getX()), blockToSectionCoord(pos.getY()), blockToSectionCoord(pos.getZ())); }
    public static SectionPos of(long packed) { return new SectionPos(x(packed), y(packed), z(packed)); }

    public static int blockToSectionCoord(int block) { return block >> SECTION_BITS; }
    public static int blockToSectionCoord(double block) { return (int) Math.floor(block) >> SECTION_BITS; }
    public static int sectionRelative(int block) { return block & SECTION_MASK; }
    public static int sectionToBlockCoord(int section) { return section << SECTION_BITS; }
    public static int sectionToBlockCoord(int section, int offset) { return (section << SECTION_BITS) + offset; }

    public static long asLong(int x, int y, int z) { return ((x & XZ_MASK) << X_SHIFT) | ((z & XZ_MASK) << Z_SHIFT) | (y & Y_MASK); }
    public static long asLong(BlockPos pos) { return asLong(blockToSectionCoord(pos.getX()), blockToSectionCoord(pos.getY()), blockToSectionCoord(pos.getZ())); }
    public static long blockToSection(long blockPacked) { return asLong(blockToSectionCoord(BlockPos.getX(blockPacked)), blockToSectionCoord(BlockPos.getY(blockPacked)), blockToSectionCoord(BlockPos.getZ(blockPacked))); }
    public static int x(long packed) { return (int) (packed << (64 - X_SHIFT - XZ_BITS) >> (64 - XZ_BITS)); }
    public static int y(long packed) { return (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS)); }
    public static int z(long packed) { return (int) (packed << (64 - Z_SHIFT - XZ_BITS) >> (64 - XZ_BITS)); }

    public int x() { return getX(); }
    public int y() { return getY(); }
    public int z() { return getZ(); }
    public long asLong() { return asLong(getX(), getY(), getZ()); }
    public int minBlockX() { return sectionToBlockCoord(getX()); }
    public int minBlockY() { return sectionToBlockCoord(getY()); }
    public int minBlockZ() { return sectionToBlockCoord(getZ()); }
    public int maxBlockX() { return sectionToBlockCoord(getX(), 15); }
    public int maxBlockY() { return sectionToBlockCoord(getY(), 15); }
    public int maxBlockZ() { return sectionToBlockCoord(getZ(), 15); }
    public BlockPos origin() { return new BlockPos(minBlockX(), minBlockY(), minBlockZ()); }
    public BlockPos center() { return origin().offset(8, 8, 8); }
    public SectionPos offset(int dx, int dy, int dz) { return new SectionPos(getX() + dx, getY() + dy, getZ() + dz); }
}
