/*
 * Shows chat conversations in a RecyclerView, one row per ChatModel, with the service name, a
 * preview of the last message, the time, an unread badge and an avatar. Tapping a row highlights
 * it and opens ChatView for that service after a short delay. Tapping the trash icon asks for
 * confirmation, then calls send, which posts a delete request to the server. On a successful
 * reply, send removes the item from the same list object the caller passed in and notifies the
 * RecyclerView, so the list and the rows stay in step. The context must be an Activity, because it
 * is cast and used to start the chat screen.
 */
package com.solsalio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.solsalio.R;
import com.solsalio.activity.ChatView;
import com.solsalio.helper.Functions;
import com.solsalio.helper.SessionManager;
import com.solsalio.model.ChatModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nex3z.notificationbadge.NotificationBadge;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Holds the caller's list by reference. send removes entries from it directly, so the caller's
     * list shrinks as well.
     */
    private List<ChatModel> list;
    Functions func;
    Activity act;
    /**
     * Progress dialog created in send and dismissed in either HTTP callback.
     */
    MaterialDialog pDialog;
    /**
     * getType() decides both how the avatar is loaded and the Type field of the delete request. It
     * must not return null, because equals is called on it.
     */
    SessionManager session;

    public ConversationAdapter(Context context, List<ChatModel> itemList) {
        this.list = itemList;
        this.mContext = context;
        // The cast fails with ClassCastException if the context is not an Activity. act is needed
        // to start ChatView with a custom transition.
        act = (Activity) context;
        func = new Functions(context);
        session = new SessionManager(context);

    }

    @Override
    public ConversationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_conversation, parent, false);

        // create ViewHolder
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ConversationAdapter.ViewHolder holder, final int i) {
        final ChatModel item = list.get(i);
        // getServicename() must not be null, or toUpperCase throws.
        holder.tvService.setText(item.getServicename().toUpperCase());
        holder.tvMessage.setText(item.getMessage());
        holder.tvTime.setText(item.getTime());

        // An image-only message (a non-empty image URL and null text) gets a fixed caption in
        // place of empty text. In every other case the text set just above is set again.
        if(item.getImageMessageURL() != null && !item.getImageMessageURL().isEmpty() && item.getMessage() == null) {
            holder.tvMessage.setText("Sent you an image");
        } else {
            holder.tvMessage.setText(item.getMessage());
        }

        // A fresh listener is attached on every bind and captures this item and the bind-time
        // position i. send later removes index i from the list.
        holder.delete.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // The confirmation dialog is offered only when func.isOnline() reports a
                // connection. Otherwise a toast explains why nothing happens.
                if(func.isOnline()) {
                    new MaterialDialog.Builder(mContext)
                            .title("Delete Conversations")
                            .cancelable(false)
                            .content("Are you sure you want to delete this chat?")
                            .positiveText("OK")
                            .negativeText("CANCEL")
                            .positiveColor(ContextCompat.getColor(mContext, R.color.red_pale))
                            .negativeColor(ContextCompat.getColor(mContext, R.color.hint))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    send(item.getID(), i);
                                }
                            }).show();
                } else {
                    Toast.makeText(mContext, "No internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.badgeInbox.setText(item.getCount());

        // For session type "1", the avatar is the image at getImageMessageURL(), with a spinner
        // until Glide finishes. Any other type shows the static ic_profile drawable. The
        // application context ties the Glide request to the app's lifecycle rather than this
        // activity's.
        if(session.getType().equals("1")) {
            holder.progressBar.setVisibility(View.VISIBLE);
            Glide.with(mContext.getApplicationContext())
                    .load(item.getImageMessageURL())
                    .listener(new RequestListener<String, GlideDrawable>() {
                        // Both callbacks hide the row's progress bar, and returning false lets Glide
                        // carry on with its default handling of the target.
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
                    .into(holder.dp);
        } else {
            Glide.with(mContext.getApplicationContext())
                    .load(R.drawable.ic_profile)
                    .into(holder.dp);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return (list != null ? list.size() : 0);
    }

    /**
     * Inner (non-static) class, so its click handler can read the adapter's list, context and
     * activity.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {

        public TextView tvService;
        public TextView tvMessage;
        public TextView tvTime;
        public LinearLayout layDelete;
        public NotificationBadge badgeInbox;
        public ImageView dp;
        public RelativeLayout layBg;
        public ImageView delete;
        public ProgressBar progressBar;
        /**
         * True while the row shows its light colours, and flipped by each tap. It lives in the
         * holder, so the state follows the view when RecyclerView reuses it for another item.
         */
        boolean color = true;

        public ViewHolder(View v){
            super(v);
            v.setOnClickListener(this);
            tvService = (TextView) v.findViewById(R.id.tvService);
            tvMessage = (TextView) v.findViewById(R.id.tvMessage);
            tvTime = (TextView) v.findViewById(R.id.tvTime);
            layDelete = (LinearLayout) v.findViewById(R.id.layDelete);
            badgeInbox = (NotificationBadge) v.findViewById(R.id.badgeInbox);
            dp = (ImageView) v.findViewById(R.id.dp);
            delete = (ImageView) v.findViewById(R.id.delete);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
            layBg = (RelativeLayout) v.findViewById(R.id.layBg);
        }

        @Override
        public void onClick(View v) {
            // The first tap darkens the row and opens the chat 250 ms later, so the highlight is
            // visible before the transition. The next tap on the same row restores the light colours
            // without opening anything.
            if(color) {
                layBg.setBackgroundColor(Color.parseColor("#424242"));
                tvService.setTextColor(Color.parseColor("#ffffff"));
                tvMessage.setTextColor(Color.parseColor("#ffffff"));
                tvTime.setTextColor(Color.parseColor("#ffffff"));
                layDelete.setBackgroundColor(Color.parseColor("#424242"));
                delete.setColorFilter(Color.parseColor("#ffffff"));
                color = false;

                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The position is read when the delayed runnable runs, not at tap time, so
                        // it reflects any removals made during the 250 ms.
                        ChatModel cm = list.get(getAdapterPosition());
                        Intent i = new Intent(mContext, ChatView.class);
                        // ChatView receives the service name under "title" and the service id
                        // under "id".
                        i.putExtra("title", cm.getServicename());
                        i.putExtra("id", cm.getServiceid());
                        act.startActivity(i);
                        // Must follow startActivity directly to replace the default animation with
                        // a slide from the right.
                        act.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }, 250);
            } else {
                layBg.setBackgroundColor(Color.parseColor("#ffffff"));
                tvService.setTextColor(Color.parseColor("#424242"));
                tvMessage.setTextColor(Color.parseColor("#424242"));
                tvTime.setTextColor(Color.parseColor("#424242"));
                layDelete.setBackgroundColor(Color.parseColor("#ffffff"));
                delete.setColorFilter(Color.parseColor("#424242"));
                color = true;
            }
        }
    }
    /**
     * Deletes conversation id on the server and, on success, removes position i from the list. It
     * builds the JSON body, shows an indeterminate progress dialog and posts asynchronously. Each
     * callback dismisses the dialog.
     */
    public void send(String id, final int i) {
        // The values at indexes 0, 1 and 2 of data go out as PublicKey, Timestamp and Hash, in
        // that order.
        String[] data = func.request();

        // prepare the Request

        JSONObject objSend = new JSONObject();
        try {
            objSend.put("PublicKey", data[0]);
            objSend.put("Timestamp", data[1]);
            objSend.put("Hash", data[2]);
            objSend.put("ID", id);
            // Only session type "2" is sent as "2". Any other value, including "1", is sent as
            // "1".
            if(session.getType().equals("2")) {
                objSend.put("Type", "2");
            } else {
                objSend.put("Type", "1");
            }

            Log.d("POST", objSend.toString(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        pDialog = new MaterialDialog.Builder(mContext)
                .content("Processing, please wait..")
                .progress(true, 0)
                .show();

        String url = mContext.getString(R.string.mainurl) + "conversation/delete";
        StringEntity entity = null;
        try {
            // The content type is passed separately as application/json in the post call below.
            entity = new StringEntity(objSend.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        AsyncHttpClient client = new AsyncHttpClient();
        // AsyncHttpClient runs these callbacks on the looper of the calling thread, here the UI
        // thread, so they can touch the dialog, toasts and the adapter directly.
        client.post(mContext, url, entity, "application/json",new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pDialog.dismiss();
                // When the server sends a body, its JSON "Message" field is toasted. A body that
                // is not JSON or has no Message is only logged, and the user sees no toast.
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject response = new JSONObject(responseString);
                        String message = response.getString("Message");
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(mContext, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                // Only status 200 with a non-null body can remove the row. Other 2xx codes or a
                // null body just close the dialog. A reply without "Status" shows the error toast
                // and keeps the row.
                if(statusCode == 200) {
                    if (res != null) {
                        Log.e("DeleteOK:", res);
                        try {
                            JSONObject response = new JSONObject(res);
                            String status = response.getString("Status");
                            Toast.makeText(mContext, status, Toast.LENGTH_SHORT).show();
                            // Example: deleting i = 2 from five items leaves four.
                            // notifyItemRemoved(2) animates the removal, and
                            // notifyItemRangeChanged(2, 4) rebinds rows from position 2 on, so
                            // each rebound row captures its shifted position for later deletes.
                            list.remove(i);
                            notifyItemRemoved(i);
                            notifyItemRangeChanged(i,list.size());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, "Something wrong when deleting conversation. Please try again.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                // Reached on every success callback, whether or not the row was removed.
                pDialog.dismiss();
            }
        });
    }
}
