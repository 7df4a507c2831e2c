// Plain stand-in for Minecraft: a chunk column position with its packed long form.
package net.minecraft.world.level;


public final class ChunkPos {
    public final int x;
    public final int z;

    public ChunkPos(int x, int z) { this.x = x; this.z = z; }

    public static long asLong(int x, int z) { return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32; }
    public static int getX(long packed) { return (int) (packed & 0xFFFFFFFFL); }
    public static int getZ(long packed) { return (int) (packed >>> 32 & 0xFFFFFFFFL); }

    public long pack() { return asLong(x, z); }
    public int getMinBlockX() { return x << 4; }
    public int getMinBlockZ() { return z << 4; }

    @Override public boolean equals(Object o) { return o instanceof ChunkPos c && c.x == x && c.z == z; }
    /**
     * This stub hashes the packed long. Minecraft's ChunkPos mixes x and z with its own formula.
     */
    @Override public int hashCode() { return Long.hashCode(pack()); }
    @Override public String toString() { return "[" + x + ", " + z + "]"; }
}
