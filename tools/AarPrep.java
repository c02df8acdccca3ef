// Run by exec-maven-plugin as a JDK single-file program (java tools/AarPrep.java ...), no compile step.
// 1. unzips every AAR named in the build-classpath files; 2. copies classes.jar + libs/*.jar contents into
// target/classes (main AARs) or target/test-classes (test-only AARs); 3. strips android:lStar (API 31) from
// library resources so aapt v1 with the API 29 framework accepts them; 4. runs aapt once for R.java of the
// app package plus every AAR package that ships res/, and the resource APK for Robolectric;
// 5. writes com/android/tools/test_config.properties for Robolectric.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AarPrep {
    /**
     * Shared by every extractClasses call in the run, so an entry written by one AAR and then by a
     * different AAR prints a warning and the later copy replaces the file on disk; two jars of the
     * same AAR (classes.jar and a libs jar) overwrite each other silently.
     */
    static Map<String, String> seen = new HashMap<>(); // zip entry -> aar that provided it

    public static void main(String[] a) throws Exception {
        Map<String, String> o = new HashMap<>();
        // Arguments are read as flag/value pairs: an odd trailing argument is dropped, a repeated
        // flag keeps its last value, and a missing required flag makes Paths.get fail with a
        // NullPointerException.
        for (int i = 0; i + 1 < a.length; i += 2) o.put(a[i], a[i + 1]);
        Path repo = Paths.get(o.get("--repo")).toAbsolutePath().normalize();
        Path work = Paths.get(o.get("--work"));
        Path base = Paths.get(o.get("--basedir"));
        Path classes = Paths.get(o.get("--classes")), testClasses = Paths.get(o.get("--test-classes"));
        Path rDir = Paths.get(o.get("--r-dir")), apk = Paths.get(o.get("--res-apk"));
        String aapt = o.get("--aapt"), framework = o.get("--framework"), pkg = o.get("--package");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");

        // The unpacked tree is cleared first, so no file from an earlier run stays inside the
        // directories that are unzipped into again.
        deleteTree(work.resolve("unpacked"));
        List<String> resArgs = new ArrayList<>(), assetArgs = new ArrayList<>();
        // A TreeSet keeps the library package names unique and sorted, so the --extra-packages
        // value is the same from run to run.
        TreeSet<String> packages = new TreeSet<>();
        int n = 0;
        // The main list is read first, so an AAR on both lists is unpacked under main, its classes
        // go to target/classes, and the test pass skips it.
        Set<Path> done = new HashSet<>(); // the test list also holds the compile-scope AARs
        for (String[] scope : new String[][]{{"main", o.get("--main-list")}, {"test", o.get("--test-list")}}) {
            String list = Files.readString(Paths.get(scope[1])).trim();
            if (list.isEmpty()) continue;
            for (String f : list.split(Pattern.quote(File.pathSeparator))) {
                Path aar = Paths.get(f).toAbsolutePath().normalize();
                if (!done.add(aar)) continue;
                // The AAR must lie under the repository, e.g.
                // <repo>/androidx/core/core/1.6.0/core-1.6.0.aar gives the id
                // androidx_core_core_1.6.0.
                Path rel = repo.relativize(aar); // group/path/artifact/version/file.aar
                String id = rel.getParent().toString().replace(File.separatorChar, '_');
                Path dir = work.resolve("unpacked").resolve(scope[0]).resolve(id);
                unzip(aar, dir);
                Path dest = scope[0].equals("main") ? classes : testClasses;
                List<Path> jars = new ArrayList<>();
                if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
                if (Files.isDirectory(dir.resolve("libs")))
                    try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add); }
                for (Path j : jars) extractClasses(j, dest, id);
                Path res = dir.resolve("res");
                // --no-res is matched as a prefix of the id; an AAR it matches still gives its
                // classes and assets, but neither its res/ nor its R package.
                boolean noRes = o.containsKey("--no-res") && id.startsWith(o.get("--no-res"));
                // hasFiles skips a res/ that holds only empty folders.
                if (!noRes && Files.isDirectory(res) && hasFiles(res)) {
                    stripLStar(res);
                    resArgs.add("-S"); resArgs.add(res.toString());
                    // Only the first package="..." in the AAR manifest is used; without a match
                    // the res/ still goes to aapt but no R class is made for it.
                    Matcher m = Pattern.compile("\\spackage=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                    if (m.find()) packages.add(m.group(1));
                }
                if (Files.isDirectory(dir.resolve("assets")) && hasFiles(dir.resolve("assets"))) {
                    assetArgs.add("-A"); assetArgs.add(dir.resolve("assets").toString());
                }
                // n counts distinct AARs, after duplicates across the two lists are dropped.
                n++;
            }
        }
        // The app's own R comes from the manifest given with -M, so its package is left out of the
        // extra packages.
        packages.remove(pkg);
        System.out.println("[AarPrep] " + n + " AARs, " + packages.size() + " library R packages: " + packages);

        // R output is wiped so R.java files of packages no longer present don't stay behind.
        deleteTree(rDir);
        Files.createDirectories(rDir);
        Files.createDirectories(apk.getParent());
        // The app's res/ comes first among the -S folders, ahead of every library res/;
        // --auto-add-overlay lets the library folders add resources the app doesn't define.
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", manifest.toString(), "-I", framework, "-S", base.resolve("src/main/res").toString()));
        cmd.addAll(resArgs);
        if (Files.isDirectory(base.resolve("src/main/assets"))) { cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString()); }
        if (o.containsKey("--extra-assets") && Files.isDirectory(Paths.get(o.get("--extra-assets")))) { cmd.add("-A"); cmd.add(o.get("--extra-assets")); } // built by StubPrep
        cmd.addAll(assetArgs);
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        cmd.addAll(List.of("-J", rDir.toString(), "-F", apk.toString()));
        // The command is saved before aapt runs, so after a failure it can be rerun by hand from
        // that file.
        Files.writeString(work.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
        // inheritIO puts aapt's output in the build log; a non-zero exit stops the build before
        // the properties file is written.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new RuntimeException("aapt failed, command in " + work.resolve("aapt-command.txt"));

        // Writing the file under the test classes puts it on the test classpath as the resource
        // com/android/tools/test_config.properties.
        Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_resource_apk=" + apk.toAbsolutePath() + "\n"
                + "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
                + "android_custom_package=" + pkg + "\n");
    }

    static boolean hasFiles(Path d) throws IOException {
        try (Stream<Path> s = Files.walk(d)) { return s.anyMatch(Files::isRegularFile); }
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                Path t = dir.resolve(e.getName()).normalize();
                // normalize plus startsWith rejects an entry whose path leaves dir, such as ../x.
                if (!t.startsWith(dir)) throw new IOException("bad entry " + e.getName());
                if (e.isDirectory()) { Files.createDirectories(t); continue; }
                // Parent folders are created here because an archive may list files without their
                // directory entries.
                Files.createDirectories(t.getParent());
                Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void extractClasses(Path jar, Path dest, String id) throws IOException {
        try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(jar)))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                String name = e.getName();
                // Every jar has its own MANIFEST.MF and may have a module-info.class (endsWith
                // also catches META-INF/versions/9/module-info.class), which would otherwise clash
                // on each AAR.
                if (e.isDirectory() || name.equals("META-INF/MANIFEST.MF") || name.endsWith("module-info.class")) continue;
                String prev = seen.put(name, id);
                if (prev != null && !prev.equals(id)) System.out.println("[AarPrep] WARNING: " + name + " in both " + prev + " and " + id);
                Path t = dest.resolve(name).normalize();
                if (!t.startsWith(dest)) throw new IOException("bad entry " + name);
                Files.createDirectories(t.getParent());
                Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // Library res/ written for AAPT2 + a newer framework, made acceptable to aapt v1 + API 29:
    // - android:lStar (API 31) is unknown to framework-res 29: drop the attribute and its styleable entry;
    // - <id name="x"/> is AAPT2-only shorthand: rewrite to <item name="x" type="id"/>.
    static void stripLStar(Path res) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                String x = Files.readString(f, StandardCharsets.UTF_8);
                // Three passes, e.g. ` android:lStar="?attr/x"` is dropped with its leading
                // whitespace, `<attr name="android:lStar"/>` is dropped, and `<id name="a"/>` or
                // `<id name="a"></id>` becomes `<item name="a" type="id"/>`; an <id> with any
                // attribute besides name is not matched.
                String y = x.replaceAll("\\s*android:lStar=\"[^\"]*\"", "").replaceAll("<attr name=\"android:lStar\"\\s*/>", "")
                        .replaceAll("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)", "<item name=\"$1\" type=\"id\"/>");
                // Only files that changed are rewritten.
                if (!x.equals(y)) Files.writeString(f, y, StandardCharsets.UTF_8);
            }
        }
    }

    static void deleteTree(Path d) throws IOException {
        if (!Files.exists(d)) return;
        // Reverse order deletes children before their parent folders.
        try (Stream<Path> s = Files.walk(d)) { s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete()); }
    }
}
