/*
 * Locates the jar or class folder a class was loaded from, and copies resources out of it to the
 * file system beside it. findJarPath turns the class's code source into a File, and every other
 * public method starts from that result. When the result is a regular file, resources are read
 * from the jar and written to a folder named after the jar without its extension; when it is a
 * directory, they are read in place. extractNewest chooses among numbered copies such as name.3
 * through findNewestInJar and findNewestInDir, which share one rule: a bare name is version 0 and
 * no match is -1.
 */
package com.dorvador.ofd.nativ;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JarUtils {
    private static Logger log = LoggerFactory.getLogger(JarUtils.class);

    /**
     * Gives the folder that holds the jar, or the class folder itself when classes are loaded from
     * a directory, or null when findJarPath finds nothing.
     */
    public static File findJarDir(Class<?> c) {
        File file = findJarPath(c);
        if (file == null || file.isDirectory()) {
            return file;
        }
        return file.getParentFile();
    }

    /**
     * Prefers the protection domain's code source. If any step throws, for instance on a null code
     * source, the URL of the class's own .class resource is used instead and trimmed below to its
     * jar or class root. Returns null when no URL is found or when the trimmed text is not a valid
     * URL.
     */
    public static File findJarPath(Class<?> c) {
        URL url;
        try {
            url = c.getProtectionDomain().getCodeSource().getLocation();
        } catch (Exception ex) {
            log.warn(ex.getMessage());
            url = c.getResource(c.getSimpleName() + ".class");
        }
        if (null != url) {
            String ext = url.toExternalForm();
            // Example: "jar:file:/opt/lib/x.jar!/com/dorvador/ofd/nativ/JarUtils.class" loses the
            // class suffix to give "jar:file:/opt/lib/x.jar!". Cutting from index 4 to the last
            // "!" then gives "file:/opt/lib/x.jar".
            if (!ext.endsWith(".jar")) {
                // A code source that is a folder URL, such as file:/app/classes/, holds no class
                // suffix, so the replace leaves it unchanged; a .class URL from a folder loses the
                // suffix and becomes the folder root.
                String suffix = "/" + c.getName().replace('.', '/') + ".class";
                ext = ext.replace(suffix, "");
                if (ext.startsWith("jar:") && ext.endsWith(".jar!")) {
                    ext = ext.substring(4, ext.lastIndexOf("!"));
                }
            }
            try {
                url = new URL(ext);
                try {
                    // toURI rejects URL text that is not a legal URI, for example text holding a
                    // plain space; the URL's path text is then used as it stands.
                    return new File(url.toURI());
                } catch (URISyntaxException ex) {
                    log.warn(ex.getMessage());
                    return new File(url.getPath());
                }
            } catch (MalformedURLException e) {
                log.error(e.getMessage(), e);
            }
        }
        return null;
    }

    /**
     * Same as the four-argument form with no subfolder and no overwrite, so a file already
     * extracted is reused.
     */
    public static InputStream extract(Class<?> c, String path) throws IOException {
        return extract(c, path, null, false);
    }

    /**
     * Copies the class resource at path to a folder beside the jar and returns a stream on that
     * copy, which the caller must close. For jar /opt/lib/x.jar, path "/lib/a.so" and sub "win",
     * the copy is /opt/lib/x/win/a.so. When classes come from a folder, the resource stream itself
     * is returned and nothing is written. Returns null for a null class or path.
     */
    public static InputStream extract(Class<?> c, String path, String sub, boolean replace) throws IOException {
        if (c == null || path == null) {
            return null;
        }
        File jar = findJarPath(c);
        if (!jar.isFile()) {
            return c.getResourceAsStream(path);
        }
        String name = jar.getName();
        // Drops only the last extension, so "x-1.0.jar" gives the folder "x-1.0"; a name without a
        // dot is used whole.
        int i = name.lastIndexOf(".");
        if (i != -1) {
            name = name.substring(0, i);
        }
        File dir = new File(jar.getParentFile(), name);
        if (null != sub && sub.length() > 0) {
            dir = new File(dir, sub);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Only the last segment of path names the copy, so resources in different packages that
        // have the same file name share one file.
        String fn = path;
        int k = fn.lastIndexOf("/");
        if (k != -1) {
            fn = fn.substring(k + 1);
        }
        File file = new File(dir, fn);
        // Without replace, an existing copy is kept even when the jar holds newer content. If the
        // resource is absent and no copy exists, nothing is written and openInputStream below
        // throws FileNotFoundException.
        if (replace || !file.exists()) {
            InputStream is = c.getResourceAsStream(path);
            if (null != is) {
                OutputStream os = null;
                try {
                    os = FileUtils.openOutputStream(file);
                    IOUtils.copy(is, os);
                } finally {
                    IOUtils.closeQuietly(is);
                    IOUtils.closeQuietly(os);
                }
            }
        }
        return FileUtils.openInputStream(file);
    }

    /**
     * Returns a stream on the highest-numbered copy of path, where "a.so" counts as 0 and "a.so.7"
     * counts as 7. From a jar, versions in the jar are compared with those in the folder beside it
     * (plus target). The jar entry is copied out only if its number is strictly higher: jar 3
     * against folder 2 copies a.so.3, while jar 2 against folder 2 copies nothing. From a class
     * folder, only that folder is searched. Returns null when no copy exists anywhere.
     */
    public static InputStream extractNewest(Class<?> c, String target, String path) throws IOException {
        if (c == null || path == null) {
            return null;
        }
        String separator = ".";
        File jar = findJarPath(c);
        // Resolved the way Class resolves resource names, so the result can be matched against
        // full jar entry names.
        path = resolveName(c, path);
        String parent = null;
        String baseName = path;
        int index = path.lastIndexOf("/");
        // parent is used only in the class-folder case; the jar case writes every version flat
        // into dir under baseName.
        if (index > 0) {
            parent = path.substring(0, index);
            baseName = path.substring(index + 1);
        }
        long last = -1;
        File dir = null;
        if (jar.isFile()) {
            String name = jar.getName();
            int i = name.lastIndexOf(".");
            if (i != -1) {
                name = name.substring(0, i);
            }
            if (null != target && target.trim().length() > 0) {
                name = name + "/" + target;
            }
            dir = new File(jar.getParentFile(), name);
            // Opened without verification and closed in the finally below on every path.
            JarFile jf = new JarFile(jar, false);
            try {
                long jarLast = findNewestInJar(jf, separator, path);
                long dirLast = findNewestInDir(dir, separator, baseName);
                if (jarLast > dirLast) {
                    // Version 0 maps back to the bare entry name; any other version maps to
                    // name.N.
                    String jen = path + (jarLast == 0 ? "" : separator + jarLast);
                    JarEntry je = jf.getJarEntry(jen);
                    InputStream is = jf.getInputStream(je);
                    File file = new File(dir, baseName + (jarLast == 0 ? "" : separator + jarLast));
                    OutputStream os = null;
                    try {
                        os = FileUtils.openOutputStream(file);
                        IOUtils.copy(is, os);
                    } finally {
                        IOUtils.closeQuietly(is);
                        IOUtils.closeQuietly(os);
                    }
                }
                last = Math.max(jarLast, dirLast);
            } finally {
                jf.close();
            }
        } else {
            // Here dir is the class folder joined with the resolved path's folder, where the
            // unversioned and numbered files sit side by side.
            dir = jar;
            if (null != parent) {
                dir = new File(jar, parent);
            }
            last = findNewestInDir(dir, separator, baseName);
        }
        // -1 means that neither place held a match.
        if (last == -1) {
            return null;
        }
        if (last == 0) {
            return FileUtils.openInputStream(new File(dir, baseName));
        }
        return FileUtils.openInputStream(new File(dir, baseName + separator + last));
    }

    /**
     * Array classes are reduced to their element class. A relative name gets the package folder
     * prepended, so "a.so" for com.x.Y gives "com/x/a.so", and a leading "/" is stripped. A class
     * in the default package leaves a relative name unchanged; null is returned as is.
     */
    private static String resolveName(Class<?> c, String name) {
        if (null == name) {
            return name;
        }
        if (!name.startsWith("/")) {
            while (c.isArray()) {
                c = c.getComponentType();
            }
            String className = c.getName();
            int index = className.lastIndexOf('.');
            if (index != -1) {
                name = className.substring(0, index).replace('.', '/') + "/" + name;
            }
        } else {
            name = name.substring(1);
        }
        return name;
    }

    /**
     * Scans every entry once. Returns -1 when no entry matches, 0 when only the bare path matches,
     * and otherwise the largest numeric suffix seen. An entry such as "a.so.bak" passes the prefix
     * test, but its suffix is dropped by the catch.
     */
    private static long findNewestInJar(JarFile jf, String separator, String path) {
        long last = -1;
        Enumeration<JarEntry> jes = jf.entries();
        while (jes.hasMoreElements()) {
            JarEntry je = jes.nextElement();
            String name = je.getName();
            if (!name.equals(path) && !name.startsWith(path + separator)) {
                continue;
            }
            // The path itself or the path plus ".N" counts, e.g. "lib/foo.so.12" gives 12. Suffixes
            // that are not numbers (such as "1.2") or exceed int range are ignored.
            int i = path.length();
            if (i != -1 && !name.equals(path)) {
                try {
                    // Skipping i + 1 characters relies on the one-character separator "." passed
                    // in here.
                    last = Math.max(Integer.valueOf(name.substring(i + 1)), last);
                } catch (Exception ex) {
                }
            } else {
                last = Math.max(0, last);
            }
        }
        return last;
    }

    /**
     * Applies the same rule as findNewestInJar to the regular files directly in dir. A missing
     * folder or one with no files gives -1, because listFiles then returns null or an empty array.
     */
    private static long findNewestInDir(File dir, final String separator, String baseName) {
        long last = -1;
        File[] fs = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isFile();
            }
        });
        if (null == fs || fs.length == 0) {
            return last;
        }
        for (File f : fs) {
            String name = f.getName();
            if (name.equals(baseName) || name.startsWith(baseName + separator)) {
                int i = baseName.length();
                if (i != -1 && !name.equals(baseName)) {
                    try {
                        last = Math.max(Integer.valueOf(name.substring(i + 1)), last);
                    } catch (Exception ex) {
                    }
                } else {
                    last = Math.max(0, last);
                }
            }
        }
        return last;
    }

    /**
     * Entries under the source folder are written to out with the folder and its "/" removed. For
     * example, source "share/win" and entry "share/win/64/a.dll" give out/64/a.dll; a "/" at
     * either end of source is dropped.
     */
    public static void extract(Class<?> c, String source, File out) throws IOException {
        // out is created first, even when source later matches nothing.
        if (!out.exists()) {
            out.mkdirs();
        }
        if (source.startsWith("/")) {
            source = source.substring(1);
        }
        if (source.endsWith("/")) {
            source = source.substring(0, source.length() - 1);
        }
        // From a jar, every entry under source is copied. From a class folder, the folder source
        // is copied whole by copyDirectory, which throws if that folder does not exist. Here
        // source is relative to the classpath root, not to the class's package.
        File jar = findJarPath(c);
        if (jar.isFile()) {
            JarFile jf = new JarFile(jar, false);
            try {
                Enumeration<JarEntry> es = jf.entries();
                while (es.hasMoreElements()) {
                    JarEntry je = es.nextElement();
                    String name = je.getName();
                    // Appending "/" keeps a sibling such as "share/win64" from matching the source
                    // "share/win".
                    if (!name.startsWith(source + "/")) {
                        continue;
                    }
                    name = name.substring(source.length() + 1);
                    if (je.isDirectory()) {
                        File dir = new File(out, name);
                        dir.mkdirs();
                    } else {
                        // Parent folders are created here as well, because a file entry need not
                        // follow a directory entry for its folder.
                        File file = new File(out, name);
                        File dir = file.getParentFile();
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        InputStream in = null;
                        OutputStream os = null;
                        try {
                            in = jf.getInputStream(je);
                            os = FileUtils.openOutputStream(file);
                            IOUtils.copy(in, os);
                        } finally {
                            IOUtils.closeQuietly(in);
                            IOUtils.closeQuietly(os);
                        }
                    }
                }
            } finally {
                jf.close();
            }
        } else {
            File dir = new File(jar, source);
            FileUtils.copyDirectory(dir, out);
        }
    }
}
