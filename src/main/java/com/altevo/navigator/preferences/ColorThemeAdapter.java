/*
 * Lists theme ids as rows, each with a radio button and two swatches showing that theme's primary
 * and dark primary colors, and tracks one selected id across all rows. The constructor falls back
 * to the application's manifest theme name when no selection is given. getView binds rows through
 * a cached ViewHolder. A check event stores the row's id in selectedTheme and rebinds every row,
 * so only the matching row stays checked. resolveColor maps each known theme id to a color
 * resource, and returns -1 for any other id.
 */
package com.altevo.navigator.preferences;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.altevo.navigator_pro_truck.R;

/**
 * Adapter for ColorThemePreference
 */
class ColorThemeAdapter extends ArrayAdapter<String> {
    /**
     * Rows come from this array by position. The ArrayAdapter's own item list stays empty.
     */
    public final String[] themeIds;
    /**
     * Id of the checked row. The row listeners write it, and each bind compares it against
     * themeIds.
     */
    public String selectedTheme;
    public final Activity activity;

    public ColorThemeAdapter(final Activity activity, final String[] ids,
                             final String selectedTheme) {
        // Layout resource 0 is passed because getView inflates its own row layout. No items are
        // handed to ArrayAdapter.
        super(activity, 0);
        this.activity = activity;
        this.themeIds = ids;
        this.selectedTheme = selectedTheme;
        // If the package lookup fails this stays empty, and a missing selection then becomes the
        // empty string.
        String defaultTheme = "";
        PackageInfo pInfo;
        try {
            pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            int theme = pInfo.applicationInfo.theme;
            // Turns the manifest's application theme resource into its entry name, so that it can
            // be compared with the ids. For example, a style named NavigatorMaterialThemeDay_blue
            // yields that same string.
            defaultTheme = activity.getResources().getResourceEntryName(theme);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (this.selectedTheme == null || this.selectedTheme.isEmpty())
            this.selectedTheme = defaultTheme;
    }

    @Override
    public int getCount() {
        // The count comes from themeIds rather than from ArrayAdapter's empty list.
        return themeIds.length;
    }
	
	@Override
	public View getView(final int position,
						View convertView,
						final ViewGroup parent) {
    	ViewHolder holder;
        // A null convertView means there is no recycled row to reuse. A new row is inflated and
        // its three views are cached in a ViewHolder tag. Otherwise the cached tag is reused.
        if (convertView == null) {
	    	holder = new ViewHolder();
	    	// With a null root the attach flag has no effect, and the row is returned unattached.
	    	convertView = activity.getLayoutInflater().inflate(R.layout.lv_item_color_theme,
	    			null, true);
	    	holder.radioButton = convertView.findViewById(R.id.name);
			holder.primaryView = convertView.findViewById(R.id.color_primary);
			holder.primaryDarkView = convertView.findViewById(R.id.color_primary_dark);
	    	convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

		// Both swatches are set on every bind because a recycled row may have shown another theme.
		// An unknown id gives -1, which as a color int is opaque white.
		holder.primaryView.setBackgroundColor(resolveColor(themeIds[position],
				Hue.PRIMARY));
		holder.primaryDarkView.setBackgroundColor(resolveColor(themeIds[position],
				Hue.PRIMARY_DARK));
		// The listener is replaced on each bind so that it captures this row's position. It must
		// be set before the setChecked call below.
		holder.radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
			// Only check events change the selection. Unchecking a row never clears it. A check
			// rebinds the rows, so the row checked before shows unchecked.
			if (isChecked) {
				selectedTheme = themeIds[position];
				notifyDataSetChanged();
			}
		});

		// The checked state is recomputed from selectedTheme on each bind, so a recycled row never
		// keeps an old check mark. Checking the selected row here runs the listener, which stores
		// the same id again. Its rebind request falls within the list's layout under way, so no
		// further layout follows.
		holder.radioButton.setChecked(themeIds[position].equals(selectedTheme));

		return convertView;
	}

