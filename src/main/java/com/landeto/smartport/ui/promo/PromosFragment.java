/*
 * Shows the promotions in a list backed by a PromoPaginatorAdapter that starts from an empty list,
 * and sets the action bar title. Tapping a row opens PromoDetailActivity with that promotion's ID.
 */
package com.landeto.smartport.ui.promo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ListView;

import com.landeto.smartport.R;
import com.landeto.smartport.adapters.PromoPaginatorAdapter;
import com.landeto.smartport.entities.Promo;

import java.util.ArrayList;

/**
 * The Promotions drawer item: the promotions, newest first, page by page; a row opens the
 * promotion (PromoDetailActivity).
 */
public class PromosFragment extends ListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(new PromoPaginatorAdapter(getActivity(), new ArrayList<Promo>()));
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(" " + getString(R.string.ns_menu_snippet7));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The row's object is read back from the list, so the item is whatever the adapter holds
        // at that position.
        Promo promo = (Promo) l.getItemAtPosition(position);
        // Only the ID is passed, under the same "ID" key that PostsFragment uses for posts.
        startActivity(new Intent(getActivity(), PromoDetailActivity.class)
                .putExtra("ID", promo.getID()));
    }
}
