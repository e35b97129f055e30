/*
 * Lists the colour schemes held by a shared DataHolder and opens a per-scheme action menu when a
 * row is clicked. If no DataHolder.instance exists, it creates a holder, registers itself as that
 * holder's parsing listener and starts parsing. Progress and the list are then updated from the
 * callbacks, which post their view work to the UI thread. Otherwise it reuses the existing holder
 * and fills the list immediately. On destroy it unregisters only if it is still the holder's
 * listener.
 */
package com.altevo.navigator.scheme_editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.altevo.navigator.Base;
import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.scheme_editor.io.DataHolder;
import com.altevo.navigator.scheme_editor.io.Scheme;
import com.altevo.navigator.scheme_editor.views.MapSampleView;
import com.altevo.navigator.scheme_editor.views.UsedColorsView;
import com.altevo.navigator_pro_truck.R;
import com.altevo.utils.log.LogCore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Activity for editing color schemes
 */
public class SchemeEditorActivity extends MpfcActivity implements DataHolder.SchemeParsingListener {
	/** List with schemes */
	public ListView list;

	/** Progress bar */
	public ProgressBar progress;

	/** Reference to holder */
	public DataHolder holder;

	/** Reference to this activity */
	public SchemeEditorActivity self;

	/** Called when the activity is first created. */
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		setTheme(MpfcActivity.getThemeStyle(this));

		super.onCreate(savedInstanceState);

		setContentView(R.layout.scheme_list);

		list = (ListView) findViewById(R.id.list);
		progress = (ProgressBar) findViewById(R.id.progressBar);

		// reference to this object
		self = this;

		// context menu for the selected scheme
		list.setOnItemClickListener(new SchemeEditorItemClickListener(this));

		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// Reusing an existing holder skips parsing, so already loaded schemes appear at once.
		holder = DataHolder.instance;
		if (holder == null)
		{
			// create the data holder
			holder = new DataHolder((NavigatorApplication) getApplication());
			// The listener is set before parseSchemes so the start and finish callbacks reach this
			// activity.
			holder.listener = this;
			// parse the schemes
			holder.parseSchemes();
		}
		else
		{
			holder.listener = this;
			list.setAdapter(new SchemeListAdapter(self, holder.getSchemes()));
		}

		holder.editorActive = true;

		MpfcActivity.setupToolbar(findViewById(R.id.my_toolbar), findViewById(R.id.list), false, null, getResources());
	}

	@Override
	protected void onDestroy()
	{
		// Clearing only when the listener is still this activity leaves a newer instance that has
		// already registered itself untouched.
		if (holder != null && holder.listener == this)
			holder.listener = null;
		super.onDestroy();
	}

	/**
	 * adapter for list items showing a scheme with its colors and sample
	 */
	public class SchemeListAdapter extends BaseAdapter
	{
		public final Context context;
		/**
		 * The adapter sorts its own list, so the caller's array keeps its order.
		 */
		public final ArrayList<Scheme> schemes = new ArrayList<Scheme>();

		public SchemeListAdapter(Context context, Scheme[] schemes)
		{
			this.context = context;

			// copy to appendable structure
			Collections.addAll(this.schemes, schemes);

			// sort by id
			Collections.sort(this.schemes, new Comparator<Scheme>()
			{
				@Override
				public final int compare(Scheme lhs, Scheme rhs)
				{
					// Ids are compared lexicographically and case-sensitively; for example
					// "default" < "default_olp" < "dk_nite_olp".
					if (lhs.id.compareTo(rhs.id) < 0)
						return -1;
					if (lhs.id.compareTo(rhs.id) > 0)
						return 1;
					return 0;
				}
			});
		}

		@Override
		public final int getCount()
		{
			return this.schemes.size();
		}

		@Override
		public final Object getItem(int position)
		{
			return this.schemes.get(position);
		}

		@Override
		public final long getItemId(int position)
		{
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent)
		{
			// get info about the scheme
			final Scheme scheme = this.schemes.get(position);

			// Preferences are read on every row bind, so a rebuilt adapter shows day or night
			// changes at once; unset keys fall back to "default_olp" and "dk_nite_olp".
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(parent.getContext());

			// retrieve the schemes from prefs
			String schemeDayName = prefs.getString(
					SchemeEditorActivity.this.getString(R.string.cfg_mpv_day_color_scheme), "default_olp");
			String schemeNightName = prefs.getString(
					SchemeEditorActivity.this.getString(R.string.cfg_mpv_night_color_scheme), "dk_nite_olp");

			// format label
			String type = "";
			// A scheme that is both the day and the night scheme gets both labels on two lines; a
			// scheme that is neither gets empty mode text.
			if (scheme.id.compareTo(schemeDayName) == 0) type += parent.getResources().getString(R.string.pref_day_map_color_scheme) + "\n";
			if (scheme.id.compareTo(schemeNightName) == 0) type += parent.getResources().getString(R.string.pref_night_map_color_scheme);

			ViewHolder holder;
			// A new row is inflated only when none is recycled; otherwise the tagged ViewHolder is
			// reused and all four views are refilled for this position.
			if (convertView == null)
			{
				LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.scheme_theme_item, null);

				holder =  new ViewHolder();

				holder.nameView  = (TextView) convertView.findViewById(R.id.name);
				holder.usedColorsView = (UsedColorsView) convertView.findViewById(R.id.used);
				holder.sampleView = (MapSampleView) convertView.findViewById(R.id.sample);
				holder.modeView = (TextView) convertView.findViewById(R.id.mode);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// SchemeEditorActivity.this.holder is the DataHolder, not the local ViewHolder of the
			// same name; the scheme name is shown through its localization.
			holder.nameView.setText(SchemeEditorActivity.this.holder.localization.translate(scheme.name));
			holder.usedColorsView.setScheme(scheme);
			holder.sampleView.setScheme(scheme);
			holder.modeView.setText(type);

			return convertView;
		}

		public class ViewHolder
		{
			public TextView nameView;
			public UsedColorsView usedColorsView;
			public MapSampleView sampleView;
			public TextView modeView;
		}
	}

	@Override public final synchronized void onSchemeReadingStart2()
	{
		if (Base.logLevel >= 2)
			LogCore.instance.info("SchemeEditorActivity::onSchemeReadingStart()");

		// The callback may arrive off the UI thread, so the progress bar change is posted to it.
		runOnUiThread(new Runnable() {
			public void run() {
				SchemeEditorActivity.this.progress.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * A read error only logs and closes the activity; the list is never filled.
	 */
	@Override public final void onSchemeReadingError2(final IOException e)
	{
		if (Base.logLevel >= 2)
			LogCore.instance.info("SchemeEditorActivity::onSchemeReadingError(" + e.toString() + ")");

		// close
		finish();
	}

	@Override public final synchronized void onSchemeReadingFinish2()
	{
		if (Base.logLevel >= 2)
			LogCore.instance.info("SchemeEditorActivity::onSchemeReadingFinish()");

		runOnUiThread(new Runnable() {
			public void run() {
				SchemeEditorActivity.this.progress.setVisibility(View.GONE);
				// done, now launch the adapter
				SchemeEditorActivity.this.list.setAdapter(new SchemeListAdapter(self, holder.getSchemes()));
			}
		});
	}
}
