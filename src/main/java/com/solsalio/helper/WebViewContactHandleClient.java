/*
 * Catches links in a WebView that should leave the page: "mailto:" links open an email chooser and
 * "tel:" links open the dialer, while any other URL is passed back for the WebView to load. Both
 * callback overloads, the older string form and the request form from API level 24, hand their URI
 * to handleUri.
 */
package com.solsalio.helper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

public class WebViewContactHandleClient extends WebViewClient
{
    /**
     * A weak reference, so this client does not keep the activity alive once it is gone.
     */
    private final WeakReference<Activity> mActivity;

    public WebViewContactHandleClient(Activity activity) {
        mActivity = new WeakReference<Activity>(activity);
    } // constructor

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        return handleUri(uri);
    } // function

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        final Uri uri = request.getUrl();
        return handleUri(uri);
    } // function

    /**
     * Returning true tells the WebView the link was handled here and must not be loaded.
     */
    public boolean handleUri(final Uri uri) {
        boolean result;
        String urlString = uri.toString();
        Activity activity = mActivity.get();
        if (urlString.startsWith("mailto:")) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // MailTo.parse takes the recipient part of the link, which becomes the only entry of
            // the EXTRA_EMAIL array.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { MailTo.parse(urlString).getTo() });
            activity.startActivity(Intent.createChooser(intent, "Choose..."));
            result = true;
        } else if (urlString.startsWith("tel:")) {
            // ACTION_DIAL with the tel URI as data opens the dialer with the number filled in but
            // places no call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(uri);
            activity.startActivity(intent);
            result = true;
        } else {
            // False lets the WebView load the URL itself, e.g. an "https:" link.
            result = false;
        }
        return result;
    }

} // class
