/* Backend stand-in for the app's REST API: nutrition prescriptions, their carts, nutrition goods, dosage and administration. */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static standin.server.Store.o;

final class Prescriptions {
    static final class Item {
        int id, spec, qty;
        String unit = "", admin = "", times = "", quantity = "";
    }

    static final class Rx {
        int id, cart;
        String serial, name = "", advise = "";
        Store.U doc, pat;
        boolean sent;
        final List<Item> items = new ArrayList<>();
    }

    static void add(Store s, Map<String, Store.Route> m) {
        m.put("prescriptions/brand_new", q -> {
            Store.U d = doctor(q), p = s.user(q.str("app_id_patient"));
            for (Rx rx : s.rxs.values())
                if (rx.doc == d && rx.pat == p && !rx.sent) return o("error", 2, "debug", "an unsent draft exists", "prescription", render(s, rx));
            return o("prescription", render(s, fresh(s, d, p)));
        });
        m.put("prescriptions/reset", q -> {
            Store.U d = doctor(q);
            Rx rx = s.rxs.get(q.num("prescription_id", -1));
            if (rx != null && rx.doc == d && !rx.sent) s.rxs.remove(rx.id);
            return o("prescription", render(s, fresh(s, d, s.user(q.str("app_id_patient")))));
        });
        m.put("prescriptions/add", q -> {
            diagnose(mine(s, q, q.sub("prescription").num("prescription_id", -1)), q);
            return new JsonObject();
        });
        m.put("prescriptions/send_now", q -> {
            Rx rx = mine(s, q, q.sub("prescription").num("prescription_id", -1));
            diagnose(rx, q);
            if (rx.name.isEmpty()) throw new Store.Fail(3, "请填写诊断");
            for (Item it : rx.items) if (it.unit.isEmpty()) throw new Store.Fail(3, "请为每个商品填写用法用量");
            rx.sent = true;
            if (rx.serial == null) rx.serial = "NS" + Store.fmt("yyyyMMdd") + rx.id;
            JsonObject h = render(s, rx);
            h.addProperty("prescription_history_id", String.valueOf(s.next()));
            h.addProperty("sent_at", Store.fmt("yyyy-MM-dd'T'HH:mm:ss"));
            s.rxHistory.add(0, h);
            System.out.println("Nutrition suggestion " + rx.id + " sent to " + rx.pat.s("app_id"));
            return o("prescription", h);
        });
        m.put("prescriptions/indicate", q -> {
            Store.U u = q.me();
            String hid = q.str("prescription_history_id", "");
            for (JsonObject h : s.rxHistory)
                if (h.get("prescription_history_id").getAsString().equals(hid) && involved(h, u)) return o("prescription", h);
            Rx rx = s.rxs.get(q.num("prescription_id", -1));
            if (!hid.isEmpty() || rx == null || rx.doc != u && rx.pat != u) throw new Store.Fail(5, "营养建议不存在");
            return o("prescription", render(s, rx));
        });
        m.put("prescription_histories/all", q -> histories(s, q));
        m.put("prescription_histories/erase", q -> {
            Store.U u = q.me();
            if (!s.rxHistory.removeIf(h -> involved(h, u) && h.get("prescription_history_id").getAsString().equals(q.str("prescription_history_id"))))
                throw new Store.Fail(5, "记录不存在");
            return histories(s, q);
        });
        m.put("prescription_carts/all", q -> o("cart", cart(s, mine(s, q, q.num("prescription_id", -1)))));
        m.put("prescription_carts/adjust", q -> {
            Rx rx = mine(s, q, q.num("prescription_id", -1));
            Item it = item(rx, q.num("prescription_cart_item_id", -1));
            Store.Req pk = q.sub("product_pack");
            int sp = pk.num("product_spec_id", it.spec), n = pk.num("quantity", it.qty);
            if (n <= 0) rx.items.remove(it);
            else if (!s.valid(sp) || s.owner.get(sp) != s.owner.get(it.spec)) throw new Store.Fail(5, "规格无效");
            it.spec = sp;
            it.qty = n;
            return o("cart", cart(s, rx));
        });
        m.put("prescription_carts/erase", q -> {
            Rx rx = mine(s, q, q.num("prescription_id", -1));
            rx.items.remove(item(rx, q.num("prescription_cart_item_id", -1)));
            return o("cart", cart(s, rx));
        });
        m.put("nutritions/all", q -> {
            Rx rx = byCart(s, q);
            Store.Req ps = q.sub("page_slice");
            int count = Math.max(1, ps.num("count", 10)), from = Math.max(0, ps.num("separator", 0)), i = 0;
            JsonArray a = new JsonArray();
            for (JsonObject p : nutritions(s)) if (i++ >= from && a.size() < count) a.add(s.product(p, specs(rx)));
            return o("page_slice", o("count", count, "separator", from + count < i ? String.valueOf(from + count) : ""), "nutritions", a);
        });
        m.put("nutritions/search", q -> {
            Rx rx = byCart(s, q);
            String t = q.str("term", "");
            JsonArray a = new JsonArray();
            for (JsonObject p : nutritions(s)) {
                JsonObject b = p.getAsJsonObject("brief");
                if ((b.get("name").getAsString() + b.get("brand").getAsString() + b.get("indication").getAsString()).contains(t))
                    a.add(s.product(p, specs(rx)));
            }
            return o("nutritions", a);
        });
        m.put("nutritions/adjust_in_cart", q -> {
            Rx rx = byCart(s, q);
            Store.Req pk = q.sub("product_pack");
            int sp = pk.num("product_spec_id", -1), n = pk.num("quantity", 0);
            if (!s.valid(sp) || !s.owner.get(sp).has("nutrition")) throw new Store.Fail(5, "商品已失效");
            Item it = null;
            for (Item x : rx.items) if (s.owner.get(x.spec) == s.owner.get(sp)) it = x;
            if (n <= 0) rx.items.remove(it);
            else {
                if (it == null) {
                    rx.items.add(it = new Item());
                    it.id = s.next();
                }
                it.spec = sp;
                it.qty = n;
            }
            return o("product", s.product(s.owner.get(sp), specs(rx)));
        });
        m.put("dosage_and_admins/brand_new", q -> {
            Store.U d = doctor(q);
            cartItem(s, d, q.str("prescription_cart_item_id"));
            return o("drug_d_and_a", o("dosage_units", s.seed.get("dosage_units"), "administrations", admins(s, d)));
        });
        m.put("dosage_and_admins/add", q -> {
            Store.U d = doctor(q);
            Store.Req a = q.sub("drug_d_and_a");
            Item it = cartItem(s, d, a.str("prescription_cart_item_id"));
            JsonObject unit = find(s.seed.getAsJsonArray("dosage_units"), "nutrition_dosage_unit_id", a.str("nutrition_dosage_unit_id"));
            JsonObject adm = find(admins(s, d), "administration_text_id", a.str("administration_text_id"));
            if (unit == null || adm == null || a.num("times", 0) <= 0 || a.num("quantity", 0) <= 0) throw new Store.Fail(3, "用法用量不完整");
            it.unit = a.str("nutrition_dosage_unit_id");
            it.admin = a.str("administration_text_id");
            it.times = a.str("times");
            it.quantity = a.str("quantity");
            return new JsonObject();
        });
        m.put("admin_texts/add", q -> {
            Store.U d = doctor(q);
            String c = q.str("content", "");
            if (c.isEmpty()) throw new Store.Fail(3, "内容不能为空");
            d.admins.add(o("recyclable", true, "administration_text_id", String.valueOf(s.next()), "content", c));
            return o("administrations", admins(s, d));
        });
        m.put("admin_texts/erase", q -> {
            Store.U d = doctor(q);
            if (!d.admins.removeIf(a -> a.get("administration_text_id").getAsString().equals(q.str("administration_text_id"))))
                throw new Store.Fail(5, "不能删除该用法");
            return o("administrations", admins(s, d));
        });
    }

