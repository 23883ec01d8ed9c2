/*
 * Backs a fixed two-row list that presents one Promo in detail. Position 0 becomes a title page
 * about half the screen tall, and position 1 becomes the body with text, author, date and buttons
 * that open a video or a photo gallery. getItemViewType routes position 0 to getFirstView and all
 * others to getSecondView, and getViewTypeCount keeps their recycled views apart. Each builder
 * binds its views only on first inflation, because the promo held in the promo field never changes
 * for this adapter.
 */
package com.landeto.smartport.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landeto.smartport.R;
import com.landeto.smartport.entities.Promo;
import com.landeto.smartport.ui.post.PhotosActivity;
import com.landeto.smartport.ui.post.YoutubeActivity;
import com.landeto.smartport.ui.promo.PromoDetailActivity;
import com.landeto.smartport.utils.ImageUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PromoDetailAdapter extends BaseAdapter {

    private final LayoutInflater layoutInflater;
    private final int screenHeight;
    private final Object fragmentManager;
    /**
     * Used as the Context for the intents and to start YoutubeActivity and PhotosActivity.
     */
    private final PromoDetailActivity context;
    private Promo promo;
    private TextView text;

    private final LayoutInflater inflater;

    public PromoDetailAdapter(PromoDetailActivity activity, Promo promo) {
        this.layoutInflater = LayoutInflater.from(activity);
        this.screenHeight = ImageUtils.getScreenHeight(activity);
        this.fragmentManager = activity.getSupportFragmentManager();
        this.context=activity;
        this.promo=promo;
        inflater =   (LayoutInflater)activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }

    @Override
    public int getCount() {
        // Always two rows, the title page and the body, whatever the promo holds.
        return 2;
    }

    @Override
    public Object getItem(int position) {
        // There is no per-row item; both rows read their content from the promo field.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // Position 0 yields type 0 and any other position yields type 1, so one of the two cases
        // always runs.
        switch (getItemViewType(position)) {
            case 0: // First view
                view = getFirstView(position, convertView, parent);
                break;
            case 1: // Second view
                view = getSecondView(position, convertView, parent);
                break;
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two types from getItemViewType. ListView keeps one recycle pool per type, so
        // a title view never reaches getSecondView.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return (position == 0) ? 0 : 1;
    }

    private View getSecondView(int position, View convertView, ViewGroup parent) {
        // A view coming back from recycling already holds this promo, so it is returned without
        // rebinding. Text, date, listeners and visibility are set only right after inflation.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.page_detail_post, parent, false);

            //Id the views
            TextView t = (TextView) convertView.findViewById(R.id.textViewPostText);
            TextView author=(TextView) convertView.findViewById(R.id.textViewPostAuthorD);
            ImageView video=(ImageView) convertView.findViewById(R.id.imageViewVideo);
            ImageView camera=(ImageView) convertView.findViewById(R.id.imageViewPhotos);
            TextView date=(TextView) convertView.findViewById(R.id.textViewDatePostDetail);

            //Set the views (text)
            t.setText(promo.getText());
            author.setText(promo.getAuthor());

            //Set date
            if(promo.getCreatedAt() != null) {
                Date date_=promo.getCreatedAt();
                SimpleDateFormat spf = new SimpleDateFormat("dd/MM/yyyy",Locale.US);
                date.setText(spf.format(date_));
            }

            //Set the Onclick Listener
            if(promo.getVideo()!=null){
                // The video button is wired only when isValidUrl accepts the URL, and it passes
                // the URL as the "video" extra. Otherwise it is set to GONE, so unlike INVISIBLE
                // it takes no space.
                if(isValidUrl(promo.getVideo())){
                    video.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context.getApplicationContext(), YoutubeActivity.class);
                            intent.putExtra("video",promo.getVideo());
                            context.startActivity(intent);
                        }
                    });
                }else{
                    video.setVisibility(View.GONE);
                }

            }
            else{
                video.setVisibility(View.GONE);
            }

            //Set images
            if(promo.getImages().size()>1){
                camera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context.getApplicationContext(), PhotosActivity.class);
                        intent.putExtra("images",promo.getImages());
                        context.startActivity(intent);
                    }
                });
            }else{
                camera.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    private View getFirstView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.page_title_post, parent, false);

            TextView t = (TextView) convertView.findViewById(R.id.textViewPostTitle);
            t.setText(promo.getName());

            //Set size of the viewHeight
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            // Example: a screen height of 1600 gives 800 + 50 = 850. getLayoutParams is non-null
            // because inflate received the parent with attachToRoot false.
            params.height=(screenHeight/2)+50;
            convertView.setLayoutParams(params);

            convertView.setId(R.id.id0);

        }
        return convertView;
    }

    private boolean isValidUrl(String url) {
        return url != null && URLUtil.isValidUrl(url) && "www.youtube.com".equals(Uri.parse(url).getHost());
    }

    static class ViewHolder {
        public TextView name;
        public TextView text;
        public TextView date;
        public TextView author;
    }
}
