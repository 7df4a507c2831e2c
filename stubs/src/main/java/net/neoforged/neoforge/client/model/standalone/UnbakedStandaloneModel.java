// Plain stand-in for NeoForge: an unbaked standalone model; here it only names the model file to bake.
package net.neoforged.neoforge.client.model.standalone;

import net.minecraft.resources.Identifier;

public interface UnbakedStandaloneModel<T> {
    /** The model file, e.g. teldezo:block/rgb_moving_head_yoke. */
    Identifier location();

    /** What the baked result is: "block_state_model_part" for simpleModelWrapper. */
    String kind();
}
