// The build step that Maven runs before compiling (exec-maven-plugin, single-file Java program).
// 1. unzips each AAR (in Maven's order) and copies its classes into target/classes (test AARs into
//    target/test-classes), patching the few resource forms that Debian's aapt v1 rejects;
// 2. runs aapt: R for the app and the packages the sources use as their own R, resources.ap_ and
//    the R classes of the libraries (their own symbols only, ids from the app's R.txt);
// 3. writes Robolectric's test_config.properties;
// 4. builds the stand-in native libraries of stubs/native (gcc, JNI) into target/native;
// 5. copies the sources to compile to target/kt-src, the source root of javac and kotlinc: every
//    file of src/main/java and stubs/java, less the entries of build/out-list.txt (mode "list"),
//    every file but the Kotlin ones (mode "all"), or every file (mode "kotlin"). Errors name the
//    copies: mend the file under src/main/java or stubs/java.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Runs as one pass of static methods. main sets base (the project root, first argument) and target
 * (the output folder, second argument) once, and every later step reads them, so no method may run
 * before main has set them.
 */
public class BuildStep {
    static Path base, target;

    /**
     * The arguments are positional: base, target, the framework resource package for aapt's -I,
     * the colon-separated extra packages, the source mode, the Java home, and an optional seventh.
     * The steps run in a fixed order because unpacking fills resDirs and libPackages, which aapt
     * then reads.
     */
    public static void main(String[] a) throws Exception {
        base = Paths.get(a[0]);
        target = Paths.get(a[1]);
        String frameworkRes = a[2], extraPackages = a[3], mode = a[4], javaHome = a[5];
        // The seventh argument is a comma-separated list of out-list patterns whose files are
        // copied anyway; a missing argument or "-" means none.
        List<String> also = a.length > 6 && !a[6].equals("-") ? Arrays.asList(a[6].split(",")) : List.of();
        Files.createDirectories(target);
        List<Path> resDirs = new ArrayList<>();
        Map<Path, String> libPackages = new LinkedHashMap<>();
        // Main AARs go first and into classes. resDirs and libPackages are shared by both calls,
        // so the resources and R.txt files of test AARs reach aapt as well.
        unpack(target.resolve("aar-main.txt"), target.resolve("classes"), resDirs, libPackages, Set.of());
        Set<String> mainAars = new HashSet<>(readList(target.resolve("aar-main.txt")));
        // Passing the main list as skip keeps an AAR that is in both lists from being copied a
        // second time into test-classes.
        unpack(target.resolve("aar-test.txt"), target.resolve("test-classes"), resDirs, libPackages, mainAars);
        aapt(frameworkRes, extraPackages, resDirs, libPackages);
        testConfig();
        natives(javaHome);
        sources(mode, also);
    }

    /**
     * Returns the entries of a list joined with File.pathSeparator (":" on Linux). A missing or
     * blank file gives an empty list, so an absent list means no AARs.
     */
    static List<String> readList(Path f) throws IOException {
        if (!Files.exists(f)) return List.of();
        String s = Files.readString(f).trim();
        if (s.isEmpty()) return List.of();
        return Arrays.asList(s.split(File.pathSeparator));
    }

