// Stands in for the recruitment server's database: seed data from data.json plus the state the calls make.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the server's data in memory: the constructor reads data.json from the class path once,
 * turns each seed record into a map of strings, and replaces each dayOffset with a date counted
 * from today, so seeded jobs, articles and notices always look recent. Accounts, login tokens, SMS
 * codes, applications, promotions and the other records start empty and live only as long as this
 * object. New ids come from one counter shared by all records, so the first is 1001. find and
 * removeWhere match records on alternating key and value arguments, and a null value never
 * matches. The methods marked for tests change company-side state that no app call reaches, and
 * withdrawJob turns applied (4) or interview (5) applications into ended (3).
 */
public class Store {
    public final JSONObject data;
    public String version;
    public final List<Map<String, String>> companies = new ArrayList<>();
    public final List<Map<String, String>> jobs = new ArrayList<>();
    public final List<Map<String, String>> articles = new ArrayList<>();
    public final List<Map<String, String>> notices = new ArrayList<>();
    public final Set<String> pictures = new HashSet<>();

    public final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    public final Map<String, String> tokens = new HashMap<>();
    public final Map<String, String> codes = new HashMap<>();
    public final Map<String, Map<String, String>> resumes = new HashMap<>();
    public final List<Map<String, String>> works = new ArrayList<>();
    public final List<Map<String, String>> schools = new ArrayList<>();
    public final List<Map<String, String>> collects = new ArrayList<>();
    public final List<Map<String, String>> follows = new ArrayList<>();
    public final List<Map<String, String>> records = new ArrayList<>();
    public final List<Map<String, String>> applications = new ArrayList<>();
    public final List<Map<String, String>> looks = new ArrayList<>();
    public final List<Map<String, String>> promoted = new ArrayList<>();
    public final Set<String> settled = new HashSet<>();
    public final List<Map<String, String>> opinions = new ArrayList<>();
    public final List<Map<String, String>> reports = new ArrayList<>();
    public final Map<String, byte[]> files = new HashMap<>();

    private final SecureRandom random = new SecureRandom();
    private int seq = 1000;

    public Store() {
        try (InputStream in = Store.class.getResourceAsStream("/stubserver/data.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            data = JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("stubserver/data.json not on the class path", e);
        }
        version = data.getString("version");
        for (Object o : data.getJSONArray("companies")) companies.add(strings((JSONObject) o));
        for (Object o : data.getJSONArray("jobs")) {
            Map<String, String> j = strings((JSONObject) o);
            j.put("updated", day(Integer.parseInt(j.remove("dayOffset"))) + " 09:00:00");
            j.put("msnyr", j.containsKey("msDay") ? day(Integer.parseInt(j.remove("msDay"))) : "");
            j.putIfAbsent("mstime", "");
            jobs.add(j);
        }
        for (Object o : data.getJSONArray("articles")) {
            Map<String, String> a = strings((JSONObject) o);
            a.put("updated", day(Integer.parseInt(a.remove("dayOffset"))) + " 08:00:00");
            articles.add(a);
        }
        for (Object o : data.getJSONArray("notices")) {
            Map<String, String> n = strings((JSONObject) o);
            n.put("updated", day(Integer.parseInt(n.remove("dayOffset"))) + " 08:00:00");
            notices.add(n);
        }
        for (Map<String, String> c : companies) pictures.add(c.get("photo"));
        for (Map<String, String> a : articles) pictures.add(a.get("photo"));
        for (Object o : data.getJSONArray("banners")) pictures.add(((JSONObject) o).getString("photo"));
    }

    static Map<String, String> strings(JSONObject o) {
        Map<String, String> m = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : o.entrySet()) m.put(e.getKey(), String.valueOf(e.getValue()));
        return m;
    }

    static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** Date offset days from today, yyyy-MM-dd. */
    public static String day(int offset) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public synchronized String nextId() {
        return String.valueOf(++seq);
    }

    // ---- accounts ----

