// Plain stand-in for Minecraft: the few vanilla blocks the host world and runner use.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air()));
    public static final Block STONE = register("stone", new Block(Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Properties.of().mapColor(MapColor.STONE).strength(2.0F, 6.0F)));
    public static final Block DIRT = register("dirt", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL)));
    /**
     * A plain Block in this stub, unlike Minecraft's grass block class, so it has no snowy state
     * and does not spread.
     */
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().mapColor(MapColor.GRASS).strength(0.6F).sound(SoundType.GRASS)));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().mapColor(MapColor.STONE).strength(-1.0F, 3600000.0F)));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(Properties.of().mapColor(MapColor.WOOD).strength(2.0F, 3.0F).sound(SoundType.WOOD)));
    public static final Block IRON_BLOCK = register("iron_block", new Block(Properties.of().mapColor(MapColor.METAL).strength(5.0F, 6.0F).sound(SoundType.METAL)));
    /**
     * A plain Block here; Minecraft uses a transparent block class for glass.
     */
    public static final Block GLASS = register("glass", new Block(Properties.of().strength(0.3F).sound(SoundType.GLASS).noOcclusion()));
    public static final Block REDSTONE_BLOCK = register("redstone_block", new PoweredBlock(Properties.of().mapColor(MapColor.FIRE).strength(5.0F, 6.0F).sound(SoundType.METAL).isRedstoneConductor(false)));
    public static final Block LEVER = register("lever", new LeverBlock(Properties.of().noCollision().strength(0.5F)));
    public static final Block REDSTONE_LAMP = register("redstone_lamp", new RedstoneLampBlock(Properties.of().strength(0.3F).sound(SoundType.GLASS)));

    private static Block register(String path, Block block) {
        Block.hostRegister("minecraft:" + path, block);
        return block;
    }

    /** Makes sure the class (and so every vanilla block) is initialised. */
    public static void hostBootstrap() {}
}
