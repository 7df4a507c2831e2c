// Plain stand-in for Minecraft: the colour target's blend.
package com.mojang.blaze3d.pipeline;

public record ColorTargetState(BlendFunction blendFunction) {
}
