package com.misarel.hei.base.ops;

/**
 * 字符串
 */
public final class R {
    private R() {
        // Private constructor to prevent instantiation
    }
    public static final class string {
        private string() {
            // Private constructor to prevent instantiation
        }
        public static int he_order_check_msg = 0x7f1000e1;
    }
}
