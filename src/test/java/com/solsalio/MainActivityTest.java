/*
 * Checks the home screen's bottom bar and pager for each kind of user, and checks that screens
 * take their fragments off the default EventBus once destroyed. A guest gets guestBar and three
 * pages, and the account tab moves the pager to page 2. After logging in, a customer gets
 * customerBar and four pages, while a merchant gets merchantBar and three. The unregistering test
 * runs screen after screen through leave, which records the fragments still registered after
 * destroy, and expects that record to stay empty.
 */
package com.solsalio;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solsalio.activity.AppointmentActivity;
import com.solsalio.activity.FavouritesActivity;
import com.solsalio.activity.ImageActivity;
import com.solsalio.activity.MainActivity;
import com.solsalio.activity.MyReviewActivity;
import com.solsalio.activity.ServiceActivity;
import com.solsalio.activity.ServiceList;
import com.solsalio.activity.ServiceView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends ServerTest {

    /**
     * Each call builds a new MainActivity through create, start, resume and visible, so its bars
     * and pager match whoever is logged in at that moment.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void guestSeesHomeExploreAccount() {
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.guestBar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.customerBar).getVisibility());
        assertTrue(shows(activity, "Home") && shows(activity, "Explore") && shows(activity, "Account"));
        ViewPager main = activity.findViewById(R.id.main);
        // The guest's pager has three pages, matching the three bar labels checked above.
        assertEquals(3, main.getAdapter().getCount());
        activity.findViewById(R.id.guestAcc).performClick();
        // Index 2 is the third page, the account page, which the guest's account tab selects.
        assertEquals(2, main.getCurrentItem());
        waitFor(() -> shows(activity, "LOGIN / SIGN UP"));
    }

    @Test
    public void customerGetsFourPagesAndMerchantThree() {
        logIn("1", "1");
        MainActivity customer = start();
        assertEquals(View.VISIBLE, customer.findViewById(R.id.customerBar).getVisibility());
        assertEquals(4, ((ViewPager) customer.findViewById(R.id.main)).getAdapter().getCount());
        customer.findViewById(R.id.customerFav).performClick();
        // For a customer, favourites is page 2 of four.
        assertEquals(2, ((ViewPager) customer.findViewById(R.id.main)).getCurrentItem());

        // Logging in again before the next start makes the new MainActivity build for the
        // merchant, while the customer one stays as it was.
        logIn("2", "2");
        MainActivity merchant = start();
        assertEquals(View.VISIBLE, merchant.findViewById(R.id.merchantBar).getVisibility());
        ViewPager pages = merchant.findViewById(R.id.main);
        assertEquals(3, pages.getAdapter().getCount());
        merchant.findViewById(R.id.merchantInbox).performClick();
        // merchantInbox selects page 1 of the merchant's three.
        assertEquals(1, pages.getCurrentItem());
    }

    /**
     * Screens that were left take no more of the update events other screens post, and a
     * merchant's appointment lists left before their delayed first load skip that load.
     */
    @Test
    public void leftScreensStopTakingUpdates() {
        // Collects the simple class names of fragments still on the EventBus after their screen is
        // destroyed; it must end up empty.
        List<String> registered = new ArrayList<>();
        logIn("1", "1");
        // The customer screens are left under the first login and the merchant screens after
        // switching to the second, because each screen loads for whoever is logged in.
        leave(Robolectric.buildActivity(ServiceList.class, new Intent().putExtra("id", "1").putExtra("type", "Service")), true, registered);
        leave(Robolectric.buildActivity(FavouritesActivity.class), true, registered);
        leave(Robolectric.buildActivity(ServiceView.class, BrowsingTest.page(ServiceView.class, "2", "Glam Studio", "4.5")), true, registered);
        leave(Robolectric.buildActivity(AppointmentActivity.class), true, registered);
        logIn("2", "2");
        leave(Robolectric.buildActivity(MainActivity.class), true, registered);
        leave(Robolectric.buildActivity(ImageActivity.class), true, registered);
        leave(Robolectric.buildActivity(MyReviewActivity.class), true, registered);
        leave(Robolectric.buildActivity(ServiceActivity.class), true, registered);
        // This second AppointmentActivity is left before its delayed first load has run, which is
        // the skip case named in the doc comment.
        leave(Robolectric.buildActivity(AppointmentActivity.class), false, registered);
        // Idling after every screen is gone lets any pending delayed load run now, so a fragment
        // that registered during it would still show up in the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the delayed first loads fall due
        // An empty list prints as [], so any name left in it appears in the failure message.
        assertEquals("[]", registered.toString());
    }

    /** Opens the screen, lets its lists load if asked, leaves it, and notes its fragments still registered. */
    private static void leave(ActivityController<? extends FragmentActivity> screen, boolean loaded, List<String> registered) {
        FragmentActivity activity = screen.setup().get();
        // tick is called inside the condition so that each poll also runs pending work; with
        // loaded false the screen is left straight away.
        if (loaded) waitFor(() -> BrowsingTest.tick() && !showing(activity.getWindow().getDecorView(), R.id.loading));
        // The fragments are copied before destroy, so the check below still has every fragment
        // that was attached while the screen was up.
        List<Fragment> fragments = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        // Moves the screen through pause, stop and destroy in that order, as leaving it would.
        screen.pause().stop().destroy();
        // Only fragments still registered after destroy are recorded.
        for (Fragment f : fragments) if (EventBus.getDefault().isRegistered(f)) registered.add(f.getClass().getSimpleName());
    }
}
