/*
 * Lists recently updated OSM map sheets so the user can rate one. onCreate scans the maps
 * directory for .def files and reads each sheet's caption, id and version through
 * Core.readFileValue. It keeps the qualifying sheets in a Vector shared with RateAdapter and
 * installs that adapter. A tap on a row looks up the same Vector by position and opens a RateDlg
 * for that sheet's id and version.
 */
package com.altevo.navigator.rate;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.altevo.navigator.Core;
import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator_pro_truck.R;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * Activity that displays list of sheets.
 * Opens the rating dialog by click on a sheet.
 */
public class RateActivity extends ListActivity
{
	public RateAdapter adapter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// The theme is set before super.onCreate and setContentView so the inflated layout picks
		// up its styles.
		setTheme(MpfcActivity.getThemeStyle(this));
        MpfcActivity.applyTheme(this, getTheme());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rate);
		
		NavigatorApplication app = (NavigatorApplication)this.getApplication();

		RateAdapter rateAdapter = new RateAdapter();
		rateAdapter.items = null;
		rateAdapter.activity = null;

		// The adapter holds this same Vector, so items added below appear in the list.
		Vector items = new Vector();
		rateAdapter.items = items;
		rateAdapter.activity = this;
		items.clear();
		
		DateFormat df = new SimpleDateFormat("yyyyMMdd");
		long now = new Date().getTime();
		
		FilenameFilter filter = new FilenameFilter() 
		{
		    public boolean accept(File dir, String name) 
		    {
		       return name.endsWith(".def");
		    }
		};
		for (File f : app.getInstallation().getMapsDirectory().listFiles(filter))
		{
			// Any exception for one file, such as a version that fails to parse or a substring on
			// an empty version, is printed and only that file is skipped. The age limit
			// 7*24*3600*1000 is 604,800,000 ms, which still fits in an int.
			try
			{
				RateAdapter.Item item = new RateAdapter.Item();
				item.caption = Core.readFileValue(f.getAbsolutePath(), "sheet_caption");
				item.sheetId = Core.readFileValue(f.getAbsolutePath(), "sheet_id");
				item.version = Core.readFileValue(f.getAbsolutePath(), "version");
				
				// Only OSM sheets whose version date (without the last character) is less than a week old.
				if (item.sheetId.contains("_osm") && (now - df.parse(item.version.substring(0, item.version.length() - 1)).getTime() < 7*24*3600*1000))
					items.add(item);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		adapter = rateAdapter;
		setListAdapter(rateAdapter);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) 
	{
		// Position indexes the adapter's Vector directly; the dialog's ratingBar and comment are
		// bound later, in its onCreate.
		RateAdapter.Item item = (RateAdapter.Item)adapter.items.get(position);
		NavigatorApplication app = (NavigatorApplication)this.getApplication();
		RateDlg dlg = new RateDlg(this, 0);
		dlg.comment = null;
		dlg.ratingBar = null;
		dlg.sheetId = item.sheetId;
		dlg.version = item.version;
		dlg.app = app;
		dlg.show();
	}
}
