/*
 * Fetches an image over HTTP with a shared OkHttp client on an AsyncTask, then puts the decoded
 * bitmap into the given ImageView on the main thread. The constructor starts the task at once, so
 * creating the object is the whole use.
 */
package ro.talnotix.net;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads an image in the background and shows it in the view. A null URL, a failed download
 * or data that is not an image leave the view as it is.
 */
public class ImageDownload {
    public static final String TAG = ImageDownload.class.getSimpleName();

    private final String url;
    private final ImageView target;

    public ImageDownload(String url, ImageView target) {
        this.url = url;
        this.target = target;
        if (url != null) {
            new Loader().execute();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class Loader extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                Request request = new Request.Builder().url(url).get().build();
                // Try-with-resources closes the response, and so its body, on every path,
                // including the early return of the decoded bitmap.
                try (Response response = OkHttpClientSingleton.getInstance().getClient().newCall(request).execute()) {
                    if (response.isSuccessful() && response.body() != null) {
                        byte[] bytes = response.body().bytes();
                        // decodeByteArray returns null for bytes it cannot decode, which ends on
                        // the same no-change path as a failed request.
                        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "image not loaded: " + url + " " + e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // onPostExecute runs on the main thread, which is why the view is touched here and not
            // in doInBackground.
            if (bitmap != null) {
                target.setImageBitmap(bitmap);
            }
        }
    }
}
