/*
 * When the ViewStub inflates, fills the empty-list placeholder with the message that there are no
 * records.
 */
package com.altevo.navigator.gps.io;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.altevo.navigator_pro_truck.R;

class EmptyListInflateListener implements ViewStub.OnInflateListener {
    @Override
    public void onInflate(ViewStub stub, View inflated) {
        TextView textView = (TextView) inflated.findViewById(R.id.text);
        textView.setText(R.string.records_empty);
    }

    public EmptyListInflateListener() {}
}
