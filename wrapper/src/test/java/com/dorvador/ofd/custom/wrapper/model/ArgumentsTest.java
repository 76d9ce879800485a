/*
 * Checks the rendered text of the argument builders and the values kept by several model classes.
 * WebArgument output is split into a sorted name, key and value map, so each assert compares one
 * toString that does not depend on the order the builder emits its parts. Further tests cover the
 * one-page preset and its main method, image and custom arguments, the Template constructors,
 * ImageInfo opacity clamping and AutoCloseInputStream closing at end of stream.
 */
package com.dorvador.ofd.custom.wrapper.model;

import com.dorvador.ofd.custom.wrapper.Const;
import com.dorvador.ofd.custom.wrapper.io.AutoCloseInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

import static org.junit.Assert.*;

public class ArgumentsTest {

    /** name -> (key -> value) of a rendered argument such as webConvertArgs=a:1&b:2;webConvertAfter=... */
    private static Map<String, Map<String, String>> parse(String value) {
        // TreeMaps sort names and keys for a stable toString. The limit of 2 keeps any later = or
        // : inside the value, and input lacking = or : throws, so an empty result is checked
        // without parse.
        Map<String, Map<String, String>> m = new TreeMap<>();
        for (String arg : value.split(";")) {
            String[] nv = arg.split("=", 2);
            Map<String, String> inner = new TreeMap<>();
            for (String kv : nv[1].split("&")) {
                String[] p = kv.split(":", 2);
                inner.put(p[0], p[1]);
            }
            m.put(nv[0], inner);
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void webArgumentInApiAndPluginMode() {
        Pair<Const.WebMargin, Float> top = new Pair<>(Const.WebMargin.TopMargin, 2f);
        Pair<Const.WebMargin, Float> first = new Pair<>(Const.WebMargin.FirstTop, 30f);
        // In the default mode A4 becomes papersize A4W with landscape, and the page size in
        // millimetres, 210 by 297, goes with both margins into webConvertAfter.
        assertEquals("{webConvertAfter={FirstTop=30.0, PageHeight=297, PageWidth=210, TopMargin=2.0}, "
                        + "webConvertArgs={landscape=YES, papersize=A4W}}",
                parse(new WebArgument().setWebPageSize(Const.PageSize.A4, top, first).setLandScape(Const.Opinion.YES).value()).toString());
        // API mode with ADAPTIVE drops the margin and writes no webConvertAfter.
        assertEquals("{webConvertArgs={papersize=ADAPTIVE}}",
                parse(new WebArgument(WebArgument.Model.API).setWebPageSize(Const.PageSize.ADAPTIVE, top).value()).toString());
        // PLUGIN mode turns TopMargin into margintop 2.0, drops FirstTop and keeps papersize A4.
        assertEquals("{webConvertArgs={margintop=2.0, paperbackgrounds=NO, papersize=A4}}",
                parse(new WebArgument(WebArgument.Model.PLUGIN).setWebPageSize(Const.PageSize.A4, top, first)
                        .setPaperBackgrounds(Const.Opinion.NO).value()).toString());
        // A null page size with no other setting renders as an empty string.
        assertEquals("", new WebArgument().setWebPageSize(null).value());
        // setFirstTop alone yields margintop 5.0 and switches papermargin to CUSTOMMARGIN.
        assertEquals("{webConvertArgs={margintop=5.0, papermargin=CUSTOMMARGIN}}", parse(new WebArgument().setFirstTop(5).value()).toString());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void webArgumentCustomSize() {
        // With no margin, both sizes go into webConvertArgs.
        assertEquals("{webConvertArgs={paperheight=2000, papersize=CUSTOM, paperwidth=800}}",
                parse(new WebArgument().setWebPageSize(800, 2000).value()).toString());
        // With a margin, only paperwidth stays in webConvertArgs, and the height moves with the
        // width and the margin into webConvertAfter.
        assertEquals("{webConvertAfter={LeftMargin=1.0, PageHeight=600, PageWidth=800}, webConvertArgs={papersize=CUSTOM, paperwidth=800}}",
                parse(new WebArgument().setWebPageSize(800, 600, new Pair<>(Const.WebMargin.LeftMargin, 1f)).value()).toString());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void onePageArgumentRefusesMultipageSettings() throws Exception {
        String expected = "{webConvertArgs={marginbottom=20.0, marginleft=30.0, marginright=40.0, margintop=10.0, papermargin=CUSTOMMARGIN}}";
        // The four values 10, 20, 30, 40 map to top, bottom, left and right.
        assertEquals(expected, parse(WebArgument.buildOnePageArg(10, 20, 30, 40).value()).toString());
        try {
            // A one-page argument throws as soon as a multipage page size is set on it.
            WebArgument.buildOnePageArg(1, 1, 1, 1).setWebPageSize(Const.PageSize.A5, new Pair<>(Const.WebMargin.TopMargin, 1f)).value();
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("OnePage Multipage parameters cannot be set !", e.getMessage());
        }
        PrintStream out = System.out;
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        // System.out is swapped so main's printed line can be captured, then restored in finally
        // even if main throws.
        System.setOut(new PrintStream(bo, true, "UTF-8"));
        try {
            WebArgument.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // main prints the same text as the 10, 20, 30, 40 preset.
        assertEquals(expected, parse(bo.toString("UTF-8").trim()).toString());
    }

    @Test
    public void imageAndCustomArguments() {
        assertEquals("targetFormat=png", new ImageArgument().setTargetFormat(ImageArgument.Type.png).value());
        // A custom argument renders its text unchanged.
        assertEquals("a:1&b", new CustomArgument("a:1&b").value());
    }

    @Test
    public void templateConstructorsFillTheirFields() {
        InputStream in = new ByteArrayInputStream(new byte[1]);
        Template handler = new Template("t", "h", in);
        // The handler form leaves template and officeType null but still holds the data stream.
        assertEquals("t|h|null|null", handler.getTitle() + "|" + handler.getHandler() + "|" + handler.getTemplate() + "|" + handler.getOfficeType());
        assertNotNull(handler.getData());
        Template office = new Template("t", Template.Type.DOCX, null, null).setDataType(Template.DataType.JSON);
        // The office type and data type render in lowercase, and the sheet map stays null.
        assertEquals("docx|json|null", office.getOfficeType() + "|" + office.getDataType() + "|" + office.getSheet());
        Map<String, InputStream> sheet = new HashMap<>();
        sheet.put("s1", in);
        Template sheets = new Template("t", in, in, sheet);
        assertEquals(Collections.singleton("s1"), sheets.getSheet().keySet());
        assertNotNull(sheets.getTemplate());
        // An empty sheet map is stored as null, the same as the constructor with no map.
        assertNull(new Template("t", in, in, new HashMap<String, InputStream>()).getSheet());
        assertNull(new Template("t", in, in).getSheet());
    }

    @Test
    public void imageInfoClampsOpacity() {
        // Opacity is clamped into 0 to 100 by both constructors: -5 becomes 0, 150 becomes 100,
        // and 40 is kept.
        assertEquals(0, new ImageInfo(null, "png", -5).getOpacity());
        assertEquals(100, new ImageInfo(null, "png", 150, true, 90).getOpacity());
        assertEquals(40, new ImageInfo(null, "png", 40).getOpacity());
    }

    @Test
    public void autoCloseInputStreamClosesAtEndOfStream() throws Exception {
        // A one-element array acts as a flag the anonymous subclass can set.
        final boolean[] closed = {false};
        InputStream source = new ByteArrayInputStream("abc".getBytes("UTF-8")) {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        InputStream in = new AutoCloseInputStream(source);
        assertEquals('a', in.read());
        // Reading one byte does not close the source; only reaching end of stream does, and a read
        // after that returns -1.
        assertFalse(closed[0]);
        assertEquals("bc", IOUtils.toString(in, "UTF-8"));
        assertTrue(closed[0]);
        assertEquals(-1, in.read());
    }
}
