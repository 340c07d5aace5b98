/*
 * Shows and runs one chat between the signed-in user and the party whose ID and title come in the
 * launching intent, acting as the merchant side when the session type is "2" and as the member
 * side otherwise. getList loads the conversation once. Then a 5-second poll chain, driven by
 * pollTask on a main-thread Handler, asks for messages newer than latestChatID and adds them to
 * listChat, the newest-first list behind a reversed RecyclerView. Text and image sends post on
 * their own clients and cancel the poll while they run. Each shows the stored message from its
 * reply, records that ID in sentIDs so the poll does not add it twice, and starts the poll again.
 * Images come from the camera (written to a FileProvider URI kept across recreation) or from the
 * gallery, and go up as Base64 JPEG; onStop halts the poll and onRestart resumes it or retries the
 * first load.
 */
package com.solsalio.activity;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solsalio.R;
import com.solsalio.adapter.ChatAdapter;
import com.solsalio.adapter.ChatAdapterM;
import com.solsalio.helper.FontHelper;
import com.solsalio.helper.Functions;
import com.solsalio.helper.RotateLoading;
import com.solsalio.helper.SessionManager;
import com.solsalio.model.ChatModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen for one conversation. Its network callbacks all run on the main thread and share
 * listChat, latestChatID, sentIDs and the single pollTask, which keeps at most one poll pending.
 */
public class ChatView extends AppCompatActivity {

    MaterialDialog pDialog;
    /**
     * id is the other party's ID and title is the text for the toolbar, both read from the intent
     * extras "id" and "title".
     */
    String id, title;
    /**
     * The signed-in user's own ID from the session. Depending on the session type it goes out as
     * MerchantID or MemberID.
     */
    String memberID;

    /**
     * Newest message at index 0, shared by whichever adapter is set. It stays null until a first
     * load, poll or send succeeds, and onRestart takes null to mean the first load still has to
     * run.
     */
    List<ChatModel> listChat;


    @BindView(R.id.loading)
    LinearLayout loading;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @BindView(R.id.rLoading)
    RotateLoading rLoading;

    @BindView(R.id.noresult)
    LinearLayout noresult;

    @BindView(R.id.etInput)
    EditText etInput;

    @BindView(R.id.send)
    Button send;



    SessionManager session;
    Functions func;

    /**
     * Only one of the two adapters is used: ChatAdapterM when the session type is "2", ChatAdapter
     * otherwise. Each rebuild replaces the adapter instead of notifying it.
     */
    ChatAdapter mAdapter;
    ChatAdapterM mAdapterM;

