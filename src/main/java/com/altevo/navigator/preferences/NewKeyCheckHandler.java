/*
 * Receives the outcome of an online key check from NavigatorApplication and posts a matching
 * runnable to the fragment's UI thread. An exception gives the error runnable, an error gives the
 * failure runnable, and onFinished gives the success runnable with whether the key was updated. It
 * holds the fragment, the originally shown key and the views those runnables update.
 */
package com.altevo.navigator.preferences;

import android.app.Activity;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.altevo.navigator.NavigatorApplication;

/**
 * The About screen's online key check: the result is shown on the screen's UI thread.
 */
class NewKeyCheckHandler implements NavigatorApplication.CheckKeyHandler
{
    public final Fragment fragment;
    /** The key shown when the screen was built. */
    public final String originalKey;
    public final TextView keyView;
    public final TextView statusView;
    public final ProgressBar progressBar;

    public NewKeyCheckHandler(Fragment fragment, String originalKey, TextView keyView, TextView statusView, ProgressBar progressBar)
    {
        this.fragment = fragment;
        this.originalKey = originalKey;
        this.keyView = keyView;
        this.statusView = statusView;
        this.progressBar = progressBar;
    }

    /**
     * When the fragment is no longer attached, getActivity returns null and the update is dropped.
     */
    public final void post(Runnable r)
    {
        Activity activity = fragment.getActivity();
        if (activity != null)
            activity.runOnUiThread(r);
    }

    @Override
    public void onException(Exception e)
    {
        post(new KeyCheckErrorRunnable(this));
    }

    @Override
    public boolean onKeyChecked(String key, String keyJson)
    {
        // Returns true for every key without inspecting it.
        return true;
    }

    @Override
    public void onFinished(boolean updated)
    {
        post(new KeyCheckSuccessRunnable(this, updated));
    }

    @Override
    public void onError(int reason)
    {
        // The reason code is not passed on; every error shows the same failure runnable.
        post(new KeyCheckFailureRunnable(this));
    }

    @Override
    public void onStart()
    {
    }
}
