/*
 * Talks to one child process over a line-based JSON protocol. start asks the pool's Master for a
 * process and wraps its stdout and stdin as a UTF-8 reader and writer; labor then sends one
 * request and blocks for one reply. labor is synchronized, so concurrent callers take turns and
 * each reply pairs with the request just sent. When the pool sets a holdup limit, a shared timer
 * destroys the process if no reply comes in time; alive then turns false, and SlaverPool.take
 * starts a new slave.
 */
package com.dorvador.rpc;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One slave process. Each labor writes one request line {"method":…,"args":[…]} to the process's
 * stdin and reads one reply line from its stdout: {"value":…} (a string, a number or null) or
 * {"error":"message"}. Both are UTF-8 JSON.
 */
public class Slaver {

    private static final Gson GSON = new Gson();
    /**
     * A daemon thread, so a pending timeout never keeps the JVM running.
     */
    private static final Timer HOLDUP = new Timer("slaver-holdup", true);

    private final SlaverPool pool;

    private Process process;
    private BufferedReader in;
    private Writer out;

    public Slaver(SlaverPool pool) {
        this.pool = pool;
    }

    /**
     * Must run before labor: until it does, process is null, alive is false and labor refuses
     * every call.
     */
    void start() throws CallException {
        try {
            process = pool.master().start();
        } catch (IOException e) {
            throw new CallException("Cannot start slave: " + e.getMessage());
        }

        in  = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        out = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
    }

    boolean alive() {
        return process != null && process.isAlive();
    }

    /**
     * A string reply is returned as a String, a number as a Number whose toString is the number as
     * sent.
     */
    protected synchronized Object labor(String method, Object... args) throws CallException {
        if (!alive()) {
            throw new CallException(method + ": slave process is not running");
        }

        Map<String, Object> req = new LinkedHashMap<>();
        req.put("method", method);
        // Gson writes args as a JSON array using each value's runtime type, so labor("m", "a", 1)
        // sends {"method":"m","args":["a",1]}.
        req.put("args", args);

        String line;
        TimerTask stop = null;
        long max = pool.slaverMaxHoldupTime();

        try {
            out.write(GSON.toJson(req));
            out.write('\n');
            out.flush();

            // The timer is armed only after the request has been flushed, so the limit covers
            // waiting for the reply, not the write.
            if (max > 0) {
                stop = new TimerTask() {
                    @Override
                    public void run() {
                        process.destroy();
                    }
                };
                HOLDUP.schedule(stop, max);
            }

            line = in.readLine();
        } catch (IOException e) {
            throw new CallException(method + ": " + e.getMessage());
        } finally {
            if (stop != null) {
                // Cancelled whether the read succeeded or failed, so a late timer cannot kill a
                // process that has already answered.
                stop.cancel();
            }
        }

        if (line == null) {
            throw new CallException(method + ": slave process ended without reply");
        }

        JsonObject reply = GSON.fromJson(line, JsonObject.class);

        if (reply.has("error")) {
            throw new CallException(reply.get("error").getAsString());
        }

        JsonElement v = reply.get("value");

        if (v == null || v.isJsonNull()) {
            return null;
        }

        JsonPrimitive p = v.getAsJsonPrimitive();

        // Gson keeps parsed numbers as lazily parsed digits, so a reply of 1 comes back printing
        // "1" rather than "1.0".
        return p.isNumber() ? p.getAsNumber() : p.getAsString();
    }
}
