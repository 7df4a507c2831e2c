// Plain stand-in for Minecraft: length-prefixed UTF-8 strings with a character limit.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;
import java.nio.charset.StandardCharsets;

public final class Utf8String {
    public static void write(ByteBuf buf, CharSequence s, int maxLength) {
        if (s.length() > maxLength) throw new EncoderException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.toString().getBytes(StandardCharsets.UTF_8);
        int maxBytes = maxLength * 3;
        if (bytes.length > maxBytes) throw new EncoderException("String too big (was " + bytes.length + " bytes encoded, max " + maxBytes + ")");
        VarInt.write(buf, bytes.length);
        buf.writeBytes(bytes);
    }
    public static String read(ByteBuf buf, int maxLength) {
        int maxBytes = maxLength * 3;
        int n = VarInt.read(buf);
        if (n > maxBytes) throw new DecoderException("The received encoded string buffer length is longer than maximum allowed (" + n + " > " + maxBytes + ")");
        if (n < 0) throw new DecoderException("The received encoded string buffer length is less than zero! Weird string!");
        if (n > buf.readableBytes()) throw new DecoderException("Not enough bytes in buffer, expected " + n + ", but got " + buf.readableBytes());
        String s = buf.toString(buf.readerIndex(), n, StandardCharsets.UTF_8);
        buf.readerIndex(buf.readerIndex() + n);
        if (s.length() > maxLength) throw new DecoderException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }
}
