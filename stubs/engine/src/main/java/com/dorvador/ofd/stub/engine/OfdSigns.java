/*
 * Stand-in for the OFD engine (see Engine): reads the signature parts of one OFD package, OFD.xml ->
 * DocBody (DocRoot, Signatures) -> Signatures.xml -> each Signature.xml, and the pages of the
 * document, and answers counts, infos and digest checks from them.
 */
package com.dorvador.ofd.stub.engine;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

final class OfdSigns {

    private final Map<String, byte[]> parts = new HashMap<>();
    private final List<Sign> signs = new ArrayList<>();

    private static final class Sign {
        String id, type, loc, provider, method, time, checkMethod;
        List<Integer> pages = new ArrayList<>();
        Map<String, String> refs = new LinkedHashMap<>();
    }

    OfdSigns(File file) throws Exception {
        try (ZipFile zip = new ZipFile(file)) {
            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                if (!e.isDirectory()) {
                    try (InputStream in = zip.getInputStream(e)) {
                        ByteArrayOutputStream bo = new ByteArrayOutputStream();
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            bo.write(buf, 0, n);
                        }
                        parts.put(resolve("", e.getName()), bo.toByteArray());
                    }
                }
            }
        }

        Element body = first(xml("OFD.xml"), "DocBody");
        String docRoot = resolve("", text(first(body, "DocRoot")));
        Map<String, Integer> pageIndex = new HashMap<>();
        NodeList pages = xml(docRoot).getElementsByTagNameNS("*", "Page");

        for (int i = 0; i < pages.getLength(); i++) {
            pageIndex.put(((Element) pages.item(i)).getAttribute("ID"), i + 1);
        }

        Element sigsRef = first(body, "Signatures");

        if (sigsRef == null) {
            return;
        }

        String sigsLoc = resolve("", text(sigsRef));
        NodeList list = xml(sigsLoc).getElementsByTagNameNS("*", "Signature");

        for (int i = 0; i < list.getLength(); i++) {
            Element s = (Element) list.item(i);
            Sign sign = new Sign();
            sign.id   = s.getAttribute("ID");
            sign.type = s.getAttribute("Type").isEmpty() ? "Seal" : s.getAttribute("Type");
            sign.loc  = resolve(dir(sigsLoc), s.getAttribute("BaseLoc"));

            Element si = first(xml(sign.loc), "SignedInfo");
            Element provider = first(si, "Provider");
            sign.provider = provider == null ? null : provider.getAttribute("ProviderName");
            sign.method = text(first(si, "SignatureMethod"));
            sign.time = text(first(si, "SignatureDateTime"));

            Element refs = first(si, "References");
            sign.checkMethod = refs == null || refs.getAttribute("CheckMethod").isEmpty() ? "MD5" : refs.getAttribute("CheckMethod");
            NodeList rl = si.getElementsByTagNameNS("*", "Reference");

            for (int r = 0; r < rl.getLength(); r++) {
                Element ref = (Element) rl.item(r);
                sign.refs.put(resolve(dir(sign.loc), ref.getAttribute("FileRef")), text(first(ref, "CheckValue")));
            }

            NodeList stamps = si.getElementsByTagNameNS("*", "StampAnnot");

            for (int a = 0; a < stamps.getLength(); a++) {
                Integer page = pageIndex.get(((Element) stamps.item(a)).getAttribute("PageRef"));

                if (page != null) {
                    sign.pages.add(page);
                }
            }

            signs.add(sign);
        }
    }

    int count(String type) {
        if (!"All".equals(type) && !"Seal".equals(type) && !"Sign".equals(type)) {
            throw new IllegalArgumentException("Unknown type " + type);
        }

        int n = 0;

        for (Sign s : signs) {
            if ("All".equals(type) || type.equals(s.type)) {
                n++;
            }
        }

        return n;
    }

    List<Map<String, Object>> infos(Set<Integer> range) {
        List<Map<String, Object>> list = new ArrayList<>();

        for (int i = 0; i < signs.size(); i++) {
            Sign s = signs.get(i);

            if (in(s, range)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("SignIndex", i);
                m.put("ID", s.id);
                m.put("Type", s.type);
                m.put("Provider", s.provider);
                m.put("SignatureMethod", s.method);
                m.put("SignatureDateTime", s.time);
                m.put("Pages", s.pages);
                list.add(m);
            }
        }

        return list;
    }

    /**
     * Checks each reference's digest against its CheckValue; the signed value itself is not
     * checked. Online requests are checked the same way and say so.
     */
    List<Map<String, Object>> verify(Set<Integer> range, boolean online) {
        List<Map<String, Object>> list = new ArrayList<>();

        for (int i = 0; i < signs.size(); i++) {
            Sign s = signs.get(i);

            if (in(s, range)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("SignIndex", i);
                m.put("VerifyRet", check(s) + (online ? " (online asked, checked offline)" : ""));
                list.add(m);
            }
        }

        return list;
    }

    private String check(Sign s) {
        if (s.refs.isEmpty()) {
            return "Failed: no references";
        }

        for (Map.Entry<String, String> ref : s.refs.entrySet()) {
            byte[] data = parts.get(ref.getKey());

            if (data == null) {
                return "Failed: missing " + ref.getKey();
            }

            try {
                String digest = Base64.getEncoder().encodeToString(MessageDigest.getInstance(s.checkMethod).digest(data));

                if (!digest.equals(ref.getValue())) {
                    return "Failed: digest differs for " + ref.getKey();
                }
            } catch (NoSuchAlgorithmException e) {
                return "Failed: unknown check method " + s.checkMethod;
            }
        }

        return "OK";
    }

    private static boolean in(Sign s, Set<Integer> range) {
        if (range == null) {
            return true;
        }

        for (Integer p : s.pages) {
            if (range.contains(p)) {
                return true;
            }
        }

        return false;
    }

    private Element xml(String name) throws Exception {
        byte[] data = parts.get(name);

        if (data == null) {
            throw new IOException("Not in the package: " + name);
        }

        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);

        return f.newDocumentBuilder().parse(new ByteArrayInputStream(data)).getDocumentElement();
    }

    private static Element first(Element e, String local) {
        NodeList l = e == null ? null : e.getElementsByTagNameNS("*", local);

        return l == null || l.getLength() == 0 ? null : (Element) l.item(0);
    }

    private static String text(Element e) {
        return e == null ? null : e.getTextContent().trim();
    }

    private static String dir(String path) {
        return path.substring(0, path.lastIndexOf('/') + 1);
    }

    /**
     * Package paths without the leading "/": absolute ones from the root, others from dir.
     */
    private static String resolve(String dir, String loc) throws Exception {
        String p = loc.startsWith("/") ? loc : "/" + dir + loc;

        return new URI(null, null, p, null).normalize().getPath().substring(1);
    }
}
