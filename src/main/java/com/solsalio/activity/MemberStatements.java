/*
 * Shows the logged-in member's statements as a list of dated entries, each holding its order
 * activities. onCreate binds the views, sets up a toolbar with a white up arrow, attaches an empty
 * adapter through initLayout, and requests the statements only when the device is online. The
 * asynchronous response is parsed into Statement objects and passed to setStatements, which
 * toggles the empty-result label and gives the list to the adapter. Pressing back returns to
 * CreditActivity, while the toolbar's up button just closes the screen.
 */
package com.solsalio.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solsalio.R;
import com.solsalio.adapter.StatementAdapter;
import com.solsalio.helper.Functions;
import com.solsalio.helper.SessionManager;
import com.solsalio.model.Statement;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberStatements extends AppCompatActivity {

    AsyncHttpClient client = new AsyncHttpClient();
    SessionManager session;
    Functions func;
    /**
     * Read from the session in onCreate and sent as the MemberID query parameter.
     */
    String memberId;

    StatementAdapter mAdapter;
    MaterialDialog pDialog;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.tv_no_result)
    TextView tvNoResult;

    @BindView(R.id.statements_recycler_view)
    RecyclerView statementRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_statements);
        // Binding has to follow setContentView so the annotated fields can find their views.
        ButterKnife.bind(this);

        func = new Functions(this);

        session = new SessionManager(this);
        memberId = session.getId();

        setSupportActionBar(toolbar);
        // The title is hidden so only the up arrow shows on the toolbar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.icon_arrow_left_24);
        // SRC_ATOP paints the arrow's opaque pixels white and leaves its transparent parts
        // unchanged.
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);


        initLayout();
        // When offline no request is made; the list stays empty and the no-result label stays
        // hidden, because initLayout hid it.
        if (func.isOnline()) {
            getUserStatement();
        }
    }

    private void initLayout() {
        progressBar.setVisibility(View.GONE);
        tvNoResult.setVisibility(View.GONE);

        // An empty adapter is attached at once so the list has an adapter before any data arrives;
        // footers are turned off for this screen.
        mAdapter = new StatementAdapter(new ArrayList<>());
        mAdapter.shouldShowFooters(false);
        statementRecyclerView.setAdapter(mAdapter);
        statementRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        statementRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    private void setStatements(List<Statement> listStatement) {
        // The label shows only for an empty list, for example when the response's Content array
        // has length 0.
        if (listStatement.size() > 0) {
            tvNoResult.setVisibility(View.GONE);
        } else {
            tvNoResult.setVisibility(View.VISIBLE);
        }
        if (mAdapter == null) {
            mAdapter = new StatementAdapter(listStatement);
        } else {
            // mAdapter normally exists from initLayout, so this branch hands the new list to the
            // adapter already attached.
            mAdapter.setListStatement(listStatement);
        }
    }

    public void getUserStatement() {
        // The spinner stays visible until one of the two callbacks hides it.
        progressBar.setVisibility(View.VISIBLE);
        String[] data = func.request();	// Prefill data with public key, timestamp and hash
        // The signature values from func.request() go into the query string alongside MemberID.
        String url = getString(R.string.mainurl)+"member/viewstatement?MemberID="+memberId
                +"&PublicKey="+data[0]
                +"&Timestamp="+data[1]
                +"&Hash="+data[2];
        Log.d("URL", url);

        client.get(MemberStatements.this, url, null, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                // A success callback with another status or no body leaves the list unchanged but
                // still hides the spinner below.
                if (statusCode == 200 && responseString != null){
                    Log.e("ChatView1OK:",  responseString);
                    try {
                        // Expected shape: a Content array of dated entries, each with an
                        // Activities array. Two entries, the first with three activities, give two
                        // Statement objects, the first holding three Activity items. Each field is
                        // read with getString, so numeric values arrive as text.
                        JSONObject jsonContent = new JSONObject(responseString);
                        JSONArray jsonArray = jsonContent.getJSONArray("Content");
                        List<Statement> statements = new ArrayList<>();
                        for (int a=0; a<jsonArray.length(); a++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(a);
                            Statement statement = new Statement();
                            statement.setDate(jsonObject.getString("Date"));
                            JSONArray jsonActivityArray = jsonObject.getJSONArray("Activities");
                            for (int c=0; c<jsonActivityArray.length(); c++) {
                                JSONObject jsonActivity = jsonActivityArray.getJSONObject(c);
                                statement.addActivity(new Statement.Activity(
                                        jsonActivity.getString("OrderID"),
                                        jsonActivity.getString("Description"),
                                        jsonActivity.getString("Total"),
                                        jsonActivity.getString("Time")
                                ));
                            }
                            statements.add(statement);
                        }
                        setStatements(statements);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        setStatements(new ArrayList<>());
                    }
                }

                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A response body is only logged; without one, a toast is shown. Either way the
                // list is cleared.
                if(responseString !=null){
                    Log.e("RESPONSE", responseString);
                }else{
                    Toast.makeText(MemberStatements.this, "Network error. Please try again.",Toast.LENGTH_LONG).show();
                }
                setStatements(new ArrayList<>());
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
        startActivity(new Intent(this, CreditActivity.class));
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
