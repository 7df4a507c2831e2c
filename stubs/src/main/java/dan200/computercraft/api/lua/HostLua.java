// Plain stand-in for ComputerCraft: calls a peripheral's @LuaFunction methods as a computer would, with Lua values.
package dan200.computercraft.api.lua;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

/**
 * Lua values here: nil is null, numbers are Double, strings String, booleans Boolean, tables
 * Map (numeric keys as Double, in order). {@link #call} checks arguments the way a computer's
 * argument checks do ("bad argument #n (number expected, got string)") and raises LuaException
 * for them; a LuaException thrown by the method comes through unchanged.
 */
public final class HostLua {
    /** The Lua-callable names of a peripheral, sorted. */
    public static List<String> functions(Object target) {
        return new ArrayList<>(methods(target.getClass()).keySet());
    }

    private static Map<String, Method> methods(Class<?> type) {
        Map<String, Method> found = new TreeMap<>();
        for (Method method : type.getMethods()) {
            LuaFunction function = method.getAnnotation(LuaFunction.class);
            if (function == null || Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            if (function.value().length == 0) {
                found.put(method.getName(), method);
            } else {
                for (String name : function.value()) {
                    found.put(name, method);
                }
            }
        }
        return found;
    }

    public static Object[] call(Object target, String name, List<?> args) throws LuaException {
        Method method = methods(target.getClass()).get(name);
        if (method == null) {
            throw new LuaException("attempt to call field '" + name + "' (a nil value)");
        }
        Type[] types = method.getGenericParameterTypes();
        Object[] javaArgs = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object value = i < args.size() ? args.get(i) : null;
            javaArgs[i] = convert(types[i], value, i + 1, i >= args.size());
        }
        Object result;
        try {
            // The method is invoked directly on the caller's thread, and the annotation's
            // mainThread and unsafe flags are never read. In ComputerCraft, a mainThread function
            // is queued to run on the server thread while the calling computer waits.
            result = method.invoke(target, javaArgs);
        } catch (InvocationTargetException failure) {
            Throwable cause = failure.getCause();
            if (cause instanceof LuaException lua) {
                throw lua;
            }
            // Runtime exceptions other than LuaException escape here to the Java caller.
            // ComputerCraft instead reports an unexpected exception from a peripheral method to
            // the calling program as a Lua error.
            if (cause instanceof RuntimeException runtime) {
                throw runtime;
            }
            throw new IllegalStateException(cause);
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException(exception);
        }
        if (method.getReturnType() == void.class) {
            return new Object[0];
        }
        if (result instanceof Object[] many) {
            Object[] out = new Object[many.length];
            for (int i = 0; i < many.length; i++) {
                out[i] = toLua(many[i]);
            }
            return out;
        }
        return new Object[] {toLua(result)};
    }

    private static Object convert(Type type, Object value, int index, boolean missing) throws LuaException {
        if (type instanceof ParameterizedType parameterized && parameterized.getRawType() == Optional.class) {
            if (value == null) {
                return Optional.empty();
            }
            return Optional.of(convert(parameterized.getActualTypeArguments()[0], value, index, false));
        }
        Class<?> raw = type instanceof ParameterizedType parameterized ? (Class<?>) parameterized.getRawType() : (Class<?>) type;
        if (raw == int.class || raw == Integer.class || raw == long.class || raw == Long.class) {
            double number = number(value, index, missing);
            if (!Double.isFinite(number) || number != Math.floor(number)) {
                throw new LuaException("bad argument #" + index + " (number has no integer representation)");
            }
            return raw == int.class || raw == Integer.class ? (Object) (int) number : (Object) (long) number;
        }
        if (raw == double.class || raw == Double.class) {
            return number(value, index, missing);
        }
        if (raw == float.class || raw == Float.class) {
            return (float) number(value, index, missing);
        }
        if (raw == boolean.class || raw == Boolean.class) {
            if (value instanceof Boolean bool) {
                return bool;
            }
            throw bad(index, "boolean", value, missing);
        }
        if (raw == String.class) {
            if (value instanceof String text) {
                return text;
            }
            throw bad(index, "string", value, missing);
        }
        if (Map.class.isAssignableFrom(raw)) {
            if (value instanceof Map<?, ?> table) {
                return table;
            }
            throw bad(index, "table", value, missing);
        }
        // A parameter of any other type gets the raw Lua value at that position. ComputerCraft
        // fills context parameters such as ILuaContext, IArguments or IComputerAccess itself, and
        // they do not use up a Lua argument position.
        return value;
    }

    private static double number(Object value, int index, boolean missing) throws LuaException {
        if (value instanceof Number number) {
            return number.doubleValue();
        }
        throw bad(index, "number", value, missing);
    }

    private static LuaException bad(int index, String expected, Object value, boolean missing) {
        return new LuaException("bad argument #" + index + " (" + expected + " expected, got " + (missing ? "no value" : typeName(value)) + ")");
    }

    public static String typeName(Object value) {
        if (value == null) {
            return "nil";
        }
        if (value instanceof Number) {
            return "number";
        }
        if (value instanceof String) {
            return "string";
        }
        if (value instanceof Boolean) {
            return "boolean";
        }
        if (value instanceof Map<?, ?>) {
            return "table";
        }
        return "userdata";
    }

