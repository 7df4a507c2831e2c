// Plain stand-in for NeoForge: the capability providers registered by mods and the lookup the level calls.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Level.getCapability(cap, pos, context) calls {@link #lookup}. Block providers (by block) are
 * asked first, then block-entity providers (by the block entity's type); the first non-null answer
 * wins. A block-entity provider needs a live block entity at the position.
 */
public final class HostCapabilities {
    private record BlockEntry(BlockCapability<?, ?> capability, Block block, IBlockCapabilityProvider<?, ?> provider) {
    }

    private record EntityEntry(BlockCapability<?, ?> capability, BlockEntityType<?> type, ICapabilityProvider<?, ?, ?> provider) {
    }

    private static final List<BlockEntry> BLOCKS = new ArrayList<>();
    private static final List<EntityEntry> ENTITIES = new ArrayList<>();

    static void registerBlockEntity(BlockCapability<?, ?> capability, BlockEntityType<?> type, ICapabilityProvider<?, ?, ?> provider) {
        ENTITIES.add(new EntityEntry(capability, type, provider));
    }

    /** state and blockEntity may be null: they are then read from the level. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T, C> T lookup(Level level, BlockPos pos, BlockState state, BlockEntity blockEntity,
            BlockCapability<T, C> capability, C context) {
        if (state == null) {
            state = level.getBlockState(pos);
        }
        for (BlockEntry entry : BLOCKS) {
            if (entry.capability() == capability && entry.block() == state.getBlock()) {
                if (blockEntity == null) {
                    blockEntity = level.getBlockEntity(pos);
                }
                Object found = ((IBlockCapabilityProvider) entry.provider()).getCapability(level, pos, state, blockEntity, context);
                if (found != null) {
                    return (T) found;
                }
            }
        }
        if (blockEntity == null) {
            blockEntity = level.getBlockEntity(pos);
        }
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

    /** For the runner's summary: capability name -> registered block-entity types and blocks. */
    public static Map<String, List<Object>> registered() {
        Map<String, List<Object>> map = new LinkedHashMap<>();
        for (EntityEntry entry : ENTITIES) {
            map.computeIfAbsent(String.valueOf(entry.capability().name()), ignored -> new ArrayList<>()).add(entry.type());
        }
        for (BlockEntry entry : BLOCKS) {
            map.computeIfAbsent(String.valueOf(entry.capability().name()), ignored -> new ArrayList<>()).add(entry.block());
        }
        return Collections.unmodifiableMap(map);
    }
}
