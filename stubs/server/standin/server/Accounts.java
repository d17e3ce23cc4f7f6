/* Backend stand-in for the app's REST API: accounts, profile, credits, districts, app version. */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static standin.server.Store.o;

final class Accounts {
    static void add(Store s, Map<String, Store.Route> m) {
        m.put("users/send_sms_captcha", q -> {
            String phone = q.str("phone", "");
            if (!phone.matches("1\\d{10}")) throw new Store.Fail(3, "手机号格式不正确");
            long now = System.currentTimeMillis();
            if (now - s.smsAt.getOrDefault(phone, 0L) < 60_000) throw new Store.Fail(10, "发送太频繁，请60秒后再试");
            String code = String.format("%06d", s.rnd.nextInt(1_000_000));
            s.smsCode.put(phone, code);
            s.smsAt.put(phone, now);
            // No text message goes out here. The six-digit code is only printed to standard
            // output, and the same phone may ask again after 60 seconds.
            System.out.println("SMS to " + phone + ": code " + code);
            return new JsonObject();
        });
        m.put("users/patient_sign_up", q -> {
            String phone = q.str("phone", ""), pwd = q.str("password", "");
            if (s.byPhone.containsKey(phone)) throw new Store.Fail(2, "手机号" + phone + "已注册");
            s.checkSms(phone, q.str("sms_captcha"));
            if (pwd.length() < 6) throw new Store.Fail(3, "密码至少6位");
            Store.U u = new Store.U();
            u.pwd = pwd;
            int n = s.next();
            u.j = o("app_id", "patient" + n, "app_pwd", s.token(), "avatar_url", s.img("avatar"), "nickname", "用户" + phone.substring(7),
                    "real_name", "", "sex", "", "birthday", "", "phone", phone, "district", "", "doctor_hospital", "", "doctor_title", "",
                    "doctor_department", "", "upload_token", "standin-" + s.token() + ":c2lnbg==:" + s.seed.get("upload_policy").getAsString(), "resident_number", "", "promoter_app_id", "",
                    "private_token", "", "is_promoter", 0, "is_patient", 1, "is_doctor", 0, "real_name_change_times", 0,
                    "doctor_intro", o("brief", "", "skill", ""));
            s.add(u);
            return s.session(u);
        });
        m.put("users/login", q -> {
            Store.U u = s.byPhone.get(q.str("phone", ""));
            if (u == null || !u.pwd.equals(q.str("password"))) throw new Store.Fail(3, "手机号或密码错误");
            return s.session(u);
        });
        m.put("users/recover_password", q -> {
            String phone = q.str("phone", ""), pwd = q.str("password", "");
            Store.U u = s.byPhone.get(phone);
            if (u == null) throw new Store.Fail(3, "该手机号未注册");
            s.checkSms(phone, q.str("sms_captcha"));
            if (pwd.length() < 6) throw new Store.Fail(3, "密码至少6位");
            u.pwd = pwd;
            return new JsonObject();
        });
        m.put("users/change_password", q -> {
            Store.U u = q.me();
            if (!u.pwd.equals(q.str("original_password"))) throw new Store.Fail(101, "原密码错误");
            if (q.str("new_password", "").length() < 6) throw new Store.Fail(3, "密码至少6位");
            u.pwd = q.str("new_password");
            return o("user", u.j);
        });
        m.put("users/update_avatar", q -> {
            Store.U u = q.me();
            String url = q.str("avatar_url", "");
            if (url.isEmpty()) throw new Store.Fail(3, "avatar_url missing");
            u.j.addProperty("avatar_url", url.replaceFirst("^https?://files\\.app\\.example/", s.base + "/files/"));
            return o("user", u.j);
        });
        m.put("users/update_info", q -> {
            Store.U u = q.me();
            String sex = q.str("sex"), day = q.str("birthday"), nick = q.str("nickname"), real = q.str("real_name"), d = q.str("district_id");
            if (sex != null && !sex.matches("male|female")) throw new Store.Fail(3, "sex must be male or female");
            if (day != null && !day.matches("(\\d{4}-\\d\\d-\\d\\d)?")) throw new Store.Fail(3, "birthday must be yyyy-MM-dd");
            if (nick != null && nick.isEmpty()) throw new Store.Fail(3, "昵称不能为空");
            if (d != null && !d.isEmpty() && !s.districts.containsKey(d)) throw new Store.Fail(3, "no such district");
            if (real != null && !real.equals(u.s("real_name"))) {
                int t = u.j.get("real_name_change_times").getAsInt();
                if (t >= 2) throw new Store.Fail(10, "真实姓名只能修改1次");
                u.j.addProperty("real_name", real);
                u.j.addProperty("real_name_change_times", t + 1);
            }
            String[][] kv = {{"sex", sex}, {"birthday", day}, {"nickname", nick}, {"district", d == null ? null : name(s, d)}, {"resident_number", q.str("resident_number")}};
            for (String[] p : kv) if (p[1] != null) u.j.addProperty(p[0], p[1]);
            return o("user", u.j);
        });
        m.put("users/get_credit", q -> o("credit", q.me().credit));
        m.put("credit_histories", q -> {
            Store.U u = q.me();
            String c = q.str("category");
            List<JsonObject> h = new ArrayList<>();
            for (JsonObject e : u.log) if (c == null || c.isEmpty() || c.equals(e.get("payment_category").getAsString())) h.add(e);
            return o("estimate", u.credit, "histories", h);
        });
        m.put("users/create_feedback", q -> {
            Store.U u = q.me();
            String c = q.str("content", "");
            if (c.isEmpty()) throw new Store.Fail(3, "反馈内容不能为空");
            s.feedback.add(o("phone", u.s("phone"), "content", c, "at", Store.iso()));
            System.out.println("Feedback from " + u.s("phone") + ": " + c);
            return new JsonObject();
        });
        m.put("app_versions/the_latest", q -> {
            q.opt();
            return o("appVersion", s.seed.get("app_version"));
        });
        m.put("districts/get_all_provinces", q -> districts(s, q, "0"));
        m.put("districts/get_districts", q -> districts(s, q, q.str("parent_district_id", "")));
    }

    /** A district as the app shows it: its names from the province down, e.g. "广东省 深圳市 南山区". */
    private static String name(Store s, String id) {
        String[] e = s.districts.get(id);
        return e == null ? "" : (name(s, e[1]) + " " + e[0]).trim();
    }

    private static JsonObject districts(Store s, Store.Req q, String parent) {
        int begin = Math.max(1, q.num("begin", 1)), end = q.num("end", 50), i = 0;
        JsonArray a = new JsonArray();
        for (Map.Entry<String, String[]> e : s.districts.entrySet()) {
            if (!e.getValue()[1].equals(parent) || ++i < begin || i > end) continue;
            boolean kids = s.districts.values().stream().anyMatch(v -> v[1].equals(e.getKey()));
            a.add(o("district_id", e.getKey(), "name", e.getValue()[0], "has_child", kids ? "1" : "0"));
        }
        if (a.size() == 0) throw new Store.Fail(5, "no districts");
        return o("districts", a);
    }
}
