/*
 * Exercises a merchant's destructive actions on upcoming appointments, reusing the row, dialog and
 * timing helpers of MerchantOrdersTest. Rejecting and cancelling start from AppointmentActivity
 * after logging in and letting the lists' delayed first load run. Each test waits for the server's
 * toast, then for the appointment to leave the upcoming list and appear in the previous list with
 * its new status. Cancelling needs a typed reason first, and a merchant whom the server refuses
 * gets a message dialog that leaves the row in place.
 */
package com.solsalio;

import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solsalio.activity.AppointmentActivity;
import com.solsalio.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.solsalio.MerchantOrdersTest.dialog;
import static com.solsalio.MerchantOrdersTest.later;
import static com.solsalio.MerchantOrdersTest.openAction;
import static com.solsalio.MerchantOrdersTest.ordersTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** A merchant rejects or cancels an upcoming appointment (a fresh server: these use up appointments). */
@Config(qualifiers = "h1600dp") // tall enough that every row of the lists is laid out
public class MerchantCancelTest extends ServerTest {

    @Test
    public void rejectMovesTheAppointmentToPrevious() {
        AppointmentActivity activity = appointments();
        openAction(activity, "BRIDAL MAKEUP", "Reject Appointment");
        // The positive button confirms the reject item that openAction chose.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> "Appointment rejected".equals(ShadowToast.getTextOfLatestToast()));
        // Upcoming rows show the service name in capitals and previous rows show it as typed, so
        // one appointment is matched by two strings.
        waitFor(() -> !shows(activity, "BRIDAL MAKEUP") && previous(activity, "Bridal Makeup", "REJECTED"));
    }

    @Test
    public void cancelNeedsAReason() {
        AppointmentActivity activity = appointments();
        openAction(activity, "HAIRCUT & BLOW DRY", "Cancel Appointment");
        MaterialDialog reason = dialog();
        EditText input = reason.getCustomView().findViewById(R.id.input);
        reason.getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming with an empty reason sets this error on the field, and the dialog stays open.
        assertEquals("required", input.getError().toString());
        assertTrue(reason.isShowing());

        input.setText("Stylist is unwell");
        // With text in the field, the same button goes ahead with the cancellation.
        reason.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> "Appointment cancelled".equals(ShadowToast.getTextOfLatestToast()));
        // The previous list spells the status CANCELED with one L.
        waitFor(() -> !shows(activity, "HAIRCUT & BLOW DRY") && previous(activity, "Haircut & Blow Dry", "CANCELED"));
    }

    @Test
    public void rejectIsRefusedWhereTheServerSaysSo() {
        // For this merchant the server refuses the reject, as the dialog text checked next shows.
        MainActivity activity = ordersTab("3");
        openAction(activity, "EYELASH EXTENSION", "Reject Appointment");
        MaterialDialog refusal = dialog();
        assertEquals("Sorry you are not allowed to reject upcoming appointment", refusal.getContentView().getText().toString());
        refusal.getActionButton(DialogAction.POSITIVE).performClick();
        // After the tap has been handled, the refusal dialog is still the latest one and the row
        // is still listed, so nothing was rejected.
        settle();
        assertSame(refusal, dialog());
        assertTrue(shows(activity, "EYELASH EXTENSION"));
    }

    /**
     * Logs in as the merchant and runs the lists' delayed first load, so rows can be searched for
     * right away.
     */
    private static AppointmentActivity appointments() {
        logIn("2", "2");
        AppointmentActivity activity = Robolectric.buildActivity(AppointmentActivity.class).setup().get();
        later();
        return activity;
    }

    /** Whether the previous list's first row for the service (shown as typed there) has this status. */
    private static boolean previous(AppointmentActivity activity, String service, String status) {
        // Searching only under fragp keeps the match to the previous list.
        View row = row(activity.findViewById(R.id.fragp), service);
        // row gives null until the list holds the service, so the waitFor conditions above keep
        // polling instead of failing.
        return row != null && find(row, status) != null;
    }
}
