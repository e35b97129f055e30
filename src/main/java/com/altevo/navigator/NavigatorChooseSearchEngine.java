/*
 * Lets the user pick the app's search engine from a radio group and saves the choice to the
 * default shared preferences. On creation it hides the Google and HERE options whose status is
 * DISABLED, adds the paid label to HERE options outside the paid app type, and checks the button
 * for the configured default engine if that button is visible. The OK button's handler maps the
 * checked button id to a preference string and then closes the screen with RESULT_OK.
 */
package com.altevo.navigator;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.altevo.navigator.utils.Flavors;

/**
 * Choose app's search engine activity displays a list of radio buttons to select the right engine.
 * It displays only engines which are provided by currently installed navigator.
 */
public class NavigatorChooseSearchEngine extends MpfcActivity
{
	/**
	 * Read by the OK handler to find which engine is checked; set once in onCreate.
	 */
	private RadioGroup mRadioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme is applied before super.onCreate and setContentView so that the inflated views
		// take its style.
		setTheme(MpfcActivity.getStyle(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_search_engine);

		Toolbar myToolbar = findViewById(R.id.my_toolbar);
		setSupportActionBar(myToolbar);
		ActionBar supportActionBar = getSupportActionBar();
		if (supportActionBar != null) {
			supportActionBar.setDisplayShowTitleEnabled(false);
		}

		// Fallback id: it stays in effect when the default engine matches none of the switch
		// cases.
		int currentSearchEngine = R.id.search_engine_mpfc_old;

		RadioButton radioButton = findViewById(R.id.search_engine_mpfc_old);
		radioButton.setText(Flavors.removeCompanyName(this, radioButton.getText().toString()));
		radioButton = findViewById(R.id.search_engine_mpfc);
		radioButton.setText(Flavors.removeCompanyName(this, radioButton.getText().toString()));

		mRadioGroup = findViewById(R.id.search_engines_radiogroup);
		// Pre-checking the old engine means the group has a selection even when the configured
		// default is hidden or unmatched.
		mRadioGroup.check(R.id.search_engine_mpfc_old);

		Flavors.SearchEngineStatus googleSEStatus = Flavors.googleSearchEnginesEnabled(this);
		Flavors.SearchEngineStatus hereSEStatus = Flavors.hereSearchEngineEnabled(this);

		// A DISABLED engine has both its radio buttons and their name labels set to GONE; null
		// checks let layouts without these views pass.
		if (googleSEStatus == Flavors.SearchEngineStatus.DISABLED)
		{
			View view = findViewById(R.id.search_engine_google_autocomplete);
			if (view != null) view.setVisibility(View.GONE);

			View textView = findViewById(R.id.search_engine_google_autocomplete_name);
			if (textView != null) textView.setVisibility(View.GONE);

			view = findViewById(R.id.search_engine_google);
			if (view != null) view.setVisibility(View.GONE);

			textView = findViewById(R.id.search_engine_google_name);
			if (textView != null) textView.setVisibility(View.GONE);
		}

		if (hereSEStatus == Flavors.SearchEngineStatus.DISABLED)
		{
			View view = findViewById(R.id.search_engine_here_autocomplete);
			if (view != null) view.setVisibility(View.GONE);

			View textView = findViewById(R.id.search_engine_here_autocomplete_name);
			if (textView != null) textView.setVisibility(View.GONE);

			view = findViewById(R.id.search_engine_here);
			if (view != null) view.setVisibility(View.GONE);

			textView = findViewById(R.id.search_engine_here_name);
			if (textView != null) textView.setVisibility(View.GONE);
		}
		else
		{
			// In any app type other than PAID, each HERE label becomes "<label>
			// (<search_engine_paid text>)", but the options stay selectable.
			if (Flavors.appType(this) != Flavors.AppType.PAID)
			{
				RadioButton rbHereAutocomplete = findViewById(R.id.search_engine_here_autocomplete);
				String paidSuffix = getString(R.string.search_engine_paid);
				if (rbHereAutocomplete != null) {
					rbHereAutocomplete.setText(String.format("%s (%s)", rbHereAutocomplete.getText(), paidSuffix));
				}
				RadioButton rbHere = findViewById(R.id.search_engine_here);
				if (rbHere != null) {
					rbHere.setText(String.format("%s (%s)", rbHere.getText(), paidSuffix));
				}
			}
		}

		Flavors.DefaultSearchEngine defaultSearchEngine = Flavors.defaultSearchEngine(getBaseContext());

		switch (defaultSearchEngine)
		{
			case MPFC_ONELINE:
				currentSearchEngine = R.id.search_engine_mpfc;
				break;
			case GOOGLE:
				currentSearchEngine = R.id.search_engine_google;
				break;
			case GOOGLE_AUTOCOMPLETE:
				currentSearchEngine = R.id.search_engine_google_autocomplete;
				break;
			case HERE:
				currentSearchEngine = R.id.search_engine_here;
				break;
			case HERE_AUTOCOMPLETE:
				currentSearchEngine = R.id.search_engine_here_autocomplete;
				break;
		}

		// If the default is GOOGLE while Google is disabled, this button is GONE and is not
		// checked, so the pre-checked old engine stays selected.
		RadioButton currentSearchButton = findViewById(currentSearchEngine);

		if (currentSearchButton != null)
		{
			if (currentSearchButton.getVisibility() == View.VISIBLE)
				currentSearchButton.setChecked(true);
		}

		View okButton = findViewById(R.id.okButton);
		okButton.setOnClickListener(v -> acceptButtonClicked());
	}

	/**
	 * Back press is consumed and does nothing, so this screen is left through the OK handler's
	 * finish().
	 */
	@Override
	public void onBackPressed()
	{
	}

	/**
	 * OK button was clicked, process the change of settings
	 */
	private void acceptButtonClicked()
	{
		// Each case writes one string under the cfg_current_search_engine key; apply() saves
		// asynchronously.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		switch (mRadioGroup.getCheckedRadioButtonId())
		{
			case R.id.search_engine_google:
				prefs.edit().putString(getString(R.string.cfg_current_search_engine), "search_engine_google").apply();
				break;

			case R.id.search_engine_google_autocomplete:
				// The Google autocomplete choice is saved as "search_engine_autocomplete", without
				// "google" in the value.
				prefs.edit().putString(getString(R.string.cfg_current_search_engine), "search_engine_autocomplete").apply();
				break;

			case R.id.search_engine_here:
				prefs.edit().putString(getString(R.string.cfg_current_search_engine), "search_engine_here").apply();
				break;

			case R.id.search_engine_here_autocomplete:
				prefs.edit().putString(getString(R.string.cfg_current_search_engine), "search_engine_here_autocomplete").apply();
				break;
			case R.id.search_engine_mpfc:
				prefs.edit().putString(getString(R.string.cfg_current_search_engine), "search_engine_mpfc").apply();
				break;

			case R.id.search_engine_mpfc_old:
			// Any id not listed, including -1 when nothing is checked, is saved as the old engine.
			default:
				prefs.edit().putString(getString(R.string.cfg_current_search_engine), "search_engine_mpfc_old").apply();
				break;
		}

		// No result Intent is attached; the caller receives only RESULT_OK.
		setResult(RESULT_OK, null);
		finish();
	}
}
