/*
 * Robolectric tests that sign a user in against the stub server's `Store`, start app screens, tap
 * their views and check the started intents, toasts, list rows and the records the store keeps.
 * They cover the help centre, the promotion screens (QR code, upgrade request, promoted list,
 * agent level, payout binding and invitations), the find tab's article categories, the messages
 * tab and the notices list. Each test signs in with its own phone number and seeds the store
 * before any screen starts. Most steps use shared helpers from the base class, `MyListsTest` and
 * `HomeTest`. The helpers at the end find a fragment, wait for OkHttp calls to drain, locate a
 * category's list and open the payout popup.
 */
package com.lt.ltrecruit;

import static com.lt.ltrecruit.MyListsTest.cell;
import static com.lt.ltrecruit.MyListsTest.down;
import static com.lt.ltrecruit.MyListsTest.foot;
import static com.lt.ltrecruit.MyListsTest.footer;
import static com.lt.ltrecruit.MyListsTest.get;
import static com.lt.ltrecruit.MyListsTest.lastRowShows;
import static com.lt.ltrecruit.HomeTest.pull;
import static com.lt.ltrecruit.MyListsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lt.ltrecruit.Utils.OkhttpHelper;
import com.lt.ltrecruit.Utils.Util;
import com.lt.ltrecruit.fragment.FindFragment;
import com.lt.ltrecruit.fragment.HelpFragment;
import com.lt.ltrecruit.fragment.MessageinFragment;
import com.lt.ltrecruit.fragment.Mygeneralize1Fragment;
import com.lt.ltrecruit.fragment.Mygeneralize2Fragment;
import com.lt.ltrecruit.fragment.Mygeneralize2listFragment;
import com.lt.ltrecruit.fragment.MygeneralizelistFragment;
import com.lt.ltrecruit.fragment.infindFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Store;

/** Help, promotion, the find and messages tabs. */
public class PromoteFindTest extends AppTestBase {

