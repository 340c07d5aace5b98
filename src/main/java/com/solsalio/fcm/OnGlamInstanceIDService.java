/*
 * Saves each refreshed push token into the session: onTokenRefresh reads and logs the new token,
 * and update posts a task to the main thread that stores it through SessionManager.
 */
package com.solsalio.fcm;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.solsalio.helper.SessionManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class OnGlamInstanceIDService extends FirebaseInstanceIdService {

    SessionManager session;
    String refreshedToken;
    @Override
    public void onTokenRefresh() {
        refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("OnGlam", "Refreshed token: " + refreshedToken);
        update();
    }
    public void update(){
        Handler handler = new Handler(Looper.getMainLooper());
        // The runnable reads the refreshedToken field when it runs, so it stores whatever value
        // the field holds at that moment.
        handler.post(new Runnable() {
            @Override
            public void run() {
                session = new SessionManager(getApplicationContext());
                session.setToken(refreshedToken);
            }
        });
    }
}
