// Plain stand-in for Minecraft: the legacy text colours and formats.
package net.minecraft;

import net.minecraft.util.StringRepresentable;

/**
 * Only twelve of the game's formatting codes exist here; the game's enum also has black, blue,
 * white and the rest.
 */
public enum ChatFormatting implements StringRepresentable {
    GRAY("gray", '7', 0xAAAAAA), DARK_GRAY("dark_gray", '8', 0x555555),
    GREEN("green", 'a', 0x55FF55), AQUA("aqua", 'b', 0x55FFFF), RED("red", 'c', 0xFF5555),
    YELLOW("yellow", 'e', 0xFFFF55),
    OBFUSCATED("obfuscated", 'k', null), BOLD("bold", 'l', null), STRIKETHROUGH("strikethrough", 'm', null),
    UNDERLINE("underline", 'n', null), ITALIC("italic", 'o', null), RESET("reset", 'r', null);

    public static final char PREFIX_CODE = '\u00a7';
    private final String name;
    private final char code;
    private final Integer color;

    ChatFormatting(String name, char code, Integer color) { this.name = name; this.code = code; this.color = color; }

    public String getName() { return name; }
    public Integer getColor() { return color; }
    public boolean isColor() { return color != null; }
    @Override public String toString() { return "" + PREFIX_CODE + code; }
}
