// Plain stand-in for Minecraft: quads of a model part, unculled plus culled by face.
package net.minecraft.client.resources.model.geometry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;

import org.jspecify.annotations.Nullable;

public final class QuadCollection {
    private final List<BakedQuad> unculled;
    private final Map<Direction, List<BakedQuad>> culled;

    private QuadCollection(List<BakedQuad> unculled, Map<Direction, List<BakedQuad>> culled) {
        this.unculled = unculled;
        this.culled = culled;
    }

    /** Null gives the unculled quads; a direction gives the quads culled by a full neighbour on that side. */
    public List<BakedQuad> getQuads(@Nullable Direction direction) {
        if (direction == null) return unculled;
        return culled.getOrDefault(direction, List.of());
    }

    public int materialFlags() {
        return 0;
    }

    public static final class Builder {
        private final List<BakedQuad> unculled = new ArrayList<>();
        private final Map<Direction, List<BakedQuad>> culled = new EnumMap<>(Direction.class);

        public Builder addUnculledFace(BakedQuad quad) {
            unculled.add(quad);
            return this;
        }

        public QuadCollection build() {
            Map<Direction, List<BakedQuad>> frozen = new EnumMap<>(Direction.class);
            culled.forEach((key, value) -> frozen.put(key, List.copyOf(value)));
            return new QuadCollection(Collections.unmodifiableList(new ArrayList<>(unculled)), frozen);
        }
    }
}
