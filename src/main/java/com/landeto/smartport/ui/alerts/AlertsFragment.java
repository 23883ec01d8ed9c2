package com.landeto.smartport.ui.alerts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.landeto.smartport.adapters.AlertPaginatorAdapter;
import com.landeto.smartport.entities.Alert;

import java.util.ArrayList;

/**
 * The Alerts drawer item: the alerts, newest first, page by page; a row opens the alert with the
 * extras AlertDetailActivity reads (named by class name and key: it compiles only with the port card).
 */
public class AlertsFragment extends ListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(new AlertPaginatorAdapter(getActivity(), new ArrayList<Alert>()));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Alert alert = (Alert) l.getItemAtPosition(position);
        Intent i = new Intent().setClassName(getActivity(), "com.landeto.smartport.ui.alerts.AlertDetailActivity");
        i.putExtra("push", false);
        i.putExtra("AlertTitle", alert.getTitle());
        i.putExtra("AlerText", alert.getText());
        i.putExtra("AlertIcon", alert.getIcon());
        i.putExtra("AlertAuthor", alert.getAuthor());
        i.putExtra("AlertDate", alert.getCreatedAt().getTime());
        i.putExtra("AlertID", alert.getID());
        i.putExtra("PortId", alert.getAuthorId());
        startActivity(i);
    }
}
