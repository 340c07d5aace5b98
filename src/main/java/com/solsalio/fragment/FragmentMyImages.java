/*
 * Shows the signed-in merchant's images in a vertical list loaded from the server, and lets the
 * user open, delete or add images. onCreateView binds the views and calls loadData, which checks
 * connectivity and then lets getList fetch the list and install an ImageAdapter. Each row's delete
 * icon calls back into delete, and a successful delete asks the adapter to drop that row. The
 * fragment and the adapter share the same listImage list. Reloads also run when an UpdateImages
 * event arrives while the fragment is registered with EventBus, which lasts from onStart to
 * onDestroyView.
 */
package com.solsalio.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.solsalio.R;
import com.solsalio.activity.ImageActivity;
import com.solsalio.event.UpdateImages;
import com.solsalio.helper.Functions;
import com.solsalio.helper.RotateLoading;
import com.solsalio.helper.SessionManager;
import com.solsalio.model.ImageModel;
import com.github.clans.fab.FloatingActionButton;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMyImages extends Fragment {

    Context context;
    Functions func;
    SessionManager session;
    /**
     * Taken from the session and sent as the MerchantID query parameter when listing images.
     */
    String memberID;

    /**
     * Progress dialog shown while a delete request is pending; each delete callback dismisses it.
     */
    MaterialDialog pDialog;
    /**
     * onDestroyView cancels pending requests on whatever instance this field holds at that time;
     * delete assigns a new instance.
     */
    AsyncHttpClient client = new AsyncHttpClient();

    private Unbinder unbinder;
    @BindView(R.id.rLoading)
    RotateLoading rLoading;
    @BindView(R.id.loading)
    LinearLayout loading;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.noresult)
    LinearLayout noresult;
    /**
     * Built by getList and passed to ImageAdapter as its backing list, so refresh removing an
     * entry here also shrinks the adapter's data.
     */
    List<ImageModel> listImage;
    ImageAdapter mAdapter;
    @BindView(R.id.fab)
    FloatingActionButton fab;

    /**
     * Hides the add button while the list scrolls forward and shows it again when the list scrolls
     * back; getList and delete attach it only when there are four or fewer images.
     */
    RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Moves of 4 pixels or less are ignored so small jitters don't toggle the button; for
            // example dy 12 hides it and dy -12 shows it.
            if (Math.abs(dy) > 4) {
                if (dy > 0) {
                    fab.hide(true);
                } else {
                    fab.show(true);
                }
            }
        }
    };

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myimages, container, false);
        // The annotated view fields can be used only from this point until unbind runs in
        // onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        // The hosting activity; the adapter later casts it to Activity and AppCompatActivity.
        context = getActivity();
        session = new SessionManager(context);
        memberID = session.getId();
        rLoading.start();
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);

        loadData();

        return view;
    }

    /**
     * Shared entry point for the first load and for event-driven reloads; func is recreated here
     * and then used by getList and delete.
     */
    public void loadData() {
        func = new Functions(context);
        if (func.isOnline()) {
            getList();
        } else {
            Toast.makeText(context, "No internet connection.", Toast.LENGTH_SHORT).show();
            // When offline, the empty view replaces both the list and the spinner.
            recyclerView.setVisibility(View.GONE);
            noresult.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * Requires the hosting activity to be an ImageActivity, otherwise the cast throws
     * ClassCastException.
     */
    @OnClick(R.id.fab)
    public void fab() {
        ((ImageActivity)getActivity()).pick();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views, stops UpdateImages delivery, then cancels requests tied to
        // context; passing true also interrupts requests that are already running.
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
        client.cancelRequests(context, true);
    }

    public void getList() {
        // Only the spinner stays visible until one of the callbacks below decides between the list
        // and the empty view.
        recyclerView.setVisibility(View.GONE);
        noresult.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        // The first three entries are sent as the PublicKey, Timestamp and Hash query parameters.
        String[] data = func.request();

        String url = getString(R.string.mainurl) + "merchantimage/index?MerchantID=" + memberID + "&PublicKey=" + data[0] + "&Timestamp=" + data[1] + "&Hash=" + data[2];
        Log.d("URL", url);

        client.get(context, url, null, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A response body is only logged; the network-error toast appears only when there
                // is no body. Both paths end on the empty view.
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject obj = new JSONObject(responseString);
                        String error = obj.getString("Message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }
                recyclerView.setVisibility(View.GONE);
                noresult.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                // Only a 200 with a body is parsed. Any other status skips straight to hiding the
                // spinner, which leaves the list and the empty view both hidden, as getList set
                // them.
                if (statusCode == 200 && responseString != null) {

                    Log.e("ServiceListOK:", responseString);
                    try {
                        JSONObject object = new JSONObject(responseString);
                        // Each entry in Content needs string ID and ImageURL keys; a missing key
                        // throws JSONException and the catch shows the empty view.
                        JSONArray content = object.getJSONArray("Content");
                        listImage = new ArrayList<>();
                        for (int c = 0; c < content.length(); c++) {
                            JSONObject obj = content.getJSONObject(c);
                            String id = obj.getString("ID");
                            String image = obj.getString("ImageURL");
                            // Each model gets a one-element image array holding its own URL.
                            ArrayList<String> imageList = new ArrayList<>();
                            imageList.add(image);
                            ImageModel im = new ImageModel();
                            im.setID(id);
                            im.setImage(image);
                            im.setImageArray(imageList);
                            listImage.add(im);
                        }
                        if (listImage.size() > 0) {
                            recyclerView.setVisibility(View.VISIBLE);
                            noresult.setVisibility(View.GONE);
                            // A fresh adapter is installed on every load instead of updating the
                            // existing one.
                            mAdapter = new ImageAdapter(context, listImage);
                            recyclerView.setAdapter(mAdapter);
                            // The add button is offered only for four or fewer images: 5 images
                            // hide it, 4 show it.
                            if (listImage.size() > 4) {
                                fab.setVisibility(View.GONE);
                                recyclerView.removeOnScrollListener(listener);
                            } else {
                                fab.setVisibility(View.VISIBLE);
                                // Removing before adding keeps exactly one copy of the listener
                                // attached across repeated loads.
                                recyclerView.removeOnScrollListener(listener);
                                recyclerView.addOnScrollListener(listener);
                            }
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            noresult.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        // A malformed body or a missing key also ends on the empty view.
                        e.printStackTrace();
                        recyclerView.setVisibility(View.GONE);
                        noresult.setVisibility(View.VISIBLE);
                    }
                }
                loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Called from a row's delete icon with the image ID and the row position it was bound at;
     * sends the ID together with the signed request values as a JSON body.
     */
    public void delete(String id, int pos) {
        if (!func.isOnline()) {
            Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
        } else {
            String[] data = func.request();

            JSONObject objSend = new JSONObject();
            try {
                objSend.put("PublicKey", data[0]);
                objSend.put("Timestamp", data[1]);
                objSend.put("Hash", data[2]);
                objSend.put("ID", id);
                Log.d("POST", objSend.toString(2));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            pDialog = new MaterialDialog.Builder(context)
                    .content("Processing, please wait..")
                    .progress(true, 0)
                    .show();

            String url = getString(R.string.mainurl) + "merchantimage/delete";

            StringEntity entity = null;
            try {
                entity = new StringEntity(objSend.toString());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            client = new AsyncHttpClient();
            client.post(
                    context, url, entity, "application/json", new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            // The dialog is dismissed first, then the server's Message, if the
                            // body parses, is shown as a toast.
                            pDialog.dismiss();
                            if (responseString != null) {
                                Log.e("RESPONSE", responseString);
                                try {
                                    JSONObject obj = new JSONObject(responseString);
                                    String error = obj.getString("Message");
                                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(context, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                            }

                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            // On a 200 the server's Status text is shown, the row is removed, and
                            // the add-button rule runs again on the reduced size; going from 5
                            // images to 4 makes the button visible and attaches the listener.
                            if (statusCode == 200 && responseString != null) {
                                Log.e("DeleteOK:", responseString);
                                try {
                                    JSONObject object = new JSONObject(responseString);
                                    String status = object.getString("Status");
                                    Toast.makeText(context, status, Toast.LENGTH_SHORT).show();
                                    mAdapter.refresh(pos);
                                    if (listImage.size() > 4) {
                                        fab.setVisibility(View.GONE);
                                        recyclerView.removeOnScrollListener(listener);
                                    } else {
                                        fab.setVisibility(View.VISIBLE);
                                        recyclerView.removeOnScrollListener(listener);
                                        recyclerView.addOnScrollListener(listener);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Runs on every success path, including non-200 statuses.
                            pDialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Renders each ImageModel as a row with a Glide-loaded picture and a delete icon. It calls the
     * enclosing fragment's delete and edits its listImage, so it works only as an inner class of a
     * live fragment.
     */
    public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

        private List<ImageModel> list;
        private Context mContext;
        Activity act;

        /**
         * A tap anywhere on the row opens the image in a dialog.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView tvLabel;
            public ImageView image;
            public ImageView delete;

            public ViewHolder(View v) {
                super(v);
                v.setOnClickListener(this);
                tvLabel = v.findViewById(R.id.tvName);
                image = v.findViewById(R.id.image);
                delete = v.findViewById(R.id.delete);
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition gives the row's current position, which stays correct after
                // earlier rows are removed.
                ImageModel im = list.get(getAdapterPosition());

                // Requires the adapter's context to be an AppCompatActivity.
                FragmentManager manager = ((AppCompatActivity) mContext).getSupportFragmentManager();
                Bundle bundle = new Bundle();

                // The model is serialized with Gson and passed to MyImageDialogFragment under the
                // key "obj".
                bundle.putString("obj", new Gson().toJson(im));
                MyImageDialogFragment imageDialogFragment = new MyImageDialogFragment();
                imageDialogFragment.setArguments(bundle);
                imageDialogFragment.show(manager, "obj");
            }
        }

        public ImageAdapter(Context context, List<ImageModel> itemList) {
            this.list = itemList;
            mContext = context;
            // The constructor throws ClassCastException unless the context is an Activity.
            act = (Activity) context;
        }

        @Override
        public ImageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_image, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int i) {
            // The delete handler captures i; refresh rebinds the rows that shift, so the captured
            // value is updated after a removal.
            final ImageModel item = list.get(i);
            // The label is 1-based, so position 0 reads "Image 1", and it is then hidden.
            holder.tvLabel.setText("Image " + String.valueOf(i + 1));
            holder.tvLabel.setVisibility(View.GONE);
            // Loading through the application context ties the Glide request to the application's
            // lifecycle rather than this fragment's.
            Glide.with(mContext.getApplicationContext()).
                    load(item.getImage()).
                    into(holder.image);

            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delete(item.getID(), i);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list shows zero rows.
            return list != null ? list.size() : 0;
        }

        /**
         * Removes the entry from listImage, which is the same list this adapter holds.
         * notifyItemRangeChanged then rebinds the rows from pos onward so their labels and
         * captured positions shift down; for example, removing pos 1 of 4 rebinds the rows now at
         * 1 and 2.
         */
        public void refresh(int pos) {
            listImage.remove(pos);
            notifyItemRemoved(pos);
            notifyItemRangeChanged(pos, listImage.size());
        }
    }

    /**
     * Any posted UpdateImages event reloads the list from the server.
     */
    @Subscribe
    public void onEvent(UpdateImages event) {
        loadData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check avoids the error EventBus raises on a second registration, since onStart can
        // run again before onDestroyView unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
}
