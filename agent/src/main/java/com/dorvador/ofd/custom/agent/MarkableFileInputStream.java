/*
 * Wraps a FileInputStream so that mark and reset work by saving and restoring the position of the
 * stream's FileChannel. Because reads go through the same stream that the channel belongs to,
 * moving the channel back makes the next read start at the saved byte.
 */
package com.dorvador.ofd.custom.agent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * The Class MarkableFileInputStream
 */
@SuppressWarnings("resource")
public class MarkableFileInputStream extends FilterInputStream {

    /**
     * Channel of the wrapped stream; it shares its position with that stream, so setting it here
     * moves where the next read starts.
     */
    private FileChannel fc;
    
    /** the mark position.*/
    private long mark = -1;


    /**
     * Constructs a new MarkableFileInputStream.
     * 
     * @param f
     * @throws IOException
     */
    public MarkableFileInputStream(File f) throws IOException {
        this(new FileInputStream(f));
    }


    /**
     * Constructs a new MarkableFileInputStream.
     * 
     * @param fis
     */
    public MarkableFileInputStream(FileInputStream fis) {
        super(fis);
        this.fc = fis.getChannel();
        // Marks the position at construction, so reset works even if the caller never calls mark.
        mark(0);
    }

    /** (non-Javadoc)
     * @see java.io.InputStream#markSupported()
     */
    @Override
    public boolean markSupported() {
        return true;
    }

    /** (non-Javadoc)
     * @see java.io.InputStream#mark(int)
     */
    @Override
    public synchronized void mark(@SuppressWarnings("unused") int readlimit) {
        try {
            // The read limit is ignored, so any number of bytes may be read before reset.
            mark = fc.position();
        }
        catch (IOException ex) {
            // -1 means no valid mark, which makes reset throw.
            mark = -1;
        }
    }

    /** (non-Javadoc)
     * @see java.io.InputStream#reset()
     */
    @Override
    public synchronized void reset() throws IOException {
        if (mark == -1) {
            throw new IOException("not marked");
        }
        fc.position(mark);
    }

    /** (non-Javadoc)
     * @see java.io.FilterInputStream#close()
     */
    @Override
    public void close() throws IOException {
        // Closes the channel and then the wrapped stream.
        fc.close();
        super.close();
    }
}
