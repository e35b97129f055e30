/*
 * Builds the traffic screen in code: a vertical layout with a two-tab bar above a frame that holds
 * one fragment at a time. Selecting tab 0 puts a fresh situations fragment in the frame, and any
 * other tab puts in a licences fragment. Both go through show, which replaces whatever the frame
 * holds. The frame's view id is saved with the instance state and reused on recreation, so
 * fragments that the fragment manager restores by container id find the same frame.
 */
package com.altevo.navigator.otis;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator_pro_truck.R;
import com.google.android.material.tabs.TabLayout;

/**
 * The traffic screen: a tab with the traffic situations around (OtisDataFragment; choosing one
 * returns its rectangle to the map) and a tab with the traffic licences (OtisLicensesFragment).
 */
public class OtisActivity extends MpfcActivity
{
    public FrameLayout container;

    private static final String STATE_CONTAINER_ID = "otis_container_id";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme is set before super.onCreate and before any view is created, so the views
        // built below use it.
        setTheme(MpfcActivity.getThemeResource(this));
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TabLayout tabs = new TabLayout(this);
        tabs.addTab(tabs.newTab().setText(R.string.otis_tab_situations));
        tabs.addTab(tabs.newTab().setText(R.string.otis_tab_licenses));
        root.addView(tabs, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        container = new FrameLayout(this);
        // The saved id is reused when there is one; otherwise a new id is generated.
        int containerId = savedInstanceState != null ? savedInstanceState.getInt(STATE_CONTAINER_ID, View.NO_ID) : View.NO_ID;
        container.setId(containerId != View.NO_ID ? containerId : View.generateViewId());
        // A height of 0 with weight 1 makes the frame fill all the space left below the tab bar.
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                show(tab.getPosition() == 0 ? new OtisDataFragment() : new OtisLicensesFragment());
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
        // The first tab is already selected when it is added, before the listener exists, so no
        // selection callback fires for it and the first fragment is shown here.
        show(new OtisDataFragment());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CONTAINER_ID, container.getId());
    }

    public void show(Fragment fragment)
    {
        // replace removes the fragment currently in the frame, and commit applies the change
        // asynchronously.
        getSupportFragmentManager().beginTransaction().replace(container.getId(), fragment).commit();
    }
}
