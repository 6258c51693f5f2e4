// Stands in for the recruitment server's API (get_URL()): every path the app calls, answered from the Store.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Api {
    static final int ROWS = 10;
    static final List<String> USER_FIELDS = Arrays.asList("privacystatus", "userphoto", "email", "username",
            "birthday", "sex", "education", "graduationtime", "worktime", "address", "workyear", "workmonth",
            "sjstate", "zhifubao", "bank");
    static final List<String> RESUME_FIELDS = Arrays.asList("explain1", "jobstatus", "wage", "position", "trade",
            "jobaddress", "credential", "positionids", "positionpids");

    /** The reply to get_URL()+name, or null for an unknown path. */
    static String handle(Store s, String name, Map<String, String> p, String base) {
        Map<String, String> u = s.user(p.get("token"));
        String uid = u == null ? null : u.get("userid");
        String phone = p.get("phone");
        switch (name) {
            // ---- accounts ----
            case "getcodeByphone":
                if (blank(phone)) return "203";
                s.newCode(phone);
                return "ok";
            case "isCode":
                return s.codeOk(phone, p.get("code")) ? "ok" : "203";
            case "login": {
                Map<String, String> x = s.userByPhone(phone);
                if (x == null) return "204";
                if (!x.get("password").equals(p.get("password"))) return "203";
                return s.newToken(x.get("userid"));
            }
            case "loginByCode": {
                if (!s.codeOk(phone, p.get("code"))) return "203";
                Map<String, String> x = s.userByPhone(phone);
                return x == null ? "204" : s.newToken(x.get("userid"));
            }
            case "postuser": {
                if (!s.codeOk(phone, p.get("code"))) return "204";
                if (s.userByPhone(phone) != null) return "203";
                String username = blank(p.get("name")) ? phone : p.get("name");
                return s.newToken(s.createUser(phone, p.getOrDefault("password", ""), username).get("userid"));
            }
            case "updatepassword": {
                if (!s.codeOk(phone, p.get("code"))) return "204";
                Map<String, String> x = s.userByPhone(phone);
                if (x == null) return "203";
                x.put("password", p.getOrDefault("password", ""));
                return "201";
            }
            case "updatePwdByPwd":
                if (u == null) return "204";
                if (!u.get("password").equals(p.get("oldpassword"))) return "203";
                u.put("password", p.getOrDefault("newpassword", ""));
                return "ok";
            case "updatephone": {
                String np = p.get("newphone");
                if (!s.codeOk(np, p.get("code"))) return "203";
                Map<String, String> x = s.userByPhone(p.get("oldphone"));
                Map<String, String> other = s.userByPhone(np);
                if (x == null || (other != null && other != x)) return "203";
                x.put("phone", np);
                s.tokens.values().removeIf(id -> id.equals(x.get("userid")));
                return s.newToken(x.get("userid"));
            }
            case "getuser":
                return u == null ? "" : JSON.toJSONString(userJson(s, u));
            case "updateuser":
                if (u == null) return "203";
                for (String k : USER_FIELDS) if (p.containsKey(k)) u.put(k, p.get(k));
                return "ok";
            case "getAppVersion":
                return JSON.toJSONString(List.of(Store.map("banben", s.version, "url", base + "h5/download/app.apk")));
            case "postAddOpinion":
                if (!s.users.containsKey(p.get("userid"))) return "203";
                s.opinions.add(Store.map("userid", p.get("userid"), "type", p.get("type"), "msg", p.get("msg"),
                        "photo", p.getOrDefault("photo", ""), "created", Store.now()));
                return "ok";

            // ---- résumé ----
            case "getResume":
                return u == null ? "" : JSON.toJSONString(s.resumes.get(uid));
            case "postUpdateResume":
                if (u == null) return "203";
                for (String k : RESUME_FIELDS) if (p.containsKey(k)) s.resumes.get(uid).put(k, p.get(k));
                return "ok";
            case "getWorkhistory":
                return u == null ? "" : JSON.toJSONString(entries(s.works, uid));
            case "postAddOrUpdateWorkhistory":
                return saveEntry(s, s.works, uid, p, "corporation", "position", "jobtime", "jobcontent");
            case "postDeleteWorkhistory":
                return s.removeWhere(s.works, "id", p.get("id")) ? "ok" : "203";
            case "getSchool":
                return u == null ? "" : JSON.toJSONString(entries(s.schools, uid));
            case "postAddOrUpdateSchool":
                return saveEntry(s, s.schools, uid, p, "school", "specialty", "credential", "schooltime");
            case "postDeleteSchool":
                return s.removeWhere(s.schools, "id", p.get("id")) ? "ok" : "203";
            case "getTrade": {
                List<Map<String, String>> out = new ArrayList<>();
                for (Object t : s.list("trades")) out.add(Store.map("name", t.toString()));
                return JSON.toJSONString(out);
            }
            case "getPositionByPid": {
                List<Map<String, String>> out = new ArrayList<>();
                String pid = p.get("pid");
                for (Object o : s.list("categories")) {
                    JSONObject c = (JSONObject) o;
                    if (blank(pid)) out.add(Store.map("id", c.getString("id"), "name", c.getString("name")));
                    else if (c.getString("id").equals(pid))
                        for (Object q : c.getJSONArray("positions")) {
                            JSONObject x = (JSONObject) q;
                            out.add(Store.map("id", x.getString("id"), "name", x.getString("name"), "pid", pid));
                        }
                }
                return JSON.toJSONString(out);
            }

            // ---- jobs ----
            case "getHomeList":
            case "getJob":
            case "getJobList1":
            case "getJobList2":
            case "getJobList3":
            case "getJobList4":
            case "getJobList5":
            case "getByWelfareJob":
            case "getJianZhi":
                return jobList(s, name, p, u);
            case "getJobByid": {
                Map<String, String> j = s.job(p.get("jobid"));
                return j == null ? "" : JSON.toJSONString(jobRow(s, j, null));
            }
            case "getCarousel":
                return JSON.toJSONString(s.list("banners"));
            case "getJobskill":
                return page(articleRows(s, null), p);
            case "getSkilltype":
                return JSON.toJSONString(s.list("skilltypes"));
            case "getJobskillByPid":
                return page(articleRows(s, p.get("pid")), p);
            case "getArea": {
                List<Map<String, String>> out = new ArrayList<>();
                String city = p.getOrDefault("areaname", "");
                for (Object o : s.list("cities")) {
                    JSONObject c = (JSONObject) o;
                    if (!blank(city) && c.getString("name").replace("市", "").equals(city.replace("市", "")))
                        for (Object a : c.getJSONArray("areas")) {
                            String n = ((JSONObject) a).getString("name");
                            out.add(Store.map("simplename", n, "cityname", n));
                        }
                }
                return JSON.toJSONString(out);
            }
            case "getWelfareList":
                return named(s, "welfare", "welfarename");
            case "getEducationlist":
                return named(s, "education", "educationname");
            case "getWageList": {
                List<Map<String, String>> out = new ArrayList<>();
                for (Object o : s.list("wages")) {
                    JSONObject w = (JSONObject) o;
                    out.add(Store.map("wagelv", w.getString("wagelv"), "wagename", w.getString("wagename")));
                }
                return JSON.toJSONString(out);
            }
            case "getJztype": {
                List<Map<String, String>> out = new ArrayList<>();
                for (Object t : s.list("jztypes")) out.add(Store.map("jztypename", t.toString()));
                return JSON.toJSONString(out);
            }

            // ---- the user's lists ----
            case "postRecord": {
                Map<String, String> j = s.job(p.get("jobid"));
                if (u == null || j == null) return "203";
                s.records.add(0, Store.map("userid", uid, "jobid", j.get("id"), "updated", Store.now()));
                j.put("views", String.valueOf(Integer.parseInt(j.get("views")) + 1));
                return "ok";
            }
            case "isConcern":
                return s.find(s.collects, "userid", uid, "jobid", p.get("jobid")) != null ? "0" : "1";
            case "getConcernJob":
                if (u == null || s.job(p.get("jobid")) == null) return "203";
                if (s.removeWhere(s.collects, "userid", uid, "jobid", p.get("jobid"))) return "1";
                s.collects.add(0, Store.map("userid", uid, "jobid", p.get("jobid"), "updated", Store.now()));
                return "0";
            case "getUserJob": {
                List<Map<String, String>> out = new ArrayList<>();
                for (Map<String, String> c : s.collects)
                    if (c.get("userid").equals(uid) && s.job(c.get("jobid")) != null) out.add(jobRow(s, s.job(c.get("jobid")), null));
                return page(out, p);
            }
            case "getUserCompany": {
                List<Map<String, String>> out = new ArrayList<>();
                for (Map<String, String> f : s.follows)
                    if (f.get("userid").equals(uid)) {
                        Map<String, String> c = s.company(f.get("companyid"));
                        out.add(Store.map("id", c.get("id"), "photo", c.get("photo"), "companyname", c.get("companyname"),
                                "state", c.get("state"), "industry", c.get("industry"), "scale", c.get("scale")));
                    }
                return page(out, p);
            }
            case "getConcernCompany":
                return u == null || s.company(p.get("companyid")) == null ? "203" : toggleFollow(s, uid, p.get("companyid"));
            case "getSendJob":
            case "sendMS":
            case "sendJS": {
                List<String> st = name.equals("sendMS") ? List.of("5") : name.equals("sendJS") ? List.of("6", "7") : null;
                List<Map<String, String>> out = new ArrayList<>();
                for (Map<String, String> a : s.applications)
                    if (a.get("userid").equals(uid) && (st == null || st.contains(a.get("status")))) {
                        Map<String, String> j = s.job(a.get("jobid"));
                        out.add(Store.map("id", a.get("id"), "jobid", "1".equals(j.get("withdrawn")) ? "0" : j.get("id"),
                                "type", j.get("type"), "companyname", s.company(j.get("companyid")).get("companyname"),
                                "jobname", j.get("jobname"), "updated", a.get("updated"), "status", a.get("status"),
                                "msnyr", j.get("msnyr"), "mstime", j.get("mstime")));
                    }
                return page(out, p);
            }
            case "getLookResume": {
                List<Map<String, String>> out = new ArrayList<>();
                for (Map<String, String> l : s.looks)
                    if (l.get("userid").equals(uid)) out.add(Store.map("companyid", l.get("companyid"),
                            "companyname", s.company(l.get("companyid")).get("companyname"), "updated", l.get("updated")));
                return page(out, p);
            }
            case "getTGList":
            case "getYQList":
                return u == null ? "[]" : page(promotions(s, uid, name.equals("getYQList")), p);
            case "getAgentlv":
                return JSON.toJSONString(s.list("agentlv"));
            case "getxiaomi": {
                List<Map<String, String>> out = new ArrayList<>();
                for (Map<String, String> n : s.notices) {
                    Map<String, String> r = new LinkedHashMap<>(n);
                    r.put("url", base + "h5/notice.html?id=" + n.get("id"));
                    out.add(r);
                }
                out.sort(Comparator.comparing((Map<String, String> r) -> r.get("updated")).reversed());
                return page(out, p);
            }
            case "getHelpList": {
                List<Map<String, String>> out = new ArrayList<>();
                for (Object o : s.list("help")) {
                    JSONObject h = (JSONObject) o;
                    out.add(Store.map("m", h.getString("m"), "title", h.getString("title"),
                            "url", base + "h5/questionList.html?m=" + h.getString("m")));
                }
                return JSON.toJSONString(out);
            }
            default:
                return null;
        }
    }

    static Map<String, Object> userJson(Store s, Map<String, String> u) {
        Map<String, Object> m = new LinkedHashMap<>(u);
        m.remove("password");
        // Payout accounts come as "" while unbound: the agent screen reads both once one is set.
        m.putIfAbsent("zhifubao", "");
        m.putIfAbsent("bank", "");
        if ("2".equals(u.get("state")) || "3".equals(u.get("state"))) {
            int all = 0, now = 0;
            String from = u.getOrDefault("ktime", Store.day(0).substring(0, 7)), to = u.getOrDefault("jtime", "9999");
            for (Map<String, String> x : s.promoted)
                if (x.get("promoter").equals(u.get("userid"))) {
                    all++;
                    if (x.get("createym").compareTo(from) >= 0 && x.get("createym").compareTo(to) <= 0) now++;
                }
            m.put("newnum", String.valueOf(now));
            m.put("maxnum", String.valueOf(all));
        }
        return m;
    }

    static String toggleFollow(Store s, String uid, String companyid) {
        if (s.removeWhere(s.follows, "userid", uid, "companyid", companyid)) return "1";
        s.follows.add(0, Store.map("userid", uid, "companyid", companyid, "updated", Store.now()));
        return "0";
    }

    static List<Map<String, String>> entries(List<Map<String, String>> list, String uid) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> e : list)
            if (e.get("userid").equals(uid)) {
                Map<String, String> r = new LinkedHashMap<>(e);
                r.remove("userid");
                out.add(r);
            }
        return out;
    }

    static String saveEntry(Store s, List<Map<String, String>> list, String uid, Map<String, String> p, String... keys) {
        if (uid == null) return "203";
        Map<String, String> e;
        if (!blank(p.get("id"))) {
            e = s.find(list, "id", p.get("id"), "userid", uid);
            if (e == null) return "203";
        } else {
            e = Store.map("id", s.nextId(), "userid", uid);
            list.add(e);
        }
        for (String k : keys) if (p.containsKey(k)) e.put(k, p.get(k));
        return "ok";
    }

    static String named(Store s, String key, String field) {
        List<Map<String, String>> out = new ArrayList<>();
        int i = 0;
        for (Object t : s.list(key)) out.add(Store.map("id", String.valueOf(++i), field, t.toString()));
        return JSON.toJSONString(out);
    }

    static List<Map<String, String>> articleRows(Store s, String pid) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> a : s.articles)
            if (pid == null || a.get("pid").equals(pid)) {
                Map<String, String> r = new LinkedHashMap<>(a);
                r.remove("content");
                out.add(r);
            }
        out.sort(Comparator.comparing((Map<String, String> r) -> r.get("updated")).reversed());
        return out;
    }

    /** Promoted users grouped by month; for invitations only the successful ones, with the month's commission. */
    static List<Map<String, Object>> promotions(Store s, String uid, boolean invites) {
        Map<String, List<Map<String, String>>> months = new java.util.TreeMap<>(Comparator.reverseOrder());
        Map<String, Integer> money = new LinkedHashMap<>();
        for (Map<String, String> x : s.promoted) {
            if (!x.get("promoter").equals(uid) || (invites && !"1".equals(x.get("success")))) continue;
            String month = (invites ? x.get("updated") : x.get("createym")).substring(0, 7);
            Map<String, String> r = Store.map("username", x.get("username"), "createym", x.get("createym"), "phone", x.get("phone"));
            if (invites) r.put("updated", x.get("updated"));
            months.computeIfAbsent(month, k -> new ArrayList<>()).add(r);
            money.merge(month, Integer.parseInt(x.get("money")), Integer::sum);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, String>>> e : months.entrySet()) {
            Map<String, Object> g = new LinkedHashMap<>();
            g.put("time", e.getKey());
            g.put(invites ? "yquser" : "tguser", e.getValue());
            if (invites) {
                g.put("money", String.valueOf(money.get(e.getKey())));
                g.put("state", s.settled.contains(uid + "|" + e.getKey()) ? "2" : "1");
            }
            out.add(g);
        }
        return out;
    }

    // ---- job lists ----

    static String jobList(Store s, String name, Map<String, String> p, Map<String, String> u) {
        double[] loc = loc(p);
        String type = p.get("type");
        Predicate<Map<String, String>> f = j -> !"1".equals(j.get("withdrawn")) && inArea(j, p.get("area"));
        Comparator<Map<String, String>> order = Comparator.comparing((Map<String, String> j) -> j.get("updated")).reversed();
        if (loc != null) order = order.thenComparingDouble(j -> dist(j, loc));
        switch (name) {
            case "getJianZhi":
                f = f.and(j -> "3".equals(j.get("type")))
                        .and(j -> blank(p.get("jitype")) || p.get("jitype").equals(j.get("jztype")))
                        .and(j -> blank(p.get("jiesuan")) || p.get("jiesuan").equals(j.get("jzjiesuan")));
                if (loc != null) order = Comparator.comparingDouble(j -> dist(j, loc));
                break;
            case "getHomeList":
                if (loc != null) order = Comparator.comparingDouble(j -> dist(j, loc));
                break;
            case "getJobList1":
                order = Comparator.comparingInt((Map<String, String> j) -> Integer.parseInt(j.get("views"))).reversed();
                break;
            case "getJobList2":
                f = f.and(j -> "2".equals(j.get("type")) && !j.get("msnyr").isEmpty());
                order = Comparator.comparing((Map<String, String> j) -> j.get("msnyr"));
                break;
            case "getJobList3":
                f = f.and(j -> welfare(j).contains("周末双休"));
                break;
            case "getJobList4":
                f = f.and(j -> category(s, j.get("positionid")).contains("文职"));
                break;
            case "getJobList5": {
                Map<String, String> r = u == null ? null : s.resumes.get(u.get("userid"));
                String ids = r == null ? "" : r.getOrDefault("positionids", "");
                f = f.and(j -> !"3".equals(j.get("type")));
                if (!ids.isEmpty()) f = f.and(j -> Arrays.asList(ids.replace(" ", "").split(",")).contains(j.get("positionid")));
                order = Comparator.comparingInt((Map<String, String> j) -> Integer.parseInt(j.get("maxwage"))).reversed();
                break;
            }
            case "getByWelfareJob":
                f = f.and(j -> welfare(j).contains(p.getOrDefault("welfare", "")));
                break;
            default: // getJob
                if ("0".equals(type)) f = f.and(j -> !"3".equals(j.get("type")));
                else if (!blank(type)) f = f.and(j -> type.equals(j.get("type")));
                if (!blank(p.get("date"))) {
                    String d = date(p.get("date"));
                    f = f.and(j -> j.get("msnyr").equals(d));
                }
                if (!blank(p.get("welfare"))) {
                    List<String> w = Arrays.asList(p.get("welfare").split(","));
                    f = f.and(j -> w.stream().anyMatch(x -> welfare(j).contains(x.trim())));
                }
                if (!blank(p.get("education"))) {
                    List<String> e = Arrays.asList(p.get("education").split(","));
                    f = f.and(j -> e.contains(j.get("education")));
                }
                if (!blank(p.get("wage"))) {
                    List<String> lv = Arrays.asList(p.get("wage").split(","));
                    f = f.and(j -> wageIn(s, j, lv));
                }
                if (!blank(p.get("jobname"))) {
                    String k = p.get("jobname").trim();
                    f = f.and(j -> j.get("jobname").contains(k) || s.company(j.get("companyid")).get("companyname").contains(k)
                            || j.getOrDefault("jztype", "").contains(k));
                }
                String rank = p.getOrDefault("rank", "");
                if (rank.equals("2")) order = Comparator.comparingInt((Map<String, String> j) -> wage(j, "maxwage")).reversed();
                else if (rank.equals("3") && loc != null) order = Comparator.comparingDouble((Map<String, String> j) -> dist(j, loc)).reversed();
                else if (rank.equals("4")) order = Comparator.comparingInt((Map<String, String> j) -> scale(s, j)).reversed();
        }
        List<Map<String, String>> hits = new ArrayList<>();
        for (Map<String, String> j : s.jobs) if (f.test(j)) hits.add(j);
        hits.sort(order.thenComparingInt(j -> Integer.parseInt(j.get("id"))));
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> j : hits) out.add(jobRow(s, j, loc));
        return page(out, p);
    }

    static Map<String, String> jobRow(Store s, Map<String, String> j, double[] loc) {
        Map<String, String> c = s.company(j.get("companyid"));
        Map<String, String> r = Store.map("id", j.get("id"), "type", j.get("type"), "companyid", c.get("id"),
                "photo", c.get("photo"), "jobname", j.get("jobname"), "companyname", c.get("companyname"),
                "workaddress", j.get("city").replace("市", "") + "·" + j.get("area"), "education", j.get("education"),
                "worktime", j.get("worktime"), "stern", j.get("stern"), "msnyr", j.get("msnyr"), "mstime", j.get("mstime"),
                "num", j.get("num"), "welfare", j.get("welfare"), "updated", j.get("updated"));
        if (j.containsKey("minwage")) {
            r.put("minwage", j.get("minwage"));
            r.put("maxwage", j.get("maxwage"));
        }
        for (String k : new String[]{"jzprice", "jzjiesuan", "jztype"}) if (j.containsKey(k)) r.put(k, j.get(k));
        if (loc != null) r.put("distance", String.valueOf(Math.round(dist(j, loc))));
        return r;
    }

    static String page(List<? extends Map<String, ?>> all, Map<String, String> p) {
        int page = num(p.get("page"), 1), rows = num(p.get("rows"), ROWS);
        int from = (page - 1) * rows;
        if (from < 0 || from >= all.size()) return "[]";
        return JSON.toJSONString(all.subList(from, Math.min(all.size(), from + rows)));
    }

    static boolean blank(String x) {
        return x == null || x.trim().isEmpty() || x.equals("null");
    }

    static int num(String x, int dflt) {
        try {
            return Integer.parseInt(x.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    /** Area: comma list of cities (with or without 市) or districts; blank = anywhere. */
    static boolean inArea(Map<String, String> j, String area) {
        if (blank(area)) return true;
        for (String t : area.split(",")) {
            t = t.trim();
            if (t.isEmpty()) continue;
            String city = j.get("city");
            if (t.replace("市", "").equals(city.replace("市", "")) || t.equals(j.get("area")) || t.equals(city + j.get("area")))
                return true;
        }
        return false;
    }

    static double[] loc(Map<String, String> p) {
        try {
            return new double[]{Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("lng"))};
        } catch (Exception e) {
            return null;
        }
    }

    /** Metres between the job and loc (haversine). */
    static double dist(Map<String, String> j, double[] loc) {
        double la1 = Math.toRadians(loc[0]), la2 = Math.toRadians(Double.parseDouble(j.get("lat")));
        double dla = la2 - la1, dlo = Math.toRadians(Double.parseDouble(j.get("lng")) - loc[1]);
        double a = Math.pow(Math.sin(dla / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dlo / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    static List<String> welfare(Map<String, String> j) {
        return Arrays.asList(j.get("welfare").split(","));
    }

    static int wage(Map<String, String> j, String k) {
        return num(j.get(k), 0);
    }

    static boolean wageIn(Store s, Map<String, String> j, List<String> levels) {
        if (!j.containsKey("minwage")) return false;
        for (Object o : s.list("wages")) {
            JSONObject w = (JSONObject) o;
            if (levels.contains(w.getString("wagelv")) && wage(j, "minwage") < w.getIntValue("max") && wage(j, "maxwage") >= w.getIntValue("min"))
                return true;
        }
        return false;
    }

    /** Name of the category that holds the position. */
    static String category(Store s, String positionid) {
        for (Object o : s.list("categories"))
            for (Object q : ((JSONObject) o).getJSONArray("positions"))
                if (((JSONObject) q).getString("id").equals(positionid)) return ((JSONObject) o).getString("name");
        return "";
    }

    static int scale(Store s, Map<String, String> j) {
        Matcher m = Pattern.compile("\\d+").matcher(s.company(j.get("companyid")).get("scale"));
        return m.find() ? Integer.parseInt(m.group()) : 0;
    }

    /** A date as the app sends it (yyyy-MM-dd, yyyy/M/d, yyyyMMdd, or milliseconds) as yyyy-MM-dd. */
    static String date(String x) {
        Matcher m = Pattern.compile("\\d+").matcher(x);
        List<String> g = new ArrayList<>();
        while (m.find()) g.add(m.group());
        if (g.size() >= 3) return String.format("%04d-%02d-%02d", num(g.get(0), 0), num(g.get(1), 0), num(g.get(2), 0));
        if (g.size() == 2) return String.format("%s-%02d-%02d", Store.day(0).substring(0, 4), num(g.get(0), 0), num(g.get(1), 0));
        if (g.size() == 1 && g.get(0).length() == 8) return g.get(0).substring(0, 4) + "-" + g.get(0).substring(4, 6) + "-" + g.get(0).substring(6);
        if (g.size() == 1 && g.get(0).length() >= 12)
            return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(Long.parseLong(g.get(0))));
        return x;
    }
}
