/*
 * Static helpers shared across screens. Preferences live in one private SharedPreferences file
 * reached through sp(). sp() first calls watch(), so the lifecycle callbacks are registered before
 * back() needs the front activity. Date helpers parse and format with SimpleDateFormat in
 * Locale.CHINA. The preload helpers build H5 urls from getURLH5(), the stored token and ids taken
 * from row maps, and hand each url to CacheWebView.
 */
package com.lt.ltrecruit.Utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lt.ltrecruit.dataaplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import ren.yale.android.cachewebviewlib.CacheWebView;

/**
 * Shared helpers: preferences, back key, dates, strings, QR code, share sheet, page preloading.
 */
public class Util {
    private static final String SP_NAME = "ltrecruit";
    // The activity in front, kept by lifecycle callbacks, so back() can send it the BACK key.
    private static Activity front;
    /**
     * The application the callbacks were registered on; watch() compares against it, so a repeat
     * call registers nothing.
     */
    private static Application watched;

    // Registers the lifecycle callbacks once per application. Preferences, IntentUtil, ToastUtil
    // and OkhttpHelper call it, so it runs before the screens they open come to the front.
    static synchronized void watch() {
        // Before the application instance exists this is null and watch() returns without
        // registering, so a later call can still register.
        Application app = dataaplication.getInstance();
        if (app == null || app == watched) {
            return;
        }
        watched = app;
        // Resetting front drops any activity recorded before this registration.
        front = null;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
                // The last resumed activity counts as the one in front until that same activity
                // pauses or is destroyed.
                front = activity;
            }

