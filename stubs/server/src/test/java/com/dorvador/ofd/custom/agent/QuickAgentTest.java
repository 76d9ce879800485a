package com.dorvador.ofd.custom.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

@SuppressWarnings("deprecation")
public class QuickAgentTest extends ServerCase {

    @Test
    public void submitsAndConvertsByUploadThenDownload() throws Exception {
        QuickAgent agent = new QuickAgent(url);
        assertTrue(agent.submit(stored(packet("a.txt", "x")), null, false).length() > 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        agent.convert(stored(packet("a.txt", "quick")), out, null, false);
        assertEquals("quick", text(out.toByteArray()));
    }

    @Test
    public void refusedPacketFailsAtDownload() throws Exception {
        try {
            new QuickAgent(url).convert(notZip(), new ByteArrayOutputStream());
            fail();
        } catch (ConvertException e) {
            fail(e.toString());
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("not a readable zip"));
        }
    }

    /** The stand-in serves quick/download only with the server path its upload answered. */
    @Test
    public void convertNoWaitDownloadsWithUploadsServerPath() throws Exception {
        Events e = new Events();
        new QuickAgent(url).convertNoWait(stored(packet("a.txt", "routed")), e, null, false);
        assertTrue(e.done.await(20, TimeUnit.SECONDS));
        assertEquals(e.events.toString(), "routed", text(e.out.toByteArray()));
    }
}
