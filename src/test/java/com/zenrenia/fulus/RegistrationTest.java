/*
 * Robolectric tests of the registration page, reached in setUp through the register link on the
 * login page. fill types a complete form with a fixed email and taps register. The tests cover a
 * successful sign-up that can then log in, each form check in turn, and the link back to login.
 */
package com.zenrenia.fulus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import backend.Backend;
import host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private Activity page;

    @Before
    public void setUp() throws Exception {
        Device.boot();
        Activity login = Device.launch();
        login.findViewById(R.id.register_text).performClick();
        page = Phone.follow(login);
    }

    private void fill(String name, String mobile, String password, String confirm) {
        Phone.type(page, R.id.editTextFullName, name);
        Phone.type(page, R.id.editTextEmail, "shop@example.com");
        Phone.type(page, R.id.editTextMobile, mobile);
        Phone.type(page, R.id.editTextPassword, password);
        Phone.type(page, R.id.editTextConfirmPassword, confirm);
        page.findViewById(R.id.buttonRegister).performClick();
    }

    @Test
    public void aNewRetailerRegistersAndThenLogsIn() throws Exception {
        fill("Nila Mobile", "01999000111", "nila12345", "nila12345");
        Phone.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Welcome Nila Mobile", Phone.text(dialog.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Tapping the dialog's positive button finishes the page, and the login page it started is
        // then opened with follow.
        Phone.waitFor(page::isFinishing);
        assertTrue(Phone.follow(page) instanceof Login_page);

        Phone.login("01999000111", "nila12345");
        // The new password must not show up in any request the app sent, either at registration or
        // at login.
        assertFalse(Backend.accessLog.toString().contains("nila12345"));
    }

    @Test
    public void eachCheckRefusesTheForm() throws Exception {
        // The first four refusals are shown as soon as register is tapped, so their toasts are
        // read without waiting. The empty mobile number trips the empty-field check.
        fill("Nila Mobile", "", "nila12345", "nila12345");
        assertEquals("Please fill all fields", ShadowToast.getTextOfLatestToast());
        fill("Nila Mobile", "01999000111", "nila12345", "nila54321");
        assertEquals("Password does not match", ShadowToast.getTextOfLatestToast());
        fill("Nila Mobile", "01999000111", "nila123", "nila123");
        assertEquals("Password must be at least 8 characters long", ShadowToast.getTextOfLatestToast());
        // Ten digits instead of eleven, so only the mobile number check fails.
        fill("Nila Mobile", "0199900011", "nila12345", "nila12345");
        assertEquals("Invalid mobile number", ShadowToast.getTextOfLatestToast());
        // A well-formed number that belongs to an existing account passes every local check. The
        // refusal comes back in a server answer, hence the wait.
        fill("Nila Mobile", "01711000001", "nila12345", "nila12345");
        Phone.waitFor(() -> "This phone number is already registered".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theLoginLinkGoesBack() throws Exception {
        page.findViewById(R.id.textAlreadyAccount).performClick();
        assertTrue(Phone.follow(page) instanceof Login_page);
    }
}
