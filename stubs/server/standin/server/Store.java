/* Backend stand-in for the app's REST API: the shared in-memory data, the seed, and small JSON helpers. */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

final class Store {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    final String base;
    final JsonObject seed;
    final Random rnd = new Random();
    int seq = 1000, tip;
    final Map<String, U> byPhone = new LinkedHashMap<>(), byToken = new HashMap<>(), byApp = new HashMap<>();
    final Map<String, String> smsCode = new HashMap<>();
    final Map<String, Long> smsAt = new HashMap<>();
    final Map<Integer, JsonObject> products = new LinkedHashMap<>(), packs = new HashMap<>(), owner = new HashMap<>();
    final Map<String, JsonObject> drugs = new LinkedHashMap<>();
    final Map<String, String[]> districts = new LinkedHashMap<>();
    final Map<String, Orders.Od> orders = new LinkedHashMap<>();
    final Map<Integer, Prescriptions.Rx> rxs = new LinkedHashMap<>();
    final List<JsonObject> rxHistory = new ArrayList<>(), shares = new ArrayList<>(), feedback = new ArrayList<>();

    static final class U {
        JsonObject j;
        String pwd;
        int credit;
        final List<JsonObject> log = new ArrayList<>(), addrs = new ArrayList<>(), admins = new ArrayList<>();
        final List<int[]> cart = new ArrayList<>();
        final List<String> scans = new ArrayList<>();
        final Set<String> shared = new HashSet<>();

