/*
 * Wraps an Apache Commons Configuration object behind typed getters that throw
 * NoSuchElementException on a missing key. Content can come from a URL, file or stream in one of
 * the formats chosen by Type. Type.create builds an empty configuration of the chosen class, the
 * constructor attaches a FileHandler, and load then reads the content through it. URL and file
 * loads share a synchronized LRU cache keyed by the URL and Type pair, so repeated calls return
 * the same instance, while stream loads are never cached. Subsets, key renaming through
 * KeyTransfer, conversion to and from Properties, and an aligned text dump of any map complete the
 * class.
 */
package com.dorvador.ofd.config;

import com.dorvador.ofd.config.yaml.YAMLConfiguration;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.collections.map.LRUMap;
import org.apache.commons.configuration2.AbstractConfiguration;
import org.apache.commons.configuration2.FileBasedConfiguration;
import org.apache.commons.configuration2.INIConfiguration;
import org.apache.commons.configuration2.MapConfiguration;
import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.XMLConfiguration;
import org.apache.commons.configuration2.builder.BuilderParameters;
import org.apache.commons.configuration2.builder.FileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.fluent.Parameters;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.configuration2.io.FileBased;
import org.apache.commons.configuration2.io.FileHandler;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * config make easier
 */
public final class Config {
    /**
     * Renames a key when values are copied in or out; the two constants below swap dots and
     * underscores.
     */
    public interface KeyTransfer
    {
        String transfer(String key);
    }

    /**
     * DEFAULT and PROP both parse Java properties files, but as different enum values they make
     * different cache keys, so loading one URL under each gives two separate instances.
     */
    public enum Type {
        DEFAULT {
         Class<? extends FileBasedConfiguration> type() {
             return PropertiesConfiguration.class;
         }
        },
        PROP {
            Class<? extends FileBasedConfiguration> type() {
                return PropertiesConfiguration.class;
            }
        },
        XML {
            Class<? extends FileBasedConfiguration> type() {
                return XMLConfiguration.class;
            }
        },
        INI {
            Class<? extends FileBasedConfiguration> type() {
                return INIConfiguration.class;
            }
        },
        /**
         * Uses the project's own YAMLConfiguration subclass, which is what lets subsetNames list
         * the top-level keys of a YAML file.
         */
        YAML {
            Class<? extends FileBasedConfiguration> type() {
                return YAMLConfiguration.class;
            }
        }
        ;


        abstract Class<? extends FileBasedConfiguration> type();

        /**
         * No file location is configured here, so the content is read afterwards by the
         * FileHandler in the load methods.
         */
        AbstractConfiguration create() throws ConfigurationException {
            return (AbstractConfiguration) new FileBasedConfigurationBuilder<FileBasedConfiguration>(type())
                    .configure(parameters()).getConfiguration();
        }

        protected BuilderParameters parameters() {
            return new Parameters().fileBased();
        }
    }

    ///////////////////////////////////////////////////////////////////
    //
    //  key transfer

    public static final KeyTransfer PointToUnderLine =
            new KeyTransfer() {
                @Override
                public String transfer(String key) {
                    // Replaces every dot, so "server.port" becomes "server_port".
                    return key.replace('.', '_');
                }
            };

    public static final KeyTransfer UnderLineToPoint =
            new KeyTransfer() {
                @Override
                public String transfer(String key) {
                    return key.replace('_', '.');
                }
            };

    ///////////////////////////////////////////////////////////////////
    //
    //  log

    private static Logger log = LoggerFactory.getLogger(Config.class);

