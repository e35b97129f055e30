/*
 * Builds and tracks a notification about pending region updates, keyed by a source string. The
 * region constructor joins region codes and versions into version, and region names into message.
 * wasNotified and setNotified compare or store that version string under one of two preference
 * keys: one for "earth_ta" and one shared by every other source. savePending and loadPending carry
 * pending notifications across runs, holding at most one version and message per key. Parceling
 * writes version, source and message in that order, and CREATOR reads them back in the same order
 * into the (version, source, message) constructor.
 */
package com.altevo.navigator.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.altevo.navigator.mapmanager.region.RegionAction;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UpdateNotification extends NavigatorNotification
{
    /**
     * Empty defaults let the region constructor test version.isEmpty() for the first entry and
     * append to both strings with +=.
     */
    public String source = "";
    public String version = "";
    public String message = "";

    public static final Parcelable.Creator<UpdateNotification> CREATOR= new Parcelable.Creator<UpdateNotification>()
    {

        @Override
        public UpdateNotification createFromParcel( Parcel in )
        {
            // Reads in writeToParcel's order, which is also this constructor's parameter order:
            // version, source, message.
            return new UpdateNotification( in.readString(), in.readString(), in.readString() );
        }


        @Override
        public UpdateNotification[] newArray( int size )
        {
            return new UpdateNotification[ size ];
        }
    };


    /**
     * Version comes before source here, unlike the field order; CREATOR and loadPending pass
     * arguments in this order.
     */
    public UpdateNotification( String _version, String _source, String _message )
    {
        source = _source;
        version = _version;
        message = _message;
    }


    // in: list of regions with a pending update (to be notified about)
    public UpdateNotification( String _type, ArrayList<RegionAction> regions )
    {
        // Sorts the caller's list in place, by version. Regions with different
        // versions then always join in the same order, so wasNotified's exact string comparison is
        // not upset by input order.
        Collections.sort( regions, new Comparator<RegionAction>()
        {
            @Override
            public int compare( RegionAction t0, RegionAction t1 )
            {
                return Integer.compare( t0.version, t1.version );
            }
        } );

        // With codes X and Y at versions 3 and 5 and names P and Q, version becomes "X (3),Y (5)"
        // and message "P, Q"; an empty list leaves both empty.
        for ( RegionAction elem : regions )
        {
            // Version is empty only before the first region, so separators go between entries and
            // never in front.
            if ( !version.isEmpty() )
            {
                version += ",";
                message += ", ";
            }

            version += elem.code + " (" + elem.version + ")";
            message += elem.name;
        }

        source = _type;
    }


    public UpdateNotification( UpdateNotification other )
    {
        source  = other.source;
        version = other.version;
        message = other.message;
    }


    @Override
    public boolean wasNotified( Context context )
    {
        SharedPreferences sp = NotificationHelperKt.getPreferences( context );
        String notified;

        // Only "earth_ta" has its own key; any other source reads the osm key. The default ""
        // matches only an empty version.
        if ( source.equals( "earth_ta" ) )
        {
            notified = sp.getString( context.getString( R.string.cfg_app_last_notified_update_ta ), "" );
        }
        else
        {
            notified = sp.getString( context.getString( R.string.cfg_app_last_notified_update_osm ), "" );
        }

        // Exact string equality, so any change in the set of regions or in a single version counts
        // as not yet notified.
        return ( notified.equals( version ) );
    }


    @Override
    public int getType()
    {
        // savePending checks for type 2 before casting to UpdateNotification, so this value must
        // stay distinct from other notification types.
        return 2;
    }


    @Override
    public String getText( Context context )
    {
        return context.getString( R.string.notify_new_updates ) + ": " + message;
    }


    @Override
    public void setNotified( Context context )
    {
        SharedPreferences sp = NotificationHelperKt.getPreferences( context );
        SharedPreferences.Editor editor = sp.edit();
        if ( source.equals( "earth_ta" ) )
        {
            // Stores the whole joined version string, which wasNotified later compares against for
            // the same source.
            editor.putString( context.getString( R.string.cfg_app_last_notified_update_ta ), version );
        }
        else
        {
            editor.putString( context.getString( R.string.cfg_app_last_notified_update_osm ), version );
        }

        // apply commits in the background but updates the in-memory preferences at once, so a
        // following wasNotified already sees the new value.
        editor.apply();
    }


    static public void savePending( Context context, ArrayList<NavigatorNotification> notifications )
    {
        SharedPreferences sp = NotificationHelperKt.getPreferences( context );
        SharedPreferences.Editor editor = sp.edit();

        // Both pending version keys are cleared first, so a source with no notification in the
        // list is stored as empty and skipped by loadPending. Its stale message key is then
        // ignored.
        editor.putString( context.getString( R.string.cfg_app_pending_notification_update_ta  ), "" );
        editor.putString( context.getString( R.string.cfg_app_pending_notification_update_osm ), "" );

        for ( NavigatorNotification n : notifications )
        {
            // If the list holds two update notifications with the same key, the later one
            // overwrites the earlier one.
            if ( n.getType() == 2 )
            {
                UpdateNotification un = (UpdateNotification) n;
                String message = un.message;
                String version = un.version;

                if ( un.source.equals( "earth_ta" ) )
                {
                    editor.putString( context.getString( R.string.cfg_app_pending_notification_update_ta ), version );
                    editor.putString( context.getString( R.string.cfg_app_pending_notification_message_update_ta ), message );
                }
                else
                {
                    editor.putString( context.getString( R.string.cfg_app_pending_notification_update_osm ), version );
                    editor.putString( context.getString( R.string.cfg_app_pending_notification_message_update_osm ), message );
                }
            }
        }

        editor.apply();
    }


    public static ArrayList<NavigatorNotification> loadPending( Context context )
    {
        SharedPreferences sp = NotificationHelperKt.getPreferences( context );

        String vta = sp.getString( context.getString( R.string.cfg_app_pending_notification_update_ta ), "" );
        String vom = sp.getString( context.getString( R.string.cfg_app_pending_notification_update_osm ), "" );
        String mta = sp.getString( context.getString( R.string.cfg_app_pending_notification_message_update_ta ), "" );
        String mom = sp.getString( context.getString( R.string.cfg_app_pending_notification_message_update_osm ), "" );

        ArrayList<NavigatorNotification> notifications = new ArrayList<NavigatorNotification>();

        // An empty stored version means nothing is pending for that key.
        if ( !vta.isEmpty() )
        {
            notifications.add( new UpdateNotification( vta, "earth_ta", mta ) );
        }

        if ( !vom.isEmpty() )
        {
            // Rebuilt with source "earth_osm" whatever non-"earth_ta" source was saved, since both
            // share the osm keys.
            notifications.add( new UpdateNotification( vom, "earth_osm", mom ) );
        }

        return notifications;
    }


    @Override
    public int describeContents()
    {
        return 0;
    }


    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        dest.writeString( version );
        dest.writeString( source  );
        dest.writeString( message );
    }
}
