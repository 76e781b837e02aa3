package com.belbezo.android;

public final class R {
    private R() {}

    public static final class anim {
        public static final int spinner = 0x7f01002e;

        private anim() {}
    }

    public static final class drawable {
        public static final int ic_launcher = 0x7f07007a;
        public static final int progress_hud_bg = 0x7f070092;
        public static final int spinner_0 = 0x7f070097;
        public static final int spinner_1 = 0x7f070098;
        public static final int spinner_10 = 0x7f070099;
        public static final int spinner_11 = 0x7f07009a;
        public static final int spinner_2 = 0x7f07009b;
        public static final int spinner_3 = 0x7f07009c;
        public static final int spinner_4 = 0x7f07009d;
        public static final int spinner_5 = 0x7f07009e;
        public static final int spinner_6 = 0x7f07009f;
        public static final int spinner_7 = 0x7f0700a0;
        public static final int spinner_8 = 0x7f0700a1;
        public static final int spinner_9 = 0x7f0700a2;

        private drawable() {}
    }

    public static final class id {
        public static final int message = 0x7f080097;
        public static final int spinnerImageView = 0x7f0800d6;

        private id() {}
    }

    public static final class layout {
        public static final int progress_hud = 0x7f0b0052;

        private layout() {}
    }

    public static final class string {
        public static final int app_name = 0x7f0e002d;
        public static final int simple_indeterminate = 0x7f0e0068;

        private string() {}
    }

    public static final class style {
        public static final int ProgressHUD = 0x7f0f00dd;

        private style() {}
    }
}
