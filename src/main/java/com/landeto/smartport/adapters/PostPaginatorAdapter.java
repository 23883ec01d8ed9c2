/*
 * Adds paging to a PostAdapter through the CWAC EndlessAdapter. When the list reaches its end, a
 * pending view is shown while cacheInBackground fetches the next page of posts from Parse, and
 * appendCachedData then moves that page into the wrapped adapter. The shared state is currentPage:
 * it starts at 1, goes up by one after each non-empty page, and is set to 0 when a page comes back
 * empty. getPendingView reads currentPage to choose between a full-screen loader, an
 * empty-category screen and a small spinner row. postResult carries the fetched page from the
 * background step to the append step.
 */
package com.landeto.smartport.adapters;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.landeto.smartport.R;
import com.landeto.smartport.entities.Post;
import com.commonsware.cwac.endless.EndlessAdapter;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;

/**
 * Adapter for add the paginator to the PostAdapter
 */
public class PostPaginatorAdapter extends EndlessAdapter {

    private static final String TAG = "PostAdapter";

    /**
     * Spins one full turn around the view's centre every 600 ms, repeating without end, for
     * whichever spinner is current.
     */
    private RotateAnimation rotate=null;
    private View pendingView=null;
    private static Context context=null;
    private static ArrayList<Post> postResult;
    private String error;

    /**
     * The 1-based page to fetch next; 0 marks that the last request returned no posts.
     */
    private int currentPage;
    /**
     * Used as the number of posts per request (the query limit) and, multiplied by ten, as the
     * list-size cap in appendCachedData.
     */
    private Integer maxPage;
    private LinearLayout layout;

    public PostPaginatorAdapter(Context ctxt, ArrayList<Post> list) {
        super(ctxt, new PostAdapter(ctxt, R.layout.post_row, list), R.layout.pending);
        context = ctxt;

        rotate=new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(600);
        rotate.setRepeatMode(Animation.RESTART);
        rotate.setRepeatCount(Animation.INFINITE);

        this.currentPage = 1;
        maxPage=10;
    }

    @Override
    protected View getPendingView(ViewGroup parent) {
        View row;

        // On the first page the loader is sized to the parent's current width and height, so an
        // empty list shows a full loading screen rather than a single row.
        if (currentPage==1){
            // Inflate the layout
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_list_post, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(parent.getWidth(),parent.getHeight());

            row = (LinearLayout) v.findViewById(R.id.loader_post);
            row.setVisibility(View.VISIBLE);

            pendingView=(ImageView) row.findViewById(R.id.animation);
            row.setLayoutParams(params);
            layout=(LinearLayout) row;
            startProgressAnimation();
        }
        else if (currentPage==0) //if there are not posts in this category
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_list_empty_zone_categories, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(parent.getWidth(),parent.getHeight());
            row = v;
            row.setLayoutParams(params);

            row.setVisibility(View.VISIBLE);
        }
        else
        {
            // For later pages, a single row with a spinning throbber is appended at the end of the
            // list.
            row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row, null);
            pendingView=row.findViewById(R.id.throbber);
            pendingView.setVisibility(View.VISIBLE);
            startProgressAnimation();
        }

        return row;
    }

    @Override
    protected boolean cacheInBackground() {
        //Query Parse (page 1 default)
        ParseQuery<Post> query = ParseQuery.getQuery(Post.class);
        query.orderByDescending("createdAt");
        query.setLimit(maxPage);
        // Example: with 10 posts per page, page 3 skips 20 and returns posts 21 to 30 in
        // newest-first order.
        query.setSkip((currentPage-1)*maxPage);

        postResult=new ArrayList<Post>();
        try {
            // find runs the query synchronously, which is why it sits in the background step. On a
            // ParseException, postResult stays the empty list, currentPage is left unchanged and
            // the message goes into error.
            postResult= (ArrayList<Post>) query.find();
            if(postResult.size() > 0){
                currentPage = currentPage + 1;
                Log.v(TAG, "currentPage = "+currentPage + " maxPage ="+maxPage);
            }
            else
            {
                currentPage = 0;
            }

        } catch (ParseException e) {
            error=e.getMessage();
            e.printStackTrace();
        }

        // Returns true only when no error is recorded and the page held posts. True tells
        // EndlessAdapter to keep asking for more, and false stops further loading.
        boolean ok= true;
        if (error==null){
            ok= true;
        }else{
            ok= false;
        }
        if (ok && postResult.size()>0){
            ok= true;
        }
        else{
            ok=false;
        }

        return ok;
    }

    @Override
    protected void appendCachedData() {
        // With 10 posts per page, pages are appended only while the wrapped adapter holds fewer
        // than 100 posts. A page can take it from 90 to 100, after which no further pages are
        // added.
        if (getWrappedAdapter().getCount() < maxPage * 10) {
            ArrayAdapter<Post> a = (ArrayAdapter<Post>) getWrappedAdapter();
            // ArrayAdapter.addAll exists only from Honeycomb on, so older versions add the posts
            // one by one.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                a.addAll(postResult);
            }
            else {
                for (Post post : postResult) {
                    a.add(post);
                }
            }
        }
    }

    public void startProgressAnimation(){
        // Does nothing until a spinner has been stored in pendingView by getPendingView.
        if(pendingView!=null){
            pendingView.startAnimation(rotate);
        }
    }

}
