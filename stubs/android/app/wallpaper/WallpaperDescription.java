// Stand-in, on the test classpath only: Robolectric 4.18.1's wallpaper shadow names this class,
// which Android SDK 35 lacks, so without it the first WallpaperManager call fails. It is empty.
package android.app.wallpaper;

/**
 * Unlike Android's Parcelable class, this one declares no members.
 */
public class WallpaperDescription {
}
