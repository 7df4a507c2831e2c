/*
 * Lists the redstone interface behaviours; the four room and group modes report requiresTarget as
 * true, and the other four as false.
 */
package dev.teldezo.block.entity;

public enum RedstoneInterfaceMode {
    ALARM,
    ENABLE_WHEN_POWERED,
    DISABLE_WHEN_POWERED,
    ANALOG_BRIGHTNESS,
    ROOM_ON,
    ROOM_OFF,
    GROUP_ON,
    GROUP_OFF;

    public boolean requiresTarget() {
        return this == ROOM_ON || this == ROOM_OFF
                || this == GROUP_ON || this == GROUP_OFF;
    }
}
