/*
 * Applies search outcomes to the search fragment, with kind choosing the path. Kind 0 loads the
 * fragment's results into its result adapter, scrolls to the top and sets the search status. When
 * the engine with id search_engine_mpfc finds nothing and the Here engine is available for
 * purchase, it offers a purchase once. Any other kind clears the prediction list.
 */
package com.altevo.navigator.search;

import com.altevo.navigator.utils.Flavors;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;

/** Runnable (task) to be executed */
public final class  SearchUpdateRunnable implements Runnable {

    public final Object argument;
    public final int kind;

    /** Create new task of kind with argument. */
    public SearchUpdateRunnable(Object argument, int kind) {
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public void run() {
        switch(this.kind) {
            case 0:
                // argument (SearchCenterAddressFragment)
                SearchCenterAddressFragment f = (SearchCenterAddressFragment) argument;
                // save results in adapter
                f.resultsAdapter.setResults(f.results);
                f.listView.setSelection(0);
                // f.results must be non-null at this point, since isEmpty is called on it
                // directly.
                f.searchStatus = (f.results.isEmpty()
                        ? SearchCenterAddressFragment.SearchResultsStatus.SEARCH_NO_RESULTS
                        : SearchCenterAddressFragment.SearchResultsStatus.SEARCH_SUCCESS);

                f.updateAdapter(false);
                if ((f.results == null) || f.results.isEmpty()) {
                    // The purchase offer is considered only for the engine with this id, and only
                    // when Flavors reports ENABLED_WHEN_PURCHASED.
                    if (f.searchEngine.getId().equals("search_engine_mpfc")) {
                        if (Flavors.getHereSearchEngineStatus(f.getContext()) == Flavors.SearchEngineStatus.ENABLED_WHEN_PURCHASED) {
                            if (!f.pendingSearch) {
                                // offer the purchasable search engine only once
                                f.pendingSearch = true;
                                f.showPurchaseDialog(R.string.text_offlime_search_fasiled_offer_here);
                            }
                        }

                    }
                }
                break;
            default: // 1
                // argument = AutocompletePredictionReceiver
                AutocompletePredictionReceiver lm = (AutocompletePredictionReceiver) argument;
                // A fresh empty list replaces the suggestions, so the prediction adapter shows no
                // rows.
                lm.fragment.predictionAdapter.suggestions = new ArrayList();
                lm.fragment.predictionAdapter.notifyDataSetChanged();
                lm.fragment.updateAdapter(false);
                break;
        }
    }
}
