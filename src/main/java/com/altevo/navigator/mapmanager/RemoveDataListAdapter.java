/*
 * Shows regions in a flat list with one checkbox per row, where a checked box means the region is
 * marked for removal. Each row uses the same child layout as the download rows, with the
 * sub-regions button and the description hidden. A RemoveCheckedChangeListener bound to the row
 * position reacts to box changes. setAllChecked sets or clears the removal mark on every item and
 * then redraws the list.
 */
package com.altevo.navigator.mapmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.altevo.navigator.mapmanager.region.RegionAction;
import com.altevo.navigator.utils.Format;
import com.altevo.navigator_pro_truck.R;

import java.util.List;

/**
 * Adapter class for regions to be removed.
 */

public class RemoveDataListAdapter extends ArrayAdapter<RegionAction>
{
	public RemoveDataListAdapter(Context context, int resource, List<RegionAction> objects)
	{
		super(context, resource, objects);
	}
	
	/**
	 * Selects or unselects all list items.
	 */
	public final void setAllChecked(boolean checked)
	{
		//check / uncheck every item...
		for (int position = 0; position < getCount(); ++position)
		{
			RegionAction item = getItem(position);
			
			RegionAction.ActionType action = RegionAction.ActionType.ACTION_REMOVE;
			if (checked)
				item.setAction(action, true);
			else
				item.clearAction(action);
		}
		
		//...and tell the ListView to update its display
		notifyDataSetChanged();
	}
	
	/**
	 * See <code>ArrayAdapter.getView()</code> method documentation.
	 */
	@Override
	public final View getView(final int position, View convertView, ViewGroup parent)
	{
		RegionAction item = getItem(position);
		
		//get view from xml layout
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call and convertView is ignored, so nothing from a
		// recycled row carries over.
		convertView = inflater.inflate(R.layout.downloader_regions_child, parent, false);
		
		CheckBox checkSelect = convertView.findViewById(R.id.childCheck);
		TextView info = convertView.findViewById(R.id.childCapacity);
		Button regionsButton = convertView.findViewById(R.id.childRegionsButton);
		TextView textDescription = convertView.findViewById(R.id.childInfo);
		
		//setup the controls with actual values
		checkSelect.setText(item.name);
		checkSelect.setChecked(item.isMarkedForRemoval());
		info.setText(Format.formatSize(false, item.size));
		
		// The views are hidden only when both exist in the inflated layout.
		if ((regionsButton != null) && (textDescription != null))
		{
			regionsButton.setVisibility(View.GONE);
			textDescription.setVisibility(View.GONE);
		}
	
		// The listener is attached after setChecked, so filling in the saved state does not fire
		// it.
		checkSelect.setOnCheckedChangeListener(new RemoveCheckedChangeListener(this, position));
		
		return convertView;
	}
}
