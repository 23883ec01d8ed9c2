/*
 * Shows the details of one nearby venue passed in through the launching Intent and loads that
 * venue's tips from a web service. onCreate builds a fading action bar layout, finds the views,
 * wires the tips list to an adapter and then calls inicializarVariables. That method fills the
 * header image and the hours, web, phone, price and location rows, hiding each row whose data is
 * absent. It then starts TipsNRTask, which downloads the tips off the main thread and refills the
 * shared tips list that backs the adapter. Taps on the web, phone and location rows and on tip
 * rows hand off to other apps through Intents.
 */
package com.landeto.smartport.ui.services.foursquare;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.landeto.smartport.R;
import com.landeto.smartport.adapters.TipAdapterCache;
import com.landeto.smartport.entities.Port.PortProximityResource;
import com.landeto.smartport.entities.foursquare.Item;
import com.landeto.smartport.entities.foursquare.ItemTip;
import com.landeto.smartport.entities.foursquare.ResponseNR;
import com.landeto.smartport.entities.foursquare.ResponseNRTip;
import com.landeto.smartport.ui.MainActivity;
import com.landeto.smartport.utils.MemoryHandler;
import com.landeto.smartport.utils.NetworkedCacheableImageView;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.manuelpeinado.fadingactionbar.FadingActionBarHelperBase;
import com.manuelpeinado.fadingactionbar.extras.actionbarcompat.FadingActionBarHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class ProximityResourcesDetailActivity extends ActionBarActivity implements View.OnClickListener, TipsFragment.OnFragmentInteractionListener,
        AdapterView.OnItemClickListener {

    /**
     * Outer scroll view that also holds the tips ListView; onPostExecute calls computeScroll on it
     * after the list changes.
     */
    private ScrollView scrollView;
    private TextView textViewName;
    private TextView textViewPhone;
    private TextView textViewLocation;
    private TextView textViewTime;
    private RelativeLayout relativeLayoutTime;
    private RelativeLayout relativeLayoutWeb;
    private RelativeLayout relativeLayoutPrice;
    private RelativeLayout relativeLayoutPhone;
    private RelativeLayout relativeLayoutLocation;
    private TextView textViewDescription;
    private LinearLayout layout;
    private View line;
    private TextView tipText;
    private ImageView imageLoader;
    private NetworkedCacheableImageView imageView;
    private TextView textViewEmail;
    private TextView textViewWeb;
    private TextView textViewPrice;
    /**
     * Query-string tail with the client id, client secret and version parameters, all read from
     * string resources; TipsNRTask appends it to every tips request.
     */
    private String url_generic;
    /**
     * Venue read from the "Venue" Parcelable extra; nearly every method reads it, so it must be
     * set before configureActionBar and inicializarVariables run.
     */
    private PortProximityResource mportNR;
    private FadingActionBarHelperBase helper;
    private TipsFragment TipFragment;
    private ListView mListView;
    private TipAdapterCache mAdapter;
    /**
     * Backing list handed to mAdapter; TipsNRTask clears and refills this same instance, so it
     * must not be replaced by a new list.
     */
    private ArrayList<ItemTip> tips;
    /**
     * Category string from the "Category" extra, used only to choose a fallback header icon in
     * setImage.
     */
    private String mCategory;
    @Override
    protected void onStart() {
        super.onStart();
        // Flurry sessions start and end only when the global MainActivity.flurry flag is set, and
        // they pair with onStop.
        if (MainActivity.flurry) FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
    }
    @Override
    protected void onStop() {
        super.onStop();
        if (MainActivity.flurry) FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are read first because configureActionBar and inicializarVariables use them
        // further down this method.
        mportNR = getIntent().getParcelableExtra("Venue");
        mCategory = getIntent().getStringExtra("Category");

        helper = new FadingActionBarHelper()
                .actionBarBackground(R.drawable.actionbar_bg)
                .headerLayout(R.layout.header_ns_detail)
                .contentLayout(R.layout.activity_port_near_resources_detail);
        // createView must run before any findViewById call, because the header and content layouts
        // only join the view tree here.
        setContentView(helper.createView(this));
        helper.initActionBar(this);
        configureActionBar();
        imageView = (NetworkedCacheableImageView) findViewById(R.id.imageViewNauticalServiceHeader);

        textViewLocation = (TextView) findViewById(R.id.textViewPortNRDetailLocation);
        textViewLocation.setOnClickListener(this);
        textViewTime = (TextView) findViewById(R.id.textViewPortNRDetailTime);
        textViewWeb = (TextView) findViewById(R.id.textViewPortNRDetailWeb);
        textViewWeb.setOnClickListener(this);
        textViewPhone = (TextView) findViewById(R.id.textViewPortNRDetailPhone);
        textViewPhone.setOnClickListener(this);
        textViewPrice = (TextView) findViewById(R.id.textViewPortNRDetailPrice);
        tipText = (TextView) findViewById(R.id.textViewTips);
        line = findViewById(R.id.lineInitialNRTip);
        scrollView = (ScrollView) findViewById(R.id.scrollViewNR);

        relativeLayoutTime = (RelativeLayout) findViewById(R.id.relativeLayoutPortNRDetailTime);
        relativeLayoutPhone = (RelativeLayout) findViewById(R.id.relativeLayoutPortNRDetailPhone);
        relativeLayoutWeb = (RelativeLayout) findViewById(R.id.relativeLayoutPortNRDetailWeb);
        relativeLayoutPrice = (RelativeLayout) findViewById(R.id.relativeLayoutPortNRDetailPrice);
        relativeLayoutLocation = (RelativeLayout) findViewById(R.id.relativeLayoutPortNRLocation);
        tips = new ArrayList<>();

        mListView = (ListView) findViewById(R.id.listViewTips);

        mAdapter = new TipAdapterCache(this, R.layout.tip_row, tips);
        mListView.setAdapter(mAdapter);
        // Let the list scroll inside the outer scroll view
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Asks the parent not to intercept this gesture; returning false still lets the
                // ListView handle the touch, so scrolling and item clicks keep working.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        mListView.setOnItemClickListener(this);
        // Built before inicializarVariables because that call starts TipsNRTask, which reads
        // url_generic in the background.
        url_generic = getString(R.string.parameter_client_id) + getString(R.string.value_client_id) + getString(R.string.parameter_client_secret)
                + getString(R.string.value_client_secret) + getString(R.string.parameter_version) + getString(R.string.value_version);
        inicializarVariables();
    }


    /**
     * Sets a drawable in img that matches mCategory, checked against eleven category strings in
     * order. A category matching none of them leaves the view as the layout set it.
     */
    private void setImage(ImageView img){
        if(mCategory.equals(getString(R.string.proximity_services_all)))
        {
            img.setImageResource(R.drawable.button_pr_all);
        }else if(mCategory.equals(getString(R.string.proximity_services_taxis)))
        {
            img.setImageResource(R.drawable.btn_pr_taxi);
        }else if(mCategory.equals(getString(R.string.proximity_services_super)))
        {
            img.setImageResource(R.drawable.btn_pr_super);
        }else if(mCategory.equals(getString(R.string.proximity_services_shop)))
        {
            img.setImageResource(R.drawable.button_pr_shop);
        }else if(mCategory.equals(getString(R.string.proximity_services_rest)))
        {
            img.setImageResource(R.drawable.btn_pr_restaurant);
        }else if(mCategory.equals(getString(R.string.proximity_services_art)))
        {
            img.setImageResource(R.drawable.btn_pr_art);
        }
        else if(mCategory.equals(getString(R.string.proximity_services_beach)))
        {
            img.setImageResource(R.drawable.btn_pr_beach);
        }else if(mCategory.equals(getString(R.string.proximity_services_bus)))
        {
            img.setImageResource(R.drawable.btn_pr_transport);
        }else if(mCategory.equals(getString(R.string.proximity_services_hotels)))
        {
            img.setImageResource(R.drawable.btn_pr_hotel);
        }else if(mCategory.equals(getString(R.string.proximity_services_bar)))
        {
            img.setImageResource(R.drawable.btn_pr_bar);
        }
        else if(mCategory.equals(getString(R.string.proximity_services_clinic)))
        {
            img.setImageResource(R.drawable.btn_pr_hosp);
        }
    }

    private void inicializarVariables() {
        // The venue's first photo is used when the first photo group holds at least one item; in
        // every other case the category icon is shown instead.
        if (mportNR.getPhotos().getGroups().size() > 0) {
            if (mportNR.getPhotos().getGroups().get(0).getItems().size() > 0) {
                // The image URL joins the prefix, the size and the suffix; for example width 300
                // and height 500 give prefix + "300x500" + suffix.
                String url_image = mportNR.getPhotos().getGroups().get(0).getItems().get(0).getPrefix() + mportNR.getPhotos().getGroups().get(0)
                        .getItems().get(0).getWidth() + "x" + mportNR.getPhotos().getGroups().get(0).getItems().get(0).getHeight() + mportNR
                        .getPhotos().getGroups().get(0).getItems().get(0).getSuffix();

                if (url_image != null) {
                    boolean fromCache = imageView.loadImage(url_image, false);
                    // When loadImage returns false, the header fades in from 20% to full opacity
                    // over 1.3 seconds and stays at full opacity afterwards.
                    if (!fromCache) {
                        AlphaAnimation animation = new AlphaAnimation(0.2f, 1.0f);
                        animation.setDuration(1300);
                        animation.setFillAfter(true);
                        imageView.startAnimation(animation);
                    }
                } else {
                    setImage(imageView);
                }
            } else {
                setImage(imageView);
            }
        } else {
            setImage(imageView);
        }

        // Each optional row below is set to GONE, which removes its space from the layout, when
        // its object or its text field is null.
        if (mportNR.getHours() != null) {
            if (mportNR.getHours().getStatus() != null) {
                textViewTime.setText(mportNR.getHours().getStatus());
            } else {
                relativeLayoutTime.setVisibility(View.GONE);
            }
        } else {
            relativeLayoutTime.setVisibility(View.GONE);
        }


        if (mportNR.getUrl() != null) {
            textViewWeb.setText(mportNR.getUrl());
        } else {
            relativeLayoutWeb.setVisibility(View.GONE);
        }


        if (mportNR.getContact() != null) {
            if (mportNR.getContact().getPhone() != null) {
                textViewPhone.setText(mportNR.getContact().getPhone());
            } else {
                relativeLayoutPhone.setVisibility((View.GONE));
            }
        } else {
            relativeLayoutPhone.setVisibility((View.GONE));
        }


        if (mportNR.getPrice() != null) {
            if (mportNR.getPrice().getMessage() != null) {
                textViewPrice.setText(mportNR.getPrice().getMessage());
            } else {
                relativeLayoutPrice.setVisibility((View.GONE));
            }
        } else {
            relativeLayoutPrice.setVisibility((View.GONE));
        }

        if (mportNR.getLocation() != null) {
            // The address is built from its parts; a location with none of those parts makes the
            // row hidden.
            if (getLocationComplete() != "") textViewLocation.setText(getLocationComplete());
            else {
                relativeLayoutLocation.setVisibility((View.GONE));
            }
        } else {
            relativeLayoutLocation.setVisibility((View.GONE));
        }

        // Runs last, after the static rows are filled; the tips arrive later through
        // onPostExecute.
        new TipsNRTask().execute();
    }

    /**
     * Joins address, postal code, city and state, skipping null parts. Each part but state gets a
     * trailing comma, so address "Main St" plus city "Town" gives "Main St,Town,".
     */
    private String getLocationComplete(){
        String loc = "";
        if(mportNR.getLocation().getAddress() != null) loc = loc.concat(mportNR.getLocation().getAddress() + ",");
        if(mportNR.getLocation().getPostalcode() != null) loc = loc.concat(mportNR.getLocation().getPostalcode() + ",");
        if(mportNR.getLocation().getCity() != null) loc = loc.concat(mportNR.getLocation().getCity() + ",");
        if(mportNR.getLocation().getState() != null) loc = loc.concat(mportNR.getLocation().getState());

        return loc;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports app activation to the Facebook SDK each time the activity resumes.
        AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        // The action bar home button closes the activity with a slide-out transition and consumes
        // the event by returning true.
        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.transition_in_rigth, R.anim.transition_out_rigth);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void configureActionBar() {
        // A transparent drawable hides the default action bar icon; the title is the venue name
        // when a venue was passed.
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        if(mportNR!= null) {
            getSupportActionBar().setTitle(mportNR.getName());
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key finishes the activity without the custom transition, and the event
            // still goes on to the superclass.
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        // Dispatches taps from the rows whose listeners onCreate set; each case sends on the text
        // its view shows at that moment.
        switch (view.getId()) {
            case R.id.textViewNauticalServiceDetailEmail:
                sendEmail(textViewEmail.getText().toString());
                break;
            case R.id.textViewPortNRDetailPhone:
                callPhoneNumber(textViewPhone.getText().toString());
                break;
            case R.id.textViewPortNRDetailWeb:
                openURL(textViewWeb.getText().toString());
                break;
            case R.id.textViewPortNRDetailLocation:
                // The location row sends the displayed address as the map label, together with the
                // venue's latitude and longitude.
                openLocation(textViewLocation.getText().toString(), Double.valueOf(mportNR.getLocation().getLat()), Double.valueOf(mportNR.getLocation().getLng()));
                break;
            default:
                break;
        }
    }

    private void openLocation(String address, Double lat, Double lon) {
        // Locale.ENGLISH keeps a dot as the decimal separator; a locale that writes commas would
        // mix them with the comma that splits latitude from longitude.
        String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?&daddr=%f,%f (%s)", lat, lon, address);
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
        // First aims at the Google Maps activity directly; if that is not installed, the same URI
        // goes to any app that can view it, and with no such app a toast is shown.
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            try {
                Intent unrestrictedIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(unrestrictedIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, getString(R.string.google_maps_not_found_message), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void openURL(String url) {
        String link = url;

        if (!url.contains("http://") && !url.contains("https://"))
            link = "http://" + url;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        // Unlike openLocation and sendEmail, this call has no ActivityNotFoundException handler.
        startActivity(intent);
    }

    private void callPhoneNumber(String text) {
        // ACTION_DIAL only opens the dialer with the number filled in, and it is sent only when
        // the SIM is ready; otherwise the tap does nothing.
        if (isTelephonyEnabled()) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + text));
            startActivity(intent);
        }
    }

    private boolean isTelephonyEnabled() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // True only when a TelephonyManager exists and the SIM state is SIM_STATE_READY, so
        // devices with no SIM or a locked SIM count as not enabled.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    private void sendEmail(String email) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email; with no such app a
        // short toast is shown.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(ProximityResourcesDetailActivity.this, getString(R.string.message_invalid_email), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds drawables from the root detail view and then runs the cache check, so the header
        // image and row images release their bitmaps once the screen is gone.
        MemoryHandler.unbindDrawables(findViewById(R.id.portNearResourceDetail));
        MemoryHandler.checkCache();
    }

    @Override
    public void onFragmentInteraction(String id) {

    }

    /**
     * Fetches the venue's tips in the background and publishes them on the UI thread. It reads
     * mportNR and url_generic from the activity and writes into the tips list and the tip header
     * views.
     */
    private class TipsNRTask extends AsyncTask<Void, Void, ResponseNRTip> {
        public String error;
        public ResponseNR portNRResult;
        public List<Item> result;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ResponseNRTip doInBackground(Void... params) {
            ResponseNRTip result = null;
            // Without an active network no request is made and null is returned, which
            // onPostExecute treats like a failed call.
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm.getActiveNetworkInfo() != null) {
                // Request URL is the endpoint, then the venue id, then the tips path, then the
                // url_generic parameters.
                String url = getApplicationContext().getString(R.string.url_web_services_foursquare_endpoint) + mportNR.getId() + getString(R
                        .string.url_tips_foursquare) + url_generic;

                RestTemplate restTemplate = new RestTemplate();
                try {

                    MappingJacksonHttpMessageConverter jacksonConverter = new MappingJacksonHttpMessageConverter();
                    // The Jackson converter maps the JSON body onto ResponseNRTip; the String
                    // converter is also registered on the template.
                    restTemplate.getMessageConverters().add(jacksonConverter);
                    restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
                    result = restTemplate.getForObject(url, ResponseNRTip.class);


                } catch (Exception e) {
                    // Any request or parsing failure is caught here, its message is kept in error
                    // and null is returned.
                    error = e.getMessage();
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResponseNRTip tipsResponse) {
            // The meta code is compared as the string "200"; a null response or any other code
            // hides the tip header and divider.
            if (tipsResponse != null && tipsResponse.getMeta().getCode().equals("200")) {
                // When the items list is null, the previous tips and header state stay as they
                // were.
                if (tipsResponse.getResponse().getTips().getItems() != null) {
                    tips.clear();
                    tips.addAll(tipsResponse.getResponse().getTips().getItems());
                    mAdapter.notifyDataSetChanged();

                    scrollView.computeScroll();
                    // The header counts tips, so one tip reads "1  tip" and five read "5  tips";
                    // with zero tips the header and divider become INVISIBLE, which keeps their
                    // space in the layout.
                    if (tips.size() == 1) {
                        tipText.setVisibility(View.VISIBLE);
                        line.setVisibility(View.VISIBLE);
                        tipText.setText(tips.size() + "  tip");
                    } else if (tips.size() == 0) {
                        tipText.setVisibility(View.INVISIBLE);
                        line.setVisibility(View.INVISIBLE);
                    } else {
                        tipText.setVisibility(View.VISIBLE);
                        line.setVisibility(View.VISIBLE);
                        tipText.setText(tips.size() + "  tips");
                    }


                }

            } else {
                tipText.setVisibility(View.INVISIBLE);
                line.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position indexes the adapter's own resources list, which matches the list rows. A tip
        // without a link opens nothing.
        String url = mAdapter.resources.get(position).getUrl();
        if (url != null)
            openURL(url);
    }
}