    /** Java results as a computer sees them: numbers become Double, collections and arrays tables. */
    public static Object toLua(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number number) {
            return number.doubleValue();
        }
        if (value instanceof Enum<?> constant) {
            return constant.name();
        }
        if (value instanceof Map<?, ?> map) {
            Map<Object, Object> table = new LinkedHashMap<>();
            map.forEach((key, entry) -> table.put(toLua(key), toLua(entry)));
            return table;
        }
        if (value instanceof Collection<?> list) {
            Map<Object, Object> table = new LinkedHashMap<>();
            int i = 1;
            for (Object entry : list) {
                table.put((double) i++, toLua(entry));
            }
            return table;
        }
        if (value instanceof Object[] array) {
            return toLua(List.of(array));
        }
        return value;
    }

    /** Lua-like text of results, e.g. 3, "abc", true, {1, 2, x = 3}. */
    public static String format(Object[] results) {
        List<String> parts = new ArrayList<>();
        for (Object result : results) {
            parts.add(format(result));
        }
        return String.join(", ", parts);
    }

    public static String format(Object value) {
        if (value == null) {
            return "nil";
        }
        if (value instanceof Double number) {
            if (number == Math.rint(number) && Math.abs(number) < 1e15) {
                return Long.toString(number.longValue());
            }
            return number.toString();
        }
        if (value instanceof Number number) {
            return format(number.doubleValue());
        }
        if (value instanceof String text) {
            return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
        }
        if (value instanceof Map<?, ?> map) {
            List<String> entries = new ArrayList<>();
            int next = 1;
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                Object key = entry.getKey();
                if (key instanceof Double number && number == next) {
                    entries.add(format(entry.getValue()));
                    next++;
                } else if (key instanceof String text && text.matches("[A-Za-z_][A-Za-z0-9_]*")) {
                    entries.add(text + " = " + format(entry.getValue()));
                } else {
                    entries.add("[" + format(key) + "] = " + format(entry.getValue()));
                }
            }
            return "{" + String.join(", ", entries) + "}";
        }
        return String.valueOf(value);
    }

    /** Parses Lua literals separated by spaces or commas: numbers (0x.. too), "strings", 'strings', true, false, nil, {tables}. */
    public static List<Object> parseArgs(String text) throws LuaException {
        Parser parser = new Parser(text);
        List<Object> values = new ArrayList<>();
        parser.skip();
        while (!parser.done()) {
            values.add(parser.value());
            parser.skip();
        }
        return values;
    }

    private static final class Parser {
        private final String text;
        private int pos;

        private Parser(String text) {
            this.text = text;
        }

        boolean done() {
            return pos >= text.length();
        }

        void skip() {
            while (pos < text.length() && (Character.isWhitespace(text.charAt(pos)) || text.charAt(pos) == ',' || text.charAt(pos) == ';')) {
                pos++;
            }
        }

        Object value() throws LuaException {
            skip();
            if (done()) {
                throw new LuaException("unexpected end of arguments");
            }
            char c = text.charAt(pos);
            if (c == '"' || c == '\'') {
                return string(c);
            }
            if (c == '{') {
                return table();
            }
            int start = pos;
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || "._-+".indexOf(text.charAt(pos)) >= 0)) {
                if ((text.charAt(pos) == '-' || text.charAt(pos) == '+') && pos > start
                        && Character.toLowerCase(text.charAt(pos - 1)) != 'e') {
                    break;
                }
                pos++;
            }
            String word = text.substring(start, pos);
            switch (word) {
                case "true":
                    return Boolean.TRUE;
                case "false":
                    return Boolean.FALSE;
                case "nil":
                    return null;
                default:
                    break;
            }
            try {
                String lower = word.toLowerCase(Locale.ROOT);
                boolean negative = lower.startsWith("-");
                String body = negative ? lower.substring(1) : lower;
                double number = body.startsWith("0x") ? Long.parseLong(body.substring(2), 16) : Double.parseDouble(body);
                return negative ? -number : number;
            } catch (NumberFormatException notNumber) {
                if (word.isEmpty()) {
                    throw new LuaException("unexpected symbol near '" + c + "'");
                }
                return word;
            }
        }

        private String string(char quote) throws LuaException {
            StringBuilder out = new StringBuilder();
            pos++;
            while (pos < text.length()) {
                char c = text.charAt(pos++);
                if (c == quote) {
                    return out.toString();
                }
                if (c == '\\' && pos < text.length()) {
                    char escaped = text.charAt(pos++);
                    out.append(switch (escaped) {
                        case 'n' -> '\n';
                        case 't' -> '\t';
                        default -> escaped;
                    });
                } else {
                    out.append(c);
                }
            }
            throw new LuaException("unfinished string");
        }

        private Map<Object, Object> table() throws LuaException {
            Map<Object, Object> table = new LinkedHashMap<>();
            pos++;
            double next = 1;
            while (true) {
                skip();
                if (done()) {
                    throw new LuaException("'}' expected");
                }
                if (text.charAt(pos) == '}') {
                    pos++;
                    return table;
                }
                Object key = null;
                if (text.charAt(pos) == '[') {
                    pos++;
                    key = value();
                    skip();
                    expect(']');
                    skip();
                    expect('=');
                } else {
                    int save = pos;
                    int end = pos;
                    while (end < text.length() && (Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_')) {
                        end++;
                    }
                    int after = end;
                    while (after < text.length() && Character.isWhitespace(text.charAt(after))) {
                        after++;
                    }
                    if (end > save && !Character.isDigit(text.charAt(save)) && after < text.length() && text.charAt(after) == '='
                            && (after + 1 >= text.length() || text.charAt(after + 1) != '=')) {
                        key = text.substring(save, end);
                        pos = after + 1;
                    }
                }
                Object value = value();
                if (key == null) {
                    key = next++;
                }
                if (value != null) {
                    table.put(key, value);
                }
            }
        }

        private void expect(char c) throws LuaException {
            if (done() || text.charAt(pos) != c) {
                throw new LuaException("'" + c + "' expected");
            }
            pos++;
        }
    }
}
