/*
 * Builds the payment request screen. The user enters a phone number, a typed amount and a payment
 * type, and the order is sent to the server after validation. onCreateView fills the type spinner,
 * requests the balance through Blance_Amount, polls the stored user status every second and
 * fetches the messaging token. The submit handler checks the inputs against those shared results,
 * sends the URL-encoded order, then asks the server to push a notification. The reply's status and
 * message fill a custom dialog.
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
import android.view.inputmethod.InputMethodManager;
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
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The submit handler reads finalBalance, token and the captured user_status, each filled
 * asynchronously after the view is created.
 */
public class Fragment_Payment extends Fragment {

    EditText etPhoneNumber, et_amount;
    Spinner spinnerOperator;
    CardView cardSubmit;
    ProgressBar progressBar;
    Runnable runnable;
    private String token;
    /**
     * Created with no Looper argument, so posted tasks run on the thread that constructed the
     * fragment.
     */
    final Handler handler = new Handler();


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // All views come from this layout, and the handler below depends on each of these IDs
        // being present.
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        etPhoneNumber = view.findViewById(R.id.et_phone_number);
        et_amount = view.findViewById(R.id.et_amount);
        spinnerOperator = view.findViewById(R.id.spinner_operator);
        cardSubmit = view.findViewById(R.id.card_submit);
        progressBar = view.findViewById(R.id.progressber);

        // Set up the operator spinner
        String[] operators = {"Select Payment Type","Nagad", "Bkash", "Rocket", "Upay"};
        // Index 0 is the placeholder that the submit handler rejects by its exact text, and every
        // parsed reply resets the spinner to it.
        ArrayAdapter<String> operatorAdapter = new ArrayAdapter<>(requireActivity(), R.layout.custom_spinner_item, operators);
        operatorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerOperator.setAdapter(operatorAdapter);

        //balance
        Blance_Amount();

        // Check user status periodically
        final String[] user_status = new String [1];
        // The runnable writes the stored status into the one-element array so that the click
        // lambda, which can only capture effectively final locals, sees fresh values.
        runnable = new Runnable() {
            @Override
            public void run() {
                // Returning without reposting ends the loop once the fragment is detached.
                if (!isAdded()){
                    return;
                }
                SharedPreferences sharedPreferences = requireActivity().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
                user_status[0] = sharedPreferences.getString("user_status", "");
                // Reposting itself means a status change in the preferences is picked up within
                // about a second.
                handler.postDelayed(this, 1000); // Check every second
            }
        };
        handler.post(runnable);

