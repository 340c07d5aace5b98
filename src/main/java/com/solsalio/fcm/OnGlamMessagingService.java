/*
 * Receives push messages and hands each one to the NotificationHandler singleton, configuring it
 * with the application context first and labelling the message foreground or background.
 */
package com.solsalio.fcm;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

public class OnGlamMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("HP","Message data payload: " + remoteMessage.getData());

        // configure runs before process because process may post a system notification, which
        // needs the context.
        NotificationHandler.getInstance().configure(getApplication());
        NotificationHandler.getInstance().process(remoteMessage,
                appInForeground() ? NotificationHandler.AppStatus.FOREGROUND : NotificationHandler.AppStatus.BACKGROUND);
    }

    /**
     * Deleted-message notices are ignored.
     */
    @Override
    public void onDeletedMessages() {

    }


    /**
     * Scans running processes for one whose name equals the package name and whose importance is
     * foreground. A null list or no match yields false, so the message is treated as background.
     */
    private boolean appInForeground(){
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();

        boolean isInForeground  =false;
        if (runningProcesses != null) {
            String packageName = getPackageName();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                        processInfo.processName.equals(packageName)) {
                    isInForeground = true;
                    break;
                }
            }
        }
        return isInForeground;
    }
}
