/*
 * Wraps an Apache Commons Configuration object and offers typed lookups and key-rewriting copies
 * over it. A Type builds an empty Properties, XML or INI configuration, and the FileHandler made
 * in the constructor fills it from a URL, File or stream. URL and File loads share an LRU cache
 * keyed by URL and type, so repeated loads return one shared instance, while stream loads are
 * always fresh. Every wrapped configuration is set to throw on missing keys, which is why the
 * one-argument getters can raise NoSuchElementException.
 */
package com.dorvador.ofd.config;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;

import org.apache.commons.collections.map.LRUMap;
import org.apache.commons.configuration2.AbstractConfiguration;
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
 * 
 * 能访问配置文件的方式 <br>
 *
 */
public final class Config {

    private static Logger log = LoggerFactory.getLogger(Config.class);

    public static interface KeyTransfer {
        String transfer(String key);
    }

    public static enum Type {

        DEFAULT {
            @Override
            AbstractConfiguration create() throws ConfigurationException {
                // A new builder per call means each Config owns its own empty configuration; the
                // content arrives later through FileHandler.load.
                return new FileBasedConfigurationBuilder<>(
                        PropertiesConfiguration.class).configure(parameters())
                        .getConfiguration();
            }
        },
        XML {
            @Override
            AbstractConfiguration create() throws ConfigurationException {
                return new FileBasedConfigurationBuilder<>(XMLConfiguration.class)
                        .configure(parameters()).getConfiguration();
            }
        },
        INI {
            @Override
            AbstractConfiguration create() throws ConfigurationException {
                return new FileBasedConfigurationBuilder<>(INIConfiguration.class)
                        .configure(parameters()).getConfiguration();
            }
        };

        abstract AbstractConfiguration create() throws ConfigurationException;

        /**
         * Plain file-based parameters with no location set, because the file is supplied
         * afterwards by the FileHandler rather than by the builder.
         */
        protected BuilderParameters parameters() {
            return new Parameters().fileBased();
        }
    }

    /**
     * 点转换成下划线
     */
    public static final KeyTransfer PointToUnderLine = new KeyTransfer() {
        @Override
        public String transfer(String key) {
            // Example: "db.pool.size" becomes "db_pool_size".
            return key.replace('.', '_');
        }
    };

    /**
     * 下划线转换成点
     */
    public static final KeyTransfer UnderLineToPoint = new KeyTransfer() {
        @Override
        public String transfer(String key) {
            // The two transfers are not inverses: "a_b.c" becomes "a_b_c" under PointToUnderLine
            // and then "a.b.c" here.
            return key.replace('_', '.');
        }
    };

    /**
     * The LRU map is keyed by ImmutablePair of URL and Type. Even a get reorders it, so every
     * access goes through the synchronized wrapper.
     */
    private static Map cache = Collections.synchronizedMap(new LRUMap());

    private AbstractConfiguration cfg;
    private FileHandler fh;

    private Config(AbstractConfiguration cfg) {
        if (cfg == null) {
            throw new NullPointerException();
        }
        this.cfg = cfg;
        // Makes one-argument getters such as value(key) throw NoSuchElementException for an absent
        // key instead of returning null; the defaulted getters are unaffected.
        this.cfg.setThrowExceptionOnMissing(true);
        // fh stays null for configurations that are not file based, as with wrap and subset; only
        // the load methods use fh, and every type Type.create builds is file based.
        if (this.cfg instanceof FileBased) {
            fh = new FileHandler((FileBased) cfg);
        }
    }

