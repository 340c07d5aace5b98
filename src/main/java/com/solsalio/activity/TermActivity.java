package com.solsalio.activity;

/**
 * Shows the terms and conditions page shipped in assets, on the help screen.
 */
public class TermActivity extends HelpActivity {

    @Override
    protected String page() {
        return "file:///android_asset/terms.html";
    }
}
