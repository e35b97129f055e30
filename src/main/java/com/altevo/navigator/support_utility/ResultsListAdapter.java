/*
 * Shows each result row as a name and a status text taken from a (label, ActionResultWithText)
 * pair. The status is green for SUCCESS and red for FAILED or PARTIAL_SUCCESS, while SKIPPED keeps
 * the layout's own color. SupportActivity fills the adapter in showResults and gives it to the
 * results ListView.
 */
package com.altevo.navigator.support_utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.altevo.navigator_pro_truck.R;

class ResultsListAdapter extends ArrayAdapter<Pair<String, SupportActivity.ActionResultWithText>> {
	public ResultsListAdapter(Context context, int i)
	{
		super(context , i);
	}

	@SuppressLint("NewApi")
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		Pair item = (Pair)getItem(position);
		// A fresh row is inflated on every call and convertView is never reused, so a color set
		// for an earlier item cannot carry over to this row.
		View row = ((LayoutInflater)getContext().getSystemService("layout_inflater")).inflate(R.layout.support_result_listview_item, null, true);
		TextView nameView = (TextView)row.findViewById(R.id.result_category);
		TextView valueView = (TextView)row.findViewById(R.id.result_status);
		nameView.setText((CharSequence)item.first);
		valueView.setText((CharSequence)((SupportActivity.ActionResultWithText)item.second).text);
		if(((SupportActivity.ActionResultWithText)item.second).result == SupportActivity.ActionResult.SUCCESS)
			valueView.setTextColor(Color.rgb(0, 200, 0));
		else
		if(((SupportActivity.ActionResultWithText)item.second).result == SupportActivity.ActionResult.FAILED || ((SupportActivity.ActionResultWithText)item.second).result == SupportActivity.ActionResult.PARTIAL_SUCCESS)
			valueView.setTextColor(Color.rgb(200, 0, 0));
		return row;
	}
}
