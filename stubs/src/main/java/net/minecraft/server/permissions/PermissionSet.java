// Plain stand-in for Minecraft: the permissions a player holds (all for operators, none otherwise).
package net.minecraft.server.permissions;

public interface PermissionSet {
    PermissionSet ALL = permission -> true;
    PermissionSet NONE = permission -> false;

    boolean hasPermission(Permission permission);
}
