package dev.teldezo;

import static org.junit.jupiter.api.Assertions.assertFalse;

import host.HostRunner;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.loading.FMLPaths;

/** Shared runner input for the job tests: start a world in the test's folder, type lines. */
public final class HostScript {
    private HostScript() {
    }

    /** Config in dir/config, the world in dir/world, then extraArgs (e.g. "--mods", "a,b"); the warning screen stays up. */
    public static HostRunner start(Path dir, String... extraArgs) {
        FMLPaths.hostSetGameDir(dir);
        List<String> args = new ArrayList<>(List.of("--world", dir.resolve("world").toString()));
        args.addAll(List.of(extraArgs));
        return HostRunner.start(args);
    }

    /** start, then past the photosensitivity warning and the title screen. */
    public static HostRunner boot(Path dir, String... extraArgs) {
        HostRunner runner = start(dir, extraArgs);
        run(runner, "click 320 298", "click 320 148");
        return runner;
    }

    /** Runs each line (an argument may hold several, one per "\n"); none may fail. Returns all output. */
    public static String run(HostRunner runner, String... lines) {
        StringBuilder out = new StringBuilder();
        for (String arg : lines) {
            for (String line : arg.strip().split("\n")) {
                String result = runner.run(line);
                assertFalse(result.contains("error:"), line + " -> " + result);
                out.append(result);
            }
        }
        return out.toString();
    }
}
