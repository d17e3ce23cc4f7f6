/* Backend stand-in for the app's REST API: checkout, orders, payment (Ping++ charges), express, addresses. */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static standin.server.Store.money;
import static standin.server.Store.o;

final class Orders {
    static final String EXPRESS = "顺丰速运";

    static final class Od {
        String id, no, state = "draft", at, shippedAt, doneAt, expressNo;
        Store.U u;
        boolean rx, credits;
        int used;
        final List<int[]> lines = new ArrayList<>();
        JsonObject addr, charge;
    }

    static void add(Store s, Map<String, Store.Route> m) {
        m.put("orders/checkout_cart", q -> {
            Od d = draft(s, q.me(), false);
            for (int[] it : d.u.cart) if (it[3] == 1) d.lines.add(new int[]{it[1], it[2], it[0], 0});
            return order(s, d);
        });
        m.put("orders/checkout_product", q -> {
            Store.U u = q.me();
            int sp = q.num("product_spec_id", -1), n = q.num("quantity", 0);
            Shop.check(s, sp, n);
            Od d = draft(s, u, false);
            d.lines.add(new int[]{sp, n, 0, 0});
            return order(s, d);
        });
        m.put("orders/checkout_prescription_cart", q -> {
            Store.U u = q.me();
            Prescriptions.Rx rx = s.rxs.get(q.num("prescription_id", -1));
            if (rx == null || rx.pat != u && rx.doc != u) throw new Store.Fail(5, "营养建议不存在");
            Od d = draft(s, u, true);
            for (Prescriptions.Item it : rx.items) d.lines.add(new int[]{it.spec, it.qty, 0, 0});
            return order(s, d);
        });
        m.put("orders/refresh_checkout", q -> {
            Od d = find(s, q.me(), q.str("order_id"), true);
            if (!d.state.equals("draft")) throw new Store.Fail(10, "订单已提交");
            d.credits = q.num("is_credit_used", 0) == 1;
            return o("order", render(s, d, false));
        });
        Store.Route create = q -> {
            Od d = find(s, q.me(), q.str("order_id"), true);
            if (!d.state.equals("draft")) throw new Store.Fail(10, "订单已提交");
            if (d.u.addrs.isEmpty()) throw new Store.Fail(3, "请先填写收货地址");
            long sum = validate(s, d);
            for (int[] l : d.lines) {
                s.sale(l[0]).addProperty("stocks", s.stocks(l[0]) - l[1]);
                if (l[2] > 0) d.u.cart.removeIf(it -> it[0] == l[2]);
            }
            d.used = d.credits ? (int) Math.min(d.u.credit, sum / 10) : 0;
            d.no = Store.fmt("yyyyMMddHHmmss") + s.next();
            if (d.used > 0) s.credit(d.u, -d.used, "订单抵扣 " + d.no);
            d.state = "pending";
            d.at = Store.iso();
            d.addr = d.u.addrs.get(0).deepCopy();
            charge(s, d, q.str("pay_channel", "alipay"));
            return o("order", render(s, d, false));
        };
        m.put("orders/create_order", create);
        m.put("orders/create_prescription_order", create);
        m.put("orders/pay_order", q -> {
            Od d = find(s, q.me(), q.str("order_no"), false);
            if (!d.state.equals("pending")) throw new Store.Fail(10, "订单已支付或已失效");
            charge(s, d, q.str("pay_channel", "alipay"));
            return o("order", render(s, d, false));
        });
        m.put("orders/confirm_order", q -> {
            Od d = find(s, q.me(), q.str("order_no"), false);
            if (d.state.equals("cancelled")) throw new Store.Fail(10, "订单已取消");
            if (d.state.equals("pending")) {
                d.state = "paid";
                int c = 0;
                for (int[] l : d.lines) c += s.credits(l[0]) * l[1];
                if (c > 0) s.credit(d.u, c, "购物奖励 " + d.no);
                System.out.println("Order " + d.no + " paid");
            }
            return o("order", render(s, d, true));
        });
        m.put("orders/cancel_order", q -> {
            Od d = find(s, q.me(), q.str("order_no"), false);
            if (!d.state.equals("pending")) throw new Store.Fail(10, "订单不是未付款");
            for (int[] l : d.lines) s.sale(l[0]).addProperty("stocks", s.stocks(l[0]) + l[1]);
            if (d.used > 0) s.credit(d.u, d.used, "取消订单退还 " + d.no);
            d.state = "cancelled";
            return new JsonObject();
        });
        m.put("orders/delete_order", q -> {
            Od d = find(s, q.me(), q.str("order_no"), false);
            if (!d.state.matches("cancelled|verified")) throw new Store.Fail(10, "订单未完成");
            s.orders.remove(d.id);
            return new JsonObject();
        });
        m.put("orders/list_orders", q -> {
            Store.U u = q.me();
            String st = q.str("order_state");
            List<JsonObject> a = new ArrayList<>();
            for (Od d : s.orders.values())
                if (d.u == u && !d.state.equals("draft") && (st == null || st.isEmpty() || st.equals(d.state))) a.add(0, render(s, d, false));
            if (a.isEmpty()) throw new Store.Fail(5, "暂无订单");
            return o("orders", a);
        });
        m.put("orders/detail_order", q -> o("order", render(s, find(s, q.me(), q.str("order_no"), false), true)));
        m.put("orders/check_express", q -> {
            Od d;
            try {
                d = find(s, q.me(), q.str("order_no"), false);
            } catch (Store.Fail f) {
                if (f.code == 100) throw f;
                throw new Store.Fail(10, f.getMessage());
            }
            if (d.expressNo == null) throw new Store.Fail(9, "暂无物流信息");
            JsonArray tr = Store.list(o("tag", "2", "accept_time", d.shippedAt, "accept_station", "快件已从发货仓库发出"));
            if (d.doneAt != null) tr.add(o("tag", "4", "accept_time", d.doneAt, "accept_station", "已签收，签收人：本人"));
            JsonObject last = tr.get(tr.size() - 1).getAsJsonObject();
            return o("express_info", o("express_serial_number", d.expressNo, "express_company_name", EXPRESS),
                    "trace", o("header", o("header", "商家已发货", "accept_time", d.shippedAt, "tag", "2"), "traces", tr,
                            "footer", o("footer", last.get("accept_station"), "accept_time", last.get("accept_time"), "tag", last.get("tag"))));
        });
        // This test route moves an order one step per call. A paid order becomes shipped, with a
        // made-up SF express number and the current time, and a shipped order becomes verified.
        // The trace from check_express is built only from these two times.
        m.put("admin/advance_order", q -> {
            String st = advance(s, q.str("order_no"));
            if (st == null) throw new Store.Fail(5, "no paid or shipped order with that order_no");
            return o("state", st);
        });
        m.put("user_addresses/get_addr", q -> o("deliveries", q.me().addrs));
        m.put("user_addresses/create_addr", q -> {
            Store.U u = q.me();
            JsonObject a = address(s, q, String.valueOf(s.next()));
            u.addrs.add(a);
            return o("delivery", a);
        });
        m.put("user_addresses/update_addr", q -> {
            List<JsonObject> l = q.me().addrs;
            for (int i = 0; i < l.size(); i++)
                if (l.get(i).get("delivery_id").getAsString().equals(q.str("delivery_id"))) {
                    l.set(i, address(s, q, q.str("delivery_id")));
                    return o("delivery", l.get(i));
                }
            throw new Store.Fail(5, "地址不存在");
        });
        m.put("user_addresses/delete_addr", q -> {
            if (!q.me().addrs.removeIf(a -> a.get("delivery_id").getAsString().equals(q.str("delivery_id")))) throw new Store.Fail(5, "地址不存在");
            return new JsonObject();
        });
    }

