/*
 * Shows a member's favourite merchants in a RecyclerView and lets the user remove them.
 * onBindViewHolder fills each row_fav row from a ServiceModel and wires its delete area; a tap on
 * the row opens ProductView when the type is "Product" and ServiceView otherwise, passing the
 * model as Gson JSON. Removing asks for confirmation, then send posts the status change to the
 * server, and the row is dropped from the shared list at once without waiting for the reply.
 * getList fetches the favourites with signed query parameters and parses them into listService.
 * Both network calls sign with the three values from func.request().
 */
package com.solsalio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.solsalio.R;
import com.solsalio.activity.ProductView;
import com.solsalio.activity.ServiceView;
import com.solsalio.helper.Functions;
import com.solsalio.helper.SessionManager;
import com.solsalio.model.ServiceModel;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.whinc.widget.ratingbar.RatingBar;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceFavouriteAdapter extends RecyclerView.Adapter<ServiceFavouriteAdapter.ViewHolder> {
    /**
     * Shared client used by getList; send builds its own local client.
     */
    AsyncHttpClient client = new AsyncHttpClient();
    /**
     * list backs the adapter and is the same object the caller passed in, so removals here also
     * change the caller's list; listService only receives what getList parses.
     */
    private List<ServiceModel> list, listService;
    private Context mContext;
    Activity act;
    SessionManager session;
    Functions func;
    MaterialDialog pDialog;

    ServiceModel sm;
    /**
     * memberID is filled from the session by send and then read by getList.
     */
    String merchantID, json, memberID;

    /**
     * The context must be an Activity, or the cast throws.
     */
    public ServiceFavouriteAdapter(Context context, List<ServiceModel> itemList) {
        list = itemList;
        mContext = context;
        act = (Activity) context;

        // The session supplies the member ID, and Functions supplies the connectivity check and
        // the request signature.
        session = new SessionManager(context);
        func = new Functions(context);

    }

    /**
     * Holds one row's views; the whole row view is registered as the click target, while the
     * delete area gets a separate listener in onBindViewHolder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvName, tvDesc;
        public ImageView image, delete;
        public FrameLayout layBg;
        public RatingBar ratingBar;
        public LinearLayout layDelete;
        public ProgressBar progressBar;

        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            tvName = (TextView) v.findViewById(R.id.tvName);
            tvDesc = (TextView) v.findViewById(R.id.tvDesc);
            image = (ImageView) v.findViewById(R.id.img);
            layBg = (FrameLayout) v.findViewById(R.id.layBg);
            delete = (ImageView) v.findViewById(R.id.delete);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
            ratingBar = (RatingBar) v.findViewById(R.id.ratingBar);
            layDelete = (LinearLayout) v.findViewById(R.id.layDelete);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current place in list, so the model stays right
            // after earlier rows have been removed.
            final ServiceModel sm = list.get(getAdapterPosition());

            // Clicks on the delete controls do not open the detail view
            if (!(v == delete || v == layDelete)) {
                // The type is compared exactly, so only "Product" opens ProductView; any other
                // value, including a different case, opens ServiceView, and a null type throws.
                Intent i = new Intent(mContext, sm.getType().equals("Product") ? ProductView.class : ServiceView.class);
                // The detail screen receives the whole model as JSON under "obj" and the name
                // under "title".
                i.putExtra("obj", new Gson().toJson(sm));
                i.putExtra("title", sm.getName());
                Log.e("describe", sm.getName());
                act.startActivity(i);
                // The slide animation is set right after startActivity so that it applies to this
                // transition.
                act.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
    }

    @Override
    public ServiceFavouriteAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_fav, parent, false);
        return new ServiceFavouriteAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int i) {
        // i is captured by the delete listener below, so it is the position at bind time; later
        // rows keep a correct index only because a removal rebinds them.
        final ServiceModel item = list.get(i);

        // The name is upper-cased using the default locale.
        holder.tvName.setText(item.getName().toUpperCase());
        holder.tvDesc.setText(item.getDescription());
        // The rating arrives as text and is truncated, not rounded: "4.7" parses to 4.7f and casts
        // to 4 stars. A non-numeric or null rating throws.
        holder.ratingBar.setCount((int) Float.parseFloat(item.getRating()));


        // Only the first image URL is loaded. With an empty list no load is started, and the view is
        // cleared of a recycled row's image.
        if (item.getImage().size() > 0) {
            // The spinner stays visible until one of the listener callbacks below hides it.
            holder.progressBar.setVisibility(View.VISIBLE);

            // Loading through the application context ties the request to the app rather than to
            // the activity's lifecycle.
            Glide.with(mContext.getApplicationContext())
                    .load(item.getImage().get(0))
                    .listener(new RequestListener<String, GlideDrawable>() {
                        // Both callbacks hide the row's progress bar, and returning false lets Glide
                        // set the image or error drawable itself.
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .crossFade()
                    .into(holder.image);
        } else {
            Glide.clear(holder.image);
            holder.progressBar.setVisibility(View.GONE);
        }

        // A new listener is set on every bind, replacing the one left from the row's previous
        // item.
        holder.layDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline, no dialog appears and nothing changes; only a toast is shown.
                if (func.isOnline()) {
                    // cancelable(false) means only the two buttons close the dialog.
                    new MaterialDialog.Builder(mContext)
                            .title("Delete Favourite")
                            .cancelable(false)
                            .content("Are you sure you want to unfav this merchant?")
                            .positiveText("OK")
                            .negativeText("CANCEL")
                            .positiveColor(ContextCompat.getColor(mContext, R.color.red_pale))
                            .negativeColor(ContextCompat.getColor(mContext, R.color.hint))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // The request goes out with the item's ID before the row is
                                    // removed; send is asynchronous, so the row disappears whether
                                    // or not the server accepts the change.
                                    send(item.getID(), i);

                                    list.remove(i);
                                    notifyItemRemoved(i);
                                    // Example: with five rows, removing index 1 leaves four, and
                                    // rows from index 1 onward rebind so their delete listeners
                                    // capture the shifted positions.
                                    notifyItemRangeChanged(i, list.size());
                                }
                            })
                            .show();
                } else {
                    Toast.makeText(mContext, "No internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        return (list != null ? list.size() : 0);
    }

    /**
     * Posts MemberID and MerchantID together with the signature to servicefavourites/updatestatus
     * and reports the outcome in a toast.
     */
    public void send(String id, int i) {
        // Stored in the field so that getList can reuse it.
        memberID = session.getId();

        // data holds the public key, timestamp and hash in that order, matching the keys below.
        String[] data = func.request();
        JSONObject objSend = new JSONObject();
        try {
            objSend.put("PublicKey", data[0]);
            objSend.put("Timestamp", data[1]);
            objSend.put("Hash", data[2]);
            objSend.put("MemberID", memberID);
            objSend.put("MerchantID", id);

            Log.d("POST", objSend.toString(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = mContext.getString(R.string.mainurl) + "servicefavourites/updatestatus";
        StringEntity entity = null;
        try {
            // No charset is given, so the library default encoding is used; the JSON content type
            // is supplied in the post call.
            entity = new StringEntity(objSend.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(mContext, url, entity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // An error body is parsed as JSON and its Message field is shown; a body that is
                // not JSON is only logged. Without a body a generic network message is shown.
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject jObj = new JSONObject(responseString);

                        String message = jObj.getString("Message");
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(mContext, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Only a 200 with a body is handled, and the text of the Status field becomes the
                // toast; a reply that is not JSON shows a generic error instead.
                if (statusCode == 200 && responseString != null) {
                    Log.e("DeleteOK:", responseString);
                    try {
                        JSONObject jObj = new JSONObject(responseString);

                        String message = jObj.getString("Status");
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                        new ServiceModel().setFav("0");
                    } catch (JSONException e) {
                        e.printStackTrace();

                        Toast.makeText(mContext, "Something wrong when deleting conversation. Please try again.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Requests the member's favourites with the signature as query parameters and builds
     * listService on success. MemberID is the field that send assigns, so send must have run for
     * the URL to carry an ID.
     */
    public void getList() {
        String[] data = func.request();

        String url = mContext.getString(R.string.mainurl) + "servicefavourites/index?MemberID=" + memberID + "&PublicKey="
                + data[0] + "&Timestamp=" + data[1] + "&Hash=" + data[2];
        Log.d("URL", url);
        client.get(mContext, url, null, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (responseString != null) {
                    // With a body the response is logged; without one a generic network toast is
                    // shown.
                    Log.e("RESPONSE", responseString);

                    String message;
                    try {
                        JSONObject jObj = new JSONObject(responseString);

                        message = jObj.getString("Message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(mContext, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (statusCode == 200 && responseString != null) {
                    Log.e("ServiceListOK:", responseString);
                    try {
                        JSONObject response = new JSONObject(responseString);


                        JSONArray content = response.getJSONArray("Content");

                        // A fresh list on each success replaces the previous result rather than
                        // appending to it.
                        listService = new ArrayList<ServiceModel>();

                        // Each entry must carry ID, MerchantName, Rating, Type, Favourite and an
                        // ImageURL array; a missing key throws, ending the loop and leaving
                        // listService with the entries read so far.
                        for (int c = 0; c < content.length(); c++) {
                            JSONObject obj = content.getJSONObject(c);

                            String id = obj.getString("ID");
                            String name = obj.getString("MerchantName");
                            String rating = obj.getString("Rating");
                            String type = obj.getString("Type");
                            String fav = obj.getString("Favourite");


                            // Image URLs keep the server's order, so the first one is the image
                            // onBindViewHolder would show.
                            List<String> imageList = new ArrayList<String>();
                            JSONArray image = obj.getJSONArray("ImageURL");
                            for (int d = 0; d < image.length(); d++) {
                                String img = image.getString(d);
                                imageList.add(img);
                            }

                            ServiceModel sm = new ServiceModel();
                            sm.setID(id);
                            sm.setName(name);

                            sm.setRating(rating);
                            sm.setFav(fav);
                            sm.setImage(imageList);
                            sm.setType(type);


                            listService.add(sm);
                        }

                        listService.size();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
