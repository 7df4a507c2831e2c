// Plain stand-in for Sodium: common part of an option being built (name, tooltip, impact, default, storage, binding).
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.caffeinemc.mods.sodium.api.config.StorageEventHandler;
import net.caffeinemc.mods.sodium.api.config.option.OptionImpact;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Keeps everything set on it; the host reads it back (hostValue, hostSet) to list and change the
 * option. Setting a value validates it, calls the binding's setter and then the storage handler.
 */
public abstract class OptionBuilder<V, B extends OptionBuilder<V, B>> {
    private final Identifier id;
    private Component name;
    private Component tooltip;
    private OptionImpact impact;
    private V defaultValue;
    private StorageEventHandler storage;
    private Consumer<V> setter;
    private Supplier<V> getter;
    private boolean enabled = true;

    protected OptionBuilder(Identifier id) {
        this.id = id;
    }

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    public B setName(Component name) {
        this.name = name;
        return self();
    }

    public B setTooltip(Component tooltip) {
        this.tooltip = tooltip;
        return self();
    }

    public B setImpact(OptionImpact impact) {
        this.impact = impact;
        return self();
    }

    public B setDefaultValue(V value) {
        this.defaultValue = value;
        return self();
    }

    public B setStorageHandler(StorageEventHandler storage) {
        this.storage = storage;
        return self();
    }

    public B setBinding(Consumer<V> setter, Supplier<V> getter) {
        this.setter = setter;
        this.getter = getter;
        return self();
    }

    // ---- host side ----

    public Identifier hostId() {
        return id;
    }

    public Component hostName() {
        return name;
    }

    public boolean hostEnabled() {
        return enabled;
    }

    /** The current value through the binding's getter. */
    public V hostValue() {
        if (getter == null) {
            throw new IllegalStateException("Option " + id + " has no binding");
        }
        return getter.get();
    }

    /** The current value as shown on the options page. */
    public abstract String hostDisplay();

    /** Parses text (e.g. on/off, 24, BALANCED), applies it and runs the storage handler; throws IllegalArgumentException if refused. */
    public void hostSet(String text) {
        apply(parse(text.trim()));
    }

    protected abstract V parse(String text);

    protected void apply(V value) {
        if (!enabled) {
            throw new IllegalArgumentException("Option " + id + " is disabled");
        }
        if (setter == null) {
            throw new IllegalStateException("Option " + id + " has no binding");
        }
        setter.accept(value);
        if (storage != null) {
            storage.afterSave();
        }
    }

    /** Checks the option is complete, as Sodium does when the page is registered. */
    void hostValidate() {
        if (name == null || setter == null || getter == null || defaultValue == null || storage == null) {
            throw new IllegalStateException("Option " + id + " is missing a name, binding, default value or storage handler");
        }
    }
}
