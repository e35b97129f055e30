package com.altevo.navigator.linkeditor;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Map;

/**
 * Activity.showDialog as Android runs it: a new dialog is created (its onCreate runs) before onPrepareDialog,
 * and onPrepareDialog runs on every show. Robolectric's ShadowActivity prepares a new dialog before its onCreate
 * and never again.
 */
@Implements(Activity.class)
public class AndroidDialogs extends ShadowActivity
{
    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle bundle)
    {
        Map<Integer, Dialog> shown = ReflectionHelpers.getField(this, "dialogForId");
        Dialog dialog = shown.get(id);
        if (dialog == null)
        {
            dialog = ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onCreateDialog",
                    ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, bundle));
            if (dialog == null)
                return false;
            dialog.create();
            shown.put(id, dialog);
        }
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onPrepareDialog",
                ClassParameter.from(int.class, id), ClassParameter.from(Dialog.class, dialog), ClassParameter.from(Bundle.class, bundle));
        dialog.show();
        return true;
    }
}