    /**
     * Keys must be Strings, since each is cast and a non-String key throws ClassCastException. An
     * empty map gives an empty string.
     */
    public static String dumpProperty(Map<?,?> prop,
        String ...separators) {
        StringBuilder builder = new StringBuilder();

        // name sort
        List<String> names = new ArrayList<>();
        int maxLen = 0;
        for (Object key : prop.keySet()) {
            String n = (String) key;
            names.add (n);
            // maxLen is the longest key and becomes the pad width, so all separators line up; for
            // keys "zz" and "a" it is 2, the format is "%-2s", and "a" is printed as "a " before
            // the separator.
            maxLen = Math.max (maxLen, n.length());
        }
        Collections.sort(names);

        // make format text
        String fmt  = "%-" + maxLen + "s";
        String kvs = " = ";
        String ls  = "\n";
        // The first separator goes between key and value and the second between entries; a missing
        // or null entry keeps the default " = " or newline.
        if (separators != null) {
            if (separators.length > 0 && separators[0] != null)
                kvs = separators[0];

            if (separators.length > 1 && separators[1] != null)
                ls  = separators[1];
        }

        for (String name : names) {
            // String.valueOf prints a null value as the text "null" rather than failing.
            String val = String.valueOf(prop.get(name));
            // The line separator is added only before the second and later entries, so the result
            // has no trailing separator.
            if (builder.length() > 0) builder.append(ls);
            builder.append(String.format (fmt, name)).append(kvs).append(val);
        }

        return builder.toString();
    }

    public static String dumpSystemProperty(String ...separators){
        return dumpProperty(System.getProperties (), separators);
    }

    /**
     * A cache hit returns the shared instance without rereading the file, so edits made after the
     * first load stay unseen until the entry is evicted.
     */
    public static Config load (URL url, Type type) {
        if ( url == null ) return null;
        if ( type == null ) return null;
        ImmutablePair<URL,Type> key = new ImmutablePair<>(url, type);
        Config c = (Config) cache.get (key);
        if ( c != null ) {
            log.info ( "Hit cache of {} by {}", url, type);
            return c;
        }

        try {
            c = new Config (type.create());
            // fh is not null here, because every Type.create result is a file-based configuration.
            c.fh.load (url);
        }
        catch (ConfigurationException e)
        {
            log.error (e.getMessage (), e);
            // A failed load is logged and reported as null and is not cached, so the next call
            // tries again.
            return null;
        }

        cache.put  (key, c);
        return c;
    }

    public static Config load (File file, Type type) {
        if ( file == null ) return null;
        if ( type == null ) return null;
        try {
            // Going through the URL form makes a File load share the cache with URL loads of the
            // same file.
            return load (file.toURI().toURL(), type);
        } catch (MalformedURLException e)
        {
            log.error (e.getMessage (), e);
            return null;
        }
    }

    /**
     * A stream has no stable key, so every call parses a fresh, uncached instance.
     */
    public static Config load (InputStream in, Type type) {
        if ( in == null ) return null;
        if ( type == null ) return null;
        try {
            Config c = new Config (type.create());
            c.fh.load (in);
            return c;
        }
        catch (ConfigurationException e)
        {
            log.error (e.getMessage (), e);
            return null;
        }
    }

    /**
     * On a shared key the source entry overwrites the one in dest; a null map on either side makes
     * this a no-op.
     */
    public static <T>
    void merge (Map<String,T> source, Map<String,T> dest) {
        if ( source == null ) return;
        if ( dest == null ) return;

        dest.putAll (source);
    }

    public <T>
    void mergeTo (Map<String,T> dest, Class<T> valueType, KeyTransfer kt) {
        Iterator<String> ks = cfg.getKeys();
        while (ks.hasNext ())
        {
            String key = ks.next ();
            // The value is read under the original key and only the key written to dest is
            // renamed; with PointToUnderLine, "a.b" and "a_b" both land on "a_b" and the later one
            // wins.
            T v = cfg.get (valueType, key);
            if ( kt != null ) key = kt.transfer (key);
            dest.put (key, v);
        }
    }

    public void mergeTo (Properties dest, KeyTransfer kt) {
        Iterator<String> ks = cfg.getKeys();
        while (ks.hasNext ()) {
            String key = ks.next ();
            // For a key holding several values getString gives only the first.
            String v = cfg.getString (key);
            if (kt != null) key = kt.transfer (key);
            dest.setProperty (key, v);
        }
    }

