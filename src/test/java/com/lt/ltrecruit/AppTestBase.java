package com.lt.ltrecruit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.lt.ltrecruit.Utils.OkhttpHelper;
import com.lt.ltrecruit.Utils.Util;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.RecruitServer;
import stubserver.Store;

/** Runs the app as it starts: Application from the manifest, the server stand-in in this JVM,
 *  the real screens; waits for the server's answers to reach the main thread. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public abstract class AppTestBase {
    protected static RecruitServer server;
    protected dataaplication app;

    @Before
    public void pointAtServer() throws Exception {
        if (server == null) server = RecruitServer.start(0);
        app = dataaplication.getInstance();
        app.set_URL(server.base() + "api/");
        app.set_URLPIC(server.base() + "pic/");
        app.setURLH5(server.base() + "h5/");
        app.set_URLUPLOAD(server.base() + "upload/");
        String[] perms = app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        Shadows.shadowOf(app).grantPermissions(perms);
        // FileProvider keeps its roots in a static cache across tests, but each test has its own storage dir
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    protected Store store() {
        return server.store;
    }

    /** A registered user whose token the app holds, as after a login. */
    protected Map<String, String> loginAs(String phone) {
        Map<String, String> u = store().userByPhone(phone);
        if (u == null) u = store().createUser(phone, "abc123", "张三");
        Util.setsp("token", store().newToken(u.get("userid")));
        Util.setsp("userid", u.get("userid"));
        return u;
    }

    protected <T extends Activity> T start(Class<T> c) {
        return start(c, null);
    }

    protected <T extends Activity> T start(Class<T> c, Bundle extras) {
        Intent intent = new Intent(app, c);
        if (extras != null) intent.putExtras(extras);
        T a = Robolectric.buildActivity(c, intent).setup().get();
        settle();
        return a;
    }

    /** The intent of the next screen the app started (skipping permission requests), or null. */
    protected Intent nextIntent() {
        Intent next;
        while ((next = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) return next;
        }
        return null;
    }

    /** Opens the next screen the app started, as the system would. */
    protected Activity next() throws Exception {
        Intent next = nextIntent();
        if (next == null) return null;
        Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(c, next).setup().get();
        settle();
        return a;
    }

    /** The app's HTTP client. */
    protected static OkHttpClient client() {
        try {
            Field f = OkhttpHelper.class.getDeclaredField("client");
            f.setAccessible(true);
            return (OkHttpClient) f.get(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until no call to the server is under way and nothing is due. */
    protected void settle() {
        OkHttpClient client = client();
        int quiet = 0;
        for (int i = 0; i < 1000 && quiet < 3; i++) {
            ShadowLooper.idleMainLooper();
            if (client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() == 0
                    && Shadows.shadowOf(android.os.Looper.getMainLooper()).isIdle()) {
                quiet++;
            } else {
                quiet = 0;
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** Waits until the server has answered every call, without running the main thread: the answers
     *  wait there, as late answers would, behind what the user does next. */
    protected void answeredNotShown() throws InterruptedException {
        while (client().dispatcher().runningCallsCount() + client().dispatcher().queuedCallsCount() > 0) Thread.sleep(5);
    }

    /** Whether anything (a poll, a timer) is still scheduled on the main thread. */
    protected static boolean mainWaits() {
        return !Shadows.shadowOf(android.os.Looper.getMainLooper()).getNextScheduledTaskTime().isZero();
    }

    /** Advances the clock (timers, polling), then settles. */
    protected void idleFor(long ms) {
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    protected void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    protected void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Presses a button of the alert dialog on screen, checking its message. */
    protected void answer(String message, int which) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, Shadows.shadowOf(d).getMessage().toString());
        d.getButton(which).performClick();
        settle();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the view `id`, then the album row of the picture popup, twice, with storage not granted:
     *  it asks for storage; refused, a toast says so; granted, the gallery opens. */
    protected Intent albumAsksForStorage(Activity a, int id) {
        Shadows.shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (int result : new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            click(a, id);
            Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.mysetpic_text_x).performClick();
            ShadowActivity.PermissionsRequest r = Shadows.shadowOf(a).getLastRequestedPermission();
            assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, r.requestedPermissions);
            Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", r.requestedPermissions)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result});
            // the user's answer, as the system hands it back, which also ends the request
            ReflectionHelpers.callInstanceMethod(Activity.class, a, "dispatchRequestPermissionsResult",
                    ReflectionHelpers.ClassParameter.from(int.class, r.requestCode), ReflectionHelpers.ClassParameter.from(Intent.class, answer));
            if (result == PackageManager.PERMISSION_DENIED) assertEquals("请在设置应用权限中，允许本应用访问存储！", toast());
        }
        Intent gallery = Shadows.shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        return gallery;
    }

    /** As albumAsksForStorage; then a pick that brings back no picture is refused with a toast. */
    protected void albumAsksForStorageAndRefusesAnEmptyPick(Activity a, int id) {
        Intent gallery = albumAsksForStorage(a, id);
        Shadows.shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent());
        settle();
        assertEquals("没有得到相册图片", toast());
    }
}