    static void unpack(Path list, Path classesDir, List<Path> resDirs, Map<Path, String> libPackages,
                       Set<String> skip) throws IOException {
        for (String aar : readList(list)) {
            if (skip.contains(aar)) continue;
            // Each AAR gets a folder named after its file name without .aar, so two AARs with the
            // same file name share one folder.
            String name = Paths.get(aar).getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = target.resolve("aars").resolve(name);
            // The .done marker is written only after unzipping and patching succeed. A run that
            // failed midway therefore unzips again, while later runs reuse the patched copy.
            if (!Files.exists(dir.resolve(".done"))) {
                unzip(Paths.get(aar), dir);
                Path res = dir.resolve("res");
                if (Files.isDirectory(res)) patchRes(res);
                Files.writeString(dir.resolve(".done"), "");
            }
            // Classes are copied on every run. unzipClasses keeps files that already exist, so the
            // first jar in list order that supplies a class wins.
            Files.createDirectories(classesDir);
            Path classesJar = dir.resolve("classes.jar");
            if (Files.exists(classesJar)) unzipClasses(classesJar, classesDir);
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (Stream<Path> s = Files.list(libs)) {
                    for (Path j : s.filter(p -> p.toString().endsWith(".jar")).collect(Collectors.toList()))
                        unzipClasses(j, classesDir);
                }
            }
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) resDirs.add(res);
            Path manifest = dir.resolve("AndroidManifest.xml");
            // Only a library with a non-empty R.txt and a manifest whose package attribute the
            // regex finds gets an R class later. The map keeps insertion order and is keyed by the
            // R.txt path.
            if (Files.exists(dir.resolve("R.txt")) && Files.size(dir.resolve("R.txt")) > 0 && Files.exists(manifest)) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
                if (m.find()) libPackages.put(dir.resolve("R.txt"), m.group(1));
            }
        }
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Entries whose normalized path would land outside dir, such as names containing
                // "../", are skipped.
                Path out = dir.resolve(e.getName()).normalize();
                if (!out.startsWith(dir)) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void unzipClasses(Path jar, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(jar)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // META-INF is left out, but for Kotlin's module files: kotlinc finds a library's
                // top-level functions and extensions (viewModelScope) through them.
                if (e.isDirectory() || (e.getName().startsWith("META-INF/") && !e.getName().endsWith(".kotlin_module"))) continue;
                // Existing files are never overwritten here, unlike unzip, which replaces them.
                Path out = dir.resolve(e.getName()).normalize();
                if (!out.startsWith(dir) || Files.exists(out)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out);
            }
        }
    }

    /** aapt v1 rejects three forms that newer AARs hold: patch the unzipped copies. */
    static void patchRes(Path res) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        for (Path f : files) {
            String t = Files.readString(f), o = t;
            // In values folders two changes are made. An <id name="x"/> becomes <item type="id"
            // name="x"/>, and the format attribute is removed from an <attr> that names an
            // android: attribute, whether format comes after the name or before it.
            if (f.getParent().getFileName().toString().startsWith("values")) {
                t = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                t = t.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
                t = t.replaceAll("<attr format=\"[^\"]*\" (name=\"android:[^\"]+\")", "<attr $1");
            } else {
                // In layouts and other files, a reference "@id/x" becomes "@+id/x", which declares
                // the id where it is used.
                t = t.replace("\"@id/", "\"@+id/");
            }
            // A file is written back only when a rule changed it.
            if (!t.equals(o)) Files.writeString(f, t);
        }
    }

    static void run(List<String> cmd) throws Exception {
        // inheritIO shows the tool's output in the build log. Any non-zero exit stops the build,
        // and the message holds the full command.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new RuntimeException("failed: " + String.join(" ", cmd));
    }

    static void aapt(String frameworkRes, String extraPackages, List<Path> resDirs,
                     Map<Path, String> libPackages) throws Exception {
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        // -m puts R.java under package folders, and --auto-add-overlay lets later resource folders
        // add resources the app lacks. "-0 dat" stores .dat files uncompressed, and
        // --output-text-symbols writes target/R.txt, which is read below.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "-0", "dat",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", frameworkRes,
                "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(),
                "--output-text-symbols", target.toString(), "--extra-packages", extraPackages,
                "-S", base.resolve("src/main/res").toString()));
        Path assets = base.resolve("src/main/assets");
        // Assets are added only when the folder exists.
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // material's resources before appcompat's: the first -S wins
        List<Path> ordered = new ArrayList<>(resDirs);
        // List.sort is stable, so AAR folders whose path contains "material-" move to the front
        // and all others keep the unpack order.
        ordered.sort(Comparator.comparingInt(p -> p.toString().contains("material-") ? 0 : 1));
        for (Path r : ordered) { cmd.add("-S"); cmd.add(r.toString()); }
        run(cmd);
        // R classes of the libraries: their own symbols, with the app's ids
        Map<String, String> ids = new HashMap<>();
        // Each R.txt line has four space-separated fields: kind, resource type, name and value,
        // for example "int string app_name 0x7f0b0001". The map is keyed on "string app_name" and
        // holds the app's whole line, so library R classes carry the app's ids.
        List<String> appLines = Files.readAllLines(target.resolve("R.txt"));
        for (String l : appLines) {
            String[] f = l.split(" ", 4);
            if (f.length == 4) ids.put(f[1] + " " + f[2], l);
        }
        // Packages that aapt already gets through --extra-packages, and the app's own package, are
        // skipped because aapt writes their R classes itself.
        Set<String> own = new HashSet<>(Arrays.asList(extraPackages.split(":")));
        own.add("com.pelrofen.BCRLite");
        Map<String, Set<String>> perPackage = new TreeMap<>();
        for (Map.Entry<Path, String> e : libPackages.entrySet()) {
            if (own.contains(e.getValue())) continue;
            // Two R.txt files with the same package merge into one set. The LinkedHashSet drops
            // repeated lines and keeps first-seen order. A symbol that is missing from the app's
            // R.txt is left out.
            Set<String> syms = perPackage.computeIfAbsent(e.getValue(), k -> new LinkedHashSet<>());
            for (String l : Files.readAllLines(e.getKey())) {
                String[] f = l.split(" ", 4);
                if (f.length == 4 && ids.containsKey(f[1] + " " + f[2])) syms.add(ids.get(f[1] + " " + f[2]));
            }
        }
        // The TreeMap makes the packages be written in order of their names.
        for (Map.Entry<String, Set<String>> e : perPackage.entrySet()) writeR(gen, e.getKey(), e.getValue());
    }

    static void writeR(Path gen, String pkg, Set<String> lines) throws IOException {
        Map<String, StringBuilder> classes = new TreeMap<>();
        for (String l : lines) {
            String[] f = l.split(" ", 4);
            // Styleable arrays have kind int[] and a value such as "{ 0x7f010001, 0x7f010002 }",
            // which becomes "new int[]{ ... }". Every other kind is written as int.
            String type = f[0].equals("int[]") ? "int[]" : "int";
            String value = type.equals("int[]") ? "new int[]" + f[3] : f[3];
            // Fields are grouped by resource type into nested classes, sorted by type name through
            // the TreeMap, so the output reads as R.string.app_name and so on.
            classes.computeIfAbsent(f[1], k -> new StringBuilder())
                   .append("    public static final ").append(type).append(' ').append(f[2])
                   .append(" = ").append(value).append(";\n");
        }
        StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> c : classes.entrySet())
            sb.append("  public static final class ").append(c.getKey()).append(" {\n").append(c.getValue()).append("  }\n");
        sb.append("}\n");
        // The file goes under the package path, for example package a.b goes to gen/a/b/R.java,
        // beside aapt's own output.
        Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, sb.toString());
    }

    static void testConfig() throws IOException {
        Path dir = target.resolve("test-classes/com/android/tools");
        Files.createDirectories(dir);
        // The paths are absolute, so tests find the resource package and the manifest whatever
        // their working directory.
        Files.writeString(dir.resolve("test_config.properties"),
                "android_resource_apk=" + target.resolve("resources.ap_").toAbsolutePath() + "\n"
                + "android_custom_package=com.pelrofen.BCRLite\n"
                + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml").toAbsolutePath() + "\n");
    }

    /** Each folder stubs/native/NAME holds the C sources of libNAME.so. */
    static void natives(String javaHome) throws Exception {
        Path src = base.resolve("stubs/native");
        Path out = target.resolve("native");
        Files.createDirectories(out);
        // The output folder is created even when there are no native sources, so later steps can
        // rely on it.
        if (!Files.isDirectory(src)) return;
        // A Java home whose last folder is "jre" is replaced by its parent, which is where the
        // include folders are looked for.
        String jdk = Paths.get(javaHome).getFileName().toString().equals("jre")
                ? Paths.get(javaHome).getParent().toString() : javaHome;
        List<Path> libs;
        // Library folders and their .c files are sorted, so the build order and the command lines
        // are the same on each run.
        try (Stream<Path> s = Files.list(src)) { libs = s.filter(Files::isDirectory).sorted().collect(Collectors.toList()); }
        for (Path lib : libs) {
            List<String> cmd = new ArrayList<>(List.of("gcc", "-shared", "-fPIC", "-O2",
                    "-I" + jdk + "/include", "-I" + jdk + "/include/linux",
                    "-o", out.resolve("lib" + lib.getFileName() + ".so").toString()));
            try (Stream<Path> s = Files.list(lib)) {
                s.filter(p -> p.toString().endsWith(".c")).sorted().forEach(p -> cmd.add(p.toString()));
            }
            Path flags = lib.resolve("ldflags");
            // Flags from an ldflags file are split on whitespace and placed after the source
            // files, where gcc expects linked libraries to follow the code that uses them.
            if (Files.exists(flags)) cmd.addAll(Arrays.asList(Files.readString(flags).trim().split("\\s+")));
            run(cmd);
        }
    }

    static void sources(String mode, List<String> also) throws IOException {
        List<String> out = new ArrayList<>();
        Path list = base.resolve("build/out-list.txt");
        // Exclusions apply only in mode "list"; any mode other than "all" or "kotlin" counts as
        // list.
        if (Files.exists(list) && !mode.equals("all") && !mode.equals("kotlin")) {
            for (String l : Files.readAllLines(list)) {
                l = l.trim();
                // Blank lines and lines starting with # are ignored.
                if (!l.isEmpty() && !l.startsWith("#")) out.add(l);
            }
        }
        List<Path> roots = List.of(base.resolve("src/main/java"), base.resolve("stubs/java"));
        Path kt = target.resolve("kt-src");
        // kt-src is rebuilt from scratch on each run, so a file that was removed or newly excluded
        // does not linger.
        deleteTree(kt);
        for (Path root : roots) {
            if (!Files.isDirectory(root)) continue;
            List<Path> files;
            try (Stream<Path> s = Files.walk(root)) {
                // Sorting fixes the copy order.
                files = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
            }
            for (Path f : files) {
                // Paths are compared with "/" separators, which is how the out-list entries are
                // written.
                String rel = root.relativize(f).toString().replace(File.separatorChar, '/');
                boolean isJava = rel.endsWith(".java"), isKt = rel.endsWith(".kt");
                if (!isJava && !isKt) continue;
                // A file matched by out-list is skipped unless the patterns of the seventh
                // argument also match it.
                if (excluded(rel, out) && !excluded(rel, also)) continue;
                // in mode "all" Kotlin gets no file, so that javac's errors are all reported
                if (isKt && mode.equals("all")) continue;
                Path copy = kt.resolve(rel);
                Files.createDirectories(copy.getParent());
                // Files.copy without REPLACE_EXISTING throws when the path already exists, so a
                // relative path must not appear under both roots.
                Files.copy(f, copy);
            }
        }
        // Ensures that the source root exists even when nothing was copied.
        Files.createDirectories(kt);
    }

    static boolean excluded(String rel, List<String> out) {
        for (String o : out) {
            if (o.endsWith("/*")) {
                String dir = o.substring(0, o.length() - 1);
                if (rel.startsWith(dir) && rel.indexOf('/', dir.length()) < 0) return true;
            } else if (o.endsWith("/") ? rel.startsWith(o) : rel.equals(o)) return true;
        }
        return false;
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order deletes children before their folders, because Files.delete needs a
            // folder to be empty.
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }
}
