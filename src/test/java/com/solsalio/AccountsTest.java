/*
 * Robolectric tests drive the account screens through their views as a user would. They type into
 * fields and tap buttons and list rows, then check toasts, field errors, the next screen started
 * and what SessionManager holds. Small static helpers wrap those gestures. Steps that depend on a
 * server reply poll with waitFor before asserting, while checks made on the device are asserted
 * straight away.
 */
package com.solsalio;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.solsalio.activity.AccountActivity;
import com.solsalio.activity.ForgotPassword;
import com.solsalio.activity.Login;
import com.solsalio.activity.MainActivity;
import com.solsalio.activity.ProductView;
import com.solsalio.activity.Register;
import com.solsalio.activity.RegisterM;
import com.solsalio.activity.RegisterM2;
import com.solsalio.activity.RegisterM3;
import com.solsalio.activity.ServiceView;
import com.solsalio.event.UpdateArtist;
import com.solsalio.helper.SessionManager;
import com.solsalio.model.ServiceModel;


import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, register a customer or a merchant, forgot password and log out, as a user goes through them. */
public class AccountsTest extends ServerTest {

    /**
     * setup runs the activity through create, start, resume and visible, so its views are laid out
     * and ready for taps.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }


    /**
     * Casts to EditText, so the id must name an EditText or the call throws ClassCastException.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Goes through click, so every tap gets the looper idle that the next tap depends on.
     */
    static void tap(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** Taps the view, then idles so ButterKnife's click debouncing, shared by all views, lets the next tap through. */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks only the latest toast, so an earlier toast with the same text does not count, and no
     * toast at all gives false.
     */
    static boolean toast(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /** Taps the row with this text in the list dialog shown last. */
    static void pick(String text) {
        // The latest dialog must be a MaterialDialog with a list, or the cast fails.
        RecyclerView list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        // Measuring and laying out at a fixed 1000 by 3000 pixels makes the RecyclerView create
        // child rows. Only rows that fit that height become children that can be matched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        // Scans attached children only, so a row beyond the laid-out height is never found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (find(row, text) != null) {
                row.performClick();
                return;
            }
        }
        // Fails the test with the missing text rather than silently tapping nothing.
        throw new AssertionError("no row " + text);
    }

    /**
     * Returns the error shown on the field, or null when there is none.
     */
    static CharSequence error(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getError();
    }

    /** Types the account into the Login screen and taps LOGIN. */
    static void logInAs(Login login, String email, String password) {
        type(login, R.id.etEmail, email);
        type(login, R.id.etPassword, password);
        tap(login, R.id.login);
    }

    /** Logs in on a new Login screen and returns the home screen it opens. */
    static MainActivity logInHome(String email, String password) {
        Login login = open(Login.class, new Intent(app(), Login.class));
        logInAs(login, email, password);
        // Waits until Login has finished before reading the screen it started.
        waitFor(login::isFinishing);
        return next(login, MainActivity.class);
    }

    /**
     * Throws NullPointerException if the id is not in the activity's layout.
     */
    static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void accountScreenReloadsOnlyAMerchantsOwnPhotoOnAnUpdate() {
        // Session for account "2", the id the merchant login stores in the test below.
        logIn("2", "2");
        ImageView photo = open(AccountActivity.class, new Intent(app(), AccountActivity.class)).findViewById(R.id.user_profile_photo);
        waitFor(() -> photo.getDrawable() != null);
        // An update for a different merchant id; the wait that follows requires the photo to still
        // be showing afterwards.
        EventBus.getDefault().post(new UpdateArtist("5"));
        waitFor(() -> photo.getDrawable() != null);

        // Switch to account "1" so the same event reaches an account screen whose user is not the
        // merchant.
        logIn("1", "1");
        open(AccountActivity.class, new Intent(app(), AccountActivity.class));
        EventBus.getDefault().post(new UpdateArtist("5"));
        // Lets pending work finish, so any request the event started is logged before the check.
        settle();
        // Request URLs are read back from the log under the "URL" tag. A null MerchantID in any of
        // them fails the test, with that URL as the message.
        for (ShadowLog.LogItem request : ShadowLog.getLogsForTag("URL")) {
            assertFalse(request.msg, request.msg.contains("MerchantID=null"));
        }
    }

