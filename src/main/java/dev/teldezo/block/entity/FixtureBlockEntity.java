/*
 * Holds per-block state for a light fixture: a UUID, one packed RGB colour per pixel, an enabled
 * flag, a coloured-lighting flag, face and port bitmasks for surface-mounted fixtures, and a
 * packed spotlight pose with client-side interpolation. On the server, frame and colour methods
 * scale input by brightness and write it into the pixel array. The non-transient variants then
 * send a block update and recheck light. Topology methods edit the bitmasks, then sync and refresh
 * surrounding surface fixtures. On the client, update tags and network frames reload state, and a
 * before-and-after comparison decides whether to rerender, recheck light or notify
 * FixtureVisualUpdateDispatcher.
 */
package dev.teldezo.block.entity;

import dev.teldezo.block.FixtureBlock;
import dev.teldezo.block.LedProfileBlock;
import dev.teldezo.block.MountedFixtureBlock;
import dev.teldezo.block.SpotlightBlock;
import dev.teldezo.block.SpotlightKind;
import dev.teldezo.block.SurfaceTopology;
import dev.teldezo.domain.color.RgbColor;
import dev.teldezo.domain.show.SpotAttributes;
import dev.teldezo.registry.ModBlockEntities;

import java.util.Arrays;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

public final class FixtureBlockEntity extends BlockEntity {
    /**
     * A fresh random id exists from construction; loadAdditional replaces it with the stored id
     * when one is present.
     */
    private UUID fixtureId = UUID.randomUUID();
    /**
     * One 0xRRGGBB int per pixel. Its length starts at the block's logicalPixels, grows to 16 when
     * a panel face is added, and is reset to expectedPixels on face removal, pruning and load.
     */
    private int[] colors;
    private boolean networkEnabled;
    private boolean coloredLightingEnabled;
    /**
     * One bit per Direction from SurfaceTopology.faceBit. The add, remove and prune paths keep the
     * panel, diffused and preferred-axis masks within these bits.
     */
    private int surfaceFaces;
    private int panelSurfaceFaces;
    private int diffusedSurfaceFaces;
    private int preferredSurfaceAxes;
    /**
     * A set bit from SurfaceTopology.portBit marks that port as disabled, so zero means every port
     * is enabled.
     */
    private int disabledSurfacePorts;
    /**
     * Starts at -1, which lightLevel never returns (it gives only 0 or 12), so the first server
     * light check always reaches the light engine.
     */
    private int lastCheckedServerLightLevel = -1;
    private long spotState = SpotAttributes.HOME.pack();
    private SpotAttributes spotFrom = SpotAttributes.HOME;
    private SpotAttributes spotTo = SpotAttributes.HOME;
    private long spotStartTick;
    /**
     * Starts at 1 and is never set below 1, so the division in clientSpot never divides by zero.
     */
    private int spotDurationTicks = 1;

    public FixtureBlockEntity(final BlockPos pos, final BlockState state) {
        super(ModBlockEntities.FIXTURE.get(), pos, state);
        // Blocks that are not FixtureBlocks get a single pixel.
        final int size = state.getBlock() instanceof final FixtureBlock fixture
                ? fixture.logicalPixels() : 1;
        colors = new int[size];
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Seeds topology only for a surface fixture that has no faces yet: its primary normal
        // becomes the only face, and it is marked panel or diffused according to the block state.
        if (SurfaceTopology.isSurfaceFixture(getBlockState())
                && surfaceFaces == 0) {
            final Direction primaryFace = SurfaceTopology.primaryNormal(getBlockState());
            surfaceFaces = SurfaceTopology.faceBit(primaryFace);
            panelSurfaceFaces = SurfaceTopology.isPanel(getBlockState())
                    ? surfaceFaces : 0;
            diffusedSurfaceFaces = SurfaceTopology.isDiffused(getBlockState())
                    ? surfaceFaces : 0;
            // A horizontal normal sets its own bit as the preferred axis; up and down leave it at
            // 0.
            preferredSurfaceAxes = defaultPreferredAxis(primaryFace);

            // Only the server pushes the seeded topology; clients learn it from the resulting
            // block update.
            if (!level.isClientSide()) {
                syncTopology();
            }
        }

        if (level != null && level.isClientSide()) {
            FixtureVisualUpdateDispatcher.notifyTopologyChanged(this);
        }
    }

