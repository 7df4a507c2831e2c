/*
 * Gives each fixture a contiguous block of flat pixel indices in input order, keeps a reverse
 * table from every pixel to its fixture, and numbers the spotlight fixtures densely as spots. The
 * constructor checks and precomputes every table, and the instance is never changed afterwards.
 * Fixture coordinates are reduced once into five 0..1 values per fixture, which spatialPosition
 * reads for the renderer's spatial and random pixel mappings. fixtureOf turns a fixture UUID back
 * into its index.
 */
package dev.teldezo.domain.show;

import dev.teldezo.domain.program.ProgramEngine;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Immutable flat pixel and moving-head addressing for a compiled show. */
public final class ShowLayout {
    /**
     * Has zero fixtures, pixels and spots; normalise returns early for it.
     */
    public static final ShowLayout EMPTY = new ShowLayout(
            new UUID[0], new int[0], new double[0], new double[0], new double[0], new boolean[0]);

    private final UUID[] fixtureIds;
    /**
     * firstPixel[f] is the sum of the pixel counts of every fixture before f.
     */
    private final int[] firstPixel;
    private final int[] pixelCounts;
    private final boolean[] spotlight;
    /**
     * Indexed by spot ordinal; holds fixture indices in ascending order.
     */
    private final int[] spotFixtures;
    /**
     * Indexed by flat pixel; holds the owning fixture index.
     */
    private final int[] pixelFixture;
    /**
     * One row per fixture: normalised x, y, z, radial distance and angle, each in 0..1.
     */
    private final double[][] normalised;
    private final Map<UUID, Integer> fixtureIndex = new HashMap<>();

    public ShowLayout(UUID[] fixtureIds, int[] pixelCounts, double[] x, double[] y, double[] z,
                      boolean[] spotlight) {
        int fixtures = fixtureIds.length;
        // All six arrays are checked against the fixture count before anything is copied.
        if (pixelCounts.length != fixtures || x.length != fixtures || y.length != fixtures
                || z.length != fixtures || spotlight.length != fixtures)
            throw new IllegalArgumentException("Fixture layout arrays must have the same length");
        this.fixtureIds = fixtureIds.clone();
        this.pixelCounts = pixelCounts.clone();
        this.spotlight = spotlight.clone();
        firstPixel = new int[fixtures];
        int total = 0;
        int spots = 0;
        for (int fixture = 0; fixture < fixtures; fixture++) {
            // Every fixture must own at least one pixel, so firstPixel strictly increases; counts
            // {3,1,2} give firstPixel {0,3,4} and a total of 6.
            if (pixelCounts[fixture] <= 0)
                throw new IllegalArgumentException("Fixtures must have at least one pixel");
            firstPixel[fixture] = total;
            total += pixelCounts[fixture];
            if (spotlight[fixture]) spots++;
            // With a duplicate UUID the first index is kept, so fixtureOf returns the earliest
            // fixture.
            fixtureIndex.putIfAbsent(fixtureIds[fixture], fixture);
        }
        pixelFixture = new int[total];
        spotFixtures = new int[spots];
        int spot = 0;
        for (int fixture = 0; fixture < fixtures; fixture++) {
            // For counts {3,1,2} this fills pixelFixture with {0,0,0,1,2,2}.
            Arrays.fill(pixelFixture, firstPixel[fixture], firstPixel[fixture] + pixelCounts[fixture],
                    fixture);
            // Spot ordinals follow fixture order, so they run densely from 0 to spots-1.
            if (spotlight[fixture]) spotFixtures[spot++] = fixture;
        }
        normalised = normalise(x, y, z);
    }

