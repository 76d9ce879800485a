/*
 * Sends packets to a conversion service as multipart HTTP POSTs, sharing one static config and one
 * static semaphore across all instances. submit posts to quick/submit and returns the ticket from
 * the JSON Model reply. convert posts to atom/convert under a semaphore permit and copies the
 * reply body into the caller's stream. The target variant adds a "target" part and reads nothing
 * back. A status-700 reply becomes a ResultException and then a ConvertException, and other
 * failures become IOException. convertNoWait runs convert on the inherited executor and reports
 * through the callback.
 */
package com.dorvador.ofd.custom.agent;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.dorvador.ofd.custom.wrapper.Packet;
import com.dorvador.ofd.custom.wrapper.io.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Semaphore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AtomAgent extends ConvertAgent {
    private static Logger log = LoggerFactory.getLogger(AtomAgent.class);
    /**
     * Caps concurrent atomConvert requests across all instances at 10 until init supplies a
     * positive MaxThreadCount; submit takes no permit.
     */
    private static Semaphore semaphore = new Semaphore(10);
    private static final String defaultCharset = "utf-8";

    private static final String atom = "atom/convert";
    private static final String submit = "quick/submit";
    private static final String STATUS_MSG = "Dorvador-Result";
    /**
     * A reply with this status carries a JSON Model describing the failure and becomes a
     * ResultException, while any other non-200 status becomes an HttpRequestException holding the
     * body text.
     */
    private static final int ERROR_CODE = 700;

    /**
     * Read on every request for both timeouts; it is DefaultConvertConfig until init replaces it.
     */
    private static HTTPConvertConfig config = new DefaultConvertConfig();

    /**
     * Replaces the config shared by all instances. A non-positive thread count keeps the current
     * permit count. Requests holding a permit return it to the semaphore they took it from.
     */
    public static void init(HTTPConvertConfig config) {
        AtomAgent.config = config;
        // With MaxThreadCount 4 a fresh 4-permit semaphore is installed, so a fifth simultaneous
        // convert waits for a release.
        if (config.getMaxThreadCount() > 0) {
            semaphore = new Semaphore(config.getMaxThreadCount());
        }
    }

    private String baseURL;

    public AtomAgent(String url) {
        log.debug("Base url {}", url);

        this.baseURL = url;
        // A base ending in "/api" becomes "/api/", so appending "atom/convert" gives
        // "/api/atom/convert" rather than "/apiatom/convert".
        if (!baseURL.endsWith("/")) {
            this.baseURL += "/";
        }
    }

    @Override
    public String submit(InputStream packet, String token, boolean raise) throws IOException {
        try {
            Model m = submit(packet, "packet", this.baseURL);
            // Codes 0 and 1002 both yield the ticket. Any other code is thrown as a
            // ResultException, which is an IOException and so passes the catch below unwrapped.
            if (m.getCode() == 1002 || m.getCode() == 0) {
                return m.getTicket();
            } else
                throw new ResultException(m);
        } catch (Exception e) {
            // Other exceptions, such as the runtime HttpRequestException for a non-200 status, are
            // wrapped so callers see only IOException.
            throw (e instanceof IOException) ? (IOException) e : new IOException(e);
        }
    }

    @Override
    public void convert(InputStream packet, OutputStream result, String token, boolean raise) throws ConvertException, IOException {
        InputStream in = null;
        try {
            in = atomConvert(packet, "packet", this.baseURL);
            // The whole buffered reply is copied into the caller's stream and flushed; the
            // caller's stream is left open.
            IOTools.copy(in, result);
            result.flush();
        } catch (ResultException re) {
            throw new ConvertException(re.getMessage(), re);
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        } finally {
            IOTools.closeQuietly(in);
        }
    }

    @Override
    public void convert(Packet packet, String target) throws ConvertException, IOException {
        InputStream in = null;
        try {
            // The packet goes through the inherited store method first, and the stream it returns
            // is sent with the target part; the reply body is not read.
            atomConvert(store(packet), "packet", this.baseURL, target);
        } catch (ResultException re) {
            throw new ConvertException(re.getMessage(), re);
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        } finally {
            IOTools.closeQuietly(in);
        }

    }

    @Override
    public void convertNoWait(final InputStream packet, final ConvertCallback callback, final String token, final boolean raise) throws IOException {
        executor.execute(new Runnable() {
            public void run() {
                try {
                    callback.onStart();
                    // openOutput() is evaluated before any request, so an exception from it goes
                    // to onException without contacting the server.
                    convert(packet, callback.openOutput(), token, raise);
                    callback.onSuccess();
                } catch (Exception e) {
                    // convert builds a ConvertException only around a ResultException, so this
                    // cast yields the server's code and message for onFailed.
                    if (e instanceof ConvertException) {
                        ResultException re = (ResultException) e.getCause();
                        callback.onFailed(re.getResult().getCode() + "", re.getResult().getMessage());
                    } else {
                        callback.onException(e);
                    }
                } finally {
                    callback.onFinally();
                }
            }
        });
    }

    static Model submit(InputStream packet, String name, String url) throws Exception {
        // Both timeouts come from config, given the base URL and the packet's available byte
        // count.
        HttpRequest hr = HttpRequest.post(url + submit)
                .connectTimeout(config.getConnectTimeoutInMissecond(url,packet.available()))
                .readTimeout(config.getReadTimeoutInMissecond(url,packet.available()))
                .part("file", name, null, packet);

        if (hr.code() != 200) {
            if (hr.code() == ERROR_CODE) {
                throw new ResultException(new Gson().fromJson(hr.body(defaultCharset), Model.class));
            } else {
                throw new HttpRequest.HttpRequestException(new IOException(hr.body(defaultCharset)));
            }
        }
        return new Gson().fromJson(hr.body(defaultCharset), Model.class);
    }

    static void atomConvert(InputStream packet, String name, String url, String target) throws Exception {
        // The field is read once into a local, so release reaches the same object even if init
        // swaps the semaphore mid-request.
        final Semaphore held = semaphore;
        held.acquire();
        try {
            HttpRequest hr = HttpRequest.post(url + atom)
                    .connectTimeout(config.getConnectTimeoutInMissecond(url,packet.available()))
                    .readTimeout(config.getReadTimeoutInMissecond(url,packet.available()));
            hr.part("file", name, null, packet);
            // A second form part carries the target string beside the file.
            hr.part("target", target);

            if (hr.code() != 200) {
                if (hr.code() == ERROR_CODE) {
                    throw new ResultException(new Gson().fromJson(hr.body(defaultCharset), Model.class));
                } else {
                    throw new HttpRequest.HttpRequestException(new IOException(hr.body(defaultCharset)));
                }
            }
        } finally {
            held.release();
        }
    }

    static InputStream atomConvert(InputStream packet, String name, String url) throws Exception {
        final Semaphore held = semaphore;
        held.acquire();
        try {
            HttpRequest hr = HttpRequest.post(url + atom)
                    .connectTimeout(config.getConnectTimeoutInMissecond(url,packet.available()))
                    .readTimeout(config.getReadTimeoutInMissecond(url,packet.available()));
            hr.part("file", name, null, packet);

            if (hr.code() != 200) {
                if (hr.code() == ERROR_CODE) {
                    throw new ResultException(new Gson().fromJson(hr.body(defaultCharset), Model.class));
                } else {
                    throw new HttpRequest.HttpRequestException(new IOException(hr.body(defaultCharset)));
                }
            }
            // The body is returned as a buffered stream that the caller must close; the permit is
            // released in finally as this returns.
            return hr.buffer();
        } finally {
            held.release();
        }

    }

}
