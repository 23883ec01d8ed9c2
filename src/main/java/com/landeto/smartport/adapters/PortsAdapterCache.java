/*
 * Shows a list of ports in recycled rows, each with name, place, mooring count, distance from a
 * given location, a picture chosen by screen density and a favourite star, and lets the user
 * filter the list by name. Tapping the star either opens the login screen or starts a background
 * POST that adds or removes the port as a favourite. On success that task flips the port's flag,
 * changes its push channel subscription and redraws the list. Rows, tasks and filter share the
 * shown list, the full list kept for filtering and the last star view, which the click sets before
 * a task starts.
 */
package com.landeto.smartport.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.entities.Port.Port;
import com.landeto.smartport.entities.ResponseError;
import com.landeto.smartport.ui.MainActivity;
import com.landeto.smartport.ui.ports.PortActivity;
import com.landeto.smartport.ui.user.LoginActivity;
import com.landeto.smartport.utils.CustomLoader;
import com.landeto.smartport.utils.NetworkedCacheableImageView;
import com.landeto.smartport.utils.TabletHelper;
import com.google.gson.Gson;
import com.parse.ParseException;
import com.parse.ParsePush;
import com.parse.SaveCallback;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * Rows are drawn from the ports field rather than the list held by the base class, so getCount,
 * getView and the favourite tasks all follow whatever list the filter last published.
 */
