package dev.teldezo.domain.network;

/**
 * Only CREATIVE skips gameplay limits; both smart-home modes count as smart home, but only the
 * wireless one takes a remote.
 */
public enum ControllerMode {
    STANDARD,
    CREATIVE,
    SCREEN,
    SMART_HOME,
    WIRELESS_SMART_HOME;

    public boolean ignoresGameplayLimits() { return this == CREATIVE; }
    public boolean isScreen() { return this == SCREEN; }
    public boolean isSmartHome() { return this == SMART_HOME || this == WIRELESS_SMART_HOME; }
    public boolean supportsWirelessRemote() { return this == WIRELESS_SMART_HOME; }
}
