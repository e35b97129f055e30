/*
 * Builds the app color theme dialog. It reads light and dark theme id arrays together with
 * parallel free flags, and keeps every id when the paid_app_color_schemes config read through
 * Flavors is true, otherwise only the flagged ids. It shows one set at a time through a new
 * ColorThemeAdapter. The stored day_color_theme_id decides which set and radio button start
 * selected. ThemeGroupChangeListener then swaps lists using the selectedLightTheme and
 * selectedDarkTheme fields set here. onResume replaces the OK button's click handler with
 * ColorThemeClickListener, and onAttach requires the host to be a SettingsActivity.
 */
package com.altevo.navigator.preferences;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator.utils.Flavors;
import com.altevo.navigator_pro_truck.R;

import unnamed.CancelClickListener;
import unnamed.DialogClickHandler;

public class ColorThemePreference extends DialogFragment {
	public ListView themesList;
	public TextView nightSchemeWarning;
	public static final int DEFAULT_VALUE = 0;

	public RadioGroup themeRadioGroup;
	public ColorThemeAdapter adapter;
	public SharedPreferences preferences;
	/**
	 * Filtered id arrays. Each one stays null when its filter keeps no id.
	 */
	public String[] darkThemeIds;
	public String[] lightThemeIds;
	/**
	 * Selections handed to showThemes when the radio group switches sets. Whichever set does not
	 * hold the stored theme starts at its first id.
	 */
	public String selectedLightTheme;
	public String selectedDarkTheme;
	public SettingsActivity settingsActivity;

	@NonNull
	@Override
	@SuppressLint("InflateParams")
	public Dialog onCreateDialog(final Bundle savedInstanceState) {

		preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_color_theme,
				null);
		builder.setView(view);

		builder.setTitle(R.string.pref_app_theme);

		themesList = view.findViewById(R.id.color_themes);
		nightSchemeWarning = view.findViewById(R.id.night_scheme_warning);
		// These locals shadow the fields of the same name. The this-qualified names below refer to
		// the filtered copies.
		String[] lightThemeIds = getContext().getResources().
				getStringArray(R.array.color_theme_day_light_ids);
		int[] lightFlags = getContext().getResources().
				getIntArray(R.array.color_theme_day_light_free);
		String[] darkThemeIds = getContext().getResources().
				getStringArray(R.array.color_theme_day_dark_ids);
		int[] darkFlags = getContext().getResources().
				getIntArray(R.array.color_theme_day_dark_free);

		// When true every theme is offered. Otherwise only ids whose free flag is non-zero are
		// kept.
		boolean nofree = Flavors.getBooleanConfig(getContext(), "paid_app_color_schemes", true);

		// The first pass only counts kept ids so the arrays can be sized exactly, and the second
		// pass fills them in the same order. For example, flags {1,0,1} with nofree false keep ids
		// 0 and 2, so nlight is 2.
		int nlight = 0;
		for (int i = 0; i < lightThemeIds.length; ++i) {
			// A flag array shorter than the id array treats the extra ids as not free.
			boolean isFree = i < lightFlags.length && lightFlags[i] != 0;
			if (nofree || isFree)
				++nlight;
		}

		int ndark = 0;
		for (int i = 0; i < darkThemeIds.length; ++i) {
			boolean isFree = i < darkFlags.length && darkFlags[i] != 0;
			if (nofree || isFree)
				++ndark;
		}
		// the theme arrays stay null when no theme is available
		if (nlight > 0)
			this.lightThemeIds = new String[nlight];
		if (ndark > 0)
			this.darkThemeIds = new String[ndark];
		int rr = 0;

		for (int i = 0; i < lightThemeIds.length; ++i) {
			boolean isFree = i < lightFlags.length && lightFlags[i] != 0;
			if (nofree || isFree)
				this.lightThemeIds[rr++] = lightThemeIds[i];
		}

		rr = 0;
		for (int i = 0; i < darkThemeIds.length; ++i) {
			boolean isFree = i < darkFlags.length && darkFlags[i] != 0;
			if (nofree || isFree)
				this.darkThemeIds[rr++] = darkThemeIds[i];
		}

