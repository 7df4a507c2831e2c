// Plain stand-in for Minecraft: binary NBT in and out (files, gzip files, Netty buffers).
package net.minecraft.nbt;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;
import java.io.DataInput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class NbtIo {
    /** Network form: id then payload (no name); TAG_END for null. */
    public static void writeAnyTag(ByteBuf buf, Tag tag) {
        try (ByteBufOutputStream os = new ByteBufOutputStream(buf)) {
            if (tag == null) { os.writeByte(Tag.TAG_END); return; }
            os.writeByte(tag.getId());
            tag.write(os);
        } catch (IOException e) { throw new EncoderException(e); }
    }
    public static Tag readAnyTag(ByteBuf buf) {
        try (ByteBufInputStream is = new ByteBufInputStream(buf)) {
            byte id = is.readByte();
            return id == Tag.TAG_END ? null : readPayload(id, is, 0);
        } catch (IOException e) { throw new DecoderException(e); }
    }

    public static Tag readPayload(byte id, DataInput in, int depth) throws IOException {
        if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        switch (id) {
            case Tag.TAG_END: return EndTag.INSTANCE;
            case Tag.TAG_BYTE: return ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT: return ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT: return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG: return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT: return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_BYTE_ARRAY: { byte[] a = new byte[in.readInt()]; in.readFully(a); return new ByteArrayTag(a); }
            case Tag.TAG_STRING: return StringTag.valueOf(in.readUTF());
            case Tag.TAG_LIST: {
                byte elem = in.readByte();
                int n = in.readInt();
                List<Tag> list = new ArrayList<>(Math.min(n, 1024));
                for (int i = 0; i < n; i++) {
                    Tag t = readPayload(elem, in, depth + 1);
                    // A mixed list was written as compounds of {"": value}: unwrap them.
                    if (t instanceof CompoundTag c && c.size() == 1 && c.contains("")) t = c.get("");
                    list.add(t);
                }
                return new ListTag(list);
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag c = new CompoundTag();
                byte t;
                while ((t = in.readByte()) != Tag.TAG_END) {
                    String name = in.readUTF();
                    c.put(name, readPayload(t, in, depth + 1));
                }
                return c;
            }
            case Tag.TAG_INT_ARRAY: { int[] a = new int[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readInt(); return new IntArrayTag(a); }
            case Tag.TAG_LONG_ARRAY: { long[] a = new long[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readLong(); return new LongArrayTag(a); }
            default: throw new IOException("Invalid tag id: " + id);
        }
    }
}
