/*
 * Shows one promo loaded from Parse by the object id passed in the "ID" intent extra. onCreate
 * binds the header image views and the title background, then starts GetPostTask. The task queries
 * Parse off the UI thread; its onPostExecute stores the result in globalPromo, loads the header
 * images and calls initList. initList fills the detail list and attaches listenToScroll, which
 * fades imgB and the title background and shifts the background ScrollView as the list moves.
 * Every lifecycle callback is forwarded to the Facebook UiLifecycleHelper, and analytics hits go
 * to the app tracker.
 */
package com.landeto.smartport.ui.promo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.adapters.ImagePagerAdapter;
import com.landeto.smartport.adapters.PromoDetailAdapter;
import com.landeto.smartport.entities.Promo;
import com.landeto.smartport.ui.offline.OfflineActivity;
import com.landeto.smartport.ui.post.YoutubeFragment;
import com.landeto.smartport.utils.CustomLoader;
import com.landeto.smartport.utils.ImageUtils;
import com.landeto.smartport.utils.MemoryHandler;
import com.landeto.smartport.utils.NetworkedCacheableImageView;
import com.facebook.AppEventsLogger;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.LinkedMultiValueMap;

/**
 * The YouTube fragment listener is implemented only through the empty onFragmentInteraction below.
 */
public class PromoDetailActivity extends ActionBarActivity implements YoutubeFragment.OnFragmentInteractionListener
{


    public static final String API_KEY = "YOUR_GOOGLE_API_KEY";
    private ViewPager viewPager;
    private ListView listView;
    /**
     * Assigned only in onPostExecute; initList reads element 0, so it runs only after a non-empty
     * result has arrived.
     */
    List<Promo> globalPromo;
    private ScrollView scrollView;
    /**
     * img and imgB load the same promo image, but only imgB has its alpha driven by the scroll
     * position.
     */
    private NetworkedCacheableImageView img;
    private NetworkedCacheableImageView imgB;
    /**
     * Faded in step with imgB through setTitleAlpha.
     */
    private View titleView;
    /**
     * Parse objectId of the promo; used both as the query filter and in the shared link.
     */
    private String id;
    private Button botonmas;
    private LinearLayout layout;
    private PromoDetailAdapter mAdapter;
    private ImagePagerAdapter adapter;
    private ImageView imageLoader;
    private ImageView aPlus;
    private ImageView aMinus;
    private int plus;
    List<String> images;
    private UiLifecycleHelper uiHelper;
    public static final int BACKGROUND_SHIFT = 100;

