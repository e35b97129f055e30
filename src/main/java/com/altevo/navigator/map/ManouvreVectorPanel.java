/*
 * Shows the next manoeuvre icon, the one after it, the distance to it and an optional exit number,
 * in a panel inflated from panel_manouvre. updateManoeuvre reads the first two manoeuvres from
 * RtgNav and keeps icon resources, distance text and exit text in public fields. It then posts a
 * ViewUpdateTask that receives this panel. Status and app-ready callbacks post ViewUpdateTask or
 * PanelStateTask instead. A tap opens RouteInfoActivity unless the HUD is shown or the map is in
 * route-choosing mode.
 */
package com.altevo.navigator.map;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.altevo.navigator.Core;
import com.altevo.navigator.Manoeuvres;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.navigation.NavigationStatus;
import com.altevo.navigator.routeinfo.RouteInfoActivity;
import com.altevo.navigator_pro_truck.R;

import unnamed.AppUtils;
import unnamed.PanelStateTask;

/** Panel with manoeuvre vectors and the distance to the next manoeuvre
 */

public class ManouvreVectorPanel extends ConstraintLayout implements RtgNav.NavigationListener, View.OnTouchListener, View.OnClickListener
{
    public static final int DEFAULT_TYPE = 0;

    /**
     * Icon resources of the current and following manoeuvre; both stay at -1 until updateManoeuvre
     * first stores them.
     */
    public int manoeuvreType = -1;
    public int nextManoeuvreType = -1;
    /**
     * Distance text as spaced by setDist; null until the first update.
     */
    public String distanceText = null;
    public ImageView manoeuvreImage = null;
    public ImageView nextImage = null;
    /**
     * Localized exit number from setExit, or null when there is none to show.
     */
    public String exitText = null;
    /**
     * Last raw distance that triggered a refresh. -1 means none yet, so the first non-zero
     * distance always refreshes.
     */
    public int lastDistance = -1;

    /**
     * Must be set through setActivity before any tap, since onClick starts RouteInfoActivity from
     * it.
     */
    public FragmentActivity activity = null;

    public TextView distanceView = null;
    /**
     * The eight exit-number labels at fixed indices 0 to 7, also reachable through the named
     * fields below.
     */
    public TextView[] numberViews = null;
    public View rootView = null;
    /** Guideline at the top of the manoeuvre image, and the row of the roundabout exit numbers placed above it. */
    public View topGuideline = null;
    public View numbersOfOutLayout = null;
    public TextView number1l7r = null;
    public TextView number1r7l = null;
    public TextView number2l6r = null;
    public TextView number2r6l = null;
    public TextView number3l5r = null;
    public TextView number3r5l = null;
    public TextView number4r4l = null;
    public TextView number8r8l = null;

