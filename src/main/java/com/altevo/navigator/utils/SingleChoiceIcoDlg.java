/*
 * Shows a titled dialog with a grid of labelled, tinted icons, and reports the position of the
 * tapped cell through a one-method callback. The constructor builds the grid and its adapter from
 * a Vector of TextAndIcon entries and a preselected position. onCreate then adds the title, a
 * Cancel button that only dismisses, and the grid. It also wires item taps to the callback,
 * followed by dismissal. The adapter reads theme colors through MapActivity.instance, so that
 * activity must exist while cells are drawn.
 */
package com.altevo.navigator.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.ColorUtils;

import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator_pro_truck.R;

import java.util.Vector;

public class SingleChoiceIcoDlg extends AlertDialog
{
	/**
	 * Receives the grid position of the tapped cell; nothing calls it when the dialog is closed
	 * with Cancel or in any other way.
	 */
	public interface onButtonPressed
	{
		void onItemChosen(int index);
	}
	public final GridView gridView;
	public final Context context;
	public final String title;
	public final onButtonPressed listener;

	/**
	 * One grid cell's entry; an iconResId of -1 means the cell shows no icon.
	 */
	public static class TextAndIcon
	{
		public TextAndIcon(String text, @DrawableRes int iconResId)
		{
			this.text = text;
			this.iconResId = iconResId;
		}

		public final String text;
		public final int iconResId;
	}
	public class SingleChoiceIcoAdapter extends BaseAdapter
	{
		/**
		 * A raw Vector whose elements must all be TextAndIcon, because getView casts each one.
		 */
		public Vector items;
		public Context context;
		/**
		 * The position drawn with the accent background; it only colors a cell and does not change
		 * when another cell is tapped.
		 */
		public int selectedIndex;
		public class ViewHolder
		{
			public TextView text;
			public ImageView icon;
			public ConstraintLayout layout;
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
			ViewHolder holder;
			// New cells inflate the item layout and cache their views in a tag; recycled cells
			// reuse that cached holder.
			if (convertView == null)
			{
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.lv_single_choice_image_item, null);
				holder = new ViewHolder();

				holder.text = convertView.findViewById(android.R.id.text1);
				holder.icon = convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}

			TextAndIcon item = (TextAndIcon)items.get(position);

			holder.text.setText(item.text);
			// The background container is looked up on every bind instead of being cached with the
			// other views.
			holder.layout = convertView.findViewById(R.id.parent);
			if (selectedIndex == position)
			{
				// An alpha of 35 out of 255 gives the accent about 14 percent opacity behind the
				// chosen cell.
				@ColorInt int color = ColorUtils.setAlphaComponent(MapActivity.instance.resolveThemeAttribute(R.attr.colorAccent), 35);

				holder.layout.setBackgroundColor(color);
			}
			else
			{
				// Cells that are not selected must be reset to transparent, or a recycled cell
				// would keep the highlight of an earlier position.
				holder.layout.setBackgroundColor(context.getColor(android.R.color.transparent));
			}

			if (item.iconResId == -1)
			{
				holder.icon.setImageResource(android.R.color.transparent);
			}
			else
			{
				try
				{
					// Size the drawable to the image view and tint it with the theme's foreground color
					Drawable drawable = context.getResources().getDrawable(item.iconResId);
					drawable.setBounds(0, 0, holder.icon.getWidth(), holder.icon.getHeight());
					holder.icon.setImageDrawable(drawable);

					TypedValue value = new TypedValue();
					MapActivity.instance.getTheme().resolveAttribute(R.attr.foreground, value, true);
					// SRC_IN keeps only the icon's shape and paints it in the resolved foreground
					// color.
					holder.icon.setColorFilter(value.data, PorterDuff.Mode.SRC_IN);
				}
				catch(Resources.NotFoundException e)
				{
					e.printStackTrace();
				}
			}

			return convertView;
		}
	}

	public SingleChoiceIcoDlg(Context context, String title, Vector items, int selectedIndex, onButtonPressed listener)
	{
		super(context);
		this.context = context;
		this.title = title;
		this.listener = listener;

		this.gridView = new GridView(context);

		SingleChoiceIcoAdapter adapter = new SingleChoiceIcoAdapter();
		adapter.items = items;
		adapter.context = context;
		adapter.selectedIndex = selectedIndex;

		gridView.setAdapter(adapter);
		gridView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		// setSelection moves the grid to the preselected position; the highlight itself comes from
		// the adapter's selectedIndex.
		gridView.setSelection(selectedIndex);

		// -1 is GridView.AUTO_FIT: the grid fits as many 120 dp columns as the width allows and
		// stretches them to fill the rest.
		gridView.setNumColumns(-1);
		gridView.setColumnWidth((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, context.getResources().getDisplayMetrics()));
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setTitle(title);
		setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dlg, int which)
			{
				dlg.dismiss();
			}
		});

		// The view and buttons must be set before super.onCreate, which installs the dialog's
		// content from them.
		setView(gridView);

		super.onCreate(savedInstanceState);

		// A tap reports the position first and then dismisses the dialog.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int index, long l)
			{
				SingleChoiceIcoDlg.this.listener.onItemChosen(index);
				SingleChoiceIcoDlg.this.dismiss();
			}
		});
    }
}
