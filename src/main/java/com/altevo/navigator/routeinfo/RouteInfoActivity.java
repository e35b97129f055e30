/*
 * Shows route details in tabs of a view pager. It turns the user's choices either into direct
 * changes of the shared RtgNav route or into a result intent for the caller. Button and menu
 * handlers find the current page's fragment by the tag "android:switcher:<pager id>:<position>"
 * and act only when it has the expected type. After changing routing points they call reloadPoints
 * so the list matches RtgNav. Handlers that leave set RESULT_OK with an action string under
 * extra_action and finish. Checked actions do this only from the listener handed to ActionChecker.
 * The open tab comes from the launch intent, then saved state, then the first tab.
 */
package com.altevo.navigator.routeinfo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.myplaces.MyRoutesFragment;
import com.altevo.navigator.myplaces.MyRoutesRecyclerAdapter;
import com.altevo.navigator.navigation.NavigationStatus;
import com.altevo.navigator.utils.ActionChecker;
import com.altevo.navigator.utils.ActionCheckerBase;
import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;

import java.util.Iterator;
import java.util.Vector;

/**
 * Is passed to RtgPointsFragment as its fabVisibilityListener in onAttachFragment, while
 * ItineraryFragment receives this activity as routeActivity.
 */
public class RouteInfoActivity extends MpfcActivity implements ItineraryFragment.OnFloatingActionButtonVisibilityListener,
        RtgPointsFragment.OnFloatingActionButtonVisibilityListener
{
/** Private members. */

    /** Tabs. */
    private TabLayout tabLayout = null;
    /**
     * Assigned only after the button listeners below are set up; those listeners read it at click
     * time, when it is already assigned.
     */
    private ViewPager viewPager = null;
    /** Floating action buttons. */
    FloatingActionButton    showOnMapButton = null;
    private FloatingActionButton    navigateButton = null;
    private FloatingActionButton    moreButton = null;

/** Protected members. */

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        // The theme is set before setContentView, so the inflated layout and toolbar resolve their
        // attributes from it.
        setTheme( getThemeStyle( this ) );

        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_routeinfo );

        Toolbar toolbar = (Toolbar)findViewById(R.id.my_toolbar);
        setSupportActionBar( toolbar );
        // getSupportActionBar returns null when no action bar is attached, so it is checked before
        // use.
        if ( getSupportActionBar() != null )
            getSupportActionBar().show();

        setupToolbarAndFab( findViewById(R.id.my_toolbar),
                findViewById(R.id.viewpager), false,
                findViewById(R.id.fabGroup),
                getResources() );

        // show on map button
        showOnMapButton = (FloatingActionButton)findViewById( R.id.fabShowOnMap );
        showOnMapButton.setOnClickListener(
                // Handle the click event.
                new View.OnClickListener()
                {
                    public void onClick( View view )
                    {
                        // Fragment of the visible page, looked up by the tag its pager registers
                        // it under. It is null if that page has no fragment yet, in which case the
                        // else branch runs.
                        Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                                "android:switcher:" + R.id.viewpager + ":"
                                + viewPager.getCurrentItem() );

                        // On the routing points page the caller is asked to move the map.
                        // RtgNav.recalculationNeeded is set first unless NavigationStatus reports
                        // that navigation is running.
                        if ( fragment instanceof RtgPointsFragment )
                        {
                            if ( !NavigationStatus.isNavigating( true ) )
                                RtgNav.getInstance().recalculationNeeded = true;
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra( getString( R.string.extra_action ), "move_map" );
                            setResult( Activity.RESULT_OK, resultIntent );
                            finish();
                        }
                        else
                        {
                            // On any other page, or when no fragment is found, a
                            // MapActivity.ResultCreator is built with the action "show_route"; the
                            // created object is not kept.
                            new MapActivity.ResultCreator(
                                    RouteInfoActivity.this,
                                    "show_route",
                                    -1,
                                    -1,
                                    -1,
                                    0.0,
                                    "",
                                    null,
                                    false
                                );
                        }
                    }
                } );

        // navigate button
        navigateButton = (FloatingActionButton)findViewById( R.id.fabNavigate );
        navigateButton.setOnClickListener(
                // Handle the click event.
                new View.OnClickListener()
                {

                    public void onClick( View view )
                    {
                        // The result is set and the activity finished only inside onResult, so
                        // nothing happens unless the ActionChecker started below calls back.
                        ActionCheckerBase.OnResultListener resultListener =
                            new ActionCheckerBase.OnResultListener() {
                                public void onResult() {
                                    Intent resultIntent = new Intent();
                                    resultIntent.putExtra( getString( R.string.extra_action ), "navigate" );
                                    // Uses the same extras as the simulate menu item, apart from
                                    // the action string.
                                    resultIntent.putExtra( getString( R.string.extra_no_waypoint_check ), true );
                                    setResult( Activity.RESULT_OK, resultIntent );
                                    finish();
                                }
                            };
                        new ActionChecker( RouteInfoActivity.this, ActionCheckerBase.CheckType.SIMULATION_NOWPT_CHECK, resultListener ).start();
                    }

                } );

        // more button
        moreButton = (FloatingActionButton)findViewById( R.id.fabMore );
        moreButton.setOnClickListener(
                // Handle the click event.
                new View.OnClickListener()
                {

                    public void onClick( View view )
                    {
                        // Opens the options menu only while the window's root view is visible, so
                        // a click that arrives while the activity is hidden does nothing.
                        if ( RouteInfoActivity.this.getWindow().getDecorView().getRootView().isShown() )
                            openOptionsMenu();
                    }

                } );

        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);
        // Create an adapter that knows which fragment should be displayed depending on actual tab.
        int tabCount = tabLayout.getTabCount();
        RouteInfoFragmentPagerAdapter routeInfoFragmentPagerAdapter =
                new RouteInfoFragmentPagerAdapter( getSupportFragmentManager(), 1 );
        routeInfoFragmentPagerAdapter.tabCount = tabCount;

        viewPager.setAdapter( routeInfoFragmentPagerAdapter );
        // Keeps both widgets in step: swiping the pager selects the matching tab, and the listener
        // below moves the pager when a tab is tapped.
        viewPager.addOnPageChangeListener( new TabLayout.TabLayoutOnPageChangeListener(tabLayout) );
        tabLayout.addOnTabSelectedListener( new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected( TabLayout.Tab tab )
            {
                // change the currently displayed page (view pager)
                viewPager.setCurrentItem( tab.getPosition() );
            }

            // Unselecting or reselecting a tab needs no action.
            @Override
            public void onTabUnselected( TabLayout.Tab tab )
            {

            }

            @Override
            public void onTabReselected( TabLayout.Tab tab )
            {

            }
        } );

        // open the tab requested by the launching intent, else the saved one, else the first one
        Intent launchIntent = getIntent();

        // The launch extra takes priority over saved state. A recreated activity gets the same
        // launch intent, so a launch with extra_open_tab 1 reopens tab 1 after rotation even if
        // tab 2 was active when the state was saved.
        if ( launchIntent.hasExtra( getString( R.string.extra_open_tab ) ) )
        {
            int tabNumber = launchIntent.getIntExtra( getString( R.string.extra_open_tab ), 0 );
            viewPager.setCurrentItem( tabNumber );
        }
        else
        if ( savedInstanceState != null )
        {
            // getInt returns 0 when the key is missing, so the first tab is the fallback here as
            // well.
            viewPager.setCurrentItem( savedInstanceState.getInt( getString( R.string.cfg_active_tab ) ) );
        }
        else
        {
            viewPager.setCurrentItem( 0 );
        }
    }

    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );
        // save active tab
        outState.putInt( getString( R.string.cfg_active_tab ), tabLayout.getSelectedTabPosition() );
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate( R.menu.menu_route_info, menu );
        // Returning true makes the menu show.
        return true;
    }

    // Called when the user selects an options menu item
    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        // Handles every menu item in one chain of id checks. Most branches return true themselves.
        // Optimise, and deselect all on the routing points page, fall through to the final return
        // true, and unknown ids go to the superclass.
        int itemId = item.getItemId();
        Fragment fragmentRegisteredByPageAdapter = null;

        if ( itemId == R.id.action_optimise )
        {
            fragmentRegisteredByPageAdapter = getSupportFragmentManager().findFragmentByTag(
                    "android:switcher:" + R.id.viewpager + ":"
                    + viewPager.getCurrentItem() );

            // Optimising acts only on the routing points page; on any other page the item is
            // consumed without effect.
            if ( fragmentRegisteredByPageAdapter instanceof RtgPointsFragment )
            {
                // The list is reloaded after RtgNav reorders the points; otherwise it would keep
                // showing the old order.
                RtgNav.getInstance().optimiseRoute();
                ((RtgPointsFragment)fragmentRegisteredByPageAdapter).reloadPoints();
            }
        }
        else
            if ( itemId == R.id.action_save_as )
            {
                // The routes adapter is built with null only so the save dialog has one to work
                // with; it is not attached to any view here.
                MyRoutesRecyclerAdapter myRoutesAdapter = new MyRoutesRecyclerAdapter( this, null );
                MyRoutesFragment.showSaveRouteDialog( myRoutesAdapter, this );
                return true;
            }
            else
                if ( itemId == R.id.action_delete_all )
                {
                    // Deletion happens only in the button listener below, so dismissing the
                    // question leaves the points as they are.
                    CommonDlgs.createQuestionDialogByRes( this, R.string.routing_points, R.string.rtginfo_want_delete_all,
                            0,
                            0,
                            -1,
                            // This defines the OnClickListener listener for the Yes button.
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int button)
                                {
                                    // Differs from the delete-all-waypoints handler only in the
                                    // second argument, true.
                                    RtgNav.getInstance().deleteRoutingPoints( 0, true );
                                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                                            "android:switcher:" + R.id.viewpager + ":"
                                            + viewPager.getCurrentItem() );

                                    // The list is reloaded only if the routing points page is the
                                    // visible one.
                                    if (fragment instanceof RtgPointsFragment)
                                        ((RtgPointsFragment)fragment).reloadPoints();

                                }
                            } ).show();

                    return true;
                }
                else
                    if ( itemId == R.id.action_delete_all_waypoints )
                    {
                        CommonDlgs.createQuestionDialogByRes( this, R.string.routing_points, R.string.rtginfo_want_delete_all_waypoints,
                                0,
                                0,
                                -1,
                                // This defines the OnClickListener listener for the Yes button.
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int button)
                                    {
                                        RtgNav.getInstance().deleteRoutingPoints( 0, false );

                                        Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                                                "android:switcher:" + R.id.viewpager + ":"
                                                + viewPager.getCurrentItem() );

                                        if (fragment instanceof RtgPointsFragment)
                                            ((RtgPointsFragment)fragment).reloadPoints();

                                    }
                                } ).show();

                        return true;
                    }
                    else
                        if ( itemId == R.id.action_simulate )
                        {
                            // run checker before the simulation starts
                            ActionCheckerBase.OnResultListener resultListener =
                                    new ActionCheckerBase.OnResultListener() {
                                        public void onResult() {
                                            Intent resultIntent = new Intent();
                                            resultIntent.putExtra( getString( R.string.extra_action ), "simulate" );
                                            resultIntent.putExtra( getString( R.string.extra_no_waypoint_check ), true );
                                            setResult( Activity.RESULT_OK, resultIntent );
                                            finish();
                                        }
                                    };
                            // Same check and extras as the navigate button, with the action
                            // "simulate".
                            new ActionChecker( this, ActionCheckerBase.CheckType.SIMULATION_NOWPT_CHECK, resultListener ).start();
                            return true;
                        }
                        else
                            if ( itemId == R.id.action_reverse_route )
                            {
                                fragmentRegisteredByPageAdapter = getSupportFragmentManager().findFragmentByTag(
                                        "android:switcher:" + R.id.viewpager + ":"
                                        + viewPager.getCurrentItem() );

                                // Reversal is applied only from the routing points page; the list
                                // is then reloaded to show the new order.
                                if ( fragmentRegisteredByPageAdapter instanceof RtgPointsFragment )
                                {
                                    RtgNav.getInstance().reverseRoute();
                                    ((RtgPointsFragment)fragmentRegisteredByPageAdapter).reloadPoints();
                                }

                                return true;
                            }
                            else
                                if ( itemId == R.id.action_share )
                                {
                                    fragmentRegisteredByPageAdapter = getSupportFragmentManager().findFragmentByTag(
                                            "android:switcher:" + R.id.viewpager + ":"
                                            + viewPager.getCurrentItem() );

                                    // Sharing, like calculating below, runs only from the
                                    // itinerary page and only after the CALCULATE check calls
                                    // back. The checker gets the fragment's activity as its
                                    // context.
                                    if ( fragmentRegisteredByPageAdapter instanceof ItineraryFragment )
                                    {
                                        final ItineraryFragment itineraryFragment = (ItineraryFragment)fragmentRegisteredByPageAdapter;
                                        new ActionChecker( itineraryFragment.getActivity(), ActionCheckerBase.CheckType.CALCULATE,
                                                new ActionCheckerBase.OnResultListener() {
                                                    public void onResult() {
                                                        itineraryFragment.shareRoute();
                                                    }
                                                } ).start();
                                    }

                                    return true;
                                }
                                else
                                    if ( itemId == R.id.action_calculate_route )
                                    {
                                        fragmentRegisteredByPageAdapter = getSupportFragmentManager().findFragmentByTag(
                                                "android:switcher:" + R.id.viewpager + ":"
                                                + viewPager.getCurrentItem() );

                                        if ( fragmentRegisteredByPageAdapter instanceof ItineraryFragment )
                                        {
                                            final ItineraryFragment itineraryFragment = (ItineraryFragment)fragmentRegisteredByPageAdapter;
                                            new ActionChecker( itineraryFragment.getActivity(), ActionCheckerBase.CheckType.CALCULATE,
                                                    new ActionCheckerBase.OnResultListener() {
                                                        public void onResult() {
                                                            itineraryFragment.calculateRoute();
                                                        }
                                                    } ).start();
                                        }

                                        return true;
                                    }
                                    else
                                        if ( itemId == R.id.action_select_all )
                                        {
                                            fragmentRegisteredByPageAdapter = getSupportFragmentManager().findFragmentByTag(
                                                    "android:switcher:" + R.id.viewpager + ":"
                                                    + viewPager.getCurrentItem() );

                                            if ( fragmentRegisteredByPageAdapter instanceof RtgPointsFragment )
                                            {
                                                RtgPointsAdapter rtgPointsAdapter = ((RtgPointsFragment)fragmentRegisteredByPageAdapter).adapter;
                                                // items holds RouteInfoItem objects in a raw Vector,
                                                // so each element is cast inside the loop.
                                                Vector rtgPointsItems = rtgPointsAdapter.items; // items shown in the routing points list
                                                RtgPointsAdapter.RouteInfoItem rtgPointsItem = null;

                                                // enable all routing points
                                                for ( Iterator rtgPointsItemsIterator = rtgPointsItems.iterator(); rtgPointsItemsIterator.hasNext(); )
                                                {
                                                    rtgPointsItem = (RtgPointsAdapter.RouteInfoItem) rtgPointsItemsIterator.next();
                                                    // Only the flag on each listed point changes here.
                                                    // When notifyDataSetChanged redraws the rows,
                                                    // getView checks each waypoint box from !disabled.
                                                    rtgPointsItem.point.disabled = false;
                                                }

                                                // update data of fragment view
                                                rtgPointsAdapter.notifyDataSetChanged();

                                                return true;
                                            }
                                            else
                                                // can't select waypoints if itinerary fragment is open
                                                return true; // consume the menu event
                                        }
                                        else
                                            if ( itemId == R.id.action_deselect_all )
                                            {
                                                fragmentRegisteredByPageAdapter = getSupportFragmentManager().findFragmentByTag(
                                                        "android:switcher:" + R.id.viewpager + ":"
                                                        + viewPager.getCurrentItem() );

                                                if ( fragmentRegisteredByPageAdapter instanceof RtgPointsFragment )
                                                {
                                                    RtgPointsAdapter rtgPointsAdapter = ((RtgPointsFragment)fragmentRegisteredByPageAdapter).adapter;
                                                    Vector rtgPointsItems = rtgPointsAdapter.items; // items shown in the routing points list
                                                    RtgPointsAdapter.RouteInfoItem rtgPointsItem = null;

                                                    // disable all routing points
                                                    for ( Iterator rtgPointsItemsIterator = rtgPointsItems.iterator(); rtgPointsItemsIterator.hasNext(); )
                                                    {
                                                        rtgPointsItem = (RtgPointsAdapter.RouteInfoItem) rtgPointsItemsIterator.next();
                                                        // Same as select all with the flag set, so every
                                                        // waypoint row shows unchecked after the redraw.
                                                        rtgPointsItem.point.disabled = true;
                                                    }
                                                    // update data of fragment view
                                                    rtgPointsAdapter.notifyDataSetChanged();
                                                }
                                                else
                                                    // can't deselect waypoints if itinerary fragment is open
                                                    return true; // consume the menu event
                                            }
                                            else
                                                return super.onOptionsItemSelected( item );

        // Reached by optimise and by deselect all on the routing points page.
        return true;
    }

    @Override
    public void onAttachFragment( Fragment fragment )
    {
        // Called for each attached fragment, including ones the fragment manager recreates after a
        // configuration change, so the back-references point at the current activity instance.
        if ( fragment instanceof ItineraryFragment )
        {
            ((ItineraryFragment)fragment).routeActivity = this;
        }
        else
            if ( fragment instanceof RtgPointsFragment )
            {
                ((RtgPointsFragment)fragment).fabVisibilityListener = this;
            }
    }

    /** Forwards a successful result and closes the activity. */
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // Any OK result from an activity started from here is passed unchanged to this activity's
        // caller, and this activity closes. Other results go to the superclass.
        if ( resultCode == Activity.RESULT_OK )
        {
            // forward the result
            setResult( Activity.RESULT_OK, data );
            this.finish();
        }
        else
            super.onActivityResult( requestCode, resultCode, data );
    }
}
