/*
 * Robolectric tests that drive the gallery grid and the photo screen the way a user would. Each
 * test starts a fresh Gallery210884 in launch and reaches the thumbnails through the recycler's
 * children, so one position indexes both the grid and the photo_files array. Image checks wait for
 * ImageLoader's background decode through waitFor, then compare one pixel with the same asset
 * decoded directly. Long-press tests go through longPressAndChoose, then inspect what the screen
 * started, requested or saved. The WallpaperService shadow captures the bytes handed to the
 * device's wallpaper.
 */
package com.minevan.bubbles.devil.demon.wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Gallery210884Test {

    /**
     * Asset folder shared by thumbnails and full photos; every array entry is resolved relative to
     * it, as Gallery210884_Content does.
     */
    private static final String FOLDER = "Gallery210884/gallery_0/";

    private Application app;

    private Gallery210884 gallery;

    private RecyclerView recycler;

    @Before
    public void launch() {
        app = RuntimeEnvironment.getApplication();
        // setup runs create, start and resume, so the grid is laid out and its image loads are
        // queued before each test body runs.
        gallery = Robolectric.buildActivity(Gallery210884.class).setup().get();
        recycler = gallery.findViewById(R.id.recycler);
    }

    // Launch: the title and one thumbnail per index entry, each from its asset.

    @Test
    public void launchShowsTitleAndGridOfThumbnailsFromTheAssets() throws Exception {
        assertEquals(app.getString(R.string.Gallery210884_activity_title), gallery.getTitle());
        String[] thumbs = app.getResources().getStringArray(R.array.Gallery210884_photo_index_files);
        // getChildCount counts only the children the RecyclerView has laid out, so this expects
        // every index entry to be laid out at once.
        assertEquals(thumbs.length, recycler.getChildCount());
        for (int i = 0; i < thumbs.length; i++) {
            ImageView thumbnail = recycler.getChildAt(i).findViewById(R.id.thumbnail);
            assertEquals(assetColor(FOLDER + thumbs[i]), shownColor(thumbnail));
            // A null tag means the drawable was applied, either at once from the cache or later by
            // the callback.
            assertNull(thumbnail.getTag());
        }
        // The grid screen is expected to show no Up arrow, unlike the photo screen below.
        assertFalse(hasUpArrow(gallery.getActionBar()));
    }

    @Test
    public void aLoadedImageShowsOnlyWhileTheViewStillWaitsForIt() throws Exception {
        BitmapDrawable loaded;
        try (InputStream in = app.getAssets().open(FOLDER + "thumb_1.jpg")) {
            loaded = new BitmapDrawable(app.getResources(), BitmapFactory.decodeStream(in));
        }
        ImageView view = new ImageView(gallery);
        view.setTag(FOLDER + "thumb_2.jpg");
        // The callback's path differs from the view's tag, so the view is left untouched: it gets
        // no drawable and keeps its tag.
        new ImageLoadCallback(view, FOLDER + "thumb_1.jpg").imageLoaded(loaded);
        assertNull(view.getDrawable());
        assertEquals(FOLDER + "thumb_2.jpg", view.getTag());

        // Now the path matches, so the drawable is set and the tag is cleared.
        new ImageLoadCallback(view, FOLDER + "thumb_2.jpg").imageLoaded(loaded);
        assertSame(loaded, view.getDrawable());
        assertNull(view.getTag());
    }

    // Tap: the viewer shows the tapped photo, and Up leads back to the grid.

    @Test
    public void tapOpensTheTappedPhotoAndUpReturnsToTheGrid() throws Exception {
        String[] photos = app.getResources().getStringArray(R.array.Gallery210884_photo_files);
        // Needs at least three laid-out thumbnails; the tapped position should reach the photo
        // screen as its index.
        for (int position : new int[] { 1, 2 }) {
            recycler.getChildAt(position).performClick();
            Intent opened = shadowOf(gallery).getNextStartedActivity();
            assertEquals(Gallery210884_Content.class.getName(), opened.getComponent().getClassName());

            // Reusing the started intent lets the photo screen read the position extra that the
            // grid put in it.
            Gallery210884_Content content =
                    Robolectric.buildActivity(Gallery210884_Content.class, opened).setup().get();
            assertEquals(assetColor(FOLDER + photos[position]), shownColor(content.findViewById(R.id.photo)));
            assertTrue(hasUpArrow(content.getActionBar()));

            // AndromoActivity handles Home by starting the last class in activity_001_classes with
            // FLAG_ACTIVITY_CLEAR_TOP and then finishing, so that list must end with the grid's
            // class.
            shadowOf(content).clickMenuItem(android.R.id.home);
            assertEquals(Gallery210884.class.getName(),
                    shadowOf(content).getNextStartedActivity().getComponent().getClassName());
            assertTrue(content.isFinishing());
        }
    }

    // Long press, set as wallpaper.

    @Test
    public void setAsWallpaperSavesACopyAndOffersItToSetAs() throws Exception {
        // Granting storage access up front lets the save run without the permission flow that is
        // tested further down.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File folder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Devil & Demon Wallpapers");
        String[] photos = app.getResources().getStringArray(R.array.Gallery210884_photo_files);
        // The second save is expected under a new name rather than overwriting the first file.
        String[] names = { "wallpaper.jpg", "wallpaper1.jpg" };
        for (int i = 0; i < 2; i++) {
            longPressAndChoose(i + 1, R.string.photo_context_menu_wallpaper);

            File saved = new File(folder, names[i]);
            assertArrayEquals(assetBytes(FOLDER + photos[i + 1]), Files.readAllBytes(saved.toPath()));
            Intent chooser = shadowOf(gallery).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
            // The media Uri of the i-th save is expected to end in i + 1, the id the test's
            // content resolver gives that insert.
            assertEquals("content://media/external/images/media/" + (i + 1), attach.getData().toString());
            // Each save adds one media row whose _data column holds the saved file's path, so row
            // i belongs to save i.
            assertEquals(saved.getAbsolutePath(), shadowOf(app.getContentResolver())
                    .getInsertStatements().get(i).getContentValues().get("_data"));
        }
    }

    /**
     * The device's wallpaper service: Robolectric's own shadow of it fails to load on SDK 35.
     */
    @Implements(WallpaperManager.class)
    public static class WallpaperService {

        /**
         * Static so the test can read what the shadow received; only the test that installs this
         * shadow reads it.
         */
        static byte[] wallpaper;

        @Implementation
        protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which)
                throws IOException {
            wallpaper = data.readAllBytes();
            // Returns a nonzero wallpaper id after keeping the bytes for comparison.
            return 1;
        }
    }

    @Test
    @Config(shadows = WallpaperService.class)
    public void withoutAChooserTheWallpaperIsSetAndToastedOnceForThisScreensChange() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent changed = new Intent(Intent.ACTION_WALLPAPER_CHANGED);
        // A change broadcast that arrives before this screen sets anything must not show a toast.
        app.sendBroadcast(changed);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());

        // With activity checks on, starting an intent that no installed activity resolves throws,
        // so the chooser fails and the wallpaper is expected to be set directly.
        shadowOf(app).checkActivities(true);
        longPressAndChoose(0, R.string.photo_context_menu_wallpaper);
        assertNull(shadowOf(gallery).getNextStartedActivity());
        String[] photos = app.getResources().getStringArray(R.array.Gallery210884_photo_files);
        assertArrayEquals(assetBytes(FOLDER + photos[0]), WallpaperService.wallpaper);
        // Two change broadcasts after a single set must still produce only one success toast.
        app.sendBroadcast(changed);
        app.sendBroadcast(changed);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutPermissionItIsAskedForAndTheWallpaperAppliedOnlyWhenGranted() {
        longPressAndChoose(1, R.string.photo_context_menu_wallpaper);
        // Without the storage permission, the long press is expected to request it with code 2,
        // which the results below reuse.
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        // The request itself starts the system's permission screen.
        shadowOf(gallery).getNextStartedActivity();

        gallery.onRequestPermissionsResult(2, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                new int[] { PackageManager.PERMISSION_DENIED });
        assertNull(shadowOf(gallery).getNextStartedActivity());

        // A denial starts nothing, but a grant goes on to the chooser without a second long press.
        gallery.onRequestPermissionsResult(2, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                new int[] { PackageManager.PERMISSION_GRANTED });
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(gallery).getNextStartedActivity().getAction());
    }

    @Test
    public void theRationaleDialogAsksForPermissionOnlyFromItsPositiveButton() {
        // Reporting that a rationale should be shown makes the screen show its explanation dialog
        // before any request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        longPressAndChoose(1, R.string.photo_context_menu_wallpaper);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.file_save_permission_request),
                shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(gallery).getLastRequestedPermission());

        // Declining the dialog must leave the permission unrequested; idle runs any work the click
        // posted.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(gallery).getLastRequestedPermission());

        longPressAndChoose(1, R.string.photo_context_menu_wallpaper);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the positive button leads to the request, with the same code 2.
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    }

    // Long press, share.

    @Test
    public void shareOffersTheAssetThroughTheProvider() throws Exception {
        String[] photos = app.getResources().getStringArray(R.array.Gallery210884_photo_files);
        // Positions 0 and 3 need at least four laid-out thumbnails.
        for (int position : new int[] { 0, 3 }) {
            longPressAndChoose(position, R.string.photo_context_menu_share);

            Intent chooser = shadowOf(gallery).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/jpeg", send.getType());
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // Through FileAssetProvider, the type is guessed from the path's .jpg extension, and
            // openInputStream reads the asset bytes through openAssetFile.
            assertEquals("image/jpeg", app.getContentResolver().getType(stream));
            try (InputStream in = app.getContentResolver().openInputStream(stream)) {
                assertArrayEquals(assetBytes(FOLDER + photos[position]), in.readAllBytes());
            }
        }
    }

    /** Long-presses the thumbnail at the position and picks the context menu's item. */
    private void longPressAndChoose(int position, int itemLabel) {
        // The long press goes to the child view itself; the screen is expected to answer with a
        // list dialog carrying the menu title.
        recycler.getChildAt(position).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.photo_context_menu_title), shadowOf(menu).getTitle().toString());
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Items are matched by label, so the test does not fix their order in the menu.
            if (items.getItem(i).toString().equals(app.getString(itemLabel))) {
                shadowOf(menu).clickOnItem(i);
            }
        }
        // Runs the main-thread work queued by the click before the caller checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean hasUpArrow(ActionBar actionBar) {
        return (actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    /** Waits for the images loading off the main thread, then returns the view's colour. */
    private static int shownColor(ImageView view) throws Exception {
        // ImageLoader decodes on its own thread and posts the result to the main looper, which
        // Robolectric runs only when idled, so the test has to poll.
        waitFor(() -> view.getDrawable() != null);
        // Only pixel (1, 1) is compared, so each image must be at least 2 by 2 pixels.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1);
    }

    private int assetColor(String path) throws IOException {
        try (InputStream in = app.getAssets().open(path)) {
            // Decoding with BitmapFactory, as ImageLoader does, keeps the pixel comparable with
            // the one shown.
            return BitmapFactory.decodeStream(in).getPixel(1, 1);
        }
    }

    private byte[] assetBytes(String path) throws IOException {
        try (InputStream in = app.getAssets().open(path)) {
            return in.readAllBytes();
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Tries up to 500 rounds of a 10 ms sleep and a main-looper idle, about five seconds,
        // before giving up.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never became true.
        assertTrue(done.getAsBoolean());
    }
}
