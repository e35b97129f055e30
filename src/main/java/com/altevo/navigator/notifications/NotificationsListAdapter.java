/*
 * ArrayAdapter that draws each notification with a layout chosen by its getType code: 1 for
 * upgrade, 2 for update and 3 for message. Each row gets a caption, the notification text and a
 * confirm checkbox. The checkbox starts from the notification's confirmed field and has a listener
 * for that type. Rows are inflated fresh on every call, and convertView is not reused.
 */
package com.altevo.navigator.notifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.altevo.navigator_pro_truck.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 *  Adapter that provides list of notifications to the list view
 */
public class NotificationsListAdapter extends ArrayAdapter<NavigatorNotification>
{
    public NotificationsListAdapter(Context context, int textViewResourceId, List objects)
    {
        // The list is passed straight to ArrayAdapter, which uses it as its backing list, so clear
        // and add on the adapter change that list.
        super(context, textViewResourceId, objects);
    }


    // ============================================================================================

    // Inherited methods


    @Override public final View getView(int position, View convertView, ViewGroup parent)
    {
        final NavigatorNotification notification = getItem(position);

        final LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Types other than 1 to 3 fall through and return null, so every item must have one of
        // these codes.
        switch (notification.getType())
        {
            case 1:
                // Inflating with the parent but without attaching it gives the row the list's
                // layout parameters without adding it to the list.
                final View upgradeView = inflater.inflate(R.layout.notification_upgrade, parent,false);

                final TextView upgradeCaptionText = upgradeView.findViewById(R.id.upgradeCaption);
                upgradeCaptionText.setText(getContext().getString(R.string.notification_upgrade_title));

                final TextView upgradeText = upgradeView.findViewById(R.id.upgradeText);
                // The text has the form "<text> (<notify_new_upgrade_version> <dataVersion>)".
                upgradeText.setText(notification.getText(getContext()) + " (" + getContext().getString(R.string.notify_new_upgrade_version) + " " + ((UpgradeNotification)notification).dataVersion + ")");

                final CheckBox upgradeCheckBox =  upgradeView.findViewById(R.id.confirmUpgradeCheck);
                upgradeCheckBox.setText(getContext().getString(R.string.notification_confirm));
                upgradeCheckBox.setChecked(notification.confirmed);
                upgradeCheckBox.setOnCheckedChangeListener(new UpgradeConfirmListener(notification));

                return upgradeView;

            case 2:
                // The parent is cast to ListView for the click listener, so this adapter must be
                // attached to a ListView.
                final ListView lv = (ListView)parent;

                final View updateView = inflater.inflate(R.layout.notification_update, parent,false);

                final TextView updateCaptionText = updateView.findViewById(R.id.updateCaption);
                // Only the source "earth_ta" gets the TA title; every other source gets the OSM
                // title, and a null source would throw.
                if (((UpdateNotification)notification).source.equals("earth_ta"))
                    updateCaptionText.setText(getContext().getString(R.string.notification_ta_update_title));
                else
                    updateCaptionText.setText(getContext().getString(R.string.notification_osm_update_title));

                final TextView updateText = updateView.findViewById(R.id.updateText);
                updateText.setText(notification.getText(getContext()));
                updateText.setOnLongClickListener(new UpdateTextLongClickListener(this, notification));
                // Clicks get this row's position and the list view; long clicks get the
                // notification itself.
                updateText.setOnClickListener(new UpdateTextClickListener(this, lv, position));

                final CheckBox updateCheckBox =  updateView.findViewById(R.id.confirmUpdateCheck);
                updateCheckBox.setText(getContext().getString(R.string.notification_confirm));
                updateCheckBox.setChecked(notification.confirmed);
                updateCheckBox.setOnCheckedChangeListener(new UpdateConfirmListener(notification));

                return updateView;

            case 3:
                // Date and time formats follow the device's locale and 12/24-hour setting.
                final DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getContext());
                final DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(getContext());

                final View messageView = inflater.inflate(R.layout.notification_message, parent,false);

                final TextView messageCaptionText = messageView.findViewById(R.id.messageCaption);
                // The timestamp is read as milliseconds since the epoch, and the caption has the
                // form "<date>, <time>".
                messageCaptionText.setText(dateFormat.format(new Date(((MessageNotification)notification).timestamp)) + ", " + timeFormat.format(new Date(((MessageNotification)notification).timestamp)));

                final TextView messageText = messageView.findViewById(R.id.messageText);
                messageText.setText(notification.getText(getContext()));

                final CheckBox messageCheckBox =  messageView.findViewById(R.id.confirmMessageCheck);
                messageCheckBox.setText(getContext().getString(R.string.notification_confirm));
                messageCheckBox.setChecked(notification.confirmed);
                messageCheckBox.setOnCheckedChangeListener(new MessageConfirmListener(notification));

                return messageView;
        }

        return null;
    }
}
