package com.misarel.hei.channel.catappult;

/**
 * HE相关基座的控制R文件
 */
public final class R {
    private R() {
        // Private constructor to prevent instantiation
    }
    public static final class attr {
        private attr() {
            // Private constructor to prevent instantiation
        }
        public static int SpinKitViewStyle = 0x7f030002;
    }

    public static final class id {
        private id() {
            // Private constructor to prevent instantiation
        }
        public static int he_view_loading = 0x7f09016b;
    }

    public static final class layout {
        private layout() {
            // Private constructor to prevent instantiation
        }
        public static int misarel_view_loading = 0x7f0c003b;
    }

    public static final class string {
        private string() {
            // Private constructor to prevent instantiation
        }
        public static int app_id = 0x7f10003b;
        public static int default_notification_channel_id = 0x7f100078;
        public static int he_order_check_msg = 0x7f1000e1;
    }

    public static final class style {
        private style() {
            // Private constructor to prevent instantiation
        }
        public static int SpinKitView = 0x7f110103;
    }
}