    public int fixtureCount() { return fixtureIds.length; }
    public int pixelCount() { return pixelFixture.length; }
    public int spotCount() { return spotFixtures.length; }
    public UUID fixtureId(int fixture) { return fixtureIds[fixture]; }
    /**
     * Returns -1 for a UUID that no fixture has.
     */
    public int fixtureOf(UUID id) { Integer i = fixtureIndex.get(id); return i == null ? -1 : i; }
    public int firstPixel(int fixture) { return firstPixel[fixture]; }
    public int pixelCount(int fixture) { return pixelCounts[fixture]; }
    public int pixelFixture(int pixel) { return pixelFixture[pixel]; }
    public boolean isSpotlight(int fixture) { return spotlight[fixture]; }
    public int spotFixture(int spot) { return spotFixtures[spot]; }

    /**
     * Every pixel of a fixture shares that fixture's coordinates; only RANDOM differs per pixel,
     * since it hashes the pixel index with the seed. Non-spatial mappings throw.
     */
    double spatialPosition(PixelMapping mapping, int pixel, long seed) {
        double[] coordinates = normalised[pixelFixture[pixel]];
        return switch (mapping) {
            case X -> coordinates[0];
            case Y -> coordinates[1];
            case Z -> coordinates[2];
            case RADIAL -> coordinates[3];
            case ANGLE -> coordinates[4];
            case RANDOM -> ProgramEngine.noise(pixel, 23063L, seed);
            default -> throw new IllegalArgumentException(mapping + " is not spatial");
        };
    }

    /**
     * X, Y and Z are min-max scaled per axis; radial is the distance from the centroid divided by
     * the largest such distance; angle is the direction of the x/z offset from the centroid.
     */
    private static double[][] normalise(double[] x, double[] y, double[] z) {
        int count = x.length;
        double[][] values = new double[count][5];
        // Returns before the mean divides by a zero count.
        if (count == 0) return values;
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double minZ = Double.MAX_VALUE;
        // Uses -MAX_VALUE rather than Double.MIN_VALUE, which is the smallest positive double, so
        // the first value replaces both bounds.
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        double maxZ = -Double.MAX_VALUE;
        double meanX = 0.0;
        double meanY = 0.0;
        double meanZ = 0.0;
        for (int index = 0; index < count; index++) {
            minX = Math.min(minX, x[index]);
            minY = Math.min(minY, y[index]);
            minZ = Math.min(minZ, z[index]);
            maxX = Math.max(maxX, x[index]);
            maxY = Math.max(maxY, y[index]);
            maxZ = Math.max(maxZ, z[index]);
            meanX += x[index];
            meanY += y[index];
            meanZ += z[index];
        }
        meanX /= count;
        meanY /= count;
        meanZ /= count;
        double radialMaximum = 0.0;
        for (int index = 0; index < count; index++)
            radialMaximum = Math.max(radialMaximum, distance(
                    x[index] - meanX, y[index] - meanY, z[index] - meanZ));
        for (int index = 0; index < count; index++) {
            values[index][0] = unit(x[index], minX, maxX);
            values[index][1] = unit(y[index], minY, maxY);
            values[index][2] = unit(z[index], minZ, maxZ);
            // When all fixtures share one point, radialMaximum is 0 and radial becomes 0 rather
            // than NaN.
            values[index][3] = radialMaximum <= 0.0 ? 0.0 : distance(
                    x[index] - meanX, y[index] - meanY, z[index] - meanZ) / radialMaximum;
            // atan2 gives -π..π, which maps to 0..1: an offset of x=1, z=0 gives 0.5, and x=0, z=1
            // gives 0.75. The clamp keeps rounding at the ends inside 0..1.
            double angle = Math.atan2(z[index] - meanZ, x[index] - meanX) / (2 * Math.PI) + 0.5;
            values[index][4] = Math.max(0.0, Math.min(1.0, angle));
        }
        return values;
    }

    /**
     * A span below 1e-9 maps every value to 0; with min 2 and max 6, a value of 5 gives 0.75.
     */
    private static double unit(double value, double minimum, double maximum) {
        return maximum - minimum <= 1.0e-9
                ? 0.0 : (value - minimum) / (maximum - minimum);
    }

    private static double distance(double x, double y, double z) {
        return Math.sqrt(x * x + y * y + z * z);
    }
}
