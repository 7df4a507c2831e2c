// Plain stand-in for Minecraft: a fixed-width font (every character 6 px wide, lines 9 px high).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    /** Advance of every character, in GUI pixels; glyphs are drawn 5 px wide with 1 px spacing. */
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    /** The longest prefix of {@code text} that is at most {@code maxWidth} wide. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        if (text == null) return "";
        int chars = Math.max(0, maxWidth) / CHAR_WIDTH;
        int count = text.codePointCount(0, text.length());
        if (chars >= count) return text;
        return text.substring(0, text.offsetByCodePoints(0, chars));
    }

    /** Word wrap to lines no wider than {@code maxWidth} (long words are cut); '\n' breaks a line. */
    public List<String> hostWrap(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        for (String paragraph : (text == null ? "" : text).split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                while (word.codePointCount(0, word.length()) > perLine) {
                    if (line.length() > 0) {
                        lines.add(line.toString());
                        line.setLength(0);
                    }
                    int cut = word.offsetByCodePoints(0, perLine);
                    lines.add(word.substring(0, cut));
                    word = word.substring(cut);
                }
                int needed = (line.length() == 0 ? 0 : 1) + word.codePointCount(0, word.length());
                if (line.length() > 0 && line.codePointCount(0, line.length()) + needed > perLine) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                if (line.length() > 0) line.append(' ');
                line.append(word);
            }
            lines.add(line.toString());
        }
        return lines;
    }

    /** Wrapped lines of {@code text}, each at most {@code maxWidth} wide (style of the whole text kept). */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        Style style = text.getStyle() == null ? Style.EMPTY : text.getStyle();
        for (String line : hostWrap(text.getString(), maxWidth)) lines.add(FormattedCharSequence.forward(line, style));
        return lines;
    }
}
