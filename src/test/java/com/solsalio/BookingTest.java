/*
 * Drives a logged-in customer through checkout and payment, then confirms the resulting order in
 * AppointmentActivity or ReceiptView. Services go from ServiceView through CartService and
 * OrderReview; products go from ProductView through CartProduct and a confirmation dialog. pay
 * waits until the activity asks MOLPayActivity for a result, builds that activity from the same
 * intent and feeds its result back to the asker. Each paying test then expects the "Payment not
 * completed" toast, a started MainActivity, and the order in the appointment list. The static
 * helpers below are shared with AppointmentsTest: until, tap, frame and opened move the main
 * looper on and locate dialogs, while pick, tapRow and layOut find and click views.
 */
package com.solsalio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.molpay.molpayxdk.MOLPayActivity;
import com.solsalio.activity.AppointmentActivity;
import com.solsalio.activity.CartProduct;
import com.solsalio.activity.CartService;
import com.solsalio.activity.MainActivity;
import com.solsalio.activity.OrderReview;
import com.solsalio.activity.ProductView;
import com.solsalio.activity.ReceiptView;
import com.solsalio.activity.ServiceView;
import com.solsalio.adapter.ProductAdapter;
import com.solsalio.model.ServiceModel;


import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A customer books services and buys products, and pays through MOLPay's stand-in. */
@Config(qualifiers = "w360dp-h1200dp") // tall enough for the pages under the shop's header
public class BookingTest extends ServerTest {

    @Test
    public void bookTwoServicesWithDatesAndRemarks() {
        logIn("1", "1");
        // listing builds the intent a listing row would send, and open aims it at ServiceView and
        // lets its delayed loads run.
        ServiceView shop = open(ServiceView.class, listing("2", "Glam Studio", "Service"));
        until(() -> shows(shop, "Hair Colouring"));
        tapRow(shop, "Hair Colouring");
        // Selecting the service once books one unit at RM120.00; the plus button makes it two, 2 ×
        // 120.00 = RM240.00.
        assertTrue(shows(shop, "BOOK - RM120.00"));
        // The quantity controls show only after the row is redrawn as selected, so the test waits
        // for them before tapping plus.
        until(() -> row(shop, "Hair Colouring").findViewById(R.id.lay_quantity).isShown());
        tap(row(shop, "Hair Colouring").findViewById(R.id.plusButton));
        assertTrue(shows(shop, "BOOK - RM240.00"));

        tap(shop.findViewById(R.id.order));
        CartService cart = next(shop, CartService.class);
        settle(); // the bookable dates arrive
        // Two units give two "Select Date & Time" rows. Each pass picks date index `row` (0, then
        // 1) and the first free time, and frame() lets the list redraw before the next lookup.
        for (int row = 0; row < 2; row++) {
            tapRow(cart, "Select Date & Time");
            pick(opened(), row); // a date, then its first free time
            pick(opened(), 0);
            frame();
        }
        tap(cart.findViewById(R.id.tvRemark));
        MaterialDialog remark = opened();
        ((TextView) remark.findViewById(R.id.input)).setText("Ash brown please");
        tap(remark.getActionButton(DialogAction.POSITIVE));

        tap(cart.findViewById(R.id.checkout));
        OrderReview review = next(cart, OrderReview.class);
        // The review screen repeats the cart's total: 2 × RM120.00.
        assertTrue(shows(review, "Total: RM240.00"));
        tap(review.findViewById(R.id.checkout));
        pay(review);
        until(() -> "Payment not completed".equals(ShadowToast.getTextOfLatestToast()));
        // After the unfinished payment, the screen that placed the order starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(review).getNextStartedActivity().getComponent().getClassName());

        AppointmentActivity appointments = Robolectric.buildActivity(AppointmentActivity.class).setup().get();
        // The booking and its remark appear in the appointment list even though payment was not
        // completed, so the order was stored before paying.
        until(() -> shows(appointments, "HAIR COLOURING") && shows(appointments, "Ash brown please"));
    }

