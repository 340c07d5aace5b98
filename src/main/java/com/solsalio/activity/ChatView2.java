/*
 * Shows one chat conversation between the signed-in user and the party whose ID arrives in the
 * launching intent, and keeps it current by polling. onCreate sets up a bottom-anchored list and
 * calls getList for the first full load. After that, pollTask runs pollMessages every 5000 ms, and
 * each completion schedules the next run. send and sendImageMessage post a message, add the
 * server's echo to listChat and reschedule the poll. latestChatID and sentIDs are shared by these
 * paths so that each poll asks only from the last seen ID on without duplicating messages sent
 * here, and onStop and onRestart stop and resume the poll chain.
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
 * Images come from the camera or gallery through pick and onActivityResult, are re-encoded as
 * Base64 JPEG and handed to sendImageMessage; ButterKnife binds the annotated views and click
 * handlers in onCreate.
 */
public class ChatView2 extends AppCompatActivity {
    Functions func;
    /**
     * id and title come from the launching intent's extras and name the other party; memberID is
     * the signed-in user's ID from the session.
     */
    String id, memberID, title;
    /**
     * Shared by getList and the polls, and cancelled before each poll and send; pollMessages
     * replaces it with a new instance on every run.
     */
    AsyncHttpClient client = new AsyncHttpClient();
    SessionManager session;
    MaterialDialog pDialog;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rLoading)
    RotateLoading rLoading;
    @BindView(R.id.loading)
    LinearLayout loading;
    @BindView(R.id.noresult)
    LinearLayout noresult;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.etInput)
    EditText etInput;
    @BindView(R.id.send)
    Button send;

    /**
     * Newest message at index 0, oldest at the end; it stays null until a first load, poll or send
     * succeeds.
     */
    List<ChatModel> listChat;
    /**
     * Only one of the two adapters is used, chosen by the session type: ChatAdapterM for type "2",
     * ChatAdapter otherwise.
     */
    ChatAdapter mAdapter;
    ChatAdapterM mAdapterM;

    /**
     * Sent as LatestID on every fetch. It is "0" for the first load, then advanced by each fetch.
     */
    String latestChatID = "0";
    /**
     * IDs of the messages sent from this screen. A send leaves LatestID as it was, so that the
     * other party's messages stored before it are still fetched; the poll then skips these, which
     * are already shown from the send's reply.
     */
    List<String> sentIDs = new ArrayList<>();

    /**
     * Created with the activity, so pollTask runs on the thread that owns the views it updates.
     */
    private Handler customHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat);
        ButterKnife.bind(this);
        // Recreated while the camera was open: the camera writes to the photoURI saved then.
        if (savedInstanceState != null) {
            photoURI = savedInstanceState.getParcelable("photoURI");
        }
        func = new Functions(this);
        session = new SessionManager(this);
        memberID = session.getId();

        Bundle extras = getIntent().getExtras();
        // getExtras is assumed non-null; the screen must be started with the "id" and "title"
        // extras.
        id = extras.getString("id");
        title = extras.getString("title");
        tvTitle.setText(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ImageView backHome = findViewById(R.id.backHome);
        backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        FontHelper.applyFont(this, send, "fonts/font.otf");

        rLoading.start();
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        // Reverse layout draws position 0 at the bottom, so the newest message, kept at index 0 of
        // listChat, sits just above the input field.
        mLayoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(mLayoutManager);

        // Without a connection no request is made and polling does not start until a send, or a
        // return to the screen (onRestart) loads the conversation.
        if (func.isOnline()) {
            getList();
        }
    }

    /**
     * Ignores the tap while offline or with empty input, giving no feedback; otherwise it cancels
     * the shared client's fetch before posting.
     */
    @OnClick(R.id.send)
    public void onSendClick() {
        if (func.isOnline() && !etInput.getText().toString().isEmpty()) {
            client.cancelAllRequests(true);
            send();
        }
    }

    /**
     * Opens the camera-or-gallery chooser; the chosen image is sent from onActivityResult.
     */
    @OnClick(R.id.attachment)
    public void addAttachment() {
        pick();
    }

    /**
     * Closes the screen without the slide animation that onBackPressed plays.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the first load or poll in flight and removes any pending poll, so polling stops
        // while the screen is hidden. A send in flight has its own client and still completes.
        client.cancelRequests(this, true);
        customHandler.removeCallbacks(pollTask);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Back from onStop: starts the poll again, or the first load when onStop cut it short or
        // it failed.
        if (listChat != null) {
            customHandler.postDelayed(pollTask, 5000);
        } else if (func.isOnline()) {
            getList();
        }
    }

    /**
     * Does the full load: it hides the list and the empty view, shows the loading view, and on
     * success replaces listChat entirely with the server's list.
     */
    public void getList() {
        recyclerView.setVisibility(View.GONE);
        noresult.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        // Its first three entries are sent as PublicKey, Timestamp and Hash, here and in every
        // other request from this screen.
        String[] data = func.request();
        String url = "";

        // Session type "2" swaps roles: the signed-in user is the merchant and id is the member.
        // Otherwise the signed-in user is the member and id is the merchant. pollMessages, send and
        // sendImageMessage use the same swap.
        if(session.getType().equals("2")) {
            url = getString(R.string.mainurl) + "conversation/view?" +
                    "LatestID=" + latestChatID + "&MemberID=" + id + "&MerchantID=" + memberID +
                    "&PublicKey=" + data[0] + "&Timestamp=" + data[1] + "&Hash=" + data[2];
        } else {
            url = getString(R.string.mainurl) + "conversation/view?" +
                    "LatestID=" + latestChatID + "&MerchantID=" + id + "&MemberID=" + memberID +
                    "&PublicKey=" + data[0] + "&Timestamp=" + data[1] + "&Hash=" + data[2];
        }

        Log.d("URL", url);
        // The activity is passed as the request context, which lets onStop's cancelRequests(this,
        // true) reach this request.
        client.get(ChatView2.this, url, null, "application/json", new TextHttpResponseHandler() {        
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Without a response body, a network-error toast is shown; in every failure case
                // the empty view replaces the list and no poll is scheduled, so only a send's
                // reply or onRestart starts polling again.
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    try {
                        String message = new JSONObject(responseString).getString("Message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(ChatView2.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }
                recyclerView.setVisibility(View.GONE);
                noresult.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Any status other than 200 leaves the list unchanged, schedules no poll and only
                // hides the loading view.
                if (statusCode == 200) {
                    if (responseString != null) {
                        Log.e("ChatView2OK:", responseString);
                        try {
                            JSONArray content = new JSONObject(responseString).getJSONArray("Content");
                            // Built fresh, so entries from an earlier load or from sends made
                            // before this reply are dropped.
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
                                // Inserting each item at index 0 reverses the server order; for
                                // example, Content [A(ID 10), B(11), C(12)] yields listChat [C, B,
                                // A] with C drawn at the bottom.
                                listChat.add(0, cm);
                                // The last element's ID becomes LatestID for the next poll; in the
                                // example above latestChatID becomes "12".
                                if (c == content.length() - 1) {
                                    latestChatID = id;
                                }
                            }
                            // An empty conversation shows the empty view but still schedules the
                            // poll below, so the first message to arrive will appear.
                            if (listChat.size() > 0) {
                                recyclerView.setVisibility(View.VISIBLE);
                                noresult.setVisibility(View.GONE);
                                if(session.getType().equals("2")) {
                                    mAdapterM = new ChatAdapterM(ChatView2.this, listChat);
                                    recyclerView.setAdapter(mAdapterM);
                                } else {
                                    mAdapter = new ChatAdapter(ChatView2.this, listChat);
                                    recyclerView.setAdapter(mAdapter);
                                }
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                noresult.setVisibility(View.VISIBLE);
                            }
                            // The poll chain starts only after a reply that parsed; a JSON error
                            // below shows the empty view and schedules nothing.
                            customHandler.postDelayed(pollTask, 5000);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            recyclerView.setVisibility(View.GONE);
                            noresult.setVisibility(View.VISIBLE);
                        }
                    }
                }
                loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches messages from latestChatID on, prepends those not sent from this screen, and always
     * schedules the next run, whether the request succeeds, fails or cannot be parsed.
     */
    public void pollMessages() {
        // Cancels the poll or first load still running before this poll starts, and drops any
        // other poll still scheduled (two sends answered close together each schedule one), so a
        // single poll chain goes on.
        client.cancelAllRequests(true);
        customHandler.removeCallbacks(pollTask);
        String[] data = func.request();
        String url = "";
        if(session.getType().equals("2")) {
            url = getString(R.string.mainurl) + "conversation/view?" +
                    "LatestID=" + latestChatID + "&MemberID=" + id + "&MerchantID=" + memberID +
                    "&PublicKey=" + data[0] + "&Timestamp=" + data[1] + "&Hash=" + data[2];
        } else {
            url = getString(R.string.mainurl) + "conversation/view?" +
                    "LatestID=" + latestChatID + "&MerchantID=" + id + "&MemberID=" + memberID +
                    "&PublicKey=" + data[0] + "&Timestamp=" + data[1] + "&Hash=" + data[2];
        }

        Log.d("URL", url);
        // A fresh client replaces the one just cancelled, so this field, and the cancel in onStop,
        // only reach the newest poll. Sends have their own client.
        client = new AsyncHttpClient();
        client.get(ChatView2.this, url, null, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    try {
                        String message = new JSONObject(responseString).getString("Message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(ChatView2.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }
                // Rescheduled on failure too, so a lost connection only delays polling instead of
                // ending it.
                customHandler.postDelayed(pollTask, 5000);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (statusCode == 200) {
                    if (responseString != null) {
                        Log.e("ChatView2OK:", responseString);
                        try {
                            JSONArray content = new JSONObject(responseString).getJSONArray("Content");
                            // There is no list yet when the first load and a send failed.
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
                                // This appends to the list built by getList or by a send rather
                                // than rebuilding it. Messages sent from here are already in it.
                                if (!sentIDs.contains(id)) {
                                    listChat.add(0, cm);
                                }
                                // LatestID moves to the last returned ID even when that message
                                // was skipped as already shown. For example, with latestChatID
                                // "12", sentIDs ["13"] and a reply holding 13 and 14, 13 is
                                // skipped, 14 goes to index 0 and latestChatID becomes "14".
                                if (c == content.length() - 1) {
                                    latestChatID = id;
                                }
                            }
                            // Only a poll that brought messages rebuilds the adapter, so an empty
                            // one keeps the list and its scroll position.
                            if (content.length() > 0) {
                                recyclerView.setVisibility(View.VISIBLE);
                                noresult.setVisibility(View.GONE);
                                if(session.getType().equals("2")) {
                                    mAdapterM = new ChatAdapterM(ChatView2.this, listChat);
                                    recyclerView.setAdapter(mAdapterM);
                                }else{
                                    mAdapter = new ChatAdapter(ChatView2.this, listChat);
                                    recyclerView.setAdapter(mAdapter);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Reached after every response, including non-200 statuses and parse errors, which
                // keeps the poll chain alive.
                customHandler.postDelayed(pollTask, 5000);
            }
        });
    }

    /**
     * Posts the typed text; onSendClick has already checked that it is non-empty and the device is
     * online.
     */
    public void send() {
        client.cancelAllRequests(true);
        // The poll scheduled before this send is dropped; the send's reply schedules the next.
        customHandler.removeCallbacks(pollTask);
        String[] data = func.request();
        JSONObject objSend = new JSONObject();
        try {
            objSend.put("PublicKey", data[0]);
            objSend.put("Timestamp", data[1]);
            objSend.put("Hash", data[2]);
            // The same role swap as getList, plus a Sender field naming which side wrote the
            // message.
            if(session.getType().equals("2")){
                objSend.put("MerchantID", memberID);
                objSend.put("MemberID", id);
                objSend.put("Sender", "merchant");
            }else{
                objSend.put("MemberID", memberID);
                objSend.put("MerchantID", id);
                objSend.put("Sender", "member");
            }
            objSend.put("Message", etInput.getText().toString());
            Log.d("POST", objSend.toString(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = getString(R.string.mainurl) + "conversation/addprocess";
        // The field is cleared before the reply arrives, so the typed text is not put back if the
        // send fails.
        etInput.setText("");
        StringEntity entity = null;
        try {
            // UTF-8, as StringEntity's default ISO-8859-1 turns other scripts and emoji into '?'.
            entity = new StringEntity(objSend.toString(), "application/json", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Its own client, so that neither a poll nor a later send cancels this send.
        new AsyncHttpClient().post(ChatView2.this, url, entity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    try {
                        String message = new JSONObject(responseString).getString("Message");
                        Toast.makeText(ChatView2.this, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(ChatView2.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }
                // A failed send still restarts polling, since the poll scheduled before it was
                // removed above.
                customHandler.postDelayed(pollTask, 5000);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (statusCode == 200) {
                    if (responseString != null) {
                        Log.e("AddChat2OK:", responseString);
                        try {
                            JSONArray content = new JSONObject(responseString).getJSONArray("Content");
                            // Only the first element of Content is read, as the stored copy of the
                            // message just sent.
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

                            // The list is still null when no load has succeeded yet; the sent
                            // message then becomes its only entry.
                            if (listChat == null) {
                                listChat = new ArrayList<>();
                            }
                            listChat.add(0, cm);

                            if(session.getType().equals("2")) {
                                mAdapterM = new ChatAdapterM(ChatView2.this, listChat);
                                recyclerView.setAdapter(mAdapterM);
                            }else{
                                mAdapter = new ChatAdapter(ChatView2.this, listChat);
                                recyclerView.setAdapter(mAdapter);
                            }

                            // Position 0 holds the new message, and with the reverse layout this
                            // scrolls to the bottom of the conversation.
                            recyclerView.scrollToPosition(0);
                            recyclerView.setVisibility(View.VISIBLE);
                            noresult.setVisibility(View.GONE);
                            loading.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The next poll is scheduled for every response, successful or not.
                customHandler.postDelayed(pollTask, 5000);
            }
        });
    }

    /**
     * This is the poll step. Every completion of pollMessages, send and sendImageMessage posts it
     * again after 5000 ms, which keeps polling going until onStop removes it. A send answered
     * after onStop posts it too; it then does nothing and onRestart starts polling again.
     */
    private Runnable pollTask = new Runnable() {

        public void run() {
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                pollMessages();
            }
        }

    };

    /**
     * Works like send, but posts an empty Message with the Base64 JPEG in Image, and takes the
     * echoed message's image address from the reply's "Image" key rather than "ImageURL".
     */
    private void sendImageMessage(String base64Image) {
        client.cancelAllRequests(true);
        customHandler.removeCallbacks(pollTask);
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
            }else{
                objSend.put("MemberID", memberID);
                objSend.put("MerchantID", id);
                objSend.put("Sender", "member");
            }
            objSend.put("Message", "");
            objSend.put("Image", base64Image);
            Log.d("POST", objSend.toString(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = getString(R.string.mainurl) + "conversation/addprocess";
        // Any typed text is cleared as well, though it is not part of this image message.
        etInput.setText("");
        StringEntity entity = null;
        try {
            entity = new StringEntity(objSend.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A separate client, as in send, so that a poll or a later send does not cancel the
        // upload.
        new AsyncHttpClient().post(ChatView2.this, url, entity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    try {
                        String message = new JSONObject(responseString).getString("Message");
                        Toast.makeText(ChatView2.this, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(ChatView2.this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }
                customHandler.postDelayed(pollTask, 5000);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (statusCode == 200) {
                    if (responseString != null) {
                        Log.e("AddChat1OK:", responseString);
                        try {
                            JSONArray content = new JSONObject(responseString).getJSONArray("Content");
                            JSONObject obj = content.getJSONObject(0);
                            String id = obj.getString("ID");
                            String from = obj.getString("From");
                            String message = obj.getString("Message");
                            String time = obj.getString("DateTime");
                            String image = obj.getString("Image");

                            ChatModel cm = new ChatModel();
                            cm.setID(id);
                            cm.setFrom(from);
                            cm.setMessage(message);
                            cm.setTime(time);
                            cm.setImageMessageURL(image);
                            // Recorded like a text send, so the next poll skips this message
                            // instead of adding it a second time.
                            sentIDs.add(id);

                            if (listChat == null) {
                                listChat = new ArrayList<>();
                            }
                            listChat.add(0, cm);

                            if(session.getType().equals("2")) {
                                mAdapterM = new ChatAdapterM(ChatView2.this, listChat);
                                recyclerView.setAdapter(mAdapterM);
                            }else{
                                mAdapter = new ChatAdapter(ChatView2.this, listChat);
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
                }
                customHandler.postDelayed(pollTask, 5000);
            }
        });
    }

    /**
     * Hides the soft keyboard when the screen loses the foreground; getCurrentFocus is null when
     * no view has focus, and then nothing is done.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * The order matters: pick treats item 0 as the camera and any other item as the gallery.
     */
    String[] imageSources = {"Camera", "Gallery"};
    /**
     * Set by pick before the camera starts, and read back in onActivityResult, since the camera
     * writes to this address instead of returning the image in the result intent.
     */
    Uri photoURI;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Survives the activity being recreated while the camera is in front; onCreate restores
        // it.
        outState.putParcelable("photoURI", photoURI);
    }

    /**
     * Shows the source chooser. The camera path starts only if some app handles
     * ACTION_IMAGE_CAPTURE and the target file could be created; otherwise the tap does nothing.
     */
    public void pick() {
        new MaterialDialog.Builder(ChatView2.this)
                .title("Choose one")
                .items(imageSources)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        if (which == 0) {
                            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // Ensure that there's a camera activity to handle the intent
                            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                                // Create the File where the photo should go
                                File photoFile = null;
                                try {
                                    photoFile = createImageFile();
                                } catch (IOException ex) {
                                    // Error occurred while creating the File
                                }
                                // Continue only if the File was successfully created
                                if (photoFile != null) {
                                    // getUriForFile throws IllegalArgumentException if no provider
                                    // with this authority is declared or the file lies outside its
                                    // configured paths.
                                    photoURI = FileProvider.getUriForFile(ChatView2.this,
                                            "com.example.android.fileprovider",
                                            photoFile);
                                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                    // Request code 1 is matched in onActivityResult to read the
                                    // photo back from photoURI.
                                    startActivityForResult(takePictureIntent, 1);
                                }
                            }
                        } else {
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setType("image/*");
                            // Request code 2 marks a gallery pick, whose chosen item arrives in
                            // the result intent's data.
                            startActivityForResult(intent, 2);
                        }
                    }
                }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK, such as a cancelled camera, are ignored.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Uri resultUri = photoURI;
            try {
                Bitmap selectedImage = BitmapFactory.decodeStream(getContentResolver().openInputStream(resultUri));
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                // The photo is re-encoded as JPEG at quality 80 whatever its source format;
                // Base64.DEFAULT breaks the text into lines of 76 characters.
                selectedImage.compress(Bitmap.CompressFormat.JPEG, 80, bao);
                String encoded = Base64.encodeToString(bao.toByteArray(), Base64.DEFAULT);
                Log.e("BASE64", encoded);
                sendImageMessage(encoded);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }

        if (requestCode == 2 && resultCode == RESULT_OK) {
            // For a gallery pick, the image comes as a content Uri in the result intent.
            Uri resultUri = data.getData();
            try {
                Bitmap selectedImage = BitmapFactory.decodeStream(getContentResolver().openInputStream(resultUri));
                // null when the picked item is not an image the decoder can read.
                if (selectedImage == null) {
                    Toast.makeText(ChatView2.this, "Unable to read this image.", Toast.LENGTH_SHORT).show();
                    return;
                }
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                selectedImage.compress(Bitmap.CompressFormat.JPEG, 80, bao);
                String encoded = Base64.encodeToString(bao.toByteArray(), Base64.DEFAULT);
                Log.e("BASE64", encoded);
                sendImageMessage(encoded);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates an empty JPEG file in the app's own external Pictures folder for the camera to fill.
     * createTempFile adds generated characters between the prefix and ".jpg", so two photos taken
     * in the same second still get different names.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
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

    /**
     * Also called by the toolbar's back icon; it finishes the screen with a slide-right
     * transition.
     */
    @Override
    public void onBackPressed() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

}
