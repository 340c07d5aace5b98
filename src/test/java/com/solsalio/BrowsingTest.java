/*
 * Covers browsing as a guest or a customer: the home screen's tiles and banners, category lists
 * with favourites, explore search and sort, location filtering, bottom-bar search, and the
 * merchant and shop pages with their tabs. Most waits pair waitFor with tick(), which moves the
 * main looper on 100 ms per poll, so loads, posted delays and layout can run between checks.
 * page() builds the intent the merchant pages read, and tab() finds a tab fragment's view by
 * class. pull() triggers a refresh by calling the swipe layout's listener directly. Counts such as
 * 6 categories, 2 offers and 3 banners are what the server's data gives back, and the refresh test
 * uses them to show that rows are replaced rather than appended.
 */
package com.solsalio;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solsalio.activity.FavouritesActivity;
import com.solsalio.activity.Filter;
import com.solsalio.activity.FilterView;
import com.solsalio.activity.MainActivity;
import com.solsalio.activity.MerchantPage;
import com.solsalio.activity.ProductView;
import com.solsalio.activity.ProfileActivity;
import com.solsalio.activity.ServiceList;
import com.solsalio.activity.SearchActivity;
import com.solsalio.activity.ServiceView;
import com.solsalio.fragment.FragmentGallery;
import com.solsalio.fragment.FragmentService;
import com.solsalio.model.ServiceModel;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Browsing as a guest or a customer: home, categories, explore, filter, search and the merchant
 * and shop pages. The screen is a tall phone's, so the merchant pages' tabs get room for rows.
 */
@Config(qualifiers = "w360dp-h800dp")
public class BrowsingTest extends ServerTest {

    /** Lets 100 ms pass on the main looper: posted delays and layout frames run. */
    static boolean tick() {
        // Always returns true, so it can lead an && condition and advance the clock before the
        // check after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return true;
    }

    static void waitShows(Activity activity, String text) {
        // tick() runs first on every poll, so the text gets a chance to appear each time.
        waitFor(() -> tick() && shows(activity, text));
    }

    /** True while a row or tile under the view shows the progress bar of its image. */
    static boolean spinning(View view) {
        return showing(view, R.id.progressBar);
    }



    /** A pull on the swipe layout ends in its listener's onRefresh. */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // The private field mListener of SwipeRefreshLayout is read through reflection, so
        // onRefresh runs without a drag gesture or spinner animation.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Taps the Home tile that shows this text. */
    static void tapTile(Activity activity, String text) {
        ((View) find(activity.getWindow().getDecorView(), text).getParent()).performClick();
    }

    static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The intent the lists send a merchant page: the listing as JSON under "obj", its name as "title". */
    static Intent page(Class<? extends Activity> type, String id, String name, String rating) {
        // Only "obj" and "title" go in, unlike BookingTest.listing, which also passes id and type
        // extras.
        ServiceModel listing = new ServiceModel();
        listing.setID(id);
        listing.setName(name);
        listing.setRating(rating);
        listing.setFav("0");
        // The image URL is absolute, built from R.string.mainurl.
        listing.setImage(Collections.singletonList(app().getString(R.string.mainurl) + "img/ffffff.png"));
        return new Intent(app(), type).putExtra("obj", new Gson().toJson(listing)).putExtra("title", name);
    }

    /** The view of the page's tab fragment of this type. */
    static View tab(FragmentActivity activity, Class<? extends Fragment> type) {
        // The first fragment of the given class wins; if there is none, an AssertionError names
        // the missing class.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        throw new AssertionError(type.getSimpleName());
    }

    @Test
    public void homeShowsBannersCategoriesAndOffersOnceAfterRefresh() throws Exception {
        MainActivity home = home();
        LinearLayout categories = home.findViewById(R.id.serviceContainerL);
        LinearLayout offers = home.findViewById(R.id.offer);
        ViewPager banner = home.findViewById(R.id.banner);
        // The wait counts children, not text, because tiles are added as the data arrives.
        waitFor(() -> categories.getChildCount() == 6 && offers.getChildCount() == 2 && banner.getAdapter() != null);
        assertTrue(shows(home, "Hair") && shows(home, "Eyelash") && shows(home, "GLAM STUDIO") && shows(home, "NAIL BAR BY AINA"));
        assertEquals(3, banner.getAdapter().getCount());
        // The refresh starts only after every tile's image has loaded, so no earlier load lands
        // during it.
        waitFor(() -> tick() && !spinning(categories) && !spinning(offers)); // each tile's image loaded

        // The last tile views are kept, so the wait can tell when the refresh has put in new
        // views.
        View lastCategory = categories.getChildAt(5), lastOffer = offers.getChildAt(1);
        Object oldBanners = banner.getAdapter();
        pull(home.findViewById(R.id.swipeHome));
        // The condition ends once both last tiles and the banner adapter are new instances. The
        // counts after it, 6 and not 12, show the old rows were replaced rather than appended.
        waitFor(() -> categories.getChildAt(categories.getChildCount() - 1) != lastCategory
                && offers.getChildAt(offers.getChildCount() - 1) != lastOffer && banner.getAdapter() != oldBanners);
        assertEquals(6, categories.getChildCount());
        assertEquals(2, offers.getChildCount());
        assertEquals(3, banner.getAdapter().getCount());
    }

