// Plain stand-in for NeoForge: what the client registration events collected, for the client stand-ins and the runner to read.
package net.neoforged.neoforge.client;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.client.model.block.CustomUnbakedBlockStateModel;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;
import net.neoforged.neoforge.client.model.standalone.UnbakedStandaloneModel;

/**
 * Filled by RegisterRenderPipelinesEvent, RegisterBlockStateModels,
 * RegisterColorHandlersEvent.BlockTintSources, ModelEvent.RegisterStandalone and
 * EntityRenderersEvent.RegisterRenderers. Menu screens go straight to MenuScreens.register.
 */
public final class HostClientRegistry {
    static final List<RenderPipeline> PIPELINES = new ArrayList<>();
    static final Map<Identifier, MapCodec<? extends CustomUnbakedBlockStateModel>> BLOCK_STATE_MODEL_TYPES = new LinkedHashMap<>();
    static final Map<Block, List<BlockTintSource>> TINT_SOURCES = new LinkedHashMap<>();
    static final Map<StandaloneModelKey<?>, UnbakedStandaloneModel<?>> STANDALONE_MODELS = new LinkedHashMap<>();
    static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?, ?>> BLOCK_ENTITY_RENDERERS = new LinkedHashMap<>();

    private HostClientRegistry() {
    }

    public static List<RenderPipeline> pipelines() {
        return Collections.unmodifiableList(PIPELINES);
    }

    /** Custom block-state model types by the "type" id used in blockstate files. */
    public static Map<Identifier, MapCodec<? extends CustomUnbakedBlockStateModel>> blockStateModelTypes() {
        return Collections.unmodifiableMap(BLOCK_STATE_MODEL_TYPES);
    }

    /** Tint sources of a block, indexed by tint index; empty when none were registered. */
    public static List<BlockTintSource> tintSources(Block block) {
        return TINT_SOURCES.getOrDefault(block, List.of());
    }

    public static Map<Block, List<BlockTintSource>> allTintSources() {
        return Collections.unmodifiableMap(TINT_SOURCES);
    }

    public static Map<StandaloneModelKey<?>, UnbakedStandaloneModel<?>> standaloneModels() {
        return Collections.unmodifiableMap(STANDALONE_MODELS);
    }

    public static Map<BlockEntityType<?>, BlockEntityRendererProvider<?, ?>> blockEntityRenderers() {
        return Collections.unmodifiableMap(BLOCK_ENTITY_RENDERERS);
    }

    // Package-crossing writers used by the events.
    public static void hostAddPipeline(RenderPipeline pipeline) {
        if (PIPELINES.contains(pipeline)) {
            throw new IllegalStateException("Duplicate pipeline registration");
        }
        PIPELINES.add(pipeline);
    }

    public static void hostAddBlockStateModelType(Identifier id, MapCodec<? extends CustomUnbakedBlockStateModel> codec) {
        if (BLOCK_STATE_MODEL_TYPES.putIfAbsent(id, codec) != null) {
            throw new IllegalStateException("Duplicate block state model type " + id);
        }
    }

    public static void hostAddTintSources(Block block, List<BlockTintSource> sources) {
        TINT_SOURCES.put(block, List.copyOf(sources));
    }

    public static void hostAddStandaloneModel(StandaloneModelKey<?> key, UnbakedStandaloneModel<?> model) {
        if (STANDALONE_MODELS.putIfAbsent(key, model) != null) {
            throw new IllegalStateException("Duplicate standalone model " + key);
        }
    }

    public static void hostAddBlockEntityRenderer(BlockEntityType<?> type, BlockEntityRendererProvider<?, ?> provider) {
        BLOCK_ENTITY_RENDERERS.put(type, provider);
    }
}
