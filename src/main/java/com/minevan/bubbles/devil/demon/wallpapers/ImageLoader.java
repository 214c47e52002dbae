package com.minevan.bubbles.devil.demon.wallpapers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from the assets off the main thread and keeps those it has loaded.
 */
public final class ImageLoader {

    private static ImageLoader instance;

    private final Resources resources;

    private final Map<String, BitmapDrawable> drawables = new ConcurrentHashMap<String, BitmapDrawable>();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageLoader(Context context) {
        resources = context.getApplicationContext().getResources();
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    /**
     * @param assetPath The path of the image within the assets folder.
     * @param callback Receives the drawable on the main thread once it is loaded.
     * @return The drawable when it is already loaded, else null.
     */
    public BitmapDrawable loadDrawable(final String assetPath, final ImageLoadCallback callback) {
        BitmapDrawable drawable = drawables.get(assetPath);
        if (drawable != null) {
            return drawable;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                final BitmapDrawable loaded = decode(assetPath);
                if (loaded == null) {
                    return;
                }
                drawables.put(assetPath, loaded);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.imageLoaded(loaded);
                    }
                });
            }
        });
        return null;
    }

    private BitmapDrawable decode(String assetPath) {
        try (InputStream in = resources.getAssets().open(assetPath)) {
            return new BitmapDrawable(resources, BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
