// Plain stand-in for Minecraft: an immutable set of property values; setValue returns the canonical sibling state.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.state.properties.Property;

public abstract class StateHolder<O, S> {
    protected final O owner;
    private final StateDefinition<O, S> definition;
    private final List<Comparable<?>> values;

    protected StateHolder(O owner, StateDefinition<O, S> definition, List<Comparable<?>> values) {
        this.owner = owner;
        this.definition = definition;
        this.values = List.copyOf(values);
    }

    public boolean hasProperty(Property<?> property) { return definition.indexOf(property) >= 0; }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        int index = definition.indexOf(property);
        if (index < 0) throw new IllegalArgumentException("Cannot get property " + property.getName() + " as it does not exist in " + owner);
        return (T) values.get(index);
    }

    public <T extends Comparable<T>, V extends T> S setValue(Property<T> property, V value) {
        int index = definition.indexOf(property);
        if (index < 0) throw new IllegalArgumentException("Cannot set property " + property.getName() + " as it does not exist in " + owner);
        if (!property.getPossibleValues().contains(value)) throw new IllegalArgumentException("Cannot set property " + property.getName() + " to " + value + " on " + owner + ", it is not an allowed value");
        List<Comparable<?>> copy = new ArrayList<>(values);
        copy.set(index, value);
        // The sibling is looked up, or made on first use, through the definition's cache, where
        // Minecraft reads it from a neighbour table filled in advance.
        return definition.state(copy);
    }

    public <T extends Comparable<T>> S cycle(Property<T> property) {
        List<T> possible = property.getPossibleValues();
        T next = possible.get((possible.indexOf(getValue(property)) + 1) % possible.size());
        return setValue(property, next);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected String propertiesText() {
        if (values.isEmpty()) return "";
        StringBuilder out = new StringBuilder("[");
        List<Property<?>> properties = definition.getProperties();
        for (int i = 0; i < properties.size(); i++) {
            if (i > 0) out.append(',');
            Property p = properties.get(i);
            out.append(p.getName()).append('=').append(p.getName((Comparable) values.get(i)));
        }
        return out.append(']').toString();
    }
}
