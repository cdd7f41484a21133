package com.zenrenia.fulus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.cardview.widget.CardView;

import com.google.android.material.textfield.TextInputEditText;

import host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void setUp() throws Exception {
        Device.boot();
    }

    @Test
    public void launcherShowsTheLoginForm() throws Exception {
        Activity page = Device.launch();
        assertTrue(page instanceof Login_page);
        assertTrue(page.findViewById(R.id.etEmail) instanceof TextInputEditText);
        assertTrue(page.findViewById(R.id.btnLogin) instanceof CardView);
    }

    @Test
    public void loginOnItsOwnDeviceOpensHomeAndSavesTheUser() throws Exception {
        MainActivity home = Phone.login("01711000001", "rahim1234");
        SharedPreferences prefs = home.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
        assertEquals("R1001", prefs.getString("unique_id", ""));
        assertTrue(prefs.getBoolean("is_login", false));
    }
}
