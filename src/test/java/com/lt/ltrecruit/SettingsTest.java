/*
 * Drives the settings screen and the screens it opens (account, password, privacy, notifications,
 * agreement, about, delivery QR code, secretary and feedback) through their views. Each test then
 * checks the shown texts, the intents the app starts, and the records that store() holds
 * afterwards. Every test except the notification one first logs in a phone number used by no other
 * test. The feedback tests mount external storage and register MediaScanner so that a camera
 * result can be turned into a content URI. takePicture drives the popup and camera intent and
 * writes the JPEG itself; addPicture adds layout checks and settles the upload.
 */
package com.lt.ltrecruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lt.ltrecruit.Utils.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.zip.ZipInputStream;

import cn.jpush.android.api.JPushInterface;

public class SettingsTest extends AppTestBase {

    /** The next screen the app asked for (also one without a component, e.g. the installer). */
    private Intent waitForStart() throws InterruptedException {
        // Polls up to 400 times with a 10 ms sleep, so it waits about 4 s plus the settle time
        // before giving up with null. This covers screens started from background work, such as
        // the installer after a download.
        for (int i = 0; i < 400; i++) {
            settle();
            // getNextStartedActivity consumes the intent it returns, so each started screen is
            // seen only once.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void settingsShowsPhoneAndVersionAndOpensItsScreens() throws Exception {
        loginAs("13700100101");
        SetActivity set = start(SetActivity.class);
        // The number is masked by keeping the first 3 and last 4 digits: 13700100101 becomes
        // 137****0101.
        assertEquals("137****0101", text(set, R.id.set_text_number));
        // The row offers an update at start because the stored server version (1.1, as the next
        // test's dialog shows) differs from the app's 1.0.
        assertEquals("有新版本，请点击更新", text(set, R.id.set_text_bb));
        // Each row lists a clickable row id, the activity it must open, and the "phone" extra it
        // must carry. The account and password rows pass the logged-in number; the others must
        // carry none, so getStringExtra gives null.
        Object[][] rows = {{R.id.set_rl_number, AlterphoneActivity.class, "13700100101"},
                {R.id.set_rl_pw, ChangePwActivity.class, "13700100101"}, {R.id.set_rl_ys, PrivacysetActivity.class, null},
                {R.id.set_rl_xt, SetnotificationActivity.class, null}, {R.id.set_rl_xy, ProtocolActivity.class, null},
                {R.id.set_rl_about, AboutUsActivity.class, null}};
        for (Object[] row : rows) {
            click(set, (Integer) row[0]);
            Intent next = nextIntent();
            assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
            assertEquals(row[2], next.getStringExtra("phone"));
        }
    }

    // check for update, download, hand the package to the installer; same version only says so
    @Test
    public void checkForUpdateDownloadsPackageOrSaysUpToDate() throws Exception {
        loginAs("13700100102");
        SetActivity set = start(SetActivity.class);
        click(set, R.id.set_rl_bb);
        answer("发现新版本1.1，是否更新？", DialogInterface.BUTTON_POSITIVE);
        // The download finishes off the main thread, so the install intent is polled for. It has
        // no component, only a package-archive type.
        Intent install = waitForStart();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(set.getCacheDir(), "app.apk");
        // The first entry of the cached app.apk must be version.txt holding "1.1". This proves the
        // file on disk is the package the server handed out.
        try (ZipInputStream zip = new ZipInputStream(new java.io.FileInputStream(apk))) {
            assertEquals("version.txt", zip.getNextEntry().getName());
            assertEquals("1.1", new String(zip.readAllBytes(), StandardCharsets.UTF_8));
        }
        // The server version is set equal to the app's and restored in finally, so later tests
        // still see 1.1 even when an assertion here fails.
        String was = store().version;
        store().version = "1.0";
        try {
            click(set, R.id.set_rl_bb);
            assertEquals("已是最新版本", toast());
            // A freshly started screen shows the up-to-date text too, not just the toast from the
            // click.
            SetActivity again = start(SetActivity.class);
            assertEquals("已是最新版本", text(again, R.id.set_text_bb));
        } finally {
            store().version = was;
        }
    }

    // cache size shown, cleared after confirming
    @Test
    public void cacheSizeShownAndClearedAfterConfirm() throws Exception {
        loginAs("13700100103");
        // Both caches are emptied so that the shown size counts only junk.bin. getExternalCacheDir
        // may give null when no external storage is present, hence the null check.
        for (File dir : new File[]{app.getCacheDir(), app.getExternalCacheDir()}) {
            File[] files = dir == null ? null : dir.listFiles();
            if (files != null) for (File f : files) deleteAll(f);
        }
        File junk = new File(app.getCacheDir(), "junk.bin");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[3000]);
        }
        SetActivity set = start(SetActivity.class);
        // 3000 bytes / 1024 = 2.9297 KB, shown rounded to two decimals as 2.93KB.
        assertEquals("2.93KB", text(set, R.id.set_text_hc));
        click(set, R.id.set_rl_qc);
        answer("确认清除缓存吗！", DialogInterface.BUTTON_POSITIVE);
        assertEquals("0B", text(set, R.id.set_text_hc));
        assertFalse(junk.exists());
    }

    /**
     * Deletes depth first because File.delete fails on a directory that still has entries. For a
     * plain file, listFiles gives null, which ends the recursion.
     */
    private static void deleteAll(File f) {
        File[] files = f.listFiles();
        if (files != null) for (File c : files) deleteAll(c);
        f.delete();
    }

    // rule: logging out clears the token, keeps the version key, drops the push alias, lands on login
    @Test
    public void logoutClearsTokenAndLandsOnLogin() throws Exception {
        loginAs("13700100104");
        // The push stub's alias is seeded with a non-empty value so the logout can be seen
        // resetting it to "".
        JPushInterface.alias = "ltzp" + Util.getsp("token");
        SetActivity set = start(SetActivity.class);
        click(set, R.id.set_text_quit);
        assertEquals("", Util.getsp("token"));
        // Only the login token is wiped; VERSION_KEY keeps "1.0" across the logout.
        assertEquals("1.0", Util.getsp("VERSION_KEY"));
        assertEquals("", JPushInterface.alias);
        assertTrue(set.isFinishing());
        assertEquals(LoginActivity.class, next().getClass());
    }

    @Test
    public void privacySettingLoadsAndPostsTheChoice() throws Exception {
        Map<String, String> u = loginAs("13700100111");
        PrivacysetActivity p = start(PrivacysetActivity.class);
        // u is the user's record on the server, so a click on rb2 is seen there at once as
        // privacystatus "2".
        assertTrue(((CompoundButton) p.findViewById(R.id.privacy_rb1)).isChecked());
        click(p, R.id.privacy_rb2);
        assertEquals("2", u.get("privacystatus"));
        // Reopening reads the choice back from the server, and opening alone posts nothing that
        // would change it.
        PrivacysetActivity again = start(PrivacysetActivity.class);
        assertTrue(((CompoundButton) again.findViewById(R.id.privacy_rb2)).isChecked());
        assertEquals("2", u.get("privacystatus"));
    }

    @Test
    public void notificationSwitchesSetPushDefaultsAndAreKept() throws Exception {
        // No login is needed here: both switches start off and their state is kept by the app
        // itself.
        SetnotificationActivity n = start(SetnotificationActivity.class);
        CompoundButton sound = n.findViewById(R.id.switch_sy), vibrate = n.findViewById(R.id.switch_zd);
        assertFalse(sound.isChecked() || vibrate.isChecked());
        click(n, R.id.switch_sy);
        // Sound alone gives DEFAULT_SOUND, and both switches on give DEFAULT_ALL. Vibrate alone,
        // after sound is turned off, gives DEFAULT_VIBRATE. Each change also keeps the push
        // notification icon.
        assertEquals(Notification.DEFAULT_SOUND, JPushInterface.defaultBuilder.notificationDefaults);
        assertEquals(R.drawable.jpush_notification_icon, JPushInterface.defaultBuilder.statusBarDrawable);
        click(n, R.id.switch_zd);
        assertEquals(Notification.DEFAULT_ALL, JPushInterface.defaultBuilder.notificationDefaults);
        click(n, R.id.switch_sy);
        assertEquals(Notification.DEFAULT_VIBRATE, JPushInterface.defaultBuilder.notificationDefaults);
        // A new instance shows sound off and vibrate on, so the last switch states outlive the
        // screen that set them.
        SetnotificationActivity again = start(SetnotificationActivity.class);
        assertFalse(((CompoundButton) again.findViewById(R.id.switch_sy)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.switch_zd)).isChecked());
    }

    // about us shows the server's version
    @Test
    public void aboutUsShowsTheServersVersion() throws Exception {
        loginAs("13700100113");
        SetActivity set = start(SetActivity.class);
        click(set, R.id.set_rl_about);
        Activity about = next();
        // 1.1 is the server's version; the app itself reports 1.0.
        assertEquals("版本号：1.1", text(about, R.id.version_text));
    }

    // the QR code holds the user's résumé page, which the H5 server serves
    @Test
    public void deliveryQrCodeLeadsToTheUsersResume() throws Exception {
        Map<String, String> u = loginAs("13700100114");
        // The position is written into the server's résumé record before the screen opens, so the
        // served page can be checked for it.
        store().resumes.get(u.get("userid")).put("position", "Java开发");
        MyqrActivity qr = start(MyqrActivity.class);
        assertEquals("扫一扫二维码，查看我的简历", text(qr, R.id.myqr_text));
        Bitmap bm = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.myqr_img)).getDrawable()).getBitmap();
        int w = bm.getWidth(), h = bm.getHeight();
        // getPixels fills one ARGB int per pixel with stride w, the layout RGBLuminanceSource
        // expects.
        int[] px = new int[w * h];
        bm.getPixels(px, 0, w, 0, 0, w, h);
        // HybridBinarizer turns the luminance into black and white, and QRCodeReader decodes it.
        // Decoding throws rather than returning when no code is found, which fails the test.
        String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
        assertEquals(app.getURLH5() + "resume.html?userid=" + u.get("userid"), url);
        // The page is fetched live from the URL inside the code, which points under
        // app.getURLH5().
        String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page.contains("<title>张三的简历</title>"));
        assertTrue(page.contains("Java开发"));
    }

    @Test
    public void secretaryShowsNoticesAndHelpTabs() throws Exception {
        loginAs("13700100115");
        SecretaryActivity s = start(SecretaryActivity.class);
        TabLayout tabs = s.findViewById(R.id.secretary_tablayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("提示消息", tabs.getTabAt(0).getText().toString());
        assertEquals("帮助与反馈", tabs.getTabAt(1).getText().toString());
        // The first tab's list has to be filled with notices from the server.
        assertTrue(((ListView) s.findViewById(R.id.generalizelist)).getAdapter().getCount() > 0);
        tabs.getTabAt(1).select();
        // The ViewPager follows the tab selection only once the looper runs.
        settle();
        assertEquals(1, ((ViewPager) s.findViewById(R.id.secretary_viewpager)).getCurrentItem());
        // The feedback row lives on the second page, which is why the tab is switched first.
        click(s, R.id.help_rl_yj);
        assertEquals(FeedbackActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    /** The device's media scanner, which the system asks to turn a camera's file:// target into a content URI (targetSdk < 30). */
    public static class MediaScanner extends ContentProvider {
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return b;
        }
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Takes a picture with the camera as the feedback screen asks, then lets the upload finish. */
    private void addPicture(FeedbackActivity f) throws Exception {
        idleFor(20); // a frame, so the grid lays out its new tiles
        ViewGroup grid = f.findViewById(R.id.pics_grid);
        // listpath starts as ["0"], the add tile's entry (see the album test), so tiles and
        // entries match one to one.
        assertEquals(f.listpath.size(), grid.getChildCount()); // a tile for each entry,
        assertTrue(grid.getChildAt(grid.getChildCount() - 1).getBottom() <= grid.getHeight()); // the add tile wholly shown
        takePicture(f);
        settle();
    }

    /** Takes a picture with the camera; its upload starts. */
    private void takePicture(FeedbackActivity f) throws Exception {
        f.findViewById(R.id.ll_add_img).performClick();
        // The popup's mysetpic_text_p item chooses the camera rather than the album.
        shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.mysetpic_text_p).performClick();
        Intent camera = shadowOf(f).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // No camera runs, so the test writes the photo itself at the file target the app handed to
        // the camera intent.
        File shot = new File(f.imagePhotoUri.getPath());
        shot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries null data, so the app has to find the picture through imagePhotoUri.
        shadowOf(f).receiveResult(camera, Activity.RESULT_OK, null);
    }

    // type label, text, 9 pictures uploaded (no add tile then), one removed, sent
    @Test
    public void feedbackWithPicturesIsSent() throws Exception {
        Map<String, String> u = loginAs("13700100116");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaScanner.class, "media");
        FeedbackActivity f = start(FeedbackActivity.class);
        ((ViewGroup) f.findViewById(R.id.feedback_labels)).getChildAt(1).performClick();
        type(f, R.id.feedback_edit, "希望增加夜班岗位的筛选");
        // After the ninth picture the add tile is gone, so nine is the most the grid accepts.
        for (int i = 0; i < 9; i++) addPicture(f);
        idleFor(20);
        assertEquals(null, f.findViewById(R.id.ll_add_img));
        // findViewById returns the first delete button, which removes one picture and brings the
        // add tile back.
        f.findViewById(R.id.delet_img).performClick();
        idleFor(20);
        assertNotNull(f.findViewById(R.id.ll_add_img));
        click(f, R.id.title_text_to);
        assertEquals("提交成功，我们会尽快处理！", toast());
        assertTrue(f.isFinishing());
        Map<String, String> op = store().opinions.get(store().opinions.size() - 1);
        assertEquals(Arrays.asList(u.get("userid"), "2", "希望增加夜班岗位的筛选"),
                Arrays.asList(op.get("userid"), op.get("type"), op.get("msg")));
        // photo is a comma-separated list of upload keys: 9 uploaded minus 1 removed gives 8, each
        // of which the server must hold in files.
        String[] photos = op.get("photo").split(",");
        assertEquals(8, photos.length);
        for (String p : photos) assertTrue(p, store().files.containsKey(p));
    }

    // the end of one upload does not let the feedback go while another still runs
    @Test
    public void feedbackWaitsForEveryUpload() throws Exception {
        loginAs("13700100119");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaScanner.class, "media");
        FeedbackActivity f = start(FeedbackActivity.class);
        ((ViewGroup) f.findViewById(R.id.feedback_labels)).getChildAt(0).performClick();
        type(f, R.id.feedback_edit, "上传图片的时候很慢");
        takePicture(f);
        answeredNotShown();
        // Holding the store's lock keeps the second upload from completing until the block ends,
        // so the submit inside must be refused.
        synchronized (store()) { // the server holds the second upload
            takePicture(f);
            ShadowLooper.idleMainLooper(); // the first upload's answer is handled
            f.findViewById(R.id.title_text_to).performClick();
            assertEquals("图片正在上传，请稍后提交", toast());
        }
        // With the lock released, the second upload can now finish.
        settle();
        click(f, R.id.title_text_to);
        assertEquals("提交成功，我们会尽快处理！", toast());
        // Both uploads count: the sent opinion lists two photos.
        assertEquals(2, store().opinions.get(store().opinions.size() - 1).get("photo").split(",").length);
    }

    // the album asks for storage; a pick without a picture is refused
    @Test
    public void feedbackAlbumAsksForStorageAndRefusesAnEmptyPick() throws Exception {
        loginAs("13700100118");
        FeedbackActivity f = start(FeedbackActivity.class);
        albumAsksForStorageAndRefusesAnEmptyPick(f, R.id.ll_add_img);
        // An empty album pick leaves only the add tile's "0" entry.
        assertEquals(Arrays.asList("0"), f.listpath);
    }

    // rules: a type must be chosen and the text must have at least 5 characters
    @Test
    public void feedbackRefusesMissingTypeAndShortText() throws Exception {
        Map<String, String> u = loginAs("13700100117");
        FeedbackActivity f = start(FeedbackActivity.class);
        // The text is long enough (8 characters), so the refusal can only come from the missing
        // type; the type is therefore checked first.
        type(f, R.id.feedback_edit, "找不到工作怎么办");
        click(f, R.id.title_text_to);
        assertEquals("至少选择一个类型", toast());
        ((ViewGroup) f.findViewById(R.id.feedback_labels)).getChildAt(0).performClick();
        // 3 characters is below the 5 required.
        type(f, R.id.feedback_edit, "太慢了");
        click(f, R.id.title_text_to);
        assertEquals("请输入不少于5个字的反馈内容", toast());
        assertFalse(f.isFinishing());
        // Neither refused submit may have stored an opinion for this user.
        for (Map<String, String> op : store().opinions) assertFalse(u.get("userid").equals(op.get("userid")));
    }
}