    /**
     * Shared by the first load and the poll, so one cancelAllRequests call stops whichever is
     * running. pollMessages swaps in a new instance on every run, and sends use separate clients.
     */
    AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Starts at "0" for the first load. After that it holds the ID of the newest message fetched,
     * which every poll sends as LatestID. An empty Content array leaves it unchanged.
     */
    String latestChatID = "0";
    /**
     * IDs of the messages sent from this screen. A send leaves LatestID as it was, so that the
     * other party's messages stored before it are still fetched; the poll then skips these, which
     * are already shown from the send's reply.
     */
    List<String> sentIDs = new ArrayList<>();
    /**
     * Set by getList to "merchant" or "member" and sent there as the Sender parameter.
     */
    String sender = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chat);

        // Recreated while the camera was open: the camera writes to the photoURI saved then.
        if (savedInstanceState != null) {
            // Restores the URI written before the camera was launched, so onActivityResult can
            // still read the photo after the activity was destroyed and recreated.
            photoURI = savedInstanceState.getParcelable("photoURI");
        }

        ButterKnife.bind(this);

        func = new Functions(this);

        session = new SessionManager(this);

        memberID = session.getId();

        Bundle extras = getIntent().getExtras();
        // Both extras must be present. id picks the conversation's other party for every request
        // below.
        id = extras.getString("id");
        title = extras.getString("title");

        tvTitle.setText(title);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ImageView backHome = findViewById(R.id.backHome);
        backHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        FontHelper.applyFont(this, send, "fonts/font.otf");

        // The spinner inside the loading panel, which getList shows while the first load runs.
        rLoading.start();

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        // With a reversed layout, adapter position 0 is drawn at the bottom. A newest-first
        // listChat therefore shows the newest message at the bottom, and scrollToPosition(0)
        // brings it into view.
        mLayoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(mLayoutManager);

        // When offline at start, nothing is loaded and polling does not start until a send, or a
        // return to the screen (onRestart) loads the conversation.
        if(func.isOnline()){
            getList();
        }



    }

    @OnClick(R.id.send)
    public void onSendClick(){

        if(!func.isOnline()){
            Toast.makeText(ChatView.this, "No internet connection",Toast.LENGTH_SHORT).show();
        } else{
            // Only a completely empty field is skipped; text made only of spaces is still sent.
            if(!etInput.getText().toString().isEmpty()){
                client.cancelAllRequests(true);
                send();
            }

        }


    }





    @Override
    public boolean onSupportNavigateUp() {
        // Closes without the slide animation that onBackPressed adds.
        finish();
        return true;
    }

    /**
     * Stops the 5-second poll and drops the first load or poll in flight while the screen is
     * hidden. A send in flight has its own client and still completes.
     */
    public void onStop() {
        super.onStop();
        client.cancelRequests(ChatView.this, true);
        customHandler.removeCallbacks(pollTask);

    }

    /**
     * Back from onStop: starts the poll again, or the first load when onStop cut it short or it
     * failed.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if (listChat != null) {
            customHandler.postDelayed(pollTask, 5000);
        } else if (func.isOnline()) {
            getList();
        }
    }



    /**
     * Loads the conversation from latestChatID ("0" on the first call). A parsed reply replaces
     * listChat and starts polling. A failure leaves listChat untouched, so onRestart tries this
     * again.
     */
    public void getList() {

        // The list and the empty panel are hidden while the loading panel is shown; the callbacks
        // below decide which one shows afterwards.
        recyclerView.setVisibility(View.GONE);
        noresult.setVisibility(View.GONE);

        loading.setVisibility(View.VISIBLE);




        String url;
        // The first three entries of the returned array go out as PublicKey, Timestamp and Hash on
        // every request in this class.
        String[] data = func.request();

        // Type "2" is the merchant side: the user's own ID goes as MerchantID and the other
        // party's as MemberID. The member side swaps them.
        if(session.getType().equals("2")){
            sender = "merchant";
            url = getString(R.string.mainurl)+"conversation/view?LatestID="+latestChatID+"&MemberID="+id+"&MerchantID="+memberID+"&Sender="+sender+"&PublicKey="+data[0]+"&Timestamp="+data[1]+"&Hash="+data[2];
        } else{
            sender = "member";
            url = getString(R.string.mainurl)+"conversation/view?LatestID="+latestChatID+"&MerchantID="+id+"&MemberID="+memberID+"&Sender="+sender+"&PublicKey="+data[0]+"&Timestamp="+data[1]+"&Hash="+data[2];
        }

        Log.d("URL", url);

        // The request is tied to this activity as its context, which is what lets onStop cancel it
        // by context.
        client.get(ChatView.this, url, null, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject jObject = new JSONObject(responseString);
                        String message = jObject.getString("Message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(ChatView.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }


                // Any failure ends on the empty panel. listChat is not set here and no poll is
                // scheduled.
                recyclerView.setVisibility(View.GONE);
                noresult.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A success with another status or no body skips parsing. Only the loading panel
                // is hidden, and polling does not start.
                if (statusCode == 200 && responseString != null) {
                    Log.e("ChatView1OK:", responseString);
                    JSONObject response;
                    try {
                        response = new JSONObject(responseString);


                        JSONArray content = response.getJSONArray("Content");

                        // A new list replaces any earlier one, so the adapter below shows only
                        // what this reply holds.
                        listChat = new ArrayList<>();

                        for (int c = 0; c < content.length(); c++) {
                            JSONObject obj = content.getJSONObject(c);
                            String id = obj.getString("ID");
                            String from = obj.getString("From");
                            String message = obj.getString("Message");

                            String time = obj.getString("DateTime");
                            String image = obj.getString("ImageURL");

                            ChatModel cm = new ChatModel();

                            cm.setID(id);
                            cm.setFrom(from);
                            cm.setMessage(message);
                            cm.setTime(time);
                            cm.setImageMessageURL(image);

                            // Inserting each message at index 0 reverses the reply. For example,
                            // Content [A, B, C] becomes [C, B, A], and the reversed layout then
                            // draws C at the bottom.
                            listChat.add(0, cm);

                            // The last element of Content becomes the new LatestID; with an empty
                            // Content it stays as it was.
                            if(c == content.length() - 1){
                                latestChatID = id;
                            }

                        }
                        if(listChat.size() > 0){
                            recyclerView.setVisibility(View.VISIBLE);
                            noresult.setVisibility(View.GONE);

                         if(session.getType().equals("2")){
                             mAdapterM = new ChatAdapterM(ChatView.this, listChat);
                             recyclerView.setAdapter(mAdapterM);
                         } else{
                             mAdapter = new ChatAdapter(ChatView.this, listChat);
                             recyclerView.setAdapter(mAdapter);
                         }

                            
                        } else{
                            recyclerView.setVisibility(View.GONE);
                            noresult.setVisibility(View.VISIBLE);
                        }

                        // The poll chain starts here even for an empty conversation, because
                        // listChat is now non-null. A parse error skips this, so polling waits for
                        // a send or onRestart.
                        customHandler.postDelayed(pollTask, 5000);

                    } catch (JSONException e) {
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
     * Runs on the main thread, so pollMessages and its view updates happen on the UI thread.
     */
    private Handler customHandler = new Handler();

    /**
     * The single Runnable that every callback posts. Because the same instance is used each time,
     * one removeCallbacks(pollTask) clears any poll still pending.
     */
    private Runnable pollTask = new Runnable() {

        public void run() {
            // A send answered after onStop posts this too; polling then waits for onRestart.
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                pollMessages();
            }
        }
    };

    /**
     * Asks only for messages after latestChatID and adds them to the existing list. Every outcome,
     * whether failure, a non-200 reply, a parse error or success, schedules the next run 5 seconds
     * later.
     */
    public void pollMessages() {
        // A new client replaces the cancelled one. Callbacks of the old requests no longer run.
        // Any other poll still scheduled (two sends answered close together each schedule one)
        // is dropped, so a single poll chain goes on.
        client.cancelAllRequests(true);
        customHandler.removeCallbacks(pollTask);
        String url;
        // Builds the same query as getList, except that the poll leaves out the Sender parameter.
        String[] data = func.request();

        if(session.getType().equals("2")){
            url = getString(R.string.mainurl)+"conversation/view?LatestID="+latestChatID+"&MemberID="+id+"&MerchantID="+memberID+"&PublicKey="+data[0]+"&Timestamp="+data[1]+"&Hash="+data[2];
        } else{
            url = getString(R.string.mainurl)+"conversation/view?LatestID="+latestChatID+"&MerchantID="+id+"&MemberID="+memberID+"&PublicKey="+data[0]+"&Timestamp="+data[1]+"&Hash="+data[2];
        }

        Log.d("URL", url);
        client = new AsyncHttpClient();

        client.get(ChatView.this, url, null, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject jObject = new JSONObject(responseString);
                        String message = jObject.getString("Message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(ChatView.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }

                // The chain goes on after a failure, so polling survives short network losses. A
                // failure with no body shows the toast on each failed poll.
                customHandler.postDelayed(pollTask, 5000);


            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (statusCode == 200 && responseString != null) {
                    Log.e("ChatView1OK:", responseString);
                    JSONObject response;
                    try {
                        response = new JSONObject(responseString);


                        JSONArray content = response.getJSONArray("Content");


                        // Appends to the list built by getList. After a failed first load and a
                        // failed send there is none yet.
                        if (listChat == null) {
                            listChat = new ArrayList<>();
                        }
                        for (int c = 0; c < content.length(); c++) {
                            JSONObject obj = content.getJSONObject(c);
                            String id = obj.getString("ID");
                            String from = obj.getString("From");
                            String message = obj.getString("Message");

                            String time = obj.getString("DateTime");

                            ChatModel cm = new ChatModel();

                            cm.setID(id);
                            cm.setFrom(from);
                            cm.setMessage(message);
                            cm.setTime(time);
                            cm.setImageMessageURL(obj.getString("ImageURL"));

                            // A message this screen sent is already in the list from its send
                            // reply. For example, with LatestID 40 and a reply of [41, 42] where
                            // 42 was sent here, only 41 is added.
                            if (!sentIDs.contains(id)) {
                                listChat.add(0, cm);
                            }

                            // LatestID still moves to the last ID, even when that message was
                            // skipped above, so the next poll asks only for messages after it.
                            if(c == content.length() - 1){
                                latestChatID = id;
                            }

                        }
                        // The adapter is rebuilt only when messages came back, so an empty poll
                        // keeps the list and its scroll position.
                        if(content.length() > 0){

                            if(session.getType().equals("2")){
                                mAdapterM = new ChatAdapterM(ChatView.this, listChat);
                                recyclerView.setAdapter(mAdapterM);
                            } else{
                                mAdapter = new ChatAdapter(ChatView.this, listChat);
                                recyclerView.setAdapter(mAdapter);
                            }

                            recyclerView.setVisibility(View.VISIBLE);
                            loading.setVisibility(View.GONE);
                            noresult.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        // A parse error drops the whole reply, but the poll still goes on below.
                        e.printStackTrace();

                    }
                }

                customHandler.postDelayed(pollTask, 5000);

            }
        });
    }

        /**
         * Posts the text in the input as a new message. While the post runs, the load or poll in
         * flight and any pending poll are stopped. Whether the send succeeds or fails, its
         * callback schedules the next poll.
         */
        public void send(){

        // Stopping the poll first keeps a reply for an older LatestID from landing while the sent
        // message is being added.
        client.cancelAllRequests(true);
        customHandler.removeCallbacks(pollTask);

            String url;
            String[] data = func.request();


        // The same auth fields and ID layout as the query strings, sent as a JSON body. On a
        // JSONException the body is posted with whatever fields were put before it.
        JSONObject objSend = new JSONObject();

            try {
                objSend.put("PublicKey", data[0]);
                objSend.put("Timestamp", data[1]);
                objSend.put("Hash", data[2]);
                if(session.getType().equals("2")){
                    objSend.put("MerchantID", memberID);
                    objSend.put("MemberID", id);
                    objSend.put("Sender", "merchant");
                } else{
                    objSend.put("MemberID", memberID);
                    objSend.put("MerchantID", id);
                    objSend.put("Sender", "member");
                }

                objSend.put("Message", etInput.getText().toString());

                Log.d("POST", objSend.toString(2));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            url = getString(R.string.mainurl)+"conversation/addprocess";
            // The input is cleared before the reply arrives; a failed send does not put the text
            // back.
            etInput.setText("");

            StringEntity entity = null;
            // UTF-8, as StringEntity's default ISO-8859-1 turns other scripts and emoji into '?'.
            // The content type passed to post() only labels the body.
            try {
                entity = new StringEntity(objSend.toString(), "application/json", "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


            // Its own client, so that neither a poll nor a later send cancels this send.
            new AsyncHttpClient().post(ChatView.this, url,entity, "application/json",  new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if (responseString != null) {
                        Log.e("RESPONSE", responseString);
                        try {
                            JSONObject jObject = new JSONObject(responseString);
                            String message = jObject.getString("Message");
                            // The server's Message text is shown as the error. A body that is not
                            // JSON shows nothing.
                            Toast.makeText(ChatView.this, message,Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        Toast.makeText(ChatView.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                    }

                    // Restarts the poll that send stopped.
                    customHandler.postDelayed(pollTask, 5000);
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    if (statusCode == 200 && responseString != null) {
                        Log.e("AddChat1OK:", responseString);
                        JSONObject response;
                        try {
                            response = new JSONObject(responseString);


                            JSONArray content = response.getJSONArray("Content");

                            // Only the first element of Content is read, as the message just
                            // stored. A text message gets no image URL.
                            JSONObject obj = content.getJSONObject(0);
                            String id = obj.getString("ID");
                            String from = obj.getString("From");
                            String message = obj.getString("Message");
                            String time = obj.getString("DateTime");

                            ChatModel cm = new ChatModel();

                            cm.setID(id);
                            cm.setFrom(from);
                            cm.setMessage(message);
                            cm.setTime(time);

                            // The next poll skips this message rather than LatestID moving past
                            // messages the other party sent before it.
                            sentIDs.add(id);

                            // There is no list yet when the first load failed or did not run.
                            if (listChat == null) {
                                listChat = new ArrayList<>();
                            }
                            // Added at index 0 with the other newest-first entries.
                            listChat.add(0, cm);

                            if(session.getType().equals("2")){
                                mAdapterM = new ChatAdapterM(ChatView.this, listChat);
                                recyclerView.setAdapter(mAdapterM);
                            } else{
                                mAdapter = new ChatAdapter(ChatView.this, listChat);
                                recyclerView.setAdapter(mAdapter);
                            }

                            // Brings the new message into view at the bottom.
                            recyclerView.scrollToPosition(0);

                            recyclerView.setVisibility(View.VISIBLE);
                            noresult.setVisibility(View.GONE);

                            loading.setVisibility(View.GONE);




                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }

                    // Every path through onSuccess schedules the poll again, including a non-200
                    // reply or a parse error.
                    customHandler.postDelayed(pollTask, 5000);

                }
            });



    }

        /**
         * The image counterpart of send. It posts an empty Message with the Base64 JPEG in Image
         * and follows the same cancel, show and reschedule steps.
         */
        private void sendImageMessage(String base64Image){

            client.cancelAllRequests(true);
            customHandler.removeCallbacks(pollTask);

            String url;
            String[] data = func.request();


            JSONObject objSend = new JSONObject();

            try {
                objSend.put("PublicKey", data[0]);
                objSend.put("Timestamp", data[1]);
                objSend.put("Hash", data[2]);
                if(session.getType().equals("2")){
                    objSend.put("MerchantID", memberID);
                    objSend.put("MemberID", id);
                    objSend.put("Sender", "merchant");
                } else{
                    objSend.put("MemberID", memberID);
                    objSend.put("MerchantID", id);
                    objSend.put("Sender", "member");
                }


                // The text field is sent empty; the picture travels only in Image.
                objSend.put("Message", "");
                objSend.put("Image", base64Image);

                Log.d("POST", objSend.toString(2));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            url = getString(R.string.mainurl)+"conversation/addprocess";
            // Clears the input here too, so any text typed before picking the image is dropped
            // without being sent.
            etInput.setText("");

            StringEntity entity = null;
            try {
                entity = new StringEntity(objSend.toString());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


            // Its own client, so that neither a poll nor a later send cancels this send.
            new AsyncHttpClient().post(ChatView.this, url,entity, "application/json",  new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if (responseString != null) {
                        Log.e("RESPONSE", responseString);
                        try {
                            JSONObject jObject = new JSONObject(responseString);
                            String message = jObject.getString("Message");
                            Toast.makeText(ChatView.this, message,Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        Toast.makeText(ChatView.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                    }

                    customHandler.postDelayed(pollTask, 5000);
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    if (statusCode == 200 && responseString != null) {
                        Log.e("AddChat1OK:", responseString);
                        JSONObject response;
                        try {
                            response = new JSONObject(responseString);


                            JSONArray content = response.getJSONArray("Content");

                            JSONObject obj = content.getJSONObject(0);
                            String id = obj.getString("ID");
                            String from = obj.getString("From");
                            String message = obj.getString("Message");
                            String time = obj.getString("DateTime");
                            // The reply's Image field becomes the message's image URL, which the
                            // adapters use to show it.
                            String image = obj.getString("Image");

                            ChatModel cm = new ChatModel();

                            cm.setID(id);
                            cm.setFrom(from);
                            cm.setMessage(message);
                            cm.setTime(time);
                            cm.setImageMessageURL(image);

                            // Recorded as with text sends, so the next poll skips this ID.
                            sentIDs.add(id);

                            if (listChat == null) {
                                listChat = new ArrayList<>();
                            }
                            listChat.add(0, cm);

                            if(session.getType().equals("2")){
                                mAdapterM = new ChatAdapterM(ChatView.this, listChat);
                                recyclerView.setAdapter(mAdapterM);
                            } else{
                                mAdapter = new ChatAdapter(ChatView.this, listChat);
                                recyclerView.setAdapter(mAdapter);
                            }

                            recyclerView.scrollToPosition(0);

                            recyclerView.setVisibility(View.VISIBLE);
                            noresult.setVisibility(View.GONE);

                            loading.setVisibility(View.GONE);




                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }

                    customHandler.postDelayed(pollTask, 5000);

                }
            });



        }

    public void onPause() {
        super.onPause();
        // Hides the soft keyboard when leaving the screen, but only when some view holds focus to
        // give a window token.
        if(getCurrentFocus()!=null){
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);}

    }

    /**
     * The file URI the camera writes to. pick sets it, onSaveInstanceState keeps it, and
     * onActivityResult reads the photo from it.
     */
    Uri photoURI;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreation while the camera is open does not lose where the photo went.
        outState.putParcelable("photoURI", photoURI);
    }

    @OnClick(R.id.attachment)
    public void addAttachment(){
        pick();
    }

    /**
     * The dialog's item order fixes the index test in pick: 0 opens the camera and any other index
     * opens the gallery.
     */
    String[] imageSources = new String[]{
            "Camera",
            "Gallery"
    };

    /**
     * Shows the Camera or Gallery choice. The camera is launched only when some app handles the
     * capture intent and the target file could be made, and otherwise the tap does nothing. Either
     * choice comes back through onActivityResult with its request code.
     */
    public void pick(){
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title("Choose one")
                .items(imageSources)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        if(which == 0){
                            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                                File photoFile = null;
                                try {
                                    // An IOException leaves photoFile null, so the camera is not
                                    // started and no error is shown.
                                    photoFile = createImageFile();
                                } catch (IOException ex) {

                                }

                                if (photoFile != null) {
                                    // The authority must match a FileProvider declared for the
                                    // app, or getUriForFile throws. The content URI lets the
                                    // camera app write into this app's private pictures folder.
                                    photoURI = FileProvider.getUriForFile(ChatView.this, "com.example.android.fileprovider", photoFile);
                                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                    startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
                                }
                            }
                        } else{
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setType("image/*");
                            startActivityForResult(intent, REQUEST_SELECT_PHOTO);
                        }
                    }
                })
                .show();
    }

    /**
     * Request codes that onActivityResult uses to tell a camera capture from a gallery pick.
     */
    static final int REQUEST_TAKE_PHOTO = 1;
    static final int REQUEST_SELECT_PHOTO = 2;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // With EXTRA_OUTPUT the photo is in the file behind photoURI, so it is read from there and
        // not from data. A cancelled capture fails the RESULT_OK check and nothing is sent.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            Uri resultUri = photoURI;
            try {
                Bitmap selectedImage = BitmapFactory.decodeStream(getContentResolver().openInputStream(resultUri));
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                // The image is re-encoded as JPEG at quality 80 whatever its source format, and
                // the bytes are then Base64-encoded for the JSON body.
                selectedImage.compress(Bitmap.CompressFormat.JPEG, 80, bao);

                String base64Image = Base64.encodeToString(bao.toByteArray(), Base64.DEFAULT);
                Log.e("BASE64", base64Image);

                sendImageMessage(base64Image);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (requestCode == REQUEST_SELECT_PHOTO && resultCode == RESULT_OK) {

            // A gallery pick returns its content URI in the result intent.
            Uri resultUri = data.getData();
            try {
                Bitmap selectedImage = BitmapFactory.decodeStream(getContentResolver().openInputStream(resultUri));
                // null when the picked item is not an image the decoder can read.
                if (selectedImage == null) {
                    Toast.makeText(ChatView.this, "Unable to read this image.", Toast.LENGTH_SHORT).show();
                    return;
                }
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                selectedImage.compress(Bitmap.CompressFormat.JPEG, 80, bao);

                String base64Image = Base64.encodeToString(bao.toByteArray(), Base64.DEFAULT);
                Log.e("BASE64", base64Image);

                sendImageMessage(base64Image);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Makes a new empty .jpg in the app's external Pictures folder for the camera to fill.
     * createTempFile adds unique characters after the "JPEG_<yyyyMMdd_HHmmss>_" prefix, so two
     * captures in the same second still get different files.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );


        return image;
    }





    @Override
    public void onBackPressed() {

        // Finishes the screen and plays the slide-out animation instead of the default transition.
        finish();

        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }
}
