// Plain stand-in for Minecraft: a styled, already laid-out line of text fed to a sink.
// Host hook: hostString(seq) gives its plain text.
package net.minecraft.util;

import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> true;

    boolean accept(FormattedCharSink sink);

    static FormattedCharSequence forward(String text, Style style) {
        return sink -> {
            for (int i = 0; i < text.length(); ) {
                int cp = text.codePointAt(i);
                if (!sink.accept(i, style, cp)) return false;
                i += Character.charCount(cp);
            }
            return true;
        };
    }
    static FormattedCharSequence codepoint(int cp, Style style) { return sink -> sink.accept(0, style, cp); }
    static FormattedCharSequence composite(List<FormattedCharSequence> parts) {
        return sink -> { for (FormattedCharSequence p : parts) if (!p.accept(sink)) return false; return true; };
    }
    static FormattedCharSequence composite(FormattedCharSequence a, FormattedCharSequence b) { return composite(List.of(a, b)); }

    static FormattedCharSequence hostOf(Component c) {
        java.util.List<FormattedCharSequence> parts = new java.util.ArrayList<>();
        c.visit((style, text) -> { parts.add(forward(text, style)); return java.util.Optional.empty(); }, Style.EMPTY);
        return composite(parts);
    }
    static String hostString(FormattedCharSequence seq) {
        StringBuilder sb = new StringBuilder();
        seq.accept((i, s, cp) -> { sb.appendCodePoint(cp); return true; });
        return sb.toString();
    }
}
