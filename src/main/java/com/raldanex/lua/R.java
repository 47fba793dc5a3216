package com.raldanex.lua;

public final class R {
    public static final class drawable {
        public static final int icon=0x7f010000;

        private drawable() {
        }
    }
    public static final class string {
        public static final int app_name=0x7f020000;
		public static final int invalid_token=0x7f020001;

        private string() {
        }
    }
	private R() {
	}
}
