// Plain stand-in for NeoForge: marks a class whose static @SubscribeEvent methods the host registers on the buses.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.neoforged.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    /** Physical sides on which the class is registered. */
    Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};

    /** Owning mod id; empty means the single mod the host loads. */
    String modid() default "";

    /**
     * Which bus receives the listeners. AUTOMATIC (the default) routes each method by its event
     * type: events implementing IModBusEvent go to the mod bus, all others to NeoForge.EVENT_BUS.
     */
    Bus bus() default Bus.AUTOMATIC;

    enum Bus {
        GAME,
        MOD,
        AUTOMATIC
    }
}
