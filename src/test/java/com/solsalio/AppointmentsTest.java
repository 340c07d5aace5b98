/*
 * Walks a logged-in customer through the appointment screens and asserts on the text they show:
 * the account tab of MainActivity leads to AppointmentActivity, ReceiptView, CreditActivity,
 * MemberStatements and NotificationActivity, and CreateReview is reached from the start prompt,
 * from an appointment row or directly. The tests share BookingTest's helpers. until polls while
 * the main looper's clock runs, so loads and posted work finish before each assertion. opened and
 * pick drive the list and input dialogs. The option list of an appointment row is used by index: 0
 * shows the QR code, 1 asks for a cancellation reason and 2 opens the receipt. The QR check
 * decodes the image's own pixels with ZXing rather than trusting any stored text.
 */
package com.solsalio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.solsalio.activity.AppointmentActivity;
import com.solsalio.activity.CreateReview;
import com.solsalio.activity.CreditActivity;
import com.solsalio.activity.MainActivity;
import com.solsalio.activity.MemberStatements;
import com.solsalio.activity.NotificationActivity;
import com.solsalio.activity.ReceiptView;
import com.solsalio.activity.ServiceView;
import com.whinc.widget.ratingbar.RatingBar;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.solsalio.BookingTest.opened;
import static com.solsalio.BookingTest.pick;
import static com.solsalio.BookingTest.tap;
import static com.solsalio.BookingTest.tapRow;
import static com.solsalio.BookingTest.until;
import static com.solsalio.BrowsingTest.spinning;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A customer follows appointments, reviews them, and reads credit and notifications. */
@Config(qualifiers = "w360dp-h1200dp") // room for both appointment lists
public class AppointmentsTest extends ServerTest {