    public ManouvreVectorPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Views are inflated before the touch listener is attached. onTouch consumes every event,
        // so taps reach onClick only through its ACTION_UP branch.
        initViews(context);
        setOnTouchListener(this); // allow taps on this view
    }

    /**
     * Ticks, route changes and position changes are ignored; the panel refreshes through
     * updateManoeuvre and the status callback.
     */
    @Override
    public void onNavigationTick() { }
    @Override
    public void onRouteChanged() { }
    @Override
    public void onPositionChanged() { }
    @Override
    public void onNavigationStatusChanged(boolean isRunning, NavigationStatus.Status navigationStatus)
    {
        // Nothing is posted while the HUD is shown. A running navigation redraws the panel; a
        // stopped one hands over to PanelStateTask with 0.
        if (!HUD.hudShown)
        {
            if (isRunning)
            {
                post(new ViewUpdateTask(this, 0));
            } else
            {
                post(new PanelStateTask(this, 0));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Called when the user clicks on the manoeuvre panel

        if(HUD.hudShown)
            return;

        // In route-choosing mode a tap does nothing.
        if (Map.getInstance().mode == Map.Mode.CHOOSE_ROUTE)
        {
            return;
        }

        Intent routeInfoIntent = new Intent(getContext(), RouteInfoActivity.class);
        // The extra asks RouteInfoActivity for tab 1; request code 11 tags the result coming back
        // to the activity.
        routeInfoIntent.putExtra(getContext().getString(R.string.extra_open_tab), 1);

        activity.startActivityForResult(routeInfoIntent, 11);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Called when the user holds his finger on the manoeuvre panel
        if( Map.getInstance().mode != Map.Mode.CHOOSE_ROUTE) {
            // ACTION_UP counts as a tap and runs onClick, while DOWN and MOVE only redraw.
            // Returning true for every event, in any mode, consumes the whole gesture.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                onClick(view);
                return true;
            }
            else
            {
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE
                        || motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    post(new ViewUpdateTask(this, 0));
                }
            }
        }
        return true;
    }

    // Init once
    public void initViews(Context context){
        // With attachToRoot true, inflate returns this panel itself, so rootView and the
        // background set below belong to this view.
        rootView = LayoutInflater.from(context).inflate(R.layout.panel_manouvre, this, true);
        manoeuvreImage = rootView.findViewById(R.id.man);
        distanceView = rootView.findViewById(R.id.distance);
        nextImage = rootView.findViewById(R.id.manNext);

        // Each slot is filled in the same order as the labels are looked up, which keeps the index
        // order fixed.
        numberViews = new TextView[8];
        numberViews[0] = number1l7r = rootView.findViewById(R.id.number_1l_7r);
        numberViews[1] = number1r7l = rootView.findViewById(R.id.number_1r_7l);
        numberViews[2] = number2l6r = rootView.findViewById(R.id.number_2l_6r);
        numberViews[3] = number2r6l = rootView.findViewById(R.id.number_2r_6l);
        numberViews[4] = number3l5r = rootView.findViewById(R.id.number_3l_5r);
        numberViews[5] = number3r5l = rootView.findViewById(R.id.number_3r_5l);
        numberViews[6] = number4r4l = rootView.findViewById(R.id.number_4r_4l);
        numberViews[7] = number8r8l = rootView.findViewById(R.id.number_8r_8l);
        topGuideline = rootView.findViewById(R.id.topGuideline);
        numbersOfOutLayout = rootView.findViewById(R.id.numbersOfOutLayout);

        // Outside the HUD the panel gets 20sp distance text and a rounded blue background; in HUD
        // mode the layout's defaults stay.
        if(!HUD.hudShown){
            distanceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            rootView.setBackgroundResource(R.drawable.rounded_window_blue);
        }
    }

    @Override
    public void onAppReady()
    {
        // App ready posts PanelStateTask with 1, where a stopped navigation posts it with 0.
        post(new PanelStateTask(this, 1));
    }

    @Override
    public void onIntEvent(int nEventId)
    {


    }

    public void setActivity(FragmentActivity fragmentActivity) {
        activity = fragmentActivity;
    }

    /**
     * Stores the distance text, with a space inserted before the first non-numeric character
     * @param dist String of distance to next manoeuvre
     */
    public void setDist(String dist) {
        // Only the first character outside digits, '.' and ',' gets a space before it. For
        // example, "12.5km" becomes "12.5 km" and "350 m" becomes "350  m", while "12" and "" stay
        // unchanged.
        String dist_spaced="";
        boolean letter_pass=false;

        for (int i=0;i<dist.length();i++)
        {
            if (!letter_pass && "0123456789.,".indexOf(dist.charAt(i)) < 0)
            {
                dist_spaced=dist_spaced.concat(" ");
                letter_pass=true;
            }
            dist_spaced=new StringBuilder(dist_spaced).append(dist.charAt(i)).toString();
        }
        distanceText = dist_spaced;
    }

    /**
     * @param exitNumber Number of the exit:
     *                      - 0 for nothing to show
     *                      - >0 to show number
     */
    public void setExit(int exitNumber) {
        // Zero and negative numbers both clear exitText.
        if(exitNumber > 0)
            exitText = AppUtils.getLocalizedNumber(exitNumber, "");
        else
            exitText = null;
    }

    public void updateManoeuvre(int manoeuvreImageResource, int nextManoeuvreImageResource) {
        // Acts only while navigating; otherwise nothing is stored and nothing is posted.
        if(NavigationStatus.isNavigating(false)){
            int[] nextManouvre = RtgNav.getInstance().getManoeuvre(0).dataArray;

            // Refreshes only when element 6 of the first manoeuvre's data differs from
            // lastDistance, or when nothing has been shown yet. For example, 250 followed by 250
            // again posts one update.
            if(lastDistance < 0 || lastDistance != nextManouvre[6]){ //Update only distance has change

                int uninitialised = nextManouvre[6];
                // A zero value is neither shown nor recorded, so the next non-zero value still
                // refreshes.
                if(uninitialised != 0){

                    lastDistance = uninitialised;

                    manoeuvreImageResource = Manoeuvres.getManoeuvreIcon(nextManouvre);
                    nextManoeuvreImageResource = Manoeuvres.getManoeuvreIcon(RtgNav.getInstance().getManoeuvre(1).dataArray);

                    if (this.manoeuvreType != manoeuvreImageResource
                            || this.nextManoeuvreType != nextManoeuvreImageResource) {
                        this.manoeuvreType = manoeuvreImageResource;
                        this.nextManoeuvreType = nextManoeuvreImageResource;
                    }

                    // The raw value is formatted by Core.formatDistance and then spaced by
                    // setDist.
                    setDist(Core.formatDistance(uninitialised, 1, 0, 3));
                    // An exit number is taken from element 3 only when element 0 is 5; any other
                    // value clears it.
                    setExit(nextManouvre[0] == 5 ? nextManouvre[3] : 0);

                    // The redraw is posted to the UI thread after every field has been set.
                    post(new ViewUpdateTask(this, 0));
                }
            }



        }
    }

}
