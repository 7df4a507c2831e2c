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
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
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

    private ModConfigSpec(List<ConfigValue<?>> values, Map<String, String> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = Map.copyOf(sectionComments);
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
            String section = String.join(".", value.path.subList(0, value.path.size() - 1));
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
                out.append(value.path.get(value.path.size() - 1)).append(" = ")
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
                sectionComments.put(String.join(".", stack), pendingComment);
                pendingComment = null;
            }
            return this;
        }

        public Builder pop() {
            stack.removeLast();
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

    /** Just enough TOML for these config files: [table] headers, key = value lines with booleans, numbers and strings. */
    static final class Toml {
        static String quote(String text) {
            return '"' + text + '"';
        }

        static String format(Object value) {
            // Infinity and NaN are written in Java's spelling rather than TOML's inf and nan, and
            // quote escapes nothing inside the text, unlike a TOML writer.
            return value instanceof String text ? quote(text) : String.valueOf(value);
        }

        static Map<String, Object> parse(String text) {
            Map<String, Object> out = new LinkedHashMap<>();
            String table = "";
            for (String raw : text.lines().toList()) {
                String line = raw.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // Only plain [table] headers are understood, unlike TOML: a [[x]] header becomes
                // the table name [x], and quoted or dotted keys are kept as their raw text.
                if (line.startsWith("[") && line.endsWith("]")) {
                    table = line.substring(1, line.length() - 1).trim() + ".";
                    continue;
                }
                int equals = line.indexOf('=');
                if (equals < 0) {
                    throw new IllegalArgumentException("Expected key = value: " + line);
                }
                // The first = on the line ends the key, so an = inside a quoted key splits it
                // early, unlike TOML.
                out.put(table + line.substring(0, equals).trim(), parseValue(line.substring(equals + 1).trim()));
            }
            return out;
        }

        static Object parseValue(String text) {
            // Escape sequences inside the quotes are kept as written and single-quoted literal
            // strings are not recognised, unlike TOML; a trailing # comment after any value also
            // makes the line fail, and hostLoad then rewrites the whole file with defaults.
            if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
                return text.substring(1, text.length() - 1);
            }
            if (text.equals("true") || text.equals("false")) {
                return Boolean.valueOf(text);
            }
            try {
                // Numbers with underscores or with 0x, 0o or 0b prefixes are refused, unlike TOML,
                // while Java spellings such as NaN and Infinity pass through Double.parseDouble
                // and TOML's inf and nan do not.
                return text.matches("[+-]?\\d+") ? (Object) Long.parseLong(text) : (Object) Double.parseDouble(text);
            } catch (NumberFormatException notNumber) {
                throw new IllegalArgumentException("Not a TOML value: " + text);
            }
        }
    }
}
