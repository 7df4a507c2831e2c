// Plain stand-in for NeoForge: the capability providers registered by mods and the lookup the level calls.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Level.getCapability(cap, pos, context) calls {@link #lookup}: the block-entity providers (by the
 * block entity's type) are asked in turn; the first non-null answer wins. A provider needs a live
 * block entity at the position.
 */
public final class HostCapabilities {
    private record EntityEntry(BlockCapability<?, ?> capability, BlockEntityType<?> type, ICapabilityProvider<?, ?, ?> provider) {
    }

    private static final List<EntityEntry> ENTITIES = new ArrayList<>();

    static void registerBlockEntity(BlockCapability<?, ?> capability, BlockEntityType<?> type, ICapabilityProvider<?, ?, ?> provider) {
        ENTITIES.add(new EntityEntry(capability, type, provider));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T, C> T lookup(Level level, BlockPos pos, BlockCapability<T, C> capability, C context) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity == null || blockEntity.isRemoved()) {
            return null;
        }
        for (EntityEntry entry : ENTITIES) {
            if (entry.capability() == capability && entry.type() == blockEntity.getType()) {
                Object found = ((ICapabilityProvider) entry.provider()).getCapability(blockEntity, context);
                if (found != null) {
                    return (T) found;
                }
            }
        }
        return null;
    }

    /** For the runner's summary: capability name -> registered block-entity types. */
    public static Map<String, List<Object>> registered() {
        Map<String, List<Object>> map = new LinkedHashMap<>();
        for (EntityEntry entry : ENTITIES) {
            map.computeIfAbsent(String.valueOf(entry.capability().name()), ignored -> new ArrayList<>()).add(entry.type());
        }
        return Collections.unmodifiableMap(map);
    }
}
