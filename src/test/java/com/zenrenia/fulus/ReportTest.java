/*
 * Robolectric tests of the three report screens of a logged-in account: the sales summary, the
 * sale history with its kind and day filters, and the cancelled balance requests. Every expected
 * number is derived from the seeded sales listed below. history opens the history tab and waits
 * until its adapter holds the given count. Phone.list lays a list out tall enough to bind every
 * row before its children are read.
 */
package com.zenrenia.fulus;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;
import host.Device;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Against the seeded sales of R1001 (stubs/seed.txt): today 100 recharge, 1 day ago 500 payment, 3 days ago a 50 pack,
 *  5 days ago 200 recharge, 12 days ago a 300 pack, 45 days ago a cancelled 1000 payment. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        Device.boot();
        home = Phone.login("01711000001", "rahim1234");
    }

    private static int bar(View root, int id) {
        return ((ProgressBar) root.findViewById(id)).getProgress();
    }

    /** The history screen, once the given number of sales are listed. */
    private View history(int sales) throws InterruptedException {
        View history = Phone.<Fragment_Transation>tab(home, 4).getView();
        RecyclerView.Adapter<?> rows = ((RecyclerView) history.findViewById(R.id.recyclerView)).getAdapter();
        Phone.waitFor(() -> rows.getItemCount() == sales);
        return history;
    }

    @Test
    public void salesReportShowsTheTotalsAndTheLastEightDays() throws Exception {
        View sales = Phone.<Fragment_Sales>tab(home, 3).getView();
        Phone.waitFor(() -> Phone.text(sales, R.id.total_sales).length() > 0);
        // 1,150 is the sum of the five sales that were not cancelled (100 + 500 + 50 + 200 + 300).
        // 230 is that sum over 5, and 5 is their count; the cancelled 1000 payment is left out.
        assertEquals("1,150.00 TK 230.00 TK 5", Phone.text(sales, R.id.total_sales) + " " + Phone.text(sales, R.id.avarage_sales)
                + " " + Phone.text(sales, R.id.transation_count));
        assertEquals("300.00 TK 500.00 TK 350.00 TK", Phone.text(sales, R.id.recharge_amount) + " " + Phone.text(sales, R.id.payment_amount)
                + " " + Phone.text(sales, R.id.internet_amount));
        // Each kind's bar is its amount against the largest kind, the 500 of payments: 300 gives
        // 60 and 350 gives 70.
        assertEquals(60, bar(sales, R.id.recharge_progres));
        assertEquals(100, bar(sales, R.id.payment_progres));
        assertEquals(70, bar(sales, R.id.internet_progres));
        assertEquals("100.00 TK 500.00 TK 50.00 TK 200.00 TK", Phone.text(sales, R.id.today_sales) + " " + Phone.text(sales, R.id.day_1_ago_sales)
                + " " + Phone.text(sales, R.id.day_3_ago_sales) + " " + Phone.text(sales, R.id.day_5_ago_sales));
        // The day bars scale the same way against the 500 of one day ago: 100 gives 20, 50 gives
        // 10, 200 gives 40, and no sale seven days ago gives 0.
        assertEquals(20, bar(sales, R.id.today_sales_progress));
        assertEquals(100, bar(sales, R.id.day_1_ago_sales_progress));
        assertEquals(10, bar(sales, R.id.day_3_ago_sales_progress));
        assertEquals(40, bar(sales, R.id.day_5_ago_sales_progress));
        assertEquals(0, bar(sales, R.id.day_7_ago_sales_progress));
    }

    @Test
    public void historyListsEverySaleAndNarrowsByKindAndDays() throws Exception {
        View history = history(6);
        RecyclerView.Adapter<?> rows = ((RecyclerView) history.findViewById(R.id.recyclerView)).getAdapter();
        history.findViewById(R.id.cardPayment).performClick();
        // Both payments count here, the cancelled one included, so the history lists all six sales
        // while the summary leaves one out.
        assertEquals(2, rows.getItemCount());
        history.findViewById(R.id.cardRecharge).performClick();
        assertEquals(2, rows.getItemCount());

        // The newest pack is pending: no txn id, so its txn line is hidden
        history.findViewById(R.id.cardInternet).performClick();
        // The first row is the newest pack, the 50 one from three days ago.
        View pending = Phone.list(history, R.id.recyclerView).getChildAt(0);
        assertEquals("01512345678 50", Phone.text(pending, R.id.phoneNumberText) + " " + Phone.text(pending, R.id.amountText));
        assertEquals(View.GONE, pending.findViewById(R.id.txn_id).getVisibility());
        assertEquals(View.VISIBLE, Phone.list(history, R.id.recyclerView).getChildAt(1).findViewById(R.id.txn_id).getVisibility());

        history.findViewById(R.id.cardAll).performClick();
        Spinner days = history.findViewById(R.id.spinnerFilter);
        // The first narrower range keeps the four sales up to five days old. The next one also
        // keeps the twelve-day pack, but not the cancelled payment from 45 days ago.
        days.setSelection(1);
        Phone.waitFor(() -> rows.getItemCount() == 4);
        days.setSelection(2);
        Phone.waitFor(() -> rows.getItemCount() == 5);
    }

    @Test
    public void aSaleOfAnotherKindIsListedToo() throws Exception {
        // A copy of the first sale under a kind that none of the three cards names; laying out
        // seven children shows it still gets a row.
        Backend.sales.add(new JSONObject(Backend.sales.get(0).toString()).put("ITEM_TYPE", "Bill"));
        assertEquals(7, Phone.list(history(7), R.id.recyclerView).getChildCount());
    }

    @Test
    public void tappingAPaymentsTxnIdCopiesIt() throws Exception {
        View history = history(6);
        history.findViewById(R.id.cardPayment).performClick();
        // The first payment row's txn id is tapped, and its text must land on the clipboard.
        Phone.list(history, R.id.recyclerView).getChildAt(0).findViewById(R.id.txn_id).performClick();
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("PY2001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void cancelledRequestsShowTheirTotalAndOnlyThem() throws Exception {
        View cancelled = Phone.<Cancel_Blance_Fragment>tab(home, 5).getView();
        Phone.waitFor(() -> Phone.text(cancelled, R.id.tv_paid_balance_title).length() > 0);
        // The total covers only the cancelled requests; with a single request of 700.0, it equals
        // that row's amount.
        assertEquals("Total Amount: 700.0", Phone.text(cancelled, R.id.tv_paid_balance_title));
        RecyclerView list = Phone.list(cancelled, R.id.rv_paid_balance);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Rocket 700.0 cancel", Phone.text(row, R.id.payment_type) + " " + Phone.text(row, R.id.tk) + " " + Phone.text(row, R.id.status));
    }
}
