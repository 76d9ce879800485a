package com.dorvador.ofd.custom.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AtomAgentTest extends ServerCase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AtomAgent agent() {
        // without the trailing slash, which the agent adds
        return new AtomAgent(url.substring(0, url.length() - 1));
    }

    @Test
    public void convertsSubmitsAndWritesTarget() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        agent().convert(stored(packet("a.txt", "one\ntwo", "b.txt", "three")), out, "token", true);
        assertEquals("onetwo|three", text(out.toByteArray()));

        assertTrue(agent().submit(stored(packet("a.txt", "x")), null, false).length() > 0);

        File target = new File(tmp.getRoot(), "t.ofd");
        agent().convert(packet("c.txt", "at target"), target.getPath());
        assertEquals("at target", text(Files.readAllBytes(target.toPath())));
    }

    @Test
    public void convertNoWaitCallsBackInOrder() throws Exception {
        Events e = new Events();
        agent().convertNoWait(stored(packet("a.txt", "later")), e, null, false);
        assertTrue(e.done.await(20, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("start", "open", "success", "finally"), e.events);
        assertEquals("later", text(e.out.toByteArray()));
    }

    @Test
    public void refusedPacketIsConvertException() throws Exception {
        try {
            agent().convert(notZip(), new ByteArrayOutputStream());
            fail();
        } catch (ConvertException e) {
            assertEquals(1001, ((ResultException) e.getCause()).getResult().getCode());
        }
        Events e = new Events();
        agent().convertNoWait(notZip(), e, null, false);
        assertTrue(e.done.await(20, TimeUnit.SECONDS));
        assertTrue(e.events.toString(), e.events.get(2).startsWith("failed 1001 The packet is not a readable zip"));
        assertEquals("finally", e.events.get(3));
    }

    @Test
    public void otherStatusIsIOException() throws Exception {
        try {
            new AtomAgent(url + "none/").convert(stored(packet("a.txt", "x")), new ByteArrayOutputStream());
            fail();
        } catch (ConvertException e) {
            fail(e.toString());
        } catch (IOException e) {
            assertTrue(e.getMessage().contains("No context found"));
        }
    }

    /** Counts the requests inside the permit at once: the config is read while a permit is held. */
    static class Counting implements HTTPConvertConfig {
        final int threads;
        final AtomicInteger now = new AtomicInteger(), max = new AtomicInteger();

        Counting(int threads) { this.threads = threads; }
        public int getMaxThreadCount() { return threads; }
        public int getReadTimeoutInMissecond(String url, int len) { return 60000; }
        public int getConnectTimeoutInMissecond(String url, int len) {
            max.accumulateAndGet(now.incrementAndGet(), Math::max);
            try { Thread.sleep(300); } catch (InterruptedException e) { }
            now.decrementAndGet();
            return 5000;
        }
    }

    private int concurrent(HTTPConvertConfig config, Counting counting) throws Exception {
        AtomAgent.init(config);
        ExecutorService pool = Executors.newFixedThreadPool(3);
        final CountDownLatch go = new CountDownLatch(1);
        for (int i = 0; i < 3; i++) {
            final InputStream in = stored(packet("a.txt", "x"));
            pool.execute(() -> {
                try { go.await(); agent().convert(in, new ByteArrayOutputStream()); } catch (Exception e) { }
            });
        }
        go.countDown();
        pool.shutdown();
        pool.awaitTermination(30, TimeUnit.SECONDS);
        return counting.max.getAndSet(0);
    }

    @Test
    public void initChangesPermits() throws Exception {
        Counting three = new Counting(3), one = new Counting(1);
        try {
            assertEquals(3, concurrent(three, three));
            assertEquals(1, concurrent(one, one));
            // a count of 0 keeps the permits of the last init
            Counting none = new Counting(0);
            assertEquals(1, concurrent(none, none));
        } finally {
            AtomAgent.init(new DefaultConvertConfig());
        }
    }
}
