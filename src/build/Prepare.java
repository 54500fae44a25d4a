/*
 * Prepares a Maven build so unit tests can run under Robolectric using Debian's aapt. main calls
 * unpack twice, for the test libraries and then the main libraries. Together these fill the class
 * folders, and for main AARs that carry an R.txt, they record each package and stage its res
 * folder as an extra -S on the shared aapt command line. Only after both passes is
 * --extra-packages appended and aapt run, which writes an R.java per package and the resource APK.
 * Each R.java then loses its block comments and regains the lStar entry. Last, a properties file
 * points Robolectric at the manifest, the APK and the app package.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven (antrun) from the project root: unpacks the libraries that
 * dependency:copy put in target/libs and target/test-libs into the class folders, stages the
 * AARs' resources in a form that Debian's aapt v1 reads, runs aapt for R and the resource APK,
 * and writes the test config through which Robolectric finds them.
 */
public class Prepare {
    /**
     * Absolute, so the APK path written into the test config names the same file whatever
     * directory the tests run from.
     */
    static final Path TARGET = Path.of("target").toAbsolutePath();
    /**
     * The attribute id that putBackLStar adds to ColorStateListItem as android:lStar's entry; it
     * is kept as hex text so Long.decode reads it like the ids already in R.java.
     */
    static final String LSTAR = "0x01010647";

