/* Backend stand-in for the app's REST API: drug code queries, scan history, vaccine child lookup. */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import static standin.server.Store.o;

final class Drugs {
    static void add(Store s, Map<String, Store.Route> m) {
        m.put("drugs/query", q -> query(s, q, true));
        m.put("drugs/query_on_history", q -> query(s, q, false));
        m.put("drugs/scanned_history", q -> {
            Store.U u = q.me();
            JsonArray a = new JsonArray();
            for (String c : u.scans) if (a.size() < q.num("the_latest", 20)) a.add(s.drugs.get(c));
            return o("history", a);
        });
        m.put("vaccinates/find_patient", q -> {
            q.me();
            JsonElement c = s.seed.getAsJsonObject("children").get(q.str("vaccinate_code", ""));
            if (c == null) throw new Store.Fail(5, "未找到该儿童信息");
            return o("chlid", c, "child", c);
        });
    }

    private static JsonObject query(Store s, Store.Req q, boolean scan) {
        Store.U u = q.me();
        String code = q.str("drug_code", "");
        JsonObject d = s.drugs.get(code);
        if (d == null) throw new Store.Fail(5, "未查询到该药品: " + code);
        if (!d.has("first_query_time")) d.addProperty("first_query_time", Store.iso());
        int credits = 0;
        if (scan) {
            // The scan position is only printed. Nothing here keeps lat or lon.
            System.out.println("Drug " + code + " scanned at " + q.str("lat") + "," + q.str("lon"));
            d.addProperty("query_count", d.get("query_count").getAsInt() + 1);
            if (!u.scans.remove(code)) {
                credits = s.seed.get("first_scan_credits").getAsInt();
                s.credit(u, credits, "首次扫码 " + d.get("drug_name").getAsString());
            }
            u.scans.add(0, code);
        }
        return o("credits", String.valueOf(credits), "user", o("private_token", u.s("private_token")), "drug", d);
    }
}
