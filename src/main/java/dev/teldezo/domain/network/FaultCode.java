package dev.teldezo.domain.network;

/**
 * Kinds of network fault; a zero scan budget ends with BANDWIDTH_LIMIT.
 */
public enum FaultCode {
    UNLOADED_PATH,
    OUT_OF_RANGE,
    BANDWIDTH_LIMIT,
    PIXEL_LIMIT,
    TIER_MISMATCH,
    NO_POWER,
    UNDERVOLTAGE
}
