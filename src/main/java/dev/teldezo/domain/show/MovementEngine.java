/*
 * Computes one fixture's pan and tilt at a beat position for a movement pattern and returns them
 * clamped to -1..1. The fixture's ordinal among count fixtures shifts its phase by spread, and for
 * FAN it also sets the fixture's side of the fan, so a group moves staggered. RANDOM instead picks
 * seeded noise waypoints and eases between them.
 */
package dev.teldezo.domain.show;

import dev.teldezo.domain.program.ProgramEngine;

public final class MovementEngine {
    private MovementEngine() {}

    public static double[] position(MovementSpec spec, double beats, int ordinal, int count, long seed) {
        // Offset as a fraction of a cycle: spread 1 with 4 fixtures puts ordinal 2 half a cycle
        // ahead.
        double offset = count <= 1 ? 0.0 : spec.spread() * ordinal / count;
        // Runs from -0.5 for the first fixture to 0.5 for the last.
        double fan = count <= 1 ? 0.0 : (double) ordinal / (count - 1) - 0.5;
        // At speed 1, one full cycle takes four beats.
        double phase = beats * spec.speed() / 4.0 + offset;
        double angle = phase * Math.PI * 2.0;
        double size = spec.size();
        double pan = spec.pan();
        double tilt = spec.tilt();
        switch (spec.type()) {
            case CIRCLE -> {
                pan += Math.cos(angle) * size;
                tilt += Math.sin(angle) * size;
            }
            case FIGURE_EIGHT -> {
                pan += Math.sin(angle) * size;
                tilt += Math.sin(angle * 2.0) * size * 0.5;
            }
            case PAN_SWEEP -> pan += Math.sin(angle) * size;
            case TILT_SWEEP -> tilt += Math.sin(angle) * size;
            case BALLYHOO -> {
                pan += Math.sin(angle) * size;
                tilt += Math.sin(angle * 0.37 + ordinal) * size * 0.6;
            }
            case FAN -> pan += fan * size * 2.0 * (0.5 + 0.5 * Math.cos(angle));
            case WAVE -> tilt += Math.sin(angle - ordinal * 0.6) * size;
            case RANDOM -> {
                // A new waypoint comes every 2/speed beats. Speed is floored at 0.05, so RANDOM
                // still drifts slowly at speed 0 while the other patterns freeze.
                double slots = beats * Math.max(0.05, spec.speed()) / 2.0;
                long slot = (long) Math.floor(slots);
                double t = smooth(slots - slot);
                double fromPan = ProgramEngine.noise(ordinal, slot, seed) * 2.0 - 1.0;
                double toPan = ProgramEngine.noise(ordinal, slot + 1, seed) * 2.0 - 1.0;
                // The ordinal is offset by 7919 so that tilt noise differs from pan noise for the
                // same fixture.
                double fromTilt = ProgramEngine.noise(ordinal + 7919, slot, seed) * 2.0 - 1.0;
                double toTilt = ProgramEngine.noise(ordinal + 7919, slot + 1, seed) * 2.0 - 1.0;
                pan += (fromPan + (toPan - fromPan) * t) * size;
                tilt += (fromTilt + (toTilt - fromTilt) * t) * size;
            }
            default -> {
            }
        }
        return new double[]{MovementSpec.clamp(pan, -1.0, 1.0), MovementSpec.clamp(tilt, -1.0, 1.0)};
    }

    /**
     * Smoothstep, with flat slopes at 0 and 1 and 0.5 mapping to 0.5.
     */
    private static double smooth(double t) { return t * t * (3.0 - 2.0 * t); }
}
