/*
 * Runs one of three search-screen tasks chosen by kind. Kind 0 shows a dialog of actions for the
 * first item of a SearchResults, with a custom title view and a dismiss listener. Kind 1 installs
 * a new prediction list in the fragment's prediction adapter and refreshes it. Any other kind
 * calls fetchPlaceDetails synchronously for a clicked prediction, then posts the outcome to the UI
 * thread as a SearchQueryRunnable.
 */
package com.altevo.navigator.search;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.altevo.navigator.search.engine.SearchEngineGoogleBase;
import com.altevo.navigator_pro_truck.R;

import java.util.List;

import unnamed.DialogActionListener;

/** Runnable (task) to be executed. */
public final class  SearchTaskRunnable implements Runnable {

    public final int kind;
    public final Object argument1;
    public final Object argument2;

    /** Create new task of kind with two arguments. */
    public SearchTaskRunnable(int kind, Object argument1, Object argument2) {
        this.kind = kind;
        this.argument1 = argument1;
        this.argument2 = argument2;
    }

    @Override
    public void run() {
        switch(this.kind) {
            case 0:
                // argument1 = SearchActivity, argument2 = SearchResults
                SearchActivity a = (SearchActivity) argument1;
                SearchResults searchResults = (SearchResults) argument2;
                int mode = SearchActivity.searchMode;

                String[] actionIds = a.getResources().getStringArray(R.array.result_actions_ids);

                AlertDialog.Builder builder = new AlertDialog.Builder(a);
                // Only the first result is used, and an empty items list throws
                // IndexOutOfBoundsException here.
                SearchResult res = searchResults.items.get(0);
                // The plain-text title handed to the action listener joins title and details, e.g.
                // "Main St 5, Springfield", while the dialog header shows them in separate views.
                String title = res.title + ", " + res.details;
                View titleView = a.getLayoutInflater().inflate(R.layout.search_result_caption, null);
                TextView captionTextView = titleView.findViewById(R.id.caption);
                captionTextView.setText(res.title);
                TextView subtitleView = titleView.findViewById(R.id.details);
                subtitleView.setText(res.details);
                // Long details wrap to at most three lines in the header.
                subtitleView.setMaxLines(3);
                ImageView iconView = titleView.findViewById(R.id.icon);
                Drawable icon = a.getDrawable(R.drawable.ic_place_grey_24dp);
                iconView.setImageDrawable(icon);
                builder.setCustomTitle(titleView);
                // The action names are shown as dialog rows, and the id array from
                // result_actions_ids is handed to the listener with the joined title.
                builder.setItems(R.array.result_actions_names, new DialogActionListener(3,
                        a, actionIds, title));
                Dialog d = builder.create();
                // The dismiss listener gets the activity and runs whenever the dialog closes,
                // whether an action was chosen or the dialog was cancelled.
                d.setOnDismissListener(new ResultDialogDismissListener(a));
                d.show();
                break;
            case 1:
                // argument1 = AutocompletePredictionReceiver, argument2 = Prediction List
                AutocompletePredictionReceiver lm = (AutocompletePredictionReceiver) argument1;
                List pl = (List) argument2;
                // The list is assigned as is rather than copied, and notifyDataSetChanged redraws
                // the rows before the fragment's updateAdapter(false) runs.
                lm.fragment.predictionAdapter.suggestions = pl;
                lm.fragment.predictionAdapter.notifyDataSetChanged();
                lm.fragment.updateAdapter(false);
                break;
            default:
                // argument1 = PredictionClickListener, argument2 = Address
                PredictionClickListener sm = (PredictionClickListener) argument1;
                Address address = (Address) argument2;
                Activity activity = sm.fragment.getActivity();
                // With no activity, nothing is fetched or posted.
                if (activity != null) {
                    // download place details in background
                    boolean hasCoordinates = ((SearchEngineGoogleBase) sm.fragment.searchEngine).
                            fetchPlaceDetails(sm.fragment.getContext(), address);
                    // return back to the main thread
                    activity.runOnUiThread(new SearchQueryRunnable(sm, hasCoordinates, address, 1));
                }
                break;
        }
    }
}