    @Test
    public void categoryListsItsMerchantsAndCustomerTogglesFavourite() {
        logIn("1", "1");
        MainActivity home = home();
        waitShows(home, "Makeup");
        tapTile(home, "Makeup");
        ServiceList list = next(home, ServiceList.class);
        waitShows(list, "GLAM STUDIO");
        assertTrue(shows(list, "Makeup"));
        assertFalse(shows(list, "NAIL BAR BY AINA"));
        // A row's parent is the RecyclerView holding every merchant of the category.
        RecyclerView merchants = (RecyclerView) row(list, "GLAM STUDIO").getParent();
        waitFor(() -> tick() && !spinning(merchants));

        CompoundButton fav = row(list, "GLAM STUDIO").findViewById(R.id.fav);
        assertFalse(fav.isChecked());
        // The favourite is toggled through the row's checkbox; the toast confirms the server call,
        // and the rebound row must show it checked.
        fav.performClick();
        waitFor(() -> "Added to favourites".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> tick() && ((CompoundButton) row(list, "GLAM STUDIO").findViewById(R.id.fav)).isChecked());

        // The row is looked up again, because the rebind after the first toggle can hand it a
        // different view.
        row(list, "GLAM STUDIO").findViewById(R.id.fav).performClick();
        waitFor(() -> "Removed from favourites".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> tick() && !((CompoundButton) row(list, "GLAM STUDIO").findViewById(R.id.fav)).isChecked());
    }

    @Test
    public void featuredOfferOpensItsMerchantPage() {
        MainActivity home = home();
        waitShows(home, "NAIL BAR BY AINA");
        tapTile(home, "NAIL BAR BY AINA");
        ServiceView page = next(home, ServiceView.class);
        assertTrue(shows(page, "NAIL BAR BY AINA") && shows(page, "5.0"));
        waitShows(page, "Classic Manicure");
    }

    @Test
    public void exploreKeywordAndSortChangeResultsWhichOpenByType() {
        MainActivity home = home();
        home.findViewById(R.id.guestSearch).performClick();
        waitShows(home, "CLASSIC MANICURE, GEL PEDICURE, EYELASH EXTENSION");
        RecyclerView results = (RecyclerView) row(home, "CLASSIC MANICURE, GEL PEDICURE, EYELASH EXTENSION").getParent();
        // The explore list starts with four results.
        assertEquals(4, results.getAdapter().getItemCount());
        waitFor(() -> tick() && !spinning(results));

        // The sort toggle flips to newest first, so the product shop moves to the top of the
        // results.
        home.findViewById(R.id.sortToggle).performClick();
        assertTrue(shows(home, "Newest > Oldest"));
        waitFor(() -> tick() && results.getChildCount() > 0
                && "ROSE FACIAL TONER, ARGAN HAIR OIL, NAIL POLISH SET".contentEquals(((TextView) results.getChildAt(0).findViewById(R.id.tvName)).getText()));

        TextView search = home.findViewById(R.id.etSearch);
        search.setText("massage");
        // Typing filters the results; "massage" leaves a single result.
        waitFor(() -> tick() && results.getAdapter().getItemCount() == 1 && shows(home, "BALINESE MASSAGE, HYDRATING FACIAL"));
        row(home, "BALINESE MASSAGE, HYDRATING FACIAL").performClick();
        waitShows(next(home, ServiceView.class), "Balinese Massage");

        search.setText("toner");
        waitShows(home, "ROSE FACIAL TONER, ARGAN HAIR OIL, NAIL POLISH SET");
        row(home, "ROSE FACIAL TONER, ARGAN HAIR OIL, NAIL POLISH SET").performClick();
        assertTrue(shows(next(home, ProductView.class), "Beauty Box Store"));
    }

