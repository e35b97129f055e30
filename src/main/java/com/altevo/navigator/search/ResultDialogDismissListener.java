package com.altevo.navigator.search;

import android.content.DialogInterface;

/**
 * The action dialog of a final result was closed without an action: the search goes one step
 * back, so the user can pick another result.
 */
class ResultDialogDismissListener implements DialogInterface.OnDismissListener
{
    public final SearchActivity activity;

    public ResultDialogDismissListener(SearchActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        if (!activity.isFinishing() && !activity.isDestroyed())
            activity.startSearch(SearchActivity.Action.SEARCH_CONTEXT_BACK, "");
    }
}
