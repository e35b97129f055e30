/*
 * Setup screen that lists the permissions the navigator needs and requests them in stages.
 * getRequiredPermissions builds each stage's list from a PermissionTypes value, the Android API
 * level and the flavor; onCreate uses the full non-background list to hide explanation rows for
 * permissions that are not requested. Results come back through onRequestPermissionsResult keyed
 * by request code: 112 for foreground location leads to requestRequiredPermissions, which asks for
 * background location as 113 where the platform has it and otherwise goes to 114, and 113
 * continues to 114 for the rest. Only a fully passed 114 stage returns RESULT_OK and finishes.
 */
package com.altevo.navigator;

import android.Manifest;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.common.util.ArrayUtils;
import com.altevo.navigator.analytics.Headquarters;
import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator.utils.Flavors;
import com.altevo.navigator_pro_truck.R;
import com.altevo.utils.log.LogCore;

import java.util.ArrayList;

import unnamed.CancelClickListener;
import unnamed.DeniedPermissionDialogListener;
import unnamed.FabClickListener;

// This class asks user to grant the permissions needed for Navigator function.
public class NavigatorPermissions extends MpfcActivity
{
    public static final int initialCode = 0;
    
    /**
     * Groups passed to getRequiredPermissions: the two foreground location permissions, background
     * location alone, everything except background location, or only the non-location set.
     */
    public enum PermissionTypes
    {
        FOREGROUND_LOCATION, 
        BACKGROUND_LOCATION,
        ALL_BUT_BACKGROUND_LOCATION,
        NON_LOCATION
    }

    /**
     * Returns a fresh array that is empty when nothing applies. For example, BACKGROUND_LOCATION
     * below API 29 gives an empty array, while ALL_BUT_BACKGROUND_LOCATION on API 28 in an
     * unrestricted flavor gives ten entries: both location permissions, READ_PHONE_STATE, the five
     * network, wake, audio and Bluetooth ones, and both storage permissions.
     */
    public static String[] getRequiredPermissions( ContextWrapper context, PermissionTypes permType )
    {
        ArrayList<String> permissions = new ArrayList<>();

        switch ( permType )
        {
            case BACKGROUND_LOCATION:
                if ( Build.VERSION.SDK_INT >= 29 )
                    permissions.add( Manifest.permission.ACCESS_BACKGROUND_LOCATION );
                break;
            // These three cases share one body; the two checks below pick which blocks apply, so
            // ALL_BUT_BACKGROUND_LOCATION gets both.
            case NON_LOCATION:
            case FOREGROUND_LOCATION:
            case ALL_BUT_BACKGROUND_LOCATION:
                if ( permType != PermissionTypes.NON_LOCATION )
                {
                    permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                    permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }
                if ( permType != PermissionTypes.FOREGROUND_LOCATION )
                {
                    if ( !Flavors.isRestrictedFlavor( context ) && Build.VERSION.SDK_INT < 29 )
                        permissions.add(Manifest.permission.READ_PHONE_STATE);

                    permissions.add( Manifest.permission.INTERNET );
                    permissions.add( Manifest.permission.ACCESS_NETWORK_STATE );
                    permissions.add( Manifest.permission.WAKE_LOCK );
                    permissions.add( Manifest.permission.MODIFY_AUDIO_SETTINGS );
                    permissions.add( Manifest.permission.BLUETOOTH );

                    // Read storage is added below API 33, write storage below 30 and notifications
                    // from 33 on, so on API 33 and later only the notification permission comes
                    // from this group.
                    if ( Build.VERSION.SDK_INT < 33 )
                        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    if ( Build.VERSION.SDK_INT < 30 )
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    if ( Build.VERSION.SDK_INT >= 33 )
                    {
                        permissions.add( Manifest.permission.POST_NOTIFICATIONS );
                    }
                }
                break;
        }

        return permissions.toArray( new String[0] );
    }

