package com.dorvador.ofd.nativ;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Native库加载
 */
public class NativeLoader {
    private static Logger log = LoggerFactory.getLogger(NativeLoader.class);
    private static final String BASE = "share";
    private static final String LIST_FILE = "list.txt";
    private static String sub;
    // absolute paths of the libraries copied out and loaded by this JVM
    private static Set<String> loaded = new HashSet<String>();

    static {
        String platform = null;
        // Gives a folder like "linux/64" or "arm/64" below the library base.
        String bits = OS.isX64() ? "64" : "32";
        if(OS.isWindows()) platform = "win";
        else if(OS.isArm()) platform = "arm";
        else if(OS.isMips()) platform = "mips";
        else if(OS.isLinux()) platform = "linux";
        if(platform == null) {
            // sub stays null on unmatched systems such as macOS.
            log.error("OS is unsupport");
        } else {
            sub = platform + "/" + bits;
        }
    }

    /**
     * 获取链接库的列表
     * @param in 输入流（每行是一个链接库的相对位置）
     * @return 链接库列表
     */
    public static List<String> readList(InputStream in) {
        List<String> list = new ArrayList<String>();
        try {
            List<String> lines = IOUtils.readLines(in, "UTF-8");
            for(String line : lines) {
                line = line.trim();
                // Blank lines and lines starting with "#" are skipped; other lines are kept trimmed.
                if(line.length() == 0 || line.startsWith("#")) continue;
                list.add(line);
            }
        } catch (IOException ex) {
            // On a read error the lines gathered so far are returned; the stream is closed either
            // way.
            log.error(ex.getMessage(), ex);
        } finally {
            IOUtils.closeQuietly(in);
        }
        return list;
    }

    /**
     * 自动加载当前操作系统下的某个类需要的链接库
     * （自动加载jar包对应的类库文件，自动拷贝到Jar包同级目录下）
     * @param cls 类
     * @throws IOException 抛出异常
     */
    public static void load(Class<?> cls) throws IOException {
        load(cls, BASE, LIST_FILE);
    }

    /**
     * 自动加载当前操作系统下的某个类需要的链接库
     * （自动加载jar包对应的类库文件，自动拷贝到Jar包同级目录下）
     * @param cls 类
     * @param share 链接库的路径
     * @param list 链接库的清单
     * @throws IOException 抛出异常
     */
    public static void load(Class<?> cls, String share, String list) throws IOException {
        File jar = JarUtils.findJarPath(cls);
        if(jar.isFile()) {
            log.debug("Library in jar");
            // The list name is relative, so getResourceAsStream resolves it under cls's package,
            // matching the folder branch below.
            String base = share + "/" + sub + "/";
            String name = base + list;
            File listFile = new File(jar.getParentFile(), name);
            InputStream is = cls.getResourceAsStream(name);
            List<String> lines = readList(is);
            for(String line : lines) {
                // Each library is copied next to the jar under the same relative path, e.g.
                // /opt/app.jar gives /opt/share/linux/64/<line>, overwriting any earlier copy
                // but one this JVM already loaded (rewriting a mapped library would crash it).
                File f = new File(listFile.getParentFile(), line);
                if (!loaded.add(f.getAbsolutePath())) {
                    continue;
                }
                is = cls.getResourceAsStream(base + line);
                OutputStream os = null;
                try {
                    os = FileUtils.openOutputStream(f);
                    IOUtils.copy(is, os);
                } finally {
                    IOUtils.closeQuietly(is);
                    IOUtils.closeQuietly(os);
                }
                try {
                    // Libraries load in list order, so a library should be listed after those it
                    // depends on.
                    load(f);
                } catch (Throwable ex) {
                    // Link failures are Errors such as UnsatisfiedLinkError and are wrapped to fit
                    // the IOException signature.
                    throw new IOException(ex);
                }
            }
        } else {
            String path = cls.getPackage().getName();
            File file = new File(jar, path.replace(".", "/") + "/"
                    + share + "/" + sub + "/" + list);
            List<String> lines = readList(FileUtils.openInputStream(file));
            for(String line : lines) {
                File f = new File(file.getParentFile(), line);
                try {
                    load(f);
                } catch (Throwable ex) {
                    throw new IOException(ex);
                }
            }
        }
    }

    /**
     * 自动加载链接库
     * @param f 链接库
     * @throws Throwable 抛出异常
     */
    public static void load(File f) throws Throwable {
        // A missing file is only logged, not thrown.
        if(null != f && f.exists()) {
            String path = f.getAbsolutePath();
            if(log.isDebugEnabled())
                log.debug("Load file " + path);
            // System.load needs an absolute path.
            System.load(path);
        } else {
            log.warn(f + " is not exists");
        }
    }

}
