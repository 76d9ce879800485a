/*
 * Stand-in for the office parser's entry point (ralleza.office.parser.ParseInvoker); not the real parser.
 * It reads the packet's FileRoot document and writes a plain OFD: one page per component file, a text
 * file's lines as the page's text, any other file a page that names it. The OFD's parts are written
 * through the shared stubs/ofd.
 */
package ralleza.office.parser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.dorvador.ofd.stub.ofd.OfdXml;
import com.dorvador.ofd.stub.ofd.OfdZip;

import ralleza.convert.ParseCode;

public final class ParseInvoker {

    private static final String NS = "http://www.ofdspec.org/2016";
    private static final float PAGE_W = 210, PAGE_H = 297, MARGIN = 20, LINE = 6, FONT = 4.2333f;

    private ParseInvoker() {
    }

    /**
     * Writes the OFD of the packet to result (left open). Returns false when the packet names no file.
     */
    public static boolean call(String uid, File packet, OutputStream result) throws ParseException, IOException {
        ZipFile zip;
        try {
            zip = new ZipFile(packet);
        } catch (IOException e) {
            throw new ParseException(ParseCode.BAD_PACKET, packet.getName());
        }
        List<List<String>> pages = new ArrayList<>();
        try {
            NodeList components = fileRoot(zip).getElementsByTagName("Component");
            for (int i = 0; i < components.getLength(); i++) {
                Element file = OfdXml.child((Element) components.item(i), "File", "Data");
                Element loc = OfdXml.child(file, "FileLoc");
                if (loc == null || loc.getTextContent().trim().isEmpty()) {
                    continue;
                }
                String where = loc.getTextContent().trim();
                byte[] data = read(zip, where);
                String format = file.getAttribute("Format");
                if (format.isEmpty()) {
                    format = where.substring(where.lastIndexOf('.') + 1);
                }
                List<String> lines = new ArrayList<>();
                if ("txt".equalsIgnoreCase(format) || "text".equalsIgnoreCase(format)) {
                    for (String line : new String(data, StandardCharsets.UTF_8).split("\r?\n")) {
                        lines.add(line);
                    }
                } else {
                    String title = file.getAttribute("Title");
                    lines.add(title.isEmpty() ? where.substring(where.lastIndexOf('/') + 1) : title);
                }
                pages.add(lines);
            }
        } finally {
            zip.close();
        }
        if (pages.isEmpty()) {
            return false;
        }
        writeOFD(uid, pages, result);
        return true;
    }

    private static Element fileRoot(ZipFile zip) throws ParseException, IOException {
        Enumeration<? extends ZipEntry> en = zip.entries();
        while (en.hasMoreElements()) {
            ZipEntry e = en.nextElement();
            if (e.isDirectory() || !e.getName().toLowerCase().endsWith(".xml")) {
                continue;
            }
            try (InputStream is = zip.getInputStream(e)) {
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getDocumentElement();
                if ("FileRoot".equals(root.getNodeName())) {
                    return root;
                }
            } catch (Exception ex) {
                // not an XML document: look further
            }
        }
        throw new ParseException(ParseCode.NO_FILE_ROOT);
    }

    /** A location is an entry of the packet (also as scheme://entry) or a file: URI. */
    private static byte[] read(ZipFile zip, String where) throws ParseException, IOException {
        ZipEntry e = zip.getEntry(where);
        int scheme = where.indexOf("://");
        if (e == null && scheme > 0) {
            e = zip.getEntry(where.substring(scheme + 3));
        }
        if (e != null) {
            try (InputStream is = zip.getInputStream(e)) {
                return OfdZip.read(is);
            }
        }
        if (where.startsWith("file:")) {
            File f = new File(URI.create(where));
            if (f.isFile()) {
                return Files.readAllBytes(f.toPath());
            }
        }
        throw new ParseException(ParseCode.FILE_NOT_FOUND, where);
    }

    private static void writeOFD(String uid, List<List<String>> pages, OutputStream result) throws IOException {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int id = 1;
        Document ofd = OfdXml.newPart(NS, "OFD");
        ofd.getDocumentElement().setAttribute("Version", "1.0");
        ofd.getDocumentElement().setAttribute("DocType", "OFD");
        Element body = add(ofd.getDocumentElement(), "DocBody", null);
        Element info = add(body, "DocInfo", null);
        add(info, "DocID", uid);
        add(info, "CreationDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        add(body, "DocRoot", "Doc_0/Document.xml");
        parts.put("OFD.xml", OfdXml.bytes(ofd));

        Document res = OfdXml.newPart(NS, "Res");
        res.getDocumentElement().setAttribute("BaseLoc", "Res");
        Element font = add(add(res.getDocumentElement(), "Fonts", null), "Font", null);
        int fontId = id++;
        font.setAttribute("ID", String.valueOf(fontId));
        font.setAttribute("FontName", "SimSun");
        parts.put("Doc_0/PublicRes.xml", OfdXml.bytes(res));

        Document doc = OfdXml.newPart(NS, "Document");
        Element common = add(doc.getDocumentElement(), "CommonData", null);
        Element maxId = add(common, "MaxUnitID", null);
        add(add(common, "PageArea", null), "PhysicalBox", "0 0 " + PAGE_W + " " + PAGE_H);
        add(common, "PublicRes", "PublicRes.xml");
        Element list = add(doc.getDocumentElement(), "Pages", null);
        for (int p = 0; p < pages.size(); p++) {
            Element page = add(list, "Page", null);
            page.setAttribute("ID", String.valueOf(id++));
            page.setAttribute("BaseLoc", "Pages/Page_" + p + "/Content.xml");

            Document content = OfdXml.newPart(NS, "Page");
            Element layer = add(add(content.getDocumentElement(), "Content", null), "Layer", null);
            layer.setAttribute("ID", String.valueOf(id++));
            List<String> lines = pages.get(p);
            for (int l = 0; l < lines.size(); l++) {
                Element text = add(layer, "TextObject", null);
                text.setAttribute("ID", String.valueOf(id++));
                text.setAttribute("Boundary", MARGIN + " " + (MARGIN + l * LINE) + " " + (PAGE_W - 2 * MARGIN) + " " + LINE);
                text.setAttribute("Font", String.valueOf(fontId));
                text.setAttribute("Size", String.valueOf(FONT));
                Element code = add(text, "TextCode", lines.get(l));
                code.setAttribute("X", "0");
                code.setAttribute("Y", String.valueOf(FONT));
            }
            parts.put("Doc_0/Pages/Page_" + p + "/Content.xml", OfdXml.bytes(content));
        }
        maxId.setTextContent(String.valueOf(id - 1));
        parts.put("Doc_0/Document.xml", OfdXml.bytes(doc));
        OfdZip.write(parts, result);
    }

    /** A new element in the parent's namespace (all are ofd:), with text unless null. */
    private static Element add(Element parent, String name, String text) {
        Element e = OfdXml.add(parent, name);
        if (text != null) {
            e.setTextContent(text);
        }
        return e;
    }
}
