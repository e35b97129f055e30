package com.altevo.navigator.search;

import android.app.Activity;

import com.altevo.navigator.search.engine.SearchEngineBase;

import java.util.List;

/**
 * Receives the predictions of an autocomplete engine on the search thread and shows them in the
 * fragment's prediction list on the UI thread.
 */
class AutocompletePredictionReceiver implements SearchEngineBase.PredictionReceiver
{
    public final SearchCenterAddressFragment fragment;

    public AutocompletePredictionReceiver(SearchCenterAddressFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onPredictions(List predictions)
    {
        Activity activity = fragment.getActivity();
        if (activity != null)
            activity.runOnUiThread(new SearchTaskRunnable(1, this, predictions));
    }

    @Override
    public void onNoPredictions()
    {
        Activity activity = fragment.getActivity();
        if (activity != null)
            activity.runOnUiThread(new SearchUpdateRunnable(this, 1));
    }
}
