/*
 * Drives the favourites flow against the test server through screens built with Robolectric. A
 * logged-in customer taps the fav menu item on a service page and on a product page, and waits for
 * the confirming toast each time. The customer then finds both merchants on the home screen's
 * favourites page and opens each one to check that its listings load. An entry is deleted from the
 * Favourites screen through its confirmation dialog, and a freshly built Favourites screen shows
 * that the server kept the removal. A guest tapping the same item gets a login prompt dialog
 * instead, on each page.
 */
package com.solsalio;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solsalio.activity.FavouritesActivity;
import com.solsalio.activity.MainActivity;
import com.solsalio.activity.ProductView;
import com.solsalio.activity.ServiceView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.solsalio.BrowsingTest.home;
import static com.solsalio.BrowsingTest.page;
import static com.solsalio.BrowsingTest.spinning;
import static com.solsalio.BrowsingTest.tick;
import static com.solsalio.BrowsingTest.waitShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourite merchants: marked on the merchant page, listed on the Favourites tab and screen. */
@Config(qualifiers = "w360dp-h800dp")
public class FavouritesTest extends ServerTest {

    @Test
    public void customerFavouritesAMerchantSeesItListedAndUnfavouritesIt() {
        logIn("1", "1");
        ServiceView page = Robolectric.buildActivity(ServiceView.class, page(ServiceView.class, "4", "Serene Spa", "4.5")).setup().get();
        // Runs pending work so the page's first load and its menu are in place before the tap.
        tick();
        shadowOf(page).clickMenuItem(R.id.fav);
        // The toast marks when the server has answered; the icon is checked only after another
        // tick lets the menu redraw.
        waitFor(() -> "Added to favourites".equals(ShadowToast.getTextOfLatestToast()));
        tick();
        Drawable icon = ((Toolbar) page.findViewById(R.id.toolbar)).getMenu().findItem(R.id.fav).getIcon();
        // getCreatedFromResId tells which drawable the icon was loaded from, so this checks that
        // the menu swapped to the filled favourites icon.
        assertEquals(R.drawable.icon_favourites_on, shadowOf(icon).getCreatedFromResId());

        // The second merchant is a product page, so the list below holds entries of both kinds.
        ProductView shop = Robolectric.buildActivity(ProductView.class, page(ProductView.class, "5", "Beauty Box Store", "0.0")).setup().get();
        tick();
        shadowOf(shop).clickMenuItem(R.id.fav);
        waitFor(() -> "Added to favourites".equals(ShadowToast.getTextOfLatestToast()));

        MainActivity main = home();
        // customerFav switches the home pager to the favourites page.
        main.findViewById(R.id.customerFav).performClick();
        waitShows(main, "SERENE SPA");
        waitShows(main, "BEAUTY BOX STORE");
        // Each row must open the matching screen type: the product merchant opens ProductView and
        // the service merchant opens ServiceView, each showing one of that merchant's listings.
        row(main, "BEAUTY BOX STORE").performClick();
        waitShows(next(main, ProductView.class), "Argan Hair Oil");
        row(main, "SERENE SPA").performClick();
        waitShows(next(main, ServiceView.class), "Balinese Massage");

        // The standalone Favourites screen loads its list from the server, so it also shows an
        // entry that this test did not add.
        FavouritesActivity favourites = Robolectric.buildActivity(FavouritesActivity.class).setup().get();
        waitShows(favourites, "SERENE SPA");
        assertTrue(shows(favourites, "NAIL BAR BY AINA"));
        View rows = (View) row(favourites, "SERENE SPA").getParent();
        waitFor(() -> !spinning(rows)); // each row's image loaded
        // layDelete only opens a confirmation dialog; the entry is removed once that dialog's
        // positive button is tapped.
        row(favourites, "SERENE SPA").findViewById(R.id.layDelete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> "Removed from favourites".equals(ShadowToast.getTextOfLatestToast()));
        tick();
        // After the toast and a tick, the row is gone from this screen without a reload.
        assertFalse(shows(favourites, "SERENE SPA"));

        // A new screen loads from the server again, so this checks that the removal was saved and
        // not only hidden on the old screen.
        FavouritesActivity again = Robolectric.buildActivity(FavouritesActivity.class).setup().get();
        // Waiting for the remaining entry first makes sure the list has loaded, so the absence
        // check cannot pass on an empty screen.
        waitShows(again, "NAIL BAR BY AINA");
        assertFalse(shows(again, "SERENE SPA"));
    }

    @Test
    public void guestIsAskedToLogInToFavourite() {
        // There is no logIn call here, so the pages open as a guest.
        ServiceView page = Robolectric.buildActivity(ServiceView.class, page(ServiceView.class, "4", "Serene Spa", "4.5")).setup().get();
        shadowOf(page).clickMenuItem(R.id.fav);
        MaterialDialog first = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please login/register to do so", first.getContentView().getText().toString());
        first.dismiss();

        ProductView shop = Robolectric.buildActivity(ProductView.class, page(ProductView.class, "5", "Beauty Box Store", "0.0")).setup().get();
        shadowOf(shop).clickMenuItem(R.id.fav);
        MaterialDialog second = (MaterialDialog) ShadowDialog.getLatestDialog();
        // assertNotSame checks that the product page opened its own prompt, and that the dismissed
        // one is not still the latest dialog.
        assertNotSame(first, second);
        assertEquals("Please login/register to do so", second.getContentView().getText().toString());
    }
}
