/*
 * Renders its arguments in insertion order, e.g. a=1 then b=2 gives a=1;b=2; an empty map gives an
 * empty string.
 */
package com.dorvador.ofd.custom.wrapper.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named arguments; value() renders them as key=value, joined by ";".
 */
public class Argument implements IArgs {
    Map<String, String> map = new LinkedHashMap<>();

    @Override
    public String value() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sb.length() > 0) sb.append(";");
            // Keys and values are written without escaping.
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return sb.toString();
    }
}
