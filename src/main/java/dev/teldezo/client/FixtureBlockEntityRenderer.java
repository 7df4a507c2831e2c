package dev.teldezo.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.teldezo.block.SpotlightKind;
import dev.teldezo.block.entity.FixtureBlockEntity;
import dev.teldezo.client.lighting.GpuVolumeColoredLightRenderer;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderState;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

import org.jetbrains.annotations.Nullable;

/**
 * Block-entity renderer of every fixture. Surface pixels are drawn by the block-state model and
 * its tint sources, so this draws only what moves or glows: spotlights (through
 * {@link SpotlightRenderer}), the zone highlight shell, and the coloured light volume when this
 * fixture is its anchor.
 */
public final class FixtureBlockEntityRenderer
        implements BlockEntityRenderer<FixtureBlockEntity, FixtureBlockEntityRenderer.State> {

    public FixtureBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    /**
     * SpotlightRenderer reads the live fixture (its tweened spot, colour and level), so the state
     * carries the entity along with its spotlight kind, null for every other fixture.
     */
    public static final class State extends BlockEntityRenderState {
        FixtureBlockEntity fixture;
        @Nullable SpotlightKind kind;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(FixtureBlockEntity fixture, State state, float partialTick, int lightCoords) {
        BlockEntityRenderer.super.extractRenderState(fixture, state, partialTick, lightCoords);
        state.fixture = fixture;
        state.kind = fixture.spotlightKind();
    }

    /** Beams, pools and the light volume reach far beyond the fixture's block, which may be off-screen. */
    @Override
    public boolean shouldRenderOffScreen() {
        return true;
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, Camera camera) {
        if (state.kind != null) {
            SpotlightRenderer.render(state.fixture, state.kind, state.partialTick, pose, collector, state.lightCoords);
        }
        ZoneHighlightRenderer.submit(state.blockPos, pose, collector);
        GpuVolumeColoredLightRenderer.submit(state.blockPos, pose, collector);
    }
}
