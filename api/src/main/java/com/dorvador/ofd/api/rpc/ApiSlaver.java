/*
 * Wraps the remote calls Init, Open, Close and Invoke as typed methods. Each sends its arguments
 * through labor and converts the untyped reply with toString or toInt.
 */
package com.dorvador.ofd.api.rpc;

import com.dorvador.ofd.api.Config;
import com.dorvador.rpc.CallException;
import com.dorvador.rpc.Slaver;
import com.dorvador.rpc.SlaverPool;

import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApiSlaver extends Slaver {

    private static Logger log = LoggerFactory.getLogger(ApiSlaver.class);

    public ApiSlaver(SlaverPool pool) {
        super (pool);
    }

    /**
     * Strings pass through, byte arrays are decoded as UTF-8, and anything else uses its own
     * toString.
     */
    public static String toString(Object o) {
        if (o == null) {
            return null;
        }

        if (o instanceof String) {
            return  (String) o;
        }

        if (o instanceof byte[]) {
            try {
                return new String((byte[]) o, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                log.error(e.getMessage(), e);
            }
        }

        return o.toString();
    }

    /**
     * Numbers are truncated with intValue, and other replies are parsed as decimal text. Null or
     * unparsable replies become 0, which API.call treats as not yet opened.
     */
    public static int toInt(Object o) {
        if (o == null) {
            return 0;
        }

        if (o instanceof Number) { // Byte、Short、Integer、Long、Float、Double uper Number
            return ((Number) o).intValue();
        }

        String v = toString(o);

        if (v != null) {
            try {
                return Integer.parseInt(v);
            } catch (Exception e) {
                return 0;
            }
        } else {
            return 0;
        }
    }

    public String init(Config config) throws CallException {
        return toString(labor("Init", config == null ? "" : config.toJSON()));
    }

    public int open(String path) throws CallException {
        return toInt(labor("Open", path, ""));
    }

    /**
     * True only when the remote side answers 1.
     */
    public boolean close(int id) throws CallException {
        return toInt(labor("Close", id)) == 1;
    }

    /**
     * A null param is sent as an empty string, so the remote side always receives a string.
     */
    public Object invoke(int id, String cmd, String param) throws CallException {
        if (cmd == null) {
            throw new CallException("Invoke null?");
        }

        return labor("Invoke", id, cmd, param == null ? "" : param);
    }

}