    /** A merchant's name in another script reaches the server whole, and Explore finds it by that name. */
    @Test
    public void exploreFindsANameInAnyScript() {
        // As a merchant, the last name is saved with a part in another script, and the profile
        // must report the update.
        ProfileActivity profile = ProfileTest.profile(ProfileTest.accountTab("4", "2", "merchant123"));
        AccountsTest.type(profile, R.id.etLName, "Raj 水疗");
        AccountsTest.tap(profile, R.id.save);
        waitFor(() -> AccountsTest.toast("Profile updated"));

        logIn("1", "1");
        MainActivity home = home();
        home.findViewById(R.id.customerSearch).performClick();
        waitShows(home, "CLASSIC MANICURE, GEL PEDICURE, EYELASH EXTENSION");
        RecyclerView results = (RecyclerView) row(home, "CLASSIC MANICURE, GEL PEDICURE, EYELASH EXTENSION").getParent();
        ((TextView) home.findViewById(R.id.etSearch)).setText("水疗");
        waitFor(() -> tick() && results.getAdapter().getItemCount() == 1 && shows(home, "BALINESE MASSAGE, HYDRATING FACIAL"));
    }

    @Test
    public void filterListsTheMerchantsOfTheChosenLocation() {
        MainActivity home = home();
        home.findViewById(R.id.filter).performClick();
        Filter filter = next(home, Filter.class);
        waitShows(filter, "Petaling Jaya");
        assertTrue(shows(filter, "Kuala Lumpur") && shows(filter, "Penang") && shows(filter, "YOUR NEAREST LOCATION (DEFAULT)"));

        // Apply with no location chosen is refused with a toast.
        filter.findViewById(R.id.apply).performClick();
        assertEquals("Please select location", ShadowToast.getTextOfLatestToast());
        // The clock moves 100 ms so that the toast's posted work runs before the next taps.
        tick();

        row(filter, "Penang").performClick();
        filter.findViewById(R.id.apply).performClick();
        FilterView merchants = next(filter, FilterView.class);
        waitShows(merchants, "SERENE SPA");
        assertFalse(shows(merchants, "GLAM STUDIO"));
    }

    @Test
    public void nearestLocationUsesTheDeviceLocation() {
        // Permission is granted and the network provider enabled, but no last known location is
        // set yet, so the first apply fails.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ActivityController<Filter> screen = Robolectric.buildActivity(Filter.class).setup();
        Filter filter = screen.get();
        waitShows(filter, "YOUR NEAREST LOCATION (DEFAULT)");
        row(filter, "YOUR NEAREST LOCATION (DEFAULT)").performClick();
        filter.findViewById(R.id.apply).performClick();
        assertEquals("Unable to get device location. Please try again.", ShadowToast.getTextOfLatestToast());
        tick();

        // A last known fix is given to the network provider, and apply now lists merchants near
        // it.
        Location georgeTown = new Location(LocationManager.NETWORK_PROVIDER);
        georgeTown.setLatitude(5.41);
        georgeTown.setLongitude(100.33);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, georgeTown);
        filter.findViewById(R.id.apply).performClick();
        FilterView merchants = next(filter, FilterView.class);
        waitShows(merchants, "SERENE SPA");
        RecyclerView list = (RecyclerView) row(merchants, "SERENE SPA").getParent();
        assertEquals(3, list.getAdapter().getItemCount());
        // Of the three merchants listed, the one at the top is the spa expected for this fix.
        assertEquals("SERENE SPA", ((TextView) list.getChildAt(0).findViewById(R.id.tvName)).getText().toString());

