/*
 * Shows a port's detail screen: a background photo with a blurred copy layered over it, a list
 * filled by BlurListAdapter for the port, and a title bar. onCreate reads the Port from the
 * intent, loads a background image chosen by device type and density, attaches the adapter, then
 * installs a scroll listener that fades in the blurred photo and the title and scrolls the
 * background at a slower rate. A finger-and-arrow helper overlay is shown while a preference flag
 * is set. The lifecycle callbacks send Flurry and Google Analytics data, and for premium ports
 * onStop cancels any running AsyncTasks held by the adapter.
 */
package com.landeto.smartport.ui.ports;

import android.annotation.SuppressLint;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.adapters.BlurListAdapter;
import com.landeto.smartport.entities.Port.Port;
import com.landeto.smartport.ui.MainActivity;
import com.landeto.smartport.ui.mooring.MooringActivityCopy;
import com.landeto.smartport.ui.services.PortServicesFragment;
import com.landeto.smartport.ui.weather.LocalWeatherFragment;
import com.landeto.smartport.ui.weather.WeatherAllDayFragment;
import com.landeto.smartport.utils.ImageUtils;
import com.landeto.smartport.utils.MemoryHandler;
import com.landeto.smartport.utils.NetworkedCacheableImageView;
import com.landeto.smartport.utils.TabletHelper;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Activity for showing information for a {@link com.landeto.smartport.entities.Port.Port}
 */
