/*
 * Turns a direction vector from fixture to target into normalised pan and tilt for a moving head
 * with the given mechanical ranges. Tilt is measured from +y, and pan runs around y from +z
 * towards +x. It tries the natural solution and the flipped one, pan plus π with tilt negated,
 * each at five whole-turn pan offsets, and keeps the lowest score.
 */
package dev.teldezo.domain.show;

/** Pure helper that aims a moving head at a target direction. */
public final class SpotAim {
    private SpotAim() {}

    /** Returns pan/tilt from fixture-to-target geometry, preferring solutions within the mechanical range. */
    public static double[] solve(double x, double y, double z,
                                 double panDegrees, double tiltDegrees) {
        double distance = Math.sqrt(x * x + y * y + z * z);
        // A zero vector or a range that is not positive returns the centre, 0,0.
        if (distance < 1.0e-9 || panDegrees <= 0.0 || tiltDegrees <= 0.0) return new double[] {0.0, 0.0};
        double naturalTilt = Math.acos(Math.max(-1.0, Math.min(1.0, y / distance)));
        // Straight up or down leaves pan undefined, so 0 is used.
        double naturalPan = Math.hypot(x, z) < distance * 1.0e-9
                ? 0.0 : Math.atan2(x, z);
        double panRange = Math.toRadians(panDegrees);
        double tiltRange = Math.toRadians(tiltDegrees);
        double bestPan = 0.0;
        double bestTilt = 0.0;
        double bestScore = Double.MAX_VALUE;
        for (int flipped = 0; flipped < 2; flipped++) {
            double tilt = flipped == 0 ? naturalTilt : -naturalTilt;
            for (int turn = -2; turn <= 2; turn++) {
                double pan = naturalPan + (flipped == 0 ? 0.0 : Math.PI) + turn * Math.PI * 2.0;
                double limitViolation = Math.max(0.0, Math.abs(pan) - panRange)
                        + Math.max(0.0, Math.abs(tilt) - tiltRange);
                // Exceeding a range costs 1000 per radian, then smaller |pan| wins, and tilt only
                // breaks ties. With pan 170° and tilt 30° inside the limits, the flipped −10°/−30°
                // wins.
                double score = limitViolation * 1_000.0 + Math.abs(pan) + Math.abs(tilt) * 0.001;
                if (score < bestScore) {
                    bestScore = score;
                    bestPan = pan;
                    bestTilt = tilt;
                }
            }
        }
        return new double[] {
                MovementSpec.clamp(bestPan / panRange, -1.0, 1.0),
                MovementSpec.clamp(bestTilt / tiltRange, -1.0, 1.0)
        };
    }
}