    /**
     * Background location, requested with code 113, is asked for alone when the device is on API
     * 29 or later and does not yet hold it; its result handler then asks for the rest. Otherwise
     * the non-location set goes straight out as 114.
     */
    public void requestRequiredPermissions()
    {
        if ( Build.VERSION.SDK_INT >= 29 && checkSelfPermission( Manifest.permission.ACCESS_BACKGROUND_LOCATION ) != PackageManager.PERMISSION_GRANTED )
            requestPermissions( getRequiredPermissions( this, PermissionTypes.BACKGROUND_LOCATION ), 113 );
        else
            // otherwise request permissions without ACCESS_BACKGROUND_LOCATION
            requestPermissions( getRequiredPermissions( this, PermissionTypes.NON_LOCATION ), 114 );
    }

    @Override
    public void onBackPressed()
    {
        // Back on this screen never returns to the previous activity; it logs the cancel event and
        // quits the app.
        Headquarters.sendEvent( "mpfc_initial_setup", "canceled_permissions_denied" );
        NavigatorApplication.instance.quitApp( true );
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        setTheme( MpfcActivity.getThemeStyle(this) );
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_permissions );

        // show warning icons and texts only for permissions we ask for
        String[] permissionsToRequest = getRequiredPermissions( this, PermissionTypes.ALL_BUT_BACKGROUND_LOCATION );
        // A row is hidden only when its permission is absent from the list; the storage rows stay
        // while either storage permission is requested.
        if ( !ArrayUtils.contains( permissionsToRequest, Manifest.permission.READ_PHONE_STATE ) )
        {
            View view;
            view = findViewById( R.id.phoneCallsPermissionImageView );
            if ( view != null )
                view.setVisibility( View.GONE );
            view = findViewById( R.id.phoneCallsPermissionTextView );
            if ( view != null )
                view.setVisibility( View.GONE );
        }
        if ( !ArrayUtils.contains( permissionsToRequest, Manifest.permission.READ_EXTERNAL_STORAGE ) && !ArrayUtils.contains( permissionsToRequest, Manifest.permission.WRITE_EXTERNAL_STORAGE ) )
        {
            View view;
            view = findViewById( R.id.externalStoragePermissionImageView );
            if ( view != null )
                view.setVisibility( View.GONE );
            view = findViewById( R.id.externalStoragePermissionTextView );
            if ( view != null )
                view.setVisibility( View.GONE );
        }

        if (!ArrayUtils.contains( permissionsToRequest, Manifest.permission.POST_NOTIFICATIONS ) )
        {
            View view;
            view = findViewById( R.id.notificationsPermissionImageView );
            if ( view != null )
                view.setVisibility( View.GONE );
            view = findViewById( R.id.notificationsPermissionTextView );
            if ( view != null )
                view.setVisibility( View.GONE );
        }

