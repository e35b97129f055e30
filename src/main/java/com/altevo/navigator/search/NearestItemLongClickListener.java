/*
 * Copies a long-pressed nearest-place row to the system clipboard. The row's view tag must be a
 * NearestResAdapter.ViewHolder. Its title and details text are joined and stored as plain text
 * labelled with the app name, and a toast then confirms the copy.
 */
package com.altevo.navigator.search;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.altevo.navigator_pro_truck.R;

import unnamed.StringUtils;

/** Long click listener on list item of nearest places, copies the place to the clipboard. */
public final class NearestItemLongClickListener implements AdapterView.OnItemLongClickListener {

    public final NearestFragment fragment;


    public NearestItemLongClickListener(NearestFragment f) {
        this.fragment = f;
    }
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Views without a ViewHolder tag are not handled, and returning false leaves the long
        // press unconsumed.
        if(view.getTag() instanceof NearestResAdapter.ViewHolder) {
            ClipboardManager cm = (ClipboardManager) this.fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm == null)
                return false;
            NearestResAdapter.ViewHolder h = (NearestResAdapter.ViewHolder) view.getTag();
            String name = h.title.getText().toString();
            String details = h.details.getText().toString();
            ClipData clip = ClipData.newPlainText(this.fragment.getString(R.string.app_name),
                    StringUtils.newBuilder(name).append(!details.isEmpty() ? '\n'+details : "").toString());
            cm.setPrimaryClip(clip);
            Toast.makeText(this.fragment.getContext(), R.string.nearest_copied_to_clipboard, Toast.LENGTH_LONG).show();
            // Returning true consumes the long press, so no further long-click handling follows.
            return true;
        }
        return false;
    }
}
