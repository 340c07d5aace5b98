/*
 * Edits an existing service or product of a merchant and posts the changes to the server. onCreate
 * shows a terms reminder and fills the form from the intent extras. When online it calls
 * getCategory, which loads the merchant's Type and the category list into fields that the category
 * picker and send share. The category field opens a picker over that list. The submit button
 * validates the four fields and calls send, which chooses the endpoint and the ID key from Type. A
 * successful save closes the screen and posts an UpdateMyService event on the default EventBus.
 */
package com.solsalio.activity;

import android.content.DialogInterface;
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

public class EditService extends AppCompatActivity {

    /**
     * Used only by getCategory; send builds its own local client.
     */
    AsyncHttpClient client = new AsyncHttpClient();
    SessionManager session;
    Functions func;
    /**
     * Set from the "Type" field of the category response. send reads it to choose between service
     * and product handling. It stays null until a category request succeeds.
     */
    String type;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.signup)
    Button signup;
    @BindView(R.id.etCategory)
    EditText etCategory;
    @BindView(R.id.etServiceName)
    EditText etServiceName;
    @BindView(R.id.etServiceDesc)
    EditText etServiceDesc;
    @BindView(R.id.etPrice)
    EditText etPrice;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    String memberID;
    MaterialDialog pDialog;
    String id, name, desc, price, category;
    /**
     * Parallel arrays filled by getCategory: the name at index i belongs to the ID at the same
     * index.
     */
    String[] categoryNames, categoryIDs;
    /**
     * Starts as the intent's categoryid, so an unchanged category is resubmitted with its original
     * ID. The picker overwrites it.
     */
    String selCategoryID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_service);
        ButterKnife.bind(this);

        func = new Functions(this);
        session = new SessionManager(this);

        // The reminder is for information only: its show listener does nothing and the Agree
        // button has no action of its own, so the form can be used whether or not it is
        // acknowledged.
        new MaterialDialog.Builder(this)
                .title("Reminder")
                .content("Before making any amendments, please refer to the T&C of the app and make sure it complies")
                .positiveText("Agree")
                .showListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                    }
                })
                .show();

        // Sent as MerchantID in the category request.
        memberID = session.getId();

        tvTitle.setText("EDIT SERVICE/PRODUCT");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.icon_arrow_left_24);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // Applies the bundled font asset to the submit button.
        FontHelper.applyFont(this, signup, "fonts/font.otf");

        // The caller must supply these extras. id names the service or product being edited, and
        // send posts it as ServiceID or ProductID.
        Bundle extras = getIntent().getExtras();
        id = extras.getString("id");
        name = extras.getString("name");
        desc = extras.getString("desc");
        price = extras.getString("price");
        category = extras.getString("categoryname");
        selCategoryID = extras.getString("categoryid");

        etCategory.setText(category);
        etServiceName.setText(name);
        etServiceDesc.setText(desc);
        etPrice.setText(price);

        // Offline, the categories are not loaded here. type and the picker's list then stay unset
        // until a tap on the category field or on submit requests them.
        if (func.isOnline()) {
            getCategory();
        } else {
            Toast.makeText(this, "No internet connection.", Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.etCategory)
    public void etCategory() {
        // Uses categoryNames, so the list must already be loaded by getCategory(); if not, it is
        // requested now.
        if (categoryNames == null) {
            // This call only loads the list and does not open the picker afterwards, so the user
            // has to tap again once loading has finished.
            getCategory();
            return;
        }
        new MaterialDialog.Builder(EditService.this)
                .title("Business Type")
                .items(categoryNames)
                .positiveColor(ContextCompat.getColor(EditService.this, R.color.red))
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // which indexes both arrays. Example: with categoryIDs {"4","9"} and
                        // categoryNames {"Hair","Nails"}, choosing "Nails" (which = 1) shows Nails
                        // in the field and sets selCategoryID to "9".
                        etCategory.setText(categoryNames[which]);
                        selCategoryID = categoryIDs[which];
                    }
                })
                .show();
    }

    @OnClick(R.id.signup)
    public void signup() {
        // Only the first failing field is reported. The category check looks at the field's text,
        // not at selCategoryID.
        if (etCategory.getText().toString().isEmpty()) {
            Toast.makeText(this, "Please select service/product category", Toast.LENGTH_SHORT).show();
        } else if (etServiceName.getText().toString().isEmpty()) {
            etServiceName.setError("This fill is required");
        } else if (etServiceDesc.getText().toString().isEmpty()) {
            etServiceDesc.setError("This fill is required");
        } else if (etPrice.getText().toString().isEmpty()) {
            etPrice.setError("This fill is required");
        } else {
            // Connectivity is checked only after every field has passed validation.
            if (func.isOnline()) {
                send();
            } else {
                Toast.makeText(this, "No internet connection.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Requires type to be set; while it is not, the categories (which carry it) are requested
     * instead. The comparisons are exact and case-sensitive, against "Service" and "Product".
     */
    public void send() {
        if (type == null) {
            // send is not called again once the categories arrive, so the user has to press submit
            // a second time.
            getCategory();
            return;
        }
        // Index 0 is sent as PublicKey, 1 as Timestamp and 2 as Hash.
        String[] data = func.request();
        JSONObject objSend = new JSONObject();
        try {
            objSend.put("PublicKey", data[0]);
            objSend.put("Timestamp", data[1]);
            objSend.put("Hash", data[2]);
            // The edited item's id goes under ServiceID when type is "Service" or under ProductID
            // when it is "Product".
            if (type.equals("Service")) {
                objSend.put("ServiceID", id);
            }
            if (type.equals("Product")) {
                objSend.put("ProductID", id);
            }
            // The ID is sent, not the name displayed in the field.
            objSend.put("Category", selCategoryID);
            objSend.put("Name", etServiceName.getText().toString());
            objSend.put("Description", etServiceDesc.getText().toString());
            objSend.put("Price", etPrice.getText().toString());

            Log.d("POST", objSend.toString(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        pDialog = new MaterialDialog.Builder(this)
                .content("Processing, please wait..")
                .progress(true, 0)
                .show();

        String url = "";
        // The endpoint follows the same type test as the ID key above, so a service edit goes to
        // service/editprocess and a product edit to product/editprocess.
        if (type.equals("Service")) {
            url = getString(R.string.mainurl) + "service/editprocess";
        }
        if (type.equals("Product")) {
            url = getString(R.string.mainurl) + "product/editprocess";
        }
        AsyncHttpClient client;
        StringEntity entity = null;
        try {
            entity = new StringEntity(objSend.toString(), "application/json", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        client = new AsyncHttpClient();
        client.post(this, url, entity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A JSON error body has its Message shown. A null body means no response arrived,
                // so a network message is shown instead.
                pDialog.dismiss();
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject obj = new JSONObject(responseString);
                        String message = obj.getString("Message");
                        Toast.makeText(EditService.this, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(EditService.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // On status 200 with a body, the screen closes and the update event is posted even
                // when the Status text cannot be parsed. The event carries an empty string.
                if (statusCode == 200) {
                    if (responseString != null) {
                        Log.e("AddOK:", responseString);
                        try {
                            JSONObject obj = new JSONObject(responseString);
                            String status = obj.getString("Status");
                            Toast.makeText(EditService.this, status, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        finish();
                        EventBus.getDefault().post(new UpdateMyService(""));
                    }
                }
                pDialog.dismiss();
            }
        });
    }

    public void getCategory() {
        // Replaces pDialog, so this dialog is the one the handlers below dismiss.
        pDialog = new MaterialDialog.Builder(this)
                .content("Loading, please wait..")
                .progress(true, 0)
                .show();
        String[] data = func.request();
        // The signing values travel as query parameters here, in the same 0, 1, 2 order that send
        // uses for its body.
        String url = getString(R.string.mainurl) +
                "merchant/getcategory?MerchantID=" +
                memberID +
                "&PublicKey=" +
                data[0] +
                "&Timestamp=" +
                data[1] +
                "&Hash=" +
                data[2];
        Log.d("URL", url);
        client.get(this, url, null, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pDialog.dismiss();
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject obj = new JSONObject(responseString);
                        String message = obj.getString("Message");
                        Toast.makeText(EditService.this, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(EditService.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (statusCode == 200) {
                    if (responseString != null) {
                        Log.e("CategoryOK:", responseString);
                        try {
                            // The response is expected to hold a Type string and a Category array
                            // of objects, each with ID and Name. Both arrays are sized to that
                            // array, so an empty Category array gives an empty picker list.
                            JSONObject response = new JSONObject(responseString);
                            type = response.getString("Type");
                            JSONArray category = response.getJSONArray("Category");
                            categoryIDs = new String[category.length()];
                            categoryNames = new String[category.length()];
                            for (int c = 0; c < category.length(); c++) {
                                JSONObject obj = category.getJSONObject(c);
                                categoryIDs[c] = obj.getString("ID");
                                categoryNames[c] = obj.getString("Name");
                            }
                            // The dialog is also dismissed in the catch, so a malformed category
                            // entry does not leave it showing.
                            pDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            pDialog.dismiss();
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard of whichever view has focus when the screen is paused.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm;
            imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                    this.getCurrentFocus().getWindowToken(), 0);
        }
    }
}
