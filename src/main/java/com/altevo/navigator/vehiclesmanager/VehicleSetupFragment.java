/*
 * Runs the vehicle setup screen: a snapping carousel of saved vehicles sits above a ViewPager2
 * whose tabs show the parameters and road restrictions of the chosen vehicle, plus route engine
 * settings when testing is enabled. When the carousel comes to rest on a vehicle, that vehicle
 * becomes the active profile, and every child page implementing VehicleUpdateListener reloads.
 * applySelectedProfile saves the choice, triggered by the OK button when launched from initial
 * setup and otherwise by onPause. selectedVehicleIndex is shared by the carousel, the rename
 * callback of the parameters page and the delete menu action, so all three act on one vehicle.
 */
package com.altevo.navigator.vehiclesmanager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.utils.CirclePagerIndicatorDecoration;
import com.altevo.navigator.utils.Flavors;
import com.altevo.navigator.utils.HorizontalCarouselRecyclerView;
import com.altevo.navigator_pro_truck.R;

public class VehicleSetupFragment extends Fragment implements VehicleParametersFragment.OnRenameListener
{
	public static final int NO_POSITION = 0;

	public ViewPager2 viewPager;

	public TabLayout tabs;

	public VehiclesProfile profile;
	public PagerSnapHelper snapHelper;
	public ImageView arrowLeft;
	public ImageView arrowRight;
	public HorizontalCarouselRecyclerView itemList;

	/**
	 * This is the bundle key under which selectedProfileName survives recreation of the fragment.
	 */
	public final String profileNameStateKey = "STATE_PROFILE_NAME";
	public String selectedProfileName;

	/**
	 * Read from the fragment arguments. It decides whether the OK button or onPause applies the
	 * selection.
	 */
	public boolean launchedFromInitialSetup;
	/**
	 * The position found for the restored or active profile name. It is copied into
	 * selectedVehicleIndex only when that position is in range.
	 */
	public int selectedItemIndex;
	public Button okButton;
	public InitialVehicleSetupAdapter adapter;
	
	/**
	 * Follows each carousel snap. apply, rename and delete all read the vehicle at this position.
	 */
	public int selectedVehicleIndex;

	public VehicleSetupFragment()
	{
		super(R.layout.fragment_vehicle_setup);
	}

	public void applySelectedProfile()
	{
		// Profiles are saved first, then the vehicle under the carousel is selected by its title.
		profile.saveProfiles();
		VehiclesProfile.getInstance().selectProfile(adapter.vehicles.getVehicleParams(selectedVehicleIndex).title, false);
		
		// Only the initial setup flow finishes the host activity with RESULT_OK; otherwise the
		// screen stays open.
		if (launchedFromInitialSetup)
		{
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
	}

	@Override
	public void onAttach(@NonNull Context context)
	{
		super.onAttach(context);

		FragmentManager fm = getChildFragmentManager();
		// Registered in onAttach, before the pager creates its pages, so every parameters page
		// gets this back reference. That includes pages re-created after a configuration change,
		// and the rename callback needs it.
		fm.addFragmentOnAttachListener((fragmentManager, fragment) ->
		{
			// the parameters page updates the vehicle list when a vehicle is renamed
			if (fragment instanceof VehicleParametersFragment)
				((VehicleParametersFragment)fragment).setupFragment = this;
		});
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Leaving the screen applies the carousel selection when the OK button is hidden.
		if (!launchedFromInitialSetup)
			applySelectedProfile();
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle bundle)
	{
		// The name is restored in onViewCreated and mapped back to a carousel position.
		bundle.putString(profileNameStateKey, selectedProfileName);
		super.onSaveInstanceState(bundle);
	}

	@Override
	public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState)
	{
		NavigatorApplication app = NavigatorApplication.instance;

		profile = VehiclesProfile.getInstance();
		okButton = v.findViewById(R.id.okButton);
		okButton.setOnClickListener(button -> applySelectedProfile());
		arrowLeft = v.findViewById(R.id.arrow_left);
		arrowRight = v.findViewById(R.id.arrow_right);

		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_scale);
		arrowLeft.startAnimation(animation);
		arrowRight.startAnimation(animation);