    private static Store.U doctor(Store.Req q) {
        Store.U d = q.me();
        if (d.j.get("is_doctor").getAsInt() != 1) throw new Store.Fail(3, "只有医生可以开营养建议");
        return d;
    }

    private static Rx fresh(Store s, Store.U d, Store.U p) {
        Rx rx = new Rx();
        rx.id = s.next();
        rx.cart = s.next();
        rx.doc = d;
        rx.pat = p;
        s.rxs.put(rx.id, rx);
        return rx;
    }

    private static Rx mine(Store s, Store.Req q, int id) {
        Store.U d = doctor(q);
        Rx rx = s.rxs.get(id);
        if (rx == null || rx.doc != d) throw new Store.Fail(5, "营养建议不存在");
        return rx;
    }

    private static Rx byCart(Store s, Store.Req q) {
        Store.U d = doctor(q);
        for (Rx rx : s.rxs.values()) if (rx.doc == d && String.valueOf(rx.cart).equals(q.str("prescription_cart_id"))) return rx;
        throw new Store.Fail(5, "营养单不存在");
    }

    private static Item item(Rx rx, int id) {
        for (Item it : rx.items) if (it.id == id) return it;
        throw new Store.Fail(5, "营养单中没有该商品");
    }

    private static Item cartItem(Store s, Store.U d, String id) {
        for (Rx rx : s.rxs.values()) for (Item it : rx.items) if (rx.doc == d && String.valueOf(it.id).equals(id)) return it;
        throw new Store.Fail(5, "营养单中没有该商品");
    }

    private static void diagnose(Rx rx, Store.Req q) {
        Store.Req g = q.sub("prescription").sub("diagnosis");
        rx.name = g.str("name", rx.name);
        rx.advise = g.str("advise", rx.advise);
    }

