/*
 * Builds the rows of a forecast list, where each position is either a day header (day, date,
 * sunrise and sunset) or an hourly row (wind, gusts, swell, temperature, condition icon and
 * direction arrows). getView reads the same position from two parallel lists. items decides header
 * versus hourly row and supplies the hour and swell values, while itemsWeather supplies wind,
 * temperature, condition code and wind direction. Wind in mph is converted to knots and mapped
 * onto one of 13 icons, and swell height in metres onto one of 10 icons, both through the
 * inclusive range test isBetween. Sunrise and sunset strings are reparsed from a 12-hour form into
 * HH:mm.
 */
package com.landeto.smartport.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landeto.smartport.R;
import com.landeto.smartport.entities.weather.EntryItemWeather;
import com.landeto.smartport.entities.weather.ItemWeather;
import com.landeto.smartport.entities.weather.SectionItemWeather;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EntryWeatherAdapter extends ArrayAdapter<ItemWeather> {

    /**
     * Multiplier from miles per hour to knots, e.g. 20 mph × 0.86898 = 17.38 knots.
     */
    private static final double CONSTANT_MPH_TO_KNOTS = 0.86898;
    private ArrayList<ItemWeather> items;
    private Context context;
    private LayoutInflater vi;
    /**
     * Parallel to items and read at the same index, so it must be at least as long and hold the
     * same kind of item (section or entry) at each position.
     */
    private ArrayList<ItemWeather> itemsWeather;
    private int[] imgsWind;
    private int[] imgsSwell;
    /**
     * Default locale captured once at construction; its country code picks Celsius or Fahrenheit
     * for every row this adapter draws.
     */
    Locale country;


    public EntryWeatherAdapter(Context context, ArrayList<ItemWeather> items, ArrayList<ItemWeather> itemsWeather) {
        super(context, 0,items);
        this.context = context;
        this.items = items;
        this.itemsWeather = itemsWeather;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Indexed by the band 0 to 12 chosen in calculateWindScale, so it must keep exactly 13
        // entries in band order.
        this.imgsWind = new int[]{R.drawable.icon_meteo_viento_0, R.drawable.icon_meteo_viento_1, R.drawable.icon_meteo_viento_2, R.drawable.icon_meteo_viento_3, R.drawable.icon_meteo_viento_4,
                R.drawable.icon_meteo_viento_5, R.drawable.icon_meteo_viento_6, R.drawable.icon_meteo_viento_7, R.drawable.icon_meteo_viento_8,
                R.drawable.icon_meteo_viento_9,R.drawable.icon_meteo_viento_10,R.drawable.icon_meteo_viento_11,R.drawable.icon_meteo_viento_12};
        // Indexed by the band 0 to 9 chosen in calculateSwellScale, so it must keep exactly 10
        // entries in band order.
        this.imgsSwell = new int[]{ R.drawable.icon_olas_0, R.drawable.icon_olas_1, R.drawable.icon_olas_2, R.drawable.icon_olas_3, R.drawable.icon_olas_4,
                     R.drawable.icon_olas_5, R.drawable.icon_olas_6,  R.drawable.icon_olas_7,R.drawable.icon_olas_8,R.drawable.icon_olas_9 };
        country = Locale.getDefault();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both branches below inflate a fresh layout, so the recycled view is returned unchanged
        // only when the item at this position is null.
        View v = convertView;

        ItemWeather i = items.get(position);
        ItemWeather iweather = itemsWeather.get(position);


        if(i != null) {


            // The kind is taken from items, but the cast below is applied to the itemsWeather
            // entry, so both lists must agree at this index or a ClassCastException is thrown.
            if(i.isSection()){

                SectionItemWeather siWeather = (SectionItemWeather)iweather;
                v = vi.inflate(R.layout.list_item_weather_section, null);


                RelativeLayout sectionView = (RelativeLayout) v.findViewById(R.id.list_item_weather_section_text);

                TextView textViewWeatherDay = (TextView) sectionView.findViewById(R.id.textViewWeatherDay);
                TextView textViewWeatherDate = (TextView) sectionView.findViewById(R.id.textViewWeatherDate);
                TextView textViewWeatherSunrise = (TextView) sectionView.findViewById(R.id.textViewWeatherSunrise);
                // The sunset value is written into the view whose id is textViewWeatherMoonrise.
                TextView textViewWeatherSunset = (TextView) sectionView.findViewById(R.id.textViewWeatherMoonrise);


                textViewWeatherDay.setText(siWeather.getWeatherDetail().getDay());
                textViewWeatherDate.setText(siWeather.getWeatherDetail().getDateFormatted());

                // Only the first astronomy entry is used; an empty astronomy list makes get(0)
                // throw.
                String sunrise = siWeather.getWeatherDetail().getAstronomy().get(0).getSunrise();
                String sunset = siWeather.getWeatherDetail().getAstronomy().get(0).getSunset();


                // getHourFormated returns an empty string when neither parse succeeds, leaving the
                // label blank.
                textViewWeatherSunrise.setText(getHourFormated(sunrise));
                textViewWeatherSunset.setText(getHourFormated(sunset));



            }else{

                // Hour and swell come from the items entry, wind, temperature and condition from
                // the itemsWeather entry at the same index.
                EntryItemWeather ei = (EntryItemWeather)i;
                EntryItemWeather eiWeather = (EntryItemWeather)iweather;
                v = vi.inflate(R.layout.weather_row, null);

                TextView textViewWeatherHour = (TextView) v.findViewById(R.id.textViewWeatherHour);
                TextView textViewWeatherWindMax = (TextView) v.findViewById(R.id.textViewWeatherWindMax);
                TextView textViewWeatherWindMin= (TextView) v.findViewById(R.id.textViewWeatherWindMin);
                ImageView imageViewWind= (ImageView) v.findViewById(R.id.imageViewWindIcon);
                ImageView imageViewSwell = (ImageView) v.findViewById(R.id.imageViewSwellIcon);
                ImageView imageViewWeatherlIcon= (ImageView) v.findViewById(R.id.imageViewWeatherlIcon);
                TextView textViewWeatherSwellMax= (TextView) v.findViewById(R.id.textViewWeatherSwellMax);
                TextView textViewWeatherSwellPeriod= (TextView) v.findViewById(R.id.textViewWeatherSwellPeriod);
                TextView textViewWeatherTemperature= (TextView) v.findViewById(R.id.textViewWeatherTemperature);
                ImageView imageViewWindDir= (ImageView) v.findViewById(R.id.imageViewWindArrow);
                ImageView imageViewSwellDir= (ImageView) v.findViewById(R.id.imageViewSwellArrow);

                textViewWeatherHour.setText(ei.getItemWeatherWWO().getHourFormatted());


                // The icon band is computed from the same knots value shown below, e.g. 20 mph
                // becomes 17.38 knots and falls in band 5 (17 to 21).
                calculateWindScale(converToKnots(eiWeather.getItemWeatherWWO().getWindSpeedMiles()), imageViewWind);



                // intValue truncates, so 17.38 knots is shown as "17"; the view named WindMax
                // receives the sustained speed and the view named WindMin the gust speed.
                textViewWeatherWindMax.setText(converToKnots(eiWeather.getItemWeatherWWO().getWindSpeedMiles()).intValue() + "");
                textViewWeatherWindMin.setText(converToKnots(eiWeather.getItemWeatherWWO().getWindGustMiles()).intValue() + "");

                // swell height is already in metres, as the scale thresholds expect
                calculateSwellScale(Double.parseDouble(ei.getItemWeatherWWO().getSwellHeightM()), imageViewSwell);

                textViewWeatherSwellMax.setText(getSwellFormatted(ei.getItemWeatherWWO().getSwellHeightM()));
                // A negative period is shown as "N/A" by getSwellPeriodFormatted.
                textViewWeatherSwellPeriod.setText(getSwellPeriodFormatted(ei.getItemWeatherWWO().getSwellPeriod()));

                // Celsius is written first and then overwritten with Fahrenheit when the default
                // locale's country is GB or US.
                textViewWeatherTemperature.setText(eiWeather.getItemWeatherWWO().getTempC() + "C\u00ba");
                if (country.getCountry().equals("GB") || country.getCountry().equals("US")){
                    textViewWeatherTemperature.setText(eiWeather.getItemWeatherWWO().getTempF() + "F\u00ba");
                }

                // An unrecognised code leaves the icon view at whatever image the inflated layout
                // gives it.
                calculateIconWeather(eiWeather.getItemWeatherWWO().getWeatherCode(), imageViewWeatherlIcon);

                // The arrow bitmap is decoded afresh for each row and rotated by the direction in
                // degrees before being set on the view.
                imageViewWindDir.setImageBitmap(rotateImage(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.flecha_viento_ola), Float.valueOf(eiWeather.getItemWeatherWWO().getWinDirDegree())));
                imageViewSwellDir.setImageBitmap(rotateImage(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.flecha_viento_ola),  Float.valueOf(ei.getItemWeatherWWO().getSwellDir())));

            }
        }

        return v;
    }

    /**
     * postRotate turns the image about its top-left origin; createBitmap then sizes the result to
     * the rotated bounds, so any angle that is not a multiple of 90 produces a larger bitmap.
     * Passing true applies bilinear filtering.
     */
    private Bitmap rotateImage(Bitmap src, float degree) {

        // create new matrix object
        Matrix matrix = new Matrix();
        // setup rotation degree
        matrix.postRotate(degree);
        // return new bitmap rotated using matrix
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    private String getSwellPeriodFormatted(double swellPeriod) {



        // A double is concatenated with its decimal part, e.g. 12 becomes "12.0 s", while -1
        // becomes "N/A".
        return swellPeriod >= 0 ? swellPeriod + " s" : "N/A";
    }

    /**
     * Maps a numeric condition code to an icon. Branches are tested in order and the first match
     * wins; codes that no branch matches are only logged. The code lists are rebuilt on every
     * call.
     */
    private void calculateIconWeather(int weatherCode, ImageView imageViewWeatherlIcon) {

        List<Integer> valuesSnowCloud = Arrays.asList(338, 332, 329, 320, 227);
        List<Integer> valuesRainCloudSun = Arrays.asList(356, 353, 305, 299, 293, 263, 176);
        List<Integer> valuesRainCloud = Arrays.asList(359, 308, 302, 296, 266);
        List<Integer> valuesCloudRainSnow = Arrays.asList(377, 350, 317, 314, 311, 284, 281, 185, 182);
        List<Integer> valuesSnowCloudSun = Arrays.asList(395, 371, 368, 335, 326, 323);

        Log.v("SMARTPORT","weatherCode= "+weatherCode);

        if(weatherCode == 113){

            imageViewWeatherlIcon.setImageResource(R.drawable.sol);
        } else if(weatherCode == 116){

            imageViewWeatherlIcon.setImageResource(R.drawable.icon_sol_nube);
        }else if(weatherCode == 119 || weatherCode ==122){

            imageViewWeatherlIcon.setImageResource(R.drawable.icon_nube);
        }else if(weatherCode == 230){

            imageViewWeatherlIcon.setImageResource(R.drawable.icon_nubes_viento);
         }else if(weatherCode == 260 || weatherCode == 248 || weatherCode == 143){

            imageViewWeatherlIcon.setImageResource(R.drawable.icon_nubes_niebla);
         }else if(valuesSnowCloud.contains(weatherCode)){

            imageViewWeatherlIcon.setImageResource(R.drawable.icon_nubes_nieve);
         }else if(valuesRainCloudSun.contains(weatherCode)){

            imageViewWeatherlIcon.setImageResource(R.drawable.icon_nubes_sol_lluvia);
         }else if(valuesRainCloud.contains(weatherCode)){

            imageViewWeatherlIcon.setImageResource(R.drawable.icon_nubes_lluvia);
         }else if(weatherCode == 362 ){

            imageViewWeatherlIcon.setImageResource(R.drawable.icon_nubes_sol_lluvia_nieve);
        }else if(weatherCode == 374 || weatherCode == 365 ||  weatherCode == 179){

            imageViewWeatherlIcon.setImageResource(R.drawable.icon_truenos_nubes_nieve_sol);
        }else if(valuesCloudRainSnow.contains(weatherCode)){

            imageViewWeatherlIcon.setImageResource(R.drawable.icon_nubes_lluvia_nieve);
        }else if(weatherCode == 389){

            imageViewWeatherlIcon.setImageResource(R.drawable.icon_nubes_trueno);
        }else if(weatherCode == 392 || weatherCode == 386 || weatherCode == 200){

            imageViewWeatherlIcon.setImageResource(R.drawable.icon_truenos_nubes_sol);
        }else if(valuesSnowCloudSun.contains(weatherCode)){

            imageViewWeatherlIcon.setImageResource(R.drawable.icon_nieve_sol);
        }else {
            Log.v("SMARTPORT","Codigo de weather no encontrado= "+weatherCode);
        }

    }


    private void calculateSwellScale(Double swellHihtM, ImageView imageViewSwell) {

        // Stays 0 for negative heights and also for NaN, because every comparison with NaN is
        // false.
        int i =0;

        if(swellHihtM < 0){

            i=0;
        }else if(isBetween(swellHihtM,0,0.1)){

            i=1;
        }else if(isBetween(swellHihtM, 0.1, 0.5)){

            i=2;
        }else if(isBetween(swellHihtM, 0.5, 1.25)){

            i=3;
        }else if(isBetween(swellHihtM, 1.25, 2.5)){

            i=4;
        }else if(isBetween(swellHihtM, 2.5, 4)){

            i=5;
        }else if(isBetween(swellHihtM, 4, 6)){

            i=6;
        }else if(isBetween(swellHihtM, 6, 9)){

            i=7;
        }else if(isBetween(swellHihtM, 9, 14)){

            i=8;
        }else if(swellHihtM > 14){

            i=9;
        }

        imageViewSwell.setImageDrawable(context.getResources().getDrawable(imgsSwell[i]));
    }

    private Double converToKnots(String windSpeedMiles) {


        // Double.parseDouble throws on a null or non-numeric string, e.g. "20" gives 17.3796.
        return Double.parseDouble(windSpeedMiles)*CONSTANT_MPH_TO_KNOTS;
    }

    /**
     * Bands are whole-number knots, so the speed is cut to the whole knots shown in the row: 3.5
     * falls in 1-3 and 63.5 in 56-63.
     */
    private void calculateWindScale(Double windSpeed, ImageView imageView) {

        int i =0;
        windSpeed = Math.floor(windSpeed);


        // Anything under 1 knot, including negative speeds, gets band 0, and 64 knots or more gets
        // band 12.
        if(windSpeed<1 ){

            i=0;
        }else if(isBetween(windSpeed, 1, 3)){

            i=1;
        }else if(isBetween(windSpeed, 4, 6)){

            i=2;
        }else if(isBetween(windSpeed, 7, 10)){

            i=3;
        }else if(isBetween(windSpeed, 11, 16)){

            i=4;
        }else if(isBetween(windSpeed, 17, 21)){

            i=5;
        }else if(isBetween(windSpeed, 22, 27)){

            i=6;
        }else if(isBetween(windSpeed, 28, 33)){

            i=7;
        }else if(isBetween(windSpeed, 34, 40)){

            i=8;
        }else if(isBetween(windSpeed, 41, 47)){

            i=9;
        }else if(isBetween(windSpeed, 48, 55)){

            i=10;
        }else if(isBetween(windSpeed, 56, 63)){

            i=11;
        }else if(windSpeed >= 64){

            i=12;
        }

        imageView.setImageDrawable(context.getResources().getDrawable(imgsWind[i]));
    }


    /**
     * Checks if is between.
     *
     * @param x
     *            the x
     * @param lower
     *            the lower
     * @param upper
     *            the upper
     * @return true, if is between
     */
    public static boolean isBetween(double x, double lower, double upper) {
        // Inclusive at both ends; when two ranges share an endpoint, the order of the caller's
        // checks decides which band wins.
        return lower <= x && x <= upper;
    }

    /**
     * Converts a 12-hour time string to HH:mm, e.g. "06:45 PM" to "18:45" when the default
     * locale's am/pm markers accept the input. It first parses the form with "a.m."/"p.m." from
     * formatAMPM and, if that throws, retries with the string as given. It returns an empty string
     * if both attempts fail.
     */
    public String getHourFormated(String hourString){

        String sunriseFormated = "";
        SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        SimpleDateFormat parseFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());

        Date date;
        try {
            date = parseFormat.parse(formatAMPM(hourString));
            sunriseFormated = displayFormat.format(date);
        } catch (Exception e) {

            try{
                date = parseFormat.parse(hourString);
                sunriseFormated = displayFormat.format(date);
            }catch (Exception ex){
                e.printStackTrace();
            }
            e.printStackTrace();
        }

        return  sunriseFormated;

    }

    public String formatAMPM(String hour) {

        // A plain substring replace, so any "AM" or "PM" anywhere in the string is rewritten.
        hour = hour.replace("AM", "a.m.");
        hour = hour.replace("PM","p.m.");

        return hour;
    }

    /**
     * Formats a swell height in metres; a negative value gives "N/A".
     */
    public String getSwellFormatted(String swellHeightM) {


        // Throws on a null or non-numeric string; a whole value like "2" is shown as "2.0 m".
        double height = Double.parseDouble(swellHeightM);

        return height < 0 ? "N/A" : height + " m";
    }

}
