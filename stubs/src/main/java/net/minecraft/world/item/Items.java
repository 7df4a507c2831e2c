// Plain stand-in for Minecraft: items of the host's vanilla blocks.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Only twelve block items exist in this stub, while Minecraft's Items declares every vanilla item.
 */
public final class Items {
    public static final Item AIR = register(Blocks.AIR);
    public static final Item STONE = register(Blocks.STONE);
    public static final Item COBBLESTONE = register(Blocks.COBBLESTONE);
    public static final Item DIRT = register(Blocks.DIRT);
    public static final Item GRASS_BLOCK = register(Blocks.GRASS_BLOCK);
    public static final Item BEDROCK = register(Blocks.BEDROCK);
    public static final Item OAK_PLANKS = register(Blocks.OAK_PLANKS);
    public static final Item IRON_BLOCK = register(Blocks.IRON_BLOCK);
    public static final Item GLASS = register(Blocks.GLASS);
    public static final Item REDSTONE_BLOCK = register(Blocks.REDSTONE_BLOCK);
    public static final Item LEVER = register(Blocks.LEVER);
    public static final Item REDSTONE_LAMP = register(Blocks.REDSTONE_LAMP);

    private static Item register(Block block) {
        Item item = new BlockItem(block, new Item.Properties());
        Item.hostRegister(block.hostId(), item);
        return item;
    }

    public static void hostBootstrap() {}
}
