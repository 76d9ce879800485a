/*
 * Checks Packet end to end. Each test builds a packet through chained calls, writes it to memory,
 * unzips every entry as UTF-8 text and queries the main and metadata XML with XPath. Several XPath
 * results are joined with | into one string per assert, and zip entries named in the XML are
 * looked up to check their contents. The second test covers when the metadata document appears,
 * and the third checks the exceptions and messages thrown for bad arguments.
 */
package com.dorvador.ofd.custom.wrapper;

import com.dorvador.ofd.custom.wrapper.meta.MetaRoot;
import com.dorvador.ofd.custom.wrapper.model.Common;
import com.dorvador.ofd.custom.wrapper.model.GetTogether;
import com.dorvador.ofd.custom.wrapper.model.InvokePair;
import com.dorvador.ofd.custom.wrapper.model.MarkPosition;
import com.dorvador.ofd.custom.wrapper.model.Pair;
import com.dorvador.ofd.custom.wrapper.model.SafeMaskInfo;
import com.dorvador.ofd.custom.wrapper.model.SealInfo;
import com.dorvador.ofd.custom.wrapper.model.SignInfo;
import com.dorvador.ofd.custom.wrapper.model.TextInfo;
import com.dorvador.ofd.custom.wrapper.pkg.CTComponentType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import static org.junit.Assert.*;

