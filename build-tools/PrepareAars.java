// Build step run by the pom (java build-tools/PrepareAars.java main|test <framework-res.apk>).
// Maven puts no AAR on a class path: this unzips each AAR's classes.jar and libs/*.jar into
// target/classes (main) or target/test-classes (test). For main it also gathers the AARs'
// res/ folders and packages, and runs Debian's aapt once to make R for com.example and every
// library package, plus the resource table and config that Robolectric reads.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Walks the AAR files of one mode in name order, unpacking their class jars into the matching
 * class folder, and in main mode also extracts each AAR's res tree under target/aar-res with
 * values files patched and records the manifest package names. Main mode then hands those folders
 * and packages to aapt. Every path hangs off the absolute TARGET, so the relative project paths
 * only matter for src/main. The test run reads target/aars/main to skip AARs the main run already
 * unpacked.
 */
public class PrepareAars {
    static final Path TARGET = Paths.get("target").toAbsolutePath();

    public static void main(String[] args) throws Exception {
        String mode = args[0];
        Path aarDir = TARGET.resolve("aars").resolve(mode);
        // Any mode other than "main" is treated as test for the output folder; args[0] must be
        // present.
        Path classes = TARGET.resolve(mode.equals("main") ? "classes" : "test-classes");
        Files.createDirectories(classes);
        // A missing aars/main folder gives an empty set, so the test run then skips nothing.
        Set<String> mainAars = names(TARGET.resolve("aars/main"));
        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        for (String name : names(aarDir)) {
            // An AAR present in both aars/main and aars/test is unpacked only by the main run,
            // keeping one copy of its classes.
            if (mode.equals("test") && mainAars.contains(name)) continue;
            Path res = TARGET.resolve("aar-res").resolve(name);
            try (ZipFile zip = new ZipFile(aarDir.resolve(name).toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    // Entries overwrite existing files, and names come sorted, so when two AARs
                    // ship the same class the alphabetically later AAR's copy is kept.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unjar(zip.getInputStream(e), classes);
                    } else if (mode.equals("main") && n.startsWith("res/")) {
                        Path out = res.resolve(n);
                        Files.createDirectories(out.getParent());
                        byte[] data = zip.getInputStream(e).readAllBytes();
                        // The prefix also matches qualified folders such as res/values-v21, so
                        // those are patched too.
                        if (n.startsWith("res/values")) data = fixValues(data);
                        Files.write(out, data);
                    } else if (mode.equals("main") && n.equals("AndroidManifest.xml")) {
                        String xml = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(xml);
                        // Only the first package attribute is taken, and a package seen twice is
                        // kept once in first-seen order.
                        if (m.find() && !packages.contains(m.group(1))) packages.add(m.group(1));
                    }
                }
            }
            // AARs without resources add no -S folder to the aapt call.
            if (Files.isDirectory(res.resolve("res"))) resDirs.add(res.resolve("res").toString());
        }
        // args[1], the framework-res path, is read only here, so the test run needs just one
        // argument.
        if (mode.equals("main")) aapt(args[1], resDirs, packages);
    }

    static Set<String> names(Path dir) throws IOException {
        Set<String> out = new TreeSet<>();
        if (Files.isDirectory(dir)) try (DirectoryStream<Path> s = Files.newDirectoryStream(dir, "*.aar")) {
            for (Path p : s) out.add(p.getFileName().toString());
        }
        return out;
    }

    static void unjar(InputStream in, Path into) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            if (e.isDirectory() || e.getName().endsWith("module-info.class")) continue;
            Path out = into.resolve(e.getName()).normalize();
            // An entry name like "../x.class" normalizes outside the folder and is skipped.
            if (!out.startsWith(into)) continue;
            Files.createDirectories(out.getParent());
            // Reading from the ZipInputStream copies only the current entry's bytes.
            Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    // aapt 1 knows neither <id name=".."/> nor the API 31 attribute android:lStar.
    static byte[] fixValues(byte[] data) {
        String s = new String(data, StandardCharsets.UTF_8);
        // Example: <id name="row"/> becomes <item type="id" name="row"/>; lStar declarations and
        // style items are removed.
        s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
             .replaceAll("<attr name=\"android:lStar\"\\s*/>", "")
             .replaceAll("<item name=\"android:lStar\">[^<]*</item>", "");
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static void aapt(String frameworkRes, List<String> resDirs, List<String> packages) throws Exception {
        Path rDir = TARGET.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        Path manifest = Paths.get("src/main/AndroidManifest.xml").toAbsolutePath();
        Path apk = TARGET.resolve("resources.ap_");
        // framework-res is API 29: it knows no foregroundServiceType "specialUse" (API 34), so aapt reads a copy without it.
        Path aaptManifest = TARGET.resolve("aapt/AndroidManifest.xml");
        Files.createDirectories(aaptManifest.getParent());
        // Only a value joined by a pipe is stripped, e.g. "dataSync|specialUse" becomes
        // "dataSync".
        Files.writeString(aaptManifest, Files.readString(manifest).replace("|specialUse", ""));
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", aaptManifest.toString(), "-I", frameworkRes, "-J", rDir.toString(), "-F", apk.toString()));
        if (Files.isDirectory(Paths.get("src/main/res"))) cmd.addAll(List.of("-S", "src/main/res"));
        for (String r : resDirs) cmd.addAll(List.of("-S", r));
        // Packages are colon-joined, e.g. "a.b:c.d", and R is generated for each.
        if (!packages.isEmpty()) cmd.addAll(List.of("--extra-packages", String.join(":", packages)));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero aapt exit stops the step before the Robolectric config is written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        Path config = TARGET.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // The config names the unmodified manifest, not the stripped aapt copy, and is written to
        // test-classes even in the main run.
        Files.writeString(config, "android_merged_manifest=" + manifest + "\nandroid_resource_apk=" + apk + "\n");
    }
}
