// Plain stand-in for Minecraft: chat text (literal or translatable, with style and siblings);
// getString() resolves translation keys through HostLanguage (every assets/<ns>/lang/en_us.json on the classpath).
package net.minecraft.network.chat;

import java.util.List;
import java.util.Optional;

public interface Component {
    Style getStyle();
    List<Component> getSiblings();
    /** Text of this component alone (translated, args resolved), without siblings. */
    String hostOwnText();
    /** The translation key for a translatable component, else null. */
    default String hostKey() { return null; }
    default Object[] hostArgs() { return new Object[0]; }

    default String getString() {
        StringBuilder sb = new StringBuilder(hostOwnText());
        for (Component c : getSiblings()) sb.append(c.getString());
        return sb.toString();
    }
    default MutableComponent copy() { return MutableComponent.hostCopy(this, true); }
    default <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
        Style s = getStyle().applyTo(parent);
        Optional<T> r = consumer.accept(s, hostOwnText());
        if (r.isPresent()) return r;
        for (Component c : getSiblings()) { r = c.visit(consumer, s); if (r.isPresent()) return r; }
        return Optional.empty();
    }

    static MutableComponent literal(String text) { return MutableComponent.hostLiteral(text); }
    static MutableComponent empty() { return MutableComponent.hostLiteral(""); }
    static MutableComponent translatable(String key) { return MutableComponent.hostTranslatable(key, null, new Object[0]); }
    static MutableComponent translatable(String key, Object... args) { return MutableComponent.hostTranslatable(key, null, args); }

    @FunctionalInterface
    interface StyledContentConsumer<T> { Optional<T> accept(Style style, String text); }
}
