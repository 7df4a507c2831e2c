// Plain stand-in for Minecraft: a named permission.
package net.minecraft.server.permissions;

public record Permission(String name, int level) {}
