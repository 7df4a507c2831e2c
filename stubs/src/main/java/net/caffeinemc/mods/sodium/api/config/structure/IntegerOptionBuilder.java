// Plain stand-in for Sodium: a slider option over an integer range with a step and a value label.
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.function.Function;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class IntegerOptionBuilder extends OptionBuilder<Integer, IntegerOptionBuilder> {
    private int min;
    private int max;
    private int step = 1;
    private Function<Integer, Component> formatter;

    IntegerOptionBuilder(Identifier id) {
        super(id);
    }

    public IntegerOptionBuilder setRange(int min, int max, int step) {
        if (min > max || step <= 0) {
            throw new IllegalArgumentException("Bad range " + min + ".." + max + " step " + step);
        }
        this.min = min;
        this.max = max;
        this.step = step;
        return this;
    }

    public IntegerOptionBuilder setValueFormatter(Function<Integer, Component> formatter) {
        this.formatter = formatter;
        return this;
    }

    @Override
    public String hostDisplay() {
        int value = hostValue();
        return formatter == null ? Integer.toString(value) : formatter.apply(value).getString();
    }

    /** The slider only offers min + k*step within the range. */
    @Override
    protected Integer parse(String text) {
        int value;
        try {
            value = Integer.parseInt(text);
        } catch (NumberFormatException notNumber) {
            throw new IllegalArgumentException("Expected a whole number, got " + text);
        }
        if (value < min || value > max || (value - min) % step != 0) {
            throw new IllegalArgumentException("Value " + value + " is not in " + min + ".." + max + " step " + step);
        }
        return value;
    }
}
