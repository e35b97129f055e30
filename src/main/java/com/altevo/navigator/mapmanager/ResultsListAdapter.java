/*
 * Shows one row per RegionAction after a batch download or removal, with the region name, a short
 * HTML result and a success or failure icon. The ResultsType set at construction decides whether a
 * row reads downloadResult or removeResult. getView recycles rows through a ViewHolder kept in the
 * view tag, then fills the result line from buildResultText with include_color false, which gives
 * short coloured HTML. With include_color true the same method returns a longer plain sentence
 * naming the file, target path and versions, which getView never uses.
 */
package com.altevo.navigator.mapmanager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.mapmanager.region.RegionAction;
import com.altevo.navigator.utils.Format;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;
import java.util.List;

public class ResultsListAdapter extends ArrayAdapter<RegionAction> {
    public final Context context;
    /**
     * Fixed for the adapter's lifetime; with RESULTS_DATA_UNKNOWN neither getView nor
     * buildResultText matches a branch, so every row shows an empty result and no icon.
     */
    public final ResultsType resultsType;

    public enum ResultsType {
        RESULTS_DATA_UNKNOWN,
        RESULTS_DATA_DOWNLOAD,
        RESULTS_DATA_REMOVE
    }

    public ResultsListAdapter(Context context, ResultsType resultsType, List<RegionAction> actions) {
        super(context, R.layout.downloader_results, actions);
        this.resultsType = resultsType;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Only a freshly inflated row looks up its three child views; a recycled row gets them
        // back from its tag, so findViewById is not repeated on every scroll.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent the attach flag is ignored and the row's root layout params are
            // not resolved against the list.
            convertView = inflater.inflate(R.layout.downloader_results, null, true);

            viewHolder = new ViewHolder();
            viewHolder.nameView = convertView.findViewById(R.id.regionName);
            viewHolder.resultView = convertView.findViewById(R.id.downloadResult);
            viewHolder.iconView = convertView.findViewById(R.id.icon);

            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        RegionAction ra = getItem(position);

        viewHolder.nameView.setText(ra.name);
        // Html.fromHtml turns the font tags from buildResultText into coloured spans; an empty
        // string leaves the result line blank.
        viewHolder.resultView.setText(Html.fromHtml(buildResultText(ra, false)));
        // Stays null for any ordinal not listed below, and a null icon hides the icon view.
        Drawable icon = null;

        Context context = this.context;

        // Download ordinal 2 has result text but no icon, so an up-to-date region shows only its
        // message; ordinal 0 gets neither text nor icon.
        if( resultsType == ResultsType.RESULTS_DATA_DOWNLOAD ) {
            switch (ra.downloadResult.ordinal()) {
                case 1: // download succeeded
                    icon = context.getDrawable(R.drawable.ic_check_green_32dp);
                    break;
                case 3: // checksum failed
                case 4: // not enough space
                case 5: // download failed
                    icon = context.getDrawable(R.drawable.ic_close_red_32dp);
                    break;
            }
        } else if( resultsType == ResultsType.RESULTS_DATA_REMOVE ) {
            switch( ra.removeResult.ordinal() ) {
                case 1: // removed
                    icon = context.getDrawable(R.drawable.ic_check_green_32dp);
                    break;
                case 2: // remove failed
                    icon = context.getDrawable(R.drawable.ic_close_red_32dp);
                    break;
            }
        }

        // Visibility is set on both branches because a recycled row may still hold the icon, or
        // the GONE state, of the item it showed before.
        if( icon != null ) {
            viewHolder.iconView.setImageDrawable(icon);
            viewHolder.iconView.setVisibility(View.VISIBLE);
        } else
            viewHolder.iconView.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Returns an empty string when resultsType is RESULTS_DATA_UNKNOWN or the ordinal matches no
     * case. With include_color false, successes are wrapped in the theme's correct colour and
     * failures in red; with include_color true the text is a plain sentence built from the
     * RegionAction fields.
     */
    public String buildResultText(RegionAction ra, boolean include_color) {
        String result_txt = "";

        if( resultsType == ResultsType.RESULTS_DATA_DOWNLOAD) {
            switch (ra.downloadResult.ordinal()) {
                case 1: // download succeeded
                    if (include_color)
                        result_txt = "File " + ra.fileName + " download succeeded to " + ra.targetPath + ", stored version: " + ra.storedVersion +
                                ", server version: " + ra.serverVersion + ", download time: " + (int) ((ra.downloadEndTime - ra.downloadStartTime) / 1000L) + " secs";
                    else
                        result_txt = "<font color=\"" + MapActivity.instance.resolveThemeAttribute(R.attr.correct) + "\">" +
                                Format.formatSize(true, ra.downloadedSize) + "</font>";
                    break;
                case 2: // up to date
                    if (include_color)
                        result_txt = "File " + ra.fileName + " up to date on " + ra.targetPath + ", stored version:" + ra.storedVersion +
                                ", server version:" + ra.serverVersion;
                    else
                        result_txt = (String) getContext().getResources().getText(R.string.text_download_up_to_date);
                    break;
                case 3: // checksum failed
                    if (include_color)
                        result_txt = "File " + ra.fileName + " MD5 checksum failed. Stored version: " + ra.storedVersion + ", server version: " + ra.serverVersion;
                    else
                        result_txt = "<font color=\"red\">" + (String) getContext().getResources().getText(R.string.text_download_failed_md5) + "</font>";
                    break;
                case 4: // not enough space
                    if (include_color) {
                        result_txt = "File " + ra.fileName + " failed to save - not enough space on target " + ra.targetPath + ", stored version: " +
                                ra.storedVersion + ", server version: " + ra.serverVersion;
                        // Only the plain sentence appends the error description, on a new line and
                        // only when it is non-null and non-empty.
                        if (ra.errorDescription != null && !ra.errorDescription.isEmpty()) result_txt += "\nError description: " + ra.errorDescription;
                    } else
                        result_txt = "<font color=\"red\">" + (String) getContext().getResources().getText(R.string.text_download_failed_not_enough_space) + "</font>";
                    break;
                case 5: // download failed
                    if (include_color) {
                        result_txt = "File " + ra.fileName + " failed to download to " + ra.targetPath + ", stored version: " +
                                ra.storedVersion + ", server version: " + ra.serverVersion;
                        if (ra.errorDescription != null && !ra.errorDescription.isEmpty())
                            result_txt += "\nError description: " + ra.errorDescription;
                    } else
                        result_txt = "<font color=\"red\">" + (String) getContext().getResources().getText(R.string.text_failed) + "</font>";
                    break;
            }
        } else if( resultsType == ResultsType.RESULTS_DATA_REMOVE ) {
            switch( ra.removeResult.ordinal() ) {
                case 1: // removed
                    if (include_color)
                        result_txt = "File " + ra.fileName + " removed";
                    else
                        result_txt = "<font color=\"" + MapActivity.instance.resolveThemeAttribute(R.attr.correct) + "\">" +
                                (String) getContext().getResources().getText(R.string.text_success) + "</font>";
                    break;
                case 2: // remove failed
                    if (include_color)
                        result_txt = "File " + ra.fileName + " failed to remove.";
                    else
                        result_txt = "<font color=\"red\">" + (String) getContext().getResources().getText(R.string.text_failed) + "</font>";
                    break;
            }
        }

        return result_txt;
    }

    /**
     * Caches one row's three child views so getView can rebind a recycled row without looking them
     * up again.
     */
    public static class ViewHolder {
        public TextView nameView;
        public TextView resultView;
        public ImageView iconView;
    }
}
