package com.seltarix.lastfurry.UnityAndroidResources;

public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static int google_api_key = 2131820658;
        public static int google_app_id = 2131820659;
        public static int line_channel_id = 2131820671;
        public static int facebook_app_id = 2131820652;
        public static int facebook_client_token = 2131820653;
        public static int fb_login_protocol_scheme = 2131820654;
        public static int elvator_facebook_id = 2131820969;
        public static int elvator_google_client_id = 2131820970;
        public static int elvator_google_id = 2131820971;
        public static int game_services_project_id = 2131820656;
        public static int project_id = 2131820781;
        public static int app_flyers_id = 2131820579;
    }

    public static final class integer {
        private integer() {}
        public static int com_vk_sdk_AppId = 2131361797;
    }

    public static final class drawable {
        private drawable() {}
        public static int notify_icon_big = 2131231022;
        public static int notify_icon_small = 2131231023;
        public static int ic_launcher_round = 2131230924;
    }
}
