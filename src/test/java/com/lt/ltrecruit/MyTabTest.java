/*
 * Robolectric tests cover the main screen's "my" tab and the personal info editor, using
 * AppTestBase's login and store. The map returned by loginAs is read back after each save as the
 * server's user record, and changing it changes what the next load shows. Tests reach screens
 * through clicks and check the intents those clicks started. The local pick helper finds a picker
 * dialog's wheels, taps a row relative to the centre and confirms. Dialog answers, typing and
 * toasts come from base helpers.
 */
package com.lt.ltrecruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pl.wheelview.WheelView;
import com.qrcode.ZXing.zxing.android.CaptureActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyTabTest extends AppTestBase {

    private MainActivity openMyTab() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.myRB);
        while (shadowOf(app).getNextStartedActivity() != null) ;
        return main;
    }

    private void pullToRefresh(Activity a) {
        HomeTest.pull(a.findViewById(R.id.zw_sref));
        settle();
    }

    // name from getuser, pull to refresh, avatar from camera → crop → upload → updateuser; the album asks for storage
    @Test
    public void myTabShowsUserRefreshesAndChangesAvatar() throws Exception {
        Map<String, String> u = loginAs("13700100171");
        // The record is changed before the tab opens, then changed again, to show that a pull to
        // refresh reads the user again.
        u.put("username", "王小明");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = openMyTab();
        assertEquals("王小明", text(main, R.id.my_text_name));
        u.put("username", "王大明");
        pullToRefresh(main);
        assertEquals("王大明", text(main, R.id.my_text_name));

        click(main, R.id.my_img_headpic);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.mysetpic_text_p).performClick();
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes a real 300x300 JPEG where the camera result is expected, so that the crop and
        // upload steps have a file to read.
        File pic = new File(Environment.getExternalStorageDirectory() + "/Pictures", "langtupic.jpg");
        pic.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(pic)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera result carries no data, so the flow relies on the file written above.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        settle();
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);
        settle();
        assertEquals("头像更改成功！", toast());
        // The upload stored the picture under an "upload/" key, and the user record now points to
        // it.
        assertTrue(u.get("userphoto").startsWith("upload/"));
        assertTrue(store().files.containsKey(u.get("userphoto")));
        albumAsksForStorage(main, R.id.my_img_headpic);
    }

    // every row's screen, promotion by state, share, rate
    @Test
    public void myTabRowsOpenTheirScreens() throws Exception {
        Map<String, String> u = loginAs("13700100172");
        MainActivity main = openMyTab();
        // Each pair holds a row and the screen its click must start.
        Object[][] rows = {{R.id.my_rl_jl, ResumeActivity.class}, {R.id.my_rl_edit, ResumeActivity.class},
                {R.id.my_rl_jinzhan, JobproActivity.class}, {R.id.my_rl_gz, AttentioncActivity.class},
                {R.id.my_rl_qd, CaptureActivity.class}, {R.id.my_rl_sc, CollectActivity.class},
                {R.id.my_rl_ew, MyqrActivity.class}, {R.id.my_rl_tg, MyGeneralizeActivity.class},
                {R.id.my_rl_help, HelpActivity.class}, {R.id.my_rl_set, SetActivity.class}};
        for (Object[] row : rows) {
            click(main, (Integer) row[0]);
            Intent next = nextIntent();
            assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
            if (row[1] == JobproActivity.class) {
                assertEquals("pro", next.getStringExtra("type"));
                assertEquals("求职进展", next.getStringExtra("title"));
            }
        }
        String[][] states = {{"2", MyGeneralize1Activity.class.getName()}, {"3", MyGeneralize2Activity.class.getName()}};
        for (String[] s : states) {
            // Each promotion state opens a different screen, and the state is read only after a
            // refresh, so the store is changed and then the tab is pulled.
            store().setUserState(u.get("userid"), s[0]);
            pullToRefresh(main);
            click(main, R.id.my_rl_tg);
            assertEquals(s[1], nextIntent().getComponent().getClassName());
        }
        click(main, R.id.my_rl_share);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        String text = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text ends with the register link carrying the user's id.
        assertTrue(text, text.endsWith("register.html?userid=" + u.get("userid")));
        click(main, R.id.my_rl_good);
        assertEquals("market://details?id=com.lt.ltrecruit", shadowOf(app).getNextStartedActivity().getDataString());
    }

    private static void collect(View v, List<View> out) {
        out.add(v);
        // Walks the views depth first, each parent before its children, so wheels are found in
        // layout order.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** Opens a picker by its row, taps wheel `wheel` `rows` rows below (above if negative) its pick, confirms. */
    private void pick(Activity a, int rowId, int wheel, int rows) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        click(a, rowId);
        Dialog d = ShadowDialog.getLatestDialog();
        // Waits up to 300 rounds of 10 ms for a dialog other than the one open before the click,
        // since a picker may appear only after later work.
        for (int i = 0; i < 300 && d == before; i++) {
            Thread.sleep(10);
            settle();
            d = ShadowDialog.getLatestDialog();
        }
        List<View> views = new ArrayList<>();
        collect(d.getWindow().getDecorView(), views);
        List<WheelView> wheels = new ArrayList<>();
        for (View v : views) if (v instanceof WheelView) wheels.add((WheelView) v);
        WheelView w = wheels.get(wheel);
        // Assumes five visible wheel rows, so each step is a fifth of the height; with height 250
        // and rows = 1, y = 125 + 50 = 175, one row below the pick.
        float x = w.getWidth() / 2f, y = w.getHeight() / 2f + rows * w.getHeight() / 5f;
        long now = SystemClock.uptimeMillis();
        w.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        w.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Every TextView labelled 确定 in the dialog gets a click.
        for (View v : views) if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText())) v.performClick();
        settle();
    }

    // pickers, address picker, save through the confirm dialog
    @Test
    public void editPersonalInfoWithPickersAndSave() throws Exception {
        Map<String, String> u = loginAs("13700100181");
        // Seeds the record so that each picker starts from a known value; sex "2" shows as 女.
        String[] kv = {"sex", "2", "email", "hmm@example.com", "birthday", "1995-05-06", "education", "本科",
                "graduationtime", "2017-07", "address", "四川省-成都市-金牛区", "workyear", "2015", "workmonth", "3"};
        for (int i = 0; i < kv.length; i += 2) u.put(kv[i], kv[i + 1]);
        UserinfoActivity info = start(UserinfoActivity.class);
        assertEquals("张三", text(info, R.id.infor_edit_name));
        assertEquals("女", text(info, R.id.infor_text_sex));
        assertEquals("hmm@example.com", text(info, R.id.infor_edit_email));
        // One step on each picker: sex up to "1", education down to 硕士, birth year 1995 to 1994,
        // graduation month 07 to 08, work month 3 to 4, district 金牛区 to 武侯区.
        pick(info, R.id.infor_rl_sex, 0, -1);
        pick(info, R.id.infor_rl_edu, 0, 1);
        pick(info, R.id.infor_rl_bir, 0, -1);
        pick(info, R.id.infor_rl_by, 1, 1);
        pick(info, R.id.infor_rl_gz, 1, 1);
        pick(info, R.id.infor_rl_site, 2, 1);
        assertEquals("四川省-成都市-武侯区", text(info, R.id.infor_text_site));
        type(info, R.id.infor_edit_name, "李雷");
        type(info, R.id.infor_edit_email, "lilei@example.com");
        click(info, R.id.infol_text_bc);
        answer("确定要更改个人信息吗！", DialogInterface.BUTTON_POSITIVE);
        assertEquals("个人信息更新成功！", toast());
        assertTrue(info.isFinishing());
        // worktime is whatever the work label showed after picking, so only its 年 ending is
        // checked further.
        String[] saved = {"username", "李雷", "sex", "1", "email", "lilei@example.com", "birthday", "1994-05-06",
                "education", "硕士", "graduationtime", "2017-08", "address", "四川省-成都市-武侯区", "workyear", "2015",
                "workmonth", "4", "worktime", text(info, R.id.infor_text_gz)};
        for (int i = 0; i < saved.length; i += 2) assertEquals(saved[i], saved[i + 1], u.get(saved[i]));
        assertTrue(u.get("worktime").endsWith("年"));
    }

    // rules: a name is required, an e-mail must be one, leaving asks before discarding
    @Test
    public void personalInfoRefusesEmptyNameAndBadEmailAndAsksBeforeDiscarding() throws Exception {
        Map<String, String> u = loginAs("13700100182");
        UserinfoActivity info = start(UserinfoActivity.class);
        type(info, R.id.infor_edit_name, "");
        click(info, R.id.infol_text_bc);
        assertEquals("请输入姓名", toast());
        type(info, R.id.infor_edit_name, "李雷");
        type(info, R.id.infor_edit_email, "lilei.example.com");
        click(info, R.id.infol_text_bc);
        assertEquals("请输入正确的邮箱地址！", toast());
        // A bad e-mail is refused before the confirm dialog opens.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        click(info, R.id.title_back_img);
        // Declining the leave question keeps the screen; accepting it closes the screen, and the
        // stored name stays unchanged.
        answer("是否放弃编辑！", DialogInterface.BUTTON_NEGATIVE);
        assertFalse(info.isFinishing());
        click(info, R.id.title_back_img);
        answer("是否放弃编辑！", DialogInterface.BUTTON_POSITIVE);
        assertTrue(info.isFinishing());
        assertEquals("张三", u.get("username"));
    }

    // the avatar's album asks for storage; a pick without a picture is refused
    @Test
    public void personalInfoAlbumAsksForStorageAndRefusesAnEmptyPick() throws Exception {
        loginAs("13700100184");
        albumAsksForStorageAndRefusesAnEmptyPick(start(UserinfoActivity.class), R.id.infor_rl_headpic);
    }

    // saving without touching the work picker keeps the loaded work start
    @Test
    public void savingWithoutWorkPickerKeepsWorkStart() throws Exception {
        Map<String, String> u = loginAs("13700100183");
        u.put("workyear", "2012");
        u.put("workmonth", "9");
        UserinfoActivity info = start(UserinfoActivity.class);
        // Saves at once, with no picker touched, so the work year and month loaded into the screen
        // must come back unchanged.
        click(info, R.id.infol_text_bc);
        answer("确定要更改个人信息吗！", DialogInterface.BUTTON_POSITIVE);
        assertEquals("个人信息更新成功！", toast());
        assertEquals("2012", u.get("workyear"));
        assertEquals("9", u.get("workmonth"));
    }
}
