// Plain stand-in for Minecraft: an RGB text colour, optionally named after a ChatFormatting colour.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;
    private final String name;

    private TextColor(int value, String name) { this.value = value & 0xFFFFFF; this.name = name; }

    /**
     * Makes a new instance per call; Minecraft returns one cached TextColor per formatting colour.
     */
    public static TextColor fromLegacyFormat(ChatFormatting f) { return f.isColor() ? new TextColor(f.getColor(), f.getName()) : null; }
    public int getValue() { return value; }
    public String serialize() { return name != null ? name : String.format("#%06X", value); }
    @Override public boolean equals(Object o) { return o instanceof TextColor t && t.value == value && java.util.Objects.equals(name, t.name); }
    @Override public int hashCode() { return value * 31 + (name == null ? 0 : name.hashCode()); }
    @Override public String toString() { return serialize(); }
}
