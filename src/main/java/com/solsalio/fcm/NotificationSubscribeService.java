/*
 * Started service that registers this device's push token with the backend, then stops itself.
 * onCreate builds a JSON body from the signing values returned by Functions.request, the stored
 * token, the app type, and the session's type and id. If the device is online, it runs
 * SubscribeTask. That task's background step calls saveServer, which posts the body synchronously,
 * and its completion step stops the service. When offline nothing is sent and the service is not
 * stopped here.
 */
package com.solsalio.fcm;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.solsalio.R;
import com.solsalio.helper.Functions;
import com.solsalio.helper.SessionManager;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSubscribeService extends Service {

    SessionManager session;
    Functions func ;
    JSONObject main;

    //lifecycle

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        func = new Functions(this);
        session = new SessionManager(this);

        String[] dat;
        dat = func.request();
        main =new JSONObject();
        try {
            // The first three entries of the array from request go out as the key, timestamp and
            // hash fields, in that order.
            main.put("PublicKey",dat[0]);
            main.put("Timestamp",dat[1]);
            main.put("Hash",dat[2]);
            main.put("NotificationID",session.getToken());
            main.put("AppType","android");
            main.put("Type",session.getType());
            // The same session id is sent as both MerchantID and MemberID.
            main.put("MerchantID",session.getId());
            main.put("MemberID",session.getId());
        }catch(final JSONException e){
            e.printStackTrace();
        }
        if(func.isOnline(  )){
            new SubscribeTask().execute();
        }

    }
    public void saveServer() {
        func.request();
        StringEntity entity = null;
        try {
            entity = new StringEntity(main.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = getString(R.string.mainurl)+"app/addnotification";
        // SyncHttpClient blocks the calling thread until the callbacks below have run, so
        // saveServer must run off the main thread, as SubscribeTask does.
        SyncHttpClient client = new SyncHttpClient();
        client.post(NotificationSubscribeService.this, url, entity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if(responseString != null){
                    Log.e("RESPONSE",responseString);
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if(statusCode == HttpStatus.SC_OK && responseString != null){
                    Log.e("RegisterOK:", responseString);
                }
            }
        });
    }
    class SubscribeTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }


        @Override
        protected void onPostExecute(String result) {
            // Runs after doInBackground returns, and because the post was synchronous the response
            // has been handled by then.
            stopService(new Intent(getApplicationContext(), NotificationSubscribeService.class));
        }

        @Override
        protected String doInBackground(String... params) {

            saveServer();
            return null;
        }
    }
}
