// Plain stand-in for Minecraft: the permission constants.
package net.minecraft.server.permissions;

public final class Permissions {
    public static final Permission COMMANDS_GAMEMASTER = new Permission("commands.gamemaster", 2);
}
