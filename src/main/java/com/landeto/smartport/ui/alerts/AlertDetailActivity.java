/*
 * Shows one alert's author, text, date, title and icon. When the PUSH extra is false these come
 * from intent extras; when it is true they come from a Parse query by alert id. Tapping the author
 * starts PortsDetailGetTask, which fetches that port from the REST web service off the main thread
 * and opens PortDetailActivityNew with it. onStop cancels that task if it is still running. The
 * share item sends a link built from the alert id, and back or up close the screen with a
 * slide-right transition.
 */
package com.landeto.smartport.ui.alerts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.entities.Alert;
import com.landeto.smartport.entities.Port.Port;
import com.landeto.smartport.ui.ports.PortDetailActivityNew;
import com.landeto.smartport.utils.CustomAlertDialog;
import com.landeto.smartport.utils.CustomProgressDialog;
import com.landeto.smartport.utils.NetworkedCacheableImageView;
import com.landeto.smartport.utils.PushReceiver;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Activity que muestra el detalle de una Alert
 */

public class AlertDetailActivity extends ActionBarActivity implements View.OnClickListener{

	/**
	 * Intent extra keys read by onCreate. ALERT_DATE holds epoch milliseconds, and PORT_ID is read
	 * as an int in the extras path but as a string in the push path.
	 */
	public static String ALERT_TITLE = "AlertTitle";
	public static String ALERT_TEXT = "AlerText";
	public static String ALERT_ICON = "AlertIcon";
	public static String ALERT_AUTHOR = "AlertAuthor";
	public static String ALERT_DATE = "AlertDate";
	public static String ALERT_ID = "AlertID";
	public static String PORT_ID = "PortId";
	public static String PUSH = "push";
	
