/*
 * Shows a grid of thumbnails for the images listed in string-array resources and lets the user
 * open one, share it, or set it as wallpaper from a long-press context menu. PhotoAdapter maps
 * each grid position to an asset under Gallery210884/gallery_0/ and loads thumbnails through
 * ImageLoader. ThumbnailHolder turns taps into onPhotoSelected calls and builds the context menu,
 * using the photo position as the menu item id and the action as the group id.
 * onContextItemSelected reads those back, asking for storage permission before a wallpaper action
 * and keeping the position in selectedPosition so onRequestPermissionsResult can resume. A
 * wallpaper is set either by streaming the asset to WallpaperManager or by copying it to the
 * public Pictures directory, registering it with MediaStore and offering an attach-data chooser; a
 * receiver registered in onCreate and unregistered in onDestroy shows a toast only while
 * wallpaperPending is set.
 */
package com.minevan.bubbles.devil.demon.wallpapers;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Main activity for the wallpaper index picture viewer.
 */
public class Gallery210884 extends AndromoActivity implements PositionClickListener {

    /**
     * Evaluated once when the class loads; when false, the wallpaper menu item is not added and
     * both wallpaper paths return early.
     */
    private static final boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    /**
     * Constant true, so the share menu item is always added and the share branch always runs.
     */
    private static final boolean shareEnabled = true;

    /**
     * Shared helper used to decide whether the parent activity is reachable.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    /**
     * One instance is kept so that onDestroy unregisters the same object that onCreate registered.
     */
    private final BroadcastReceiver wallpaperSetReceiver = new WallpaperSetReceiver();

    /**
     *  A receiver which picks up successful wallpaper changes.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The system sends the wallpaper-changed broadcast for every change, whatever its
            // source, so the flag is what separates this activity's own changes from others.
            if (wallpaperPending) {
                // Only show toast if we made the wallpaper change, otherwise ignore it.
                Toast.makeText(context, R.string.wallpaper_set_successfully, 
                        Toast.LENGTH_LONG).show();
                // Cleared so that a later change made by another app shows no toast.
                wallpaperPending = false;
            }
        }
    }

    /**
     * Saves a copy of the photo on the external storage.
     * @param photoPosition The position in the index of the photo to copy.
     * @param saveWallpaper Whether the copy is named as a wallpaper.
     * @return A Uri to the copy of the file on the external storage.
     */
    private Uri saveWallpaperImage(int photoPosition, boolean saveWallpaper) {

        // Empty when the resource entry is empty, in which case the method skips everything and
        // returns null.
        String assetPath = getAssetPath(photoPosition);
        String assetPathWithoutExt;
        String fileExt;
        Uri imageFileUri;
        File imageFile = null;

        if (assetPath != "") {
            imageFileUri = Uri.parse(assetPath);
    
            if (imageFileUri != null) {
                // Despite its name, this first holds the whole last segment including the
                // extension, e.g. "a.png"; the branches below replace it with the base name for
                // the saved copy.
                assetPathWithoutExt = imageFileUri.getLastPathSegment();
                // Takes everything from the last dot on, so "a.png" gives ".png".
                fileExt = assetPathWithoutExt.substring(assetPathWithoutExt.lastIndexOf("."));
                
                // A wallpaper copy drops the original name and becomes "wallpaper" plus the source
                // extension, e.g. "a.png" gives "wallpaper.png"; a non-wallpaper copy keeps "a"
                // and ".png", falling back to "image.jpg" only for an empty name.
                if (saveWallpaper) {
                    if (assetPathWithoutExt != null && !assetPathWithoutExt.equals("")) {
                        fileExt = assetPathWithoutExt.substring(assetPathWithoutExt.lastIndexOf("."));
                        assetPathWithoutExt = "wallpaper";
                    } else {
                        assetPathWithoutExt = "wallpaper";
                        fileExt = ".jpg";
                    }
                } else {
                    if (assetPathWithoutExt == null || assetPathWithoutExt.equals("")) {
                        assetPathWithoutExt = "image";
                        fileExt = ".jpg";
                    }
                }

                File photoDir = null;

                // FROYO and later ask the platform for the public Pictures directory; older
                // devices build the same path by hand from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    photoDir = new File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Devil & Demon Wallpapers");
                } else {
                    photoDir = new File(Environment.getExternalStorageDirectory() + File.separator
                            + "Pictures" + File.separator + "Devil & Demon Wallpapers");
                }

                // Creates the album directory and any missing parents the first time a copy is
                // saved.
                if (!photoDir.exists()) {
                    photoDir.mkdirs();
                }

                String photoDirUriStr = photoDir.getAbsolutePath();

                if (photoDirUriStr != null) {
                    photoDirUriStr = buildUniqueFileUri(photoDirUriStr, assetPathWithoutExt,
                            fileExt);
                }

                if (photoDirUriStr != null) {
                    // Parsed back into a Uri so that getPath() yields the plain filesystem path
                    // for the File below.
                    imageFileUri = Uri.parse(photoDirUriStr);
                } else {
                    imageFileUri = null;
                }

                if (imageFileUri != null) {
                    imageFile = new File(imageFileUri.getPath());
                }

                if (imageFile != null) {
                    try {
                        // AssetManager.openFd only works for assets stored uncompressed in the
                        // APK; otherwise it throws an IOException, which lands in the catch below.
                        copyAsset(getResources().getAssets().openFd(assetPath), imageFile);

                        // Sent after the copy so the media scanner indexes the new file and it
                        // shows up in gallery apps.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                imageFileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                return imageFileUri;
            }
        }

        return null;
    }

    /**
     * Searches the MediaStore for the given file and returns a Uri if found. A file that exists
     * but is not yet in the MediaStore is added to it.
     * @param inFile The file to locate within the MediaStore.
     * @return The Uri of the file in the MediaStore, or null.
     */
    private static Uri findMediaUri(Context context, File inFile) {

        // The DATA column holds the absolute file path, so the query matches on that exact string.
        String filePath = inFile.getAbsolutePath();
        Cursor cur = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
                    MediaStore.Images.Media._ID
                }, MediaStore.Images.Media.DATA + "=? ", new String[] {
                filePath
        }, null);

