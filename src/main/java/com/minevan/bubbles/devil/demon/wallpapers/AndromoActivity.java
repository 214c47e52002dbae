package com.minevan.bubbles.devil.demon.wallpapers;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;

/**
 * Base activity of the app's screens: sets the content view, the title bar and the Up arrow that
 * leads to the parent screen.
 */
public abstract class AndromoActivity extends Activity {

    /**
     * Decides whether the parent screen of an activity can be opened.
     */
    public static class NavigationHelper {

        /**
         * @param style The style of the Up arrow. Only the framework's arrow is shown.
         * @return Whether the activity names a parent screen whose class can be loaded.
         */
        public boolean isReachable(AndromoActivity activity, String style) {
            return getParentClass(activity) != null;
        }

        /**
         * @return The class of the nearest parent screen, the last entry of the activity's parent
         * class names, or null when it has none or the class is absent.
         */
        static Class<?> getParentClass(AndromoActivity activity) {
            String[] parents = activity.getParentClassNamesArray();
            if (parents == null || parents.length == 0) {
                return null;
            }
            try {
                return Class.forName(parents[parents.length - 1]);
            } catch (ClassNotFoundException e) {
                return null;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!isToolbarEnabled()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        setContentView();

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            Intent parentIntent = new Intent(this, NavigationHelper.getParentClass(this));
            parentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ActivityLauncher.startActivity(this, parentIntent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    /**
     * Called when a delayed ad may be loaded.
     */
    public void onDelayedAdLoad() {
    }

    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();
}
