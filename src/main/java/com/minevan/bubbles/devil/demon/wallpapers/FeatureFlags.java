package com.minevan.bubbles.devil.demon.wallpapers;

/**
 * Switches for the app's optional features.
 */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    /**
     * @return Whether setting a photo as the wallpaper is turned off. It is on.
     */
    public static boolean isWallpaperDisabled() {
        return false;
    }
}
