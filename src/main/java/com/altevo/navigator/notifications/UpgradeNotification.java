/*
 * Builds a notification tied to an integer data version. It counts as notified once the stored
 * last-notified data version is at least its own, and setNotified stores its own version there.
 * The text depends on whether the app is a paid flavor, and the parcel carries only the data
 * version.
 */
package com.altevo.navigator.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.altevo.navigator.utils.Flavors;
import com.altevo.navigator_pro_truck.R;

public class UpgradeNotification extends NavigatorNotification
{
    public final int dataVersion;

    public static final Parcelable.Creator<UpgradeNotification> CREATOR=new Parcelable.Creator<UpgradeNotification>()
    {
        @Override
        public UpgradeNotification createFromParcel( Parcel in )
        {
            return new UpgradeNotification( in.readInt() );
        }

        @Override
        public UpgradeNotification[] newArray( int size )
        {
            return new UpgradeNotification[ size ];
        }
    };

    public UpgradeNotification( int _dataVersion )
    {
        dataVersion = _dataVersion;
    }


    @Override
    public boolean wasNotified( Context context )
    {
        SharedPreferences sp = NotificationHelperKt.getPreferences( context );
        // With nothing stored the default 0 applies, so any positive dataVersion counts as not
        // notified. If 5 is stored, version 5 counts as notified and 6 does not.
        int notified = sp.getInt( context.getString( R.string.cfg_app_last_notified_data_version ), 0 );

        return notified >= dataVersion;
    }


    @Override
    public int getType()
    {
        // Type 1 differs from UpdateNotification's 2, so UpdateNotification.savePending skips
        // these.
        return 1;
    }


    @Override
    public String getText( Context context )
    {
        if ( !Flavors.isPaidApp( context ) )
        {
            return context.getString( R.string.notify_new_upgrade );
        }
        else
        {
            return context.getString( R.string.notify_new_updates );
        }
    }


    @Override
    public void setNotified( Context context )
    {
        SharedPreferences sp = NotificationHelperKt.getPreferences( context );
        SharedPreferences.Editor editor = sp.edit();
        // Overwrites without comparing, so storing a lower version makes higher versions count as
        // unnotified again.
        editor.putInt( context.getString( R.string.cfg_app_last_notified_data_version ), dataVersion );
        editor.apply();
    }


    @Override
    public int describeContents()
    {
        return 0;
    }


    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        dest.writeInt( dataVersion );
    }
}
