package unnamed;

import android.content.DialogInterface;

import com.altevo.navigator.NavigatorPermissions;

/**
 * OK of the permission-denied warnings: 0 = foreground location was denied, it is asked again
 * (request 112); 1 = background location was denied, the remaining permissions are asked
 * (request 114).
 */
public final class DeniedPermissionDialogListener implements DialogInterface.OnClickListener {
    public final NavigatorPermissions activity;
    public final int type;

    public DeniedPermissionDialogListener(NavigatorPermissions activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        switch (this.type) {
            case 0:
                this.activity.requestPermissions(NavigatorPermissions.getRequiredPermissions(this.activity, NavigatorPermissions.PermissionTypes.FOREGROUND_LOCATION), 112);
                return;
            default:
                this.activity.requestPermissions(NavigatorPermissions.getRequiredPermissions(this.activity, NavigatorPermissions.PermissionTypes.NON_LOCATION), 114);
                return;
        }
    }
}
