/*
 * Lets a retailer submit a mobile recharge request. When the view is built, it loads the user's
 * balance from the server into finalBalance, re-reads user_status from the UserPrefs preferences
 * every second, and fetches a Firebase messaging token in the background. The submit card checks
 * the phone length, the operator choice, a numeric amount and the cached balance. Only for an
 * "active" user does it send a GET request with URL-encoded form values and then show the server's
 * result in a dialog. A second GET request to a notification endpoint goes out at the same moment,
 * and its outcome is ignored.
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

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Recharge extends Fragment {
    /**
     * Filled only by the Firebase token callback, so it stays null until that task succeeds; a
     * null token is sent as an empty string.
     */
    private String token;
    EditText etPhoneNumber,et_amount;
    CardView cardSubmit;
    Spinner spinner_operator;
    ProgressBar progressBar;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * the runnable's preference reads run on that thread.
     */
    final Handler handler = new Handler();
    Runnable runnable;
    /**
     * Stays 0.0 until the Blance_Amount response arrives, so until then any positive amount is
     * rejected as insufficient balance.
     */
    double finalBalance;

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
       View view = inflater.inflate(R.layout.recharge_fragment, container, false);
       spinner_operator = view.findViewById(R.id.spinner_operator);
       etPhoneNumber = view.findViewById(R.id.et_phone_number);
       et_amount = view.findViewById(R.id.et_amount);
       cardSubmit = view.findViewById(R.id.card_submit);
        progressBar = view.findViewById(R.id.progressber);

        // Started before any other setup so the balance has the best chance of being loaded before
        // the user can submit.
        Blance_Amount();


        // Index 0 is a placeholder; the submit check compares against this exact text, and a
        // successful response resets the spinner back to index 0.
        String[] operators = {"Select Operator","Grameenphone", "Banglalink", "Robi", "TeleTalk", "Airtel"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireActivity(), R.layout.custom_spinner_item, operators);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_operator.setAdapter(adapter);


        // A one-element array lets the anonymous runnable and the click lambda share a value that
        // changes, since captured locals must be effectively final; it holds null until the first
        // run.
        final String[] user_status = new String[1];
        // Set up a periodic task to refresh the user status
          runnable = new Runnable() {
            @Override
            public void run() {
                // requireActivity throws when the fragment is detached, so the loop exits without
                // rescheduling itself.
                if (!isAdded()) {
                    return; // Exit if the fragment is not attached
                }

                SharedPreferences pref = requireActivity().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
                // A missing key gives an empty string, which the submit check treats like any
                // other non-"active" status.
                user_status[0] = pref.getString("user_status", ""); // Update user_status

                // Schedule the next update after 1000ms
                handler.postDelayed(this, 1000);
            }
        };

