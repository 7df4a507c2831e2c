/*
 * Maps a rectangular framebuffer onto network pixel indices for fixtures placed in the world.
 * build uses largestCoplanarComponent to pick the largest group of edge-adjacent fixture blocks
 * lying in one axis-aligned plane. It projects those blocks onto the plane's two axes and expands
 * each block into a square cell of 1, 4 or 8 pixels laid out by localPixel. The grid is then
 * turned in quarter turns, optionally flipped, and stored row-major with one network index per
 * cell and -1 where no pixel lands. networkIndex reads that array and also answers -1 outside the
 * grid.
 */
package dev.teldezo.network;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public record ScreenLayout(
        int width,
        int height,
        int[] networkIndices
) {
    public static final ScreenLayout EMPTY = new ScreenLayout(0, 0, new int[0]);
    /**
     * 2^20 = 1,048,576 cells; a larger layout makes build return EMPTY.
     */
    private static final int MAX_FRAMEBUFFER_CELLS = 1 << 20;

    /**
     * Row-major lookup: in a layout 4 wide, (1, 2) reads index 2 * 4 + 1 = 9.
     */
    public int networkIndex(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return -1;
        }
        return networkIndices[(y * width) + x];
    }

    public static ScreenLayout build(
            List<WorldNetworkScanner.PixelEndpoint> endpoints,
            int rotation,
            boolean flipHorizontal,
            boolean flipVertical
    ) {
        if (endpoints.isEmpty()) {
            return EMPTY;
        }

        PlaneSelection selection = largestCoplanarComponent(endpoints);
        Plane plane = selection.plane();
        // Only endpoints on the winning component's blocks are kept. Sorting by packed block
        // position fixes their order, and the stable sort keeps each block's endpoints in input
        // order.
        List<WorldNetworkScanner.PixelEndpoint> selected = endpoints.stream()
                .filter(endpoint -> selection.fixturePositions().contains(endpoint.fixturePos()))
                .sorted(Comparator.comparingLong(endpoint -> endpoint.fixturePos().asLong()))
                .toList();

        Map<UUID, Integer> fixtureSizes = new HashMap<>();
        for (WorldNetworkScanner.PixelEndpoint endpoint : selected) {
            fixtureSizes.merge(endpoint.address().fixtureId(), 1, Integer::sum);
        }
        // Cell size per block: 1 when every fixture has a single pixel, 4 when every fixture has
        // 16, otherwise 8, so a mix of 1- and 16-pixel fixtures uses 8.
        int cell = fixtureSizes.values().stream().allMatch(size -> size == 1) ? 1
                : fixtureSizes.values().stream().allMatch(size -> size == 16) ? 4
                : 8;

        // Subtracting the minimum puts the first block at 0 on each axis: on a wall, the top row.
        int minU = selected.stream().mapToInt(endpoint -> plane.u(endpoint.fixturePos())).min().orElse(0);
        int minV = selected.stream().mapToInt(endpoint -> plane.v(endpoint.fixturePos())).min().orElse(0);
        // The map keeps insertion order, and a later endpoint that lands on the same point
        // replaces the earlier one, so the sort above decides which index wins.
        Map<Point, Integer> pixels = new LinkedHashMap<>();
        int maxX = 0;
        int maxY = 0;
        for (WorldNetworkScanner.PixelEndpoint endpoint : selected) {
            int size = fixtureSizes.get(endpoint.address().fixtureId());
            // A floor (the Y plane) keeps 16-pixel rows in index order, and every other plane
            // counts as a wall.
            Point local = localPixel(endpoint.fixturePixel(), size, cell, plane.axis() != Direction.Axis.Y);
            // With cell 4, a block two steps along u from minU with a local x of 1 lands at x = 2
            // * 4 + 1 = 9.
            int x = ((plane.u(endpoint.fixturePos()) - minU) * cell) + local.x;
            int y = ((plane.v(endpoint.fixturePos()) - minV) * cell) + local.y;
            pixels.put(new Point(x, y), endpoint.networkIndex());
            maxX = Math.max(maxX, x);
            maxY = Math.max(maxY, y);
        }

        int baseWidth = maxX + 1;
        int baseHeight = maxY + 1;
        // floorMod also handles negative rotations, so -1 becomes 3 turns; an odd number of turns
        // swaps width and height.
        int turns = Math.floorMod(rotation, 4);
        int width = (turns & 1) == 0 ? baseWidth : baseHeight;
        int height = (turns & 1) == 0 ? baseHeight : baseWidth;
        // The product is taken as a long, so a huge width times height cannot overflow an int
        // before the comparison.
        if ((long) width * height > MAX_FRAMEBUFFER_CELLS) {
            return EMPTY;
        }

        int[] mapping = new int[width * height];
        Arrays.fill(mapping, -1);
        for (Map.Entry<Point, Integer> entry : pixels.entrySet()) {
            int x = entry.getKey().x;
            int y = entry.getKey().y;
            int rotatingWidth = baseWidth;
            int rotatingHeight = baseHeight;
            // Each turn sends (x, y) to (h - 1 - y, x) and swaps the working width and height. On
            // a grid 3 wide and 2 high, (0, 0) becomes (1, 0) in a grid 2 wide and 3 high, so the
            // top-left corner moves to the top right.
            for (int i = 0; i < turns; i++) {
                int nextX = rotatingHeight - 1 - y;
                int nextY = x;
                x = nextX;
                y = nextY;
                int nextWidth = rotatingHeight;
                rotatingHeight = rotatingWidth;
                rotatingWidth = nextWidth;
            }
            // Flips use the final, already rotated width and height, so they act on the grid as it
            // is stored.
            if (flipHorizontal) {
                x = width - 1 - x;
            }
            if (flipVertical) {
                y = height - 1 - y;
            }
            mapping[(y * width) + x] = entry.getValue();
        }
        return new ScreenLayout(width, height, mapping);
    }

    /**
     * Each endpoint is filed under the three planes through its block and keyed by the block's
     * position in that plane, so a plane's map groups together all endpoints of one block.
     */
    private static PlaneSelection largestCoplanarComponent(List<WorldNetworkScanner.PixelEndpoint> endpoints) {
        Map<Plane, Map<Point, List<WorldNetworkScanner.PixelEndpoint>>> candidates = new HashMap<>();
        for (WorldNetworkScanner.PixelEndpoint endpoint : endpoints) {
            BlockPos pos = endpoint.fixturePos();
            for (Plane plane : List.of(new Plane(Direction.Axis.X, pos.getX()),
                    new Plane(Direction.Axis.Y, pos.getY()), new Plane(Direction.Axis.Z, pos.getZ()))) {
                candidates.computeIfAbsent(plane, ignored -> new HashMap<>())
                        .computeIfAbsent(new Point(plane.u(pos), plane.v(pos)), ignored -> new ArrayList<>())
                        .add(endpoint);
            }
        }

        // Planes are visited X before Y before Z, lower coordinate first, and start points by x
        // then y. Only a strictly larger count replaces best, so a tie goes to the component found
        // first.
        List<Plane> planes = candidates.keySet().stream()
                .sorted(Comparator.comparing((Plane plane) -> plane.axis.ordinal())
                        .thenComparingInt(Plane::coordinate))
                .toList();
        PlaneSelection best = null;
        int bestPixels = -1;
        for (Plane plane : planes) {
            Map<Point, List<WorldNetworkScanner.PixelEndpoint>> planePixels = candidates.get(plane);
            Set<Point> remaining = new HashSet<>(planePixels.keySet());
            List<Point> starts = remaining.stream()
                    .sorted(Comparator.comparingInt(Point::x).thenComparingInt(Point::y))
                    .toList();
            // remove both tests and marks a point, so a start already reached by an earlier fill
            // is skipped.
            for (Point start : starts) {
                if (!remaining.remove(start)) {
                    continue;
                }
                ArrayDeque<Point> queue = new ArrayDeque<>();
                Set<BlockPos> positions = new HashSet<>();
                int componentPixels = 0;
                queue.add(start);
                // Breadth-first fill over the four edge neighbours. Size counts endpoints rather
                // than blocks, so a few 16-pixel fixtures can outweigh many single-pixel ones.
                while (!queue.isEmpty()) {
                    Point point = queue.removeFirst();
                    for (WorldNetworkScanner.PixelEndpoint endpoint : planePixels.get(point)) {
                        positions.add(endpoint.fixturePos());
                        componentPixels++;
                    }
                    for (Point neighbor : List.of(
                            new Point(point.x - 1, point.y),
                            new Point(point.x + 1, point.y),
                            new Point(point.x, point.y - 1),
                            new Point(point.x, point.y + 1))) {
                        if (remaining.remove(neighbor)) {
                            queue.addLast(neighbor);
                        }
                    }
                }
                if (componentPixels > bestPixels) {
                    bestPixels = componentPixels;
                    best = new PlaneSelection(plane, Set.copyOf(positions));
                }
            }
        }
        // build calls this only with a non-empty list, so at least one component exists and best
        // is set.
        return Objects.requireNonNull(best);
    }

    /**
     * Places a pixel within its block's cell. A 16-pixel fixture forms a 4x4 grid scaled to the
     * cell: at cell 8, index 6 gives (2, 1) * 2 = (4, 2). On a wall its rows (index 0 at the
     * bottom) are turned so the top row comes first: index 6 gives (2, 2) * 2 = (4, 4). Other
     * multi-pixel fixtures run along the middle row, clamped at cell - 1, so indices from
     * cell - 1 on share one spot. A single pixel sits at the centre, or at (0, 0) when cell is 1.
     */
    private static Point localPixel(int index, int size, int cell, boolean wall) {
        if (size == 16) {
            int scale = Math.max(1, cell / 4);
            return new Point((index & 3) * scale, (wall ? 3 - (index >> 2) : index >> 2) * scale);
        }
        if (size > 1) {
            return new Point(Math.min(cell - 1, index), cell / 2);
        }
        return new Point(cell == 1 ? 0 : cell / 2, cell == 1 ? 0 : cell / 2);
    }

    private record Point(int x, int y) {
    }

    /**
     * u and v are the two in-plane axes: the X plane uses (z, -y), the Y plane (x, z) and the Z
     * plane (x, -y), so on a wall v runs down from the top.
     */
    private record Plane(Direction.Axis axis, int coordinate) {
        int coordinate(BlockPos pos) {
            return axis == Direction.Axis.X ? pos.getX() : axis == Direction.Axis.Y ? pos.getY() : pos.getZ();
        }

        int u(BlockPos pos) {
            return axis == Direction.Axis.X ? pos.getZ() : pos.getX();
        }

        int v(BlockPos pos) {
            return axis == Direction.Axis.Y ? pos.getZ() : -pos.getY();
        }
    }

    private record PlaneSelection(Plane plane, Set<BlockPos> fixturePositions) {
    }
}
