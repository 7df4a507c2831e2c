// Plain stand-in for Minecraft: a button that steps through a list of values ("Name: Value"), calling back on each change.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractButton {
    private final Component name;
    private final List<T> values;
    private final Function<T, Component> stringifier;
    private final OnValueChange<T> onValueChange;
    private T value;

    private CycleButton(int x, int y, int width, int height, Component name, List<T> values,
            Function<T, Component> stringifier, T value, OnValueChange<T> onValueChange) {
        super(x, y, width, height, Component.empty());
        this.name = name;
        this.values = values;
        this.stringifier = stringifier;
        this.value = value;
        this.onValueChange = onValueChange;
        refreshMessage();
    }

    public static <T> Builder<T> builder(Function<T, Component> stringifier, T initialValue) {
        return new Builder<>(stringifier, initialValue);
    }

    public static Builder<Boolean> onOffBuilder(boolean initialValue) {
        // The labels here are literal "ON" and "OFF" text, where the game's builder uses its
        // translatable on/off option components.
        return new Builder<Boolean>(on -> Component.literal(on ? "ON" : "OFF"), initialValue)
                .withValues(Boolean.TRUE, Boolean.FALSE);
    }

    @Override
    public void onPress(InputWithModifiers input) {
        if (values.isEmpty()) return;
        int index = values.indexOf(value);
        int step = input != null && input.hasShiftDown() ? -1 : 1;
        T next = values.get(Math.floorMod(index + step, values.size()));
        value = next;
        refreshMessage();
        if (onValueChange != null) onValueChange.onValueChange(this, next);
    }

    private void refreshMessage() {
        setMessage(Component.literal(name.getString() + ": " + stringifier.apply(value).getString()));
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }

    @FunctionalInterface
    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static final class Builder<T> {
        private final Function<T, Component> stringifier;
        private final T initialValue;
        private final List<T> values = new ArrayList<>();

        private Builder(Function<T, Component> stringifier, T initialValue) {
            this.stringifier = stringifier;
            this.initialValue = initialValue;
        }

        @SafeVarargs
        public final Builder<T> withValues(T... values) {
            return withValues(List.of(values));
        }

        public Builder<T> withValues(Collection<T> values) {
            this.values.clear();
            this.values.addAll(values);
            return this;
        }

        public CycleButton<T> create(int x, int y, int width, int height, Component name, OnValueChange<T> onValueChange) {
            T start = initialValue != null || values.isEmpty() ? initialValue : values.get(0);
            return new CycleButton<>(x, y, width, height, name, List.copyOf(values), stringifier, start, onValueChange);
        }
    }
}