    static String advance(Store s, String no) {
        for (Od d : s.orders.values()) {
            if (!String.valueOf(d.no).equals(no)) continue;
            if (d.state.equals("paid")) {
                d.state = "shipped";
                d.expressNo = "SF" + (1000000000L + s.next());
                d.shippedAt = Store.iso();
            } else if (d.state.equals("shipped")) {
                d.state = "verified";
                d.doneAt = Store.iso();
            } else return null;
            System.out.println("Order " + no + " " + d.state);
            return d.state;
        }
        return null;
    }

    private static Od draft(Store s, Store.U u, boolean rx) {
        Od d = new Od();
        d.id = String.valueOf(s.next());
        d.u = u;
        d.rx = rx;
        return d;
    }

    private static JsonObject order(Store s, Od d) {
        if (d.lines.isEmpty()) throw new Store.Fail(5, "请选择商品");
        validate(s, d);
        s.orders.put(d.id, d);
        return o("order", render(s, d, false));
    }

    private static long validate(Store s, Od d) {
        long sum = 0;
        for (int[] l : d.lines) {
            if (!s.valid(l[0]) || l[1] <= 0 || l[1] > s.stocks(l[0])) throw new Store.Fail(5, "有商品已失效或库存不足");
            l[3] = (int) s.price(l[0]);
            sum += (long) l[3] * l[1];
        }
        if (!d.rx && sum > 70000) throw new Store.Fail(8, "单笔订单不能超过700元");
        return sum;
    }

