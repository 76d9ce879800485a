package com.dorvador.ofd.custom.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.activemq.blob.BlobTransferPolicy;
import org.apache.activemq.command.ActiveMQBlobMessage;
import org.apache.activemq.command.MessageId;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class MQAgentTest extends ServerCase {

    private final MQAgent agent = new MQAgent(url);

    @After
    public void close() throws IOException {
        agent.close();
    }

    /** A status the agent drops would leave its waits open. */
    @Rule
    public Timeout timeout = Timeout.seconds(60);

    @Test
    public void convertBlocksUntilWritten() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        agent.convert(stored(packet("a.txt", "by mq", "b.txt", "two")), out, "token", true);
        assertEquals("by mq|two", text(out.toByteArray()));
    }

    @Test
    public void convertNoWaitReportsTransferAndConvertEvents() throws Exception {
        TransferEvents e = new TransferEvents();
        agent.convertNoWait(stored(packet("a.txt", "events")), e, null, false);
        assertTrue(e.done.await(20, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("upload", "uploaded", "ticket", "start", "open", "download", "downloaded", "success", "finally"), e.events);
        assertEquals("events", text(e.out.toByteArray()));
    }

    @Test
    public void submitReturnsTicketAndRefusalReachesOnFailed() throws Exception {
        assertTrue(agent.submit(stored(packet("a.txt", "x")), null, false).length() > 0);
        Events e = new Events();
        agent.convertNoWait(notZip(), e, null, false);
        assertTrue(e.done.await(20, TimeUnit.SECONDS));
        assertEquals("start", e.events.get(0));
        assertTrue(e.events.toString(), e.events.get(1).startsWith("failed 1001 The packet is not a readable zip"));
    }

    @Test
    public void closedAgentConvertsNoMore() throws Exception {
        agent.close();
        try {
            agent.convert(stored(packet("a.txt", "x")), new ByteArrayOutputStream());
            fail();
        } catch (IOException e) {
            assertTrue(e.getCause() instanceof javax.jms.JMSException);
        }
    }

    static void pause() {
        try { Thread.sleep(1500); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    /** The statuses come (500 ms after the reply) while a slow onTicket still runs. */
    @Test
    public void statusBeforeTicketIsFiledReachesCallback() throws Exception {
        TransferEvents e = new TransferEvents() {
            public void onTicket(String ticket) { super.onTicket(ticket); pause(); }
        };
        agent.convertNoWait(stored(packet("a.txt", "late")), e, null, false);
        assertTrue(e.events.toString(), e.done.await(20, TimeUnit.SECONDS));
        assertEquals("late", text(e.out.toByteArray()));
    }

    /** MQTask calls onUploadEnd again after the reply, before it sets the ticket. */
    @Test
    public void taskGetsStatusThatCameBeforeItsTicket() throws Exception {
        Map<?, ?> info = new Gson().fromJson(MQHttp.doGet(url + "mq/info", null), Map.class);
        MQConnector c = new MQConnector((String) info.get("Broker.URL"), null, null, (String) info.get("FS.URL"));
        MQTask task = new MQTask(c, url, null);
        TransferEvents e = new TransferEvents() {
            public void onUploadEnd() { super.onUploadEnd(); pause(); }
        };
        try {
            task.convert(true, stored(packet("a.txt", "task")), e, null, false);
            assertEquals("task", text(e.out.toByteArray()));
        } finally {
            task.close();
            c.dispose();
        }
    }

    @Test
    public void unreachableServerFailsConstruction() throws Exception {
        ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        s.close();
        try {
            new MQAgent("http://127.0.0.1:" + s.getLocalPort() + "/");
            fail();
        } catch (UncheckedIOException e) {
            assertTrue(e.getCause().toString(), e.getCause() instanceof java.net.ConnectException);
        }
    }

    @Test
    public void failedBlobUploadIsAnError() throws Exception {
        BlobTransferPolicy p = new BlobTransferPolicy();
        p.setDefaultUploadUrl(url + "none/");
        ActiveMQBlobMessage m = new ActiveMQBlobMessage();
        m.setMessageId(new MessageId("ID:test-1:1:1:1"));
        try {
            new MQUploader(p).uploadStream(m, notZip());
            fail();
        } catch (IOException e) {
            assertTrue(e.toString(), e.getMessage().contains("404") || e.getMessage().contains("Not Found"));
        }
    }

    @Test
    public void convertRaisesRefusalAndFailedWrite() throws Exception {
        try {
            agent.convert(notZip(), new ByteArrayOutputStream());
            fail();
        } catch (ConvertException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("1001"));
        }
        OutputStream full = new OutputStream() {
            public void write(int b) throws IOException { throw new IOException("disk full"); }
        };
        try {
            agent.convert(stored(packet("a.txt", "x")), full);
            fail();
        } catch (IOException e) {
            assertEquals("disk full", e.getMessage());
        }
    }
}
