/*
 * Holds one request queue and one image loader for the process. Both are built from the
 * application context so that no activity is kept alive. getInstance returns null until init has
 * run.
 */
package com.talnotix.tucore.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley queue and image loader. The application calls init once at start;
 * getInstance then serves every caller.
 */
public class VolleySingleton {

    private static VolleySingleton instance;

    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;

    private VolleySingleton(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        // The image cache is in memory and keyed by URL. android.util.LruCache counts entries
        // here, not bytes, so it keeps at most 20 bitmaps and evicts the least recently used.
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static void init(Context context) {
        // Later calls keep the first instance, so calling init again never replaces the queue or
        // empties the image cache.
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
    }

    public static VolleySingleton getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
