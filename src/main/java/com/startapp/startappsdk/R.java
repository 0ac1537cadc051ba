package com.startapp.startappsdk;

public final class R {
	private R() {}

	public static final class drawable {
		public static int io_start_info = 0x7f050020;
		private drawable() {}
	}

	public static final class id {
		public static int io_start_banner_description = 0x7f060038;
		public static int io_start_banner_download = 0x7f060039;
		public static int io_start_banner_photo = 0x7f06003a;
		public static int io_start_banner_rating = 0x7f06003b;
		public static int io_start_banner_title = 0x7f06003c;
		public static int io_start_fullscreen_info = 0x7f06003d;
		public static int io_start_fullscreen_main = 0x7f06003e;
		public static int io_start_list3d_close = 0x7f06003f;
		public static int io_start_list3d_description = 0x7f060040;
		public static int io_start_list3d_download = 0x7f060041;
		public static int io_start_list3d_photo = 0x7f060042;
		public static int io_start_list3d_rating = 0x7f060043;
		public static int io_start_list3d_title = 0x7f060044;
		public static int io_start_navigation_bar = 0x7f060045;
		public static int io_start_navigation_bar_back = 0x7f060046;
		public static int io_start_navigation_bar_close = 0x7f060047;
		public static int io_start_navigation_bar_external = 0x7f060048;
		public static int io_start_navigation_bar_forward = 0x7f060049;
		public static int io_start_navigation_bar_progress = 0x7f06004a;
		public static int io_start_navigation_bar_title = 0x7f06004b;
		public static int io_start_navigation_bar_title_url = 0x7f06004c;
		public static int io_start_video_main = 0x7f06004d;
		public static int io_start_video_view = 0x7f06004e;
		private id() {}
	}

}
