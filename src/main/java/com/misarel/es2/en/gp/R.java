package com.misarel.es2.en.gp;

public final class R {
    private R() {}

    public static final class mipmap {
        private mipmap() {}

        public static int app_icon = 0x7f0c0000;
        public static int app_icon_round = 0x7f0c0001;
        public static int ic_launcher_background = 0x7f0c0002;
        public static int ic_launcher_foreground = 0x7f0c0003;
    }

    public static final class string {
        private string() {}

        public static int app_id = 0x7f0f0036;
        public static int app_name = 0x7f0f0037;
        public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f0f003c;
        public static int default_web_client_id = 0x7f0f0068;
        public static int facebook_app_id = 0x7f0f006b;
        public static int facebook_client_token = 0x7f0f006c;
        public static int fb_login_protocol_scheme = 0x7f0f0070;
        public static int game_services_project_id = 0x7f0f0072;
        public static int game_view_content_description = 0x7f0f0073;
        public static int gcm_defaultSenderId = 0x7f0f0074;
        public static int google_api_key = 0x7f0f0075;
        public static int google_app_id = 0x7f0f0076;
        public static int google_crash_reporting_api_key = 0x7f0f0077;
        public static int google_storage_bucket = 0x7f0f0078;
        public static int project_id = 0x7f0f00ef;
        public static int server_client_id = 0x7f0f00f1;
    }

    public static final class xml {
        private xml() {}

        public static int net_security_config = 0x7f120006;
    }
}
