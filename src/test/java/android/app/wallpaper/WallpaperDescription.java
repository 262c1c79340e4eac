/*
 * Host part, tests only: Robolectric 4.18's ShadowWallpaperManager names this Android 16 class in
 * its method signatures, and the SDK 35 runtime lacks it, so WallpaperManager cannot even be
 * initialised (NoClassDefFoundError) without a class of this name. Nothing calls it on SDK 35.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
