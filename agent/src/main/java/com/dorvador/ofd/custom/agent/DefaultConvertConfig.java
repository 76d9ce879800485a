/*
 * Supplies the agents' timeouts and permit count, read once from a classpath properties resource
 * named after the class, with defaults of 5000 ms to connect, 300000 ms to read and 10 permits.
 */
package com.dorvador.ofd.custom.agent;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultConvertConfig implements HTTPConvertConfig{
    private static Logger log = LoggerFactory.getLogger(DefaultConvertConfig.class);
    private static int connectTimeoutInMissecond = 5000;
    private static int readTimeoutInMissecond = 5 * 60 * 1000;
    private static int maxThreadCount = 10;

    static {
        Properties p = load(DefaultConvertConfig.class, "/" + DefaultConvertConfig.class.getSimpleName() + ".properties");
        // Keys are parsed in order, so with ReadTimeoutInMissecond=abc the connect value is taken
        // from the file while read and thread count keep 300000 and 10; a null from load also ends
        // here.
        try {
            connectTimeoutInMissecond = Integer.parseInt(p.getProperty("ConnectTimeoutInMissecond", "5000"));
            readTimeoutInMissecond = Integer.parseInt(p.getProperty("ReadTimeoutInMissecond", "300000"));
            maxThreadCount = Integer.parseInt(p.getProperty("MaxThreadCount", "10"));
        } catch (Exception e) {
            log.warn(e.getMessage());
       }
    }

    @Override
    public int getMaxThreadCount() {
        return maxThreadCount;
    }

    @Override
    public int getConnectTimeoutInMissecond(String url, int len) {
        return  connectTimeoutInMissecond;
    }

    @Override
    public int getReadTimeoutInMissecond(String url, int len) {
        return  readTimeoutInMissecond;
    }

    /**
     * Returns empty Properties when name is null or the resource is absent, and null if reading
     * fails.
     */
    public static Properties load(Class<?> c, String name) {
        Properties p = new Properties();
        InputStream is = null;
        try {
            if (name != null)
                is = c.getResourceAsStream(name);
            if (is != null)
                p.load(new InputStreamReader(is, "UTF-8"));
            return p;
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (Exception e2) {
            }
        }
    }
}