    @Test
    public void helpCentreOpensQuestionPagesFeedbackAndResults() throws Exception {
        loginAs("13666001201");
        HelpActivity a = start(HelpActivity.class);
        click(a, R.id.help_rl_fp);
        Intent next = nextIntent();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("防骗指南", next.getStringExtra("title"));
        // The expected address is the H5 base plus the question list for `m=7`. The same string is
        // checked on the intent, on what the web view loaded, and as a page the stub server
        // serves.
        String url = app.getURLH5() + "questionList.html?m=7";
        assertEquals(url, next.getStringExtra("url"));
        // Building the `WebActivity` from the captured intent checks that the screen loads exactly
        // the address it was handed, not one it builds itself.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        assertEquals(url, Shadows.shadowOf((WebView) web.findViewById(R.id.web_webview)).getLastLoadedUrl());
        assertTrue(get("h5/questionList.html?m=7").contains("<title>防骗指南</title>"));
        click(a, R.id.help_rl_yj);
        assertEquals(FeedbackActivity.class.getName(), nextIntent().getComponent().getClassName());
        click(a, R.id.help_rl_jg);
        next = nextIntent();
        assertEquals(JobproActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("js", next.getStringExtra("type"));
        assertEquals("面试结果", next.getStringExtra("title"));

        // The same help rows also live in a `HelpFragment` inside `SecretaryActivity`. That
        // fragment's `help_rl_wz` row opens the question list for `m=2`.
        SecretaryActivity s = start(SecretaryActivity.class);
        frag(s, HelpFragment.class).getView().findViewById(R.id.help_rl_wz).performClick();
        next = nextIntent();
        assertEquals(app.getURLH5() + "questionList.html?m=2", next.getStringExtra("url"));
        assertEquals("玩转云帆", next.getStringExtra("title"));
    }

    @Test
    public void promoteTheAppAndAskForAnUpgrade() throws Exception {
        // `loginAs` returns the user record the store holds. Later server writes, such as
        // `sjstate` or `bank`, therefore show up in `u` without another lookup.
        Map<String, String> u = loginAs("13666001202");
        MyGeneralizeActivity a = start(MyGeneralizeActivity.class);
        // The QR code must be a drawn bitmap, not an empty image view.
        assertNotNull(((BitmapDrawable) ((ImageView) a.findViewById(R.id.myqr)).getDrawable()).getBitmap());
        assertEquals(View.VISIBLE, a.findViewById(R.id.text_up).getVisibility());
        click(a, R.id.text_up);
        assertEquals("申请成功，我们会尽快处理！", toast());
        assertEquals(View.GONE, a.findViewById(R.id.text_up).getVisibility());
        assertEquals("1", u.get("sjstate"));
        // A freshly started screen also hides the upgrade button once the request is recorded.
        assertEquals(View.GONE, start(MyGeneralizeActivity.class).findViewById(R.id.text_up).getVisibility());
        store().setUserState(u.get("userid"), "1");
        a = start(MyGeneralizeActivity.class);
        // Replacing the saved token after the screen has started makes the next request go out
        // with a token the server does not know. The failure toast follows.
        Util.setsp("token", "no-such-token");
        click(a, R.id.text_up);
        assertEquals("申请失败！", toast());
    }

    /** Reaching the end of the promoted list loads page 2. */
    @Test
    public void promoterSeesThePeopleHePromoted() throws Exception {
        Map<String, String> u = loginAs("13666001203");
        // State `2` plus two people promoted today puts both into the current month's entry.
        store().setUserState(u.get("userid"), "2");
        store().promote(u.get("userid"), "王五", "13666001301");
        store().promote(u.get("userid"), "赵六", "13666001302");
        MyGeneralize1Activity a = start(MyGeneralize1Activity.class);
        View up = frag(a, Mygeneralize1Fragment.class).getView().findViewById(R.id.text_up);
        assertEquals(View.VISIBLE, up.getVisibility());
        up.performClick();
        settle();
        assertEquals("申请成功，我们会尽快处理！", toast());

        ListView lv = frag(a, MygeneralizelistFragment.class).getView().findViewById(R.id.generalizelist);
        // Both promotions share one month, so the list has one row rather than two.
        assertEquals(1, rows(lv));
        View row = lv.getAdapter().getView(0, null, lv);
        // The month label is the `yyyy-MM` prefix of today's date, the first seven characters of
        // `Store.day(0)`. The count shows `2`, one for each promoted person.
        assertEquals(Store.day(0).substring(0, 7), text(row, R.id.time_text));
        assertEquals("2", text(row, R.id.num_text));
        // The inner list's first cell is 赵六, the second person promoted.
        assertEquals("赵六", cell(row.findViewById(R.id.mygeneralizeinlist), 0, R.id.name_text));
        lastRowShows(lv);
        settle();
        // Page 2 comes back empty here, so the footer switches to the end-of-list text.
        assertEquals("没有更多了", foot(lv));
        // an entry without users, drawn in the row that showed this month's, shows no count and no users
        ((Map<?, ?>) lv.getItemAtPosition(0)).remove("tguser");
        // Passing the old row as the convert view redraws into the view that already shows this
        // month's count and users. The checks therefore prove the adapter clears stale fields
        // instead of leaving them.
        lv.getAdapter().getView(0, row, lv);
        assertEquals("", text(row, R.id.num_text));
        assertNull(((ListView) row.findViewById(R.id.mygeneralizeinlist)).getAdapter());
    }

    @Test
    public void agentLevelPayoutAccountAndInvitations() throws Exception {
        Map<String, String> u = loginAs("13666001204");
        String uid = u.get("userid");
        // Level `2` with a period from 2024-01 to 2099-12. One promotion and one successful
        // invitation worth 1250, which is shown as 12.5元 (1250 / 100).
        store().setAgent(uid, "2", "2024-01", "2099-12");
        store().promote(uid, "孙七", "13666001303");
        store().inviteSucceeded(uid, "13666001303", 1250);
        MyGeneralize2Activity a = start(MyGeneralize2Activity.class);
        View info = frag(a, Mygeneralize2Fragment.class).getView();
        assertEquals("中级代理", text(info, R.id.text_lb));
        // The start and end months are joined by an em dash.
        assertEquals("2024-01—2099-12", text(info, R.id.text_time));
        assertEquals("当前推广人数：1人   总人数：1人", text(info, R.id.text_total));
        // With no account bound, the payout line asks the user to bind one.
        assertEquals("点击绑定支付宝/银行卡", text(info, R.id.text_bd));

        View pw = openPayout(info);
        // The popup opens on the Alipay choice, so an empty input gives the Alipay prompt.
        pw.findViewById(R.id.input_pwd_sure).performClick();
        assertEquals("请输入支付宝账号", toast());
        ((TextView) pw.findViewById(R.id.input_edt)).setText("agent@example.com");
        pw.findViewById(R.id.input_pwd_sure).performClick();
        settle();
        assertEquals("绑定成功！", toast());
        // After the Alipay binding, the line lists the account and still asks for a bank card on a
        // second line.
        assertEquals("支付宝：agent@example.com\n点击绑定银行卡", text(info, R.id.text_bd));
        pw = openPayout(info);
        // `privacy_rb2` switches the popup to a bank card, which changes the empty-input toast.
        pw.findViewById(R.id.privacy_rb2).performClick();
        pw.findViewById(R.id.input_pwd_sure).performClick();
        assertEquals("请输入银行卡号", toast());
        ((TextView) pw.findViewById(R.id.input_edt)).setText("6222000011112222");
        pw.findViewById(R.id.input_pwd_sure).performClick();
        settle();
        // The card number is written to the user record under `bank`.
        assertEquals("6222000011112222", u.get("bank"));
        assertEquals("支付宝：agent@example.com\n银行卡：6222000011112222", text(info, R.id.text_bd));

        ListView promoted = frag(a, MygeneralizelistFragment.class).getView().findViewById(R.id.generalizelist);
        assertEquals("1", cell(promoted, 0, R.id.num_text));
        TabLayout tabs = a.findViewById(R.id.find_tablayout);
        // The third tab, at index 2, lists successful invitations.
        assertEquals("成功邀请", tabs.getTabAt(2).getText().toString());
        tabs.getTabAt(2).select();
        settle();
        View list = frag(a, Mygeneralize2listFragment.class).getView();
        ListView lv = list.findViewById(R.id.generalizelist);
        assertEquals("12.5元", cell(lv, 0, R.id.text_money));
        // A new invitation reads unsettled until the store settles its month.
        assertEquals("未结算", cell(lv, 0, R.id.text_js));
        assertEquals("孙七", cell(lv.getAdapter().getView(0, null, lv).findViewById(R.id.mygeneralizeinlist), 0, R.id.name_text));
        // Settles the invitation under this month's `yyyy-MM` key. The list only shows it after
        // the pull-to-refresh below reloads it.
        store().settle(uid, Store.day(0).substring(0, 7));
        pull(list.findViewById(R.id.findin_swp));
        settle();
        assertEquals("已结算", cell(lv, 0, R.id.text_js));
    }

    /** A failed category load gives the fixed tabs, whose reload footer loads the articles. */
    @Test
    public void findTabArticlesByCategory() throws Exception {
        loginAs("13666001205");
        MainActivity a = start(MainActivity.class);
        click(a, R.id.findRB);
        FindFragment find = frag(a, FindFragment.class);
        TabLayout tabs = find.getView().findViewById(R.id.find_tablayout);
        // A successful category load gives three tabs, the second of which is 职场干货.
        assertEquals(3, tabs.getTabCount());
        assertEquals("职场干货", tabs.getTabAt(1).getText().toString());
        ListView lv = articles(find, "1");
        assertEquals(2, rows(lv));
        assertEquals("简历怎么写才能被HR一眼看中", cell(lv, 0, R.id.find_text_title));
        // Tapping an article opens `SharewebActivity` of type `jobkills`, titled with the
        // article's name.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Intent next = nextIntent();
        assertEquals(SharewebActivity.class.getName(), next.getComponent().getClassName());
        // The share address carries the saved token and the article id as `skillid`.
        String url = app.getURLH5() + "airect.html?token=" + Util.getsp("token") + "&skillid=1";
        assertEquals(url, next.getStringExtra("url"));
        assertEquals("jobkills", next.getStringExtra("type"));
        assertEquals("简历怎么写才能被HR一眼看中", next.getStringExtra("title"));
        // Cutting the server base off the address leaves the path that `get` asks the stub server
        // for.
        assertTrue(get(url.substring(server.base().length())).contains("<title>简历怎么写才能被HR一眼看中</title>"));
        tabs.getTabAt(2).select();
        settle();
        // Category `3` loads once its tab is selected, and its first article is checked.
        assertEquals("面试前一天要准备什么", cell(articles(find, "3"), 0, R.id.find_text_title));

        // The category request fails while `down(true)` is in force, and `down(false)` comes back
        // before the footer is tapped. The second screen therefore shows the fixed tabs and a
        // reload footer.
        down(true);
        MainActivity b = start(MainActivity.class);
        click(b, R.id.findRB);
        down(false);
        find = frag(b, FindFragment.class);
        tabs = find.getView().findViewById(R.id.find_tablayout);
        // The fixed tabs differ from the server's: tab 1 reads 走进云帆.
        assertEquals("走进云帆", tabs.getTabAt(1).getText().toString());
        lv = articles(find, "2");
        assertEquals("加载失败，点击重新加载", foot(lv));
        // The reload footer fetches category `2`'s articles now that the server answers.
        footer(lv).performClick();
        settle();
        assertEquals("试用期要注意的五件事", cell(lv, 0, R.id.find_text_title));
    }

    /** A refresh while the next page is on its way shows page 1 alone, in order. */
    @Test
    public void findTabRefreshedWhileTheNextPageComes() throws Exception {
        List<Map<String, String>> more = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // Each extra article copies the first seeded article into a new map, then gets its own
            // id, category `3` and a date 400 to 409 days back. The seeded article 面试前一天要准备什么
            // keeps first place, and page 1 fills to ten rows.
            Map<String, String> art = new LinkedHashMap<>(store().articles.get(0));
            art.put("id", String.valueOf(900 + i));
            art.put("pid", "3");
            art.put("updated", Store.day(-400 - i) + " 08:00:00");
            more.add(art);
        }
        store().articles.addAll(more);
        // The `finally` block removes the added articles even when an assertion fails, leaving the
        // store's list as it was.
        try {
            loginAs("13666001209");
            MainActivity a = start(MainActivity.class);
            click(a, R.id.findRB);
            FindFragment find = frag(a, FindFragment.class);
            ((TabLayout) find.getView().findViewById(R.id.find_tablayout)).getTabAt(2).select();
            settle();
            ListView lv = articles(find, "3");
            assertEquals(10, rows(lv));
            lastRowShows(lv);
            answered(); // page 2 has come but is not shown yet when the user pulls
            // The pull goes to the list's parent, the refresh layout around it.
            pull((View) lv.getParent());
            settle();
            // Still ten rows with the same first title, so page 2's late answer was not appended
            // to the refreshed page 1.
            assertEquals(10, rows(lv));
            assertEquals("面试前一天要准备什么", cell(lv, 0, R.id.find_text_title));
        } finally {
            store().articles.removeAll(more);
        }
    }

