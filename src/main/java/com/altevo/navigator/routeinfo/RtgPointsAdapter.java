package com.altevo.navigator.routeinfo;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.altevo.navigator.RoutingPoint;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.utils.InvisibleItemAdapter;
import com.altevo.navigator_pro_truck.R;

import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * List adapter for routing points; its behaviour depends on Mode. getView draws type 0 as start, 1
 * as destination and 2 as waypoint. Only type 2 rows can get a checkbox.
 */
public class RtgPointsAdapter extends InvisibleItemAdapter
{
    private final Context context;
    private final Mode mode;
    RtgNav rtgNav = null;

    public Vector items = new Vector(); // routing points shown in the list
    /**
     * True only after a CONFIRM_WAYPOINTS rebuild added the synthetic GPS start at index 0. Other
     * modes leave the previous value, and while it is true moveItem refuses position 0.
     */
    public boolean gpsStartAdded = false;
    /** Row which is highlighted. */
    public int highlightedPosition = -1;
    /** Passes enable/disable changes to the navigation one after another, on one thread that ends when idle. */
    private static final ExecutorService navExecutor = new ThreadPoolExecutor( 0, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(), r -> new Thread( r, "MF RtgPointsAdapter::onClickView" ) );

    /** Available display modes. */
    public enum Mode
    {
        ROUTING_POINTS,
        CONFIRM_WAYPOINTS,
        MOVE_WAYPOINT,
        MOVE_POINT
    }

    public class RouteInfoItem
    {
        public RoutingPoint point;

        public RouteInfoItem( RoutingPoint destinationPoint )
        {
            point = destinationPoint;
        }
    }

    /** Views of a list row and the item shown in it. */
    static class ViewHolder
    {
        public RouteInfoItem item;
        public final TextView caption;
        public final CheckBox checkBox;
        public final ImageView placeType;
        public final ImageView detour;
        public final View bottomLine;
        public final View topLine;
        public Drawable background;
        public ViewGroup.MarginLayoutParams captionMargins;

        public ViewHolder( RouteInfoItem item, TextView caption, CheckBox checkBox, RelativeLayout checkArea,
                           ImageView placeType, ImageView detour, View topLine, View bottomLine )
        {
            this.item = item;
            this.caption = caption;
            this.checkBox = checkBox;
            this.placeType = placeType;
            this.detour = detour;
            this.bottomLine = bottomLine;
            this.topLine = topLine;
        }
    }

    public RtgPointsAdapter( Context context, Mode mode )
    {
        super();
        this.context = context;
        this.mode = mode;
        rtgNav = RtgNav.getInstance();
    }

    /**
     *  Updates appearance of a waypoint row by passed value.
     * @param newCheckedValue Whether the point is disabled.
     * @param whitePin The place type icon.
     * @param redPin The detour icon.
     * @param labelView The caption of the row.
     */
    protected void updateItemStyle( boolean newCheckedValue, ImageView whitePin, ImageView redPin, TextView labelView )
    {
        // typedValue is reused and each resolveAttribute overwrites it, so its data must be read
        // right after each resolve.
        TypedValue typedValue = new TypedValue();

        // True means disabled: a hollow pin in the foreground colour, with the detour icon shown
        // in the accent colour. Disabled rows fall back to the default typeface because null is
        // passed. Enabled rows keep their current family and turn bold.
        if ( newCheckedValue )
        {
            whitePin.setImageResource( R.drawable.ic_waypoint_empty_black_48dp );
            redPin.setVisibility( View.VISIBLE );
            context.getTheme().resolveAttribute( R.attr.foreground, typedValue, true );
            whitePin.setColorFilter( typedValue.data, PorterDuff.Mode.SRC_IN );
            context.getTheme().resolveAttribute( R.attr.colorAccent, typedValue, true );
            redPin.setColorFilter( typedValue.data, PorterDuff.Mode.SRC_IN );
            // set normal style
            labelView.setTypeface( null, Typeface.NORMAL );
        }
        else
        {
            whitePin.setImageResource( R.drawable.ic_waypoint_black_48dp );
            redPin.setVisibility( View.GONE );
            context.getTheme().resolveAttribute( R.attr.colorAccent, typedValue, true );
            whitePin.setColorFilter( typedValue.data, PorterDuff.Mode.SRC_IN );
            labelView.setTypeface( labelView.getTypeface(), Typeface.BOLD );
        }
    }

