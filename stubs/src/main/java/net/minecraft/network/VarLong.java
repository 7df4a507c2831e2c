// Plain stand-in for Minecraft: 7-bit variable-length long encoding.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

public final class VarLong {
    private VarLong() {}

    public static ByteBuf write(ByteBuf buf, long v) {
        while ((v & -128L) != 0L) { buf.writeByte((int) (v & 127L) | 128); v >>>= 7; }
        buf.writeByte((int) v);
        return buf;
    }
    public static long read(ByteBuf buf) {
        long value = 0L; int shift = 0;
        byte b;
        do {
            if (shift >= 70) throw new DecoderException("VarLong too big");
            b = buf.readByte();
            value |= (long) (b & 127) << shift;
            shift += 7;
        } while ((b & 128) != 0);
        return value;
    }
}
