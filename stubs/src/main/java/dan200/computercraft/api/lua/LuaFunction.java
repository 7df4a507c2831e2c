// Plain stand-in for ComputerCraft: marks a public method callable from Lua (by its name, or the given names).
package dan200.computercraft.api.lua;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LuaFunction {
    /** Lua names; empty means the Java method name. */
    String[] value() default {};

    /** Run on the server thread (the only thread here). */
    boolean mainThread() default false;

    boolean unsafe() default false;
}
