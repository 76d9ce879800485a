/*
 * Locates the jar or class directory that a class was loaded from, and copies resources out of
 * that jar into a folder beside it so that they can be read as plain files. Every public entry
 * point starts with findJarPath. When the result is a jar file, entries are written under a
 * directory named after the jar without its extension. When it is a directory, resources are read
 * or copied from the class tree as they are. extractNewest picks among versioned copies named
 * "name" or "name.N", using the two private scanners.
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

/**
 * Jar包功能类
 */
public class JarUtils {

    /**
     * 根据类获取jar所在文件夹
     * @param cls 类
     * @return Jar所在文件夹
     */
    public static File findJarDir(Class<?> cls) {
        // When classes are loaded from a folder rather than a jar, the code location is that
        // folder itself, so it is returned unchanged instead of its parent.
        File file = findJarPath(cls);
        if (file.isDirectory()) return file;
        return file.getParentFile();
    }

    /**
     * 根据类获取jar全路径
     * @param cls 类
     * @return Jar全路径
     */
    public static File findJarPath(Class<?> cls) {
        URL url;
        try {
            // The code-source location may be unavailable, for example when it is null, so any
            // exception falls back to the class's own resource URL.
            url = cls.getProtectionDomain().getCodeSource().getLocation();
        } catch (Exception ex) {
            url = cls.getResource(cls.getSimpleName() + ".class");
        }
        String ext = url.toExternalForm();
        // A location such as "file:/opt/classes/" stays unchanged here. The fallback URL
        // "jar:file:/opt/app.jar!/com/x/A.class" loses "/com/x/A.class" and ends with ".jar!", so
        // the "jar:" prefix and everything from the last "!" are removed, giving
        // "file:/opt/app.jar".
        if (!ext.endsWith(".jar")) {
            String suffix = "/" + (cls.getName().replace(".", "/")) + ".class";
            ext = ext.replace(suffix, "");
            if (ext.startsWith("jar:") && ext.endsWith(".jar!")) {
                ext = ext.substring(4, ext.lastIndexOf("!"));
            }
        }
        try {
            // If the rewritten text is not a valid URL, the URL obtained above is kept.
            url = new URL(ext);
        } catch (MalformedURLException ignored) {
        }
        try {
            // toURI decodes escapes such as "%20"; a URL that is not a legal URI falls back to its
            // raw, undecoded path.
            return new File(url.toURI());
        } catch (URISyntaxException ex) {
            return new File(url.getPath());
        }
    }

    /**
     * 提取文件
     * @param cls jar中的一个类
     * @param path jar中的文件路径
     * @return 输入流
     * @throws IOException 抛出异常
     */
    public static InputStream extract(Class<?> cls, String path) throws IOException {
        return extract(cls, path, null, false);
    }

