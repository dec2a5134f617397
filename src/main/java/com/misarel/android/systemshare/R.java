package com.misarel.android.systemshare;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static int hei_share_failed = 0x7f0f00d8;
        public static int hei_uninstalled_facebook = 0x7f0f00d9;
        public static int hei_uninstalled_instagram = 0x7f0f00da;
        public static int hei_uninstalled_linkedin = 0x7f0f00db;
        public static int hei_uninstalled_messager = 0x7f0f00dc;
        public static int hei_uninstalled_qq = 0x7f0f00dd;
        public static int hei_uninstalled_qzone = 0x7f0f00de;
        public static int hei_uninstalled_sina = 0x7f0f00df;
        public static int hei_uninstalled_twitter = 0x7f0f00e0;
        public static int hei_uninstalled_wechat = 0x7f0f00e1;
        public static int hei_uninstalled_whatsapp = 0x7f0f00e2;
        public static int hei_unsupport_alipay = 0x7f0f00e3;
        public static int hei_unsupport_qzone = 0x7f0f00e4;
        public static int hei_unsupport_tiktok = 0x7f0f00e5;
    }

    public static final class xml {
        private xml() {}

        public static int share_file_paths = 0x7f120009;
    }
}
