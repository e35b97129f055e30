/*
 * Feeds the rating list: each row shows one sheet's caption and version from the Vector that
 * RateActivity fills. Both items and activity must be set before the list asks for rows.
 */
package com.altevo.navigator.rate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altevo.navigator_pro_truck.R;

import java.util.Vector;

public class RateAdapter extends BaseAdapter 
{
	/**
	 * Info about sheet to show.
	 */
	public static class Item 
	{
		public String sheetId;
		public String version;
		public String caption;
	}

	public Vector items;
	public RateActivity activity;
	
	/**
	 * View holder design pattern.
	 */
	public class ViewHolder 
	{
		public TextView name;
		public TextView versionView;
	}

	@Override
	public int getCount() 
	{
		return items.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View v = convertView;
		ViewHolder holder;
		// A row is inflated only when no recycled view is given; the holder cached in the tag
		// spares repeated findViewById calls on reuse.
		if (v == null) 
		{
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.lv_rate, null);
			holder = new ViewHolder();
			holder.name = (TextView)v.findViewById(R.id.name);
			holder.versionView = (TextView)v.findViewById(R.id.version);

			v.setTag(holder);
		}
		else
			holder = (ViewHolder)v.getTag();
		
		// Both texts are set on every call because a recycled row still shows its previous item.
		Item item = (Item)items.get(position);
		holder.name.setText(item.caption);
		holder.versionView.setText(item.version);
		
		return v;
	}

}