    /** Takes the passed routing points as items of the listview.
     * @param pRoutingPoints Routing points to be shown.
     * @param isGpsStart In confirm mode, whether the start point is taken from pRoutingPoints; otherwise a GPS start item is added. */
    public void rebuildItems( RoutingPoint[] pRoutingPoints, boolean isGpsStart )
    {
        // mark as empty (refill with fresh data below)
        items.clear();

        // no start/destination points received -> clear and quit
        if ( pRoutingPoints.length == 0 )
        {
            // An empty array clears the list and leaves gpsStartAdded unchanged. The array must
            // not be null, since its length is read first.
            notifyDataSetChanged();
            return;
        }

        switch ( mode )
        {
            case MOVE_POINT:
            case ROUTING_POINTS:
            case MOVE_WAYPOINT:
                    for ( RoutingPoint destinationPoint : pRoutingPoints )
                        items.add( new RouteInfoItem( destinationPoint ) );
                    break;

            // Example with points [start, waypoint, destination]. isGpsStart false gives [GPS
            // start, waypoint, destination], dropping the real start. True gives [start, waypoint,
            // destination]. With true and no type-0 point, the list has no start item.
            case CONFIRM_WAYPOINTS:
                // first point must be start point
                if ( !isGpsStart )
                {
                    RoutingPoint gpsStartPoint = new RoutingPoint( -1, 0,
                            context.getString( R.string.rtginfo_rtgpoints_gpsstart ), false, -1, -1 );
                    items.add( new RouteInfoItem( gpsStartPoint ) );
                    gpsStartAdded = true;
                }
                else
                {
                    RoutingPoint startPoint = pRoutingPoints[0];
                    // should be start point
                    if ( startPoint.type == 0 )
                        items.add( new RouteInfoItem( startPoint ) );
                    gpsStartAdded = false;
                }

                // add other points (waypoints and destination)
                for ( RoutingPoint routingPoint : pRoutingPoints )
                    // skip start point
                    if ( routingPoint.type != 0 )
                        items.add( new RouteInfoItem( routingPoint ) );

                break;
        }

        // inform view that the data set has been changed
        notifyDataSetChanged();
    }

    /**
     * Moves a point of the route (and the corresponding item in the list view) to another position.
     * @param nItemPosition The listview position of the item to be moved.
     * @param nNewPosition The listview position the item is moved to.
     */
    public void moveItem( int nItemPosition, int nNewPosition )
    {
        // Vector.get throws for a position outside the list, so callers must pass valid positions.
        RouteInfoItem selectedItem = (RouteInfoItem) items.get( nItemPosition );

        if ( selectedItem == null )
            return;

        // the gps start can't be moved and nothing can be moved to its place
        if ( gpsStartAdded && ( nItemPosition == 0 || nNewPosition == 0 ) )
            return;

        // Only the offset is passed: moving from row 3 to row 1 sends -2. A fixed shift between
        // list rows and navigation positions, such as the GPS start row, cancels out of it. The
        // rebuild below passes false, so in CONFIRM_WAYPOINTS mode a GPS start row is added again.
        RouteInfoItem rtgPointsItem = (RouteInfoItem) items.get( nItemPosition );
        // translate position from listview to nav
        int rtgPointsId = rtgPointsItem.point.id;
        // move routing point
        rtgNav.moveRoutingPoint(rtgPointsId, nNewPosition - nItemPosition);

        // update listview
        rebuildItems( rtgNav.getRoutingPoints(), false );
    }