    private static boolean involved(JsonObject h, Store.U u) {
        String a = u.s("app_id");
        return h.getAsJsonObject("doctor").get("app_id").getAsString().equals(a) || h.getAsJsonObject("patient").get("app_id").getAsString().equals(a);
    }

    private static JsonObject histories(Store s, Store.Req q) {
        Store.U u = q.me();
        JsonArray a = new JsonArray();
        for (JsonObject h : s.rxHistory) if (involved(h, u) && (q.str("app_id", "").isEmpty() || involved(h, s.user(q.str("app_id"))))) a.add(h);
        return o("histories", a);
    }

    private static List<JsonObject> nutritions(Store s) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : s.products.values()) if (p.has("nutrition") && p.get("online").getAsBoolean()) l.add(p);
        return l;
    }

    private static List<Integer> specs(Rx rx) {
        List<Integer> l = new ArrayList<>();
        for (Item it : rx.items) l.add(it.spec);
        return l;
    }

    private static JsonArray admins(Store s, Store.U d) {
        JsonArray a = s.seed.getAsJsonArray("administrations").deepCopy();
        for (JsonObject x : d.admins) a.add(x);
        return a;
    }

    private static JsonObject find(JsonArray a, String k, String v) {
        for (JsonElement e : a) if (e.getAsJsonObject().get(k).getAsString().equals(v)) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject cart(Store s, Rx rx) {
        JsonArray a = new JsonArray();
        long sum = 0;
        JsonArray units = s.seed.getAsJsonArray("dosage_units"), adm = admins(s, rx.doc);
        for (Item it : rx.items) {
            JsonObject u = find(units, "nutrition_dosage_unit_id", it.unit), ad = find(adm, "administration_text_id", it.admin);
            String un = u == null ? "" : u.get("name").getAsString(), at = ad == null ? "" : ad.get("content").getAsString();
            JsonObject pack = s.packs.get(it.spec).deepCopy();
            pack.addProperty("in_cart", true);
            pack.addProperty("in_prescription_cart", true);
            a.add(o("prescription_cart_item_id", String.valueOf(it.id), "product", s.product(s.owner.get(it.spec), specs(rx)), "pack", pack,
                    "dosage_and_administration", it.unit.isEmpty() ? "" : at + "，每日" + it.times + "次，每次" + it.quantity + un, "quantity", it.qty,
                    "nutrition_d_and_a", o("nutrition_dosage_unit_id", it.unit, "quantity", it.quantity, "admin", at, "times", it.times, "unit", un,
                            "administration_text_id", it.admin)));
            sum += s.price(it.spec) * it.qty;
        }
        return o("prescription_cart_id", String.valueOf(rx.cart), "payment", o("products", Store.money(sum)), "list", a);
    }

    private static JsonObject render(Store s, Rx rx) {
        JsonObject d = rx.doc.j, p = rx.pat.j, di = d.getAsJsonObject("doctor_intro");
        String b = p.get("birthday").getAsString(), age = "";
        if (b.matches("\\d{4}-.*")) age = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(b.substring(0, 4))) + "岁";
        String name = p.get("real_name").getAsString();
        return o("prescription_id", String.valueOf(rx.id), "serial_number", rx.serial == null ? "" : rx.serial,
                "diagnosis", o("name", rx.name, "advise", rx.advise), "diagnosis_sections", sections(s, rx.advise),
                "doctor", o("doctor_id", d.get("app_id"), "app_id", d.get("app_id"), "sex", d.get("sex"), "birthday", d.get("birthday"),
                        "hospital", d.get("doctor_hospital"), "department", d.get("doctor_department"), "title", d.get("doctor_title"),
                        "signature", s.img("signature_" + d.get("app_id").getAsString()), "brief", di.get("brief"), "credit", String.valueOf(rx.doc.credit), "skill", di.get("skill")),
                "patient", o("patient_id", p.get("app_id"), "app_id", p.get("app_id"), "id_number", p.get("resident_number"), "credit", String.valueOf(rx.pat.credit),
                        "name", name.isEmpty() ? p.get("nickname") : name, "nickname", p.get("nickname"), "sex", p.get("sex"), "phone", p.get("phone"),
                        "birthday", b, "age", age),
                "prescription_cart", cart(s, rx));
    }

    private static JsonArray sections(Store s, String text) {
        JsonArray a = new JsonArray(), terms = s.seed.getAsJsonArray("terms");
        while (!text.isEmpty()) {
            int at = text.length();
            JsonObject hit = null;
            for (JsonElement e : terms) {
                int i = text.indexOf(e.getAsJsonObject().get("name").getAsString());
                if (i >= 0 && i < at) {
                    at = i;
                    hit = e.getAsJsonObject();
                }
            }
            if (at > 0) a.add(o("type", "plain_text", "text", text.substring(0, at)));
            if (hit == null) break;
            String w = hit.get("name").getAsString();
            a.add(o("type", "term", "text", w, "product_id", hit.get("product_id")));
            text = text.substring(at + w.length());
        }
        return a;
    }
}
