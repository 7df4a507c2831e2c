// Plain stand-in for Sodium: hands an entry point the builders for its options, groups, pages and mod entry.
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class ConfigBuilder {
    private final String modId;
    private final Map<String, ModOptionsBuilder> mods = new LinkedHashMap<>();
    private final List<OptionBuilder<?, ?>> created = new ArrayList<>();

    public ConfigBuilder(String modId) {
        this.modId = modId;
    }

    public BooleanOptionBuilder createBooleanOption(Identifier id) {
        return track(new BooleanOptionBuilder(id));
    }

    public IntegerOptionBuilder createIntegerOption(Identifier id) {
        return track(new IntegerOptionBuilder(id));
    }

    public <E extends Enum<E>> EnumOptionBuilder<E> createEnumOption(Identifier id, Class<E> type) {
        return track(new EnumOptionBuilder<>(id, type));
    }

    public OptionGroupBuilder createOptionGroup() {
        return new OptionGroupBuilder();
    }

    public OptionPageBuilder createOptionPage() {
        return new OptionPageBuilder();
    }

    /** The entry for the mod that owns the entry point. */
    public ModOptionsBuilder registerOwnModOptions() {
        return registerModOptions(modId);
    }

    public ModOptionsBuilder registerModOptions(String otherModId) {
        return mods.computeIfAbsent(otherModId, ModOptionsBuilder::new);
    }

    private <O extends OptionBuilder<?, ?>> O track(O option) {
        for (OptionBuilder<?, ?> existing : created) {
            if (existing.hostId().equals(option.hostId())) {
                throw new IllegalArgumentException("Duplicate option id " + option.hostId());
            }
        }
        created.add(option);
        return option;
    }

    public List<ModOptionsBuilder> hostMods() {
        return Collections.unmodifiableList(new ArrayList<>(mods.values()));
    }

    /** Every option placed on a page is checked for completeness. */
    public void hostValidate() {
        for (ModOptionsBuilder mod : mods.values()) {
            for (OptionPageBuilder page : mod.hostPages()) {
                for (OptionGroupBuilder group : page.hostGroups()) {
                    group.hostOptions().forEach(OptionBuilder::hostValidate);
                }
            }
        }
    }
}
