/*
 * Turns a picked photo into base64 JPEG text and posts it, signed and tagged with the session's
 * merchant ID, to merchantimage/addprocess. The system picker started by pick() returns through
 * onActivityResult(), which encodes the image and hands the text to send(). The toolbar, session
 * and helpers come from FragmentHostActivity.
 */
package com.solsalio.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solsalio.R;
import com.solsalio.event.UpdateImages;
import com.solsalio.fragment.FragmentMyImages;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the merchant's image list. FragmentMyImages calls pick() from its add button; the chosen
 * photo is uploaded and the list is told to reload through UpdateImages.
 */
public class ImageActivity extends FragmentHostActivity {

    /**
     * This request code is matched in onActivityResult(); results for other codes are passed over.
     */
    static final int REQUEST_SELECT_PHOTO = 2;

    MaterialDialog pDialog;

    @Override
    protected Fragment fragment() {
        return new FragmentMyImages();
    }

    public void pick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_SELECT_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns a code other than RESULT_OK, so nothing happens.
        if (requestCode == REQUEST_SELECT_PHOTO && resultCode == RESULT_OK) {
            Uri resultUri = data.getData();
            try {
                // The full-size image is decoded into memory, then compressed to JPEG at quality
                // 80, which also turns other formats such as PNG into JPEG. Base64.DEFAULT breaks
                // the text into lines, which the JSON string carries as escaped newlines.
                Bitmap selectedImage = BitmapFactory.decodeStream(getContentResolver().openInputStream(resultUri));
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                selectedImage.compress(Bitmap.CompressFormat.JPEG, 80, bao);
                String base64Image = Base64.encodeToString(bao.toByteArray(), Base64.DEFAULT);
                // When offline, the encoded photo is discarded and nothing is uploaded.
                if (func.isOnline()) {
                    send(base64Image);
                }
            } catch (FileNotFoundException e) {
                // A URI that cannot be opened only logs a stack trace.
                e.printStackTrace();
            }
        }
    }

    public void send(String base64Image) {
        String[] data = func.request();
        JSONObject objSend = new JSONObject();
        try {
            objSend.put("PublicKey", data[0]);
            objSend.put("Timestamp", data[1]);
            objSend.put("Hash", data[2]);
            objSend.put("MerchantID", session.getId());
            objSend.put("Image", base64Image);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dialog is kept in a field so both reply callbacks can close it.
        pDialog = new MaterialDialog.Builder(this)
                .content("Uploading, please wait..")
                .progress(true, 0)
                .show();
        String url = getString(R.string.mainurl) + "merchantimage/addprocess";
        StringEntity entity = null;
        try {
            entity = new StringEntity(objSend.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(ImageActivity.this, url, entity, "application/json", new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // An error body is shown through its "Message"; with no body at all, the
                // network-error toast appears instead.
                pDialog.dismiss();
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject obj = new JSONObject(responseString);
                        Toast.makeText(ImageActivity.this, obj.getString("Message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(ImageActivity.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (statusCode == 200 && responseString != null) {
                    Log.e("AddImageOK:", responseString);
                    try {
                        JSONObject obj = new JSONObject(responseString);
                        Toast.makeText(ImageActivity.this, obj.getString("Status"), Toast.LENGTH_SHORT).show();
                        // Posting UpdateImages on the default EventBus lets a registered
                        // subscriber reload the list; the event carries empty text.
                        EventBus.getDefault().post(new UpdateImages(""));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The dialog closes for any success code, whether or not the reply was used.
                pDialog.dismiss();
            }
        });
    }
}
