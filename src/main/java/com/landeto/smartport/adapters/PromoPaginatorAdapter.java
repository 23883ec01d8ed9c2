/*
 * Pages promo records from a Parse query into a list, ten at a time and newest first, by wrapping
 * a PromoAdapter in an EndlessAdapter. The EndlessAdapter asks getPendingView for the loading row
 * and runs cacheInBackground off the UI thread to fetch the next page into promoResult. It then
 * calls appendCachedData to copy that page into the wrapped ArrayAdapter. currentPage sets both
 * the skip offset and which loading view is shown, and it moves on only after a non-empty fetch.
 */
package com.landeto.smartport.adapters;

import android.annotation.SuppressLint;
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
import com.landeto.smartport.entities.Promo;
import com.commonsware.cwac.endless.EndlessAdapter;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;

/**
 * EndlessAdapter for paging the promo list.
 *
 */

public class PromoPaginatorAdapter extends EndlessAdapter
{
    private static final String TAG = "PostAdapter";
    /**
     * Static, so every instance shares it; it carries one fetched page from cacheInBackground to
     * appendCachedData.
     */
    private static ArrayList<Promo> promoResult;
    private RotateAnimation rotate = null;

    private static Context context = null;

    private View pendingView = null;
    private int currentPage;

    /**
     * Serves as the page size: it is the query limit and the skip step, and times 10 it caps how
     * many items are appended.
     */
    private Integer maxPage;

    private LinearLayout layout;
    private String error;
    
    public PromoPaginatorAdapter(Context ctxt, ArrayList<Promo> list)
    {
        super(ctxt, new PromoAdapter(ctxt, R.layout.post_row, list), R.layout.pending);
        context = ctxt; 
        // One full turn around the view's centre every 600 ms, repeating without end, for the
        // loading spinner.
        rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(600);
        rotate.setRepeatMode(Animation.RESTART);
        rotate.setRepeatCount(Animation.INFINITE);
        currentPage = 1;
        maxPage = 10;
    }

    @Override
    protected View getPendingView(ViewGroup parent)
    {
        View row;
        
        // The first page gets a loader sized to the list's full width and height; later pages get
        // a small throbber row at the foot of the list.
        if(currentPage==1)
        {
            View container = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_list_post, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(parent.getWidth(), parent.getHeight());
            layout = (LinearLayout) container.findViewById(R.id.loader_post);
            layout.setVisibility(View.VISIBLE);
            
            pendingView = (ImageView)layout.findViewById(R.id.animation);
            layout.setLayoutParams(params);
            row = layout;
            
            startProgressAnimation();
        }
        else
            if(currentPage==0)
            {                
                row = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_list_empty_zone_categories, null);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(parent.getWidth(), parent.getHeight());
                row.setLayoutParams(params);
                row.setVisibility(View.VISIBLE);
            }
            else
            {
                row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row, null);
                pendingView = row.findViewById(R.id.throbber);
                pendingView.setVisibility(View.VISIBLE);
                startProgressAnimation();
            }

        return row;
    }
    
    @Override
    protected boolean cacheInBackground() {
        boolean condition1 = false, condition2 = true;

        ParseQuery<Promo> query = ParseQuery.getQuery(Promo.class);
        query.orderByDescending("createdAt");
        query.setLimit(maxPage);
        // With maxPage 10, currentPage 1 skips 0 records and currentPage 3 skips 20.
        query.setSkip((currentPage - 1) * maxPage);
        promoResult = new ArrayList<Promo>();
        try {
            // find() blocks, which is acceptable here because EndlessAdapter calls this method off
            // the UI thread.
            promoResult = (ArrayList<Promo>) query.find();
            if (promoResult.size() > 0) {
                currentPage++;
                
                Log.v(TAG, "currentPage = " + currentPage + " maxPage =" + maxPage);
            }
        } catch (ParseException e) {
            error = e.getMessage();
            e.printStackTrace();
        }

        // Loading goes on only when no error is recorded and this fetch returned at least one
        // promo; an empty page makes the result false and ends the paging.
        condition1 = error == null;
        condition2 = promoResult.size() > 0;

        return condition1 && condition2;
    }

    @SuppressLint("NewApi")
	@Override
    protected void appendCachedData()
    {      
    	// Pages are appended only while the list holds fewer than maxPage * 10 items, which is 100
    	// with maxPage 10.
    	if (getWrappedAdapter().getCount() < maxPage * 10)
        {
        	ArrayAdapter<Promo> adapter = (ArrayAdapter<Promo>)getWrappedAdapter();
        	// addAll exists from API 11 on; older devices add the promos one at a time.
        	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
        	{
        		adapter.addAll(promoResult);
        	}
        	else
        		for(Promo promo:promoResult)
        			adapter.add(promo);
        }
    }

    public void startProgressAnimation()
    {
        // Does nothing until getPendingView has found an animation view.
        if (pendingView != null)
            pendingView.startAnimation(rotate);
    }

    
}
