/*
 * Stand-in for the conversion server that AtomAgent, QuickAgent and MQAgent call: the HTTP paths
 * below, relative to the base URL http://127.0.0.1:PORT/, on loopback only, converting each packet
 * with the stand-in office parser (stubs/parser). The MQ half is MQService.
 */
package com.dorvador.ofd.stub.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import ralleza.convert.ParseCode;
import ralleza.office.parser.ParseException;
import ralleza.office.parser.ParseInvoker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.fileupload.MultipartStream;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * POST atom/convert (multipart file, optional target), POST quick/submit and quick/upload (a
 * Model with a ticket), GET quick/download and download (a ticket's OFD), GET mq/info (the MQ
 * settings), and fs/ (the blob store MQUploader posts to and the broker's consumer reads from).
 */
public final class ConvertServer {

    private static Logger log = LoggerFactory.getLogger(ConvertServer.class);

    /** The status AtomAgent reads a refusal from, with a Model JSON body. */
    static final int ERROR_CODE = 700;

    /** Answered by quick/upload once; quick/download must send it back. */
    private static final String SERVER_PATH = "X-Server-Path";

    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");

    private final File work, fs;

    private final HttpServer http;

    private final ExecutorService handlers = Executors.newCachedThreadPool();

    final ScheduledExecutorService converters = Executors.newScheduledThreadPool(2);

    /** Each ticket's conversion, its OFD once done. */
    private final Map<String, Future<File>> tickets = new HashMap<String, Future<File>>();

    private final MQService mq;

    /**
     * Starts HTTP on 127.0.0.1:port and the broker on 127.0.0.1:brokerPort (0: a free port).
     */
    public ConvertServer(int port, int brokerPort) throws Exception {
        this.work = Files.createTempDirectory("stub-server").toFile();
        this.fs = new File(work, "fs");
        this.fs.mkdirs();
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.http.setExecutor(handlers);
        this.mq = new MQService(this, brokerPort, url() + "fs/", new File(work, "broker"));
        http.createContext("/atom/convert", this::atom);
        http.createContext("/quick/submit", this::submit);
        http.createContext("/quick/upload", this::submit);
        http.createContext("/quick/download", this::download);
        http.createContext("/download", this::download);
        http.createContext("/mq/info", this::info);
        http.createContext("/fs/", this::fs);
        http.start();
        log.info("Conversion server on {}, broker on {}", url(), mq.url());
    }

    /** The base URL the agents are given. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() throws Exception {
        http.stop(0);
        try {
            mq.stop();
        } finally {
            handlers.shutdownNow();
            converters.shutdownNow();
            FileUtils.deleteQuietly(work);
        }
    }

    /** Converts a packet zip with the stand-in parser; the packet is deleted afterwards. */
    File convert(String ticket, File packet, File ofd) throws Exception {
        try (OutputStream out = new FileOutputStream(ofd)) {
            if (!ParseInvoker.call(ticket, packet, out)) {
                throw new ParseException(ParseCode.UNKOWN);
            }
            return ofd;
        } catch (Exception e) {
            log.info("Ticket {} refused: {}", ticket, e.getMessage());
            throw e;
        } finally {
            FileUtils.deleteQuietly(packet);
        }
    }

    static String ticket() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Files a ticket's conversion, started after delay milliseconds; download waits for it. */
    void file(String ticket, Callable<File> conversion, long delay) {
        synchronized (tickets) {
            tickets.put(ticket, converters.schedule(conversion, delay, TimeUnit.MILLISECONDS));
        }
    }

    File work(String name) {
        return new File(work, name);
    }

    /** The code and message of a refusal: the parser's, or UNKOWN's code for any other fault. */
    static String[] failure(Exception e) {
        ParseException pe = e instanceof ParseException ? (ParseException) e : new ParseException(ParseCode.UNKOWN);
        return new String[] { String.valueOf(pe.getCode()), e.getMessage() != null ? e.getMessage() : pe.getMessage() };
    }

    private void atom(HttpExchange ex) throws IOException {
        try {
            Map<String, Object> parts = parts(ex);
            String target = (String) parts.get("target");
            File ofd = target != null ? new File(target) : File.createTempFile("atom", ".ofd", work);
            try {
                convert(ticket(), (File) parts.get("file"), ofd);
                if (target != null) {
                    reply(ex, 200, new byte[0]);
                } else {
                    reply(ex, 200, ofd);
                }
            } catch (Exception e) {
                String[] f = failure(e);
                reply(ex, ERROR_CODE, model(f[0], f[1], null));
            } finally {
                if (target == null) {
                    FileUtils.deleteQuietly(ofd);
                }
            }
        } catch (Exception e) {
            reply(ex, 500, String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void submit(HttpExchange ex) throws IOException {
        try {
            final File packet = (File) parts(ex).get("file");
            final String ticket = ticket();
            file(ticket, () -> convert(ticket, packet, work(ticket + ".ofd")), 0);
            ex.getResponseHeaders().set(SERVER_PATH, work.getPath());
            reply(ex, 200, model("0", null, ticket));
        } catch (Exception e) {
            reply(ex, 500, String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Waits for the ticket's conversion; 404 for an unknown ticket or a quick/download without this
     * server's path, 500 for a refused one.
     */
    private void download(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getQuery();
        String ticket = query != null && query.startsWith("ticket=") ? query.substring(7) : null;
        Future<File> f;
        synchronized (tickets) {
            f = tickets.get(ticket);
        }
        if (f == null || ex.getRequestURI().getPath().startsWith("/quick/") && !work.getPath().equals(ex.getRequestHeaders().getFirst(SERVER_PATH))) {
            reply(ex, 404, ("No ticket " + ticket).getBytes(StandardCharsets.UTF_8));
            return;
        }
        try {
            reply(ex, 200, f.get());
        } catch (Exception e) {
            Throwable c = e instanceof ExecutionException ? e.getCause() : e;
            reply(ex, 500, String.valueOf(c.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The keys MQAgent reads; IP is the caller's address as this server sees it. */
    private void info(HttpExchange ex) throws IOException {
        Map<String, String> info = new LinkedHashMap<String, String>();
        info.put("Broker.URL", mq.url());
        info.put("Borker.User", "");
        info.put("Borker.Password", "");
        info.put("FS.URL", url() + "fs/");
        info.put("IP", ex.getRemoteAddress().getAddress().getHostAddress());
        reply(ex, 200, new Gson().toJson(info).getBytes(StandardCharsets.UTF_8));
    }

    /** Blob store: POST stores the multipart file under the path's last name, GET reads it. */
    private void fs(HttpExchange ex) throws IOException {
        File blob = blob(ex.getRequestURI().getRawPath());
        if ("POST".equals(ex.getRequestMethod())) {
            File part = (File) parts(ex).get("file");
            Files.move(part.toPath(), blob.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            reply(ex, 200, new byte[0]);
        } else if (blob.isFile()) {
            reply(ex, 200, blob);
        } else {
            reply(ex, 404, new byte[0]);
        }
    }

    /** The stored blob of an fs/ URL path. */
    File blob(String path) {
        return new File(fs, path.substring(path.lastIndexOf('/') + 1));
    }

    /** A multipart/form-data body: file parts as temp files, other parts as text. */
    private Map<String, Object> parts(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        MultipartStream ms = new MultipartStream(ex.getRequestBody(), boundary.getBytes(StandardCharsets.ISO_8859_1), 8192, null);
        Map<String, Object> parts = new HashMap<String, Object>();
        boolean next = ms.skipPreamble();
        while (next) {
            String headers = ms.readHeaders();
            Matcher m = NAME.matcher(headers);
            String name = m.find() ? m.group(1) : "";
            if (headers.contains("filename=")) {
                File f = File.createTempFile("part", ".zip", work);
                try (OutputStream os = new FileOutputStream(f)) {
                    ms.readBodyData(os);
                }
                parts.put(name, f);
            } else {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                ms.readBodyData(bo);
                parts.put(name, new String(bo.toByteArray(), StandardCharsets.UTF_8));
            }
            next = ms.readBoundary();
        }
        return parts;
    }

    /** The JSON of the agents' Model. */
    private static byte[] model(String code, String message, String ticket) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("code", Integer.valueOf(code));
        m.put("message", message);
        m.put("ticket", ticket);
        return new Gson().toJson(m).getBytes(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange ex, int status, File body) throws IOException {
        ex.sendResponseHeaders(status, body.length());
        try (OutputStream os = ex.getResponseBody()) {
            Files.copy(body.toPath(), os);
        }
    }

    private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Arguments: HTTP port (default 8090), broker port (default 61616). */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        int brokerPort = args.length > 1 ? Integer.parseInt(args[1]) : 61616;
        final ConvertServer server = new ConvertServer(port, brokerPort);
        System.out.println("Conversion server stand-in at " + server.url() + " (Ctrl-C stops it)");
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                try {
                    server.stop();
                } catch (Exception e) {
                    log.warn(e.getMessage());
                }
            }
        });
    }
}
