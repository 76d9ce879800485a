/*
 * Stand-in for the OFD engine (see Engine): reads the signature parts of one OFD package, OFD.xml ->
 * DocBody (DocRoot, Signatures) -> Signatures.xml -> each Signature.xml, and the pages of the
 * document, and answers counts, infos and digest checks from them. The package is read through the
 * shared stubs/ofd.
 */
package com.dorvador.ofd.stub.engine;

import com.dorvador.ofd.stub.ofd.OfdXml;
import com.dorvador.ofd.stub.ofd.OfdZip;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.dorvador.ofd.stub.ofd.OfdXml.child;
import static com.dorvador.ofd.stub.ofd.OfdXml.text;
import static com.dorvador.ofd.stub.ofd.OfdZip.path;

final class OfdSigns {

    /** digests by JDK name, by SM3 and by OID */
    private static final Provider BC = new BouncyCastleProvider();

    private final Map<String, byte[]> parts;
    private final List<Sign> signs = new ArrayList<>();

    private static final class Sign {
        String id, type, loc, provider, method, time, checkMethod;
        List<Integer> pages = new ArrayList<>();
        Map<String, String> refs = new LinkedHashMap<>();
    }

    OfdSigns(File file) throws Exception {
        parts = OfdZip.read(file);

        Element body = child(xml("OFD.xml"), "DocBody");
        String docRoot = path("", text(child(body, "DocRoot")));
        Map<String, Integer> pageIndex = new HashMap<>();
        NodeList pages = xml(docRoot).getElementsByTagNameNS("*", "Page");

        for (int i = 0; i < pages.getLength(); i++) {
            pageIndex.put(((Element) pages.item(i)).getAttribute("ID"), i + 1);
        }

        Element sigsRef = child(body, "Signatures");

        if (sigsRef == null) {
            return;
        }

        String sigsLoc = path("", text(sigsRef));
        NodeList list = xml(sigsLoc).getElementsByTagNameNS("*", "Signature");

        for (int i = 0; i < list.getLength(); i++) {
            Element s = (Element) list.item(i);
            Sign sign = new Sign();
            sign.id   = s.getAttribute("ID");
            sign.type = s.getAttribute("Type").isEmpty() ? "Seal" : s.getAttribute("Type");
            sign.loc  = path(sigsLoc, s.getAttribute("BaseLoc"));

            Element si = child(xml(sign.loc), "SignedInfo");
            Element provider = child(si, "Provider");
            sign.provider = provider == null ? null : provider.getAttribute("ProviderName");
            sign.method = text(child(si, "SignatureMethod"));
            sign.time = text(child(si, "SignatureDateTime"));

            Element refs = child(si, "References");
            sign.checkMethod = refs == null || refs.getAttribute("CheckMethod").isEmpty() ? "MD5" : refs.getAttribute("CheckMethod");
            NodeList rl = si.getElementsByTagNameNS("*", "Reference");

            for (int r = 0; r < rl.getLength(); r++) {
                Element ref = (Element) rl.item(r);
                sign.refs.put(path(sign.loc, ref.getAttribute("FileRef")), text(child(ref, "CheckValue")));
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
                String digest = Base64.getEncoder().encodeToString(MessageDigest.getInstance(s.checkMethod, BC).digest(data));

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

        return OfdXml.parse(data).getDocumentElement();
    }
}
