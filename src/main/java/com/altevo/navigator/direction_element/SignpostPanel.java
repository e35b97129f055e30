/*
 * Signpost image panel that forwards touches to the RtgNav singleton. On mobile layouts it rewires
 * the scout view's top constraint in the parent ConstraintLayout, depending on whether scout and
 * panel fit side by side on screen. setConstraintLayout and setScout must be called first. refresh
 * queues the visibility update and the layout pass on the view's message queue.
 */
package com.altevo.navigator.direction_element;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.altevo.navigator.RtgNav;
import com.altevo.navigator.map.ScoutView;
import com.altevo.navigator_pro_truck.R;

public class SignpostPanel extends DirectionElement implements RtgNav.SignpostListener
{
    public ConstraintLayout constraintLayout;
    public ScoutView scout;

    public SignpostPanel(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
    }

    public final void adjustLayout()
    {
        // Other layout_info values keep the constraints from XML untouched.
        if(!activity.getString(R.string.layout_info).equals("mobile")) return;
        if(constraintLayout == null) return;

        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        ConstraintSet set = new ConstraintSet();
        // Cloning keeps every current constraint, so only the scout's top edge is changed below.
        set.clone(constraintLayout);

        // reset the scout view's layout constraints
        ConstraintSet.Layout signLayout = null;
		if(set.getConstraint(R.id.scout) != null)
		{
		    ConstraintSet.Constraint constraints = set.getConstraint(R.id.scout);
            if(constraints != null) { signLayout = constraints.layout; }
		}
        if(signLayout != null)
        {
            // Both top anchors and their margins are cleared so the old connection cannot survive
            // next to the new one.
            signLayout.topToBottom = ConstraintSet.UNSET;
            signLayout.topToTop = ConstraintSet.UNSET;
            signLayout.topMargin = 0;
            signLayout.goneTopMargin = Integer.MIN_VALUE;
        }

        // Example: display 1080 px wide, scout 600 and panel 500 gives 1100 > 1080, so the scout
        // is anchored below signpanel; at 400 it goes below lanepanel.
        int visibleWidth = scout.getWidth() + getWidth();
        if(visibleWidth > width)
            set.connect(R.id.scout, ConstraintSet.TOP, R.id.signpanel, ConstraintSet.BOTTOM);
        else
            set.connect(R.id.scout, ConstraintSet.TOP, R.id.lanepanel, ConstraintSet.BOTTOM);

        set.applyTo(constraintLayout);
        constraintLayout.setConstraintSet(null);
        constraintLayout.requestLayout();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event)
    {
        // The singleton is notified first; whether the event is consumed is still decided by the
        // default handling.
        RtgNav.getInstance().onSignpostTouched();

        return super.onTouchEvent( event );
    }

    public void setConstraintLayout(ConstraintLayout cl) { constraintLayout = cl; }
    public void setScout(ScoutView s) { scout = s; }

    /** Shows the restored signpost and moves the scout view below the panel that is wider. */
    public final void refresh()
    {
        post(() -> {
            setVisibility(bitmap != null ? VISIBLE : GONE);
            // A zero width means the panel is not laid out yet, and adjustLayout would compare
            // meaningless widths.
            if (scout != null && getWidth() > 0)
                adjustLayout();
        });
    }
}
