/*
 * A base block for network pieces that marks subclasses as LegacyNetworkConnectable and gives them
 * hardness 1.5 and one shared sound.
 */
package dev.teldezo.legacy;

import net.minecraft.block.Block;
import net.minecraft.block.SoundType;
import net.minecraft.block.material.Material;

class LegacyNetworkBlock extends Block implements LegacyNetworkConnectable
{
    LegacyNetworkBlock(Material material)
    {
        super(material);
        func_149711_c(1.5f);
        func_149672_a(SoundType.field_185852_e);
    }
}