public class PacketTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Wraps the UTF-8 bytes of a string as a PackEntry, so the entry can later be compared with
     * zip contents read back as UTF-8.
     */
    private static PackEntry bytes(String s) {
        return PackEntry.wrap(new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8)));
    }

    /** Writes the packet and reads the zip back, name to text. */
    private static Map<String, String> written(Packet p) throws IOException {
        // close runs after write and before the bytes are read. The LinkedHashMap keeps entries in
        // zip order, and a repeated entry name would keep only its last text.
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        p.write(bo);
        p.close();
        Map<String, String> m = new LinkedHashMap<>();
        ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(bo.toByteArray()));
        for (ZipEntry ze; (ze = zin.getNextEntry()) != null; ) {
            m.put(ze.getName(), IOUtils.toString(zin, StandardCharsets.UTF_8));
        }
        return m;
    }

    /**
     * Uses default factory settings, so parsing is not namespace aware and the XPath expressions
     * below use bare element names.
     */
    private static Document dom(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    private static String x(Document d, String path) throws Exception {
        // evaluate returns a string value that is empty when nothing matches, so an absent
        // attribute reads as "" and a count() reads as a number such as 0.
        return XPathFactory.newInstance().newXPath().evaluate(path, d).trim();
    }

    @Test
    public void packetWithEveryPartIsWrittenAndReadBack() throws Exception {
        // A real file on disk for the File form of EXTEND_FILE; TemporaryFolder removes it after
        // the test.
        File ext = tmp.newFile("ext.bin");
        Files.write(ext.toPath(), "extended".getBytes(StandardCharsets.UTF_8));
        // Only the module, method and start value of this pair are used, in the invoke call; they
        // read back as dom, AddPageNumber and 1.
        InvokePair<String, Object> dom = InvokePair.DOM.build(InvokePair.DM.AddPageNumber).add("start", 1);
        Map<Const.EnvelopePerm, Boolean> perms = new EnumMap<>(Const.EnvelopePerm.class);
        perms.put(Const.EnvelopePerm.Print, true);
        // Edit maps to null, yet the envelope assert expects Edit written as false, the same as
        // Copy, which is never put.
        perms.put(Const.EnvelopePerm.Edit, null);
        // 3 is not 0, -1 or Integer.MAX_VALUE, so this seal is expected as Type Custom with
        // PageIndex 3, along with its user and Reason extend.
        SealInfo numeric = new SealInfo("s1", 1, 2, 40, 40).setType(3, 3).setUserID("u").setPassword("p");
        numeric.getExtend().put(Const.SignatureExtendKey.Reason, "approve");
        SealInfo stamps = new SealInfo("s2", 0, 0, 40, 40).setType(SealInfo.NativeType.All.toString(),
                Arrays.asList(new SealInfo.StampAnnot(SealInfo.NativeType.First, 10, 20, 30, 40)));
        // The LocInfo constructor; the asserts expect its userID to be left out of the XML.
        SealInfo located = new SealInfo("s3", Arrays.asList(new SealInfo.LocInfo(1, 2, 3, 4, 0),
                new SealInfo.LocInfo(5, 6, 7, 8, 1))).setUserID("ignored");
        // Margins 1, 2, 3, 4 come back as the Margin parameter text 1.0,2.0,3.0,4.0, and
        // asPageObject comes back as a parameter valued true.
        MarkPosition markPos = new MarkPosition(5, 6, 7, 8, new int[]{1}).setMargin(1, 2, 3, 4).setAsPageObject(true);
        markPos.setTarget("page");

        Packet p = new Packet();
        // file returns the new component's id as text. Ids start at 0 and are shared with data, so
        // after four file calls and one data call the sixth component gets 5.
        assertEquals("0", p.file(new Common("a.doc", "doc", new URI("file:/in/a.doc"))));
        p.file(new Common("b.png", "png", 100f, new URI("file:/in/b.png")));
        p.file(new Common("c.png", "png", 300, new URI("file:/in/c.png")));
        // A two-item bundle; it is stored so that the image entry sits beside index.html in the
        // zip.
        p.file(GetTogether.build(new Pair<>("index.html", bytes("<html/>")))
                .addItem(new Pair<>("img/x.png", bytes("PNG"))).toCommon("web", "html"));
        // The true flag and the extra pair Info_X=1 become the Info_HasNext and Info_X attributes
        // of the fifth component's Data element.
        p.data(bytes("tpl"), bytes("data"), "d", "true", new Pair<>("Info_X", "1"));
        assertEquals("5", p.data(bytes("json"), "invoice", "", new String[]{"logo", "sign"}));
        // Every call in this chain returns the packet. EXTEND_FILE is set twice, first as a stream
        // and then as a file. The three safeMask calls are a Pin, a no-argument info and a Cert.
        p.setMerge(false)
                .metadata(Const.Meta.TITLE, "Report")
                .metadata(Const.Meta.KEYWORDS, "a, b")
                .metadata(Const.Meta.CUSTOM_DATAS, "k=v, x=a=b,none")
                .metadata(Const.Meta.CUSTOM_DATA, new String[]{"n", "v", "ignored"})
                .metadata(Const.Meta.MOD_DATE, new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2020-01-31 13:45"))
                .metadata(Const.Meta.EXTEND_FILE, new ByteArrayInputStream("streamed".getBytes(StandardCharsets.UTF_8)))
                .metadata(Const.Meta.EXTEND_FILE, ext)
                .permission(Const.Perm.PRINT, "true").permission(Const.Perm.PRINT_COPIES, "3")
                .permission(Const.Perm.COPY, false).permission(Const.Perm.VALID_END, "2030-01-01")
                .view(Const.View.ZOOM, 1.5)
                .attach("att", "pdf", bytes("att"), false)
                .attach("web", "html", new URI("http://127.0.0.1/x"), true)
                .customTag("root.xml", "ct", "http://127.0.0.1/ns", "1.0", new Pair<>("Id", "t1"))
                .signature("SignSvc", true, new SignInfo<PackEntry>("cert", "pwd",
                        new TextInfo("mark", "SimSun", 12f, "#FF0000").setOpacity(50),
                        new MarkPosition(10, 20, 30, 40, new int[]{0, 2}).setxAlign(Const.XAlign.Center)))
                .signature("SignSvc", false, new SignInfo<PackEntry>("cert", "pwd", bytes("stamp"),
                        new MarkPosition(1, 2, 3, 4, new Pair<>(1, 3)), "png"))
                .addImageMark(bytes("mark"), markPos, true, false, 60)
                .addTimeStamp("TSA")
                .seal("SealSvc", "oes.Cls", numeric).seal("SealSvc", null, stamps).seal("SealSvc", null, located)
                .envelope(Const.EnvelopeType.Pin, "123", perms, "zip", new Pair<Const.EnvelopeMeta, Object>(Const.EnvelopeMeta.TITLE, "t"))
                .secret(0, 1, 2, 0, 4)
                .rotate(90, 1, 2)
                .deletePage(3, 4)
                .swapPage(new Pair<>(0, 1))
                .removeSeal(Const.SealMode.SIGNATURE, true)
                .insertPage(bytes("ins"), 0, -1, 2)
                .invoke("Module", dom.getModule(), dom.getMethod(), new Pair<>("start", String.valueOf(dom.get("start"))))
                .resultEncryptProvider("Enc", "p=<1>")
                .safeMask(new SafeMaskInfo<PackEntry>("secret").setCopy(false))
                .safeMask(new SafeMaskInfo<PackEntry>())
                .safeMask(new SafeMaskInfo<PackEntry>(bytes("cert")));
        // Writing and closing happen here, after every call; all later checks read only the
        // unzipped text.
        Map<String, String> zip = written(p);

        // the FileRoot document, the MetaRoot document and 12 entries
        assertEquals(14, zip.size());
        Document m = dom(zip.get(Packet.MAIN_XML));
        String c = "/FileRoot/DocBody/Component";
        // The first component has no width or dpi, so both attributes read as empty; the second
        // gives PageWidth 100.0 and the third ImageDPI 300.
        assertEquals("file:/in/a.doc|||100.0|300|false", x(m, c + "[1]/File/FileLoc") + "|" + x(m, c + "[1]/File/@PageWidth")
                + "|" + x(m, c + "[1]/File/@ImageDPI") + "|" + x(m, c + "[2]/File/@PageWidth")
                + "|" + x(m, c + "[3]/File/@ImageDPI") + "|" + x(m, "/FileRoot/DocBody/@Merge"));
        // FileLoc of the bundle ends in /index.html, and replacing that file name gives the zip
        // name of the image entry.
        String page = x(m, c + "[4]/File/FileLoc");
        assertTrue(page.endsWith("/index.html"));
        assertEquals("<html/>", zip.get(page));
        assertEquals("PNG", zip.get(page.replace("index.html", "img/x.png")));
        // Template and FileLoc hold zip entry names, so their contents are read from the zip map.
        assertEquals("tpl|data|true|1", zip.get(x(m, c + "[5]/Data/Template")) + "|" + zip.get(x(m, c + "[5]/Data/FileLoc"))
                + "|" + x(m, c + "[5]/Data/@Info_HasNext") + "|" + x(m, c + "[5]/Data/@Info_X"));
        assertEquals("Template://invoice;logo;sign|json|0", x(m, c + "[6]/Data/Template") + "|"
                + zip.get(x(m, c + "[6]/Data/FileLoc")) + "|" + x(m, "count(" + c + "[6]/Data/@Info_HasNext)"));

        // PRINT and PRINT_COPIES given as strings and COPY given as a boolean all land as
        // attributes; the exact end date format is not pinned, only that it contains 2030.
        assertEquals("true|3|false", x(m, "//Permissions/Print/@Value") + "|" + x(m, "//Permissions/Print/@Copies")
                + "|" + x(m, "//Permissions/Export/@Copy"));
        assertTrue(x(m, "//Permissions/ValidPeriod/@EndDate").contains("2030"));
        assertEquals("1.5", x(m, "/FileRoot/VPreferences/Zoom"));
        // The stream attachment is stored in the zip and written with Visible false. The URI
        // attachment keeps its address as FileLoc and, being visible, has no Visible attribute.
        assertEquals("false|att|http://127.0.0.1/x|0", x(m, "//Attach[1]/@Visible") + "|" + zip.get(x(m, "//Attach[1]/FileLoc"))
                + "|" + x(m, "//Attach[2]/FileLoc") + "|" + x(m, "count(//Attach[2]/@Visible)"));
        assertEquals("t1|ct|root.xml", x(m, "/FileRoot/CustomTag/@Id") + "|" + x(m, "//NameSpace/@Prefix") + "|" + x(m, "//TagRoot"));

        String sig = "/FileRoot/Security/Signature";
        String tm = sig + "[1]/SignInfo/Watermark/TextMark";
        // The text mark of the first signature keeps its size as 12.0, its opacity as 50, its
        // center alignment as Center, its pages as 0,2 and its X as 10.0.
        assertEquals("true|cert|mark|12.0|50|Center|0,2|10.0", x(m, sig + "[1]/@LockSign") + "|" + x(m, sig + "[1]/SignInfo/@CertID")
                + "|" + x(m, tm) + "|" + x(m, tm + "/@FontSize") + "|" + x(m, tm + "/@Opacity") + "|" + x(m, tm + "/@XPosType")
                + "|" + x(m, tm + "/@Pages") + "|" + x(m, tm + "/@X"));
        // The XML reference ends in .png, but the zip entry is that name minus its last four
        // characters, so the format appears only in the reference.
        String im = x(m, sig + "[2]/SignInfo/Watermark/ImageMark");
        assertTrue(im.endsWith(".png"));
        assertEquals("stamp", zip.get(im.substring(0, im.length() - 4)));
        // The page range Pair(1, 3) is written as 1-3.
        assertEquals("1-3|1.0", x(m, sig + "[2]//ImageMark/@Pages") + "|" + x(m, sig + "[2]//ImageMark/@PosX"));
        // addTimeStamp adds a third Signature with TimeStamp true and the provider name TSA.
        assertEquals("true|TSA", x(m, sig + "[3]/@TimeStamp") + "|" + x(m, sig + "[3]/Provider/External/@Name"));

        String wm = "/FileRoot/Watermarks/Watermark";
        // The watermark gets Target from setTarget, Visible false, opacity 60 and the single page
        // 1, and its ImageMark text names the zip entry holding the mark bytes.
        assertEquals("page|false|60|1|1.0,2.0,3.0,4.0|true|mark", x(m, wm + "/@Target") + "|" + x(m, wm + "/@Visible")
                + "|" + x(m, wm + "/ImageMark/@Opacity") + "|" + x(m, wm + "/ImageMark/@Pages")
                + "|" + x(m, wm + "/Parameters/Parameter[@Name='Margin']") + "|" + x(m, wm + "/Parameters/Parameter[@Name='AsPageObject']")
                + "|" + zip.get(x(m, wm + "/ImageMark")));

        String seal = "/FileRoot/Security/EleSeal";
        assertEquals("oes.Cls|Custom|3|u|approve", x(m, seal + "[1]/Provider/External/@OESClassName") + "|" + x(m, seal + "[1]/SealInfo/@Type")
                + "|" + x(m, seal + "[1]/SealInfo/@PageIndex") + "|" + x(m, seal + "[1]/SealInfo/@UserID")
                + "|" + x(m, seal + "[1]/SealInfo/Extend[@Name='Reason']"));
        // The string type All is written as the seal Type, while the StampAnnot keeps its own
        // type, First.
        assertEquals("All|First|10.0 20.0 30.0 40.0", x(m, seal + "[2]/SealInfo/@Type") + "|" + x(m, seal + "[2]//StampAnnot/@Type")
                + "|" + x(m, seal + "[2]//StampAnnot/@Boundary"));
        assertEquals("2|5.0|0", x(m, "count(" + seal + "[3]/SealInfo/LocInfo)") + "|" + x(m, seal + "[3]//LocInfo[2]/@X")
                + "|" + x(m, "count(" + seal + "[3]/SealInfo/@UserID)"));

        String env = "/FileRoot/Envelope";
        // The four Envelope children must come in this order: Meta, Permission, Provider,
        // Password.
        assertEquals("Meta,Permission,Provider,Password", x(m, "name(" + env + "/*[1])") + "," + x(m, "name(" + env + "/*[2])")
                + "," + x(m, "name(" + env + "/*[3])") + "," + x(m, "name(" + env + "/*[4])"));
        assertEquals("t|true|false|false|Pin|123", x(m, env + "/Meta/@Title") + "|" + x(m, env + "/Permission/Print")
                + "|" + x(m, env + "/Permission/Edit") + "|" + x(m, env + "/Permission/Copy") + "|" + x(m, env + "/Password/@Type")
                + "|" + x(m, env + "/Password/@Val"));

        String op = "/FileRoot/Operate";
        // secret with a width of 0 is accepted and written as 0.0, rotate's 90 becomes 90.0 over
        // pages 1,2, and deletePage lists 3,4.
        assertEquals("0|0.0|90.0|1,2|3,4|0|1|true", x(m, op + "/Seceret/@PageIndex") + "|" + x(m, op + "/Seceret/@Width")
                + "|" + x(m, op + "/Rotate/@Rotate") + "|" + x(m, op + "/Rotate/@Pages") + "|" + x(m, op + "/DeletePage/@Pages")
                + "|" + x(m, op + "/SwapPage/@PageIndex1") + "|" + x(m, op + "/SwapPage/@PageIndex2") + "|" + x(m, op + "/RemoveSeal/@Signature"));
        // With 0 and -1 for the two range arguments, neither From nor To is written; only Index 2
        // and the default Format ofd appear.
        assertEquals("ins|0|0|2|ofd", zip.get(x(m, op + "/InsertPage/@FileLoc")) + "|" + x(m, "count(" + op + "/InsertPage/@From)")
                + "|" + x(m, "count(" + op + "/InsertPage/@To)") + "|" + x(m, op + "/InsertPage/@Index") + "|" + x(m, op + "/InsertPage/@Format"));
        assertEquals("dom|AddPageNumber|start|1", x(m, op + "/Invoke/@Module") + "|" + x(m, op + "/Invoke/@Method")
                + "|" + x(m, op + "/Invoke/Argument/@Name") + "|" + x(m, op + "/Invoke/Argument"));
        // The parameter text p=<1> survives XML escaping and reads back unchanged.
        assertEquals("Enc|p=<1>", x(m, "/FileRoot/ResultEncryptProvider/@Name") + "|" + x(m, "/FileRoot/ResultEncryptProvider/Parameter"));
        String sm = "/FileRoot/SafeMask";
        // The three safeMask calls yield only two EncryptMode entries, one Pin and one Cert, so
        // the no-argument info adds none; Copy false still reaches Permissions.
        assertEquals("secret|2|cert|false", x(m, sm + "/EncryptMode/Pin/@Password") + "|" + x(m, "count(" + sm + "/EncryptMode)")
                + "|" + zip.get(x(m, sm + "/EncryptMode/Cert/CertLoc")) + "|" + x(m, sm + "/Permissions/@Copy"));

        Document meta = dom(zip.get(Packet.META_XML));
        // The MOD_DATE of 13:45 on the given day comes back as 2020-01-31, and ExtendFile names
        // the entry holding the file's text, extended.
        assertEquals("Report|a|b|2020-01-31|extended", x(meta, "/MetaRoot/Title") + "|" + x(meta, "//Keyword[1]")
                + "|" + x(meta, "//Keyword[2]") + "|" + x(meta, "/MetaRoot/ModDate") + "|" + zip.get(x(meta, "/MetaRoot/ExtendFile")));
        // The earlier stream value was still written into the zip, even though ExtendFile refers
        // to the later file.
        assertTrue(zip.containsValue("streamed"));

        // the JAXB bindings read both documents
        MetaRoot mr = (MetaRoot) JAXBContext.newInstance(MetaRoot.class).createUnmarshaller()
                .unmarshal(new ByteArrayInputStream(zip.get(Packet.META_XML).getBytes(StandardCharsets.UTF_8)));
        assertEquals(Arrays.asList("a", "b"), mr.getKeywords().getKeyword());
        List<MetaRoot.CustomDatas.CustomData> cds = mr.getCustomDatas().getCustomData();
        // CUSTOM_DATAS splits on commas and then on the first = only. k=v stays as is, " x" keeps
        // its leading space with value a=b, and "none" has no = and is dropped. The array's third
        // element is ignored, giving three entries.
        assertEquals("k=v| x=a=b|n=v|3", cds.get(0).getName() + "=" + cds.get(0).getValue() + "|" + cds.get(1).getName() + "="
                + cds.get(1).getValue() + "|" + cds.get(2).getName() + "=" + cds.get(2).getValue() + "|" + cds.size());
        assertEquals("2020-01-31", new SimpleDateFormat("yyyy-MM-dd").format(mr.getModDate()));
        Node second = (Node) XPathFactory.newInstance().newXPath().evaluate(c + "[2]", m, XPathConstants.NODE);
        CTComponentType ct = JAXBContext.newInstance(CTComponentType.class).createUnmarshaller()
                .unmarshal(second, CTComponentType.class).getValue();
        // Reading the second component back through JAXB gives ID 1, and ImageDPI reads 96 even
        // though this component was given only a width.
        assertEquals("1|100.0|96|file:/in/b.png", ct.getID() + "|" + ct.getFile().getPageWidth() + "|" + ct.getFile().getImageDPI()
                + "|" + ct.getFile().getFileLoc());
    }

    @Test
    public void metadataAloneOrNoneDecidesTheMetaRootDocument() throws Exception {
        // With no metadata and no components, the zip holds only the main document.
        assertEquals(Arrays.asList(Packet.MAIN_XML), Arrays.asList(written(new Packet().setMerge(true)).keySet().toArray()));
        // a value of another type than PackEntry, InputStream or File writes an empty ExtendFile
        Packet p = new Packet().metadata(Const.Meta.EXTEND_FILE, 42);
        // The element exists but has no text node, so the count is 0.
        assertEquals("0", x(dom(written(p).get(Packet.META_XML)), "count(/MetaRoot/ExtendFile/text())"));
    }

    /**
     * fail throws AssertionError, which is an Error and not an Exception, so it escapes the catch
     * and the test fails when r throws nothing. Only unchecked exceptions can come out of a
     * Runnable.
     */
    private static void fails(Class<? extends Exception> type, String message, Runnable r) {
        try {
            r.run();
            fail("no " + type.getSimpleName());
        } catch (Exception e) {
            assertTrue(e.toString(), type.isInstance(e));
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void errorPaths() throws Exception {
        final Packet p = new Packet();
        final MarkPosition pos = new MarkPosition(new int[]{0});
        // A font size of 0 is rejected when the signature is added, before anything is written.
        fails(IllegalArgumentException.class, "FontSize Must be greater than 0 !", () ->
                p.signature("s", true, new SignInfo<PackEntry>("c", "p", new TextInfo("t", "f", 0f), pos)));
        // An empty password is treated the same as a missing one.
        fails(IllegalArgumentException.class, "Password is null !", () -> p.safeMask(new SafeMaskInfo<PackEntry>("")));
        char[] longPwd = new char[51];
        Arrays.fill(longPwd, 'x');
        fails(IllegalArgumentException.class, "The password contains a maximum of 50 characters !", () ->
                p.safeMask(new SafeMaskInfo<PackEntry>(new String(longPwd))));
        // An empty certificate array is rejected, just as a missing value would be.
        fails(IllegalArgumentException.class, "EncryptModeValue is null !", () -> p.safeMask(new SafeMaskInfo<PackEntry>(new PackEntry[0])));
        fails(IllegalArgumentException.class, "Invalid parameter !", () -> GetTogether.build(null));
        fails(NullPointerException.class, "name is null !", () -> p.resultEncryptProvider(null, "x"));
        // Only the message is checked here, not the exception type; the -1 in the last position is
        // what fails.
        try {
            p.secret(0, 0, 0, 1, -1);
            fail();
        } catch (Exception e) {
            assertEquals("width/height can't be less than 0", e.getMessage());
        }
        // a 50 character Pin is taken
        p.safeMask(new SafeMaskInfo<PackEntry>(new String(longPwd, 0, 50)));
    }
}