    @Override
    public void setRemoved() {
        // Clients tell the visual dispatcher before the entity is marked removed.
        if (level != null && level.isClientSide()) {
            FixtureVisualUpdateDispatcher.notifyRemoved(this);
        }
        super.setRemoved();
    }

    public int logicalPixels() {
        return colors.length;
    }

    @Nullable
    public SpotlightKind spotlightKind() {
        return getBlockState().getBlock() instanceof final SpotlightBlock spotlight
                ? spotlight.kind() : null;
    }

    public boolean isSpotlight() {
        return getBlockState().getBlock() instanceof SpotlightBlock;
    }

    public long spotState() {
        return spotState;
    }

    /**
     * Only stores the pose and reports whether it changed; it sends nothing and does not mark the
     * entity dirty.
     */
    public boolean applySpotTransient(final long packed) {
        if (spotState == packed) {
            return false;
        }
        spotState = packed;
        return true;
    }

    /**
     * Starts a new interpolation from the pose currently shown (sampled at partial tick 0) to the
     * new target, over intervalTicks clamped to at least 1. It does nothing on the server or
     * without a level.
     */
    public void applyClientSpot(final long packed, final int intervalTicks) {
        if (level == null || !level.isClientSide()) {
            return;
        }
        spotFrom = clientSpot(0.0F);
        spotTo = SpotAttributes.unpack(packed);
        spotState = packed;
        spotStartTick = level.getGameTime();
        spotDurationTicks = Math.max(1, intervalTicks);
    }

    public SpotAttributes clientSpot(final float partialTick) {
        if (level == null) {
            return spotTo;
        }
        // For example, a move that starts at game time 100 over 4 ticks, sampled at time 102 with
        // partial tick 0, gives progress 0.5; from time 104 on, it returns the target exactly.
        final double progress = (level.getGameTime() - spotStartTick + partialTick)
                / spotDurationTicks;
        return progress >= 1.0 ? spotTo : spotFrom.lerp(spotTo, progress);
    }

    /**
     * Blocks other than LED profiles are always addressable; an LED profile is addressable only
     * while its FILLED property is true.
     */
    public boolean isAddressable() {
        return !(getBlockState().getBlock() instanceof LedProfileBlock)
                || getBlockState().getValue(LedProfileBlock.FILLED);
    }

    public UUID fixtureId() {
        return fixtureId;
    }

    /**
     * The index must lie in 0 to logicalPixels() - 1, otherwise the array access throws.
     */
    public int packedColor(final int index) {
        return colors[index];
    }

    public int[] colors() {
        // Returns a copy, so callers cannot change the stored pixels.
        return colors.clone();
    }

    /**
     * Averages each channel on its own, using long sums and truncating division, and ignores any
     * bits above the low 24. For example, 0xFF0000 and 0x0000FF average to 0x7F007F. An empty
     * array gives 0.
     */
    public int averagePackedColor() {
        if (colors.length == 0) {
            return 0;
        }

        long red = 0;
        long green = 0;
        long blue = 0;
        for (final int packed : colors) {
            red += packed >>> 16 & 0xFF;
            green += packed >>> 8 & 0xFF;
            blue += packed & 0xFF;
        }

        return (int) (red / colors.length) << 16
                | (int) (green / colors.length) << 8
                | (int) (blue / colors.length);
    }

    public boolean isNetworkEnabled() {
        return networkEnabled;
    }

    public boolean isColoredLightingEnabled() {
        return coloredLightingEnabled;
    }

    public int surfaceFaces() {
        return surfaceFaces;
    }

