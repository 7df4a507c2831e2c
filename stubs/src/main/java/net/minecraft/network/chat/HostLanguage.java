// Plain stand-in for Minecraft's language table: every assets/<ns>/lang/en_us.json found on the classpath (Gson).
// Host hooks: get/has, format(pattern, args) for %s / %n$s / %% (and %d).
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class HostLanguage {
    private static final Pattern LANG_PATH = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    private static Map<String, String> table;

    public static synchronized Map<String, String> table() {
        if (table == null) table = load();
        return table;
    }
    public static String get(String key) { String v = table().get(key); return v == null ? key : v; }
    public static boolean has(String key) { return table().containsKey(key); }

    public static String format(String pattern, Object[] args) {
        if (args.length == 0 && pattern.indexOf('%') < 0) return pattern;
        StringBuilder out = new StringBuilder();
        Matcher m = FORMAT.matcher(pattern);
        int last = 0, next = 0;
        while (m.find()) {
            out.append(pattern, last, m.start());
            last = m.end();
            String conv = m.group(2);
            if (conv.equals("%")) { out.append('%'); continue; }
            // Any conversion other than s, d or % is copied as written, and %d takes an argument
            // just as %s does; Minecraft accepts only %s and %%, and shows the whole pattern
            // untranslated for anything else.
            if (!conv.equals("s") && !conv.equals("d")) { out.append(m.group()); continue; }
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            // An index outside args gives empty text here, whereas Minecraft treats it as a format
            // error and shows the raw pattern.
            out.append(index >= 0 && index < args.length ? argText(args[index]) : "");
        }
        out.append(pattern, last, pattern.length());
        return out.toString();
    }

    private static String argText(Object o) { return o instanceof Component c ? c.getString() : String.valueOf(o); }

    private static Map<String, String> load() {
        Map<String, String> map = new HashMap<>();
        Set<URL> urls = new LinkedHashSet<>();
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) cl = HostLanguage.class.getClassLoader();
        try {
            for (String ns : new String[] {"minecraft", "teldezo", "neoforge"}) addAll(urls, cl.getResources("assets/" + ns + "/lang/en_us.json"));
            Enumeration<URL> roots = cl.getResources("assets");
            while (roots.hasMoreElements()) scanRoot(urls, roots.nextElement());
        } catch (Exception ignored) {
        }
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            try { scanClassPathEntry(urls, new File(entry)); } catch (Exception ignored) {}
        }
        for (URL url : urls) {
            try (InputStream in = url.openStream(); Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonElement e = JsonParser.parseReader(r);
                if (e instanceof JsonObject o) for (Map.Entry<String, JsonElement> kv : o.entrySet())
                    if (kv.getValue().isJsonPrimitive()) map.put(kv.getKey(), kv.getValue().getAsString());
            } catch (Exception ignored) {
            }
        }
        return map;
    }

    private static void addAll(Set<URL> urls, Enumeration<URL> e) { while (e.hasMoreElements()) urls.add(e.nextElement()); }

    private static void scanRoot(Set<URL> urls, URL root) throws Exception {
        if ("file".equals(root.getProtocol())) {
            Path dir = Path.of(root.toURI());
            if (!Files.isDirectory(dir)) return;
            try (Stream<Path> s = Files.list(dir)) {
                s.forEach(ns -> { Path f = ns.resolve("lang/en_us.json"); if (Files.isRegularFile(f)) try { urls.add(f.toUri().toURL()); } catch (Exception ignored) {} });
            }
        } else if ("jar".equals(root.getProtocol()) && root.openConnection() instanceof JarURLConnection jc) {
            scanJar(urls, new File(jc.getJarFileURL().toURI()));
        }
    }

    private static void scanClassPathEntry(Set<URL> urls, File f) throws Exception {
        if (f.isDirectory()) scanRoot(urls, new File(f, "assets").toURI().toURL());
        else if (f.isFile() && f.getName().endsWith(".jar")) scanJar(urls, f);
    }

    private static void scanJar(Set<URL> urls, File jar) throws Exception {
        try (JarFile jf = new JarFile(jar)) {
            Enumeration<JarEntry> en = jf.entries();
            while (en.hasMoreElements()) {
                String name = en.nextElement().getName();
                if (LANG_PATH.matcher(name).matches()) urls.add(new URL("jar:" + jar.toURI().toURL() + "!/" + name));
            }
        }
    }
}
