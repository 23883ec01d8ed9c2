/*
 * Wraps an AlertAdapter in a CWAC EndlessAdapter so alerts load one page at a time from Parse,
 * newest first, as the user reaches the end of the list. cacheInBackground queries one page into
 * the static alertResult and moves currentPage forward, and appendCachedData then copies that
 * result into the wrapped adapter. getPendingView picks the placeholder row from currentPage: a
 * full-size loader for the first page, an empty-state layout once paging has ended, and a small
 * spinning throbber otherwise.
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
import com.landeto.smartport.entities.Alert;
import com.commonsware.cwac.endless.EndlessAdapter;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;

public class AlertPaginatorAdapter extends EndlessAdapter {

	private static final String TAG = "PostAdapter";
	private RotateAnimation rotate = null;
	private static Context context = null;
	private View pendingView = null;
	/**
	 * Starts at 1, goes up by one after each non-empty page and is set to 0 when a page comes back
	 * empty.
	 */
	private int currentPage;
	/**
	 * Serves both as the page size of the query and, times ten, as the cap on how many items get
	 * appended.
	 */
	private Integer maxPage;
	private LinearLayout layout;
	private String error;
	private static ArrayList<Alert> alertResult;
	public AlertPaginatorAdapter(Context ctxt, ArrayList<Alert> list) {
		super(ctxt, new AlertAdapter(ctxt, R.layout.alert_row, list),
				R.layout.pending);
		context = ctxt;
		rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(600);
		rotate.setRepeatMode(Animation.RESTART);
		rotate.setRepeatCount(Animation.INFINITE);
		currentPage = 1;
		maxPage = 10;
	}

	@Override
	protected View getPendingView(ViewGroup parent) {
		// first page
		View row;

		if (currentPage == 1) {
			View root = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.fragment_list_alert, null);

			// Sizes the loader to the whole list, so the first load fills the screen instead of
			// showing one thin row.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					parent.getWidth(), parent.getHeight());

			layout = (LinearLayout) root.findViewById(R.id.loader_alert);
			layout.setVisibility(View.VISIBLE);
		
			pendingView = (ImageView) layout.findViewById(R.id.animation);
			
			layout.setLayoutParams(params);
			// the loader itself is the pending row
			row = layout;
			startProgressAnimation();
		} else if (currentPage == 0) {
			// error request
			row = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.fragment_list_empty_zone_categories, null);

			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					parent.getWidth(), parent.getHeight());

			row.setLayoutParams(params);
			row.setVisibility(View.VISIBLE);
		} else {
			row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row,
					null);
			pendingView = row.findViewById(R.id.throbber);
			pendingView.setVisibility(View.VISIBLE);
			startProgressAnimation();
		}
		return row;
	}

	@Override
	protected boolean cacheInBackground() {
		ParseObject.registerSubclass(Alert.class);
		ParseQuery<Alert> query = ParseQuery.getQuery("Alert");
		query.orderByDescending("createdAt");
		query.setLimit((maxPage));
		// Page n skips (n-1) pages of maxPage rows: with maxPage 10, page 3 skips 20 rows and
		// returns up to 10 more.
		query.setSkip(((currentPage - 1) * maxPage));
		alertResult = new ArrayList<Alert>();
			try {
				alertResult = (ArrayList<Alert>) query.find();
				if (alertResult.size() > 0) {
					currentPage += 1;
					Log.v(TAG, "currentPage = " + currentPage + " maxPage ="
							+ maxPage);
				} else {
					currentPage = 0;
					maxPage = 0;
				}
			} catch (ParseException e) {
				// On a Parse error alertResult stays empty, so nothing is appended.
				error = e.getMessage();
				e.printStackTrace();
			}
		// error is never cleared, so after one Parse failure every later call returns false and
		// paging stops.
		return (error == null && alertResult.size() > 0) ? true : false;
	}

	@Override
	protected void appendCachedData() {

		// With maxPage 10, appending stops once the list holds 100 items, and after an empty page
		// maxPage is 0, so the cap is 0 and nothing is added.
		if (getWrappedAdapter().getCount() < (maxPage * 10)) {
			@SuppressWarnings("unchecked")
			ArrayAdapter<Alert> a = (ArrayAdapter<Alert>) getWrappedAdapter();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				a.addAll(alertResult);
			} else {
				for (Alert alert : alertResult) {
					a.add(alert);
				}
			}
		}
	}

	/**
	 * Spins the current pendingView about its centre at 600 ms per turn, repeating indefinitely,
	 * and does nothing while no pendingView has been set.
	 */
	public void startProgressAnimation() {
		if (pendingView != null) {
			pendingView.startAnimation(rotate);

		}
	}
}
