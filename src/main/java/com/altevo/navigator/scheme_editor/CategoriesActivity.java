/*
 * Shows every model of every category in the shared DataHolder as one flat list, titled with the
 * selected scheme's translated name. A tap stores the scheme and the tapped model on the holder,
 * then starts EditActivity. Every resume saves the holder.
 */
package com.altevo.navigator.scheme_editor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator.scheme_editor.io.Category;
import com.altevo.navigator.scheme_editor.io.DataHolder;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;

/**
 * The map objects of the selected scheme, by category. A tap edits the object in EditActivity;
 * coming back stores the scheme.
 */
public class CategoriesActivity extends MpfcActivity
{
	public DataHolder holder;
	/**
	 * Filled in step with the labels, so list position i is always models.get(i); the click
	 * handler relies on this.
	 */
	public final ArrayList<Category.Model> models = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setTheme(MpfcActivity.getThemeStyle(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scheme_list);

		holder = DataHolder.instance;
		// Without a ready holder and a selected scheme there is nothing to list, so the activity
		// finishes before any view is touched.
		if (holder == null || !holder.ready || holder.selectedScheme == null)
		{
			finish();
			return;
		}
		setTitle(holder.localization.translate(holder.selectedScheme.name));

		ArrayList<String> labels = new ArrayList<>();
		for (Category c : holder.categories)
			for (Category.Model m : c.models)
			{
				models.add(m);
				// A label is "category – model", both translated, e.g. "Roads – Motorway".
				labels.add(holder.localization.translate(c.name) + " – " + holder.localization.translate(m.name));
			}

		ListView list = findViewById(R.id.list);
		findViewById(R.id.progressBar).setVisibility(View.GONE);
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The chosen scheme and model are passed through the shared holder; the intent
				// carries no extras.
				holder.scheme = holder.selectedScheme;
				holder.model = models.get(position);
				startActivity(new Intent(CategoriesActivity.this, EditActivity.class));
			}
		});
		MpfcActivity.setupToolbar(findViewById(R.id.my_toolbar), list, false, null, getResources());
	}

	@Override
	public void onResume()
	{
		// onResume also runs right after onCreate, so the holder is saved then too. The null check
		// covers an onCreate that finished early with no holder.
		super.onResume();
		// Back from the editor: the edits are kept in album.style.
		if (holder != null && holder.ready)
			holder.save();
	}
}
