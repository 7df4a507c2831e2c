// Plain stand-in for Minecraft: what a model bakes against: other models and material lookup.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.client.resources.model.sprite.TextureSlots;
import net.minecraft.resources.Identifier;

public interface ModelBaker {
    ResolvedModel getModel(Identifier model);

    Materials materials();

    interface Materials {
        Material.Baked resolveSlot(TextureSlots slots, String slot, ResolvedModel model);
    }

    /**
     * The host's baker: no model files are read; every model's slot {@code s} is the texture
     * {@code <namespace>:<model path>_<s>}, so quads still carry distinct, readable materials.
     */
    static ModelBaker host() {
        return new ModelBaker() {
            private final Map<Identifier, ResolvedModel> models = new HashMap<>();

            @Override
            public ResolvedModel getModel(Identifier id) {
                return models.computeIfAbsent(id, key -> new ResolvedModel() {
                    private final TextureSlots slots = new TextureSlots(new SlotMap(key));

                    @Override
                    public Identifier debugName() {
                        return key;
                    }

                    @Override
                    public TextureSlots getTopTextureSlots() {
                        return slots;
                    }
                });
            }

            @Override
            public Materials materials() {
                return (slots, slot, model) -> new Material.Baked(slots.getMaterial(slot));
            }
        };
    }

    /** Slot name to texture, made up on first use from the model id. */
    final class SlotMap extends HashMap<String, Material> {
        private final Identifier model;

        SlotMap(Identifier model) {
            this.model = model;
        }

        @Override
        public Material get(Object slot) {
            return computeIfAbsent(String.valueOf(slot), name -> new Material(model.withSuffix("_" + name)));
        }
    }
}