    /** The Account tab of a customer's MainActivity, ready to be tapped. */
    private static MainActivity accountTab() {
        // The login comes before buildActivity, so the activity is created with the session in
        // place; setup() then runs create, start and resume in one go.
        logIn("1", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // tap also idles the main looper, so the switch to the account tab is done before the
        // activity is handed back.
        tap(main.findViewById(R.id.customerAcc));
        return main;
    }

    @Test
    public void appointmentShowsItsQrCodeAndReceipt() throws Exception {
        MainActivity main = accountTab();
        tap(main.findViewById(R.id.tvAppt));
        AppointmentActivity appointments = next(main, AppointmentActivity.class);
        // The rows arrive asynchronously, so the wait covers upper-case titles from both lists and
        // the label of an appointment that already has a review.
        until(() -> shows(appointments, "CLASSIC MANICURE") && shows(appointments, "Balinese Massage") && shows(appointments, "REVIEWED"));
        assertTrue(shows(appointments, "Order ID: 505"));

        tapRow(appointments, "CLASSIC MANICURE");
        // Index 0 of the row's option list opens the QR code dialog.
        pick(opened(), 0);
        // The QR dialog is not a list or input dialog, so it is taken as the latest dialog rather
        // than through opened().
        Dialog qr = ShadowDialog.getLatestDialog();
        assertEquals("SOL402", read((ImageView) qr.findViewById(R.id.image)));
        // Dismissed so that only the reopened option list shows over the activity when the row is
        // tapped again.
        qr.dismiss();

        tapRow(appointments, "CLASSIC MANICURE");
        // Index 2 of the same option list opens the receipt for this appointment.
        pick(opened(), 2);
        ReceiptView receipt = next(appointments, ReceiptView.class);
        // Both the payment status and the line item are awaited, because the receipt fills in
        // after its own load.
        until(() -> shows(receipt, "PAYMENT SUCCESSFUL") && shows(receipt, "Classic Manicure"));
        assertTrue(shows(receipt, "Nail Bar by Aina") && shows(receipt, "MY Credit Points") && shows(receipt, "RM25.00"));
    }

    /** The text of the QR code the image shows. */
    private static String read(ImageView image) throws Exception {
        // The cast requires the image to hold a BitmapDrawable; any other drawable throws
        // ClassCastException and fails the test.
        Bitmap code = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // One ARGB int per pixel in row-major order: a 300×300 code needs 90,000 entries.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        // The stride equals the width, so the rows are packed with no gap between them.
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // RGBLuminanceSource turns ARGB into luminance, and HybridBinarizer thresholds it into
        // black and white for QRCodeReader. If no code is found, decode throws and the test fails
        // through its throws clause.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
    }

    @Test
    public void aPageAskedForWhileTheScreenIsStoppedOpensOnReturn() {
        logIn("1", "1");
        ActivityController<AppointmentActivity> appointments = Robolectric.buildActivity(AppointmentActivity.class).setup();
        // The activity is paused and stopped before the fragment is asked for, so the request
        // lands while the screen is not in the foreground.
        appointments.pause().stop();
        appointments.get().viewFragment(new Fragment(), "Page");
        appointments.restart().resume();
        // Idling after restart and resume runs any fragment transaction that was posted on the way
        // back, before the tag is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(appointments.get().getSupportFragmentManager().findFragmentByTag("Page"));
    }

    @Test
    public void cancellingNeedsAReason() {
        logIn("1", "1");
        AppointmentActivity appointments = Robolectric.buildActivity(AppointmentActivity.class).setup().get();
        until(() -> shows(appointments, "HAIRCUT & BLOW DRY"));
        tapRow(appointments, "HAIRCUT & BLOW DRY");
        // Index 1 of the row's options asks for a cancellation reason in an input dialog.
        pick(opened(), 1);
        MaterialDialog reason = opened();
        // With the input left empty, the positive button sets an error on the field instead of
        // sending the request.
        tap(reason.getActionButton(DialogAction.POSITIVE));
        assertEquals("required", ((EditText) reason.findViewById(R.id.input)).getError().toString());
        assertTrue(reason.isShowing());

        ((EditText) reason.findViewById(R.id.input)).setText("Running late");
        tap(reason.getActionButton(DialogAction.POSITIVE));
        // Once a reason is given, the request goes out and the row's status changes; the toast
        // confirms it was sent.
        until(() -> shows(appointments, "PENDING FOR CANCELLATION"));
        assertEquals("Cancellation request sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reviewFromTheStartPromptAndFromACompletedAppointment() {
        logIn("1", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity raises its review prompt after start-up work, so the wait ends only when an
        // AlertDialog exists.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hair Colouring", shadowOf(prompt).getMessage().toString());
        // The prompt's positive button starts CreateReview with the same names that the
        // appointment row passes.
        tap(prompt.getButton(DialogInterface.BUTTON_POSITIVE));
        CreateReview fromPrompt = next(main, CreateReview.class);
        assertNames(fromPrompt);

        AppointmentActivity appointments = Robolectric.buildActivity(AppointmentActivity.class).setup().get();
        until(() -> shows(appointments, "Hair Colouring"));
        // The row's own review view is tapped rather than the row, which would open the option
        // list instead.
        tap(row(appointments, "Hair Colouring").findViewById(R.id.review));
        CreateReview review = next(appointments, CreateReview.class);
        assertNames(review);
        ((RatingBar) review.findViewById(R.id.ratingBar)).setCount(4);
        ((EditText) review.findViewById(R.id.etComment)).setText("Υπέροχο χρώμα");
        tap(review.findViewById(R.id.save));
        until(() -> "Thank you for your review".equals(ShadowToast.getTextOfLatestToast()));
        // Saving starts a fresh AppointmentActivity, and that instance's row must now label the
        // review view as reviewed.
        AppointmentActivity after = next(review, AppointmentActivity.class);
        until(() -> shows(after, "Hair Colouring"));
        assertEquals("REVIEWED", ((TextView) row(after, "Hair Colouring").findViewById(R.id.review)).getText().toString());

        // The merchant page is built from BrowsingTest.page, and its review tab must list the
        // comment just saved, in its original script.
        ServiceView shop = Robolectric.buildActivity(ServiceView.class, BrowsingTest.page(ServiceView.class, "2", "Glam Studio", "4.5")).setup().get();
        tap(shop.findViewById(R.id.layReview));
        until(() -> shows(shop, "Υπέροχο χρώμα")); // the comment as written
    }

    /** Each name under its own label. */
    private static void assertNames(CreateReview review) {
        // The merchant and service names must each land under their own label, whichever way the
        // screen was reached.
        assertEquals("Glam Studio", ((TextView) review.findViewById(R.id.tvMerchant)).getText().toString());
        assertEquals("Hair Colouring", ((TextView) review.findViewById(R.id.tvService)).getText().toString());
    }

    @Test
    public void reviewNeedsACommentAndARating() {
        logIn("1", "1");
        // The screen is built straight from an intent carrying the four extras, without going
        // through the lists.
        Intent intent = new Intent(app(), CreateReview.class).putExtra("id", "404").putExtra("serviceid", "102")
                .putExtra("merchant", "Glam Studio").putExtra("service", "Hair Colouring");
        CreateReview review = Robolectric.buildActivity(CreateReview.class, intent).setup().get();
        // With both fields empty, the comment is checked first and its error goes on the EditText.
        tap(review.findViewById(R.id.save));
        assertEquals("Please enter some comment about this service", ((EditText) review.findViewById(R.id.etComment)).getError().toString());

        ((EditText) review.findViewById(R.id.etComment)).setText("Lovely colour");
        tap(review.findViewById(R.id.save));
        // With a comment but no rating, the rating check fails and shows a toast instead.
        assertEquals("Please rate our service!", ShadowToast.getTextOfLatestToast());
        // No dialog was ever shown, so validation stopped the save before any request was sent.
        assertNull(ShadowDialog.getLatestDialog()); // no request in progress
    }

    @Test
    public void creditBalanceThenStatementByDate() {
        MainActivity main = accountTab();
        tap(main.findViewById(R.id.tvCrd));
        CreditActivity credit = next(main, CreditActivity.class);
        // The balance is written with a space after RM, unlike the statement lines.
        until(() -> shows(credit, "RM 50.00"));
        tap(credit.findViewById(R.id.btn_statements));
        MemberStatements statement = next(credit, MemberStatements.class);
        // The expected dates are built from today, so the statement's entries are placed relative
        // to the day the test runs.
        DateTimeFormatter day = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        // The wait covers the newest entry, dated yesterday, along with its description.
        until(() -> shows(statement, LocalDate.now().minusDays(1).format(day)) && shows(statement, "Payment for order 502"));
        assertTrue(shows(statement, LocalDate.now().minusDays(20).format(day)) && shows(statement, "Credit top up"));
        // A debit shows its minus sign after the currency prefix.
        assertTrue(shows(statement, "RM-25.00") && shows(statement, "Order 502"));
    }

    @Test
    public void notificationsFromTheServer() {
        MainActivity main = accountTab();
        tap(main.findViewById(R.id.tvNoti));
        NotificationActivity notifications = next(main, NotificationActivity.class);
        until(() -> shows(notifications, "APPOINTMENT REMINDER") && shows(notifications, "Your order 505 has been delivered."));
        // Waiting until no progress bar is left proves that every row's image finished loading.
        until(() -> !spinning(notifications.getWindow().getDecorView())); // each row's image loaded
        assertFalse(shows(notifications, "NEW ORDER")); // the merchant's
    }
}
