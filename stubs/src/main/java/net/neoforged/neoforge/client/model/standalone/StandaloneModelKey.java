// Plain stand-in for NeoForge: identifies an extra model (not tied to a block state) that is baked and looked up by key.
package net.neoforged.neoforge.client.model.standalone;

import java.util.function.Supplier;

public final class StandaloneModelKey<T> {
    private final Supplier<String> name;

    public StandaloneModelKey(Supplier<String> name) {
        this.name = name;
    }

    public String getName() {
        return name.get();
    }

    @Override
    public String toString() {
        return "StandaloneModelKey[" + name.get() + "]";
    }
}
