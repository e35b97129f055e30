/*
 * Backs the link editor's list with one row per LinkItem and writes each user change straight into
 * the shared linkParams object, so the owning dialog only has to submit that object when it
 * confirms. getView picks a layout for each item type, fills it from linkParams and attaches
 * listeners. The seek-bar listeners, the switch listeners and the number input box all change
 * linkParams, then either patch the row in place or call notifyDataSetChanged to rebuild it. The
 * disabled flag turns off every row except position 0 and is flipped by the DISABLE row through
 * onNumberItemClicked. context, linkParams and items must be set before rows are created or shown,
 * because LinkItem construction and getView read them.
 */
package com.altevo.navigator.linkeditor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.ColorUtils;

import com.altevo.navigator.Core;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.vehiclesmanager.ValuesWithUnitsInputBox;
import com.altevo.navigator.vehiclesmanager.VehiclesProfile.TruckParameterType;
import com.altevo.navigator_pro_truck.R;

import java.util.Vector;

/** The ListView adapter used to display restriction parameters on a link description */
public class LinkParamsAdapter extends BaseAdapter
{
    /**
     * Row kinds. getItemViewType folds them into four recycling types, and FRC, RTGID, BLOCK and
     * NONE fall through to BaseAdapter's type 0, which they share with the speed rows that inflate
     * the same lv_speed_item layout.
     */
    public enum ItemType { NONE, FRC, RTGID, BLOCK, SPEEDLIMIT, AVERAGESPEED, NUMBER, HAZMAT, NOTRUCKS,DISABLE }

	/**
	 * Rows in display order. When it is null, getCount reports 0.
	 */
	public Vector<LinkItem> items;	

    /** Item for link restriction parameter list */
	public class LinkItem
    {
		public ItemType type = ItemType.NONE;
		 /**
		  * Holds the value a NUMBER row had when its switch was last turned off, so turning it
		  * back on restores that value instead of opening the input box; 0 means nothing is saved.
		  */
		 public double savedValue = 0;
		public String caption = "";		
		/**
		 * Selects which LinkParams field a NUMBER row edits; the other row kinds are built with
		 * NONE.
		 */
		public final TruckParameterType paramType;
		
		/**
		 * Resolves the caption at once from the enclosing adapter's context, so context must be
		 * assigned before any item is created.
		 */
		public LinkItem(ItemType itemType, int captionID,TruckParameterType param)
		{
			caption = context.getString(captionID);
			type = itemType;
			paramType=param;
		}
	}	

    /**
     * Mutable parameter object shared with the dialog. Listeners write into it directly, so edits
     * reach any holder of the same reference without a separate save step.
     */
    public LinkParams linkParams;
	public String linkName;
	public Context context;
	public static final  int defaultViewType=0;
    /**
     * When true, every row except position 0 is reported as not enabled and its control is
     * rendered disabled; the DISABLE row toggles it.
     */
    public boolean disabled;

    /**
     * Maps a truck parameter to its LinkParams field by enum ordinal, so ordinals 0 to 4 must stay
     * aligned with grossWeight, weightPerAxle, width, length and height in that order; any other
     * ordinal yields 0.
     */
    public double getParamValue(TruckParameterType paramType)
    {

        LinkParams params = linkParams;
        // cases are TruckParameterType ordinals
        switch(paramType.ordinal())
        {
            case 0:
                return params.grossWeight;
            case 1:
                return params.weightPerAxle;
            case 2:
                return params.width;
            case 3:
                return params.length;
            case 4:
                return params.height;

        }
        return 0;
    }

