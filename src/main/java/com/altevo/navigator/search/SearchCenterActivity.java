package com.altevo.navigator.search;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.R;
import com.altevo.navigator.RoutingPoint;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.gps.GPS2;
import com.altevo.navigator.otis.Otis;
import com.altevo.navigator.utils.CommonDlgs;

/**
 * Provides a central place for all the search functionalities.
 */
public class SearchCenterActivity extends MpfcActivity {
	private RtgNav mRtgnav = RtgNav.getInstance();
	private NavigatorApplication mApp = null;

	private TabLayout					mTabLayout = null;
	private ViewPager					mViewPager = null;
	private SearchCenterFragmentPagerAdapter	mAdapter = null;

	/**
	 * Creates new instance of this Activity.
	 * @param icicle Instance state.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		// pause Otis while the search center is open
		if (Otis.getInstance() != null) Otis.getInstance().setPaused(Otis.PauseSource.SEARCH, true);

		super.onCreate(icicle);

		mApp = (NavigatorApplication)getApplication();

		this.setContentView(R.layout.activity_searchcenter);
		SearchCommon.getInstance().mActivity = this;

		// prepare pager
		mTabLayout = findViewById(R.id.tabs);
		mViewPager = findViewById(R.id.viewpager);

		mAdapter = new SearchCenterFragmentPagerAdapter(getSupportFragmentManager(), mTabLayout.getTabCount());
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOffscreenPageLimit(mAdapter.getCount() > 1 ? mAdapter.getCount() - 1 : 1);

		if (icicle != null) {
			mViewPager.setCurrentItem(icicle.getInt(getString(R.string.cfg_active_tab)));
		}

		mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
		mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				mViewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) { }

			@Override
			public void onTabReselected(TabLayout.Tab tab) { }
		});

		int pos = mApp.prefs.getInt(getString(R.string.cfg_last_tab_search), 0);
		mViewPager.setCurrentItem(pos);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (Otis.getInstance() != null) Otis.getInstance().setPaused(Otis.PauseSource.SEARCH, false);
		if (SearchCommon.getInstance().mActivity == this) SearchCommon.getInstance().mActivity = null;
	}

	/**
	 * Forwards the results from startActivityForResult() to the necessary Fragment.
	 * @param requestCode The integer request code originally supplied to startActivityForResult().
	 * @param resultCode The integer result code returned by the child activity from its setResult()
	 *                   call.
	 * @param data An Intent, which can return result data to the caller.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100) {
			Fragment fragment = (Fragment)mAdapter.instantiateItem(mViewPager, mTabLayout.getSelectedTabPosition());
			fragment.onActivityResult(requestCode, resultCode, data);
		} else if ((requestCode == 3 || requestCode == 4) && resultCode == RESULT_OK) {
			// someone is trying to navigate to a point that was selected in the search center

			// send all the params we got to our parent
			this.setResult(RESULT_OK, data);
			finish();
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Save current variables
	 *
	 * @param outState Current state.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(getString(R.string.cfg_active_tab), mTabLayout.getSelectedTabPosition());
		if (mApp!=null)
			mApp.prefs.edit().putInt(getString(R.string.cfg_last_tab_search), mTabLayout.getSelectedTabPosition()).apply();
	}

	/**
	 * Performed when this Activity gets stopped. Saving the settings.
	 */
	@Override
	public void onStop(){
		if (mApp!=null)
			mApp.prefs.edit().putInt(getString(R.string.cfg_last_tab_search), mTabLayout.getSelectedTabPosition()).apply();

		super.onStop();
	}

	/**
	 * Handles the events from SearchCenterPoiActionFragment.
	 * Starts NearestActivity for the selected item.
	 * @param item The selected item.
	 */
	public void onPoiClicked(SearchCenterPoiActionFragment.ScpAdapter.Item item) {
		int latitude = 0;
		int longitude = 0;
		boolean foundGps = false;

		if (item.mData == Search.PositionSource.EGpsPosition) {
			// attempt to grab GPS position
			Location l = GPS2.getInstance(this).location();
			if(l != null) {
				latitude = (int)Math.round(l.getLatitude() * 3.6E06);
				longitude = (int)Math.round(l.getLongitude() * 3.6E06);
				foundGps = true;
			}

			if (!foundGps) {
				CommonDlgs.warning(this, R.string.nearest_no_gps).show();
				return;
			}
		}

		if (item.mData == Search.PositionSource.EDestination) {
			for (RoutingPoint rp : mRtgnav.getRoutingPoints()) {
				if (rp.type == 1) { // destination
					latitude = rp.lat;
					longitude = rp.lon;
					break;
				}
			}
		}

		Intent intent = new Intent(this, NearestActivity.class);
		intent.putExtra(getString(R.string.extra_find_where), item.mData.ordinal());
		intent.putExtra(getString(R.string.extra_lon), longitude);
		intent.putExtra(getString(R.string.extra_lat), latitude);
		intent.putExtra(getString(R.string.extra_name), item.mText);
		startActivityForResult(intent, 4);
	}
}
