// Test-host shim, not app code: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36
// class, which the SDK 35 android-all lacks, so WallpaperManager fails to load without it.
package android.app.wallpaper

class WallpaperDescription
