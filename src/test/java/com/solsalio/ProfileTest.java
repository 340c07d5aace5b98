/*
 * Drives the Account tab of MainActivity for a customer (type "1") and a merchant (type "2")
 * against the server that ServerTest starts once for the whole class. Helpers log in, open the
 * tab, and open MY PROFILE only once the server reply has filled the form. They also read texts,
 * badges and whichever dialog was shown last. Each save test edits fields and saves, then rebuilds
 * the tab and profile from scratch so the checked values come back from the server rather than
 * from the edited form. The email and password flows try bad input first, then good input, then
 * log in with the new value.
 */
package com.solsalio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solsalio.activity.ChangeEmail;
import com.solsalio.activity.ChangePassword;
import com.solsalio.activity.HelpActivity;
import com.solsalio.activity.MainActivity;
import com.solsalio.activity.ProfileActivity;
import com.solsalio.activity.TermActivity;
import com.solsalio.helper.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static com.solsalio.AccountsTest.error;
import static com.solsalio.AccountsTest.logInHome;
import static com.solsalio.AccountsTest.pick;
import static com.solsalio.AccountsTest.tap;
import static com.solsalio.AccountsTest.toast;
import static com.solsalio.AccountsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Account tab: its header and badges, profile, change email or password, help and terms. */
public class ProfileTest extends ServerTest {

    /** Logs in as Login would (with the password kept) and opens the Account tab. */
    static MainActivity accountTab(String id, String type, String password) {
        // The session is created first so that the MainActivity built next finds a logged-in user
        // of this id and type.
        logIn(id, type).setPassword(password);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab view differs by account type: "2" taps the merchant account tab, any other type
        // taps the customer one.
        tap(home, "2".equals(type) ? R.id.merchantAcc : R.id.customerAcc);
        return home;
    }

