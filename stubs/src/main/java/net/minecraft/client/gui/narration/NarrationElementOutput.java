// Plain stand-in for Minecraft: receives a widget's narration text (kept, never spoken).
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    void add(Component text);
}
