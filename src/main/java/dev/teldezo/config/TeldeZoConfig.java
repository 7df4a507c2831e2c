package dev.teldezo.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Server config, saved per world as teldezo-server.toml. Controllers, the network scanner and the
 * external commit limit read these values while the world runs.
 */
public final class TeldeZoConfig {
    public static final ModConfigSpec SPEC;
    /**
     * Nodes one scan may dequeue. 65 536 matches the old scanner's cap; 0 inspects nothing and
     * always ends with a BANDWIDTH_LIMIT fault.
     */
    public static final ModConfigSpec.IntValue NETWORK_SCAN_BUDGET;
    /**
     * Off by default: controllers then light fixtures without drawing energy. Creative controllers
     * never draw energy either way.
     */
    public static final ModConfigSpec.BooleanValue REQUIRE_ENERGY;
    /**
     * FE per tick for one full-white pixel at full brightness; a colour costs its share of 765
     * (pure red costs a third). At 0.2 a full Show controller (16 384 white pixels) needs 3 277
     * FE/t, within the 4 096 FE/t its photonic cable moves.
     */
    public static final ModConfigSpec.DoubleValue FULL_WHITE_PIXEL_COST;
    /**
     * Manual frames an external computer may commit per game second; the next one throws.
     */
    public static final ModConfigSpec.IntValue MAX_EXTERNAL_COMMITS_PER_SECOND;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        builder.push("network");
        NETWORK_SCAN_BUDGET = builder
                .comment("Maximum number of network nodes one controller scan inspects.")
                .defineInRange("networkScanBudget", 65_536, 0, 1_048_576);
        builder.pop();
        builder.push("energy");
        REQUIRE_ENERGY = builder
                .comment("Whether controllers need FE to light their fixtures.")
                .define("requireEnergy", false);
        FULL_WHITE_PIXEL_COST = builder
                .comment("FE per tick for one full-white pixel at full brightness.")
                .defineInRange("fullWhitePixelCost", 0.2D, 0.0D, 1_000.0D);
        builder.pop();
        builder.push("computers");
        MAX_EXTERNAL_COMMITS_PER_SECOND = builder
                .comment("Manual frames a computer may commit to one controller per second.")
                .defineInRange("maxExternalCommitsPerSecond", 20, 1, 1_000);
        builder.pop();
        SPEC = builder.build();
    }

    private TeldeZoConfig() {
    }
}
