package cn.britevia.frostflare;

public final class R {

    private R() {}

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131230720;
    }

    public static final class xml {
        private xml() {}
        public static int file_provider_paths = 2131492864;
    }

    public static final class style {
        private style() {}
        public static int Theme_Frostflare = 2131361802;
    }

    public static final class color {
        private color() {}
        public static int ff_bg = 2130837508;
    }
}