    /** Leaving while the categories are on their way does not crash. */
    @Test
    public void findTabLeftBeforeItsCategoriesCome() throws Exception {
        loginAs("13666001208");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        synchronized (store()) { // the server answers once the screen is gone
            c.get().findViewById(R.id.findRB).performClick();
            // Idling the main looper lets the tab open and send its request before the activity is
            // finished.
            ShadowLooper.idleMainLooper();
            c.get().finish();
            c.pause().stop().destroy();
        }
        // Once the lock is released, the answer arrives for a destroyed screen. Running its
        // callbacks must not throw.
        settle();
        assertTrue(c.get().isDestroyed());
    }

    @Test
    public void messagesTabOpensItsScreens() throws Exception {
        loginAs("13666001206");
        MainActivity a = start(MainActivity.class);
        click(a, R.id.messageRB);
        // The job-progress row opens `JobproActivity` with type `pro`. The other three rows open
        // their screens without checked extras.
        click(a, R.id.message_rl_qzjz);
        Intent next = nextIntent();
        assertEquals(JobproActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("pro", next.getStringExtra("type"));
        assertEquals("求职进展", next.getStringExtra("title"));
        click(a, R.id.message_rl_wdms);
        assertEquals(MyinterviewActivity.class.getName(), nextIntent().getComponent().getClassName());
        click(a, R.id.message_rl_skgw);
        assertEquals(SeenActivity.class.getName(), nextIntent().getComponent().getClassName());
        click(a, R.id.meassage_rl_xms);
        assertEquals(SecretaryActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    /** The notices page on at the end, again after a refresh and a resume. */
    @Test
    public void noticesPageOnAndOpen() throws Exception {
        loginAs("13666001207");
        ActivityController<SecretaryActivity> c = Robolectric.buildActivity(SecretaryActivity.class).setup();
        settle();
        ListView lv = frag(c.get(), MessageinFragment.class).getView().findViewById(R.id.generalizelist);
        // The seeded notices fit on one page of four rows.
        assertEquals(4, rows(lv));
        assertEquals("欢迎使用找工作助手", cell(lv, 0, R.id.message_text_title));
        lastRowShows(lv);
        settle();
        assertEquals("没有更多了", foot(lv));
        pull(c.get().findViewById(R.id.findin_swp));
        settle();
        // After a pull-to-refresh, reaching the end again must still end the list instead of
        // loading more.
        lastRowShows(lv);
        settle();
        assertEquals("没有更多了", foot(lv));
        c.pause().resume();
        settle();
        lastRowShows(lv);
        settle();
        // A pause and resume reloads the list without duplicating rows, and the end is still
        // final.
        assertEquals(4, rows(lv));
        assertEquals("没有更多了", foot(lv));

        lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 2);
        Intent next = nextIntent();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("提示消息", next.getStringExtra("title"));
        // A notice address is built on the server base, not the H5 base as the help pages are.
        assertEquals(server.base() + "h5/notice.html?id=3", next.getStringExtra("url"));
        assertTrue(get("h5/notice.html?id=3").contains("<title>谨防招聘诈骗</title>"));
    }

    // ---- helpers ----

    static <T extends Fragment> T frag(FragmentActivity a, Class<T> c) {
        // Returns the first fragment of the class among the activity's own fragments. Child
        // fragments are not searched. An `AssertionError` is thrown when none matches.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return c.cast(f);
        throw new AssertionError("no " + c.getSimpleName());
    }

    /** Waits until the server has answered every call; the answers wait on the main thread. */
    static void answered() throws Exception {
        // Reads the private static OkHttp client by reflection, then polls its dispatcher every 5
        // ms until nothing is running or queued. There is no time limit.
        OkHttpClient client = ReflectionHelpers.getStaticField(OkhttpHelper.class, "client");
        while (client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() > 0) Thread.sleep(5);
    }

    /** The article list of the find tab's category pid. */
    static ListView articles(FindFragment find, String pid) {
        // Searches the find fragment's child fragments for an `infindFragment` whose `type`
        // argument equals `pid`. The first match's list is returned, and an `AssertionError` is
        // thrown otherwise.
        for (Fragment f : find.getChildFragmentManager().getFragments())
            if (f instanceof infindFragment && pid.equals(f.getArguments().getString("type")))
                return f.getView().findViewById(R.id.findin_listview);
        throw new AssertionError("no category " + pid);
    }

    /** Taps the payout line; the popup's content. */
    View openPayout(View info) {
        info.findViewById(R.id.text_bd).performClick();
        settle();
        // The popup is the latest popup window the application shadow recorded.
        return Shadows.shadowOf(app).getLatestPopupWindow().getContentView();
    }
}
