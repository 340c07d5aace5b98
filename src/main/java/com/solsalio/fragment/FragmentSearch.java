/*
 * Searches services by typed text, category, type and a two-way sort order, and lists the results
 * in a RecyclerView. onCreateView binds the views, sets the defaults (category "1", type
 * "Service") and wires three triggers to getResult with the current categoryID and type: each text
 * change, the keyboard search action and the sort toggle. Its closing changeNextSorting call
 * already sends the first request. loadData, called by the host, sends getList with a chosen
 * category and then stores that category, so later typing and sorting use it; both request methods
 * POST to one endpoint and rebuild the list and a new SearchAdapter from the JSON Content array.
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
import butterknife.OnClick;
import butterknife.Unbinder;

import com.solsalio.R;
import com.solsalio.adapter.SearchAdapter;
import com.solsalio.helper.Font;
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

public class FragmentSearch extends Fragment {

    private Unbinder unbinder;
    Context context;
    Functions func;
    SessionManager session;
    /**
     * Shared by getList and getResult; onDestroyView cancels everything it has in flight.
     */
    AsyncHttpClient client = new AsyncHttpClient();

    /**
     * categoryID and type are what the text, search-key and sort triggers send; selCatID and
     * selType copy the last values that loadData sent.
     */
    String categoryID, type, memberID, selCatID, selType;

    @BindView(R.id.etSearch)
    EditText etSearch;

    @BindView(R.id.loading)
    LinearLayout loading;

    @BindView(R.id.noresult)
    LinearLayout noresult;

    @BindView(R.id.rLoading)
    RotateLoading rLoading;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.sort_toggle)
    Font sortToggle;

    /**
     * listService holds the parsed response. shownList is a separate list with the same model
     * objects, and it is the list the adapter receives.
     */
    List<ServiceModel> listService, shownList;

    /**
     * Replaced with a new instance on each non-empty response, not updated.
     */
    SearchAdapter mAdapter;

    /**
     * Built once in onCreateView before changeNextSorting first reads it.
     */
    List<SortAttribute> listSort;

    String selectedSortId;
    /**
     * Starting at -1 makes the first changeNextSorting call land on index 0; selectedSortId holds
     * the id that is sent as Filter.
     */
    int selectedSortIndex = -1;

    /**
     * Pairs the label shown on the sort toggle with the id sent to the server as Filter.
     */
    public static class SortAttribute {
        public SortAttribute(String title, String id) {
            this.title = title;
            this.id = id;
        }
        public String title;
        public String id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        // Binding must happen before any of the listeners below are attached to the bound views.
        unbinder = ButterKnife.bind(this, view);

        context = getActivity();
        func = new Functions(context);
        session = new SessionManager(context);
        memberID = session.getId();

        // Only the first entry, "1", is read; it is the starting categoryID until loadData
        // replaces it.
        ArrayList<String> categoryIDs = new ArrayList<>();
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

        categoryID = categoryIDs.get(0);
        type = "Service";

        rLoading.start();

        //recyclerview
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);

        // The cursor stays hidden until the box is tapped.
        etSearch.setCursorVisible(false);
        etSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setCursorVisible(true);
            }
        });

        // Every text change (each keystroke, and the clear button) sends a new getResult request,
        // and each reply rebuilds the list when it returns.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                getResult(categoryID, type);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false for other actions leaves
                // their default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    getResult(categoryID, type);
                    return true;
                }
                return false;
            }
        });

        sortToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeNextSorting();
            }
        });

        // The sort list must exist before changeNextSorting reads it. That first call sets the
        // toggle label to "Highest > Lowest Rating" and sends a request with category "1" and type
        // "Service".
        loadListOfSortingAttributes();
        changeNextSorting();

        return view;
    }

    private void loadListOfSortingAttributes() {
        listSort = new ArrayList<>();
        listSort.add(new SortAttribute("Highest > Lowest Rating","0"));
        listSort.add(new SortAttribute("Newest > Oldest","1"));
    }

    private void changeNextSorting() {
        // Steps through the list in a cycle: -1 goes to 0 on the first call, then 0 to 1, then 1
        // wraps back to 0, and so on.
        selectedSortIndex++;
        if(selectedSortIndex >= listSort.size())
            selectedSortIndex = 0;
        SortAttribute attr = listSort.get(selectedSortIndex);
        selectedSortId = attr.id;
        sortToggle.setText(attr.title);

        // Each toggle sends a new request with the new Filter, keeping the current keyword.
        getResult(categoryID, type);
    }

    /**
     * When offline, this shows no-result and sends no request. selCatID and selType, and the
     * categoryID and type that typing and sorting send, are updated only when a request is sent.
     */
    public void loadData(String catId, String type) {
        // Precondition: onCreateView has already run, because context and the panels are set
        // there.
        func = new Functions(context);
        if (func.isOnline()) {
            // getList receives catId directly, so the fields set just after it only affect later
            // typing and sorting.
            getList(catId, type);
            selCatID = catId;
            selType = type;
            categoryID = catId;
            this.type = type;
        } else {
            Toast.makeText(context, "No internet connection.", Toast.LENGTH_SHORT).show();
            // Here the list view itself is hidden, since this layout has no separate content
            // wrapper.
            recyclerView.setVisibility(View.GONE);
            noresult.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps each model whose lowercased name contains the lowercased query, or whose subservice
     * contains that lowercased query without being lowercased itself. For example, the query
     * "Hair" becomes "hair", and a model named "Hair Cut" matches through its name. The result is
     * a new list, empty when nothing matches.
     */
    private List<ServiceModel> filter(List<ServiceModel> models, String query) {
        final String lowerCaseQuery = query.toLowerCase();

        final List<ServiceModel> filteredModelList = new ArrayList<>();
        for (ServiceModel model : models) {
            final String text = model.getName().toLowerCase();
            if (text.contains(lowerCaseQuery) || model.getSubservice().contains(lowerCaseQuery)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    @OnClick(R.id.bClear)
    public void clear() {
        // Setting the text fires the TextWatcher, so clearing also sends a getResult request with
        // an empty Keyword.
        etSearch.setText("");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // cancelAllRequests stops every request on this client, not only those tied to a context.
        client.cancelAllRequests(true);
    }


    /**
     * getList and getResult send the same request, except that getResult adds the typed text as
     * Keyword. Credentials, MemberID, CategoryID and Type go in both the query string and the JSON
     * body, while Filter and Keyword go only in the body. getList uses the category passed in by
     * the caller.
     */
    public void getList(String id, final String type) {
        // While the request runs, only the loading panel is visible.
        recyclerView.setVisibility(View.GONE);
        noresult.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        // Entries 0, 1 and 2 of this array become PublicKey, Timestamp and Hash, in both the body
        // and the URL.
        String[] data = func.request();

        JSONObject objSend = new JSONObject();
        try {
            objSend.put("PublicKey", data[0]);
            objSend.put("Timestamp", data[1]);
            objSend.put("Hash", data[2]);
            objSend.put("MemberID", memberID);
            // Filter carries the toggle's current id: "0" for rating order or "1" for newest
            // first.
            objSend.put("Filter", selectedSortId);
            objSend.put("CategoryID", id);
            objSend.put("Type", type);
            Log.d("POST", objSend.toString(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = getString(R.string.mainurl)+"service/index" +
                "?MemberID="+memberID+
                "&CategoryID="+id+
                "&Type="+type+
                "&PublicKey=" +data[0]+
                "&Timestamp=" +data[1]+
                "&Hash=" +data[2];

        Log.d("URL", url);

        StringEntity entity = null;
        try {
            // Built with the default charset, whereas getResult names UTF-8 and application/json
            // explicitly.
            entity = new StringEntity(objSend.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        client.post(context, url, entity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // An error body is only logged; with no body the user gets a network-error toast.
                // In both cases the no-result panel ends up showing.
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject response = new JSONObject(responseString);
                        String message = response.getString("Message");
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
                // Anything other than a 200 with a body skips parsing; recyclerView and noresult
                // then both stay hidden, and only the loading panel is dismissed below.
                if (statusCode == 200 && responseString != null) {
                    Log.e("ServiceListOK:", responseString);

                    try {
                        JSONObject response = new JSONObject(responseString);
                        // A missing Content array, or a missing field in any item, throws
                        // JSONException, which lands in the catch and shows no-result.
                        JSONArray content = response.getJSONArray("Content");

                        listService = new ArrayList<>();
                        for (int c=0; c<content.length(); c++) {
                            JSONObject obj = content.getJSONObject(c);
                            String id = obj.getString("ID");
                            String name = obj.getString("Name");
                            String rating = obj.getString("Rating");
                            String fav = obj.getString("Favourite");
                            // This local type hides the method's type parameter inside the loop,
                            // so each model gets the type from its own item.
                            String type = obj.getString("Type");
                            String description = obj.getString("Description");

                            List<String> imageList = new ArrayList<>();
                            // ImageURL must be an array, possibly empty; its strings are copied in
                            // order into the model's image list.
                            JSONArray image = obj.getJSONArray("ImageURL");
                            for (int d=0; d<image.length(); d++) {
                                String img = image.getString(d);
                                imageList.add(img);
                            }

                            ServiceModel sm = new ServiceModel();
                            sm.setID(id);
                            sm.setName(name);
                            sm.setRating(rating);
                            sm.setFav(fav);
                            sm.setType(type);
                            sm.setImage(imageList);
                            sm.setDescription(description);

                            listService.add(sm);
                        }

                        // An empty Content array shows the no-result panel rather than an empty
                        // list.
                        if (listService.size() > 0) {
                            // shownList is rebuilt on every non-empty response, so the adapter
                            // never shares a list with an earlier result.
                            shownList = new ArrayList<>();
                            shownList.addAll(listService);

                            recyclerView.setVisibility(View.VISIBLE);
                            noresult.setVisibility(View.GONE);

                            mAdapter = new SearchAdapter(context, shownList);
                            recyclerView.setAdapter(mAdapter);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            noresult.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        recyclerView.setVisibility(View.GONE);
                        noresult.setVisibility(View.VISIBLE);
                    }
                }

                // Runs at the end of every success callback, whichever branch was taken.
                loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same request and response handling as getList, plus the typed text as Keyword. Text changes,
     * the search key and the sort toggle call it with the current categoryID and type.
     */
    public void getResult(final String id, final String type) {
        // While the request runs, only the loading panel is visible.
        recyclerView.setVisibility(View.GONE);
        noresult.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);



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
            // The text is read when the request is built, so each request carries whatever was in
            // the box when it fired.
            objSend.put("Keyword", etSearch.getText().toString());
            Log.d("POST", objSend.toString(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = getString(R.string.mainurl)+"service/index" +
                "?MemberID="+memberID+
                "&CategoryID="+id+
                "&Type="+type+
                "&PublicKey=" +data[0]+
                "&Timestamp=" +data[1]+
                "&Hash=" +data[2];

        Log.d("URL", url);

        StringEntity entity = null;
        try {
            // The body's charset is given explicitly as UTF-8, so non-ASCII keywords are sent as
            // UTF-8 bytes.
            entity = new StringEntity(objSend.toString(), "application/json", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        client.post(context, url, entity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (responseString != null) {
                    Log.e("RESPONSE", responseString);
                    try {
                        JSONObject response = new JSONObject(responseString);
                        String message = response.getString("Message");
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
                // Same handling as getList's success callback: a non-200 status or a missing body
                // leaves both the list and the no-result panel hidden.
                if (statusCode == 200 && responseString != null) {
                    Log.e("ServiceListOK:", responseString);

                    try {
                        JSONObject response = new JSONObject(responseString);
                        JSONArray content = response.getJSONArray("Content");

                        // listService and shownList are replaced each time, so whichever reply
                        // from getList or getResult comes back last decides what is shown.
                        listService = new ArrayList<>();
                        for (int c=0; c<content.length(); c++) {
                            JSONObject obj = content.getJSONObject(c);
                            String id = obj.getString("ID");
                            String name = obj.getString("Name");
                            String rating = obj.getString("Rating");
                            String fav = obj.getString("Favourite");
                            String type = obj.getString("Type");
                            String description = obj.getString("Description");

                            List<String> imageList = new ArrayList<>();
                            // ImageURL must be an array, possibly empty; a missing one throws
                            // JSONException, which shows no-result.
                            JSONArray image = obj.getJSONArray("ImageURL");
                            for (int d=0; d<image.length(); d++) {
                                String img = image.getString(d);
                                imageList.add(img);
                            }

                            ServiceModel sm = new ServiceModel();
                            sm.setID(id);
                            sm.setName(name);
                            sm.setRating(rating);
                            sm.setFav(fav);
                            sm.setType(type);
                            sm.setImage(imageList);
                            sm.setDescription(description);

                            listService.add(sm);
                        }

                        if (listService.size() > 0) {
                            shownList = new ArrayList<>();
                            shownList.addAll(listService);

                            recyclerView.setVisibility(View.VISIBLE);
                            noresult.setVisibility(View.GONE);

                            mAdapter = new SearchAdapter(context, shownList);
                            recyclerView.setAdapter(mAdapter);
                        } else {
                            // An empty Content array shows the no-result panel rather than an
                            // empty list.
                            recyclerView.setVisibility(View.GONE);
                            noresult.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        recyclerView.setVisibility(View.GONE);
                        noresult.setVisibility(View.VISIBLE);
                    }
                }

                // Runs at the end of every success callback, whichever branch was taken.
                loading.setVisibility(View.GONE);
            }
        });
    }
}