    public static void main(String[] args) throws Exception {
        Path gen = TARGET.resolve("generated-sources/r"), apk = TARGET.resolve("resources.ap_");
        // Mutable because unpack appends an -S pair per staged AAR; --auto-add-overlay lets those
        // later -S folders add resources that src/main/res lacks.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", "src/main/AndroidManifest.xml", "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-J", gen.toString(), "-F", apk.toString(),
                "-S", "src/main/res"));
        // Filled by the main-library pass and joined with ':' for --extra-packages, e.g. [a.b,
        // c.d] becomes "a.b:c.d", so aapt writes an R class for each library package as well.
        List<String> packages = new ArrayList<>();
        // Null aapt and packages make unpack skip every resource step, so test libraries only
        // contribute classes.
        unpack(TARGET.resolve("test-libs"), TARGET.resolve("test-classes"), null, null);
        unpack(TARGET.resolve("libs"), TARGET.resolve("classes"), aapt, packages);
        // Appended only after both unpack calls, since the main pass is what fills packages.
        aapt.add("--extra-packages");
        aapt.add(String.join(":", packages));
        Files.createDirectories(gen);
        // inheritIO sends aapt's output to the build log; a nonzero exit stops the build through
        // the exception.
        if (new ProcessBuilder(aapt).inheritIO().start().waitFor() != 0) throw new IllegalStateException("aapt failed");
        try (Stream<Path> files = Files.walk(gen)) {
            // Covers the app's R.java and every one written for an extra package.
            for (Path r : files.filter(p -> p.endsWith("R.java")).collect(Collectors.toList())) {
                String text = Files.readString(r).replaceAll("(?s)/\\*.*?\\*/", "");
                Files.writeString(r, putBackLStar(text));
            }
        }
        // Robolectric looks this file up on the test classpath; the custom package must be the one
        // the app's R class lives in.
        Path config = TARGET.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + Path.of("src/main/AndroidManifest.xml").toAbsolutePath()
                + "\nandroid_resource_apk=" + apk + "\nandroid_custom_package=com.android.inputmethod.latin\n");
    }

    /** Jars and AAR classes go into classes; AAR resources with an R.txt are staged for aapt. */
    static void unpack(Path libs, Path classes, List<String> aapt, List<String> packages) throws IOException {
        List<Path> files;
        // The key is false for jars and true for AARs and false sorts first, then paths break
        // ties, e.g. [b.aar, z.jar, a.jar] becomes [a.jar, z.jar, b.aar].
        try (Stream<Path> list = Files.list(libs)) {
            // Jars first, so an AAR's Android classes win over a same-named plain-JVM one.
            files = list.sorted(Comparator.comparing((Path p) -> p.toString().endsWith(".aar")).thenComparing(p -> p))
                    .collect(Collectors.toList());
        }
        // Any file not ending in .jar is read as an AAR.
        for (Path lib : files) {
            if (lib.toString().endsWith(".jar")) {
                try (InputStream in = Files.newInputStream(lib)) { unzip(in, classes); }
                continue;
            }
            // TreeMap keeps entries sorted by path, so staging and macro collection run in a fixed
            // order and, for duplicate macro names, the later path's value wins.
            Map<String, byte[]> res = new TreeMap<>();
            // Empty defaults mean an AAR without R.txt stays blank and is skipped at the check
            // below.
            String rTxt = "", manifest = "";
            try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(lib))) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    String name = e.getName();
                    if (name.equals("classes.jar") || name.startsWith("libs/") && name.endsWith(".jar")) unzip(zip, classes);
                    else if (name.equals("R.txt")) rTxt = new String(zip.readAllBytes());
                    else if (name.equals("AndroidManifest.xml")) manifest = new String(zip.readAllBytes());
                    else if (name.startsWith("res/") && !e.isDirectory()) res.put(name, zip.readAllBytes());
                }
            }
            // Test libraries and AARs with a blank R.txt give only classes.
            if (aapt == null || rTxt.isBlank()) continue;
            // The package comes from the first package="..." attribute in the AAR's manifest.
            Matcher pkg = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
            pkg.find();
            packages.add(pkg.group(1));
            // One staging folder per AAR file name, e.g. target/aar-res/x.aar, with the res tree
            // beneath it.
            Path dir = TARGET.resolve("aar-res").resolve(lib.getFileName().toString());
            // An AAR with R.txt but no res entries still has its package listed, so aapt writes
            // its R class, but it adds no -S.
            if (res.isEmpty()) continue;
            stage(res, dir);
            // stage keeps the entry names, which start with res/, so the overlay folder is
            // dir/res.
            aapt.add("-S");
            aapt.add(dir.resolve("res").toString());
        }
    }

    /**
     * The wrapper is never closed, so when unpack passes its own stream the AAR stream stays open.
     */
    static void unzip(InputStream in, Path dir) throws IOException {
        ZipInputStream zip = new ZipInputStream(in);
        for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
            Path out = dir.resolve(e.getName());
            // Kotlin finds a library's top-level functions through its META-INF/*.kotlin_module.
            boolean wanted = e.getName().endsWith(".kotlin_module") || e.getName().endsWith(".class")
                    && !e.getName().startsWith("META-INF");
            // With the precedence shown, .kotlin_module files are kept even under META-INF, while
            // .class files under META-INF (such as META-INF/versions) and all non-class resources
            // are dropped.
            if (!wanted) continue;
            Files.createDirectories(out.getParent());
            // REPLACE_EXISTING lets a later library overwrite a same-named class, which is what
            // the jars-first ordering relies on; copy reads to the end of the current entry.
            Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Rewrites what aapt v1 rejects: id tags, macros, formats on android attrs, percent dimens, @id refs. */
    static void stage(Map<String, byte[]> res, Path dir) throws IOException {
        // First pass gathers macros from every values folder so the second pass can inline them in
        // any XML file; only macro bodies without '<' match.
        Map<String, String> macros = new HashMap<>();
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        for (Map.Entry<String, byte[]> e : res.entrySet()) {
            if (!e.getKey().contains("/values")) continue;
            Matcher m = macro.matcher(new String(e.getValue()));
            while (m.find()) macros.put(m.group(1), m.group(2));
        }
        // Second pass rewrites and writes each entry.
        for (Map.Entry<String, byte[]> e : res.entrySet()) {
            String name = e.getKey();
            // The qualifier must end the folder name, e.g. res/values-night-v31/x.xml gives 31 and
            // is skipped, while res/drawable-v21/y.xml is kept.
            Matcher version = Pattern.compile("-v(\\d+)/").matcher(name);
            if (version.find() && Integer.parseInt(version.group(1)) > 29) continue;
            byte[] data = e.getValue();
            // Only XML is rewritten; other files such as images are written byte for byte.
            if (name.endsWith(".xml")) {
                // Drops macro definitions, with their leading whitespace, before references are
                // inlined.
                String text = new String(data).replaceAll("\\s*<macro name=[^>]*>[^<]*</macro>", "");
                // A reference is replaced only when a quote or '<' follows it, so with macros a
                // and ab, "@macro/a\"" never touches "@macro/ab\"".
                for (Map.Entry<String, String> m : macros.entrySet())
                    text = text.replace("@macro/" + m.getKey() + "\"", m.getValue() + "\"")
                            .replace("@macro/" + m.getKey() + "<", m.getValue() + "<");
                if (name.contains("/values")) {
                    // Examples: <id name="x"/> becomes <item type="id" name="x"/>; <attr
                    // format="color" name="android:y"/> loses its format; <dimen
                    // name="z">50%</dimen> becomes a fraction item; lStar declarations are removed
                    // and later restored in R.java by putBackLStar.
                    text = text.replaceAll("<id name=(\"[^\"]+\")\\s*/>", "<item type=\"id\" name=$1/>")
                            .replaceAll("<id name=(\"[^\"]+\")>([^<]*)</id>", "<item type=\"id\" name=$1>$2</item>")
                            .replaceAll("<attr( format=\"[^\"]*\")? (name=\"android:[^\"]+\")( format=\"[^\"]*\")?", "<attr $2")
                            .replaceAll("<dimen name=(\"[^\"]+\")>([^<]*%)</dimen>",
                                    "<item type=\"dimen\" format=\"fraction\" name=$1>$2</item>")
                            .replaceAll("\\s*<attr name=\"android:lStar\"\\s*/>", "");
                } else {
                    // Outside values folders, every @id reference becomes @+id, so the id is
                    // declared wherever it is used.
                    text = text.replace("\"@id/", "\"@+id/");
                }
                data = text.getBytes();
            }
            // Written under dir with the entry's own path, so dir/res mirrors the AAR's res tree.
            Path out = dir.resolve(name);
            Files.createDirectories(out.getParent());
            Files.write(out, data);
        }
    }

    /** android:lStar is newer than the API 29 framework aapt links against; core reads it by index. */
    static String putBackLStar(String r) {
        Matcher array = Pattern.compile("int\\[\\] ColorStateListItem\\s*=\\s*\\{([^}]*)\\};").matcher(r);
        // An R file without this array comes back with only its comments stripped.
        if (!array.find()) return r;
        // Ids in their old order; an old index constant is looked up here to find its id.
        List<String> ids = Arrays.stream(array.group(1).split(",")).map(String::trim).collect(Collectors.toList());
        List<String> sorted = new ArrayList<>(ids);
        sorted.add(LSTAR);
        // Sorted numerically, e.g. old [0x01010001, 0x7f010001] plus 0x01010647 gives [0x01010001,
        // 0x01010647, 0x7f010001], so lStar's index is 1.
        sorted.sort(Comparator.comparingLong(Long::decode));
        // The new lStar index constant is written right after the array, so the loop below also
        // sees it.
        r = r.replace(array.group(), "int[] ColorStateListItem={" + String.join(",", sorted)
                + "};\n public static final int ColorStateListItem_android_lStar=" + sorted.indexOf(LSTAR) + ";");
        Matcher index = Pattern.compile("int (ColorStateListItem_\\w+)\\s*=\\s*(\\d+);").matcher(r);
        StringBuffer out = new StringBuffer();
        while (index.find()) {
            // lStar keeps the index it was just given; every other constant maps old index to id
            // to new position, e.g. old 1 (0x7f010001) becomes 2 in the example above.
            int at = index.group(1).equals("ColorStateListItem_android_lStar") ? Integer.parseInt(index.group(2))
                    : sorted.indexOf(ids.get(Integer.parseInt(index.group(2))));
            // $1 in the replacement is the matched constant name.
            index.appendReplacement(out, "int $1=" + at + ";");
        }
        return index.appendTail(out).toString();
    }
}
