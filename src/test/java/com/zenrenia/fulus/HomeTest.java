package com.zenrenia.fulus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Test
    public void homeReachesEveryScreen() throws Exception {
        Device.boot();
        MainActivity home = Phone.login("01711000001", "rahim1234");
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof Fragment_Recharge);
        Class<?>[] screens = {Fragment_Recharge.class, Fragment_Payment.class, Fragment_Internet.class, Fragment_Sales.class,
                Fragment_Transation.class, Cancel_Blance_Fragment.class};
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
}
