// Plain stand-in for Minecraft: a block's sound group (a named marker in the host).
package net.minecraft.world.level.block;

public final class SoundType {
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType WOOD = new SoundType("wood");
    public static final SoundType GRAVEL = new SoundType("gravel");
    public static final SoundType GRASS = new SoundType("grass");
    public static final SoundType METAL = new SoundType("metal");
    public static final SoundType GLASS = new SoundType("glass");
    public static final SoundType LANTERN = new SoundType("lantern");
    public static final SoundType COPPER = new SoundType("copper");

    /**
     * Only a name; Minecraft's sound type also holds volume, pitch and sounds.
     */
    private final String name;

    public SoundType(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
