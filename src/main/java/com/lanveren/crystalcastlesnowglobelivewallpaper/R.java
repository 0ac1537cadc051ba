package com.lanveren.crystalcastlesnowglobelivewallpaper;

public final class R {
	private R() {}

	public static final class drawable {
		public static int app_icon=0x7f050003;
		public static int bg_crystal_castle_globe=0x7f050004;
		public static int particle_snow=0x7f05002f;
		private drawable() {}
	}

	public static final class string {
		public static int app_description=0x7f070001;
		public static int app_name=0x7f070002;
		public static int settings_title=0x7f070035;
		public static int wallpaper_description=0x7f070037;
		public static int wallpaper_name=0x7f070038;
		private string() {}
	}

	public static final class style {
		/**  Application theme. */
		public static int AppTheme=0x7f080000;
		private style() {}
	}

	public static final class xml {
		public static int snow_globe_wallpaper=0x7f0a0001;
		private xml() {}
	}

}
