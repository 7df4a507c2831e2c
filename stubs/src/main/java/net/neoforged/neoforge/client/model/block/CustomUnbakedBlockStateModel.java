// Plain stand-in for NeoForge: a block-state model type a mod reads from blockstate files through its own MapCodec.
package net.neoforged.neoforge.client.model.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvableModel;

public interface CustomUnbakedBlockStateModel extends ResolvableModel {
    BlockStateModel bake(ModelBaker baker);

    MapCodec<? extends CustomUnbakedBlockStateModel> codec();
}