		itemList = v.findViewById(R.id.item_list);
		itemList.setHasFixedSize(true);

		Vehicles.VehicleType defaultVehicleType = Flavors.getDefaultVehicleType(getContext());
		// The vehicle list is reordered in place before the carousel adapter receives it.
		Vehicles vehicles = VehiclesProfile.getInstance().getVehicles(getContext());
		// Move the first vehicle of the default type to the front of the list.
		String title = null;
		for (int i = 0; i < vehicles.getVehicleCount(); i++)
		{
			Vehicles.VehicleParams p = vehicles.getVehicleParams(i);
			if (!p.type.equals(defaultVehicleType))
				continue;

			// The same object is removed by key and then reinserted at index 0. The break moves
			// only the first match, and title stays null when no vehicle has the default type.
			vehicles.removeVehicle(p.key);
			vehicles.vehicleParams.add(0, p);
			title = p.title;
			break;
		}

		boolean standardVehicleSet = PreferenceManager.getDefaultSharedPreferences(getContext())
			.getBoolean(getString(R.string.cfg_default_vehicle_type_set), false);
		// Until that preference is stored, the vehicle just moved to the front becomes the active
		// profile.
		if (!standardVehicleSet)
			VehiclesProfile.getInstance().selectProfile(title, false);

		adapter = new InitialVehicleSetupAdapter();
		adapter.vehicles = vehicles;

		itemList.setupCarousel(adapter);
		itemList.setViewsToChangeColor(new int[] { R.id.list_item_background, R.id.list_item_text });
		snapHelper = new PagerSnapHelper();
		// The snap helper makes the carousel settle on a single item, and its findSnapView
		// identifies that item below.
		snapHelper.attachToRecyclerView(itemList);
		itemList.addItemDecoration(new CirclePagerIndicatorDecoration(snapHelper));
		itemList.addOnScrollListener(
				new RecyclerView.OnScrollListener()
				{
					@Override
					public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
					{
						// remember the vehicle the list snapped to
						RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
						// Only the idle state counts, so items passed during a fling do not switch
						// profiles.
						if (newState != RecyclerView.SCROLL_STATE_IDLE || lm == null)
							return;
						View snapView = snapHelper.findSnapView(lm);
						if (snapView != null)
						{
							selectedVehicleIndex = lm.getPosition(snapView);
							// The pages show the values of the vehicle the carousel stopped at.
							Vehicles.VehicleParams snapped = adapter.vehicles.getVehicleParams(selectedVehicleIndex);
							// Pages are reloaded only when the title differs, so snapping back
							// onto the already active vehicle does not rebuild them.
							if (snapped != null && !snapped.title.equals(profile.getActiveProfileName()))
							{
								profile.selectProfile(snapped.title, false);
								for (Fragment page : getChildFragmentManager().getFragments())
									if (page instanceof Vehicles.VehicleUpdateListener)
										((Vehicles.VehicleUpdateListener) page).onVehiclesUpdated();
							}
						}
					}
				});

		tabs = v.findViewById(R.id.tabs);
		viewPager = v.findViewById(R.id.viewpager);

		int tabsCount = tabs.getTabCount();

		FragmentManager fragmentManager = getChildFragmentManager();
		Lifecycle lifecycle = getLifecycle();

		VehiclePropertiesFragmentPagerAdapter pagerAdapter = new VehiclePropertiesFragmentPagerAdapter(fragmentManager, lifecycle);
		pagerAdapter.pageCount = tabsCount;
		// Skipping shifts every page by one: tab 0 shows VehicleParametersFragment, tab 1
		// RoadRestrictionsFragment and tab 2 RouteEngineParametersFragment.
		// VehiclesManagerFragment is never created here.
		pagerAdapter.skipFirstPage = true;

