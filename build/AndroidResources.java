/*
 * Prepares library archives and resources for the app's compile. main runs unpack twice, once for
 * the main archive folder and once for the test one. unpack extracts each archive into a work
 * folder and copies the class files of its jars into the class output; for main archives it also
 * patches the values files through fixValues and records the res folder and manifest package. main
 * then builds one aapt command from the app's manifest, resources and assets plus every recorded
 * folder and package, and waits for it. unzip is the shared extractor for both archives and jars.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven before compiling: unpacks the AARs that maven-dependency-plugin copied
 * (their classes into target/classes, test-only ones into target/test-classes), then runs Debian's
 * aapt over the app's and the AARs' resources to make R and target/resources.ap_.
 * Arguments: project folder, target folder, framework-res.apk.
 */
public class AndroidResources {
    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]), target = Path.of(args[1]);
        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        // Only the main pass receives the lists, so test-only archives add no resource folders or
        // packages to aapt. Both passes share one work folder, so a test archive with the same
        // file name as a main one is extracted over it.
        unpack(target.resolve("aars/main"), target.resolve("classes"), target.resolve("aars/unpacked"), resDirs, packages);
        unpack(target.resolve("aars/test"), target.resolve("test-classes"), target.resolve("aars/unpacked"), null, null);

        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        // -f forces overwriting and -m makes aapt create package folders under -J.
        // --auto-add-overlay lets later -S folders add resources the earlier ones lack. The app's
        // own res is listed first, so on a clash it wins over library resources.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", args[2], "-S", base.resolve("src/main/res").toString(),
                "-A", base.resolve("src/main/assets").toString()));
        for (String res : resDirs) {
            cmd.add("-S");
            cmd.add(res);
        }
        // --extra-packages makes aapt write an R class for each library package as well, so
        // library code that refers to its own R compiles against the merged ids.
        cmd.addAll(List.of("--extra-packages", String.join(":", packages), "-J", gen.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        // inheritIO sends aapt's output to the build's console, and a nonzero exit code stops the
        // build with an exception.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    /**
     * Returns at once when the folder is missing, so a build without archives of that kind skips
     * the step. Archives are taken in sorted name order. Because each later copy of a class path
     * replaces the earlier one, that order decides which duplicate ends up in classes. resDirs and
     * packages are both null or both non-null; only resDirs is checked.
     */
    static void unpack(Path aars, Path classes, Path work, List<String> resDirs, List<String> packages) throws IOException {
        if (!Files.isDirectory(aars)) return;
        Files.createDirectories(classes);
        try (Stream<Path> list = Files.list(aars)) {
            for (Path aar : list.sorted().toList()) {
                // The work folder is named after the archive without its suffix; for example,
                // foo-1.0.aar unpacks into work/foo-1.0.
                Path dir = work.resolve(aar.getFileName().toString().replace(".aar", ""));
                unzip(Files.newInputStream(aar), dir);
                // classes.jar is listed first and then every file under libs. Each jar is checked
                // for existence before copying, since an archive may ship no classes.
                List<Path> jars = new ArrayList<>(List.of(dir.resolve("classes.jar")));
                if (Files.isDirectory(dir.resolve("libs"))) {
                    try (Stream<Path> libs = Files.list(dir.resolve("libs"))) {
                        libs.forEach(jars::add);
                    }
                }
                for (Path jar : jars) {
                    if (Files.exists(jar)) unzip(Files.newInputStream(jar), classes);
                }
                Path res = dir.resolve("res");
                if (resDirs != null && Files.isDirectory(res)) {
                    fixValues(res);
                    resDirs.add(res.toString());
                    // Takes the first package attribute found in the manifest text. When none
                    // matches, the res folder is still added but no package is.
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                            .matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                    if (m.find()) packages.add(m.group(1));
                }
            }
        }
    }

    /** aapt 10 reads neither {@code <id name="x"/>} nor android:lStar in these values files. */
    static void fixValues(Path res) throws IOException {
        try (Stream<Path> files = Files.walk(res)) {
            // Only files whose parent folder name starts with values, such as values or
            // values-v21, are rewritten; layouts and drawables are left alone.
            for (Path f : files.filter(f -> f.getParent().getFileName().toString().startsWith("values")
                    && f.toString().endsWith(".xml")).toList()) {
                // Turns each id element into an item of type id. It drops every whole line that
                // mentions android:lStar, including its line break. An element spread over several
                // lines loses only the line carrying that attribute.
                String text = Files.readString(f).replaceAll("<id name=", "<item type=\"id\" name=").replace("</id>", "</item>")
                        .replaceAll("(?m)^.*android:lStar.*\\R", "");
                Files.writeString(f, text);
            }
        }
    }

    /**
     * Copies every entry of the stream into the folder, replaces files already there, and closes
     * the source when done. Entries whose normalized path would land outside the folder are
     * skipped. So are all META-INF entries, such as jar manifests and signatures.
     */
    static void unzip(InputStream source, Path into) throws IOException {
        try (ZipInputStream in = new ZipInputStream(source)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = into.resolve(e.getName()).normalize();
                if (!out.startsWith(into) || e.getName().startsWith("META-INF/")) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    // Parent folders are created for every file, since a zip need not list
                    // directory entries before the files inside them.
                    Files.createDirectories(out.getParent());
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
