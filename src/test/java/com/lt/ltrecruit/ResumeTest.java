/*
 * Robolectric tests of the résumé screens against the stub server's store. Each test signs in,
 * seeds the user and résumé maps or adds work and school entries, drives a screen, and checks
 * labels, toasts, started intents and the values the store ends up with. Pickers are worked as a
 * user would: wheels are dragged with touch events until the wanted text is centred, list popups
 * and label views are tapped, and confirm dialogs are accepted. The required-field and date-range
 * rules get their own tests. Store entries are plain string maps keyed by `userid`, and the helper
 * `mine` filters them by user without copying them.
 */
package com.lt.ltrecruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.donkingliang.labels.LabelsView;
import com.lt.ltrecruit.model.Search;
import com.pl.wheelview.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Résumé group: hub, preview, first profile, intention, positions, advantage, work, education, certificate. */
public class ResumeTest extends AppTestBase {

    @Test
    public void hubShowsResumeAndOpensEveryRow() throws Exception {
        Map<String, String> u = loginAs("13900000101");
        String uid = u.get("userid");
        // The birthday is 25 years and 3 days back, so the shown age is 25 on any day the test
        // runs.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -25);
        c.add(Calendar.DAY_OF_MONTH, -3);
        // Sex `1` reads 男.
        u.put("sex", "1");
        u.put("birthday", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
        u.put("education", "本科");
        u.put("worktime", "3年");
        Map<String, String> r = store().resumes.get(uid);
        r.put("position", "销售代表");
        r.put("explain1", "吃苦耐劳");
        // Any stored credential path makes the certificate row read 已上传.
        r.put("credential", "upload/c.jpg");
        addWork(uid, "甲公司", "销售", "2019.3~2021.5", "跑业务");
        addSchool(uid, "四川大学", "会计", "本科", "2012.9~2016.6");

        ResumeActivity a = start(ResumeActivity.class);
        assertEquals("张三", text(a, R.id.resume_text_name));
        // The intro joins sex, age, education and years of work with a middle dot.
        assertEquals("男·25岁·本科·3年", text(a, R.id.resume_text_intro));
        assertEquals("销售代表", text(a, R.id.resum_text_qzyx));
        assertEquals("吃苦耐劳", text(a, R.id.resum_text_grys));
        assertEquals("已上传", text(a, R.id.resum_text_xlrz));
        ListView works = a.findViewById(R.id.resume_list_gzjl), schools = a.findViewById(R.id.resume_list_jyjl);
        assertEquals(1, works.getAdapter().getCount());
        assertEquals("甲公司", text(row(works, 0), R.id.text_cname));
        assertEquals("四川大学", text(row(schools, 0), R.id.text_sname));

        int[] rows = {R.id.resum_rl_info, R.id.resum_text_toyl, R.id.resum_rl_qzyx, R.id.resum_rl_grys,
                R.id.resum_rl_gzjl, R.id.resum_rl_jyjl, R.id.resum_rl_xlrz};
        Class<?>[] to = {UserinfoActivity.class, MyResumeActivity.class, IntentionActivity.class, AdvantageActivity.class,
                AddgzActivity.class, AddjyActivity.class, EducationActivity.class};
        // `rows` and `to` are parallel arrays. Tapping row `i` must start `to[i]`.
        for (int i = 0; i < rows.length; i++) {
            click(a, rows[i]);
            Intent n = nextIntent();
            assertEquals(to[i].getName(), n.getComponent().getClassName());
            assertNull(n.getExtras()); // add mode for the two entry screens
        }
        // Tapping an existing work row opens the entry screen with that entry's fields as extras.
        works.performItemClick(row(works, 0), 0, 0);
        Intent n = nextIntent();
        assertEquals(AddgzActivity.class.getName(), n.getComponent().getClassName());
        assertEquals("甲公司", n.getStringExtra("corporation"));
        assertEquals("2019.3~2021.5", n.getStringExtra("jobtime"));
        schools.performItemClick(row(schools, 0), 0, 0);
        n = nextIntent();
        assertEquals(AddjyActivity.class.getName(), n.getComponent().getClassName());
        assertEquals("本科", n.getStringExtra("credential"));
        assertEquals("2012.9~2016.6", n.getStringExtra("schooltime"));
    }

    @Test
    public void previewShowsResumeAndHidesEmptyParts() throws Exception {
        Map<String, String> u = loginAs("13900000102");
        String uid = u.get("userid");
        // Sex `2` reads 女, and with an address set the preview intro becomes sex and address.
        u.put("sex", "2");
        u.put("address", "成都");
        u.put("email", "zs@example.com");
        Map<String, String> r = store().resumes.get(uid);
        r.put("jobstatus", "在职-暂无跳槽打算");
        r.put("wage", "3000-5000元");
        r.put("position", "文员");
        // An empty trade hides the trade line. No advantage text hides that part. One work entry
        // shows the work part, and no school entry hides the education part.
        r.put("trade", "");
        r.put("jobaddress", "四川省-成都市-金牛区");
        addWork(uid, "乙公司", "文员", "2020.1~2022.1", "整理资料");

        ResumeActivity hub = start(ResumeActivity.class);
        click(hub, R.id.resum_text_toyl);
        // `next()` returns the activity the hub just started.
        Activity p = next();
        assertEquals(MyResumeActivity.class, p.getClass());
        assertEquals("张三", text(p, R.id.title_text));
        assertEquals("女·成都", text(p, R.id.resume_text_intro));
        assertEquals("13900000102", text(p, R.id.text_number));
        assertEquals("zs@example.com", text(p, R.id.text_email));
        assertEquals("3000-5000元", text(p, R.id.intention_edit_xz));
        assertEquals("四川省-成都市-金牛区", text(p, R.id.intention_edit_site));
        assertEquals(View.GONE, p.findViewById(R.id.intention_ll_hy).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.resum_text_grys).getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.rl_gz).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.rl_jy).getVisibility());
        ListView works = p.findViewById(R.id.resume_list_gzjl);
        assertEquals("乙公司", text(row(works, 0), R.id.text_cname));
        click(p, R.id.title_back_img);
        assertTrue(p.isFinishing());
    }

    // when the profile cannot be fetched, the loading dialog goes with the failure toast
    @Test
    public void previewWithoutNetworkClosesItsLoadingDialog() throws Exception {
        loginAs("13900000123");
        app.set_URL("http://127.0.0.1:1/api/"); // nothing listens there
        start(MyResumeActivity.class);
        assertEquals("网络连接失败！", toast());
        // The loading dialog shown while the profile loads must be closed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void firstProfileThenIntentionThenMain() throws Exception {
        Map<String, String> u = loginAs("13900000103");
        FistbasicActivity f = start(FistbasicActivity.class);
        type(f, R.id.infor_edit_name, "王五");
        click(f, R.id.infor_rl_sex);
        pickInDialog("女");
        click(f, R.id.infor_rl_edu);
        pickInDialog("本科");
        click(f, R.id.infor_rl_bir);
        // Confirming with no picks keeps each wheel where it opened.
        pickInDialog();
        click(f, R.id.infor_rl_gz);
        pickInDialog();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals("女", text(f, R.id.infor_text_sex));
        // The birthday wheel opens 23 years back on October 14, and the work-time wheel's value
        // ends with 年.
        assertEquals((year - 23) + "-10-14", text(f, R.id.infor_text_bir));
        assertTrue(text(f, R.id.infor_text_gz).endsWith("年"));
        click(f, R.id.btn_bc);
        assertEquals("个人信息保存成功！", toast());
        assertEquals("王五", u.get("username"));
        // 女 is saved as `2`.
        assertEquals("2", u.get("sex"));
        assertEquals("本科", u.get("education"));
        assertEquals(text(f, R.id.infor_text_gz), u.get("worktime"));
        assertTrue(f.isFinishing());

        // After saving, the first profile finishes and opens the intention screen as step 2 of 2.
        Activity in = next();
        assertEquals(IntentionActivity.class, in.getClass());
        assertEquals("管理求职意向2/2", text(in, R.id.title));
        click(in, R.id.intention_ll_site);
        // The address picker opens on 四川省, 成都市, 金牛区.
        pickInDialog();
        assertEquals("四川省-成都市-金牛区", text(in, R.id.intention_edit_site));
        click(in, R.id.title_text_to);
        assertEquals("求职意向保存成功！", toast());
        assertEquals("四川省-成都市-金牛区", store().resumes.get(u.get("userid")).get("jobaddress"));
        // In this first-run flow, saving the intention goes on to `MainActivity`.
        assertEquals(MainActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertTrue(in.isFinishing());
    }

    // the avatar's album asks for storage; a pick without a picture is refused
    @Test
    public void firstProfileAlbumAsksForStorageAndRefusesAnEmptyPick() throws Exception {
        loginAs("13900000121");
        albumAsksForStorageAndRefusesAnEmptyPick(start(FistbasicActivity.class), R.id.infor_img_headpic);
    }

    @Test
    public void intentionPicksStatusWageTradePlaceAndSaves() throws Exception {
        Map<String, String> u = loginAs("13900000104");
        Map<String, String> r = store().resumes.get(u.get("userid"));
        r.put("trade", "餐饮/酒店");
        r.put("jobaddress", "北京市-朝阳区");
        IntentionActivity a = start(IntentionActivity.class);
        // Opened on its own, the title has no step count.
        assertEquals("管理求职意向", text(a, R.id.title));
        assertEquals("餐饮/酒店", text(a, R.id.intention_edit_hy));

        click(a, R.id.intention_ll_qz);
        // Popup row 1 is 在职-正考虑换工作.
        clickPopupRow(1);
        assertEquals("在职-正考虑换工作", text(a, R.id.intention_edit_qz));

        click(a, R.id.intention_ll_xz);
        // The wage picker has a lower and an upper wheel. The result reads lower-upper followed by
        // 元.
        pickInDialog("4000", "6000");
        assertEquals("4000-6000元", text(a, R.id.intention_edit_xz));
        click(a, R.id.intention_ll_xz);
        pickInDialog(); // reopens on both saved bounds
        assertEquals("4000-6000元", text(a, R.id.intention_edit_xz));

        click(a, R.id.intention_ll_hy);
        // The trade popup lists `Search` items, and the saved trade sits at index 1.
        ListView trades = popup().findViewById(R.id.list);
        Search current = (Search) trades.getAdapter().getItem(1);
        assertEquals("餐饮/酒店", current.getKeyWord());
        assertTrue(current.isChecked()); // the saved trade comes pre-checked from getTrade
        clickPopupRow(0);
        assertEquals("互联网/IT", text(a, R.id.intention_edit_hy));
        // Picking another trade unchecks the old item, so only one trade is ever checked.
        assertFalse(current.isChecked());

        click(a, R.id.intention_ll_site);
        pickInDialog(); // reopens at 北京市/北京市/朝阳区
        // The saved 北京市-朝阳区 reopens and confirms as the same two-part text.
        assertEquals("北京市-朝阳区", text(a, R.id.intention_edit_site));

        click(a, R.id.title_text_to);
        // Updating an existing intention gives the 更新 toast, unlike the 保存 toast of the first-run
        // flow.
        assertEquals("求职意向更新成功！", toast());
        assertTrue(a.isFinishing());
        assertEquals("在职-正考虑换工作", r.get("jobstatus"));
        assertEquals("4000-6000元", r.get("wage"));
        assertEquals("互联网/IT", r.get("trade"));
        assertEquals("北京市-朝阳区", r.get("jobaddress"));
    }

    @Test
    public void positionsPickedInTwoCategoriesAreSavedAndReturned() throws Exception {
        Map<String, String> u = loginAs("13900000105");
        IntentionActivity in = start(IntentionActivity.class);
        click(in, R.id.intention_ll_zw);
        // The intent `IntentionActivity` sent is kept, so `PositionselActivity` can be built from
        // it and its result fed back at the end.
        Intent req = nextIntent();
        PositionselActivity p = open(PositionselActivity.class, req);
        ListView cats = p.findViewById(R.id.zw_ll);
        assertEquals(9, cats.getAdapter().getCount());
        clickLabel(labels(p, 0), 0); // 销售代表
        clickLabel(labels(p, 0), 1); // 电话销售
        // Tapping category 1 shows the second category's fragment.
        cats.performItemClick(row(cats, 1), 1, 1);
        settle();
        assertTrue(p.getSupportFragmentManager().getFragments().get(1).isVisible());
        clickLabel(labels(p, 1), 0); // 客服专员
        LabelsView top = p.findViewById(R.id.wewpw_labels_welfare);
        // The top row gathers the picks from both categories in the order they were picked, each
        // with a ×.
        assertEquals("[销售代表 ×, 电话销售 ×, 客服专员 ×]", texts(top).toString());
        clickLabel(top, 1); // taking 电话销售 off also clears it in its category
        assertEquals("[销售代表 ×, 客服专员 ×]", texts(top).toString());
        assertEquals("[0]", labels(p, 0).getSelectLabels().toString());

        click(p, R.id.title_text_to);
        Map<String, String> r = store().resumes.get(u.get("userid"));
        // Names, ids and category ids are saved comma-joined. For example, 销售代表 is id 101 in
        // category 1 and 客服专员 is id 201 in category 2.
        assertEquals("销售代表,客服专员", r.get("position"));
        assertEquals("101,201", r.get("positionids"));
        assertEquals("1,2", r.get("positionpids"));
        assertTrue(p.isFinishing());
        // The screen finishes with result code 233. The result is handed to the intention screen
        // by hand, since Robolectric does not deliver it.
        assertEquals(233, shadowOf(p).getResultCode());
        shadowOf(in).receiveResult(req, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        assertEquals("销售代表,客服专员", text(in, R.id.intention_edit_zw));
    }

    // ---- rule: saved positions come pre-selected, at most five in all ----
    @Test
    public void atMostFivePositions() throws Exception {
        Map<String, String> u = loginAs("13900000115");
        Map<String, String> r = store().resumes.get(u.get("userid"));
        // Five saved positions from categories 1 and 2 fill every place.
        r.put("position", "销售代表,电话销售,销售经理,客服专员,售后客服");
        r.put("positionids", "101,102,103,201,202");
        r.put("positionpids", "1,2");
        PositionselActivity p = start(PositionselActivity.class);
        LabelsView top = p.findViewById(R.id.wewpw_labels_welfare);
        assertEquals(5, top.getChildCount());
        ListView cats = p.findViewById(R.id.zw_ll);
        cats.performItemClick(row(cats, 2), 2, 2);
        settle();
        // A sixth pick is refused with a toast. The top row stays at five, and the label in
        // category 2 is left unselected.
        clickLabel(labels(p, 2), 0); // 行政专员 is a sixth
        assertEquals("最多可以选择5个意向职位！", toast());
        assertEquals(5, top.getChildCount());
        assertTrue(labels(p, 2).getSelectLabels().isEmpty());
        // Unselecting 销售经理, label 2 of category 0, frees a place, so the next pick lands as the
        // fifth label at index 4.
        clickLabel(labels(p, 0), 2); // free one place: 销售经理 off
        clickLabel(labels(p, 2), 0);
        assertEquals(5, top.getChildCount());
        assertEquals("行政专员 ×", ((TextView) top.getChildAt(4)).getText().toString());
    }

    @Test
    public void advantageEditedAndSaved() throws Exception {
        Map<String, String> u = loginAs("13900000106");
        Map<String, String> r = store().resumes.get(u.get("userid"));
        r.put("explain1", "踏实肯干");
        AdvantageActivity a = start(AdvantageActivity.class);
        assertEquals("踏实肯干", text(a, R.id.advantage_edit));
        // The counter shows the text's length: 踏实肯干 is 4 characters.
        assertEquals("4", text(a, R.id.advantage_text_num));
        type(a, R.id.advantage_edit, "沟通能力强，能吃苦");
        // 沟通能力强，能吃苦 counts 9, because the full-width comma counts as one.
        assertEquals("9", text(a, R.id.advantage_text_num));
        click(a, R.id.resum_text_tobc);
        assertEquals("个人优势更新成功！", toast());
        assertEquals("沟通能力强，能吃苦", r.get("explain1"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void workEntryAddedEditedDeleted() throws Exception {
        String uid = loginAs("13900000107").get("userid");
        ActivityController<ResumeActivity> hc = Robolectric.buildActivity(ResumeActivity.class).setup();
        ResumeActivity hub = hc.get();
        settle();
        click(hub, R.id.resum_rl_gzjl);
        Activity add = next();
        // In add mode the delete button is hidden.
        assertEquals(View.GONE, add.findViewById(R.id.gzjl_btn_delete).getVisibility());
        type(add, R.id.gzjl_edit_gs, "丙公司");
        type(add, R.id.gzjl_edit_zw, "仓管");
        type(add, R.id.advantage_edit, "管理库存");
        click(add, R.id.gzjl_rl_time);
        // Start 2018.3 and end 2020.6 are joined as `2018.3~2020.6`.
        pickInPopup("2018", "3", "2020", "6");
        assertEquals("2018.3~2020.6", text(add, R.id.advantage_text_time));
        click(add, R.id.gzjl_btn_bc);
        assertEquals("工作经历更新成功！", toast());
        assertTrue(add.isFinishing());
        // `mine` keeps references to the store's own maps, so `mine.get(0)` later shows the edit
        // made on the edit screen.
        List<Map<String, String>> mine = mine(store().works, uid);
        assertEquals(1, mine.size());
        assertEquals("管理库存", mine.get(0).get("jobcontent"));

        hc.pause().resume(); // back on the hub, which reloads
        settle();
        ListView works = hub.findViewById(R.id.resume_list_gzjl);
        works.performItemClick(row(works, 0), 0, 0);
        Activity edit = next();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.gzjl_btn_delete).getVisibility());
        assertEquals("丙公司", text(edit, R.id.gzjl_edit_gs));
        // The content counter reads 4 for 管理库存.
        assertEquals("4", text(edit, R.id.advantage_text_num));
        type(edit, R.id.gzjl_edit_zw, "仓库主管");
        click(edit, R.id.resum_text_tobc);
        // Saving an edit changes the entry in place instead of adding a second one.
        assertEquals(1, mine(store().works, uid).size());
        assertEquals("仓库主管", mine.get(0).get("position"));

        // A fresh edit screen is built from the same intent, which carries the entry's fields, and
        // is used for the delete.
        edit = open(AddgzActivity.class, edit.getIntent());
        click(edit, R.id.gzjl_btn_delete);
        // The delete only happens after the confirm dialog's positive button is tapped.
        confirm();
        assertEquals("工作经历删除成功！", toast());
        assertTrue(mine(store().works, uid).isEmpty());
    }

    @Test
    public void educationEntryAddedEditedDeleted() throws Exception {
        String uid = loginAs("13900000108").get("userid");
        ActivityController<ResumeActivity> hc = Robolectric.buildActivity(ResumeActivity.class).setup();
        ResumeActivity hub = hc.get();
        settle();
        click(hub, R.id.resum_rl_jyjl);
        Activity add = next();
        // In add mode the delete button is hidden.
        assertEquals(View.GONE, add.findViewById(R.id.jyjl_btn_delete).getVisibility());
        type(add, R.id.jyjl_edit_school, "西南交大");
        type(add, R.id.jyjl_edit_major, "土木");
        click(add, R.id.gzjl_rl_xl);
        pickInDialog("硕士");
        click(add, R.id.gzjl_rl_time);
        pickInPopup("2016", "9", "2019", "6");
        assertEquals("2016.9~2019.6", text(add, R.id.jyjl_text_time));
        click(add, R.id.jyjl_btn_bc);
        assertEquals("教育经历更新成功！", toast());
        List<Map<String, String>> mine = mine(store().schools, uid);
        // The education level is stored under `credential`.
        assertEquals("硕士", mine.get(0).get("credential"));

        hc.pause().resume();
        settle();
        ListView schools = hub.findViewById(R.id.resume_list_jyjl);
        schools.performItemClick(row(schools, 0), 0, 0);
        Activity edit = next();
        assertEquals("硕士", text(edit, R.id.jyjl_text_xl));
        click(edit, R.id.gzjl_rl_xl);
        pickInDialog("博士"); // the picker opened at 硕士
        click(edit, R.id.resum_text_tobc);
        // Saving the edit changes the same store map in place, so the list from `mine` shows 博士.
        assertEquals("博士", mine.get(0).get("credential"));
        assertEquals(1, mine(store().schools, uid).size());

        edit = open(AddjyActivity.class, edit.getIntent());
        click(edit, R.id.jyjl_btn_delete);
        confirm();
        assertEquals("教育经历删除成功！", toast());
        assertTrue(mine(store().schools, uid).isEmpty());
    }

    @Test
    public void certificatePhotoUploaded() throws Exception {
        String uid = loginAs("13900000109").get("userid");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with its storage in
        EducationActivity a = start(EducationActivity.class);
        // Before a picture is taken, the hint text shows and the upload button is disabled.
        assertEquals(View.VISIBLE, a.findViewById(R.id.text).getVisibility());
        assertFalse(a.findViewById(R.id.btn_up_img).isEnabled());
        takeCertificatePhoto(a);
        assertTrue(a.findViewById(R.id.btn_up_img).isEnabled());
        assertEquals(View.GONE, a.findViewById(R.id.text).getVisibility());
        click(a, R.id.btn_up_img);
        assertEquals("学历证书提交成功！", toast());
        assertTrue(a.isFinishing());
        String path = store().resumes.get(uid).get("credential");
        // The stored path ends with the name of the photo taken, and `files` holds an entry under
        // that path.
        assertTrue(path, path.endsWith("examplepic.jpg"));
        assertNotNull(store().files.get(path));
        // A fresh hub now reads 已上传 for the certificate.
        assertEquals("已上传", text(start(ResumeActivity.class), R.id.resum_text_xlrz));
    }

    private void takeCertificatePhoto(EducationActivity a) throws Exception {
        // Opens the picture popup and taps its camera row.
        click(a, R.id.addimg_rl);
        popup().findViewById(R.id.mysetpic_text_p).performClick(); // camera
        // Skips any other started intents until the image-capture one. That intent is needed for
        // `receiveResult`.
        Intent camera = nextIntentOfAction(a, "android.media.action.IMAGE_CAPTURE");
        // Writes a 40×30 JPEG at quality 90 under that name in Pictures on external storage. The
        // result comes back without a data intent, and the stored path later ends with this file
        // name.
        File shot = new File(Environment.getExternalStorageDirectory() + "/Pictures", "examplepic.jpg");
        shot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
    }

    // after a failed upload, another tap asks for a picture again, which then goes up
    @Test
    public void certificateUploadAgainAfterAFailure() throws Exception {
        String uid = loginAs("13900000124").get("userid");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        EducationActivity a = start(EducationActivity.class);
        takeCertificatePhoto(a);
        String upload = app.get_URLUPLOAD();
        // Port 1 on the loopback address has no listener, so this upload fails. The real address
        // comes back before the next tap.
        app.set_URLUPLOAD("http://127.0.0.1:1/upload/"); // nothing listens there
        click(a, R.id.btn_up_img);
        app.set_URLUPLOAD(upload);
        click(a, R.id.btn_up_img);
        // After the failure the picture is gone, so the next tap asks for one again.
        assertEquals("请选择学历图片", toast());
        takeCertificatePhoto(a);
        click(a, R.id.btn_up_img);
        assertEquals("学历证书提交成功！", toast());
        assertNotNull(store().files.get(store().resumes.get(uid).get("credential")));
    }

    // the album asks for storage; a pick without a picture is refused
    @Test
    public void certificateAlbumAsksForStorageAndRefusesAnEmptyPick() throws Exception {
        loginAs("13900000122");
        EducationActivity a = start(EducationActivity.class);
        albumAsksForStorageAndRefusesAnEmptyPick(a, R.id.addimg_rl);
        // A refused empty pick leaves the upload button disabled.
        assertFalse(a.findViewById(R.id.btn_up_img).isEnabled());
    }

    // ---- rules: required fields ----
    @Test
    public void requiredFieldsLeftEmpty() throws Exception {
        Map<String, String> u = loginAs("13900000110");
        String uid = u.get("userid");
        FistbasicActivity f = start(FistbasicActivity.class);
        click(f, R.id.btn_bc);
        // An empty name is refused, the stored name stays 张三, and the screen stays open.
        assertEquals("请输入姓名，姓名必填", toast());
        assertEquals("张三", u.get("username"));
        assertFalse(f.isFinishing());

        IntentionActivity in = start(IntentionActivity.class);
        click(in, R.id.title_text_to);
        assertEquals("请选择期望工作地", toast());

        AdvantageActivity adv = start(AdvantageActivity.class);
        click(adv, R.id.resum_text_tobc);
        assertEquals("请输入个人优势！", toast());

        PositionselActivity ps = start(PositionselActivity.class);
        click(ps, R.id.title_text_to);
        assertEquals("请选择期望职位！", toast());
        // None of the refused saves wrote anything to the résumé.
        assertTrue(store().resumes.get(uid).isEmpty());

        AddgzActivity gz = start(AddgzActivity.class);
        String[] gzMsg = {"请输入公司名称", "请输入职位", "请输入工作内容描述", "请选择工作时间"};
        int[] gzIds = {R.id.gzjl_edit_gs, R.id.gzjl_edit_zw, R.id.advantage_edit};
        // Each tap shows the first missing field's message, and the loop then fills that field
        // with 某. There are only three ids, so the fourth round leaves the time empty and ends on
        // its message.
        for (int i = 0; i < gzMsg.length; i++) {
            click(gz, R.id.gzjl_btn_bc);
            assertEquals(gzMsg[i], toast());
            if (i < gzIds.length) type(gz, gzIds[i], "某");
        }
        AddjyActivity jy = start(AddjyActivity.class);
        String[] jyMsg = {"请输入学校名称", "请输入专业", "请选择学历", "请选择时间"};
        // Same pattern: school, then major, then a degree picked in the dialog. The last tap ends
        // on the missing time.
        for (int i = 0; i < jyMsg.length; i++) {
            click(jy, R.id.jyjl_btn_bc);
            assertEquals(jyMsg[i], toast());
            if (i == 0) type(jy, R.id.jyjl_edit_school, "某校");
            if (i == 1) type(jy, R.id.jyjl_edit_major, "某专业");
            if (i == 2) {
                click(jy, R.id.gzjl_rl_xl);
                pickInDialog("本科");
            }
        }
        assertTrue(mine(store().works, uid).isEmpty());
        assertTrue(mine(store().schools, uid).isEmpty());
    }

    // ---- rules: an end date before the start date is refused; this month reads 至今 ----
    @Test
    public void endBeforeStartRefused() throws Exception {
        loginAs("13900000111");
        AddgzActivity gz = start(AddgzActivity.class);
        click(gz, R.id.gzjl_rl_time);
        // A 2020.5 start with a 2019.8 end is refused. The text stays 必选 and the popup stays open
        // for another try.
        pickInPopup("2020", "5", "2019", "8");
        assertEquals("起始时间不能超过结束时间", toast());
        assertEquals("必选", text(gz, R.id.advantage_text_time));
        assertTrue(popupWindow().isShowing());
        pickInPopup("2020", "5", "2020", "4"); // same year, earlier month
        assertEquals("必选", text(gz, R.id.advantage_text_time));
        Calendar now = Calendar.getInstance();
        String y = "" + now.get(Calendar.YEAR), m = "" + (now.get(Calendar.MONTH) + 1);
        // An end in the current year and month is shown as 至今, and the popup closes.
        pickInPopup("2020", "5", y, m);
        assertEquals("2020.5~至今", text(gz, R.id.advantage_text_time));
        assertFalse(popupWindow().isShowing());

        AddjyActivity jy = start(AddjyActivity.class);
        click(jy, R.id.gzjl_rl_time);
        pickInPopup("2015", "9", "2014", "6");
        assertEquals("起始时间不能超过结束时间", toast());
        assertEquals("必选", text(jy, R.id.jyjl_text_time));
        // An equal start and end is accepted.
        pickInPopup("2015", "9", "2015", "9");
        assertEquals("2015.9~2015.9", text(jy, R.id.jyjl_text_time));
    }

    // ---- helpers ----

    private static Map<String, String> entry(String uid, String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("userid", uid);
        // Adds key-value pairs after `userid`. A trailing key without a value is dropped because
        // the loop needs `i + 1 < kv.length`.
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private void addWork(String uid, String corp, String pos, String time, String content) {
        // The id comes from the store's own counter, like entries the server creates.
        store().works.add(entry(uid, "id", store().nextId(), "corporation", corp, "position", pos, "jobtime", time,
                "jobcontent", content));
    }

    private void addSchool(String uid, String school, String major, String level, String time) {
        store().schools.add(entry(uid, "id", store().nextId(), "school", school, "specialty", major, "credential", level,
                "schooltime", time));
    }

    private static List<Map<String, String>> mine(List<Map<String, String>> list, String uid) {
        List<Map<String, String>> out = new ArrayList<>();
        // Returns references to the matching store maps, not copies, so later edits to the entries
        // show in the result.
        for (Map<String, String> e : list) if (uid.equals(e.get("userid"))) out.add(e);
        return out;
    }

    private <T extends Activity> T open(Class<T> c, Intent intent) {
        // Builds the activity through its full start-up with the given intent, then lets pending
        // work run.
        T a = Robolectric.buildActivity(c, intent).setup().get();
        settle();
        return a;
    }

    private static Intent nextIntentOfAction(Activity a, String action) {
        Intent i;
        while ((i = shadowOf(a).getNextStartedActivity()) != null) if (action.equals(i.getAction())) return i;
        throw new AssertionError("nothing started for " + action);
    }

    private static View row(ListView l, int i) {
        // A null convert view makes the adapter draw a fresh row.
        return l.getAdapter().getView(i, null, l);
    }

    private PopupWindow popupWindow() {
        return shadowOf(app).getLatestPopupWindow();
    }

    private View popup() {
        return popupWindow().getContentView();
    }

    private void clickPopupRow(int i) {
        // Taps row `i` of the popup's list and lets the resulting work run.
        ListView l = popup().findViewById(R.id.list);
        l.performItemClick(row(l, i), i, i);
        settle();
    }

    /** The labels of the i-th category's fragment. */
    private static LabelsView labels(PositionselActivity p, int i) {
        // Assumes the `i`-th fragment of the manager is the `i`-th category's fragment.
        Fragment f = p.getSupportFragmentManager().getFragments().get(i);
        return f.getView().findViewById(R.id.wewpw_labels_welfare);
    }

    private void clickLabel(LabelsView l, int i) {
        l.getChildAt(i).performClick();
        settle();
    }

    private static List<String> texts(ViewGroup g) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++) out.add(((TextView) g.getChildAt(i)).getText().toString());
        return out;
    }

    /** The picker dialog now showing (an address picker first reads its data in the background). */
    private Dialog dialog() {
        // Polls up to 3000 times, sleeping 10 ms and settling between tries, which is about 30
        // seconds in all. Alert dialogs are skipped, so a confirm dialog is never taken for a
        // picker.
        for (int i = 0; i < 3000; i++) {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && !(d instanceof AlertDialog)) return d;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            settle();
        }
        throw new AssertionError("no picker shown");
    }

    /** Turns the dialog's wheels, left to right, to the given texts, then taps 确定. */
    private void pickInDialog(String... picks) {
        Dialog d = dialog();
        View root = d.getWindow().getDecorView();
        List<WheelView> wheels = new ArrayList<>();
        // Wheels are gathered depth-first in layout order. The picks go to the first
        // `picks.length` wheels, and the rest keep their positions.
        collect(root, wheels);
        for (int i = 0; i < picks.length; i++) turn(wheels.get(i), picks[i]);
        byText(root, "确定").performClick();
        settle();
        // The picker must close once 确定 is tapped.
        assertFalse(d.isShowing());
    }

    /** The year-month range popup: start year, start month, end year, end month, then 确定. */
    private void pickInPopup(String sy, String sm, String ey, String em) {
        View root = popup();
        int[] ids = {R.id.starty, R.id.startm, R.id.endy, R.id.endm};
        String[] picks = {sy, sm, ey, em};
        // The four wheels are found by fixed ids in start-year, start-month, end-year, end-month
        // order.
        for (int i = 0; i < 4; i++) turn(root.findViewById(ids[i]), picks[i]);
        root.findViewById(R.id.sure).performClick();
        settle();
    }

    /**
     * Taps the positive button of the latest dialog, which must be an `AlertDialog`.
     */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static void collect(View v, List<WheelView> out) {
        // Depth-first, a parent before its children, so wheels come out in layout order.
        if (v instanceof WheelView) out.add((WheelView) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    private static View byText(View v, String text) {
        // Returns the first view in depth-first order whose text equals `text` exactly, or null.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = byText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /** Drags a wheel until the row with this text sits in the middle, as a finger would. */
    private static void turn(WheelView w, String text) {
        // `data` and `rowHeight` are private fields of the wheel, read by reflection.
        List<String> data = ReflectionHelpers.getField(w, "data");
        int target = data.indexOf(text), rowH = ReflectionHelpers.getField(w, "rowHeight");
        assertTrue(text + " not in " + data, target >= 0);
        // The drag covers one row height per step. For example, with row 5 selected, target row 2
        // and a 40-pixel row, steps is 3 and the finger moves from 100 to 220. That downward drag
        // brings the row three places earlier to the middle.
        int steps = w.getSelected() - target;
        if (steps == 0) return;
        long now = SystemClock.uptimeMillis();
        float y0 = 100f, y1 = y0 + steps * rowH;
        w.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y0, 0));
        w.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, y1, 0));
        w.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y1, 0));
        // Checks that the drag landed exactly on the wanted text.
        assertEquals(text, w.getSelectedText());
    }
}
