/*
 * Stand-in for the ad network's banner loader, which is not rebuilt here: it shows no ad and
 * leaves the banner's layout empty.
 */
package com.minevan.bubbles.devil.demon.wallpapers;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdHelper {

    private AdHelper() {
    }

    public static void loadBanner(Activity activity, LinearLayout adLayout) {
    }
}
