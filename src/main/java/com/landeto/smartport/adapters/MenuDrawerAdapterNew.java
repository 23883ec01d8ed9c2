/*
 * Feeds a navigation drawer list made of header rows and item rows. Headers are stored with icon
 * -1 and are reported as view type 0 and disabled, while items are type 1. getView builds a
 * DrawerView, a RelativeLayout that inflates the header or item layout into itself and implements
 * Checkable. Its child views are gathered into a ViewHolder, and DrawerView.setTag stores that
 * holder and binds the title and icon text. Checking a DrawerView shows its selector view, and
 * unchecking hides it.
 */
package com.landeto.smartport.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landeto.smartport.R;
import com.landeto.smartport.drawer.NsMenuItemModel;
import com.landeto.smartport.utils.TextAwesome;

public class MenuDrawerAdapterNew extends ArrayAdapter<NsMenuItemModel>{
    private Context mContext = null;

    public MenuDrawerAdapterNew(Context context) {
        // Resource 0 means no default row layout; every row view is built in getView.
        super(context, 0);
        mContext = context;
    
    }

    public void addHeader(String title) {

        // Headers carry -1 as their icon and the flag that makes them type 0 and disabled.
        add(new NsMenuItemModel(title, -1, true));

    }

    public void addItem(String title, int icon) {
        add(new NsMenuItemModel(title, icon, false));
    }

    public void addItem(NsMenuItemModel itemModel) {
        add(itemModel);
    }

    @Override
    public int getViewTypeCount() {
        // Two view types make ListView recycle header and item views separately, so a convertView
        // handed to getView always has the layout for its row's kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isHeader ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {

        // Header rows cannot be clicked or selected.
        return !getItem(position).isHeader;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NsMenuItemModel item = getItem(position);
        if (convertView == null) {

            convertView = new DrawerView(mContext,item.isHeader);
            TextView textViewTitle;
            if(item.isHeader)
                textViewTitle = (TextView) convertView.findViewById(R.id.textViewHeader);
            else
                textViewTitle = (TextView) convertView.findViewById(R.id.menurow_title);

            // These lookups may return null in the header layout; setTag and highlighCell both
            // check for null before using them.
            TextAwesome imageViewRow = (TextAwesome) convertView.findViewById(R.id.menurow_icon);
            View viewSelectorHolder = convertView.findViewById(R.id.view_selector);
            LinearLayout relativeLayout = (LinearLayout)convertView.findViewById(R.id.ns_menu_row);
            ViewHolder drawerHolder = new ViewHolder(textViewTitle,imageViewRow,viewSelectorHolder,relativeLayout);
            ((DrawerView)convertView).setTag(drawerHolder,item.title,item.iconRes);

        } else {

            // Recycled rows reuse their holder and only rebind the title and icon.
            final ViewHolder drawerHolder = (ViewHolder)convertView.getTag();
            ((DrawerView)convertView).setTag(drawerHolder,item.title,item.iconRes);
        }

        // Only position 0 is checked here; other rows keep whatever check state their recycled
        // view last had.
        if(0==position)
        	((DrawerView)convertView).setChecked(true);
        return convertView;
    }

    public static class ViewHolder{
        public final TextView textHolder;
        public final TextAwesome imageHolder;
        public final View viewSelectorHolder;
        public final LinearLayout layout;

        public ViewHolder(TextView text,TextAwesome image,View viewSelectorHolder,LinearLayout layout) {
            this.textHolder = text;
            this.imageHolder = image;
            this.viewSelectorHolder = viewSelectorHolder;
            this.layout = layout;
        }
       
        
    }

    public class DrawerView extends RelativeLayout implements Checkable {

        private TextView titleTextView;
        private View viewSelector;
        private boolean isChecked;

        /**
         * Inflating with this as root attaches the layout's children directly, so findViewById on
         * the DrawerView finds them.
         */
        public DrawerView(Context context,boolean isHeader){
            super(context);
            if(isHeader){
                inflate(context,R.layout.menu_rowheader_new,this);
            }else{
                inflate(context,R.layout.menu_row_counter_new,this);
            }
        }

        /**
         * Stores the holder as the view tag and keeps the title and selector views for later
         * highlighting. icon is looked up as a text resource id and its text is shown in the icon
         * view.
         */
        public void setTag(ViewHolder tag,String title , int icon){

            super.setTag(tag);
            titleTextView = tag.textHolder;
            
            viewSelector = tag.viewSelectorHolder;
            TextAwesome drawer_image = tag.imageHolder;

            titleTextView.setText(title);

            Context mContext = getContext();
            
            if(mContext != null){
            if(drawer_image != null)
            		drawer_image.setText(getResources().getText(icon)+"");
            }
        }
        
        /**
         * GONE rather than INVISIBLE, so the selector takes no space when unchecked.
         */
        private void highlighCell(boolean checked) {
        	if (this.viewSelector != null) {
        	if (checked) {
				this.viewSelector.setVisibility(View.VISIBLE);
			} else {
				this.viewSelector.setVisibility(View.GONE);
			}
        	}
        }

        @Override
        public void setTag(Object tag) {
            super.setTag(tag);
        }

        @Override
        public boolean isChecked() {
            return this.isChecked;
        }

        @Override
        public void setChecked(boolean checked) {
        	this.isChecked = checked;
			highlighCell(checked);
        }

        @Override
        public void toggle() {
            // Flips the stored state and updates the selector to match.
            this.isChecked = !isChecked;
            highlighCell(isChecked);
        }
    }
}
