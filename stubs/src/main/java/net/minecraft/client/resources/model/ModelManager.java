// Plain stand-in for Minecraft: baked models by key; standalone models are put in by the host after baking.
package net.minecraft.client.resources.model;

import com.mojang.math.Quadrant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.block.dispatch.Variant;
import net.minecraft.client.resources.model.cuboid.CuboidFace;
import net.minecraft.client.resources.model.cuboid.FaceBakery;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;
import net.neoforged.neoforge.client.HostClientRegistry;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;
import net.neoforged.neoforge.client.model.standalone.UnbakedStandaloneModel;

import org.joml.Vector3f;

public class ModelManager {
    private final Map<StandaloneModelKey<?>, Object> standalone = new HashMap<>();

    /**
     * The baked standalone model, or null when none was registered for the key. No model files are
     * read here: a registered block-state part is baked on first use as one untinted full cube whose
     * material is named after the model file.
     */
    @SuppressWarnings("unchecked")
    public <T> T getStandaloneModel(StandaloneModelKey<T> key) {
        UnbakedStandaloneModel<?> unbaked = HostClientRegistry.standaloneModels().get(key);
        if (!standalone.containsKey(key) && unbaked != null && unbaked.kind().equals("block_state_model_part")) {
            standalone.put(key, cube(unbaked));
        }
        return (T) standalone.get(key);
    }

    private static BlockStateModelPart cube(UnbakedStandaloneModel<?> unbaked) {
        ModelBaker baker = ModelBaker.host();
        ResolvedModel model = baker.getModel(unbaked.location());
        Material.Baked material = baker.materials().resolveSlot(model.getTopTextureSlots(), "all", model);
        List<BakedQuad> quads = new ArrayList<>();
        for (Direction face : Direction.values()) {
            quads.add(FaceBakery.bakeQuad(baker, new Vector3f(0, 0, 0), new Vector3f(16, 16, 16),
                    new CuboidFace(null, -1, "all", null, Quadrant.R0), material, face,
                    Variant.SimpleModelState.DEFAULT.asModelState(), null, true, 0));
        }
        return new BlockStateModelPart() {
            @Override
            public List<BakedQuad> getQuads(Direction direction) {
                return direction == null ? quads : List.of();
            }

            @Override
            public boolean useAmbientOcclusion() {
                return true;
            }

            @Override
            public Material.Baked particleMaterial() {
                return material;
            }

            @Override
            public int materialFlags() {
                return 0;
            }
        };
    }
}
