/*
 * Tests a merchant's work on appointments against the test server and holds the helpers that
 * MerchantCancelTest also uses. Most tests start with ordersTab, which logs in with a merchant id
 * and runs the delayed first load. They then reach an action through openAction. tapRow polls for
 * a list row, clicks it and idles so the dialog it opens is ready, and choose taps an item in the
 * latest dialog the same way. Scanning types a code into the scanner screen, rescheduling walks
 * SelectTime's date dialog and then its time dialog, and pull fires a list's refresh by hand.
 */
package com.solsalio;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solsalio.activity.AppointmentActivity;
import com.solsalio.activity.MainActivity;
import com.solsalio.activity.SelectTime;
import com.solsalio.activity.SimpleScannerActivity;


import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Merchant jobs on appointments: the Orders tab, scanning, rescheduling and the appointments screen. */
@Config(qualifiers = "h1600dp") // tall enough that every row of the lists is laid out
public class MerchantOrdersTest extends ServerTest {

    @Test
    public void ordersTabShowsPaymentStatusAndRefreshes() {
        MainActivity activity = ordersTab("5");
        // The payment labels are waited for because the rows fill in only after the first load.
        waitFor(() -> shows(activity, "PAID") && shows(activity, "UNPAID"));
        assertTrue(shows(activity, "ORDER 509") && shows(activity, "booked by SITI RAHMAN"));

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeCurrentM);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The current adapter is kept so the wait below can tell when the refresh has set a new
        // one.
        RecyclerView.Adapter before = list.getAdapter();
        pull(swipe);
        // The refresh is over once a new adapter is in place and the spinner is off; the extra
        // order then appears.
        waitFor(() -> list.getAdapter() != before && !swipe.isRefreshing());
        assertTrue(shows(activity, "ORDER 510") && shows(activity, "UNPAID"));
    }

    @Test
    public void customerDetailsCallAndEmail() {
        MainActivity activity = ordersTab("2");
        openAction(activity, "HAIRCUT & BLOW DRY", "View Customer Details");
        MaterialDialog details = dialog();
        // The dialog text joins the customer's fields in a fixed order, with a blank line between
        // each.
        assertEquals("Name : Nur Aisyah\n\nMobile : 0123456789\n\nEmail : customer@example.com\n\n"
                + "Address : 12 Jalan Bukit Bintang\n\n55100 Kuala Lumpur , Kuala Lumpur.", details.getContentView().getText().toString());
        // The positive button starts a dial intent for the mobile number shown.
        details.getActionButton(DialogAction.POSITIVE).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction()); // ACTION_CALL needs a CALL_PHONE grant the app never asks for
        assertEquals("tel:0123456789", call.getDataString());

        // The dialog is opened again because the first button tap closed it.
        openAction(activity, "HAIRCUT & BLOW DRY", "View Customer Details");
        // The negative button starts a mail intent, and the part of its data after the scheme is
        // the address.
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("customer@example.com", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void scanCompletesTheAppointment() {
        MainActivity activity = ordersTab("2");
        // This item opens the scanner screen, which next picks up as the started activity.
        openAction(activity, "BRIDAL MAKEUP", "Scan QR Code");
        SimpleScannerActivity scanner = next(activity, SimpleScannerActivity.class);
        scan(scanner, "SOL406");
        waitFor(() -> "Appointment completed".equals(ShadowToast.getTextOfLatestToast()));
        // An accepted code closes the scanner.
        assertTrue(scanner.isFinishing());
        // The scanned appointment leaves the upcoming list while the other one stays.
        waitFor(() -> shows(activity, "HAIRCUT & BLOW DRY") && !shows(activity, "BRIDAL MAKEUP"));

        AppointmentActivity appointments = Robolectric.buildActivity(AppointmentActivity.class).setup().get();
        later();
        waitFor(() -> row(appointments.getWindow().getDecorView(), "Bridal Makeup") != null);
        // The completed appointment now sits in the previous list with its new status.
        assertNotNull(find(row(appointments.getWindow().getDecorView(), "Bridal Makeup"), "COMPLETED"));
    }

    @Test
    public void wrongCodeShowsTheServersMessage() {
        logIn("2", "2");
        SimpleScannerActivity scanner = Robolectric.buildActivity(SimpleScannerActivity.class).setup().get();
        scan(scanner, "SOL999");
        waitFor(() -> "Unknown code".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code leaves the scanner open for another try.
        assertFalse(scanner.isFinishing());
        // The count is kept because the second toast repeats the same text, so only a higher count
        // shows that it is new.
        int toasts = ShadowToast.shownToastCount();
        scan(scanner, "SOL998"); // the scanner goes on after a refused code
        waitFor(() -> ShadowToast.shownToastCount() > toasts && "Unknown code".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void rescheduleSavesTheNewTime() {
        MainActivity activity = ordersTab("2");
        openAction(activity, "HAIRCUT & BLOW DRY", "Reschedule");
        SelectTime select = next(activity, SelectTime.class);
        TextView shown = select.findViewById(R.id.tvDate);
        // The screen starts out showing the appointment's current time.
        assertTrue(shown.getText().toString().endsWith(" 11:00 am"));
        // The date dialog has items only once the dates are fetched; this waits for the logged
        // response, which starts as an array of strings.
        waitFor(() -> ShadowLog.getLogsForTag("ServiceListOK:").stream().anyMatch(log -> log.msg.startsWith("[\""))); // the dates
        select.findViewById(R.id.layDate).performClick();
        // The first offered date is picked, and its text is used later to build the expected
        // listing.
        String date = dialog().getItems().get(0).toString();
        choose(date);
        // Choosing a date opens a new list of times; the wait ends when the latest dialog no
        // longer lists that date, which means the times dialog has replaced it.
        waitFor(() -> dialog().getItems() != null && !dialog().getItems().contains(date));
        String time = dialog().getItems().get(0).toString();
        choose(time);
        // The two choices are joined by a space in the date field.
        assertEquals(date + " " + time, shown.getText().toString());

        select.findViewById(R.id.submit).performClick();
        waitFor(() -> "Appointment rescheduled".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(select.isFinishing());
        // LocalDate.parse reads only ISO year-month-day text, so the picked date must be in that
        // form.
        LocalDate day = LocalDate.parse(date);
        // The list shows day and month padded to two digits, then the year, then "at" and the
        // time; for example, day 5 of month 3 starts as 05/03.
        String listed = String.format("%02d/%02d/%d at %s", day.getDayOfMonth(), day.getMonthValue(), day.getYear(), time);
        waitFor(() -> shows(activity, listed));
    }

    /** A tap on the date before the dates have arrived says so; once they are in, it lists them. */
    @Test
    public void rescheduleDateTappedBeforeTheDatesArrive() {
        logIn("2", "2");
        // The intent carries the current date and the ids that SelectTime reads.
        Intent intent = new Intent(app(), SelectTime.class).putExtra("date", "25/12/2030 11:00 AM").putExtra("id", "401").putExtra("serviceId", "101");
        // Only create is run, so the tap below comes before the dates have arrived.
        ActivityController<SelectTime> screen = Robolectric.buildActivity(SelectTime.class, intent).create();
        SelectTime select = screen.get();
        select.findViewById(R.id.layDate).performClick();
        // With no dates yet, the tap shows a toast instead of a dialog.
        assertEquals("No Booking Date Available", ShadowToast.getTextOfLatestToast());
        screen.start().resume().visible(); // shown, ButterKnife lets taps through again
        waitFor(() -> ShadowLog.getLogsForTag("ServiceListOK:").stream().anyMatch(log -> log.msg.startsWith("[\""))); // the dates
        select.findViewById(R.id.layDate).performClick();
        // Once the dates are in, the same tap opens a dialog that lists them.
        assertFalse(dialog().getItems().isEmpty());
    }

    @Test
    public void appointmentsScreenListsUpcomingAndPrevious() {
        logIn("2", "2");
        AppointmentActivity activity = Robolectric.buildActivity(AppointmentActivity.class).setup().get();
        later();
        // The upcoming list is matched by the capitalised name and the previous list by the name
        // as typed.
        waitFor(() -> shows(activity, "HAIRCUT & BLOW DRY") && row(activity.getWindow().getDecorView(), "Hair Colouring") != null);
        View previous = row(activity.getWindow().getDecorView(), "Hair Colouring");
        assertNotNull(find(previous, "NUR AISYAH"));
        assertNotNull(find(previous, "COMPLETED"));
        assertTrue(shows(activity, "booked by NUR AISYAH"));
    }

    // ---------------------------------------------------------------- helpers shared with the other Merchant tests

    static MainActivity ordersTab(String merchant) {
        // Only the merchant id varies, and it picks which appointments the tab lists.
        logIn(merchant, "2");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        later();
        return activity;
    }

    /** Runs what the lists post 200-300 ms after their view is built (their first load). */
    static void later() {
        // Idles the main looper for 300 ms of virtual time, the upper end of the lists' delay, so
        // every posted first load has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Taps the list row showing rowText, then the item of the dialog that opens. */
    static void openAction(Activity activity, String rowText, String item) {
        tapRow(activity.getWindow().getDecorView(), rowText);
        choose(item);
    }

    static void tapRow(View root, String text) {
        // The row may appear only after a load, so it is polled for before the click.
        waitFor(() -> row(root, text) != null);
        row(root, text).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // a dialog it opens runs its show listener
    }


    static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps an item of the latest dialog's list. */
    static void choose(String item) {
        // The dialog's own window is searched, because its items are not in the activity's view
        // tree.
        View root = dialog().getWindow().getDecorView();
        tapRow(root, item);
    }


    /** Types the code into the scanner stand-in and taps its button. */
    private static void scan(SimpleScannerActivity scanner, String code) {
        View root = scanner.getWindow().getDecorView();
        // first finds the first EditText in the screen, and find finds the view showing Scan.
        first(root, EditText.class).setText(code);
        find(root, "Scan").performClick();
    }

    private static <T extends View> T first(View view, Class<T> type) {
        // Depth-first: the view itself, then each child's subtree in order; the first match wins,
        // and null comes back if none matches.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Pulls the list down. Under Robolectric the spinner's animation never ends, and its end is
     * what calls the refresh listener, so the listener is called here as that end would.
     */
    private static void pull(SwipeRefreshLayout swipe) {
        // Refreshing is turned on first, so the spinner is on as a real pull would leave it and
        // the test can later wait for it to go off.
        swipe.setRefreshing(true);
        try {
            // mListener is the private field that holds the listener set on the layout, reached
            // here by reflection.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test as an assertion instead of escaping as a checked
            // exception.
            throw new AssertionError(e);
        }
    }
}
