/*
 * Drives API against the engine launched from the working directory, calling signature operations
 * on a small signed OFD made by signedOfd. signedOfd writes the zip by hand: the root OFD.xml, a
 * document of three pages, and three signature files, each with an SM3 digest of one page's
 * content. The class rule folder and the shared API are made once in @BeforeClass and released in
 * @AfterClass, so every test uses the same API and engine. Methods run in name order because
 * earlier calls change what later ones see.
 */
package com.dorvador.ofd.api;

import com.dorvador.ofd.api.opt.Common;
import com.dorvador.ofd.api.opt.Signature;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;

/**
 * Runs against the stand-in engine started from api/rpc-api.properties. Order matters: the
 * first call made in this JVM leaves Range unset.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ApiTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The working directory serves as the root here, and ApiBuildTest reuses it for its good
     * builds.
     */
    static final File ROOT = new File(".");
    static File ofd, log;
    static API api;

    /**
     * Three pages; signatures: 0 Seal on page 1 (good), 1 Sign on page 3 (its page changed after
     * signing), 2 Seal (Type left out) on page 2 (good). Digests SM3, named SM3 for 0 and 1, by its
     * OID for 2.
     */
    static File signedOfd(File dir) throws Exception {
        // Every part declares the same OFD namespace.
        String ns = " xmlns:ofd=\"http://www.ofdspec.org/2016\"";
        File f = new File(dir, "signed.ofd");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
            put(z, "OFD.xml", "<ofd:OFD" + ns + "><ofd:DocBody><ofd:DocRoot>Doc_0/Document.xml</ofd:DocRoot>"
                    + "<ofd:Signatures>Doc_0/Signs/Signatures.xml</ofd:Signatures></ofd:DocBody></ofd:OFD>");
            StringBuilder pages = new StringBuilder(), sigs = new StringBuilder();
            for (int i = 0; i < 3; i++) {
                // Page IDs are 10, 11 and 12, so the PageRef "1" + page written below points at
                // the page each signature covers.
                pages.append("<ofd:Page ID=\"1").append(i).append("\" BaseLoc=\"Pages/Page_").append(i).append("/Content.xml\"/>");
                // Page 2's stored content gains " changed", so it no longer matches a digest taken
                // over "page 2".
                put(z, "Doc_0/Pages/Page_" + i + "/Content.xml", "<ofd:Page" + ns + ">page " + i + (i == 2 ? " changed" : "") + "</ofd:Page>");
            }
            put(z, "Doc_0/Document.xml", "<ofd:Document" + ns + "><ofd:Pages>" + pages + "</ofd:Pages></ofd:Document>");
            // Signature s covers page[s]: signature 0 covers page 0, signature 1 covers the
            // changed page 2, and signature 2 covers page 1.
            int[] page = {0, 2, 1};
            String[] type = {" Type=\"Seal\"", " Type=\"Sign\"", ""};
            String[] method = {"SM3", "SM3", "1.2.156.10197.1.401"};
            for (int s = 0; s < 3; s++) {
                // Signature IDs run from 1 to 3, while the tests read SignIndex values 0 to 2.
                sigs.append("<ofd:Signature ID=\"").append(s + 1).append('"').append(type[s]).append(" BaseLoc=\"Sign_").append(s).append("/Signature.xml\"/>");
                // The digest is taken over the unchanged page text, which matches the stored part
                // for pages 0 and 1 but not for page 2.
                byte[] signed = ("<ofd:Page" + ns + ">page " + page[s] + "</ofd:Page>").getBytes(StandardCharsets.UTF_8);
                put(z, "Doc_0/Signs/Sign_" + s + "/Signature.xml", "<ofd:Signature" + ns + "><ofd:SignedInfo>"
                        + "<ofd:Provider ProviderName=\"test\"/><ofd:SignatureMethod>1.2.156.10197.1.501</ofd:SignatureMethod>"
                        + "<ofd:References CheckMethod=\"" + method[s] + "\"><ofd:Reference FileRef=\"/Doc_0/Pages/Page_" + page[s] + "/Content.xml\">"
                        + "<ofd:CheckValue>" + Base64.getEncoder().encodeToString(MessageDigest.getInstance("SM3", new BouncyCastleProvider()).digest(signed))
                        + "</ofd:CheckValue></ofd:Reference></ofd:References><ofd:StampAnnot ID=\"9\" PageRef=\"1" + page[s] + "\"/>"
                        + "</ofd:SignedInfo></ofd:Signature>");
            }
            put(z, "Doc_0/Signs/Signatures.xml", "<ofd:Signatures" + ns + ">" + sigs + "</ofd:Signatures>");
        }
        return f;
    }

    private static void put(ZipOutputStream z, String name, String xml) throws Exception {
        z.putNextEntry(new ZipEntry(name));
        z.write(xml.getBytes(StandardCharsets.UTF_8));
        z.closeEntry();
    }

    @BeforeClass
    public static void build() throws Exception {
        ofd = signedOfd(tmp.getRoot());
        log = new File(tmp.getRoot(), "engine.log");
        // The level and log file passed here are what a_signInfoUnsetThenRanges later finds as
        // DEBUG lines in engine.log.
        api = API.builder().root(ROOT).input(ofd).log("DEBUG", log).build();
    }

    @AfterClass
    public static void close() {
        api.close();
    }

    private static List<Object> indexes(List<Map<String, Object>> infos) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> m : infos)
            l.add(((Number) m.get("SignIndex")).intValue());
        return l;
    }

    @Test
    public void a_signInfoUnsetThenRanges() throws Exception {
        Signature.GetSignInfo.Input in = new Signature.GetSignInfo.Input();
        // With no range set, all three signatures come back.
        assertEquals("[0, 1, 2]", indexes(api.call(Signature.GetSignInfo.OPERATE, in).getSignInfos()).toString());

        // add(0).add(2) is sent as "1,3"; the reply is expected to hold SignIndex 0 and 1, the
        // second of Type Sign.
        in.setRange(new Common.Range().add(0).add(2));
        List<Map<String, Object>> infos = api.call(Signature.GetSignInfo.OPERATE, in).getSignInfos();
        assertEquals("[0, 1]", indexes(infos).toString());
        assertEquals("Sign", infos.get(1).get("Type"));

        // ALL is written as "All" and returns all three signatures.
        in.setRange(Common.Range.ALL);
        assertEquals(3, api.call(Signature.GetSignInfo.OPERATE, in).getSignInfos().size());

        // the log settings reached the engine
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("DEBUG Invoke"));
    }

    @Test
    public void b_signCountByType() throws Exception {
        assertEquals(3, (int) api.call(Signature.GetSignCount.OPERATE, Signature.Type.All));
        assertEquals(2, (int) api.call(Signature.GetSignCount.OPERATE, Signature.Type.Seal));
        assertEquals(1, (int) api.call(Signature.GetSignCount.OPERATE, Signature.Type.Sign));
    }

    @Test
    public void c_verifyOfflineAndOnline() throws Exception {
        Signature.Verify.Input in = new Signature.Verify.Input();
        in.setRange(Common.Range.ALL);
        // Offline verification: the signature over the changed page fails and the other two pass.
        List<Signature.Verify.Output.Info> infos = api.call(Signature.Verify.OPERATE, in).getVerifyInfos();
        assertEquals(3, infos.size());
        assertEquals("OK", infos.get(0).getVerifyRet());
        assertTrue(infos.get(1).getVerifyRet().startsWith("Failed"));
        assertEquals("OK", infos.get(2).getVerifyRet());

        // add(2) is sent as "3"; with setVerifyType(true) the single result has SignIndex 1 and
        // reports an online check.
        in.setRange(new Common.Range().add(2));
        in.setVerifyType(true);
        infos = api.call(Signature.Verify.OPERATE, in).getVerifyInfos();
        assertEquals(1, infos.size());
        assertEquals(1, infos.get(0).getSignIndex());
        assertTrue(infos.get(0).getVerifyRet(), infos.get(0).getVerifyRet().contains("online"));
    }

    @Test
    public void d_originOperateRaw() throws Exception {
        // The raw call passes the JSON text through unchanged and gets the reply back as a string:
        // one Sign signature gives "1".
        assertEquals("1", api.call(new OriginOperate("signature.GetSignCount"), "{\"type\":\"Sign\"}"));
    }

    @Test
    public void e_engineErrorsReachCaller() throws Exception {
        try {
            // An unknown operation name comes back from the engine as an ApiException carrying the
            // engine's message.
            api.call(new OriginOperate("signature.Nothing"), "{}");
            fail();
        } catch (ApiException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Unknown operation"));
        }

        // a later build needs only the input; the file is opened at the first call
        API missing = API.builder().input(new File(tmp.getRoot(), "missing.ofd")).build();
        try {
            // The missing file shows up only at this first call, as an ApiException saying it
            // cannot be opened.
            missing.call(Signature.GetSignCount.OPERATE, Signature.Type.All);
            fail();
        } catch (ApiException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Cannot open"));
        }
    }

    @Test
    public void f_closeEndsTheHandle() throws Exception {
        // A second API on the same file works alongside the shared one.
        API other = API.builder().input(ofd).build();
        assertEquals(2, (int) other.call(Signature.GetSignCount.OPERATE, Signature.Type.Seal));
        other.close();
        try {
            // After close the engine rejects the handle, so the call fails with "Bad handle".
            other.call(Signature.GetSignCount.OPERATE, Signature.Type.Seal);
            fail();
        } catch (ApiException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Bad handle"));
        }
        // A second close is expected not to throw.
        other.close();
    }
}