    public int preferredSurfaceAxes() {
        return preferredSurfaceAxes;
    }

    public int panelSurfaceFaces() {
        return panelSurfaceFaces;
    }

    public int diffusedSurfaceFaces() {
        return diffusedSurfaceFaces;
    }

    public void setAllSurfaceFacesDiffused(final boolean diffused) {
        // Applies only to faces that are currently mounted, and replaces any per-face diffused
        // choice.
        diffusedSurfaceFaces = diffused ? surfaceFaces : 0;
        syncTopology();
        refreshSurfaceNeighborhood();
    }

    public int disabledSurfacePorts() {
        return disabledSurfacePorts;
    }

    public boolean addSurfaceFace(
            final Direction normal,
            @Nullable final LivingEntity placer
    ) {
        // Takes the panel and diffused flags for the new face from the block state.
        return addSurfaceFace(
                normal,
                placer,
                SurfaceTopology.isPanel(getBlockState()),
                SurfaceTopology.isDiffused(getBlockState())
        );
    }

    public boolean addSurfaceFace(
            final Direction normal,
            @Nullable final LivingEntity placer,
            final boolean panel,
            final boolean diffused
    ) {
        // Returns false and changes nothing when the face is already mounted.
        final int face = SurfaceTopology.faceBit(normal);
        if ((surfaceFaces & face) != 0) {
            return false;
        }

        surfaceFaces |= face;
        panelSurfaceFaces = panel
                ? panelSurfaceFaces | face
                : panelSurfaceFaces & ~face;
        diffusedSurfaceFaces = diffused
                ? diffusedSurfaceFaces | face
                : diffusedSurfaceFaces & ~face;
        // Grows to 16 pixels and never shrinks here; Arrays.copyOf fills the added pixels with 0.
        if (panel && colors.length < 16) {
            colors = Arrays.copyOf(colors, 16);
        }
        // Horizontal normals always set the preferred-axis bit; a floor or ceiling face sets it
        // only when the placer faces along the X axis.
        if (preferredSecondAxis(normal, placer)) {
            preferredSurfaceAxes |= face;
        } else {
            preferredSurfaceAxes &= ~face;
        }
        syncTopology();
        refreshSurfaceNeighborhood();
        return true;
    }

    /**
     * Clears the face from every mask and re-enables the ports on its tangents, so the face starts
     * with all ports enabled if placed again. It then resizes the pixels, which for example cuts a
     * 4-pixel block from 16 back to 4 when its last panel face goes. Neighbours are synced before
     * the server removes a block that has no faces left.
     */
    public boolean removeSurfaceFace(final Direction normal) {
        final int face = SurfaceTopology.faceBit(normal);
        if ((surfaceFaces & face) == 0) {
            return false;
        }

        surfaceFaces &= ~face;
        panelSurfaceFaces &= ~face;
        diffusedSurfaceFaces &= ~face;
        preferredSurfaceAxes &= ~face;
        for (final Direction tangent : SurfaceTopology.tangents(normal)) {
            disabledSurfacePorts &= ~SurfaceTopology.portBit(normal, tangent);
        }
        colors = Arrays.copyOf(colors, expectedPixels());
        syncTopology();
        refreshSurfaceNeighborhood();
        if (surfaceFaces == 0 && level != null && !level.isClientSide()) {
            level.removeBlock(worldPosition, false);
        }
        return true;
    }

    /**
     * Returns false when the face is not mounted or the tangent has no port (portBit gives 0).
     * After a toggle, it returns true if the port is now enabled and false if it is now disabled.
     */
    public boolean toggleSurfacePort(final Direction normal, final Direction tangent) {
        if ((surfaceFaces & SurfaceTopology.faceBit(normal)) == 0) {
            return false;
        }
        final int port = SurfaceTopology.portBit(normal, tangent);
        if (port == 0) {
            return false;
        }

        disabledSurfacePorts ^= port;
        syncTopology();
        refreshSurfaceNeighborhood();
        return (disabledSurfacePorts & port) == 0;
    }

