// Stand-in for com.commonsware.cwac.endless.EndlessAdapter (CommonsWare cwac-endless); not the real library.
// Wraps an adapter and, while more data may come, adds one pending row at the end. When that row
// is shown, cacheInBackground() runs off the UI thread; then, on the UI thread,
// appendCachedData() adds the new rows. It goes on until cacheInBackground() returns false or throws.
package com.commonsware.cwac.endless;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.commonsware.cwac.adapter.AdapterWrapper;

public abstract class EndlessAdapter extends AdapterWrapper {

    private static final String TAG = "EndlessAdapter";

    private final Context context;
    private final int pendingResource;
    private View pendingView;
    private boolean keepOnAppending = true;
    private boolean loading;

    public EndlessAdapter(Context context, ListAdapter wrapped, int pendingResource) {
        super(wrapped);
        this.context = context;
        this.pendingResource = pendingResource;
    }

    /** Fetches the next data off the UI thread; returns whether still more may come. */
    protected abstract boolean cacheInBackground() throws Exception;

    /** Adds the data fetched by cacheInBackground() to the wrapped adapter, on the UI thread. */
    protected abstract void appendCachedData();

    /** The row shown while more data is loading: by default the pending layout inflated. */
    protected View getPendingView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(pendingResource, parent, false);
    }

    private boolean isPendingPosition(int position) {
        return keepOnAppending && position == super.getCount();
    }

    @Override
    public int getCount() {
        return super.getCount() + (keepOnAppending ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return isPendingPosition(position) ? null : super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return isPendingPosition(position) ? -1 : super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return isPendingPosition(position) ? IGNORE_ITEM_VIEW_TYPE : super.getItemViewType(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isPendingPosition(position) && super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isPendingPosition(position)) {
            return super.getView(position, convertView, parent);
        }
        if (pendingView == null) {
            pendingView = getPendingView(parent);
        }
        if (!loading) {
            loading = true;
            new AppendTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return pendingView;
    }

    private class AppendTask extends AsyncTask<Void, Void, Exception> {
        private boolean more;

        @Override
        protected Exception doInBackground(Void... params) {
            try {
                more = cacheInBackground();
                return null;
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Exception error) {
            loading = false;
            pendingView = null;
            if (error != null) {
                Log.e(TAG, "cacheInBackground failed", error);
                keepOnAppending = false;
            } else {
                keepOnAppending = more;
                appendCachedData();
            }
            notifyDataSetChanged();
        }
    }
}
