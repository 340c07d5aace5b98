/*
 * Loads a local HTML page into a WebView under a toolbar whose back image closes the screen. The
 * page comes from page(), which subclasses can override to show another asset with the same setup.
 */
package com.solsalio.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solsalio.R;
import com.solsalio.helper.WebViewContactHandleClient;

/**
 * Shows the help page shipped in assets. Its mailto: and tel: links are handed to the mail and
 * dialer apps by WebViewContactHandleClient.
 */
public class HelpActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.webView)
    WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ImageView backHome = (ImageView) findViewById(R.id.backHome);
        backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The client is set before loadUrl, so links on the first page already go through it.
        webView.setWebViewClient(new WebViewContactHandleClient(this));
        webView.loadUrl(page());
    }

    /**
     * This is the default page, read from the app's assets folder.
     */
    protected String page() {
        return "file:///android_asset/help.html";
    }
}
