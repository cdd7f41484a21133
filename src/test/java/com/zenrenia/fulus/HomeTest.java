/*
 * Robolectric tests that log an account in and then walk the home screen. Every tab must show its
 * own fragment with a visible view, and the two header controls must open their activities. A
 * second test switches tabs faster than the network answers and then lets failing answers arrive.
 * It checks that the replaced screens throw nothing when those answers come in and that the sales
 * screen still reports its error.
 */
package com.zenrenia.fulus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import java.util.List;

import backend.Backend;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Test
    public void homeReachesEveryScreen() throws Exception {
        Device.boot();
        MainActivity home = Phone.login("01711000001", "rahim1234");
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof Fragment_Recharge);
        Class<?>[] screens = {Fragment_Recharge.class, Fragment_Payment.class, Fragment_Internet.class, Fragment_Sales.class,
                Fragment_Transation.class, Cancel_Blance_Fragment.class};
        // Going from the last tab down makes every select a real change, so the listener also
        // fires for tab 0. Selecting tab 0 while it is already current would only reselect it,
        // which MainActivity ignores.
        for (int i = screens.length - 1; i >= 0; i--) {
            Fragment shown = Phone.tab(home, i);
            assertEquals(screens[i], shown.getClass());
            assertTrue(shown.getView().isShown());
        }
        home.findViewById(R.id.text_add_funds).performClick();
        assertTrue(Phone.follow(home) instanceof Add_user_blance_page);
        home.findViewById(R.id.notification_icon).performClick();
        assertTrue(Phone.follow(home) instanceof Complian_to_Admin);
    }

    @Test
    public void leavingScreensWhoseRequestsThenFailIsSafe() throws Exception {
        Device.boot();
        MainActivity home = Phone.login("01711000001", "rahim1234");
        Fragment_Recharge first = (Fragment_Recharge) home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        Phone.waitFor(() -> first.finalBalance == 5850);
        Backend.down.addAll(List.of("User_All_Blancel_Calculate.php", "Get_user_all_data_api.php", "Add_and_get_user_blance.php"));
        int asked = Backend.accessLog.size();
        // Each screen is left at once, before any answer is delivered; only the sales screen stays
        for (int tab : new int[] {1, 2, 4, 5, 0, 3}) {
            home.tabLayout.getTabAt(tab).select();
            // Running the pending transactions without idling the looper swaps the fragment at
            // once, while no network answer has been handed over yet.
            home.getSupportFragmentManager().executePendingTransactions();
        }
        // Six screens fetched what fails, and the internet screen its packs
        Phone.waitFor(() -> Backend.accessLog.size() >= asked + 7);
        // Gives the network threads time to post their failures, so the idling in the next wait
        // hands them to fragments already replaced.
        Thread.sleep(300);
        Phone.waitFor(() -> "Error fetching data".equals(ShadowToast.getTextOfLatestToast()));
    }
}
