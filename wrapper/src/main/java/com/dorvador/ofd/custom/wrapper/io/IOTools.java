/*
 * Thin Commons IO wrappers: copy between streams and close while swallowing IOException.
 */
package com.dorvador.ofd.custom.wrapper.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public final class IOTools {

    private IOTools() {
    }

    /**
     * Neither stream is closed, and the byte count is a long, so copies above 2 GB are counted.
     */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        return IOUtils.copyLarge(in, out);
    }

    public static void closeQuietly(Closeable c) {
        IOUtils.closeQuietly(c);
    }
}
