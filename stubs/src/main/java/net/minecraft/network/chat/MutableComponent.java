// Plain stand-in for Minecraft: a component whose style and siblings can be changed.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.ChatFormatting;

public final class MutableComponent implements Component {
    private final String literal;      // literal text, or null when translatable
    private final String key;          // translation key, or null when literal
    private final String fallback;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    private MutableComponent(String literal, String key, String fallback, Object[] args) {
        this.literal = literal; this.key = key; this.fallback = fallback; this.args = args;
    }

    static MutableComponent hostLiteral(String text) { return new MutableComponent(text == null ? "null" : text, null, null, new Object[0]); }
    static MutableComponent hostTranslatable(String key, String fallback, Object[] args) { return new MutableComponent(null, key, fallback, args == null ? new Object[0] : args); }
    static MutableComponent hostCopy(Component c, boolean deep) {
        MutableComponent m;
        if (c instanceof MutableComponent mc) m = new MutableComponent(mc.literal, mc.key, mc.fallback, mc.args.clone());
        else m = c.hostKey() != null ? hostTranslatable(c.hostKey(), null, c.hostArgs()) : hostLiteral(c.hostOwnText());
        if (deep) { m.style = c.getStyle(); m.siblings.addAll(c.getSiblings()); }
        return m;
    }

    @Override public String hostKey() { return key; }
    @Override public Object[] hostArgs() { return args.clone(); }
    @Override public Style getStyle() { return style; }
    @Override public List<Component> getSiblings() { return siblings; }
    @Override public String hostOwnText() {
        if (key == null) return literal;
        String pattern = HostLanguage.has(key) ? HostLanguage.get(key) : fallback != null ? fallback : key;
        return HostLanguage.format(pattern, args);
    }

    public MutableComponent setStyle(Style s) { this.style = s; return this; }
    public MutableComponent withStyle(ChatFormatting format) { return setStyle(style.applyFormat(format)); }

    /**
     * Ignores fallback, unlike Minecraft, whose translatable contents compare key, fallback and
     * args.
     */
    @Override public boolean equals(Object o) {
        return this == o || o instanceof MutableComponent m && java.util.Objects.equals(literal, m.literal) && java.util.Objects.equals(key, m.key)
                && Arrays.equals(args, m.args) && style.equals(m.style) && siblings.equals(m.siblings);
    }
    @Override public int hashCode() { return java.util.Objects.hash(literal, key, Arrays.hashCode(args), style, siblings); }
    @Override public String toString() {
        return (key != null ? "translation{key='" + key + "', args=" + Arrays.toString(args) + "}" : "literal{" + literal + "}")
                + (style.isEmpty() ? "" : "[style=" + style + "]") + (siblings.isEmpty() ? "" : "[siblings=" + siblings + "]");
    }
}
