/*
 * Builds the internet-pack request screen. It loads the pack list and the user's balance from the
 * server, then on a tap checks the phone number, operator and pack before sending the order.
 * onCreateView starts three asynchronous lookups (the balance through Blance_Amount, the pack
 * list, and the messaging token) plus a once-per-second poll of the stored user status. The submit
 * handler reads whatever those callbacks have left in finalBalance, token and user_status at the
 * moment of the tap. An order is sent only while the status reads "active", and a second request
 * then asks the server to push a notification describing it.
 */
package com.zenrenia.fulus;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The submit handler and the async callbacks talk to each other only through the fields below and
 * the captured user_status array.
 */
public class Fragment_Internet extends Fragment {
    EditText et_phone_number;
    Spinner spinner_operator,spiner_internet_pack;
    ProgressBar progressBar;
    /**
     * Kept in a field so the status poll can repost the same instance to handler.
     */
    Runnable runnable;
    /**
     * Filled by the messaging token callback; it stays null until that lookup succeeds.
     */
    private String token;
    /**
     * Created with no Looper argument, so it runs posted tasks on the thread that constructed the
     * fragment.
     */
    final Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment__internet, container, false);

        // Initialize views
        et_phone_number = view.findViewById(R.id.et_phone_number);
        CardView card_submit = view.findViewById(R.id.card_submit);
        spinner_operator = view.findViewById(R.id.spinner_operator);
        spiner_internet_pack = view.findViewById(R.id.spiner_amount);
        progressBar = view.findViewById(R.id.progressber);
        // Started before the rest of the setup so the balance request is already in flight; until
        // its response arrives, finalBalance stays 0.0.
        Blance_Amount();

        // Set up the operator spinner
        String[] operators = {"Select Operator","Grameenphone", "Banglalink", "Robi", "TeleTalk","Airtel"};
        // Index 0 is a placeholder that the submit handler rejects by its exact text, and a
        // successful order resets the spinner back to it.
        if (isAdded()) { // Check if the Fragment is attached to Activity
            ArrayAdapter<String> operatorAdapter = new ArrayAdapter<>(requireActivity(), R.layout.custom_spinner_item, operators);
            operatorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_operator.setAdapter(operatorAdapter);
        }

        // Fetch internet pack data from server
        String urlPack = "https://backend.example/App/Retailer/get_internet_packs.php";
        // The server is expected to return a JSON array of strings, and each string becomes a
        // spinner entry as is. The submit handler later reads the price from the text after the
        // first hyphen of the chosen entry.
        StringRequest packRequest = new StringRequest(Request.Method.GET, urlPack,
                response -> {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        // An empty array yields an empty adapter, so getSelectedItem later returns
                        // null and the submit handler treats that as no pack chosen.
                        String[] amounts = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            amounts[i] = jsonArray.getString(i);
                        }

                        // The response can arrive after the fragment has detached, when
                        // requireActivity would throw, so the adapter is set only while attached.
                        if (isAdded()) { // Check if the Fragment is attached to Activity
                            ArrayAdapter<String> amountAdapter = new ArrayAdapter<>(
                                    requireActivity(),
                                    R.layout.custom_spinner_item,
                                    amounts
                            );
                            amountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spiner_internet_pack.setAdapter(amountAdapter);
                        }

                    } catch (JSONException e) {
                        // On malformed JSON no adapter is set, and a later submit fails the pack
                        // check with "Please select an amount".
                        e.printStackTrace();
                    }
                },
                error -> {
                    if (isAdded()) {
                        Toast.makeText(requireContext(), "Network error", Toast.LENGTH_SHORT).show();
                    }
                });

        if (isAdded()) { // Check if the Fragment is attached
            // Volley request queue
            Volley.newRequestQueue(requireContext()).add(packRequest);
        }

        // Check user status periodically
        final String[] user_status = new String [1];
        // The one-element array lets this runnable write a value that the click lambda reads,
        // because locals captured by lambdas must be effectively final.
        runnable = new Runnable() {
            @Override
            public void run() {
                // Returning without reposting ends the polling loop once the fragment is detached.
                if (!isAdded()){
                    return;
                }
                SharedPreferences sharedPreferences = requireActivity().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
                user_status[0] = sharedPreferences.getString("user_status", "");
                // Reposting itself means a change to user_status in the preferences reaches the
                // submit check within about a second.
                handler.postDelayed(this, 1000); // Check every second
            }
        };
        // The first check runs as soon as the main queue gets to it, not after a one-second delay.
        handler.post(runnable);


        // The token arrives asynchronously, so a tap before this completes uses token while it is
        // still null.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Log.e(VolleyLog.TAG, "Fetching FCM token failed", task.getException());
                        return;
                    }
                    token = task.getResult();
                });
        // Fetch user details from shared preferences
        SharedPreferences sharedPreferences = requireActivity().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
        // These are read once, when the view is created, so later changes in the preferences are
        // not seen by the click handler.
        String name = sharedPreferences.getString("name", "");
        String uniqueId = sharedPreferences.getString("unique_id", "");
        String deviceId = Settings.Secure.getString(requireContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        // Handle button click event
        card_submit.setOnClickListener(v -> {
            // The text is not trimmed, so spaces count toward the 11-character check below.
            String user_phone_number = et_phone_number.getText().toString();
            String user_operator = spinner_operator.getSelectedItem().toString();
            // No pack is selected while the pack list is missing
            Object pack = spiner_internet_pack.getSelectedItem();
            // Mapping null to the placeholder text makes the pack check below reject it.
            String user_amount = pack == null ? "Select Pack" : pack.toString();

            // Validate phone number
            if (user_phone_number.length() != 11) {
                // The checks run in order (phone length exactly 11, then operator, then pack), and
                // each failure hides the progress bar and stops with a toast.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(requireContext(), "Valid phone number required", Toast.LENGTH_SHORT).show();
                return;
            }

            // Validate operator selection
            if (user_operator.equals("Select Operator")) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(requireContext(), "Please select an operator", Toast.LENGTH_SHORT).show();
                return;
            }

            // Validate amount selection
            if (user_amount.equals("Select Pack")) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(requireContext(), "Please select an amount", Toast.LENGTH_SHORT).show();
                return;
            }

            // Split the string at the hyphen
            String[] parts = user_amount.split("-");
            // Get the second part and trim any surrounding whitespace
            String amountString = parts[1].replace("৳", "").trim();

            // Parse the amount string to double
            double my_amount = Double.parseDouble(amountString);
            // For an entry such as "1GB-50৳", the split gives ["1GB", "50৳"], removing ৳ leaves
            // "50", and my_amount is 50.0. If the balance response has not arrived yet,
            // finalBalance is still 0.0, so any positive price is refused as insufficient.
            if (my_amount>finalBalance){
                progressBar.setVisibility(View.GONE);
                if (isAdded()) {
                    Toast.makeText(requireContext(), "Insufficient Balance", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // Check user status and process API request if active
            if ("active".equals(user_status[0])) {
                // Any status other than "active", including the empty default or a null before the
                // first poll, falls through to the inactive-user toast.
                progressBar.setVisibility(View.VISIBLE);

                // Build API request URL
                String url = "https://backend.example/App/Retailer/Add_Internet_Pack.php";
                // Each value is passed through Uri.encode, so spaces or ampersands in names cannot
                // split the query. The amount parameter carries the full pack text, not the parsed
                // number.
                url += "?name=" + Uri.encode(name);
                url += "&unique_id=" + Uri.encode(uniqueId);
                url += "&device_id=" + Uri.encode(deviceId);
                url += "&phone=" + Uri.encode(user_phone_number);
                url += "&operator=" + Uri.encode(user_operator);
                url += "&amount=" + Uri.encode(user_amount);
                url+="&token="+ Uri.encode(token);

                // Send the API request using Volley
                StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {
                    // This callback can run after the fragment has left its activity, so it stops
                    // before touching views or requireContext.
                    if (!isAdded()) return; // Check if the fragment is added to activity

                    progressBar.setVisibility(View.GONE);
                    Log.d("Response", response);
                    // Handle response and show result dialog
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");

                        // Only a successful order clears the form and sets both spinners back to
                        // index 0, so after a failure the user can resubmit without retyping.
                        if (status.equals("success")) {
                            et_phone_number.setText("");
                            spiner_internet_pack.setSelection(0);
                            spinner_operator.setSelection(0);
                        }

                        // Show custom alert dialog
                        if (!isAdded()) return;
                        LayoutInflater dialogInflater = LayoutInflater.from(requireContext());
                        View dialogView = dialogInflater.inflate(R.layout.custome_alert_dailoag, null);
                        AlertDialog alertDialog = new AlertDialog.Builder(requireContext())
                                .setView(dialogView)
                                .create();

                        Button btnClose = dialogView.findViewById(R.id.btn_close);
                        TextView title = dialogView.findViewById(R.id.dailoag_title);
                        TextView describcation = dialogView.findViewById(R.id.dailoag_describcation);

                        // A success shows fixed wording. Any other status shows the server's
                        // status as the title and its message as the body.
                        if (status.equals("success")) {
                            title.setText("Transaction Done!");
                            describcation.setText("Your transaction has been processed successfully and is now pending approval.");
                        } else {
                            title.setText(status);
                            describcation.setText(message);
                        }

                        btnClose.setOnClickListener(v1 -> alertDialog.dismiss());
                        alertDialog.show();

                    } catch (JSONException e) {
                        // A response without status or message throws here and is only logged, so
                        // no dialog appears, though the progress bar was already hidden.
                        e.printStackTrace();
                    }
                }, error -> {
                    // Handle network error
                    if (isAdded()) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(requireContext(), "Network error", Toast.LENGTH_SHORT).show();
                    }
                });

                if (isAdded()) { // Check if the Fragment is attached to Activity
                    // A new request queue is created for each submission rather than one being
                    // shared.
                    Volley.newRequestQueue(requireContext()).add(stringRequest);
                }

                //push notification
                String pushUrl = "https://backend.example/App/Agent/Firebase/firebase.php?title=" + Uri.encode("Internet Request") + "&body="
                        + Uri.encode(user_phone_number + " " + user_amount+ " " +user_operator);

                // Both callbacks are empty, so the outcome of the notification request is never
                // shown. It is sent right after the order is queued, without waiting for the
                // order's result.
                StringRequest pushRequest = new StringRequest(Request.Method.GET, pushUrl, response -> {

                }, error -> {
                });
                // Add the request to the RequestQueue
                if (isAdded()) { // Check if the Fragment is attached to Activity
                    Volley.newRequestQueue(requireActivity()).add(pushRequest);
                }


            } else {
                // Show message if user is inactive
                if (isAdded()) {
                    Toast.makeText(requireContext(), "Inactive User, Please Cheek Your Balance", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }
    /**
     * Written by the balance response and read by the submit handler; it holds 0.0 until then and
     * keeps its old value if the response cannot be parsed.
     */
    double finalBalance;
    /**
     * Reads unique_id from the preferences, sends it to the balance endpoint as the unic_id
     * parameter, and stores the returned final_balance in finalBalance. It uses requireActivity at
     * once, so it must be called while the fragment is attached.
     */
    public void Blance_Amount(){
        // Retrieve unique_id from SharedPreferences
        SharedPreferences sharedPreferences = requireActivity().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
        String uniqueId = sharedPreferences.getString("unique_id", "");

        // URL of the server-side script
        String baseUrl = "https://backend.example/App/Retailer/User_All_Blancel_Calculate.php";
        String url = baseUrl + "?unic_id=" + Uri.encode(uniqueId);


        // Create a StringRequest to fetch data from the server
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Parse the JSON response
                            JSONObject jsonResponse = new JSONObject(response);
                            finalBalance = jsonResponse.getDouble("final_balance");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("onResponse", "Error parsing JSON: " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Detached fragments skip the toast, since requireActivity would throw.
                if (!isAdded()) return;
                Toast.makeText(requireActivity(), "Error fetching balance", Toast.LENGTH_SHORT).show();
            }
        });

        // Add the request to the RequestQueue
        RequestQueue requestQueue = Volley.newRequestQueue(requireActivity());
        requestQueue.add(stringRequest);
    }
}
