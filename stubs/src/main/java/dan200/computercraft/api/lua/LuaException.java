// Plain stand-in for ComputerCraft: an error raised to the calling Lua program.
package dan200.computercraft.api.lua;

public class LuaException extends Exception {
    private final int level;

    public LuaException(String message) {
        this(message, 1);
    }

    public LuaException(String message, int level) {
        super(message);
        this.level = level;
    }
}
