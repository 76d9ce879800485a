package com.dorvador.ofd.custom.agent;

import com.dorvador.ofd.custom.wrapper.PackEntry;
import com.dorvador.ofd.custom.wrapper.PackException;
import com.dorvador.ofd.custom.wrapper.Packet;
import com.dorvador.ofd.custom.wrapper.model.Pair;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.NullOutputStream;

/**
 * The base of the agents: turns a conversion packet into an OFD.
 */
public abstract class ConvertAgent implements Closeable {

    /** Runs the conversions that do not wait, and submitted ones. */
    protected final ExecutorService executor = Executors.newCachedThreadPool();

    protected static OutputStream emptyOutputStream() {
        return NullOutputStream.NULL_OUTPUT_STREAM;
    }

    public abstract String submit(InputStream packet, String token, boolean raise) throws IOException;

    public abstract void convert(InputStream packet, OutputStream result, String token, boolean raise) throws ConvertException, IOException;

    public abstract void convertNoWait(InputStream packet, ConvertCallback callback, String token, boolean raise) throws IOException;

    public void convert(InputStream packet, OutputStream result) throws ConvertException, IOException {
        convert(packet, result, null, false);
    }

    /**
     * Converts the packet into the file at target.
     */
    public void convert(Packet packet, String target) throws ConvertException, IOException {
        OutputStream out = FileUtils.openOutputStream(new File(target));
        try {
            convert(store(packet), out);
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * Converts one file: a packet is made through append and converted into result.
     * A positive width takes precedence over dpi.
     */
    public void convert(File file, float w, int dpi, OutputStream result) throws PackException, ConvertException, IOException {
        Packet packet = new Packet();
        try {
            append(packet, file, w, dpi);
            convert(store(packet), result);
        } finally {
            IOUtils.closeQuietly(packet);
        }
    }

    /**
     * Puts the file into the packet.
     */
    protected void append(Packet packet, File file, float w, int dpi) throws PackException, IOException {
        String name = file.getName();
        Pair<String, String> size = null;
        if (w > 0.0f) {
            size = new Pair<String, String>("PageWidth", String.valueOf(w));
        } else if (dpi > 0) {
            size = new Pair<String, String>("ImageDPI", String.valueOf(dpi));
        }
        packet.file(PackEntry.wrap(file), name, FilenameUtils.getExtension(name), size == null ? new Pair[0] : new Pair[] {size});
    }

    /**
     * Writes the packet to a temp file, deleted when the stream is closed.
     */
    protected DeletableInputStream store(Packet packet) throws IOException {
        File file = File.createTempFile("Packet_", ".zip");
        OutputStream os = FileUtils.openOutputStream(file);
        try {
            packet.write(os);
        } catch (IOException e) {
            // No stream is handed out to delete the file on close, so a failed write deletes it.
            IOUtils.closeQuietly(os);
            FileUtils.deleteQuietly(file);
            throw e;
        } finally {
            IOUtils.closeQuietly(os);
        }
        return new DeletableInputStream(file);
    }

    @Override
    public void close() throws IOException {
        executor.shutdown();
    }
}
