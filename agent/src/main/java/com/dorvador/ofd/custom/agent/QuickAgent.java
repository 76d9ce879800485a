/*
 * Converts packets in two HTTP steps. upload posts the packet to quick/upload, and when the
 * reply's code is 0 its ticket is then fetched from quick/download. Upload stores the
 * X-Server-Path reply header in a thread-local that download sends back, so both steps must run on
 * one thread, as convert does. Instances share a static config and a semaphore that limits uploads
 * only. A nonzero server code surfaces as ConvertException, and transport or status errors as
 * IOException; convertNoWait reports either through its callback.
 */
package com.dorvador.ofd.custom.agent;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.dorvador.ofd.custom.wrapper.io.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Semaphore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 该方式已经废弃
 *
 */
@Deprecated
public class QuickAgent extends ConvertAgent {
    private static Logger log = LoggerFactory.getLogger(QuickAgent.class);
    private static Semaphore semaphore = new Semaphore(10);
    private static final String defaultCharset = "utf-8";

    private static final String upload = "quick/upload";
    private static final String download = "quick/download";
    private static final String HEADER_SERVER_PATH = "X-Server-Path";
    /**
     * The only Model code submit accepts; any other is thrown as a ResultException.
     */
    private static int ok = 0;

    /**
     * init never assigns this, so timeouts always come from DefaultConvertConfig.
     */
    private static HTTPConvertConfig config = new DefaultConvertConfig();

    /**
     * Only the permit count changes here. A non-positive count keeps the current one. Requests
     * holding a permit return it to the semaphore they took it from.
     */
    public static void init(HTTPConvertConfig config) {
        if (config.getMaxThreadCount() > 0) {
            semaphore = new Semaphore(config.getMaxThreadCount());
        }
    }

    /**
     * Carries the server path from upload to download on the same thread. Each upload sets it, to
     * null when the reply has no path, so a download never sends an earlier upload's path.
     */
    private static ThreadLocal<String> serverPath = new ThreadLocal<>();
    private String baseURL;

    public QuickAgent(String url) {
        log.debug("Base url {}", url);

        this.baseURL = url;
        // Ensures a trailing slash so "quick/upload" and "quick/download" append as path segments.
        if (!baseURL.endsWith("/")) {
            this.baseURL += "/";
        }
    }

    @Override
    public String submit(InputStream packet, String token, boolean raise) throws IOException {
        try {
            Model m = upload(packet, "packet", this.baseURL);
            if (m.getCode() == ok) {
                return m.getTicket();
            } else {
                throw new ResultException(m);
            }
        } catch (Exception e) {
            // A ResultException passes through unchanged as an IOException subtype, while an
            // HttpRequestException from a non-200 upload is wrapped.
            throw (e instanceof IOException) ? (IOException) e : new IOException(e);
        }
    }

    @Override
    public void convert(InputStream packet, OutputStream result, String token, boolean raise) throws ConvertException, IOException {
        InputStream in = null;
        try {
            // Runs upload on this thread, which sets serverPath for the download on the next line.
            String ticket = submit(packet, token, raise);
            in = download(ticket, result, this.baseURL);
            IOTools.copy(in, result);
        } catch (Exception e) {
            // A nonzero server code becomes ConvertException, and anything else, including a
            // failed download status, becomes IOException.
            if (e instanceof ResultException) {
                throw new ConvertException(e.getMessage(), e);
            } else {
                throw new IOException(e.getMessage(), e);
            }
        } finally {
            IOTools.closeQuietly(in);
        }
    }

    @Override
    public void convertNoWait(final InputStream packet, final ConvertCallback callback, final String token,
            final boolean raise) throws IOException {
        executor.execute(new Runnable() {
            public void run() {
                try {
                    callback.onStart();
                    // convert runs wholly on the executor's worker thread, so upload and download
                    // still share the thread-local path.
                    convert(packet, callback.openOutput(), token, raise);
                    callback.onSuccess();
                } catch (Exception e) {
                    if (e instanceof ConvertException) {
                        // The cast holds because convert creates ConvertException only around a
                        // ResultException.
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

    static Model upload(InputStream packet, String name, String url) throws Exception {

        final Semaphore held = semaphore;
        held.acquire();
        try {
            HttpRequest hr = HttpRequest.post(url + upload).connectTimeout(config.getConnectTimeoutInMissecond(url,packet.available()))
                    .readTimeout(config.getReadTimeoutInMissecond(url,packet.available())).part("file", name,
                            null, packet);

            // No status is parsed as a Model here; every non-200 reply becomes an
            // HttpRequestException with the body as its message.
            if (hr.code() != 200) {
                throw new HttpRequest.HttpRequestException(new IOException(hr.body(defaultCharset)));
            }
            // The header's value is stored (its name matched in any case, the last value if it
            // came more than once), or null when there is none.
            serverPath.set(hr.header(HEADER_SERVER_PATH));
            return new Gson().fromJson(hr.body(defaultCharset), Model.class);

        } finally {
            held.release();
        }

    }

    static InputStream download(String ticket, OutputStream out, String url) throws Exception {
        // The ticket is appended as a query parameter, and this request takes no semaphore permit.
        HttpRequest hr = HttpRequest.get(url + download.concat("?ticket=" + ticket)).connectTimeout(config.getConnectTimeoutInMissecond(url,-1))
                .readTimeout(config.getReadTimeoutInMissecond(url,-1));
        // The header is sent only when the preceding upload on this thread received one.
        if (serverPath.get() != null) {
            hr.header(HEADER_SERVER_PATH, serverPath.get());
        }
        if (hr.code() != 200) {
            throw new HttpRequest.HttpRequestException(new IOException(hr.body(defaultCharset)));
        }
        // Returns the body as a buffered stream, which convert copies and then closes.
        return hr.buffer();
    }
}
