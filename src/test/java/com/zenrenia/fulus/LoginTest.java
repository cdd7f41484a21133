/*
 * Robolectric tests of the login page and of what a later launch does with the saved session. Each
 * test boots the device afresh. tryLogin drives a refused attempt and returns its toast, while
 * Phone.login drives a successful one through to the home activity. The UserPrefs preferences
 * written at login are read back, edited to imitate an older session, and checked for being
 * cleared.
 */
package com.zenrenia.fulus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import androidx.cardview.widget.CardView;

import com.google.android.material.textfield.TextInputEditText;

import java.util.Calendar;

import backend.Backend;
import host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void setUp() throws Exception {
        Device.boot();
    }

    private static SharedPreferences prefs(Activity activity) {
        return activity.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
    }

    /**
     * Waits until the latest toast is a different String object from the one seen before the tap.
     * It then requires that no activity was started, so each call covers one refusal that leaves
     * the user on the login page.
     */
    private static String tryLogin(String phone, String password) throws Exception {
        Activity page = Device.launch();
        Phone.type(page, R.id.etEmail, phone);
        Phone.type(page, R.id.etPassword, password);
        String before = ShadowToast.getTextOfLatestToast();
        page.findViewById(R.id.btnLogin).performClick();
        Phone.waitFor(() -> ShadowToast.getTextOfLatestToast() != before);
        assertNull(shadowOf(page).getNextStartedActivity());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void launcherShowsTheLoginForm() throws Exception {
        Activity page = Device.launch();
        assertTrue(page instanceof Login_page);
        assertTrue(page.findViewById(R.id.etEmail) instanceof TextInputEditText);
        assertTrue(page.findViewById(R.id.etPassword) instanceof TextInputEditText);
        assertTrue(page.findViewById(R.id.btnLogin) instanceof CardView);
    }

    @Test
    public void loginOnItsOwnDeviceOpensHomeAndSavesTheUser() throws Exception {
        SharedPreferences prefs = prefs(Phone.login("01711000001", "rahim1234"));
        assertEquals("R1001", prefs.getString("unique_id", ""));
        assertEquals("Rahim Telecom", prefs.getString("name", ""));
        assertEquals("active", prefs.getString("user_status", ""));
        assertTrue(prefs.getBoolean("is_login", false));
        // The password typed in must not appear in any request the app sent.
        assertFalse(Backend.accessLog.toString().contains("rahim1234"));
    }

    @Test
    public void loginIsRefusedWithItsReason() throws Exception {
        assertEquals("Please fill all fields", tryLogin("01711000001", ""));
        assertEquals("Invalid phone number or password", tryLogin("01711000001", "wrong-password"));
        // This account is registered to a different device id from the one the freshly booted
        // device reports, so even correct credentials are refused.
        assertEquals("Device changed", tryLogin("01811000002", "karim1234"));
    }

    @Test
    public void relaunchGoesHomeWhileLoggedInAndActive() throws Exception {
        Phone.login("01711000001", "rahim1234");
        Activity page = Device.launch();
        Phone.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void relaunchOfAnInactiveAccountSaysSo() throws Exception {
        // Gives the device the id the second account was registered with, so its login goes
        // through and the relaunch reaches the account-status check.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "fulus-device-2");
        Phone.login("01811000002", "karim1234");
        Activity page = Device.launch();
        Phone.waitFor(() -> "Your account is not active".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void aSessionFromAnotherDayOrBeforeNoonIsCleared() throws Exception {
        Activity home = Phone.login("01711000001", "rahim1234");
        Calendar login = Calendar.getInstance();
        // Read before the date is moved back a day, because the second half of the test needs to
        // know whether the current time is past noon.
        boolean afterNoon = login.get(Calendar.HOUR_OF_DAY) >= 12;
        login.add(Calendar.DATE, -1);
        // Sets the stored login time to the same clock time yesterday; commit writes it before the
        // relaunch reads it.
        prefs(home).edit().putLong("login_time", login.getTimeInMillis()).commit();
        Device.launch();
        assertEquals("Session expired. Please login again.", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs(home).getAll().isEmpty());

        // Today before noon: cleared once it is after noon, kept until then
        Phone.login("01711000001", "rahim1234");
        login = Calendar.getInstance();
        // Keeps today's date but moves the hour. At 14:00 the login time becomes 11 with the
        // current minutes and the session is cleared. At 09:00 it becomes hour 0 today and the
        // session is kept.
        login.set(Calendar.HOUR_OF_DAY, afterNoon ? 11 : 0);
        prefs(home).edit().putLong("login_time", login.getTimeInMillis()).commit();
        Device.launch();
        assertEquals(afterNoon, prefs(home).getAll().isEmpty());
    }
}
