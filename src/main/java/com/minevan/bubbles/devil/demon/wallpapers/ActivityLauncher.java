/*
 * Starts an activity by handing the intent straight to the given activity's startActivity, keeping
 * no state of its own.
 */
package com.minevan.bubbles.devil.demon.wallpapers;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's screens.
 */
public final class ActivityLauncher {

    private ActivityLauncher() {
    }

    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
