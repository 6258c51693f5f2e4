/*
 * Static regex checks on user input; String.matches tests the whole string, so no text may
 * surround a match.
 */
package com.lt.ltrecruit.Utils;

/**
 * Input checks.
 */
public class RegularUtil {

    // 11 位手机号，1 开头
    public static boolean isMobile(String str) {
        return str.matches("1[0-9]{10}");
    }

    public static boolean isemail(String str) {
        return str.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
    }

    // 纯数字且在 int 范围内
    public static boolean is_num(String str) {
        if (!str.matches("[0-9]+")) {
            return false;
        }
        try {
            // Digits alone pass the regex, so this catches overflow: "2147483648" returns false.
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
