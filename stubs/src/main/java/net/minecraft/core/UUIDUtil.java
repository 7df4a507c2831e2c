// Plain stand-in for Minecraft: UUID codecs (four-int array form) and conversions.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import java.util.UUID;
import java.util.stream.IntStream;
import net.minecraft.network.codec.StreamCodec;

/**
 * Only the int-array and byte-stream codecs and the int-array conversions exist here; Minecraft's
 * UUIDUtil also has string and other codecs.
 */
public final class UUIDUtil {
    public static final Codec<UUID> CODEC = Codec.INT_STREAM.comapFlatMap(
            s -> {
                int[] a = s.toArray();
                return a.length == 4 ? com.mojang.serialization.DataResult.success(uuidFromIntArray(a))
                        : com.mojang.serialization.DataResult.error(() -> "Invalid UUID: expected 4 ints, got " + a.length);
            },
            u -> IntStream.of(uuidToIntArray(u)));
    public static final StreamCodec<ByteBuf, UUID> STREAM_CODEC = StreamCodec.of(
            (buf, u) -> { buf.writeLong(u.getMostSignificantBits()); buf.writeLong(u.getLeastSignificantBits()); },
            buf -> new UUID(buf.readLong(), buf.readLong()));

    public static UUID uuidFromIntArray(int[] a) {
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }
    public static int[] uuidToIntArray(UUID u) {
        long most = u.getMostSignificantBits(), least = u.getLeastSignificantBits();
        return new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least};
    }
}