		viewPager.setAdapter(pagerAdapter);

		// add tab if testing customer enabled
		if (app.testingLevel != NavigatorApplication.AppTestingLevel.OFF)
		{
			TabLayout.Tab rgt = tabs.newTab();
			// A tab from newTab holds the TabLayout that made it; it is used here only to reach
			// resources.
			View tabLabelView = rgt.parent;
			if (tabLabelView == null)
				throw new IllegalArgumentException("Tab not attached to a TabLayout");
			rgt.setText(tabLabelView.getResources().getText(R.string.vehicleproperties_rtg_engine_params));
			// Index 2 maps through the skip to position 3, the route engine page. The tab is
			// selected only if the layout had no tabs at all.
			tabs.addTab(rgt, 2, tabs.getTabCount() == 0);
			pagerAdapter.pageCount = tabs.getTabCount();
			// pageCount is re-read and the adapter notified so that the pager creates the extra
			// page.
			pagerAdapter.notifyDataSetChanged();
		}
		
		// Bundle.getInt gives 0 for a missing key, which opens the first tab.
		if (savedInstanceState != null)
			// retrieve saved position from outState bundle and set viewPager to the position
			viewPager.setCurrentItem(savedInstanceState.getInt(getString(R.string.cfg_active_tab)));

		viewPager.registerOnPageChangeCallback(
			new ViewPager2.OnPageChangeCallback()
			{
				@Override
				public void onPageSelected(int position)
				{
					// The page and tab listeners mirror each other, so swiping and tapping stay in
					// step.
					tabs.selectTab(tabs.getTabAt(position));
				}
			});

		tabs.addOnTabSelectedListener(
			new TabLayout.OnTabSelectedListener()
			{
				@Override
				public void onTabSelected(TabLayout.Tab tab)
				{
					viewPager.setCurrentItem(tab.getPosition());
				}

				@Override
				public void onTabUnselected(TabLayout.Tab tab)
				{
				}

				@Override
				public void onTabReselected(TabLayout.Tab tab)
				{
				}
			});

		Bundle args = requireArguments();
		// requireArguments throws when the fragment has no arguments; a missing flag reads as
		// false.
		launchedFromInitialSetup = args.getBoolean("com.altevo.navigator.EXTRA_LAUNCHED_FROM_INITIAL_SETUP");
		if (!launchedFromInitialSetup)
		{
			// These controls belong to the initial setup flow. With the OK button hidden, onPause
			// applies the selection instead.
			v.findViewById(R.id.bottomView).setVisibility(View.GONE);
			v.findViewById(R.id.shadow).setVisibility(View.GONE);
			v.findViewById(R.id.textView15).setVisibility(View.GONE);
			okButton.setVisibility(View.GONE);
		}

		if (savedInstanceState != null)
		{
			selectedProfileName = savedInstanceState.getString(profileNameStateKey);
			// Whatever indexOfVehicle returns is range-checked before use below.
			selectedItemIndex = adapter.indexOfVehicle(selectedProfileName);
		}
		else
		{
			selectedProfileName = VehiclesProfile.getInstance().getActiveProfileName();
			selectedItemIndex = adapter.indexOfVehicle(selectedProfileName);
		}

		// Select the current item in the list, if the target position is valid and LayoutManager is not null.
		if (selectedItemIndex >= 0  && selectedItemIndex < adapter.vehicles.getVehicleCount() && itemList.getLayoutManager() != null)
		{
			// When the index is out of range, selectedVehicleIndex keeps its previous value, which
			// is 0 on a first creation.
			itemList.getLayoutManager().scrollToPosition(selectedItemIndex);
			selectedVehicleIndex = selectedItemIndex;
		}

