package com.wellebex.filepdfgmu;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131689561;

        private string() {
        }
    }

    public static final class style {
        public static final int theme_dialog_alert = 2131755671;
        public static final int csDialog = 2131755602;

        private style() {
        }
    }

    public static final class layout {
        public static final int reader_file = 2131493272;
        public static final int window_layout_file = 2131493356;

        private layout() {
        }
    }

    public static final class id {
        public static final int linearBtm = 2131297373;
        public static final int linearPage = 2131297393;
        public static final int linearTop = 2131297394;
        public static final int totalPage = 2131298429;
        public static final int currentPage = 2131296702;
        public static final int pdf_view = 2131297840;
        public static final int agreetext = 2131296402;
        public static final int web_view = 2131298645;

        private id() {
        }
        public static final int tv_info = 2131298504;

    }

    public static final class drawable {
        public static final int shape_loading_bg = 2131231698;
        public static final int scroll_handle_left = 2131231668;
        public static final int shape_corner = 2131231693;
        public static final int custom_progress_draw = 2131231016;
        public static final int scrollbar_corner = 2131231670;
        public static final int scroll_handle_top = 2131231669;
        public static final int circular = 2131230989;

        private drawable() {
        }
    }

    public static final class color {
        public static final int title_color = 2131100355;
        public static final int button_disabled_color = 2131099960;
        public static final int button_selected_color = 2131099963;
        public static final int transparent = 2131100382;

        private color() {
        }
    }
}
