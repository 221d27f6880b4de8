/*
 * Posts a notification with the given text that opens MainActivity when tapped, and can clear all
 * of this app's notifications. Both actions go through the NotificationManager the caller
 * supplies.
 */
package com.talnotix.tutaxiintegration.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.talnotix.tutaxiintegration.R;
import com.talnotix.tutaxiintegration.activity.MainActivity;

/**
 * Notification controller
 */
public class NotificationController
{
    public static final String TAG = NotificationController.class.getSimpleName();


    private NotificationManager notificationManager;
    private int notificationid;


    public NotificationController(NotificationManager notificationManager)
    {
        this.notificationManager = notificationManager;
    }

    public void announcementNotification(int orderid, String strtext, Context context)
    {


        // Using the order id as the notification id makes a new notification for the same order
        // replace the earlier one; two calls with 42 leave one notification.
        notificationid = orderid;

        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front instead of
        // stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pi = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setAutoCancel(true)
                        .setContentIntent(pi)
                        .setContentText(strtext)
                        .setDefaults(Notification.DEFAULT_ALL);

        Notification notification = mBuilder.build();

        this.notificationManager.notify(this.notificationid, notification);


    }



    public void clearNotifications()
    {
        this.notificationManager.cancelAll();
    }
}
