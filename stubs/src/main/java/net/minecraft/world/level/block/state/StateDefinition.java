// Plain stand-in for Minecraft: the property list of a block and the cache of its canonical states.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.Property;

public final class StateDefinition<O, S> {
    public interface Factory<O, S> {
        S create(O owner, StateDefinition<O, S> definition, List<Comparable<?>> values);
    }

    private final O owner;
    private final List<Property<?>> properties;
    private final Map<String, Property<?>> byName = new LinkedHashMap<>();
    private final Factory<O, S> factory;
    private final Map<List<Comparable<?>>, S> states = new HashMap<>();

    private StateDefinition(O owner, List<Property<?>> properties, Factory<O, S> factory) {
        this.owner = owner;
        this.properties = List.copyOf(properties);
        for (Property<?> p : properties) byName.put(p.getName(), p);
        this.factory = factory;
    }

    public List<Property<?>> getProperties() { return properties; }
    public Property<?> getProperty(String name) { return byName.get(name); }

    int indexOf(Property<?> property) {
        for (int i = 0; i < properties.size(); i++) if (properties.get(i) == property) return i;
        return -1;
    }

    /** The state with the first possible value of every property. */
    public S any() {
        List<Comparable<?>> values = new ArrayList<>();
        for (Property<?> p : properties) values.add(p.getPossibleValues().get(0));
        return state(values);
    }

    S state(List<Comparable<?>> values) {
        // States are made on first request here; Minecraft builds every value combination when the
        // definition is created.
        return states.computeIfAbsent(List.copyOf(values), key -> factory.create(owner, this, key));
    }

    public static final class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) { this.owner = owner; }

        public Builder<O, S> add(Property<?>... added) {
            for (Property<?> p : added) {
                for (Property<?> existing : properties) {
                    // Only duplicate names are rejected here; Minecraft's builder also checks the
                    // name format and that each property has more than one value.
                    if (existing.getName().equals(p.getName())) throw new IllegalArgumentException("Duplicate property " + p.getName() + " on " + owner);
                }
                properties.add(p);
            }
            return this;
        }

        public StateDefinition<O, S> create(Factory<O, S> factory) {
            return new StateDefinition<>(owner, properties, factory);
        }
    }
}
