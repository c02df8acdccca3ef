/*
 * Robolectric shadow that makes a dex class loader work on the JVM. findClass reads the loader's
 * dex paths from its private pathList, then has dex2jar translate each file that holds dex into
 * class files. The first file in path order that has the requested class defines it in the real
 * loader. Translations are cached for the whole process and keyed by file identity, so later
 * lookups and other loaders reuse them.
 */
package io.solrerix.host;

import com.googlecode.d2j.dex.Dex2jar;
import dalvik.system.BaseDexClassLoader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Host stand-in (test scope): a device's runtime loads classes out of the dex files an app makes;
 * the JVM can't. This finds a class in the loader's dex files, turns that dex back into JVM classes
 * (dex2jar) and defines the class in the same loader, as ART would.
 */
@Implements(BaseDexClassLoader.class)
public class HostDexClassLoader {
    /**
     * This maps a "path:mtime:length" key to a map from entry names such as "a/b/C.class" to their
     * bytes. Entries are never removed, and a file without dex maps to an empty map.
     */
    private static final Map<String, Map<String, byte[]>> TRANSLATED = new ConcurrentHashMap<>();

    @RealObject
    private BaseDexClassLoader realLoader;

    @Implementation
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        // For example, "mods.x.Main" becomes "mods/x/Main.class". A nested "A$B" stays
        // "A$B.class", which matches dex2jar's output names.
        String entry = name.replace('.', '/') + ".class";
        try {
            for (File dex : dexFiles()) {
                byte[] bytes = classesOf(dex).get(entry);
                if (bytes != null) {
                    // defineClass is protected, so it is reached by reflection. Defining through
                    // realLoader makes that loader the class's defining loader, so the class's own
                    // references resolve through it too.
                    Method define = ClassLoader.class.getDeclaredMethod("defineClass", String.class, byte[].class, int.class, int.class);
                    define.setAccessible(true);
                    return (Class<?>) define.invoke(realLoader, name, bytes, 0, bytes.length);
                }
            }
        } catch (ReflectiveOperationException | java.io.IOException e) {
            // Reflection and I/O failures surface as the usual ClassNotFoundException, with the
            // cause kept.
            throw new ClassNotFoundException(name, e);
        }
        throw new ClassNotFoundException(name);
    }

    @SuppressWarnings("unchecked")
    private File[] dexFiles() throws ReflectiveOperationException {
        // Neither pathList nor getDexPaths is public, so both are reached by reflection.
        Object pathList = field(BaseDexClassLoader.class, "pathList").get(realLoader);
        Method getDexPaths = pathList.getClass().getDeclaredMethod("getDexPaths");
        getDexPaths.setAccessible(true);
        return ((java.util.List<String>) getDexPaths.invoke(pathList)).stream().map(File::new).toArray(File[]::new);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Map<String, byte[]> classesOf(File dex) throws java.io.IOException {
        // A file rewritten in place changes its modified time or length, so it gets a new key and
        // is translated again.
        String key = dex.getAbsolutePath() + ":" + dex.lastModified() + ":" + dex.length();
        Map<String, byte[]> cached = TRANSLATED.get(key);
        if (cached != null) return cached;
        Map<String, byte[]> classes = new HashMap<>();
        byte[] bytes = Files.readAllBytes(dex.toPath());
        if (hasDex(bytes)) {
            Path out = Files.createTempDirectory("dex2jar");
            Dex2jar.from(bytes).skipDebug(false).to(out);
            try (Stream<Path> files = Files.walk(out)) {
                // Reverse order visits files before the folders that hold them, so each folder is
                // empty by the time it is deleted, the temp root last. Only .class files are kept.
                for (Path f : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) {
                    if (f.toString().endsWith(".class")) classes.put(out.relativize(f).toString().replace(File.separatorChar, '/'), Files.readAllBytes(f));
                    Files.delete(f);
                }
            }
        }
        // Empty results are cached too, so a jar without dex is not read again.
        TRANSLATED.put(key, classes);
        return classes;
    }

    /**
     * A raw dex, or a zip that holds classes.dex (an empty patch jar holds none).
     */
    private static boolean hasDex(byte[] bytes) throws java.io.IOException {
        // A raw dex starts with the magic "dex". Anything else is read as a zip, and input that is
        // not a zip yields no entries, so the method returns false.
        if (bytes.length > 3 && bytes[0] == 'd' && bytes[1] == 'e' && bytes[2] == 'x') return true;
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(bytes))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Any entry ending in .dex counts, not only classes.dex.
                if (e.getName().endsWith(".dex")) return true;
            }
        }
        return false;
    }
}
