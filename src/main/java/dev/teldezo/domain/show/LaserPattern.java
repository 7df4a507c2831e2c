/*
 * Turns a pattern into beam offsets, each a two-element array in radians scaled by zoom. of picks
 * a pattern by wrapping a gobo index over the eight values. TUNNEL rotates with time and STARFIELD
 * reshuffles from seeded noise; the other patterns do not depend on time.
 */
package dev.teldezo.domain.show;

import dev.teldezo.domain.program.ProgramEngine;

public enum LaserPattern {
    SINGLE, FAN_3, FAN_7, FAN_15, TUNNEL, SHEET, GRID, STARFIELD;

    public static final double MAX_SPREAD_DEGREES = 70.0;

    public static LaserPattern of(int gobo) {
        LaserPattern[] values = values();
        return values[Math.floorMod(gobo, values.length)];
    }

    public double[][] beams(double zoom, double seconds, long seed) {
        // Half of the 70-degree spread, scaled by zoom clamped to 0.05..1; zoom 0.5 gives 17.5
        // degrees either side.
        double half = Math.toRadians(MAX_SPREAD_DEGREES / 2.0) * Math.max(0.05, Math.min(1.0, zoom));
        return switch (this) {
            case SINGLE -> new double[][]{{0, 0}};
            case FAN_3 -> fan(3, half);
            case FAN_7 -> fan(7, half);
            case FAN_15 -> fan(15, half);
            case TUNNEL -> {
                double[][] beams = new double[16][];
                // Turns 0.6 times per second, with the 16 beams evenly spaced on a circle of
                // radius half.
                double spin = seconds * 0.6;
                for (int index = 0; index < beams.length; index++) {
                    double angle = spin * Math.PI * 2.0 + index * Math.PI * 2.0 / beams.length;
                    beams[index] = new double[]{Math.cos(angle) * half, Math.sin(angle) * half};
                }
                yield beams;
            }
            case SHEET -> fan(48, half);
            case GRID -> {
                double[][] beams = new double[25][];
                for (int row = 0; row < 5; row++) {
                    for (int column = 0; column < 5; column++) {
                        // Row and column indexes 0..4 map to -1, -0.5, 0, 0.5 and 1 times half.
                        beams[row * 5 + column] = new double[]{
                            (row / 2.0 - 1.0) * half,
                            (column / 2.0 - 1.0) * half
                        };
                    }
                }
                yield beams;
            }
            case STARFIELD -> {
                // Positions change five times per second. Index plus 97 feeds the second
                // coordinate a different noise input from the first.
                long frame = (long) Math.floor(seconds * 5.0);
                double[][] beams = new double[24][];
                for (int index = 0; index < beams.length; index++) {
                    beams[index] = new double[]{
                        (ProgramEngine.noise(index, frame, seed) * 2.0 - 1.0) * half,
                        (ProgramEngine.noise(index + 97, frame, seed) * 2.0 - 1.0) * half
                    };
                }
                yield beams;
            }
        };
    }

    private static double[][] fan(int count, double half) {
        double[][] beams = new double[count][];
        for (int index = 0; index < count; index++) {
            // Spreads beams evenly from -half to +half; a fan of 3 gives -half, 0 and +half, and a
            // single beam sits at 0.
            double position = count == 1 ? 0.0 : (double) index / (count - 1) * 2.0 - 1.0;
            beams[index] = new double[]{0.0, position * half};
        }
        return beams;
    }
}
