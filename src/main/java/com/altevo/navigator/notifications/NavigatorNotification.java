package com.altevo.navigator.notifications;

import android.content.Context;
import android.os.Parcelable;

/**
 * A notification of the notifications list: upgrade (type 1), update (2) or message (3). An
 * upgrade or update counts as confirmed once the user was notified of it and confirmed it
 * (setNotified); a message keeps its own confirmed flag.
 */
public abstract class NavigatorNotification implements Parcelable
{
    private static int nextId = 1;

    /** Identifies this object in the list (not stored) */
    public final int id;
    /** Checked in the list: the user confirms it when the list closes */
    public boolean confirmed = false;

    protected NavigatorNotification()
    {
        synchronized (NavigatorNotification.class)
        {
            id = nextId++;
        }
    }

    public abstract int getType();

    public abstract String getText(Context context);

    public boolean isConfirmed(Context context)
    {
        return wasNotified(context);
    }

    /** The user confirmed it: it is not shown again */
    public void savePendingMessages(Context context)
    {
        setNotified(context);
    }

    public boolean wasNotified(Context context)
    {
        return false;
    }

    public void setNotified(Context context)
    {
    }
}
