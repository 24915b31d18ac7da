package com.norlaren.hispeech.asr;

public final class R {
    private R() {} //Do not allow instantiation

    public static final class string {
        private string() {}
        public static final int app_name = 2131755115;
    }
}
