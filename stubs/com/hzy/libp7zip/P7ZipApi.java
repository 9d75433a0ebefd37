package com.hzy.libp7zip;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveOutputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * Stand-in for the native 7-Zip library (p7zip over JNI), which no registry here serves. It runs
 * the command lines that utils/Command builds, "7z x ARCHIVE -oFOLDER -aoa" and
 * "7z a -tTYPE ARCHIVE FOLDER/*" with TYPE zip, 7z or tar, through commons-compress, and returns
 * 7-Zip's exit codes: 0 done, 2 a fatal error (an archive it can't read, an encrypted entry, a
 * file it can't write), 7 a command line it can't read.
 */
public class P7ZipApi {

    public static int executeCommand(String command) {
        List<String> args = split(command);
        String out = null;
        String type = "zip";
        List<String> files = new ArrayList<>();
        if (args.size() < 3 || !args.get(0).equals("7z")) {
            return 7;
        }
        for (String arg : args.subList(2, args.size())) {
            if (arg.startsWith("-o")) {
                out = arg.substring(2);
            } else if (arg.startsWith("-t")) {
                type = arg.substring(2);
            } else if (!arg.startsWith("-")) {
                files.add(arg);
            }
        }
        try {
            if (args.get(1).equals("x") && out != null && files.size() == 1) {
                extract(new File(files.get(0)), new File(out));
                return 0;
            }
            // Only zip, 7z and tar are written; other types real 7-Zip can make, such as gzip or
            // bzip2, give 7 here.
            if (args.get(1).equals("a") && files.size() == 2 && List.of("zip", "7z", "tar").contains(type)) {
                compress(files.get(1), new File(files.get(0)), type);
                return 0;
            }
            return 7;
        } catch (IOException e) {
            return 2;
        }
    }

    /** Splits at spaces outside double quotes, dropping the quotes. */
    private static List<String> split(String command) {
        List<String> args = new ArrayList<>();
        StringBuilder arg = new StringBuilder();
        boolean quoted = false;
        for (char c : (command + " ").toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ' ' && !quoted) {
                if (arg.length() > 0) {
                    args.add(arg.toString());
                }
                arg.setLength(0);
            } else {
                arg.append(c);
            }
        }
        return args;
    }

    private static void extract(File archive, File out) throws IOException {
        String format;
        try (InputStream in = new BufferedInputStream(new FileInputStream(archive))) {
            format = ArchiveStreamFactory.detect(in);
        }
        if (format.equals(ArchiveStreamFactory.SEVEN_Z)) {
            try (SevenZFile sevenZ = SevenZFile.builder().setFile(archive).get()) {
                for (SevenZArchiveEntry entry; (entry = sevenZ.getNextEntry()) != null; ) {
                    write(new File(out, entry.getName()), entry.isDirectory(), sevenZ.getInputStream(entry));
                }
            }
            return;
        }
        try (ArchiveInputStream<?> in = new ArchiveStreamFactory().createArchiveInputStream(format,
                new BufferedInputStream(new FileInputStream(archive)))) {
            for (ArchiveEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (!in.canReadEntryData(entry)) {
                    throw new IOException("Can't read " + entry.getName());
                }
                write(new File(out, entry.getName()), entry.isDirectory(), in);
            }
        }
    }

    private static void write(File target, boolean directory, InputStream data) throws IOException {
        if (directory) {
            Files.createDirectories(target.toPath());
            return;
        }
        Files.createDirectories(target.getParentFile().toPath());
        Files.copy(data, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** "FOLDER/*" adds what the folder holds at the archive's top; any other path adds itself. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void compress(String pattern, File archive, String type) throws IOException {
        // Each call writes a new archive over any file at that path, whereas real 7-Zip's a
        // command adds to an existing archive.
        boolean contents = pattern.endsWith("/*");
        File source = new File(contents ? pattern.substring(0, pattern.length() - 2) : pattern);
        Path base = (contents ? source : source.getAbsoluteFile().getParentFile()).toPath();
        List<Path> paths = new ArrayList<>();
        try (Stream<Path> walk = Files.walk(source.toPath())) {
            walk.filter(p -> !p.equals(base)).sorted().forEach(paths::add);
        }
        if (type.equals("7z")) {
            try (SevenZOutputFile out = new SevenZOutputFile(archive)) {
                for (Path p : paths) {
                    out.putArchiveEntry(out.createArchiveEntry(p.toFile(), base.relativize(p).toString()));
                    if (Files.isRegularFile(p)) {
                        out.write(p);
                    }
                    out.closeArchiveEntry();
                }
            }
            return;
        }
        ArchiveOutputStream out;
        if (type.equals("tar")) {
            TarArchiveOutputStream tar = new TarArchiveOutputStream(new FileOutputStream(archive));
            tar.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
            out = tar;
        } else {
            out = new ZipArchiveOutputStream(archive);
        }
        try (out) {
            for (Path p : paths) {
                out.putArchiveEntry(out.createArchiveEntry(p.toFile(), base.relativize(p).toString()));
                if (Files.isRegularFile(p)) {
                    Files.copy(p, out);
                }
                out.closeArchiveEntry();
            }
        }
    }
}
