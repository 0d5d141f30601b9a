package com.wa.sdk.google;

public final class R {
    private R() {}

    public static final class string {
        public static int wa_sdk_gg_permission_get_accounts = 2131821224;
        public static int wa_sdk_gg_permission_need_get_accounts = 2131821225;

        private string() {}
    }
}