    /**
     * Toggles the disabled flag of the waypoint shown in a row and passes the change to the navigation.
     * @param itemView View whose tag holds the row's view holder.
     * @param eventFlag Whether the current checkbox state has to be inverted.
     */
    public void toggleItemChecked( View itemView, boolean eventFlag )
    {
        // The tag must be a ViewHolder. Both the row and its checkbox carry the same holder, and a
        // view without a tag is ignored.
        Object viewHolderObject = itemView.getTag();
        if ( viewHolderObject == null )
            return;

        ViewHolder viewHolder = (ViewHolder) viewHolderObject;
        CheckBox checkBox = viewHolder.checkBox;

        // only waypoints can be flagged and not while moving points
        if ( ( mode == Mode.MOVE_POINT ) || ( mode == Mode.MOVE_WAYPOINT ) ||
            ( viewHolder.item.point.type != 2 ) )
            return;

        // new disabled state of the point: a row tap disables a checked (enabled) point; a tap
        // on the check box has already unchecked it
        boolean newChecked = false;
        if ( eventFlag )
        {
            if ( checkBox.isChecked() )
                newChecked = true;
            else
                newChecked = false;
        }
        else
        {
            if ( checkBox.isChecked() )
                newChecked = false;
            else
                newChecked = true;
        }

        // checkbox is checked for enabled points
        checkBox.setChecked( !newChecked );

        // update item style by passed value
        updateItemStyle( newChecked, viewHolder.placeType, viewHolder.detour, viewHolder.caption );

        // The item's flag and the row change at once, while the navigation is updated on a
        // separate thread. The id and state are copied into finals, so later reuse of the holder
        // for another item does not change what is sent.
        viewHolder.item.point.disabled = newChecked;
        final int index = viewHolder.item.point.id;
        final boolean disabled = newChecked;

        // store change into the navigation in a background thread, in order
        navExecutor.execute( new Runnable ()
        {
            public void run()
            {
                RtgNav rtgnav = RtgNav.getInstance();

                if ( disabled )
                    rtgnav.disablePoint( index );
                else
                    rtgnav.enablePoint( index );
            }
        } );
    }

/** ---- BaseAdapter implementation ---- */

    @Override
    public boolean isEmpty() {
        return items.size() == 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    } // fixed number of view types (all items of identical style)

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem( int i )
    {
        return items.get( i );
    }

    @Override
    public long getItemId( int i )
    {
        // Ids are row positions, so they change whenever items are rebuilt or moved.
        return i;
    }

