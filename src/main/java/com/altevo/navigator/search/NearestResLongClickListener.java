/*
 * Copies a long-pressed nearest-place row to the clipboard from inside the adapter. The clicked
 * view's tag is read as a NearestResAdapter.ViewHolder, and its title and details text become one
 * plain-text clip labelled with the app name. A toast then confirms the copy.
 */
package com.altevo.navigator.search;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.altevo.navigator_pro_truck.R;

import unnamed.StringUtils;

/** Long click listener on list item of nearest places, copies the place to the clipboard. */
public final class NearestResLongClickListener implements View.OnLongClickListener {

    public final NearestResAdapter adapter;


    public NearestResLongClickListener(NearestResAdapter a) {
        this.adapter = a;
    }

    @Override
    public boolean onLongClick(View view) {
        int distance = NearestResAdapter.DEFAULT_TYPE;
        Activity a = this.adapter.activity;
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // Without a clipboard service the press is left unconsumed and nothing is copied.
        if (cm == null)
            return false;
        // The tag is cast without a type check, so a view whose tag is not a ViewHolder throws
        // ClassCastException, and a null tag gives a NullPointerException on the next line.
        NearestResAdapter.ViewHolder h = (NearestResAdapter.ViewHolder) view.getTag();
        String name = h.title.getText().toString();
        String details = h.details.getText().toString();
        ClipData clip = ClipData.newPlainText(a.getString(R.string.app_name),
                StringUtils.newBuilder(name).append(!details.isEmpty() ? '\n'+details : "").toString());
        cm.setPrimaryClip(clip);
        Toast.makeText(a, R.string.nearest_copied_to_clipboard, Toast.LENGTH_LONG).show();
        return true;
    }
}
