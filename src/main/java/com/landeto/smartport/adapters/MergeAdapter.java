package com.landeto.smartport.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * One list made of several adapters shown one after another (the home screen's zones, categories
 * and ports). Positions run through the pieces in the order they were added; a change in any piece
 * refreshes the whole list.
 */
public class MergeAdapter extends BaseAdapter {

    private final ArrayList<ListAdapter> pieces = new ArrayList<ListAdapter>();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public void addAdapter(ListAdapter adapter) {
        pieces.add(adapter);
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    /** The piece holding a list position; position is made local to it in at[0]. */
    private ListAdapter piece(int[] at) {
        for (ListAdapter piece : pieces) {
            if (at[0] < piece.getCount()) {
                return piece;
            }
            at[0] -= piece.getCount();
        }
        return null;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (ListAdapter piece : pieces) {
            count += piece.getCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int[] at = {position};
        return piece(at).getItem(at[0]);
    }

    @Override
    public long getItemId(int position) {
        int[] at = {position};
        return piece(at).getItemId(at[0]);
    }

    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (ListAdapter piece : pieces) {
            count += piece.getViewTypeCount();
        }
        return Math.max(count, 1);
    }

    /** Each piece's view types follow those of the pieces before it. */
    @Override
    public int getItemViewType(int position) {
        int offset = 0;
        for (ListAdapter piece : pieces) {
            if (position < piece.getCount()) {
                int type = piece.getItemViewType(position);
                return type < 0 ? type : offset + type;
            }
            position -= piece.getCount();
            offset += piece.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int[] at = {position};
        return piece(at).isEnabled(at[0]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] at = {position};
        return piece(at).getView(at[0], convertView, parent);
    }
}
