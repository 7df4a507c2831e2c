/*
 * Pixel mapping choices; spatial() is true only for X, Y, Z, RADIAL and ANGLE.
 */
package dev.teldezo.domain.show;

public enum PixelMapping {
    INDEX, REVERSE, CENTER_OUT, X, Y, Z, RADIAL, ANGLE, RANDOM;

    public boolean spatial() {
        return this == X || this == Y || this == Z || this == RADIAL || this == ANGLE;
    }
}
