// Plain stand-in for DataFixerUpper: a data format for codecs. Codecs here work on NBT tags internally;
// an ops converts its format's values to and from Tag (NbtOps is the identity, JsonOps converts Gson trees).
package com.mojang.serialization;

import net.minecraft.nbt.Tag;

public interface DynamicOps<T> {
    Tag toTag(T value);
    T fromTag(Tag tag);
}
