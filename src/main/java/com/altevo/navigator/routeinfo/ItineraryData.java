/*
 * Holds one route step: the manoeuvre code array, road name, from and to positions, length, and
 * the allowed and exit flags. It also builds the texts the itinerary list shows for that step.
 */
package com.altevo.navigator.routeinfo;

import android.content.Context;

import com.altevo.navigator.Core;
import com.altevo.navigator.Manoeuvres;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator_pro_truck.R;

// Itinerary item shown in the route info list.
public class ItineraryData
{
	// [0] manoeuvre type, [1] manoeuvre subtype, [2] subtype detail, [6] distance from the start of the route
	public int[] info;
	public final String roadName;
	public final boolean isExit;
	public final int fromPos, toPos, lengthM;
	public final boolean isAllowed;
	
	public ItineraryData(int[] info, String roadName, int fromPos, int toPos, int lengthM, boolean allowed, boolean isExit)
	{
		this.info = info;
		this.roadName = roadName;
		this.fromPos = fromPos;
		this.toPos = toPos;
		this.lengthM = lengthM;
		this.isAllowed = allowed;
		this.isExit = isExit;
	}
	
	/**
	 * Reached-destination items (type 1, subtype 2) get the it_dest text. Any other item shows the
	 * gap to the next route item; for example, info[6] of 1200 there and 450 here gives 750.
	 */
	public String getContinueText(Context context, int position)
	{
		String s;
		if (info[0] == 1 && info[1] == 2)
			s = context.getString(R.string.it_dest); // destination is reached
		else
		{
			int dist = RtgNav.getInstance().getRouteItem(position + 1).info[6] - info[6];
			s = context.getString(R.string.it_continue) + " " + Core.formatDistance(dist, 1, 0, 3);
		}
		return s;
	}

	public String getDescription(Context context, boolean useHtml)
	{
		String s;
		if (isExit)
		    s = context.getString(R.string.text_take_exit) + " " + roadName;
		else
		{
			s = context.getString(Manoeuvres.getManoeuvreText(info));
			// roadName must not be null; an empty name leaves just the manoeuvre text.
			if (roadName.length() > 0)
			{
				s = s.concat(" " + context.getString(R.string.it_onto) + " ");
				if (useHtml)
					s = s.concat("<b>" + roadName + "</b>");
				else
					s = s.concat(roadName);
			}
		}
		
		return s;
	}
	
	@Override
	public boolean equals(Object o)
	{
		// Equality uses only fromPos, toPos and lengthM; info, roadName and the flags are ignored.
		if (o instanceof ItineraryData)
		{
			ItineraryData itd = (ItineraryData)o;
			if ((itd.fromPos == this.fromPos) && (itd.toPos == this.toPos) && (itd.lengthM == this.lengthM))
				return true;
		}
		
		return false;
	}
}