    @Override
    public View getView( int pos, View view, ViewGroup parent )
    {
        TextView caption;
        ImageView placeType;
        ImageView detour;
        View topLine;
        View bottomLine;
        CheckBox checkBox;

        // A recycled row is reused unless this position is the invisible item, which is always
        // inflated fresh and returned blank. A negative invisibleItemPosition never matches
        // because pos is checked to be non-negative.
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // item repainted by system
        if ( view != null && !( pos >= 0 && pos == invisibleItemPosition ) )
        {
            // get control references back from the view
            RouteInfoItem item =  (RouteInfoItem)getItem( pos );
            ViewHolder holder = (ViewHolder)view.getTag();
            caption = holder.caption;
            checkBox = holder.checkBox;
            detour = holder.detour;
            placeType = holder.placeType;
            topLine = holder.topLine;
            bottomLine = holder.bottomLine;

            // update view holder with the new item
            holder.item = item;
        }
        else  // invisible item or new row
        {
            view = layoutInflater.inflate( R.layout.lv_routing_point, parent, false );

            // initialize the row views
            {
                caption = (TextView)view.findViewById( R.id.caption );
                placeType = (ImageView)view.findViewById( R.id.place_type );
                detour = (ImageView) view.findViewById( R.id.detour );
                topLine = view.findViewById( R.id.topLine );
                bottomLine = view.findViewById( R.id.bottomLine );
                checkBox = (CheckBox) view.findViewById( R.id.check );
                RelativeLayout checkArea = (RelativeLayout) view.findViewById( R.id.checkArea );

                checkBox.setOnClickListener( new android.view.View.OnClickListener()
                {
                    @Override
                    public void onClick( View view )
                    {
                        // the checkbox carries the view holder as its tag
                        toggleItemChecked( view, false );
                    }
                } );

                // checkArea must stay a direct child of the inflated row, whose tag holds the
                // holder. Otherwise the parent has no holder and the click does nothing.
                checkArea.setOnClickListener( new android.view.View.OnClickListener()
                {
                    @Override
                    public void onClick( View view )
                    {
                        // the row carries the view holder as its tag
                        toggleItemChecked( (View)view.getParent(), true );
                    }
                } );

                // The same holder goes on the row and on the checkbox so both click paths reach
                // it.
                ViewHolder holder = new ViewHolder( (RouteInfoItem)getItem( pos ), caption, checkBox, checkArea, placeType, detour, topLine, bottomLine );
                view.setTag( holder );
                holder.background = view.getBackground();
                holder.captionMargins = new ViewGroup.MarginLayoutParams( (ViewGroup.MarginLayoutParams)caption.getLayoutParams() );
                // set attributes into checkbox
                checkBox.setTag( holder );
            }

            // the invisible item is drawn empty
            if ( pos >= 0 && pos == invisibleItemPosition )
            {
                caption.setText( "" );
                checkBox.setVisibility( View.INVISIBLE );
                return view;
            }
        }

        ViewHolder rowHolder = (ViewHolder)view.getTag();
        // set background
        if ( pos == highlightedPosition )
            view.setBackgroundColor( MapActivity.instance.resolveThemeAttribute(R.attr.selected));
        else
            view.setBackground( rowHolder.background );

        RouteInfoItem item = (RouteInfoItem)getItem( pos );
        RoutingPoint rtgItem = item.point;

        // set point caption
        caption.setText( rtgItem.name );

        // identify image which has to be set into point's icon
        int imageId = 0;
        // An unknown type leaves imageId at 0, which clears the icon.
        switch ( rtgItem.type )
        {
            case 0:
                imageId = R.drawable.ic_start_black_48dp;
                break;

            case 2:
                imageId = R.drawable.ic_waypoint_black_48dp;
                break;

            case 1:
                imageId = R.drawable.ic_destination_black_48dp;
                break;
        }

        placeType.setImageResource( imageId );
        TypedValue typedValue = new TypedValue();
        // Requires MapActivity.instance to be set whenever the list is drawn.
        MapActivity.instance.getTheme().resolveAttribute( R.attr.colorAccent, typedValue, true );
        placeType.setColorFilter( typedValue.data, PorterDuff.Mode.SRC_IN );

        // hide top line of start point and bottom line of destination point
        topLine.setVisibility( View.VISIBLE );
        bottomLine.setVisibility( View.VISIBLE );
        if ( rtgItem.type == 0 )
        {
            topLine.setVisibility( View.INVISIBLE );
            detour.setVisibility( View.GONE );
        }

        if ( rtgItem.type == 1 )
        {
            bottomLine.setVisibility( View.INVISIBLE );
            detour.setVisibility( View.GONE );
        }

        // waypoints get a checkbox unless points are being moved
        if ( ( mode != Mode.MOVE_POINT ) && ( mode != Mode.MOVE_WAYPOINT ) && ( rtgItem.type == 2 ) )
        {
            // Checked means enabled, so the style below receives the inverse of the checkbox
            // state.
            checkBox.setChecked( !rtgItem.disabled );
            checkBox.setVisibility( View.VISIBLE );

            // The cast requires the caption to sit in a ConstraintLayout. Margins are in pixels,
            // so the 30 is not scaled by screen density.
            ViewGroup.MarginLayoutParams marginParams = (ConstraintLayout.LayoutParams)caption.getLayoutParams();
            marginParams.topMargin = 0;
            marginParams.leftMargin = 30;
            marginParams.rightMargin = 0;

            caption.setLayoutParams( marginParams );

            // set correct appearance of list item
            updateItemStyle( !checkBox.isChecked(), placeType, detour, caption );
        }
        else
        {
            checkBox.setVisibility( View.GONE );
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)caption.getLayoutParams();
            marginParams.setMargins( rowHolder.captionMargins.leftMargin, rowHolder.captionMargins.topMargin,
                    rowHolder.captionMargins.rightMargin, rowHolder.captionMargins.bottomMargin );
            caption.setLayoutParams( marginParams );
            caption.setTypeface( caption.getTypeface(), Typeface.BOLD );
        }

        return view;
    }
}