    public synchronized String newCode(String phone) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return code;
    }

    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    public boolean codeOk(String phone, String code) {
        return phone != null && code != null && code.equals(codes.get(phone));
    }

    public Map<String, String> user(String token) {
        return token == null ? null : users.get(tokens.get(token));
    }

    public Map<String, String> userByPhone(String phone) {
        for (Map<String, String> u : users.values()) if (u.get("phone").equals(phone)) return u;
        return null;
    }

    public String newToken(String userid) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder t = new StringBuilder();
        for (byte x : b) t.append(String.format("%02x", x));
        tokens.put(t.toString(), userid);
        return t.toString();
    }

    public Map<String, String> createUser(String phone, String password, String name) {
        String id = nextId();
        Map<String, String> u = map("userid", id, "phone", phone, "password", password, "username", name,
                "userphoto", "", "state", "1", "sjstate", "0", "privacystatus", "1");
        users.put(id, u);
        resumes.put(id, new LinkedHashMap<>());
        return u;
    }

    // ---- look-ups ----

    public Map<String, String> job(String id) {
        for (Map<String, String> j : jobs) if (j.get("id").equals(id)) return j;
        return null;
    }

    public Map<String, String> company(String id) {
        for (Map<String, String> c : companies) if (c.get("id").equals(id)) return c;
        return null;
    }

    public Map<String, String> find(List<Map<String, String>> list, String... kv) {
        for (Map<String, String> m : list) {
            boolean ok = true;
            for (int i = 0; i + 1 < kv.length; i += 2) ok &= kv[i + 1] != null && kv[i + 1].equals(m.get(kv[i]));
            if (ok) return m;
        }
        return null;
    }

    public JSONArray list(String key) {
        return data.getJSONArray(key);
    }

    // ---- the seeker's actions (also reached from the H5 job page) ----

    public synchronized Map<String, String> apply(String userid, String jobid) {
        Map<String, String> a = find(applications, "userid", userid, "jobid", jobid);
        if (a == null && users.containsKey(userid) && job(jobid) != null) {
            a = map("id", nextId(), "userid", userid, "jobid", jobid, "status", "4", "updated", now());
            applications.add(0, a);
        }
        return a;
    }

    // ---- company-side changes no app call makes (for tests) ----

    /** A company opened the user's résumé. */
    public synchronized void viewResume(String userid, String companyid) {
        looks.add(0, map("userid", userid, "companyid", companyid, "updated", now()));
    }

    /** Sets an application's status: 3 ended, 4 applied, 5 interview, 6 passed, 7 failed, 8 refused. */
    public synchronized boolean setStatus(String userid, String jobid, String status) {
        Map<String, String> a = find(applications, "userid", userid, "jobid", jobid);
        if (a == null) return false;
        a.put("status", status);
        a.put("updated", now());
        applications.remove(a);
        applications.add(0, a);
        return true;
    }

    public boolean inviteInterview(String userid, String jobid) {
        return setStatus(userid, jobid, "5");
    }

    public boolean interviewResult(String userid, String jobid, boolean passed) {
        return setStatus(userid, jobid, passed ? "6" : "7");
    }

    /** The company withdraws a job: it leaves the lists and open applications end. */
    public synchronized void withdrawJob(String jobid) {
        Map<String, String> j = job(jobid);
        if (j != null) j.put("withdrawn", "1");
        for (Map<String, String> a : applications)
            if (a.get("jobid").equals(jobid) && ("4".equals(a.get("status")) || "5".equals(a.get("status"))))
                a.put("status", "3");
    }

    /** state: 1 ordinary, 2 promoter, 3 agent. Granting a state answers a pending upgrade request. */
    public synchronized void setUserState(String userid, String state) {
        Map<String, String> u = users.get(userid);
        u.put("state", state);
        u.put("sjstate", "0");
    }

    public synchronized void setAgent(String userid, String lv, String ktime, String jtime) {
        setUserState(userid, "3");
        Map<String, String> u = users.get(userid);
        u.put("statelv", lv);
        u.put("ktime", ktime);
        u.put("jtime", jtime);
    }

    /** Someone registered through the promoter's QR code. */
    public synchronized Map<String, String> promote(String promoterid, String username, String phone) {
        Map<String, String> p = map("promoter", promoterid, "username", username, "phone", phone,
                "createym", day(0), "success", "0", "updated", "", "money", "0");
        promoted.add(0, p);
        return p;
    }

    /** A promoted user became a successful invitation, worth money (cents) to the promoter. */
    public synchronized boolean inviteSucceeded(String promoterid, String phone, int money) {
        Map<String, String> p = find(promoted, "promoter", promoterid, "phone", phone);
        if (p == null) return false;
        p.put("success", "1");
        p.put("updated", now());
        p.put("money", String.valueOf(money));
        return true;
    }

    /** Marks a month ("yyyy-MM") of the promoter's commission as paid. */
    public synchronized void settle(String promoterid, String month) {
        settled.add(promoterid + "|" + month);
    }

    public synchronized boolean removeWhere(List<Map<String, String>> list, String... kv) {
        boolean any = false;
        for (Iterator<Map<String, String>> it = list.iterator(); it.hasNext(); ) {
            Map<String, String> m = it.next();
            boolean ok = true;
            for (int i = 0; i + 1 < kv.length; i += 2) ok &= kv[i + 1] != null && kv[i + 1].equals(m.get(kv[i]));
            if (ok) {
                it.remove();
                any = true;
            }
        }
        return any;
    }
}
