/*
 * Wraps an input stream so that it closes itself once a read reports end of stream. After closing,
 * the wrapped stream is swapped for a closed placeholder, so later reads report end of stream
 * instead of touching the released source.
 */
package com.dorvador.ofd.custom.wrapper.io;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.input.ClosedInputStream;
import org.apache.commons.io.input.ProxyInputStream;

public class AutoCloseInputStream extends ProxyInputStream {

    public AutoCloseInputStream(InputStream in) {
        super(in);
    }

    @Override
    public void close() throws IOException {
        in.close();
        in = ClosedInputStream.CLOSED_INPUT_STREAM;
    }

    /**
     * ProxyInputStream calls this after each read with the count that read returned, and -1 marks
     * end of stream.
     */
    @Override
    protected void afterRead(int n) throws IOException {
        if (n == -1) {
            this.close();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        this.close();
        super.finalize();
    }
}
