/*
 * Robolectric tests of the three sale screens on the home tabs (recharge, payment and internet
 * pack) for a logged-in account with a balance of 5850. Each test waits for the fragment's
 * finalBalance, and for the internet screen its pack list, before tapping submit, so the balance
 * check compares against the fetched value. sell fills a form through its spinners and fields and
 * taps submit. lastSale reads the newest record in Backend.sales to check what the server stored.
 */
package com.zenrenia.fulus;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import backend.Backend;
import host.Device;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaleTest {
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        Device.boot();
        home = Phone.login("01711000001", "rahim1234");
    }

    /** Fills the sale form (a spinner position, or -1 to leave it) and taps the submit card. */
    private static void sell(View form, int operator, String number, String amount, int pack) {
        // Position 0 of each spinner is a prompt entry, which the forms refuse as no choice.
        if (operator >= 0) {
            ((Spinner) form.findViewById(R.id.spinner_operator)).setSelection(operator);
        }
        if (pack >= 0) {
            ((Spinner) form.findViewById(R.id.spiner_amount)).setSelection(pack);
        }
        ((TextView) form.findViewById(R.id.et_phone_number)).setText(number);
        // Internet forms pass null and leave the amount field alone, since the pack choice stands
        // for the amount.
        if (amount != null) {
            ((TextView) form.findViewById(R.id.et_amount)).setText(amount);
        }
        form.findViewById(R.id.card_submit).performClick();
    }

    /** The named fields of the stand-in's newest sale, space-separated. */
    private static String lastSale(String... keys) throws Exception {
        JSONObject sale = Backend.sales.get(Backend.sales.size() - 1);
        StringBuilder out = new StringBuilder();
        for (String key : keys) {
            // Puts one space before every value except the first, so the result has no leading
            // space.
            out.append(out.length() > 0 ? " " : "").append(sale.getString(key));
        }
        return out.toString();
    }

    @Test
    public void aRechargeIsSentAndPending() throws Exception {
        Fragment_Recharge recharge = Phone.tab(home, 0);
        // Without this wait the balance may still be unset when the amount is checked against it.
        Phone.waitFor(() -> recharge.finalBalance == 5850);
        sell(recharge.getView(), 1, "01911222333", "150", -1);
        assertEquals("Transaction Done!: Your transaction has been processed successfully and is now pending approval.", Phone.dialog());
        assertEquals("Recharge 01911222333 150 Grameenphone pending", lastSale("ITEM_TYPE", "phoneNumber", "amount", "operator", "status"));
        // The notification joins a title, a line break, the number, the amount with a currency
        // sign, and the operator.
        Phone.waitFor(() -> Backend.notifications.contains("Recharge Request: \n01911222333 150৳ Grameenphone"));

        // The balance that the next screen fetches is lowered by the pending sale
        Fragment_Payment payment = Phone.tab(home, 1);
        // 5700 is 5850 less the 150 just sold, so a pending sale already lowers the balance that
        // the next screen fetches.
        Phone.waitFor(() -> payment.finalBalance == 5700);
    }

    @Test
    public void aPaymentIsSentAndPending() throws Exception {
        Fragment_Payment payment = Phone.tab(home, 1);
        Phone.waitFor(() -> payment.finalBalance == 5850);
        sell(payment.getView(), 2, "01611222333", "2000", -1);
        assertEquals("Transaction Done!: Your transaction has been processed successfully and is now pending approval.", Phone.dialog());
        assertEquals("Payment 01611222333 2000 Bkash pending", lastSale("ITEM_TYPE", "phoneNumber", "amount", "operator", "status"));
    }

    @Test
    public void anInternetPackIsSentAtItsPrice() throws Exception {
        Fragment_Internet internet = Phone.tab(home, 2);
        Spinner packs = internet.getView().findViewById(R.id.spiner_amount);
        // Four entries: the prompt at position 0, followed by the packs.
        Phone.waitFor(() -> internet.finalBalance == 5850 && packs.getCount() == 4);
        sell(internet.getView(), 3, "01511222333", null, 2);
        assertEquals("Transaction Done!: Your transaction has been processed successfully and is now pending approval.", Phone.dialog());
        // The amount field holds the pack's label, while ONLY_TK holds its price, 300.0.
        assertEquals("Internet 01511222333 5GB 30 Days - 300৳ 300.0 Robi pending", lastSale("ITEM_TYPE", "phoneNumber", "amount", "ONLY_TK", "operator", "status"));
    }

    @Test
    public void rechargeChecks() throws Exception {
        Fragment_Recharge recharge = Phone.tab(home, 0);
        Phone.waitFor(() -> recharge.finalBalance == 5850);
        View form = recharge.getView();
        // Ten digits instead of eleven.
        sell(form, 1, "0191122233", "150", -1);
        assertEquals("Valid phone number and amount required", ShadowToast.getTextOfLatestToast());
        sell(form, 0, "01911222333", "150", -1);
        assertEquals("Please select an operator", ShadowToast.getTextOfLatestToast());
        // 5851 is one over the balance of 5850, the smallest amount refused as too large.
        sell(form, 1, "01911222333", "5851", -1);
        assertEquals("Insufficient Balance", ShadowToast.getTextOfLatestToast());
        // A lone dot is not a number, and it is reported the same way as a missing amount.
        sell(form, 1, "01911222333", ".", -1);
        assertEquals("Valid phone number and amount required", ShadowToast.getTextOfLatestToast());

        // The admin deactivates the account after this login: the server refuses
        Backend.users.get(0).put("status", "inactive");
        sell(form, 1, "01911222333", "150", -1);
        assertEquals("error: Your account is not active", Phone.dialog());

        // The server fails: the spinner stops and the error shows
        Backend.down.add("Add_Recharge.php");
        sell(form, 1, "01911222333", "150", -1);
        Phone.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Error: "));
        // The progress spinner is hidden again once the failure arrives.
        assertEquals(View.GONE, form.findViewById(R.id.progressber).getVisibility());
    }

    @Test
    public void paymentChecks() throws Exception {
        Fragment_Payment payment = Phone.tab(home, 1);
        Phone.waitFor(() -> payment.finalBalance == 5850);
        View form = payment.getView();
        // An empty amount is refused with the same message as a malformed one.
        sell(form, 1, "01611222333", "", -1);
        assertEquals("Valid phone number and amount required", ShadowToast.getTextOfLatestToast());
        sell(form, 0, "01611222333", "100", -1);
        assertEquals("Please select a payment type", ShadowToast.getTextOfLatestToast());
        // 6000 exceeds the balance of 5850.
        sell(form, 1, "01611222333", "6000", -1);
        assertEquals("Insufficient Balance", ShadowToast.getTextOfLatestToast());
        sell(form, 1, "01611222333", ".", -1);
        assertEquals("Valid phone number and amount required", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void internetChecks() throws Exception {
        Fragment_Internet internet = Phone.tab(home, 2);
        Spinner packs = internet.getView().findViewById(R.id.spiner_amount);
        Phone.waitFor(() -> internet.finalBalance == 5850 && packs.getCount() == 4);
        View form = internet.getView();
        // Nine digits; the pack form has its own message, since it asks for no typed amount.
        sell(form, 1, "015112223", null, 1);
        assertEquals("Valid phone number required", ShadowToast.getTextOfLatestToast());
        sell(form, 0, "01511222333", null, 1);
        assertEquals("Please select an operator", ShadowToast.getTextOfLatestToast());
        sell(form, 1, "01511222333", null, 0);
        assertEquals("Please select an amount", ShadowToast.getTextOfLatestToast());

        // Without the pack list there is no pack to sell
        Backend.down.add("get_internet_packs.php");
        // Moving to another tab and back makes showFragment build a new internet fragment, whose
        // pack request now fails.
        Phone.tab(home, 1);
        View failed = Phone.<Fragment_Internet>tab(home, 2).getView();
        Phone.waitFor(() -> "Network error".equals(ShadowToast.getTextOfLatestToast()));
        // The pack spinner is left as it is. With the list request failed there is no pack to
        // choose, so the amount check refuses.
        sell(failed, 1, "01511222333", null, -1);
        assertEquals("Please select an amount", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStoredStatusOtherThanActiveCantSell() throws Exception {
        // With the saved status removed, every screen refuses the sale before sending it.
        home.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE).edit().remove("user_status").commit();
        Fragment_Payment payment = Phone.tab(home, 1);
        Phone.waitFor(() -> payment.finalBalance == 5850);
        sell(payment.getView(), 1, "01611222333", "100", -1);
        assertEquals("Inactive User, Please Cheek Your Balance", ShadowToast.getTextOfLatestToast());
        Fragment_Internet internet = Phone.tab(home, 2);
        Spinner packs = internet.getView().findViewById(R.id.spiner_amount);
        Phone.waitFor(() -> internet.finalBalance == 5850 && packs.getCount() == 4);
        // Clearing the toasts first means the assertion below can only see a toast from this tap,
        // not the identical one from the payment screen.
        ShadowToast.reset();
        sell(internet.getView(), 1, "01511222333", null, 1);
        assertEquals("Inactive User, Please Cheek Your Balance", ShadowToast.getTextOfLatestToast());
        Fragment_Recharge recharge = Phone.tab(home, 0);
        Phone.waitFor(() -> recharge.finalBalance == 5850);
        ShadowToast.reset();
        sell(recharge.getView(), 1, "01911222333", "150", -1);
        assertEquals("Inactive User, Please Cheek Your Balance", ShadowToast.getTextOfLatestToast());
        // Still the six seeded sales: none of the three refused sales reached the server.
        assertEquals(6, Backend.sales.size());
    }

    @Test
    public void anInactiveRetailerCantSell() throws Exception {
        // The second account is registered to this device id, has a balance of 1000, and is
        // inactive, so its sale is refused by the form.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "fulus-device-2");
        Fragment_Internet internet = Phone.tab(Phone.login("01811000002", "karim1234"), 2);
        Spinner packs = internet.getView().findViewById(R.id.spiner_amount);
        Phone.waitFor(() -> internet.finalBalance == 1000 && packs.getCount() == 4);
        sell(internet.getView(), 1, "01511222333", null, 1);
        assertEquals("Inactive User, Please Cheek Your Balance", ShadowToast.getTextOfLatestToast());
    }
}
