/*
 * Shows the news posts in a list backed by a PostPaginatorAdapter that starts from an empty list,
 * and sets the action bar title. Tapping a row opens PostDetailActivity with that post's ID.
 */
package com.landeto.smartport.ui.post;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ListView;

import com.landeto.smartport.R;
import com.landeto.smartport.adapters.PostPaginatorAdapter;
import com.landeto.smartport.entities.Post;

import java.util.ArrayList;

/**
 * The News drawer item: the posts, newest first, page by page; a row opens the post.
 */
public class PostsFragment extends ListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(new PostPaginatorAdapter(getActivity(), new ArrayList<Post>()));
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(" " + getString(R.string.ns_menu_snippet3));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The row's object is read back from the list, so the item is whatever the adapter holds
        // at that position when tapped.
        Post post = (Post) l.getItemAtPosition(position);
        // Only the post's ID is passed; the detail screen fetches the post itself.
        startActivity(new Intent(getActivity(), PostDetailActivity.class).putExtra("ID", post.getID()));
    }
}
