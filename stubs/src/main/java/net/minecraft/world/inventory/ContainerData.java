// Plain stand-in for Minecraft: a list of ints synced from server menu to client menu.
package net.minecraft.world.inventory;

public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
