package com.lt.ltrecruit;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.lt.ltrecruit.Utils.Util;

import org.junit.Test;

public class SmokeTest extends AppTestBase {
    @Test
    public void passwordLoginOpensMain() throws Exception {
        store().createUser("13800000001", "abc123", "李四");
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.login_text_lgtype);
        type(login, R.id.login_edit_phone, "13800000001");
        type(login, R.id.login_edit_password, "abc123");
        click(login, R.id.login_btn_lg);
        System.out.println("toast=" + toast() + " token=" + Util.getsp("token"));
        Activity main = next();
        assertEquals(MainActivity.class, main.getClass());
        System.out.println("userid=" + Util.getsp("userid"));
    }
}
