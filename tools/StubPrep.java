// Build helper (not a stand-in itself): builds the stand-ins under stubs/ with javac and D8 into the
// app's generated assets (mts/compile, mts/runtime, mts/mods) and target/stubs (the stand-in
// desktop-1.0.jar, the stand-in store's files). Run by Maven (pom.xml, execution stub-prep):
//   java -cp <r8.jar> tools/StubPrep.java --stubs <dir> --cp-file <jars.txt> --out <dir> --assets <dir>
import com.android.tools.r8.D8;
import com.android.tools.r8.D8Command;
import com.android.tools.r8.OutputMode;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.tools.ToolProvider;

public class StubPrep {
    /** Fixed entry time, so the same inputs give the same jar bytes. */
    private static final long ENTRY_TIME = 946684800000L;

    /**
     * These four fields are set in main before any build, dex or writeJar call, which all read
     * them, so main must set them first.
     */
    private static Path stubs;
    private static Path tmp;
    private static List<Path> classPath;
    private static Path androidAll;

    public static void main(String[] args) throws Exception {
        Map<String, String> opt = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            opt.put(args[i], args[i + 1]);
        }
        stubs = Paths.get(opt.get("--stubs")).toAbsolutePath().normalize();
        Path out = Paths.get(opt.get("--out")).toAbsolutePath();
        Path assets = Paths.get(opt.get("--assets")).toAbsolutePath();
        // Empty segments of the class path file are skipped, e.g. from a doubled separator.
        String cpText = new String(Files.readAllBytes(Paths.get(opt.get("--cp-file"))), StandardCharsets.UTF_8).trim();
        List<Path> jars = new ArrayList<>();
        for (String s : cpText.split(File.pathSeparator)) {
            if (!s.isEmpty()) {
                jars.add(Paths.get(s));
            }
        }
        // android-all (android.jar of Robolectric) is D8's library, not javac's class path
        androidAll = jars.stream().filter(p -> p.getFileName().toString().startsWith("android-all")).findFirst().orElse(null);
        // Without an android-all jar, androidAll stays null, every jar stays on the class path,
        // and D8 runs with no library files.
        classPath = jars.stream().filter(p -> !p.equals(androidAll)).collect(Collectors.toList());
        // The pattern accepts only digits and dots as the version, so kotlin-stdlib-1.9.0.jar
        // matches but kotlin-stdlib-jdk8-1.9.0.jar and kotlin-stdlib-common-1.9.0.jar don't; the
        // first match in list order is used.
        Path kotlinStdlib = classPath.stream().filter(p -> p.getFileName().toString().matches("kotlin-stdlib-[0-9.]+\\.jar"))
                .findFirst().orElseThrow(() -> new IllegalStateException("no kotlin-stdlib jar in " + opt.get("--cp-file")));
        tmp = Files.createTempDirectory("stubprep");

        Path compile = assets.resolve("mts/compile");
        Path runtime = assets.resolve("mts/runtime");
        // src is the app's own source tree, found next to the stubs folder.
        Path src = stubs.getParent().resolve("src/main/java");

        // corepatches.jar must be written before it is dexed into core/corepatches.dex further
        // down.
        writeJar(build("corepatches", Collections.emptyList()), compile.resolve("corepatches.jar"));
        List<Path> mtsSources;
        try (Stream<Path> s = Files.walk(src.resolve("com/evacipated"))) {
            mtsSources = s.filter(p -> p.toString().endsWith(".java")).sorted().collect(Collectors.toList());
        }
        // The app's com/evacipated sources are compiled with stubs/modthespire, and -sourcepath
        // lets javac find and compile any type they reference from either tree into the same jar.
        writeJar(build("modthespire", mtsSources, "-sourcepath", stubs.resolve("modthespire") + File.pathSeparator + src),
                compile.resolve("ModTheSpire.jar"));
        copy(kotlinStdlib, compile.resolve("kotlin.jar"));
        writeJar(jreClasses(), compile.resolve("jre.jar"));

