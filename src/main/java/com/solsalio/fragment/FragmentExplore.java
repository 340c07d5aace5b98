/*
 * Shows services fetched from the service/explore endpoint, narrowed by a typed keyword and a
 * cycling sort order, and toggles a service's favourite state on tap. onCreateView binds views and
 * wires the search box and sort toggle, then changeNextSorting picks the first sort option and
 * sends the first request. getNewList posts the filters with the key, timestamp and hash from
 * func.request(), rebuilds listService from the reply and gives a copy to a new ExploreAdapter.
 * Taps go through onItemClick and choose to Fav or Unfav, whose success handlers refetch with
 * selCatID and selType, which only loadData sets.
 */
package com.solsalio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.solsalio.R;
import com.solsalio.adapter.ExploreAdapter;
import com.solsalio.helper.Functions;
import com.solsalio.helper.RotateLoading;
import com.solsalio.helper.SessionManager;
import com.solsalio.model.ServiceModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's Listener so item taps come back through onItemClick.
 */
public class FragmentExplore extends Fragment implements ExploreAdapter.Listener {

    /**
     * Host activity, set in onCreateView and used for toasts, adapters and HTTP posts, so it is
     * null until the view is created.
     */
    Context context;
    SessionManager session;
    Functions func;
    /**
     * Items parsed from the latest successful explore response; each response replaces the whole
     * list rather than editing it.
     */
    List<ServiceModel> listService;
    /**
     * List handed to the adapter; in getList(id, type, keyword) and getNewList it is a copy of
     * listService in the same order.
     */
    List<ServiceModel> shownList;
    /**
     * A new adapter is built for each successful response rather than updating this one.
     */
    ExploreAdapter mAdapter;

