package com.dorvador.rpc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Holds the base folder and the properties loaded from it, and starts slave processes from them.
 * The key "command" names the program and its arguments, split at white space; it runs in the base
 * folder, so relative paths in it are taken from there.
 */
public class Master {

    private File base;
    private Properties props = new Properties();

    void base(File dir) {
        this.base = dir;
    }

    /**
     * Reads the named properties file from the base folder; it replaces what an earlier load read.
     */
    public void load(String name) throws IOException {
        Properties p = new Properties();

        try (Reader r = new InputStreamReader(new FileInputStream(new File(base, name)), StandardCharsets.UTF_8)) {
            p.load(r);
        }

        props = p;
    }

    /**
     * The slave's stderr goes to this process's stderr; stdin and stdout carry the calls.
     */
    Process start() throws IOException {
        String cmd = props.getProperty("command", "").trim();

        if (cmd.isEmpty()) {
            throw new IOException("No command to start a slave, is the properties file loaded?");
        }

        return new ProcessBuilder(cmd.split("\\s+"))
                .directory(base)
                .redirectError(ProcessBuilder.Redirect.INHERIT)
                .start();
    }
}