    public boolean setSurfacePortEnabled(
            final Direction normal,
            final Direction tangent,
            final boolean enabled
    ) {
        if ((surfaceFaces & SurfaceTopology.faceBit(normal)) == 0) {
            return false;
        }
        final int port = SurfaceTopology.portBit(normal, tangent);
        if (port == 0) {
            return false;
        }

        // Returns true only when the port's state actually changes; asking for the state it
        // already has sends no update.
        final int updated = enabled
                ? disabledSurfacePorts & ~port
                : disabledSurfacePorts | port;
        if (updated == disabledSurfacePorts) {
            return false;
        }
        disabledSurfacePorts = updated;
        syncTopology();
        refreshSurfaceNeighborhood();
        return true;
    }

    /**
     * Removes mounted faces that have lost their supporting block. The block
     * itself is removed once its last supporting face is gone.
     */
    public void pruneUnsupportedSurfaceFaces() {
        // Checks each of the six directions against MountedFixtureBlock.canSupportFace.
        if (level == null || !SurfaceTopology.isSurfaceFixture(getBlockState())) {
            return;
        }

        int supported = surfaceFaces;
        for (final Direction normal : Direction.values()) {
            final int face = SurfaceTopology.faceBit(normal);
            if ((supported & face) != 0
                    && !MountedFixtureBlock.canSupportFace(level, worldPosition, normal)) {
                supported &= ~face;
                // As on removal, a pruned face placed again starts with all ports enabled.
                for (final Direction tangent : SurfaceTopology.tangents(normal)) {
                    disabledSurfacePorts &= ~SurfaceTopology.portBit(normal, tangent);
                }
            }
        }

        // Returns without writing or syncing when no face lost support; port bits are cleared only
        // for faces that were lost, so nothing has changed at this point.
        if (supported == surfaceFaces) {
            return;
        }

        surfaceFaces = supported;
        panelSurfaceFaces &= supported;
        diffusedSurfaceFaces &= supported;
        preferredSurfaceAxes &= supported;
        // Shrinks the pixels the same way removeSurfaceFace does, once the masks no longer hold
        // the lost faces.
        colors = Arrays.copyOf(colors, expectedPixels());
        if (surfaceFaces == 0 && !level.isClientSide()) {
            level.removeBlock(worldPosition, false);
        } else {
            syncTopology();
        }
    }