    YoutubeFragment myFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);
        // Created before any other lifecycle callback so that onResume, onPause,
        // onSaveInstanceState, onActivityResult and onDestroy can forward to it; no session status
        // callback is passed.
        uiHelper = new UiLifecycleHelper(this, null);
        uiHelper.onCreate(savedInstanceState);
        img = (NetworkedCacheableImageView) findViewById(R.id.imageViewPost);
        imgB = (NetworkedCacheableImageView) findViewById(R.id.imageViewPostB);
        titleView = findViewById(R.id.title_bg);
        images = new ArrayList<String>();

        // Read before the task starts because doInBackground filters on it.
        id = getIntent().getStringExtra("ID");
        setActionBarConfig(R.layout.abs_layout_news);
        plus = 3;
        // The task runs asynchronously, so img, imgB and titleView must already be bound before
        // its onPostExecute touches them.
        new GetPostTask().execute();
        generateAnalytics();
    }

    private void generateAnalytics()
    {
        Tracker t = ((Smartport) getApplication()).getTracker(
                Smartport.TrackerName.APP_TRACKER);

        // The screen name is set before the send so that the app view hit is tagged with it.
        t.setScreenName("PROMO DETAIL");

        t.send(new HitBuilders.AppViewBuilder().build());
    }

    private void setActionBarConfig(int layout)
    {
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reports the app activation to Facebook under the app id from resources.
        AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
        uiHelper.onResume();
        // Paired with Smartport.activityPaused in onPause.
        Smartport.activityResumed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.post_detail, menu);

        return true;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        uiHelper.onPause();
        Smartport.activityPaused();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case (android.R.id.home):
            {
                // overridePendingTransition is called right after finish so the closing animation
                // slides out to the right instead of using the default.
                finish();
                overridePendingTransition(R.anim.transition_in_rigth, R.anim.transition_out_rigth);
                break;
            }
            case (R.id.menu_item_share):
            {
                shareIt();
                break;
            }
        }
        // Both handled items still fall through to the superclass, which returns its own result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyevent)
    {
        boolean keyUpDown = false;
        // The back key is consumed and true is returned, so the system's default back handling
        // does not also run; every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            overridePendingTransition(R.anim.transition_in_rigth, R.anim.transition_out_rigth);
            keyUpDown = true;
        }
        else
        {
            return super.onKeyDown(keyCode, keyevent);
        }
        return keyUpDown;
    }

    private void shareIt()
    {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        // The link is the share base URL from resources plus "promo/", the id and "/read"; for id
        // "abc" it ends in "promo/abc/read".
        String shareBody = getString(R.string.smartport_url_share_prod) + "promo/" + id + "/read";
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                getString(R.string.subject_share_post));
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    @Override
    public void onFragmentInteraction(Uri uri)
    {

    }


    /**
     * Fetches the promo on a background thread and hands the list to onPostExecute on the UI
     * thread.
     */
    private class GetPostTask extends AsyncTask<String, Void, List<Promo>>
    {
        CustomLoader loader;

        public String error;

        private LinkedMultiValueMap<String, String> loginServiceParam;

        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected List<Promo> doInBackground(String... strings)
        {
            // Starts as an empty list, so a failed query or a missing network yields an empty list
            // rather than null, and onPostExecute then leaves the screen unfilled.
            List<Promo> postResult = new ArrayList<Promo>();
            ConnectivityManager cm =
                    (ConnectivityManager) PromoDetailActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network the offline screen is opened instead of querying.
            if(cm.getActiveNetworkInfo() != null){
                ParseQuery<Promo> query = ParseQuery.getQuery(Promo.class);

                try
                {
                    // objectId identifies a single Parse object, so the list holds at most one
                    // promo and only index 0 is ever used.
                    query.whereEqualTo("objectId",id);
                    postResult = query.find();
                }
                catch (ParseException e)
                {
                    // On a ParseException the stack trace is printed, postResult stays empty and
                    // onPostExecute reports the error.
                    error = e.getMessage();
                    e.printStackTrace();
                }
            }
            else{
                Intent offlineIntent = new Intent(PromoDetailActivity.this,OfflineActivity.class);
                offlineIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(offlineIntent);
            }
            return postResult;
        }

        @Override
        protected void onPostExecute(List<Promo> promo)
        {
            // Stored even when empty; initList is reached only through the non-empty branch below.
            globalPromo = promo;
            if (layout != null)
            {
                layout.setVisibility(View.GONE);
            }
            if (loader != null)
            {
                loader.closeLoader();
            }
            if (error != null)
            {
                Toast.makeText(PromoDetailActivity.this, getString(R.string.message_internal_server), Toast.LENGTH_LONG).show();
            }
            // A null or empty list skips image loading and list setup entirely.
            if (promo != null && promo.size() != 0)
            {
                if (promo.get(0).getImage() != null)
                {
                    // The boolean returned by img decides whether the fade-in runs; it is skipped
                    // when the result is true.
                    boolean fromCache = img.loadImage(promo.get(0).getImage(), true);
                    imgB.loadImage(promo.get(0).getImage(), true);
                    if (!fromCache)
                    {
                        // Fades from 20% to full opacity over 1300 ms and keeps the end state; the
                        // same animation object drives both views.
                        AlphaAnimation fadeIn = new AlphaAnimation(0.2f, 1.0f);
                        fadeIn.setDuration(1300);
                        fadeIn.setFillAfter(true);
                        img.startAnimation(fadeIn);
                        imgB.startAnimation(fadeIn);
                    }
                }
                else
                {
                    // Only img is hidden when the promo has no image; imgB keeps its current
                    // state.
                    img.setVisibility(View.GONE);
                }
                initList();
            }
        }
    }


    private void initList()
    {

        listView = (ListView) findViewById(R.id.list);
        // The adapter shows the single fetched promo.
        mAdapter = new PromoDetailAdapter(PromoDetailActivity.this, globalPromo.get(0));
        listView.setAdapter(mAdapter);
        scrollView = (ScrollView) findViewById(R.id.bgScrollViewPost);
        mAdapter.notifyDataSetChanged();

        // Registered after the adapter and scrollView are set, because onScroll reads scrollView.
        listenToScroll();

        Tracker t = ((Smartport) getApplication()).getTracker(
                Smartport.TrackerName.APP_TRACKER);

        // Two events are sent for the same view, one labelled with the promo name and one with its
        // author.
        t.send(new HitBuilders.EventBuilder()
                .setCategory(
                        getString(R.string.ga_category_promo))
                .setAction(getString(R.string.ga_action_detail))
                .setLabel(globalPromo.get(0).getName())
                .build());
        t.send(new HitBuilders.EventBuilder()
                .setCategory(
                        getString(R.string.ga_category_promo))
                .setAction(getString(R.string.ga_action_promo_author))
                .setLabel(globalPromo.get(0).getAuthor())
                .build());
    }

    @SuppressLint("NewApi")
    public void setTitleAlpha(float val)
    {
        // setAlpha exists from API 11; older devices get a zero-length AlphaAnimation with
        // fillAfter, which holds the view at the given alpha.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            titleView.setAlpha(val);
        }
        else
        {
            AlphaAnimation animation = new AlphaAnimation(val, val);
            animation.setDuration(0);
            animation.setFillAfter(true);
            titleView.startAnimation(animation);
        }
    }


    private void listenToScroll()
    {
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // The row with id0 is the reference for scroll distance; when it is not found the
                // callback changes nothing.
                View v = view.findViewById(R.id.id0);
                if (v != null)
                {
                    // Negating the row's top gives how many pixels it has moved above the list's
                    // top edge, so 0 means unscrolled.
                    int scrollY = -v.getTop();
                    // Fading happens only while the row is within the first half screen height of
                    // scrolling.
                    if (scrollY < ImageUtils.getScreenHeight(PromoDetailActivity.this) / 2 && scrollY >= 0)
                    {
                        // Alpha rises linearly from 0 and reaches 1.0 at a quarter of the screen
                        // height; with a half height of 500, scrollY 100 gives 0.4 and scrollY 250
                        // gives 1.0.
                        float val = scrollY * (2.0f / (ImageUtils.getScreenHeight(PromoDetailActivity.this) / 2));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        {
                            imgB.setAlpha(val);
                        }
                        else
                        {
                            AlphaAnimation animation = new AlphaAnimation(val, val);
                            animation.setDuration(0);
                            animation.setFillAfter(true);
                            imgB.startAnimation(animation);
                        }
                        setTitleAlpha(val);
                    }
                    // For the first 200 pixels the background moves at a third of the list's
                    // speed, so scrollY 150 scrolls it to 50.
                    if (scrollY < 200 && scrollY >= 0)
                    {
                        scrollView.scrollTo(0, scrollY / 3);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook dialog results are passed to the helper, and the outcome is only logged.
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback()
        {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data)
            {
                Log.e("Activity", String.format("Error: %s", error.toString()));
            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data)
            {
                Log.i("Activity", "Success!");
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unbinds drawables under the root view and trims the shared image cache so the header
        // bitmaps are released with the activity.
        MemoryHandler.unbindDrawables(findViewById(R.id.postDetailActivity));
        Smartport.mCache.trimMemory();
        uiHelper.onDestroy();
    }


}
