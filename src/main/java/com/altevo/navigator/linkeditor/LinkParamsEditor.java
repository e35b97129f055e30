/*
 * Shows a dialog that lists and edits the restriction parameters of one map link picked by screen
 * position. loadLinkParams asks the native engine for the link under a point, stores it and its
 * parameters in the static selectedLink and selectedParams, and builds the adapter through
 * populateList. If the parameters are not usable yet, it posts a call to MapActivity's
 * linkParamsEditor_loadLinkParams one second later. OK writes the edited parameters back under
 * Base.nativeLock, applies any enable or disable toggle and resets the engine's description cache
 * lifetime. Both buttons turn GPS following back on. activity and rtgNav must be assigned before
 * onCreate or the load methods run.
 */
package com.altevo.navigator.linkeditor;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.altevo.navigator.Base;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.navigation.Link;
import com.altevo.navigator.vehiclesmanager.VehiclesProfile;
import com.altevo.navigator_pro_truck.R;
import com.altevo.utils.log.LogCore;

import java.util.Vector;

/** The dialog for displaying and editing link restriction parameters (e.g. speed limit) */
public class LinkParamsEditor extends AlertDialog {

    /**
     * Static so the selection outlives the dialog instance; onCreate repopulates from these fields
     * when state is restored.
     */
    public static LinkParams selectedParams = null;
	public static Link selectedLink = null;

	public ListView listView;
	public MapActivity activity;
    public RtgNav rtgNav;
	
	/**
	 * Set in populateList to whether the engine reports the link as disabled. OK compares it with
	 * the adapter's flag to detect a toggle.
	 */
	public boolean editable;
	
	public LinkParamsEditor(Context context, int themeResID)
	{
		super(context, themeResID);
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{       
		// Built from activity, so activity must be assigned before the dialog is created.
		listView = new ListView(activity);

		// add top padding to the list
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// Converts 25 dp of top padding to pixels; for example, density 2.0 gives 50 px.
		int offset = (int)(25.0f * metrics.density);
		
		listView.setPadding(0, offset, 0, 0);
		
		setTitle(activity.getResources().getString(R.string.link_params_caption));

        setIcon(R.drawable.ic_alert_setup);
        setButton(DialogInterface.BUTTON_POSITIVE, activity.getResources().getString(android.R.string.ok),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Negative speeds are the values loadLinkParams treats as "not available",
                        // so nothing is written and the dialog simply closes.
                        if(selectedParams.speedLimit < 0 || selectedParams.averageSpeed < 0)
                            return;

                        synchronized (Base.nativeLock)
                        {
                            rtgNav.jniSetLinkParamsRtgIds(selectedLink.mapId, selectedLink.linkId, selectedLink.subId,
                                    selectedParams);
                        }

                        // The DISABLE row's toggle takes effect here.
                        LinkParamsAdapter adapter = (LinkParamsAdapter)listView.getAdapter();
                        // Acts only when the toggle changed. For example, if the link was disabled
                        // at load (editable is true) and the adapter's flag is now false,
                        // enableLink is called.
                        if (adapter != null && adapter.disabled != editable)
                        {
                            if (adapter.disabled)
                                rtgNav.disableLink(selectedLink);
                            else
                                rtgNav.enableLink(selectedLink);
                        }

                        rtgNav.linkDescription_cache_lifetime = -1;
						// postInvalidate may be called off the UI thread, unlike the invalidate
						// used in the retry path.
						if (Base.dimView != null)
							Base.dimView.postInvalidate();

						MapActivity.instance.setFollowGps(true);
                    }
                }
        );

        setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(android.R.string.cancel),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    	 MapActivity.instance.setFollowGps(true);
                    }
                }
         );

		listView.setOnItemClickListener
		(
			new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View v, int position, long id)
				{
					LinkParamsAdapter adapter = (LinkParamsAdapter)listView.getAdapter();
					if (adapter != null)
						adapter.onNumberItemClicked(position);
				}
			}
		);

		// Rebuilds the list only when restoring state; a fresh dialog gets its list from
		// populateList as called by loadLinkParams.
		if(savedInstanceState != null && selectedLink != null)
		{

		    populateList();
		}

        // The view must be set before super.onCreate, because AlertDialog installs its content
        // during onCreate.
        setView(listView);
		super.onCreate(savedInstanceState);
	}

    /**
     * Builds a new adapter on each call. When the link is disabled, only the DISABLE row is
     * listed; otherwise the speed rows, five truck dimensions, hazmat and no-trucks follow.
     * DISABLE must stay first because the adapter keeps only position 0 enabled while disabled.
     */
    public final void populateList()
	{
        if(selectedParams == null)
            return;

        editable = rtgNav.isLinkDisabled(selectedLink);
		
		String linkName = selectedLink.toString();
		LinkParamsAdapter adapter = new LinkParamsAdapter();
		adapter.linkParams = null;
		adapter.context = null;
		Vector<LinkParamsAdapter.LinkItem> items = new Vector<>();
		adapter.items = items;

		adapter.linkParams = selectedParams;
		// context must be set before the LinkItem constructors below, since they resolve captions
		// through it.
		adapter.context = activity;
		adapter.disabled = editable;
		adapter.linkName = linkName;

		items.clear();

		VehiclesProfile.TruckParameterType noParam = VehiclesProfile.TruckParameterType.NONE;
		items.add(adapter.new LinkItem(LinkParamsAdapter.ItemType.DISABLE, R.string.link_params_disable_link, noParam));

		if (!adapter.disabled)
		{
			items.add(adapter.new LinkItem(LinkParamsAdapter.ItemType.SPEEDLIMIT, R.string.link_params_speed_limit, noParam));
			items.add(adapter.new LinkItem(LinkParamsAdapter.ItemType.AVERAGESPEED, R.string.link_params_average_speed, noParam));

			items.add(adapter.new LinkItem(LinkParamsAdapter.ItemType.NUMBER, R.string.link_params_grossWeight, VehiclesProfile.TruckParameterType.GROSS_WEIGHT));
			items.add(adapter.new LinkItem(LinkParamsAdapter.ItemType.NUMBER, R.string.link_params_height, VehiclesProfile.TruckParameterType.HEIGHT));
			items.add(adapter.new LinkItem(LinkParamsAdapter.ItemType.NUMBER, R.string.link_params_length, VehiclesProfile.TruckParameterType.LENGTH));
			items.add(adapter.new LinkItem(LinkParamsAdapter.ItemType.NUMBER, R.string.link_params_weightPerAxle, VehiclesProfile.TruckParameterType.WEIGHT_PER_AXLE));
			items.add(adapter.new LinkItem(LinkParamsAdapter.ItemType.NUMBER, R.string.link_params_width, VehiclesProfile.TruckParameterType.WIDTH));

			items.add(adapter.new LinkItem(LinkParamsAdapter.ItemType.HAZMAT, R.string.link_params_hazmat, noParam));
			items.add(adapter.new LinkItem(LinkParamsAdapter.ItemType.NOTRUCKS, R.string.link_params_notrucks, noParam));
		}

		adapter.notifyDataSetChanged();
		listView.setAdapter(adapter);

	}

	/**
	 * Looks up the link at a screen point. The parameter query uses coordinates divided by the
	 * display scale; for example, x = 300 at scale 1.5 becomes 200.
	 */
	public final void loadLinkParams(int screenX, int screenY)
	{
		RtgNav engine = rtgNav;
		Link link = engine.getLinkAt(screenX, screenY);

        selectedLink = link;

		if (link.mapId != 65535) { // 65535 marks an invalid link
			int scaledX = (int)(screenX / NavigatorApplication.getDisplayScale());
			int scaledY = (int)(screenY / NavigatorApplication.getDisplayScale());

			if (Base.logLevel >= 2)
				LogCore.instance.log("RtgNav::getLinkParams(" + link.linkId + ", " + link.mapId + ", " + link.subId + ", "
						+ scaledX + ", " + scaledY + ")");

			LinkParams params;
			synchronized (Base.nativeLock) {
				params = engine.jniGetLinkParamsRtgIds(link.mapId, link.linkId, link.subId, scaledX, scaledY);
			}
			selectedParams = params;

			// Builds the list only when both speeds are non-negative; otherwise it falls through
			// to the delayed retry below.
			if (params.averageSpeed >= 0 && params.speedLimit >= 0) {
				populateList();
				return;
			}
		}

		// parameters are not available yet, try again later
		Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
						// Waits one second on a worker thread, then posts the redraw and the retry
						// through Base.handler. An interrupt ends the thread without retrying.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
					Base.handler.post(new Runnable() {
						public void run() {

							if (Base.dimView != null)
								Base.dimView.invalidate();
								
							if (MapActivity.instance != null) 
								MapActivity.instance.linkParamsEditor_loadLinkParams();
						}
					});
				}
			}, "MF LinkParamsEditor::init");
		thread.start();
	}

}
