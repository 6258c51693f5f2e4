// Stands in for the recruitment server's H5 pages (getURLH5()), generated from the Store's data.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class Pages {
    static final String[] STATUS = {"", "", "", "招聘结束", "已申请", "邀面试", "面试通过", "面试未通过", "拒绝"};

    /** The page getURLH5()+name, or null for an unknown page. */
    static String handle(Store s, String name, Map<String, String> p, String base) {
        String tok = p.getOrDefault("token", "");
        Map<String, String> u = s.user(tok);
        if (u == null && p.containsKey("userid") && !name.equals("resume.html")) u = s.users.get(p.get("userid"));
        switch (name) {
            case "companyW_pro1.html":
            case "companyW_pro.html":
            case "duanGong.html":
                return jobPage(s, p.get("id"), u, tok, base, null);
            case "apply": {
                Map<String, String> j = s.job(p.get("jobid"));
                String msg = u == null ? "请先登录后再申请" : j == null || "1".equals(j.get("withdrawn")) ? "此职位已取消招聘"
                        : s.apply(u.get("userid"), j.get("id")) != null ? "申请成功，请留意面试通知" : "申请失败";
                return jobPage(s, p.get("jobid"), u, tok, base, msg);
            }
            case "company_pro.html":
                return companyPage(s, p.get("companyid"), u, tok, base);
            case "follow":
                if (u != null && s.company(p.get("companyid")) != null) Api.toggleFollow(s, u.get("userid"), p.get("companyid"));
                return companyPage(s, p.get("companyid"), u, tok, base);
            case "airect.html": {
                Map<String, String> a = s.find(s.articles, "id", p.get("skillid"));
                if (a == null) return html("文章", "<p>文章不存在</p>");
                a.put("browsenum", String.valueOf(Api.num(a.get("browsenum"), 0) + 1));
                return html(a.get("title"), "<h1>" + esc(a.get("title")) + "</h1><p class=g>" + esc(a.get("sendname")) + " · "
                        + a.get("updated").substring(0, 10) + " · 阅读 " + a.get("browsenum") + "</p><img src=\"" + base + "pic/"
                        + a.get("photo") + "\" width=120><p>" + esc(a.get("content")) + "</p>");
            }
            case "questionList.html":
                for (Object o : s.list("help")) {
                    JSONObject h = (JSONObject) o;
                    if (!h.getString("m").equals(p.get("m"))) continue;
                    StringBuilder b = new StringBuilder("<h1>" + esc(h.getString("title")) + "</h1>");
                    for (Object q : h.getJSONArray("items"))
                        b.append("<h3>").append(esc(((JSONObject) q).getString("q"))).append("</h3><p>")
                                .append(esc(((JSONObject) q).getString("a"))).append("</p>");
                    return html(h.getString("title"), b.toString());
                }
                return html("帮助", "<p>没有这类问题</p>");
            case "notice.html": {
                Map<String, String> n = s.find(s.notices, "id", p.get("id"));
                return n == null ? html("提示消息", "<p>消息不存在</p>") : html(n.get("title"), "<h1>" + esc(n.get("title"))
                        + "</h1><p class=g>" + n.get("updated").substring(0, 10) + "</p><p>" + esc(n.get("content")) + "</p>");
            }
            case "agreement.html": {
                StringBuilder b = new StringBuilder("<h1>用户协议</h1>");
                for (Object o : s.list("agreement")) b.append("<p>").append(esc(o.toString())).append("</p>");
                return html("用户协议", b.toString());
            }
            case "resume.html":
                return resumePage(s, s.users.get(p.get("userid")), base);
            case "report.html":
                return html("举报", "<h1>举报此职位</h1><form action=\"report\"><input type=hidden name=token value=\"" + esc(tok)
                        + "\"><textarea name=msg rows=4 cols=30 placeholder=\"请描述问题\"></textarea><br><input type=hidden name=jobid value=\""
                        + esc(p.getOrDefault("jobid", "")) + "\"><input type=submit value=\"提交举报\"></form>");
            case "report":
                if (s.job(p.get("jobid")) == null) return html("举报", "<p>职位不存在</p>");
                s.reports.add(Store.map("jobid", p.get("jobid"), "userid", u == null ? "" : u.get("userid"),
                        "msg", p.getOrDefault("msg", ""), "created", Store.now()));
                return html("举报", "<h1>举报已提交</h1><p>我们会尽快核实处理，感谢你的反馈。</p>");
            default:
                return null;
        }
    }

    static String jobPage(Store s, String id, Map<String, String> u, String tok, String base, String msg) {
        Map<String, String> j = s.job(id);
        if (j == null) return html("职位详情", "<p>职位不存在</p>");
        Map<String, String> c = s.company(j.get("companyid"));
        Map<String, String> r = Api.jobRow(s, j, null);
        StringBuilder b = new StringBuilder();
        if (msg != null) b.append("<p class=w>").append(esc(msg)).append("</p>");
        b.append("<h1>").append(esc(j.get("jobname"))).append("</h1><p class=w>")
                .append(j.containsKey("jzprice") ? esc(j.get("jzprice") + " · " + j.get("jzjiesuan"))
                        : r.get("minwage") + "-" + r.get("maxwage") + "元/月").append("</p>")
                .append(row("类型", j.get("type").equals("1") ? "现场招聘会" : j.get("type").equals("2") ? "企业直聘"
                        : j.get("type").equals("3") ? "兼职 · " + j.get("jztype") : "普通职位"))
                .append(row("地点", r.get("workaddress"))).append(row("学历", j.get("education")))
                .append(row("经验", j.get("worktime"))).append(row("招聘人数", j.get("num") + "人"))
                .append(row("福利", j.get("welfare"))).append(row("说明", j.get("stern")))
                .append(row(j.get("type").equals("3") ? "工作时间" : "面试时间",
                        j.get("msnyr").isEmpty() && j.get("mstime").isEmpty() ? "等待通知" : (j.get("msnyr") + " " + j.get("mstime")).trim()))
                .append(row("发布时间", j.get("updated").substring(0, 10)))
                .append("<h3>职位描述</h3><p>").append(esc(j.get("duty"))).append("</p>")
                .append("<h3>公司</h3><p><img src=\"").append(base).append("pic/").append(c.get("photo"))
                .append("\" width=48> <a href=\"company_pro.html?token=").append(esc(tok)).append("&companyid=").append(c.get("id"))
                .append("\">").append(esc(c.get("companyname"))).append("</a></p>");
        Map<String, String> a = u == null ? null : s.find(s.applications, "userid", u.get("userid"), "jobid", j.get("id"));
        if ("1".equals(j.get("withdrawn"))) b.append("<p class=w>此职位已取消招聘</p>");
        else if (a != null) b.append("<p>申请状态：").append(STATUS[Api.num(a.get("status"), 4)]).append("</p>");
        else if (u != null) b.append("<p><a class=b href=\"apply?token=").append(esc(tok)).append("&jobid=").append(j.get("id")).append("\">申请职位</a></p>");
        else b.append("<p>登录后可申请此职位</p>");
        b.append("<p><a href=\"questionList.html?m=7\">防骗指南</a> · <a href=\"report.html?token=").append(esc(tok))
                .append("&jobid=").append(j.get("id")).append("\">举报</a></p>");
        return html("职位详情", b.toString());
    }

    static String companyPage(Store s, String id, Map<String, String> u, String tok, String base) {
        Map<String, String> c = s.company(id);
        if (c == null) return html("公司详情", "<p>公司不存在</p>");
        boolean followed = u != null && s.find(s.follows, "userid", u.get("userid"), "companyid", id) != null;
        StringBuilder b = new StringBuilder("<p><img src=\"" + base + "pic/" + c.get("photo") + "\" width=64></p><h1>"
                + esc(c.get("companyname")) + "</h1>" + ("1".equals(c.get("state")) ? "<p class=w>已认证</p>" : "")
                + row("行业", c.get("industry")) + row("规模", c.get("scale")) + row("地址", c.get("address"))
                + "<p>" + esc(c.get("intro")) + "</p>");
        if (u != null) b.append("<p><a class=b href=\"follow?token=").append(esc(tok)).append("&companyid=").append(id).append("\">")
                .append(followed ? "已关注（点此取消）" : "关注").append("</a></p>");
        b.append("<h3>在招职位</h3><ul>");
        for (Map<String, String> j : s.jobs)
            if (j.get("companyid").equals(id) && !"1".equals(j.get("withdrawn")))
                b.append("<li><a href=\"").append(jobPageName(j.get("type"))).append("?token=").append(esc(tok)).append("&id=")
                        .append(j.get("id")).append("\">").append(esc(j.get("jobname"))).append("</a></li>");
        return html("公司详情", b.append("</ul>").toString());
    }

    static String resumePage(Store s, Map<String, String> u, String base) {
        if (u == null) return html("简历", "<p>简历不存在</p>");
        Map<String, String> r = s.resumes.get(u.get("userid"));
        boolean open = !"2".equals(u.get("privacystatus"));
        StringBuilder b = new StringBuilder();
        if (!u.getOrDefault("userphoto", "").isEmpty()) b.append("<img src=\"").append(base).append("pic/").append(u.get("userphoto")).append("\" width=64>");
        b.append("<h1>").append(esc(u.get("username"))).append("</h1>")
                .append(row("性别", u.containsKey("sex") ? ("1".equals(u.get("sex")) ? "男" : "女") : null))
                .append(row("年龄", age(u.get("birthday")))).append(row("学历", u.get("education")))
                .append(row("工作经验", u.get("worktime"))).append(row("现居地", u.get("address")))
                .append(row("电话", open ? u.get("phone") : u.get("phone").replaceAll("(\\d{3})\\d{4}(\\d*)", "$1****$2")))
                .append(open ? row("邮箱", u.get("email")) : "")
                .append("<h3>求职意向</h3>").append(row("状态", r.get("jobstatus"))).append(row("职位", r.get("position")))
                .append(row("行业", r.get("trade"))).append(row("期望薪资", r.get("wage"))).append(row("工作地点", r.get("jobaddress")))
                .append("<h3>个人优势</h3><p>").append(esc(r.getOrDefault("explain1", ""))).append("</p><h3>工作经历</h3>");
        for (Map<String, String> w : Api.entries(s.works, u.get("userid")))
            b.append("<p><b>").append(esc(w.get("corporation"))).append("</b> ").append(esc(w.get("position"))).append(" ")
                    .append(esc(w.getOrDefault("jobtime", ""))).append("<br>").append(esc(w.getOrDefault("jobcontent", ""))).append("</p>");
        b.append("<h3>教育经历</h3>");
        for (Map<String, String> e : Api.entries(s.schools, u.get("userid")))
            b.append("<p><b>").append(esc(e.get("school"))).append("</b> ").append(esc(e.get("specialty"))).append(" ")
                    .append(esc(e.get("credential"))).append(" ").append(esc(e.getOrDefault("schooltime", ""))).append("</p>");
        return html(u.get("username") + "的简历", b.toString());
    }

    static String age(String birthday) {
        if (birthday == null) return null;
        int y = Api.num(birthday.split("-")[0], 0);
        return y == 0 ? null : (Calendar.getInstance().get(Calendar.YEAR) - y) + "岁";
    }

    static String jobPageName(String type) {
        return "1".equals(type) ? "companyW_pro1.html" : "2".equals(type) ? "companyW_pro.html" : "duanGong.html";
    }

    static String row(String k, String v) {
        return v == null || v.isEmpty() ? "" : "<p><span class=g>" + k + "：</span>" + esc(v) + "</p>";
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>"
                + esc(title) + "</title><style>body{font-family:sans-serif;margin:12px;color:#333}h1{font-size:20px}.g{color:#999}"
                + ".w{color:#F04D52}a.b{display:inline-block;padding:8px 16px;background:#F04D52;color:#fff;text-decoration:none}</style></head><body>"
                + body + "</body></html>";
    }

    static String esc(String x) {
        return x == null ? "" : x.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The update package named by getAppVersion: a small zip that carries the version. */
    static byte[] apk(Store s) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(out)) {
                z.putNextEntry(new ZipEntry("version.txt"));
                z.write(s.version.getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
