/*
 * Holds one text message notification (type 3) with its timestamp and confirmed flag. It is
 * parcelable, so it can be passed in intents. When it is confirmed, it rewrites the list of
 * pending messages stored in the notification preferences. savePendingMessages parses the stored
 * string, marks the entry with the same timestamp as confirmed, drops confirmed entries except the
 * last one, cleans separator sequences out of the texts and writes the string back. writeToParcel
 * and createFromParcel must use the same field order: text, timestamp, then the flag as an int.
 */
package com.altevo.navigator.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 *  Message notifications
 */
public class MessageNotification extends NavigatorNotification
{
    /**
     * Mutable because savePendingMessages rewrites the text of parsed copies to remove separator
     * sequences before storing them.
     */
    public String text;
    /**
     * The only key that links this object to its stored copy; savePendingMessages matches entries
     * by equal timestamp.
     */
    public final long timestamp;
    public boolean messageConfirmed;


    /**
     *  @param timestamp         Message time
     *  @param messageConfirmed  Whether the message was already confirmed
     *  @param text              Message text
     */
    public MessageNotification(long timestamp, boolean messageConfirmed, String text)
    {
        this.text = text;
        this.timestamp = timestamp;
        this.messageConfirmed = messageConfirmed;
    }


    // ============================================================================================

    // Inherited methods


    @Override public final int getType()
    {
        // Type code 3 marks message notifications; savePendingMessages filters on it and
        // NotificationsListAdapter picks the message layout for it.
        return 3;
    }


    @Override public final boolean isConfirmed(Context context)
    {
        return this.messageConfirmed;
    }


    @Override public final String getText(Context context)
    {
        return this.text;
    }


    @Override public final void savePendingMessages(Context context)
    {
        // The in-memory flag is set first, so isConfirmed returns true even when nothing is stored
        // and the method returns early.
        this.messageConfirmed = true;

        // Read stored messages ("text:::timestamp:::confirmed" items separated by "|")
        SharedPreferences preferences = NotificationHelperKt.getPreferences(context);
        // The empty default means no stored messages, which leads to the early return below.
        String stored = preferences.getString(context.getString(R.string.cfg_app_pending_notification_messages), "");
        ArrayList<NavigatorNotification> notifications;
        if (stored.isEmpty())
            notifications = null;
        else
        {
            notifications = new ArrayList<>();
            for (String item: stored.split("\\|"))
            {
                // The lookahead splits only at a ":::" that is not followed by another colon, so
                // colons at the end of a text stay with it. For example, "a::::1:::true" splits
                // into "a:", "1" and "true". Items that do not give exactly three parts are
                // skipped, and a non-numeric timestamp part makes Long.parseLong throw
                // NumberFormatException out of this method.
                String[] parts = item.split(":::(?!:)");
                if (parts.length == 3)
                    notifications.add(new MessageNotification(Long.parseLong(parts[1]), Boolean.valueOf(parts[2]), parts[0]));
            }
            // The pruning step below keeps whichever confirmed message comes last in this
            // TimestampComparator order.
            Collections.sort(notifications, new TimestampComparator());
        }

        if (notifications == null)
            return;

        // Mark the stored copy of this message as confirmed
        for (NavigatorNotification notification: notifications)
            if (this.timestamp == ((MessageNotification)notification).timestamp)
            {
                ((MessageNotification)notification).messageConfirmed = true;
                // Only the first stored entry with an equal timestamp is marked.
                break;
            }

        // Every parsed entry is a MessageNotification, whose getType is final and returns 3, so
        // this filter keeps all of them.
        ArrayList<NavigatorNotification> messages = new ArrayList<>();

        // Keep only message notifications
        for (NavigatorNotification notification: notifications)
            if (notification.getType() == 3)
                messages.add(notification);

        // Remove confirmed messages except the last one
        for (int i = 0; i < messages.size() - 1; i++)
            if (messages.get(i).isConfirmed(context))
                messages.remove(i--);

        // Escape separators used in the stored format
        for (int i = 0; i < messages.size(); i++)
        {
            ((MessageNotification) messages.get(i)).text = ((MessageNotification) messages.get(i)).text.replaceAll("\\|", "/");
            // Repeats until no ":::" is left, because one replaceAll pass can create a new triple.
            // For example, "a::::b" becomes "a:::b" and then "a::b".
            while (((MessageNotification) messages.get(i)).text.contains(":::"))
                ((MessageNotification) messages.get(i)).text = ((MessageNotification) messages.get(i)).text.replaceAll(":::", "::");
        }

        // Create a new list of pending notifications
        String notificationMessages = "";
        // Rebuilds the stored format "text:::timestamp:::confirmed", with items joined by "|".
        for (int i = 0; i < messages.size(); i++)
        {
            // The separator is added only between items, so the string never starts with "|".
            if (!notificationMessages.isEmpty())
                notificationMessages += "|";

            notificationMessages += ((MessageNotification)messages.get(i)).text;
            notificationMessages += ":::";
            notificationMessages += Long.toString(((MessageNotification)messages.get(i)).timestamp);
            notificationMessages += ":::";
            notificationMessages += Boolean.toString(((MessageNotification)messages.get(i)).messageConfirmed);
        }

        // Save messages into preferences
        SharedPreferences sp = NotificationHelperKt.getPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        e.putString(context.getString(R.string.cfg_app_pending_notification_messages), notificationMessages);
        // apply saves in the background without reporting errors.
        e.apply();
    }


    // ============================================================================================

    // Parcelable methods


    public static final Parcelable.Creator<MessageNotification> CREATOR = new Parcelable.Creator<MessageNotification>()
    {
        @Override public final MessageNotification createFromParcel(Parcel in)
        {
            String text = in.readString();
            long timestamp = in.readLong();
            // The boolean arrives as an int, matching writeToParcel; any non-zero value counts as
            // confirmed.
            boolean messageConfirmed = in.readInt() != 0;
            return new MessageNotification(timestamp, messageConfirmed, text);
        }

        @Override public final MessageNotification[] newArray(int size)
        {
            return new MessageNotification[size];
        }
    };


    @Override public final int describeContents()
    {
        return 0;
    }


    @Override public final void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(text);
        dest.writeLong(timestamp);
        dest.writeInt(messageConfirmed ? 1 : 0);
    }
}
