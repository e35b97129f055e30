/*
 * Builds one checkbox row per sub-region, showing its name, size and stored against available data
 * version, and lets the user mark regions for download. getView reads each RegionAction from the
 * regions field and inflates through the activity field, so both must be assigned after
 * construction and before the list is drawn; SubRegionsPicker does this right after creating the
 * adapter. The row count comes from the list passed to the constructor, which the picker sets to
 * the same regions list. Ticking an enabled checkbox writes the choice straight into its
 * RegionAction with setAction.
 */
package com.altevo.navigator.mapmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.mapmanager.region.RegionAction;
import com.altevo.navigator.mapmanager.region.RegionDcf;
import com.altevo.navigator.utils.Format;
import com.altevo.navigator_pro_truck.R;

import java.util.List;

public class SubRegionsListAdapter extends ArrayAdapter<RegionAction> {
    public FragmentActivity activity;
    public RegionsExpandableListAdapter.RegionsList regions;

    public SubRegionsListAdapter(Context context, int resource, List<RegionAction> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no state from an
        // earlier region carries over into this row.
        RegionAction regionAction = regions.get(position);
        Context context = this.activity;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.downloader_regions_child, parent, false);
        TextView sizeText = rowView.findViewById(R.id.childCapacity);
        CheckBox cb = rowView.findViewById(R.id.childCheck);
        TextView infoText = rowView.findViewById(R.id.childInfo);
        Button regionButton = rowView.findViewById(R.id.childRegionsButton);

        cb.setText(regionAction.name);
        cb.setChecked(regionAction.isActionSet());

        // Stored 7 with server 7 locks the checkbox, while stored 5 with server 7 leaves it
        // editable; a negative stored version never locks it, even when the server version is
        // equally negative.
        if( (regionAction.storedVersion >= 0) && (regionAction.storedVersion == regionAction.serverVersion) )
            cb.setEnabled(false);

        sizeText.setText(Format.formatSize(false,
                regionAction.size));

        if (regionButton != null)
            regionButton.setVisibility(View.GONE);

        // Required regions are ticked, locked and marked for download every time the row is drawn,
        // overriding the checked state set above.
        if (regionAction.regionType == RegionDcf.RegionType.REGION_REQUIRED) {
            cb.setChecked(true);
            cb.setEnabled(false);
            sizeText.setEnabled(false);
            (regionAction).setAction(RegionAction.ActionType.ACTION_DOWNLOAD, true);
        }

        NavigatorApplication.LayoutType layoutType = NavigatorApplication.instance.getLayoutType();
        // Mobile and tablet layouts put the two version labels on separate lines; any other layout
        // joins them with a comma.
        boolean stackedLabels = (layoutType == NavigatorApplication.LayoutType.MOBILE) || (layoutType == NavigatorApplication.LayoutType.TABLET);

        String storedVersionLabel;
        String availableVersionLabel;

        // Stored 0 shows the no-data label and the server release-version; stored 4 with server 4
        // shows the saved version and the no-update label; stored 3 with server 4 shows both
        // versions and tints the text.
        if (regionAction.storedVersion <= 0) {
            storedVersionLabel = context.getResources().getString(R.string.text_region_no_data_downloaded);
            availableVersionLabel = context.getResources().getString(R.string.text_region_available_data_version) + ": " + regionAction.serverRelease + "-" + regionAction.serverVersion;
        } else if (regionAction.storedVersion == regionAction.serverVersion) {
            storedVersionLabel = context.getResources().getString(R.string.text_region_saved_data_version) + ": " + regionAction.storedRelease + "-" + regionAction.storedVersion;
            availableVersionLabel = context.getResources().getString(R.string.text_region_no_update_available);
        } else {
            MpfcActivity activity = MapActivity.instance;
            storedVersionLabel = context.getResources().getString(R.string.text_region_saved_data_version) + ": " + regionAction.storedRelease + "-" + regionAction.storedVersion;
            availableVersionLabel = context.getResources().getString(R.string.text_region_available_data_version) + ": " + regionAction.serverRelease + "-" + regionAction.serverVersion;
            // When MapActivity.instance is null the tint is skipped but the labels are still set.
            if( activity != null ) {
                cb.setTextColor(activity.resolveThemeAttribute(R.attr.correct));
                infoText.setTextColor(activity.resolveThemeAttribute(R.attr.correct));
                sizeText.setTextColor(activity.resolveThemeAttribute(R.attr.correct));
            }
        }

        if (stackedLabels)
            infoText.setText(storedVersionLabel + "\n" + availableVersionLabel);
        else
            infoText.setText(storedVersionLabel + ", " + availableVersionLabel);

        // Locked rows get no listener, so their RegionAction changes only through the
        // required-region branch above.
        if (cb.isEnabled())
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    regionAction.setAction(RegionAction.ActionType.ACTION_DOWNLOAD, isChecked);
                }
            });

        return rowView;
    }
}
