/*
 * Robolectric tests drive the merchant's account screens against the local test server behind
 * ServerTest. Each test opens a screen, taps views and fills fields, then polls with waitFor until
 * a toast or a list row confirms the server round trip. Helpers from MerchantOrdersTest open the
 * orders tab, pick list items and read dialogs. The local helpers find a dialog by its text, type
 * into fields, count a RecyclerView's scroll listeners and build a PNG. Several tests switch
 * online() off to check that a screen opened without a connection recovers once it is back.
 */
package com.solsalio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solsalio.activity.AddService;
import com.solsalio.activity.EditService;
import com.solsalio.activity.ImageActivity;
import com.solsalio.activity.MainActivity;
import com.solsalio.activity.MyReviewActivity;
import com.solsalio.activity.NotificationActivity;
import com.solsalio.activity.ServiceActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.solsalio.MerchantOrdersTest.choose;
import static com.solsalio.MerchantOrdersTest.dialog;
import static com.solsalio.MerchantOrdersTest.ordersTab;
import static com.solsalio.MerchantOrdersTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The merchant's own services, images, reviews and notifications, opened from the Account tab. */
@Config(qualifiers = "h1600dp") // tall enough that every row of the lists is laid out
public class MerchantShopTest extends ServerTest {

    /**
     * Runs one service through its whole life (add, rename, delete) and checks after each step
     * that the list on the services screen follows.
     */
    @Test
    public void myServicesFollowAddEditAndDelete() {
        MainActivity main = ordersTab("2");
        main.findViewById(R.id.tvSer).performClick();
        // next() yields the screen the tap started, so each later step acts on the live
        // ServiceActivity that was opened here.
        ServiceActivity services = next(main, ServiceActivity.class);
        waitFor(() -> shows(services, "Hair Colouring"));

        services.findViewById(R.id.fab).performClick();
        AddService add = next(services, AddService.class);
        waitFor(() -> !dialog().isShowing()); // the categories have arrived
        add.findViewById(R.id.etCategory).performClick();
        choose("Nails");
        type(add, R.id.etServiceName, "Gel Manicure");
        type(add, R.id.etServiceDesc, "Gel polish, two coats.");
        type(add, R.id.etPrice, "60");
        // The save button carries the id signup on both the add and the edit screen.
        add.findViewById(R.id.signup).performClick();
        waitFor(() -> "Service added".equals(ShadowToast.getTextOfLatestToast()));
        // A successful add closes the form, so the services screen underneath must pick up the new
        // row by itself.
        assertTrue(add.isFinishing());
        waitFor(() -> shows(services, "Gel Manicure") && shows(services, "RM60.00"));

        tapRow(services.getWindow().getDecorView(), "Gel Manicure");
        choose("Edit");
        EditService edit = next(services, EditService.class);
        waitFor(() -> !dialog().isShowing());
        // The edit screen opens a reminder that must be accepted before the form can be used;
        // shown() finds it by its text among all shown dialogs, not by taking the latest one.
        shown("Reminder").getActionButton(DialogAction.POSITIVE).performClick(); // "Agree"
        // The new name keeps the old one as a prefix and adds Greek letters, so the check below
        // needs the row text to change as a whole.
        type(edit, R.id.etServiceName, "Gel Manicure Δέλτα");
        edit.findViewById(R.id.signup).performClick();
        waitFor(() -> "Service updated".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> shows(services, "Gel Manicure Δέλτα") && !shows(services, "Gel Manicure"));

        tapRow(services.getWindow().getDecorView(), "Gel Manicure Δέλτα");
        choose("Delete");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> "Service deleted".equals(ShadowToast.getTextOfLatestToast()));
        // With the added service gone, the list holds its three rows again.
        assertEquals(3, ((RecyclerView) services.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    /** Opened offline, the edit still saves once online: the service type comes with the categories. */
    @Test
    public void editServiceOpenedOfflineSavesOnceOnline() {
        logIn("2", "2");
        online(false);
        // These extras match what the services list passes when Edit is chosen, so the form opens
        // already filled.
        Intent intent = new Intent(app(), EditService.class).putExtra("id", "101").putExtra("name", "Haircut & Blow Dry")
                .putExtra("desc", "Wash, cut and blow dry.").putExtra("price", "45.00").putExtra("categoryname", "Hair").putExtra("categoryid", "1");
        EditService edit = Robolectric.buildActivity(EditService.class, intent).setup().get();
        // Opening the form offline gives only this toast; the categories it needs are not loaded.
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
        online(true);
        // Once online, the first tap on save only fetches the categories that were missed; the
        // second tap, after that dialog closes, does the update.
        edit.findViewById(R.id.signup).performClick();
        waitFor(() -> !dialog().isShowing()); // the categories have arrived
        edit.findViewById(R.id.signup).performClick();
        waitFor(() -> "Service updated".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void addServiceRefusesAnEmptyField() {
        logIn("2", "2");
        AddService add = Robolectric.buildActivity(AddService.class).setup().get();
        waitFor(() -> !dialog().isShowing());
        add.findViewById(R.id.signup).performClick();
        assertEquals("Please select service/product category", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes one tap per frame
        add.findViewById(R.id.etCategory).performClick();
        choose("Hair");
        type(add, R.id.etServiceDesc, "No name given");
        type(add, R.id.etPrice, "10");
        add.findViewById(R.id.signup).performClick();
        // setError() is synchronous, so the message can be read right after the tap without
        // waiting.
        assertEquals("This fill is required", ((EditText) add.findViewById(R.id.etServiceName)).getError().toString());
        settle();
        // After settle() lets any pending work finish, the form must still be open, because
        // nothing was sent.
        assertFalse(add.isFinishing());
    }

    @Test
    public void addServiceOpenedOfflineLoadsItsCategoriesOnceOnline() {
        // The connection is cut before logging in, so the form's first category fetch fails from
        // the start.
        online(false);
        logIn("3", "2");
        AddService add = Robolectric.buildActivity(AddService.class).setup().get();
        add.findViewById(R.id.etCategory).performClick();
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());

        online(true);
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes one tap per frame
        // This first tap online only starts the category fetch; the next tap opens the list to
        // choose from.
        add.findViewById(R.id.etCategory).performClick();
        waitFor(() -> !dialog().isShowing()); // the categories have arrived
        add.findViewById(R.id.etCategory).performClick();
        choose("Nails");
        type(add, R.id.etServiceName, "Μανικιούρ τζελ");
        type(add, R.id.etServiceDesc, "Two coats.");
        type(add, R.id.etPrice, "60");
        add.findViewById(R.id.signup).performClick();
        waitFor(() -> "Service added".equals(ShadowToast.getTextOfLatestToast()));
        // A fresh ServiceActivity loads from the server, so the Greek name shows that the text was
        // stored intact, not just kept on the screen.
        ServiceActivity services = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        waitFor(() -> shows(services, "Μανικιούρ τζελ"));
    }

    @Test
    public void myImagesFollowAddViewAndDelete() throws ReflectiveOperationException {
        MainActivity main = ordersTab("2");
        main.findViewById(R.id.tvImg).performClick();
        ImageActivity images = next(main, ImageActivity.class);
        RecyclerView list = images.findViewById(R.id.recycler_view);
        // The adapter is set only after the first load, hence the null check before counting the
        // two starting images.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        images.findViewById(R.id.fab).performClick();
        // The FAB starts a picker for a result; getNextStartedActivityForResult() holds its intent
        // and request code, which receiveResult needs below.
        ShadowActivity.IntentForResult pick = shadowOf(images).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/1");
        // The content resolver then returns these PNG bytes when the screen opens the picked URI.
        shadowOf(images.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png()));
        shadowOf(images).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        waitFor(() -> "Image uploaded".equals(ShadowToast.getTextOfLatestToast()));
        // Both counts are needed: the adapter may hold the new image before the RecyclerView has
        // laid out a third child to tap.
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);

        list.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment viewer = (DialogFragment) images.getSupportFragmentManager().findFragmentByTag("obj");
        assertTrue(viewer.getDialog().isShowing());
        // The viewer hosts a child fragment in R.id.frag whose "image" argument is the URL being
        // shown.
        String shown = viewer.getChildFragmentManager().findFragmentById(R.id.frag).getArguments().getString("image");
        assertTrue(shown, shown.matches("http://127\\.0\\.0\\.1:\\d+/upload/\\d+\\.jpg"));
        viewer.dismiss();

        // Each row has its own delete button; the first row's is tapped, which drops the count
        // from three back to two.
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        waitFor(() -> "Image deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(1, scrollListeners(list)); // the FAB's, once, after two loads and a delete
    }

    @Test
    public void myReviewsShowWhatCustomersWrote() {
        MainActivity main = ordersTab("2");
        main.findViewById(R.id.tvmRev).performClick();
        MyReviewActivity reviews = next(main, MyReviewActivity.class);
        waitFor(() -> shows(reviews, "Reviews (2)"));
        assertTrue(shows(reviews, "Nice cut, a short wait.") && shows(reviews, "Lovely makeup trial."));
        assertTrue(shows(reviews, "Siti Rahman"));
    }

    @Test
    public void merchantNotificationsAreListed() {
        MainActivity main = ordersTab("2");
        main.findViewById(R.id.tvNoti).performClick();
        NotificationActivity notifications = next(main, NotificationActivity.class);
        waitFor(() -> shows(notifications, "NEW ORDER"));
        assertTrue(shows(notifications, "Siti Rahman booked Bridal Makeup."));
    }

    /** The showing dialog with this text. */
    private static MaterialDialog shown(String text) {
        // Dialogs stay in getShownDialogs() after they close, so isShowing() narrows the match to
        // a live one; the cast assumes a MaterialDialog.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && find(d.getWindow().getDecorView(), text) != null) return (MaterialDialog) d;
        }
        // Failing here names the missing text, which is clearer than a null pointer further on.
        throw new AssertionError("no dialog shows " + text);
    }

    /**
     * setText() sets the field directly, with no keystrokes, which is enough for screens that read
     * the text on save.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static int scrollListeners(RecyclerView list) throws ReflectiveOperationException {
        // The listeners sit in a private RecyclerView field, so reflection reads the list size; a
        // renamed field makes this throw.
        Field listeners = RecyclerView.class.getDeclaredField("mScrollListeners");
        listeners.setAccessible(true);
        return ((List<?>) listeners.get(list)).size();
    }

    /** A small photo as the gallery would hand it over. */
    private static byte[] png() {
        // PNG is lossless, so the quality 100 has no effect; the 8 by 8 bitmap keeps the upload
        // small.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }
}
