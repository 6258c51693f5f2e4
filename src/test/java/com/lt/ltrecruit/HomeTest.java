/*
 * Runs the home feed on MainActivity against the test server. It checks paging to the end, pull to
 * refresh, reloading after a failure, the effect of the home address and chosen city on the
 * request, the wait for a location, and the header's banner, marquee and shortcut tiles. Expected
 * rows are not written into the tests; they are fetched straight from the server with the query
 * the app ought to send, so a wrong query or wrong paging shows up as different ids. The static
 * helpers read rows through the list's adapter, skip headers and footers, and are also used by
 * DetailsCityTest. Failure cases point the app's API base at a loopback port where nothing
 * listens.
 */
package com.lt.ltrecruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.baidu.location.BDLocation;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.lt.ltrecruit.Utils.Util;
import com.lt.ltrecruit.model.Addressinfo;
import com.lt.ltrecruit.fragment.HomeFragment;
import com.qrcode.ZXing.zxing.android.CaptureActivity;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import ren.yale.android.cachewebviewlib.CacheWebView;

public class HomeTest extends AppTestBase {

    // ---- helpers shared by the list tests ----

    /** The ids of the job rows a list shows (headers and footers left out). */
    static List<String> ids(ListView lv) {
        // Header and footer views wrap the job adapter; unwrapping it leaves only job rows.
        ListAdapter a = lv.getAdapter();
        if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        List<String> out = new ArrayList<>();
        // Each row is a map; String.valueOf turns a missing id into "null" rather than throwing.
        for (int i = 0; i < a.getCount(); i++) out.add(String.valueOf(((Map<?, ?>) a.getItem(i)).get("id")));
        return out;
    }

    /** A row's field, as the row shows it. */
    static String field(ListView lv, int row, String key) {
        // row counts from the first job row; the header count is added to get the list position.
        return String.valueOf(((Map<?, ?>) lv.getItemAtPosition(row + lv.getHeaderViewsCount())).get(key));
    }

    /** The data of a row (headers counted), as the list holds it. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> item(ListView lv, int pos) {
        // The map is the list's own object, so a test can change a job's fields before drawing its
        // row again.
        return (Map<String, Object>) lv.getItemAtPosition(pos);
    }

    /** Row `to` drawn into the view that showed row `from`, as the list reuses a row scrolled away. */
    static View reuse(ListView lv, int from, int to) {
        // Passing the view of row from as convertView makes the adapter reuse it, which shows any
        // value the adapter fails to reset.
        return lv.getAdapter().getView(to, lv.getAdapter().getView(from, null, lv), lv);
    }

