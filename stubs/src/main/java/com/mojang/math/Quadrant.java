// Plain stand-in for Mojang maths: a rotation in quarter turns.
package com.mojang.math;

public enum Quadrant {
    R0(0);

    public final int shift;

    Quadrant(int shift) { this.shift = shift; }
}
