/*
 * Shows a sales summary: it labels the bars for today through seven days ago, with the weekday
 * names computed from the device calendar, and then makes one GET request to the
 * balance-calculation endpoint for the stored unique_id. The JSON response drives two groups of
 * progress bars. Three category totals are scaled against the largest of them, and eight daily
 * totals are scaled against the largest day, so the biggest bar in each group reads 100. All
 * amounts are then written to text views with two decimal places and a currency suffix.
 */
package com.zenrenia.fulus;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Sales extends Fragment {
    /**
     * Text views for the summary figures and for the eight daily amounts, filled only from the
     * server response.
     */
    TextView total_sales,avarage_sales,transation_count,recharge_amount,payment_amount,internet_amount,todays,oneDayAgos,twoDaysAgos,threeDaysAgos,fourDaysAgos,fiveDaysAgos,sixDaysAgos,sevenDaysAgos;
    /**
     * Day labels; the first two get fixed text and the rest get weekday names.
     */
    TextView today_label,yesterday_label,day_2_ago_label,day_3_ago_label,day_4_ago_label,day_5_ago_label,day_6_ago_label,day_7_ago_label;
    ProgressBar recharge_progres, payment_progres, internet_progres;
    /**
     * Daily bars, each set to a percentage of the busiest day rather than of any fixed maximum.
     */
    ProgressBar today_progres, day_1_ago_progres, day_2_ago_progres, day_3_ago_progres, day_4_ago_progres,
            day_5_ago_progres, day_6_ago_progres, day_7_ago_progres;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sales_fragment, container, false);
        total_sales = view.findViewById(R.id.total_sales);
        avarage_sales = view.findViewById(R.id.avarage_sales);
        transation_count = view.findViewById(R.id.transation_count);
        recharge_amount = view.findViewById(R.id.recharge_amount);
        payment_amount = view.findViewById(R.id.payment_amount);
        internet_amount = view.findViewById(R.id.internet_amount);
        todays = view.findViewById(R.id.today_sales);
        oneDayAgos = view.findViewById(R.id.day_1_ago_sales);
        twoDaysAgos = view.findViewById(R.id.day_2_ago_sales);
        threeDaysAgos = view.findViewById(R.id.day_3_ago_sales);
        fourDaysAgos = view.findViewById(R.id.day_4_ago_sales);
        fiveDaysAgos = view.findViewById(R.id.day_5_ago_sales);
        sixDaysAgos = view.findViewById(R.id.day_6_ago_sales);
        sevenDaysAgos = view.findViewById(R.id.day_7_ago_sales);
        recharge_progres = view.findViewById(R.id.recharge_progres);
        payment_progres = view.findViewById(R.id.payment_progres);
        internet_progres = view.findViewById(R.id.internet_progres);
        today_progres = view.findViewById(R.id.today_sales_progress);
        day_1_ago_progres = view.findViewById(R.id.day_1_ago_sales_progress);
        day_2_ago_progres = view.findViewById(R.id.day_2_ago_sales_progress);
        day_3_ago_progres = view.findViewById(R.id.day_3_ago_sales_progress);
        day_4_ago_progres = view.findViewById(R.id.day_4_ago_sales_progress);
        day_5_ago_progres = view.findViewById(R.id.day_5_ago_sales_progress);
        day_6_ago_progres = view.findViewById(R.id.day_6_ago_sales_progress);
        day_7_ago_progres = view.findViewById(R.id.day_7_ago_sales_progress);
        today_label = view.findViewById(R.id.today);
        yesterday_label = view.findViewById(R.id.yesterday);
        day_2_ago_label = view.findViewById(R.id.d2ago);
        day_3_ago_label = view.findViewById(R.id.d3ago);
        day_4_ago_label = view.findViewById(R.id.d4ago);
        day_5_ago_label = view.findViewById(R.id.d5ago);
        day_6_ago_label = view.findViewById(R.id.d6ago);
        day_7_ago_label = view.findViewById(R.id.d7ago);
        // "EEEE" gives the full weekday name in the device locale.
        SimpleDateFormat sdfDate = new SimpleDateFormat("EEEE", Locale.getDefault());
        // Get today's date and time
        Calendar calendar = Calendar.getInstance();

        // Display "Today"
        today_label.setText("Today");

        // Display "Yesterday"
        yesterday_label.setText("Yesterday");

        // Calculate and display dates for the previous days
        calendar.add(Calendar.DATE, -2); // Go back 2 days to get "2 days ago"
        // The calendar was already moved back two days, and each later add(-1) goes back one more
        // day, so these steps must stay in order; on a Friday this label shows Wednesday and the
        // seven-days-ago label shows Saturday.
        day_2_ago_label.setText(sdfDate.format(calendar.getTime()));

        calendar.add(Calendar.DATE, -1); // Go back 1 more day to get "3 days ago"
        day_3_ago_label.setText(sdfDate.format(calendar.getTime()));

        calendar.add(Calendar.DATE, -1); // Go back 1 more day to get "4 days ago"
        day_4_ago_label.setText(sdfDate.format(calendar.getTime()));

        calendar.add(Calendar.DATE, -1); // Go back 1 more day to get "5 days ago"
        day_5_ago_label.setText(sdfDate.format(calendar.getTime()));

        calendar.add(Calendar.DATE, -1); // Go back 1 more day to get "6 days ago"
        day_6_ago_label.setText(sdfDate.format(calendar.getTime()));

        calendar.add(Calendar.DATE, -1); // Go back 1 more day to get "7 days ago"
        day_7_ago_label.setText(sdfDate.format(calendar.getTime()));

        SharedPreferences pref = requireActivity().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
        // If no id is stored, the request is still sent with an empty unic_id value.
        String unic_id = pref.getString("unique_id", "");
        Log.d("unic_id", unic_id);


        // This is the same endpoint the recharge screen uses for the balance; the id is appended
        // without URL encoding.
        String url = "https://portal.example/Fulus/Retailer/User_All_Blancel_Calculate.php?unic_id=" + unic_id;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);

                            // getDouble throws JSONException for a missing or non-numeric key,
                            // which skips every remaining update in this method.
                            double totalPayment = jsonResponse.getDouble("total_payment");
                            double totalInternet = jsonResponse.getDouble("total_internet");
                            // Each category is scaled against the largest of the three and
                            // truncated: payment 200, internet 50 and recharge 100 give 100, 25
                            // and 50. If all three are 0, 0/0 is NaN and casting NaN to int yields
                            // 0.
                            double totalRecharge = jsonResponse.getDouble("total_recharge");

                            // Calculate the maximum amount
                            double maxAmount = Math.max(totalPayment, Math.max(totalInternet, totalRecharge));

                            // Calculate percentages for progress bars
                            int paymentPercentage = (int) ((totalPayment / maxAmount) * 100);
                            int internetPercentage = (int) ((totalInternet / maxAmount) * 100);
                            int rechargePercentage = (int) ((totalRecharge / maxAmount) * 100);

                            // Set the progress for each progress bar
                            payment_progres.setProgress(paymentPercentage);
                            internet_progres.setProgress(internetPercentage);
                            recharge_progres.setProgress(rechargePercentage);


                            // Parsed only after the category bars are set, so a missing key from
                            // here on leaves those bars updated but every text view unchanged.
                            double totalSalesAmount = jsonResponse.getDouble("total_sales_amount");
                            int totalSalesCount = jsonResponse.getInt("total_sales_count");
                            double averageSalesAmount = jsonResponse.getDouble("average_sales_amount");

                            // The daily keys must match exactly, including the singular "day" in
                            // "2 day ago" through "7 day ago".
                            JSONObject dailyBreakdown = jsonResponse.getJSONObject("daily_breakdown");
                            double today = dailyBreakdown.getDouble("Today");
                            double oneDayAgo = dailyBreakdown.getDouble("1 day ago");
                            double twoDaysAgo = dailyBreakdown.getDouble("2 day ago");
                            double threeDaysAgo = dailyBreakdown.getDouble("3 day ago");
                            double fourDaysAgo = dailyBreakdown.getDouble("4 day ago");
                            double fiveDaysAgo = dailyBreakdown.getDouble("5 day ago");
                            double sixDaysAgo = dailyBreakdown.getDouble("6 day ago");
                            // The daily bars use the same scaling against the busiest day: with
                            // today at 300 and a maximum of 600, today's bar reads 50.
                            double sevenDaysAgo = dailyBreakdown.getDouble("7 day ago");

                            // Calculate the maximum amount for scaling
                            double maxAmount2 = Math.max(
                                    today,
                                    Math.max(oneDayAgo,
                                            Math.max(twoDaysAgo,
                                                    Math.max(threeDaysAgo,
                                                            Math.max(fourDaysAgo,
                                                                    Math.max(fiveDaysAgo,
                                                                            Math.max(sixDaysAgo, sevenDaysAgo)))))));

                            // Calculate percentages for progress bars
                            int todayPercentages = (int) ((today / maxAmount2) * 100);
                            int oneDayAgoPercentages = (int) ((oneDayAgo / maxAmount2) * 100);
                            int twoDaysAgoPercentages = (int) ((twoDaysAgo / maxAmount2) * 100);
                            int threeDaysAgoPercentages = (int) ((threeDaysAgo / maxAmount2) * 100);
                            int fourDaysAgoPercentages = (int) ((fourDaysAgo / maxAmount2) * 100);
                            int fiveDaysAgoPercentages = (int) ((fiveDaysAgo / maxAmount2) * 100);
                            int sixDaysAgoPercentages = (int) ((sixDaysAgo / maxAmount2) * 100);
                            int sevenDaysAgoPercentages = (int) ((sevenDaysAgo / maxAmount2) * 100);

                            today_progres.setProgress(todayPercentages);
                            day_1_ago_progres.setProgress(oneDayAgoPercentages);
                            day_2_ago_progres.setProgress(twoDaysAgoPercentages);
                            day_3_ago_progres.setProgress(threeDaysAgoPercentages);
                            day_4_ago_progres.setProgress(fourDaysAgoPercentages);
                            day_5_ago_progres.setProgress(fiveDaysAgoPercentages);
                            day_6_ago_progres.setProgress(sixDaysAgoPercentages);
                            day_7_ago_progres.setProgress(sevenDaysAgoPercentages);


                            // Format amounts with two decimal places
                            DecimalFormat decimalFormat = new DecimalFormat("#,###.00");

                            // Update TextViews
                            total_sales.setText(decimalFormat.format(totalSalesAmount) + " TK");
                            // The pattern "#,###.00" groups thousands and always shows two
                            // decimals, with separators from the default locale, so 1234.5 becomes
                            // "1,234.50"; because the integer part is optional, 0.5 becomes ".50".
                            avarage_sales.setText(decimalFormat.format(averageSalesAmount) + " TK");
                            // The count is shown unformatted, with no grouping.
                            transation_count.setText(String.valueOf(totalSalesCount));

                            recharge_amount.setText(decimalFormat.format(totalRecharge) + " TK");
                            payment_amount.setText(decimalFormat.format(totalPayment) + " TK");
                            internet_amount.setText(decimalFormat.format(totalInternet) + " TK");

                            // Each daily amount goes into the text view next to the bar set for
                            // the same day above.
                            todays.setText(decimalFormat.format(today) + " TK");
                            oneDayAgos.setText(decimalFormat.format(oneDayAgo) + " TK");
                            twoDaysAgos.setText(decimalFormat.format(twoDaysAgo) + " TK");
                            threeDaysAgos.setText(decimalFormat.format(threeDaysAgo) + " TK");
                            fourDaysAgos.setText(decimalFormat.format(fourDaysAgo) + " TK");
                            fiveDaysAgos.setText(decimalFormat.format(fiveDaysAgo) + " TK");
                            sixDaysAgos.setText(decimalFormat.format(sixDaysAgo) + " TK");
                            sevenDaysAgos.setText(decimalFormat.format(sevenDaysAgo) + " TK");




                        } catch (JSONException e) {
                            // The stack trace and the log entry are the only signs of a bad
                            // response; the user sees no message.
                            e.printStackTrace();
                            Log.e("onResponse", "Error parsing JSON: " + e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Toasting needs an attached activity, so the error is dropped once the
                        // fragment is detached.
                        if (!isAdded()) return;
                        Toast.makeText(requireActivity(), "Error fetching data", Toast.LENGTH_SHORT).show();
                    }
                });

        // The request queue is tied to the activity context and is created anew every time this
        // view is built.
        RequestQueue requestQueue = Volley.newRequestQueue(requireActivity());
        requestQueue.add(stringRequest);









        return view;
    }
}
