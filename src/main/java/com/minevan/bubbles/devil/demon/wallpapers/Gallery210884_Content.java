/*
 * Shows one photo full width, chosen by the index_position extra of the starting intent and looked
 * up in the Gallery210884_photo_files array under the Gallery210884/gallery_0/ asset folder. The
 * shared ImageLoader returns the drawable at once when it already holds it. Otherwise it decodes
 * the image on its worker thread, and ImageLoadCallback sets the drawable only if the view's tag
 * still names this path. AndromoActivity uses getParentClassNamesArray and isParentReachable to
 * show the Up arrow and to open the parent screen.
 */
package com.minevan.bubbles.devil.demon.wallpapers;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows one photo of the index, full width.
 */
public class Gallery210884_Content extends AndromoActivity {

    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery210884_activity_title);

        ImageView photoView = findViewById(R.id.photo);
        // Without the extra, position 0 is used, so the first photo shows. A position at or past
        // the array's length throws ArrayIndexOutOfBoundsException.
        int position = getIntent().getIntExtra("index_position", 0);
        String[] photoFiles = getResources().getStringArray(R.array.Gallery210884_photo_files);
        String photoName = "Gallery210884/gallery_0/" + photoFiles[position];

        // The tag records which photo the view is waiting for, as in the grid.
        photoView.setTag(photoName);
        BitmapDrawable result = ImageLoader.getInstance(this).loadDrawable(photoName,
                new ImageLoadCallback(photoView, photoName));
        if (result != null) {
            photoView.setImageDrawable(result);
            // A cache hit queues no callback, so the tag is cleared here to mark the view as no
            // longer waiting.
            photoView.setTag(null);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery210884_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Content";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_001_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // The style argument does not change the result: the Up arrow depends only on whether the
        // last class name in activity_001_classes can be loaded.
        return Gallery210884_Content.navigationHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_content_main);
    }
}