        // The first matching row wins; its _ID appended to EXTERNAL_CONTENT_URI gives a content
        // Uri of the form .../images/media/<id>.
        if (cur != null && cur.moveToFirst()) {
            int imageId = cur.getInt(cur.getColumnIndex(MediaStore.MediaColumns._ID));
            cur.close();

            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    String.valueOf(imageId));
        }

        // Also closes the cursor when the query returned no rows, so the insert below runs with no
        // cursor open.
        if (cur != null) {
            cur.close();
        }

        // Inserting a row that carries only DATA registers the file and returns its new content
        // Uri; a file that does not exist yields null, which makes shareWallpaper skip the
        // chooser.
        if (inFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values);
        } else {
            return null;
        }
    }

    /**
     * Returns a unique file URI in the given path. The file name is the prefix and suffix, with a
     * number inserted between them and incremented until no file with that name exists.
     * @param basePath The SD card path to search for files.
     * @return The full path to the unique file incremented by a number.
     */
    private static String buildUniqueFileUri(String basePath, String prefix, String suffix) {

        // The unnumbered name is tried first; pre-increment then gives "wallpaper1.png",
        // "wallpaper2.png" and so on, so numbering starts at 1.
        String fileName = prefix + suffix;
        File outFile = new File(basePath, fileName);
        int fileNum = 0;

        while (outFile.exists()) {
            fileName = prefix + ++fileNum + suffix;
            outFile = new File(basePath, fileName);
        }

        return "file://" + basePath + File.separator + fileName;
    }

    /**
     * Copies a file within the assets directory to a target file path.
     * @param assetFd The AssetFileDescriptor to copy.
     * @param copyToFile The file to copy to.
     */
    private static void copyAsset(AssetFileDescriptor assetFd, File copyToFile) throws IOException {

        InputStream inStream = null;
        OutputStream outStream = null;

        try {

            // Copies in 8 KB chunks; read returns -1 at end of stream, and writing only length
            // bytes keeps the final partial chunk from being padded.
            byte[] buffer = new byte[8192];
            int length;

            inStream = new BufferedInputStream(assetFd.createInputStream());
            outStream = new BufferedOutputStream(new FileOutputStream(copyToFile));

            while ((length = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, length);
            }

        } catch (IOException e) {
            // Logged and then rethrown, so the caller's catch still sees the failure.
            e.printStackTrace();
            throw e;
        } finally {
            // Closing outStream flushes the BufferedOutputStream, so the file is not complete on
            // disk until this block runs.
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Returns the asset path of the photo at the given position in the index.
     * @return The path of the photo within the assets folder, or an empty string.
     */
    private String getAssetPath(int photoPosition) {

        // The asset path is the file name from the photo array with a Gallery210884/gallery_0/
        // prefix.
        String photoList[] = getResources().getStringArray(R.array.Gallery210884_photo_files);
        
        // An empty resource entry yields "", which every caller checks before doing any work;
        // photoPosition must be a valid index into the array.
        if (photoList[photoPosition] != "") {
            return "Gallery210884/gallery_0/" + photoList[photoPosition];
        } else {
            return "";
        }
    }

    /**
     * Set when the wallpaper item is picked and read again in onRequestPermissionsResult, because
     * the permission request does not carry the photo position.
     */
    private int selectedPosition;

    private int unusedIndex = -1;

    protected RecyclerView recyclerView;

    /**
     * Picked in onCreate according to layoutStyle.
     */
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Adapter to contain images in a grid.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        /**
         * Obtained through getInstance in the constructor and used for every bind.
         */
        private ImageLoader imageLoader = null;

        private final LayoutInflater inflater;

        Resources resources;

        /**
         * Thumbnail names come from this index array, while getAssetPath reads
         * Gallery210884_photo_files; grid positions index both arrays, so their entries must stay
         * in the same order.
         */
        int photoFilesResId = R.array.Gallery210884_photo_index_files;

        String[] photoFiles;

        private PositionClickListener clickListener;

        /**
         * Edge length in pixels of each square thumbnail; onCreate passes columnWidth here.
         */
        private int thumbnailSize;

        /**
         * View holder for the thumbnail images in the grid.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            private PositionClickListener clickListener;

            /**
             * The click listener is always set; the context-menu listener is set when either
             * feature is on, which with shareEnabled constant true means for every holder.
             */
            public ThumbnailHolder(View view, int thumbnailSize,
                    PositionClickListener positionClickListener) {
                super(view);

                clickListener = positionClickListener;

                view.setOnClickListener(this);

                if (Gallery210884.wallpaperEnabled || Gallery210884.shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }

                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Sets both sides to thumbnailSize, so every cell is a square as wide as one
                    // grid column.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    // Read at click time, so the position reflects the adapter's current order
                    // rather than the order at bind time.
                    int position = getAdapterPosition();
                    clickListener.onPhotoSelected(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v,
                    ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each item's id and the group id picks the action;
                // onContextItemSelected relies on this pairing and sends RecyclerView.NO_POSITION
                // to super.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                
                if (Gallery210884.wallpaperEnabled) {
                    menu.add(GROUP_ID_CONTEXT_MENU_WALLPAPER, position, Menu.NONE,
                            R.string.photo_context_menu_wallpaper);
                }

                if (Gallery210884.shareEnabled) {
                    menu.add(GROUP_ID_CONTEXT_MENU_SHARE, position, Menu.NONE,
                            R.string.photo_context_menu_share);
                }
            }
        }

        /**
         * The file list is read once here; the item count stays fixed for the adapter's lifetime.
         */
        public PhotoAdapter(Context context, int thumbnailSize, PositionClickListener positionClickListener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesResId);
            this.thumbnailSize = thumbnailSize;
            clickListener = positionClickListener;
        }

        @Override
        public final int getItemCount() {
            // One cell for each entry of the index array.
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            ThumbnailHolder thumbHolder = (ThumbnailHolder) holder;

            if (thumbHolder == null || thumbHolder.thumbnail == null) {
                return;
            }

            // Uses the same prefix that getAssetPath adds, so thumbnails and full-size actions
            // point at the same asset folder.
            final String photoName = "Gallery210884/gallery_0/" + photoFiles[position];

            ImageLoadCallback callback = new ImageLoadCallback(thumbHolder.thumbnail, photoName);
            // The tag records the path this view was last bound to; it is cleared below when
            // loadDrawable hands back a drawable at once.
            thumbHolder.thumbnail.setTag(photoName);

            BitmapDrawable result = imageLoader.loadDrawable(photoName, callback);

            // A non-null result is shown immediately; on null the view is left for the callback to
            // fill.
            if (result != null) {
                thumbHolder.thumbnail.setImageDrawable(result);
                thumbHolder.thumbnail.setTag(null);
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // The parent is passed for layout parameters with attachToRoot false, because
            // RecyclerView attaches the view itself.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false);
            return new ThumbnailHolder(view, thumbnailSize, clickListener);
        }
    }

    /**
     * Set true just before each setStream call and reset on IOException or by the receiver after
     * the change is broadcast.
     */
    private boolean wallpaperPending = false;

    @Override
    public final void onPhotoSelected(final int position) {

        // The content activity is looked up by name at runtime; if the class cannot be found, a
        // tap does nothing.
        String galleryClassName = "com.minevan.bubbles.devil.demon.wallpapers.Gallery210884_Content";
        
        try {
            Class<?> galleryActivityClass = Class.forName(galleryClassName);
    
            final Intent enterGalleryIntent = new Intent(this, galleryActivityClass);
            // If the content activity is already in the back stack, the activities above it are
            // finished instead of a second copy being stacked.
            enterGalleryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Tells the content activity which image position to open.
            enterGalleryIntent.putExtra("index_position", position);
            ActivityLauncher.startActivity(this, enterGalleryIntent);
        } catch (ClassNotFoundException e) {
            // Without the content activity there is nothing to open.
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery210884_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from a resource array, not from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Passes the fixed key "material" to the shared helper to decide reachability.
        return Gallery210884.navigationHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Set to 2 before the rationale dialog, so the dialog's listener passes the same code that
     * onRequestPermissionsResult checks.
     */
    int requestCode;
    
    @Override
    public boolean onContextItemSelected(final MenuItem item) {

        // Holds the photo position that ThumbnailHolder stored as the item id.
        final int itemId = item.getItemId();

        // getAdapterPosition() returns RecyclerView.NO_POSITION when the holder had no
        // position as the menu was built. Such items go to super.
        if (itemId != RecyclerView.NO_POSITION) {

            // Group 1 is wallpaper and group 3 is share; group 2 is consumed with no action, and
            // any other group goes to super.
            switch (item.getGroupId()) {

                case GROUP_ID_CONTEXT_MENU_WALLPAPER:
                    if (!wallpaperEnabled) {
                        return true;
                    }
                    
                    requestCode = 2;
                    selectedPosition = itemId;
                    
                    // Write permission is needed because the chooser path saves a copy under the
                    // public Pictures directory.
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        // Returns true once the user has denied the permission before; a dialog
                        // then explains the request, and only the OK button, sharing one listener
                        // with Cancel, actually asks again.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            String alertMsg =
                                    getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialogInterface,
                                        final int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        ActivityCompat.requestPermissions(Gallery210884.this,
                                                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                requestCode);
                                    }
                                }
                            };

                            new AlertDialog.Builder(this).setMessage(alertMsg)
                                    .setPositiveButton(android.R.string.ok, buttonListener)
                                    .setNegativeButton(android.R.string.cancel, buttonListener).create().show();

                        } else {
                            // Asks directly with the same code 2 that onRequestPermissionsResult
                            // handles.
                            ActivityCompat.requestPermissions(this,
                                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                    2);
                        }
                    } else {
                        // With the permission already held, the wallpaper is applied without any
                        // dialog.
                        applyWallpaper(selectedPosition);
                    }

                    return true;

                // Consumed so the event doesn't reach super, with no action taken.
                case 2:
                    return true;

                case GROUP_ID_CONTEXT_MENU_SHARE:
                    
                    if (!shareEnabled) {
                        return true;
                    }
                    
                    Intent shareIntent = null;

                    if (shareEnabled) {
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        
                        // itemId is the photo position, so this yields the same path as the
                        // thumbnail.
                        String assetName = getAssetPath(itemId);
                        
                        // The stream Uri is the provider authority followed by the asset path,
                        // e.g. ".../Gallery210884/gallery_0/a.png", so the image is shared without
                        // first being copied to storage.
                        if (assetName != "") {
                            // Share the gallery image through the app's asset content provider.
                            shareIntent.putExtra(
                                    Intent.EXTRA_STREAM,
                                    Uri.parse("content://com.minevan.bubbles.devil.demon.wallpapers.provider.FileAssetProvider/"
                                            + assetName));
    
                            // Wrapping in a chooser makes the user pick a target app each time
                            // instead of reusing a default.
                            shareIntent = Intent.createChooser(shareIntent,
                                    getString(R.string.share_using));
                        } else {
                            shareIntent = null;
                        }
                    }
                    
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                    
                    return true;

                default:
                    
                    return super.onContextItemSelected(item);
            }
        } else {

            return super.onContextItemSelected(item);
        }
    }
    
    /**
     * Applies the photo as a wallpaper. This method automatically makes necessary API calls to use
     * the appropriate wallpaper API.
     * @param photoPosition The position in the index of the image to apply as the wallpaper.
     */
    private void applyWallpaper(final int photoPosition) {
        
        // WallpaperManager is streamed to directly only below GINGERBREAD when PermissionHelper
        // doesn't prefer a chooser; every other case, including API 9 and later, goes to
        // shareWallpaper.
        if (wallpaperEnabled && Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
                            && !PermissionHelper.isChooserPreferred()) {

                String assetPath = getAssetPath(photoPosition);
                if (assetPath != "") {
                    try {
                        // Set before setStream so that the change broadcast the call triggers
                        // finds the flag already true.
                        wallpaperPending = true;

                        InputStream inStream = getResources().getAssets().open(assetPath);
                        WallpaperManager wManager = WallpaperManager.getInstance(this);
                        try {
                            // setStream consumes the whole stream; the finally closes it even when
                            // setting fails.
                            wManager.setStream(inStream);
                        } finally {
                            inStream.close();
                        }
                    } catch (IOException e) {
                        // Reset on failure so a later change made elsewhere does not show the
                        // success toast.
                        wallpaperPending = false;

                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                shareWallpaper(photoPosition);
            }
    }

    private void shareWallpaper(int position) {
        
        if (!wallpaperEnabled) {
            return;
        }

        String assetPath = getAssetPath(position);
        if (assetPath != "") {
            // wallpaperEnabled is true at this point, so the copy is named "wallpaper", numbered
            // if needed, with the source extension.
            Uri savedImageUri = saveWallpaperImage(position, wallpaperEnabled);
            Uri imageMediaUri = findMediaUri(this, new File(savedImageUri.getPath()));

            if (imageMediaUri != null) {
                // ACTION_ATTACH_DATA is the platform "set as" action, whose handlers can use the
                // image as wallpaper or elsewhere.
                Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                wallpaperIntent.setDataAndType(imageMediaUri,"image/*");
                wallpaperIntent.putExtra("mimeType", "image/*");
                // The grant flags let whichever app is chosen open the MediaStore Uri.
                wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION 
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                Intent createChooserIntent = Intent.createChooser(wallpaperIntent,
                        getString(R.string.set_as_chooser_title));
                // Starts the chooser in a new task.
                createChooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    startActivity(createChooserIntent);
                } catch (ActivityNotFoundException e) {
                    // When no app can handle the chooser, PermissionHelper's fallback is used if
                    // it has one; otherwise the asset is streamed to WallpaperManager directly,
                    // the same way applyWallpaper does.
                    if (PermissionHelper.hasFallback()) {
                        PermissionHelper.openFallback(this);
                    } else {
                        // No app handles the chooser, so set the wallpaper directly.
                        try {
                            if (assetPath != "") {
                                try {
                                    wallpaperPending = true;

                                    InputStream inStream = getResources().getAssets().open(assetPath);
                                    WallpaperManager wManager = WallpaperManager.getInstance(this);
                                    try {
                                        wManager.setStream(inStream);
                                    } finally {
                                        inStream.close();
                                    }
                                } catch (IOException ioe) {
                                    wallpaperPending = false;

                                    Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException ignored) {
                            
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final IntentFilter intentFilter =
                new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered on creation and unregistered in onDestroy, so the toast can appear only while
        // the activity exists.
        registerReceiver(wallpaperSetReceiver, intentFilter);

        // -1 marks the colour as not loaded yet, so preferences are read only once.
        if (accentColor == -1) {
            accentColor = PreferenceHelper.getAccentColor(this);
        }

        setToolbarTitle(R.string.Gallery210884_activity_title);

        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {

            // Initialize the size of the Recycler View grid.
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            
            // Starts from one third of the shorter screen side; on 1080x1920 that is min(360, 640)
            // = 360, giving 1080 / 360 = 3 columns of 360.
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
             
            columnCount = display.getWidth() / columnWidth;
            // Rounds the column count up when the width doesn't divide evenly; in landscape
            // 1920x1080, 1920 / 360 = 5 but 5.33 exceeds 5, so the count becomes 6.
            if (columnCount < (double) display.getWidth() / columnWidth) {
                columnCount++;
            }

            // Splits the width evenly over the final count, e.g. 1920 / 6 = 320, so the columns
            // fill the screen without going wider than the first estimate.
            columnWidth = display.getWidth() / columnCount;

            // Tells RecyclerView that adapter changes never change its own size, so it can skip
            // relayout of itself.
            recyclerView.setHasFixedSize(true);

            // layoutStyle is LAYOUT_GRID from its initializer, so the grid branch runs; the other
            // branches use LinearLayoutManager(this), which lays out vertically.
            switch (layoutStyle) {
                case LAYOUT_HORIZONTAL_SCROLL:
                   layoutManager = new LinearLayoutManager(this);
                   break;

                case LAYOUT_GRID:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;

                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);
            // columnWidth doubles as the thumbnail size, so each cell is a square one column wide.
            photoAdapter = new PhotoAdapter(this, columnWidth, this);

            // Spacing is added only in grid mode, with 4.0F passed to ItemSpacingDecoration.
            if (layoutStyle == LAYOUT_GRID) {
                recyclerView.addItemDecoration(new ItemSpacingDecoration(
                        this,
                        4.0F));
            }
            
            recyclerView.setAdapter(photoAdapter);
        }

        final LinearLayout adLayout = findViewById(R.id.contentAdLayout);

        // Loads a banner into the contentAdLayout view of the layout.
        AdHelper.loadBanner(this, adLayout);
    }

    /**
     * -1 means not yet loaded; onCreate fills it from PreferenceHelper.
     */
    int accentColor = -1;

    private static final int LAYOUT_HORIZONTAL_SCROLL = 0;

    private static final int LAYOUT_GRID = 1;

    PhotoAdapter photoAdapter;

    /**
     * Not reassigned anywhere in this class, so onCreate always sees LAYOUT_GRID.
     */
    private int layoutStyle = LAYOUT_GRID;

    /**
     * Both values are computed in onCreate from the display size before the adapter is built.
     */
    private int columnWidth = 0;

    private int columnCount = 0;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Loads the banner into the same contentAdLayout that onCreate uses.
        final LinearLayout adLayout = findViewById(R.id.contentAdLayout);

        AdHelper.loadBanner(this, adLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with registerReceiver in onCreate, so the receiver is released with the activity.
        unregisterReceiver(wallpaperSetReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
            final String[] permissions, final int[] grantResults) {
        
        // Only code 2, the wallpaper request, is handled here; on denial nothing happens, and on
        // grant the wallpaper stored in selectedPosition is applied.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                applyWallpaper(selectedPosition);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // Supplies the layout in which onCreate looks up the recycler and contentAdLayout views.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Group ids must stay different from each other and from 2, which onContextItemSelected
     * consumes with no action.
     */
    private static final int GROUP_ID_CONTEXT_MENU_WALLPAPER = 1;

    private static final int GROUP_ID_CONTEXT_MENU_SHARE = 3;
}
