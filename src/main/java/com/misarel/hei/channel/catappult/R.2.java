package com.misarel.hei.channel.catappult;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static int SpinKitViewStyle = 0x7f030002;
    }

    public static final class id {
        private id() {}

        public static int he_view_loading = 0x7f080162;
    }

    public static final class layout {
        private layout() {}

        public static int misarel_view_loading = 0x7f0b0038;
    }

    public static final class string {
        private string() {}

        public static int app_id = 0x7f0f0036;
        public static int default_notification_channel_id = 0x7f0f0067;
        public static int he_order_check_msg = 0x7f0f00b2;
    }

    public static final class style {
        private style() {}

        public static int SpinKitView = 0x7f100102;
    }
}
