/*
 * Robolectric tests for the keyword search screen and the category and themed job lists. Each test
 * drives the screen through taps, popups and scrolls, then compares the job ids shown with the ids
 * the stub server returns for the query the screen should have sent. The helpers above the tests
 * open a filter popup with a click and then act on the most recent popup, so the order is always
 * click first, then options or pick. The tests build the expected query string `q` step by step,
 * adding each filter's parameter as it is applied. The reload checks swap `app`'s URL for a dead
 * one and restore it before tapping the footer.
 */
package com.lt.ltrecruit;

import static com.lt.ltrecruit.HomeTest.deadUrl;
import static com.lt.ltrecruit.HomeTest.enc;
import static com.lt.ltrecruit.HomeTest.field;
import static com.lt.ltrecruit.HomeTest.footText;
import static com.lt.ltrecruit.HomeTest.footer;
import static com.lt.ltrecruit.HomeTest.ids;
import static com.lt.ltrecruit.HomeTest.pull;
import static com.lt.ltrecruit.HomeTest.serverAll;
import static com.lt.ltrecruit.HomeTest.serverIds;
import static com.lt.ltrecruit.MyListsTest.lastRowShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lt.ltrecruit.Utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Store;

public class SearchTest extends AppTestBase {
    /**
     * Location and first-page parameters. themedLists turns this into
     * `lat=…&lng=…&area=<成都市>&page=1` by replacing `page=1` with `area=` and appending the city
     * and `page=1` again.
     */
    static final String AT = "lat=30.6598&lng=104.0657&page=1";

    /**
     * Every call starts a new SearchActivity with the keyword 客服. The history check uses this to
     * see what an earlier instance saved.
     */
    SearchActivity openSearch() {
        Bundle b = new Bundle();
        b.putString("keyword", "客服");
        SearchActivity s = start(SearchActivity.class, b);
        idleFor(500);
        return s;
    }

    /** Types the keyword and taps 搜索 (leaving the results first if they show). */
    void search(SearchActivity s, String keyword) {
        // The 搜索 button reads 取消 while results are shown. Clicking it first returns to the labels,
        // so the next click searches instead of cancelling.
        if (text(s.getWindow().getDecorView(), R.id.text_search).equals("取消")) click(s, R.id.text_search);
        type(s, R.id.home_text_search, keyword);
        click(s, R.id.text_search);
        idleFor(200);
    }

    /**
     * Clicks only the first child whose text matches and fails with an AssertionError if none
     * does. Every child is cast to TextView, so any other child type throws.
     */
    static void tapText(ViewGroup g, String label) {
        for (int i = 0; i < g.getChildCount(); i++)
            if (((TextView) g.getChildAt(i)).getText().toString().equals(label)) {
                g.getChildAt(i).performClick();
                return;
            }
        throw new AssertionError("no " + label);
    }

    PopupWindow popup() {
        // Every popup helper reads the latest popup window, so the matching filter must have been
        // opened just before.
        return Shadows.shadowOf(app).getLatestPopupWindow();
    }

    /** The labels of the filter popup just shown. */
    List<String> options() {
        ListView lv = popup().getContentView().findViewById(R.id.listView_selector);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            out.add(text(lv.getAdapter().getView(i, null, lv), R.id.textView_listView_selector));
        return out;
    }

    /** Taps these rows of the filter popup just shown; a multi-select popup is then confirmed. */
    void pick(int... rows) {
        PopupWindow p = popup();
        ListView lv = p.getContentView().findViewById(R.id.listView_selector);
        // The row's relativeLayout_search is the tap target. For example, pick(3, 5) on the area
        // popup taps 锦江区 and 成华区, then confirms because that popup shows 确定.
        for (int r : rows) lv.getAdapter().getView(r, null, lv).findViewById(R.id.relativeLayout_search).performClick();
        View sure = p.getContentView().findViewById(R.id.sure);
        if (sure.getVisibility() == View.VISIBLE) sure.performClick();
        idleFor(200);
    }