    /**
     * Bound by ButterKnife in onCreateView and cleared by unbind in onDestroyView, which is why
     * the response handlers check recyclerView and loading for null.
     */
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.loading) LinearLayout loading;
    @BindView(R.id.noresult) LinearLayout noresult;
    @BindView(R.id.rLoading) RotateLoading rLoading;
    @BindView(R.id.etSearch) EditText etSearch;
    @BindView(R.id.sortToggle) TextView sortToggle;

    /**
     * Default filters set in onCreateView and reused by the search box and the sort toggle;
     * loadData does not change them.
     */
    String categoryID, type;
    /**
     * Shared by the three list requests so onDestroyView can cancel them; Fav and Unfav create
     * their own clients, which that cancel does not reach.
     */
    AsyncHttpClient client = new AsyncHttpClient();
    String memberID;
    /**
     * Starts empty so the first request, sent before anything is typed, carries an empty keyword.
     */
    String keyword = "";
    /**
     * Assigned only in loadData; Fav and Unfav pass these to getNewList, so until loadData runs
     * they are null.
     */
    String selCatID;
    String selType;
    /**
     * Sent as the request's Filter field; changeNextSorting sets it before the first request goes
     * out.
     */
    String selectedSortId;

    private Unbinder unbinder;

    /**
     * Returns with a request already in flight, since changeNextSorting fetches as soon as it
     * picks the first sort option.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_explore, container, false);
        // Must run before any bound view is touched; every @BindView field is null until then.
        unbinder = ButterKnife.bind(this, view);

        context = getActivity();
        func = new Functions(context);
        session = new SessionManager(context);
        // Member id sent with every request from this fragment.
        memberID = session.getId();

        // Eleven ids, 1 through 10 and then 0.
        ArrayList<String> categoryIDs = new ArrayList<String>();
        categoryIDs.add("1");
        categoryIDs.add("2");
        categoryIDs.add("3");
        categoryIDs.add("4");
        categoryIDs.add("5");
        categoryIDs.add("6");
        categoryIDs.add("7");
        categoryIDs.add("8");
        categoryIDs.add("9");
        categoryIDs.add("10");
        categoryIDs.add("0");
        // ArrayList.toString gives the bracketed, comma-and-space form, so categoryID becomes "[1,
        // 2, 3, 4, 5, 6, 7, 8, 9, 10, 0]" and is sent as that one string.
        categoryID = categoryIDs.toString();
        type = "Service";

        rLoading.start();
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);

        // The cursor stays hidden until the field is tapped, and stays visible after that.
        etSearch.setCursorVisible(false);
        etSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etSearch.setCursorVisible(true);
            }
        });

        // Every change to the text, each typed or deleted character, sends a fresh request with
        // the default category and type; earlier requests are not cancelled, so the list shows
        // whichever reply arrives last.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Newlines are stripped, so a pasted "spa\n" is sent as "spa".
                keyword = charSequence.toString().replace("\n","");
                getNewList(categoryID, type, keyword);
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The search key resends the text as typed, without the newline stripping done in
                // onTextChanged, and returning true consumes the action; other actions return
                // false and keep the keyboard's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyword = textView.getText().toString();
                    getNewList(categoryID, type, keyword);
                    return true;
                }
                return false;
            }
        });

        sortToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances to the next sort option, which also refetches.
                changeNextSorting();
            }
        });
        // Must come before changeNextSorting, which reads listSort.
        loadListOfSortingAttributes();
        // With selectedSortIndex at -1 this selects option 0, sets the toggle text and sends the
        // first request.
        changeNextSorting();
        return view;
    }

    List<SortAttribute> listSort;
    /**
     * The ids "0" and "1" are what the server receives as Filter; the titles are only shown on the
     * toggle.
     */
    private void loadListOfSortingAttributes(){
        listSort=new ArrayList<>();
        listSort.add(new SortAttribute("Highest > Lowest Rating","0"));
        listSort.add(new SortAttribute("Newest > Oldest","1"));
    }

    /**
     * Starts at -1 so the first changeNextSorting lands on index 0.
     */
    int selectedSortIndex=-1;
    /**
     * Cycles through listSort: with two options the index goes -1 to 0, 0 to 1, and 1 to 2, which
     * wraps back to 0.
     */
    private void changeNextSorting(){
        selectedSortIndex++;
        if(selectedSortIndex>=listSort.size()){
            selectedSortIndex=0;
        }
        SortAttribute attr = listSort.get(selectedSortIndex);
        selectedSortId = attr.id;
        sortToggle.setText(attr.title);

        // Refetches with the current keyword so the search text survives a sort change.
        getNewList(categoryID, type, keyword);
    }

    /**
     * Parameters shadow the fields of the same name. Only when online does it fetch, then record
     * category and type in selCatID and selType after the request is sent; offline it shows the
     * no-result panel with a toast.
     */
    public void loadData(String categoryID, String type, String keyword) {
        // A new Functions is built on each call, replacing the one from onCreateView.
        func = new Functions(context);
        if(func.isOnline()){
            getNewList(categoryID, type, keyword);
            selCatID = categoryID;
            selType = type;
        } else {
            Toast.makeText(context, "No internet connection.", Toast.LENGTH_SHORT).show();
            recyclerView.setVisibility(View.GONE);
            noresult.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * Lower-cases the query and keeps, in input order, each model whose lower-cased name contains
     * it or whose subservice contains it; an empty query keeps every model, since any string
     * contains "". For example, query "Spa" becomes "spa" and matches the name "Day Spa".
     */
    private List<ServiceModel> filter(List<ServiceModel> models, String query) {
        query = query.toLowerCase();

        final List<ServiceModel> filteredModelList = new ArrayList<>();
        for (ServiceModel model : models) {
            final String text = model.getName().toLowerCase();
            if (text.contains(query) || model.getSubservice().contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * unbind clears every bound view field, then the requests still running on the shared client
     * are cancelled with interruption allowed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        client.cancelAllRequests(true);
    }

    /**
     * p is used as an index into listService, while the adapter holds shownList. The two line up
     * only while shownList keeps listService's order from its first entry.
     */
    @Override
    public void onItemClick(int p) {
        ServiceModel item = listService.get(p);
        // Toggles the favourite state according to the item's current flag.
        choose(item);
    }

    /**
     * Reads the favourite flag: "1" sends Unfav, "0" sends Fav, any other value sends nothing.
     * Neither call changes this model, so at most one branch runs.
     */
    public void choose(ServiceModel model){
        if(model.getFav().equals("1")){
            Unfav(model.getID());
        }
        if(model.getFav().equals("0")) {
            Fav(model.getID());
        }
    }

    /**
     * Same request as getNewList, but it always sends an empty Keyword, reads no Description, and
     * shows only the first returned service.
     */
    public void getList(String id, String type) {
        // Hides the list and the no-result panel and shows the spinner until a response handler
        // resets them.
        recyclerView.setVisibility(View.GONE);
        noresult.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        // func.request() supplies the public key, timestamp and hash at indexes 0, 1 and 2.
        String[] data = func.request();
        JSONObject objSend = new JSONObject();
        try {
            objSend.put("PublicKey", data[0]);
            objSend.put("Timestamp", data[1]);
            objSend.put("Hash", data[2]);
            objSend.put("MemberID", memberID);
            objSend.put("Filter", selectedSortId);
            objSend.put("CategoryID", id);
            objSend.put("Type", type);
            objSend.put("Keyword", "");
            // Logs the body indented by two spaces.
            Log.d("POST", objSend.toString(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = getString(R.string.mainurl) + "service/explore";
        Log.d("URL", url);
        StringEntity entity = null;
        try {
            // Unlike the other two list requests, no charset or content type is passed to
            // StringEntity here.
            entity = new StringEntity(objSend.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        client.post(context, url, entity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failure with a body only logs it and parses its Message; the toast appears
                // only when no body came back.
                if(responseString != null){
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject errObj = new JSONObject(responseString);
                        String message = errObj.getString("Message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }
                // Any failure ends on the no-result panel.
                recyclerView.setVisibility(View.GONE);
                noresult.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Only a 200 with a body is parsed; any other success status leaves both list and
                // panel hidden and only drops the spinner.
                if (statusCode == 200 && responseString !=null) {
                    Log.e("ServiceListOK:", responseString);
                    try {
                        JSONObject response = new JSONObject(responseString);
                        JSONArray content = response.getJSONArray("Content");
                        // Replaced only after Content has parsed as an array.
                        listService = new ArrayList<>();
                        for(int c=0;c<content.length();c++) {
                            JSONObject obj = content.getJSONObject(c);
                            String id = obj.getString("MerchantID");
                            String company = "";
                            // Company is optional and defaults to ""; every other key is read with
                            // getString, so a missing one throws and the catch below shows the
                            // no-result panel.
                            if(obj.has("Company")){
                                company = obj.getString("Company");
                            }
                            // The server's Name is stored as the subservice, and Company as the
                            // model's name.
                            String subservice = obj.getString("Name");
                            String rating = obj.getString("Rating");
                            String fav = obj.getString("Favourite");
                            String type = obj.getString("Type");
                            List<String> imageList = new ArrayList<>();

                            // Each service carries one image, wrapped in a list because the model
                            // holds a list.
                            String img = obj.getString("ImageExplore");
                            imageList.add(img);

                            ServiceModel sm = new ServiceModel();
                            sm.setID(id);
                            sm.setName(company);
                            sm.setRating(rating);
                            sm.setFav(fav);
                            sm.setImage(imageList);
                            sm.setSubservice(subservice);
                            sm.setType(type);

                            listService.add(sm);
                        }
                        // recyclerView is null once onDestroyView has unbound the views, so a late
                        // reply skips the list update.
                        if(recyclerView != null) {
                            if(listService.size()>0) {
                                // shownList holds at most one entry here, listService.get(0).
                                shownList = new ArrayList<>();
                                shownList.add(listService.get(0));

                                recyclerView.setVisibility(View.VISIBLE);
                                noresult.setVisibility(View.GONE);
                                mAdapter = new ExploreAdapter(context, shownList);
                                recyclerView.setAdapter(mAdapter);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                noresult.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        recyclerView.setVisibility(View.GONE);
                        noresult.setVisibility(View.VISIBLE);
                    }
                }
                // Runs after every status, so the spinner goes away whenever a success callback
                // fires.
                if(loading != null) loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same request, parsing and display as getNewList.
     */
    public void getList(String id, String type, String keyword) {
        recyclerView.setVisibility(View.GONE);
        noresult.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        String[] data = func.request();
        // A null keyword is sent as an empty string.
        if(keyword == null) {
            keyword = "";
        }
        JSONObject objSend = new JSONObject();
        try {
            objSend.put("PublicKey", data[0]);
            objSend.put("Timestamp", data[1]);
            objSend.put("Hash", data[2]);
            objSend.put("MemberID", memberID);
            objSend.put("Filter", selectedSortId);
            objSend.put("CategoryID", id);
            objSend.put("Type", type);
            objSend.put("Keyword", keyword);
            Log.d("POST", objSend.toString(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = getString(R.string.mainurl) + "service/explore";
        Log.d("URL", url);
        StringEntity entity = null;
        try {
            // Encoded as UTF-8 so non-ASCII keywords reach the server intact.
            entity = new StringEntity(objSend.toString(), "application/json", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        client.post(context, url, entity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if(responseString != null){
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject errObj = new JSONObject(responseString);
                        String message = errObj.getString("Message");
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
                if (statusCode == 200 && responseString !=null) {
                    Log.e("ServiceListOK:", responseString);

                    try {

                        JSONObject response = new JSONObject(responseString);

                        JSONArray content = response.getJSONArray("Content");
                        listService = new ArrayList<>();

                        for(int c=0;c<content.length();c++) {
                            JSONObject obj = content.getJSONObject(c);
                            String id = obj.getString("MerchantID");
                            String company = "";
                            if(obj.has("Company")){
                                 company = obj.getString("Company");
                            }
                            String subservice = obj.getString("Name");
                            String rating = obj.getString("Rating");
                            String fav = obj.getString("Favourite");
                            String type = obj.getString("Type");
                            // Unlike getList(id, type), Description is required here; a service
                            // without it sends the whole response into the catch.
                            String description = obj.getString("Description");
                            List<String> imageList = new ArrayList<>();

                            String img = obj.getString("ImageExplore");
                            imageList.add(img);

                            ServiceModel sm = new ServiceModel();
                            sm.setID(id);
                            sm.setName(company);
                            sm.setRating(rating);
                            sm.setFav(fav);
                            sm.setImage(imageList);
                            sm.setSubservice(subservice);
                            sm.setType(type);
                            sm.setDescription(description);

                            listService.add(sm);
                        }
                        if(recyclerView != null) {
                            if(listService.size()>0) {
                                shownList = new ArrayList<>();
                                // shownList holds every service, in listService's order.
                                shownList.addAll(listService);
                                recyclerView.setVisibility(View.VISIBLE);
                                noresult.setVisibility(View.GONE);
                                mAdapter = new ExploreAdapter(context, shownList);
                                recyclerView.setAdapter(mAdapter);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                noresult.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        recyclerView.setVisibility(View.GONE);
                        noresult.setVisibility(View.VISIBLE);
                    }
                }
                if(loading != null) loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Main list request, used by search, sort, loadData and the favourite handlers. It hides list
     * and panel, shows the spinner, posts the filters and, on a 200 reply, replaces listService
     * and rebuilds the adapter over a copy of it.
     */
    public void getNewList(String id, String type, String keyword) {

        recyclerView.setVisibility(View.GONE);
        noresult.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        String[] data = func.request();
        // Null becomes "", so Keyword is always present in the body.
        if(keyword == null) {
            keyword = "";
        }
        JSONObject objSend = new JSONObject();
        try {
            objSend.put("PublicKey", data[0]);
            objSend.put("Timestamp", data[1]);
            objSend.put("Hash", data[2]);
            objSend.put("MemberID", memberID);
            // Filter carries the sort id chosen by changeNextSorting.
            objSend.put("Filter", selectedSortId);
            objSend.put("CategoryID", id);
            objSend.put("Type", type);
            objSend.put("Keyword", keyword);
            Log.d("POST", objSend.toString(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = getString(R.string.mainurl) + "service/explore";
        Log.d("URL", url);
        StringEntity entity = null;
        try {
            // The body is encoded as UTF-8.
            entity = new StringEntity(objSend.toString(), "application/json", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        client.post(context, url, entity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failure body is logged and its Message parsed but not shown; only a missing
                // body raises a toast.
                if(responseString != null){
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject errObj = new JSONObject(responseString);
                        String message = errObj.getString("Message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }
                // After any failure the list is hidden and the no-result panel shown.
                recyclerView.setVisibility(View.GONE);
                noresult.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Statuses other than 200 skip parsing and leave list and panel hidden.
                if (statusCode == 200 && responseString !=null) {
                    Log.e("ServiceListOK:", responseString);

                    try {

                        JSONObject response = new JSONObject(responseString);

                        JSONArray content = response.getJSONArray("Content");
                        // The previous list is dropped only once Content is found.
                        listService = new ArrayList<>();

                        for(int c=0;c<content.length();c++) {
                            JSONObject obj = content.getJSONObject(c);
                            String id = obj.getString("MerchantID");
                            // Only Company may be absent; every other field is required, and one
                            // missing value sends the whole reply to the catch, showing no
                            // results.
                            String company = "";
                            if(obj.has("Company")){
                                company = obj.getString("Company");
                            }
                            String subservice = obj.getString("Name");
                            String rating = obj.getString("Rating");
                            String fav = obj.getString("Favourite");
                            String type = obj.getString("Type");
                            String description = obj.getString("Description");
                            List<String> imageList = new ArrayList<>();

                            String img = obj.getString("ImageExplore");
                            // One image per service.
                            imageList.add(img);

                            ServiceModel sm = new ServiceModel();
                            sm.setID(id);
                            sm.setName(company);
                            sm.setRating(rating);
                            sm.setFav(fav);
                            sm.setImage(imageList);
                            sm.setSubservice(subservice);
                            sm.setType(type);
                            sm.setDescription(description);

                            listService.add(sm);
                        }
                        // Skips the view update once the views are unbound.
                        if(recyclerView != null) {
                            if(listService.size()>0) {
                                // A fresh copy in listService's order, so adapter position p and
                                // listService.get(p) refer to the same service.
                                shownList = new ArrayList<>();
                                shownList.addAll(listService);
                                recyclerView.setVisibility(View.VISIBLE);
                                noresult.setVisibility(View.GONE);
                                mAdapter = new ExploreAdapter(context, shownList);
                                recyclerView.setAdapter(mAdapter);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                // An empty Content array shows the no-result panel.
                                noresult.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        recyclerView.setVisibility(View.GONE);
                        noresult.setVisibility(View.VISIBLE);
                    }
                }
                // The spinner is hidden after every success callback, parsed or not.
                if(loading != null) loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Posts the member and merchant ids to servicefavourites/updatestatus. Fav sends an identical
     * body to the same URL, so the request itself carries no direction; the list shows the
     * resulting state only after the refetch on success.
     */
    public void Unfav(String id) {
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

        // Uses context rather than the fragment's own getString.
        String url = context.getString(R.string.mainurl) + "servicefavourites/updatestatus";

        StringEntity entity = null;
        try {
            entity = new StringEntity(objSend.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // A local client, so onDestroyView's cancel does not cover this request.
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(context, url, entity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if(responseString != null){
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject errObj = new JSONObject(responseString);
                        String message = errObj.getString("Message");
                        // The server's Message is shown to the user; a body without it is only
                        // logged.
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Returns early once the views are unbound, so no toast or refetch happens after
                // the view is gone.
                if (recyclerView == null) return;
                if (statusCode == 200 && responseString !=null) {
                    Log.e("DeleteOK:", responseString);
                    try {
                        JSONObject obj = new JSONObject(responseString);
                        // The Status field becomes the toast text.
                        String message = obj.getString("Status");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                        ServiceModel mod = new ServiceModel();
                        mod.setFav("0");
                        // The list is refreshed from the server rather than by editing the tapped
                        // model; it uses selCatID and selType, set only by loadData, and the
                        // current keyword.
                        getNewList(selCatID, selType, keyword);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply without Status shows the network error toast and skips the
                        // refetch.
                        Toast.makeText(context, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Sends the same URL and body as Unfav; only choose's check on the current flag decides which
     * of the two runs.
     */
    public void Fav(String id) {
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

        String url = context.getString(R.string.mainurl) + "servicefavourites/updatestatus";

        StringEntity entity = null;
        try {
            entity = new StringEntity(objSend.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Its own client, not cancelled by onDestroyView.
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(context, url, entity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if(responseString != null){
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject errObj = new JSONObject(responseString);
                        String message = errObj.getString("Message");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Nothing happens once the view is destroyed.
                if (recyclerView == null) return;
                if (statusCode == 200 && responseString !=null) {
                    Log.e("DeleteOK:", responseString);
                    try {
                        JSONObject obj = new JSONObject(responseString);
                        String message = obj.getString("Status");

                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                        ServiceModel mod = new ServiceModel();
                        mod.setFav("1");
                        // Refetches so the tapped service shows its new favourite flag as returned
                        // by the server.
                        getNewList(selCatID, selType, keyword);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * One sort option: title is shown on the toggle and id is sent as the Filter field.
     */
    public static class SortAttribute{
        public String title;
        public String id;
        public SortAttribute(String aTitle, String aId){
            title = aTitle;
            id = aId;
        }
    }
}
