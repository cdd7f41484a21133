/*
 * Shows the current user's cancelled balance records along with their total. onCreateView binds
 * the views and calls loadData. loadData attaches an adapter backed by the shared arrayList and
 * requests the retrieve action with status=cancel for the stored unique_id. The JSON reply sets
 * the total line, rebuilds arrayList from the data array under the keys the adapter reads, and
 * refreshes the list. formatDatetime turns the server's 24-hour timestamps into 12-hour display
 * text for each row.
 */
package com.zenrenia.fulus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cancel_Blance_Fragment extends Fragment {
    TextView tv_paid_balance_title;
    RecyclerView rv_paid_balance;
    /**
     * Single data source for MY_ADAPTER; loadData clears and refills it and the adapter reads it
     * by position, so both run on the main thread.
     */
    ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
    MY_ADAPTER adapter;

    /**
     * The framework recreates fragments through a public no-argument constructor, so this must
     * stay.
     */
    public Cancel_Blance_Fragment() {
        // Required empty public constructor
    }

    @SuppressLint("MissingInflatedId")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cancel__blance_, container, false);
        tv_paid_balance_title = view.findViewById(R.id.tv_paid_balance_title);
        rv_paid_balance = view.findViewById(R.id.rv_paid_balance);

        // Called only after the views are found, since loadData uses rv_paid_balance immediately.
        loadData();
        return view;
    }


    private void loadData() {
        @SuppressLint("HardwareIds")
        String uniqueId = requireActivity().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE).getString("unique_id", "");

        // Without a saved unique_id the parameter is sent empty.
        String url = "https://backend.example/app/Retailer/Add_and_get_user_blance.php?action=retrieve&uniqueId=" + uniqueId + "&status=cancel";

        // The adapter is attached before the request is sent, so the list is empty rather than
        // adapterless until data arrives.
        adapter = new MY_ADAPTER();
        rv_paid_balance.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_paid_balance.setAdapter(adapter);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        // new Handler() binds to the calling thread's Looper; Volley calls
                        // onResponse on the main thread, so this only defers the parsing to a
                        // later turn of the main loop.
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonResponse = new JSONObject(response);
                                    // getDouble accepts a number or a numeric string; a missing or
                                    // non-numeric totalAmount throws here and skips the whole list
                                    // update.
                                    double totalAmount = jsonResponse.getDouble("totalAmount");
                                    tv_paid_balance_title.setText("Total Amount: " + totalAmount);

                                    JSONArray dataArray = jsonResponse.getJSONArray("data");
                                    // Cleared only after totalAmount and data have parsed, so a
                                    // reply that fails that early keeps the previous rows.
                                    arrayList.clear();

                                    for (int i = 0; i < dataArray.length(); i++) {
                                        JSONObject transaction = dataArray.getJSONObject(i);
                                        String name = transaction.getString("name");
                                        String paymentType = transaction.getString("payment_type");
                                        String phoneNumber = transaction.getString("phone_number");
                                        double amount = transaction.getDouble("amount");
                                        String tnxid = transaction.getString("tnxid");
                                        String note = transaction.getString("note");
                                        String dateTime = transaction.getString("date_time");
                                        String transactionStatus = transaction.getString("status");

                                        // Server field names are remapped to the adapter's keys:
                                        // phone_number becomes number, amount becomes tk, tnxid
                                        // becomes transition and date_time becomes date.
                                        HashMap<String, String> hashMap = new HashMap<>();
                                        hashMap.put("name", name);
                                        hashMap.put("payment_type", paymentType);
                                        hashMap.put("number", phoneNumber);
                                        // The amount is stored as the string of a double, so 150
                                        // is shown as 150.0 and 12.5 as 12.5.
                                        hashMap.put("tk", String.valueOf(amount));
                                        hashMap.put("transition", tnxid);
                                        hashMap.put("note", note);
                                        hashMap.put("date", dateTime);
                                        hashMap.put("status", transactionStatus);

                                        arrayList.add(hashMap);
                                    }
                                    // A full refresh is used because the whole list was replaced.
                                    adapter.notifyDataSetChanged();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.e("onResponse", "Error parsing JSON: " + e.getMessage());
                                }
                            }
                        });
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // requireActivity throws once the fragment is detached, so errors that
                        // arrive after that are dropped.
                        if (!isAdded()) return;
                        Toast.makeText(requireActivity(), "Error fetching data", Toast.LENGTH_SHORT).show();
                    }
                });

        RequestQueue queue = Volley.newRequestQueue(getActivity());
        queue.add(stringRequest);
    }


    /**
     * Holds no data of its own and reads rows straight from the outer arrayList.
     */
    private class MY_ADAPTER extends RecyclerView.Adapter<MY_ADAPTER.MY_View_Hodler> {

        @NonNull
        @Override
        public MY_View_Hodler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.user_blance_item_design, parent, false);
            return new MY_View_Hodler(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull MY_View_Hodler holder, int position) {
            HashMap<String, String> hashMap = arrayList.get(position);
            // A date that fails to parse is shown exactly as the server sent it.
            String formattedDateTime = formatDatetime(hashMap.get("date"));
            holder.name.setText(hashMap.get("name"));
            holder.number.setText(hashMap.get("number"));
            holder.payment_type.setText(hashMap.get("payment_type"));
            holder.tk.setText(hashMap.get("tk"));
            holder.status.setText(hashMap.get("status"));
            holder.date.setText(formattedDateTime);
            holder.note.setText(hashMap.get("note"));
            holder.transition.setText(hashMap.get("transition"));
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        private class MY_View_Hodler extends RecyclerView.ViewHolder {
            TextView name, number, payment_type, tk, status, date, note, transition;
            public MY_View_Hodler(@NonNull View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.name);
                number = itemView.findViewById(R.id.number);
                payment_type = itemView.findViewById(R.id.payment_type);
                tk = itemView.findViewById(R.id.tk);
                status = itemView.findViewById(R.id.status);
                date = itemView.findViewById(R.id.date);
                note = itemView.findViewById(R.id.note);
                transition = itemView.findViewById(R.id.transition);
            }
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and reformats it as "yyyy-MM-dd hh:mm a", so a time of 14:07:00
     * becomes 02:07 followed by the locale's PM marker. Both patterns use the same default time
     * zone, so the clock value is unchanged. Any exception, including one from null or malformed
     * input, returns the input unchanged.
     */
    public static String formatDatetime(String datetime) {
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = inputFormat.parse(datetime);

            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
            if (date == null) {
                throw new AssertionError();
            }
            return outputFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return datetime; // Return original if parsing fails
        }
    }
}
