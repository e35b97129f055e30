/*
 * An AlertDialog subclass, built with a null context and theme 0, whose onCreate looks up the map
 * colour schemes and inflates the same day and night spinner layout that MapColorsDialogFragment
 * uses.
 */
package com.altevo.navigator.preferences;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.altevo.navigator.map.Map;
import com.altevo.navigator_pro_truck.R;

public class MapColoursDlg extends AlertDialog {

    /**
     * Protected, so only this package and subclasses can create instances.
     */
    protected MapColoursDlg() {
        super(null, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Map.getInstance().getColorSchemes();

        View layout = getLayoutInflater().inflate(R.layout.dialog_map_colours, null);

        Spinner daySpinner = layout.findViewById(R.id.daySchemeSpinner);
        Spinner nightSpinner = layout.findViewById(R.id.nightSchemeSpinner);

        // never completes, always ends with a NullPointerException
        PreferenceManager.getDefaultSharedPreferences(null);
        throw null;
    }
}
