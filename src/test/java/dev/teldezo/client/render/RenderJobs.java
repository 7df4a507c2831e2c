package dev.teldezo.client.render;

import static dev.teldezo.HostScript.run;

import host.HostRunner;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.client.renderer.RenderRecorder;

/** Shared steps for the world-rendering job tests: runner input, and reading the recorded frame. */
final class RenderJobs {
    private RenderJobs() {
    }

    /** Controller at (0,-60,2) with cable east along z=2 to x=last, the player's remote bound to it. */
    static void network(HostRunner runner, int last) {
        run(runner, "give basic_controller", "place 0 -61 2 up", "give copper_rgb_cable " + last);
        for (int x = 1; x <= last; x++) run(runner, "place " + x + " -61 2 up");
    }

    /** Renders one frame from pos looking at target and returns the recorded submissions. */
    static List<RenderRecorder.Submission> frame(HostRunner runner, Path dir, String pos, String target) {
        run(runner, "pos " + pos, "look " + target, "render " + dir.resolve("frame.txt"));
        return List.copyOf(RenderRecorder.submissions());
    }

    /** Per "kind renderType @ x y z": the distinct colours (RGB, alpha dropped) of its vertices. */
    static Map<String, TreeSet<String>> colours(List<RenderRecorder.Submission> frame) {
        Map<String, TreeSet<String>> out = new TreeMap<>();
        for (RenderRecorder.Submission s : frame) {
            String at = s.origin() == null ? "-" : s.origin().getX() + " " + s.origin().getY() + " " + s.origin().getZ();
            for (RenderRecorder.Vertex v : s.vertices()) {
                out.computeIfAbsent(s.kind() + " " + s.renderType() + " @ " + at, k -> new TreeSet<>())
                        .add(String.format("%06X", v.color() & 0xFFFFFF));
            }
        }
        return out;
    }

    /** Tinted block-model quads at a block, by colour. */
    static Map<String, Integer> pixelQuads(List<RenderRecorder.Submission> frame, int x, int z) {
        Map<String, Integer> out = new TreeMap<>();
        for (RenderRecorder.Submission s : frame) {
            if (s.kind().equals("block_model") && s.tintIndex() >= 0 && s.origin().getX() == x && s.origin().getZ() == z) {
                out.merge(String.format("%06X", s.vertices().get(0).color() & 0xFFFFFF), 1, Integer::sum);
            }
        }
        return out;
    }

    static long count(List<RenderRecorder.Submission> frame, String kind, String renderType) {
        return frame.stream().filter(s -> s.kind().equals(kind) && s.renderType().startsWith(renderType)).count();
    }
}
