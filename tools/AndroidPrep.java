/*
 * Turns the unpacked AARs and the app's own manifest and resources into what the Maven compile and
 * the Robolectric tests need. main drives each step in order: it skips everything when the stamp
 * is newer than every input, unpacks each AAR (classes through unpackJar, values XML through
 * fixValues), merges service files and manifests (mergeManifests with clean), builds the framework
 * include package, runs aapt package, and copies the library R sources. The static paths base,
 * target and work are set first in main, and buildFrameworkExtra reads work, so main must run
 * before it. run and capture wrap every external aapt call.
 */
import java.io.*;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Build step run by Maven in generate-sources (the Android Gradle plugin's part, done by hand):
 * unpacks the AARs that maven-dependency-plugin copied to target/aar (classes into target/classes,
 * test-only ones into target/test-classes), merges their manifests into the app's, links all
 * resources with Debian's aapt (R classes for the libraries, resources.ap_ for Robolectric) and
 * writes Robolectric's test_config.properties.
 * Arguments: project dir, android-all jar (for the ids of framework resources newer than aapt's).
 */
public class AndroidPrep {
    /**
     * Namespace of android: attributes; the getAttributeNS lookups only match because parse makes
     * the builder namespace aware.
     */
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    /**
     * Passed to aapt as an include with -I, and dumped in buildFrameworkExtra to learn which
     * framework resources it already defines.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Substituted for ${applicationId}, written as Robolectric's custom package, and its R.java is
     * the one generated file not copied.
     */
    static final String APP_PACKAGE = "com.telmetro.app";

    /**
     * Shared by the static methods; set once at the start of main.
     */
    static Path base, target, work;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        Path androidAll = Paths.get(args[1]);
        target = base.resolve("target");
        work = target.resolve("android");
        // The stamp lives inside work, so deleteTree(work) removes it and a run that fails before
        // its end leaves no stamp, forcing a full rerun next time.
        Path stamp = work.resolve("stamp");
        List<Path> inputs = new ArrayList<>();
        inputs.add(base.resolve("pom.xml"));
        inputs.add(base.resolve("tools/AndroidPrep.java"));
        inputs.add(base.resolve("src/main/AndroidManifest.xml"));
        // Files.walk also yields directories, so adding or removing a resource file changes a
        // directory time and makes the step rerun.
        try (Stream<Path> s = Files.walk(base.resolve("src/main/res"))) { s.forEach(inputs::add); }
        // A missing target/classes/androidx (after a clean) also forces a rerun even with a newer
        // stamp. Example: stamp at 1000 ms and a layout edited at 1200 ms gives fresh false, so
        // everything is rebuilt.
        if (Files.exists(stamp) && Files.exists(target.resolve("classes/androidx"))) {
            long t = Files.getLastModifiedTime(stamp).toMillis();
            boolean fresh = true;
            for (Path p : inputs) if (Files.getLastModifiedTime(p).toMillis() > t) fresh = false;
            if (fresh) { System.out.println("AndroidPrep: up to date"); return; }
        }
        // Wiping work first keeps resources of an AAR that is no longer present out of the aapt
        // link.
        deleteTree(work);
        Files.createDirectories(work);

        // File names of the AARs the app needs at run time; any AAR in aar/all missing from this
        // set is treated as test-only.
        Set<String> mainAars = new TreeSet<>();
        try (Stream<Path> s = Files.list(target.resolve("aar/main"))) { s.forEach(p -> mainAars.add(p.getFileName().toString())); }
        List<Path> aars;
        // Sorted so the order is repeatable; a later AAR's class overwrites an earlier one with
        // the same path.
        try (Stream<Path> s = Files.list(target.resolve("aar/all"))) { aars = s.sorted().collect(Collectors.toList()); }

        // Service files from different jars are concatenated rather than overwriting each other,
        // kept apart for main and test output.
        Map<String, StringBuilder> services = new TreeMap<>(), testServices = new TreeMap<>();
        List<Path> resDirs = new ArrayList<>();
        List<Document> manifests = new ArrayList<>();
        Set<String> extraPackages = new TreeSet<>();
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            boolean test = !mainAars.contains(aar.getFileName().toString());
            Path out = target.resolve(test ? "test-classes" : "classes");
            Map<String, StringBuilder> svc = test ? testServices : services;
            Path dir = work.resolve("aar").resolve(name);
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    // Only classes.jar and jars under libs/ become classes; other entries besides
                    // res/, the manifest and R.txt are dropped.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unpackJar(zip.getInputStream(e), out, svc);
                    } else if (n.startsWith("res/") || n.equals("AndroidManifest.xml") || n.equals("R.txt")) {
                        Path f = dir.resolve(n);
                        Files.createDirectories(f.getParent());
                        byte[] data = zip.getInputStream(e).readAllBytes();
                        // Only values XML is rewritten, since that is where fixValues' tags can
                        // appear.
                        if (n.startsWith("res/values") && n.endsWith(".xml")) data = fixValues(new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                        Files.write(f, data);
                    }
                }
            }
            if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res"));
            Path manifest = dir.resolve("AndroidManifest.xml");
            if (Files.exists(manifest)) {
                Document doc = parse(manifest);
                manifests.add(doc);
                Path rtxt = dir.resolve("R.txt");
                // An empty or missing R.txt means the library declares no resources, so no R class
                // is generated for its package.
                if (Files.exists(rtxt) && Files.size(rtxt) > 0) extraPackages.add(doc.getDocumentElement().getAttribute("package"));
            }
        }
        // Written after the loop so each services file holds the lines of every jar that had it.
        writeServices(services, target.resolve("classes"));
        writeServices(testServices, target.resolve("test-classes"));
        // src/main/java holds this library's R (with its fixed ids) itself.
        extraPackages.remove("androidx.recyclerview");

        Path merged = work.resolve("AndroidManifest.xml");
        mergeManifests(parse(base.resolve("src/main/AndroidManifest.xml")), manifests, merged);

        List<Path> allRes = new ArrayList<>();
        allRes.add(base.resolve("src/main/res"));
        allRes.addAll(resDirs);
        // Must come before aapt package, which includes the built APK with -I.
        Path extraApk = buildFrameworkExtra(allRes, androidAll);

        Path gen = work.resolve("r");
        Files.createDirectories(gen);
        Path apk = work.resolve("resources.ap_");
        // -m makes package directories under -J and --auto-add-overlay lets later -S directories
        // add resources the earlier ones lack; the app's res is first in allRes.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", merged.toString(), "-I", FRAMEWORK, "-I", extraApk.toString()));
        for (Path r : allRes) { cmd.add("-S"); cmd.add(r.toString()); }
        // aapt writes one R.java per colon-separated extra package, each with the same ids as the
        // app's resources.
        cmd.addAll(List.of("-J", gen.toString(), "-F", apk.toString(), "--extra-packages", String.join(":", extraPackages)));
        run(cmd);

        // Library R classes only: the app's own R.java (with its fixed ids) is in src/main/java.
        Path rOut = target.resolve("generated-sources/aapt");
        // Cleared so R classes of removed libraries don't stay in the compile.
        deleteTree(rOut);
        try (Stream<Path> s = Files.walk(gen)) {
            for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // Backslashes are turned into slashes so the comparison with the app's R path also
                // holds with Windows separators.
                String rel = gen.relativize(p).toString().replace('\\', '/');
                if (rel.equals(APP_PACKAGE.replace('.', '/') + "/R.java")) continue;
                Path dest = rOut.resolve(rel);
                Files.createDirectories(dest.getParent());
                Files.copy(p, dest);
            }
        }

        // Robolectric reads this file from the test class path, so it must sit under test-classes
        // at this package path.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + merged + "\nandroid_resource_apk=" + apk
                + "\nandroid_custom_package=" + APP_PACKAGE + "\n");
        Files.writeString(stamp, "");
        System.out.println("AndroidPrep: " + aars.size() + " AARs, " + extraPackages.size() + " library R classes");
    }

    /**
     * Skips versioned multi-release entries, module-info and MANIFEST.MF, which every jar would
     * otherwise write to the same path. Entries under META-INF/services/ go to the map instead of
     * disk.
     */
    static void unpackJar(InputStream in, Path out, Map<String, StringBuilder> services) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory() || n.startsWith("META-INF/versions/") || n.endsWith("module-info.class") || n.equals("META-INF/MANIFEST.MF")) continue;
            byte[] data = zin.readAllBytes();
            if (n.startsWith("META-INF/services/")) {
                // The newline keeps a file lacking a trailing newline from joining its last line
                // with the next jar's first, e.g. "a.Impl" and "b.Impl" stay on two lines.
                services.computeIfAbsent(n, k -> new StringBuilder()).append(new String(data, StandardCharsets.UTF_8)).append('\n');
                continue;
            }
            Path f = out.resolve(n);
            Files.createDirectories(f.getParent());
            Files.write(f, data);
        }
    }

    /**
     * Files.writeString replaces any existing file, so the merged text is the whole content.
     */
    static void writeServices(Map<String, StringBuilder> services, Path out) throws IOException {
        for (Map.Entry<String, StringBuilder> e : services.entrySet()) {
            Path f = out.resolve(e.getKey());
            Files.createDirectories(f.getParent());
            Files.writeString(f, e.getValue());
        }
    }

    /** aapt1 reads neither aapt2's short id form nor the newer value tags. */
    static String fixValues(String xml) {
        // Example: <id name="foo"/> becomes <item name="foo" type="id"/>; only self-closing id
        // tags whose one attribute is name match.
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item name=\"$1\" type=\"id\"/>");
        // (?s) lets .*? span lines, and the lazy match ends each removal at the first closing tag.
        xml = xml.replaceAll("(?s)<macro\\b.*?</macro>", "");
        xml = xml.replaceAll("(?s)<overlayable\\b.*?</overlayable>", "");
        xml = xml.replaceAll("(?s)<staging-public-group\\b.*?</staging-public-group>", "");
        return xml;
    }

    /** Library components and permissions, with relative class names made absolute. */
    static void mergeManifests(Document app, List<Document> libs, Path out) throws Exception {
        Element root = app.getDocumentElement();
        // Expects the app manifest to have an application element; new permissions are inserted
        // before it.
        Element application = (Element) root.getElementsByTagName("application").item(0);
        Set<String> permissions = new HashSet<>();
        NodeList own = root.getElementsByTagName("uses-permission");
        // Seeded with the app's own permissions so a library permission the app already has is not
        // added again.
        for (int i = 0; i < own.getLength(); i++) permissions.add(((Element) own.item(i)).getAttributeNS(ANDROID_NS, "name"));
        Set<String> components = new HashSet<>();
        for (Document lib : libs) {
            Element lroot = lib.getDocumentElement();
            String pkg = lroot.getAttribute("package");
            for (Node n = lroot.getFirstChild(); n != null; n = n.getNextSibling()) {
                // Only direct children of the library root are checked, not permissions nested
                // deeper.
                if (n instanceof Element && ((Element) n).getTagName().equals("uses-permission")) {
                    // Example: ${applicationId}.permission.X becomes the app package followed by
                    // .permission.X.
                    String name = ((Element) n).getAttributeNS(ANDROID_NS, "name").replace("${applicationId}", APP_PACKAGE);
                    if (permissions.add(name)) {
                        Element p = app.createElement("uses-permission");
                        p.setAttributeNS(ANDROID_NS, "android:name", name);
                        root.insertBefore(p, application);
                    }
                }
            }
            NodeList apps = lroot.getElementsByTagName("application");
            if (apps.getLength() == 0) continue;
            for (Node n = apps.item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
                if (!(n instanceof Element)) continue;
                // importNode copies the subtree into the app's document; clean runs before the key
                // is built, so relative and absolute forms of a name compare equal.
                Element c = (Element) app.importNode(n, true);
                clean(c, pkg);
                String key = c.getTagName() + ":" + c.getAttributeNS(ANDROID_NS, "name");
                // The first library to declare a given tag and name wins; later duplicates are
                // dropped.
                if (components.add(key)) application.appendChild(c);
            }
        }
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(app), new StreamResult(out.toFile()));
    }

    /**
     * Removes tools-namespace attributes and, recursively through child elements, replaces
     * ${applicationId} and makes any android:name starting with a dot absolute, e.g. ".Foo" in
     * package a.b becomes a.b.Foo.
     */
    static void clean(Element e, String pkg) {
        NamedNodeMap attrs = e.getAttributes();
        // Walks backward because removing an attribute shifts the later indices of the live
        // attribute map.
        for (int i = attrs.getLength() - 1; i >= 0; i--) {
            Attr a = (Attr) attrs.item(i);
            if ("http://schemas.android.com/tools".equals(a.getNamespaceURI())) { e.removeAttributeNode(a); continue; }
            String v = a.getValue().replace("${applicationId}", APP_PACKAGE);
            if (ANDROID_NS.equals(a.getNamespaceURI()) && a.getLocalName().equals("name") && v.startsWith(".")) v = pkg + v;
            a.setValue(v);
        }
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) clean((Element) n, pkg);
    }

    /**
     * Debian's framework-res.apk is API 29; the AARs name newer framework resources. A small
     * include package declares just those, with their real ids read from android-all's android.R.
     */
    static Path buildFrameworkExtra(List<Path> resDirs, Path androidAll) throws Exception {
        Set<String> known = new HashSet<>();
        // Each dump line of the form resource 0x... android:attr/foo: adds attr/foo to known.
        Matcher dump = Pattern.compile("resource 0x[0-9a-f]+ android:(\\w+)/(\\S+?):").matcher(capture(List.of("aapt", "dump", "resources", FRAMEWORK)));
        while (dump.find()) known.add(dump.group(1) + "/" + dump.group(2));
        Set<String> wanted = new TreeSet<>();
        // @android:color/white gives color/white; ?android:textColor, with no type, is taken as
        // attr/textColor.
        Pattern ref = Pattern.compile("[@?]android:(?:(\\w+)/)?([\\w.]+)");
        // Catches both an android:foo= attribute in a layout and name="android:foo" in a style
        // item, each giving attr/foo.
        Pattern attrName = Pattern.compile("\\sandroid:(\\w+)=|name=\"android:(\\w+)\"");
        for (Path dir : resDirs) {
            try (Stream<Path> s = Files.walk(dir)) {
                for (Path p : s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList())) {
                    String xml = Files.readString(p);
                    Matcher m = ref.matcher(xml);
                    while (m.find()) wanted.add((m.group(1) == null ? "attr" : m.group(1)) + "/" + m.group(2));
                    m = attrName.matcher(xml);
                    while (m.find()) wanted.add("attr/" + (m.group(1) != null ? m.group(1) : m.group(2)));
                }
            }
        }
        Map<String, Integer> ids = new HashMap<>();
        // A null parent means only the android-all jar is searched, not the build's own class
        // path.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{androidAll.toUri().toURL()}, null)) {
            for (String type : List.of("attr", "color", "dimen", "drawable", "id", "integer", "bool", "string", "style", "layout", "anim", "interpolator", "array")) {
                Class<?> c;
                // Resource types with no R class in the jar are skipped.
                try { c = Class.forName("android.R$" + type, false, loader); } catch (ClassNotFoundException e) { continue; }
                for (Field f : c.getFields())
                    if (Modifier.isStatic(f.getModifiers()) && f.getType() == int.class) ids.put(type + "/" + f.getName(), f.getInt(null));
            }
        }
        StringBuilder values = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        int count = 0;
        for (String w : wanted) {
            if (known.contains(w)) continue;
            String type = w.substring(0, w.indexOf('/')), name = w.substring(w.indexOf('/') + 1);
            // android.R field names use underscores where resource names use dots, so style
            // Theme.Material is looked up as style/Theme_Material.
            Integer id = ids.get(type + "/" + name.replace('.', '_'));
            if (id == null) continue;
            switch (type) {
                // Values are placeholders; only the name and its public id matter for linking.
                // Types not listed here, such as layout, add nothing and are not counted.
                case "attr": values.append("<attr name=\"").append(name).append("\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>\n"); break;
                case "color": values.append("<color name=\"").append(name).append("\">#ff000000</color>\n"); break;
                case "dimen": values.append("<dimen name=\"").append(name).append("\">0dp</dimen>\n"); break;
                case "integer": values.append("<integer name=\"").append(name).append("\">0</integer>\n"); break;
                case "bool": values.append("<bool name=\"").append(name).append("\">false</bool>\n"); break;
                case "string": values.append("<string name=\"").append(name).append("\"></string>\n"); break;
                case "style": values.append("<style name=\"").append(name).append("\"/>\n"); break;
                case "id": values.append("<item type=\"id\" name=\"").append(name).append("\"/>\n"); break;
                case "drawable": values.append("<drawable name=\"").append(name).append("\">#ff000000</drawable>\n"); break;
                default: continue;
            }
            // Pins the entry to android-all's id; %08x zero-pads to eight hex digits.
            values.append(String.format("<public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, name, id));
            count++;
        }
        values.append("</resources>\n");
        Path dir = work.resolve("framework-extra");
        Files.createDirectories(dir.resolve("res/values"));
        Files.writeString(dir.resolve("res/values/values.xml"), values);
        // Package "android" makes android: references from the app's resources resolve into this
        // include alongside the framework package.
        Files.writeString(dir.resolve("AndroidManifest.xml"), "<manifest xmlns:android=\"" + ANDROID_NS + "\" package=\"android\"/>\n");
        Path apk = work.resolve("framework-extra.apk");
        run(List.of("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()));
        System.out.println("AndroidPrep: " + count + " framework resources newer than API 29");
        return apk;
    }

    static Document parse(Path p) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(p.toFile());
    }

    /**
     * Output is read to the end before waitFor so a full pipe cannot stall the child; the exit
     * code is ignored.
     */
    static String capture(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return out;
    }

    static void run(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = p.waitFor();
        // Lines with "is beyond type entryCount" are dropped from the shown output; other output
        // is printed.
        String shown = out.lines().filter(l -> !l.contains("is beyond type entryCount")).collect(Collectors.joining("\n"));
        if (!shown.isBlank()) System.out.println(shown);
        // A non-zero exit stops the build, naming the tool and its subcommand.
        if (rc != 0) throw new IllegalStateException(cmd.get(0) + " " + cmd.get(1) + " failed: " + rc);
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order deletes children before their parent directories; a missing path is a
            // no-op.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
