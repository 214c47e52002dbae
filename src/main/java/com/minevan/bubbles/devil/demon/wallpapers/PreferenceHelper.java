package com.minevan.bubbles.devil.demon.wallpapers;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Reads the app's look settings.
 */
public final class PreferenceHelper {

    private PreferenceHelper() {
    }

    /**
     * @return The accent colour of the context's theme.
     */
    public static int getAccentColor(Context context) {
        TypedArray attrs = context.obtainStyledAttributes(new int[] { android.R.attr.colorAccent });
        int color = attrs.getColor(0, 0);
        attrs.recycle();
        return color;
    }
}