public class PortDetailActivityNew extends ActionBarActivity implements ComponentCallbacks,
        LocalWeatherFragment.OnFragmentInteractionListener, PortServicesFragment.OnFragmentInteractionListener,
        WeatherAllDayFragment.OnFragmentInteractionListener {

    private static final String TAG = "PortDetailActivity";
    /**
     * Request code for a login started elsewhere; onActivityResult opens the mooring screen only
     * when this code comes back with RESULT_OK.
     */
    public static final int LOGIN_MOORING = 100;
    /**
     * Extra pixels added to the screen height when sizing both background images, so they are
     * taller than the screen and can be scrolled; a 1920 px screen gives 2120 px views.
     */
    public static final int BACKGROUND_SHIFT = 200;
    private static View v;
    private Port port;
    private Context context;
    private NetworkedCacheableImageView blurredImageView;
    private NetworkedCacheableImageView nonBlurImageView;
    private ListView listView;
    private View titleView;
    private View portView;
    BlurListAdapter mAdapter;
    private ImageView gradient;
    private RelativeLayout helper;
    private ImageView img;
    private ImageView imgA;
    private ScrollView scrollView;
    private HashMap<String, String> articleParams;
    private TextView portName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView, or Android
        // throws; the bar is then hidden right after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)

            getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        // Trims the shared image cache before this screen loads its full-screen background images.
        Smartport.mCache.trimMemory();
        setContentView(R.layout.fragment_port_detail);

        // Must be found before intImages runs, because intImages changes its visibility.
        gradient = (ImageView) findViewById(R.id.gradientInvert);

        // The intent must carry the port under the extra_port key; with no extras getExtras()
        // returns null and this line throws. Both intImages and initList read this field, so it
        // has to be set first.
        port = getIntent().getExtras().getParcelable(getString(R.string.extra_port));

        // Looked up before listenToScroll because the scroll listener fades this view through
        // setTitleAlpha.
        titleView = findViewById(R.id.title_bg);

        intImages();

        // initList sets listView and scrollView, which listenToScroll dereferences, so this call
        // must stay ahead of it.
        initList();

        listenToScroll();

        this.portName = (TextView) findViewById(R.id.textViewPortDetailName);
        this.portName.setText(this.port.getName());
        this.portView = findViewById(R.id.portActivity);
        /**
         * Helper
         */
        helper = (RelativeLayout) findViewById(R.id.layoutHelperDetail);
        img = (ImageView) findViewById(R.id.imageViewFingerHelper);
        imgA = (ImageView) findViewById(R.id.imageviewArrowHelper);

        // When the flag is on, the overlay stays until tapped; the tap hides it and calls
        // setPrefHelperDetail.
        if(Smartport.getPreferencesManager().getPrefHelperDetail()) {
            helper.setVisibility(View.VISIBLE);
            helper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helper.setVisibility(View.GONE);
                    Smartport.getPreferencesManager().setPrefHelperDetail();
                }
            });
            showHelperDetail();
        }

        /**
         * Analytics
         */
        generateAnalytics();
    }

    /**
     * Google Analytics
     */
    private void generateAnalytics(){

        // Get tracker.
        Tracker t = ((Smartport)getApplication()).getTracker(Smartport.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("PORT DETAIL");
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

    }


    /**
     * Invoca un cartel con un dedo y una flecha indicando el uso de la aplicación
     */
    private void showHelperDetail() {
        // The finger and arrow move up by a quarter of the screen height: on a 1920 px screen that
        // is 480 px, over 900 ms after a 500 ms delay.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int height = dm.heightPixels;

        AlphaAnimation animation1 = new AlphaAnimation(1.0f, 0.0f);
        animation1.setDuration(500);
        animation1.setFillAfter(true);

        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -(height/4));
        anim.setDuration(900);
        anim.setStartOffset(500);

        img.startAnimation(anim);
        animation1.setFillAfter(true);
        animation1.setInterpolator(new DecelerateInterpolator());

        img.startAnimation(anim);
        // The same animation object is started again on the next lines, so this repeat count of 2
        // applies there and each image plays the movement three times.
        anim.setRepeatCount(2);
        AnimationSet set = new AnimationSet(false);
        set.setInterpolator(new DecelerateInterpolator());

        img.startAnimation(anim);
        imgA.startAnimation(anim);
    }


    private void intImages() {
        MemoryHandler.checkCache();
        // Initialize all the views
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The gradient overlay is made visible only on Honeycomb and later.
            gradient.setVisibility(View.VISIBLE);
        }

        blurredImageView = (NetworkedCacheableImageView) findViewById(R.id.blured_image);
        nonBlurImageView = (NetworkedCacheableImageView) findViewById(R.id.orginal_image);

        // Both images fade from 20% to full opacity over 1.3 s; fillAfter keeps them opaque when
        // it ends.
        AlphaAnimation animation1 = new AlphaAnimation(.2f, 1.0f);
        animation1.setDuration(1300);
        animation1.setFillAfter(true);

        blurredImageView.startAnimation(animation1);
        nonBlurImageView.startAnimation(animation1);

        try {

            TelephonyManager ManejoTF = (TelephonyManager) getApplicationContext().getSystemService(getApplicationContext().TELEPHONY_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();

            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int alto = metrics.heightPixels;
            int ancho = metrics.widthPixels;
            int densidad = metrics.densityDpi;

            boolean downSized = false;
            String URLfoto = null;

            // elegimos la imagen a pedir según el tipo de dispositivo y su densidad
            blurredImageView.setImageDrawable(null);
            nonBlurImageView.setImageDrawable(null);

            // Tablets always get the 1536 image. On phones, medium density requests IMG_MED and
            // every other density requests IMG_H_1280; downSized is false in every branch.
            if (TabletHelper.isTablet(this)) {
                URLfoto = port.getURLImageForBackground(Port.IMAGE_PORT_IPAD_1536);
                downSized = false;
            }else {
                switch (densidad) {
                    case DisplayMetrics.DENSITY_MEDIUM:
                        URLfoto = port.getURLImageForBackground(Port.IMAGE_PORT_IMG_MED);
                        downSized = false;
                        break;
                    case DisplayMetrics.DENSITY_HIGH:
                        URLfoto = port.getURLImageForBackground(Port.IMAGE_PORT_IMG_H_1280);
                        downSized = false;
                        break;
                    case DisplayMetrics.DENSITY_XHIGH:
                        URLfoto = port.getURLImageForBackground(Port.IMAGE_PORT_IMG_H_1280);
                        downSized = false;
                        break;
                    case DisplayMetrics.DENSITY_XXHIGH:
                        URLfoto = port.getURLImageForBackground(Port.IMAGE_PORT_IMG_H_1280);
                        downSized = false;
                        break;
                    default:
                        URLfoto = port.getURLImageForBackground(Port.IMAGE_PORT_IMG_H_1280);
                        downSized = false;
                        break;
                }
            }

            // With no URL for the chosen size, both views fall back to the bundled default
            // picture; an OutOfMemoryError while decoding it is caught so the screen still opens.
            if (URLfoto != null){
                blurredImageView.loadImage(URLfoto, downSized);
                nonBlurImageView.loadImage(URLfoto, downSized);
            }else{
                try {
                    blurredImageView.setBackgroundResource(R.drawable.puertos_default_altura);
                    nonBlurImageView.setBackgroundResource(R.drawable.puertos_default_altura);
                }catch (OutOfMemoryError E){
                    E.printStackTrace();
                }
            }

            // Both images get the same height so the blurred copy lines up with the sharp one as
            // its alpha changes.
            int screenHeight = ImageUtils.getScreenHeight(this) + BACKGROUND_SHIFT;
            setViewHeight(nonBlurImageView, screenHeight);
            setViewHeight(blurredImageView, screenHeight);
        } catch (Exception E) {

        }
    }

    /**
     * The adapter receives the activity and the port; scrollView is the background container that
     * the scroll listener moves.
     */
    private void initList()
    {
        listView = (ListView) findViewById(R.id.list);

        mAdapter = new BlurListAdapter(this, port);

        listView.setAdapter(mAdapter);

        scrollView = (ScrollView) findViewById(R.id.bgScrollView);
    }


    /**
     * Changes the height in the view's existing layout params, so the view must already have
     * params, as inflated views do.
     */
    public void setViewHeight(View v, int height)
    {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.height = height;
        v.setLayoutParams(params);
    }

    /**
     * Before Honeycomb, View.setAlpha does not exist, so a zero-length AlphaAnimation from val to
     * val with fillAfter holds that opacity instead.
     */
    @SuppressLint("NewApi")
    public void setTitleAlpha(float val)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            titleView.setAlpha(val);
        else {
            AlphaAnimation animation2 = new AlphaAnimation(val, val);
            animation2.setDuration(0);
            animation2.setFillAfter(true);
            titleView.startAnimation(animation2);
        }
    }

    private void listenToScroll()
    {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Reads the row with id id0; while it is attached to the list, minus its top gives
                // how many pixels it has scrolled above the list's top edge.
                View v = view.findViewById(R.id.id0);
                if (v != null) {
                    int scrollY = -v.getTop();

                    // Within the first half screen of scrolling, alpha grows linearly from 0 to 1:
                    // with a 1920 px screen, delta is 1/960, so scrollY 480 gives 0.5. Past that
                    // point alpha is not updated and keeps its last value.
                    if (scrollY < ImageUtils.getScreenHeight(PortDetailActivityNew.this) / 2 && scrollY >= 0) {
                        float delta = 1f / (ImageUtils.getScreenHeight(PortDetailActivityNew.this) / 2);
                        float val = scrollY * delta;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                            blurredImageView.setAlpha(val);
                        else {
                            AlphaAnimation animation = new AlphaAnimation(val, val);
                            animation.setDuration(0);
                            animation.setFillAfter(true);
                            blurredImageView.startAnimation(animation);
                        }
                        setTitleAlpha(val);
                    }

                    // For the first 400 px the background moves at a third of the list's speed,
                    // e.g. scrollY 300 scrolls it to 100, giving a parallax effect.
                    if (scrollY < 400 && scrollY >= 0)
                        scrollView.scrollTo(0, scrollY / 3);
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only LOGIN_MOORING is handled; on success a toast is shown and MooringActivityCopy
        // starts with the port's name and email.
        switch (requestCode)
        {
            case LOGIN_MOORING:
                if (resultCode == RESULT_OK)
                {
                    Toast.makeText(this, "Hola", Toast.LENGTH_SHORT).show();

                    Intent i = new Intent(this, MooringActivityCopy.class);
                    i.putExtra("portName", port.getName());
                    i.putExtra(MooringActivityCopy.ARG_PORTEMAIL, port.getEmail());
                    startActivity(i);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tells the application class that this activity is no longer in the foreground; onResume
        // reports the reverse.
        Smartport.activityPaused();
    }

    @Override
    public void onStart() {
        // The Flurry session starts only when the MainActivity.flurry flag is set, and before
        // super.onStart.
        if(MainActivity.flurry){
            FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(MainActivity.flurry){
            // Logs a timed visit event with the port id, name and premium type, then ends it at
            // once.
            articleParams = new HashMap<String, String>();
            articleParams.put("Id", port.getId());
            articleParams.put("Nombre", port.getGeneralname());
            if (port.isPremium())
                articleParams.put("Tipo", "Premium");
            else
                articleParams.put("Tipo", "No premium");
            FlurryAgent.logEvent("Puerto visitado", articleParams, true);
            FlurryAgent.endTimedEvent("Puerto visitado");
        }
        String p;
        if(this.port.isPremium())
            p = "SI";
        else
            p = "NO";
        // Two Google Analytics events are sent on every stop, whatever the Flurry flag: one
        // labelled with the port name and one with SI or NO for premium.
        Tracker t = ((Smartport)getApplication()).getTracker(Smartport.TrackerName.APP_TRACKER);
        t.send( new HitBuilders.EventBuilder().setCategory(getString(R.string.category_port)).setAction(getString(R.string.ga_action_detail)).setLabel(port.getGeneralname()).build()  );
        t.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.category_port)).setAction(getString(R.string.ga_action_premium)).setLabel(p).build() );
        // Premium ports only: each adapter task still in RUNNING state is cancelled with
        // interruption. Any exception, such as a NullPointerException from a missing fragment, is
        // caught so onStop still finishes.
        try{
            if (this.port.isPremium()){
                if (mAdapter.taskPortResources != null && mAdapter.taskPortResources.getStatus() == AsyncTask.Status.RUNNING) {
                    mAdapter.taskPortResources.cancel(true);
                }
                if (mAdapter.nauticalServicesTask != null && mAdapter.nauticalServicesTask.getStatus() == AsyncTask.Status.RUNNING){
                    mAdapter.nauticalServicesTask.cancel(true);
                }
                if (mAdapter.fragmentLocalWeather.localWeather != null && mAdapter.fragmentLocalWeather.localWeather.getStatus() == AsyncTask.Status.RUNNING){
                    mAdapter.fragmentLocalWeather.localWeather.cancel(true);
                }
                if (mAdapter.fragment.marineWeather != null && mAdapter.fragment.marineWeather.getStatus() == AsyncTask.Status.RUNNING){
                    mAdapter.fragment.marineWeather.cancel(true);
                }
                if (mAdapter.fragment.localWeather != null && mAdapter.fragment.localWeather.getStatus() == AsyncTask.Status.RUNNING){
                    mAdapter.fragment.localWeather.cancel(true);
                }
            }
        }catch(Exception e){
        }
    }

    /**
     * Left empty; required by the fragment listener interfaces this activity implements.
     */
    @Override
    public void onFragmentInteraction(String id) {

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes the root view to MemoryHandler.unbindDrawables once the activity is being
        // destroyed.
        MemoryHandler.unbindDrawables(portView);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // On a system low-memory signal, trims the shared image cache.
        Smartport.mCache.trimMemory();

    }


    @Override
    protected void onResume() {
        super.onResume();
        Smartport.activityResumed();
    }

}
