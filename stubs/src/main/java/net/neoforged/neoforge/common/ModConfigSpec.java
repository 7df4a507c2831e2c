// Plain stand-in for NeoForge: typed config values built with a Builder, read from and saved to a plain TOML file.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;
import java.util.function.IntSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.neoforged.fml.config.IConfigSpec;

/**
 * Values answer their default until the spec is loaded (ModContainer.registerConfig loads it at
 * once). Loading reads the file, replaces missing or invalid entries by their default and rewrites
 * the file if anything was corrected or it did not exist. set() changes the value in memory;
 * save() writes every value of the spec back to its file.
 */
public final class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<String, String> sectionComments;
    private Path file;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<String, String> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = Map.copyOf(sectionComments);
        for (ConfigValue<?> value : values) {
            value.spec = this;
        }
    }

    @Override
    public void hostLoad(Path path) {
        this.file = path;
        Map<String, Object> read = Map.of();
        boolean rewrite = !Files.exists(path);
        if (!rewrite) {
            try {
                read = Toml.parse(Files.readString(path, StandardCharsets.UTF_8));
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            } catch (IllegalArgumentException broken) {
                rewrite = true;
            }
        }
        for (ConfigValue<?> value : values) {
            value.resetToDefault();
            Object raw = read.get(value.dottedPath());
            if (raw == null || !value.acceptRaw(raw)) {
                rewrite = true;
            }
        }
        loaded = true;
        if (rewrite) {
            hostSave();
        }
    }

    public void save() {
        hostSave();
    }

    @Override
    public void hostSave() {
        if (file == null) {
            return;
        }
        try {
            if (file.getParent() != null) {
                Files.createDirectories(file.getParent());
            }
            Files.writeString(file, write(), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private String write() {
        Map<String, List<ConfigValue<?>>> sections = new LinkedHashMap<>();
        sections.put("", new ArrayList<>());
        for (ConfigValue<?> value : values) {
            String section = String.join(".", value.path.subList(0, value.path.size() - 1).stream().map(Toml::key).toList());
            sections.computeIfAbsent(section, ignored -> new ArrayList<>()).add(value);
        }
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, List<ConfigValue<?>>> section : sections.entrySet()) {
            if (section.getValue().isEmpty()) {
                continue;
            }
            if (!section.getKey().isEmpty()) {
                if (out.length() > 0) {
                    out.append('\n');
                }
                String comment = sectionComments.get(section.getKey());
                if (comment != null) {
                    comment.lines().forEach(line -> out.append("# ").append(line).append('\n'));
                }
                out.append('[').append(section.getKey()).append("]\n");
            }
            for (ConfigValue<?> value : section.getValue()) {
                if (value.comment != null) {
                    value.comment.lines().forEach(line -> out.append("# ").append(line).append('\n'));
                }
                String hint = value.hint();
                if (hint != null) {
                    out.append("# ").append(hint).append('\n');
                }
                out.append(Toml.key(value.path.get(value.path.size() - 1))).append(" = ")
                        .append(Toml.format(value.rawForFile())).append('\n');
            }
        }
        return out.toString();
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<String, String> sectionComments = new LinkedHashMap<>();
        private final Deque<String> stack = new ArrayDeque<>();
        private String pendingComment;

        public Builder comment(String comment) {
            pendingComment = pendingComment == null ? comment : pendingComment + "\n" + comment;
            return this;
        }

        public Builder push(String path) {
            for (String part : path.split("\\.")) {
                stack.addLast(part);
            }
            if (pendingComment != null) {
                sectionComments.put(String.join(".", stack.stream().map(Toml::key).toList()), pendingComment);
                pendingComment = null;
            }
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > stack.size()) {
                throw new IllegalStateException("Attempted to pop " + count + " sections from " + stack.size());
            }
            for (int i = 0; i < count; i++) {
                stack.removeLast();
            }
            return this;
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(stack);
            path.addAll(Arrays.asList(name.split("\\.")));
            return path;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            String dotted = value.dottedPath();
            for (ConfigValue<?> existing : values) {
                if (existing.dottedPath().equals(dotted)) {
                    throw new IllegalArgumentException("Config value " + dotted + " is defined twice");
                }
            }
            value.comment = pendingComment;
            pendingComment = null;
            values.add(value);
            return value;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path(path), defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path(path), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(path), defaultValue, min, max));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String path, E defaultValue) {
            return add(new EnumValue<>(path(path), defaultValue, List.of(defaultValue.getDeclaringClass().getEnumConstants())));
        }

        public ModConfigSpec build() {
            if (!stack.isEmpty()) {
                throw new IllegalStateException("Config builder has unpopped sections: " + stack);
            }
            return new ModConfigSpec(values, sectionComments);
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final Predicate<Object> validator;
        String comment;
        ModConfigSpec spec;
        T value;

        ConfigValue(List<String> path, T defaultValue, Predicate<Object> validator) {
            this.path = List.copyOf(path);
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.value = defaultValue;
        }

        String dottedPath() {
            return String.join(".", path);
        }

        @Override
        public T get() {
            return value;
        }

        /** Changes the value in memory; out-of-range values are refused as in the file. */
        public void set(T newValue) {
            if (!acceptRaw(toRaw(newValue))) {
                throw new IllegalArgumentException("Invalid value " + newValue + " for config " + dottedPath());
            }
        }

        void resetToDefault() {
            value = defaultValue;
        }

        Object toRaw(T typed) {
            return typed;
        }

        Object rawForFile() {
            return toRaw(value);
        }

        String hint() {
            return null;
        }

        /** Converts a value read from TOML; returns false (value unchanged) when it is not valid. */
        @SuppressWarnings("unchecked")
        boolean acceptRaw(Object raw) {
            Object converted = convert(raw);
            if (converted == null || !validator.test(converted)) {
                return false;
            }
            value = (T) converted;
            return true;
        }

        Object convert(Object raw) {
            if (raw instanceof Long number && defaultValue instanceof Integer) {
                return number.intValue() == number ? number.intValue() : null;
            }
            if (raw instanceof Number number && defaultValue instanceof Double) {
                return number.doubleValue();
            }
            if (raw instanceof List<?> list) {
                return Collections.unmodifiableList(new ArrayList<>(list));
            }
            return raw;
        }

        @Override
        public String toString() {
            return dottedPath() + "=" + value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue, raw -> raw instanceof Boolean);
        }

        @Override
        public boolean getAsBoolean() {
            return get();
        }

        @Override
        Object convert(Object raw) {
            if (raw instanceof String text && (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false"))) {
                return Boolean.parseBoolean(text);
            }
            return raw;
        }
    }

    public static class IntValue extends ConfigValue<Integer> implements IntSupplier {
        private final int min;
        private final int max;

        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue, raw -> raw instanceof Integer number && number >= min && number <= max);
            this.min = min;
            this.max = max;
        }

        @Override
        public int getAsInt() {
            return get();
        }

        @Override
        Object convert(Object raw) {
            if (raw instanceof Number number && number.doubleValue() == Math.rint(number.doubleValue())
                    && number.doubleValue() >= Integer.MIN_VALUE && number.doubleValue() <= Integer.MAX_VALUE) {
                return number.intValue();
            }
            return null;
        }

        @Override
        Object toRaw(Integer typed) {
            return typed == null ? null : typed.longValue();
        }

        @Override
        String hint() {
            return "Range: " + min + " ~ " + max;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> implements DoubleSupplier {
        private final double min;
        private final double max;

        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, defaultValue, raw -> raw instanceof Double number && number >= min && number <= max);
            this.min = min;
            this.max = max;
        }

        @Override
        public double getAsDouble() {
            return get();
        }

        @Override
        Object convert(Object raw) {
            return raw instanceof Number number ? (Object) number.doubleValue() : null;
        }

        @Override
        String hint() {
            return "Range: " + min + " ~ " + max;
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        private final Class<T> type;
        private final List<T> acceptable;

        EnumValue(List<String> path, T defaultValue, List<T> acceptable) {
            super(path, defaultValue, raw -> acceptable.contains(raw));
            this.type = defaultValue.getDeclaringClass();
            this.acceptable = acceptable;
        }

        @Override
        Object convert(Object raw) {
            if (type.isInstance(raw)) {
                return raw;
            }
            if (raw instanceof String text) {
                for (T constant : type.getEnumConstants()) {
                    if (constant.name().equalsIgnoreCase(text.trim())) {
                        return constant;
                    }
                }
            }
            return null;
        }

        @Override
        Object toRaw(T typed) {
            return typed == null ? null : typed.name();
        }

        @Override
        String hint() {
            return "Allowed Values: " + String.join(", ", acceptable.stream().map(Enum::name).toList());
        }
    }

    /** Just enough TOML for config files: tables, dotted/quoted keys, strings, numbers, booleans, arrays. */
    static final class Toml {
        static String key(String key) {
            return key.matches("[A-Za-z0-9_-]+") ? key : quote(key);
        }

        static String quote(String text) {
            StringBuilder out = new StringBuilder("\"");
            for (char c : text.toCharArray()) {
                switch (c) {
                    case '"' -> out.append("\\\"");
                    case '\\' -> out.append("\\\\");
                    case '\n' -> out.append("\\n");
                    case '\t' -> out.append("\\t");
                    case '\r' -> out.append("\\r");
                    default -> {
                        if (c < 0x20) {
                            out.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
                        } else {
                            out.append(c);
                        }
                    }
                }
            }
            return out.append('"').toString();
        }

        static String format(Object value) {
            if (value instanceof String text) {
                return quote(text);
            }
            if (value instanceof Enum<?> constant) {
                return quote(constant.name());
            }
            if (value instanceof Double number) {
                if (number.isNaN()) {
                    return "nan";
                }
                if (number.isInfinite()) {
                    return number > 0 ? "inf" : "-inf";
                }
                return Double.toString(number);
            }
            if (value instanceof Float number) {
                return format(number.doubleValue());
            }
            if (value instanceof List<?> list) {
                return "[" + String.join(", ", list.stream().map(Toml::format).toList()) + "]";
            }
            return String.valueOf(value);
        }

        static Map<String, Object> parse(String text) {
            Map<String, Object> out = new LinkedHashMap<>();
            String table = "";
            List<String> lines = text.lines().toList();
            for (int i = 0; i < lines.size(); i++) {
                String line = stripComment(lines.get(i)).trim();
                if (line.isEmpty()) {
                    continue;
                }
                if (line.startsWith("[")) {
                    if (!line.endsWith("]") || line.startsWith("[[")) {
                        throw new IllegalArgumentException("Bad table header: " + line);
                    }
                    table = String.join(".", parseKey(line.substring(1, line.length() - 1).trim()));
                    continue;
                }
                int equals = keyEnd(line);
                if (equals < 0) {
                    throw new IllegalArgumentException("Expected key = value: " + line);
                }
                String key = String.join(".", parseKey(line.substring(0, equals).trim()));
                StringBuilder value = new StringBuilder(line.substring(equals + 1).trim());
                while (depth(value.toString()) > 0 && i + 1 < lines.size()) {
                    value.append(' ').append(stripComment(lines.get(++i)).trim());
                }
                out.put(table.isEmpty() ? key : table + "." + key, parseValue(value.toString()));
            }
            return out;
        }

        private static int keyEnd(String line) {
            boolean quoted = false;
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                if (c == '"' || c == '\'') {
                    quoted = !quoted;
                } else if (c == '=' && !quoted) {
                    return i;
                }
            }
            return -1;
        }

        private static List<String> parseKey(String key) {
            List<String> parts = new ArrayList<>();
            int i = 0;
            while (i < key.length()) {
                char c = key.charAt(i);
                if (c == '"' || c == '\'') {
                    int[] end = new int[1];
                    parts.add(readString(key, i, end));
                    i = end[0];
                } else {
                    int dot = key.indexOf('.', i);
                    int stop = dot < 0 ? key.length() : dot;
                    parts.add(key.substring(i, stop).trim());
                    i = stop;
                }
                while (i < key.length() && (key.charAt(i) == ' ' || key.charAt(i) == '.')) {
                    i++;
                }
            }
            return parts;
        }

        private static String stripComment(String line) {
            boolean quoted = false;
            char quote = 0;
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                if (quoted) {
                    if (c == '\\' && quote == '"') {
                        i++;
                    } else if (c == quote) {
                        quoted = false;
                    }
                } else if (c == '"' || c == '\'') {
                    quoted = true;
                    quote = c;
                } else if (c == '#') {
                    return line.substring(0, i);
                }
            }
            return line;
        }

        private static int depth(String value) {
            int depth = 0;
            boolean quoted = false;
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (c == '"') {
                    quoted = !quoted;
                } else if (c == '\\' && quoted) {
                    i++;
                } else if (!quoted && c == '[') {
                    depth++;
                } else if (!quoted && c == ']') {
                    depth--;
                }
            }
            return depth;
        }

        static Object parseValue(String text) {
            int[] end = new int[1];
            Object value = readValue(text, 0, end);
            if (!text.substring(end[0]).isBlank()) {
                throw new IllegalArgumentException("Trailing text after value: " + text);
            }
            return value;
        }

        private static Object readValue(String text, int start, int[] end) {
            int i = start;
            while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
                i++;
            }
            if (i >= text.length()) {
                throw new IllegalArgumentException("Missing value");
            }
            char c = text.charAt(i);
            if (c == '"' || c == '\'') {
                return readString(text, i, end);
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                while (true) {
                    while (i < text.length() && (Character.isWhitespace(text.charAt(i)) || text.charAt(i) == ',')) {
                        i++;
                    }
                    if (i >= text.length()) {
                        throw new IllegalArgumentException("Unclosed array");
                    }
                    if (text.charAt(i) == ']') {
                        end[0] = i + 1;
                        return list;
                    }
                    list.add(readValue(text, i, end));
                    i = end[0];
                }
            }
            int stop = i;
            while (stop < text.length() && ",] \t".indexOf(text.charAt(stop)) < 0) {
                stop++;
            }
            end[0] = stop;
            String word = text.substring(i, stop);
            switch (word) {
                case "true":
                    return Boolean.TRUE;
                case "false":
                    return Boolean.FALSE;
                case "inf", "+inf":
                    return Double.POSITIVE_INFINITY;
                case "-inf":
                    return Double.NEGATIVE_INFINITY;
                case "nan", "+nan", "-nan":
                    return Double.NaN;
                default:
                    break;
            }
            String digits = word.replace("_", "");
            try {
                if (digits.startsWith("0x")) {
                    return Long.parseLong(digits.substring(2), 16);
                }
                if (digits.matches("[+-]?\\d+")) {
                    return Long.parseLong(digits.startsWith("+") ? digits.substring(1) : digits);
                }
                return Double.parseDouble(digits);
            } catch (NumberFormatException notNumber) {
                throw new IllegalArgumentException("Not a TOML value: " + word);
            }
        }

        private static String readString(String text, int start, int[] end) {
            char quote = text.charAt(start);
            StringBuilder out = new StringBuilder();
            int i = start + 1;
            while (i < text.length()) {
                char c = text.charAt(i);
                if (c == quote) {
                    end[0] = i + 1;
                    return out.toString();
                }
                if (c == '\\' && quote == '"' && i + 1 < text.length()) {
                    char escaped = text.charAt(++i);
                    switch (escaped) {
                        case 'n' -> out.append('\n');
                        case 't' -> out.append('\t');
                        case 'r' -> out.append('\r');
                        case 'b' -> out.append('\b');
                        case 'f' -> out.append('\f');
                        case 'u' -> {
                            out.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
                            i += 4;
                        }
                        default -> out.append(escaped);
                    }
                } else {
                    out.append(c);
                }
                i++;
            }
            throw new IllegalArgumentException("Unclosed string: " + text);
        }
    }
}
