/*
 * Shows a merchant's description, about text, experience and address fetched from the server.
 * onCreateView inflates and binds the views and starts the spinner, but nothing is fetched until a
 * caller invokes loadData with a merchant ID. loadData checks connectivity and then calls getList.
 * getList toggles three panels (content, loading, noresult), sends a signed GET, and its callbacks
 * either fill the text views or show noresult. onDestroyView unbinds the views and cancels this
 * client's requests for the context.
 */
package com.solsalio.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.solsalio.R;
import com.solsalio.helper.Functions;
import com.solsalio.helper.RotateLoading;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAbout extends Fragment {
    private Unbinder unbinder;
    Context context;

    //check internet
    Functions func;
    /**
     * One client per fragment, so onDestroyView can cancel exactly the requests this fragment
     * issued.
     */
    AsyncHttpClient client = new AsyncHttpClient();

    @BindView(R.id.content) ScrollView content;
    @BindView(R.id.loading) LinearLayout loading;
    @BindView(R.id.noresult) LinearLayout noresult;

    @BindView(R.id.rLoading) RotateLoading rLoading;

    @BindView(R.id.tvDesc) TextView tvDesc;
    @BindView(R.id.tvAbout) TextView tvAbout;
    @BindView(R.id.tvExperience)
    TextView tvExperience;

    @BindView(R.id.tvAddress) TextView tvAddress;

    /**
     * Hold the social links from the most recent successful response.
     */
    String fblink,iglink;

    /**
     * Default link values; a successful load replaces FACEBOOK_URL with the merchant's own value.
     */
    String FACEBOOK_URL = "https://www.facebook.com/example.merchant";
    String FACEBOOK_PAGE_ID = "example.merchant";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        unbinder = ButterKnife.bind(this, view);
        context = getActivity();
        // The spinner starts here, while the visibility of the loading panel is set later by
        // getList or loadData.
        rLoading.start();

        return view;
    }

    public void loadData(String id){
        // func is created here and not in onCreateView, so getList depends on loadData having run
        // first, because getList calls func.request(). loadData also needs onCreateView to have
        // bound the panels.
        func = new Functions(context);
        if(func.isOnline()){
            getList(id);
        }else{
            // When offline, only the noresult panel stays visible.
            Toast.makeText(context, "No internet connection.", Toast.LENGTH_SHORT).show();
            content.setVisibility(View.GONE);
            noresult.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Cancels requests started with this context, with interruption allowed, once the views
        // they would update are unbound.
        client.cancelRequests(context,true);
    }

    /**
     * Chooses an app deep link or a web link. If the package is installed with a version code at
     * or above the threshold, FACEBOOK_URL is wrapped in a facewebmodal URI. Older installs get a
     * page URI built from FACEBOOK_PAGE_ID. If the package is missing, NameNotFoundException makes
     * the method return FACEBOOK_URL unchanged.
     */
    public String getFacebookPageURL(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                return "fb://facewebmodal/f?href=" + FACEBOOK_URL;
            } else { //older versions of fb app
                return "fb://page/" + FACEBOOK_PAGE_ID;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return FACEBOOK_URL; //normal web url
        }
    }

    /**
     * True when at least one activity resolves the intent under MATCH_DEFAULT_ONLY, meaning it can
     * be started without a chooser.
     */
    private boolean isIntentAvailable(Context ctx, Intent intent) {
        final PackageManager packageManager = ctx.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }
    public void getList(final String sid) {
        // Only the loading panel is shown while the request is in flight.
        content.setVisibility(View.GONE);
        noresult.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        // Per the query parameters built below, index 0 is the public key, 1 the timestamp and 2
        // the hash that sign the request.
        String[] data = func.request();
        String url = getString(R.string.mainurl)+ "merchant/view?MerchantID="+sid+"&PublicKey="+data[0]+"&Timestamp="+data[1]+"&Hash="+data[2];

        Log.d("URL",url );

        client.get(context,url,null,"application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // With a response body, the handler attempts to read its Message field. Whether or
                // not that parse succeeds, the panels below switch to noresult.
                if(responseString != null){
                    Log.e("RESPONSE",responseString);
                    try {
                        JSONObject jObj = new JSONObject(responseString);
                        String msg = jObj.getString("Message");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    // A null body means no server response reached the client.
                    Toast.makeText(context,"Network error. Please try again.",Toast.LENGTH_LONG).show();
                }
                content.setVisibility(View.GONE);
                noresult.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Only a 200 reply with a body is parsed. Any other success leaves content and
                // noresult as they were and just hides loading.
                if(statusCode == 200 && responseString != null) {
                    Log.e("ServiceAboutOK:", responseString);
                    try {
                        JSONObject jObj = new JSONObject(responseString);
                        // Reads the first element of the Content array. A missing array, an empty
                        // array or a missing key throws JSONException and leads to the catch
                        // block.
                        JSONObject jCon = jObj.getJSONArray("Content").getJSONObject(0);

                        fblink = jCon.getString("Facebook");
                        iglink = jCon.getString("Instagram");
                        // Points getFacebookPageURL at this merchant's link from now on.
                        FACEBOOK_URL = fblink;

                        String phone = jCon.getString("PhoneNo");
                        String desc = jCon.getString("Description");
                        String about = jCon.getString("About");
                        String exp = jCon.getString("Experience");
                        String address1 = jCon.getString("Address1");
                        String address2 = jCon.getString("Address2");
                        String zip = jCon.getString("Postcode");
                        String city = jCon.getString("City");
                        String state = jCon.getString("StateName");

                        tvDesc.setText(desc);
                        tvAbout.setText(about);
                        tvExperience.setText(exp);
                        // With Address1 "12 Main St", Address2 "Block B", Postcode "50000", City
                        // "Town" and StateName "North", this yields three lines: "12 Main St",
                        // "Block B, 50000", "Town, North".
                        String fulladdress = address1+"\n"+address2+", "+zip+"\n"+city+", "+state;
                        tvAddress.setText(fulladdress);

                        content.setVisibility(View.VISIBLE);
                        noresult.setVisibility(View.GONE);

                    } catch (JSONException e) {
                        // A malformed reply swaps the view to the noresult panel.
                        e.printStackTrace();
                        content.setVisibility(View.GONE);
                        noresult.setVisibility(View.VISIBLE);
                    }
                }
                // Runs on every success path, so the spinner panel never stays up after a reply.
                loading.setVisibility(View.GONE);

            }
        });

    }

}