	/**
	 * Kept so that onStop can cancel a port lookup still in progress.
	 */
	private AsyncTask<String, Void, Port> task;
	/**
	 * id is the alert object id used by the push query and the share link; portId is a string, and
	 * the value "0" makes onClick skip the port lookup.
	 */
	private String id, portId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//Draw the system bar backgrounds
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_detail);
		
		//Layout components
		final TextView author = (TextView) findViewById(R.id.textViewAlertDetailAuthor);
		author.setOnClickListener(this);
		final TextView text = (TextView) findViewById(R.id.textViewAlertDetailText);
		final TextView date = (TextView) findViewById(R.id.textViewAlertDetailDate);
		final TextView title = (TextView) findViewById(R.id.textViewAlertTitleDetail);	
		final NetworkedCacheableImageView img = (NetworkedCacheableImageView) findViewById(R.id.imageViewAlertDetail);
		
		//Get the data received or sent
		id = getIntent().getExtras().getString(ALERT_ID);
		portId = getIntent().getExtras().getString(PORT_ID);
		boolean push = getIntent().getExtras().getBoolean(PUSH);
		
		// Get tracker.
        final Tracker t = ((Smartport) AlertDetailActivity.this.getApplication()).getTracker(Smartport.TrackerName.APP_TRACKER);

		
		if (!push){
			//Set the components from the intent extras
			author.setText(getIntent().getExtras().getString(ALERT_AUTHOR));
			text.setText(getIntent().getExtras().getString(ALERT_TEXT));
			// The extra is epoch milliseconds, formatted as day/month/four-digit year with US
			// locale.
			Date d = new Date(getIntent().getExtras().getLong(ALERT_DATE));
			SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
			date.setText(format.format(d));
			title.setText(getIntent().getExtras().getString(ALERT_TITLE));
			String icon = getIntent().getExtras().getString(ALERT_ICON);
			// In this path the port id arrives as an int and replaces the string read above; an
			// absent int extra yields 0, which becomes "0" and disables the author tap.
			int p = getIntent().getExtras().getInt(PORT_ID);
			portId = String.valueOf(p);
			// A null icon leaves the image view as laid out.
			if (icon!=null){
				img.loadImage(icon, false);
			}
			// Build and send an Event.
	        t.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.ga_category_alert)).setAction(getString(R.string.ga_action_detail)).setLabel(getIntent().getExtras().getString(ALERT_TITLE)).build());
	        // Build and send an Event.
	        t.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.ga_category_alert)).setAction(getString(R.string.ga_action_promo_author)).setLabel(getIntent().getExtras().getString(ALERT_AUTHOR)).build());
		} else {
			//If you enter from a push notification we get all the information needed
			//with a query to parse.
			PushReceiver.numMessages=0;

			// The Alert subclass is registered before the query so that the callback receives
			// typed Alert objects with their getters.
			ParseObject.registerSubclass(Alert.class);
			ParseQuery<Alert> query = ParseQuery.getQuery("Alert");
			// Runs asynchronously. Views are filled only on success, so a failed query or unknown
			// id leaves the screen empty and sends no events.
			query.getInBackground(id, new GetCallback<Alert>() {
			  public void done(Alert alert, ParseException e) {
			    if (e == null) {
					author.setText(alert.getAuthor());
					text.setText(alert.getText());
					Date d = alert.getCreatedAt();
					SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
					date.setText(format.format(d));
					title.setText(alert.getTitle());
					String icon = alert.getIcon();
					if (icon!=null){
						img.loadImage(icon, false);
					}
					// Build and send an Event.
					t.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.ga_category_alert)).setAction(getString(R.string.ga_action_detail)).setLabel(alert.getTitle()).build());
					// Build and send an Event.
			        t.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.ga_category_promo)).setAction(getString(R.string.ga_action_promo_author)).setLabel(alert.getAuthor()).build());
			    }
			  }
			});
		}
		
		setActionBarConfig();
		generateAnalytics();
	}
	
	/*
	 *  Registramos la vista en la clase Analytics
	 */
	private void generateAnalytics(){
		// Get tracker.
        Tracker t = ((Smartport) AlertDetailActivity.this.getApplication()).getTracker(Smartport.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("ALERT DETAIL");
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
	}
	
	private void setActionBarConfig() {
		getSupportActionBar().setTitle(getString(R.string.ns_menu_snippet6));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
	}
	
	/**
	 * Transicion de salida
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so that finishing can use the slide-right exit animation;
		// overridePendingTransition follows finish so it applies to that exit. All other keys go
		// to the superclass.
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDetailActivity.this.finish();
			overridePendingTransition(R.anim.transition_in_rigth,
					R.anim.transition_out_rigth);
			ret = true;
		} else
			ret = super.onKeyDown(keyCode, event);

		return ret;
	}

	/*
	 *  Gestión de las acciones del actionbar
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both handled items still fall through to the superclass call below.
		switch (item.getItemId()) {
		case android.R.id.home:
			AlertDetailActivity.this.finish();
			overridePendingTransition(R.anim.transition_in_rigth,
					R.anim.transition_out_rigth);
			break;
		case R.id.menu_item_share:
			shareIt();
			break;	
		}

		return super.onOptionsItemSelected(item);
	}
	
	
	/** Compartir a través de la intent de Android */
	@SuppressLint("InlinedApi")
	private void shareIt() {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);

		sharingIntent.setType("text/plain");
		// The InlinedApi suppression covers this flag constant.
		sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		// The link is the configured share base string followed by the alert path; for example, id
		// abc gives base + "alert/abc/read".
		String shareBody = getString(R.string.smartport_url_share_prod)+"alert"+"/" +id+"/read";
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subject_share_post));
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		startActivity(Intent.createChooser(sharingIntent, "Share via"));
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.post_detail, menu);
		return true;
	}


	/*
	 *  Control del click en los Layout
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()){

		case R.id.textViewAlertDetailAuthor:
			// Each tap on an author with a port starts a new task and overwrites the task field.
			if (!this.portId.equals("0")){
				task = new PortsDetailGetTask().execute(portId);
			}
			
		break;
		default:

		break;
		}
	}

	
	@Override
	protected void onStop() {
		super.onStop();
		// Only a running task is cancelled. A cancelled AsyncTask skips onPostExecute, so no port
		// screen opens after the user has left.
		if (task != null) 
	    {
	        if (task.getStatus() == AsyncTask.Status.RUNNING) 
	        {
	            task.cancel(true);
	        }
	    }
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
	
	/**
	 * AsyncTask que obtiene el detalle de un puerto
	 *
	 */
	private class PortsDetailGetTask extends AsyncTask<String, Void, Port> {
		
		/**
		 * Shown in onPreExecute and dismissed in onPostExecute.
		 */
		private CustomProgressDialog dialog;
		/**
		 * Set only when the web service call throws; onPostExecute checks it before looking at the
		 * result.
		 */
		public String error;

		@Override
		protected void onPreExecute() {
			dialog = (CustomProgressDialog) CustomProgressDialog.ctor(AlertDetailActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			dialog.setCancelable(true);
			dialog.setMessage(getString(R.string.label_dialog_get_portinfo));
			if (dialog != null) {
				dialog.show();
			}
		}

		@Override
		protected Port doInBackground(String... strings) {
			Port portsResult = null;
			// The port id passed to execute() is used both as the query parameter and as the id
			// stamped on the result.
			String id = strings[0];
			String url = "http://ports-api.example/mobileapi/port?id="+id;

			RestTemplate restTemplate = new RestTemplate();
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// With no active network the request is skipped and null is returned, which
			// onPostExecute reports with the service-unavailable dialog.
			NetworkInfo info = cm.getActiveNetworkInfo();
			// Check if there is connection
			if (info != null) {
				try {
					MappingJacksonHttpMessageConverter jacksonConverter = new MappingJacksonHttpMessageConverter();
					// Adds the Jackson converter so that the JSON response can be mapped onto
					// Port.
					restTemplate.getMessageConverters().add(jacksonConverter);
					
					// Call to web service
					portsResult = restTemplate.getForObject(url, Port.class);

				} catch (Exception e) {
					error = e.getMessage();
					e.printStackTrace();
				}
				
				//Asignamos el id y quitamos la información de servicios.
				if (portsResult!=null){
					// The result takes the requested id, and its services are cleared before the
					// Port travels as an intent extra.
					portsResult.setId(id);
					portsResult.setPortServices(null);
				}
				
			}
			return portsResult;
		}

		@Override
		protected void onPostExecute(Port portResult) {
			if (dialog != null) {
				dialog.cancel();
			}
			// There are three outcomes: a thrown error shows a toast, a port opens its detail
			// screen, and null with no error (no network or an empty response) shows the dialog.
			if (error != null) {
				Toast.makeText(AlertDetailActivity.this, getString(R.string.message_failed_loading_ports), Toast.LENGTH_LONG).show();
			} else if (portResult != null) {

				// Transicion
				Intent intent = new Intent();
				intent.setClass(AlertDetailActivity.this, PortDetailActivityNew.class);
				// putExtra needs Port to be Serializable or Parcelable; the key comes from a
				// string resource that the receiving screen must also use.
				intent.putExtra(getString(R.string.extra_port), portResult);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_up);
				
			} else {
				// Error en caso de que no haya conexión o no haya resultado.
				CustomAlertDialog alertDialog = new CustomAlertDialog(
						AlertDetailActivity.this, getString(R.string.service_not_available_alert),
						getString(R.string.message_mobile_conect));
				alertDialog.setCancelable(true);
				alertDialog.show();
			}
		}
	}


	
	
}
