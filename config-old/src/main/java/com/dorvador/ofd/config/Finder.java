/*
 * Locates a file by relative name across an ordered list of locations and returns the first URL
 * found, or null. Each Loc turns one place into a lookup: the working directory, the home
 * directory, the directory holding the class's jar, or the class's own resources. The
 * directory-based ones share findAt, which normalises separators and, if the full relative path is
 * missing, retries with just the file name. find walks the given locations in order, so DEFAULT
 * tries working directory, home, jar directory, then classpath resource.
 */
package com.dorvador.ofd.config;

import com.dorvador.ofd.nativ.JarUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * 文件定位器 <br>
 * 负责找到能访问文件的URL <br>
 * 有四个地方可以查找： <br>
 * 1. 用户工作目录 <br>
 * 2. 用户主目录 <br>
 * 3. 本jar对应的jar包/zip包目录 <br>
 * 4. 本jar运行在jar包/zip包内的相对路径 <br>
 *
 */
public class Finder {

    private static Logger log = LoggerFactory.getLogger(Finder.class);

    public static enum Loc {
        
        WORK_DIR {
            @Override
            public URL find(String name, Class<?> c) {
                File dir = SystemUtils.getUserDir();
                return findAt(dir, name);
            }
            @Override
            public String toString() {
                return "work dir -> " + SystemUtils.USER_DIR;
            }
        },
        USER_HOME {
            @Override
            public URL find(String name, Class<?> c) {
                File dir = SystemUtils.getUserHome();
                return findAt(dir, name);
            }
            @Override
            public String toString() {
                return "user home -> " + SystemUtils.USER_HOME;
            }
        },
        JAR {
            @Override
            public URL find(String name, Class<?> c) {
                // Unlike the directory locations, this has no file-name-only retry; a name
                // starting with /, as AIO's default path gives, is resolved from the classpath
                // root.
                return c.getResource(name);
            }
            @Override
            public String toString() {
                return "jar archive";
            }
        },
        JAR_DIR {
            @Override
            public URL find(String name, Class<?> c) {
                // If findJarDir yields null, findAt returns null and the search moves on to the
                // next location.
                File dir = JarUtils.findJarDir(c);
                return findAt(dir, name);
            }
            @Override
            public String toString() {
                return "jar parent dir";
            }
        };

        // 在该位置查找文件，找不到返回null
        public abstract URL find(String name, Class<?> c);

        protected URL findAt(File dir, String name) {
            if (dir == null || StringUtils.isBlank(name)) {
                return null;
            }
            // Example: \AIOCfg//node.ini becomes /AIOCfg/node.ini, and new File(dir, name)
            // resolves even that leading slash under dir.
            name = name.replace('\\', '/').replaceAll("/+", "/");
            File file = new File(dir, name);
            try {
                if (file.exists()) {
                    // Only existence is checked, so a directory with that name also matches.
                    return file.toURI().toURL();
                }
                // 否则只取文件名再搜索
                int index = name.lastIndexOf("/");
                if (index == -1) {
                    return null;
                }
                // Trace: for /AIOCfg/node.ini missing, this retries dir/node.ini; that name has no
                // slash, so a second miss returns null and the recursion never goes deeper than
                // one level.
                return findAt(dir, name.substring(index + 1));
            }
            catch (MalformedURLException e) {
                // 这个应该不会发生
                log.error(e.getMessage(), e);
                return null;
            }
        }

    };

    public static final Loc[] DEFAULT = {
            Loc.WORK_DIR,
            Loc.USER_HOME,
            Loc.JAR_DIR,
            Loc.JAR
    };

    public static URL find(String name, Class<?> c, Loc... location) {
        if (log.isDebugEnabled()) {
            log.debug("Find {} from {}", name, Arrays.toString(location));
        }
        // With no locations given the loop is skipped and null is returned.
        for (Loc loc : location) {
            log.debug("Find at {}", loc);
            URL url = loc.find(name, c);
            if (url != null) {
                log.debug("Find it, {}", url);
                return url;
            }
        }
        log.debug("Find nothing");
        return null;
    }

    public static URL findAt(String name, File dir) {
        // WORK_DIR only supplies the shared findAt here; the directory searched is the caller's
        // dir, not the working directory.
        return Loc.WORK_DIR.findAt(dir, name);
    }

}
