/*
 * Holds a moving head's output as an immutable record. The constructor holds pan and tilt to -1..1
 * and dimmer, zoom and strobe to 0..1, and wraps gobo into the gobo count. The with-methods copy
 * it with fields replaced, lerp blends two states for fades, and pack and unpack convert it to and
 * from one 64-bit word.
 */
package dev.teldezo.domain.show;

/**
 * Complete render-time moving-head output. Pan and tilt are signed fractions
 * of the mechanical range.
 */
public record SpotAttributes(double pan, double tilt, double dimmer, double zoom,
                             int gobo, double strobe) {
    public static final SpotAttributes HOME = of(MovementSpec.HOME, BeamSpec.OPEN);

    public SpotAttributes {
        pan = MovementSpec.clamp(pan, -1.0, 1.0);
        tilt = MovementSpec.clamp(tilt, -1.0, 1.0);
        dimmer = MovementSpec.clamp(dimmer, 0.0, 1.0);
        zoom = MovementSpec.clamp(zoom, 0.0, 1.0);
        // floorMod also wraps negative values: -1 becomes GOBO_COUNT-1.
        gobo = Math.floorMod(gobo, BeamSpec.GOBO_COUNT);
        strobe = MovementSpec.clamp(strobe, 0.0, 1.0);
    }

    public static SpotAttributes of(MovementSpec movement, BeamSpec beam) {
        return new SpotAttributes(movement.pan(), movement.tilt(), beam.dimmer(), beam.zoom(),
                beam.gobo(), beam.strobe());
    }

    public SpotAttributes withPosition(double newPan, double newTilt) {
        return new SpotAttributes(newPan, newTilt, dimmer, zoom, gobo, strobe);
    }

    public SpotAttributes withBeam(BeamSpec beam) {
        return new SpotAttributes(pan, tilt, beam.dimmer(), beam.zoom(), beam.gobo(),
                beam.strobe());
    }

    /** Fixed-size 64-bit wire form: pan, tilt, dimmer, zoom, gobo, strobe. */
    public long pack() {
        // Bits 63–48 hold pan, 47–32 tilt, 31–24 dimmer, 23–16 zoom, 15–8 gobo and 7–0 strobe.
        return (long) signed16(pan) << 48 | (long) signed16(tilt) << 32
                | (long) unit8(dimmer) << 24 | (long) unit8(zoom) << 16
                | (long) (gobo & 0xFF) << 8 | unit8(strobe);
    }

    /**
     * The result goes through the constructor, so values are clamped and gobo is wrapped again.
     */
    public static SpotAttributes unpack(long packed) {
        return new SpotAttributes(fromSigned16((int) (packed >>> 48) & 0xFFFF),
                fromSigned16((int) (packed >>> 32) & 0xFFFF),
                ((packed >>> 24) & 0xFF) / 255.0, ((packed >>> 16) & 0xFF) / 255.0,
                (int) ((packed >>> 8) & 0xFF), (packed & 0xFF) / 255.0);
    }

    /** Interpolates continuous values; gobo and strobe switch at the halfway point. */
    public SpotAttributes lerp(SpotAttributes target, double amount) {
        double t = MovementSpec.clamp(amount, 0.0, 1.0);
        return new SpotAttributes(
                pan + (target.pan - pan) * t,
                tilt + (target.tilt - tilt) * t,
                dimmer + (target.dimmer - dimmer) * t,
                zoom + (target.zoom - zoom) * t,
                t < 0.5 ? gobo : target.gobo,
                t < 0.5 ? strobe : target.strobe);
    }

    private static int signed16(double value) {
        // Maps -1..1 onto 0..65535; 0 rounds up to 32768, which unpacks to about 0.0000153 rather
        // than exactly 0.
        return (int) Math.round((value + 1.0) * 32_767.5) & 0xFFFF;
    }

    private static double fromSigned16(int value) {
        return value / 32_767.5 - 1.0;
    }

    private static int unit8(double value) {
        // A value of 0.5 rounds to 128.
        return (int) Math.round(value * 255.0) & 0xFF;
    }
}
