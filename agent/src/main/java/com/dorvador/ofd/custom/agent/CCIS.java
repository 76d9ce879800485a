/*
 * Subclasses supply onClose, and close runs it after the wrapped stream is closed, even when that
 * close throws.
 */
package com.dorvador.ofd.custom.agent;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream that calls onClose() when it is closed.
 */
public abstract class CCIS extends FilterInputStream {

    public CCIS(InputStream in) {
        super(in);
    }

    public abstract void onClose();

    @Override
    public void close() throws IOException {
        try {
            super.close();
        } finally {
            // If onClose throws here, its exception replaces any exception thrown by super.close.
            onClose();
        }
    }
}
