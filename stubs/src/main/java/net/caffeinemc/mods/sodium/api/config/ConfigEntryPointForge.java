// Plain stand-in for Sodium: marks a ConfigEntryPoint class on NeoForge, with the owning mod id.
package net.caffeinemc.mods.sodium.api.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ConfigEntryPointForge {
    String value();
}
