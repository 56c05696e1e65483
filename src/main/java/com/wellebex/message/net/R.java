package com.wellebex.message.net;

public final class R {
    private R() {
    }

    public static final class string {

        public static final int app_name = 2131689561;
        private string() {
        }
    }
}
