/*
 * Exercises StandaloneAgent end to end. Packets are built with Packet and ConvertAgent.store,
 * converted, and the resulting OFD zip is read back page by page to check each page's text. The
 * tests cover the blocking convert overloads, how append handles width, dpi and failures, and
 * refused packets surfacing as ConvertException with the parser's code. They also cover the event
 * order of convertNoWait, submit followed by close, and the helpers DefaultConvertConfig and
 * MarkableFileInputStream. JUnit builds a new instance for each test, so every test gets its own
 * agent and temp folder, and @After closes that agent.
 */
package com.dorvador.ofd.custom.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorvador.ofd.custom.wrapper.PackEntry;
import com.dorvador.ofd.custom.wrapper.PackException;
import com.dorvador.ofd.custom.wrapper.Packet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ralleza.convert.ParseCode;
import ralleza.office.parser.ParseException;

public class StandaloneAgentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final StandaloneAgent agent = new StandaloneAgent();

    @After
    public void close() throws IOException {
        agent.close();
    }

    /**
     * TemporaryFolder.newFile fails if the name already exists, so each name is used only once per
     * test.
     */
    private File text(String name, String content) throws IOException {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** The text of each page of an OFD, in page order. */
    static List<String> pages(byte[] ofd) throws IOException {
        // A TreeMap keyed by the numeric page index keeps real page order: Page_10 follows Page_2,
        // whereas string order would put it after Page_1.
        TreeMap<Integer, String> pages = new TreeMap<>();
        ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(ofd));
        // One matcher is reused through reset for every entry name; it matches only the page
        // content files of Doc_0.
        Matcher name = Pattern.compile("Doc_0/Pages/Page_(\\d+)/Content.xml").matcher("");
        for (ZipEntry e; (e = zis.getNextEntry()) != null; ) {
            if (name.reset(e.getName()).matches()) {
                // Captures the text between each TextCode start tag and the next '<', so escaped
                // entities stay as written, e.g. &lt;line&gt;.
                Matcher m = Pattern.compile("<ofd:TextCode[^>]*>([^<]*)<").matcher(new String(IOUtils.toByteArray(zis), StandardCharsets.UTF_8));
                StringBuilder sb = new StringBuilder();
                while (m.find()) sb.append(sb.length() > 0 ? "|" : "").append(m.group(1));
                pages.put(Integer.valueOf(name.group(1)), sb.toString());
            }
        }
        return new ArrayList<>(pages.values());
    }

    /**
     * Packs every file under its own name with extension txt; store returns a
     * DeletableInputStream, which the first test relies on when it casts.
     */
    private InputStream packet(File... files) throws IOException {
        Packet p = new Packet();
        for (File f : files) p.file(PackEntry.wrap(f), f.getName(), "txt");
        return agent.store(p);
    }

    /**
     * Builds an in-memory zip with a single entry, used to hand the agent packets whose content
     * the parser refuses.
     */
    private InputStream zip(String name, String content) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        java.util.zip.ZipOutputStream zos = new java.util.zip.ZipOutputStream(bos);
        zos.putNextEntry(new ZipEntry(name));
        zos.write(content.getBytes(StandardCharsets.UTF_8));
        zos.close();
        return new ByteArrayInputStream(bos.toByteArray());
    }

    @Test
    public void convertsPacketStreamIntoOnePagePerFile() throws Exception {
        // "second <line>" checks that markup characters reach the OFD escaped, and the two files
        // must come out as two pages.
        DeletableInputStream in = (DeletableInputStream) packet(text("a.txt", "first line\nsecond <line>"), text("b.txt", "other"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        agent.convert(in, out, "token", false);
        assertEquals(2, pages(out.toByteArray()).size());
        assertEquals("first line|second &lt;line&gt;", pages(out.toByteArray()).get(0));
        assertEquals("other", pages(out.toByteArray()).get(1));
        // Converting consumes and closes the packet stream, which deletes its temp zip.
        assertFalse("the stored packet is deleted", in.file().exists());

        // a packet from a plain stream, and the Packet form into a target file
        Packet p = new Packet();
        // A packet entry can come from a plain stream as well as from a file.
        p.file(PackEntry.wrap(new ByteArrayInputStream("x".getBytes())), "x.txt", "txt");
        // The out folder does not exist yet; FileUtils.openOutputStream in convert(Packet, String)
        // creates missing parent folders.
        File target = new File(tmp.getRoot(), "out/x.ofd");
        agent.convert(p, target.getPath());
        assertEquals("[x]", pages(Files.readAllBytes(target.toPath())).toString());
    }

    @Test
    public void convertsFileThroughAppendByItsUri() throws Exception {
        File f = text("note.txt", "hello");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Width 100 is positive, so append adds only PageWidth and the dpi argument is not used.
        agent.convert(f, 100f, 0, out);
        assertEquals("[hello]", pages(out.toByteArray()).toString());
        out = new ByteArrayOutputStream();
        // With width 0 and dpi 96, append adds ImageDPI=96; the empty png is expected to yield one
        // page showing its file name.
        agent.convert(tmp.newFile("photo.png"), 0f, 96, out);
        assertEquals("[photo.png]", pages(out.toByteArray()).toString());
    }

    @Test
    public void appendRefusesMissingFileAndFileWithoutExtension() throws Exception {
        try {
            // A file that does not exist is expected to surface as FileNotFoundException whose
            // message ends with its name.
            agent.convert(new File(tmp.getRoot(), "missing.txt"), 0f, 0, new ByteArrayOutputStream());
            fail();
        } catch (FileNotFoundException e) {
            assertTrue(e.getMessage().endsWith("missing.txt"));
        }
        try {
            // FilenameUtils.getExtension gives an empty extension for README, and the packet
            // refuses it with a PackException naming the file.
            agent.convert(tmp.newFile("README"), 0f, 0, new ByteArrayOutputStream());
            fail();
        } catch (PackException e) {
            assertTrue(e.getMessage().contains("README"));
        }
    }

    @Test
    public void refusedPacketsRaiseConvertException() throws Exception {
        try {
            // The ConvertException carries the parser's ParseException as its cause, so the
            // parser's code 1002 can be read from it.
            agent.convert(zip("main.xml", "<Other/>"), new ByteArrayOutputStream(), null, false);
            fail();
        } catch (ConvertException e) {
            assertEquals(1002, ((ParseException) e.getCause()).getCode());
        }
        try {
            // the parser finds no file to convert
            agent.convert(zip("main.xml", "<FileRoot/>"), new ByteArrayOutputStream());
            fail();
        } catch (ConvertException e) {
            assertEquals(ParseCode.UNKOWN.code(), ((ParseException) e.getCause()).getCode());
        }
    }

    /** Records the events of one conversion that does not wait. */
    static class Events implements ConvertCallback {
        final StringBuilder log = new StringBuilder();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        /**
         * Counted down only in onFinally, so await returns once the last event has been logged;
         * the latch also makes the worker's writes to log visible to the test thread.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * When set, openOutput throws it, so the test can check that an output failure arrives
         * through onException.
         */
        IOException openFails;

        public OutputStream openOutput() throws IOException {
            if (openFails != null) throw openFails;
            return out;
        }

        public void onStart() { log.append("start "); }

        public void onSuccess() { log.append("success "); }

        public void onFailed(String code, String message) { log.append("failed ").append(code).append(' '); }

        public void onException(Exception ex) { log.append("exception ").append(ex.getMessage()).append(' '); }

        public void onFinally() { log.append("finally"); done.countDown(); }

        String await() throws InterruptedException {
            // Waits at most 30 seconds, so a conversion that never reaches onFinally fails the
            // test instead of hanging it.
            assertTrue(done.await(30, TimeUnit.SECONDS));
            return log.toString();
        }
    }

    @Test
    public void convertNoWaitReportsEachOutcomeThenFinally() throws Exception {
        Events ok = new Events();
        // convertNoWait returns before the conversion ends, so the log and output are read only
        // after await.
        agent.convertNoWait(packet(text("a.txt", "page text")), ok, null, false);
        assertEquals("start success finally", ok.await());
        assertEquals("[page text]", pages(ok.out.toByteArray()).toString());

        Events refused = new Events();
        agent.convertNoWait(zip("main.xml", "<Other/>"), refused, null, false);
        // A refused parse reports the numeric code as onFailed's code string, and onSuccess is not
        // called.
        assertEquals("start failed 1002 finally", refused.await());

        Events unknown = new Events();
        agent.convertNoWait(zip("main.xml", "<FileRoot/>"), unknown, null, false);
        // For ParseCode.UNKOWN the summary text, not the number, is expected as the failure code.
        assertEquals("start failed " + ParseCode.UNKOWN.summary() + " finally", unknown.await());

        Events broken = new Events();
        broken.openFails = new IOException("no output");
        agent.convertNoWait(packet(text("b.txt", "b")), broken, null, false);
        // When openOutput fails, onStart is never logged; the expected order is onException, then
        // onFinally.
        assertEquals("exception no output finally", broken.await());
    }

    @Test
    public void submitReturnsTicketAndCloseLetsStartedWorkFinish() throws Exception {
        // submit is expected to return a non-empty ticket.
        String ticket = agent.submit(packet(text("a.txt", "a")), null, false);
        assertTrue(ticket != null && ticket.length() > 0);
        Events ev = new Events();
        agent.convertNoWait(packet(text("b.txt", "b")), ev, null, false);
        // close comes while the no-wait conversion may still be running; ExecutorService.shutdown
        // still runs tasks already submitted, so the events end in success.
        agent.close();
        assertEquals("start success finally", ev.await());
    }

    @Test
    public void defaultConvertConfigReadsClasspathPropertiesWithDefaults() throws Exception {
        DefaultConvertConfig c = new DefaultConvertConfig();
        // Neither timeout equals the default passed as the second argument, so these values come
        // from the configuration read from the classpath.
        assertEquals(4000, c.getConnectTimeoutInMissecond("http://127.0.0.1/", -1));
        assertEquals(120000, c.getReadTimeoutInMissecond("http://127.0.0.1/", 10));
        assertEquals(10, c.getMaxThreadCount());
        // load with a null or missing resource name gives an empty result rather than throwing.
        assertTrue(DefaultConvertConfig.load(DefaultConvertConfig.class, null).isEmpty());
        assertTrue(DefaultConvertConfig.load(DefaultConvertConfig.class, "/missing.properties").isEmpty());
    }

    @Test
    public void markableFileInputStreamResetsToMarkOrStart() throws Exception {
        MarkableFileInputStream in = new MarkableFileInputStream(text("m.txt", "abcdef"));
        try {
            assertTrue(in.markSupported());
            assertEquals('a', in.read());
            // No mark has been set yet, so reset goes back to the start of the file.
            in.reset();
            assertEquals('a', in.read());
            assertEquals('b', in.read());
            in.mark(0);
            assertEquals('c', in.read());
            assertEquals('d', in.read());
            // The readlimit of 0 given to mark does not stop reset from returning to 'c' after two
            // more reads.
            in.reset();
            assertEquals('c', in.read());
        } finally {
            in.close();
        }
    }
}
