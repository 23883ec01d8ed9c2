/*
 * Renders a list of offline-stored ports, where each PortOffline carries its port as a JSON
 * string. getView decodes that string with Gson into a Port on every call and binds it to a
 * recycled row through a ViewHolder kept in the view's tag. Each row shows the name, the locality
 * and the mooring count. When the adapter was built with a Location, the row also shows the
 * distance from that location to the port, converted by a fixed factor and rounded to one decimal
 * by round. getCount reads the same ports list that was handed to ArrayAdapter.
 */
package com.landeto.smartport.adapters;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.landeto.smartport.R;
import com.landeto.smartport.entities.Port.Port;
import com.landeto.smartport.model.PortOffline;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PortsAdapterOffline extends ArrayAdapter implements Filterable {

	private static final String TAG = "PortsAdapter";

	public List<PortOffline> ports;
	private ArrayList<Port> items;
	private List<Port> portsFilter;
	private Port port;

	/**
	 * Reference point for every distance; when it is null, each row's distance text is blank.
	 */
	private final Location location;
	public int position;
	public boolean isNew;

	private String url_image;

	private Context context;
	private LayoutInflater inflater;
	private final int textViewResourceId;
	private boolean notifyChanged;

	public ImageView fav;

	public PortsAdapterOffline(Context context, int textViewResourceId, List<PortOffline> ports, Location location) {
		super(context, textViewResourceId, ports);
		this.context = context;
		this.textViewResourceId = textViewResourceId;
		this.ports = ports;
		this.location = location;
		inflater =   (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A fresh row is inflated only when there is no view to recycle. Its five TextView lookups
		// are cached in the holder, so reused rows skip findViewById.
		if(convertView == null) {
			convertView = inflater.inflate(textViewResourceId, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.textViewPortName);
			holder.city = (TextView) convertView.findViewById(R.id.textViewPortCity);
			holder.mooring = (TextView) convertView.findViewById(R.id.textViewMoorin);
			holder.mooringLabel = (TextView) convertView.findViewById(R.id.textViewMoorinLabel);
			holder.distance = (TextView) convertView.findViewById(R.id.textViewDistance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The JSON is decoded again on every bind. The result lands in the shared port field,
		// which each row overwrites in turn.
		port = new Gson().fromJson(ports.get(position).getValue(),Port.class);
		Log.v(TAG,port.toString());
		holder.name.setText(port.getName());
		holder.city.setText(port.getLocalizacion());
		// When the mooring count is null the count and the label are blanked.
		if(port.getNumamarres()!=null){
			holder.mooring.setText(port.getNumamarres());
		}
		else{
			holder.mooring.setText("");
			holder.mooringLabel.setText("");
		}

		// Distance is shown only when a location was given and the port has both coordinates;
		// otherwise it is blanked.
		if(location!=null && port.getLat()!=null && port.getLongitude()!=null){
			Location locationPort= new Location("");
			// Double.parseDouble throws on a non-numeric latitude or longitude string, and that
			// exception escapes getView.
			locationPort.setLatitude(Double.parseDouble(port.getLat()));
			locationPort.setLongitude(Double.parseDouble(port.getLongitude()));

			float distanceInMeters = locationPort.distanceTo(location);
			float distance = distanceInMeters /1000;
			float km_to_mi = (float) 0.539956803;
			float distanceInM = distance * km_to_mi;
			// Worked example: a port 5000 m away gives 5.0, times the factor gives 2.699784, and
			// rounding to one place gives 2.7, shown as "2.7'".
			float distanceROUND = round (distanceInM,1);

			String distanceString = Float.toString(distanceROUND)+"'";

			holder.distance.setText(distanceString);
		} else {
			holder.distance.setText("");
		}


		return convertView;
	}

	static class ViewHolder {
		public TextView name;
		public TextView city;
		public TextView mooring;
		public TextView mooringLabel;
		public TextView distance;
	}

	/**
	 * Rounds half up to decimalPlace digits by going through Float.toString, so the digits printed
	 * for the float are rounded rather than its full binary expansion. For example, round(2.25f,
	 * 1) gives 2.3 and round(2.24f, 1) gives 2.2.
	 */
	public static float round(float value, int decimalPlace) {
		BigDecimal bd = new BigDecimal(Float.toString(value));
		bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
		return bd.floatValue();
	}

	@Override
	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
	}

	/**
	 * Counts the ports list directly and returns 0 when that list is null instead of failing.
	 */
	@Override
	public int getCount() {
		return ports == null ? 0 : ports.size();
	}
}
