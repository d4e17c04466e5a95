/*
 * Notification listener service, needing API 18, whose posted and removed callbacks ignore every
 * notification; the system binds it only after the user grants notification access.
 */
package com.jalrilor.jalrilor.module.process;

import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MyLiveService extends NotificationListenerService {


    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

    }
}
