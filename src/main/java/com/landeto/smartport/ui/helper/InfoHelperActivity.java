/*
 * Shows a four-page swipeable introduction with a page indicator and three actions: close, log in
 * and register. Close starts MainActivity and finishes at once. Log in and register start their
 * screens for a result, and onActivityResult sends the user to MainActivity whatever result code
 * comes back. onDestroy unbinds the root view's drawables and has MemoryHandler check its cache.
 */
package com.landeto.smartport.ui.helper;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.ui.MainActivity;
import com.landeto.smartport.ui.register.RegisterActivity;
import com.landeto.smartport.ui.user.LoginActivity;
import com.landeto.smartport.util.SystemUiHider;
import com.landeto.smartport.utils.MemoryHandler;
import com.landeto.smartport.utils.ViewPagerIndicator;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class InfoHelperActivity extends FragmentActivity implements FirstHelperFragment.OnFragmentInteractionListener,
																	SecondHelperFragment.OnFragmentInteractionListener,
																	ThirdHelperFragment.OnFragmentInteractionListener,
																	FifthHelperFragment.OnFragmentInteractionListener,
																	View.OnClickListener{

	/**
	 * Request codes that tell onActivityResult which of the two started screens returned.
	 */
	private static final int LOGIN_ACTIVITY_RESULT_HELPER = 7;

	private static final int REGISTER_ACTIVITY_RESULT_HELPER = 9;

	/**
	 * Used both as the page count and as the offscreen limit; with a limit of 4 on 4 pages, every
	 * page stays alive once it has been created.
	 */
	private static int COUNT_PAGER = 4;
	private ViewPagerIndicator pageIndicator;
	private Button login;
	private Button register;
	private ImageView cancel;

	/**
	 * The instance of the {@link SystemUiHider} for this activity.
	 */
	private SystemUiHider mSystemUiHider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helper_inicio);

		ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
		pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		pager.setOffscreenPageLimit(COUNT_PAGER);
		pageIndicator = (ViewPagerIndicator) findViewById(R.id.page_indicator);
		pageIndicator.setViewPager(pager);

		login = (Button) findViewById(R.id.buttonLoginHelper);
		login.setOnClickListener(this);
		register = (Button) findViewById(R.id.buttonRegisterHelper);
		register.setOnClickListener(this);
		cancel = (ImageView) findViewById(R.id.imageViewCloseHelper);
		cancel.setOnClickListener(this);

		generateAnalytics();
	}

	/**
	 * Maps pager positions 0 to 3 to the helper fragments; position 3 gets FifthHelperFragment and
	 * any other position falls back to the first.
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return super.getPageTitle(position);
        }


		@Override
		public Fragment getItem(int pos) {
			// Every page creation also tells the indicator to refresh itself.
			pageIndicator.notifyDataSetChanged();
			Fragment fragment;
			switch(pos){
				case 0:
					fragment = FirstHelperFragment.newInstance();
					break;
				case 1:
					fragment = SecondHelperFragment.newInstance();
					break;
				case 2:
					fragment = ThirdHelperFragment.newInstance();
					break;
				case 3:
					fragment = FifthHelperFragment.newInstance();
					break;
				default:
					fragment = FirstHelperFragment.newInstance();
					break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return COUNT_PAGER;
		}
	}

	private void generateAnalytics(){
		Tracker t = ((Smartport) getApplication()).getTracker(Smartport.TrackerName.APP_TRACKER);
		t.setScreenName("HELPER");
		t.send(new HitBuilders.AppViewBuilder().build());
	}


	/**
	 * Required by the fragment listener interfaces; interactions from the pages are ignored.
	 */
	@Override
	public void onFragmentInteraction(Uri uri) {

	}

	@Override
	public void onClick(View view) {

		switch(view.getId()){
			case R.id.imageViewCloseHelper:
				// Finishing removes this screen from the back stack, so pressing back from
				// MainActivity does not return here.
				finish();
				Intent i = new Intent(this, MainActivity.class);
				startActivity(i);
				break;
			case R.id.buttonLoginHelper:
				i = new Intent(this, LoginActivity.class);
				startActivityForResult(i, LOGIN_ACTIVITY_RESULT_HELPER);
				break;
			case R.id.buttonRegisterHelper:
				i = new Intent(this, RegisterActivity.class);
				startActivityForResult(i, REGISTER_ACTIVITY_RESULT_HELPER);
				break;

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the request code is checked: for both codes, every result including cancel starts
		// MainActivity and finishes this screen.
		switch(requestCode){
			case LOGIN_ACTIVITY_RESULT_HELPER:
				switch(resultCode){
					case RESULT_OK:
						Intent i = new Intent(this, MainActivity.class);
						startActivity(i);
						finish();
						break;
					default:
						i = new Intent(this, MainActivity.class);
						startActivity(i);
						finish();
						break;
				}
				break;
			case REGISTER_ACTIVITY_RESULT_HELPER:
				switch(resultCode){
					case RESULT_OK:
						Intent i = new Intent(this, MainActivity.class);
						startActivity(i);
						finish();
						break;
					default:
						i = new Intent(this, MainActivity.class);
						startActivity(i);
						finish();
						break;
				}
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds the drawables under the root view once the activity is destroyed, before the
		// cache check.
		MemoryHandler.unbindDrawables(findViewById(R.id.helperActivity));
		MemoryHandler.checkCache();
	}
}
