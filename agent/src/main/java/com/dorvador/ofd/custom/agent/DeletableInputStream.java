/*
 * ConvertAgent.store hands out this stream over its temp packet zip, so whoever closes the stream
 * ends that file's life.
 */
package com.dorvador.ofd.custom.agent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Reads a file and deletes it when closed.
 */
public class DeletableInputStream extends FileInputStream {

    private final File file;

    public DeletableInputStream(File file) throws FileNotFoundException {
        super(file);
        this.file = file;
    }

    /**
     * Exposes the path so callers can check afterwards that the file is gone.
     */
    public File file() {
        return file;
    }

    @Override
    public void close() throws IOException {
        try {
            super.close();
        } finally {
            // Runs even when super.close throws, and deleteQuietly swallows its own errors.
            FileUtils.deleteQuietly(file);
        }
    }
}
