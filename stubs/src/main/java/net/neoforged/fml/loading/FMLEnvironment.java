// Plain stand-in for NeoForge: the physical side of this process, always the client (single player host).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    private static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }

    public static Dist getDist() {
        return dist;
    }

    public static boolean isProduction() {
        return false;
    }

    /** Host hook: lets a test pretend to be a dedicated server. */
    public static void hostSetDist(Dist value) {
        dist = value;
    }
}
