/*
 * Process-wide singleton that holds the latest push notification and decides how it is shown. The
 * messaging service calls configure with a context and then process. process parses the message
 * data into a Notification, records the app status and marks the notification pending. In
 * foreground it posts a NotificationReceivedEvent on EventBus; otherwise it shows a system
 * notification that opens NotificationPlaceholderActivity. Screens can read needHandle,
 * getHandleStatus and source, and call setHasHandled to clear the pending state and remove shown
 * notifications. configure must come before process and setHasHandled, which both use the stored
 * context.
 */
package com.solsalio.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.solsalio.R;
import com.solsalio.activity.NotificationPlaceholderActivity;
import com.solsalio.event.NotificationReceivedEvent;
import com.solsalio.model.Notification;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class NotificationHandler {
    /**
     * True from process until setHasHandled.
     */
    private boolean pendingHandle = false;
    public Notification source;
    private AppStatus appStatus = AppStatus.NONE;

    private static final NotificationHandler ourInstance = new NotificationHandler();

    public static NotificationHandler getInstance() {
        return ourInstance;
    }

    private NotificationHandler() {
    }

    public enum AppStatus{
        NONE,
        FOREGROUND,
        BACKGROUND,
        TAP
    }

    /**
     * Integer codes that the notification_type value is parsed into and stored in source.
     */
    public static class NotificationType{
        public static final int OrderUpdate = 1;
        public static final int OrderCancel = 2;
        public static final int NewMessageMember = 3;
        public static final int NewMessageMerchant = 4;
        public static final int ServiceReview = 5;

        public static final int NewOrder = 6;
        public static final int AppointmentReject = 7;
        public static final int AppointmentRemind24 = 8;
        public static final int AppointmentRemind3 = 9;
    }

    private Context mContext;

    public void configure(Context context){
        mContext = context;
    }

    public void process(RemoteMessage message,@NonNull AppStatus status){
        String title;
        String body;
        int notification_type;
        String sourceID;

        Map<String, String> data = message.getData();
        title = data.get("title");
        body = data.get("body");
        // Integer.parseInt throws NumberFormatException if notification_type is absent or not a
        // whole number, and then nothing below runs.
        notification_type = Integer.parseInt(data.get("notification_type"));
        sourceID = data.get("source_id");
        source = new Notification(notification_type, sourceID, title, body);
        appStatus = status;

        pendingHandle = true;
        if (appStatus == AppStatus.FOREGROUND){
            EventBus.getDefault().post(new NotificationReceivedEvent());
        }else{
            alertNotification(source);
        }

    }

    public void setHasHandled(){
        pendingHandle = false;
        source =null;
        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, not just the one being handled.
        notificationManager.cancelAll();
    }

    public AppStatus getHandleStatus(){
        return appStatus;
    }

    public void setStatus(AppStatus status){
        appStatus =status;
    }

    public boolean needHandle(){
        return pendingHandle;
    }

    private void alertNotification(Notification notificationData) {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        // The back stack holds only the placeholder activity, which is what a tap on the
        // notification opens.
        stackBuilder.addNextIntent(new Intent(mContext, NotificationPlaceholderActivity.class));

        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent each time,
        // updating it in place.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(notificationData.title)
                .setContentText(notificationData.body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        android.app.Notification notification = notificationBuilder.build();
        //dismiss the notification when tapped
        notification.flags |= android.app.Notification.FLAG_AUTO_CANCEL;

        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 1 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(1, notification);
    }

}
