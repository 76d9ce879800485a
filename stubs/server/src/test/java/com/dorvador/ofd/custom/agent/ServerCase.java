package com.dorvador.ofd.custom.agent;

import com.dorvador.ofd.custom.agent.callback.EmptyTransferCallback;
import com.dorvador.ofd.custom.wrapper.PackEntry;
import com.dorvador.ofd.custom.wrapper.Packet;
import com.dorvador.ofd.stub.server.ConvertServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Starts the stand-in conversion server on free loopback ports for the agents' tests, or uses the
 * one already running at the base URL given as -Dstub.server.url.
 */
public abstract class ServerCase {

    static ConvertServer server;

    static String url = System.getProperty("stub.server.url");

    @BeforeClass
    public static void start() throws Exception {
        if (System.getProperty("stub.server.url") == null) {
            server = new ConvertServer(0, 0);
            url = server.url();
        }
    }

    @AfterClass
    public static void stop() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    /** A packet of text files given as name, content pairs. */
    static Packet packet(String... files) {
        Packet p = new Packet();
        for (int i = 0; i < files.length; i += 2) {
            p.file(PackEntry.wrap(new ByteArrayInputStream(files[i + 1].getBytes(StandardCharsets.UTF_8))), files[i], "txt");
        }
        return p;
    }

    static InputStream stored(Packet p) throws IOException {
        return new StandaloneAgent().store(p);
    }

    static InputStream notZip() {
        return new ByteArrayInputStream("not a zip".getBytes(StandardCharsets.UTF_8));
    }

    /** The texts of an OFD's pages, "|" between pages. */
    static String text(byte[] ofd) throws IOException {
        StringBuilder sb = new StringBuilder();
        ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(ofd));
        for (ZipEntry e; (e = zis.getNextEntry()) != null; ) {
            if (e.getName().endsWith("Content.xml")) {
                Matcher m = Pattern.compile("<ofd:TextCode[^>]*>([^<]*)<").matcher(new String(IOUtils.toByteArray(zis), StandardCharsets.UTF_8));
                sb.append(sb.length() > 0 ? "|" : "");
                while (m.find()) sb.append(m.group(1));
            }
        }
        return sb.toString();
    }

    /** Records the callback's events in order; done counts down at onFinally. */
    static class Events extends EmptyTransferCallback implements ConvertCallback {
        final List<String> events = new CopyOnWriteArrayList<String>();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final CountDownLatch done = new CountDownLatch(1);

        public OutputStream openOutput() { events.add("open"); return out; }
        public void onStart() { events.add("start"); }
        public void onSuccess() { events.add("success"); }
        public void onFailed(String code, String message) { events.add("failed " + code + " " + message); }
        public void onException(Exception ex) { events.add("exception " + ex); }
        public void onFinally() { events.add("finally"); done.countDown(); }
    }

    /** Events that also records the transfer events MQData hands to a TransferCallback. */
    static class TransferEvents extends Events {
        public void onUploadStart() { events.add("upload"); }
        public void onUploadEnd() { events.add("uploaded"); }
        public void onTicket(String ticket) { events.add("ticket"); }
        public void onDownloadStart() { events.add("download"); }
        public void onDownloadEnd() { events.add("downloaded"); }
    }
}
