/*
 * Checks strings against the mainland China mobile-number format and the 18-digit ID-card format.
 * The ID check adds a weighted checksum test on top of the regex match.
 */
package com.misarel.hei.android.utils;

import java.util.regex.Pattern;

public class RegexUtils {
    /**
     * 中国大陆手机号：1开头的11位数字，第二位3-9
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * 18位身份证号：6位地区码 + 8位出生日期 + 3位顺序码 + 校验位
     */
    private static final Pattern ID_CARD = Pattern.compile("^[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[0-9Xx]$");
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] ID_CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static boolean isMobile(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    /**
     * 校验18位身份证号的格式与校验位
     */
    public static boolean checkIdCard(String idCard) {
        // The regex guarantees that the first 17 characters are digits, so subtracting '0' below
        // gives a value from 0 to 9 for each.
        if (idCard == null || !ID_CARD.matcher(idCard).matches()) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // The weighted sum modulo 11 indexes the expected last character. For example, a sum of 24
        // leaves remainder 2 and expects 'X'. toUpperCase lets a lowercase 'x' pass too.
        return Character.toUpperCase(idCard.charAt(17)) == ID_CHECK_CODES[sum % 11];
    }
}
