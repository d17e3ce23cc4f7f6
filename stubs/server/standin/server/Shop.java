/* Backend stand-in for the app's REST API: shopping mall, product detail, flash sales, sharing for credits, cart. */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static standin.server.Store.o;

final class Shop {
    static final List<String> CHANNELS = Arrays.asList("wechat_session", "wechat_timeline", "qq_friend", "qzone", "in_app");

    static void add(Store s, Map<String, Store.Route> m) {
        m.put("products/shopping_mall", q -> {
            q.opt();
            JsonArray prem = new JsonArray(), promos = new JsonArray(), items = new JsonArray();
            for (JsonObject p : s.products.values()) {
                if (!p.get("online").getAsBoolean()) continue;
                if (p.has("premium")) prem.add(o("product_id", p.get("product_id"), "pic", s.img("ad" + p.get("product_id"))));
                items.add(s.item(p));
            }
            for (JsonElement e : s.seed.getAsJsonArray("promotions")) {
                JsonObject p = e.getAsJsonObject();
                promos.add(o("promotion_id", p.get("promotion_id"), "pic", p.get("pic"), "caption", p.get("caption"), "period", p.get("period")));
            }
            return o("premiums", prem, "promotions", promos, "products", items);
        });
        m.put("products/show_product_detail", q -> {
            JsonObject p = s.products.get(q.num("product_id", -1));
            if (p == null || !p.get("online").getAsBoolean()) throw new Store.Fail(5, "商品已下架");
            int cur = q.num("product_spec_id", -1), stocks = 0;
            if (s.owner.get(cur) != p) cur = Store.firstPack(p);
            JsonArray specs = new JsonArray();
            for (JsonElement e : p.getAsJsonArray("sales")) {
                int k = e.getAsJsonObject().get("product_pack_id").getAsInt();
                specs.add(s.spec(k));
                stocks += s.stocks(k);
            }
            if (stocks == 0) throw new Store.Fail(5, "商品已售罄");
            JsonObject b = p.getAsJsonObject("brief"), info = new JsonObject();
            for (String k : "name brand warranty storage qs_number precaution origin indication drug_standard drug_description adverse_reaction manufacturer ingredient".split(" "))
                info.add(k, b.get(k));
            info.add("usage", b.get("dosage_and_administration"));
            info.add("for_people", b.get("suitable_for"));
            info.add("spec", s.sale(cur).get("pack"));
            int id = p.get("product_id").getAsInt();
            return o("product", o("online", true, "pics", p.getAsJsonObject("pic_show_urls").get("product"), "caption", Store.name(p),
                    "brief", b.get("description"), "current_spec_id", String.valueOf(cur), "specsList", specs),
                    "info", info, "introduction", Store.list(s.img("p" + id + "i1"), s.img("p" + id + "i2")),
                    "recommendationsList", s.recommend(new HashSet<>(Arrays.asList(id))));
        });
        m.put("products/get_promotion_product_list", q -> {
            q.opt();
            for (JsonElement e : s.seed.getAsJsonArray("promotions")) {
                JsonObject pr = e.getAsJsonObject();
                if (pr.get("promotion_id").getAsInt() != q.num("promotion_id", -1)) continue;
                JsonArray a = new JsonArray();
                for (JsonElement k : pr.getAsJsonArray("specs")) {
                    int sp = k.getAsInt();
                    JsonObject p = s.owner.get(sp), sale = s.sale(sp);
                    a.add(o("product_id", p.get("product_id"), "product_spec_id", sp, "product_image_url", s.img("p" + p.get("product_id")),
                            "product_name", Store.name(p), "original_price", sale.get("price"), "promotion_price", Store.money(s.price(sp)), "product_spec", sale.get("pack"), "stocks", sale.get("stocks"), "online", p.get("online")));
                }
                return o("caption", pr.get("caption"), "period", pr.get("period"), "share_url", s.base + "/pages/promotion" + pr.get("promotion_id") + ".html",
                        "promotion_product", a);
            }
            throw new Store.Fail(5, "活动不存在");
        });
        m.put("share_for_credits/brand_new", q -> {
            Store.U u = q.me();
            Store.Req sh = q.sub("share");
            String ch = sh.str("channel", "");
            if (!CHANNELS.contains(ch)) throw new Store.Fail(3, "unknown channel: " + ch);
            if (sh.str("product_id") == null && sh.str("promotion_id") == null) throw new Store.Fail(3, "nothing shared");
            int c = u.shared.add(ch + Store.fmt("yyyy-MM-dd")) ? s.seed.get("share_credits").getAsInt() : 0;
            if (c > 0) s.credit(u, c, "分享奖励");
            return o("credits", String.valueOf(c));
        });
        m.put("carts/all_products", q -> cart(s, q.me()));
        m.put("carts/add_product", q -> {
            Store.U u = q.me();
            int sp = q.num("product_spec_id", -1), n = q.num("quantity", 0);
            int[] it = find(u, sp, -1);
            check(s, sp, n + (it == null ? 0 : it[2]));
            if (it == null) u.cart.add(new int[]{s.next(), sp, n, 1});
            else it[2] += n;
            return cart(s, u);
        });
        m.put("carts/update_product", q -> {
            Store.U u = q.me();
            int[] it = find(u, -1, q.num("cart_item_id", -1));
            if (it == null) throw new Store.Fail(5, "购物车中没有该商品");
            int sp = q.num("product_spec_id", it[1]), n = q.num("quantity", it[2]);
            int[] same = find(u, sp, -1);
            if (same != null && same != it) {
                u.cart.remove(it);
                n += same[2];
                it = same;
            }
            check(s, sp, n);
            it[1] = sp;
            it[2] = n;
            return cart(s, u);
        });
        m.put("carts/delete_products", q -> {
            Store.U u = q.me();
            JsonElement ids = q.b.get("cart_item_ids");
            if (ids != null && ids.isJsonArray())
                for (JsonElement e : ids.getAsJsonArray()) u.cart.removeIf(it -> it[0] == e.getAsInt());
            return cart(s, u);
        });
        m.put("carts/delete_all", q -> {
            Store.U u = q.me();
            u.cart.clear();
            return cart(s, u);
        });
        m.put("carts/pick_product", q -> {
            Store.U u = q.me();
            int[] it = find(u, -1, q.num("cart_item_id", -1));
            if (it == null) throw new Store.Fail(5, "购物车中没有该商品");
            it[3] = "true".equals(q.str("picked")) ? 1 : 0;
            return cart(s, u);
        });
        m.put("carts/pick_all_products", q -> {
            Store.U u = q.me();
            for (int[] it : u.cart) it[3] = "true".equals(q.str("picked")) ? 1 : 0;
            return cart(s, u);
        });
    }

