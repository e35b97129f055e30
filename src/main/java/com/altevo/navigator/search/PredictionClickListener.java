package com.altevo.navigator.search;

import android.widget.AdapterView;

/**
 * The click listener of the prediction list (its body is in SearchCenterAddressFragment); the
 * detail fetch it starts reaches the fragment through fragment.
 */
abstract class PredictionClickListener implements AdapterView.OnItemClickListener
{
    public final SearchCenterAddressFragment fragment;

    PredictionClickListener(SearchCenterAddressFragment fragment)
    {
        this.fragment = fragment;
    }
}