    /**
     * Mirror of getParamValue using the same ordinal mapping; an ordinal outside 0 to 4 is ignored
     * and nothing is written.
     */
    public void setParamValue(TruckParameterType paramType, double value)
    {

        LinkParams params = linkParams;
        // cases are TruckParameterType ordinals
        switch(paramType.ordinal())
        {
            case 0:
                params.grossWeight=value;
                break;
            case 1:
                params.weightPerAxle=value;
                break;
            case 2:
                params.width=value;
                break;
            case 3:
                params.length=value;
                break;
            case 4:
                params.height=value;
                break;

        }
    }
	/**
	 * Copies the slider position into speedLimit while the user drags and updates the sibling
	 * value label in place, so no list rebuild happens mid-drag. Progress 0 shows the off text;
	 * for example, progress 80 is shown through Core.formatValue(80, 3, 1, 1).
	 */
	public class SpeedLimitListener implements SeekBar.OnSeekBarChangeListener
	{
		public void onStartTrackingTouch(SeekBar seekBar)
		{
		
		}

		public void onStopTrackingTouch(SeekBar seekBar)
		{
			
		}

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			LinkParams params = linkParams;

			// The setProgress calls made in getView arrive with fromUser false, so rebinding a row
			// never writes back into linkParams.
			if(fromUser)
			{
			
				params.speedLimit = progress;
				// The label is looked up through the seek bar's parent, so the layout must keep
				// the value view in the same container as the bar.
				View parent = (View)seekBar.getParent();
				if(parent == null)
					return;
					
				TextView tv = (TextView)parent.findViewById(R.id.value);
				if(tv == null)
					return;
				
				if(params.speedLimit == 0)
				{
					tv.setText(R.string.link_params_off);
				}
				else
				{
					tv.setText(Core.formatValue(params.speedLimit, 3, 1, 1));
				}
			}

		}
	}

    /**
     * Same flow as SpeedLimitListener, but it writes averageSpeed.
     */
    public class AverageSpeedListener implements SeekBar.OnSeekBarChangeListener
    {
        public void onStartTrackingTouch(SeekBar seekBar)
        {

            
        }

        public void onStopTrackingTouch(SeekBar seekBar)
        {

        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            LinkParams params = linkParams;

            if(fromUser)
            {

                params.averageSpeed = progress;
                View parent = (View)seekBar.getParent();
                if(parent == null)
                    return;

                TextView tv = (TextView)parent.findViewById(R.id.value);
                if(tv == null)
                    return;

                if(params.averageSpeed == 0)
                {
                    tv.setText(R.string.link_params_off);
                }
                else
                {
                    tv.setText(Core.formatValue(params.averageSpeed, 3, 1, 1));
                }
            }

        }
    }

	public boolean areAllItemsEnabled()
	{
		return !disabled;
	}
		
	/**
	 * Position 0 stays clickable while disabled, so the row placed first, DISABLE in the editor's
	 * list, can still re-enable the link.
	 */
	public boolean isEnabled (int position)
	{
		return !disabled ||  position == 0;
	}

	public int getCount()
	{
		if(items != null)
			return items.size();
		else
			return 0;
	}

	public Object getItem(int position)
	{
		if(items != null)
			return items.get(position);
		
		return null;
	}

	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Types are 0 for speed and info rows, 1 for NUMBER, 2 for the right-aligned switch rows and 3
	 * for DISABLE. ListView only hands back a convertView of the same type, which lets each
	 * getView case assume its own layout.
	 */
	public int getViewTypeCount()
	{
		return 4;
	}
	
	public int getItemViewType(int position)
	{
		LinkItem item = (LinkItem)getItem(position);
		
		switch(item.type)
		{
            case NUMBER:
                return 1;
            case DISABLE:
                return 3;
			case HAZMAT:
			case NOTRUCKS:
			     return 2;
			case SPEEDLIMIT:
			case AVERAGESPEED:
                return defaultViewType;
		}		
	
		return super.getItemViewType(position);		
	}

	public boolean hasStableIds()
	{
		return true;
	}

    /**
     * Renders a NUMBER row in which 0 means no restriction: switch off, transparent background and
     * hidden value. Any non-zero value turns the switch on, tints the row with the theme accent at
     * alpha 35 out of 255 and shows the value. Ordinals 0 and 1 print the raw double with a t
     * suffix, so 7.5 shows as 7.5t, while ordinals 2 to 4 and 5 go through Core.formatValue with
     * different arguments.
     */
    public void updateNumberRow(TextView textCaption, TextView tv, SwitchCompat cb, double val, TruckParameterType paramType)
    {
        // The row container is taken as the caption's parent, so caption, value and switch must
        // share it.
        View parent = (View)textCaption.getParent();

        if(val == 0)
        {
            cb.setChecked(false);
            parent.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            tv.setVisibility(View.GONE);
        }
        else
        {
            parent.setBackgroundColor(ColorUtils.setAlphaComponent(MapActivity.instance.resolveThemeAttribute(R.attr.colorAccent), 35));
            cb.setChecked(true);

            tv.setVisibility(View.VISIBLE);
            // cases are TruckParameterType ordinals
            switch(paramType.ordinal())
            {
                case 0:
                case 1:
                    tv.setText(val + "t");
                    break;
                case 2:
                case 3:
                case 4:
                    tv.setText(Core.formatValue(val, 9, 1, 1));
                    break;
                case 5:
                    tv.setText(Core.formatValue(val, 3, 1, 1));
                    break;
            }

        }

    }

    /**
     * Handles a tap on a row. A NUMBER row opens a ValuesWithUnitsInputBox seeded with the current
     * value, and its ok callback parses the text, stores it and rebuilds the list. The DISABLE row
     * flips disabled and rebuilds. Other row types do nothing here.
     */
    public void onNumberItemClicked(int position)
    {
        LinkItem item = (LinkItem)getItem(position);

        if(item.type == ItemType.NUMBER)
        {
            // NUMBER edits are ignored while the link is disabled; only the DISABLE toggle still
            // works then.
            if(disabled)
                return;

            ValuesWithUnitsInputBox inputBox = new ValuesWithUnitsInputBox(-1, context, new ValuesWithUnitsInputBox.TruckProfileListener() {

                    public void ok(String parameterValue,TruckParameterType type) {

                        // Text that does not parse leaves v at 0, which stores "no restriction"
                        // for that field.
                        double v = 0;
                        try
                        {
                            v = Double.parseDouble(parameterValue);
                        }
                        catch(NumberFormatException ex)
                        {

                        }
                        // Writes the field for the type the callback reports; the rebuild then
                        // re-renders the row through updateNumberRow.
                        setParamValue(type, v);
                        notifyDataSetChanged();
                    }

                    public void cancel()
                    {

                    }

                });
            inputBox.showInputDialog(item.caption, item.paramType,getParamValue(item.paramType));
        }
        else if(item.type == ItemType.DISABLE)
        {
            disabled = !disabled;
            notifyDataSetChanged();
        }
    }
	

    /**
     * Listener for the switch on a NUMBER row. Turning it off saves the current value in
     * savedValue, zeroes the field and restyles the row in place. Turning it on restores
     * savedValue if there is one, otherwise it opens the input box so a value is entered. For
     * example, a height of 4.0 switched off stores 4.0 and sets height to 0; switching it on again
     * restores 4.0.
     */
    public class NumberItemChangeListener implements View.OnClickListener
    {
        public final int position;
        public NumberItemChangeListener(int pos){position = pos;};
        public final void onClick(final View cb)
        {
            // Reads the state after the click has already toggled the switch.
            boolean checked = ((SwitchCompat)cb).isChecked();
            View parent = (View)cb.getParent();
            if(parent == null)
                return;

            TextView tv = (TextView)parent.findViewById(R.id.value);
            TextView textCaption = (TextView)parent.findViewById(R.id.caption);
            if(tv == null||textCaption==null)
                return;

            LinkParamsAdapter adapter = LinkParamsAdapter.this;
            LinkItem item = (LinkItem)adapter.getItem(position);

            if(!checked)
            {
                item.savedValue=adapter.getParamValue(item.paramType);

                // Zero is the no-restriction value that updateNumberRow treats as off.
                adapter.setParamValue(item.paramType, 0);
                parent.setBackgroundColor(adapter.context.getResources().getColor(android.R.color.transparent));
                tv.setVisibility(View.GONE);
            }
            else if(item.savedValue != 0)
            {
                // The restore goes through notifyDataSetChanged so updateNumberRow reapplies the
                // tint and the value text.
                adapter.setParamValue(item.paramType, item.savedValue);
                adapter.notifyDataSetChanged();
            }
            else
                adapter.onNumberItemClicked(position);
        }
    }

    /**
     * Inflates a layout only when no convertView is given, then binds it from the current
     * linkParams. Because values are reread on every bind, notifyDataSetChanged is enough to
     * refresh after any edit. Listeners are set again on each bind, so a recycled row does not
     * keep the previous position's handler.
     */
    public View getView(final int position, View view, final ViewGroup parent)
    {
        LinkParams params = linkParams;
        LinkItem item = items.get(position);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView textCaption = null;

        switch(item.type)
        {
            case HAZMAT:
            {

                if(view == null)
                    view = inflater.inflate(R.layout.lv_checked_item_right, null);

                SwitchCompat cb = (SwitchCompat)view.findViewById(R.id.check);
                cb.setVisibility(View.VISIBLE);

                cb.setChecked(params.hazmat);
                // A click listener is used rather than a checked-change listener, so setChecked
                // during binding never writes back; only user taps update hazmat.
                cb.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        linkParams.hazmat = ((SwitchCompat)v).isChecked();
                    }
                });
                cb.setEnabled(!disabled);

                break;
            }

            case DISABLE:
            {
                if(view == null)
                    view = inflater.inflate(R.layout.lv_checked_item, null);

                CheckBox cb = (CheckBox)view.findViewById(R.id.check);
                // The checkbox is hidden, so the row acts as a plain action that
                // onNumberItemClicked handles.
                cb.setVisibility(View.GONE);

                textCaption = (TextView)view.findViewById(R.id.caption);

                if (disabled)
                {
                    textCaption.setText(R.string.link_params_enable_link);
                    textCaption.setCompoundDrawablesWithIntrinsicBounds(null,null,context.getResources().getDrawable(R.drawable.ic_lv_linkeditor_allow_link),null);
                }
                else
                {
                    textCaption.setText(R.string.link_params_disable_link);
                    textCaption.setCompoundDrawablesWithIntrinsicBounds(null,null,context.getResources().getDrawable(R.drawable.ic_lv_linkeditor_disallow_link),null);

                }
                // Returns early so the shared caption code after the switch does not replace the
                // enable or disable text and icon chosen from the disabled flag.
                return view;


            }

            case NUMBER:
            {

                if(view == null)
                    view = inflater.inflate(R.layout.lv_checked_number,null);

                TextView tv = (TextView)view.findViewById(R.id.value);
                SwitchCompat cb = (SwitchCompat)view.findViewById(R.id.check);
                cb.setVisibility(View.VISIBLE);

                textCaption = (TextView)view.findViewById(R.id.caption);

                // cases are TruckParameterType ordinals
                switch(item.paramType.ordinal())
                {
                    case 0:
                        updateNumberRow(textCaption,  tv, cb, params.grossWeight,item.paramType);
                        break;
                    case 1:
                        updateNumberRow(textCaption,  tv, cb, params.weightPerAxle, item.paramType);
                        break;
                    case 2:
                        updateNumberRow(textCaption,  tv, cb, params.width, item.paramType);
                        break;
                    case 3:
                        updateNumberRow(textCaption,  tv, cb, params.length, item.paramType);
                        break;
                    case 4:
                        updateNumberRow(textCaption,  tv, cb, params.height, item.paramType);
                        break;
                }
                // The listener captures this row's position, which is why it is recreated on every
                // bind.
                cb.setOnClickListener(new NumberItemChangeListener(position));
                cb.setEnabled(!disabled);


                break;
            }
            case NOTRUCKS:
            {
                if(view == null)
                    view = inflater.inflate(R.layout.lv_checked_item_right, null);

                SwitchCompat cb = (SwitchCompat)view.findViewById(R.id.check);
                cb.setVisibility(View.VISIBLE);

                cb.setChecked(params.noTrucks);
                cb.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        linkParams.noTrucks = ((SwitchCompat)v).isChecked();
                    }
                });
                cb.setEnabled(!disabled);

                break;
            }
            case BLOCK:
            {
                if(view == null)
                    view = inflater.inflate(R.layout.lv_speed_item, null);

                SeekBar sb = (SeekBar)view.findViewById(R.id.seek_bar);
                // Info rows such as BLOCK, RTGID and FRC reuse the speed layout with the bar
                // hidden. The caption set in each of these cases is then replaced by item.caption
                // after the switch.
                sb.setVisibility(View.GONE);

                textCaption = (TextView)view.findViewById(R.id.caption);
                textCaption.setText(R.string.link_params_block);
                TextView textValue = (TextView)view.findViewById(R.id.value);
                textValue.setText(Boolean.toString(params.blocked));

                break;
            }
            case RTGID:
            {
                if(view == null)
                    view = inflater.inflate(R.layout.lv_speed_item, null);

                SeekBar sb = (SeekBar)view.findViewById(R.id.seek_bar);
                sb.setVisibility(View.GONE);

                textCaption = (TextView)view.findViewById(R.id.caption);
                textCaption.setText(R.string.link_params_rtgid);
                TextView textValue = (TextView)view.findViewById(R.id.value);
                textValue.setText(linkName);

                break;
            }
            case FRC:
            {
                if(view == null)
                    view = inflater.inflate(R.layout.lv_speed_item, null);

                SeekBar sb = (SeekBar)view.findViewById(R.id.seek_bar);
                sb.setVisibility(View.GONE);

                textCaption = (TextView)view.findViewById(R.id.caption);
                textCaption.setText(R.string.link_params_frc);
                TextView textValue = (TextView)view.findViewById(R.id.value);
                textValue.setText(Integer.toString(params.frc));
                break;
            }
            case AVERAGESPEED:
            {
                if(view == null)
                    view = inflater.inflate(R.layout.lv_speed_item, null);

                TextView tv = (TextView)view.findViewById(R.id.value);

                if(params.averageSpeed == 0)
                    tv.setText(R.string.link_params_off);
                else
                    tv.setText(Core.formatValue(params.averageSpeed, 3, 1, 1));

                SeekBar seekBar = (SeekBar)view.findViewById(R.id.seek_bar);
                // The slider spans 0 to 250, with 0 displayed as off. SeekBar clamps larger values
                // to 250.
                seekBar.setMax(250);
                seekBar.setProgress(params.averageSpeed);
                seekBar.setEnabled(!disabled);
                seekBar.setOnSeekBarChangeListener(new AverageSpeedListener());

                break;
            }

            case SPEEDLIMIT:
            {
                if(view == null)
                    view = inflater.inflate(R.layout.lv_speed_item, null);

                TextView tv = (TextView)view.findViewById(R.id.value);

                if(params.speedLimit == 0)
                    tv.setText(R.string.link_params_off);
                else
				{
                     
					tv.setText(Core.formatValue(params.speedLimit, 3, 1, 1));
				}
				
				SeekBar seekBar = (SeekBar)view.findViewById(R.id.seek_bar);
                seekBar.setMax(250);
                seekBar.setProgress(params.speedLimit);
			
                 // The listener is replaced on every bind, and the bar is disabled when the link
                 // is disabled.
                 seekBar.setOnSeekBarChangeListener(new SpeedLimitListener());
				 seekBar.setEnabled(!disabled);
                break;

            }
        }
        // Rows that did not fetch the caption view get it here. Every row except DISABLE then
        // shows item.caption and loses any compound drawable left over from earlier binding.
        if(textCaption == null)
            textCaption = (TextView)view.findViewById(R.id.caption);
        textCaption.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
        textCaption.setText(item.caption);


        return view;
    }
}
