// Plain stand-in for NeoForge: mod-bus event registering custom block-state model types by id (kept in HostClientRegistry).
package net.neoforged.neoforge.client.event;

import com.mojang.serialization.MapCodec;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.HostClientRegistry;
import net.neoforged.neoforge.client.model.block.CustomUnbakedBlockStateModel;

public class RegisterBlockStateModels extends Event implements IModBusEvent {
    public void registerModel(Identifier id, MapCodec<? extends CustomUnbakedBlockStateModel> codec) {
        HostClientRegistry.hostAddBlockStateModelType(id, codec);
    }
}
