package com.belberix.baby.cms;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okio.Okio;

/**
 * Stand-in for the CMS server (not the real one): the REST + JSON API under
 * /belberix-cms/V1_0/<name>, the update XML and the files it hands out, on 127.0.0.1. State is in
 * memory, seeded from seed.json beside this file; every answer is computed from that state and
 * the request. The areas' endpoints are in Accounts (and the other classes of this package).
 */
public class Cms {
    /** One endpoint: answers a request with the reply object ({code, message, info}). */
    public interface Endpoint {
        JsonObject answer(Req req) throws Exception;
    }

    /** A request as the endpoints read it. */
    public static class Req {
        public Map<String, String> query = new HashMap<String, String>();
        public JsonObject json = new JsonObject();
        public Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
        public byte[] body;

        /** A field from the JSON body, the query or a multipart part; "" when absent. */
        public String get(String name) {
            JsonElement e = json.get(name);
            if (e != null && !e.isJsonNull()) {
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            if (query.containsKey(name)) {
                return query.get(name);
            }
            byte[] p = parts.get(name);
            return p == null ? "" : new String(p, StandardCharsets.UTF_8);
        }
    }

    private static final String HOLDER = "com.belberix.baby.cms.server";
    private static Cms instance;

    public final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
    /** Files served under /files/<name>: pictures, uploads, the update package. */
    public final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** SMS codes sent, by telephone. */
    public final Map<String, String> smsCodes = new HashMap<String, String>();
    /** The code of the last SMS sent, as the phone that got it shows it. */
    public String lastSmsCode;
    public JsonObject data;
    public final int port;
    private final Random random = new Random();
    private int lastId;
    private HttpServer server;

    private Cms(int port) {
        this.port = port;
    }

    /**
     * Starts the stand-in on 127.0.0.1:port once per JVM (a server left by an earlier class
     * loader is stopped), with fresh state from the seed data.
     */
    public static synchronized Cms start(int port) {
        // another class loader (a test class of another graphics mode) may have taken the port over
        if (instance != null && System.getProperties().get(HOLDER) == instance.server) {
            instance.reset();
            return instance;
        }
        Object old = System.getProperties().get(HOLDER);
        if (old instanceof HttpServer) {
            ((HttpServer) old).stop(0);
        }
        Cms cms = new Cms(port);
        cms.reset();
        Accounts.register(cms);
        Album.register(cms);
        Orders.register(cms);
        Devices.register(cms);
        Moments.register(cms);
        // another JVM on this machine may hold the port for a while: wait for it
        for (int i = 0; cms.server == null; i++) {
            try {
                cms.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (IOException e) {
                if (i == 600) {
                    throw new IllegalStateException("CMS stand-in cannot listen on " + port, e);
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException stop) {
                    throw new IllegalStateException(stop);
                }
            }
        }
        cms.server.createContext("/", cms.new Handler());
        cms.server.start();
        System.getProperties().put(HOLDER, cms.server);
        instance = cms;
        return cms;
    }

    public static Cms get() {
        return instance;
    }

    /** Back to the seed state. */
    private synchronized void reset() {
        InputStream in = Cms.class.getResourceAsStream("seed.json");
        data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        smsCodes.clear();
        lastSmsCode = null;
        files.clear();
        lastId = 5000;
        resolve(data);
        // -Dcms.update=versioncode:versionname publishes a new version (the start command's update screens)
        String[] update = System.getProperty("cms.update", "").split(":");
        if (update.length == 2) {
            data.getAsJsonObject("update").addProperty("versioncode", update[0]);
            data.getAsJsonObject("update").addProperty("versionname", update[1]);
        }
        files.put(data.getAsJsonObject("update").get("file").getAsString(), updatePackage());
    }

    /** Fills in the seed's relative dates ("today", "today-3 10:00:00") and makes its picture files. */
    private void resolve(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                JsonElement v = f.getValue();
                if (v.isJsonPrimitive() && v.getAsString().startsWith("today")) {
                    f.setValue(new JsonPrimitive(day(v.getAsString())));
                } else if (v.isJsonPrimitive() && v.getAsString().matches("[\\w-]+\\.(png|jpg|mp4)")) {
                    files.put(v.getAsString(), Pictures.make(v.getAsString()));
                } else {
                    resolve(v);
                }
            }
        } else if (e.isJsonArray()) {
            for (JsonElement v : e.getAsJsonArray()) {
                resolve(v);
            }
        }
    }

