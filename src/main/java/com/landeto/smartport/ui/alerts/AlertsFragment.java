/*
 * Lists alerts through AlertPaginatorAdapter, and turns a tapped row into an AlertDetailActivity
 * intent that carries each alert field as its own extra.
 */
package com.landeto.smartport.ui.alerts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ListView;

import com.landeto.smartport.R;
import com.landeto.smartport.adapters.AlertPaginatorAdapter;
import com.landeto.smartport.entities.Alert;

import java.util.ArrayList;

/**
 * The Alerts drawer item: the alerts, newest first, page by page; a row opens the alert with the
 * extras AlertDetailActivity reads.
 */
public class AlertsFragment extends ListFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is handed an empty list, so the rows are whatever the adapter itself adds.
		// The title reuses the drawer row's string, ns_menu_snippet6, after a leading space.
		setListAdapter(new AlertPaginatorAdapter(getActivity(), new ArrayList<Alert>()));
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(" " + getString(R.string.ns_menu_snippet6));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Alert alert = (Alert) l.getItemAtPosition(position);
		Intent i = new Intent(getActivity(), AlertDetailActivity.class);
		// PUSH is false here, since the alert is opened from this list.
		i.putExtra(AlertDetailActivity.PUSH, false);
		i.putExtra(AlertDetailActivity.ALERT_TITLE, alert.getTitle());
		i.putExtra(AlertDetailActivity.ALERT_TEXT, alert.getText());
		i.putExtra(AlertDetailActivity.ALERT_ICON, alert.getIcon());
		i.putExtra(AlertDetailActivity.ALERT_AUTHOR, alert.getAuthor());
		// The creation date is sent as milliseconds from getTime().
		i.putExtra(AlertDetailActivity.ALERT_DATE, alert.getCreatedAt().getTime());
		i.putExtra(AlertDetailActivity.ALERT_ID, alert.getID());
		// The author id travels under PORT_ID.
		i.putExtra(AlertDetailActivity.PORT_ID, alert.getAuthorId());
		startActivity(i);
	}
}
