// Plain stand-in for Minecraft: a block's map colour.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor GRASS = new MapColor(1, 0x7FB238);
    public static final MapColor FIRE = new MapColor(4, 0xFF0000);
    public static final MapColor METAL = new MapColor(6, 0xA7A7A7);
    public static final MapColor DIRT = new MapColor(10, 0x976D4D);
    public static final MapColor STONE = new MapColor(11, 0x707070);
    public static final MapColor WOOD = new MapColor(13, 0x8F7748);
    public static final MapColor COLOR_ORANGE = new MapColor(15, 0xD87F33);
    public static final MapColor COLOR_GRAY = new MapColor(21, 0x4C4C4C);
    public static final MapColor COLOR_BLACK = new MapColor(29, 0x191919);

    public final int id;
    public final int col;

    /**
     * Unlike Minecraft's constructor, this one neither checks that the id is within 0 to 63 nor
     * records the colour in a table indexed by id.
     */
    private MapColor(int id, int col) { this.id = id; this.col = col; }
}
