/*
 * Runs an executable file as a child process and returns its exit code, with an optional time
 * limit. execute checks the file, merges the child's stderr into stdout, and either hands each
 * output line to an Echo on a separate thread or sends the output to the null device. It then
 * waits, polling when a timeout is given, and destroys the process if it is still alive on
 * leaving. runAndWait is the form with no time limit that echoes to the debug log.
 */
package com.dorvador.ofd.nativ;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Command {
    private static Logger log = LoggerFactory.getLogger(Command.class);

    /**
     * Receives each output line of the child, already lowercased and trimmed; it is called from
     * the reading thread, not from the caller's thread.
     */
    public static interface Echo {
        void line(String line);
    }

    /**
     * Default echo used by runAndWait; its lines appear only at debug level.
     */
    public static Echo LogEcho = new Echo() {
        @Override
        public void line(String line) {
            log.debug("> {}", line);
        }
    };

    /**
     * A null args array runs the executable with no arguments. Timeout -1 means waiting with no
     * limit, and any TimeoutException is reported as an IOException.
     */
    public static int runAndWait(String exe, String... args) throws IOException {
        try {
            return execute(exe, args == null ? null : Arrays.asList(args), -1, LogEcho);
        } catch (TimeoutException e) {
            throw new IOException("Application execute interrupted");
        }
    }

    /**
     * timeout is in milliseconds, and zero or less waits until the process exits. Throws
     * FileNotFoundException if exe does not exist and IOException if it cannot be executed, before
     * anything starts. An interrupt while waiting becomes an IOException.
     */
    public static int execute(final String exe, List<String> args, long timeout, final Echo echo) throws IOException, TimeoutException {
        File file = new File(exe);
        if (!file.exists()) {
            throw new FileNotFoundException("Application not exist");
        }
        if (!file.canExecute()) {
            throw new IOException("Application can not execute");
        }
        List<String> cmd = new ArrayList<>();
        // The absolute path makes the command independent of a PATH lookup and of the working
        // folder.
        cmd.add(file.getAbsolutePath());
        if (args != null) {
            cmd.addAll(args);
        }
        ProcessBuilder pb = new ProcessBuilder(cmd);
        pb.redirectErrorStream(true);
        if (echo == null) {
            // With no echo to read it, output goes to the null device, so a full pipe cannot block
            // the child.
            pb.redirectOutput(new File(OS.isWindows() ? "NUL" : "/dev/null"));
        }
        File dir = pb.directory();
        if (dir != null) {
            log.debug("Application work at {}", dir.getAbsolutePath());
        }
        log.debug("Execute command {}", pb.command());
        final Process process = pb.start();
        try {
            if (echo != null) {
                // Output is read only when an echo is supplied; otherwise it was discarded above.
                new Thread("Echo") {
                    public void run() {
                        BufferedReader reader = null;
                        try {
                            reader = new BufferedReader(new InputStreamReader(process.getInputStream(), Charset.defaultCharset()));
                            for (String line = reader.readLine(); line != null;
                                 line = reader.readLine()) {
                                // Locale.ENGLISH keeps the lowercasing independent of the default
                                // locale, for example the dotted and dotless i of a Turkish
                                // locale.
                                line = line.toLowerCase(Locale.ENGLISH).trim();
                                echo.line(line);
                            }
                        } catch (IOException e) {
                            log.error(e.getMessage(), e);
                        } finally {
                            IOUtils.closeQuietly(reader);
                        }
                    }
                }.start();
            }
            if (timeout > 0) {
                long startTime = System.nanoTime();
                long rem = TimeUnit.MILLISECONDS.toNanos(timeout);
                // Polls exitValue, which throws while the child is still running, sleeping at most
                // 100 ms between tries. With a timeout of 250, rem is about 50 ms after roughly
                // 200 ms, so the next sleep is 51 ms; after it rem is at or below 0 and the loop
                // ends.
                do {
                    try {
                        return process.exitValue();
                    } catch (IllegalThreadStateException ex) {
                        if (rem > 0) {
                            Thread.sleep(Math.min(TimeUnit.NANOSECONDS.toMillis(rem) + 1, 100));
                        }
                    }
                    rem = TimeUnit.MILLISECONDS.toNanos(timeout) - (System.nanoTime() - startTime);
                } while (rem > 0);
            } else {
                process.waitFor();
            }
            // Reached after waitFor or after polling runs out; only the second case can still find
            // the process running.
            try {
                return process.exitValue();
            } catch (IllegalThreadStateException e) {
                log.warn(e.getMessage());
                throw new TimeoutException("Timeout but application is not exit");
            }
        } catch (InterruptedException e) {
            throw new IOException("Application execute interrupted", e);
        } finally {
            // Runs on every path, so a process still running after a timeout or interrupt is
            // killed. An exited one is left alone: destroy closes its output, which the echo
            // thread may still be reading.
            if (process.isAlive()) {
                process.destroy();
            }
        }
    }
}
