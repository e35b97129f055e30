/*
 * Shows the map data choice screen, with a free option, a commercial option, an info icon for
 * each, a checkbox and, when ads are enabled, an explore-products button. Clicks go to
 * DataSelectionClickListener or DataInfoClickListener with an index. The chosen data set reaches
 * the host through the OnFragmentInteractionListener held in listener. DatasetSelectionListener
 * implements that listener by storing the choice and removing the fragment.
 */
package com.altevo.navigator.map;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator.utils.Flavors;
import com.altevo.navigator_pro_truck.R;

import unnamed.DataInfoClickListener;

public class MapDataSelectionFragment extends Fragment
{
    /**
     * Assigned from outside this class and cleared in onDetach, so the detached fragment keeps no
     * reference to its host.
     */
    public OnFragmentInteractionListener listener;
    public CheckBox checkBox;
    public ConstraintLayout free;
    public ConstraintLayout commercial;

    public MapDataSelectionFragment()
    {

    }

    /**
     * Implemented by DatasetSelectionListener, which applies data_set and stores !show_warning
     * under cfg_show_dataset.
     */
    public interface OnFragmentInteractionListener
    {
        void selectDataset(String data_set, boolean show_warning);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // inflate layout
        View rootView = inflater.inflate(R.layout.fragment_map_data_selection, container, false);

        // adjust size according to display insets - navigation bar, etc.
        MpfcActivity.applyPaddingInsets(rootView.findViewById(R.id.root), true, true, null, getResources(), true);

        // get references to CheckBox and layouts
        checkBox = rootView.findViewById(R.id.checkbox);

        free = rootView.findViewById(R.id.free);
        commercial = rootView.findViewById(R.id.commercial);

        // assign events to big "i" image
        ImageView OSMInfo = rootView.findViewById(R.id.info_OSM);
        // Info listeners get 0 for the OSM icon and 1 for the other. Selection listeners use 0 for
        // free, 1 for commercial and 2 for products.
        OSMInfo.setOnClickListener(new DataInfoClickListener(this, 0));
        ImageView TTInfo = rootView.findViewById(R.id.info_TT);
        TTInfo.setOnClickListener(new DataInfoClickListener(this, 1));

        // the explore products button is shown only when ads are enabled
        ImageButton products = rootView.findViewById(R.id.explore_products);
        TextView products_text = rootView.findViewById(R.id.explore_products_text);

        // The third argument, true, is passed as the default for the mpfc_ads flag.
        if (Flavors.getBooleanConfig(getContext(), "mpfc_ads", true))
        {
            // set on click listener for showing products
            products.setOnClickListener(new DataSelectionClickListener(this, 2));
        }
        else
        {
            // ads are disabled
            products.setVisibility(View.GONE);
            products_text.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // restore CheckBox state
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The checkbox shows the inverse of cfg_show_dataset, which defaults to true, so with no
        // saved value it starts unchecked.
        checkBox.setChecked(!preferences.getBoolean(getString(R.string.cfg_show_dataset), true));

        // setup free data button
        free.setOnClickListener(new DataSelectionClickListener(this, 0));

        // setup commercial data button
        commercial.setOnClickListener(new DataSelectionClickListener(this, 1));
    }
}
