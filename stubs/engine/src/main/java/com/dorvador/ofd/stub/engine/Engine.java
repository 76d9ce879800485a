/*
 * Stand-in for the OFD engine process, the host program behind api: com.dorvador.rpc.Launcher
 * starts it from the command in rpc-api.properties and talks to it over stdin/stdout, one JSON line
 * per request {"method":…,"args":[…]} and one per reply {"value":…} or {"error":"…"}.
 * It answers Init, Open, Close and Invoke, computing from the opened OFD's signature parts
 * (OfdSigns). It judges no licence: an Init that names one is refused.
 */
package com.dorvador.ofd.stub.engine;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class Engine {

    static final Gson GSON = new Gson();

    private final Map<Integer, OfdSigns> docs = new HashMap<>();
    private int next = 1;
    private boolean inited;
    private PrintWriter log;
    private String level;

    public static void main(String[] args) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        PrintStream out = new PrintStream(System.out, true, "UTF-8");
        Engine engine = new Engine();
        String line;

        while ((line = in.readLine()) != null) {
            Map<String, Object> reply = new LinkedHashMap<>();

            try {
                JsonObject req = GSON.fromJson(line, JsonObject.class);
                reply.put("value", engine.call(req.get("method").getAsString(), req.getAsJsonArray("args")));
            } catch (Exception e) {
                reply.put("error", e.getMessage() != null ? e.getMessage() : e.toString());
            }

            out.println(GSON.toJson(reply));
        }
    }

    Object call(String method, JsonArray args) throws Exception {
        if (log != null) {
            log.println(level + " " + method + " " + args);
        }

        if ("Init".equals(method)) {
            return init(args.get(0).getAsString());
        }

        if (!inited) {
            throw new IllegalStateException(method + " before Init");
        }

        switch (method) {
            case "Open":
                try {
                    docs.put(next, new OfdSigns(new File(args.get(0).getAsString())));
                } catch (Exception e) {
                    throw new IllegalArgumentException("Cannot open " + args.get(0).getAsString() + ": " + e);
                }
                return next++;
            case "Close":
                if (docs.remove(args.get(0).getAsInt()) == null) {
                    throw new IllegalArgumentException("Bad handle " + args.get(0));
                }
                return 1;
            case "Invoke":
                String json = args.get(2).getAsString();
                JsonObject param = json.isEmpty() ? new JsonObject() : GSON.fromJson(json, JsonObject.class);
                return invoke(doc(args.get(0).getAsInt()), args.get(1).getAsString(), param);
            default:
                throw new IllegalArgumentException("Unknown method " + method);
        }
    }

    private String init(String json) throws Exception {
        JsonObject cfg = json.isEmpty() ? new JsonObject() : GSON.fromJson(json, JsonObject.class);
        JsonObject lic = cfg.getAsJsonObject("License");

        if (lic != null && lic.size() > 0) {
            throw new IllegalStateException("License refused: this stand-in engine accepts no licence");
        }

        JsonObject conf = cfg.getAsJsonObject("Config");

        if (conf != null && conf.has("LogFile")) {
            level = conf.has("LogLevel") ? conf.get("LogLevel").getAsString() : "INFO";
            log = new PrintWriter(new OutputStreamWriter(new FileOutputStream(conf.get("LogFile").getAsString(), true), StandardCharsets.UTF_8), true);
        }

        inited = true;

        return "";
    }

    private OfdSigns doc(int id) {
        OfdSigns doc = docs.get(id);

        if (doc == null) {
            throw new IllegalArgumentException("Bad handle " + id);
        }

        return doc;
    }

    private Object invoke(OfdSigns doc, String op, JsonObject param) throws Exception {
        switch (op) {
            case "signature.GetSignCount":
                return doc.count(param.get("type").getAsString());
            case "signature.GetSignInfo":
                return GSON.toJson(single("SignInfos", doc.infos(pages(param.get("Range")))));
            case "signature.Verify":
                boolean online = param.has("VerifyType") && "Online".equals(param.get("VerifyType").getAsString());
                return GSON.toJson(single("VerifyInfos", doc.verify(pages(param.get("Range")), online)));
            default:
                throw new IllegalArgumentException("Unknown operation " + op);
        }
    }

    private static Map<String, Object> single(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }

    /**
     * Null (unset or "All") selects every page; otherwise one-based pages like "1,3-5".
     */
    static Set<Integer> pages(JsonElement range) {
        if (range == null || range.isJsonNull()) {
            return null;
        }

        if (!range.isJsonPrimitive()) {
            throw new IllegalArgumentException("Range must be a string: " + range);
        }

        if ("All".equals(range.getAsString())) {
            return null;
        }

        Set<Integer> pages = new java.util.TreeSet<>();

        for (String part : range.getAsString().split(",")) {
            String[] be = part.trim().split("-");
            int b = Integer.parseInt(be[0].trim());
            int e = be.length > 1 ? Integer.parseInt(be[1].trim()) : b;

            for (int p = b; p <= e; p++) {
                pages.add(p);
            }
        }

        return pages;
    }
}