    /** Opens the detail filter, taps these labels and confirms. */
    void detail(android.app.Activity a, String... labels) {
        click(a, R.id.zlist_rl_xu);
        View w = popup().getContentView();
        // Each label is looked for in all three groups: welfare, education and wage. Every match
        // is clicked, and a label found in none is skipped without failing, unlike tapText.
        for (String l : labels)
            for (int id : new int[]{R.id.wewpw_labels_welfare, R.id.wewpw_labels_education, R.id.wewpw_labels_wage})
                for (int i = 0; i < ((ViewGroup) w.findViewById(id)).getChildCount(); i++)
                    if (((TextView) ((ViewGroup) w.findViewById(id)).getChildAt(i)).getText().toString().equals(l))
                        ((ViewGroup) w.findViewById(id)).getChildAt(i).performClick();
        w.findViewById(R.id.sx_btn_sure).performClick();
        idleFor(200);
    }

    List<String> history(SearchActivity s) {
        ListView h = s.findViewById(R.id.historylist);
        List<String> out = new ArrayList<>();
        // Starts after the header rows, so only keywords are returned.
        for (int i = h.getHeaderViewsCount(); i < h.getAdapter().getCount(); i++) out.add(h.getAdapter().getItem(i).toString());
        return out;
    }


    @Test
    public void keywordSearchHotLabelsAndHistoryOfFive() throws Exception {
        loginAs("13900000201");
        SearchActivity s = openSearch();
        View root = s.getWindow().getDecorView();
        ListView lv = s.findViewById(R.id.zw_list);
        assertEquals("客服", text(root, R.id.home_text_search));
        assertEquals(View.GONE, s.findViewById(R.id.historylist).getVisibility());
        click(s, R.id.text_search);
        idleFor(200);
        assertEquals("取消", text(root, R.id.text_search));
        assertEquals(View.GONE, s.findViewById(R.id.rl_bq).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.zw_ll).getVisibility());
        // With no area picked, the query carries the default city 成都市.
        assertEquals(serverIds("getJob?" + AT + "&area=" + enc("成都市") + "&jobname=" + enc("客服")), ids(lv));
        assertEquals(Arrays.asList("13"), ids(lv));
        assertEquals("没有更多相关的数据了", footText(lv));
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent d = nextIntent();
        assertEquals(DetailsActivity.class.getName(), d.getComponent().getClassName());
        assertEquals("13", d.getStringExtra("jobid"));
        assertEquals(app.getURLH5() + "companyW_pro.html?token=" + Util.getsp("token") + "&id=13", d.getStringExtra("joburl"));

        // an empty keyword is refused and the screen stays on labels and history
        click(s, R.id.text_search);
        assertEquals(Arrays.asList("客服"), history(s));
        type(s, R.id.home_text_search, "");
        click(s, R.id.text_search);
        assertEquals("请输入关键字，再搜索", toast());
        assertEquals("搜索", text(root, R.id.text_search));
        assertEquals(View.GONE, s.findViewById(R.id.zw_sref).getVisibility());

        // a hot label searches for itself
        tapText(s.findViewById(R.id.labels), "销售");
        idleFor(200);
        assertEquals("销售", text(root, R.id.home_text_search));
        assertEquals(serverIds("getJob?" + AT + "&area=" + enc("成都市") + "&jobname=" + enc("销售")), ids(lv));
        assertEquals(2, ids(lv).size());