        findViewById( R.id.permissionBtn ).setOnClickListener( new FabClickListener( this, 7 ) );
        setupToolbar( findViewById( R.id.my_toolbar ), findViewById( R.id.my_container ), true, null, getResources() );
    }

    // handles the results of the permission requests
    @Override
    public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch( requestCode )
        {
            // Either coarse or fine location being granted is enough to continue; an empty result
            // array leaves the flag false and leads to the denial dialog.
            case 112: // foreground location permissions
                boolean foregroundLocationPermissionsGranted = false;
                // permissions and grantResults are parallel arrays, so grantResults[i] is the
                // result for permissions[i].
                for ( int i = 0; i < grantResults.length; ++i )
                {
                    switch ( permissions[i] )
                    {
                        case Manifest.permission.ACCESS_COARSE_LOCATION:
                            if ( grantResults[i] != PackageManager.PERMISSION_GRANTED )
                                LogCore.instance.log( "WARNING - ACCESS_COARSE_LOCATION location permission denied" );
                            else
                            {
                                LogCore.instance.log( "ACCESS_COARSE_LOCATION location permission granted" );
                                foregroundLocationPermissionsGranted = true;
                            }
                            break;
                        case Manifest.permission.ACCESS_FINE_LOCATION:
                            if( grantResults[i] != PackageManager.PERMISSION_GRANTED )
                                LogCore.instance.log( "WARNING - ACCESS_FINE_LOCATION location permission denied" );
                            else
                            {
                                LogCore.instance.log( "ACCESS_FINE_LOCATION location permission granted" );
                                foregroundLocationPermissionsGranted = true;
                            }
                            break;
                    }
                }

                // requestRequiredPermissions chains the next stage, so the background and
                // non-location requests only start after foreground location was granted.
                if ( foregroundLocationPermissionsGranted )
                    requestRequiredPermissions();
                else
                {
                    CommonDlgs.createMessageDialog( this, R.string.warning_caption, R.string.warning_location_permission_denied, 0, new DeniedPermissionDialogListener( this, 0 ) ).show();
                }
                break;
            case 113: // background location permissions
                // A denied background permission shows its dialog and returns before the
                // non-location request is made. A grant hits break, which leaves the for loop
                // rather than the switch, so control goes on to request code 114; the same happens
                // when the results contain no background entry.
                for ( int i = 0; i < grantResults.length; ++i )
                {
                    if ( permissions[i].equals( Manifest.permission.ACCESS_BACKGROUND_LOCATION) )
                    {
                        if( grantResults[i] != PackageManager.PERMISSION_GRANTED )
                        {
                            LogCore.instance.log( "WARNING - ACCESS_BACKGROUND_LOCATION location permission denied" );
                            CommonDlgs.createMessageDialog( this, R.string.warning_caption, R.string.text_background_location_permission_denied, 0, new DeniedPermissionDialogListener( this, 1 ) ).show();
                            return;
                        }
                        else
                        {
                            LogCore.instance.log( "ACCESS_BACKGROUND_LOCATION location permission granted" );
                            break;
                        }
                    }
                }

                // continue with the remaining permissions
                requestPermissions( getRequiredPermissions( this, PermissionTypes.NON_LOCATION ), 114 );
                break;
            case 114: // non-location permissions
                // A phone state denial is checked first and outweighs other denials, and a denied
                // notification permission is only logged. If neither flag is set, including when
                // grantResults is empty, the setup counts as done.
                boolean phoneStatePermissionsDenied = false;
                boolean otherPermissionsDenied = false;
                for ( int i = 0; i < grantResults.length; ++i )
                {
                    // we are interested only in some of those permissions
                    if( grantResults[i] == PackageManager.PERMISSION_GRANTED )
                    {
                        LogCore.instance.log( permissions[i] + " permission granted" );
                    } else {
                        LogCore.instance.log("WARNING - " + permissions[i] + "  permission denied");
                        if( permissions[i].equals( Manifest.permission.READ_PHONE_STATE ) )
                        {
                            phoneStatePermissionsDenied = true;
                        }
                        else if ( Build.VERSION.SDK_INT >= 33 && Manifest.permission.POST_NOTIFICATIONS.equals( permissions[ i ] ) ) // Permission to allow app to post notifications
                        {
                            // a denied notification permission does not block the setup
                        }
                        else
                        {
                            otherPermissionsDenied = true;
                        }
                    }
                }

                if ( phoneStatePermissionsDenied )
                {
                    CommonDlgs.createMessageDialog( this, R.string.warning_caption, R.string.warning_phone_state_permission_denied, 0, new CancelClickListener(7) ).show();
                }
                else if ( otherPermissionsDenied ) // some required permission is missing, stay on this screen
                {
                }
                else
                {
                    // RESULT_OK with no data tells the caller that every required permission was
                    // obtained.
                    setResult( RESULT_OK, null );
                    finish();
                }
                break;
        }
    }
}
