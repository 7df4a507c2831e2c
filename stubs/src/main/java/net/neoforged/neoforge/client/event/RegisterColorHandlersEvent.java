// Plain stand-in for NeoForge: mod-bus events registering block tint sources (kept in HostClientRegistry).
package net.neoforged.neoforge.client.event;

import java.util.List;

import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.HostClientRegistry;

public abstract class RegisterColorHandlersEvent extends Event implements IModBusEvent {
    /** Each block gets the list, indexed by the tint index of its quads. */
    public static class BlockTintSources extends RegisterColorHandlersEvent {
        public void register(List<BlockTintSource> sources, Block... blocks) {
            for (Block block : blocks) {
                HostClientRegistry.hostAddTintSources(block, sources);
            }
        }
    }
}
