package com.dorvador.ofd.custom.wrapper;

import com.dorvador.ofd.custom.wrapper.io.IOTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

/**
 * Content for a Packet: a stream or a file whose bytes go into the packet, or a URI that is only
 * referred to. A null input wraps to null.
 */
public class PackEntry {
    private final InputStream in;
    private final File file;
    private final URI uri;

    private PackEntry(InputStream in, File file, URI uri) {
        this.in = in;
        this.file = file;
        this.uri = uri;
    }

    public static PackEntry wrap(InputStream in) {
        return in == null ? null : new PackEntry(in, null, null);
    }

    public static PackEntry wrap(File file) {
        return file == null ? null : new PackEntry(null, file, null);
    }

    static PackEntry wrap(URI uri) {
        return uri == null ? null : new PackEntry(null, null, uri);
    }

    URI uri() {
        return uri;
    }

    InputStream open() throws IOException {
        return file != null ? new FileInputStream(file) : in;
    }

    void close() {
        IOTools.closeQuietly(in);
    }
}
