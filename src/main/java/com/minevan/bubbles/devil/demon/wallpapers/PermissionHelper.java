package com.minevan.bubbles.devil.demon.wallpapers;

import android.app.Activity;

/**
 * Decides how a wallpaper is handed over when it cannot simply be set.
 */
public final class PermissionHelper {

    private PermissionHelper() {
    }

    /**
     * @return Whether the "set as" chooser is preferred over setting the wallpaper directly on old
     * versions. The direct path is used.
     */
    public static boolean isChooserPreferred() {
        return false;
    }

    /**
     * @return Whether a fallback screen is offered when no app handles the "set as" chooser. The app
     * has none, so the wallpaper is set directly.
     */
    public static boolean hasFallback() {
        return false;
    }

    /**
     * Opens the fallback screen. The app has none, see {@link #hasFallback()}.
     */
    public static void openFallback(Activity activity) {
    }
}