		// The menu is bound to the view lifecycle: it appears only while the fragment is RESUMED
		// and goes away with the view.
		requireActivity().addMenuProvider(new MenuProvider()
				{
					@Override
					public boolean onMenuItemSelected(@NonNull MenuItem menuItem)
					{
						final int id = menuItem.getItemId();
						if (id == R.id.action_add_vehicle)
						{
							VehicleSetupFragment thiz = VehicleSetupFragment.this;
							AlertDialog.Builder builder = new AlertDialog.Builder(thiz.getContext());
							builder.setTitle(thiz.getString(R.string.add_vehicle));

							String[] vehicleTypes = thiz.getResources().getStringArray(R.array.vehicle_types);
							// The first pass only counts available types, so both arrays below get
							// their exact size.
							int visibleVehicleTypesCount = 0;
							for (int i = 0; i < vehicleTypes.length; i++)
							{
								// Array entry i matches VehicleType.fromIndex(i + 1), the same
								// offset the adapter uses with ordinal minus one.
								Vehicles.VehicleType vt = Vehicles.VehicleType.fromIndex(i + 1);
								if (Flavors.isVehicleTypeAvailable(thiz.getContext(), vt))
									visibleVehicleTypesCount++;
							}

							String[] titles = new String[visibleVehicleTypesCount];
							Vehicles.VehicleType[] types = new Vehicles.VehicleType[visibleVehicleTypesCount];
							int filterIndex = 0;
							// Filter unsupported vehicle types.
							for (int i = 0; i < vehicleTypes.length; i++)
							{
								Vehicles.VehicleType vt = Vehicles.VehicleType.fromIndex(i + 1);
								if (Flavors.isVehicleTypeAvailable(thiz.getContext(), vt))
								{
									// With types available at entries 0 and 2, titles becomes
									// those two strings, and choice 1 maps to fromIndex(3).
									titles[filterIndex] = vehicleTypes[i];
									types[filterIndex] = vt;
									filterIndex++;
								}
							}

							builder.setItems(titles, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// let the user name the new vehicle of the chosen type
									RenameVehicleDialog.show2(titles[which], titles[which], getActivity(), new RenameVehicleDialog.RenameVehicleOnOk()
									{
										@Override
										public void onOk(String name)
										{
											// The new name is remembered so that a later state
											// save keeps it.
											selectedProfileName = name;
											adapter.vehicles.addVehicle(name, types[which]);
											adapter.notifyDataSetChanged();
										}
									},
									false);
								}
							});
							builder.create();
							builder.show();
							return true;
						}

						if (id == R.id.action_delete_vehicle)
						{
							Context context = getContext();
							if (context == null)
								return true;

							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							// The dialog is titled with the vehicle currently under the carousel.
							String title = adapter.vehicles.getVehicleParams(selectedVehicleIndex).title;
							builder.setTitle(title);
							builder.setMessage(getString(R.string.vehiclesmanager_remove_vehicle_message));
							builder.setNegativeButton(android.R.string.no, (dialog, which) -> dialog.dismiss());
							builder.setPositiveButton(android.R.string.yes, (dialog, which) ->
							{
								adapter.vehicles.removeVehicle(adapter.vehicles.getVehicleParams(selectedVehicleIndex).key);
								// The index is clamped to the last remaining vehicle: deleting
								// index 2 of 3 leaves 2 vehicles, and the index becomes 1.
								if (selectedVehicleIndex >= adapter.vehicles.getVehicleCount())
									selectedVehicleIndex = adapter.vehicles.getVehicleCount() - 1;
								adapter.notifyDataSetChanged();
								// Invalidating the menu reruns onCreateMenu, so the delete action
								// disappears once one vehicle is left.
								requireActivity().invalidateMenu();
							});
							builder.create().show();
							return true;
						}

						return false;
					}

					@Override
					public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater)
					{
						menuInflater.inflate(R.menu.menu_vehicle_manager, menu);
						// With fewer than two vehicles the delete item is hidden, so the last
						// vehicle cannot be removed from this menu.
						if (adapter.vehicles.getVehicleCount() < 2)
							menu.findItem(R.id.action_delete_vehicle).setVisible(false);
					}
				},
				getViewLifecycleOwner(),
				Lifecycle.State.RESUMED);
	}
}
