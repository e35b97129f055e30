/*
 * Turns each Journey into a row of the odometer_journey layout, showing the list in reverse order.
 * Each row shows a time caption, an optional private or business label, the start and end places,
 * and a duration and length line. The distance unit follows the metric flag, which the caller sets
 * after construction.
 */
package com.altevo.navigator.odometer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.altevo.navigator_pro_truck.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class JourneysListAdapter extends ArrayAdapter<Journey>
{
    /**
     * Set by the caller after construction: true shows kilometres, false shows miles.
     */
    public boolean metric;


    public JourneysListAdapter( Context context, int resource, List objects )
    {
        super( context, resource, objects );
    }


    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        // Reverses the order: with 3 items, row 0 shows the item at index 2, so the last element
        // of the list is shown first.
        position = getCount() - position - 1;
        Journey j = getItem( position );

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View elem = inflater.inflate( R.layout.odometer_journey, parent, false );

        // Duration is in whole seconds; 3725 s is shown as "01:02:05".
        int duration = (int) ( ( j.endTime.toMillis( false ) - j.startTime.toMillis( false ) ) /1000 );
        String dur = String.format( "%02d:%02d:%02d", duration / 3600, ( duration % 3600 ) / 60, ( duration % 60 ) );

        // Distance is in metres: 12500 m is shown as "12.50 km", or 12.5 / 1.609 ≈ 7.77, shown as
        // "7.77 mls".
        float len = (float) j.distance / 1000; // [km]

        if ( !metric )
        {
            len = len / 1.609f; // [mi]
        }

        // String.format uses the default locale, so the decimal separator may be a comma.
        String leng = String.format( "%.2f", len) + " ";

        if ( metric )
        {
            leng = leng + "km";
        }
        else
        {
            leng = leng + "mls";
        }

        TextView journeyCaption    = (TextView) elem.findViewById( R.id.journeyCaption    );
        TextView journeyType       = (TextView) elem.findViewById( R.id.journeyType       );
        TextView journeyStart      = (TextView) elem.findViewById( R.id.journeyStart      );
        TextView journeyEnd        = (TextView) elem.findViewById( R.id.journeyEnd        );
        TextView journeyParameters = (TextView) elem.findViewById( R.id.journeyParameters );

        String caption;
        Date start = new Date( j.startTime.toMillis( false ) );
        Date end = new Date( j.endTime.toMillis( false ) );

        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();

        // When the journey ends on a different calendar day, both ends show date and time as
        // "dd.MM.yyyy, HH:mm - dd.MM.yyyy, HH:mm". Otherwise the date appears once as "dd.MM.yyyy
        // HH:mm - HH:mm".
        if ( j.startTime.year != j.endTime.year || j.startTime.month != j.endTime.month || j.startTime.monthDay != j.endTime.monthDay )
        {
            DateFormat dfdate = new SimpleDateFormat( "dd.MM.yyyy, HH:mm", Locale.getDefault() );
            dfdate.setTimeZone( tz );
            caption = dfdate.format( start ) + " - " + dfdate.format( end );
        }
        else
        {
            DateFormat dfdate = new SimpleDateFormat( "dd.MM.yyyy",    Locale.getDefault() );
            DateFormat dftime = new SimpleDateFormat( "HH:mm",         Locale.getDefault() );

            dfdate.setTimeZone( tz );
            dftime.setTimeZone( tz );

            caption = "" + dfdate.format( start ) +
                    " " + dftime.format( start ) +
                    " - " + dftime.format( end );
        }

        journeyCaption.setText( caption );


        // journey type by ordinal: 0 unset, 1 private, 2 business
        switch ( j.type.ordinal() )
        {
            // Ordinal 0 hides the label and then falls through to the break in default. Other
            // unknown ordinals leave the label as the layout defines it.
            case 0:
                journeyType.setVisibility( View.GONE );
            default:
                break;

            case 1:
                journeyType.setText( getContext().getResources().getString( R.string.text_odometer_private_journey  ) );
                break;

            case 2:
                journeyType.setText( getContext().getResources().getString( R.string.text_odometer_business_journey ) );
        }

        journeyStart.setText(      getContext().getResources().getString( R.string.text_odometer_from     ) + " " + j.startPlace );
        journeyEnd.setText(        getContext().getResources().getString( R.string.text_odometer_to       ) + " " + j.endPlace );
        // Duration and length share one line, separated by a comma.
        journeyParameters.setText( getContext().getResources().getString( R.string.text_odometer_duration ) + " " + dur + ", " +
                getContext().getResources().getString( R.string.text_odometer_length )   + " " + leng );

        return elem;
    }
}
