// Plain stand-in for Minecraft: depth comparison functions.
package com.mojang.blaze3d.platform;

public enum CompareOp {
    LESS_THAN_OR_EQUAL
}
