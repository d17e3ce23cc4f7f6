/* Backend stand-in for the app's REST API: a small HTTP server on 127.0.0.1 (routes, files, Qiniu form upload). */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class BackendServer {
    private final HttpServer http;
    private Store s;
    private final Map<String, Store.Route> routes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    /** No network: each request's connection is dropped unanswered, as a phone off the network sees it. */
    public volatile boolean offline;

    private BackendServer(int port) throws Exception {
        System.setProperty("java.awt.headless", "true");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        reset();
        http.createContext("/", this::handle);
        http.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static BackendServer shared;

    /** The one stand-in of this JVM (tests and the phone share it), with api.base pointed at it. */
    public static synchronized BackendServer shared() {
        if (shared == null) shared = start(Integer.getInteger("backend.port", 0));
        System.setProperty("api.base", shared.baseUrl());
        return shared;
    }

    public static void main(String[] args) {
        BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("backend stand-in on " + b.baseUrl());
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() { http.stop(0); }

    /** Back to the seeded data and the network (tests start from them). */
    public synchronized void reset() {
        offline = false;
        Store fresh;
        try {
            fresh = new Store(baseUrl());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Map<String, Store.Route> r = new HashMap<>();
        Accounts.add(fresh, r);
        Social.add(fresh, r);
        Drugs.add(fresh, r);
        Shop.add(fresh, r);
        Orders.add(fresh, r);
        Prescriptions.add(fresh, r);
        synchronized (routes) {
            routes.clear();
            routes.putAll(r);
            s = fresh;
        }
    }

    public String lastSmsCode(String phone) {
        synchronized (this) { return s.smsCode.get(phone); }
    }

    /** The content of the latest feedback kept, or null. */
    public String lastFeedback() {
        synchronized (this) { return s.feedback.isEmpty() ? null : s.feedback.get(s.feedback.size() - 1).get("content").getAsString(); }
    }

    public String advanceOrder(String orderNo) {
        synchronized (this) { return Orders.advance(s, orderNo); }
    }

    private void handle(HttpExchange x) throws IOException {
        String p = x.getRequestURI().getPath();
        if (offline) {
            x.close();
            return;
        }
        try {
            byte[] in = read(x.getRequestBody());
            if (p.startsWith("/files/")) {
                String k = p.substring(7);
                byte[] f;
                synchronized (files) { f = files.computeIfAbsent(k, this::png); }
                String t = URLConnection.guessContentTypeFromName(k);
                send(x, 200, t == null ? "image/png" : t, f);
            } else if (p.startsWith("/pages/")) {
                send(x, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>社区医生</title></head>"
                        + "<body><h1>社区医生</h1><p>" + p.substring(7) + "</p></body></html>").getBytes(UTF_8));
            } else if (p.equals("/upload") || p.equals("/")) {
                upload(x, in);
            } else {
                int i = p.indexOf("/v1/");
                String key = (i < 0 ? p.substring(1) : p.substring(i + 4)).replaceFirst("\\.json$", "");
                JsonObject out = reply(key, new String(in, UTF_8));
                boolean found = out != null;
                if (!found) out = Store.o("error", 404, "debug", "no such endpoint: " + p);
                System.out.println(x.getRequestMethod() + " " + p + " -> error " + out.get("error"));
                send(x, found ? 200 : 404, "application/json; charset=utf-8", Store.GSON.toJson(out).getBytes(UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(x, 500, "application/json; charset=utf-8", Store.GSON.toJson(Store.o("error", 500, "debug", String.valueOf(e))).getBytes(UTF_8));
        }
    }

    /**
     * The reply of an endpoint (its path after /v1/, without .json) to a JSON request, as the app gets it;
     * null when there is no such endpoint. Tests act as other users through it.
     */
    public String answer(String key, String json) {
        JsonObject out = reply(key, json);
        return out == null ? null : Store.GSON.toJson(out);
    }

    private synchronized JsonObject reply(String key, String json) {
        Store.Route r;
        synchronized (routes) { r = routes.get(key); }
        if (r == null) return null;
        try {
            JsonElement b = new JsonParser().parse(json);
            JsonObject out = r.run(new Store.Req(s, b.isJsonObject() ? b.getAsJsonObject() : new JsonObject()));
            if (!out.has("error")) out.addProperty("error", 0);
            return out;
        } catch (Store.Fail f) {
            return Store.o("error", f.code, "debug", f.getMessage());
        }
    }

    private void upload(HttpExchange x, byte[] in) throws IOException {
        String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        Map<String, String> f = new HashMap<>();
        if (bm.find()) {
            for (String part : new String(in, ISO_8859_1).split(Pattern.quote("--" + bm.group(1)))) {
                int h = part.indexOf("\r\n\r\n");
                Matcher m = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
                if (m.find()) f.put(m.group(1), part.substring(h + 4, Math.max(h + 4, part.length() - 2)));
            }
        }
        boolean ok;
        // Any token equal to some user's stored upload_token passes, whereas Qiniu checks a signed
        // upload token, so a token that passes here says nothing about one Qiniu would accept.
        synchronized (this) { ok = s.byPhone.values().stream().anyMatch(u -> u.s("upload_token").equals(f.get("token"))); }
        if (!ok || f.get("file") == null) {
            send(x, 401, "application/json", "{\"error\":\"bad token or no file\"}".getBytes(UTF_8));
            return;
        }
        byte[] data = f.get("file").getBytes(ISO_8859_1);
        // The returned hash is "Fh" plus the hex of Java's array hash of the bytes, not Qiniu's
        // content etag. As with Qiniu, a missing key falls back to that hash.
        String hash = "Fh" + Integer.toHexString(Arrays.hashCode(data)), key = f.get("key") == null ? hash : new String(f.get("key").getBytes(ISO_8859_1), UTF_8);
        synchronized (files) { files.put(key, data); }
        System.out.println("upload " + key + " (" + data.length + " bytes)");
        send(x, 200, "application/json", Store.GSON.toJson(Store.o("hash", hash, "key", key)).getBytes(UTF_8));
    }

    private byte[] png(String name) {
        BufferedImage im = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.4f, 0.9f));
        g.fillRect(0, 0, 120, 120);
        g.dispose();
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try {
            ImageIO.write(im, "png", o);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return o.toByteArray();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
        return o.toByteArray();
    }

    private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
        x.sendResponseHeaders(code, body.length);
        x.getResponseBody().write(body);
        x.close();
    }
}
