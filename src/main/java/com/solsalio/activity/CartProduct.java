/*
 * Shows one seller's product cart and turns it into a paid order. onCreate reads the product list,
 * the seller and the total from intent extras as JSON. getProfile then fetches the member profile,
 * builds the delivery address, expands the products into one CartModel row per unit and shows
 * them. Remark edits arrive as CartEvent posts on EventBus and are written into listCart by
 * position. Checkout posts the order to order/addprocess, hands the returned OrderID to the MOLPay
 * screen, then forwards the payment result with that OrderID to order/editprocess before returning
 * to MainActivity; combined and selOrderID carry state between these steps.
 */
package com.solsalio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solsalio.R;
import com.solsalio.adapter.CartProductAdapter;
import com.solsalio.event.CartEvent;
import com.solsalio.helper.BottomNavigationViewHelper;
import com.solsalio.helper.Functions;
import com.solsalio.helper.RotateLoading;
import com.solsalio.helper.SessionManager;
import com.solsalio.model.CartModel;
import com.solsalio.model.ProductModel;
import com.solsalio.model.ServiceModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.molpay.molpayxdk.MOLPayActivity;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartProduct extends AppCompatActivity {

    JSONObject data;
    SessionManager session;
    /**
     * combined collects the row names during checkout for the MOLPay bill description, and
     * selOrderID holds the server's OrderID from send until updateorder posts it back.
     */
    String memberID,list,owner,selOrderID,combined="",total,address;
    int selPos;
    /**
     * Built only by a successful getProfile; it stays null until then, and checkout uses that null
     * to decide whether to load first.
     */
    List<CartModel> listCart;
    List<ProductModel> listProduct;
    CartProductAdapter mAdapter;
    /**
     * Every request method replaces this with a new client, so the back handlers cancel only the
     * requests of the most recent one.
     */
    AsyncHttpClient client = new AsyncHttpClient();
    Functions func;
    /**
     * Shared by all three requests; each request shows a new dialog here and its callbacks dismiss
     * whichever dialog the field holds when they run.
     */
    MaterialDialog pDialog;
    ServiceModel sm;

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.rLoading) RotateLoading rLoading;
    @BindView(R.id.noresult) LinearLayout noresult;
    @BindView(R.id.loading) LinearLayout loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart);
        ButterKnife.bind(this);
        session = new SessionManager(CartProduct.this);
        func = new Functions(CartProduct.this);
        memberID = session.getId();

        BottomNavigationView bottomNavigationView = findViewById(R.id.menu_bottom_navigation);
        BottomNavigationViewHelper.disableShiftMode(bottomNavigationView);
        Menu menu = bottomNavigationView.getMenu();
        // The first bottom item is marked checked.
        MenuItem menuItem = menu.getItem(0);
        menuItem.setChecked(true);
        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_favourites:
                                Intent intent2 = new Intent(CartProduct.this, FavouritesActivity.class);
                                startActivity(intent2);
                                break;
                            case R.id.action_search:
                                Intent intent1 = new Intent(CartProduct.this, SearchActivity.class);
                                startActivity(intent1);
                                break;
                        }
                        // Returning false tells BottomNavigationView not to show the tapped item
                        // as selected, so the first item stays highlighted while the other screens
                        // open on top.
                        return false;
                    }
                });

        // The extras are expected to be present: "list" is a JSON array of ProductModel, "owner" a
        // ServiceModel JSON object, and "total" a string that is later sent unchanged as both the
        // order total and the payment amount.
        Bundle extras = getIntent().getExtras();
        list = extras.getString("list");
        owner = extras.getString("owner");
        total = extras.getString("total");

        listProduct = new Gson().fromJson(list, new TypeToken<List<ProductModel>>(){}.getType());
        sm = new Gson().fromJson(owner,ServiceModel.class);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(CartProduct.this, R.drawable.ic_arrow_back_white_48dp);
        upArrow.setColorFilter(ContextCompat.getColor(CartProduct.this, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // The spinner starts at once; getProfile controls which of the loading, empty and list
        // views is visible.
        rLoading.start();
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(CartProduct.this);
        recyclerView.setLayoutManager(mLayoutManager);

        // When offline at creation nothing is requested, listCart stays null, and a later checkout
        // tap retries the load.
        if (func.isOnline() == true) {
            getProfile();
        }
    }

    @Subscribe
    public void onCartEvent(CartEvent event) {
        // Only events of type "r" are acted on. event.pos indexes listCart, which holds one row
        // per unit, so a remark belongs to a single unit rather than to the whole product.
        if (event.type.equals("r")) {
            listCart.get(event.pos).setRemark(event.content);
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        // onStart runs again after every stop while the registration lasts until onDestroy, and
        // EventBus throws when the same subscriber registers twice, so the check is needed.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @OnClick(R.id.checkout)
    public void checkout() {
        // The cart rows come from getProfile. Without them (offline at creation, or the load
        // failed) there is nothing to order yet, so they load now.
        if (listCart == null) {
            if (func.isOnline()) {
                getProfile();
            } else {
                Toast.makeText(CartProduct.this, "No internet connection.", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        new MaterialDialog.Builder(CartProduct.this)
                .title("Reminder")
                .content("please complete your payment within 10 minutes")
                .positiveText("OK")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // data and combined are rebuilt on each confirm, so confirming twice does
                        // not append names twice; two units of a product named Soap give "Soap,
                        // Soap, ".
                        data = new JSONObject();
                        combined = "";
                        final JSONArray services = new JSONArray();
                        // One JSON entry per cart row, so a product with quantity 3 sends three
                        // entries with the same ProductID, each at the single-unit price and with
                        // its own remark.
                        for (int c = 0; c < listCart.size(); c++) {
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("ProductID", listCart.get(c).getServiceid());
                                // The order's own date and time; the row's date field holds the address.
                                obj.put("DateAppointment", new SimpleDateFormat("yyyy-MM-dd HH:mm:00", Locale.ENGLISH).format(new Date()));
                                obj.put("Remarks", listCart.get(c).getRemark());
                                obj.put("Price", listCart.get(c).getPrice());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            services.put(obj);
                            combined+=listCart.get(c).getName()+", ";
                        }
                        // func.request supplies the credential triple: index 0 is the public key,
                        // 1 the timestamp, 2 the hash, in the order the server fields are filled.
                        String[] server = func.request();
                        try {
                            data.put("PublicKey", server[0]);
                            data.put("Timestamp", server[1]);
                            data.put("Hash", server[2]);
                            data.put("MemberID", memberID);
                            data.put("PaymentMethod", "MOLPay");
                            // The total comes from the extras as given and is not recomputed from
                            // the rows.
                            data.put("Total", total);
                            data.put("Type", "Product");
                            data.put("Product", services);
                            Log.d("POST", data.toString(2));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        send(data);
                    }
                })
                .show();
    }

    @Override
    public void onBackPressed() {
        // Pending requests are cancelled before finishing, so their handlers do not run against a
        // finished screen.
        client.cancelAllRequests(true);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        client.cancelAllRequests(true);
        finish();
        return true;
    }

    /**
     * Posts the order JSON to order/addprocess behind a progress dialog. Only a 200 reply whose
     * body has an OrderID leads on to MOLPay; otherwise the order flow stops here.
     */
    public void send(JSONObject objSend){
        pDialog = new MaterialDialog.Builder(CartProduct.this)
                .content("Processing, please wait..")
                .progress(true, 0)
                .show();

        String url = getString(R.string.mainurl)+"order/addprocess";

        StringEntity entity = null;
        try {
            entity = new StringEntity(objSend.toString(), "application/json", "UTF-8");
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // A fresh client is stored in the field so that back navigation can cancel this post.
        client = new AsyncHttpClient();
        client.post(CartProduct.this, url, entity, "application/json",  new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String res, Throwable throwable) {
                pDialog.dismiss();
                // A null body means no server reply reached the app, which gets the generic
                // network message; otherwise the server's "Message" field is shown.
                if (res != null) {
                    Log.e("RESPONSE", res.toString());
                    try {
                        JSONObject response = new JSONObject(res);
                        String message = response.getString("Message");
                        Toast.makeText(CartProduct.this, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(CartProduct.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onSuccess(int i, Header[] headers, String res) {
                if (i == 200) {
                    if (res != null) {
                        Log.e("OrderProductOK:", res);
                        try {
                            JSONObject response = new JSONObject(res);
                            pDialog.dismiss();
                            // The OrderID passed here becomes selOrderID, which updateorder needs
                            // after the payment screen returns.
                            MOLPay(response.getString("OrderID"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            pDialog.dismiss();
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the MOLPay payment map for the order and opens MOLPayActivity for a result. The
     * amount is the extras total, the currency MYR and the country MY.
     */
    public void MOLPay(String orderid) {
        selOrderID=orderid;
        HashMap<String, Object> paymentDetails = new HashMap<>();
        paymentDetails.put("mp_amount", total);
        paymentDetails.put("mp_username", "YOUR_MOLPAY_USERNAME");
        paymentDetails.put("mp_password", "YOUR_MOLPAY_PASSWORD");
        paymentDetails.put("mp_merchant_ID", "YOUR_MOLPAY_MERCHANT_ID");
        paymentDetails.put("mp_app_name", "YOUR_MOLPAY_APP_NAME");
        paymentDetails.put("mp_verification_key", "YOUR_MOLPAY_VERIFICATION_KEY");
        paymentDetails.put("mp_order_ID", orderid);
        paymentDetails.put("mp_currency", "MYR");
        paymentDetails.put("mp_country", "MY");
        paymentDetails.put("mp_channel", "multi");
        // drop the trailing ", " separator
        paymentDetails.put("mp_bill_description", combined.substring(0, combined.length() - 2));
        paymentDetails.put("mp_sandbox_mode", false);
        // Name, email and mobile are added only when the session has them. The name joins first
        // and last name with no separator: "Ali" and "Abu" give "AliAbu".
        if(session.getFname()!=null){
            paymentDetails.put("mp_bill_name", session.getFname()+session.getLname());
        }
        if(session.getEmail()!=null){
            paymentDetails.put("mp_bill_email", session.getEmail());
        }
        if(session.getMobile()!=null){
            paymentDetails.put("mp_bill_mobile", session.getMobile());
        }

        Intent i = new Intent(this, MOLPayActivity.class);
        i.putExtra("paymentDetails", paymentDetails);
        // 9999 is the request code that onActivityResult matches.
        startActivityForResult(i, 9999);
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        // Only RESULT_OK with this request code is handled; any other result leaves the created
        // order without a payment update.
        if ( requestCode == 9999 ) {
            if ( resultCode == Activity.RESULT_OK ) {
                Log.e("MOLPAY","MOLPay result = " + data.getStringExtra( "transactionResult" ));
                try {
                    // The transactionResult string is parsed and serialized again, so text that is
                    // not valid JSON is never forwarded and only logged.
                    JSONObject result = new JSONObject(data.getStringExtra( "transactionResult" ));
                    updateorder(result.toString());
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Posts the MOLPay result together with selOrderID to order/editprocess. On a 200 reply with a
     * "Status" field it shows that status and returns to MainActivity.
     */
    public void updateorder(String molpayresponse){

        pDialog = new MaterialDialog.Builder(CartProduct.this)
                .content("Processing, please wait..")
                .progress(true, 0)
                .show();

        // Each request gets a new credential triple from func.request, rather than reusing the one
        // from checkout.
        String[] server = func.request();
        data = new JSONObject();
        try {
            data.put("PublicKey", server[0]);
            data.put("Timestamp", server[1]);
            data.put("Hash", server[2]);
            data.put("MemberID", memberID);
            data.put("MOLPayResponse", molpayresponse);
            data.put("OrderID",selOrderID);
            Log.d("POST", data.toString(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = getString(R.string.mainurl)+"order/editprocess";

        StringEntity entity = null;
        try {
            entity = new StringEntity(data.toString());
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        client = new AsyncHttpClient();
        client.post(CartProduct.this, url, entity, "application/json",  new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String res, Throwable throwable) {
                pDialog.dismiss();
                if (res != null) {
                    Log.e("RESPONSE", res.toString());
                    try {
                        JSONObject response = new JSONObject(res);
                        String message = response.getString("Message");
                        Toast.makeText(CartProduct.this, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(CartProduct.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onSuccess(int i, Header[] headers, String res) {
                if (i == 200) {
                    if (res != null) {
                        Log.e("UpdateProductOK:", res);
                        try {
                            JSONObject response = new JSONObject(res);
                            String message = response.getString("Status");
                            Toast.makeText(CartProduct.this, message, Toast.LENGTH_SHORT).show();
                            pDialog.dismiss();
                            // FLAG_ACTIVITY_CLEAR_TOP brings back an existing MainActivity and
                            // closes the screens above it, including this one; the "from" extra
                            // tells it the user arrives from an order.
                            Intent intent = new Intent(CartProduct.this.getApplicationContext(),MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("from","order");
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            pDialog.dismiss();
                        }
                    }
                }
            }
        });
    }

    /**
     * Loads the member profile with a GET whose query carries MemberID and the credential triple,
     * then builds listCart and its adapter from the products given at creation.
     */
    public void getProfile(){
        // The list and empty views are hidden and the loading view shown until a callback picks
        // the outcome.
        noresult.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        pDialog = new MaterialDialog.Builder(CartProduct.this)
                .content("Loading, please wait..")
                .progress(true, 0)
                .show();

        String[] data = func.request();
        String url = getString(R.string.mainurl)+"member/profile?MemberID="+memberID+"&PublicKey="+data[0]+"&Timestamp="+data[1]+"&Hash="+data[2];

        Log.d("URL", url);

        client = new AsyncHttpClient();
        client.get(CartProduct.this, url, null, "application/json",  new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String res, Throwable throwable) {
                pDialog.dismiss();
                noresult.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                loading.setVisibility(View.GONE);
                if (res != null) {
                    Log.e("RESPONSE", res);
                    try {
                        JSONObject response = new JSONObject(res);
                        String message = response.getString("Message");
                        Toast.makeText(CartProduct.this, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(CartProduct.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onSuccess(int i, Header[] headers, String res) {
                if (i == 200) {
                    if (res != null) {
                        Log.e("ProfileOK:", res);
                        try {
                            JSONObject response = new JSONObject(res);
                            JSONArray content = response.getJSONArray("Content");
                            // Only the first entry of Content is read; a missing key throws
                            // JSONException and switches to the empty view.
                            JSONObject obj = content.getJSONObject(0);
                            // These four values are discarded, but each getString still throws
                            // when its key is missing, so an incomplete profile leads to the empty
                            // view.
                            obj.getString("FirstName");
                            obj.getString("LastName");
                            obj.getString("MobileNumber");
                            obj.getString("Email");
                            String uaddr1 = obj.getString("Address1");
                            String uaddr2 = obj.getString("Address2");
                            String ucity = obj.getString("City");
                            String upostcode = obj.getString("Postcode");
                            String ustate = obj.getString("StateName");

                            // getString returns the text "null" for a JSON null, so Address2 is
                            // left out when it is empty or "null". With Address2 "Block B" the
                            // address gets five lines, without it four.
                            if (!uaddr2.equals("") && !uaddr2.equals("null")){
                                address = uaddr1+"\n"+uaddr2+"\n"+upostcode+", "+ucity+"\n"+ustate+"\n(Please update your profile to change delivery address)";
                            }else{
                                address = uaddr1+"\n"+upostcode+", "+ucity+"\n"+ustate+"\n(Please update your profile to change delivery address)";
                            }

                            // One cart row per unit of quantity, in the same order. The delivery
                            // address is stored in each row's date field.
                            listCart = new ArrayList<>();
                            for (int c=0;c < listProduct.size();c++){
                            // Quantities start at 1, so a product with quantity 0 or less adds no
                            // rows.
                            for (int q=1;q <= listProduct.get(c).getQuantity();q++){
                                CartModel cm = new CartModel();
                                cm.setName(listProduct.get(c).getName());
                                cm.setDesc(listProduct.get(c).getDesc());
                                cm.setPrice(listProduct.get(c).getPrice());
                                cm.setDate(address);
                                cm.setServicename(sm.getName());
                                // Only the seller's first image is used, and only when the image
                                // list is present and not empty.
                                if (sm.getImage()!=null && sm.getImage().size()>0){
                                    cm.setServiceimage(sm.getImage().get(0));
                                }
                                cm.setServiceid(listProduct.get(c).getID());
                                listCart.add(cm);
                            }
                            }

                            // Each successful load replaces listCart and makes a new adapter, so
                            // remarks on earlier rows are lost on reload.
                            mAdapter = new CartProductAdapter(CartProduct.this, listCart);
                            recyclerView.setAdapter(mAdapter);
                            noresult.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            loading.setVisibility(View.GONE);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            noresult.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            loading.setVisibility(View.GONE);
                        }
                        // Dismissed after both the success and the parse-failure paths.
                        pDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Releases the registration made in onStart. It is kept while the screen is only stopped.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // getCurrentFocus is null when no view has focus, and then there is no window token to
        // hide the keyboard from.
        if(getCurrentFocus() != null){
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
