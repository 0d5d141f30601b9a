package com.quaririo.loap;

public final class R {
    private R() {}

    public static final class color {
        public static int black = 2131034163;
        public static int colorAccent = 2131034183;
        public static int colorPrimary = 2131034184;
        public static int colorPrimaryDark = 2131034185;
        public static int color_wa_push_notification = 2131034186;
        public static int dark_gray = 2131034215;
        public static int ic_stat_color = 2131034313;
        public static int transparent_background = 2131035025;
        public static int white = 2131035071;

        private color() {}
    }

    public static final class drawable {
        public static int bg2 = 2131165399;
        public static int gamewarn = 2131165487;
        public static int ic_launcher_background = 2131165502;
        public static int ic_launcher_foreground = 2131165503;
        public static int loginbtn = 2131165522;

        private drawable() {}
    }

    public static final class id {
        public static int btnLogin = 2131231060;
        public static int loginoutView = 2131231456;
        public static int mBackBtn = 2131231460;
        public static int mTitleTxt = 2131231461;
        public static int mWebContent = 2131231462;
        public static int rl_splash = 2131231614;

        private id() {}
    }

    public static final class layout {
        public static int activity_game_main = 2131427356;
        public static int activity_splash = 2131427357;
        public static int activity_web_view2 = 2131427359;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623949;
        public static int ic_launcher2 = 2131623950;
        public static int ic_launcher_background = 2131623951;
        public static int ic_launcher_foreground = 2131623952;
        public static int ic_launcher_round = 2131623953;
        public static int ic_launcher_round_round = 2131623954;

        private mipmap() {}
    }

    public static final class string {
        public static int app_ad_load_fail = 2131820682;
        public static int app_cancle = 2131820683;
        public static int app_config_load_error = 2131820684;
        public static int app_delete_success = 2131820685;
        public static int app_exit = 2131820686;
        public static int app_exit_sure = 2131820687;
        public static int app_login = 2131820688;
        public static int app_login_faild = 2131820689;
        public static int app_loginout_cancle = 2131820690;
        public static int app_loginout_success = 2131820691;
        public static int app_loginout_sure = 2131820692;
        public static int app_name = 2131820693;
        public static int app_pay_cancle = 2131820694;
        public static int app_pay_fail = 2131820695;
        public static int app_pay_init_error = 2131820696;
        public static int app_pay_success = 2131820697;
        public static int app_permission_notify = 2131820698;
        public static int app_permission_notify1 = 2131820699;
        public static int app_relogin = 2131820700;
        public static int app_restart = 2131820701;
        public static int app_sdk_init_error = 2131820702;
        public static int app_shop_comment_later = 2131820703;
        public static int app_shop_comment_msg = 2131820704;
        public static int app_shop_comment_now = 2131820705;
        public static int app_sure = 2131820706;
        public static int app_tip = 2131820707;
        public static int default_web_client_id = 2131820775;
        public static int facebook_app_id = 2131820965;
        public static int facebook_client_token = 2131820966;
        public static int fb_login_protocol_scheme = 2131820970;
        public static int gcm_defaultSenderId = 2131820972;
        public static int google_api_key = 2131820973;
        public static int google_app_id = 2131820974;
        public static int google_base64EncodedPublicKey = 2131820975;
        public static int google_crash_reporting_api_key = 2131820976;
        public static int google_server_client_id = 2131820977;
        public static int google_storage_bucket = 2131820978;
        public static int project_id = 2131821121;
        public static int wa_custom_tab_scheme = 2131821155;

        private string() {}
    }

    public static final class style {
        public static int ActivityTheme = 2131886085;

        private style() {}
    }

    public static final class xml {
        public static int network_security_config = 2132017159;

        private xml() {}
    }
}
