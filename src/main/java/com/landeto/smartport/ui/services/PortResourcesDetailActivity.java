/*
 * Shows the details of one port resource passed in the launching intent: a header image,
 * description, web address, hours, phone, email and address. onCreate builds a fading action bar
 * layout, then fills each row or hides it when its field is empty. Tapping the phone, email, web
 * or address row goes through onClick to the dialer, an email app, a browser or Maps. Lifecycle
 * callbacks open and close Flurry sessions when MainActivity.flurry is set, report resume and
 * pause to Smartport, and run MemoryHandler cache checks on stop and destroy.
 */
package com.landeto.smartport.ui.services;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.entities.Port.PortResource;
import com.landeto.smartport.ui.MainActivity;
import com.landeto.smartport.utils.MemoryHandler;
import com.landeto.smartport.utils.NetworkedCacheableImageView;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.manuelpeinado.fadingactionbar.FadingActionBarHelperBase;
import com.manuelpeinado.fadingactionbar.extras.actionbarcompat.FadingActionBarHelper;

import java.util.HashMap;
import java.util.Locale;

public class PortResourcesDetailActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * onClick reads the phone, email, web and address values back from these text views, not from
     * portResource.
     */
    private TextView textViewDescription;
    private TextView textViewEmail;
    private TextView textViewLocation;
    private TextView textViewTime;
    private TextView textViewPhone;
    private TextView textViewWeb;
    private TextView textViewName;
    /**
     * Each layout wraps one field's row and is set GONE when that field is empty, so no blank
     * label is left.
     */
    private RelativeLayout relativeLayoutWeb;
    private RelativeLayout relativeLayoutTime;
    private RelativeLayout relativeLayoutLocation;
    private RelativeLayout relativeLayoutPhone;
    private RelativeLayout relativeLayoutPhone2;
    private RelativeLayout relativeLayoutEmail;

    /**
     * The parcelled resource from the intent, read in onCreate, configureActionBar,
     * generateAnalytics and the location click.
     */
    private PortResource portResource;
    private NetworkedCacheableImageView imageView;
    private FadingActionBarHelperBase helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        }

        super.onCreate(savedInstanceState);

        // The header and content layouts are combined into one view; findViewById only finds them
        // after setContentView below.
        helper = new FadingActionBarHelper().actionBarBackground(R.drawable.actionbar_bg)
                .headerLayout(R.layout.header_ns_detail).contentLayout(R.layout.activity_port_resource_detail_new);
        setContentView(helper.createView(this));
        // initActionBar runs after setContentView, so the fading background applies to the view
        // just installed.
        helper.initActionBar(this);

        portResource = getIntent().getParcelableExtra("portresources");
        // configureActionBar checks for a null resource before setting the title.
        configureActionBar();

        if (MainActivity.flurry) {
            HashMap<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("Nombre", portResource.getName());
            articleParams.put("Categoría", portResource.getCategory());
            // The final true marks this as a timed Flurry event.
            FlurryAgent.logEvent("Recurso del Puerto visualizado", articleParams, true);
        }

        relativeLayoutTime = (RelativeLayout) findViewById(R.id.relativeLayoutPortResourcesDetailTime);
        relativeLayoutPhone = (RelativeLayout) findViewById(R.id.relativeLayoutPortResourcesDetailPhone);
        relativeLayoutPhone2 = (RelativeLayout) findViewById(R.id.relativeLayoutPortResourcesDetailPhone2);
        relativeLayoutWeb = (RelativeLayout) findViewById(R.id.relativeLayoutPortResourcesDetailWeb);
        relativeLayoutEmail = (RelativeLayout) findViewById(R.id.relativeLayoutPortResourcesDetailEmail);
        relativeLayoutLocation = (RelativeLayout) findViewById(R.id.relativeLayoutPortResourcesLocation);

        textViewDescription = (TextView) findViewById(R.id.textViewPortResourceDetailDescription);
        imageView = (NetworkedCacheableImageView) findViewById(R.id.imageViewNauticalServiceHeader);
        textViewLocation = (TextView) findViewById(R.id.textViewPortResourceDetailLocation);
        textViewTime = (TextView) findViewById(R.id.textViewPortResourceDetailTime);
        textViewWeb = (TextView) findViewById(R.id.textViewPortResourceDetailWeb);
        textViewEmail = (TextView) findViewById(R.id.textViewPortResourceDetailEmail);
        textViewPhone = (TextView) findViewById(R.id.textViewPortResourceDetailPhone);

        if (portResource != null) {

            String url_image = portResource.getImg_med();

            if (url_image != null) {
                // The returned flag, named fromCache, decides whether to fade the image in.
                boolean fromCache = imageView.loadImage(url_image, false);

                if (!fromCache) {

                    // Fades from 20% to full opacity over 1300 ms; fillAfter keeps the view fully
                    // opaque once the animation ends.
                    AlphaAnimation animation = new AlphaAnimation(0.2f, 1.0f);
                    animation.setDuration(1300);
                    animation.setFillAfter(true);
                    imageView.startAnimation(animation);
                }

            }

            // Descriptions are rendered as HTML. An empty one shows fixed placeholder text. Each
            // getter tested with equals must not return null here.
            if (!portResource.getDescription().equals("")) {
                textViewDescription.setText(Html.fromHtml(portResource.getDescription()));

            } else {
                textViewDescription.setText("No disponible");
            }

            // The same pattern repeats for each field. A non-empty value is shown and, except for
            // the hours, made clickable. An empty value hides the whole row.
            if (!portResource.getWeb().equals("")) {
                textViewWeb.setText(portResource.getWeb());
                textViewWeb.setOnClickListener(this);
            } else {
                relativeLayoutWeb.setVisibility(View.GONE);
            }

            if (!portResource.getTime().equals("")) {
                textViewTime.setText(portResource.getTime());
            } else {
                relativeLayoutTime.setVisibility(View.GONE);
            }

            if (!portResource.getPhone().equals("")) {
                textViewPhone.setText(portResource.getPhone());
                textViewPhone.setOnClickListener(this);
            } else {
                relativeLayoutPhone.setVisibility(View.GONE);
            }

            if (!portResource.getEmail().equals("")) {
                textViewEmail.setText(portResource.getEmail());
                textViewEmail.setOnClickListener(this);
            } else {
                relativeLayoutEmail.setVisibility(View.GONE);
            }

            if (!portResource.getAddress().equals("")) {
                textViewLocation.setText(portResource.getAddress());
                textViewLocation.setOnClickListener(this);
            } else {
                relativeLayoutLocation.setVisibility(View.GONE);
            }
        }

        // The second phone row is hidden whatever the resource holds.
        relativeLayoutPhone2.setVisibility(View.GONE);

        portResource.getLat();
        portResource.getLongitude();
        generateAnalytics();

    }

    /**
     * Sends a screen view and then an event whose category and action come from string resources
     * and whose label is the resource name.
     */
    private void generateAnalytics() {
        Smartport application = (Smartport) getApplication();

        Tracker t = application.getTracker(Smartport.TrackerName.APP_TRACKER);

        // Report Activity
        t.setScreenName("PORT RESOURCE DETAIL");
        t.send(new HitBuilders.AppViewBuilder().build());

        // Report event
        t.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.category_port))
                .setAction(getString(R.string.ga_category_port_resource)).setLabel(portResource.getName()).build());

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (MainActivity.flurry) {
            // Opens a Flurry session that onStop closes under the same flag check.
            FlurryAgent.onStartSession(this, getString(R.string.flurry_key));

        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (MainActivity.flurry) {
            FlurryAgent.onEndSession(this);

        }

        // Runs on every stop, whether or not Flurry is enabled.
        MemoryHandler.checkCache();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs an app activation with the Facebook SDK on every resume.
        AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
        // Each resume is matched by Smartport.activityPaused in onPause.
        Smartport.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Smartport.activityPaused();
    }

    private void configureActionBar() {

        // A transparent icon hides the app icon while the up arrow stays shown.
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        if (portResource != null) {
            getSupportActionBar().setTitle(portResource.getName());
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The up button finishes with the same slide transition as the back key and consumes
            // the event.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.transition_in_rigth, R.anim.transition_out_rigth);
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handle back press.
        switch (keyCode) {
            // After finishing, the back key is still passed to the superclass handler.
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(R.anim.transition_in_rigth, R.anim.transition_out_rigth);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {

        // Only the four text views given this listener in onCreate reach this switch.
        switch (v.getId()) {
            case R.id.textViewPortResourceDetailPhone:
                callPhoneNumber(textViewPhone.getText().toString());
                break;
            case R.id.textViewPortResourceDetailEmail:
                sendEmail(textViewEmail.getText().toString());
                break;
            case R.id.textViewPortResourceDetailWeb:
                openURL(textViewWeb.getText().toString());
                break;
            case R.id.textViewPortResourceDetailLocation:
                // Latitude and longitude are parsed from strings. Double.valueOf throws
                // NumberFormatException if either is not numeric.
                openLocation(textViewLocation.getText().toString(), Double.valueOf(portResource.getLat()),
                        Double.valueOf(portResource.getLongitude()));
                break;
        }
    }

    private void openLocation(String address, Double lat, Double lng) {

        // Locale.ENGLISH keeps a dot as the decimal separator, and %f gives six decimals. For
        // example, 36.5, -6.28 and "Muelle 1" give daddr=36.500000,-6.280000 (Muelle 1).
        String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?&daddr=%f,%f (%s)", lat, lng, address);
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
        // First targets the Maps app's activity directly. If it is missing, the same URI is
        // retried with any handler, and a toast appears only when nothing can open it.
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {

            try {
                Intent unrestrictedIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(unrestrictedIntent);
            } catch (ActivityNotFoundException innerEx) {
                Toast.makeText(this, getString(R.string.google_maps_not_found_message), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void openURL(String url) {

        if (!url.contains("http://") && !url.contains("https://")) {
            url = "http://" + url;
        }

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        // No handler check is made here, unlike in openLocation and sendEmail.
        startActivity(i);
    }

    private void callPhoneNumber(String text) {

        // ACTION_DIAL only opens the dialer with the number filled in. When no SIM is ready, the
        // tap does nothing.
        if (isTelephonyEnabled()) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + text));
            startActivity(intent);
        }
    }

    private boolean isTelephonyEnabled() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A null manager counts as no telephony, and only SIM_STATE_READY counts as enabled.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    private void sendEmail(String email) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        // The rfc822 type narrows the choice to email apps. EXTRA_EMAIL takes an array of
        // recipients, so the single address is wrapped in one.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });

        try {
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(this, getString(R.string.message_invalid_email), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the drawables under the root view after the superclass teardown, then checks
        // the cache again.
        MemoryHandler.unbindDrawables(findViewById(R.id.portResourceDetail));
        MemoryHandler.checkCache();
    }

}
