/*
 * Drives the job-details, city-choice and home-address screens against the test server. Each test
 * checks what the screens show, and also what the server's store or the shared preferences hold
 * afterwards. Every test logs in with its own phone number, so records, collects and tokens stay
 * apart between tests. Clicks go through the base class, which runs the main thread until the
 * app's HTTP calls are done, so the next assertion sees the server's answer. idleFor advances the
 * clock for screens that locate or search on a timer. Where one screen answers another, the test
 * passes the result across with receiveResult.
 */
package com.lt.ltrecruit;

import static com.lt.ltrecruit.HomeTest.enc;
import static com.lt.ltrecruit.HomeTest.fetch;
import static com.lt.ltrecruit.HomeTest.ids;
import static com.lt.ltrecruit.HomeTest.serverIds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lt.ltrecruit.Utils.Util;
import com.lt.ltrecruit.model.Addressinfo;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class DetailsCityTest extends AppTestBase {
    /**
     * Address the city screen shows for the located position; the first city test expects it in
     * both the current-address and home-address fields, the latter because no home address is
     * saved yet.
     */
    static final String LOCATED = "四川省成都市金牛区人民北路一段";

    /**
     * Opens DetailsActivity with the two extras it reads, joburl and jobid, and returns once its
     * server calls have been answered.
     */
    DetailsActivity details(String url, String jobid) {
        Bundle b = new Bundle();
        b.putString("joburl", url);
        b.putString("jobid", jobid);
        return start(DetailsActivity.class, b);
    }

    /**
     * The resource the image view's drawable was created from; the collect tests read the collect
     * state by comparing it with title_collect_normal and title_collect_selected.
     */
    int icon(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }


    @Test
    public void jobDetailsRecordCollectShareAndLinks() throws Exception {
        // The user id is kept to look up this user's view records and collects in the store.
        String uid = loginAs("13900000301").get("userid");
        String tok = Util.getsp("token"), h5 = app.getURLH5();
        // The page address carries the login token as a query parameter; the share check below
        // expects the shared text to leave it out.
        String url = h5 + "companyW_pro.html?token=" + tok + "&id=1";
        DetailsActivity d = details(url, "1");
        WebView w = d.findViewById(R.id.my_webview);
        // The web view must load exactly the address passed in, token included.
        assertEquals(url, shadowOf(w).getLastLoadedUrl());
        // Fetches the same page straight from the server, so the page's own links can be checked
        // below.
        String page = fetch(url);
        assertTrue(page.contains("<title>职位详情</title>") && page.contains("Java开发工程师"));
        // Opening the details screen must leave a view record for this user and job on the server.
        assertNotNull(store().find(store().records, "userid", uid, "jobid", "1"));

        // collect state from isConcern, toggled by getConcernJob
        assertEquals(R.drawable.title_collect_normal, icon(d, R.id.title_img_collect));
        // The first tap collects, because the icon started in the normal state.
        click(d, R.id.title_img_collect);
        assertEquals("收藏成功！", toast());
        assertEquals(R.drawable.title_collect_selected, icon(d, R.id.title_img_collect));
        assertNotNull(store().find(store().collects, "userid", uid, "jobid", "1"));
        // A second screen for the same job reads the collect state from the server; the selected
        // icon here shows the state was stored, not just kept by the first screen.
        DetailsActivity again = details(url, "1");
        assertEquals(R.drawable.title_collect_selected, icon(again, R.id.title_img_collect));
        click(again, R.id.title_img_collect);
        assertEquals("取消收藏成功！", toast());
        assertEquals(R.drawable.title_collect_normal, icon(again, R.id.title_img_collect));
        // Uncollecting removes the collect row, so the store lookup finds nothing.
        assertNull(store().find(store().collects, "userid", uid, "jobid", "1"));

        // share: the page address without the token
        click(d, R.id.title_img_share);
        // Sharing starts a chooser; the text to share sits in the intent wrapped inside it.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // Only the end of the text is checked. The remaining "?&id=1" shows the token pair was
        // taken out and the ampersand after it left in place.
        assertTrue(shared, shared.endsWith(h5 + "companyW_pro.html?&id=1"));
        assertFalse(shared.contains(tok));

        // in-page links: another page opens in a new details screen, the anti-fraud guide in WebActivity
        WebViewClient client = shadowOf(w).getWebViewClient();
        // The address of a company link on the job page, built as the page itself writes it.
        String company = h5 + "company_pro.html?token=" + tok + "&companyid=1";
        assertTrue(page.contains("company_pro.html?token=" + tok + "&companyid=1"));
        // True means the app takes over the link instead of letting the web view follow it.
        assertTrue(client.shouldOverrideUrlLoading(w, company));
        Intent next = nextIntent();
        assertEquals(DetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(company, next.getStringExtra("joburl"));
        // The new screen keeps the job id of the screen that opened it, even though the page it
        // loads is a company page.
        assertEquals("1", next.getStringExtra("jobid"));
        // The old screen finishes, so following a link replaces the details screen rather than
        // stacking another one on top.
        assertTrue(d.isFinishing());
        assertTrue(fetch(company).contains("<title>公司详情</title>"));

        assertTrue(page.contains("questionList.html?m=7"));
        // The guide link goes to WebActivity instead, with the page title passed as an extra.
        assertTrue(client.shouldOverrideUrlLoading(w, h5 + "questionList.html?m=7"));
        Intent guide = nextIntent();
        assertEquals(WebActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("防骗指南", guide.getStringExtra("title"));
        assertEquals(h5 + "questionList.html?m=7", guide.getStringExtra("url"));
        // The guide page must exist on the server and have content.
        assertTrue(fetch(guide.getStringExtra("url")).contains("<h3>"));
    }


    /** Taps the row of the city list that shows this name. */
    static void tapCity(RecyclerView rv, String name) {
        // Rows beyond the screen are never laid out in a test, so each position is bound into a
        // fresh view holder, as scrolling would bind it.
        RecyclerView.Adapter a = rv.getAdapter();
        for (int i = 0; i < a.getItemCount(); i++) {
            RecyclerView.ViewHolder vh = a.createViewHolder(rv, a.getItemViewType(i));
            a.bindViewHolder(vh, i);
            // A match needs the row's own view to be a TextView showing the name and having a
            // click listener; rows that show the same text but don't react are skipped.
            if (vh.itemView instanceof TextView && ((TextView) vh.itemView).getText().toString().equals(name)
                    && vh.itemView.hasOnClickListeners()) {
                vh.itemView.performClick();
                return;
            }
        }
        // Fails the test with the missing name when no row matches.
        throw new AssertionError("no city " + name);
    }

    @Test
    public void cityListHotCitiesLocatedCityRelocateAndSave() throws Exception {
        loginAs("13900000302");
        SiteActivity s = start(SiteActivity.class);
        // Gives the screen time to receive the location and fill its fields.
        idleFor(500);
        View root = s.getWindow().getDecorView();
        assertEquals("成都", text(root, R.id.zwtext));
        assertEquals(LOCATED, text(root, R.id.dqsite));
        assertEquals(LOCATED, text(root, R.id.my_homesite));
        // rb1 is checked at first; saving with it checked stores mylocation as false below.
        assertTrue(((CompoundButton) s.findViewById(R.id.privacy_rb1)).isChecked());

        // Tapping relocate shows the progress text until the clock is advanced and a new location
        // comes in.
        s.findViewById(R.id.resite_img).performClick();
        assertEquals("重新定位中...", text(root, R.id.dqsite));
        idleFor(200);
        assertEquals(LOCATED, text(root, R.id.dqsite));

        // the list opens with the hot cities and the located city above it
        View list = s.findViewById(R.id.indexableLayout);
        // The city list stays hidden until ll_show is tapped.
        assertEquals(View.GONE, list.getVisibility());
        click(s, R.id.ll_show);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The list's first child is the RecyclerView; position 0 is the header holding the
        // hot-city grid and the located city.
        RecyclerView rv = (RecyclerView) ((ViewGroup) list).getChildAt(0);
        RecyclerView.ViewHolder head = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(0));
        rv.getAdapter().bindViewHolder(head, 0);
        GridView hot = head.itemView.findViewById(R.id.item_header_city_gridview);
        // The header's grid shows 13 hot cities.
        assertEquals(13, hot.getAdapter().getCount());
        // Picking a hot city sets the chosen city and closes the list in one step.
        hot.performItemClick(null, 0, 0);
        assertEquals("北京", text(root, R.id.zwtext));
        assertEquals(View.GONE, list.getVisibility());
        // The located-city cell shows the located city, and tapping it picks that city.
        assertEquals("成都", text(head.itemView, R.id.item_header_city_dw));
        head.itemView.findViewById(R.id.item_header_city_dw).performClick();
        assertEquals("成都", text(root, R.id.zwtext));
        // A city from the full list, bound and tapped through tapCity.
        tapCity(rv, "长沙");
        assertEquals("长沙", text(root, R.id.zwtext));

        // the radio pair is exclusive; save stores the city and the basis
        CompoundButton rb1 = s.findViewById(R.id.privacy_rb1), rb2 = s.findViewById(R.id.privacy_rb2);
        // Checking either button unchecks the other, in both directions.
        rb2.performClick();
        assertFalse(rb1.isChecked());
        rb1.performClick();
        assertFalse(rb2.isChecked());
        click(s, R.id.infol_text_bc);
        assertTrue(s.isFinishing());
        // The city is shown without its suffix but saved with it, since the feed requests use the
        // full form as area.
        assertEquals("长沙市", Util.getsp("zwcity"));
        // rb1 was checked at save time, so the located position stays the basis.
        assertFalse(Util.getspb("mylocation"));

        // the lists now show that city
        MainActivity main = start(MainActivity.class);
        idleFor(1000);
        assertEquals("长沙", text(main.getWindow().getDecorView(), R.id.home_text_site));
        ListView lv = main.findViewById(R.id.home_listview);
        // The request keeps the located coordinates but takes the saved city as area; the app's
        // rows must equal what the server gives for that query.
        assertEquals(serverIds("getHomeList?lat=30.6598&lng=104.0657&area=" + enc("长沙市") + "&page=1"), ids(lv));
        // Guards against both lists being empty, which would let the check above pass on nothing.
        assertFalse(ids(lv).isEmpty());
        // Every row shown is a job in the saved city.
        for (String id : ids(lv)) assertEquals("长沙市", store().job(id).get("city"));
    }

    /** Without a location (permission refused) the city screen and the place search wait for one; leaving ends the wait. */
    @Test
    public void leavingWithoutALocationEndsTheWait() throws Exception {
        loginAs("13900000304");
        // Refusing both location permissions leaves the screens with no location to wait for.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Built through a controller, kept so the test can take the screen through pause, stop and
        // destroy itself.
        ActivityController<SiteActivity> s = Robolectric.buildActivity(SiteActivity.class).setup();
        idleFor(500);
        // Something is still scheduled on the main thread: the wait for a location.
        assertTrue(mainWaits());
        s.pause().stop().destroy();
        idleFor(500);
        // Once the screen is destroyed and time passes, nothing is left scheduled, so the wait
        // ended with the screen.
        assertFalse(mainWaits());

        ActivityController<FuzzyActivity> f = Robolectric.buildActivity(FuzzyActivity.class).setup();
        type(f.get(), R.id.ed_search, "春");
        // Two edits in a row, as typing would make; the place search must wait for a location too.
        type(f.get(), R.id.ed_search, "春熙");
        idleFor(500);
        assertTrue(mainWaits());
        f.pause().stop().destroy();
        idleFor(500);
        // Destroying the search screen ends its wait in the same way.
        assertFalse(mainWaits());
    }


    @Test
    public void homeAddressFromPlaceSearchIsSavedShownAndUsed() throws Exception {
        loginAs("13900000303");
        SiteActivity s = start(SiteActivity.class);
        idleFor(500);
        click(s, R.id.setmysite_img);
        // peek leaves the intent queued, so next() can still open the screen, and the intent stays
        // at hand to answer later with receiveResult.
        Intent toChoose = shadowOf(s).peekNextStartedActivityForResult().intent;
        ChooseAddress c = (ChooseAddress) next();
        idleFor(200);
        ListView places = c.findViewById(R.id.choose_list);
        // The place list fills in around the current location.
        assertTrue(places.getAdapter().getCount() > 1);

        click(c, R.id.choose_ll_search);
        Intent toFuzzy = shadowOf(c).peekNextStartedActivityForResult().intent;
        FuzzyActivity f = (FuzzyActivity) next();
        type(f, R.id.ed_search, "春熙");
        idleFor(200);
        ListView found = f.findViewById(R.id.mylist);
        // The test server knows one place matching the typed text.
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("春熙路", text(found.getAdapter().getView(0, null, found), R.id.fuzzy_text_name));
        found.performItemClick(null, 0, 0);
        assertTrue(f.isFinishing());
        // Picking a place finishes the search screen with result code 2, the code this test hands
        // on to ChooseAddress.
        assertEquals(2, shadowOf(f).getResultCode());
        // The test delivers the result itself, with the same intent that opened the search screen.
        shadowOf(c).receiveResult(toFuzzy, 2, shadowOf(f).getResultIntent());
        idleFor(200);
        // places around the picked one, nearest first and checked
        assertEquals("春熙路", text(places.getAdapter().getView(0, null, places), R.id.choose_text_name));
        click(c, R.id.infol_text_bc);
        assertTrue(c.isFinishing());
        Addressinfo home = JSON.parseObject(Util.getsp("homeaddress"), Addressinfo.class);
        assertEquals("春熙路", home.getA());
        // Coordinates are compared as doubles within 1e-6.
        assertEquals(30.6618, home.getLat(), 1e-6);
        assertEquals(104.0868, home.getLon(), 1e-6);
        // SiteActivity gets the chosen address back the same way and shows it at once.
        shadowOf(s).receiveResult(toChoose, Activity.RESULT_OK, shadowOf(c).getResultIntent());
        assertEquals("春熙路", text(s.getWindow().getDecorView(), R.id.my_homesite));
        // A fresh city screen reads the home address from storage.
        assertEquals("春熙路", text(start(SiteActivity.class).getWindow().getDecorView(), R.id.my_homesite));

        // with the home-address basis saved, the lists measure from home
        s.findViewById(R.id.privacy_rb2).performClick();
        click(s, R.id.infol_text_bc);
        assertTrue(Util.getspb("mylocation"));
        MainActivity main = start(MainActivity.class);
        idleFor(1000);
        // The city was not changed in this test, so the area stays the located city.
        String area = "&area=" + enc("成都市") + "&page=1";
        ListView lv = main.findViewById(R.id.home_listview);
        assertEquals(serverIds("getHomeList?lat=30.6618&lng=104.0868" + area), ids(lv));
        // The two queries must give different rows, so the equality above proves the home
        // coordinates were sent and didn't just match by chance.
        assertNotEquals(serverIds("getHomeList?lat=30.6598&lng=104.0657" + area), ids(lv));
        Bundle b = new Bundle();
        b.putString("title", "热招排行榜");
        b.putString("type", "hot");
        // The hot list on Zlist2Activity must also measure distances from home.
        Zlist2Activity z = start(Zlist2Activity.class, b);
        idleFor(200);
        ListView zl = z.findViewById(R.id.zw_list);
        Map<?, ?> row = (Map<?, ?>) zl.getItemAtPosition(0);
        // The server's first row for the home coordinates, read directly; its distance must match
        // what the app shows.
        Map<?, ?> want = (Map<?, ?>) JSON.parseArray(fetch(server.base() + "api/getJobList1?lat=30.6618&lng=104.0868" + area)).get(0);
        assertEquals(want.get("distance").toString(), row.get("distance").toString());
    }
}
