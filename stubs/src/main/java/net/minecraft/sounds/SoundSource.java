// Plain stand-in for Minecraft: sound categories.
package net.minecraft.sounds;

public enum SoundSource {
    PLAYERS("player");

    private final String name;
    SoundSource(String name) { this.name = name; }
}
