/*
 * Lets a merchant add a service or product through a form and posts it to the server. On creation,
 * when online, getCategory() fetches the merchant's category list and business type. Tapping the
 * category field shows the names in a dialog and records the matching ID. Pressing signup checks
 * that each field is filled, then send() builds a JSON body with request credentials from
 * Functions and posts it to a path chosen by the type. A successful add closes the screen and
 * posts UpdateMyService on the EventBus; type, the selected ID and the category arrays are state
 * filled by network callbacks and read by later clicks.
 */
package com.solsalio.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solsalio.R;
import com.solsalio.event.UpdateMyService;
import com.solsalio.helper.FontHelper;
import com.solsalio.helper.Functions;
import com.solsalio.helper.SessionManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddService extends AppCompatActivity {

    Functions func;
    /**
     * Used by getCategory(); send() creates its own client instead.
     */
    AsyncHttpClient client = new AsyncHttpClient();
    SessionManager session;
    /**
     * memberID is the session ID, sent as MerchantID; type is the Type string from getCategory()
     * and picks the endpoint in send().
     */
    String memberID, type;
    MaterialDialog pDialog;
    /**
     * Parallel arrays filled by getCategory(): categoryNames[i] is the display name for
     * categoryIDs[i].
     */
    String [] categoryNames, categoryIDs;
    /**
     * Set only when a category is picked in the dialog, and sent as CategoryID.
     */
    String selCategoryID;

    @BindView(R.id.signup) Button signup;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.tvTitle) TextView tvTitle;
    @BindView(R.id.etCategory) EditText etCategory;
    @BindView(R.id.etServiceName) EditText etServiceName;
    @BindView(R.id.etServiceDesc) EditText etServiceDesc;
    @BindView(R.id.etPrice) EditText etPrice;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_service);
        ButterKnife.bind(this);
        func =new Functions(this);
        session = new SessionManager(this);
        memberID = session.getId();
        tvTitle.setText("ADD SERVICE/PRODUCT");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The back arrow is tinted with the primary colour before it replaces the default up
        // indicator.
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white_48dp);
        upArrow.setColorFilter(ContextCompat.getColor(this,R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        FontHelper.applyFont(this, signup, "fonts/font.otf");
        // When offline here, etCategory() tries the load again on tap.
        if (func.isOnline()) {
            getCategory();
        }
    }

    @OnClick(R.id.etCategory)
    public void etCategory(){
        // The dialog items come from categoryNames, so the list depends on getCategory() having
        // filled it. When that did not happen (offline at creation, or the load failed), it loads
        // now.
        if (categoryNames == null) {
            if (func.isOnline()) {
                getCategory();
            } else {
                Toast.makeText(this, "No internet connection.", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        new MaterialDialog.Builder(this)
                .title("Business Type")
                .items(categoryNames)
                .positiveColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        etCategory.setText(categoryNames[which]);
                        // The same index is used in the parallel categoryIDs array, so the stored
                        // ID matches the name shown.
                        selCategoryID=categoryIDs[which];
                    }
                })
                .show();
    }

    @OnClick(R.id.signup)
    public void signup(){
        // Checks run in order and stop at the first empty field, so one error shows per press; the
        // category is checked by its displayed text.
        if (etCategory.getText().toString().isEmpty()){
            Toast.makeText(this,"Please select service/product category",Toast.LENGTH_SHORT).show();
        } else if (etServiceName.getText().toString().isEmpty()){
            etServiceName.setError("This fill is required");
        } else if (etServiceDesc.getText().toString().isEmpty()){
            etServiceDesc.setError("This fill is required");
        } else if (etPrice.getText().toString().isEmpty()){
            etPrice.setError("This fill is required");
        } else {
            // Connectivity is checked only after every field passes, so form errors still show
            // offline.
            if (func.isOnline()) {
                send();
            } else {
                Toast.makeText(this, "No internet connection.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void send() {
        // func.request() supplies three values, sent in order as PublicKey, Timestamp and Hash.
        String [] data = func.request();
        JSONObject objSend = new JSONObject();
        try {
            objSend.put("PublicKey", data[0]);
            objSend.put("Timestamp", data[1]);
            objSend.put("Hash", data[2]);
            objSend.put("CategoryID", selCategoryID);
            objSend.put("MerchantID", memberID);
            objSend.put("Name",etServiceName.getText().toString());
            objSend.put("Description",etServiceDesc.getText().toString());
            objSend.put("Price",etPrice.getText().toString());
            // toString(2) indents by two spaces for the log only; the body sent uses the compact
            // toString().
            Log.d("POST",objSend.toString(2));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        pDialog = new MaterialDialog.Builder(this)
                .content("Processing, please wait..")
                .progress(true, 0)
                .show();
        // send() needs getCategory() to have succeeded first, because type is read here; the URL
        // stays empty unless type is exactly "Service" or "Product".
        String url = "";
        if (type.equals("Service")){
            url = getString(R.string.mainurl) + "service/addprocess";
        }
        if (type.equals("Product")){
            url = getString(R.string.mainurl) + "product/addprocess";
        }
        StringEntity entity = null;
        try {
            // Encodes the JSON body as UTF-8 with a JSON content type.
            entity = new StringEntity(objSend.toString(), "application/json", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        AsyncHttpClient client = new AsyncHttpClient();
        // The handler's callbacks run on the main thread here, so they can dismiss the dialog and
        // show toasts directly.
        client.post(AddService.this, url, entity, "application/json",
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        pDialog.dismiss();
                        // Error bodies are read for a Message field; with no body, as on a dropped
                        // connection, a generic network toast shows instead.
                        if (responseString != null) {
                            Log.e("RESPONSE", responseString);
                            try {
                                String message = new JSONObject(responseString).getString("Message");
                                Toast.makeText(AddService.this,message,Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(AddService.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // Only a 200 with a body counts as added; other success codes only dismiss
                        // the dialog and keep the screen open.
                        if (statusCode == 200 && responseString != null) {
                            Log.e("AddOK:", responseString);
                            try {
                                // The Status field is shown as the toast; if it cannot be parsed,
                                // the screen still finishes.
                                String message = new JSONObject(responseString).getString("Status");
                                Toast.makeText(AddService.this,message,Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            AddService.this.finish();
                            // Tells EventBus subscribers that services changed; the event carries
                            // an empty string.
                            EventBus.getDefault().post(new UpdateMyService(""));
                        }
                        // Runs on every success callback, including codes other than 200.
                        pDialog.dismiss();
                    }
                });
    }


    public void getCategory() {
        // pDialog is shared with send(), and each call replaces the reference.
        pDialog = new MaterialDialog.Builder(this)
                .content("Loading, please wait..")
                .progress(true, 0)
                .show();
        String [] data = func.request();
        // Credentials go in the query string here rather than a JSON body, since this is a GET.
        String url = getString(R.string.mainurl) + "merchant/getcategory?MerchantID="+memberID+"&PublicKey="+data[0]+"&Timestamp="+data[1]+"&Hash="+data[2];
        Log.d("URL",url);
        client.get(AddService.this, url, null, "application/json",
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        pDialog.dismiss();
                        if (responseString != null) {
                            Log.e("RESPONSE", responseString);
                            try {
                                String message = new JSONObject(responseString).getString("Message");
                                Toast.makeText(AddService.this,message,Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(AddService.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        if (statusCode == 200 && responseString != null) {
                            Log.e("CategoryOK:", responseString);
                            try {
                                JSONObject response = new JSONObject(responseString);
                                type = response.getString("Type");
                                JSONArray category = response.getJSONArray("Category");
                                // Both arrays are sized from the same JSON array and filled at the
                                // same index, keeping names and IDs aligned; for a Category of two
                                // objects, categoryIDs[1] and categoryNames[1] both come from the
                                // second object.
                                categoryIDs = new String[category.length()];
                                categoryNames = new String[category.length()];
                                for(int c=0; c<category.length(); c++){
                                    JSONObject obj = category.getJSONObject(c);
                                    categoryIDs[c] = obj.getString("ID");
                                    categoryNames[c] = obj.getString("Name");
                                }
                                pDialog.dismiss();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                pDialog.dismiss();
                            }
                        }
                    }
                });
    }


    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation only closes this screen, returning to whatever started it.
        finish();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // getCurrentFocus() is null when no view holds focus, and then there is no keyboard window
        // to hide.
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
