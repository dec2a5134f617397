package com.misarel.hei.base.utils;

/**
 * util模块的资源id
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
        public static int clear_drawable = 0x7f0300a2;
        public static int clear_size = 0x7f0300a3;
        public static int he_code_et_background = 0x7f03016d;
        public static int he_code_et_cursor_color = 0x7f03016e;
        public static int he_code_et_cursor_height = 0x7f03016f;
        public static int he_code_et_cursor_width = 0x7f030170;
        public static int he_code_et_foucs_background = 0x7f030171;
        public static int he_code_et_height = 0x7f030172;
        public static int he_code_et_inputType = 0x7f030173;
        public static int he_code_et_number = 0x7f030174;
        public static int he_code_et_spacing = 0x7f030175;
        public static int he_code_et_text_color = 0x7f030176;
        public static int he_code_et_text_size = 0x7f030177;
        public static int he_code_et_underline_default_color = 0x7f030178;
        public static int he_code_et_underline_focus_color = 0x7f030179;
        public static int he_code_et_underline_height = 0x7f03017a;
        public static int he_code_et_underline_show = 0x7f03017b;
        public static int he_code_et_width = 0x7f03017c;
        public static int left_drawable = 0x7f0301fc;
        public static int left_size = 0x7f0301fd;
    }

    public static final class drawable {
        private drawable() {
            // Private constructor to prevent instantiation
        }
        public static int he_et_svg_ic_clear_12dp = 0x7f0700c0;
        public static int he_vciv_paste_bg = 0x7f0700d8;
        public static int he_web_pay_arrow_close = 0x7f0700d9;
        public static int he_web_pay_arrow_return = 0x7f0700da;
        public static int he_web_pay_wifi = 0x7f0700db;
    }

    public static final class id {
        private id() {
            // Private constructor to prevent instantiation
        }
        public static int btn_back = 0x7f090071;
        public static int btn_close = 0x7f090072;
        public static int he_iv = 0x7f090107;
        public static int he_rel_error = 0x7f090157;
        public static int he_view_loading = 0x7f09016b;
        public static int layout_header = 0x7f090190;
        public static int number = 0x7f0901b6;
        public static int numberPassword = 0x7f0901b7;
        public static int progress_bar = 0x7f0901cd;
        public static int root_layout = 0x7f0901d9;
        public static int text = 0x7f090228;
        public static int textPassword = 0x7f09022a;
        public static int tv_title = 0x7f090248;
        public static int webview = 0x7f09028a;
    }

    public static final class layout {
        private layout() {
            // Private constructor to prevent instantiation
        }
        public static int activity_safe_web = 0x7f0c001f;
        public static int misarel_view_loading = 0x7f0c003b;
    }

    public static final class style {
        private style() {
            // Private constructor to prevent instantiation
        }
        public static int HeWebTransparentTheme = 0x7f1100d1;
        public static int SpinKitView = 0x7f110103;
    }

    public static final class styleable {
        private styleable() {
            // Private constructor to prevent instantiation
        }
        public static int HeClearEditText_clear_drawable = 0x00000000;
        public static int HeClearEditText_clear_size = 0x00000001;
        public static int HeClearEditText_left_drawable = 0x00000002;
        public static int HeClearEditText_left_size = 0x00000003;
        public static int HeCodeInputView_he_code_et_background = 0x00000000;
        public static int HeCodeInputView_he_code_et_cursor_color = 0x00000001;
        public static int HeCodeInputView_he_code_et_cursor_height = 0x00000002;
        public static int HeCodeInputView_he_code_et_cursor_width = 0x00000003;
        public static int HeCodeInputView_he_code_et_foucs_background = 0x00000004;
        public static int HeCodeInputView_he_code_et_height = 0x00000005;
        public static int HeCodeInputView_he_code_et_inputType = 0x00000006;
        public static int HeCodeInputView_he_code_et_number = 0x00000007;
        public static int HeCodeInputView_he_code_et_spacing = 0x00000008;
        public static int HeCodeInputView_he_code_et_text_color = 0x00000009;
        public static int HeCodeInputView_he_code_et_text_size = 0x0000000a;
        public static int HeCodeInputView_he_code_et_underline_default_color = 0x0000000b;
        public static int HeCodeInputView_he_code_et_underline_focus_color = 0x0000000c;
        public static int HeCodeInputView_he_code_et_underline_height = 0x0000000d;
        public static int HeCodeInputView_he_code_et_underline_show = 0x0000000e;
        public static int HeCodeInputView_he_code_et_width = 0x0000000f;
        public static int[] HeClearEditText = {
            0x7f0300a2, 0x7f0300a3, 0x7f0301fc, 0x7f0301fd
        };
        public static int[] HeCodeInputView = {
            0x7f03016d, 0x7f03016e, 0x7f03016f, 0x7f030170,
            0x7f030171, 0x7f030172, 0x7f030173, 0x7f030174,
            0x7f030175, 0x7f030176, 0x7f030177, 0x7f030178,
            0x7f030179, 0x7f03017a, 0x7f03017b, 0x7f03017c
        };
    }
}