        screen.pause().stop().destroy(); // left: it no longer gets location updates
        // After destroy, no listener is left registered for updates from the LocationManager.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void searchFromTheBottomBarNarrowsByTheTypedText() {
        logIn("1", "1");
        FavouritesActivity favourites = Robolectric.buildActivity(FavouritesActivity.class).setup().get();
        // The search action of the bottom bar on the favourites screen starts SearchActivity.
        favourites.findViewById(R.id.action_search).performClick();
        SearchActivity search = next(favourites, SearchActivity.class);
        waitShows(search, "GLAM STUDIO");
        TextView text = search.findViewById(R.id.etSearch);
        // "nail" matches nothing, and "colour" brings the merchant back, so the list follows the
        // typed text.
        text.setText("nail");
        waitShows(search, "No result found");
        assertFalse(shows(search, "GLAM STUDIO"));
        text.setText("colour");
        waitShows(search, "GLAM STUDIO");
    }

    @Test
    public void merchantPageShowsItsServicesPhotosAboutAndReviews() {
        ServiceView page = Robolectric.buildActivity(ServiceView.class, page(ServiceView.class, "2", "Glam Studio", "4.5")).setup().get();
        waitShows(page, "Haircut & Blow Dry");
        // The services tab lists three services.
        assertEquals(3, ((RecyclerView) tab(page, FragmentService.class).findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        ViewPager pager = page.findViewById(R.id.viewpager);

        page.findViewById(R.id.layPhotos).performClick();
        // The tab headers map to pager pages: photos 1, about 2, reviews 3.
        assertEquals(1, pager.getCurrentItem());
        RecyclerView photos = tab(page, FragmentGallery.class).findViewById(R.id.recycler_view);
        // The gallery shows two photos once laid out.
        waitFor(() -> tick() && photos.getChildCount() == 2);

        page.findViewById(R.id.layAbout).performClick();
        assertEquals(2, pager.getCurrentItem());
        waitShows(page, "A friendly team of stylists and makeup artists.");
        assertTrue(shows(page, "8 years") && shows(page, "Hair and makeup studio in Bangsar."));

        page.findViewById(R.id.layReview).performClick();
        assertEquals(3, pager.getCurrentItem());
        waitShows(page, "GLAM STUDIO REVIEWS (2)");
        assertTrue(shows(page, "Nice cut, a short wait.") && shows(page, "Lovely makeup trial."));
    }

    /** Recreated (say on rotation), a page loads into the tabs it shows; another page opened on top keeps its own banners. */
    @Test
    public void merchantPagesKeepTheirTabsWhenRecreatedAndTheirBannersUnderAnother() {
        ActivityController<ServiceView> service = Robolectric.buildActivity(ServiceView.class, page(ServiceView.class, "2", "Glam Studio", "4.5")).setup();
        waitShows(service.get(), "Haircut & Blow Dry");
        // After recreate, the new instance must load into the tabs it actually shows.
        service.recreate();
        waitShows(service.get(), "Haircut & Blow Dry");

        ActivityController<ProductView> shop = Robolectric.buildActivity(ProductView.class, page(ProductView.class, "5", "Beauty Box Store", "0.0")).setup();
        waitShows(shop.get(), "Rose Facial Toner");
        shop.recreate();
        waitShows(shop.get(), "Rose Facial Toner");

        Intent glam = page(MerchantPage.class, "2", "Glam Studio", "4.5");
        ServiceModel twoImages = new Gson().fromJson(glam.getStringExtra("obj"), ServiceModel.class);
        // Two images are given so that the banner count can be told apart from the one-image
        // default of page().
        twoImages.setImage(Arrays.asList(app().getString(R.string.mainurl) + "img/ffffff.png", app().getString(R.string.mainurl) + "img/000000.png"));
        ActivityController<MerchantPage> merchant = Robolectric.buildActivity(MerchantPage.class, glam.putExtra("obj", new Gson().toJson(twoImages))).setup();
        waitShows(merchant.get(), "Haircut & Blow Dry");
        merchant.recreate();
        waitShows(merchant.get(), "Haircut & Blow Dry");
        // Another merchant page opened afterwards must not replace the first page's banners.
        waitShows(Robolectric.buildActivity(MerchantPage.class, page(MerchantPage.class, "4", "Serene Spa", "4.5")).setup().get(), "Balinese Massage");
        assertEquals(2, ((ViewPager) merchant.get().findViewById(R.id.banner)).getAdapter().getCount());
    }

    @Test
    public void shopPageShowsItsProductsAboutAndReviews() {
        ProductView shop = Robolectric.buildActivity(ProductView.class, page(ProductView.class, "5", "Beauty Box Store", "0.0")).setup().get();
        waitShows(shop, "Rose Facial Toner");
        assertTrue(shows(shop, "Argan Hair Oil") && shows(shop, "Nail Polish Set") && shows(shop, "RM32.50"));

        shop.findViewById(R.id.layAbout).performClick();
        // A shop has no photos tab, so its about tab is page 1 rather than 2.
        assertEquals(1, ((ViewPager) shop.findViewById(R.id.viewpager)).getCurrentItem());
        waitShows(shop, "Online shop for salon-grade products.");

        shop.findViewById(R.id.layReview).performClick();
        // A shop with no reviews shows the empty-state text.
        waitShows(shop, "No review yet");
    }
}