            public void onActivityPaused(Activity activity) {
                // Clears only when the pausing activity is the recorded one, so a pause that
                // arrives after another activity's resume leaves the newer one in place.
                if (front == activity) {
                    front = null;
                }
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
                if (front == activity) {
                    front = null;
                }
            }
        });
    }

    /**
     * Every preference read and write goes through here, which is how the preference methods
     * trigger watch().
     */
    private static SharedPreferences sp() {
        watch();
        return dataaplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getsp(String key) {
        // A missing key reads as an empty string.
        return sp().getString(key, "");
    }

    public static void setsp(String key, String value) {
        // commit() writes synchronously on the calling thread, so the value is stored when setsp
        // returns.
        sp().edit().putString(key, value).commit();
    }

    public static boolean getspb(String key) {
        // A missing key reads as false.
        return sp().getBoolean(key, false);
    }

    public static void setspb(String key, boolean value) {
        sp().edit().putBoolean(key, value).commit();
    }

    public static void clearsp() {
        // Removes every key in the file, including the token that the preload urls read.
        sp().edit().clear().commit();
    }

    /**
     * 返回键：把 BACK 按下和抬起交给前台界面，界面的 onKeyDown 照常执行。
     */
    public static void back() {
        // front is read once into a local, so both events go to the same activity even if a
        // callback changes front in between.
        Activity activity = front;
        // With no activity resumed, for example before watch() ran or between a pause and the next
        // resume, nothing is sent.
        if (activity != null) {
            // Default Activity handling starts tracking on the DOWN and calls onBackPressed on the
            // tracked UP, so both events are needed. An override that consumes the DOWN, like
            // WebActivity's while its page can go back, keeps the UP from closing the screen.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
    }

    // 手机号中间四位打星号：13812345678 -> 138****5678
    public static String getxing(String phone) {
        // From 7 characters on, the first 3 and last 4 are kept around four stars whatever the
        // length: "1234567" gives "123****4567".
        if (phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    // 密码：6-20位，字母、数字、符号至少两种
    public static boolean isright(String pw) {
        if (pw.length() < 6 || pw.length() > 20 || pw.contains(" ")) {
            return false;
        }
        // Each kind counts once however often it appears: "abc123" has letters and digits, so
        // kinds is 2 and it passes; "abcdef" has kinds 1 and fails.
        int kinds = 0;
        if (pw.matches(".*[A-Za-z].*")) kinds++;
        if (pw.matches(".*[0-9].*")) kinds++;
        // Anything that is not an ASCII letter or digit counts as a symbol, Chinese characters
        // included.
        if (pw.matches(".*[^A-Za-z0-9].*")) kinds++;
        return kinds >= 2;
    }

    // 两个日期之间相差的整月数
    public static int countmouth(String start, String end, String pattern) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTime(format.parse(start));
        c2.setTime(format.parse(end));
        // Days are ignored and only years and months count. The 31st of January to the 1st of
        // February gives 1; March back to the previous December gives -3. Calendar.MONTH is
        // 0-based on both sides, so the offset cancels. A string that does not fit pattern throws
        // ParseException to the caller.
        return (c2.get(Calendar.YEAR) - c1.get(Calendar.YEAR)) * 12 + c2.get(Calendar.MONTH) - c1.get(Calendar.MONTH);
    }

    // 生日 yyyy-MM-dd -> "28岁"
    public static String getAgeFromBirthTime(String birthday) {
        String[] parts = birthday.split("-");
        Calendar now = Calendar.getInstance();
        // Starts from the plain year difference and subtracts one below while this year's birthday
        // is still ahead.
        int age = now.get(Calendar.YEAR) - Integer.parseInt(parts[0].trim());
        // A year alone, or a year and month, skips the adjustment, so the result is just the year
        // difference.
        if (parts.length > 2) {
            int month = Integer.parseInt(parts[1].trim());
            int day = Integer.parseInt(parts[2].trim());
            // Calendar.MONTH is 0-based, hence +1 to compare it with the 1-based month in the
            // string. For a birthday on 06-15, the 14th of June subtracts one and the 15th does
            // not.
            if (now.get(Calendar.MONTH) + 1 < month || (now.get(Calendar.MONTH) + 1 == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
                age--;
            }
        }
        return age + "岁";
    }

    // 从今天起连续 n 天，yyyy-MM-dd
    public static List<String> getdate(int n) {
        List<String> list = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        // Index 0 is today; an n of zero or less gives an empty list.
        for (int i = 0; i < n; i++) {
            list.add(format.format(calendar.getTime()));
            // Calendar.add rolls over month and year ends, so the 31st is followed by the 1st of
            // the next month.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }

    // yyyy-MM-dd -> "5月12日"
    public static String getDateString(String date) {
        Calendar calendar = parseDay(date);
        return (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日";
    }

    // yyyy-MM-dd -> "周三"
    public static String getWeek(String date) {
        String[] weeks = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes weeks, which
        // starts at 周日.
        return weeks[parseDay(date).get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * On a ParseException the trace is printed and the calendar keeps the current time, so
     * getDateString and getWeek then describe today instead of failing.
     */
    private static Calendar parseDay(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    // 服务器的更新时间：毫秒或秒的时间戳显示为 yyyy-MM-dd HH:mm，文字时间去掉秒
    public static String DateString(String str) {
        // All-digit input is a timestamp. Up to 10 digits is read as seconds and scaled to
        // milliseconds; longer values are already milliseconds. "1600000000" is therefore seconds,
        // and a 13-digit value is milliseconds.
        if (str.matches("[0-9]+")) {
            long time = Long.parseLong(str);
            if (str.length() <= 10) {
                time = time * 1000;
            }
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
        }
        // Other text is cut to its first 16 characters, which drops the ":ss" of "yyyy-MM-dd
        // HH:mm:ss"; shorter text comes back unchanged.
        return str.length() > 16 ? str.substring(0, 16) : str;
    }

    // "a, b,c" -> [a, b, c]
    public static List<String> stringToList(String str) {
        List<String> list = new ArrayList<>();
        for (String s : str.split(",")) {
            // Blank pieces are dropped: ",a,,b, " gives [a, b], and an empty string gives an empty
            // list.
            if (!s.trim().equals("")) {
                list.add(s.trim());
            }
        }
        return list;
    }

    // 把 map 的键用逗号连起来
    public static String MaptoString(HashMap map) {
        StringBuilder sb = new StringBuilder();
        // Only keys are joined and values are ignored; the order follows HashMap iteration, not
        // insertion.
        for (Object key : map.keySet()) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(key);
        }
        return sb.toString();
    }

    // 通过序列化复制列表，元素是新对象
    public static <T> List<T> deepCopy(List<T> src) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // Wrapping in a new ArrayList gives a serializable container whatever list type was
            // passed. The elements must be Serializable, or the write fails and surfaces as a
            // RuntimeException.
            out.writeObject(new ArrayList<>(src));
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            @SuppressWarnings("unchecked")
            List<T> copy = (List<T>) in.readObject();
            return copy;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // 二维码图片
    public static Bitmap createBitmap(String text) {
        int size = 400;
        try {
            // The matrix has the requested 400 x 400 size. Each true cell becomes a black pixel
            // and each false cell a white one.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Row-major layout: pixel (x, y) sits at y * size + x, matching the stride
                    // that setPixels is given below.
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            // Callers get null when the text cannot be encoded.
            return null;
        }
    }

    public static boolean isNetworkAvalible(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Only the active network is checked; no active network, or one not yet connected, gives
        // false.
        return info != null && info.isConnected();
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * 分享：系统分享面板，标题、说明和链接作为文字发出。
     */
    public static void showShare(Context context, String url, String imageUrl, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The shared text is the title, description and url, one per line; the title also goes in
        // EXTRA_SUBJECT.
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + text + "\n" + url);
        // createChooser shows the picker every time instead of letting a default app take the
        // share.
        context.startActivity(Intent.createChooser(intent, "分享到"));
    }

    // 预加载职位详情页（按 type 选页面，id 取 id）
    public static void GeturlCache(Context context, ArrayList<HashMap<String, Object>> list) {
        // Each row's detail page is handed to CacheWebView's background preload.
        for (HashMap<String, Object> map : list) {
            CacheWebView.servicePreload(context, jobUrl(map, "id"));
        }
    }

    // 同上，id 取 jobid
    public static void GeturlCache2(Context context, ArrayList<HashMap<String, Object>> list) {
        for (HashMap<String, Object> map : list) {
            CacheWebView.servicePreload(context, jobUrl(map, "jobid"));
        }
    }

    // 预加载公司详情页
    public static void GeturlCache3(Context context, ArrayList<HashMap<String, Object>> list) {
        for (HashMap<String, Object> map : list) {
            // Company rows use their own id as companyid; the token comes from preferences on each
            // pass.
            CacheWebView.servicePreload(context, dataaplication.getInstance().getURLH5() + "company_pro.html?token=" + getsp("token") + "&companyid=" + map.get("id"));
        }
    }

    // 预加载求职技巧文章页
    public static void GeturlCache4(Context context, ArrayList<HashMap<String, Object>> list) {
        for (HashMap<String, Object> map : list) {
            CacheWebView.servicePreload(context, dataaplication.getInstance().getURLH5() + "airect.html?token=" + getsp("token") + "&skillid=" + map.get("id"));
        }
    }

    private static String jobUrl(HashMap<String, Object> map, String idkey) {
        // type "1" and "2" pick their own pages. Any other value, null included (valueOf gives
        // "null"), picks duanGong.html.
        String type = String.valueOf(map.get("type"));
        String page = type.equals("1") ? "companyW_pro1.html" : type.equals("2") ? "companyW_pro.html" : "duanGong.html";
        // The id comes from idkey: "id" for GeturlCache, "jobid" for GeturlCache2. A missing key
        // appends the text "null".
        return dataaplication.getInstance().getURLH5() + page + "?token=" + getsp("token") + "&id=" + map.get(idkey);
    }
}