    /**
     *
     * 加载配置
     *
     * @param url 配置文件地址
     * @param type 配置文件类型
     * @return 配置实例
     */
    public static Config load(URL url, Type type) {
        if (url == null || type == null) {
            return null;
        }
        // The pair compares both parts, so loading one URL as INI and as XML gives two separate
        // cache entries.
        ImmutablePair<URL, Type> key = new ImmutablePair<>(url, type);
        Config c = (Config) cache.get(key);
        if (c != null) {
            log.info("Hit cache of {} by {}", url, type);
            // The cached instance is shared by all callers and is not re-read if the file changes
            // on disk.
            return c;
        }
        try {
            c = new Config(type.create());
            // A parse failure ends in the catch before put, so nothing is cached and a later call
            // tries the file again.
            c.fh.load(url);
            cache.put(key, c);
            return c;
        }
        catch (ConfigurationException e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    public static Config load(File file, Type type) {
        if (file == null || type == null) {
            return null;
        }
        try {
            // Converting to a URL lets File loads hit the same cache entries as loads of the
            // equivalent file: URL.
            return load(file.toURI().toURL(), type);
        }
        catch (MalformedURLException e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    public static Config load(InputStream in, Type type) {
        if (in == null || type == null) {
            return null;
        }
        try {
            // Stream loads skip the cache because a stream has no stable key, so each call parses
            // anew.
            Config c = new Config(type.create());
            c.fh.load(in);
            return c;
        }
        catch (ConfigurationException e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    public static <T> void merge(Map<String, T> source, Map<String, T> dest) {
        if (source == null || dest == null) {
            return;
        }
        // Keys already in dest are overwritten by source values; a null map on either side makes
        // this a no-op.
        dest.putAll(source);
    }

    /**
     * 合并配置到另一地图
     *
     * @param dest         目标地图
     * @param valueType    值类型
     * @param transfer     键转换器
     */
    public <T> void mergeTo(Map<String, T> dest, Class<T> valueType,
            KeyTransfer transfer) {
        // Each value is read under the original key before the transfer, since the configuration
        // only knows original names; transferred keys that collide leave the value of the last one
        // iterated in dest.
        Iterator<String> ks = cfg.getKeys();
        while (ks.hasNext()) {
            String key = ks.next();
            T v = cfg.get(valueType, key);
            if (transfer != null) {
                key = transfer.transfer(key);
            }
            dest.put(key, v);
        }
    }

    /**
     * 提取指定前缀的配置段
     *
     * @param prefix      前缀
     * @return            该段配置
     */
    public Config subset(String prefix) {
        // The result is a new wrapper, so it also throws on missing keys; its keys drop the prefix
        // and dot, e.g. prefix "db" turns "db.url" into "url".
        return new Config((AbstractConfiguration) cfg.subset(prefix));
    }

    public Iterator<String> keys() {
        return cfg.getKeys();
    }

    /**
     * Like the other one-argument getters below, this throws NoSuchElementException for an absent
     * key because of the constructor flag, while each two-argument form returns def instead.
     */
    public String value(String key) throws NoSuchElementException {
        return cfg.getString(key);
    }

    public String value(String key, String def) {
        return cfg.getString(key, def);
    }

    public int intValue(String key) throws NoSuchElementException {
        return cfg.getInt(key);
    }

    public int intValue(String key, int def) {
        return cfg.getInt(key, def);
    }

    public boolean booleanValue(String key) throws NoSuchElementException {
        return cfg.getBoolean(key);
    }

    public boolean booleanValue(String key, boolean def) {
        return cfg.getBoolean(key, def);
    }

    public double doubleValue(String key) throws NoSuchElementException {
        return cfg.getDouble(key);
    }

    public double doubleValue(String key, double def) {
        return cfg.getDouble(key, def);
    }
    
    public <T> List<T> listValue(Class<T> valueType, String key) {
        return cfg.getList(valueType, key);
    }

    /**
     * 包装键值对到配置
     *
     * @param properties     键值对
     * @param transfer       键转换器
     * @return               配置
     */
    public static Config wrap(Properties properties, KeyTransfer transfer) {
        MapConfiguration mc = null;
        // Without a transfer the Properties object is handed straight to MapConfiguration; with
        // one, keys are rewritten into a fresh LinkedHashMap in the order propertyNames yields
        // them.
        if (transfer == null) {
            mc = new MapConfiguration(properties);
        }
        else {
            mc = new MapConfiguration(new LinkedHashMap<String, Object>());
            Enumeration<?> en = properties.propertyNames();
            while (en.hasMoreElements()) {
                String key = (String) en.nextElement();
                // addProperty adds rather than replaces, so two names that transfer alike, such as
                // a.b and a_b under PointToUnderLine, end up as two values under a_b.
                mc.addProperty(transfer.transfer(key), properties.getProperty(key));
            }
        }
        return new Config(mc);
    }

    /**
     * 转换配置为键值对
     *
     * @param transfer     键转换器
     * @return             键值对
     */
    public Properties toProperties(KeyTransfer transfer) {
        Iterator<String> ks = cfg.getKeys();
        Properties p = new Properties();
        while (ks.hasNext()) {
            String key = ks.next();
            // getString yields only the first element of a multi-valued key, so list values become
            // single strings in the result.
            String val = cfg.getString(key);
            String k = key;
            if (transfer != null) {
                // With PointToUnderLine, key "a.b" is stored as property "a_b".
                k = transfer.transfer(key);
            }
            p.setProperty(k, val);
        }
        return p;
    }

}
