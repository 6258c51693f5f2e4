/*
 * Robolectric tests that drive the account screens through their views and check both what the
 * user sees and what the store records. Each test builds screens with the base helpers: start,
 * type and click, then read the next started screen, toast or dialog. store() creates users, reads
 * issued codes and exposes passwords, phones and tokens. loginAs supplies a logged-in user.
 * Util.getsp shows what the app saved in preferences. Each test uses its own phone numbers, so
 * users never collide.
 */
package com.lt.ltrecruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lt.ltrecruit.Utils.Util;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Account jobs: start, login, sign-up, passwords, phone number. Phones 1377000xxxx. */
public class AccountTest extends AppTestBase {

    /** The message of the dialog the screen showed last. */
    private String dialog() {
        // Reads the most recent AlertDialog Robolectric recorded; String.valueOf turns its
        // CharSequence message into a String for comparison.
        return String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** The extra SetActivity passes to the phone and password screens. */
    private Bundle phone(String phone) {
        // Passed as start extras so the screen knows the account's phone, which it then shows
        // masked.
        Bundle b = new Bundle();
        b.putString("phone", phone);
        return b;
    }

    /** The one tab fragment MainActivity shows. */
    private Class<?> shownTab(MainActivity main) {
        // Walks every fragment, keeping those in the tab container R.id.replaceFl that are not
        // hidden. A second visible one fails the test, and null comes back if none is shown.
        Class<?> shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.replaceFl && !f.isHidden()) {
                assertNull("two tabs shown", shown);
                shown = f.getClass();
            }
        }
        return shown;
    }

    /** The login screen in password mode (it starts in code mode). */
    private LoginActivity passwordMode() {
        LoginActivity login = start(LoginActivity.class);
        // One tap on the mode switch moves from the default code mode to password mode.
        click(login, R.id.login_text_lgtype);
        return login;
    }

    @Test
    public void launcherOpensLoginOrTabs() throws Exception {
        // With no saved login, MainActivity finishes at once and the next started screen is
        // LoginActivity.
        MainActivity out = start(MainActivity.class);
        assertTrue(out.isFinishing());
        assertEquals(LoginActivity.class, next().getClass());

        Map<String, String> u = loginAs("13770000101");
        // Blanking the saved userid checks that MainActivity writes it back for the logged-in user
        // when it starts.
        Util.setsp("userid", "");
        MainActivity main = start(MainActivity.class);
        assertFalse(main.isFinishing());
        assertEquals(u.get("userid"), Util.getsp("userid"));
        // Home is the tab shown at launch; each radio button click must then show exactly its own
        // fragment.
        assertEquals(com.lt.ltrecruit.fragment.HomeFragment.class, shownTab(main));
        click(main, R.id.findRB);
        assertEquals(com.lt.ltrecruit.fragment.FindFragment.class, shownTab(main));
        click(main, R.id.messageRB);
        assertEquals(com.lt.ltrecruit.fragment.MessageFragment.class, shownTab(main));
        click(main, R.id.myRB);
        assertEquals(com.lt.ltrecruit.fragment.MyFragment.class, shownTab(main));
        click(main, R.id.homeRB);
        assertEquals(com.lt.ltrecruit.fragment.HomeFragment.class, shownTab(main));
        // Tabs are hidden, not replaced: after all four are visited, the container holds exactly
        // four fragments.
        int tabs = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f.getId() == R.id.replaceFl) tabs++;
        assertEquals(4, tabs);
    }

    // recreated (rotation, restore), the screen goes on with the restored tabs
    @Test
    public void tabsSurviveRecreation() throws Exception {
        loginAs("13770000102");
        // setup() runs the activity through create, start, resume and visible.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        click(c.get(), R.id.myRB);
        // recreate() saves state, destroys the activity and builds a new instance that restores
        // its fragments.
        c.recreate();
        settle();
        MainActivity main = c.get();
        // The tab chosen before recreation stays selected, so the screen must reuse the restored
        // fragments rather than show Home afresh.
        assertEquals(com.lt.ltrecruit.fragment.MyFragment.class, shownTab(main));
        click(main, R.id.findRB);
        assertEquals(com.lt.ltrecruit.fragment.FindFragment.class, shownTab(main));
        // 3 is expected because Home and My were restored and Find was created on its first click;
        // Message was never opened, so it was never added.
        int tabs = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f.getId() == R.id.replaceFl) tabs++;
        assertEquals(3, tabs);
    }

    // storage and location granted when asked again start the location as well
    @Test
    public void storageAndLocationGrantedStartLocation() throws Exception {
        loginAs("13770000103");
        // These are the three permissions the screen must ask for; the shadow starts with them
        // denied so the app has to request them.
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION};
        Shadows.shadowOf(app).denyPermissions(asked);
        AboutUsActivity a = start(AboutUsActivity.class); // a screen of a logged-in user
        // Two passes, first a denial and then a grant. Each pass reads the most recent recorded
        // request and requires it to include all three permissions.
        for (int result : new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            ShadowActivity.PermissionsRequest r = Shadows.shadowOf(a).getLastRequestedPermission();
            assertTrue(Arrays.asList(r.requestedPermissions).containsAll(Arrays.asList(asked)));
            // Granting in the shadow before delivering the answer makes later checkSelfPermission
            // calls agree with the results.
            if (result == PackageManager.PERMISSION_GRANTED) Shadows.shadowOf(app).grantPermissions(asked);
            int[] results = new int[r.requestedPermissions.length];
            Arrays.fill(results, result);
            a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results); // the user's answer
            settle();
        }
        // A granted answer must lead to a location fix, which is read from the application object.
        assertEquals("成都市", app.getBdLocation().getCity());
    }

    // a screen listening for the message broadcast sends a logged-out user to login,
    // and stops listening once destroyed
    @Test
    public void messageBroadcastSendsALoggedOutUserToLogin() throws Exception {
        loginAs("13770000104");
        // Built through a controller so the test can later pause, stop and destroy it.
        ActivityController<AboutUsActivity> c = Robolectric.buildActivity(AboutUsActivity.class).setup();
        settle();
        // Registers the listener by hand, then blanks the token so the user looks logged out.
        c.get().registerbMessageReceiver();
        Util.setsp("token", "");
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(Baseactivity.bMESSAGE_RECEIVED_ACTION));
        settle();
        // The receiver must start LoginActivity and finish the current screen.
        assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        // LocalBroadcastManager.sendBroadcast returns false when no receiver matches, which shows
        // that destroy unregistered the listener.
        assertFalse(LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(Baseactivity.bMESSAGE_RECEIVED_ACTION)));
    }

    @Test
    public void passwordLoginOpensMain() throws Exception {
        // createUser returns the user's map; its userid is later compared with the user behind the
        // token the app saved.
        Map<String, String> u = store().createUser("13770000201", "abc123", "李四");
        LoginActivity login = passwordMode();
        type(login, R.id.login_edit_phone, "13770000201");
        type(login, R.id.login_edit_password, "abc123");
        click(login, R.id.login_btn_lg);
        assertEquals("登录成功！", toast());
        assertTrue(login.isFinishing());
        // The saved token must belong to this user in the store, not merely be non-empty.
        assertEquals(u.get("userid"), store().user(Util.getsp("token")).get("userid"));
        assertEquals(MainActivity.class, next().getClass());
        assertEquals(u.get("userid"), Util.getsp("userid"));
    }

    @Test
    public void loginRefusesBadInput() throws Exception {
        store().createUser("13770000301", "abc123", "李四");
        LoginActivity login = passwordMode();
        click(login, R.id.login_btn_lg);
        assertEquals("手机号不能为空！", dialog());
        // Ten digits, one short of a phone number, is refused as malformed.
        type(login, R.id.login_edit_phone, "1377000030");
        click(login, R.id.login_btn_lg);
        assertEquals("手机号不合法，请重新输入！", dialog());
        // Eleven digits that start with 2 are refused too, so the check covers more than length.
        type(login, R.id.login_edit_phone, "23770000301");
        click(login, R.id.login_btn_lg);
        assertEquals("手机号不合法，请重新输入！", dialog());
        type(login, R.id.login_edit_phone, "13770000301");
        click(login, R.id.login_btn_lg);
        assertEquals("密码不能为空！", dialog());
        // A known phone with a wrong password gets a toast; the field checks above came as
        // dialogs.
        type(login, R.id.login_edit_password, "wrong1");
        click(login, R.id.login_btn_lg);
        assertEquals("密码错误，请重新输入！", toast());
        // Changing only the phone, to an unregistered one, gives the not-registered toast.
        type(login, R.id.login_edit_phone, "13770000399");
        click(login, R.id.login_btn_lg);
        assertEquals("此手机号未注册，请换登录手机号或者选择验证码注册", toast());
        assertFalse(login.isFinishing());
        // After all these refusals the screen stays open and no token is saved.
        assertEquals("", Util.getsp("token"));

        // code mode: empty or malformed phone asks for no code; an empty or wrong code logs nobody in
        click(login, R.id.login_text_lgtype);
        // The following checks run in code mode, entered by the second tap on the switch.
        type(login, R.id.login_edit_phone, "");
        click(login, R.id.login_text_getcode);
        assertEquals("手机号不能为空！", dialog());
        type(login, R.id.login_edit_phone, "137700003");
        click(login, R.id.login_text_getcode);
        assertEquals("手机号不合法，请重新输入！", dialog());
        // The get-code label is unchanged, so no countdown started for the malformed phone.
        assertEquals("获取验证码", text(login.getWindow().getDecorView(), R.id.login_text_getcode));
        // The store issued no code for the malformed number.
        assertNull(store().lastCode("137700003"));
        type(login, R.id.login_edit_phone, "13770000301");
        click(login, R.id.login_btn_lg);
        assertEquals("验证码不能为空！", dialog());
        click(login, R.id.login_text_getcode);
        String code = store().lastCode("13770000301");
        // Picks whichever of two fixed six-digit strings differs from the real code, so the typed
        // code is always wrong: a real 111111 gives 222222, and any other code gives 111111.
        type(login, R.id.login_edit_password, code.equals("111111") ? "222222" : "111111");
        click(login, R.id.login_btn_lg);
        assertEquals("验证码错误，请重新输入！", toast());
        assertFalse(login.isFinishing());
        assertEquals("", Util.getsp("token"));
        // A null nextIntent shows that no screen was started.
        assertNull(nextIntent());
    }

    @Test
    public void codeLoginWithCountdown() throws Exception {
        Map<String, String> u = store().createUser("13770000401", "abc123", "王五");
        LoginActivity login = start(LoginActivity.class);
        View root = login.getWindow().getDecorView();
        type(login, R.id.login_edit_phone, "13770000401");
        click(login, R.id.login_text_getcode);
        assertEquals("获取验证码成功！", toast());
        // The get-code button is disabled while the countdown runs.
        assertFalse(root.findViewById(R.id.login_text_getcode).isEnabled());
        // the label counts 59s … 0s, about a second each, then offers to send again
        List<String> want = new ArrayList<>(), seen = new ArrayList<>();
        // The expected labels are 59s down to 0s, sixty of them, then the resend label, 61 in all.
        for (int n = 59; n >= 0; n--) want.add(n + "s");
        want.add("重新发送");
        seen.add(text(root, R.id.login_text_getcode));
        // Samples every 250 ms for 63 s, 252 samples, recording only changes. Each one-second tick
        // adds one entry, so a skipped second or a label that comes back would make seen differ
        // from want.
        for (int ms = 0; ms < 63000; ms += 250) {
            idleFor(250);
            String label = text(root, R.id.login_text_getcode);
            if (!label.equals(seen.get(seen.size() - 1))) seen.add(label);
        }
        assertEquals(want, seen);
        // When the countdown ends the button is enabled again.
        assertTrue(root.findViewById(R.id.login_text_getcode).isEnabled());

        // The last issued code still logs in after the countdown has ended.
        type(login, R.id.login_edit_password, store().lastCode("13770000401"));
        click(login, R.id.login_btn_lg);
        assertEquals("登录成功！", toast());
        assertEquals(u.get("userid"), store().user(Util.getsp("token")).get("userid"));
        assertEquals(MainActivity.class, next().getClass());
    }

    @Test
    public void a3a6_codeSignUpRegisters() throws Exception {
        // An unregistered phone in code mode signs up: a correct code leads to SetPWActivity
        // instead of MainActivity.
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_edit_phone, "13770000501");
        click(login, R.id.login_text_getcode);
        String code = store().lastCode("13770000501");
        type(login, R.id.login_edit_password, code);
        click(login, R.id.login_btn_lg);
        assertTrue(login.isFinishing());
        SetPWActivity set = (SetPWActivity) next();
        assertEquals("设置密码", text(set.getWindow().getDecorView(), R.id.title));
        // The extras mark this as the first password (type "first") and carry the verified code
        // on.
        assertEquals("first", set.getIntent().getStringExtra("type"));
        assertEquals(code, set.getIntent().getStringExtra("code"));
        type(set, R.id.setpw_edit_pw, "langtu2018");
        type(set, R.id.setpw_edit_password, "langtu2018");
        // Matching passwords register the user with that password and log them in; the next screen
        // is InterimActivity.
        click(set, R.id.verify_btn_lg);
        assertTrue(set.isFinishing());
        Map<String, String> u = store().userByPhone("13770000501");
        assertEquals("langtu2018", u.get("password"));
        assertEquals(u.get("userid"), store().user(Util.getsp("token")).get("userid"));
        assertEquals(InterimActivity.class, next().getClass());
    }

    @Test
    public void loginScreenControls() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        View root = login.getWindow().getDecorView();
        EditText pw = login.findViewById(R.id.login_edit_password);
        CheckBox hide = login.findViewById(R.id.login_ckb_pw_show_hide);
        // starts in code mode
        assertEquals("密码登录", text(root, R.id.login_text_lgtype));
        assertEquals(View.VISIBLE, root.findViewById(R.id.login_text_getcode).getVisibility());
        assertEquals(View.GONE, hide.getVisibility());
        assertEquals("输入验证码", pw.getHint().toString());
        assertEquals("", text(root, R.id.textforgetpw));

        // Text typed in code mode must be cleared by the mode switch.
        type(login, R.id.login_edit_password, "123456");
        click(login, R.id.login_text_lgtype);
        assertEquals("验证码登录", text(root, R.id.login_text_lgtype));
        assertEquals(View.GONE, root.findViewById(R.id.login_text_getcode).getVisibility());
        assertEquals(View.VISIBLE, hide.getVisibility());
        assertEquals("输入密码", pw.getHint().toString());
        assertEquals("忘记密码？", text(root, R.id.textforgetpw));
        assertEquals("", pw.getText().toString());
        // Password mode starts masked, and the check box toggles between visible password input
        // and masked input; code mode uses number input.
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT, pw.getInputType());
        hide.performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pw.getInputType());
        hide.performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT, pw.getInputType());
        click(login, R.id.login_text_lgtype);
        assertEquals("密码登录", text(root, R.id.login_text_lgtype));
        assertEquals(InputType.TYPE_CLASS_NUMBER, pw.getInputType());

        // Unticking the agreement box disables the login button, and ticking it again enables it.
        click(login, R.id.login_ckb);
        assertFalse(root.findViewById(R.id.login_btn_lg).isEnabled());
        click(login, R.id.login_ckb);
        assertTrue(root.findViewById(R.id.login_btn_lg).isEnabled());

        click(login, R.id.login_text_xy);
        ProtocolActivity protocol = (ProtocolActivity) next();
        // The agreement screen must load agreement.html under the app's H5 base URL.
        String url = Shadows.shadowOf((WebView) protocol.findViewById(R.id.web_webview)).getLastLoadedUrl();
        assertEquals(app.getURLH5() + "agreement.html", url);
        // Fetches that URL and requires the expected page title, so the page must be reachable
        // when the test runs.
        try (InputStream in = new URL(url).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("<title>用户协议</title>"));
        }
    }

    @Test
    public void forgotPasswordResetsIt() throws Exception {
        store().createUser("13770000601", "abc123", "赵六");
        LoginActivity login = passwordMode();
        // The forgot-password link is used from password mode, where it has text.
        click(login, R.id.textforgetpw);
        VerifyPhoActivity verify = (VerifyPhoActivity) next();
        View root = verify.getWindow().getDecorView();
        type(verify, R.id.verify_edit_phone, "13770000601");
        click(verify, R.id.verify_text_getcode);
        assertEquals("获取验证码成功！", toast());
        // Right after a code is sent, the label reads 59s.
        assertEquals("59s", text(root, R.id.verify_text_getcode));
        String code = store().lastCode("13770000601");
        type(verify, R.id.verify_edit_password, code);
        click(verify, R.id.verify_btn_lg);
        assertTrue(verify.isFinishing());

        // A verified code hands the phone on to SetPWActivity, which is in reset mode here.
        SetPWActivity set = (SetPWActivity) next();
        assertEquals("重置密码", text(set.getWindow().getDecorView(), R.id.title));
        assertEquals("13770000601", set.getIntent().getStringExtra("phone"));
        type(set, R.id.setpw_edit_pw, "newpw2018");
        type(set, R.id.setpw_edit_password, "newpw2018");
        click(set, R.id.verify_btn_lg);
        assertEquals("重置密码成功！", toast());
        assertTrue(set.isFinishing());
        // The store's password for the phone now holds the new one.
        assertEquals("newpw2018", store().userByPhone("13770000601").get("password"));
    }

    @Test
    public void codeChecksRefuseWrongCodes() throws Exception {
        VerifyPhoActivity verify = start(VerifyPhoActivity.class);
        // Asking for a code with an empty phone is refused by a dialog.
        click(verify, R.id.verify_text_getcode);
        assertEquals("手机号不能为空！", dialog());
        // Five digits are malformed, and the same phone check runs on the submit button.
        type(verify, R.id.verify_edit_phone, "12345");
        click(verify, R.id.verify_btn_lg);
        assertEquals("手机号不合法，请重新输入！", dialog());
        type(verify, R.id.verify_edit_phone, "13770000701");
        click(verify, R.id.verify_btn_lg);
        assertEquals("验证码不能为空！", dialog());
        click(verify, R.id.verify_text_getcode);
        String code = store().lastCode("13770000701");
        String wrong = code.equals("111111") ? "222222" : "111111";
        type(verify, R.id.verify_edit_password, wrong);
        click(verify, R.id.verify_btn_lg);
        assertEquals("验证码错误，请重新输入！", toast());
        assertFalse(verify.isFinishing());
        assertNull(nextIntent());

        // a reset with a wrong code (204) changes nothing, nor does a reset of an unregistered phone
        store().createUser("13770000702", "abc123", "孙七");
        // Starts SetPWActivity directly, skipping the verify screen, with a registered phone and a
        // code known to be wrong.
        Bundle b = new Bundle();
        b.putString("phone", "13770000702");
        b.putString("code", wrong);
        SetPWActivity set = start(SetPWActivity.class, b);
        type(set, R.id.setpw_edit_pw, "newpw2018");
        type(set, R.id.setpw_edit_password, "newpw2018");
        click(set, R.id.verify_btn_lg);
        assertEquals("验证码错误，请重新输入！", toast());
        assertFalse(set.isFinishing());
        // The password keeps its original value after the refused reset.
        assertEquals("abc123", store().userByPhone("13770000702").get("password"));
        // Reuses the bundle with the right code, but for a phone that was never registered.
        b.putString("phone", "13770000701");
        b.putString("code", code);
        set = start(SetPWActivity.class, b);
        type(set, R.id.setpw_edit_pw, "newpw2018");
        type(set, R.id.setpw_edit_password, "newpw2018");
        click(set, R.id.verify_btn_lg);
        assertEquals("此手机号未注册，去注册", toast());
        // The reset creates no user for the unregistered phone.
        assertNull(store().userByPhone("13770000701"));
    }

    @Test
    public void passwordRulesAreChecked() throws Exception {
        Bundle b = new Bundle();
        b.putString("phone", "13770000801");
        b.putString("code", "000000");
        SetPWActivity set = start(SetPWActivity.class, b);
        // The expected rule dialog; each bad password below must raise exactly this message.
        String rule = "新密码必须包含字母和数字或符号至少两种，长度为6-20字符。\n如：langtu2018";
        click(set, R.id.verify_btn_lg);
        assertEquals("密码不能为空！", dialog());
        // The bad cases are letters only, digits only, 4 characters (too short) and 21 characters
        // (10 letters, 10 digits and one more letter, over the limit of 20).
        for (String bad : new String[]{"abcdef", "123456", "ab12", "abcdefghij1234567890x"}) {
            type(set, R.id.setpw_edit_pw, bad);
            click(set, R.id.verify_btn_lg);
            assertEquals(bad, rule, dialog());
        }
        // Letters plus an underscore count as two kinds, so the next failure is the empty
        // confirmation.
        type(set, R.id.setpw_edit_pw, "abc_def");
        click(set, R.id.verify_btn_lg);
        assertEquals("确认密码不能为空！", dialog());
        // A confirmation that differs in its last character is refused as a mismatch.
        type(set, R.id.setpw_edit_password, "abc_deg");
        click(set, R.id.verify_btn_lg);
        assertEquals("前后密码不一致！", dialog());

        Map<String, String> u = loginAs("13770000802");
        ChangePwActivity change = start(ChangePwActivity.class);
        // ChangePwActivity checks old password, new password, its rules (with hello2018 as the
        // example), confirmation and match, in that order; only after all of them pass is the
        // wrong old password refused by toast.
        click(change, R.id.verify_btn_lg);
        assertEquals("旧密码不能为空！", dialog());
        type(change, R.id.setpw_edit_oldpassword, "wrong1");
        click(change, R.id.verify_btn_lg);
        assertEquals("新密码不能为空！", dialog());
        type(change, R.id.setpw_edit_pw, "abcdef");
        click(change, R.id.verify_btn_lg);
        assertEquals("新密码必须包含字母和数字或符号至少两种，长度为6-20字符。\n如：hello2018", dialog());
        type(change, R.id.setpw_edit_pw, "hello2018");
        click(change, R.id.verify_btn_lg);
        assertEquals("确认密码不能为空！", dialog());
        type(change, R.id.setpw_edit_password, "hello2019");
        click(change, R.id.verify_btn_lg);
        assertEquals("前后密码不一致！", dialog());
        type(change, R.id.setpw_edit_password, "hello2018");
        click(change, R.id.verify_btn_lg);
        assertEquals("旧密码输入错误！", toast());
        assertFalse(change.isFinishing());
        // The stored password stays abc123, the password the next test successfully uses as the
        // old one for a loginAs user.
        assertEquals("abc123", u.get("password"));
    }

    @Test
    public void interimGoesOnOrLogsOut() throws Exception {
        loginAs("13770000901");
        InterimActivity interim = start(InterimActivity.class);
        // Choosing to go on finishes the screen and starts FistbasicActivity.
        click(interim, R.id.ll_toset);
        assertTrue(interim.isFinishing());
        assertEquals(FistbasicActivity.class.getName(), nextIntent().getComponent().getClassName());

        interim = start(InterimActivity.class);
        // Quitting clears token and userid, saves the installed versionName under VERSION_KEY and
        // opens LoginActivity.
        click(interim, R.id.textquit);
        assertTrue(interim.isFinishing());
        assertEquals("", Util.getsp("token"));
        assertEquals("", Util.getsp("userid"));
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
                Util.getsp("VERSION_KEY"));
        assertEquals(LoginActivity.class, next().getClass());
    }

    @Test
    public void changePasswordByOldOneOrSms() throws Exception {
        Map<String, String> u = loginAs("13770001001");
        // Passes the phone extra, which the SMS path below relies on.
        ChangePwActivity change = start(ChangePwActivity.class, phone("13770001001"));
        type(change, R.id.setpw_edit_oldpassword, "abc123");
        type(change, R.id.setpw_edit_pw, "hello2018");
        type(change, R.id.setpw_edit_password, "hello2018");
        click(change, R.id.verify_btn_lg);
        assertEquals("密码重置成功！", toast());
        assertTrue(change.isFinishing());
        // u reflects the store's later changes, so this reads the new password.
        assertEquals("hello2018", u.get("password"));

        change = start(ChangePwActivity.class, phone("13770001001"));
        // On the SMS path, the code link opens VerfyphoneActivity, which shows the phone with its
        // middle four digits masked.
        click(change, R.id.texttocode);
        VerfyphoneActivity verify = (VerfyphoneActivity) next();
        View root = verify.getWindow().getDecorView();
        assertEquals("137****1001", text(root, R.id.aler_num));
        click(verify, R.id.verify_text_getcode);
        assertEquals("获取验证码成功！", toast());
        assertEquals("59s", text(root, R.id.verify_text_getcode));
        type(verify, R.id.verify_edit_password, store().lastCode("13770001001"));
        click(verify, R.id.verify_btn_lg);
        assertTrue(verify.isFinishing());
        // A verified code leads to SetPWActivity, where success resets the password again.
        SetPWActivity set = (SetPWActivity) next();
        type(set, R.id.setpw_edit_pw, "sms2018x");
        type(set, R.id.setpw_edit_password, "sms2018x");
        click(set, R.id.verify_btn_lg);
        assertEquals("重置密码成功！", toast());
        assertEquals("sms2018x", u.get("password"));
    }

    @Test
    public void changePhoneNumber() throws Exception {
        Map<String, String> u = loginAs("13770001101");
        // Kept to show that the change issues a new token.
        String oldToken = Util.getsp("token");
        AlterphoneActivity alter = start(AlterphoneActivity.class, phone("13770001101"));
        View root = alter.getWindow().getDecorView();
        // The current phone is shown masked, keeping its first three and last four digits.
        assertEquals("137****1101", text(root, R.id.aler_num));
        click(alter, R.id.aler_text_getcode);
        assertEquals("手机号不能为空！", dialog());
        // Ten digits are refused on submit as malformed.
        type(alter, R.id.aler_edit_phone, "1377000110");
        click(alter, R.id.aler_btn);
        assertEquals("手机号不合法，请重新输入！", dialog());
        type(alter, R.id.aler_edit_phone, "13770001102");
        click(alter, R.id.aler_btn);
        assertEquals("验证码不能为空！", dialog());
        click(alter, R.id.aler_text_getcode);
        assertEquals("获取验证码成功！", toast());
        assertEquals("59s", text(root, R.id.aler_text_getcode));
        // The code is issued to the new phone, not the current one.
        String code = store().lastCode("13770001102");
        type(alter, R.id.aler_edit_password, code.equals("111111") ? "222222" : "111111");
        click(alter, R.id.aler_btn);
        assertEquals("验证码错误，请重新输入！", toast());
        // A wrong code leaves the phone unchanged.
        assertEquals("13770001101", u.get("phone"));

        type(alter, R.id.aler_edit_password, code);
        click(alter, R.id.aler_btn);
        assertEquals("修改成功！", toast());
        assertTrue(alter.isFinishing());
        assertEquals("13770001102", u.get("phone"));
        // Success replaces the saved token with a new one that still maps to the same userid.
        assertFalse(oldToken.equals(Util.getsp("token")));
        assertEquals(u.get("userid"), store().user(Util.getsp("token")).get("userid"));
    }
}