    /**
     * Caches a row's radio button and swatch views so that rebinding skips findViewById.
     */
    public static class ViewHolder {
    	public RadioButton radioButton;
		public View primaryView;
		public View primaryDarkView;

    }

	/**
	 * Selects which of a theme's two colors resolveColor returns.
	 */
	public enum Hue {PRIMARY, PRIMARY_DARK}

	/**
	 * Returns the color of the given theme id, or -1 for an unknown id.
	 */
	@ColorInt
	public int resolveColor(@NonNull String id, Hue hue) {
		// For example, NavigatorMaterialThemeDay_teal with Hue.PRIMARY_DARK picks
		// primary_dark__teal. Any id not listed returns -1 before any resource lookup.
		int resId;
		switch (id) {
			case "NavigatorMaterialThemeDay_cyan":
				resId = hue == Hue.PRIMARY ? R.color.primary__cyan : R.color.primary_dark__cyan;
				break;
			case "NavigatorMaterialThemeDay_blue":
				resId = hue == Hue.PRIMARY ? R.color.primary__blue : R.color.primary_dark__blue;
				break;
			case "NavigatorMaterialThemeDay_blue_grey":
				resId = hue == Hue.PRIMARY ? R.color.primary__blue_grey : R.color.primary_dark__blue_grey;
				break;
			case "NavigatorMaterialThemeDay_brown":
				resId = hue == Hue.PRIMARY ? R.color.primary__brown : R.color.primary_dark__brown;
				break;
			case "NavigatorMaterialThemeDay_deep_orange":
				resId = hue == Hue.PRIMARY ? R.color.primary__deep_orange : R.color.primary_dark__deep_orange;
				break;
			case "NavigatorMaterialThemeDay_deep_purple":
				resId = hue == Hue.PRIMARY ? R.color.primary__deep_purple : R.color.primary_dark__deep_purple;
				break;
			case "NavigatorMaterialThemeDay_green":
				resId = hue == Hue.PRIMARY ? R.color.primary__green : R.color.primary_dark__green;
				break;
			case "NavigatorMaterialThemeDay_indigo":
				resId = hue == Hue.PRIMARY ? R.color.primary__indigo : R.color.primary_dark__indigo;
				break;
			case "NavigatorMaterialThemeDay_black":
				resId = hue == Hue.PRIMARY ? R.color.primary__black : R.color.primary_dark__black;
				break;
			case "NavigatorMaterialThemeDay_white":
				// the white theme uses grey_900 as its dark hue
				resId = hue == Hue.PRIMARY ? R.color.primary__white : R.color.grey_900;
				break;
			case "NavigatorMaterialThemeDay_light_green":
				resId = hue == Hue.PRIMARY ? R.color.primary__light_green : R.color.primary_dark__light_green;
				break;
			case "NavigatorMaterialThemeDay_light_blue":
				resId = hue == Hue.PRIMARY ? R.color.primary__light_blue : R.color.primary_dark__light_blue;
				break;
			case "NavigatorMaterialThemeDay_orange":
				resId = hue == Hue.PRIMARY ? R.color.primary__orange : R.color.primary_dark__orange;
				break;
			case "NavigatorMaterialThemeDay_pink":
				resId = hue == Hue.PRIMARY ? R.color.primary__pink: R.color.primary_dark__pink;
				break;
			case "NavigatorMaterialThemeDay_purple":
				resId = hue == Hue.PRIMARY ? R.color.primary__purple : R.color.primary_dark__purple;
				break;
			case "NavigatorMaterialThemeDay_red":
				resId = hue == Hue.PRIMARY ? R.color.primary__red : R.color.primary_dark__red;
				break;
			case "NavigatorMaterialThemeDay_teal":
				resId = hue == Hue.PRIMARY ? R.color.primary__teal : R.color.primary_dark__teal;
				break;
			case "NavigatorMaterialThemeDay_default":
				resId = hue == Hue.PRIMARY ? R.color.primary__default : R.color.primary_dark__default;
				break;
			default:
				return -1;
		}

		// Passing a null theme reads the color from resources without resolving theme attributes.
		return ResourcesCompat.getColor(activity.getResources(), resId, null);
	}
}
