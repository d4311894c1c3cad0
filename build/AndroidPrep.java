// Build step run by Maven (exec-maven-plugin, phase generate-sources) with the JDK's single-file
// source launcher:  java build/AndroidPrep.java <basedir>
// Reads system properties given on the command line (see main) and does, in order:
//  1. unzip classes.jar + libs/*.jar of every AAR in target/aars (main) into target/classes and of
//     every test-only AAR (target/aars-test minus target/aars) into target/test-classes;
//  2. copy each AAR's res/ to target/aar-res/<aar>/res, preprocessed so that Debian's aapt v1
//     (Android 10) can link it against framework-res.apk (API 29):
//       - resource directories qualified -v30 and up are dropped;
//       - android:X attributes / <attr name="android:X"/> / <item name="android:X"> whose X is not a
//         public attr of the API 29 framework are removed;
//       - <macro> resources are expanded at their @macro/ uses and removed;
//  3. copy the app's res/ to target/app-res and add values/public.xml generated from the committed
//     R.java (one <public type name id/> per field), so aapt keeps the committed ids;
//  4. run aapt package -> target/resources.ap_ + R.java for the app and every AAR package
//     (--extra-packages) into target/generated-sources/r; the app's own generated R.java is moved to
//     target/aapt-app-R.java and checked against the committed one (build fails on any difference);
//  5. write target/test-classes/com/android/tools/test_config.properties for Robolectric.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Everything runs as one pass through main, with static state shared by the helpers. base and
 * target are set first. PLACEHOLDERS is filled while AAR XML is stripped in step 2 and read back
 * in step 3, so the steps must keep their order.
 */
public class AndroidPrep {
    static Path base, target;
    /**
     * Read from the system property maxApi, default 29. A resource directory whose trailing -vN
     * exceeds it is not copied, so with the default values-v31 is dropped and values-v21 kept.
     */
    static final int MAX_API = Integer.getInteger("maxApi", 29);

