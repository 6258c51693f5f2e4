/*
 * Robolectric tests drive the user's list screens against the test server and the shared store
 * from AppTestBase: collected jobs, followed companies, application progress, part-time jobs,
 * resume viewers and interviews. Each test logs in, seeds data through API calls or store()
 * methods, starts the screen, then reads rows through the adapter and footers through ListView's
 * private footer list. Paging is triggered by calling the list's own scroll listener as if the
 * last row were on screen. Most actions are followed by settle() so posted work runs before the
 * asserts. down(true) makes every API call fail until down(false) restores the path.
 */
package com.lt.ltrecruit;

import static com.lt.ltrecruit.HomeTest.item;
import static com.lt.ltrecruit.HomeTest.pic;
import static com.lt.ltrecruit.HomeTest.pull;
import static com.lt.ltrecruit.HomeTest.reuse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lt.ltrecruit.Utils.Util;
import com.lt.ltrecruit.model.Search;
import com.solo.library.SlideTouchView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The user's own lists, and the list rules they rest on. */
public class MyListsTest extends AppTestBase {

    @Test
    public void collectedJobsPageToTheEndAndOpenDetails() throws Exception {
        loginAs("13666001101");
        String tok = Util.getsp("token");
        // Collects twelve jobs, two more than the first page holds, so paging has a second page of
        // two rows.
        for (int i = 1; i <= 12; i++) get("api/getConcernJob?token=" + tok + "&jobid=" + i);
        CollectActivity a = start(CollectActivity.class);
        ListView lv = a.findViewById(R.id.zw_list);
        assertEquals(10, rows(lv));
        assertEquals("行政专员", cell(lv, 0, R.id.homeitem_jobname));
        // The first scroll to the end loads the last two rows; the second finds nothing more,
        // leaves the count at 12 and shows the end footer.
        scrollToEnd(lv);
        assertEquals(12, rows(lv));
        scrollToEnd(lv);
        assertEquals(12, rows(lv));
        assertEquals("去收藏更多职位", foot(lv));
        // Row 0 carries job 12, the last one collected, so the newest collection is listed first.
        tap(lv, 0);
        Intent next = nextIntent();
        assertEquals(DetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(app.getURLH5() + "duanGong.html?token=" + tok + "&id=12", next.getStringExtra("joburl"));
        assertEquals("12", next.getStringExtra("jobid"));
        // The job URL is absolute, so the server base is cut off before fetching the page through
        // get().
        assertTrue(get(next.getStringExtra("joburl").substring(server.base().length())).contains("行政专员"));

        // a job without a company photo, drawn in a row that showed a logo, shows the placeholder
        item(lv, 1).put("photo", "");
        assertEquals(R.drawable.placeholder, pic(reuse(lv, 0, 1), R.id.homeitem_img_company));
    }

    @Test
    public void followedCompaniesOpenAndUnfollowBySwipe() throws Exception {
        Map<String, String> u = loginAs("13666001102");
        String tok = Util.getsp("token");
        get("api/getConcernCompany?token=" + tok + "&companyid=2");
        get("api/getConcernCompany?token=" + tok + "&companyid=4");
        AttentioncActivity a = start(AttentioncActivity.class);
        ListView lv = a.findViewById(R.id.company_list);
        // Gives the list's load time to arrive before the rows are counted.
        idleFor(100);
        assertEquals(2, rows(lv));
        assertEquals("成都天府教育咨询有限公司", text(lv.getChildAt(0), R.id.companyname));
        // a company without a state, drawn in a row that showed a certified one, shows no badge
        item(lv, 1).remove("state");
        assertEquals(View.GONE, reuse(lv, 0, 1).findViewById(R.id.companyrz).getVisibility());
        // Row 1 holds company 2, the first one followed, while row 0 holds company 4, so the
        // newest follow is listed first.
        lv.getChildAt(1).findViewById(R.id.mSlideTouchView).performClick();
        Intent next = nextIntent();
        assertEquals(SharewebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(app.getURLH5() + "company_pro.html?token=" + tok + "&companyid=2", next.getStringExtra("url"));
        assertEquals("company", next.getStringExtra("type"));
        assertEquals("公司详情", next.getStringExtra("title"));
        // The share picture comes from the company's photo in the store.
        assertEquals(store().company("2").get("photo"), next.getStringExtra("picurl"));

        SlideTouchView slide = lv.getChildAt(0).findViewById(R.id.mSlideTouchView);
        // The swipe opens the slide view so that its unfollow button can take the click.
        swipeLeft(slide);
        assertTrue(slide.isOpen());
        slide.findViewById(R.id.tv_qx).performClick();
        settle();
        assertEquals("取消关注成功！", toast());
        assertEquals(1, rows(lv));
        assertEquals("成都锦城餐饮管理有限公司", cell(lv, 0, R.id.companyname));
        // The unfollow removed the store's follow record for this user and company 4, the company
        // in row 0.
        assertNull(store().find(store().follows, "userid", u.get("userid"), "companyid", "4"));
    }

    @Test
    public void applicationProgressInterviewResultsAndWithdrawnJob() throws Exception {
        Map<String, String> u = loginAs("13666001103");
        String uid = u.get("userid");
        // Applies to three jobs, then gives each a different state so that each row shows a
        // different status: 3 is invited, 10 passed and 21 is withdrawn.
        for (String j : new String[]{"21", "3", "10"}) store().apply(uid, j);
        store().interviewResult(uid, "10", true);
        store().inviteInterview(uid, "3");
        store().withdrawJob("21");
        // The finally block clears the withdrawn flag on job 21, so later tests see the store's
        // job as it was.
        try {
            JobproActivity a = start(JobproActivity.class, extras("title", "求职进展", "type", "pro"));
            assertEquals("求职进展", text(a.getWindow().getDecorView(), R.id.title_text_title));
            ListView lv = a.findViewById(R.id.zw_list);
            assertEquals(3, rows(lv));
            assertEquals("运维工程师", cell(lv, 0, R.id.pro_text_jobname));
            assertEquals("邀面试", cell(lv, 0, R.id.pro_text_status));
            assertEquals("面试通过", cell(lv, 1, R.id.pro_text_status));
            assertEquals("招聘结束", cell(lv, 2, R.id.pro_text_status));
            // an application missing its values, drawn in a row that showed another, keeps none of them
            Map<String, Object> bare = item(lv, 1);
            bare.put("companyname", "");
            bare.put("status", "");
            bare.remove("jobname");
            bare.remove("updated");
            View row = reuse(lv, 0, 1);
            for (int id : new int[]{R.id.pro_text_companyname, R.id.pro_text_jobname, R.id.pro_text_time, R.id.pro_text_status})
                assertEquals("", text(row, id));
            // Tapping the withdrawn job shows a toast and starts no screen.
            tap(lv, 2);
            assertEquals("此职位已取消招聘！", toast());
            assertNull(nextIntent());
            tap(lv, 0);
            Intent next = nextIntent();
            // In "pro" mode a row opens companyW_pro1.html, while the interview screen opens
            // companyW_pro.html.
            assertEquals(app.getURLH5() + "companyW_pro1.html?token=" + Util.getsp("token") + "&id=3", next.getStringExtra("joburl"));

            // The "js" mode lists only jobs that have an interview result, so job 10 is the one
            // row.
            JobproActivity js = start(JobproActivity.class, extras("title", "面试结果", "type", "js"));
            lv = js.findViewById(R.id.zw_list);
            assertEquals(1, rows(lv));
            assertEquals("课程顾问", cell(lv, 0, R.id.pro_text_jobname));
            scrollToEnd(lv);
            // The footer at the end of this list opens the full job list with type "0".
            footer(lv).performClick();
            next = nextIntent();
            assertEquals(ZlistActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("全部职位", next.getStringExtra("title"));
            assertEquals("0", next.getStringExtra("type"));
        } finally {
            store().job("21").remove("withdrawn");
        }
    }

    /** A logged-in user in 成都市 whose lists start from a saved home address, as the part-time tests need. */
    private void partTimeUser(String phone) {
        // Sets the city, the location flag and a saved home address in preferences before the
        // screen starts, so its first load reads them.
        loginAs(phone);
        Util.setsp("zwcity", "成都市");
        Util.setspb("mylocation", true);
        Util.setsp("homeaddress", "{\"lat\":30.657,\"lon\":104.066,\"a\":\"天府广场\"}");
    }

    @Test
    public void partTimeJobsByAreaTypeAndSettlement() throws Exception {
        partTimeUser("13666001104");
        ParttimeActivity a = start(ParttimeActivity.class);
        ListView lv = a.findViewById(R.id.zw_list);
        // The area filter starts as the whole city, and the first load brings five jobs.
        assertEquals("全成都", text(a.getWindow().getDecorView(), R.id.zw_text_qb));
        assertEquals(5, rows(lv));
        // a job missing its values, drawn in a row that showed another, keeps none of them
        Map<String, Object> bare = item(lv, 1);
        bare.put("jobname", "");
        bare.put("jzprice", "");
        for (String k : new String[]{"workaddress", "mstime", "jzjiesuan"}) bare.remove(k);
        View row = reuse(lv, 0, 1);
        for (int id : new int[]{R.id.ptitem_text_jobname, R.id.ptitem_text_site, R.id.ptitem_text_time, R.id.ptitem_text_jzprice, R.id.ptitem_text_jzjiesuan})
            assertEquals("", text(row, id));

        // Filters stack: 日结 leaves 3 jobs, and adding 锦江区 leaves 1; resetting the area keeps 日结,
        // so 促销 under 日结 also gives 1.
        pick(a, R.id.zlist_rl_xu, "日结");
        TextView sx = a.findViewById(R.id.zw_text_sx);
        assertEquals("日结", sx.getText().toString());
        assertEquals(Color.parseColor("#F04D52"), sx.getCurrentTextColor());
        assertEquals(3, rows(lv));
        pick(a, R.id.zlist_rl_city, "锦江区");
        assertEquals(1, rows(lv));
        assertEquals("周末餐厅服务员", cell(lv, 0, R.id.ptitem_text_jobname));
        pick(a, R.id.zlist_rl_city, "全成都");
        pick(a, R.id.zlist_rl_zw, "促销");
        assertEquals(1, rows(lv));
        assertEquals("商场促销员", cell(lv, 0, R.id.ptitem_text_jobname));
        // 不限 clears the settlement filter and puts back the label's default text and grey colour.
        pick(a, R.id.zlist_rl_xu, "不限");
        assertEquals("结算方式", sx.getText().toString());
        assertEquals(Color.parseColor("#333333"), sx.getCurrentTextColor());
        tap(lv, 0);
        Intent next = nextIntent();
        assertEquals(app.getURLH5() + "duanGong.html?token=" + Util.getsp("token") + "&id=25", next.getStringExtra("joburl"));
        assertEquals("25", next.getStringExtra("jobid"));
    }

    /** The reload footer reloads the list. */
    @Test
    public void partTimeReloadFooterReloadsTheList() throws Exception {
        partTimeUser("13666001105");
        // The API is down only while the screen starts, so the first load fails and the footer's
        // retry succeeds.
        down(true);
        ParttimeActivity a = start(ParttimeActivity.class);
        down(false);
        ListView lv = a.findViewById(R.id.zw_list);
        assertEquals(0, rows(lv));
        assertEquals("加载失败，点击重新加载", foot(lv));
        footer(lv).performClick();
        settle();
        assertEquals(5, rows(lv));
        // After the reload succeeds, no footer text is left.
        assertEquals("", foot(lv));
    }

    /** A page that comes late, after the user picked a filter, is not added to the filtered list. */
    @Test
    public void partTimeLatePageIsDroppedAfterAFilter() throws Exception {
        partTimeUser("13666001109");
        ParttimeActivity a = start(ParttimeActivity.class);
        ListView lv = a.findViewById(R.id.zw_list);
        // The pull starts a refresh, and the filter is then picked with no settle() in between, so
        // the refresh reply is pending when the filter applies.
        pull(a.findViewById(R.id.zw_sref));
        answeredNotShown();
        a.findViewById(R.id.zlist_rl_xu).performClick();
        choose("日结");
        // Three is the count of 日结 jobs alone, so no page from the pending refresh was added to
        // the filtered list.
        assertEquals(3, rows(lv));
    }

    /** A pull-to-refresh lets paging go on after the end was reached once. */
    @Test
    public void seenMyResumePagesAgainAfterRefresh() throws Exception {
        Map<String, String> u = loginAs("13666001106");
        store().viewResume(u.get("userid"), "3");
        SeenActivity a = start(SeenActivity.class);
        ListView lv = a.findViewById(R.id.zw_list);
        assertEquals(1, rows(lv));
        assertEquals("四川川联物流有限公司", cell(lv, 0, R.id.seen_text_name));
        // With one viewer the first page is already the last, so scrolling to the end shows the
        // end footer.
        scrollToEnd(lv);
        assertEquals("没有更多人看过我了", foot(lv));
        // Ten more views from companies 1 to 8 and then 1 and 2 (1 + i % 8 for i from 0 to 9), so
        // eleven rows in all.
        for (int i = 0; i < 10; i++) store().viewResume(u.get("userid"), String.valueOf(1 + i % 8));
        // The refresh clears the end footer, and the next scroll to the end pages again.
        refresh(a.findViewById(R.id.zw_sref));
        assertEquals("", foot(lv));
        scrollToEnd(lv);
        assertEquals(11, rows(lv));
        // Row 10, the last row, is company 3, the first viewer, so the oldest view sorts last.
        assertEquals("四川川联物流有限公司", cell(lv, 10, R.id.seen_text_name));
    }

    @Test
    public void myInterviewsCurrentAndEnded() throws Exception {
        Map<String, String> u = loginAs("13666001107");
        String uid = u.get("userid");
        // Job 1 gets an invitation and goes to the current tab; job 11 gets a failed result and
        // goes to the ended tab; job 13 only has an application, and each tab shows one row.
        store().apply(uid, "1");
        store().apply(uid, "11");
        store().apply(uid, "13");
        store().inviteInterview(uid, "1");
        store().interviewResult(uid, "11", false);
        MyinterviewActivity a = start(MyinterviewActivity.class);
        ListView now = interviewList(a, "1"), ended = interviewList(a, "2");
        assertEquals(1, rows(now));
        assertEquals("Java开发工程师", cell(now, 0, R.id.pro_text_jobname));
        assertEquals("邀面试", cell(now, 0, R.id.pro_text_status));
        assertEquals(1, rows(ended));
        assertEquals("面试未通过", cell(ended, 0, R.id.pro_text_status));
        tap(now, 0);
        Intent next = nextIntent();
        assertEquals(app.getURLH5() + "companyW_pro.html?token=" + Util.getsp("token") + "&id=1", next.getStringExtra("joburl"));
        scrollToEnd(ended);
        assertEquals("去申请更多的面试", foot(ended));
        footer(ended).performClick();
        assertEquals("全部职位", nextIntent().getStringExtra("title"));
    }

    /** A successful reload on resume removes the reload footer. */
    @Test
    public void interviewReloadFooterGoesAfterReload() throws Exception {
        loginAs("13666001108");
        down(true);
        // The activity is set up while the API is down, so the current tab's first load fails.
        ActivityController<MyinterviewActivity> c = Robolectric.buildActivity(MyinterviewActivity.class).setup();
        settle();
        down(false);
        ListView now = interviewList(c.get(), "1");
        assertEquals("加载失败，点击重新加载", foot(now));
        // Pause and resume make the screen load again, and now the API answers.
        c.pause().resume();
        settle();
        assertEquals("去申请更多的面试", foot(now));
    }

    // ---- helpers ----

    static Bundle extras(String... kv) {
        // Takes alternating keys and values; with an odd count, kv[i + 1] runs past the end of the
        // array.
        Bundle b = new Bundle();
        for (int i = 0; i < kv.length; i += 2) b.putString(kv[i], kv[i + 1]);
        return b;
    }

    /** Text of a server page or reply (path under the server's base). */
    static String get(String path) throws Exception {
        return HomeTest.fetch(server.base() + path);
    }

    /** Points the app's API at a path the server does not serve (every call fails), or back. */
    static void down(boolean d) {
        // The API base URL is switched on the app instance, so the change stays in force for later
        // calls until it is reset.
        dataaplication.getInstance().set_URL(server.base() + (d ? "api/down/" : "api/"));
    }

    static int rows(ListView lv) {
        // The adapter count includes header and footer views; for example, 12 items and one footer
        // give 13 - 0 - 1 = 12.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    static String cell(ListView lv, int row, int id) {
        // Builds a fresh row view with no view to reuse, so the text comes from that item's data
        // rather than from a row on screen.
        return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(id)).getText().toString();
    }

    void tap(ListView lv, int row) {
        // The row index is passed as both position and id.
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        settle();
    }

    /** The user scrolls until the list's last row shows. */
    void scrollToEnd(ListView lv) {
        lastRowShows(lv);
        settle();
    }

    static void lastRowShows(ListView lv) {
        int n = lv.getAdapter().getCount();
        ((AbsListView.OnScrollListener) ReflectionHelpers.getField(lv, "mOnScrollListener")).onScroll(lv, 0, n, n);
    }

    /** The user pulls the list down to refresh it. */
    void refresh(View sref) {
        pull(sref);
        settle();
    }

    static View footer(ListView lv) {
        List<ListView.FixedViewInfo> f = ReflectionHelpers.getField(lv, "mFooterViewInfos");
        // The last footer added is the one returned.
        return f.get(f.size() - 1).view;
    }

    /** The words of the list's footers (end, loading or reload), "" when none. */
    static String foot(ListView lv) {
        StringBuilder b = new StringBuilder();
        // Assumes each footer is a ViewGroup whose last child is a TextView; with no footers the
        // result is "".
        for (ListView.FixedViewInfo f : ReflectionHelpers.<List<ListView.FixedViewInfo>>getField(lv, "mFooterViewInfos")) {
            ViewGroup g = (ViewGroup) f.view;
            b.append(((TextView) g.getChildAt(g.getChildCount() - 1)).getText());
        }
        return b.toString();
    }

    /** Opens a filter drop-down and taps the entry with that word. */
    void pick(ParttimeActivity a, int bar, String word) {
        click(a, bar);
        choose(word);
    }

    /** Taps the entry with that word in the drop-down on screen. */
    void choose(String word) {
        // Only the popup opened most recently is searched.
        PopupWindow pw = Shadows.shadowOf(app).getLatestPopupWindow();
        ListView plv = pw.getContentView().findViewById(R.id.listView_selector);
        for (int i = 0; i < plv.getAdapter().getCount(); i++) {
            if (((Search) plv.getAdapter().getItem(i)).getKeyWord().equals(word)) {
                // Clicks a freshly built row view; the click listener on that row's layout is what
                // applies the choice.
                plv.getAdapter().getView(i, null, plv).findViewById(R.id.relativeLayout_search).performClick();
                settle();
                return;
            }
        }
        // Fails the test when no entry has that keyword.
        throw new AssertionError("no " + word);
    }

    /** The list of the tab "当前面试" (type "1") or "面试已结束" (type "2"). */
    static ListView interviewList(MyinterviewActivity a, String type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (type.equals(f.getArguments().getString("type"))) return f.getView().findViewById(R.id.findin_listview);
        throw new AssertionError("no tab " + type);
    }

    void swipeLeft(View v) {
        long t = SystemClock.uptimeMillis();
        // Starts 10 px in from the right edge and moves left in five equal steps to x = 0; with
        // width 200, x runs 190, 152, 114, 76, 38, 0.
        float y = v.getHeight() / 2f, x = v.getWidth() - 10;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * x / 5, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 0, y, 0));
        // Waits long enough for the slide view to settle open after the release.
        idleFor(300);
    }
}