// Start the periodic task
        handler.post(runnable);

        SharedPreferences pref = requireActivity().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
        String name = pref.getString("name", "");
        String unique_id = pref.getString("unique_id", "");
        // Get device ID
        String device_id = Settings.Secure.getString(requireContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        // The token arrives asynchronously, so a submit made before this completes sends an empty
        // token.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.e("ContentValues", "Fetching FCM token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        token = task.getResult();
                    }
                });

        // Checks run in a fixed order and the first failure wins: length and empty amount, then
        // operator, then the placeholder amount text, then number parsing, then balance, then user
        // status.
        cardSubmit.setOnClickListener(v -> {
            String phoneNumber = etPhoneNumber.getText().toString();
            String amount = et_amount.getText().toString();
            String operator = spinner_operator.getSelectedItem().toString();
            // Check if phone number has valid length (11 digits) and amount is not empty
            if (phoneNumber.length() != 11 || amount.isEmpty()) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(requireContext(), "Valid phone number and amount required", Toast.LENGTH_SHORT).show();
            }
            else if (operator.equals("Select Operator")) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(requireContext(), "Please select an operator", Toast.LENGTH_SHORT).show();
            }

            else if (amount.equals("Enter Amount")) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(requireContext(), "Please select an amount", Toast.LENGTH_SHORT).show();
            }
            else {
                double my_amount;
                try {
                    // Input such as "12a" throws here and shows the same message as an invalid
                    // phone or amount.
                    my_amount = Double.parseDouble(amount);
                } catch (NumberFormatException e) {
                    Toast.makeText(requireContext(), "Valid phone number and amount required", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Uses the cached balance, and the comparison is strict: with a balance of 500.0,
                // "600" is refused while "500" goes through.
                if (my_amount > finalBalance){
                    progressBar.setVisibility(View.GONE);
                    if (isAdded()) {
                        Toast.makeText(requireContext(), "Insufficient Balance", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    // Calling equals on the literal also handles a null status, which happens
                    // before the runnable's first run.
                    if ("active".equals(user_status[0])) {
                        progressBar.setVisibility(View.VISIBLE);
                        String url = null;
                        try {
                            // Each value is URL-encoded so spaces or symbols in the name, id or
                            // operator cannot break the query string.
                            url = "https://portal.example/Fulus/Retailer/Add_Recharge.php?name=" + URLEncoder.encode(name, "UTF-8") +
                                    "&unique_id=" + URLEncoder.encode(unique_id, "UTF-8") +
                                    "&device_id=" + URLEncoder.encode(device_id, "UTF-8") +
                                    "&phone=" + URLEncoder.encode(phoneNumber, "UTF-8") +
                                    "&amount=" + URLEncoder.encode(amount, "UTF-8") +
                                    "&operator=" + URLEncoder.encode(operator, "UTF-8") +
                                    "&token=" + URLEncoder.encode(token == null ? "" : token, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            // The JVM is required to support UTF-8, so this branch is not expected
                            // to be reached.
                            throw new RuntimeException(e);
                        }



                        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        // The response can arrive after the fragment has been
                                        // detached; returning early keeps requireContext from
                                        // throwing.
                                        if (!isAdded()) return;
                                        progressBar.setVisibility(View.GONE);
                                        // The form is cleared before parsing, so it is reset even
                                        // when the response turns out not to be valid JSON.
                                        etPhoneNumber.setText("");
                                        et_amount.setText("");
                                        spinner_operator.setSelection(0);
                                        try {
                                            JSONObject jsonResponse = new JSONObject(response);

                                            // Extract data from the JSON response
                                            String status = jsonResponse.getString("status");
                                            // getString throws if either key is missing, which
                                            // sends control to the parse-error toast instead of
                                            // showing the dialog.
                                            String message = jsonResponse.getString("message");

                                            // Inflate the custom layout for the AlertDialog
                                            View customView = inflater.inflate(R.layout.custome_alert_dailoag, null);

                                            // Create a new AlertDialog
                                            AlertDialog dialog = new AlertDialog.Builder(requireContext())
                                                    .setView(customView)
                                                    .create();

                                            // Find views in the custom layout
                                            Button btnClose = customView.findViewById(R.id.btn_close);
                                            // Both text views come from the custom layout and must
                                            // exist in it, or the setText calls below fail.
                                            TextView dailoag_title = customView.findViewById(R.id.dailoag_title);
                                            TextView dailoag_describcation = customView.findViewById(R.id.dailoag_describcation);

                                            // Set the result text
                                            if (status.equals("success")) {
                                                dailoag_title.setText("Transaction Done!");
                                                dailoag_describcation.setText("Your transaction has been processed successfully and is now pending approval.");
                                            } else {
                                                // For any status other than "success", the server's
                                                // raw status and message are shown as the dialog
                                                // title and body.
                                                dailoag_title.setText(status);
                                                dailoag_describcation.setText(message);
                                            }

                                            // Set an OnClickListener to close the AlertDialog when the button is clicked
                                            btnClose.setOnClickListener(v -> {
                                                dialog.dismiss();
                                            });

                                            // Show the AlertDialog
                                            dialog.show();
                                        } catch (JSONException e) {
                                            progressBar.setVisibility(View.GONE);
                                            e.printStackTrace();
                                            Toast.makeText(requireContext(), "Response parsing error!", Toast.LENGTH_SHORT).show();
                                        }


                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        if (!isAdded()) return;
                                        progressBar.setVisibility(View.GONE);
                                        Toast.makeText(requireContext(), "Error: " + error.toString(), Toast.LENGTH_LONG).show();
                                    }
                                });

                        // Create a RequestQueue and add the request to it
                        RequestQueue requestQueue = Volley.newRequestQueue(requireContext());
                        // A new queue is created for every submit rather than shared across
                        // requests.
                        requestQueue.add(stringRequest);



                        // The notification request is sent right after the recharge request,
                        // without waiting for its result; the body starts with a newline followed
                        // by phone, amount with the currency sign, and operator.
                        String pushUrl = "https://portal.example/Fulus/Agent/Firebase/firebase.php?title=" + Uri.encode("Recharge Request") + "&body=" + Uri.encode("\n"+phoneNumber +" "+amount+"৳ "+operator);

                        // Both the success and error handlers are empty, so the notification
                        // outcome never reaches the user.
                        StringRequest pushRequest = new StringRequest(Request.Method.GET, pushUrl,
                                response -> {

                                },
                                error -> {
                                    // Handle error response here
                                });
                        Volley.newRequestQueue(requireActivity()).add(pushRequest);
                    }else {
                        // Also shown when the status has not been loaded yet or the preference is
                        // empty.
                        Toast.makeText(requireContext(), "Inactive User, Please Cheek Your Balance", Toast.LENGTH_SHORT).show();
                    }
                }


            }


        });


        // Return the inflated view
        return view;
    }

    /**
     * Fetches the balance summary for the stored unique_id and keeps only final_balance in the
     * field read by the submit check; the id is appended to the URL without encoding.
     */
    public void Blance_Amount(){
// Get unic_id from SharedPreferences
        SharedPreferences pref = requireActivity().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
        String unic_id = pref.getString("unique_id", "");

// Create the API URL with the unic_id parameter
        String url = "https://portal.example/Fulus/Retailer/User_All_Blancel_Calculate.php?unic_id=" + unic_id;

// Create a StringRequest object
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                             // A missing or non-numeric final_balance throws before this
                             // assignment, so the previous value, initially 0.0, stays in place.
                             finalBalance = jsonResponse.getDouble("final_balance");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("onResponse", "Error parsing JSON: " + e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error toast needs an attached activity, so it is skipped once the
                        // fragment is detached.
                        if (!isAdded()) return;
                        Toast.makeText(requireActivity(), "Error fetching balance", Toast.LENGTH_SHORT).show();
                    }
                });

// Create a RequestQueue and add the request to it
        RequestQueue requestQueue = Volley.newRequestQueue(requireActivity());
        requestQueue.add(stringRequest);
    }
}
