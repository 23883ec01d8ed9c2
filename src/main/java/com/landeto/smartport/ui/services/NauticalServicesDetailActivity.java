/*
 * Shows one nautical service, received as the "nauticalservice" parcelable extra, under a fading
 * action bar whose header holds a network-loaded image. onCreate builds the view through
 * FadingActionBarHelper, logs a Flurry event and a Google Analytics screen view plus event, then
 * fills the contact fields. It hides the row of any field whose value is empty. Tapping the phone,
 * web, email or address text goes through onClick to helpers that start dialer, browser, mail or
 * maps intents, using the text shown in that TextView. Lifecycle hooks handle Flurry sessions,
 * tell Smartport about resume and pause, and trim Smartport.mCache on destroy and low memory.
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
import com.landeto.smartport.entities.Port.NauticalService;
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

public class NauticalServicesDetailActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * Builds the combined header and content layout. The content views can be found only after
     * setContentView(helper.createView(this)) has run, so every findViewById call comes after it.
     */
    private FadingActionBarHelperBase helper;

    // Controles a mostrar
    private TextView textViewName, textViewDescription, textViewLocation, textViewTime, textViewPhone, textViewEmail, textViewWeb;

    // Imagen principal.
    private NetworkedCacheableImageView imageView;

    /**
     * Set once in onCreate. generateAnalytics, configureActionBar and the location click all read
     * it later, for the name and the coordinates.
     */
    private NauticalService nauticalService;

    /**
     * Row containers that onCreate switches to VISIBLE or GONE, one per optional field.
     */
    private RelativeLayout relativeLayoutPhone, relativeLayoutPhone2, relativeLayoutEmail, relativeLayoutWeb, relativeLayoutTime, relativeLayoutLocation;

    @Override
    protected void onStart() {
        super.onStart();
        if (MainActivity.flurry) {
            FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
        }

    }

    /**
     * Sends a screen view plus a category/action event labelled with the service name. Called only
     * from onCreate, so it runs once per creation.
     */
    private void generateAnalytics() {
        Tracker t = ((Smartport) getApplication()).getTracker(
                Smartport.TrackerName.APP_TRACKER);

        t.setScreenName("NAUTICAL SERVICES DETAIL");
        t.send(new HitBuilders.AppViewBuilder().build());

        t.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.category_port))
                .setAction(getString(R.string.ga_action_port_nautical))
                .setLabel(nauticalService.getName()).build());
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        }
        super.onCreate(savedInstanceState);

        // Must be read before configureActionBar and generateAnalytics, since both use the
        // service's name.
        nauticalService = getIntent().getParcelableExtra("nauticalservice");

        // Nuevo detalle para la zona de la actividad
        helper = new FadingActionBarHelper()
                .actionBarBackground(R.drawable.actionbar_bg)
                .headerLayout(R.layout.header_ns_detail)
                .contentLayout(R.layout.activity_nautical_services_detail_new);
        // createView inflates the header and content layouts together; initActionBar then connects
        // the action bar to the helper once that view exists.
        setContentView(helper.createView(this));
        helper.initActionBar(this);

        configureActionBar();

        // Flurry - Interes de recurso nautico.
        if (MainActivity.flurry) {
            HashMap<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("Nombre", nauticalService.getName());
            articleParams.put("Categoría", nauticalService.getCategory());
            // The final true marks this as a timed Flurry event.
            FlurryAgent.logEvent("Recurso nautico visualizado", articleParams, true);
        }

        generateAnalytics();

        // Recuperamos referencias a los controles
        textViewDescription = (TextView) findViewById(R.id.textViewNauticalServiceDetailDescription);
        imageView = (NetworkedCacheableImageView) findViewById(R.id.imageViewNauticalServiceHeader);
        textViewLocation = (TextView) findViewById(R.id.textViewNauticalServiceDetailLocation);
        // Click listeners go only on the four TextViews whose ids onClick switches on.
        textViewLocation.setOnClickListener(this);

        textViewTime = (TextView) findViewById(R.id.textViewNauticalServiceDetailTime);
        textViewWeb = (TextView) findViewById(R.id.textViewNauticalServiceDetailWeb);
        textViewWeb.setOnClickListener(this);

        textViewEmail = (TextView) findViewById(R.id.textViewNauticalServiceDetailEmail);
        textViewEmail.setOnClickListener(this);
        textViewPhone = (TextView) findViewById(R.id.textViewNauticalServiceDetailPhone);
        textViewPhone.setOnClickListener(this);

        relativeLayoutTime = (RelativeLayout) findViewById(R.id.relativeLayoutNauticalServicesDetailTime);
        relativeLayoutPhone = (RelativeLayout) findViewById(R.id.relativeLayoutNauticalServicesDetailPhone);
        relativeLayoutPhone2 = (RelativeLayout) findViewById(R.id.relativeLayoutNauticalServicesDetailPhone2);
        relativeLayoutWeb = (RelativeLayout) findViewById(R.id.relativeLayoutNauticalServicesDetailWeb);
        relativeLayoutEmail = (RelativeLayout) findViewById(R.id.relativeLayoutNauticalServicesDetailEmail);
        relativeLayoutLocation = (RelativeLayout) findViewById(R.id.relativeLayoutNauticalServicesLocation);

        if (nauticalService != null) {

            String url_image = nauticalService.getImg_med();
            if (url_image != null) {
                // loadImage returns true when the image came from the cache. Only a network load
                // gets the 1.3-second fade from 20% to full opacity, and setFillAfter keeps the
                // image at full opacity once the fade ends.
                boolean fromCache = imageView.loadImage(url_image, false);
                if (!fromCache) {
                    AlphaAnimation animation = new AlphaAnimation(0.2f, 1.0f);
                    animation.setDuration(1300);
                    animation.setFillAfter(true);
                    imageView.startAnimation(animation);
                }
            }

            // The description is rendered as HTML; an empty description leaves the layout's
            // default text in place.
            if (!nauticalService.getDescription().equals(""))
                textViewDescription.setText(Html.fromHtml(nauticalService.getDescription()));
            // Each optional field follows the same pattern: an empty string hides its whole row,
            // otherwise the value goes into the TextView that onClick later reads back.
            if (!nauticalService.getWeb().equals("")) {
                textViewWeb.setText(nauticalService.getWeb());
                relativeLayoutWeb.setVisibility(View.VISIBLE);
            } else {
                relativeLayoutWeb.setVisibility(View.GONE);
            }
            if (!nauticalService.getTime().equals("")) {
                textViewTime.setText(nauticalService.getTime());
                relativeLayoutTime.setVisibility(View.VISIBLE);
            } else {
                relativeLayoutTime.setVisibility(View.GONE);
            }
            if (!nauticalService.getPhone().equals("")) {
                textViewPhone.setText(nauticalService.getPhone());
                relativeLayoutPhone.setVisibility(View.VISIBLE);
            } else {
                relativeLayoutPhone.setVisibility(View.GONE);
            }
            if (!nauticalService.getEmail().equals("")) {
                textViewEmail.setText(nauticalService.getEmail());
                relativeLayoutEmail.setVisibility(View.VISIBLE);
            } else {
                relativeLayoutEmail.setVisibility(View.GONE);
            }
            if (!nauticalService.getAddress().equals("")) {
                textViewLocation.setText(nauticalService.getAddress());
                relativeLayoutLocation.setVisibility(View.VISIBLE);
            } else {
                relativeLayoutLocation.setVisibility(View.GONE);
            }
            // The second phone row is hidden for every service shown here.
            relativeLayoutPhone2.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
        Smartport.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Smartport.activityPaused();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.transition_in_rigth, R.anim.transition_out_rigth);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void configureActionBar() {

        // A transparent icon hides the home logo, so only the title sits over the header.
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        if (nauticalService != null) {
            getSupportActionBar().setTitle(nauticalService.getName());
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly and still passes the key on to the superclass. The
        // slide animation used by Up is not applied on this path.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Each handler acts on the displayed text, not on the entity. Rows set to GONE cannot be
        // tapped, so an empty field never reaches here.
        switch (v.getId()) {
            // Llamada al numero
            case R.id.textViewNauticalServiceDetailPhone:
                callPhoneNumber(textViewPhone.getText().toString());
                break;
            case R.id.textViewNauticalServiceDetailWeb:
                openURL(textViewWeb.getText().toString());
                break;
            case R.id.textViewNauticalServiceDetailEmail:
                sendEmail(textViewEmail.getText().toString());
                break;
            case R.id.textViewNauticalServiceDetailLocation:
                openLocation(
                        textViewLocation.getText().toString(),
                        Double.valueOf(nauticalService.getLat()),
                        Double.valueOf(nauticalService.getLongitude()));
                break;
            default:
                break;
        }
    }

    private void openLocation(String address, Double lat, Double lon) {
        // Locale.ENGLISH forces a dot as the decimal separator, and %f prints six decimals. For
        // example, lat 43.5 and lon -5.66 become daddr=43.500000,-5.660000 followed by the address
        // in parentheses.
        String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?&daddr=%f,%f (%s)", lat, lon, address);
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse(uri));
        // First targets the Google Maps activity explicitly. If that activity is missing, the same
        // URI is retried without a target class so any viewer can handle it; only when none exists
        // is a toast shown.
        intent.setClassName("com.google.android.apps.maps",
                "com.google.android.maps.MapsActivity");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            try {
                Intent unrestrictedIntent = new Intent(
                        android.content.Intent.ACTION_VIEW, Uri.parse(uri));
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
        startActivity(i);
    }

    private void callPhoneNumber(String text) {
        if (isTelephonyEnabled()) {
            // ACTION_DIAL only opens the dialer with the number filled in and places no call.
            // Nothing happens when telephony is not available.
            Intent intent = new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + text));
            startActivity(intent);
        }
    }

    private boolean isTelephonyEnabled() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Telephony counts as available only when the SIM state is SIM_STATE_READY. A missing
        // telephony service, an absent SIM or a SIM still waiting for a PIN all return false.
        if (tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            return true;
        }
        return false;
    }

    private void sendEmail(String email) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the choice to mail apps. EXTRA_EMAIL requires a String
        // array, here holding the single recipient.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        try {
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(
                    NauticalServicesDetailActivity.this,
                    getString(R.string.message_invalid_email),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds drawables under the activity's root view and trims the shared cache after the
        // superclass has torn down.
        MemoryHandler.unbindDrawables(findViewById(R.id.nauticalSevicesDetailActivity));
        Smartport.mCache.trimMemory();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Smartport.mCache.trimMemory();
    }
}
