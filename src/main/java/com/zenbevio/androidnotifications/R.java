package com.zenbevio.androidnotifications;

public final class R {

    private R() {
    }

    public static final class drawable {

        private drawable() {
        }

        public static int cn_large = 2131165279;

        public static int en_large = 2131165333;

        public static int icon_0 = 2131165419;

        public static int icon_1 = 2131165420;

        public static int kr_large = 2131165427;

        public static int tw_large = 2131165575;
    }
}