        // Fetch user details from shared preferences
        SharedPreferences sharedPreferences = requireActivity().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);

        // Read once here, so the click handler sends the values as they stood when the view was
        // created.
        final String name,unic_id,device_id;
        name = sharedPreferences.getString("name", "");
        unic_id = sharedPreferences.getString("unique_id", "");

        device_id = Settings.Secure.getString(requireContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        //token
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task1 -> {
                    // On failure token stays null, and the encoding step below sends an empty
                    // token instead.
                    if (!task1.isSuccessful()) {
                        Log.e("ContentValues", "Fetching FCM token failed", task1.getException());
                        return;
                    }
                    token = task1.getResult();
                });

        // Both text fields are trimmed before checking, so surrounding spaces neither count toward
        // the length nor reach the server.
        cardSubmit.setOnClickListener(v -> {
            String phone_number = etPhoneNumber.getText().toString().trim();
            String amount = et_amount.getText().toString().trim();
            String operator = spinnerOperator.getSelectedItem().toString();

            // The outer check needs exactly 11 characters of phone number and a non-empty amount;
            // otherwise the last else branch shows one combined message.
            if (phone_number.length() == 11 && !amount.isEmpty()) {
                //valid or not
                if (operator.equals("Select Payment Type")) {
                    progressBar.setVisibility(View.GONE);
                    if (isAdded()) {
                        Toast.makeText(requireContext(), "Please select a payment type", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                double my_amount;
                try {
                    // Text that is not a number, such as "12a", throws here and the tap ends with
                    // a toast.
                    my_amount = Double.parseDouble(amount);
                } catch (NumberFormatException e) {
                    Toast.makeText(requireContext(), "Valid phone number and amount required", Toast.LENGTH_SHORT).show();
                    return;
                }
                // For example, an amount of "150" against a finalBalance of 120.0 is refused.
                // Before the balance response arrives, finalBalance is 0.0, so any positive amount
                // is refused.
                if (my_amount>finalBalance){
                    progressBar.setVisibility(View.GONE);
                    if (isAdded()) {
                        Toast.makeText(requireContext(), "Insufficient Balance", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                //send data
                if ("active".equals(user_status[0])){
                    //hide key board
                    hideKeyboard(v);

                    // The bar stays visible until the order's response or error callback hides it.
                    progressBar.setVisibility(View.VISIBLE);

                    try {
                        // URL encode the parameters
                        String encodedName = URLEncoder.encode(name, "UTF-8");
                        // URLEncoder encodes spaces as "+", and the amount is sent as the typed
                        // text rather than as the parsed number.
                        String encodedUnicId = URLEncoder.encode(unic_id, "UTF-8");
                        String encodedDeviceId = URLEncoder.encode(device_id, "UTF-8");
                        String encodedPhoneNumber = URLEncoder.encode(phone_number, "UTF-8");
                        String encodedAmount = URLEncoder.encode(amount, "UTF-8");
                        String encodedOperator = URLEncoder.encode(operator, "UTF-8");
                        // The token stays null until the FCM lookup succeeds
                        String encodedToken = URLEncoder.encode(token != null ? token : "", "UTF-8");

                        // Construct the URL with encoded parameters
                        String url = "https://backend.example/App/Retailer/Add_Payment.php?" +
                                "name=" + encodedName +
                                "&unique_id=" + encodedUnicId +
                                "&device_id=" + encodedDeviceId +
                                "&phone=" + encodedPhoneNumber +
                                "&amount=" + encodedAmount +
                                "&operator=" + encodedOperator +
                                "&token=" + encodedToken;

                        // Create a StringRequest
                        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                                response -> {
                                    // Views are touched only while attached, because this reply
                                    // may arrive after the user has left the screen.
                                    if (!isAdded()) return; // Ensure fragment is attached to activity
                                    progressBar.setVisibility(View.GONE);

                                    // Clear the input fields
                                    etPhoneNumber.setText("");
                                    // The inputs are cleared on every reply, before it is parsed,
                                    // so even a failed order empties the form.
                                    et_amount.setText("");
                                    spinnerOperator.setSelection(0);
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        String status = jsonObject.getString("status");
                                        String message = jsonObject.getString("message");

                                        // Show custom alert dialog
                                        View dialogView = inflater.inflate(R.layout.custome_alert_dailoag, null);
                                        // The dialog view is inflated from the inflater passed to
                                        // onCreateView, with no parent, and the dialog gets its
                                        // own content view.
                                        AlertDialog alertDialog = new AlertDialog.Builder(requireContext())
                                                .setView(dialogView)
                                                .create();

                                        Button btnClose = dialogView.findViewById(R.id.btn_close);
                                        TextView title = dialogView.findViewById(R.id.dailoag_title);
                                        TextView describcation = dialogView.findViewById(R.id.dailoag_describcation);

                                        // A success shows fixed wording. Any other status shows
                                        // the server's status and message as given.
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
                                        e.printStackTrace();
                                        // A reply that is not JSON, or lacks status or message,
                                        // ends here with a toast and no dialog.
                                        Toast.makeText(requireContext(), "Response parsing error!", Toast.LENGTH_SHORT).show();
                                    }
                                },
                                error -> {
                                    if (!isAdded()) return; // Ensure fragment is attached to activity
                                    progressBar.setVisibility(View.GONE);
                                    // The full error text is shown, with the longer toast
                                    // duration.
                                    Toast.makeText(requireContext(), "Error: " + error.toString(), Toast.LENGTH_LONG).show();
                                });

                        // Instantiate the RequestQueue.
                        RequestQueue requestQueue = Volley.newRequestQueue(requireContext());
                        // A new request queue is built for each submission.
                        requestQueue.add(stringRequest);

                    } catch (UnsupportedEncodingException e) {
                        // If encoding fails, no order is queued, but the notification request
                        // below is still sent.
                        if (isAdded()) { // Ensure fragment is attached to activity
                            Toast.makeText(requireContext(), "Encoding error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    //push notification

                    String pushUrl = "https://backend.example/App/Agent/Firebase/firebase.php?title=" + Uri.encode("Payment Request")
                            + "&body=" + Uri.encode(phone_number + " " + amount + "৳ " + operator);

                    // Both callbacks are empty, so the notification's outcome is never reported.
                    // The body joins the phone number, the amount followed by ৳, and the payment
                    // type.
                    StringRequest pushRequest = new StringRequest(Request.Method.GET, pushUrl,
                            response -> {

                            },
                            error -> {

                            });
                    Volley.newRequestQueue(requireActivity()).add(pushRequest);

                }else {
                    if (isAdded()) {
                        Toast.makeText(requireContext(), "Inactive User, Please Cheek Your Balance", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                progressBar.setVisibility(View.GONE);
                if (isAdded()) {
                    Toast.makeText(requireContext(), "Valid phone number and amount required", Toast.LENGTH_SHORT).show();
                }
            }
        });


        return view;
    }

    /**
     * Uses the window token of the tapped view. It returns early when detached, since
     * requireActivity would throw.
     */
    private void hideKeyboard(View view) {
        if (!isAdded())return;
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Set only by the balance response; it holds 0.0 until then and keeps its last value if
     * parsing fails.
     */
    double finalBalance;
    /**
     * Sends the stored unique_id as unic_id to the balance endpoint and stores final_balance in
     * finalBalance. It is called during onCreateView, while requireActivity is valid.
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
                // The toast is skipped once detached, because requireActivity would throw.
                if (!isAdded()) return;
                Toast.makeText(requireActivity(), "Error fetching balance", Toast.LENGTH_SHORT).show();
            }
        });

        // Add the request to the RequestQueue
        RequestQueue requestQueue = Volley.newRequestQueue(requireActivity());
        requestQueue.add(stringRequest);
    }


}
