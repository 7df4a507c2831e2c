// Plain stand-in for Minecraft: the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_CHIME = SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("block.amethyst_block.chime"));
    public static final SoundEvent UI_BUTTON_CLICK_EVENT = SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("ui.button.click"));
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = Holder.direct(UI_BUTTON_CLICK_EVENT);

    private SoundEvents() {}
}
