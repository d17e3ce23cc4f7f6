/* Backend stand-in for the app's REST API: home (welcome, term dicts), friends, score sharing, notifications. */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import static standin.server.Store.o;

final class Social {
    static void add(Store s, Map<String, Store.Route> m) {
        m.put("users/welcome", q -> {
            q.opt();
            JsonArray docs = new JsonArray(), tips = s.seed.getAsJsonArray("health_tips");
            for (Store.U u : s.byPhone.values())
                if (u.j.get("is_doctor").getAsInt() == 1)
                    docs.add(o("app_id", u.j.get("app_id"), "title", u.j.get("doctor_title"), "hospital", u.j.get("doctor_hospital"),
                            "real_name", u.j.get("real_name"), "avatar_url", u.j.get("avatar_url")));
            return o("health_tip", tips.get(s.tip++ % tips.size()), "premiums", s.seed.get("premiums"), "starring_doctors", docs);
        });
        m.put("term_dicts/all", q -> {
            q.opt();
            return o("terms", s.seed.get("terms"));
        });
        m.put("messages/get_one_friend_info", q -> {
            q.me();
            return o("friend", s.friend(s.user(q.str("friend_app_id"))));
        });
        m.put("messages/get_friends_info", q -> {
            q.me();
            JsonArray a = new JsonArray();
            JsonElement ids = q.b.get("friend_app_id_array");
            if (ids != null && ids.isJsonArray())
                for (JsonElement e : ids.getAsJsonArray()) if (s.byApp.containsKey(e.getAsString())) a.add(s.friend(s.byApp.get(e.getAsString())));
            return o("friend_array", a);
        });
        m.put("messages/find_friends", q -> {
            Store.U me = q.me();
            String k = q.str("keyword", "");
            if (k.isEmpty()) throw new Store.Fail(3, "请输入搜索内容");
            int begin = Math.max(1, q.num("begin", 1)), end = q.num("end", 20), i = 0;
            JsonArray a = new JsonArray();
            for (Store.U u : s.byPhone.values())
                if (u != me && (u.s("phone").equals(k) || u.s("nickname").contains(k) || u.s("real_name").contains(k) || u.s("app_id").equals(k))
                        && ++i >= begin && i <= end) a.add(s.friend(u));
            if (a.size() == 0) throw new Store.Fail(5, "没有找到该用户");
            return o("friend_array", a, "exhausted", i <= end ? 1 : 0);
        });
        m.put("scores/share", q -> {
            Store.U me = q.me(), to = s.user(q.str("recipient_app_id"));
            int pts = q.num("score", 0);
            if (to == me) throw new Store.Fail(3, "不能分享给自己");
            if (pts < 1 || pts > 700) throw new Store.Fail(3, "分值范围为1-700");
            if (me.credit < pts) throw new Store.Fail(3, "健康币不足");
            JsonObject d = s.drugs.get(q.str("drug_res_code", ""));
            s.credit(me, -pts, "分享给" + to.s("nickname"));
            s.credit(to, pts, "来自" + me.s("nickname") + "的分享");
            s.shares.add(0, o("id", String.valueOf(s.next()), "from", me.s("app_id"), "to", to.s("app_id"), "drug_code", q.str("drug_res_code", ""),
                    "drug_name", d == null ? "" : d.get("drug_name"), "company_name", d == null ? "" : d.get("company_name"),
                    "date", Store.fmt("yyyy-MM-dd"), "comment", q.str("comment", ""), "stars", (float) Math.max(1, Math.round(pts / 140f))));
            return o("credits", String.valueOf(pts));
        });
        m.put("scores/gives_history", q -> history(s, q, "from", "to"));
        m.put("scores/recipients_history", q -> history(s, q, "to", "from"));
        m.put("scores/delete_shared", q -> {
            String me = q.me().s("app_id");
            for (JsonObject h : s.shares)
                if (h.get("id").getAsString().equals(q.str("id"))) {
                    if (h.get("from").getAsString().equals(me)) h.addProperty("from_hidden", true);
                    else if (h.get("to").getAsString().equals(me)) h.addProperty("to_hidden", true);
                    else break;
                    return new JsonObject();
                }
            throw new Store.Fail(5, "记录不存在");
        });
        m.put("user_name_notifications/brand_new", q -> {
            Store.U me = q.me(), p = s.user(q.str("app_id_patient"));
            System.out.println("Notification to " + p.s("app_id") + " from " + me.s("app_id") + ": please fill in your real name");
            return new JsonObject();
        });
    }

    private static JsonObject history(Store s, Store.Req q, String mine, String other) {
        String me = q.me().s("app_id"), sep = q.str("page_separator", "");
        int slice = Math.max(1, q.num("slice", 4)), more = 0;
        JsonArray a = new JsonArray();
        boolean on = sep.isEmpty();
        for (JsonObject h : s.shares) {
            if (!h.get(mine).getAsString().equals(me) || h.has(mine + "_hidden")) continue;
            if (!on) {
                on = h.get("id").getAsString().equals(sep);
                continue;
            }
            if (a.size() == slice) {
                more = 1;
                break;
            }
            Store.U u = s.byApp.get(h.get(other).getAsString());
            JsonObject r = h.deepCopy();
            r.add("app_id", u.j.get("app_id"));
            r.add("nickname", u.j.get("nickname"));
            r.add("avatar_url", u.j.get("avatar_url"));
            a.add(r);
        }
        return o("history", a, "exhausted", more == 0, "page_separator", a.size() == 0 ? sep : a.get(a.size() - 1).getAsJsonObject().get("id"));
    }
}
