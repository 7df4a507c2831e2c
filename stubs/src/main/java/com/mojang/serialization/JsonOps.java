// Plain stand-in for DataFixerUpper: the JSON (Gson) format for codecs, converting trees to and from NBT tags.
// Integral JSON numbers become IntTag/LongTag, others DoubleTag; booleans become ByteTag (written back as numbers).
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.math.BigDecimal;
import java.util.Map;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CollectionTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.EndTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();
    private JsonOps() {}

    @Override public Tag toTag(JsonElement e) {
        if (e == null || e.isJsonNull()) return EndTag.INSTANCE;
        if (e instanceof JsonObject o) {
            CompoundTag c = new CompoundTag();
            for (Map.Entry<String, JsonElement> kv : o.entrySet()) c.put(kv.getKey(), toTag(kv.getValue()));
            return c;
        }
        if (e instanceof JsonArray a) { ListTag l = new ListTag(); for (JsonElement x : a) l.add(toTag(x)); return l; }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return ByteTag.valueOf(p.getAsBoolean());
        if (p.isString()) return StringTag.valueOf(p.getAsString());
        BigDecimal d = p.getAsBigDecimal();
        try {
            long l = d.longValueExact();
            return l == (int) l ? IntTag.valueOf((int) l) : LongTag.valueOf(l);
        } catch (ArithmeticException notIntegral) {
            return DoubleTag.valueOf(d.doubleValue());
        }
    }

    @Override public JsonElement fromTag(Tag t) {
        if (t == null || t instanceof EndTag) return JsonNull.INSTANCE;
        if (t instanceof CompoundTag c) { JsonObject o = new JsonObject(); for (String k : c.keySet()) o.add(k, fromTag(c.get(k))); return o; }
        if (t instanceof CollectionTag c) { JsonArray a = new JsonArray(); for (Tag x : c) a.add(fromTag(x)); return a; }
        if (t instanceof NumericTag n) return new JsonPrimitive(n.box());
        return new JsonPrimitive(t.asString().orElse(t.toString()));
    }

    @Override public String toString() { return "JSON"; }
}
