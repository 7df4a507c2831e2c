// Plain stand-in for Minecraft: 7-bit variable-length int encoding.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

public final class VarInt {
    public static final int MAX_VARINT_SIZE = 5;

    public static ByteBuf write(ByteBuf buf, int v) {
        while ((v & -128) != 0) { buf.writeByte(v & 127 | 128); v >>>= 7; }
        buf.writeByte(v);
        return buf;
    }
    public static int read(ByteBuf buf) {
        int value = 0, shift = 0;
        byte b;
        do {
            if (shift >= 7 * MAX_VARINT_SIZE) throw new DecoderException("VarInt too big");
            b = buf.readByte();
            value |= (b & 127) << shift;
            shift += 7;
        } while ((b & 128) != 0);
        return value;
    }
}