    @Test
    public void logInFromAccountTabGivesTheRolesHome() {
        MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(guest, R.id.guestAcc);
        waitFor(() -> shows(guest, "LOGIN / SIGN UP"));
        tap(guest, R.id.tvSignup);
        Login login = next(guest, Login.class);
        logInAs(login, "customer@example.com", "customer123");
        waitFor(login::isFinishing);
        Intent home = shadowOf(login).getNextStartedActivity();
        // Clearing the task means Back from the new home cannot return to the guest home or to
        // Login.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        MainActivity customer = open(MainActivity.class, home);
        assertTrue(visible(customer, R.id.customerBar));
        // A password is held by the session, yet the typed one must appear nowhere in the
        // "Doveera" preferences, so it is not stored there as plain text.
        assertNotNull(new SessionManager(app()).getPassword());
        assertFalse(app().getSharedPreferences("Doveera", 0).getAll().toString().contains("customer123"));

        // A second login on a fresh Login screen, with no logout in between, switches the session
        // to the merchant.
        MainActivity merchant = logInHome("merchant@example.com", "merchant123");
        assertTrue(visible(merchant, R.id.merchantBar));
        assertEquals("2", new SessionManager(app()).getId());
    }

    /** A guest sent to Login by ServiceView or ProductView goes back there once logged in. */
    @Test
    public void guestRedirectLogsInAndReturnsToTheScreen() {
        ServiceModel shop = new ServiceModel();
        shop.setID("2");
        shop.setName("Glam Studio");
        shop.setRating("4.5");
        shop.setFav("0");
        // One image URL, as a list because image is a list even for one picture.
        shop.setImage(Arrays.asList("http://127.0.0.1/img/f06292.png"));
        Intent intent = new Intent(app(), ServiceView.class)
                .putExtra("obj", new Gson().toJson(shop)).putExtra("title", "Glam Studio").putExtra("name", "Glam Studio");
        ServiceView service = open(ServiceView.class, intent);
        shadowOf(service).clickMenuItem(R.id.dp); // chat with the shop
        assertTrue(toast("Please login/register to do so"));
        Login login = next(service, Login.class);
        logInAs(login, "customer@example.com", "customer123");
        waitFor(login::isFinishing);
        // RESULT_OK with no activity started means Login finishes back onto ServiceView instead of
        // opening a home screen.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(new SessionManager(app()).isLoggedIn());

        // Log out again so ProductView also meets a guest.
        new SessionManager(app()).logoutUser();
        shop.setID("5");
        ProductView product = open(ProductView.class, new Intent(app(), ProductView.class).putExtra("obj", new Gson().toJson(shop)));
        click(find(product.getWindow().getDecorView(), "CHAT")); // R.id.dp is also the toolbar's menu item
        Login again = next(product, Login.class);
        // From ProductView, Login gets display behaviour 2 and restricts the login to account type
        // "1". logInMistakes shows a merchant refused under those same extras.
        assertEquals(2, again.getIntent().getIntExtra(Login.EXTRA_DISPLAY_BEHAVIOR, 0));
        assertEquals("1", again.getIntent().getStringExtra(Login.EXTRA_ONLY_FOR_ACCOUNT_TYPE));
    }

    @Test
    public void logInMistakes() {
        Login login = open(Login.class, new Intent(app(), Login.class));
        // A malformed address is caught on the device, so the field error is there at once without
        // waiting for a reply.
        logInAs(login, "customer@", "customer123");
        assertEquals("Please enter valid email address", error(login, R.id.etEmail));
        // Well-formed but wrong: only the server can refuse this, so the toast is awaited and
        // Login must stay open.
        logInAs(login, "customer@example.com", "wrong");
        waitFor(() -> toast("Invalid email or password"));
        assertFalse(login.isFinishing());

        // The extras ProductView sends, opened directly here to show that a merchant is refused.
        Intent customersOnly = new Intent(app(), Login.class)
                .putExtra(Login.EXTRA_DISPLAY_BEHAVIOR, 2).putExtra(Login.EXTRA_ONLY_FOR_ACCOUNT_TYPE, "1");
        Login shopLogin = open(Login.class, customersOnly);
        logInAs(shopLogin, "merchant@example.com", "merchant123");
        waitFor(() -> toast("This feature is available for customer only"));
        assertFalse(shopLogin.isFinishing());
        // The refused merchant must not be left logged in.
        assertFalse(new SessionManager(app()).isLoggedIn());
    }