    /** The drawable resource an image view shows (not the placeholder once a picture is loaded). */
    static int pic(View row, int id) {
        return Shadows.shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The last footer under the list (loading, end or reload), or null. */
    static View footer(ListView lv) {
        // The last adapter position is the last footer, and it only exists when the list has
        // footers.
        return lv.getFooterViewsCount() == 0 ? null : lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
    }

    static String footText(ListView lv) {
        ViewGroup f = (ViewGroup) footer(lv);
        // The text of the footer's last TextView child wins; null when there is no footer or no
        // text in it.
        String t = null;
        for (int i = 0; f != null && i < f.getChildCount(); i++)
            if (f.getChildAt(i) instanceof TextView) t = ((TextView) f.getChildAt(i)).getText().toString();
        return t;
    }

    /** Pull to refresh, as the user's pull would. */
    static void pull(View swipe) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    /** An API base where nothing answers (a closed loopback port). */
    static String deadUrl() throws Exception {
        // Port 0 binds a free port, and closing the socket leaves nothing listening there, so
        // calls to it are refused at once.
        try (ServerSocket s = new ServerSocket(0)) {
            return "http://127.0.0.1:" + s.getLocalPort() + "/api/";
        }
    }

    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // Reads the whole response as UTF-8 text; openStream throws on an error status or a
            // refused connection.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** All pages the server has for get_URL()+query+"&page=n". */
    static List<String> serverAll(String query) throws Exception {
        List<String> out = new ArrayList<>(), next;
        // Asks for pages 1, 2, and so on, stopping at the first empty page.
        for (int p = 1; !(next = serverIds(query + "&page=" + p)).isEmpty(); p++) out.addAll(next);
        return out;
    }

    /**
     * Writes the three preferences the feed reads: the home address as JSON, the chosen city, and
     * mylocation true so the home address is the basis.
     */
    static void homeAt(String city, double lat, double lon, String name) {
        Addressinfo a = new Addressinfo();
        a.setLat(lat);
        a.setLon(lon);
        a.setA(name);
        Util.setsp("homeaddress", JSON.toJSON(a).toString());
        Util.setsp("zwcity", city);
        Util.setspb("mylocation", true);
    }

    /** Scrolls the list to its last row and lets the next page arrive. */
    void scrollToEnd(ListView lv) {
        // Selecting the last position lets the list ask for its next page.
        lv.setSelection(lv.getAdapter().getCount() - 1);
        idleFor(200);
    }

    MainActivity home() {
        MainActivity main = start(MainActivity.class);
        // One second on the clock lets the first page and the header's data arrive.
        idleFor(1000);
        return main;
    }

    static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** The ids of the rows the server answers to get_URL()+query. */
    static List<String> serverIds(String query) throws Exception {
        List<String> out = new ArrayList<>();
        // The same query the app would send, fetched directly; each row's id is read as a string.
        for (Object o : JSONArray.parseArray(fetch(server.base() + "api/" + query))) out.add(((Map<?, ?>) o).get("id").toString());
        return out;
    }


    @Test
    public void homeFeedPagesToTheEndFromTheLocation() throws Exception {
        loginAs("13900000101");
        // preloaded is a static set shared across tests; clearing it makes the checks below count
        // only this test's preloads.
        CacheWebView.preloaded.clear();
        MainActivity main = home();
        ListView lv = main.findViewById(R.id.home_listview);
        assertEquals("成都", text(main.getWindow().getDecorView(), R.id.home_text_site));
        String q = "getHomeList?lat=30.6598&lng=104.0657&area=" + enc("成都市") + "&page=";
        // Page 1 for the located position and the located city.
        assertEquals(serverIds(q + 1), ids(lv));
        // nearby jobs in the header come from getJobList5 once the feed knows area and location
        ListView inlist = lv.getAdapter().getView(0, null, lv).findViewById(R.id.homehead_inlist);
        assertEquals(10, inlist.getAdapter().getCount());
        assertEquals("Java开发工程师", field(inlist, 0, "jobname"));

        // scrolling on: page 2 follows page 1, then the last page and the end
        scrollToEnd(lv);
        // After one scroll the list holds pages 1 and 2 in server order.
        List<String> two = serverIds(q + 1);
        two.addAll(serverIds(q + 2));
        assertEquals(two, ids(lv));
        // Two more scrolls reach the last page and then the end footer.
        scrollToEnd(lv);
        scrollToEnd(lv);
        int chengdu = 0;
        // The feed must end with every job in this city that is not withdrawn.
        for (Map<String, String> j : store().jobs) if (j.get("city").equals("成都市") && !"1".equals(j.get("withdrawn"))) chengdu++;
        // The set size equals the list size, so no row appears twice.
        assertEquals(chengdu, new HashSet<>(ids(lv)).size());
        assertEquals(chengdu, ids(lv).size());
        assertEquals("----啊哦，一不小心到底了----", footText(lv));
        // A scroll after the end loads nothing more.
        scrollToEnd(lv);
        assertEquals(chengdu, ids(lv).size());

        // back to top
        View toup = main.findViewById(R.id.home_ll_toup);
        // The back-to-top control is shown while the list is scrolled down, and tapping it returns
        // to position 0.
        assertEquals(View.VISIBLE, toup.getVisibility());
        toup.performClick();
        idleFor(200);
        assertEquals(0, lv.getFirstVisiblePosition());

        // the rows' pages are preloaded; the marquee's articles too, not job ids as articles
        assertTrue(CacheWebView.preloaded.contains(app.getURLH5() + "companyW_pro.html?token=" + Util.getsp("token") + "&id=1"));
        List<String> skills = serverIds("getJobskill?page=1&rows=3");
        String art = app.getURLH5() + "airect.html?token=" + Util.getsp("token") + "&skillid=";
        // Each marquee article is preloaded, using the skill ids the server lists for the marquee.
        for (String id : skills) assertTrue(CacheWebView.preloaded.contains(art + id));
        // Any preloaded article address must carry a skill id from that list, so job ids preloaded
        // as articles would fail here.
        for (String u : CacheWebView.preloaded) if (u.startsWith(art)) assertTrue(u, skills.contains(u.substring(art.length())));

        // a job without photo, names, distance or count, drawn in a row that showed another job, keeps none of its values
        int h = lv.getHeaderViewsCount();
        // Strips the second job of its photo, name, company, distance and count.
        Map<String, Object> bare = item(lv, h + 1);
        bare.put("photo", "");
        bare.put("jobname", "");
        for (String k : new String[]{"companyname", "distance", "num"}) bare.remove(k);
        // Drawn into the view that showed the first job, the bare job must show the placeholder
        // and empty texts, not the first job's values.
        View row = reuse(lv, h, h + 1);
        assertEquals(R.drawable.placeholder, pic(row, R.id.homeitem_img_company));
        for (int id : new int[]{R.id.homeitem_jobname, R.id.homeitem_text_company, R.id.homeitem_site, R.id.homeitem_num})
            assertEquals("", text(row, id));
    }

    @Test
    public void pullToRefreshAndReloadAfterFailure() throws Exception {
        loginAs("13900000102");
        MainActivity main = home();
        ListView lv = main.findViewById(R.id.home_listview);
        View swipe = main.findViewById(R.id.swipe_container);
        String api = app.get_URL();
        // With the API base pointing nowhere, the pull fails.
        app.set_URL(deadUrl());
        pull(swipe);
        settle();
        // The failed refresh leaves no rows, a reload footer, and the pull turned off.
        assertEquals(0, ids(lv).size());
        assertEquals("加载失败，点击重新加载", footText(lv));
        assertFalse(swipe.isEnabled());

        app.set_URL(api);
        // Tapping the reload footer, once the API base is back, loads the first page and brings
        // the pull back.
        footer(lv).performClick();
        idleFor(200);
        assertEquals(10, ids(lv).size());
        // After a load that succeeded and has more pages, no footer text shows.
        assertEquals(null, footText(lv));
        assertTrue(swipe.isEnabled());
        pull(swipe);
        settle();
        // A second pull replaces the rows rather than adding to them, and the refresh spinner
        // stops.
        assertEquals(10, ids(lv).size());
        assertFalse(((SwipeRefreshLayout) swipe).isRefreshing());
    }

    @Test
    public void homeAddressAndChosenCityDriveTheFeed() throws Exception {
        loginAs("13900000103");
        // The home address lies in the chosen city, and mylocation makes it the basis.
        homeAt("长沙市", 28.187, 113.031, "芙蓉区五一大道");
        MainActivity main = home();
        ListView lv = main.findViewById(R.id.home_listview);
        assertEquals("长沙", text(main.getWindow().getDecorView(), R.id.home_text_site));
        // Ordered from the home coordinates, job 22 comes first.
        assertEquals("22", ids(lv).get(0));
        for (int i = 0; i < ids(lv).size(); i++) assertTrue(field(lv, i, "workaddress").startsWith("长沙"));
        // without the home-address basis the located position orders the same city's rows
        Util.setspb("mylocation", false);
        pull(main.findViewById(R.id.swipe_container));
        settle();
        assertEquals("20", ids(lv).get(0));
    }

    /** A reload without a location waits in one poll, which ends with the screen. */
    @Test
    public void feedWaitsForTheLocationInOnePoll() throws Exception {
        loginAs("13900000120");
        // A second screen, destroyed below, checks that its wait ends with it.
        ActivityController<MainActivity> gone = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        ListView left = gone.get().findViewById(R.id.home_listview), lv = c.get().findViewById(R.id.home_listview);
        app.setBD(null); // no fix yet: each second return to the tab reloads and waits for one
        gone.pause().resume().pause().resume();
        gone.pause().stop().destroy();
        c.pause().resume().pause().resume();
        // The second round of returns comes while the first wait is still pending; the test
        // expects that to still lead to only one wait.
        idleFor(50);
        c.pause().resume().pause().resume();
        settle();
        // Without a location no rows load.
        assertEquals(0, ids(lv).size());
        app.setBD(new BDLocation(30.6598, 104.0657, "成都市", "天府广场"));
        // The clock runs in steps so the waiting poll can see the new location and the page can
        // arrive.
        idleFor(60);
        idleFor(60);
        idleFor(200);
        assertEquals(serverIds("getHomeList?lat=30.6598&lng=104.0657&area=" + enc("成都市") + "&page=1"), ids(lv));
        // The destroyed screen's list stays empty, so its wait ended with it.
        assertEquals(0, ids(left).size());
    }


    @Test
    public void bannerOpensItsListAndMarqueeOpensTheArticle() throws Exception {
        loginAs("13900000104");
        MainActivity main = home();
        ListView lv = main.findViewById(R.id.home_listview);
        View head = lv.getAdapter().getView(0, null, lv);
        ViewPager pager = ((RollPagerView) head.findViewById(R.id.homehead_banner)).getViewPager();
        // The pager repeats its pages to loop, so the real count gives the number of banners.
        assertEquals(3, ((LoopPagerAdapter) pager.getAdapter()).getRealCount());
        pager.getChildAt(0).performClick();
        Zlist2Activity banner = (Zlist2Activity) next();
        idleFor(200);
        assertEquals("banner", banner.getIntent().getStringExtra("type"));
        // The banner list's title is one of the banners' url values, and the list's rows are the
        // jobs whose welfare contains that text.
        String welfare = text(banner.getWindow().getDecorView(), R.id.title_text_title);
        List<String> urls = new ArrayList<>();
        for (Object o : store().list("banners")) urls.add(((Map<?, ?>) o).get("url").toString());
        assertTrue(urls.contains(welfare));
        List<String> rows = ids((ListView) banner.findViewById(R.id.zw_list));
        assertFalse(rows.isEmpty());
        for (String id : rows) assertTrue(store().job(id).get("welfare").contains(welfare));

        ViewGroup marquee = head.findViewById(R.id.homehead_marqueeView);
        // The marquee shows three articles.
        assertEquals(3, marquee.getChildCount());
        TextView item = (TextView) marquee.getChildAt(0);
        item.performClick();
        Intent art = nextIntent();
        assertEquals(SharewebActivity.class.getName(), art.getComponent().getClassName());
        assertEquals(item.getText().toString(), art.getStringExtra("title"));
        assertEquals("jobkills", art.getStringExtra("type"));
        String url = art.getStringExtra("url");
        // The article address carries the token and the skill id, and the server's page for it has
        // the same title as the marquee item.
        assertTrue(url.startsWith(app.getURLH5() + "airect.html?token=" + Util.getsp("token") + "&skillid="));
        assertTrue(fetch(url).contains("<title>" + item.getText() + "</title>"));

        // a refresh that cannot reach the server keeps the marquee's articles
        app.set_URL(deadUrl());
        pull(main.findViewById(R.id.swipe_container));
        settle();
        item.performClick();
        assertEquals(url, nextIntent().getStringExtra("url"));
    }


    @Test
    public void shortcutsPromptIntentionAndScan() throws Exception {
        loginAs("13900000105");
        MainActivity main = home();
        ListView lv = main.findViewById(R.id.home_listview);
        View head = lv.getAdapter().getView(0, null, lv), head1 = lv.getAdapter().getView(1, null, lv);
        // Each row gives the view to search, the tile's id, the screen it must open, and the title
        // and type extras it must pass; null means that extra must be absent.
        Object[][] tiles = {
                {head, R.id.homehead_rl_today, ZlistActivity.class, "每日新职位", "0"},
                {head, R.id.homehead_rl_fair, ZlistActivity.class, "现场招聘会", "1"},
                {head, R.id.homehead_rl_recruitment, ZlistActivity.class, "企业直聘", "2"},
                {head, R.id.homehead_rl_alljob, ParttimeActivity.class, null, null},
                {head, R.id.homehead_rl_r, Zlist2Activity.class, "热招排行榜", "hot"},
                {head, R.id.homehead_re_q, Zlist2Activity.class, "[预约去企业]", "go"},
                {head, R.id.homehead_rl_z, Zlist2Activity.class, "周末双休", "weekend"},
                {head, R.id.homehead_rl_w, Zlist2Activity.class, "文职专区", "civil"},
                {head, R.id.homehead_rl_hz, Zlist2Activity.class, "好职位，不试试，多可惜", "good"},
                {head1, R.id.homehead_ll_set, IntentionActivity.class, null, null},
                {main.getWindow().getDecorView(), R.id.home_ll_ws, ResumeActivity.class, null, null},
                {main.getWindow().getDecorView(), R.id.home_ll_search, SearchActivity.class, null, null},
                {main.getWindow().getDecorView(), R.id.rl_gotosite, SiteActivity.class, null, null},
        };
        for (Object[] t : tiles) {
            ((View) t[0]).findViewById((Integer) t[1]).performClick();
            Intent i = nextIntent();
            assertEquals(((Class<?>) t[2]).getName(), i.getComponent().getClassName());
            assertEquals(t[3], i.getStringExtra("title"));
            assertEquals(t[4], i.getStringExtra("type"));
            // The search shortcut also passes a keyword.
            if (t[2] == SearchActivity.class) assertEquals("客服", i.getStringExtra("keyword"));
        }
        click(main, R.id.home_img_close);
        // Closing the prompt hides the resume shortcut.
        assertEquals(View.GONE, main.findViewById(R.id.home_ll_ws).getVisibility());

        // QR scan: the stand-in scanner screen opens; without the camera the user is told why
        click(main, R.id.home_img_scann);
        android.app.Activity scan = next();
        assertEquals(CaptureActivity.class, scan.getClass());
        ViewGroup screen = (ViewGroup) ((ViewGroup) scan.findViewById(android.R.id.content)).getChildAt(0);
        // In the test the scanner screen finds no camera and says so in its first view.
        assertEquals("没有可用的相机", ((TextView) screen.getChildAt(0)).getText().toString());
        Shadows.shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        click(main, R.id.home_img_scann);
        // With the camera refused, tapping scan opens no screen.
        assertEquals(null, nextIntent());
        Fragment home = main.getSupportFragmentManager().getFragments().get(0);
        assertTrue(home instanceof HomeFragment);
        // The refusal is delivered by calling the home fragment's result handler directly, with a
        // refused camera answer; the fragment must tell the user with a toast.
        home.onRequestPermissionsResult(11003, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请至权限中心打开本应用的相机访问权限", toast());
    }
}
