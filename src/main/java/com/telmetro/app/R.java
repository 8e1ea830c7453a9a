package com.telmetro.app;

public final class R {

    public static final class color {
        public static int background = 2131099677;
        public static int brand = 2131099682;
        public static int brand_blue = 2131099683;
        public static int brand_dark = 2131099684;
        public static int brand_orange = 2131099685;

        private color() {
        }
    }

    public static final class drawable {
        public static int app_logo = 2131230803;
        public static int ic_google = 2131230920;
        public static int ic_launcher_background = 2131230921;
        public static int ic_stat_call = 2131230925;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131820574;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_TelmeTro = 2131886388;

        private style() {
        }
    }

    public static final class xml {
        public static int file_paths = 2132017153;
        public static int network_security_config = 2132017156;

        private xml() {
        }
    }

    private R() {
    }
}
