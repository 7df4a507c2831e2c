/*
 * Beam settings normalized on construction so that no instance holds an out-of-range value.
 */
package dev.teldezo.domain.show;

public record BeamSpec(double dimmer, double zoom, int gobo, double strobe) {
    public static final int GOBO_COUNT = 8;

    public static final BeamSpec OPEN = new BeamSpec(1.0, 0.35, 0, 0.0);

    public BeamSpec {
        dimmer = MovementSpec.clamp(dimmer, 0.0, 1.0);
        zoom = MovementSpec.clamp(zoom, 0.0, 1.0);
        // Wraps rather than clamps, so gobo -1 becomes 7 and gobo 9 becomes 1.
        gobo = Math.floorMod(gobo, GOBO_COUNT);
        strobe = MovementSpec.clamp(strobe, 0.0, 1.0);
    }
}