public class PortsAdapterCache extends ArrayAdapter<Port> implements
 Filterable {
	private static final String TAG = "PortsAdapter";
	private Context context;
	/**
	 * List currently shown; publishResults replaces it with the filtered list, and the favourite
	 * tasks index into it by position.
	 */
	public List<Port> ports;
	/**
	 * Full list given to the constructor; every filter pass searches it, so narrowing a query
	 * never filters an already filtered list.
	 */
	private List<Port> portsFilter;
	/**
	 * May be null, in which case every row's distance is blank.
	 */
	private final  Location location;
	private boolean notifyChanged;
	/**
	 * Scratch slot for the port being bound or clicked; each getView and each click overwrite it,
	 * so the click listener reads the port again by position instead of relying on it.
	 */
	private Port port;
	/**
	 * Star view of the last bound or clicked row; the favourite tasks animate this view in
	 * onPreExecute, so the click must set it before executing a task.
	 */
	public ImageView fav;
	public boolean isNew = false;
	private ArrayList<Port> items;
	private final int textViewResourceId;
	public int position;
	private  String url_image;
	private LayoutInflater inflater;

	/**
	 * nuevo sets isNew; the inflater is fetched once here and reused for every new row.
	 */
	public PortsAdapterCache(Context context, int textViewResourceId,
			List<Port> ports, Location location, boolean nuevo) {
		super(context, textViewResourceId, ports);
		this.context = context;
		this.textViewResourceId = textViewResourceId;
		this.ports = ports;
		this.portsFilter = ports;
		this.location = location;
		this.isNew = nuevo;
		this.inflater = (LayoutInflater) context.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Inflates a row only when no recycled view is given, then rebinds every field, since a
	 * recycled row still shows the previous port's values.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null ) {
			convertView = inflater.inflate(textViewResourceId, null);
			// The holder is stored as the row's tag so later reuses reach the child views without
			// searching the layout again.
			ViewHolder vHolder = new ViewHolder();
			vHolder.name = (TextView) convertView.findViewById(R.id.textViewPortName);
			vHolder.city = (TextView) convertView.findViewById(R.id.textViewPortCity);
			vHolder.image = (NetworkedCacheableImageView) convertView.findViewById(R.id.imageViewPort);
			vHolder.mooring = (TextView) convertView.findViewById(R.id.textViewMoorin);
			vHolder.mooringLabel =  (TextView) convertView.findViewById(R.id.textViewMoorinLabel);
			vHolder.distance =  (TextView) convertView.findViewById(R.id.textViewDistance);
			vHolder.favorite =  (ImageView) convertView.findViewById(R.id.imageViewFavPort);
			convertView.setTag(vHolder);
		}
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		 
		// Guards against a position past the end of the current list, which the filter may have
		// shortened; such a row is returned without rebinding.
		if (position< getCount()) {
			port = ports.get(position);
			Log.v(TAG, port.toString());
			
			fav = holder.favorite;
			
			if (holder.favorite!=null)
			{
				holder.favorite.setImageDrawable(null);
				holder.favorite.setImageURI(null);
		    }
			 
			if (port.isFav()){
				holder.favorite.setImageResource(R.drawable.ic_fav_on);
			}else{
				holder.favorite.setImageResource(R.drawable.ic_fav_off);
			}
			
			final ViewHolder finalHolder = holder;
			holder.favorite.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					 
					// Read at click time because the shared port and fav fields may by now belong
					// to another row bound after this one.
					port = ports.get(position);
					fav = finalHolder.favorite;
					
					// A null or empty token means nobody is logged in, so the login screen opens
					// with request code 4 from the hosting activity, taken as MainActivity or else
					// PortActivity.
					if(Smartport.getPreferencesManager().getUserTokenId()==null||Smartport.getPreferencesManager().getUserTokenId().equals("")){
						if(context instanceof MainActivity){
							Intent intent = new Intent(context, LoginActivity.class);
							((MainActivity)context).startActivityForResult(intent, 4);
						}else{
							Intent intent = new Intent(context, LoginActivity.class);
							
							((PortActivity)context).startActivityForResult(intent, 4);
						}
					}else{
						// The arguments are position, device id, latitude, longitude and port id,
						// in the order both tasks read them back.
						String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
						// The current flag picks the task: a port not yet favourite is added, a
						// favourite one is deleted.
						if (!port.isFav()){
							new AddPortFav().execute(String.valueOf(position),id,port.getLat(),port.getLongitude(),port.getId());
						}else{
							new DeletePortFav().execute(String.valueOf(position),id,port.getLat(),port.getLongitude(),port.getId());
						}
					}
					
				}
			});
			
			/*se cargan textos*/
			holder.name.setText(port.getName());
			holder.city.setText(port.getLocalizacion());
	
			// When there is no mooring count the count and the label are blanked.
			if (port.getNumamarres()!=null){
			    holder.mooring.setText(port.getNumamarres());
			}else{
				holder.mooring.setText("");
				holder.mooringLabel.setText("");
			}
			
			// Without a location or without the port's coordinates the distance is blanked.
			if (location!=null && port.getLat()!=null && port.getLongitude()!=null){
				Location locationPort = new Location("");
				locationPort.setLatitude(Double.parseDouble(port.getLat()));
				locationPort.setLongitude(Double.parseDouble(port.getLongitude()));
				// distanceTo gives metres, so dividing by 1000 gives kilometres, which are scaled
				// by 0.5399568 and rounded to one decimal. For example 10000 m becomes 10, then
				// 5.399568, shown as 5.4'.
				float distanceTo = locationPort.distanceTo(location)/1000;
				float miles  = 0.5399568f;
				float distanceToML = round(distanceTo*miles,1);
				holder.distance.setText(distanceToML+"'");
			}else{
				holder.distance.setText("");
			}
			// Clears what a recycled row showed so another port's picture is not left in place
			// while the new one loads.
			holder.image.setImageDrawable(null);
			holder.image.setImageBitmap(null);
			holder.image.setImageResource(0);
			boolean resize = false;
			
			if (port.getImages()!= null){
				
				
				// Tablets always get the 1280 image; phones get the medium image at medium, high
				// and extra-high density and the 1280 image at extra-extra-high or any other
				// density. resize stays false in every case.
				if(   TabletHelper.isTablet(context)){
					url_image = port.getURLImageForBackground(Port.IMAGE_PORT_IMG_H_1280);
				}else{
						
					DisplayMetrics metrics = context.getResources().getDisplayMetrics();
				   
				            int density = metrics.densityDpi;
				            
				            switch (density) {


				                case DisplayMetrics.DENSITY_MEDIUM:
				                	url_image = port.getURLImageForBackground(Port.IMAGE_PORT_IMG_MED);
				                	resize = false;
				                    break;
				                
				                case DisplayMetrics.DENSITY_HIGH:
				                	url_image = port.getURLImageForBackground(Port.IMAGE_PORT_IMG_MED);
				                	resize = false;
				                	
				                	break;
				                case DisplayMetrics.DENSITY_XHIGH:
				                	url_image = port.getURLImageForBackground(Port.IMAGE_PORT_IMG_MED);
				                	resize = false;
				                	break;
				                case DisplayMetrics.DENSITY_XXHIGH:
				                	url_image = port.getURLImageForBackground(Port.IMAGE_PORT_IMG_H_1280);
				                	resize=false;
				                	break;
				                    
				                    
				                default:
				                	url_image = port.getURLImageForBackground(Port.IMAGE_PORT_IMG_H_1280);
				            }
					
					 
				}
         
				if(url_image!=null){
					// loadImage reports whether the picture came from the cache; only a picture
					// that did not is faded in from 20% to full opacity over 1300 ms, and
					// fillAfter keeps it at full opacity afterwards.
					boolean fromCache = holder.image.loadImage(url_image,resize);
					if(!fromCache){
						AlphaAnimation a1 = new AlphaAnimation(0.2f, 1.0f);
					    a1.setDuration(1300);
					    a1.setFillAfter(true);
					    holder.image.startAnimation(a1);
					}
				}
				else{
					// Shown when the port gives no URL for the chosen size.
					holder.image.setImageResource(R.drawable.puertos_default);
				}
			}else{
				
				holder.image.setImageDrawable(null);
				holder.image.setImageResource(0);
				holder.image.setImageBitmap(null);
				
				try{
					// With no images at all, the default picture is decoded and scaled to 350 by
					// 350; the source is recycled only when scaling produced a new bitmap, since
					// createScaledBitmap can return the same object. On OutOfMemoryError the stack
					// trace is printed and the row keeps an empty image.
					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.puertos_default);
					Bitmap b = Bitmap.createScaledBitmap(bitmap, 350, 350, true);
					holder.image.setImageBitmap(b);
					if(b!=bitmap){
						bitmap.recycle();
					}
					
				}catch(OutOfMemoryError e){
					e.printStackTrace();
				}

			}

		}

		return convertView;
	}
	/**
	 * Removes a port from the user's favourites on a background thread, pulsing the star while the
	 * request runs.
	 */
	public class DeletePortFav extends AsyncTask<String,Void,ResponseError>{

		String position;
		String portId;
		String deviceId;
		public String error;
		String latitude;
		String longitude;

		Animation pulse;

		@Override
		protected void onPreExecute() {
			// The scale animation repeats without end at 300 ms per cycle until onPostExecute
			// cancels it.
			pulse=AnimationUtils.loadAnimation(getContext(), R.anim.scale);
	        pulse.setRepeatMode(Animation.INFINITE);
	        pulse.setRepeatCount(Animation.INFINITE);
	        pulse.setDuration(300);
	        fav.startAnimation(pulse);

		}
		@Override
		protected ResponseError doInBackground(String... strings) {
			//crear data para el post de baja de puerto en favoritos
			position = strings[0];
			deviceId = strings[1];
			latitude = strings[2];
			longitude = strings[3];
			portId = strings[4];

			String url = getContext().getString(R.string.url_web_service_home)
					+ getContext().getString(
							R.string.url_web_service_ports_fav_delete);

			// The form carries device id, device type, user id, user token and port_id as
			// multipart form data, with a JSON Accept header.
			HttpHeaders requestHeaders = new HttpHeaders(); 
			requestHeaders.setContentType(new MediaType("multipart", "form-data"));
			requestHeaders.add("Accept", "application/json");
			RestTemplate restTemplate= new RestTemplate();
			MultiValueMap<String, Object> body = new LinkedMultiValueMap<String, Object>();
			body.add( getContext().getString(
					R.string.parameter_deviceId) , deviceId);
			body.add( getContext().getString(
					R.string.parameter_deviceType) , getContext().getString(R.string.value_deviceType));
			body.add(  getContext().getString(
					R.string.parameter_user_id) , 
					Smartport.getPreferencesManager().getCurrentUser().getId());
			body.add( getContext().getString(
					R.string.parameter_user_token) ,  
					Smartport.getPreferencesManager().getUserTokenId());
			body.add( "port_id" ,  
					portId );
			
			HttpEntity <MultiValueMap<String, Object>>  requestEntity = new HttpEntity<MultiValueMap<String, Object>>(body,requestHeaders);
			
			// Form, string and Jackson converters are appended to the template's converter list.
			restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
			restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
			restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());

			ResponseEntity<String> response=null;
			
			// Starts from an empty ResponseError, so any other exception returns a null code, which
			// onPostExecute reports as a failure. On success the body is parsed into a
			// ResponseError and the code is overwritten with the HTTP status.
			ResponseError e = new ResponseError();
			try{
				
				 response = restTemplate.exchange(url, HttpMethod.POST, requestEntity, String.class);
				
				 e = new Gson().fromJson(response.getBody().toString(), ResponseError.class);
				 e.setCode(response.getStatusCode().toString());
				 
			}catch(HttpClientErrorException hce){
				e = new ResponseError();
				// A 403 keeps its code and body text, which onPostExecute treats without a toast;
				// 500 and 504 keep only the code; other client errors keep both code and message.
				if(hce.getStatusCode() == HttpStatus.FORBIDDEN){
					String message = hce.getResponseBodyAsString();

					e.setCode(hce.getStatusCode().toString());
					if(message!=null){
						e.setMessage(message);	
					}
				}else{
					if(hce.getStatusCode() == HttpStatus.INTERNAL_SERVER_ERROR||hce.getStatusCode() == HttpStatus.GATEWAY_TIMEOUT){
						
						e.setCode(hce.getStatusCode().toString());
					}else{
	
						e.setMessage(hce.getMessage());
						e.setCode(hce.getStatusCode().toString());
						hce.printStackTrace();
					}
				}
			}catch(Exception e1){
				e1.printStackTrace();
			}     


			return e;

		}

		@Override
		protected void onPostExecute(ResponseError e) {
			if(pulse!=null){
				pulse.cancel();
			}


			// Only the code "200" counts as success. A null code fails both tests and shows the
			// error toast, while "403" fails silently.
			if (e != null) {
				if("200".equals(e.getCode())){
					
					// The port at the clicked index is marked not favourite, and when push is
					// enabled the device leaves the channel "P" followed by the port id, e.g.
					// "P42" for id 42. notifyDataSetChanged then redraws the row with the empty
					// star.
					ports.get(Integer.valueOf(position)).setFav(false);
					isNew = false;

					String channel="P"+ports.get(Integer.valueOf(position)).getId();
					
					if (Smartport.getPreferencesManager().getPrefPush()){
						ParsePush.unsubscribeInBackground(channel, new SaveCallback() {
							
							@Override
							public void done(ParseException arg0) {
								
							}
						});
						Log.v("PUSH", "unsubscribiendome al canal:P"+ports.get(Integer.valueOf(position)).getId());
					}
					notifyDataSetChanged();
				}else{
					if(!"403".equals(e.getCode())){
						Toast.makeText(getContext(), context.getString(R.string.message_error_fav_port),
								Toast.LENGTH_SHORT).show();
					}

				}

			}
		}
	}

	/**
	 * Adds a port to the user's favourites, following the same steps as DeletePortFav but
	 * subscribing to the port's push channel on success.
	 */
	public class AddPortFav extends AsyncTask<String,Void,ResponseError>{

		String position;
		String portId;
		String deviceId;
		public String error;
		String latitude;
		String longitude;
		CustomLoader l;

		Animation pulse;

		@Override
		protected void onPreExecute() {
			pulse=AnimationUtils.loadAnimation(getContext(), R.anim.scale);
			// The listener sets a 300 ms duration when the animation starts; it then repeats until
			// onPostExecute cancels it.
			pulse.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					pulse.setDuration(300);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					
				}
			});
	        pulse.setRepeatMode(Animation.INFINITE);
	        pulse.setRepeatCount(Animation.INFINITE);
	        fav.startAnimation(pulse);

		}
		@Override
		protected ResponseError doInBackground(String... strings) {
			//crear data para el post de inscripción de puerto a favoritos
			position = strings[0];
			deviceId = strings[1];
			latitude = strings[2];
			longitude = strings[3];
			portId = strings[4];

			String url = getContext().getString(R.string.url_web_service_home)
					+ getContext().getString(
							R.string.url_web_service_ports_fav);

			HttpHeaders requestHeaders = new HttpHeaders(); 
			requestHeaders.setContentType(new MediaType("multipart", "form-data"));
			requestHeaders.add("Accept", "application/json");
			RestTemplate restTemplate= new RestTemplate();
			MultiValueMap<String, Object> body = new LinkedMultiValueMap<String, Object>();
			body.add( getContext().getString(
					R.string.parameter_deviceId) , deviceId);
			body.add( getContext().getString(
					R.string.parameter_deviceType) , getContext().getString(R.string.value_deviceType));
			body.add(  getContext().getString(
					R.string.parameter_user_id) , 
					Smartport.getPreferencesManager().getCurrentUser().getId());
			body.add( getContext().getString(
					R.string.parameter_user_token) ,  
					Smartport.getPreferencesManager().getUserTokenId());
			body.add( "port_id" ,  
					portId );
			
			HttpEntity <MultiValueMap<String, Object>>  requestEntity = new HttpEntity<MultiValueMap<String, Object>>(body,requestHeaders);
			
			restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
			restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
			restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());

			ResponseEntity<String> response=null;
			
			ResponseError e = new ResponseError();
			
			try{
				
				 response = restTemplate.exchange(url, HttpMethod.POST, requestEntity, String.class);
				
				 // The body is parsed with Gson and its code replaced by the HTTP status, which
				 // onPostExecute compares with "200" and "403".
				 e = new Gson().fromJson(response.getBody().toString(), ResponseError.class);
				 e.setCode(response.getStatusCode().toString());
				 
			}catch(HttpClientErrorException hce){
				if(hce.getStatusCode() == HttpStatus.FORBIDDEN){
					String message = hce.getResponseBodyAsString();

					e.setCode(hce.getStatusCode().toString());
					if(message!=null){
						e.setMessage(message);	
					}
				}else{
					if(hce.getStatusCode() == HttpStatus.INTERNAL_SERVER_ERROR||hce.getStatusCode() == HttpStatus.GATEWAY_TIMEOUT){
						
						e.setCode(hce.getStatusCode().toString());
					}else{
	
						e.setMessage(hce.getMessage());
						e.setCode(hce.getStatusCode().toString());
						hce.printStackTrace();
					}
				}
			}catch(Exception e1){
				e1.printStackTrace();
			}     


			return e;

		}

		@Override
		protected void onPostExecute(ResponseError e) {
			if(pulse!=null){
				pulse.cancel();
			}


			if (e != null) {
				// A null code, left when a request ends in a non-HTTP exception, shows the failure
				// toast; "403" stays silent and any other code also shows the toast.
				if(e.getCode()!=null){
					if(e.getCode().equals("200")){
						
						// The flag is set and the list redrawn before subscribing to the "P" plus
						// id channel, so the filled star appears without waiting for the
						// subscription.
						ports.get(Integer.valueOf(position)).setFav(true);
						isNew = false;
						notifyDataSetChanged();

						String channel="P"+ports.get(Integer.valueOf(position)).getId();
						if (Smartport.getPreferencesManager().getPrefPush()){
							ParsePush.subscribeInBackground(channel, new SaveCallback() {
								
								@Override
								public void done(ParseException arg0) {
									
								}
							});
							Log.v("PUSH", "subscribiendome al canal:P"+ports.get(Integer.valueOf(position)).getId());
						}
					}else{
						if(!e.getCode().equals("403")){
							Toast.makeText(getContext(), context.getString(R.string.message_add_port_fav_failed),
									Toast.LENGTH_SHORT).show();
						}

					}
					
				}else{
					Toast.makeText(getContext(), context.getString(R.string.message_add_port_fav_failed),
							Toast.LENGTH_SHORT).show();
				}

			}
		}
	}
	/**
	 * Doubles the sample size while both halved dimensions, divided by it, stay above the request.
	 * For a 2000 by 2000 image and a 300 by 300 request the halves are 1000; 1000/1 and 1000/2
	 * exceed 300, 1000/4 = 250 does not, so the result is 4, decoding to 500 by 500. An image
	 * already within the request gives 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
	/**
	 * Rounds half up on the float's shortest decimal text, not on its exact binary value, so 2.25f
	 * becomes 2.3 and 5.399568f becomes 5.4.
	 */
	public static float round(float d, int decimal) {
	    BigDecimal bd = new BigDecimal(Float.toString(d));
	    bd =bd.setScale(decimal, BigDecimal.ROUND_HALF_UP);
	    return    bd.floatValue();
	}
	@Override
	public void notifyDataSetInvalidated() {
		
		super.notifyDataSetInvalidated();
	}

	/**
	 * A null list counts as empty.
	 */
	public int getCount() {
		return ports == null ? 0 : ports.size();
	}
	
	@Override
	public Filter getFilter() {
		// A new filter is built on each call; performFiltering runs on a worker thread and
		// publishResults on the UI thread.
		Filter filter = new Filter() {
			
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {      

				// performFiltering never returns a negative count, so any non-null results replace
				// ports, even when the list is empty.
				if (results != null&& results.count >= 0 ){
					ports = (List<Port>) results.values;
					notifyDataSetChanged();
					
				}else{
					notifyDataSetInvalidated();
				}
			}
			 
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				List <Port> FilteredArrList = new ArrayList<Port> ();
				
				// Rebuilds ports as a copy of the full list if it was set to null.
				if (ports == null) {
					ports = new ArrayList<Port>(portsFilter); 
				}
						
				// A null or empty query publishes the full list object itself rather than a copy.
				if (constraint == null || constraint.length() == 0) {
					
					results.count = portsFilter.size();
					results.values = portsFilter;
				}
				else {
					
					// Case-insensitive substring match on the general name: the query "mar" keeps
					// a port named "Marina Sur".
					constraint = constraint.toString().toLowerCase();
					
					for (int i = 0; i < portsFilter.size(); i++) {
						
						
						String data = portsFilter.get(i).getGeneralname();
						if (data.toLowerCase().contains(constraint.toString()))  {
							FilteredArrList.add(portsFilter.get(i));
						}
					}
					
					results.count = FilteredArrList.size();
					results.values = FilteredArrList;
				}
				return results;
			}
		};
		
		return filter;
	}
	/**
	 * Holds one row's child views and is stored as that row's tag.
	 */
	static class ViewHolder
    {
        public TextView name;
        public TextView city;
        public TextView mooring;
        public TextView mooringLabel;
        public TextView distance;
        public NetworkedCacheableImageView image;
        public ImageView favorite;
        
       
    }
}