    @Test
    public void checkoutNeedsEveryDateAndTime() {
        logIn("1", "1");
        ServiceView shop = open(ServiceView.class, listing("2", "Glam Studio", "Service"));
        until(() -> shows(shop, "Bridal Makeup"));
        tapRow(shop, "Bridal Makeup");
        tap(shop.findViewById(R.id.order));
        CartService cart = next(shop, CartService.class);
        // Checkout is tapped with the date row still unset, so it stops at a toast and starts
        // nothing.
        tap(cart.findViewById(R.id.checkout));
        assertEquals("Please make sure all date & time is selected.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cart).getNextStartedActivity());
    }

    @Test
    public void buyProductsDeliveredToTheProfileAddress() {
        logIn("1", "1");
        ProductView shop = open(ProductView.class, listing("5", "Beauty Box Store", "Product"));
        until(() -> shows(shop, "Argan Hair Oil"));
        tapRow(shop, "Argan Hair Oil");
        until(() -> row(shop, "Argan Hair Oil").findViewById(R.id.plusButton).isShown());
        tap(row(shop, "Argan Hair Oil").findViewById(R.id.plusButton));
        tapRow(shop, "Nail Polish Set");
        // One oil costs RM45.00, as the recycling test's total shows, so two oils and the polish
        // set come to 90.00 + 28.90 = RM118.90.
        assertTrue(shows(shop, "Order RM118.90"));

        tap(shop.findViewById(R.id.order));
        CartProduct cart = next(shop, CartProduct.class);
        // The address is the profile's lines joined by newlines, followed by a hint that it can
        // only be changed in the profile.
        String address = "12 Jalan Bukit Bintang\n55100, Kuala Lumpur\nKuala Lumpur\n(Please update your profile to change delivery address)";
        until(() -> shows(cart, "Nail Polish Set") && shows(cart, address));
        // Three cart rows for two oils and one polish set: each unit gets its own row and its own
        // remark field.
        assertEquals(3, ((RecyclerView) cart.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        ((TextView) row(cart, "Argan Hair Oil").findViewById(R.id.etRemark)).setText("Gift wrap please");
        ((TextView) row(cart, "Nail Polish Set").findViewById(R.id.etRemark)).setText("Pastel shades");

        tap(cart.findViewById(R.id.checkout));
        // Checkout raises a confirmation MaterialDialog; only its positive button places the
        // order.
        tap(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        pay(cart);
        until(() -> "Payment not completed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MainActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());

        AppointmentActivity appointments = Robolectric.buildActivity(AppointmentActivity.class).setup().get();
        // The order's remarks are joined with ", " into one text on its appointment row.
        until(() -> shows(appointments, "Gift wrap please, Pastel shades"));
        tapRow(appointments, "Gift wrap please, Pastel shades");
        pick(opened(), 2);
        ReceiptView receipt = next(appointments, ReceiptView.class);
        // The receipt reports the unfinished payment as a payment problem.
        until(() -> shows(receipt, "PAYMENT PROBLEM") && shows(receipt, "Pastel shades"));
        RecyclerView lines = receipt.findViewById(R.id.recycler_view);
        // The receipt's list is laid out off-screen so that all three line rows exist as children.
        layOut(lines);
        double sum = 0;
        // substring(2) drops the "RM" prefix, so "RM45.00" parses as 45.0.
        for (int i = 0; i < lines.getChildCount(); i++) sum += Double.parseDouble(((TextView) lines.getChildAt(i).findViewById(R.id.tvPrice)).getText().toString().substring(2));
        assertEquals(3, lines.getChildCount());
        // The 0.001 delta absorbs the rounding of summing decimal prices as doubles.
        assertEquals(118.90, sum, 0.001);
        assertTrue(shows(receipt, "RM118.90") && shows(receipt, "Gift wrap please"));
    }

    @Test
    public void productRowsKeepTheirSelectionWhenRecycledAndMinusToZeroEndsTheOrder() {
        logIn("1", "1");
        ProductView shop = open(ProductView.class, listing("5", "Beauty Box Store", "Product"));
        until(() -> shows(shop, "Rose Facial Toner"));
        tapRow(shop, "Rose Facial Toner");
        until(() -> row(shop, "Rose Facial Toner").findViewById(R.id.minusButton).isShown());
        // Minus at quantity one deselects the product; with nothing selected, the order button
        // hides.
        tap(row(shop, "Rose Facial Toner").findViewById(R.id.minusButton));
        assertFalse(shop.findViewById(R.id.order).isShown()); // no order left

        tapRow(shop, "Argan Hair Oil");
        until(() -> row(shop, "Argan Hair Oil").findViewById(R.id.plusButton).isShown());
        // A row's parent is the RecyclerView, so the adapter and holder come from the list itself.
        RecyclerView list = (RecyclerView) row(shop, "Argan Hair Oil").getParent();
        ProductAdapter.ViewHolder holder = (ProductAdapter.ViewHolder) list.getChildViewHolder(row(shop, "Argan Hair Oil"));
        // scrolling hands the selected row's holder to the unselected toner
        ((ProductAdapter) list.getAdapter()).onBindViewHolder(holder, list.getChildAdapterPosition(row(shop, "Rose Facial Toner")));
        // The rebound holder must be reset to white, and not keep the selected row's background.
        assertEquals(Color.WHITE, ((ColorDrawable) holder.layBg.getBackground()).getColor());
        // Rebinding changes only the view, so the total is still one oil at RM45.00.
        assertTrue(shows(shop, "Order RM45.00"));
    }

    @Test
    public void cartOpenedOfflineLoadsAtCheckoutKeepsAGreekRemarkAndIsReleasedOnBack() {
        logIn("1", "1");
        ProductView shop = open(ProductView.class, listing("5", "Beauty Box Store", "Product"));
        until(() -> shows(shop, "Argan Hair Oil"));
        tapRow(shop, "Argan Hair Oil");
        // The connection is switched off before the order button, so the cart opens without its
        // data.
        online(false);
        tap(shop.findViewById(R.id.order));
        // The cart is built from the intent ProductView started, keeping the controller so its
        // lifecycle can be driven at the end.
        ActivityController<CartProduct> cart = Robolectric.buildActivity(CartProduct.class, shadowOf(shop).getNextStartedActivity()).setup();
        // The first checkout tap tries to load the cart and, offline, only shows the connection
        // toast.
        tap(cart.get().findViewById(R.id.checkout));
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());

        online(true);
        // Back online, this tap loads the cart rows; the tap after it goes on to checkout.
        tap(cart.get().findViewById(R.id.checkout));
        until(() -> shows(cart.get(), "Argan Hair Oil"));
        ((TextView) row(cart.get(), "Argan Hair Oil").findViewById(R.id.etRemark)).setText("Συσκευασία δώρου");
        tap(cart.get().findViewById(R.id.checkout));
        tap(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        pay(cart.get());
        until(() -> "Payment not completed".equals(ShadowToast.getTextOfLatestToast()));
        AppointmentActivity appointments = Robolectric.buildActivity(AppointmentActivity.class).setup().get();
        until(() -> shows(appointments, "Συσκευασία δώρου"));

        // Back and then the full pause, stop and destroy sequence must leave the cart unregistered
        // from the default EventBus.
        cart.get().onBackPressed();
        cart.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(cart.get()));
    }

    // ---------------------------------------------------------------- helpers

    /** waitFor, with the clock running so that views are laid out and delayed posts run. */
    static void until(Callable<Boolean> condition) {
        // Each poll first advances the main looper 20 ms, then tests the condition; waitFor
        // decides how long to keep polling.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.call();
        });
    }

    /** What a listing row hands to ServiceView / ProductView. */
    static Intent listing(String id, String name, String type) {
        // The model is serialised to JSON for "obj", and its id, name and type are also passed as
        // plain extras; the type names the kind of listing.
        ServiceModel sm = new ServiceModel();
        sm.setID(id);
        sm.setName(name);
        sm.setRating("4.5");
        sm.setFav("0");
        sm.setType(type);
        // A relative image path, unlike page() in BrowsingTest, which prefixes the server URL.
        sm.setImage(Arrays.asList("img/f06292.png"));
        return new Intent().putExtra("obj", new Gson().toJson(sm)).putExtra("id", id).putExtra("title", name).putExtra("type", type);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass lets one intent from listing() target whichever activity type is asked for.
        T activity = Robolectric.buildActivity(type, intent.setClass(app(), type)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // its delayed loads
        return activity;
    }


    /** Answers the payment the activity started with what MOLPay's stand-in gives back. */
    static void pay(Activity from) {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] started = new Intent[1];
        until(() -> { // once the order is placed; the queue also holds the screens started before
            ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
            // Each poll pops one started-for-result intent, and only one aimed at MOLPayActivity
            // is kept.
            if (next != null && next.intent.getComponent().getClassName().equals(MOLPayActivity.class.getName())) started[0] = next.intent;
            return started[0] != null;
        });
        Intent request = started[0];
        // The payment activity is built from the very request intent, so it sees the extras the
        // caller put in.
        MOLPayActivity molpay = Robolectric.buildActivity(MOLPayActivity.class, request).setup().get();
        // receiveResult delivers the payment activity's result code and intent to the caller's
        // onActivityResult, as if it had returned.
        shadowOf(from).receiveResult(request, shadowOf(molpay).getResultCode(), shadowOf(molpay).getResultIntent());
    }

    /** Taps the view and lets the main looper run what the tap posted. */
    static void tap(View view) {
        view.performClick();
        // idle() runs only the tasks due now; delayed posts wait for until, frame or idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets a frame pass, so that changed views are laid out again. */
    static void frame() {
        // 50 ms of looper time, enough for a relayout pass to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The list or input dialog just opened (after any progress dialog before it). */
    static MaterialDialog opened() {
        // The wait passes only when the latest dialog is showing and has list items or an input
        // field, so a progress dialog shown before it is waited out.
        until(() -> ShadowDialog.getLatestDialog().isShowing()
                && (((MaterialDialog) ShadowDialog.getLatestDialog()).getItems() != null || ShadowDialog.getLatestDialog().findViewById(R.id.input) != null));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps item index of a list dialog. */
    static void pick(MaterialDialog dialog, int index) {
        RecyclerView list = dialog.getRecyclerView();
        // The dialog's list creates item views only once laid out, so it is measured off-screen
        // first.
        layOut(list);
        // findViewByPosition gives the view at that adapter index among the rows just laid out.
        tap(list.getLayoutManager().findViewByPosition(index));
    }

    /** Taps the nearest view with a click listener around the text. */
    static void tapRow(Activity activity, String text) {
        // The text usually sits on an inner TextView, so the loop climbs parents until it reaches
        // the clickable row.
        View view = find(activity.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        tap(view);
    }


    /** Measures and lays out the view off-screen, so that a list makes its rows. */
    static void layOut(View view) {
        // 1080 px exactly wide and up to 4000 px tall, so the list can lay out all of its rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