    @Test
    public void registerCustomerThenLogIn() {
        Login login = open(Login.class, new Intent(app(), Login.class));
        tap(login, R.id.register);
        Register register = next(login, Register.class);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // states loaded
        // The state field opens a list dialog instead of taking typed text, and pick taps its row.
        tap(register, R.id.etState);
        pick("Penang");
        assertEquals("Penang", ((EditText) register.findViewById(R.id.etState)).getText().toString());
        type(register, R.id.etEmail, "new@example.com");
        // A non-ASCII password and first name check that the text survives the trip to the server
        // and back into the session.
        type(register, R.id.etPassword, "σεκρετ1");
        type(register, R.id.etCPassword, "σεκρετ1");
        type(register, R.id.etFName, "Φαρά");
        type(register, R.id.etLName, "Ali");
        type(register, R.id.etMobile, "0121112222");
        type(register, R.id.etAddress1, "1 Jalan Pantai");
        type(register, R.id.etCity, "George Town");
        type(register, R.id.etPostcode, "10000");
        tap(register, R.id.signup);
        waitFor(register::isFinishing);
        // Read directly rather than through toast(), so a mismatch reports both texts.
        assertEquals("Registration successful. Please log in.", ShadowToast.getTextOfLatestToast());

        // Logging in with the new account shows the server stored it with the customer role.
        assertTrue(visible(logInHome("new@example.com", "σεκρετ1"), R.id.customerBar));
        assertEquals("Φαρά", new SessionManager(app()).getFname());
    }

    /** A tap on the state before its list has arrived asks for the list again; the next tap picks. */
    @Test
    public void registerStateTappedBeforeTheListArrives() {
        // Only created, not started or resumed, so the state list may still be loading when the
        // field is tapped.
        ActivityController<Register> screen = Robolectric.buildActivity(Register.class).create();
        Register register = screen.get();
        ShadowDialog.getLatestDialog().cancel(); // the user closes "Loading"
        // This tap comes while the screen is only created and its loading dialog has been
        // cancelled.
        tap(register, R.id.etState);
        screen.start().resume().visible(); // shown, ButterKnife lets taps through again
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // states loaded
        // The second tap, with the list now loaded, opens the picker.
        tap(register, R.id.etState);
        pick("Penang");
        assertEquals("Penang", ((EditText) register.findViewById(R.id.etState)).getText().toString());
    }

    /** The checks stop at the first problem; a taken email is refused by the server. */
    @Test
    public void registerChecksEachField() {
        Register register = open(Register.class, new Intent(app(), Register.class));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // An empty form fails first on the email, before any other field is looked at.
        tap(register, R.id.signup);
        assertEquals("Please enter valid email address", error(register, R.id.etEmail));
        type(register, R.id.etEmail, "customer@example.com");
        type(register, R.id.etPassword, "a");
        // A different confirmation is reported by toast, not as a field error, and only once the
        // email passes.
        type(register, R.id.etCPassword, "b");
        tap(register, R.id.signup);
        assertTrue(toast("Password do not match"));
        type(register, R.id.etCPassword, "a");
        // Fields are checked in this order. Each pass fills one more with "x", so the next tap
        // must stop at the following field.
        for (int id : new int[]{R.id.etFName, R.id.etLName, R.id.etMobile, R.id.etAddress1, R.id.etCity, R.id.etPostcode}) {
            tap(register, R.id.signup);
            assertEquals("This fill is required", error(register, id));
            type(register, id, "x");
        }
        tap(register, R.id.signup);
        // State is checked last, after every typed field.
        assertEquals("This fill is required", error(register, R.id.etState));
        tap(register, R.id.etState);
        pick("Johor");
        // Every field now passes on the device. The email is the existing customer's, so only the
        // server can refuse it.
        tap(register, R.id.signup);
        waitFor(() -> toast("This email is already registered"));
        assertFalse(register.isFinishing());
    }