		themeRadioGroup = view.findViewById(R.id.app_themes_radiogroup);
		themeRadioGroup.setOnCheckedChangeListener(new ThemeGroupChangeListener(this));

		// If either set is empty, its radio button is disabled and the whole group is hidden, so
		// the user cannot switch sets.
		if (this.lightThemeIds == null || this.lightThemeIds.length == 0) {
			View radioButton = view.findViewById(R.id.light_themes_radiobutton);
			if (radioButton != null)
				radioButton.setEnabled(false);
			themeRadioGroup.setVisibility(View.GONE);
		}
		if (this.darkThemeIds == null || this.darkThemeIds.length == 0) {
			View radioButton = view.findViewById(R.id.dark_themes_radiobutton);
			if (radioButton != null)
				radioButton.setEnabled(false);
			themeRadioGroup.setVisibility(View.GONE);
		}

		// check for valid values
		final String currentTheme = preferences.getString("day_color_theme_id",
				"NavigatorMaterialThemeDay_default");

		// The stored id counts as valid only if it is one of the kept light ids.
		boolean isValid = false;
		if (this.lightThemeIds != null) {
			for (final String id : this.lightThemeIds) {
				if (id.equals(currentTheme)) {
					isValid = true;
					break;
				}
			}
		}

		if (isValid && this.lightThemeIds != null) {
			selectedLightTheme = currentTheme;
			selectedDarkTheme = (this.darkThemeIds != null) ? this.darkThemeIds[0] : "";
			// check() fires ThemeGroupChangeListener, which already shows this list from the
			// fields set just above. The showThemes call after it then builds the same adapter
			// again.
			themeRadioGroup.check(R.id.light_themes_radiobutton);
			showThemes(this.lightThemeIds, currentTheme);
		} else if (!isValid && this.darkThemeIds != null) {
			selectedLightTheme = (this.lightThemeIds != null) ? this.lightThemeIds[0] : "";
			selectedDarkTheme = currentTheme;
			themeRadioGroup.check(R.id.dark_themes_radiobutton);
			showThemes(this.darkThemeIds, selectedDarkTheme);
		} else if (this.lightThemeIds != null) {
			showThemes(this.lightThemeIds, "");
		} else {
			showThemes(this.darkThemeIds, "");
		}

		// The click handler for OK set here is replaced in onResume.
		builder.setPositiveButton(android.R.string.ok, new CancelClickListener(3));

		builder.setNegativeButton(android.R.string.cancel, new DialogClickHandler(this, 3));

		return builder.create();
	}

	/**
	 * Shows the given theme ids in the list - shared by light and dark themes
	 */
	public void showThemes(final String[] ids, final String selectedTheme) {
		// Each call builds a new adapter, so the row selection is rebuilt from selectedTheme. The
		// cast requires the fragment's context to be an Activity.
		adapter = new ColorThemeAdapter((Activity)getContext(), ids, selectedTheme);
		themesList.setAdapter(adapter);

		// The night scheme warning stays visible only in night UI mode.
		if (!MpfcActivity.isNightUiMode() && nightSchemeWarning != null)
			nightSchemeWarning.setVisibility(View.GONE);
	}

    @Override
	public void onAttach(final Context context) {
		super.onAttach(context);
        // Throws ClassCastException if the host activity is not a SettingsActivity.
        settingsActivity = (SettingsActivity) context;
    }

    @Override
	public void onDetach() {
        settingsActivity = null;
        super.onDetach();
    }

	@Override
	public void onResume() {
		super.onResume();
		// override the positive button so that a click doesn't dismiss the dialog by itself
		final AlertDialog d = (AlertDialog) getDialog();
		// DialogFragment shows its dialog in onStart, so by onResume the AlertDialog has created
		// its buttons.
		if (d != null) {
			Button positiveButton = d.getButton(android.content.DialogInterface.BUTTON_POSITIVE);
			positiveButton.setOnClickListener(new ColorThemeClickListener(this));
		}
    }
}
