package com.dalvotor.utils;

public final class R {


    private R() {
    }

    public static final class id {
        public static final int content = 2131034120;
        public static final int icon = 2131034412;
        public static final int info = 2131034415;
        public static final int title = 2131034464;

        private id() {
        }
    }
}
