/*
 * Starts the server on port 0, so the system picks a free loopback port. It points the app's four
 * base URLs at its api/, pic/, h5/ and upload/ paths before MainActivity is built. The test then
 * follows each screen started in turn, lists the texts on the last one, and draws it to a PNG.
 */
package com.lt.ltrecruit;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stubserver.RecruitServer;

/** The app's start: the server stand-in on a free loopback port, the launcher MainActivity under
 *  Robolectric, then the screen it hands over to; prints the visible texts and writes
 *  target/screenshots/start.png. Run with: mvn -q test-compile exec:java */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        RecruitServer server = RecruitServer.start(0);
        dataaplication app = dataaplication.getInstance();
        app.set_URL(server.base() + "api/");
        app.set_URLPIC(server.base() + "pic/");
        app.setURLH5(server.base() + "h5/");
        app.set_URLUPLOAD(server.base() + "upload/");
        Activity front = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next;
        // follow the screens the app hands over to, as the system would
        while ((next = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("Started: " + next);
            // Intents without a component, such as a view or install request, are printed but
            // cannot be built into an activity.
            if (next.getComponent() == null) continue;
            front = (Activity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        // Runs pending main-thread work, such as network replies, before the texts are read.
        ShadowLooper.idleMainLooper();
        View root = front.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen: " + front.getClass().getSimpleName());
        System.out.println("Visible texts: " + texts);
        // With the mdpi qualifier one dp is one pixel, so the window is 360 by 640 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/start.png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // compress returns false when the PNG cannot be written, which fails the test.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        server.stop();
    }

    static void collectTexts(View v, List<String> out) {
        // Views that are hidden or wholly outside the screen are skipped, and so are all their
        // children, because the return comes before the recursion.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collectTexts(g.getChildAt(i), out);
        }
    }
}