        dex(compile.resolve("corepatches.jar"), runtime.resolve("core/corepatches.dex"));
        // androidpatches ships only as dex, so its jar goes to tmp, where writeJar prints nothing.
        writeJar(build("androidpatches", Collections.emptyList()), tmp.resolve("androidpatches.jar"));
        dex(tmp.resolve("androidpatches.jar"), runtime.resolve("core/androidpatches.dex"));
        // BaseMod ships both as a jar under mts/mods and already dexed under prebuild.
        writeJar(build("basemod", Collections.emptyList()), assets.resolve("mts/mods/BaseMod.jar"));
        dex(assets.resolve("mts/mods/BaseMod.jar"), runtime.resolve("prebuild/BaseMod.dex"));

        writeJar(build("game", Collections.emptyList()), out.resolve("desktop-1.0.jar"));
        buildStore(out.resolve("store"));
        deleteTree(tmp);
    }

    /** Compiles stubs/<name> (plus extra sources) and returns its classes and resource files by entry name. */
    private static Map<String, byte[]> build(String name, List<Path> extraSources, String... options) throws IOException {
        Path dir = stubs.resolve(name);
        // Each stubs folder gets its own class output folder, so classes of one build never reach
        // another jar.
        Path classes = Files.createDirectories(tmp.resolve("classes-" + name));
        List<String> args = new ArrayList<>();
        // --release 8 limits both the bytecode and the usable JDK API to Java 8; -proc:none turns
        // off annotation processing.
        Collections.addAll(args, "-d", classes.toString(), "--release", "8", "-encoding", "UTF-8", "-proc:none",
                "-nowarn", "-cp", classPath.stream().map(Path::toString).collect(Collectors.joining(File.pathSeparator)));
        Collections.addAll(args, options);
        Map<String, byte[]> entries = new TreeMap<>();
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                if (p.toString().endsWith(".java")) {
                    args.add(p.toString());
                } else {
                    // Files that are not .java go into the jar as resources under their path
                    // relative to stubs/<name>.
                    entries.put(entryName(dir, p), Files.readAllBytes(p));
                }
            }
        }
        extraSources.forEach(p -> args.add(p.toString()));
        // With null streams javac prints its diagnostics to the console; any non-zero result stops
        // the whole run.
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])) != 0) {
            throw new IllegalStateException("javac failed for stubs/" + name);
        }
        // Compiled classes are added after the resources, so a class replaces a resource file with
        // the same entry name.
        entries.putAll(readTree(classes));
        return entries;
    }

    /** The JDK's own java.base classes of java.lang, java.util and java.io (no subpackages). */
    private static Map<String, byte[]> jreClasses() throws IOException {
        // The jrt filesystem belongs to the JDK running this tool, so jre.jar holds that JDK's
        // classes.
        FileSystem jrt = FileSystems.getFileSystem(URI.create("jrt:/"));
        Map<String, byte[]> entries = new TreeMap<>();
        // Files.list reads only direct children, so subpackages such as java/util/concurrent are
        // left out.
        for (String pkg : new String[] {"java/lang", "java/util", "java/io"}) {
            Path dir = jrt.getPath("modules/java.base", pkg);
            try (Stream<Path> s = Files.list(dir)) {
                for (Path p : s.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList())) {
                    entries.put(pkg + "/" + p.getFileName(), Files.readAllBytes(p));
                }
            }
        }
        return entries;
    }

    /** hosts.json, one jar per stubs/store/mods/<Folder> and manifest.json keyed by modid. */
    private static void buildStore(Path store) throws IOException {
        deleteTree(store);
        copy(stubs.resolve("store/hosts.json"), store.resolve("hosts.json"));
        Pattern modid = Pattern.compile("\"modid\"\\s*:\\s*\"([^\"]*)\"");
        StringBuilder manifest = new StringBuilder("{");
        List<Path> folders;
        try (Stream<Path> s = Files.list(stubs.resolve("store/mods"))) {
            folders = s.filter(Files::isDirectory).sorted().collect(Collectors.toList());
        }
        for (Path folder : folders) {
            // Each folder must hold a ModTheSpire.json; without one the read throws and the run
            // stops.
            String json = new String(Files.readAllBytes(folder.resolve("ModTheSpire.json")), StandardCharsets.UTF_8).trim();
            Matcher m = modid.matcher(json);
            if (!m.find()) {
                throw new IllegalStateException("no modid in " + folder);
            }
            // The url is relative to the store folder, the root StoreServer resolves request paths
            // against.
            String url = "mods/" + folder.getFileName() + ".jar";
            writeJar(readTree(folder), store.resolve(url));
            // The builder starts as "{", so the first mod gets "\n  " and later ones ",\n  ", e.g.
            // mods A and B give {\n  "A": {...},\n  "B": {...}\n}; the mod's json is inlined as it
            // stands, with each line indented two more spaces.
            manifest.append(manifest.length() > 1 ? ",\n  " : "\n  ").append(quote(m.group(1)))
                    .append(": {\"url\": ").append(quote(url)).append(", \"steamId\": \"\", \"info\": ")
                    .append(json.replace("\n", "\n  ")).append("}");
        }
        manifest.append("\n}\n");
        Files.write(store.resolve("manifest.json"), manifest.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println("StubPrep: " + store.resolve("manifest.json") + " (" + folders.size() + " mods)");
    }

    private static String quote(String s) {
        // Backslashes are escaped before quotes, so the backslashes added for quotes are not
        // doubled again: a"b becomes "a\"b".
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** D8 (min API 26) into a zip holding classes.dex, named *.dex as the app expects. */
    private static void dex(Path jar, Path target) throws Exception {
        // D8 writes an archive, e.g. tmp/corepatches.dex.zip, which is then moved to the .dex
        // name.
        Path zip = tmp.resolve(target.getFileName() + ".zip");
        D8Command.Builder builder = D8Command.builder()
                .addProgramFiles(jar)
                .addClasspathFiles(classPath)
                .setMinApiLevel(26)
                .setOutput(zip, OutputMode.DexIndexed);
        if (androidAll != null) {
            builder.addLibraryFiles(androidAll);
        }
        // D8.run throws when compilation fails, and that ends the run before the move.
        D8.run(builder.build());
        Files.createDirectories(target.getParent());
        Files.move(zip, target, StandardCopyOption.REPLACE_EXISTING);
        System.out.println("StubPrep: " + target + " (" + Files.size(target) + " bytes)");
    }

    private static void writeJar(Map<String, byte[]> entries, Path target) throws IOException {
        Files.createDirectories(target.getParent());
        try (OutputStream file = Files.newOutputStream(target); ZipOutputStream zip = new ZipOutputStream(file)) {
            // Copying into a TreeMap orders the entries by name whatever map the caller passed,
            // and with ENTRY_TIME this gives identical jar bytes for identical inputs.
            for (Map.Entry<String, byte[]> e : new TreeMap<>(entries).entrySet()) {
                ZipEntry entry = new ZipEntry(e.getKey());
                entry.setTime(ENTRY_TIME);
                zip.putNextEntry(entry);
                zip.write(e.getValue());
                zip.closeEntry();
            }
        }
        // Intermediate jars in tmp are not reported.
        if (!target.startsWith(tmp)) {
            System.out.println("StubPrep: " + target + " (" + entries.size() + " entries)");
        }
    }

    private static void copy(Path from, Path target) throws IOException {
        Files.createDirectories(target.getParent());
        Files.copy(from, target, StandardCopyOption.REPLACE_EXISTING);
        System.out.println("StubPrep: " + target + " (copy of " + from.getFileName() + ")");
    }

    /** Every regular file under dir, by '/'-separated path relative to dir. */
    private static Map<String, byte[]> readTree(Path dir) throws IOException {
        Map<String, byte[]> entries = new TreeMap<>();
        try (Stream<Path> s = Files.walk(dir)) {
            // The walk is not sorted, since the TreeMap orders the entries by name anyway.
            for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                entries.put(entryName(dir, p), Files.readAllBytes(p));
            }
        }
        return entries;
    }

    private static String entryName(Path dir, Path file) {
        // Platform separators become '/', e.g. a\b.class on Windows becomes the entry a/b.class.
        return dir.relativize(file).toString().replace(File.separatorChar, '/');
    }

    private static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) {
            return;
        }
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order deletes children before their parent folders; Files.delete throws on
            // the first path it cannot remove.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                Files.delete(p);
            }
        }
    }
}
