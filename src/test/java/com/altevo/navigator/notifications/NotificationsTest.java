package com.altevo.navigator.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.altevo.navigator.FirstStart;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator_pro_truck.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A message of a background check raises the system notification; its list screen shows it and confirming removes the message. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest
{
    private final FirstStart start = new FirstStart();

    @After
    public void stop()
    {
        start.close();
        start.server.stop(0);
    }

    @Test
    public void messageNotificationIsListedAndConfirmed()
    {
        start.firstStart();
        NavigatorApplication app = NavigatorApplication.instance;
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        int before = NotificationsTask.loadPending(app).size();
        // what a background check (PromoOfferWorker) does with its message
        NotificationsTask.addMessage(app, "New speed cameras");
        NotificationsTask.refresh(app);
        Notification shown = shadowOf(manager).getNotification(NotificationsTask.NOTIFICATION_ID);
        assertNotNull(shown);
        assertEquals(before + 1, shown.number);

        Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
        NotificationsActivity screen = Robolectric.buildActivity(NotificationsActivity.class, tapped).setup().get();
        FirstStart.idle();
        ListView list = screen.findViewById(R.id.notificationsListView);
        assertEquals(before + 1, list.getCount());
        int row = -1;
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(R.id.confirmMessageCheck) != null)
                row = i;
        assertTrue(FirstStart.viewTree(list, ""), row >= 0);
        assertEquals("New speed cameras", ((TextView) list.getChildAt(row).findViewById(R.id.messageText)).getText().toString());
        ((CheckBox) list.getChildAt(row).findViewById(R.id.confirmMessageCheck)).performClick();
        screen.onBackPressed();
        FirstStart.idle();
        assertTrue(screen.isFinishing());
        assertEquals(before, NotificationsTask.loadPending(app).size());
        for (NavigatorNotification n : NotificationsTask.loadPending(app))
            assertTrue(!n.getText(app).equals("New speed cameras"));
        assertEquals(before, shadowOf(manager).getNotification(NotificationsTask.NOTIFICATION_ID).number);
    }
}
