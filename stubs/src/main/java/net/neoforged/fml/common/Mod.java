// Plain stand-in for NeoForge: marks the mod's entry class, built by the host with the mod bus and container.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.neoforged.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    /** The mod id, as in neoforge.mods.toml. */
    String value();

    /** Physical sides this entry class is built on. */
    Dist[] dist() default {Dist.CLIENT, Dist.DEDICATED_SERVER};
}