    /**
     * Refreshes every surface fixture in the 3x3x3 neighborhood after a
     * mounted face changes.
     */
    public void refreshSurfaceNeighborhood() {
        if (level == null) {
            return;
        }
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    final BlockPos target = worldPosition.offset(x, y, z);
                    final BlockState targetState = level.getBlockState(target);
                    if (!SurfaceTopology.isSurfaceFixture(targetState)) {
                        continue;
                    }

                    // The loop includes this block itself at offset 0,0,0. Clients refresh model
                    // data on fixture entities, and the server sends a full block update for each
                    // surface fixture.
                    if (level.isClientSide()) {
                        if (level.getBlockEntity(target) instanceof final FixtureBlockEntity fixture) {
                            fixture.requestModelDataUpdate();
                        }
                    } else {
                        level.sendBlockUpdated(target, targetState, targetState, Block.UPDATE_ALL);
                    }
                }
            }
        }
    }

    /**
     * Returns only two levels: 12 when enabled with any pixel having a non-zero RGB part,
     * otherwise 0.
     */
    public int lightLevel() {
        if (!networkEnabled) {
            return 0;
        }

        for (final int packed : colors) {
            if ((packed & 0xFFFFFF) != 0) {
                return 12;
            }
        }

        return 0;
    }

    public void applySolidColor(final RgbColor color, final double suppliedBrightness) {
        // The colour is scaled once and written to every pixel, and the fixture is turned on. The
        // coloured-lighting flag is left as it is.
        final int packed = scalePacked(color.packed(), suppliedBrightness);
        // Syncs only when the fixture was off or at least one pixel differed from the new colour.
        boolean changed = !networkEnabled;
        for (final int current : colors) {
            if (current != packed) {
                changed = true;
                break;
            }
        }

        networkEnabled = true;
        Arrays.fill(colors, packed);
        if (changed) {
            sync();
        }
    }

    public void applyFrame(
            final int[] frame,
            final int offset,
            final double suppliedBrightness,
            final boolean coloredLightingEnabled
    ) {
        if (applyFrameTransient(frame, offset, suppliedBrightness, coloredLightingEnabled)) {
            sync();
        }
    }

    /**
     * Reads colors.length entries from frame starting at offset, scaling each by brightness. It
     * reports a change when any pixel, the enabled flag or the coloured-lighting flag differs. On
     * a change it rechecks server light but sends no block update; applyFrame adds that.
     */
    public boolean applyFrameTransient(
            final int[] frame,
            final int offset,
            final double suppliedBrightness,
            final boolean coloredLightingEnabled
    ) {
        // The bound is written as a subtraction so offset plus the pixel count cannot overflow.
        // For example, a 20-entry frame with 16 pixels accepts offsets 0 to 4.
        if (frame == null || offset < 0 || offset > frame.length - colors.length) {
            throw new IllegalArgumentException("Fixture frame slice is out of bounds");
        }

        boolean changed = !networkEnabled
                || this.coloredLightingEnabled != coloredLightingEnabled;
        this.coloredLightingEnabled = coloredLightingEnabled;
        for (int index = 0; index < colors.length; index++) {
            final int packed = scalePacked(frame[offset + index], suppliedBrightness);
            changed |= colors[index] != packed;
            colors[index] = packed;
        }

        networkEnabled = true;
        if (changed) {
            checkServerLight();
        }
        return changed;
    }

    public void turnOff() {
        if (turnOffTransient()) {
            sync();
        }
    }

    /**
     * Returns false only when the fixture is already off and every pixel is exactly 0; otherwise
     * it turns the fixture off, clears all pixels and rechecks light.
     */
    public boolean turnOffTransient() {
        if (!networkEnabled) {
            boolean anyLit = false;
            for (final int color : colors) {
                if (color != 0) {
                    anyLit = true;
                    break;
                }
            }

            if (!anyLit) {
                return false;
            }
        }

        networkEnabled = false;
        Arrays.fill(colors, 0);
        checkServerLight();
        return true;
    }

    /**
     * Applies a client-side frame without brightness scaling, keeping only the low 24 bits of each
     * entry. It is ignored on the server or when length does not match the pixel count. The light
     * level from before the write decides whether light is rechecked.
     */
    public void applyClientNetworkFrame(
            final int[] frame,
            final int offset,
            final int length,
            final boolean enabled,
            final boolean coloredLightingEnabled
    ) {
        if (level == null || !level.isClientSide() || length != colors.length) {
            return;
        }

        // The frame is read only when enabled, so a disabled update never touches it and just
        // clears every pixel.
        if (enabled && (offset < 0 || offset > frame.length - length)) {
            return;
        }

        final int previousLight = lightLevel();
        boolean changed = networkEnabled != enabled
                || this.coloredLightingEnabled != coloredLightingEnabled;
        networkEnabled = enabled;
        this.coloredLightingEnabled = coloredLightingEnabled;

        for (int index = 0; index < length; index++) {
            final int packed = enabled ? frame[offset + index] & 0xFFFFFF : 0;
            changed |= colors[index] != packed;
            colors[index] = packed;
        }

        if (changed) {
            requestClientRerender(false, previousLight != lightLevel());
        }
    }

    /**
     * Sends a client-only block update, then rechecks server light.
     */
    private void sync() {
        if (level != null) {
            final BlockState state = getBlockState();
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
            checkServerLight();
        }
    }

    /**
     * Calls the light engine only when the level differs from the last one checked, so colour
     * changes that keep the level at 0 or at 12 do not trigger light work.
     */
    private void checkServerLight() {
        if (level == null || level.isClientSide()) {
            return;
        }

        final int currentLightLevel = lightLevel();
        if (currentLightLevel != lastCheckedServerLightLevel) {
            lastCheckedServerLightLevel = currentLightLevel;
            level.getLightEngine().checkBlock(worldPosition);
        }
    }

    /**
     * Marks the entity dirty, updates its model data and sends a block update.
     */
    private void syncTopology() {
        setChanged();
        if (level != null) {
            final BlockState state = getBlockState();
            requestModelDataUpdate();
            // UPDATE_ALL also notifies neighbouring blocks, unlike the UPDATE_CLIENTS used for
            // colour changes.
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_ALL);
        }
    }

    /**
     * The block's own pixel count, at least 16 while any panel face is present. For example, a
     * 4-pixel block with any panel face has 16.
     */
    private int expectedPixels() {
        final int basePixels = getBlockState().getBlock() instanceof final FixtureBlock fixture
                ? fixture.logicalPixels() : 1;
        return panelSurfaceFaces != 0 ? Math.max(basePixels, 16) : basePixels;
    }

    @Override
    protected void saveAdditional(final ValueOutput tag) {
        super.saveAdditional(tag);
        tag.store("fixture_id", UUIDUtil.CODEC, fixtureId);
        tag.putIntArray("colors", colors);
        tag.putBoolean("enabled", networkEnabled);
        tag.putBoolean("colored_lighting", coloredLightingEnabled);
        tag.putInt("surface_faces", surfaceFaces);
        tag.putInt("surface_panel_faces", panelSurfaceFaces);
        tag.putInt("surface_diffused_faces", diffusedSurfaceFaces);
        tag.putInt("surface_axes", preferredSurfaceAxes);
        tag.putInt("surface_disabled_ports", disabledSurfacePorts);
        // The spot pose is written only for spotlight blocks.
        if (isSpotlight()) {
            tag.putLong("spot", spotState);
        }
    }

    @Override
    protected void loadAdditional(final ValueInput tag) {
        super.loadAdditional(tag);
        // A missing id yields a new random one.
        fixtureId = tag.read("fixture_id", UUIDUtil.CODEC).orElseGet(UUID::randomUUID);
        networkEnabled = tag.getBooleanOr("enabled", false);
        coloredLightingEnabled = tag.getBooleanOr("colored_lighting", false);
        surfaceFaces = tag.getIntOr("surface_faces", 0);
        // Older data without the panel mask derives it from the block state. This mask must be
        // loaded before the colours, because expectedPixels reads it.
        panelSurfaceFaces = tag.getInt("surface_panel_faces").isPresent()
                ? tag.getIntOr("surface_panel_faces", 0)
                : SurfaceTopology.isPanel(getBlockState()) ? surfaceFaces : 0;
        diffusedSurfaceFaces = tag.getInt("surface_diffused_faces").isPresent()
                ? tag.getIntOr("surface_diffused_faces", 0)
                : SurfaceTopology.isDiffused(getBlockState()) ? surfaceFaces : 0;
        // Stored colors are truncated or zero-padded to expectedPixels().
        final int[] loadedColors = tag.getIntArray("colors").orElseGet(() -> new int[0]);
        colors = Arrays.copyOf(loadedColors, expectedPixels());
        preferredSurfaceAxes = tag.getIntOr("surface_axes", 0);
        disabledSurfacePorts = tag.getIntOr("surface_disabled_ports", 0);
        // A missing spot key leaves the pose fields unchanged. On the client, or without a level,
        // both endpoints jump to the loaded pose, so no interpolation runs from the old pose.
        tag.getLong("spot").ifPresent(packed -> {
            spotState = packed;
            if (level == null || level.isClientSide()) {
                spotFrom = spotTo = SpotAttributes.unpack(spotState);
            }
        });
    }

    public CompoundTag getUpdateTag(final HolderLookup.Provider registries) {
        // The update tag carries the same keys that saveAdditional writes.
        return saveWithoutMetadata(registries);
    }

    public void handleUpdateTag(final ValueInput tag) {
        // Snapshots state before reloading. loadAdditional always assigns a new colours array, so
        // the old reference still holds the previous pixels for the comparison below.
        final int[] previousColors = colors;
        final boolean wasNetworkEnabled = networkEnabled;
        final boolean wasColoredLightingEnabled = coloredLightingEnabled;
        final int previousLightLevel = lightLevel();
        final int previousFaces = surfaceFaces;
        final int previousPanelFaces = panelSurfaceFaces;
        final int previousDiffusedFaces = diffusedSurfaceFaces;
        final int previousAxes = preferredSurfaceAxes;
        final int previousDisabledPorts = disabledSurfacePorts;
        loadAdditional(tag);
        final boolean visualChanged = wasNetworkEnabled != networkEnabled
                || wasColoredLightingEnabled != coloredLightingEnabled
                || !Arrays.equals(previousColors, colors);
        final boolean topologyChanged = previousFaces != surfaceFaces
                || previousPanelFaces != panelSurfaceFaces
                || previousDiffusedFaces != diffusedSurfaceFaces
                || previousAxes != preferredSurfaceAxes
                || previousDisabledPorts != disabledSurfacePorts;
        // A topology change also refreshes model data and sends the topology notification; a
        // change only to colours or flags sends notifyUpdated.
        if (visualChanged || topologyChanged) {
            requestClientRerender(topologyChanged, previousLightLevel != lightLevel());
        }
    }

    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from this entity's update tag, and onDataPacket feeds it to the same
        // handler as a full update tag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public void onDataPacket(final Connection connection, final ValueInput input) {
        handleUpdateTag(input);
    }

    private void requestClientRerender(
            final boolean topologyChanged,
            final boolean lightLevelChanged
    ) {
        // Runs only on the client.
        if (level == null || !level.isClientSide()) {
            return;
        }

        final BlockState state = getBlockState();
        if (topologyChanged) {
            requestModelDataUpdate();
        }
        // Spotlights skip the block update unless their topology changed.
        if (topologyChanged || !isSpotlight()) {
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
        }
        if (lightLevelChanged) {
            level.getLightEngine().checkBlock(worldPosition);
        }
        if (topologyChanged) {
            FixtureVisualUpdateDispatcher.notifyTopologyChanged(this);
        } else {
            FixtureVisualUpdateDispatcher.notifyUpdated(this);
        }
    }

    /**
     * Brightness of 1 or more keeps the RGB part unchanged and never brightens it; lower values
     * are clamped at 0 and each channel is rounded. For example, 0x80FF40 at 0.5 becomes 0x408020.
     */
    private static int scalePacked(final int packed, final double brightness) {
        if (brightness >= 1.0) {
            return packed & 0xFFFFFF;
        }

        final double clamped = Math.max(0.0, brightness);
        final int red = (int) Math.round((packed >>> 16 & 0xFF) * clamped);
        final int green = (int) Math.round((packed >>> 8 & 0xFF) * clamped);
        final int blue = (int) Math.round((packed & 0xFF) * clamped);
        return red << 16 | green << 8 | blue;
    }

    private static int defaultPreferredAxis(final Direction normal) {
        return normal.getAxis().isHorizontal() ? SurfaceTopology.faceBit(normal) : 0;
    }

    private static boolean preferredSecondAxis(
            final Direction normal,
            @Nullable final LivingEntity placer
    ) {
        // Horizontal faces always use the second axis; floor and ceiling faces use it only when
        // the placer faces along X, and never with no placer.
        if (normal.getAxis().isHorizontal()) {
            return true;
        }

        return placer != null && placer.getDirection().getAxis() == Direction.Axis.X;
    }

}
