/*
 * Lists swell levels one row each, built from three parallel arrays that hold a name, a height
 * text and a drawable id at the same index.
 */
package com.landeto.smartport.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landeto.smartport.R;

public class WeatherHelpSwellAdapter extends ArrayAdapter<String> {
	private Context context;
	private String[] names;
	private final String[] hight;
	private int[] imgs;
	private LayoutInflater vi;

	public WeatherHelpSwellAdapter(Context context, String[] namesScale, String[] hight, int[] imgsSwell) {
		// The row count comes from namesScale, so hight and imgsSwell need at least as many
		// entries or getView throws ArrayIndexOutOfBoundsException.
		super(context, 0, namesScale);
		this.context = context;				
		this.names = namesScale;
		this.hight = hight;
		this.imgs = imgsSwell;
		this.vi=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a new row; convertView is never reused.
		View v = vi.inflate(R.layout.list_help_weather_row, null);
		TextView textViewPosition = (TextView) v.findViewById(R.id.textViewPosition);
		TextView textViewName = (TextView) v.findViewById(R.id.textViewName);
		TextView textViewValue = (TextView) v.findViewById(R.id.textViewValue);
			
		// Positions are shown counting from zero, so the first row reads 0.
		textViewPosition.setText(""+position);		
		textViewName.setText(names[position]);
		textViewValue.setText(hight[position]);
		
		ImageView imageView = (ImageView) v.findViewById(R.id.imageViewWindIcon);
		imageView.setImageDrawable(context.getResources().getDrawable(imgs[position]));		
		
		return v;
	}
}