    /** Opens MY PROFILE from the Account tab and waits for the form to be filled. */
    static ProfileActivity profile(MainActivity home) {
        tap(home, R.id.tvSet);
        ProfileActivity profile = next(home, ProfileActivity.class);
        // The form is filled from a server reply that arrives on another thread, so any field read
        // before the first name is non-empty would still be blank.
        waitFor(() -> !text(profile, R.id.etFName).isEmpty());
        return profile;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** True when the dialog shown last is a list (the state picker), not the progress dialog. */
    static boolean listShown() {
        Dialog last = ShadowDialog.getLatestDialog();
        // A progress dialog can be the latest one while the state list loads; only a
        // MaterialDialog carrying items counts as the list.
        return last != null && last.isShowing() && ((MaterialDialog) last).getItems() != null;
    }

    /** The pager of the full-screen image viewer when it is the dialog shown last. */
    static ViewPager viewer() {
        Dialog last = ShadowDialog.getLatestDialog();
        ViewGroup content = last == null ? null : (ViewGroup) last.findViewById(android.R.id.content);
        // Returns null when no dialog has been shown or its content's first child is not a pager,
        // so callers can poll it with waitFor.
        return content != null && content.getChildAt(0) instanceof ViewPager ? (ViewPager) content.getChildAt(0) : null;
    }

    static String badge(MainActivity home, int id) {
        // The badge id names a container; its count is the text of its first child.
        return ((TextView) ((ViewGroup) home.findViewById(id)).getChildAt(0)).getText().toString();
    }

    @Test
    public void customerProfileSavesAndShowsSavedValues() {
        ProfileActivity profile = profile(accountTab("1", "1", "customer123"));
        assertEquals("Nur", text(profile, R.id.etFName));
        assertEquals("Kuala Lumpur", text(profile, R.id.etState));
        assertEquals("customer@example.com", text(profile, R.id.etEmail));
        tap(profile, R.id.etState);
        waitFor(ProfileTest::listShown);
        pick("Penang");
        type(profile, R.id.etCity, "George Town");
        // Non-ASCII characters check that the saved value survives the round trip to the server
        // unchanged.
        type(profile, R.id.etAddress2, "Πολυκατοικία 中文");
        tap(profile, R.id.save);
        waitFor(() -> toast("Profile updated"));

        // A fresh tab and profile are built so the asserted values come from the server, not from
        // the form that was just edited.
        ProfileActivity again = profile(accountTab("1", "1", "customer123"));
        assertEquals("George Town", text(again, R.id.etCity));
        assertEquals("Πολυκατοικία 中文", text(again, R.id.etAddress2));
        assertEquals("Penang", text(again, R.id.etState));
    }

    @Test
    public void merchantProfileSavesAndShowsSavedValues() {
        ProfileActivity profile = profile(accountTab("2", "2", "merchant123"));
        assertEquals("Glam Studio", text(profile, R.id.etService));
        assertEquals("0198765432", text(profile, R.id.etMobile));
        tap(profile, R.id.etState);
        waitFor(ProfileTest::listShown);
        pick("Selangor");
        type(profile, R.id.etService, "Glam Studio Bangsar");
        type(profile, R.id.etExp, "9 years");
        type(profile, R.id.etAbout, "Κομμωτήριο 美发");
        tap(profile, R.id.save);
        waitFor(() -> toast("Profile updated"));

        ProfileActivity again = profile(accountTab("2", "2", "merchant123"));
        assertEquals("Glam Studio Bangsar", text(again, R.id.etService));
        assertEquals("9 years", text(again, R.id.etExp));
        assertEquals("Κομμωτήριο 美发", text(again, R.id.etAbout));
        assertEquals("Selangor", text(again, R.id.etState));
    }

    /** Saving checks the required fields first; nothing is sent until they are filled. */
    @Test
    public void profileSaveChecksFields() {
        ProfileActivity customer = profile(accountTab("1", "1", "customer123"));
        type(customer, R.id.etMobile, "");
        tap(customer, R.id.save);
        // The mobile field is checked locally on save, so the error is set at once and no waitFor
        // is needed.
        assertEquals("This fill is required", error(customer, R.id.etMobile));

        ProfileActivity merchant = profile(accountTab("2", "2", "merchant123"));
        type(merchant, R.id.etEmail, "merchant");
        tap(merchant, R.id.save);
        // The email is only checked for its format here; "merchant" has no @, so it fails before
        // any request is sent.
        assertEquals("Please enter valid email address", error(merchant, R.id.etEmail));
    }

    /** Changes the email from the profile and logs in with it. */
    static void changeEmail(String id, String type, String password, String email) {
        ProfileActivity profile = profile(accountTab(id, type, password));
        tap(profile, R.id.changeEmail);
        ChangeEmail change = next(profile, ChangeEmail.class);
        // "merchant@" fails the format check locally, without a server call.
        type(change, R.id.etEmail, "merchant@");
        tap(change, R.id.save);
        assertEquals("Please enter valid email address", error(change, R.id.etEmail));
        // This address is well formed but already belongs to the customer account, so the
        // rejection comes from the server as a toast.
        type(change, R.id.etEmail, "customer@example.com");
        tap(change, R.id.save);
        waitFor(() -> toast("This email is already registered"));
        type(change, R.id.etEmail, email);
        tap(change, R.id.save);
        // The screen finishes itself only after a successful update, so waiting for that also
        // waits for the server reply.
        waitFor(change::isFinishing);
        assertTrue(toast("Email updated"));
        // The stored session email must follow the change without a new login.
        assertEquals(email, new SessionManager(app()).getEmail());
        logInHome(email, password);
        // Logging in again with the new email must land on the same account id.
        assertEquals(id, new SessionManager(app()).getId());
    }

    @Test
    public void changeEmailThenLogInWithIt() {
        // Run once for a customer and once for a merchant, each with its own account id.
        changeEmail("6", "1", "customer123", "siti@example.com");
        changeEmail("3", "2", "merchant123", "aina@example.com");
    }

    /** Changes the password from the profile and logs in with it. */
    static void changePassword(String id, String type, String email, String password) {
        // The kept password is "old"; the change screen here is only given the new password and
        // its confirmation.
        ProfileActivity profile = profile(accountTab(id, type, "old"));
        tap(profile, R.id.changePassword);
        ChangePassword change = next(profile, ChangePassword.class);
        type(change, R.id.etPassword, password);
        type(change, R.id.etCPassword, password + "x");
        tap(change, R.id.save);
        // A mismatched confirmation is caught locally, so the toast is already there without
        // waiting.
        assertTrue(toast("Password do not match"));
        type(change, R.id.etCPassword, password);
        tap(change, R.id.save);
        waitFor(change::isFinishing);
        assertTrue(toast("Password updated"));
        logInHome(email, password);
        assertEquals(id, new SessionManager(app()).getId());
    }

    @Test
    public void changePasswordThenLogInWithIt() {
        changePassword("1", "1", "customer@example.com", "fresh111");
        changePassword("4", "2", "serenespa@example.com", "fresh444");
    }

    @Test
    public void accountHeaderShowsBadgesAndMerchantPhoto() {
        MainActivity customer = accountTab("1", "1", "customer123");
        // Badge counts come from a server reply; once the appointment badge shows 2, the inbox and
        // notification badges are read directly.
        waitFor(() -> badge(customer, R.id.badgeAppt).equals("2"));
        assertEquals("1", badge(customer, R.id.badgeInbox));
        assertEquals("1", badge(customer, R.id.badgeNoti));
        // logIn stores the first name "Test" and last name "User", and the header shows them
        // upper-cased as "TEST USER".
        assertTrue(shows(customer, "TEST USER"));

        MainActivity merchant = accountTab("2", "2", "merchant123");
        waitFor(() -> badge(merchant, R.id.badgeAppt).equals("2"));
        assertEquals("1", badge(merchant, R.id.badgeInbox));
        assertEquals("1", badge(merchant, R.id.badgeNoti));
        ImageView photo = merchant.findViewById(R.id.user_profile_photo);
        // The merchant photo loads asynchronously; tapping before a drawable is set may not open
        // the viewer.
        waitFor(() -> photo.getDrawable() != null);
        tap(merchant, R.id.user_profile_photo);
        waitFor(() -> viewer() != null);
        // The viewer pages over the merchant's photos, and this account has exactly one.
        assertEquals(1, viewer().getAdapter().getCount());
    }

    @Test
    public void helpAndTermsOpenTheirPagesAndHandContactLinks() {
        MainActivity home = accountTab("1", "1", "customer123");
        tap(home, R.id.tvTerm);
        TermActivity terms = next(home, TermActivity.class);
        assertEquals("file:///android_asset/terms.html", shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());

        tap(home, R.id.tvHelp);
        HelpActivity help = next(home, HelpActivity.class);
        WebView page = help.findViewById(R.id.webView);
        assertEquals("file:///android_asset/help.html", shadowOf(page).getLastLoadedUrl());
        WebViewClient links = shadowOf(page).getWebViewClient();
        // A mailto link returns true, meaning the client handles it by starting an activity
        // instead of letting the WebView load it.
        assertTrue(links.shouldOverrideUrlLoading(page, "mailto:support@example.com?subject=Booking%20help"));
        Intent mail = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        // The chooser wraps the real ACTION_SEND intent, and the address from the link ends up as
        // the first EXTRA_EMAIL entry.
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("support@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(links.shouldOverrideUrlLoading(page, "tel:+60300000000"));
        Intent dial = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+60300000000", dial.getDataString());
        // Ordinary page URLs return false, so the WebView loads them itself.
        assertFalse(links.shouldOverrideUrlLoading(page, "file:///android_asset/terms.html"));
    }
}
