/*
 * Shows an image by URL, first from the shared Smartport.mCache and otherwise through a background
 * ImageLoadTask that downloads, decodes and caches the bitmap. mUrl holds the latest requested URL
 * and mTask the download in progress. Both are read on the UI thread in onPostExecute, so a
 * download that ends after the view was reused for another URL does not overwrite the newer image.
 */
package com.landeto.smartport.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.landeto.smartport.Smartport;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * ImageView that shows an image from a URL, through the shared cache Smartport.mCache.
 */
public class NetworkedCacheableImageView extends ImageView {

    private static final String TAG = "NetworkedCacheableImageView";

    private String mUrl;
    private ImageLoadTask mTask;

    public NetworkedCacheableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the image of {@code url}. Returns true when it came from the cache and is already set;
     * otherwise starts a download (dropping this view's previous one) and returns false. Unless
     * {@code fullSize}, the image is decoded at half its width and height.
     */
    public boolean loadImage(String url, boolean fullSize) {
        // Cancelling stops the earlier task's onPostExecute from running, so a reused view drops
        // its old download.
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
        // Set before the cache lookup, so any older result fails the url.equals(mUrl) test.
        mUrl = url;
        Bitmap cached = Smartport.mCache.get(url);
        if (cached != null) {
            setImageBitmap(cached);
            return true;
        }
        mTask = new ImageLoadTask(url, fullSize);
        // The thread-pool executor lets several views download at once instead of one after
        // another.
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return false;
    }

    private class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

        private final String url;
        private final boolean fullSize;

        ImageLoadTask(String url, boolean fullSize) {
            this.url = url;
            this.fullSize = fullSize;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                InputStream in = connection.getInputStream();
                BitmapFactory.Options options = new BitmapFactory.Options();
                if (!fullSize) {
                    // A sample size of 2 halves each side: an 800×600 image decodes as 400×300, a
                    // quarter of the pixels.
                    options.inSampleSize = 2;
                }
                // decodeStream returns null for data it cannot decode; then nothing is cached and
                // the view is left unchanged.
                Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
                in.close();
                if (bitmap != null) {
                    // The bitmap is cached even if the view has since moved on, so a later request
                    // for this URL hits the cache.
                    Smartport.mCache.put(url, bitmap);
                }
                return bitmap;
            } catch (IOException e) {
                Log.e(TAG, "Could not load " + url, e);
                return null;
            } finally {
                if (connection != null) {
                    // Runs on success and on failure, so the connection is always released.
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Clears mTask only if no newer task has replaced it.
            if (mTask == this) {
                mTask = null;
            }
            if (bitmap != null && url.equals(mUrl)) {
                setImageBitmap(bitmap);
            }
        }
    }
}
