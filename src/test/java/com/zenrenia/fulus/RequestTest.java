/*
 * Robolectric tests of the two requests a logged-in account sends from home: a balance request
 * through the add-funds control, and a complaint through the notification icon. balanceRequest
 * opens and fills the first form. The tests check the record that reaches Backend, the refusals
 * and failures, and the complaint list that grows after a send.
 */
package com.zenrenia.fulus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;
import host.Device;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        Device.boot();
        home = Phone.login("01711000001", "rahim1234");
    }

    /** The balance request screen, opened from home and filled in. */
    private Activity balanceRequest() throws Exception {
        home.findViewById(R.id.text_add_funds).performClick();
        Activity page = Phone.follow(home);
        // The operator field is filled by typing text, the same way as the other two fields.
        Phone.type(page, R.id.spinner_operator, "Bkash");
        Phone.type(page, R.id.et_phone_number, "01711000001");
        Phone.type(page, R.id.et_amount, "2500");
        return page;
    }

    @Test
    public void aBalanceRequestIsSentAndPending() throws Exception {
        Activity page = balanceRequest();
        page.findViewById(R.id.card_submit).performClick();
        assertEquals("Balance Recharge Done!: Your Recharge has been processed successfully and is now pending approval.", Phone.dialog());
        JSONObject deposit = Backend.deposits.get(Backend.deposits.size() - 1);
        assertEquals("R1001 Bkash 2500.0 pending", deposit.getString("uniqueId") + " " + deposit.getString("payment_type") + " "
                + deposit.getString("amount") + " " + deposit.getString("status"));
    }

    @Test
    public void aRefusedOrFailedBalanceRequestSaysSo() throws Exception {
        Activity page = balanceRequest();
        // Removing the first account, the one that is logged in, makes the server refuse the next
        // request.
        Backend.users.remove(0);
        page.findViewById(R.id.card_submit).performClick();
        Phone.waitFor(() -> "User not found".equals(ShadowToast.getTextOfLatestToast()));
        // The progress bar must be hidden again after a refusal, and after a failed request below
        // as well.
        assertEquals(View.GONE, page.findViewById(R.id.progressber).getVisibility());
        Backend.down.add("Add_and_get_user_blance.php");
        page.findViewById(R.id.card_submit).performClick();
        Phone.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Error: "));
        assertEquals(View.GONE, page.findViewById(R.id.progressber).getVisibility());
    }

    @Test
    public void aBalanceRequestNeedsAnAmountAndTheBackControlCloses() throws Exception {
        home.findViewById(R.id.text_add_funds).performClick();
        Activity page = Phone.follow(home);
        Phone.type(page, R.id.spinner_operator, "Bkash");
        // Number and amount are left empty, so the form is refused before anything is sent.
        page.findViewById(R.id.card_submit).performClick();
        assertEquals("Valid account number and amount required", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.toolbar_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aComplaintIsSentAndListedWithTheAdminsFeedback() throws Exception {
        home.findViewById(R.id.notification_icon).performClick();
        Activity page = Phone.follow(home);
        RecyclerView.Adapter<?> rows = ((RecyclerView) page.findViewById(R.id.rec)).getAdapter();
        // The account already has one complaint on record, which must be listed before a new one
        // is sent.
        Phone.waitFor(() -> rows.getItemCount() == 1);
        Phone.type(page, R.id.etName, "Pack not active");
        Phone.type(page, R.id.etComplaint, "The 1GB pack did not arrive");
        page.findViewById(R.id.btnSubmit).performClick();
        Phone.waitFor(() -> rows.getItemCount() == 2);
        RecyclerView list = Phone.list(page.findViewById(R.id.main), R.id.rec);
        // The newest complaint is listed first, so child 0 is the one just sent and child 1 is the
        // older one with the admin's feedback.
        View sent = list.getChildAt(0);
        assertEquals("Pack not active: The 1GB pack did not arrive: No feedback", Phone.text(sent, R.id.text1) + ": "
                + Phone.text(sent, R.id.text2) + ": " + Phone.text(sent, R.id.text3));
        // A complaint without feedback shows its placeholder in opaque red, 0xFFFF0000 in ARGB.
        assertEquals(0xFFFF0000, ((TextView) sent.findViewById(R.id.text3)).getCurrentTextColor());
        assertEquals("Sorry, it is fixed now", Phone.text(list.getChildAt(1), R.id.text3));
    }

    @Test
    public void aComplaintNeedsATitleAndAText() throws Exception {
        home.findViewById(R.id.notification_icon).performClick();
        Activity page = Phone.follow(home);
        page.findViewById(R.id.btnSubmit).performClick();
        // Each missing field is reported as an error on that field, title first; the complaint
        // text is checked only once a title is present.
        assertEquals("Title is required", ((TextView) page.findViewById(R.id.etName)).getError().toString());
        Phone.type(page, R.id.etName, "Pack not active");
        page.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Complain is required", ((TextView) page.findViewById(R.id.etComplaint)).getError().toString());
        page.findViewById(R.id.toolbar_back).performClick();
        assertTrue(page.isFinishing());
    }
}
