/*
 * Unit tests pinning how ApiSlaver's static converters turn reply values into int and String, and
 * how Gson with the TAF factory writes Common.Range and Signature.Verify.Input as JSON text.
 */
package com.dorvador.ofd.api;

import com.dorvador.ofd.api.opt.Common;
import com.dorvador.ofd.api.opt.Signature;
import com.dorvador.ofd.api.opt.TAF;
import com.dorvador.ofd.api.rpc.ApiSlaver;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import org.junit.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.*;

public class ConvertTest {

    @Test
    public void slaverReplyConversions() {
        // The expected results are that a double is cut toward zero (2.9 gives 2), that decimal
        // text and UTF-8 bytes of digits parse, and that null or non-integer text such as "1.5"
        // gives 0.
        assertEquals(0, ApiSlaver.toInt(null));
        assertEquals(2, ApiSlaver.toInt(2.9d));
        assertEquals(12, ApiSlaver.toInt("12"));
        assertEquals(0, ApiSlaver.toInt("1.5"));
        assertEquals(34, ApiSlaver.toInt("34".getBytes(StandardCharsets.UTF_8)));

        assertNull(ApiSlaver.toString(null));
        assertEquals("签章", ApiSlaver.toString("签章".getBytes(StandardCharsets.UTF_8)));
        assertEquals("5", ApiSlaver.toString(5L));
    }

    @Test
    public void rangeText() {
        // serializeNulls makes the unset Range field appear as null in the last check instead of
        // being left out.
        Gson gson = new GsonBuilder().serializeNulls().registerTypeAdapterFactory(TAF.instance()).create();
        // Indices passed to add come out one higher: 0 becomes 1 and the span 2 to 4 becomes 3-5,
        // joined by a comma.
        assertEquals("\"1,3-5\"", gson.toJson(new Common.Range().add(0).add(2, 4)));
        assertEquals("\"All\"", gson.toJson(Common.Range.ALL));
        assertEquals("null", gson.toJson(new Common.Range()));
        // an unset Range goes out as null
        assertEquals("{\"Range\":null,\"VerifyType\":\"Offline\"}", gson.toJson(new Signature.Verify.Input()));
    }
}