        String s(String k) { return j.get(k).getAsString(); }
    }

    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String debug) { super(debug, null, false, false); this.code = code; }
    }

    interface Route { JsonObject run(Req q); }

    static final class Req {
        final Store s;
        final JsonObject b;

        Req(Store s, JsonObject b) { this.s = s; this.b = b; }

        U opt() {
            String t = str("private_token");
            if (t == null || t.isEmpty()) return null;
            U u = s.byToken.get(t);
            if (u == null) throw new Fail(100, "logged in elsewhere");
            return u;
        }

        U me() {
            U u = opt();
            if (u == null) throw new Fail(100, "not logged in");
            return u;
        }

        String str(String k) {
            JsonElement e = b.get(k);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
        }

        String str(String k, String def) { String v = str(k); return v == null ? def : v; }

        int num(String k, int def) {
            try { return Integer.parseInt(str(k)); } catch (Exception e) { return def; }
        }

        Req sub(String k) { JsonElement e = b.get(k); return new Req(s, e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject()); }
    }

    Store(String base) throws Exception {
        this.base = base;
        byte[] raw;
        try {
            raw = Files.readAllBytes(Paths.get("stubs/server/seed.json"));
        } catch (Exception e) {
            InputStream in = Store.class.getResourceAsStream("/seed.json");
            if (in == null) throw new IllegalStateException("seed.json not found (stubs/server/seed.json or classpath /seed.json)");
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
            raw = o.toByteArray();
        }
        seed = new JsonParser().parse(new String(raw, StandardCharsets.UTF_8).replace("{base}", base)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject j = e.getAsJsonObject();
            U u = new U();
            u.pwd = j.remove("password").getAsString();
            u.credit = j.remove("credit").getAsInt();
            u.j = j;
            add(u);
            byToken.put(u.s("private_token"), u);
        }
        for (JsonElement e : seed.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            int id = p.get("product_id").getAsInt();
            String n = "p" + id;
            p.add("pic_show_urls", o("ad", p.has("premium") ? list(img("ad" + id)) : list(), "shopwindow", list(),
                    "thumbnail", list(img(n)), "product", list(img(n), img(n + "b"))));
            JsonObject b = p.getAsJsonObject("brief");
            for (String k : "serial_number qs_number suitable_for description adverse_reaction warranty dosage_and_administration brand origin indication storage drug_description drug_standard precaution manufacturer ingredient".split(" "))
                if (!b.has(k)) b.addProperty(k, "");
            b.addProperty("pic", img(n));
            for (JsonElement k : p.getAsJsonArray("sales")) {
                JsonObject pk = k.getAsJsonObject();
                pk.addProperty("product_id", id);
                packs.put(pk.get("product_pack_id").getAsInt(), pk);
                owner.put(pk.get("product_pack_id").getAsInt(), p);
            }
            products.put(id, p);
        }
        for (JsonElement e : seed.getAsJsonArray("drugs")) drugs.put(e.getAsJsonObject().get("drug_code").getAsString(), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("districts")) {
            JsonArray a = e.getAsJsonArray();
            districts.put(a.get(0).getAsString(), new String[]{a.get(1).getAsString(), a.get(2).getAsString()});
        }
    }

    void add(U u) {
        byPhone.put(u.s("phone"), u);
        byApp.put(u.s("app_id"), u);
    }

    int next() { return ++seq; }

    String token() { return Long.toHexString(rnd.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime()); }

    String img(String name) { return base + "/files/" + name + ".png"; }

    JsonObject session(U u) {
        byToken.remove(u.s("private_token"));
        String t = token();
        u.j.addProperty("private_token", t);
        byToken.put(t, u);
        return o("user", u.j);
    }

    void checkSms(String phone, String code) {
        Long at = smsAt.get(phone);
        if (at == null || code == null || !code.equals(smsCode.get(phone)) || System.currentTimeMillis() - at > 300_000)
            throw new Fail(102, "验证码错误或已过期");
        smsAt.put(phone, 0L);
    }

    void credit(U u, int delta, String use) {
        u.credit += delta;
        u.log.add(0, o("payment_category", delta < 0 ? "out" : "in", "quantity", Math.abs(delta), "date", fmt("yyyy-MM-dd"), "credit_use", use));
    }

    U user(String appId) {
        U u = appId == null ? null : byApp.get(appId);
        if (u == null) throw new Fail(5, "用户不存在: " + appId);
        return u;
    }

    JsonObject friend(U u) {
        JsonObject f = new JsonObject();
        for (String k : "app_id avatar_url birthday district doctor_department doctor_hospital doctor_title nickname real_name sex is_doctor is_patient is_promoter doctor_intro".split(" "))
            f.add(k, u.j.get(k));
        return f;
    }

    JsonObject sale(int spec) { return packs.get(spec).getAsJsonObject("sale"); }

    int stocks(int spec) { return sale(spec).get("stocks").getAsInt(); }

    boolean valid(int spec) { return packs.containsKey(spec) && owner.get(spec).get("online").getAsBoolean(); }

    /** What a spec sells at now: its promotion when it has one, else its sale. */
    private JsonObject offer(int spec) {
        JsonObject s = sale(spec);
        JsonElement p = s.get("promotion");
        return p != null && p.isJsonObject() ? p.getAsJsonObject() : s;
    }

    long price(int spec) { return cents(offer(spec).get("price").getAsString()); }

    int credits(int spec) { return offer(spec).get("credits").getAsInt(); }

    static String name(JsonObject p) { return p.getAsJsonObject("brief").get("name").getAsString(); }

    static int firstPack(JsonObject p) { return p.getAsJsonArray("sales").get(0).getAsJsonObject().get("product_pack_id").getAsInt(); }

    JsonObject spec(int spec) {
        JsonObject s = sale(spec);
        return o("product_spec_id", spec, "spec", s.get("pack"), "price", s.get("price"), "credits", s.get("credits"),
                "stocks", s.get("stocks"), "promotion", s.get("promotion"), "pic", img("p" + owner.get(spec).get("product_id")));
    }

    JsonObject item(JsonObject p) {
        int k = firstPack(p);
        JsonObject s = sale(k);
        return o("product_id", p.get("product_id"), "caption", name(p), "pic", img("p" + p.get("product_id")), "price", s.get("price"),
                "credits", s.get("credits"), "product_spec_id", k, "promotion", s.get("promotion"));
    }

    /** held: what the order itself took from the stock, which counts as available to it. */
    JsonObject line(int spec, int qty, int held) {
        JsonObject p = owner.get(spec);
        return o("pic", img("p" + p.get("product_id")), "caption", name(p), "product_id", p.get("product_id"), "quantity", qty,
                "available", valid(spec) && stocks(spec) + held >= qty, "selected_spec", spec(spec));
    }

    JsonObject product(JsonObject p, Collection<Integer> in) {
        JsonObject c = p.deepCopy();
        boolean any = false;
        for (JsonElement k : c.getAsJsonArray("sales")) {
            boolean b = in.contains(k.getAsJsonObject().get("product_pack_id").getAsInt());
            k.getAsJsonObject().addProperty("in_cart", b);
            k.getAsJsonObject().addProperty("in_prescription_cart", b);
            any |= b;
        }
        c.addProperty("in_cart", any);
        c.addProperty("in_prescription_cart", any);
        return c;
    }

    JsonArray recommend(Set<Integer> not) {
        JsonArray a = new JsonArray();
        for (JsonObject p : products.values())
            if (a.size() < 4 && p.get("online").getAsBoolean() && !not.contains(p.get("product_id").getAsInt())) a.add(item(p));
        return a;
    }

    static long cents(String s) { return s == null || s.isEmpty() ? 0 : new BigDecimal(s).movePointRight(2).longValue(); }

    static String money(long c) { return BigDecimal.valueOf(c, 2).toPlainString(); }

    static String fmt(String pattern) { return new SimpleDateFormat(pattern).format(new java.util.Date()); }

    static String iso() { return fmt("yyyy-MM-dd'T'HH:mm:ss.SSSZ"); }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) a.add(el(x));
            return a;
        }
        return new JsonPrimitive(v.toString());
    }

    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) j.add((String) kv[i], el(kv[i + 1]));
        return j;
    }

    static JsonArray list(Object... v) { return (JsonArray) el(java.util.Arrays.asList(v)); }
}