    public static void main(String[] args) throws Exception {
        // The base comes from the first argument or the working directory. It is made absolute and
        // normalized so every path handed to aapt and written into the Robolectric config is
        // absolute.
        base = Paths.get(args.length > 0 ? args[0] : ".").toAbsolutePath().normalize();
        target = base.resolve("target");
        String appPackage = System.getProperty("appPackage");
        // appPackage and rJava have no default and must be set; the others fall back to the
        // conventional source layout.
        Path rJava = base.resolve(System.getProperty("rJava"));
        Path appRes = base.resolve(System.getProperty("appRes", "src/main/res"));
        Path manifest = base.resolve(System.getProperty("manifest", "src/main/AndroidManifest.xml"));
        // Unlike the other paths, framework is not resolved against base, so a relative value is
        // taken from the working directory.
        Path framework = Paths.get(System.getProperty("framework", "/usr/share/android-framework-res/framework-res.apk"));
        String aapt = System.getProperty("aapt", "aapt");
        long t0 = System.currentTimeMillis();
        // Checked before anything under target is deleted or written. canRun treats a launch
        // failure or a non-zero exit of "<aapt> version" as aapt being absent.
        if (!Files.isRegularFile(framework) || !canRun(aapt))
            throw new RuntimeException("needs Debian's aapt and framework-res.apk: apt-get install -y aapt android-framework-res");

        // ---- 1. AAR classes
        List<Path> mainAars = list(target.resolve("aars"), ".aar");
        // Test AARs are matched to main ones by file name only: x.aar present in both aars and
        // aars-test is unpacked once, into classes.
        Set<String> mainNames = mainAars.stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
        List<Path> testAars = list(target.resolve("aars-test"), ".aar").stream()
                .filter(p -> !mainNames.contains(p.getFileName().toString())).collect(Collectors.toList());
        // Maps each entry name to its "<aar>!<jar>" origin. It is shared by both loops, so a class
        // present in both a main AAR and a test AAR is also reported.
        Map<String, String> seen = new HashMap<>();
        for (Path aar : mainAars) unzipClasses(aar, target.resolve("classes"), seen);
        for (Path aar : testAars) unzipClasses(aar, target.resolve("test-classes"), seen);

        // ---- 2. AAR resources
        Set<String> fwAttrs = frameworkPublicAttrs(aapt, framework);
        Path libResRoot = target.resolve("aar-res");
        // Starting from an empty aar-res matters because relocateNavigation moves files without
        // replacing them and would fail on a nav__ file left by an earlier run.
        deleteTree(libResRoot);
        // Filled from every main AAR before any expansion, so a macro defined in one AAR can be
        // used in another; a later definition of the same name overwrites an earlier one.
        Map<String, String> macros = new LinkedHashMap<>();
        List<Path> libResDirs = new ArrayList<>();
        List<String> extraPackages = new ArrayList<>();
        // Sorted by package so the library R classes come out in a stable order. The set keeps
        // each R.txt line once when several AARs share a package.
        Map<String, Set<String>> libSymbols = new TreeMap<>();
        for (Path aar : mainAars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            try (ZipFile z = new ZipFile(aar.toFile())) {
                String pkg = manifestPackage(z);
                ZipEntry rtxt = z.getEntry("R.txt");
                // An AAR whose R.txt is missing or empty gets no library R class, though its res
                // files are still copied.
                boolean hasRes = rtxt != null && rtxt.getSize() != 0;
                boolean any = false;
                Path out = libResRoot.resolve(name).resolve("res");
                for (ZipEntry e : Collections.list(z.entries())) {
                    if (e.isDirectory() || !e.getName().startsWith("res/")) continue;
                    // Strips the "res/" prefix: "res/values-v31/values.xml" gives rel
                    // "values-v31/values.xml" and dir "values-v31". A file directly under res/
                    // gives dir "", which apiOf maps to 0, so it is kept.
                    String rel = e.getName().substring(4);
                    String dir = rel.contains("/") ? rel.substring(0, rel.indexOf('/')) : "";
                    if (apiOf(dir) > MAX_API) continue;
                    byte[] data = z.getInputStream(e).readAllBytes();
                    Path f = out.resolve(rel);
                    Files.createDirectories(f.getParent());
                    // Only XML is rewritten as text; images and other files are copied byte for
                    // byte.
                    if (rel.endsWith(".xml")) {
                        String s = new String(data, StandardCharsets.UTF_8);
                        // Macros are collected only from values directories and are cut out of the
                        // copy there.
                        if (dir.startsWith("values")) s = collectMacros(s, macros);
                        s = stripUnknownAndroidAttrs(s, fwAttrs);
                        Files.writeString(f, s);
                    } else Files.write(f, data);
                    any = true;
                }
                // The directory joins the -S list only when at least one file survived the API
                // filter.
                if (any) { relocateNavigation(out); libResDirs.add(out); }
                // The app's own package is left out because its R comes from the committed R.java;
                // aapt's version of it is only compared.
                if (hasRes && pkg != null && !pkg.equals(appPackage)) {
                    if (!extraPackages.contains(pkg)) extraPackages.add(pkg);
                    // Raw R.txt lines are kept here and parsed later in writeLibraryRs.
                    libSymbols.computeIfAbsent(pkg, k -> new LinkedHashSet<>())
                            .addAll(Arrays.asList(new String(z.getInputStream(rtxt).readAllBytes(), StandardCharsets.UTF_8).split("\n")));
                }
            }
        }
        // Runs after all AARs are read, because a use may sit in an AAR sorted before the one that
        // defines the macro. Only library directories are expanded.
        if (!macros.isEmpty()) for (Path d : libResDirs) expandMacros(d, macros);
        // Comes after relocation and macro expansion so ids in moved navigation files and in
        // expanded text are collected too.
        for (Path d : libResDirs) declareIds(d);

        // ---- 3. app resources + public.xml from the committed R.java
        Path appResOut = target.resolve("app-res").resolve("res");
        deleteTree(appResOut.getParent());
        // With no app res directory, the output still gets a values directory below, so the app -S
        // given to aapt always exists.
        if (Files.isDirectory(appRes)) copyTree(appRes, appResOut);
        relocateNavigation(appResOut);
        // Runs before writePublicXml, so aapt1-ids.xml covers only the @+id uses found in the
        // copied files.
        declareIds(appResOut);
        Files.createDirectories(appResOut.resolve("values"));
        // Parsed once and used twice: to pin ids in public.xml and to check aapt's generated
        // R.java afterwards.
        Map<String, String> committed = parseR(Files.readString(rJava));
        writePublicXml(committed, appResOut, appResOut.resolve("values/public.xml"));
        // Declares one app-level attr per framework attr name that step 2 replaced inside a
        // declare-styleable; for example, an unknown android:foo becomes aapt1_android_foo. The
        // broad format lets any value a library assigns still link. With no placeholders the file
        // is an empty resources element.
        StringBuilder ph = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String a : PLACEHOLDERS)
            ph.append("  <attr name=\"aapt1_android_").append(a).append("\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>\n");
        Files.writeString(appResOut.resolve("values/aapt1-placeholder-attrs.xml"), ph.append("</resources>\n").toString());
        // appDir holds the manifest and an empty assets directory that the Robolectric config
        // points at; the manifest is copied as is, not merged with AAR manifests.
        Path appDir = target.resolve("app");
        Files.createDirectories(appDir.resolve("assets"));
        Files.copy(manifest, appDir.resolve("AndroidManifest.xml"), StandardCopyOption.REPLACE_EXISTING);

