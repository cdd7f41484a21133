/*
 * Shows the stored user's transaction history. One Volley GET fills originalList, and displayList
 * is rebuilt from it whenever data arrives, a category card is tapped or the day-range spinner
 * changes. Two filters set that rebuild: selectedCategory and selectedDays. The adapter reads the
 * same displayList object, so filtering clears and refills it in place before notifying. Each row
 * is drawn by one of three holder classes, chosen from ITEM_TYPE. All three inflate one item
 * layout and differ only in which fields they fill or hide.
 */
package com.zenrenia.fulus;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Transation extends Fragment {

    CardView cardAll , cardPayment , cardRecharge , cardInternet;
    TextView tv_all,tv_payment,tv_recharge,tv_internet ;
    TextView tvTransactionHistory ;
    Spinner spinnerFilter;
    String uniqueId ;
    /**
     * Holds every record from the last successful response; only loadData replaces its contents
     * and the filters never modify it.
     */
    private ArrayList<HashMap<String, String>> originalList = new ArrayList<>(); // full data
    /**
     * The adapter keeps a reference to this exact list, so it must be changed in place with clear
     * and addAll and never reassigned, or the adapter would keep showing the old list.
     */
    private ArrayList<HashMap<String, String>> displayList = new ArrayList<>();  // filtered data

    private My_Adapter myAdapter;
    private RequestQueue requestQueue ;
    /**
     * Compared case-insensitively with each row's ITEM_TYPE; the value All skips the category test
     * entirely.
     */
    private String selectedCategory = "All";
    /**
     * Maximum age in whole days for the day filter; -1 means no limit, while 7, 30 or 90 come from
     * the spinner.
     */
    private long selectedDays = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.transation_fragment, container, false);
         spinnerFilter = view.findViewById(R.id.spinnerFilter);
         tvTransactionHistory= view.findViewById( R.id.tvTransactionHistory);

         cardAll = view.findViewById( R.id.cardAll);
        cardPayment = view.findViewById( R.id.cardPayment);
        cardRecharge = view.findViewById( R.id.cardRecharge);
        cardInternet = view.findViewById( R.id.cardInternet);
        tv_all = view.findViewById( R.id.tvAll);
        tv_payment = view.findViewById( R.id.tvPayment);
        tv_recharge = view.findViewById( R.id.tvRecharge);
        tv_internet = view.findViewById( R.id.tvinternet);

        // Spinner setup
        List<String> filterOptions = new ArrayList<>();
        // The spinner listener's switch matches these exact strings, so an option renamed here
        // without updating the switch falls into the default branch, which behaves like All Time.
        filterOptions.add("All Time");
        filterOptions.add("Last 7 Days");
        filterOptions.add("Last 30 Days");
        filterOptions.add("Last 90 Days");

        if (isAdded()) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), R.layout.custom_spinner_item2, filterOptions);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerFilter.setAdapter(adapter);
        }


        // RecyclerView setup
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        myAdapter = new My_Adapter(displayList);
        recyclerView.setAdapter(myAdapter);

       // Created once per view and used only by loadData.
       requestQueue = Volley.newRequestQueue(requireActivity());

        // API setup
        SharedPreferences prefs = requireActivity().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
         // Read before loadData runs, because the request URL is built from this value.
         uniqueId = prefs.getString("unique_id", "");

        // Category filter listener
        cardAll.setOnClickListener(v -> {
            selectedCategory = "All";
            updateCardColors(cardAll);
            filterCategoryAndDays();
        });

        cardPayment.setOnClickListener(v -> {
            selectedCategory = "Payment";
            updateCardColors(cardPayment);
            filterCategoryAndDays();
        });

        cardRecharge.setOnClickListener(v -> {
            selectedCategory = "Recharge";
            updateCardColors(cardRecharge);
            filterCategoryAndDays();
        });

        cardInternet.setOnClickListener(v -> {
            selectedCategory = "Internet";
            updateCardColors(cardInternet);
            filterCategoryAndDays();
        });

        // Spinner filter listener
        spinnerFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes filterOptions, the same list the spinner adapter displays, so
                // position and label always correspond.
                String selected = filterOptions.get(position);
                switch (selected) {
                    case "Last 7 Days":
                        selectedDays = 7;
                        break;
                    case "Last 30 Days":
                        selectedDays = 30;
                        break;
                    case "Last 90 Days":
                        selectedDays = 90;
                        break;
                    case "All Time":
                    default:
                        selectedDays = -1;
                        break;
                }
                filterCategoryAndDays();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // loadData is asynchronous and its response handler reapplies the current filters, so a
        // card or range chosen while waiting still takes effect. The All card is highlighted here
        // to match the initial selectedCategory.
        loadData();
        updateCardColors(cardAll);
        return view;
    }

    /**
     * Paints only the card passed in with the red resource and resets the other three to blue, so
     * exactly one card looks selected.
     */
    private void updateCardColors(CardView selectedCard) {
        for (CardView card : new CardView[]{cardAll, cardPayment, cardRecharge, cardInternet}) {
            if (card == selectedCard) {
                card.setCardBackgroundColor(ContextCompat.getColor(requireContext(), R.color.red)); // Selected
            } else {
                card.setCardBackgroundColor(ContextCompat.getColor(requireContext(), R.color.color_blue)); // Others
            }
        }
    }


    @SuppressLint("NotifyDataSetChanged")
    private void loadData() {
        String url = "https://retail-api.example/Retailer/Get_user_all_data_api.php?unique_id=" + uniqueId;
        // Volley delivers the response on the main thread; the isAdded check stops work once the
        // fragment is detached, when getContext would no longer give a usable context.
        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            if (!isAdded()) return;
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                // Any status other than success leaves originalList and the visible rows exactly
                // as they were.
                if ("success".equals(status)) {
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    originalList.clear(); // Clear old data, but displayList unaffected
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject item = dataArray.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();
                        // Every field is stored as a string with an empty default (id defaults to
                        // 0), so keys read later by the filters and holders are present for every
                        // row built here.
                        map.put("id", String.valueOf(item.optInt("id", 0)));
                        map.put("name", item.optString("name", ""));
                        map.put("uniqueId", item.optString("uniqueId", ""));
                        map.put("deviceId", item.optString("deviceId", ""));
                        map.put("phoneNumber", item.optString("phoneNumber", ""));
                        map.put("amount", item.optString("amount", ""));
                        map.put("ONLY_TK", item.optString("ONLY_TK", ""));
                        map.put("operator", item.optString("operator", ""));
                        map.put("tnxId", item.optString("tnxId", ""));
                        map.put("status", item.optString("status", ""));
                        map.put("paidBy", item.optString("paidBy", ""));
                        map.put("note", item.optString("note", ""));
                        map.put("created_at", item.optString("created_at", ""));
                        map.put("ITEM_TYPE", item.optString("ITEM_TYPE", ""));
                        originalList.add(map);
                    }
                    filterCategoryAndDays(); // Apply filters & update displayList
                } else {
                    Toast.makeText(getContext(), "API error", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // A malformed element stops the loop partway, leaving originalList with only the
                // earlier records, and they are not pushed to the screen because
                // filterCategoryAndDays is skipped.
                Toast.makeText(getContext(), "JSON error", Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            if (isAdded()) Toast.makeText(getContext(), "Network error", Toast.LENGTH_SHORT).show();
        });

        requestQueue.add(request);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void filterCategoryAndDays() {
        ArrayList<HashMap<String, String>> tempList = new ArrayList<>();

        // --- Category filter ---
        if (selectedCategory.equals("All")) {
            tempList.addAll(originalList);
        } else {
            for (HashMap<String, String> item : originalList) {
                // With the selected value on the left, a row whose ITEM_TYPE is null simply fails
                // to match instead of throwing.
                if (selectedCategory.equalsIgnoreCase(item.get("ITEM_TYPE"))) {
                    tempList.add(item);
                }
            }
        }

        // --- Day filter ---
        if (selectedDays != -1) {
            ArrayList<HashMap<String, String>> filteredList = new ArrayList<>();
            long currentTime = System.currentTimeMillis();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            for (HashMap<String, String> item : tempList) {
                String createdAt = item.get("created_at");
                // While a day limit is active, rows with an empty created_at or one that fails to
                // parse are dropped rather than shown.
                if (createdAt != null && !createdAt.isEmpty()) {
                    try {
                        long itemTime = sdf.parse(createdAt).getTime();
                        // Integer division truncates to whole days: a row 7 days 23 hours old
                        // gives diffDays 7 and passes the 7-day filter, while one 8 days old gives
                        // 8 and is dropped. A timestamp later than the device clock gives a
                        // negative value and always passes.
                        long diffDays = (currentTime - itemTime) / (1000 * 60 * 60 * 24);
                        if (diffDays <= selectedDays) {
                            filteredList.add(item);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            displayList.clear();
            displayList.addAll(filteredList);
        } else {
            displayList.clear();
            displayList.addAll(tempList);
        }

        // A full refresh, because the new list can differ from the old one in length, order and
        // content all at once.
        myAdapter.notifyDataSetChanged();
    }


    /**
     * Reads the fragment's displayList through the constructor argument and picks a holder class
     * for each row from its ITEM_TYPE.
     */
    private class My_Adapter extends RecyclerView.Adapter<My_Adapter.BaseViewHolder> {
        private static final int PAYMENT = 1;
        private static final int RECHARGE = 2;
        private static final int INTERNET = 3;

        private ArrayList<HashMap<String, String>> adapterList ;

        public My_Adapter(ArrayList<HashMap<String, String>> list) {
            this.adapterList = list;
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // All three holder types wrap the same inflated layout; only their bind methods
            // differ.
            View view = getLayoutInflater().inflate(R.layout.transaction_item_show, parent, false);
            switch (viewType) {
                case PAYMENT:
                    return new PaymentViewHolder(view);
                case RECHARGE:
                    return new RechargeViewHolder(view);
                case INTERNET:
                    return new InternetViewHolder(view);
                default:
                    // Not reached from getItemViewType, which only ever returns the three
                    // constants above.
                    throw new IllegalArgumentException("Invalid view type");
            }
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            HashMap<String, String> item = adapterList.get(position);
            holder.bind(item);
        }

        @Override
        public int getItemCount() {
            return adapterList.size();
        }

        @Override
        public int getItemViewType(int position) {
            String itemType = adapterList.get(position).get("ITEM_TYPE");
            if ("Payment".equalsIgnoreCase(itemType)) {
                return PAYMENT;
            } else if ("Recharge".equalsIgnoreCase(itemType)) {
                return RECHARGE;
            } else if ("Internet".equalsIgnoreCase(itemType)) {
                return INTERNET;
            }
            return RECHARGE; // Any other kind shows as a plain sale row
        }

        /**
         * Looks up every shared view once per holder; subclasses only decide what text goes where
         * and which views are hidden.
         */
        abstract class BaseViewHolder extends RecyclerView.ViewHolder {
            TextView phoneNumberText, amountText, operatorText, statusText, dateText, txn_id, noteText, retailer_name;

            public BaseViewHolder(View itemView) {
                super(itemView);
                phoneNumberText = itemView.findViewById(R.id.phoneNumberText);
                amountText = itemView.findViewById(R.id.amountText);
                operatorText = itemView.findViewById(R.id.operatorText);
                statusText = itemView.findViewById(R.id.statusText);
                dateText = itemView.findViewById(R.id.dateText);
                txn_id = itemView.findViewById(R.id.txn_id);
                noteText = itemView.findViewById(R.id.timeText);
                retailer_name = itemView.findViewById(R.id.retailer_name);
            }

            abstract void bind(HashMap<String, String> item);
        }

        class RechargeViewHolder extends BaseViewHolder {
            public RechargeViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            void bind(HashMap<String, String> item) {
                String formate_date_time = formatDatetime(item.get("created_at"));

                phoneNumberText.setText(item.get("phoneNumber"));
                amountText.setText(item.get("amount"));
                operatorText.setText(item.get("operator"));
                dateText.setText(formate_date_time);
                txn_id.setText(item.get("tnxId"));
                noteText.setText(item.get("note"));
                retailer_name.setText(item.get("paidBy"));

                // Status text color update code ..
                if (item.get("status").contains("pending")) {
                    // The substring checks run in order, so a status containing both pending and
                    // paid takes the pending color, and one containing neither falls to the red
                    // resource. Status is never null for rows built by loadData, which stores an
                    // empty-string default.
                    statusText.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_green));
                } else if (item.get("status").contains("paid")) {
                    statusText.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.green));
                } else {
                    statusText.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_red));
                }

                statusText.setText(item.get("status"));
            }
        }

        class PaymentViewHolder extends BaseViewHolder {
            public PaymentViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            void bind(HashMap<String, String> item) {
                String formate_date_time = formatDatetime(item.get("created_at"));

                phoneNumberText.setText(item.get("phoneNumber"));
                amountText.setText(item.get("amount"));
                operatorText.setText(item.get("operator"));
                dateText.setText(formate_date_time);
                txn_id.setText(item.get("tnxId"));
                noteText.setText(item.get("note"));
                retailer_name.setText(item.get("paidBy"));

                // Status text color update code ..
                if (item.get("status").contains("pending")) {
                    statusText.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_green));
                } else if (item.get("status").contains("paid")) {
                    statusText.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.green));
                } else {
                    statusText.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.red));
                }

                statusText.setText(item.get("status"));

                // Reassigned on every bind, so a recycled holder copies the tnxId of the row it
                // currently shows, not one it showed earlier.
                txn_id.setOnClickListener(v -> {
                    ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Copied Text", item.get("tnxId"));
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(v.getContext(), "Copied Text", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        }

        class InternetViewHolder extends BaseViewHolder {
            public InternetViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            void bind(HashMap<String, String> item) {
                String formate_date_time = formatDatetime(item.get("created_at"));

                phoneNumberText.setText(item.get("phoneNumber"));
                // Internet rows show the ONLY_TK value in the amount field instead of amount.
                amountText.setText(item.get("ONLY_TK"));
                operatorText.setText(item.get("operator"));
                dateText.setText(formate_date_time);


                // Status text color update code ..
                if (item.get("status").contains("pending")) {
                    statusText.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_green));
                } else if (item.get("status").contains("paid")) {
                    statusText.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.green));
                } else {
                    statusText.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_red));
                }
                statusText.setText(item.get("status"));


                // Only the literal text null hides the three extra fields; an empty tnxId still
                // takes the visible branch and shows blank text.
                if (item.get("tnxId").equals("null")) {

                    // Ekhon ei condition dewa holo je txnId na thakle txn_id, noteText, retailer_name invisible hobe.
                    txn_id.setVisibility(View.GONE);
                    noteText.setVisibility(View.GONE);
                    retailer_name.setVisibility(View.GONE);

                } else {
                    // Recycled holders may have been hidden by an earlier bind
                    txn_id.setVisibility(View.VISIBLE);
                    noteText.setVisibility(View.VISIBLE);
                    retailer_name.setVisibility(View.VISIBLE);
                    txn_id.setText(item.get("tnxId"));
                    noteText.setText(item.get("note"));
                    retailer_name.setText(item.get("paidBy"));
                }

            }
        }

    }

    /**
     * Rewrites a yyyy-MM-dd HH:mm:ss timestamp as 12-hour time with an AM/PM marker, so a time of
     * 14:05:30 becomes 02:05 PM with the seconds dropped. Any failure, including null input,
     * returns the input unchanged.
     */
    public static String formatDatetime(String datetime) {
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = inputFormat.parse(datetime);

            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
            return outputFormat.format(date);
        } catch (Exception e) {
            return datetime;
        }
    }

}
