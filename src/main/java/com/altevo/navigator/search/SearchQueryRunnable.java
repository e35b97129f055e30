/*
 * Carries the outcome of a search step back to the fragment that asked for it, with kind choosing
 * the path. Kind 0 runs an address search for a query string on the fragment's engine or its
 * parent. It then merges additional results, falls back to geocoding, stores the results in the
 * fragment and posts a SearchUpdateRunnable through runOnUiThread. Any other kind finishes a
 * prediction click: it shows the result actions when place details gave coordinates, and a warning
 * dialog otherwise. SearchTaskRunnable posts this second kind to the UI thread.
 */
package com.altevo.navigator.search;

import android.app.Activity;
import android.location.Address;
import android.widget.AdapterView;

import com.altevo.navigator.otis.Otis;
import com.altevo.navigator.search.engine.SearchEngineBase;
import com.altevo.navigator.search.engine.SearchEngineGoogle;
import com.altevo.navigator.search.engine.SearchInterface;
import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;
import java.util.List;

/** Runnable (task) to be executed after search. */
public final class  SearchQueryRunnable implements Runnable {

    public final Object argument;
    public final boolean success;
    public final AdapterView.OnItemClickListener listener;
    /**
     * 0 selects an address query, and any other value a prediction click.
     */
    public final int kind;

    /** Create new task of kind with success and argument. */
    public SearchQueryRunnable(AdapterView.OnItemClickListener listener, boolean success, Object argument, int kind) {
        this.kind = kind;
        this.listener = listener;
        this.success = success;
        this.argument = argument;
    }

    @Override
    public void run() {
        switch(this.kind) {
            case 0:
                // argument (SearchCenterAddressFragment, String)
                SearchCenterAddressFragment f = (SearchCenterAddressFragment) listener;
                String query = (String) argument;
                Activity a = f.getActivity();
                // A detached fragment has no activity to post to, so the search is skipped and
                // marked as having no results.
                if (a == null)
                    f.searchStatus = SearchCenterAddressFragment.SearchResultsStatus.SEARCH_NO_RESULTS;
                else {
                    // success selects the engines. When it is true, only the parent engine is
                    // searched. When it is false, the fragment's own engine is searched first,
                    // with the parent as a fallback. E.g. with success false, a parent set and
                    // secondEngineAvailable true, the parent is queried only if the own engine
                    // returns nothing.
                    SearchEngineBase se = (success ? f.searchEngine.parent : f.searchEngine);
                    SearchEngineBase sep = success ? null : f.searchEngine.parent;
                    if ((sep != null) && !f.secondEngineAvailable)
                        sep = null;

                    List r = null;
                    List rp = null; // parent
                    if (se != null) {
                        Otis.PauseSource ps = Otis.PauseSource.SEARCH;
                        // ako je dostupan Otiss, pauziraj ga
                        if (Otis.instance != null)
                            Otis.instance.setPaused(ps, true);

                        // An exception in search leaves r null, while one in searchAdditional
                        // leaves r set and rp null. In both cases the stack trace is printed and
                        // the fallbacks below still run.
                        try {
                            r = ((SearchInterface) se).search(f.getContext(), query);
                            rp = ((SearchInterface) se).searchAdditional(f.getContext(), query);
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // secondary provider (parent) is set and primary provider returns no or empty search
                        if ((sep != null) && ((r == null) || r.isEmpty())) {
                            try {
                                // The fallback result replaces r, so if this call throws, r keeps
                                // the primary's null or empty list.
                                r = ((SearchInterface) sep).search(f.getContext(), query);
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        // nastavi Otiss
                        if (Otis.instance != null)
                            Otis.instance.setPaused(ps, false);

                        // Additional results are appended in place after the primary list. If the
                        // primary search gave null, the additional list alone is used.
                        f.results = r;

                        // add additional search results
                        if (r!=null) {
                            if (rp != null)
                                r.addAll(rp);
                        }
                        else {
                            f.results = rp;
                        }

                        // no results at all, or empty results of an offline capable engine: geocode the query
                        if ((f.results == null) || (f.results.isEmpty() && f.searchEngine.isOfflineCapable())) {
                            f.results = SearchEngineGoogle.geocodeLocation(a, query);
                        }

                    } else {
                        // Without an engine the results are an empty list, which the update step
                        // reports as no results.
                        f.results = new ArrayList();
                    }
                    // The fragment's adapter, selection and status are updated on the UI thread by
                    // SearchUpdateRunnable kind 0.
                    a.runOnUiThread(new SearchUpdateRunnable(f, 0));
                }
                break;
            default: // 1
                // listener = PredictionClickListener, argument = Address
                PredictionClickListener l = (PredictionClickListener) listener;
                Address address = (Address) argument;
                if (success) {
                    // Here success means that fetching place details produced coordinates for the
                    // address.
                    l.fragment.showResultActions(address);
                }
                else {
                    // place details could not be fetched
                    CommonDlgs.createWarningDialogByRes(l.fragment.getContext(), R.string.search_result_no_coordinate).show();
                }
                break;
        }
    }
}