    static int[] find(Store.U u, int spec, int id) {
        for (int[] it : u.cart) if (it[1] == spec || it[0] == id) return it;
        return null;
    }

    static void check(Store s, int spec, int n) {
        if (!s.valid(spec) || n <= 0) throw new Store.Fail(5, "商品已失效");
        if (n > s.stocks(spec)) throw new Store.Fail(5, "库存不足，仅剩" + s.stocks(spec) + "件");
        if (s.price(spec) * n > 70000) throw new Store.Fail(8, "单笔订单不能超过700元");
    }

    static JsonObject cart(Store s, Store.U u) {
        JsonArray a = new JsonArray();
        long sum = 0;
        int count = 0;
        for (int[] it : u.cart) {
            JsonObject p = s.owner.get(it[1]);
            a.add(o("cart_item_id", it[0], "product_id", p.get("product_id"), "caption", Store.name(p), "pic", s.img("p" + p.get("product_id")),
                    "quantity", it[2], "online", p.get("online"), "picked", it[3] == 1, "has_alternatives", p.getAsJsonArray("sales").size() > 1,
                    "selected_spec", s.spec(it[1]), "product", s.product(p, Arrays.asList(it[1]))));
            if (it[3] == 1) {
                count += it[2];
                sum += s.price(it[1]) * it[2];
            }
        }
        return o("list", a, "payment", o("count", count, "products", Store.money(sum)));
    }
}
