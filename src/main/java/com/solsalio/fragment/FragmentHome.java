/*
 * Builds the home screen from three GET requests: a paging banner of images, a column of service
 * categories and a column of featured offers. getEverything starts all three, both on a
 * swipe-to-refresh and when a view is created while any cached list is still null. Each success
 * handler parses the JSON Content array, replaces its list and rebuilds its views. The lists
 * outlive the view, so a recreated view is rebuilt from them without a request. The banner list is
 * static, shared with every instance and with the ImageList pages, which read image URLs from it
 * by position.
 */
package com.solsalio.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.solsalio.R;
import com.solsalio.activity.Filter;
import com.solsalio.customview.HomeItem;
import com.solsalio.customview.HomeItemOffer;
import com.solsalio.helper.AutoSwitcherViewPager;
import com.solsalio.helper.Functions;
import com.solsalio.helper.SessionManager;
import com.solsalio.model.ServiceCategoryModel;
import com.solsalio.model.ServiceModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentHome extends Fragment{

    Context context;
    SessionManager session;
    Functions func;
    AsyncHttpClient client = new AsyncHttpClient();
    MaterialDialog pDialog;

    /**
     * Static, so the banner URLs outlive this instance: a new FragmentHome sets up its pager from
     * them at once, but still calls getEverything because its own two lists start null.
     */
    static List<String> listBanner;
    /**
     * Instance lists kept after onDestroyView, so onCreateView can re-add one view per element;
     * for example, three cached offers give three HomeItemOffer rows.
     */
    List<ServiceModel> listOffer;
    List<ServiceCategoryModel> listService;

    /**
     * Sent as the Type query parameter of the offer request; the local variables named type inside
     * the success handlers hold each item's own Type and leave this field unchanged.
     */
    String type = "Featured";

    BannerPager adapter;

    @BindView(R.id.banner)
    AutoSwitcherViewPager banner;

    @BindView(R.id.serviceContainerL)
    LinearLayout serviceContainerL;

    @BindView(R.id.offer)
    LinearLayout offer;

    @BindView(R.id.swipeHome)
    SwipeRefreshLayout swipeHome;

    String memberID;

    private Unbinder unbinder;

    public FragmentHome (){
    }

    public static Fragment newInstance(String txt, int color) {
        Fragment frag = new FragmentHome();
        Bundle args = new Bundle();
        args.putString("android.arg.text", txt);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // Binding must come before any use of the bound views below; the Unbinder is kept so
        // onDestroyView can clear those fields.
        unbinder = ButterKnife.bind(this, view);

        context = getActivity();
        session =new SessionManager(context);
        func = new Functions(context);

        // Each created view gets its own client, replacing the one from the field initializer;
        // onDestroyView cancels the requests this client sent with context.
        client = new AsyncHttpClient();
        // Session member ID, sent as MemberID by getOffer whenever getEverything runs.
        memberID = session.getId();

        // Pulling down refetches all three sections; the spinner is stopped by whichever success
        // handler first reaches its setRefreshing(false) call.
        swipeHome.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getEverything();
            }
        });

        swipeHome.setColorSchemeResources(android.R.color.holo_blue_dark);

        // Restores the pager from cached URLs without a request; BannerPager reads listBanner
        // directly, so its page count is the list size at each call.
        if(listBanner!=null){
            adapter = new BannerPager(getChildFragmentManager());
            banner.setAdapter(adapter);
            banner.setScrollDurationFactor(3);
        }

        // Re-adds cached categories in list order, one HomeItem each, into the freshly inflated
        // container, which starts empty.
        if(listService!=null){
            for(int c=0; c<listService.size(); c++){
                ServiceCategoryModel sm = listService.get(c);
                HomeItem hm = new HomeItem(context);
                hm.setItem(sm);
                if (c != -1) {
                    serviceContainerL.addView(hm);
                } else {
                    serviceContainerL.addView(hm);
                }
            }
        }

        // Same restore for offers, one HomeItemOffer row per cached ServiceModel.
        if(listOffer!=null){
                for(int c=0; c<listOffer.size(); c++){
                    ServiceModel sm = listOffer.get(c);
                    HomeItemOffer ho = new HomeItemOffer(context);
                    ho.setItem(sm);
                    if (c != -1) {
                        offer.addView(ho);
                    } else {
                        offer.addView(ho);
                    }
                }
        }

        // Fetches if any of the three lists is null, which is always so on an instance's first
        // view because listOffer and listService start null; once all three are cached, only the
        // refresh gesture reloads them.
        if(listOffer==null | listService==null | listBanner==null){
            getEverything();
        }

        return view;
    }

    /**
     * Pager adapter over the static listBanner: one ImageList page per URL, with the URL itself as
     * the page title. It needs listBanner to be non-null, which holds where it is created: after
     * the null check in onCreateView and after the assignment in getBanner.
     */
    public class BannerPager extends FragmentPagerAdapter {

        public BannerPager(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return listBanner.get(position);
        }

        @Override
        public int getCount() {
            return listBanner.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Pages are created from their position alone; the URL is looked up later, in
            // ImageList.onCreateView.
            return ImageList.newInstance(position);
        }
    }

    /**
     * Static, so the framework can recreate it without a FragmentHome instance; it carries only
     * its position and reads the URL from the static listBanner.
     */
    public static class ImageList extends Fragment {
        Context context;

        private static final String ARG_POSITION = "position";

        int pos;

        public static ImageList newInstance(int position) {
            ImageList f = new ImageList();
            Bundle b = new Bundle();
            b.putInt(ARG_POSITION, position);
            f.setArguments(b);
            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Read from the arguments Bundle, so a page recreated by the pager's FragmentManager
            // keeps its position.
            pos = getArguments().getInt(ARG_POSITION);
            context = getActivity();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.home_slider, container, false);
            ImageView image = view.findViewById(R.id.slider);
            // With no cached URLs the page keeps the empty slider; otherwise Glide cross-fades in
            // the URL at pos. Passing the application context ties the load to the app's lifecycle
            // rather than to this page.
            if(listBanner!=null) {
                Glide.with(context.getApplicationContext()).load(listBanner.get(pos)).crossFade().into(image);
            }
            return view;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets the bound views to null. Responses arriving later see null views, which getBanner,
        // getService and getOffer check.
        unbinder.unbind();
        // Cancels requests this client sent with context; passing true allows requests already
        // running to be interrupted.
        client.cancelRequests(context, true);
    }

    /**
     * Fetches banner image URLs. func.request() supplies three values sent as the PublicKey,
     * Timestamp and Hash query parameters, the same scheme used by getService and getOffer.
     */
    public void getBanner(){

        String[] data = func.request();
        String url = getString(R.string.mainurl)+"banner/index"+"?PublicKey="+data[0]+"&Timestamp="+data[1]+"&Hash="+data[2];
        Log.d("URL", url);
        client.get(context, url, null, "application/json",
                new TextHttpResponseHandler() {

                    // Shows the server's Message field when the error body is JSON, only logs a
                    // body that does not parse, and shows a generic network toast when there is no
                    // body.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        if(responseString!=null){
                            Log.e("RESPONSE", responseString);
                            try {
                                JSONObject jsonobject = new JSONObject(responseString);
                                String message = jsonobject.getString("Message");
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace(); }
                        } else {
                            Toast.makeText(context, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {

                        // Only status 200 with a body is parsed; any other success status leaves
                        // the list, the views and the refresh spinner as they were.
                        if(statusCode==200){
                            if(responseString!=null){
                                Log.e("BannerOK:", responseString);
                                try {
                                    JSONObject jsonobject = new JSONObject(responseString);
                                    JSONArray content = jsonobject.getJSONArray("Content");

                                    // The list is replaced, not appended to, so a refresh shows
                                    // only the new banners. It is swapped in only once every banner
                                    // has parsed, so on a parse error the pager keeps its old
                                    // adapter over the list that adapter was sized to.
                                    List<String> banners = new ArrayList<>();

                                    for(int c=0; c<content.length(); c++){
                                        JSONObject obj = content.getJSONObject(c);
                                        obj.getString("ID");
                                        String image = obj.getString("ImageURL");

                                        banners.add(image);
                                    }
                                    listBanner = banners;
                                    // After unbind the list is only kept for the next view.
                                    if (banner == null) return;
                                    // Setting a new adapter, rather than changing the old one,
                                    // makes the pager take the new page count.
                                    adapter = new BannerPager(getChildFragmentManager());
                                    banner.setAdapter(adapter);
                                    banner.setScrollDurationFactor(3);

                                    swipeHome.setRefreshing(false);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    if (pDialog != null) {
                                        pDialog.dismiss();
                                    }
                                }
                            }
                        }

                    }
                });
    }

    /**
     * Fetches service categories and rebuilds serviceContainerL as each entry parses.
     */
    public void getService(){

        String[] data = func.request();
        String url = getString(R.string.mainurl)+"servicecategory/index"+"?PublicKey="+data[0]+"&Timestamp="+data[1]+"&Hash="+data[2];
        Log.d("URL", url);
        client.get(context, url, null, "application/json",
                new TextHttpResponseHandler() {

                    // Same failure handling as getBanner: the server's Message, a log only, or a
                    // generic network toast.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        if(responseString!=null){
                            Log.e("RESPONSE", responseString);
                            try {
                                JSONObject jsonobject = new JSONObject(responseString);
                                String message = jsonobject.getString("Message");
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace(); }
                        } else {
                            Toast.makeText(context, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {

                        if(statusCode==200){
                            if(responseString!=null){
                                Log.e("StateOK:", responseString);
                                try {
                                    JSONObject jsonobject = new JSONObject(responseString);
                                    JSONArray content = jsonobject.getJSONArray("Content");

                                    // List and container are cleared before parsing, so an error
                                    // partway through leaves only the entries before it, both in
                                    // listService and on screen. When the view is unbound, only
                                    // the list is rebuilt.
                                    listService = new ArrayList<>();
                                    if (serviceContainerL != null) serviceContainerL.removeAllViews();

                                    for(int c=0; c<content.length(); c++){
                                        JSONObject obj = content.getJSONObject(c);
                                        String id = obj.getString("ID");
                                        String name = obj.getString("Name");
                                        String image = obj.getString("ImageURL");
                                        // This local type shadows the field sent by getOffer and
                                        // only fills the model.
                                        String type = obj.getString("Type");

                                        ServiceCategoryModel sm = new ServiceCategoryModel();
                                        sm.setID(id);
                                        sm.setName(name);
                                        sm.setImage(image);
                                        sm.setType(type);

                                        listService.add(sm);

                                        HomeItem hm = new HomeItem(context);
                                        hm.setItem(sm);
                                        if (c != -1 && serviceContainerL!=null) {
                                            serviceContainerL.addView(hm);
                                        }
                                        // Called once per parsed entry, so an empty Content array
                                        // never stops the spinner from this handler.
                                        if (swipeHome != null) swipeHome.setRefreshing(false);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                });
    }

    /**
     * Fetches featured offers for the given member id, sending the field type as Type, and
     * rebuilds offer as each item parses.
     */
    public void getOffer(String id){

        String[] data = func.request();
        String url = getString(R.string.mainurl)+"service/index"+"?MemberID="+id+"&Type="+type+"&PublicKey="+data[0]+"&Timestamp="+data[1]+"&Hash="+data[2];
        Log.d("URL", url);
        client.get(context, url, null, "application/json",
                new TextHttpResponseHandler() {

                    // Same failure handling as getBanner.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        if(responseString!=null){
                            Log.e("RESPONSE", responseString);
                            try {
                                JSONObject jsonobject = new JSONObject(responseString);
                                String message = jsonobject.getString("Message");
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace(); }
                        } else {
                            Toast.makeText(context, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {

                        if(statusCode==200){
                            if(responseString!=null){
                                Log.e("StateOK:", responseString);
                                try {
                                    JSONObject response = new JSONObject(responseString);
                                    JSONArray content = response.getJSONArray("Content");

                                    // Cleared before parsing, as in getService, so a malformed
                                    // item keeps the earlier offers and drops the rest.
                                    listOffer = new ArrayList<>();
                                    if (offer != null) offer.removeAllViews();

                                    for(int c=0; c<content.length(); c++){
                                        JSONObject obj = content.getJSONObject(c);
                                        String id = obj.getString("ID");
                                        String name = obj.getString("Name");
                                        String featuredImage = obj.getString("ImageFeaturedURL");
                                        String fav = obj.getString("Favourite");
                                        String rating = obj.getString("Rating");
                                        // Local type shadows the field used in the request URL; it
                                        // holds this item's own Type.
                                        String type = obj.getString("Type");
                                        String description = obj.getString("Description");

                                        // ImageURL is a JSON array of strings, copied in order;
                                        // for example, an array of two URLs gives a two-element
                                        // imageList.
                                        List<String> imageList = new ArrayList<>();

                                        JSONArray image = obj.getJSONArray("ImageURL");
                                        for(int d=0; d<image.length(); d++){
                                            String img = image.getString(d);
                                            imageList.add(img);
                                        }

                                        ServiceModel sm = new ServiceModel();
                                        sm.setID(id);
                                        sm.setName(name);
                                        sm.setFeaturedImage(featuredImage);
                                        sm.setImage(imageList);
                                        sm.setFav(fav);
                                        sm.setType(type);
                                        sm.setImage(imageList);
                                        sm.setDescription(description);
                                        sm.setRating(rating);

                                        listOffer.add(sm);

                                        HomeItemOffer ho = new HomeItemOffer(context);
                                        ho.setItem(sm);
                                        if (c != -1 && offer!=null) {
                                            offer.addView(ho);
                                        }
                                        // As in getService, an empty Content array leaves stopping
                                        // the spinner to the other handlers.
                                        if (swipeHome != null) swipeHome.setRefreshing(false);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                });
    }

    /**
     * Starts the three requests without waiting for any of them; their handlers can finish in any
     * order. Each touches only its own list and views, apart from the shared refresh spinner.
     */
    public void getEverything(){
        getService();
        getBanner();
        getOffer(memberID);
    }

    /**
     * Opens the Filter activity when the view with id filter is tapped; the listener is attached
     * by the bind call in onCreateView.
     */
    @OnClick(R.id.filter)
    public void filter(){
        Intent i = new Intent(context, Filter.class);
        startActivity(i);
    }

}
