/*
 * Resolves a config file name to a URL by trying lookup locations in order: an absolute path, the
 * working directory, the user home, the directory returned by JarUtils for a class, and the
 * classpath resource relative to that class. find walks a location list and returns the first
 * non-null hit. The directory-based locations share findAt, which falls back from a relative path
 * to its last segment.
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
 * find config from work directory and resource
 */
public class Finder {
    private static Logger log = LoggerFactory.getLogger (Finder.class);

    /**
     * Each constant is one lookup strategy, and its toString text is the label shown in debug
     * logs.
     */
    public enum Loc {
        REAL_PATH {
            public URL find (String name, Class<?> c) {
                File file = new File( name );
                // Relative names are skipped here and left to the later locations.
                if (!file.isAbsolute ()) return null;
                if (!file.exists())  return null;

                log.debug ( "  -> {}", file );
                try {
                    return file.toURI().toURL();
                } catch (MalformedURLException e) {
                    log.error (e.getMessage(), e);
                    return null;
                }
            }

            public String toString() {  return "absolute path"; }
        },

        WORK_DIR {
            public URL find (String name, Class<?> c) {
                // SystemUtils.getUserDir reads the user.dir system property.
                File dir = SystemUtils.getUserDir();
                log.debug ( "  -> {}", dir );
                return findAt (dir, name);
            }

            public String toString() {  return "work dir"; }
        },

        USER_HOME {
            public URL find (String name, Class<?> c) {
                File dir = SystemUtils.getUserHome();
                log.debug ( "  -> {}", dir );
                return findAt (dir, name);
            }

            public String toString() {  return "user home"; }
        },

        JAR {
            public URL find (String name, Class<?> c) {
                log.debug ( "  -> {}", JarUtils.findJarPath(c) );
                // Class.getResource resolves a name without a leading slash relative to the
                // package of c, so AIOCfg/service.ini is looked up under com/dorvador/ofd/config/.
                return c.getResource (name);
            }

            public String toString() {  return "jar archive"; }
        },

        JAR_DIR {
            public URL find (String name, Class<?> c) {
                File dir = JarUtils.findJarDir (c);
                log.debug ( "  -> {}", dir );
                // If the directory is null, findAt returns null.
                return findAt (dir, name);
            }

            public String toString() {  return "jar parent dir"; }
        }

        ;

        ///////////////////////////////////////////////////////////////////
        //
        //  postion find method

        /**
         * @param name  file name to be find,
         *              can specify the relatively path
         * @param c    class to be used for JAR base locate
         * @return the URL of file in this position, or nil
         */
        public abstract URL find (String name, Class<?> c);

        /**
         * try to find in specified dir,
         *
         * @param dir specified directory
         * @param name the name can specify the relatively path
         * @return the URL of file in this position, or nil
         */
        protected URL findAt ( File dir, String name ) {
            if ( dir == null ) return null;
            if ( StringUtils.isBlank(name) ) return null;

            // Backslashes become slashes and repeated slashes collapse, so a\\b//c.ini becomes
            // a/b/c.ini.
            name = name.replace ('\\', '/').replaceAll ("/+", "/");
            File file = new File(dir, name);
            try {
                if ( file.exists() ) return file.toURI().toURL();

                // relatively path ?
                int index = name.lastIndexOf ("/");
                // If dir/AIOCfg/service.ini is missing, the retry is dir/service.ini, and a name
                // without a slash ends the search with null.
                if ( index == -1 ) return null;
                return findAt (dir, name.substring(1+index));
            } catch (MalformedURLException e) {
                log.error (e.getMessage(), e);
                return null;
            }
        }
    }

    /**
     * The order is the search order, and the first location that finds the file wins.
     */
    public static final Loc[] DEFAULT = {
        Loc.REAL_PATH,
        Loc.WORK_DIR,
        Loc.USER_HOME,
        Loc.JAR_DIR,
        Loc.JAR
    };

    public static URL find(String name, Class<?> c, Loc ... location) {
        if ( log.isDebugEnabled() )
            log.debug ("Find {} from {}", name, Arrays.toString (location) );

        // A null or empty location list falls back to DEFAULT.
        if ( location == null || location.length == 0 )
            location = DEFAULT;
        for (Loc loc : location) {
            log.debug ("Find from {}", loc);
            URL url = loc.find(name, c);
            log.debug ("  {}", url == null ? "×" : "√");
            if ( url != null ) return url;
        }


        log.debug ( "Find nothing" );
        // Null means no location found the name.
        return null;
    }

    public static URL findAt(String name, File dir) {
        // WORK_DIR only serves to reach the shared findAt, so the search covers the given dir, not
        // the working directory.
        return Loc.WORK_DIR.findAt (dir, name);
    }
}
