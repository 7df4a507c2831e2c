// Plain stand-in for Minecraft: reads SNBT text into tags (the inverse of CompoundTag.toString()).
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public final class TagParser {
    private static final Pattern DOUBLE_NO_SUFFIX = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE_SUFFIX = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE_EXP = Pattern.compile("[-+]?[0-9]+e[-+]?[0-9]+", Pattern.CASE_INSENSITIVE);

    private final String s;
    private int pos;

    private TagParser(String s) { this.s = s; }

    public static CompoundTag parseCompoundFully(String text) throws CommandSyntaxException {
        TagParser p = new TagParser(text);
        p.skipWs();
        CompoundTag tag = p.readCompound();
        p.expectEnd();
        return tag;
    }

    /**
     * Errors here are plain-text exceptions that quote the input up to the cursor; Minecraft's
     * parser instead raises Brigadier exceptions built from typed exception kinds, with the cursor
     * context taken from its string reader.
     */
    private CommandSyntaxException error(String msg) { return new CommandSyntaxException(msg + " at position " + pos + ": " + s.substring(0, Math.min(pos, s.length())) + "<--[HERE]"); }
    private void skipWs() { while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++; }
    private boolean canRead() { return pos < s.length(); }
    private char peek() { return s.charAt(pos); }
    private void expect(char c) throws CommandSyntaxException {
        skipWs();
        if (!canRead() || peek() != c) throw error("Expected '" + c + "'");
        pos++;
    }
    private void expectEnd() throws CommandSyntaxException { skipWs(); if (canRead()) throw error("Unexpected trailing data"); }
    private static boolean unquotedChar(char c) { return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+'; }

    private Tag readValue() throws CommandSyntaxException {
        skipWs();
        if (!canRead()) throw error("Expected value");
        char c = peek();
        if (c == '{') return readCompound();
        if (c == '[') return readListOrArray();
        if (c == '"' || c == '\'') return StringTag.valueOf(readQuoted());
        String token = readUnquoted();
        if (token.isEmpty()) throw error("Expected value");
        return typed(token);
    }

    private CompoundTag readCompound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skipWs();
        while (canRead() && peek() != '}') {
            skipWs();
            String key = canRead() && (peek() == '"' || peek() == '\'') ? readQuoted() : readUnquoted();
            if (key.isEmpty()) throw error("Expected key");
            expect(':');
            tag.put(key, readValue());
            skipWs();
            if (canRead() && peek() == ',') { pos++; skipWs(); } else break;
        }
        expect('}');
        return tag;
    }

    private Tag readListOrArray() throws CommandSyntaxException {
        if (pos + 2 < s.length() && s.charAt(pos + 2) == ';' && "BIL".indexOf(s.charAt(pos + 1)) >= 0) {
            char kind = s.charAt(pos + 1);
            pos += 3;
            List<Tag> values = readElements();
            switch (kind) {
                case 'B' -> { byte[] a = new byte[values.size()]; for (int i = 0; i < a.length; i++) a[i] = number(values.get(i), kind).byteValue(); return new ByteArrayTag(a); }
                case 'I' -> { int[] a = new int[values.size()]; for (int i = 0; i < a.length; i++) a[i] = number(values.get(i), kind).intValue(); return new IntArrayTag(a); }
                default -> { long[] a = new long[values.size()]; for (int i = 0; i < a.length; i++) a[i] = number(values.get(i), kind).longValue(); return new LongArrayTag(a); }
            }
        }
        pos++;
        return new ListTag(readElements());
    }

    private Number number(Tag t, char kind) throws CommandSyntaxException {
        if (t instanceof NumericTag n && !(t instanceof FloatTag) && !(t instanceof DoubleTag)) return n.box();
        throw error("Invalid element in " + kind + " array: " + t);
    }

    private List<Tag> readElements() throws CommandSyntaxException {
        List<Tag> out = new ArrayList<>();
        skipWs();
        while (canRead() && peek() != ']') {
            out.add(readValue());
            skipWs();
            if (canRead() && peek() == ',') { pos++; skipWs(); } else break;
        }
        expect(']');
        return out;
    }

    private String readUnquoted() {
        int start = pos;
        while (canRead() && unquotedChar(peek())) pos++;
        return s.substring(start, pos);
    }

    private String readQuoted() throws CommandSyntaxException {
        char q = s.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (canRead()) {
            char c = s.charAt(pos++);
            if (c == q) return sb.toString();
            if (c == '\\') {
                if (!canRead()) break;
                char e = s.charAt(pos++);
                switch (e) {
                    case 'n' -> sb.append('\n');
                    case 't' -> sb.append('\t');
                    case 'r' -> sb.append('\r');
                    case 'b' -> sb.append('\b');
                    case 'f' -> sb.append('\f');
                    case 's' -> sb.append(' ');
                    case 'x' -> { sb.append((char) Integer.parseInt(s.substring(pos, pos + 2), 16)); pos += 2; }
                    case 'u' -> { sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16)); pos += 4; }
                    case '\\', '"', '\'' -> sb.append(e);
                    default -> throw error("Invalid escape sequence \\" + e);
                }
            } else sb.append(c);
        }
        throw error("Unclosed quoted string");
    }

    private static Tag typed(String t) {
        try {
            String lower = t.toLowerCase(Locale.ROOT);
            if (FLOAT.matcher(t).matches()) return FloatTag.valueOf(Float.parseFloat(t.substring(0, t.length() - 1)));
            if (BYTE.matcher(t).matches()) return ByteTag.valueOf(Byte.parseByte(t.substring(0, t.length() - 1)));
            if (LONG.matcher(t).matches()) return LongTag.valueOf(Long.parseLong(t.substring(0, t.length() - 1)));
            if (SHORT.matcher(t).matches()) return ShortTag.valueOf(Short.parseShort(t.substring(0, t.length() - 1)));
            if (INT.matcher(t).matches()) return IntTag.valueOf(Integer.parseInt(t));
            if (DOUBLE_SUFFIX.matcher(t).matches()) return DoubleTag.valueOf(Double.parseDouble(t.substring(0, t.length() - 1)));
            if (DOUBLE_NO_SUFFIX.matcher(t).matches() || DOUBLE_EXP.matcher(t).matches()) return DoubleTag.valueOf(Double.parseDouble(t));
            if (lower.equals("true")) return ByteTag.ONE;
            if (lower.equals("false")) return ByteTag.ZERO;
        } catch (NumberFormatException ignored) {
        }
        return StringTag.valueOf(t);
    }
}