    @Test
    public void registerMerchantVerifiesThenLogsIn() {
        Login login = open(Login.class, new Intent(app(), Login.class));
        tap(login, R.id.registerM);
        RegisterM form = next(login, RegisterM.class);
        // Business type is checked before anything else, even the empty email.
        tap(form, R.id.signup);
        assertTrue(toast("Please select your business type"));
        tap(form, R.id.etType);
        pick("Service");
        type(form, R.id.etEmail, "studio@example.com");
        type(form, R.id.etPassword, "shop123");
        type(form, R.id.etCPassword, "shop123");
        type(form, R.id.etFName, "Λίνα");
        type(form, R.id.etLName, "Wong");
        type(form, R.id.etMobile, "0133334444");
        tap(form, R.id.signup);
        // The form finishes and hands over to the verification screen.
        waitFor(form::isFinishing);

        RegisterM2 verify = next(form, RegisterM2.class);
        // Continuing before the email is verified is refused, and the screen stays.
        tap(verify, R.id.signup);
        waitFor(() -> toast("Your email is not verified yet. Please open the link in the verification email."));
        assertFalse(verify.isFinishing());
        // Resend uses the address typed on this screen, and its toast echoes it.
        type(verify, R.id.etEmail, "studio@example.com");
        tap(verify, R.id.resend);
        waitFor(() -> toast("Verification email sent to studio@example.com"));
        tap(verify, R.id.signup);
        waitFor(verify::isFinishing);

        RegisterM3 done = next(verify, RegisterM3.class);
        // The last step logs the new merchant in and opens the merchant home without a separate
        // Login.
        tap(done, R.id.signup);
        waitFor(done::isFinishing);
        MainActivity home = next(done, MainActivity.class);
        assertTrue(visible(home, R.id.merchantBar));
        assertEquals("studio@example.com", new SessionManager(app()).getEmail());
        assertEquals("Λίνα", new SessionManager(app()).getFname());
    }

    @Test
    public void forgotPassword() {
        Login login = open(Login.class, new Intent(app(), Login.class));
        tap(login, R.id.forgot);
        ForgotPassword forgot = next(login, ForgotPassword.class);
        // An empty email is rejected on the device at once with a field error.
        tap(forgot, R.id.send);
        assertEquals("Please enter valid email address", error(forgot, R.id.etEmail));
        type(forgot, R.id.etEmail, "nobody@example.com");
        // An unknown address is refused by the server, and the screen stays open for another try.
        tap(forgot, R.id.send);
        waitFor(() -> toast("No account uses this email"));
        assertFalse(forgot.isFinishing());
        type(forgot, R.id.etEmail, "customer@example.com");
        tap(forgot, R.id.send);
        waitFor(forgot::isFinishing);
        // Checked after the screen finishes, so the success toast must still be the latest one.
        assertTrue(toast("A password reset link has been sent to customer@example.com"));
    }

    @Test
    public void logOutStartsAgainAsGuest() {
        // Session for account "1", whose account tab shows TEST USER.
        logIn("1", "1");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(home, R.id.customerAcc);
        waitFor(() -> shows(home, "TEST USER"));
        tap(home, R.id.tvLogout);
        // Logout asks first, and the confirmation is the latest dialog.
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to logout?", ask.getContentView().getText().toString());
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(home::isFinishing);
        assertFalse(new SessionManager(app()).isLoggedIn());
        // A new home is started as the old one finishes, and with the session cleared it shows the
        // guest bar.
        MainActivity guest = next(home, MainActivity.class);
        assertTrue(visible(guest, R.id.guestBar));
    }
}
