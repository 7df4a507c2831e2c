// Plain stand-in for ComputerCraft: a block's face as seen by a computer: a type name plus @LuaFunction methods.
package dan200.computercraft.api.peripheral;


public interface IPeripheral {
    String getType();

    default Object getTarget() {
        return null;
    }

    boolean equals(IPeripheral other);
}
