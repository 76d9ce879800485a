/*
 * Holds one conversion task and relays its events. MQMessager calls the upload events and onTicket
 * while sending, then onStart, download with onSuccess, onFailed or onException as status messages
 * arrive. Transfer events go to tc, which falls back to cc when cc also implements
 * TransferCallback, and conversion events go to cc. Without cc, the caller's result stream is the
 * output, refusals and failures are kept for awaitFinish, and onFinally closes that stream.
 * onSuccess, onFailed and onException all end in onFinally, which acts once and opens the latch
 * awaitFinish blocks on.
 */
package com.dorvador.ofd.custom.agent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MQData implements ConvertCallback, TransferCallback {

    private static Logger log = LoggerFactory.getLogger(MQData.class);

    /**
     * Given by MQAgent. The full URL is downURL plus the ticket, e.g. ".../download?ticket=T1".
     */
    private String downURL;

    /**
     * Written by onTicket on the sending thread and read by download on the thread that delivers
     * status messages, hence volatile.
     */
    private volatile String ticket;

    /**
     * Makes onFinally act once; e.g. when cc.onSuccess throws, onSuccess still runs onFinally,
     * then MQMessager calls onException, whose onFinally returns at once.
     */
    private volatile boolean isFinal;

    private InputStream packet;

    private OutputStream result;

    private String token, ip;

    private boolean raise;

    private ConvertCallback cc;

    private TransferCallback tc;

    /**
     * One count, released only by onFinally.
     */
    private CountDownLatch latch;

    /** A failure with no ConvertCallback to take it; awaitFinish throws it. */
    private volatile IOException failure;

    MQData(InputStream packet, OutputStream result, String token, String ip, boolean raise, ConvertCallback cc, TransferCallback tc, String downURL) {
        this.packet = packet;
        this.result = result;
        this.token = token;
        this.ip = ip;
        this.raise = raise;
        this.cc = cc;
        this.tc = tc;
        this.downURL = downURL;

        // An explicit tc takes precedence over cc.
        if (this.tc == null && this.cc instanceof TransferCallback) {
            this.tc = (TransferCallback) this.cc;
        }

        this.latch = new CountDownLatch(1);
    }

    String ticket() {
        return this.ticket;
    }

    InputStream packet() {
        return this.packet;
    }


    String token() {
        return this.token;
    }

    boolean isRaise() {
        return this.raise;
    }


    String ip() {
        return this.ip;
    }

    /**
     * Download errors, and a failure opening the output, are thrown, so the caller reports them
     * instead of onSuccess.
     */
    void download() throws IOException {
        OutputStream os = null;
        try {
            os = this.openOutput();
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            throw e;
        }
        // A null output skips the download and its start/end events.
        if (os == null) {
            log.debug("Out is null, skip download...");
            return;
        }
        // Start fires only after the output opened, so a failed open fires neither start nor end.
        this.onDownloadStart();
        String url = downURL + this.ticket;
        try {
            MQHttp.doGet(url, os);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            throw e;
        } finally {
            // The output is closed and onDownloadEnd fires whether the copy succeeded or failed.
            IOUtils.closeQuietly(os);
            this.onDownloadEnd();
        }
    }

    /**
     * Throws the failure or refusal that ended the task when no ConvertCallback took it.
     */
    void awaitFinish() throws InterruptedException, IOException {
        // Waits with no timeout.
        this.latch.await();
        if (this.failure != null) {
            throw this.failure;
        }
    }

    @Override
    public void onPackStart() {
        if (this.tc != null) {
            this.tc.onPackStart();
        }
    }

    @Override
    public void onPackEnd() {
        if (this.tc != null) {
            this.tc.onPackEnd();
        }
    }

    @Override
    public void onUploadStart() {
        if (this.tc != null) {
            this.tc.onUploadStart();
        }
    }

    @Override
    public void onUploadEnd() {
        if (this.tc != null) {
            this.tc.onUploadEnd();
        }
    }

    @Override
    public void onTicket(String ticket) {
        this.ticket = ticket;
        if (this.tc != null) {
            this.tc.onTicket(ticket);
        }
    }

    @Override
    public void onDownloadStart() {
        if (this.tc != null) {
            this.tc.onDownloadStart();
        }
    }

    @Override
    public void onDownloadEnd() {
        if (this.tc != null) {
            this.tc.onDownloadEnd();
        }
    }

    @Override
    public OutputStream openOutput() throws IOException {
        if (this.cc != null) {
            // The result stream given to the constructor is ignored when cc is set.
            return this.cc.openOutput();
        }
        return this.result;
    }

    @Override
    public void onStart() {
        if (this.cc != null) {
            this.cc.onStart();
        }
    }

    @Override
    public void onSuccess() {
        try {
            if (this.cc != null) {
                this.cc.onSuccess();
            }
        } finally {
            this.onFinally();
        }
    }

    @Override
    public void onFailed(String code, String message) {
        try {
            if (this.cc != null) {
                this.cc.onFailed(code, message);
            } else {
                // The field holds an IOException, so ConvertException is one; e.g. code "1011" and
                // message "bad" give "[1011] bad".
                this.failure = new ConvertException("[" + code + "] " + message, null);
            }
        } finally {
            this.onFinally();
        }
    }

    @Override
    public void onException(Exception ex) {
        try {
            if (this.cc != null) {
                this.cc.onException(ex);
            } else {
                // An IOException is kept as is; any other exception is wrapped.
                this.failure = ex instanceof IOException ? (IOException) ex : new IOException(ex);
            }
        } finally {
            this.onFinally();
        }
    }

    @Override
    public void onFinally() {
        if (this.isFinal) {
            return;
        }
        this.isFinal = true;
        try {
            if (this.cc != null) {
                this.cc.onFinally();
            } else {
                // Without cc the caller's result stream is closed here, also after a failure.
                IOUtils.closeQuietly(this.result);
            }
        } finally {
            // Released in finally so a throwing cc.onFinally still wakes a thread in awaitFinish.
            this.latch.countDown();
        }
    }
}
