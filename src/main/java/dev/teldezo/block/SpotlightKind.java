/*
 * Describes four light fixture kinds as fixed capability rows: whether the fixture moves, whether
 * it has a yoke and whether it takes gobos, plus its pan and tilt limits in degrees, its narrow
 * and wide beam angles and its range. Callers read these through accessors, and beamAngle blends
 * the two angles by zoom.
 */
package dev.teldezo.block;

public enum SpotlightKind {
   MOVING_HEAD(true, true, true, 270.0F, 135.0F, 5.0F, 38.0F, 48.0F),
   BEAM(true, true, false, 270.0F, 135.0F, 0.8F, 5.0F, 128.0F),
   PAR(false, false, false, 0.0F, 0.0F, 18.0F, 50.0F, 28.0F),
   LASER(true, false, false, 35.0F, 35.0F, 0.0F, 0.0F, 96.0F);

   private final boolean moves;
   private final boolean yoke;
   private final float panDegrees;
   private final float tiltDegrees;
   private final boolean gobos;
   private final float narrowAngle;
   private final float wideAngle;
   private final float range;

   /**
    * Parameter order differs from field order: gobos is third, so each constant reads moves, yoke,
    * gobos, pan, tilt, narrow, wide, range.
    */
   SpotlightKind(boolean moves, boolean yoke, boolean gobos, float panDegrees, float tiltDegrees, float narrowAngle, float wideAngle, float range) {
      this.moves = moves;
      this.yoke = yoke;
      this.panDegrees = panDegrees;
      this.tiltDegrees = tiltDegrees;
      this.gobos = gobos;
      this.narrowAngle = narrowAngle;
      this.wideAngle = wideAngle;
      this.range = range;
   }

   public boolean moves() {
      return this.moves;
   }

   public boolean yoke() {
      return this.yoke;
   }

   public boolean laser() {
      return this == LASER;
   }

   public float panDegrees() {
      return this.panDegrees;
   }

   public float tiltDegrees() {
      return this.tiltDegrees;
   }

   public boolean gobos() {
      return this.gobos;
   }

   /**
    * Zoom is clamped to 0..1 and interpolates linearly, so MOVING_HEAD at 0.5 gives 5 + (38 - 5) *
    * 0.5 = 21.5, and LASER gives 0 at any zoom.
    */
   public float beamAngle(double zoom) {
      return (float)(this.narrowAngle + (this.wideAngle - this.narrowAngle) * Math.max(0.0, Math.min(1.0, zoom)));
   }

   public float range() {
      return this.range;
   }
}
