// Plain stand-in for Minecraft: a block type with its state definition, update flags and host id table.
package net.minecraft.world.level.block;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.HostIO;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_IMMEDIATE = 8;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_MOVE_BY_PISTON = 64;
    public static final int UPDATE_SKIP_BLOCK_ENTITY_SIDEEFFECTS = 256;
    public static final int UPDATE_ALL = UPDATE_NEIGHBORS | UPDATE_CLIENTS;
    public static final int UPDATE_ALL_IMMEDIATE = UPDATE_ALL | UPDATE_IMMEDIATE;

    private static final Map<String, Block> BY_ID = new LinkedHashMap<>();

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;
    private String hostId;
    Item item;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        stateDefinition = builder.create(BlockState::new);
        registerDefaultState(stateDefinition.any());
        if (properties.id() != null) hostRegister(HostIO.keyId(properties.id()), this);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        // Returns null in this stub, where Minecraft's Block returns a codec built with
        // simpleCodec.
        return null;
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) { this.defaultBlockState = state; }

    public final BlockState defaultBlockState() { return defaultBlockState; }

    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }

    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) { return defaultBlockState(); }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
    }

    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) { return state; }

    public void destroy(net.minecraft.world.level.LevelAccessor level, BlockPos pos, BlockState state) {
    }

    /** Position-aware light emission (NeoForge hook); defaults to the properties' lightLevel function. */
    public int getLightEmission(BlockState state, BlockGetter level, BlockPos pos) {
        return properties.getLightEmission().applyAsInt(state);
    }

    /** What breaking the block drops in the host: its own item, unless it has none. */
    public java.util.List<ItemStack> hostDrops(BlockState state) {
        Item own = asItem();
        return own == null || properties.hasNoLootTable() || state.isAir() ? java.util.List.of() : java.util.List.of(new ItemStack(own));
    }

    /**
     * Can return null here when no item was set; Minecraft looks the item up from the block and
     * falls back to air.
     */
    @Override
    public Item asItem() { return item; }

    /** Called by BlockItem so asItem() finds the item. */
    public void hostSetItem(Item item) { if (this.item == null) this.item = item; }

    public String getDescriptionId() {
        String id = hostId();
        int colon = id.indexOf(':');
        return "block." + (colon < 0 ? "minecraft." + id : id.substring(0, colon) + "." + id.substring(colon + 1).replace('/', '.'));
    }

    /** The block's id ("namespace:path"), or a class-based name before registration. */
    public String hostId() {
        if (hostId == null) {
            String found = HostIO.registryId(this);
            if (found != null) hostRegister(found, this);
        }
        return hostId != null ? hostId : "unregistered:" + getClass().getSimpleName().toLowerCase();
    }

    public static void hostRegister(String id, Block block) {
        block.hostId = id;
        BY_ID.put(id, block);
    }

    @Nullable
    public static Block hostById(String id) {
        Block block = BY_ID.get(id.contains(":") ? id : "minecraft:" + id);
        if (block == null) {
            HostIO.registryScan();
            block = BY_ID.get(id.contains(":") ? id : "minecraft:" + id);
        }
        return block;
    }

    public static Collection<Block> hostAll() { HostIO.registryScan(); return BY_ID.values(); }

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.box(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    /** True when the block at pos offers a solid centre on the given face (full, occluding blocks in the host). */
    public static boolean canSupportCenter(LevelReader level, BlockPos pos, Direction face) {
        // The face argument is ignored and any solid state counts, where Minecraft tests the
        // block's face shape for a sturdy centre.
        return level.getBlockState(pos).isSolid();
    }

    /** Drops the stack at the block (kept in the level's drop list; the runner prints it). */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // Hands the stack to the level at the exact block centre, where Minecraft spawns an item
        // entity with a small random offset.
        if (!level.isClientSide() && !stack.isEmpty()) level.hostDrop(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos) {
        if (level.isClientSide()) return;
        // Drops one of the block's own item, where Minecraft rolls the block's loot table.
        for (ItemStack stack : state.getBlock().hostDrops(state)) popResource(level, pos, stack);
    }

    @Override
    public String toString() { return "Block{" + hostId() + "}"; }
}
