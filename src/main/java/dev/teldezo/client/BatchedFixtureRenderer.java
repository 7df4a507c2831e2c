/*
 * Batches surface fixtures into one static vertex buffer per chunk section and colours them
 * through a shared 256×256 texture atlas. Each registered fixture owns a contiguous run of atlas
 * slots, one per logical pixel. Each vertex colour carries a slot index, and the shader on unit 1
 * looks that colour up. Dispatcher listeners register, recolour and remove fixtures by editing the
 * static maps, bit sets and colour mirror. The AFTER_CUTOUT_BLOCKS render pass then syncs the
 * level, closes retired buffers, prunes stale fixtures, rebuilds dirty sections, uploads changed
 * texels and draws each visible section. Replaced buffers are only queued, and are closed at the
 * start of a later render pass.
 */
package dev.teldezo.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.teldezo.TeldeZo;
import dev.teldezo.block.SurfaceTopology;
import dev.teldezo.block.entity.FixtureBlockEntity;
import dev.teldezo.block.entity.FixtureVisualUpdateDispatcher;
import dev.teldezo.client.render.SurfaceFixtureBlockStateModel;
import dev.teldezo.config.TeldeZoClientConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.joml.Matrix4f;

@EventBusSubscriber(modid = "teldezo", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class BatchedFixtureRenderer {
    private static final int ATLAS_SIZE = 256; // 256*256 = 65536 pixels
    private static final int ATLAS_CAPACITY = ATLAS_SIZE * ATLAS_SIZE; // one colour slot per atlas pixel
    /**
     * Used to size the byte buffer for a section rebuild: the vertex count times this value.
     */
    private static final int BYTES_PER_VERTEX = DefaultVertexFormat.POSITION_TEX_COLOR.getVertexSize();
    private static final Identifier COLOR_TEXTURE = Identifier.fromNamespaceAndPath("teldezo", "dynamic/fixture_colors"); 

    /**
     * Keyed by BlockPos.asLong; holds only fixtures that received an atlas run, so a fixture
     * rejected by a full atlas is absent here.
     */
    private static final Map<Long, FixtureEntry> FIXTURES = new HashMap<>();
    /**
     * Keyed by the SectionPos long. A batch can be empty here until rebuildDirtySections drops it
     * and queues its buffer.
     */
    private static final Map<Long, SectionBatch> SECTIONS = new HashMap<>();
    private static final BitSet USED_SLOTS = new BitSet(ATLAS_CAPACITY);
    /**
     * Slots whose ATLAS_COLORS value has not yet been written into the texture.
     */
    private static final BitSet DIRTY_SLOTS = new BitSet(ATLAS_CAPACITY);
    /**
     * CPU mirror of the texture in native ABGR. Slot s maps to pixel (s % 256, s / 256), and 0
     * marks a freed or cleared slot.
     */
    private static final int[] ATLAS_COLORS = new int[ATLAS_CAPACITY];
    /**
     * Buffers detached from their batches but not yet closed; closeRetiredBuffers empties this at
     * the start of each render pass.
     */
    private static final List<VertexBuffer> RETIRED_BUFFERS = new ArrayList<>();

    private static ShaderInstance shader;
    private static DynamicTexture colorTexture;
    private static ClientLevel trackedLevel;
    private static boolean installed;
    /**
     * Set by refreshShaderCompatibility when the mode is AUTO and Iris is loaded.
     */
    private static boolean shaderCompatibilityFallback;
    /**
     * Render-pass counter; pruning runs when its low six bits are zero.
     */
    private static int frames;
    private static long lastStatsNanos;

    private BatchedFixtureRenderer() {
    }

    /**
     * The installed flag makes repeat calls no-ops, so the three listeners are registered once.
     */
    public static void install() {
        if (installed) return;
        installed = true;
        FixtureVisualUpdateDispatcher.installRenderListener(BatchedFixtureRenderer::updateColors);
        FixtureVisualUpdateDispatcher.installTopologyListener(BatchedFixtureRenderer::registerOrRebuild);
        FixtureVisualUpdateDispatcher.installRemovalListener(BatchedFixtureRenderer::removeFixture);
    }

    /**
     * Flags every existing section dirty, so each one is rebuilt on the next render pass.
     */
    public static void setShader(ShaderInstance loadedShader) {
        shader = loadedShader;
        invalidateGeometry();
    }

    public static void invalidateGeometry() {
        SECTIONS.values().forEach(batch -> batch.dirty = true);
    }

    /**
     * Only true for the exact instance stored at its position in the tracked level. A replaced
     * block entity, or a fixture rejected by a full atlas, returns false.
     */
    public static boolean isFixtureBatched(FixtureBlockEntity fixture) {
        if (!backendActive() || fixture.getLevel() != trackedLevel) return false;
        FixtureEntry entry = FIXTURES.get(fixture.getBlockPos().asLong());
        return entry != null && entry.fixture == fixture;
    }

    /**
     * COMPATIBILITY always disables batching, and BATCHED forces it on even with Iris. Any other
     * mode, such as AUTO, is enabled only when no fallback was detected. A shader must be loaded
     * in every case.
     */
    public static boolean backendActive() {
        TeldeZoClientConfig.RendererMode mode = TeldeZoClientConfig.rendererMode();
        return shader != null && mode != TeldeZoClientConfig.RendererMode.COMPATIBILITY
                && (mode == TeldeZoClientConfig.RendererMode.BATCHED || !shaderCompatibilityFallback);
    }

    /**
     * Handles topology changes. The same instance with the same pixel count keeps its slots and
     * just rebuilds geometry and colours. Otherwise the old run is freed and a new run is
     * allocated; for example, growing from 4 to 8 pixels releases 4 slots and then searches for 8
     * contiguous ones.
     */
    private static void registerOrRebuild(FixtureBlockEntity fixture) {
        if (!isSurfaceFixture(fixture)) {
            removeFixture(fixture);
            return;
        }
        // The level switch must come before the lookup, so that a fixture from a new level finds
        // the old state already wiped.
        switchLevel((ClientLevel) fixture.getLevel());
        long posKey = fixture.getBlockPos().asLong();
        FixtureEntry previous = FIXTURES.get(posKey);
        int pixels = fixture.logicalPixels();
        if (previous != null && previous.fixture == fixture && previous.pixels == pixels) {
            markSectionDirty(previous.sectionKey);
            writeColors(previous);
            return;
        }
        if (previous != null) removeEntry(posKey, previous);
        int firstSlot = allocateSlots(pixels);
        // The old entry was already removed above, so the fixture is left unbatched and
        // isFixtureBatched reports false for it.
        if (firstSlot < 0) {
            TeldeZo.LOGGER.warn("RGB fixture colour atlas is full ({} pixels); using compatibility rendering at {}", ATLAS_CAPACITY, fixture.getBlockPos());
            return;
        }
        long sectionKey = SectionPos.asLong(fixture.getBlockPos());
        FixtureEntry entry = new FixtureEntry(fixture, sectionKey, firstSlot, pixels);
        FIXTURES.put(posKey, entry);
        SECTIONS.computeIfAbsent(sectionKey, SectionBatch::new).positions.add(posKey);
        markSectionDirty(sectionKey);
        writeColors(entry);
    }

    /**
     * Colour-only path. It falls back to a full registration when the entry is missing, belongs to
     * another instance or has a different pixel count.
     */
    private static void updateColors(FixtureBlockEntity fixture) {
        if (!isSurfaceFixture(fixture)) return;
        switchLevel((ClientLevel) fixture.getLevel());
        FixtureEntry entry = FIXTURES.get(fixture.getBlockPos().asLong());
        if (entry == null || entry.fixture != fixture || entry.pixels != fixture.logicalPixels()) {
            registerOrRebuild(fixture);
            return;
        }
        writeColors(entry);
    }

    /**
     * Matching on the instance stops a late removal of a replaced block entity from dropping the
     * newer entry at the same position.
     */
    private static void removeFixture(FixtureBlockEntity fixture) {
        long posKey = fixture.getBlockPos().asLong();
        FixtureEntry entry = FIXTURES.get(posKey);
        if (entry != null && entry.fixture == fixture) removeEntry(posKey, entry);
    }

    private static boolean isSurfaceFixture(FixtureBlockEntity fixture) {
        return fixture.getLevel() instanceof ClientLevel && !fixture.isRemoved() && SurfaceTopology.isSurfaceFixture(fixture.getBlockState());
    }

    /**
     * Buffers are queued before SECTIONS is cleared so they still get closed. Every slot is then
     * marked dirty so the texture is rewritten as zeros.
     */
    private static void switchLevel(ClientLevel level) {
        if (trackedLevel == level) return;
        retireAllBuffers();
        FIXTURES.clear();
        SECTIONS.clear();
        USED_SLOTS.clear();
        DIRTY_SLOTS.clear();
        Arrays.fill(ATLAS_COLORS, 0);
        DIRTY_SLOTS.set(0, ATLAS_CAPACITY);
        trackedLevel = level;
    }

    /**
     * Only non-zero colours are reset and marked dirty. The section is kept but flagged dirty, and
     * rebuildDirtySections discards it once it is empty.
     */
    private static void removeEntry(long posKey, FixtureEntry entry) {
        FIXTURES.remove(posKey);
        USED_SLOTS.clear(entry.firstSlot, entry.firstSlot + entry.pixels);
        for (int slot = entry.firstSlot; slot < entry.firstSlot + entry.pixels; slot++) {
            if (ATLAS_COLORS[slot] != 0) {
                ATLAS_COLORS[slot] = 0;
                DIRTY_SLOTS.set(slot);
            }
        }
        SectionBatch section = SECTIONS.get(entry.sectionKey);
        if (section != null) {
            section.positions.remove(posKey);
            section.dirty = true;
        }
    }

    /**
     * First-fit search for a contiguous run. Example: count 3 with slots 2–4 in use; start 0 hits
     * slot 2, so start jumps to nextClearBit(2) = 5, nextSetBit(5) finds nothing, and slots 5–7
     * are returned. It returns -1 when no run fits.
     */
    private static int allocateSlots(int count) {
        for (int start = 0; start + count <= ATLAS_CAPACITY; ) {
            int occupied = USED_SLOTS.nextSetBit(start);
            if (occupied < 0 || occupied >= start + count) {
                USED_SLOTS.set(start, start + count);
                return start;
            }
            start = USED_SLOTS.nextClearBit(occupied);
        }
        return -1;
    }

    private static void writeColors(FixtureEntry entry) {
        var fixture = entry.fixture;
        for (int index = 0; index < entry.pixels; index++) {
            // Disabled fixtures write 0, which becomes opaque black. Only slots whose value
            // changes are marked dirty.
            int packed = fixture.isNetworkEnabled() ? fixture.packedColor(index) : 0;
            int slot = entry.firstSlot + index;
            int nativeRgba = toNativeRgba(packed);
            if (ATLAS_COLORS[slot] != nativeRgba) {
                ATLAS_COLORS[slot] = nativeRgba;
                DIRTY_SLOTS.set(slot);
            }
        }
    }

    // Converts 0xRRGGBB into the opaque ABGR layout the native image stores.
    private static int toNativeRgba(int packed) {
        // Example: 0x112233 gives red 0x11, green 0x22 and blue 0x33, so the result is 0xFF332211.
        // The forced alpha means a written slot never equals 0.
        int red = (packed >>> 16) & 0xFF;
        int green = (packed >>> 8) & 0xFF;
        int blue = packed & 0xFF;
        return 0xFF000000 | (blue << 16) | (green << 8) | red;
    }

    private static void markSectionDirty(long sectionKey) {
        SECTIONS.computeIfAbsent(sectionKey, SectionBatch::new).dirty = true;
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // The event fires for several stages, and all work is done once, in this stage.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS) return;
        refreshShaderCompatibility();
        Minecraft minecraft = Minecraft.getInstance();
        // A null level drops all tracking; a new level resets it before anything is drawn.
        if (minecraft.level != trackedLevel) {
            if (minecraft.level == null) clearLevel();
            else switchLevel(minecraft.level);
        }

        // Closing happens before the backend check, so queued buffers are freed even while
        // batching is off.
        closeRetiredBuffers();
        if (!backendActive() || trackedLevel == null) return;

        // Pruning runs before the rebuild so that sections emptied this frame are rebuilt or
        // dropped in the same pass. The texture must exist before the dirty slots are uploaded.
        ensureColorTexture(minecraft);
        pruneRemovedFixtures();
        rebuildDirtySections(minecraft);
        uploadDirtyColors();

        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        // Unit 0 supplies the block atlas for the baked quad UVs, and unit 1 supplies the colour
        // atlas indexed by the vertex colour.
        RenderSystem.setShaderTexture(0, TextureAtlas.LOCATION_BLOCKS);
        RenderSystem.setShaderTexture(1, COLOR_TEXTURE);
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);

        Vec3 camera = event.getCamera().position();
        int visibleSections = 0;
        int visibleVertices = 0;
        for (SectionBatch batch : SECTIONS.values()) {
            if (batch.buffer == null || batch.vertices == 0 || !batch.visible(event)) continue;
            int originX = SectionPos.sectionToBlockCoord(SectionPos.x(batch.sectionKey));
            int originY = SectionPos.sectionToBlockCoord(SectionPos.y(batch.sectionKey));
            int originZ = SectionPos.sectionToBlockCoord(SectionPos.z(batch.sectionKey));
            // Vertices are stored relative to the section origin, so the translation is origin
            // minus camera. For example, origin 4096 with camera 4100.5 gives -4.5, which keeps
            // the floats small.
            Matrix4f modelView = new Matrix4f(event.getModelViewMatrix()).translate(
                    (float) (originX - camera.x), (float) (originY - camera.y), (float) (originZ - camera.z));
            batch.buffer.bind();
            batch.buffer.drawWithShader(modelView, event.getProjectionMatrix(), shader);
            visibleSections++;
            visibleVertices += batch.vertices;
        }
        VertexBuffer.unbind();
        maybeLogStats(visibleSections, visibleVertices);
    }

    /**
     * Logs only when the fallback state actually changes.
     */
    private static void refreshShaderCompatibility() {
        var mode = TeldeZoClientConfig.rendererMode();
        boolean fallback = mode == TeldeZoClientConfig.RendererMode.AUTO
                && IrisShaderCompat.isLoaded();
        if (fallback == shaderCompatibilityFallback) return;
        shaderCompatibilityFallback = fallback;
        TeldeZo.LOGGER.info(fallback
                ? "Iris detected; using shader-compatible fixture rendering"
                : "Iris shader compatibility fallback disabled; using batched fixture rendering");
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() == trackedLevel) clearLevel();
    }

    /**
     * Created lazily on the render thread. The first creation marks every slot dirty so the whole
     * texture is filled from ATLAS_COLORS.
     */
    private static void ensureColorTexture(Minecraft minecraft) {
        if (colorTexture != null) return;
        colorTexture = new DynamicTexture(ATLAS_SIZE, ATLAS_SIZE, false);
        minecraft.getTextureManager().register(COLOR_TEXTURE, colorTexture);
        DIRTY_SLOTS.set(0, ATLAS_CAPACITY);
    }

    private static void uploadDirtyColors() {
        if (colorTexture == null || DIRTY_SLOTS.isEmpty()) return;
        NativeImage pixels = colorTexture.getPixels();
        // If the texture has no pixels, the dirty bits are kept and retried on a later pass.
        if (pixels == null) return;
        for (int slot = DIRTY_SLOTS.nextSetBit(0); slot >= 0; slot = DIRTY_SLOTS.nextSetBit(slot + 1)) {
            // Example: slot 300 maps to x 44, y 1.
            pixels.setPixelRGBA(slot % ATLAS_SIZE, slot / ATLAS_SIZE, ATLAS_COLORS[slot]);
        }
        DIRTY_SLOTS.clear();
        // One upload per pass, after all the changed texels have been written.
        colorTexture.upload();
    }

    private static void rebuildDirtySections(Minecraft minecraft) {
        var iterator = SECTIONS.entrySet().iterator();
        while (iterator.hasNext()) {
            SectionBatch batch = iterator.next().getValue();
            // An empty batch queues its buffer and is removed through the iterator, which keeps
            // the map iteration valid.
            if (batch.positions.isEmpty()) {
                batch.retireBuffer();
                iterator.remove();
                continue;
            }
            if (batch.dirty) rebuildSection(batch, minecraft);
        }
    }

    /**
     * Collects the dynamic pixel quads of every live fixture in the section. Each quad's tintIndex
     * selects the fixture's pixel and is clamped into 0..pixels-1; with 4 pixels, -1 becomes 0 and
     * 9 becomes 3.
     */
    private static void rebuildSection(SectionBatch batch, Minecraft minecraft) {
        int originX = SectionPos.sectionToBlockCoord(SectionPos.x(batch.sectionKey));
        int originY = SectionPos.sectionToBlockCoord(SectionPos.y(batch.sectionKey));
        int originZ = SectionPos.sectionToBlockCoord(SectionPos.z(batch.sectionKey));
        List<QuadWithSlot> quads = new ArrayList<>();
        for (long posKey : batch.positions) {
            FixtureEntry entry = FIXTURES.get(posKey);
            if (entry == null || entry.fixture.isRemoved()) continue;
            var model = minecraft.getBlockRenderer().getBlockModel(entry.fixture.getBlockState());
            if (!(model instanceof SurfaceFixtureBlockStateModel surfaceModel)) continue;
            for (BakedQuad quad : surfaceModel.dynamicPixelQuads(entry.fixture)) {
                int tint = Math.max(0, Math.min(quad.tintIndex(), entry.pixels - 1));
                quads.add(new QuadWithSlot(entry.fixture.getBlockPos(), quad, entry.firstSlot + tint));
            }
        }
        // The old buffer is only queued, because closing it is left to the next render pass.
        batch.retireBuffer();
        // QUADS mode takes four vertices per quad, and render skips any batch with zero vertices.
        batch.vertices = quads.size() * 4;
        batch.dirty = false;
        if (quads.isEmpty()) return;

        // The capacity is at least 256 bytes. The try block frees the byte buffer once the mesh
        // has been uploaded.
        int capacity = Math.max(256, batch.vertices * BYTES_PER_VERTEX);
        try (ByteBufferBuilder bytes = new ByteBufferBuilder(capacity)) {
            BufferBuilder builder = new BufferBuilder(bytes, VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
            for (QuadWithSlot item : quads) emitQuad(builder, item, originX, originY, originZ);
            MeshData mesh = builder.buildOrThrow();
            batch.buffer = new VertexBuffer(VertexBuffer.Usage.STATIC);
            batch.buffer.bind();
            batch.buffer.upload(mesh);
        }
        VertexBuffer.unbind();
    }

    private static void emitQuad(BufferBuilder builder, QuadWithSlot item, int originX, int originY, int originZ) {
        int slot = item.slot;
        // The vertex colour carries the atlas slot index split into bytes.
        int slotLow = slot & 0xFF;
        int slotMiddle = (slot >>> 8) & 0xFF;
        int slotHigh = (slot >>> 16) & 0xFF;
        for (int vertex = 0; vertex < 4; vertex++) {
            float x = item.quad.position(vertex).x();
            float y = item.quad.position(vertex).y();
            float z = item.quad.position(vertex).z();
            float u = item.quad.uv(vertex).x();
            float v = item.quad.uv(vertex).y();
            // Block offset within the section plus the quad-local position, which matches the
            // per-section translation used in render.
            builder.addVertex(item.pos.getX() - originX + x, item.pos.getY() - originY + y, item.pos.getZ() - originZ + z)
                    .setUv(u, v)
                    .setColor(slotLow, slotMiddle, slotHigh, 255);
        }
    }

    private static void pruneRemovedFixtures() {
        // Runs on every 64th render pass. Entries are collected first and removed afterwards, so
        // FIXTURES is not changed while it is being iterated.
        if ((++frames & 63) != 0 || trackedLevel == null) return;
        List<FixtureBlockEntity> removed = new ArrayList<>();
        for (FixtureEntry entry : FIXTURES.values()) {
            // A fixture is dropped when it is removed, its chunk is unloaded, or the block entity
            // at its position is now another instance.
            if (entry.fixture.isRemoved()
                    || !trackedLevel.hasChunkAt(entry.fixture.getBlockPos())
                    || trackedLevel.getBlockEntity(entry.fixture.getBlockPos()) != entry.fixture) {
                removed.add(entry.fixture);
            }
        }
        removed.forEach(BatchedFixtureRenderer::removeFixture);
    }

    /**
     * Drops tracking and queues every buffer. A null trackedLevel makes render skip drawing until
     * a level is present.
     */
    private static void clearLevel() {
        retireAllBuffers();
        FIXTURES.clear();
        SECTIONS.clear();
        USED_SLOTS.clear();
        trackedLevel = null;
    }

    private static void retireAllBuffers() {
        SECTIONS.values().forEach(SectionBatch::retireBuffer);
    }

    private static void closeRetiredBuffers() {
        if (RETIRED_BUFFERS.isEmpty()) return;
        RETIRED_BUFFERS.forEach(VertexBuffer::close);
        RETIRED_BUFFERS.clear();
    }

    /**
     * Throttled to one line every five seconds, and only when the stats option is enabled.
     */
    private static void maybeLogStats(int visibleSections, int visibleVertices) {
        if (!TeldeZoClientConfig.RENDERER_STATS.getAsBoolean()) return;
        long now = System.nanoTime();
        if (now - lastStatsNanos < 5_000_000_000L) return;
        lastStatsNanos = now;
        TeldeZo.LOGGER.info("Batched LEDs: {} loaded fixtures, {} visible sections, {} visible vertices, {} atlas slots",
                FIXTURES.size(), visibleSections, visibleVertices, USED_SLOTS.cardinality());
    }

    private record FixtureEntry(FixtureBlockEntity fixture, long sectionKey, int firstSlot, int pixels) {
    }

    private record QuadWithSlot(BlockPos pos, BakedQuad quad, int slot) {
    }

    /**
     * One batch per 16-block chunk section. It starts dirty, so its first render pass builds the
     * buffer.
     */
    private static final class SectionBatch {
        private final long sectionKey;
        private final List<Long> positions = new ArrayList<>();
        private VertexBuffer buffer;
        private boolean dirty = true;
        private int vertices;

        private SectionBatch(long sectionKey) {
            this.sectionKey = sectionKey;
        }

        /**
         * Tests the section's 16-block cube against the frustum, padded by one block on every
         * side.
         */
        private boolean visible(RenderLevelStageEvent event) {
            int originX = SectionPos.sectionToBlockCoord(SectionPos.x(sectionKey));
            int originY = SectionPos.sectionToBlockCoord(SectionPos.y(sectionKey));
            int originZ = SectionPos.sectionToBlockCoord(SectionPos.z(sectionKey));
            return event.getFrustum().isVisible(new AABB(originX - 1, originY - 1, originZ - 1,
                    originX + 17, originY + 17, originZ + 17));
        }

        /**
         * Hands the buffer to RETIRED_BUFFERS for a later close and zeroes the vertex count, so
         * render skips this batch until a rebuild.
         */
        private void retireBuffer() {
            if (buffer != null) {
                RETIRED_BUFFERS.add(buffer);
                buffer = null;
            }
            vertices = 0;
        }
    }
}