    private static Od find(Store s, Store.U u, String key, boolean byId) {
        for (Od d : s.orders.values()) if (d.u == u && key != null && key.equals(byId ? d.id : d.no)) return d;
        throw new Store.Fail(5, "订单不存在");
    }

    /**
     * The charge is built locally and never created through Ping++. Livemode and paid stay false,
     * and the credential holds only the order number under the channel name. A real Ping++ charge
     * gets its channel credential from Ping++. The amount is the rendered total_amounts in cents,
     * so it includes any credit deduction.
     */
    private static void charge(Store s, Od d, String ch) {
        long total = Store.cents(render(s, d, false).getAsJsonObject("payment").get("total_amounts").getAsString());
        d.charge = o("id", "ch_" + s.token(), "object", "charge", "livemode", false, "paid", false, "channel", ch, "order_no", d.no,
                "amount", total, "currency", "cny", "subject", "社区医生商城订单", "body", d.no, "credential", o("object", "credential", ch, o("orderInfo", d.no)));
    }

    private static JsonObject render(Store s, Od d, boolean rec) {
        JsonArray list = new JsonArray();
        long sum = 0;
        int n = 0;
        Set<Integer> ids = new HashSet<>();
        boolean held = !d.state.matches("draft|cancelled");
        for (int[] l : d.lines) {
            list.add(s.line(l[0], l[1], held ? l[1] : 0));
            sum += (long) l[3] * l[1];
            n += l[1];
            ids.add(s.owner.get(l[0]).get("product_id").getAsInt());
        }
        boolean draft = d.state.equals("draft");
        int cr = draft ? (int) Math.min(d.u.credit, sum / 10) : d.used;
        boolean on = draft ? d.credits && cr > 0 : cr > 0;
        JsonObject r = o("order_id", d.id, "info", o("order_no", d.no, "ordered_at", d.at, "express_no", d.expressNo,
                "express_company_name", d.expressNo == null ? null : EXPRESS, "paid", d.state.matches("paid|shipped|verified"),
                "state", draft ? "pending" : d.state, "total_quantity", String.valueOf(n)),
                "shipping_address", d.addr != null ? d.addr : d.u.addrs.isEmpty() ? null : d.u.addrs.get(0), "list", list,
                "payment", o("products", money(sum), "preference", "0.00", "total_amounts", money(sum - (on ? cr : 0)),
                        "deduction", o("active", on, "credits", cr, "price", money(cr))), "charge", d.charge);
        if (rec) r.add("recommendations", s.recommend(ids));
        return r;
    }

    private static JsonObject address(Store s, Store.Req q, String id) {
        String[] ids = {q.str("province_id"), q.str("city_id"), q.str("district_id")};
        for (String k : "name phone street".split(" ")) if (q.str(k, "").isEmpty()) throw new Store.Fail(3, "请填写完整的收货信息");
        for (String k : ids) if (k == null || !s.districts.containsKey(k)) throw new Store.Fail(3, "请选择所在地区");
        return o("delivery_id", id, "name", q.str("name"), "phone", q.str("phone"), "province", s.districts.get(ids[0])[0], "province_id", ids[0],
                "city", s.districts.get(ids[1])[0], "city_id", ids[1], "district", s.districts.get(ids[2])[0], "district_id", ids[2], "street", q.str("street"));
    }
}