    private static String day(String relative) {
        String[] p = relative.split(" ", 2);
        int offset = p[0].length() > 5 ? Integer.parseInt(p[0].substring(5).replace("+", "")) : 0;
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        String d = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        return p.length > 1 ? d + " " + p[1] : d;
    }

    /** A new id for a picture, page, order or file. */
    public int nextId() {
        return ++lastId;
    }

    /** The time now as the app writes it. */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The URL of a stored file name; "" (no file) stays. */
    public String url(JsonElement name) {
        String n = name.getAsString();
        return n.isEmpty() ? n : fileUrl(n);
    }

    public String fileUrl(String name) {
        return "http://127.0.0.1:" + port + "/files/" + name;
    }

    // ---- replies ----

    private static JsonObject reply(String code, String message, JsonArray info) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("info", info == null ? new JsonArray() : info);
        return o;
    }

    public static JsonObject ok(JsonArray info) {
        return reply("0000", "成功", info);
    }

    public static JsonObject ok(JsonObject one) {
        JsonArray a = new JsonArray();
        a.add(one);
        return ok(a);
    }

    public static JsonObject fail(String code, String message) {
        return reply(code, message, null);
    }

    // ---- state helpers ----

    public JsonArray list(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** The first object of list name whose field equals value, or null. */
    public JsonObject find(String name, String field, String value) {
        for (JsonElement e : list(name)) {
            JsonElement f = e.getAsJsonObject().get(field);
            if (f != null && !f.isJsonNull() && f.getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    public JsonObject user(String telephone) {
        return find("users", "telephone", telephone);
    }

    /** Makes a random SMS code for the phone and prints it, as the SMS gateway would send it. */
    public void sendSms(String telephone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(telephone, code);
        lastSmsCode = code;
        System.out.println("[cms] SMS code for " + telephone + ": " + code);
    }

    public boolean smsMatches(String telephone, String code) {
        return code != null && code.equals(smsCodes.get(telephone));
    }

    /** The update package that the update XML's url names: a small zip standing for the APK. */
    private byte[] updatePackage() {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            ZipOutputStream z = new ZipOutputStream(b);
            z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            z.write(("version " + data.getAsJsonObject("update").get("versionname").getAsString())
                    .getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
            z.close();
            return b.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private String updateXml() {
        JsonObject u = data.getAsJsonObject("update");
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>"
                + "<versioncode>" + u.get("versioncode").getAsString() + "</versioncode>"
                + "<versionname>" + u.get("versionname").getAsString() + "</versionname>"
                + "<url>" + fileUrl(u.get("file").getAsString()) + "</url>"
                + "<filesize>" + files.get(u.get("file").getAsString()).length + "</filesize>"
                + "<publishtime>" + u.get("publishtime").getAsString() + "</publishtime>"
                + "<remark>" + u.get("remark").getAsString() + "</remark>"
                + "</update>";
    }

    // ---- HTTP ----

    private class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            String path = ex.getRequestURI().getPath();
            String api = "/belberix-cms/V1_0/";
            String name = path.startsWith(api) ? path.substring(api.length()) : "";
            byte[] out;
            String type = "application/json; charset=utf-8";
            int status = 200;
            try {
                if (path.equals("/update/update.xml")) {
                    synchronized (Cms.this) {
                        out = updateXml().getBytes(StandardCharsets.UTF_8);
                    }
                    type = "text/xml; charset=utf-8";
                } else if (path.startsWith("/files/")) {
                    out = files.get(path.substring("/files/".length()));
                    type = "application/octet-stream";
                    if (out == null) {
                        status = 404;
                        out = new byte[0];
                    }
                } else if (endpoints.containsKey(name)) {
                    Req req = read(ex);
                    JsonObject r;
                    synchronized (Cms.this) {
                        r = endpoints.get(name).answer(req);
                    }
                    out = r.toString().getBytes(StandardCharsets.UTF_8);
                } else {
                    status = 404;
                    out = fail("9999", "no such path " + path).toString().getBytes(StandardCharsets.UTF_8);
                }
            } catch (Exception e) {
                e.printStackTrace();
                status = 500;
                out = fail("9999", String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req req = new Req();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    req.query.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
            }
        }
        req.body = Okio.buffer(Okio.source(ex.getRequestBody())).readByteArray();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.startsWith("multipart/")) {
            Multipart.parse(req, ct);
        } else if (req.body.length > 0) {
            String s = new String(req.body, StandardCharsets.UTF_8).trim();
            if (s.startsWith("{")) {
                req.json = new JsonParser().parse(s).getAsJsonObject();
            }
        }
        return req;
    }
}
