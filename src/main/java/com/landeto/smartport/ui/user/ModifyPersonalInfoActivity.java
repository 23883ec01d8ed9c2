/*
 * Shows a single-choice list of options passed in the intent and returns the chosen one to the
 * caller. The int extra under modify picks both the title and how the tapped row index becomes the
 * result string. A tap moves the check mark, then returns the result, the updated list and the
 * tapped index with RESULT_OK and closes the screen. The list view is looked up lazily through
 * small ListActivity-style helpers.
 */
package com.landeto.smartport.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.adapters.ModifyItemsAdapter;
import com.landeto.smartport.entities.Options;
import com.landeto.smartport.ui.MainActivity;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class ModifyPersonalInfoActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

    public static final String EXTRA_MODIFY = "modify";
    public static final String EXTRA_OPTIONS = "options";
    public static final String EXTRA_SELECTED = "selected";
    public static final String EXTRA_RESULT = "result";

    /**
     * Codes callers pass under EXTRA_MODIFY. The same value selects the title and the conversion
     * in onItemClick.
     */
    public static final int CODE_GENDER = 2;
    public static final int CODE_LICENCE = 3;
    public static final int CODE_COUNTRY = 4;
    public static final int CODE_PASSWORD = 5;
    public static final int CODE_PUSH = 6;
    public static final int CODE_BOAT_TYPE = 7;

    ModifyItemsAdapter mAdapter;
    private ListView mListView;
    private int code;
    private ArrayList<Options> options;
    /**
     * Index of the currently checked option as sent by the caller; defaults to 0.
     */
    private int selected;
    private String title;
    private ImageView check;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before setContentView, so the overlay request comes
        // first.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_personal_info_list);

        getSupportActionBar().show();

        selected = getIntent().getIntExtra(ModifyPersonalInfoActivity.EXTRA_SELECTED, 0);
        code = getIntent().getIntExtra(ModifyPersonalInfoActivity.EXTRA_MODIFY, 0);
        // The title must be computed before configureActionBar, which puts it into the custom
        // title view.
        title = getTitleByOptions();
        configureActionBar();

        options = getIntent().getParcelableArrayListExtra(ModifyPersonalInfoActivity.EXTRA_OPTIONS);
        mAdapter = new ModifyItemsAdapter(this, R.layout.row_modify_info, options);
        setListAdapter(mAdapter);
        getListView().setOnItemClickListener(this);
    }

    @Override
    protected void onStart() {
        if (MainActivity.flurry)
            FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (MainActivity.flurry)
            FlurryAgent.onEndSession(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Smartport.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Smartport.activityPaused();
    }

    private void configureActionBar(){

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);

        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));


        getSupportActionBar().setCustomView(R.layout.abs_layout_ports);
        TextView textViewTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.title_activity_ports);
        textViewTitle.setText(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Found once and cached; the other list helpers go through this method.
     */
    protected ListView getListView() {
        if (mListView == null) {
            mListView = (ListView) findViewById(R.id.listView);
        }
        return mListView;
    }

    protected void setListAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }

    protected ListAdapter getListAdapter() {
        ListAdapter adapter = getListView().getAdapter();
        // Returns the real adapter when the ListView has wrapped it for headers or footers.
        if (adapter instanceof HeaderViewListAdapter) {
            return ((HeaderViewListAdapter)adapter).getWrappedAdapter();
        } else {
            return adapter;
        }
    }

    protected void onListItemClick(ListView lv, View v, int position, long id) {
        getListView().getOnItemClickListener().onItemClick(lv, v, position, id);
    }

    /**
     * Only gender and boat type have a title; every other code gives an empty string.
     */
    public String getTitleByOptions() {
        String title = "";
        switch (code) {
            case CODE_GENDER:
                title = getString(R.string.gender);
                break;
            case CODE_BOAT_TYPE:
                title = getString(R.string.boat_type);
                break;
        }
        return title;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.transition_in_rigth, R.anim.transition_out_rigth);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        String result = "";
        switch(code){
            case CODE_GENDER:
                // Gender maps row 0 to "m" and row 1 to "f". Any other row leaves the result
                // empty.
                if (i == 0)
                    result = "m";
                else if (i==1)
                    result = "f";
                break;
            case CODE_LICENCE:
                // Licence and boat type return the row index as text (row 2 gives "2"). Country
                // returns the id of the tapped option.
                result = ""+i;
                break;
            case CODE_COUNTRY:
                result = options.get(i).getId();
                break;
            case CODE_PUSH:
                if (i==0)
                    result = getString(R.string.label_push_on);
                else if (i==1)
                    result = getString(R.string.label_push_off);
                break;
            case CODE_BOAT_TYPE:
                result = ""+i;
                break;
        }

        // Only when a different row is tapped, the new row is checked and the old one cleared. For
        // example, selected 1 and tap 3 leaves 3 checked and 1 unchecked. The list must contain
        // the selected index.
        if (i != selected){
            options.get(i).setCheck(true);
            options.get(selected).setCheck(false);
        }

        mAdapter.notifyDataSetChanged();

        Intent returnIntent = new Intent();
        returnIntent.putExtra(ModifyPersonalInfoActivity.EXTRA_RESULT,result);
        // The returned list carries the moved check mark, and EXTRA_SELECTED holds the tapped
        // index as the new selection.
        returnIntent.putParcelableArrayListExtra(ModifyPersonalInfoActivity.EXTRA_OPTIONS, options);
        returnIntent.putExtra(ModifyPersonalInfoActivity.EXTRA_SELECTED,i);
        setResult(RESULT_OK, returnIntent);
        finish();
        overridePendingTransition(R.anim.transition_in_rigth, R.anim.transition_out_rigth);
    }
}
