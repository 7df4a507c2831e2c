// Plain stand-in for Mojang maths: a rotation in quarter turns.
package com.mojang.math;

public enum Quadrant {
    R0(0), R90(1), R180(2), R270(3);

    public final int shift;

    Quadrant(int shift) { this.shift = shift; }

    public static Quadrant parseJson(int degrees) {
        return switch (Math.floorMod(degrees, 360)) {
            case 0 -> R0; case 90 -> R90; case 180 -> R180; case 270 -> R270;
            default -> throw new IllegalArgumentException("Invalid rotation " + degrees + " found, only 0/90/180/270 allowed");
        };
    }
    public int rotateVertexIndex(int index, int count) { return Math.floorMod(index + shift, count); }
}