    /**
     * 提取文件
     * @param cls jar中的一个类
     * @param path jar中的文件路径
     * @param sub 子路径
     * @param replace 是否替换
     * @return 输入流
     * @throws IOException 抛出异常
     */
    public static InputStream extract(Class<?> cls, String path, String sub, boolean replace) throws IOException {
        // Copies the resource next to the jar only when running from a jar file. The target is
        // <jar folder>/<jar name without extension>[/sub]/<last segment of path>, so
        // "/share/a.dll" with sub "x" from /opt/app.jar becomes /opt/app/x/a.dll.
        if(cls == null || path == null) return null;
        File jar = findJarPath(cls);
        if (jar.isFile()) {
            String name = jar.getName();
            int i = name.lastIndexOf(".");
            if (i != -1) name = name.substring(0, i);
            File dir = new File(jar.getParentFile(), name);
            if(sub != null && sub.length() > 0) {
                dir = new File(dir, sub);
            }
            if (!dir.exists()) dir.mkdirs();
            String fn = path;
            int k = fn.lastIndexOf("/");
            if (k != -1) fn = fn.substring(k + 1);
            File file = new File(dir, fn);
            // An existing copy is reused unless replace is true. When the resource is missing,
            // nothing is written and whatever file already sits at that location is opened.
            if (replace || !file.exists()) {
                InputStream is = cls.getResourceAsStream(path);
                if(is != null) {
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
        // Outside a jar the resource is served straight from the class path and nothing is copied.
        return cls.getResourceAsStream(path);
    }

    /**
     * 提取版本号最新的
     * @param cls jar中的一个类
     * @param target 存放的子文件夹（没有则null）
     * @param path jar中的文件路径
     * @return 输入流
     * @throws IOException 抛出异常
     */
    public static InputStream extractNewest(Class<?> cls, String target, String path) throws IOException {
        if(cls == null || path == null) return null;
        String separator = ".";
        File jar = findJarPath(cls);
        // The path is converted to jar-entry form: relative names get the class's package prefix,
        // and absolute names lose their leading slash.
        path = resolveName(cls, path);
        String parent = null;
        String baseName = path;
        int index = path.lastIndexOf("/");
        if(index > 0) {
            parent = path.substring(0, index);
            baseName = path.substring(index + 1);
        }
        // Versions are ordered by number. The plain name counts as 0, "name.N" counts as N, and -1
        // means no candidate was found.
        long jarLast, dirLast, last = -1;
        File dir = null;
        if (jar.isFile()) {
            String name = jar.getName();
            int i = name.lastIndexOf(".");
            if (i != -1) name = name.substring(0, i);
            if(target != null && target.trim().length() > 0) {
                name = name + "/" + target;
            }
            // The extraction folder is flat: only baseName is used inside it, never the entry's
            // parent path.
            dir = new File(jar.getParentFile(), name);
            JarFile jf = new JarFile(jar, false);
            try {
                // 查找Newest
                jarLast = findNewestInJar(jf, separator, path);
                dirLast = findNewestInDir(dir, separator, baseName);
                // The jar copy is written out only when it is strictly newer. For example, jar
                // entry "com/x/lib.so.3" against a folder holding "lib.so.2" gives 3 > 2, so the
                // folder receives "lib.so.3", which is then opened below.
                if(jarLast > dirLast) {
                    String jen = path + (jarLast == 0 ? "" : (separator + jarLast));
                    JarEntry je = jf.getJarEntry(jen);
                    InputStream is = jf.getInputStream(je);
                    File file = new File(dir, baseName + (jarLast == 0 ? "" : (separator + jarLast)));
                    OutputStream os = null;
                    try {
                        os = FileUtils.openOutputStream(file);
                        IOUtils.copy(is, os);
                    } finally {
                        IOUtils.closeQuietly(is);
                        IOUtils.closeQuietly(os);
                    }
                }
            } finally {
                jf.close();
            }
            last = Math.max(jarLast, dirLast);
        } else {
            // Outside a jar, the versioned files are looked up directly in the class tree under
            // the resolved parent path.
            dir = jar;
            if(parent != null) dir = new File(jar, parent);
            last = findNewestInDir(dir, separator, baseName);
        }
        if(last == -1) return null;
        if(last == 0) {
            return FileUtils.openInputStream(new File(dir, baseName));
        }
        return FileUtils.openInputStream(new File(dir, baseName + separator + last));
    }

    /**
     * Follows the same rules as Class.getResource for naming. For a class com.x.A, "lib.so"
     * becomes "com/x/lib.so" and "/lib.so" becomes "lib.so". Array classes are reduced to their
     * component type first.
     */
    private static String resolveName(Class<?> cls, String name) {
        if (name == null) {
            return name;
        }
        if (!name.startsWith("/")) {
            while (cls.isArray()) {
                cls = cls.getComponentType();
            }
            String className = cls.getName();
            int index = className.lastIndexOf('.');
            if (index != -1) {
                name = className.substring(0, index).replace('.', '/')
                        +"/"+name;
            }
        } else {
            name = name.substring(1);
        }
        return name;
    }

    /**
     * Scans every entry in the jar and returns the highest version of path found, as described in
     * extractNewest, or -1 if there is none.
     */
    private static long findNewestInJar(JarFile jf, String separator, String path) {
        long last = -1;
        Enumeration<JarEntry> jes = jf.entries();
        while (jes.hasMoreElements()) {
            JarEntry je = jes.nextElement();
            String name = je.getName();
            // The exact name and names of path + separator + suffix are candidates.
            if(! name.equals(path) && ! name.startsWith(path + separator)) continue;
            int i = path.length();
            // The exact name counts as version 0.
            if (i == -1 || name.equals(path)) {
                last = Math.max(0, last);
                continue;
            }
            try {
                // A suffix after path + "." that does not parse as an int, like "bak" or "1.2",
                // is skipped.
                last = Math.max(Integer.valueOf(name.substring(i + 1)), last);
            } catch (Exception ex) {
                // ignored
            }
        }
        return last;
    }

    /**
     * Applies the same version rules to the regular files directly inside dir. A missing or empty
     * folder, where listFiles gives null or nothing, yields -1.
     */
    private static long findNewestInDir(File dir, String separator, String baseName) {
        long last = -1;
        File[] fs = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isFile();
            }
        });
        if(fs == null || fs.length == 0) return last;
        for (File f : fs) {
            String name = f.getName();
            if(! name.equals(baseName) && ! name.startsWith(baseName + separator)) continue;
            int i = baseName.length();
            if (i == -1 || name.equals(baseName)) {
                last = Math.max(0, last);
                continue;
            }
            try {
                last = Math.max(Integer.valueOf(name.substring(i + 1)), last);
            } catch (Exception ex) {
                // ignored
            }
        }
        return last;
    }

    /**
     * 提取路径
     * @param cls jar中的一个类
     * @param source jar中的文件路径
     * @param out 目标路径
     * @throws IOException 抛出异常
     */
    public static void extract(Class<?> cls, String source, File out) throws IOException {
        // Copies a whole resource folder from the jar into out, keeping the relative layout.
        if(! out.exists()) out.mkdirs();
        if(source.startsWith("/")) source = source.substring(1);
        // With both surrounding slashes removed, "/web/" becomes "web". Entry "web/css/a.css" then
        // matches the prefix "web/" and is written to out/css/a.css.
        if(source.endsWith("/")) source = source.substring(0, source.length() - 1);
        File jar = findJarPath(cls);
        if (jar.isFile()) {
            JarFile jf = new JarFile(jar, false);
            try {
                Enumeration<JarEntry> es = jf.entries();
                while(es.hasMoreElements()) {
                    JarEntry je = es.nextElement();
                    String name = je.getName();
                    // Requiring the trailing "/" keeps a sibling folder such as "webapp" from
                    // matching "web".
                    if(name.startsWith(source + "/")) {
                        name = name.substring(source.length() + 1);
                        if(je.isDirectory()) {
                            File dir = new File(out, name);
                            dir.mkdirs();
                        } else {
                            File file = new File(out, name);
                            File dir = file.getParentFile();
                            // Parent folders are created for each file, because a jar need not
                            // list directory entries before the files inside them.
                            if(! dir.exists()) dir.mkdirs();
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
                }
            } finally {
                jf.close();
            }
        } else {
            // Outside a jar, the named folder under the class root is copied recursively.
            File dir = new File(jar, source);
            FileUtils.copyDirectory(dir, out);
        }
    }

}
