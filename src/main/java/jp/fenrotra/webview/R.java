package jp.fenrotra.webview;

public final class R {

    private R() {}

    public static final class id {

        private id() {}

        public static final int my_frame = 0x7f040008;
        public static final int none = 0x7f040009;
        public static final int webview1 = 0x7f04000c;

    }

    public static final class integer {

        private integer() {}
        public static final int google_play_services_version = 0x7f050000;

    }

    public static final class layout {

        private layout() {}
        public static final int webview = 0x7f060001;

    }

    public static final class string {

        private string() {}
        public static final int common_google_play_services_enable_button = 0x7f080001;
        public static final int common_google_play_services_enable_text = 0x7f080002;
        public static final int common_google_play_services_enable_title = 0x7f080003;
        public static final int common_google_play_services_install_button = 0x7f080004;
        public static final int common_google_play_services_install_title = 0x7f080006;
        public static final int common_google_play_services_notification_ticker = 0x7f080008;
        public static final int common_google_play_services_unknown_issue = 0x7f080009;
        public static final int common_google_play_services_unsupported_text = 0x7f08000a;
        public static final int common_google_play_services_update_button = 0x7f08000b;
        public static final int common_google_play_services_update_text = 0x7f08000c;
        public static final int common_google_play_services_update_title = 0x7f08000d;
        public static final int common_signin_button_text = 0x7f080011;
        public static final int common_signin_button_text_long = 0x7f080012;

    }
}
