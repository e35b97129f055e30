/*
 * Hosts the nearest-place browser and turns Back into a step back through its stages. While a
 * NearestFragment is attached, Back from types returns to groups, and Back from results returns to
 * types, or to groups when the category is "any". Only the group stage, or having no fragment,
 * falls through to normal Back handling.
 */
package com.altevo.navigator.search;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator_pro_truck.R;

public class NearestActivity extends MpfcActivity {

    public NearestFragment fragment = null;

    @Override
    public final void onAttachFragment(Fragment fragment) {
        // Every attached fragment is cast to NearestFragment, so attaching any other fragment type
        // throws ClassCastException.
        this.fragment = (NearestFragment) fragment;
        super.onAttachFragment(fragment);
    }

    @Override
    public final void onBackPressed() {
        if (fragment != null) {
            switch (fragment.stage) {
                case TYPES:
                    // back to groups
                    fragment.startSearch(NearestFragment.SearchThread.ShowGroups, null, true);
                    return;
                case RESULTS:
                    // back to groups or types
                    if (fragment.category.equals("any")) {
                        fragment.startSearch(NearestFragment.SearchThread.ShowGroups, null, true);
                    } else {
                        fragment.startSearch(NearestFragment.SearchThread.ShowTypes, null, true);
                    }
                    return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearest);
        Toolbar toolbar = findViewById(R.id.toolbar_activity);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
        }
    }
}
