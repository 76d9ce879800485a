/*
 * Loads the native libraries for the running platform from a folder that a list file describes.
 * The static block picks the platform/bits folder, such as win/64, from OS once when the class
 * loads. load then reads that folder's list, unpacks any ZIP archives it names and passes each
 * library to System.load. Libraries in a class folder are loaded where they lie. Libraries in a
 * jar are first copied next to the jar, or into the temp folder, and their paths are recorded in
 * loaded so each is copied only once.
 */
package com.dorvador.ofd.nativ;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.AutoCloseInputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NativeLoader {
    private static Logger log = LoggerFactory.getLogger(NativeLoader.class);
    private static final String BASE = "share";
    private static final String LIST_FILE = "list.txt";
    /**
     * Platform/bits folder below the base folder, for example "linux/64"; it is set once in the
     * static block.
     */
    private static String sub;
    // absolute paths of the libraries copied out and loaded by this JVM
    private static Set<String> loaded = new HashSet<String>();

    static {
        // The checks run in order, so Linux on ARM or MIPS gives "arm" or "mips" rather than
        // "linux". Bits depend only on whether os.arch holds "64", so aarch64 gives "arm/64".
        // macOS matches none of the checks and leaves sub null.
        String platform = null, bits = OS.isX64() ? "64" : "32";
        if (OS.isWindows()) {
            platform = "win";
        } else if (OS.isArm()) {
            platform = "arm";
        } else if (OS.isMips()) {
            platform = "mips";
        } else if (OS.isLinux()) {
            platform = "linux";
        }
        if (platform == null) {
            log.error("OS is unsupported");
        } else {
            sub = platform + "/" + bits;
        }
    }

    public static String folder() {
        return sub;
    }

    /**
     * Reads UTF-8 lines, trims them, and skips blank lines and lines starting with "#". A null
     * stream, such as a missing resource, gives an empty list. On a read error the error is logged
     * and the lines read so far are returned. AutoCloseInputStream closes the stream once it
     * reaches the end.
     */
    private static List<String> readList(InputStream in) {
        if (null == in) {
            return Collections.emptyList();
        }
        List<String> list = new ArrayList<>();
        try {
            for (String line : IOUtils.readLines(new AutoCloseInputStream(in), "UTF-8")) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                list.add(line);
            }
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
        return list;
    }

    public static String load(Class<?> c) throws IOException {
        return load(c, BASE, LIST_FILE);
    }

    /**
     * Each list line is either a library file name or, after ">", a ZIP archive to unpack into the
     * same folder. Lines run in file order, so an archive listed before a library is unpacked
     * before that library loads. An IOException such as a missing file is logged and that line is
     * skipped; any other Throwable, such as UnsatisfiedLinkError, is wrapped and stops the rest.
     * Returns the canonical path of the library folder.
     */
    public static String load(Class<?> cls, String dir, String list) throws IOException {
        File jar = JarUtils.findJarPath(cls);
        // For a class folder, the list sits under the package folder, for example
        // classes/com/dorvador/ofd/nativ/share/win/64/list.txt; a missing list throws from
        // openInputStream.
        if (jar != null && !jar.isFile()) {
            String path = cls.getPackage().getName();
            File file = new File(jar, path.replace(".", "/") + "/" + dir + "/" + sub + "/" + list);
            List<String> lines = readList(FileUtils.openInputStream(file));
            File out = file.getParentFile();
            for (String line : lines) {
                if (line.startsWith(">")) {
                    String ln = line.substring(1);
                    extractZIP(out, FileUtils.openInputStream(new File(out, ln)));
                    continue;
                }
                File f = new File(out, line);
                try {
                    load(f);
                } catch (IOException e) {
                    log.warn("Load " + line + " failed : ", e);
                } catch (Throwable e) {
                    throw new IOException(e);
                }
            }
            return out.getCanonicalPath();
        }
        log.debug("Library in jar");
        // The resource name is relative, so getResourceAsStream resolves it under the class's
        // package inside the jar.
        String base = dir + "/" + sub + "/";
        String name = base + list;
        // With no code location the temp folder is used, so out becomes, for example,
        // <tmp>/share/linux/64.
        File root = jar == null ? FileUtils.getTempDirectory() : jar.getParentFile();
        File out = new File(root, name).getParentFile();
        List<String> lines = readList(cls.getResourceAsStream(name));
        log.debug("Depend {} in {}, copy them to {}", lines.toString(), base, out.getAbsolutePath());
        for (String line : lines) {
            if (line.startsWith(">")) {
                String ln = line.substring(1);
                InputStream is = cls.getResourceAsStream(base + ln);
                if (null == is) {
                    log.warn("Not found resource {} in {}", ln, base);
                    continue;
                }
                extractZIP(out, is);
                continue;
            }
            File file = new File(out, line);
            // The path is recorded before copying, so a library whose resource is missing or whose
            // load fails is not tried again in this JVM.
            if (!loaded.add(file.getAbsolutePath())) {
                continue;
            }
            InputStream is = cls.getResourceAsStream(base + line);
            if (null == is) {
                log.warn("Not found library {} in {}", line, base);
                continue;
            }
            try {
                // A library is copied once per JVM: rewriting one already mapped would crash it.
                FileUtils.copyInputStreamToFile(is, file);
                load(file);
            } catch (IOException e) {
                log.warn("Load " + line + " failed : ", e);
            } catch (Throwable e) {
                throw new IOException(e);
            } finally {
                IOUtils.closeQuietly(is);
            }
        }
        return out.getCanonicalPath();
    }

    /**
     * Writes each file entry under out by its entry name. openOutputStream creates the parent
     * folders, which is why directory entries can be skipped. The given stream is closed even on
     * failure.
     */
    public static void extractZIP(File out, InputStream is) throws IOException {
        try {
            ZipInputStream zis = new ZipInputStream(is);
            ZipEntry entry = null;
            while ((entry = zis.getNextEntry()) != null) {
                String en = entry.getName();
                if (entry.isDirectory()) {
                    continue;
                }
                OutputStream os = FileUtils.openOutputStream(new File(out, en));
                try {
                    IOUtils.copy(zis, os);
                } finally {
                    IOUtils.closeQuietly(os);
                }
            }
        } finally {
            IOUtils.closeQuietly(is);
        }
    }

    /**
     * System.load requires an absolute path name. A null or missing file throws
     * FileNotFoundException before any load is attempted.
     */
    public static void load(File file) throws Throwable {
        if (file == null || !file.exists()) {
            throw new FileNotFoundException(file + " is not exists");
        }
        String path = file.getAbsolutePath();
        if (log.isDebugEnabled()) {
            log.debug("Load file " + path);
        }
        System.load(path);
    }
}
