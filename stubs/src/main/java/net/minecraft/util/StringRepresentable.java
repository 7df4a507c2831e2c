// Plain stand-in for Minecraft: a value with a lower-case serialized name (block-state property values, enums).
package net.minecraft.util;


public interface StringRepresentable {
}