        // ---- 4. aapt
        Path gen = target.resolve("generated-sources/r");
        // Cleared so R.java files of packages no longer present do not linger in the generated
        // sources.
        deleteTree(gen);
        Files.createDirectories(gen);
        Path apk = target.resolve("resources.ap_");
        // aapt writes its linked text symbols to r-symbols/R.txt, which writeLibraryRs reads for
        // the library ids.
        Path symbols = target.resolve("r-symbols");
        Files.createDirectories(symbols);
        // --non-constant-id makes the generated fields non-final, and -m creates package
        // directories under -J. The app res is the first -S, which aapt v1 favours over later
        // directories on a name clash. --auto-add-overlay lets the library directories add
        // resources the app does not define.
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "--auto-add-overlay", "--non-constant-id",
                "-M", appDir.resolve("AndroidManifest.xml").toString(),
                "-I", framework.toString(),
                "-F", apk.toString(), "-J", gen.toString(), "--output-text-symbols", symbols.toString(),
                "-m",
                "-S", appResOut.toString()));
        for (Path d : libResDirs) { cmd.add("-S"); cmd.add(d.toString()); }
        // The exact command is saved so a failing link can be rerun by hand.
        Files.writeString(target.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // stderr is merged into stdout and read to the end before waitFor, so aapt cannot stall on
        // a full pipe.
        String aaptOut = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = p.waitFor();
        Files.writeString(target.resolve("aapt-output.txt"), aaptOut);
        if (rc != 0) {
            // Only the first 20000 characters are printed; the full text is already in
            // aapt-output.txt.
            System.err.println(aaptOut.length() > 20000 ? aaptOut.substring(0, 20000) : aaptOut);
            throw new RuntimeException("aapt failed (exit " + rc + "), full output in target/aapt-output.txt");
        }
        // app R: keep the committed one, check aapt agrees with it
        Path appR = gen.resolve(appPackage.replace('.', '/')).resolve("R.java");
        Map<String, String> linked = parseR(Files.readString(appR));
        // Moving it out of gen leaves the committed R.java as the app's only R class during
        // compilation.
        Files.move(appR, target.resolve("aapt-app-R.java"), StandardCopyOption.REPLACE_EXISTING);
        List<String> bad = new ArrayList<>();
        // Only committed fields are checked, as lowercase hex strings. A field aapt did not emit
        // compares against null and is reported; fields aapt adds beyond the committed ones are
        // not errors.
        for (var e : committed.entrySet())
            if (!e.getValue().equals(linked.get(e.getKey()))) bad.add(e.getKey() + " committed " + e.getValue() + " linked " + linked.get(e.getKey()));
        if (!bad.isEmpty()) throw new RuntimeException("committed R.java ids not honoured by aapt:\n" + String.join("\n", bad));
        System.out.println("[AndroidPrep] " + committed.size() + " committed R ids honoured; " + extraPackages.size()
                + " library R packages; " + libResDirs.size() + " AAR res dirs; " + (mainAars.size() + testAars.size())
                + " AARs unpacked; " + (System.currentTimeMillis() - t0) + " ms");

        // library R classes: each AAR's R.txt symbols, with the ids of the linked table
        int missing = writeLibraryRs(symbols.resolve("R.txt"), libSymbols, gen);
        // Symbols absent from the linked table were written as 0 or an empty array and are listed
        // in target/r-missing-symbols.txt.
        System.out.println("[AndroidPrep] library R classes written; " + missing + " symbols absent from the linked table (set to 0 / empty)");

        // ---- 5. Robolectric config
        Path cfg = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        // Reached only after aapt succeeded, so the resource apk named here exists.
        Properties props = new Properties();
        props.setProperty("android_merged_manifest", appDir.resolve("AndroidManifest.xml").toString());
        props.setProperty("android_merged_assets", appDir.resolve("assets").toString());
        props.setProperty("android_resource_apk", apk.toString());
        props.setProperty("android_custom_package", appPackage);
        try (Writer w = Files.newBufferedWriter(cfg)) { props.store(w, "written by build/AndroidPrep.java"); }
    }

    // ---------------------------------------------------------------- helpers
    static boolean canRun(String exe) {
        // Output is drained before waitFor. A missing executable surfaces as IOException, and an
        // interrupted wait also counts as not runnable.
        try { Process p = new ProcessBuilder(exe, "version").redirectErrorStream(true).start(); p.getInputStream().readAllBytes(); return p.waitFor() == 0; }
        catch (IOException e) { return false; } catch (InterruptedException e) { return false; }
    }

    static List<Path> list(Path dir, String ext) throws IOException {
        // A missing directory, such as an absent aars-test, yields an empty list rather than an
        // error.
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            // Sorted so AARs are processed in a stable order, which fixes the -S order and which
            // origin a duplicate warning names.
            return s.filter(p -> p.toString().endsWith(ext)).sorted().collect(Collectors.toList());
        }
    }

    static void unzipClasses(Path aar, Path dest, Map<String, String> seen) throws IOException {
        try (ZipFile z = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(z.entries())) {
                String n = e.getName();
                // Only classes.jar and jars under libs/ are unpacked; other entries are handled in
                // step 2 or ignored.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar")))
                    unzipJar(z.getInputStream(e), dest, aar.getFileName() + "!" + n, seen);
            }
        }
    }

    static void unzipJar(InputStream in, Path dest, String origin, Map<String, String> seen) throws IOException {
        // The nested jar is read straight from the AAR's stream without a temporary file, and
        // Files.copy below consumes only the current entry.
        try (ZipInputStream zin = new ZipInputStream(in)) {
            ZipEntry e;
            while ((e = zin.getNextEntry()) != null) {
                String n = e.getName();
                // Manifests and module-info.class at any depth are not unpacked, so they are
                // neither warned about nor written.
                if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")) continue;
                String prev = seen.put(n, origin);
                // seen keeps the latest origin. Repeats of Gradle build metadata and .version
                // files are not reported, and within one destination the later copy overwrites the
                // earlier one.
                if (prev != null && !n.startsWith("META-INF/com/android/build/gradle/") && !n.endsWith(".version"))
                    System.out.println("[AndroidPrep] WARNING " + n + " in both " + prev + " and " + origin);
                Path f = dest.resolve(n);
                Files.createDirectories(f.getParent());
                Files.copy(zin, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static String manifestPackage(ZipFile z) throws IOException {
        ZipEntry m = z.getEntry("AndroidManifest.xml");
        if (m == null) return null;
        String s = new String(z.getInputStream(m).readAllBytes(), StandardCharsets.UTF_8);
        // The package must be an attribute of the opening manifest tag, since [^>] cannot cross
        // the tag's end. A missing manifest or attribute gives null, which keeps that AAR out of
        // the library R classes.
        Matcher mm = Pattern.compile("<manifest[^>]*?\\spackage=\"([^\"]+)\"", Pattern.DOTALL).matcher(s);
        return mm.find() ? mm.group(1) : null;
    }

    static int apiOf(String dir) {
        // Only a trailing -vN counts: "values-v31" gives 31, "mipmap-anydpi-v26" gives 26, and
        // "values-night" and "" give 0.
        Matcher m = Pattern.compile("-v(\\d+)$").matcher(dir);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    static Set<String> frameworkPublicAttrs(String aapt, Path framework) throws Exception {
        // Output is read fully before waitFor, as in canRun.
        Process p = new ProcessBuilder(aapt, "dump", "resources", framework.toString()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new RuntimeException("aapt dump resources failed");
        Set<String> s = new HashSet<>();
        // Collects only android:attr spec lines carrying exactly this flags value; attrs with any
        // other flags end up treated as unknown.
        Matcher m = Pattern.compile("spec resource 0x\\w+ android:attr/(\\w+): flags=0x40000000").matcher(out);
        while (m.find()) s.add(m.group(1));
        // A count under 1000 means the dump did not match the expected format. Failing here stops
        // step 2 from stripping nearly every android: attribute.
        if (s.size() < 1000) throw new RuntimeException("could not read framework attrs");
        return s;
    }

    /**
     * Includes the leading whitespace, such as ' android:foo="1"', so removing an attribute leaves
     * no double space.
     */
    static final Pattern XML_ATTR = Pattern.compile("\\s+android:(\\w+)\\s*=\\s*\"[^\"]*\"");
    /**
     * Matches only a self-closing <attr name="android:X" .../> with the whitespace before it; an
     * <attr> with child elements is not matched.
     */
    static final Pattern ATTR_DECL = Pattern.compile("\\s*<attr\\s[^>]*?name=\"android:(\\w+)\"[^>]*?/>");
    /**
     * Written by stripUnknownAndroidAttrs and read in step 3; the TreeSet keeps each name once and
     * in order.
     */
    static final Set<String> PLACEHOLDERS = new TreeSet<>();
    /**
     * Matches a percentage dimen such as <dimen name="w">50%</dimen> or -10%p, which becomes a
     * fraction item; a plain number without % is left alone.
     */
    static final Pattern DIMEN_FRACTION = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*(-?[0-9.]+%p?)\\s*</dimen>");
    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
    /**
     * Non-greedy up to the first </item> and across lines, so a multi-line style item is removed
     * whole.
     */
    static final Pattern ITEM = Pattern.compile("\\s*<item\\s+name=\"android:(\\w+)\"\\s*>.*?</item>", Pattern.DOTALL);
    static final Pattern ITEM_EMPTY = Pattern.compile("\\s*<item\\s+name=\"android:(\\w+)\"\\s*/>");

    /**
     * Runs the four patterns one after another over the whole text. In each pass a match naming a
     * framework attr is kept, and any other match is removed, except attr declarations, which
     * become placeholders.
     */
    static String stripUnknownAndroidAttrs(String s, Set<String> known) {
        for (Pattern p : List.of(XML_ATTR, ATTR_DECL, ITEM, ITEM_EMPTY)) {
            Matcher m = p.matcher(s);
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                String keep = m.group();
                // aapt v1 takes format="..." on a framework attr as a redefinition: reference it plainly
                if (p == ATTR_DECL) keep = keep.replaceAll("<attr\\s[^>]*/>", "<attr name=\"android:" + m.group(1) + "\"/>");
                String repl = "";
                // For an unknown declaration such as <attr name="android:foo"/> in a
                // declare-styleable, the name becomes aapt1_android_foo and foo is recorded so
                // step 3 declares it.
                if (p == ATTR_DECL && !known.contains(m.group(1))) {
                    // keep the styleable's slot: an app attr stands in for the framework attr aapt v1 does not know
                    PLACEHOLDERS.add(m.group(1));
                    repl = m.group().replaceAll("<attr\\s[^>]*/>", "<attr name=\"aapt1_android_" + m.group(1) + "\"/>");
                }
                // quoteReplacement keeps $ and \ in the matched XML from being read as group
                // references.
                m.appendReplacement(sb, known.contains(m.group(1)) ? Matcher.quoteReplacement(keep) : Matcher.quoteReplacement(repl));
            }
            m.appendTail(sb);
            s = sb.toString();
        }
        // aapt2 accepts a fraction in <dimen>; aapt v1 only as an item with format="fraction"
        s = DIMEN_FRACTION.matcher(s).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
        // aapt2 shorthand <id name="x"/> -> <item type="id" name="x"/>
        s = ID_TAG.matcher(s).replaceAll("<item type=\"id\" name=\"$1\"/>");
        return s;
    }

    static final Pattern MACRO = Pattern.compile("\\s*<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);

    static String collectMacros(String s, Map<String, String> macros) {
        // Records each macro's trimmed body under its name, a later definition overwriting an
        // earlier one. The returned text no longer contains the element or the whitespace before
        // it.
        Matcher m = MACRO.matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) { macros.put(m.group(1), m.group(2).trim()); m.appendReplacement(sb, ""); }
        m.appendTail(sb);
        return sb.toString();
    }

    static final Pattern MACRO_REF = Pattern.compile("@macro/([\\w.]+)");

    static void expandMacros(Path dir, Map<String, String> macros) throws IOException {
        List<Path> files;
        // Collects every XML file under the directory, at any depth.
        try (Stream<Path> s = Files.walk(dir)) { files = s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList()); }
        for (Path f : files) {
            String s = Files.readString(f);
            // Files without a macro use are not rewritten.
            if (!s.contains("@macro/")) continue;
            // Up to ten passes, so a macro whose body itself uses @macro/ is expanded too. A chain
            // deeper than ten, or a cycle, leaves @macro/ text behind.
            for (int i = 0; i < 10 && s.contains("@macro/"); i++) {
                Matcher m = MACRO_REF.matcher(s);
                StringBuilder sb = new StringBuilder();
                while (m.find()) {
                    String v = macros.get(m.group(1));
                    // An unknown name aborts the build, naming both the macro and the file.
                    if (v == null) throw new RuntimeException("unknown macro " + m.group(1) + " in " + f);
                    m.appendReplacement(sb, Matcher.quoteReplacement(v));
                }
                m.appendTail(sb);
                s = sb.toString();
            }
            Files.writeString(f, s);
        }
    }

    /** "type/field" -> "0x7f......" for every int field of the committed R.java (int[] styleables are skipped). */
    static Map<String, String> parseR(String src) {
        Map<String, String> out = new LinkedHashMap<>();
        // type stays null until the first nested class line, so fields before it are ignored.
        String type = null;
        for (String line : src.split("\n")) {
            Matcher c = Pattern.compile("static final class (\\w+)").matcher(line);
            if (c.find()) { type = c.group(1); continue; }
            // Handles one field per line with a hex value: "public static final int app_name =
            // 0x7F0E0001;" inside class string gives "string/app_name" -> "0x7f0e0001". int[]
            // fields and decimal values do not match.
            Matcher f = Pattern.compile("public static (?:final )?int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+);").matcher(line);
            // Lowercasing makes the final comparison independent of hex letter case.
            if (f.find() && type != null) out.put(type + "/" + f.group(1), f.group(2).toLowerCase());
        }
        return out;
    }

    /** R field names turn '.' into '_' (styles): map fields back to the names declared in the app's values. */
    static void writePublicXml(Map<String, String> committed, Path appRes, Path out) throws IOException {
        // Maps an R key back to its declared name: <style name="Theme.App"> gives
        // "style/Theme_App" -> "Theme.App". declare-styleable names are recorded under type
        // styleable.
        Map<String, String> styleNames = new HashMap<>();
        if (Files.isDirectory(appRes)) {
            List<Path> vals;
            // Takes every .xml whose parent directory name starts with values, so qualified
            // values-* files count as well.
            try (Stream<Path> s = Files.walk(appRes)) { vals = s.filter(f -> f.getParent().getFileName().toString().startsWith("values") && f.toString().endsWith(".xml")).collect(Collectors.toList()); }
            Pattern sp = Pattern.compile("<(style|attr|declare-styleable)\\s+name=\"([^\"]+)\"");
            for (Path v : vals) {
                Matcher m = sp.matcher(Files.readString(v));
                while (m.find()) styleNames.put(m.group(1).replace("declare-styleable", "styleable") + "/" + m.group(2).replace('.', '_'), m.group(2));
            }
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- generated from the committed R.java -->\n<resources>\n");
        for (var e : committed.entrySet()) {
            String type = e.getKey().substring(0, e.getKey().indexOf('/'));
            String field = e.getKey().substring(type.length() + 1);
            // Keys with no recorded name, such as string or id fields, use the field name as is.
            String name = styleNames.getOrDefault(e.getKey(), field);
            sb.append("  <public type=\"").append(type).append("\" name=\"").append(name).append("\" id=\"").append(e.getValue()).append("\"/>\n");
        }
        Files.writeString(out, sb.append("</resources>\n").toString());
        // aapt v1 checks public symbols before it collects @+id/ from layouts: declare the ids in values too
        StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String k : committed.keySet())
            if (k.startsWith("id/")) ids.append("  <item type=\"id\" name=\"").append(k.substring(3)).append("\"/>\n");
        Files.writeString(out.resolveSibling("public-ids.xml"), ids.append("</resources>\n").toString());
    }

    /** aapt v1 has no "navigation" resource directory: move res/navigation[-q]/N.xml to res/xml[-q]/nav__N.xml
     *  and declare in res/values[-q]/ an alias <item type="navigation" name="N">@xml/nav__N</item>, so that
     *  @navigation/N and R.navigation.N still exist and resolve (Resources.getXml follows the reference). */
    static void relocateNavigation(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        List<Path> dirs;
        // Matches navigation and qualified forms such as navigation-land, but not a name like
        // navigationx.
        try (Stream<Path> s = Files.list(res)) { dirs = s.filter(d -> d.getFileName().toString().matches("navigation(-.*)?")).collect(Collectors.toList()); }
        for (Path d : dirs) {
            // q is "" or the qualifier with its dash, such as "-land", reused to name the xml and
            // values directories.
            String q = d.getFileName().toString().substring("navigation".length());
            Path xml = res.resolve("xml" + q), values = res.resolve("values" + q);
            Files.createDirectories(xml); Files.createDirectories(values);
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
            List<Path> files;
            try (Stream<Path> s = Files.list(d)) { files = s.sorted().collect(Collectors.toList()); }
            for (Path f : files) {
                String n = f.getFileName().toString().replaceAll("\\.xml$", "");
                // For example, navigation/main.xml becomes xml/nav__main.xml with the alias main
                // -> @xml/nav__main.
                Files.move(f, xml.resolve("nav__" + n + ".xml"));
                sb.append("  <item type=\"navigation\" name=\"").append(n).append("\">@xml/nav__").append(n).append("</item>\n");
            }
            // The directory is empty after the moves, which Files.delete requires.
            Files.delete(d);
            Files.writeString(values.resolve("navigation-aliases.xml"), sb.append("</resources>\n").toString());
        }
    }

    static final Pattern PLUS_ID = Pattern.compile("@\\+id/([\\w.]+)");

    /** aapt v1 fails on @id/x used in a file before the @+id/x that creates it: declare every @+id of the
     *  directory up front in res/values/aapt1-ids.xml. */
    static void declareIds(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        // Sorted and free of duplicates, so each id is declared once and the file content is
        // stable.
        Set<String> ids = new TreeSet<>();
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) { files = s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList()); }
        // Any @+id/x counts, in any file, including values and relocated navigation XML.
        for (Path f : files) { Matcher m = PLUS_ID.matcher(Files.readString(f)); while (m.find()) ids.add(m.group(1)); }
        // minus those the default values/ already declares (a second declaration in the same config is an error)
        Path vdir = res.resolve("values");
        // Only the unqualified values/ directory is subtracted; a declaration in values-land does
        // not remove the id.
        if (Files.isDirectory(vdir)) {
            List<Path> vals;
            try (Stream<Path> s = Files.list(vdir)) { vals = s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList()); }
            // Recognises <item> with name and type="id" as its first two attributes, in either
            // order. For example, @+id/btn in a layout plus <item type="id" name="btn"/> in
            // values/ids.xml leaves btn out.
            Pattern decl = Pattern.compile("<item\\s+(?:name=\"([^\"]+)\"\\s+type=\"id\"|type=\"id\"\\s+name=\"([^\"]+)\")");
            for (Path v : vals) {
                Matcher m = decl.matcher(Files.readString(v));
                while (m.find()) ids.remove(m.group(1) != null ? m.group(1) : m.group(2));
            }
        }
        // No file is written when nothing is left to declare.
        if (ids.isEmpty()) return;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.createDirectories(res.resolve("values"));
        Files.writeString(res.resolve("values/aapt1-ids.xml"), sb.append("</resources>\n").toString());
    }

    /** Old-AGP style: R.java per library package with the symbols of its R.txt and the values of the linked table. */
    static int writeLibraryRs(Path fullRtxt, Map<String, Set<String>> libSymbols, Path gen) throws IOException {
        Map<String, String[]> full = new HashMap<>();   // "class/name" -> {javaType, value}
        // R.txt lines look like "int id foo 0x7f..." or "int[] styleable Foo { 0x..., 0x... }".
        // Splitting into at most four parts keeps the array literal whole in the last field.
        for (String l : Files.readAllLines(fullRtxt)) {
            // Lines with fewer than four fields are skipped; the rest are keyed as class/name, for
            // example "id/foo".
            String[] f = l.split(" ", 4);
            if (f.length == 4) full.put(f[1] + "/" + f[2], new String[]{f[0], f[3]});
        }
        int missing = 0;
        List<String> missingList = new ArrayList<>();
        for (var e : libSymbols.entrySet()) {
            Map<String, List<String>> byClass = new TreeMap<>();
            for (String l : e.getValue()) {
                // trim drops a trailing \r left by splitting on \n in main.
                String[] f = l.trim().split(" ", 4);
                if (f.length < 4) continue;
                String key = f[1] + "/" + f[2];
                String[] v = full.get(key);
                // A styleable index such as Foo_android_bar, whose attr step 2 replaced with a
                // placeholder, is linked as Foo_aapt1_android_bar, so that name is tried next.
                if (v == null && f[2].contains("_android_")) v = full.get(f[1] + "/" + f[2].replace("_android_", "_aapt1_android_"));
                // A symbol still not found is counted and listed, and gets 0, or an empty array
                // for int[].
                String value;
                if (v != null) value = v[1];
                else { missing++; missingList.add(e.getKey() + " " + key); value = f[0].equals("int[]") ? "{ }" : "0"; }
                // The field type comes from the library's R.txt, and fields are not final,
                // matching --non-constant-id.
                byClass.computeIfAbsent(f[1], k -> new ArrayList<>()).add("        public static " + f[0] + " " + f[2] + " = " + value + ";");
            }
            StringBuilder sb = new StringBuilder("/* generated by build/AndroidPrep.java from the AAR's R.txt */\npackage " + e.getKey() + ";\n\npublic final class R {\n    private R() {}\n");
            for (var c : byClass.entrySet()) {
                sb.append("    public static final class ").append(c.getKey()).append(" {\n        private ").append(c.getKey()).append("() {}\n");
                // The TreeSet drops identical lines from AARs sharing a package and sorts each
                // class's fields by the whole line.
                for (String line : new TreeSet<>(c.getValue())) sb.append(line).append("\n");
                sb.append("    }\n");
            }
            Path out = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, sb.append("}\n").toString());
        }
        // gen is target/generated-sources/r, so the list lands in target/r-missing-symbols.txt; it
        // is written even when empty.
        Files.write(gen.getParent().getParent().resolve("r-missing-symbols.txt"), missingList);
        return missing;
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            // Files.walk visits a directory before its contents, so each directory exists before
            // files are copied into it.
            for (Path p : (Iterable<Path>) s::iterator) {
                // The relative path is re-resolved under to, keeping the layout below from.
                Path t = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(t);
                else Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        // A missing path is a no-op.
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse lexical order puts a/b before a, so every entry is deleted before its
            // parent, which must be empty by then.
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
        }
    }
}
