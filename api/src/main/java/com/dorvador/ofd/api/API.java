/*
 * Gives callers one handle per input document over a shared remote worker. The Builder launches
 * the RPC launcher once per JVM, takes one ApiSlaver from the "api" pool and initialises it with
 * the optional Config. Each API it builds binds that slaver to one file. call opens the file
 * remotely on first use, turns the Operate input into JSON (or passes it raw for OriginOperate),
 * invokes the named command and decodes the reply into the operate's output type. close releases
 * the remote document id.
 */
package com.dorvador.ofd.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorvador.ofd.api.opt.Common;
import com.dorvador.ofd.api.opt.TAF;
import com.dorvador.ofd.api.rpc.ApiPool;
import com.dorvador.ofd.api.rpc.ApiSlaver;
import com.dorvador.rpc.CallException;
import com.dorvador.rpc.Launcher;

import java.io.Closeable;
import java.io.File;

public final class API implements Closeable {

    private static Gson gson;

    static {
        // Range registers its adapter in TAF when first initialised; do it before Gson can cache
        // its own adapter for Range (from an input whose Range is unset).
        Common.Range.ALL.getClass();

        // Nulls are serialised, so unset input fields such as a Range reach the remote side as
        // explicit nulls; TAF supplies the per-type adapters that operates and Range register.
        gson = new GsonBuilder()
                .serializeNulls()
                .registerTypeAdapterFactory(TAF.instance())
                .create();
    }

    private final File file;
    private final ApiSlaver slaver;

    /**
     * Remote document handle from open; while it stays at or below zero, each call tries open
     * again before invoking.
     */
    private int id;

    private API(File file, ApiSlaver slaver) {
        this.file   = file;
        this.slaver = slaver;
    }

    private void open() throws CallException {
        id = slaver.open(file.getAbsolutePath());
    }

    /**
     * Synchronized so the lazy open and the invoke that reads id do not interleave between
     * threads. Failures from open, serialisation, the remote call or decoding are all rethrown as
     * ApiException with only the message.
     */
    public synchronized <I, O> O call(Operate<I, O> opt, I input) throws ApiException {
        if (id <= 0) {
            try {
                open();
            } catch (CallException e) {
                throw new ApiException(e.getMessage());
            }
        }

        try {
            String name = opt.name();
            String param = null;

            if (input != null) {
                if (opt instanceof OriginOperate)
                    param = (String) input;
                else
                    param = gson.toJson(input);
            }

            Object ret = slaver.invoke(id, name, param);

            if (ret == null)
                return null;
            else {
                String v = ApiSlaver.toString(ret);

                // Raw operates get the reply text cast to their output class; others are parsed as
                // JSON, so a reply of 3 for GetSignCount becomes Integer 3.
                if (opt instanceof OriginOperate)
                    return opt.outputType().cast(v);
                else
                    return gson.fromJson(v, opt.outputType());
            }

        } catch (Exception e) {
            throw new ApiException(e.getMessage());
        }
    }

    /**
     * Only an opened document is closed remotely, and a CallException from that close is
     * swallowed.
     */
    public void close() {
        if (id > 0) {
            try {
                slaver.close(id);
            } catch (CallException e) {
                // nothing
            }
        }
    }

    /**
     * Root and Config are used only on the first successful build in the JVM; later builds reuse
     * the same static slaver.
     */
    public static class Builder {

        private static final String NAME = "api";

        private static volatile boolean inited = false;
        private static ApiSlaver slaver;

        private File dir;
        private File file;
        private Config config;

        public Builder root(File dir) {
            this.dir = dir;

            return this;
        }

        public Builder input(File file) {
            this.file = file;

            return this;
        }

        /**
         * license and log fill one lazily created Config, so calling both in either order combines
         * their settings.
         */
        public Builder license(String name, File lic) {
            if (config == null) {
                config = new Config();
            }

            config.setProductName(name);
            config.setLicFile(lic.getAbsolutePath());

            return this;
        }

        public Builder log(String level, File log) {
            if (config == null) {
                config = new Config();
            }

            config.setLogLevel(level);
            config.setLogFile(log.getAbsolutePath());

            return this;
        }

        /**
         * The input file is required on every build. If launch or init throws, inited stays false,
         * and the next build runs the whole launch sequence again.
         */
        public API build() throws IllegalStateException, ApiException {
            if (file == null) {
                throw new IllegalStateException("Must set input");
            }

            Launcher launcher = Launcher.instance();

            // One launch for the JVM: a build that waited here sees the first one's inited.
            synchronized (Builder.class) {
                if (!inited) {
                    if (dir == null) {
                        throw new IllegalStateException("Must set root once");
                    }

                    try {
                        launcher.customPool(NAME, ApiPool.class);
                        launcher.base(dir).load("rpc-api.properties");
                        launcher.launch();

                        slaver = (ApiSlaver) launcher.findPool(NAME).take();
                        slaver.init(config);

                        inited = true;
                    } catch (Exception e) {
                        throw new ApiException(e.getMessage());
                    }
                }
            }

            if (!inited) {
                throw new IllegalStateException("Must init");
            }

            if (slaver == null) {
                throw new IllegalStateException("Is init failed?");
            } else {
                return new API(file, slaver);
            }
        }
    }

    private static Builder builder;

    public static Builder builder() {
        if (builder == null) {
            builder = new Builder();
        }

        return builder;
    }

}
