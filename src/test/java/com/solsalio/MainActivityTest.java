package com.solsalio;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.solsalio.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends ServerTest {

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
        assertEquals(3, main.getAdapter().getCount());
        activity.findViewById(R.id.guestAcc).performClick();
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
        assertEquals(2, ((ViewPager) customer.findViewById(R.id.main)).getCurrentItem());

        logIn("2", "2");
        MainActivity merchant = start();
        assertEquals(View.VISIBLE, merchant.findViewById(R.id.merchantBar).getVisibility());
        ViewPager pages = merchant.findViewById(R.id.main);
        assertEquals(3, pages.getAdapter().getCount());
        merchant.findViewById(R.id.merchantInbox).performClick();
        assertEquals(1, pages.getCurrentItem());
    }
}
