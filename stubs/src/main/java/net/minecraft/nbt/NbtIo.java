// Plain stand-in for Minecraft: binary NBT in and out (files, gzip files, Netty buffers).
package net.minecraft.nbt;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {}

    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        Files.createDirectories(path.toAbsolutePath().getParent());
        try (OutputStream os = new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(path)))) { writeCompressed(tag, os); }
    }
    public static void writeCompressed(CompoundTag tag, OutputStream os) throws IOException {
        DataOutputStream out = new DataOutputStream(os);
        write(tag, out);
        out.flush();
    }
    public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
        try (InputStream is = new BufferedInputStream(new GZIPInputStream(Files.newInputStream(path)))) { return read(new DataInputStream(is)); }
    }
    public static CompoundTag readCompressed(InputStream is, NbtAccounter accounter) throws IOException {
        return read(new DataInputStream(new BufferedInputStream(new GZIPInputStream(is))));
    }
    public static void write(CompoundTag tag, Path path) throws IOException {
        Files.createDirectories(path.toAbsolutePath().getParent());
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(path)))) { write(tag, out); }
    }
    public static CompoundTag read(Path path) throws IOException {
        if (!Files.exists(path)) return null;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(path)))) { return read(in); }
    }

    /** Named root form: id, "" name, payload. */
    public static void write(CompoundTag tag, DataOutput out) throws IOException { writeUnnamedTagWithFallback(tag, out); }
    public static CompoundTag read(DataInput in) throws IOException {
        Tag t = readUnnamedTag(in);
        if (t instanceof CompoundTag c) return c;
        throw new IOException("Root tag must be a named compound tag");
    }
    public static void writeUnnamedTagWithFallback(Tag tag, DataOutput out) throws IOException {
        out.writeByte(tag.getId());
        if (tag.getId() != Tag.TAG_END) { out.writeUTF(""); tag.write(out); }
    }
    public static Tag readUnnamedTag(DataInput in) throws IOException {
        byte id = in.readByte();
        if (id == Tag.TAG_END) return EndTag.INSTANCE;
        in.readUTF();
        return readPayload(id, in, 0);
    }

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
