// Plain stand-in for NeoForge: the physical side of this process, always the client (single player host).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    private static Dist dist = Dist.CLIENT;

    public static Dist getDist() {
        return dist;
    }
}