        // history keeps the newest five; a repeated keyword moves to the front
        for (String k : new String[]{"前台", "行政", "司机", "老师"}) search(s, k);
        assertEquals(Arrays.asList("老师", "司机", "行政", "前台", "销售"), history(s));
        // Searching 行政 again moves it to the front instead of adding a duplicate, so the list
        // stays at five.
        search(s, "行政");
        assertEquals(Arrays.asList("行政", "老师", "司机", "前台", "销售"), history(s));
        // The history is saved as one preference string joined with ", ".
        assertEquals("行政, 老师, 司机, 前台, 销售", Util.getsp("historylist"));
        // a history row searches again
        click(s, R.id.text_search);
        ListView h = s.findViewById(R.id.historylist);
        // Item positions count the header row, so position 3 is the third keyword, 司机, in 行政, 老师,
        // 司机, 前台, 销售.
        h.performItemClick(null, 3, 0);
        idleFor(200);
        assertEquals("司机", text(root, R.id.home_text_search));
        assertEquals(serverIds("getJob?" + AT + "&area=" + enc("成都市") + "&jobname=" + enc("司机")), ids(lv));

        // the history comes back on the next visit, and clearing it asks first
        SearchActivity again = openSearch();
        assertEquals(Arrays.asList("司机", "行政", "老师", "前台", "销售"), history(again));
        ((ViewGroup) ((ListView) again.findViewById(R.id.historylist)).getAdapter().getView(0, null, null)).findViewById(R.id.img_clear).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, history(again).size());
        assertEquals(View.GONE, again.findViewById(R.id.historylist).getVisibility());
        assertEquals("", Util.getsp("historylist"));
    }


    @Test
    public void searchFiltersReachTheServer() throws Exception {
        loginAs("13900000202");
        SearchActivity s = openSearch();
        View root = s.getWindow().getDecorView();
        ListView lv = s.findViewById(R.id.zw_list);
        search(s, "员");
        // `area` is kept out of `q` until an area is picked, because until then the default city
        // is sent.
        String q = "getJob?" + AT + "&jobname=" + enc("员");
        List<String> base = ids(lv);
        assertEquals(serverIds(q + "&area=" + enc("成都市")), base);

        click(s, R.id.zlist_rl_zn);
        assertEquals(Arrays.asList("智能排序", "工资从高到低", "距离由远到近", "公司规模从大到小"), options());
        pick(1);
        assertEquals("工资从高到低", text(root, R.id.zw_text_zn));
        // The sort option at index n sends rank=n+1. Here index 1 gives rank=2, and in the
        // category test index 3 gives rank=4.
        q += "&rank=2";
        assertEquals(serverIds(q + "&area=" + enc("成都市")), ids(lv));
        assertNotEquals(base, ids(lv));
        assertEquals("8000", field(lv, 0, "maxwage"));

        // date: the day after tomorrow, then any day again
        click(s, R.id.zlist_rl_time);
        // 不限 is followed by four days starting today. Index 3 is the day after tomorrow,
        // Store.day(2).
        assertEquals(5, options().size());
        assertEquals("不限", options().get(0));
        assertTrue(options().get(1).startsWith("今天("));
        pick(3);
        assertEquals(serverIds(q + "&area=" + enc("成都市") + "&date=" + Store.day(2)), ids(lv));
        assertEquals(Arrays.asList("13"), ids(lv));
        click(s, R.id.zlist_rl_time);
        pick(0);
        assertEquals(serverIds(q + "&area=" + enc("成都市")), ids(lv));

        // areas of the city from getArea, two of them
        click(s, R.id.zlist_rl_city);
        assertEquals(Arrays.asList("全成都", "金牛区", "武侯区", "锦江区", "青羊区", "成华区", "高新区"), options());
        // Picking two areas joins their names with a comma and no space, both in the label and in
        // the `area` parameter.
        pick(3, 5);
        assertEquals("锦江区,成华区", text(root, R.id.zw_text_qb));
        q += "&area=" + enc("锦江区,成华区");
        List<String> areas = ids(lv);
        assertEquals(serverIds(q), areas);
        for (int i = 0; i < areas.size(); i++) assertTrue(field(lv, i, "workaddress").matches(".*(锦江|成华).*"));

        // welfare and education, then a wage band on top (the popup keeps the earlier picks)
        detail(s, "包吃", "高中");
        q += "&welfare=" + enc("包吃") + "&education=" + enc("高中");
        assertEquals(serverIds(q), ids(lv));
        // Compared as a sorted set, so neither order nor duplicates in the rows matter.
        assertEquals(Arrays.asList("6", "8"), new ArrayList<>(new java.util.TreeSet<>(ids(lv))));
        detail(s, "5000-8000");
        assertEquals(serverIds(q + "&wage=3"), ids(lv));
        assertEquals(Arrays.asList("8"), ids(lv));

        // reload footer after a failure loads the list again, labels not doubled
        String api = app.get_URL();
        // A refresh against a dead URL fails and shows the reload footer. The real URL is put back
        // before tapping that footer.
        app.set_URL(deadUrl());
        pull(s.findViewById(R.id.zw_sref));
        settle();
        assertEquals(0, ids(lv).size());
        assertEquals("加载失败，点击重新加载", footText(lv));
        app.set_URL(api);
        footer(lv).performClick();
        idleFor(200);
        assertEquals(Arrays.asList("8"), ids(lv));
        // The hot labels must still number 10 after the reload; adding them a second time would
        // raise this count.
        assertEquals(10, ((ViewGroup) s.findViewById(R.id.labels)).getChildCount());
    }

    <T extends android.app.Activity> T list(Class<T> c, String title, String type) {
        Bundle b = new Bundle();
        b.putString("title", title);
        b.putString("type", type);
        T a = start(c, b);
        idleFor(500);
        assertEquals(title, text(a.getWindow().getDecorView(), R.id.title_text_title));
        return a;
    }

    void scrollToEnd(ListView lv) {
        // Selecting the last adapter position scrolls to the bottom, which is how the tests ask
        // for the next page. Tests repeat it until everything has loaded.
        lv.setSelection(lv.getAdapter().getCount() - 1);
        idleFor(200);
    }


    @Test
    public void categoryListPagesFiltersAndReloads() throws Exception {
        loginAs("13900000203");
        ZlistActivity z = list(ZlistActivity.class, "每日新职位", "0");
        ListView lv = z.findViewById(R.id.zw_list);
        assertEquals(View.GONE, z.findViewById(R.id.zlist_rg).getVisibility());
        assertEquals(View.VISIBLE, z.findViewById(R.id.zw_ll).getVisibility());
        String q = "getJob?type=0&lat=30.6598&lng=104.0657&area=" + enc("成都市");
        // Only the first 10 rows are compared with page 1. The other 6 of the 16 jobs come with
        // later pages.
        assertEquals(serverIds(q + "&page=1"), ids(lv).subList(0, 10));
        scrollToEnd(lv);
        scrollToEnd(lv);
        List<String> all = serverAll(q);
        assertEquals(16, all.size());
        assertEquals(all, ids(lv));
        assertEquals("没有更多的了", footText(lv));

        // a new sort starts again at page 1; scrolling pages on
        click(z, R.id.zlist_rl_zn);
        pick(3);
        assertEquals(serverIds(q + "&rank=4&page=1"), ids(lv));
        scrollToEnd(lv);
        scrollToEnd(lv);
        assertEquals(serverAll(q + "&rank=4"), ids(lv));
        assertNotEquals(all, ids(lv));
        detail(z, "8000-12000");
        assertEquals(serverAll(q + "&rank=4&wage=4"), ids(lv));
        // wage=4 (8000-12000) leaves only jobs whose maxwage is at least 8000.
        for (String id : ids(lv)) assertTrue(Integer.parseInt(store().job(id).get("maxwage")) >= 8000);
        assertEquals(9, ids(lv).size());

        // reload footer after a failure loads the list again, sort options not doubled
        String api = app.get_URL();
        app.set_URL(deadUrl());
        pull(z.findViewById(R.id.zw_sref));
        settle();
        assertEquals("加载失败，点击重新加载", footText(lv));
        assertEquals(0, ids(lv).size());
        app.set_URL(api);
        footer(lv).performClick();
        idleFor(200);
        assertEquals(serverAll(q + "&rank=4&wage=4"), ids(lv));
        assertTrue(z.findViewById(R.id.zw_sref).isEnabled());
        click(z, R.id.zlist_rl_zn);
        // Still four sort options after the reload, so they were not added a second time.
        assertEquals(4, options().size());

        ZlistActivity direct = list(ZlistActivity.class, "企业直聘", "2");
        List<String> two = ids((ListView) direct.findViewById(R.id.zw_list));
        // Same query with type=2, and every row must be a type-2 job.
        assertEquals(serverAll(q.replace("type=0", "type=2")), two);
        for (String id : two) assertEquals("2", store().job(id).get("type"));
    }

    /** A next page that comes late, after a pull to refresh, is not added to the refreshed list. */
    @Test
    public void lateNextPageIsDroppedAfterRefresh() throws Exception {
        loginAs("13900000206");
        ZlistActivity z = list(ZlistActivity.class, "每日新职位", "0");
        ListView lv = z.findViewById(R.id.zw_list);
        String q = "getJob?type=0&lat=30.6598&lng=104.0657&area=" + enc("成都市");
        lastRowShows(lv);
        answeredNotShown();
        // The refresh comes while a next page is still outstanding. The list must then equal page
        // 1 exactly, and a later scroll must complete it without extra rows.
        pull(z.findViewById(R.id.zw_sref));
        settle();
        assertEquals(serverIds(q + "&page=1"), ids(lv));
        scrollToEnd(lv);
        assertEquals(serverAll(q), ids(lv));
    }

    /** Without a location (permission refused) search and a category list wait for one; leaving ends the wait. */
    @Test
    public void leavingWithoutALocationEndsTheWait() throws Exception {
        loginAs("13900000207");
        // Location permissions are denied, so no location can arrive and the screens keep waiting.
        Shadows.shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Bundle b = new Bundle();
        b.putString("keyword", "客服");
        b.putString("title", "每日新职位");
        b.putString("type", "0");
        for (Class<? extends Activity> c : Arrays.asList(SearchActivity.class, ZlistActivity.class)) {
            // The activity is built through a controller so it can be paused, stopped and
            // destroyed. The shared bundle holds the extras for both screens.
            ActivityController<? extends Activity> a = Robolectric.buildActivity(c, new Intent(app, c).putExtras(b)).setup();
            idleFor(500);
            assertTrue(mainWaits());
            a.pause().stop().destroy();
            idleFor(500);
            // The failure message names the screen that kept waiting.
            assertFalse(c.getSimpleName(), mainWaits());
        }
    }

    @Test
    public void jobFairDateTabs() throws Exception {
        loginAs("13900000204");
        ZlistActivity z = list(ZlistActivity.class, "现场招聘会", "1");
        ListView lv = z.findViewById(R.id.zw_list);
        // Type 1 shows date tabs in place of the filter bar.
        assertEquals(View.VISIBLE, z.findViewById(R.id.zlist_rg).getVisibility());
        assertEquals(View.GONE, z.findViewById(R.id.zw_ll).getVisibility());
        assertEquals(Arrays.asList("3", "14", "5", "9", "11"), ids(lv));
        int[] tabs = {R.id.zlist_rb_today, R.id.zlist_rb1, R.id.zlist_rb2, R.id.zlist_rb3, R.id.zlist_rb4};
        String[] jobs = {"3", "5", "9", "11", "14"};
        String[] names = {"今天", "明天", "后天", Util.getWeek(Store.day(3)), Util.getWeek(Store.day(4))};
        for (int i = 0; i < 5; i++) {
            String d = Store.day(i);
            // A tab reads as its day name, a newline, then month/day without leading zeros. A day
            // string whose month part is 03 and day part is 07 gives 3/7.
            assertEquals(names[i] + "\n" + Integer.parseInt(d.substring(5, 7)) + "/" + Integer.parseInt(d.substring(8)),
                    text(z.getWindow().getDecorView(), tabs[i]));
            z.findViewById(tabs[i]).performClick();
            idleFor(200);
            assertEquals(Arrays.asList(jobs[i]), ids(lv));
            assertEquals(d, store().job(jobs[i]).get("msnyr"));
        }
        z.findViewById(R.id.zlist_rb_all).performClick();
        idleFor(200);
        assertEquals(5, ids(lv).size());
    }


    @Test
    public void themedLists() throws Exception {
        loginAs("13900000205");
        // Gives `lat=…&lng=…&area=<成都市>&page=1`. Each endpoint below ends in `?` or `&` so that
        // this string can follow it.
        String at = AT.replace("page=1", "area=") + enc("成都市") + "&page=1";
        Object[][] lists = {
                {"热招排行榜", "hot", "getJobList1?"},
                {"五险一金", "banner", "getByWelfareJob?welfare=" + enc("五险一金") + "&"},
                {"周末双休", "weekend", "getJobList3?"},
                {"文职专区", "civil", "getJobList4?"},
                {"好职位，不试试，多可惜", "good", "getJobList5?token=" + Util.getsp("token") + "&"},
                {"[预约去企业]", "go", "getJobList2?"},
        };
        List<List<String>> got = new ArrayList<>();
        for (Object[] l : lists) {
            Zlist2Activity z = list(Zlist2Activity.class, (String) l[0], (String) l[1]);
            List<String> rows = ids((ListView) z.findViewById(R.id.zw_list));
            // Short lists have fewer than 10 rows, so only as many rows as exist are compared.
            assertEquals(serverIds(l[2] + at), rows.subList(0, Math.min(10, rows.size())));
            got.add(rows);
        }
        List<String> hot = got.get(0);
        // The first ten rows of the hot list must not increase in views.
        for (int i = 1; i < 10; i++)
            assertTrue(Integer.parseInt(store().job(hot.get(i - 1)).get("views")) >= Integer.parseInt(store().job(hot.get(i)).get("views")));
        for (String id : got.get(1)) assertTrue(store().job(id).get("welfare").contains("五险一金"));
        for (String id : got.get(2)) assertTrue(store().job(id).get("welfare").contains("周末双休"));
        assertEquals(Arrays.asList("12", "15"), got.get(3));
        assertEquals(Arrays.asList("1", "16"), got.get(4).subList(0, 2));
        assertEquals(Arrays.asList("10", "16", "13"), got.get(5));

        // the hot list pages to its end; a row opens its details
        Zlist2Activity z = list(Zlist2Activity.class, "热招排行榜", "hot");
        ListView lv = z.findViewById(R.id.zw_list);
        scrollToEnd(lv);
        scrollToEnd(lv);
        scrollToEnd(lv);
        // Three scrolls load all 21 hot jobs. The end footer text here differs from the one on the
        // other screens.
        assertEquals(21, ids(lv).size());
        assertEquals("没有更多数据了", footText(lv));
        lv.performItemClick(null, 0, 0);
        Intent d = nextIntent();
        assertEquals(DetailsActivity.class.getName(), d.getComponent().getClassName());
        assertEquals(ids(lv).get(0), d.getStringExtra("jobid"));
    }

    /** With the home address as basis but no city saved or located yet, a themed list loads near home. */
    @Test
    public void themedListFromHomeBeforeACityIsKnown() throws Exception {
        loginAs("13900000208");
        // The home address carries lat/lon, and `mylocation` is set. The expected query uses the
        // home coordinates and has no `area`, because no city is known yet.
        Util.setsp("homeaddress", "{\"lat\":30.6618,\"lon\":104.0868,\"a\":\"春熙路\"}");
        Util.setspb("mylocation", true);
        Zlist2Activity z = list(Zlist2Activity.class, "热招排行榜", "hot");
        assertEquals(serverIds("getJobList1?lat=30.6618&lng=104.0868&page=1"), ids((ListView) z.findViewById(R.id.zw_list)));
    }
}
