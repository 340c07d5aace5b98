/*
 * Runs a camera barcode scanner and sends each decoded code to the server as a scan request. The
 * scanner view is created in onCreate and placed in the content frame. The camera starts in
 * onResume, with this activity registered as the result handler, and stops in onPause. Each result
 * goes through handleResult to send. send posts a JSON body with three values from func.request(),
 * the code and the session id to "appointment/scan", showing a progress dialog until the reply
 * arrives. A 200 reply with a body shows its Status, posts two EventBus events and closes the
 * screen; other outcomes show a message and resume scanning.
 */
package com.solsalio.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solsalio.R;
import com.solsalio.event.UpdateCurrentM;
import com.solsalio.event.UpdatePreviousM;
import com.solsalio.helper.Functions;
import com.solsalio.helper.SessionManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleScannerActivity extends AppCompatActivity implements ZBarScannerView.ResultHandler {
    Functions func;
    String memberID;
    MaterialDialog pDialog;
    SessionManager session;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Replaced by a new instance on every send, so onSupportNavigateUp cancels requests only on
     * the client of the latest scan.
     */
    AsyncHttpClient client = new AsyncHttpClient();
    private ZBarScannerView mScannerView;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.act_barcode_scanner);
        ButterKnife.bind(this);

        func = new Functions(this);
        session = new SessionManager(this);
        // Read once when the screen is created and sent as MerchantID with every scan.
        memberID = session.getId();

        //Top Toolbar
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // SRC_ATOP paints white only where the icon already has pixels, so the arrow keeps its
        // shape but turns white.
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.icon_arrow_left_24);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content_frame);
        // Must exist before onResume runs, since onResume calls setResultHandler and startCamera
        // on it.
        mScannerView = new ZBarScannerView(this);
        contentFrame.addView(mScannerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again on every resume, before the camera starts, so decoded results always come back
        // to handleResult.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void handleResult(Result rawResult) {
        // The decoded text is sent unchanged as the Code field.
        send(rawResult.getContents());
    }

    /**
     * A JSONException while building the body is only logged, so the request still goes out with
     * whatever fields were put before it.
     */
    public void send(String code) {
        // The array's order matters: index 0, 1 and 2 go out as PublicKey, Timestamp and Hash.
        String[] data = func.request();
        JSONObject objSend = new JSONObject();
        try {
            objSend.put("PublicKey", data[0]);
            objSend.put("Timestamp", data[1]);
            objSend.put("Hash", data[2]);
            objSend.put("Code", code);
            objSend.put("MerchantID", memberID);
            // toString(2) pretty-prints with an indent of two for the log only; the request body
            // uses the compact toString below.
            Log.d("POST", objSend.toString(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        pDialog = new MaterialDialog.Builder(this)
                .content("Processing, please wait..")
                .progress(true, 0)
                .show();

        // The path is appended with no separator added, so the base string decides whether a slash
        // sits between them.
        String url = getString(R.string.mainurl)+"appointment/scan";

        // If encoding fails, entity stays null and the post is still made with it.
        StringEntity entity = null;
        try {
            entity = new StringEntity(objSend.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        client = new AsyncHttpClient();

        client.post(this, url, entity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Dismissed first, so the dialog closes whatever the body holds.
                pDialog.dismiss();

                // A null body is treated as a network error. A body that is not JSON or has no
                // Message is only logged, and no toast is shown.
                if (responseString!=null){
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject obj_response = new JSONObject(responseString);
                        String message = obj_response.getString("Message");
                        Toast.makeText(SimpleScannerActivity.this, message, Toast.LENGTH_SHORT).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(SimpleScannerActivity.this, "Network error. Please try again." , Toast.LENGTH_LONG).show();
                }
                // The scanner stops its preview at each result; it goes on scanning for the next try.
                mScannerView.resumeCameraPreview(SimpleScannerActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Only a 200 with a non-null body completes the scan. Any other success code, or a
                // null body, leaves the screen open, and the preview is resumed below.
                if (statusCode == 200) {
                    if (responseString != null){
                        Log.e("ScanOK:", responseString);
                        try {
                            JSONObject obj_response = new JSONObject(responseString);
                            String status = obj_response.getString("Status");
                            Toast.makeText(SimpleScannerActivity.this, status, Toast.LENGTH_SHORT).show();
                            // Both events carry an empty string and notify any subscribers to
                            // these types that a scan went through.
                            EventBus.getDefault().post(new UpdateCurrentM(""));
                            EventBus.getDefault().post(new UpdatePreviousM(""));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This sits outside the try, so the screen closes after a 200 reply even
                        // when the body cannot be parsed.
                        finish();
                    }
                }
                // finish() does not destroy the activity at once, so the dialog is still dismissed
                // here to avoid leaving it on screen.
                pDialog.dismiss();
                // After finish() above, isFinishing is true and scanning is not resumed; on every
                // other path the preview restarts for the next code.
                if (!isFinishing()) {
                    mScannerView.resumeCameraPreview(SimpleScannerActivity.this);
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Requests on the current client are cancelled with interruption allowed, so a late reply
        // is not handled after the screen closes.
        finish();
        client.cancelAllRequests(true);
        return true;
    }
}
