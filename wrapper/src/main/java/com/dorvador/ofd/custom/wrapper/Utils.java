/*
 * Static helpers that turn loosely typed values into Date, Integer or Boolean, join int arrays and
 * Pair ranges into comma lists, make random UUID strings, and read a class's generic type argument
 * by reflection.
 */
package com.dorvador.ofd.custom.wrapper;

import com.dorvador.ofd.custom.wrapper.model.Pair;

import java.lang.reflect.ParameterizedType;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Utils {

    private Utils() {
    }

    /**
     * A random UUID in the standard 36-character hyphenated form.
     */
    public static String UUID() {
        return java.util.UUID.randomUUID().toString();
    }

    /**
     * Takes a Date, a Number of milliseconds or a yyyy-MM-dd text.
     */
    public static Date toDate(Object o) {
        if (o instanceof Date) return (Date) o;
        if (o instanceof Number) return new Date(((Number) o).longValue());
        try {
            // Gives midnight in the default time zone. SimpleDateFormat is lenient by default, so
            // 2020-02-30 rolls over to March 1, and parse ignores trailing text such as a time. A
            // null input becomes the text null and ends in IllegalArgumentException.
            return new SimpleDateFormat("yyyy-MM-dd").parse(String.valueOf(o));
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a date: " + o, e);
        }
    }

    public static Integer toInteger(Object o) {
        if (o == null) return null;
        // intValue truncates, so 3.9 gives 3, and a long outside the int range wraps.
        if (o instanceof Number) return ((Number) o).intValue();
        // Surrounding spaces are trimmed; text that is not an integer throws
        // NumberFormatException.
        return Integer.valueOf(o.toString().trim());
    }

    public static Boolean toBoolean(Object o) {
        if (o == null) return null;
        if (o instanceof Boolean) return (Boolean) o;
        // Only true, in any case, gives TRUE; any other text, e.g. yes, gives FALSE.
        return Boolean.valueOf(o.toString().trim());
    }

    /**
     * Comma joined, e.g. {1, 2, 3} gives "1,2,3".
     */
    public static String toString(int[] a) {
        StringBuilder sb = new StringBuilder();
        // An empty array gives an empty string.
        for (int i = 0; i < a.length; i++) {
            if (i > 0) sb.append(",");
            sb.append(a[i]);
        }
        return sb.toString();
    }

    /**
     * Each pair as a "from-to" range, comma joined, e.g. "1-3,5-6".
     */
    public static String toString(Pair[] pairs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pairs.length; i++) {
            if (i > 0) sb.append(",");
            sb.append(pairs[i].key()).append("-").append(pairs[i].value());
        }
        return sb.toString();
    }

    /**
     * The class of the index-th type argument the concrete class of o gives its superclass.
     */
    public static Class getClassT(Object o, int index) {
        // Looks only at the direct superclass. For class X extends Base<String, Integer>, index 1
        // gives Integer.class. The cast throws ClassCastException when the superclass is not
        // generic or when the argument is itself parameterized.
        ParameterizedType type = (ParameterizedType) o.getClass().getGenericSuperclass();
        return (Class) type.getActualTypeArguments()[index];
    }
}