    /**
     * INI sections and YAML top-level keys count as subset names; any other format has none and
     * gets an empty set.
     */
    public Set<String> subsetNames() {
        if (cfg instanceof INIConfiguration) {
            return ((INIConfiguration) cfg).getSections ();
        }
        if (cfg instanceof YAMLConfiguration) {
            return ((YAMLConfiguration) cfg).docNames ();
        }
        return Collections.emptySet();
    }

    public Config subset(String name) {
        // Keys in the result are relative to name, so subset("server") reads "server.host" as
        // "host". The constructor again makes missing keys throw.
        return new Config ((AbstractConfiguration) cfg.subset (name));
    }

    ///////////////////////////////////////////////////////////////////
    //
    //  value fetch

    public Iterator<String> keys() {
        return cfg.getKeys ();
    }

    /**
     * The one-argument getters throw NoSuchElementException on a missing key because the
     * constructor turned that on; the two-argument ones return def instead.
     */
    public String value (String name) throws NoSuchElementException { return cfg.getString (name); }
    public String value (String name, String def)                   { return cfg.getString (name, def); }
    public int intValue (String name) throws NoSuchElementException { return cfg.getInt (name); }
    public int intValue (String name, int def)                      { return cfg.getInt (name, def); }
    public long longValue (String name) throws NoSuchElementException  { return cfg.getLong (name); }
    public long longValue (String name, long def)                      { return cfg.getLong (name, def); }
    public boolean booleanValue (String name) throws NoSuchElementException { return cfg.getBoolean (name); }
    public boolean booleanValue (String name, boolean def)                  { return cfg.getBoolean (name, def); }
    public double doubleValue (String name) throws NoSuchElementException { return cfg.getDouble (name); }
    public double doubleValue (String name, double def)                   { return cfg.getDouble (name, def); }
    /**
     * Values are not split on commas, so a properties entry "x,y" comes back as one element, as
     * the tests check.
     */
    public <T> List<T> listValue (Class<T> c, String key) { return  cfg.getList(c, key); }

    ///////////////////////////////////////////////////////////////////
    //
    //  constructor

    public static Config wrap (Properties properties, KeyTransfer keyTransfer) {
        MapConfiguration mc = null;
        // Without a transfer the Properties object is wrapped with its keys as they are.
        if (keyTransfer == null) {
            mc = new MapConfiguration (properties);
        }
        else {
            // The LinkedHashMap keeps the order of propertyNames; addProperty appends rather than
            // replaces, so two keys transferred to the same name end up as several values.
            mc = new MapConfiguration (new LinkedHashMap());
            Enumeration<?> en = properties.propertyNames();
            while (en.hasMoreElements ()) {
                String key = (String) en.nextElement();
                mc.addProperty(keyTransfer.transfer (key), properties.getProperty(key));
            }
        }

        return new Config ( mc );
    }

    public Properties toProperties(KeyTransfer keyTransfer) {
        Iterator<String> ks = cfg.getKeys();
        Properties p = new Properties();
        while (ks.hasNext ()) {
            String key = ks.next ();
            String  val = cfg.getString (key);
            String  k = key;
            // A null transfer keeps keys as stored, while the reverse of the transfer used in wrap
            // restores the original names, such as "db.port" back to "db_port".
            if (keyTransfer != null)
                k = keyTransfer.transfer (key);
            p.setProperty (k, val);
        }

        return p;
    }

    private Config (AbstractConfiguration cfg) {
        // A null configuration is refused at once, so cfg is never null afterwards.
        if ( cfg == null ) throw new NullPointerException ();
        this.cfg = cfg;
        this.cfg.setThrowExceptionOnMissing (true);
        // Only file-based configurations get a handler; the MapConfiguration from wrap is not one,
        // so its fh stays null. fh is used only by the load methods.
        if (this.cfg instanceof FileBased) {
            fh = new FileHandler ((FileBased) this.cfg);
        }
    }

    /**
     * The raw LRUMap evicts the least recently used entry when full and reorders even on get, so
     * every access goes through the synchronized wrapper.
     */
    private static    Map        cache = Collections.synchronizedMap(new LRUMap());
    private          AbstractConfiguration cfg;
    private FileHandler fh;
}
