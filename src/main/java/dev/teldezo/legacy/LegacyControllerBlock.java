/*
 * Defines a controller block with a fixed tier and mode. Each placement gets its own
 * LegacyControllerTileEntity, and a right-click opens the controller GUI at the block's
 * coordinates through LegacyGuiHandler.
 */
package dev.teldezo.legacy;

import dev.teldezo.domain.network.ControllerMode;
import dev.teldezo.domain.network.ControllerTier;

import net.minecraft.block.BlockContainer;
import net.minecraft.block.SoundType;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumBlockRenderType;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

final class LegacyControllerBlock extends BlockContainer implements LegacyNetworkConnectable {
    private final ControllerTier tier;
    private final ControllerMode mode;

    /**
     * Plain tier controllers use STANDARD mode; the special controllers pass their mode
     * explicitly.
     */
    LegacyControllerBlock(ControllerTier tier) {
        this(tier, ControllerMode.STANDARD);
    }

    LegacyControllerBlock(ControllerTier tier, ControllerMode mode) {
        super(Material.field_151573_f);
        this.tier = tier;
        this.mode = mode;
        func_149711_c(2.5F);
        func_149672_a(SoundType.field_185852_e);
    }

    ControllerTier tier() {
        return tier;
    }

    ControllerMode mode() {
        return mode;
    }

    /**
     * Overridden so the block is drawn from its model, because the BlockContainer default does not
     * render it.
     */
    public EnumBlockRenderType func_149645_b(IBlockState state) {
        return EnumBlockRenderType.MODEL;
    }

    /**
     * The meta argument is ignored, so every controller tier gets the same tile entity class.
     */
    public TileEntity func_149915_a(World world, int meta) {
        return new LegacyControllerTileEntity();
    }

    public boolean func_180639_a(World world, BlockPos pos, IBlockState state, EntityPlayer player, EnumHand hand, EnumFacing side, float hitX, float hitY, float hitZ) {
        // The controller GUI is opened only when the world flag is false. Returning true on both
        // sides marks the click as handled either way.
        if (!world.field_72995_K) {
            player.openGui(LegacyTeldeZo.INSTANCE, LegacyGuiHandler.CONTROLLER, world, pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p());
        }
        return true;
    }
}
