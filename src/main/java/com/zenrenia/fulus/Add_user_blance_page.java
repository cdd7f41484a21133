/*
 * Lets the signed-in user submit a balance recharge request (phone number, amount and payment
 * type) to the backend, then reports the outcome. onCreate wires the views, reads name and
 * unique_id from the UserPrefs preferences and reads the device's ANDROID_ID. It also starts an
 * asynchronous FCM token fetch that fills the token field. The submit click validates the inputs,
 * builds a GET URL with every value URL-encoded and queues it with Volley. The JSON reply either
 * opens a confirmation dialog and clears the form or shows the server's message, and the progress
 * bar shown at the start of the click is hidden again on every outcome.
 */
package com.zenrenia.fulus;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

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

public class Add_user_blance_page extends AppCompatActivity {
    /**
     * spinner_operator is a plain EditText; its text is sent as payment_type and is compared
     * against the "Select Bank" placeholder during validation.
     */
    EditText et_phone_number,et_amount,spinner_operator;
    CardView card_submit;
    ProgressBar progressber;
    /**
     * Written by the FCM completion callback and null until that task succeeds; a submit before
     * then sends an empty token parameter.
     */
    private String token;

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_add_user_blance_page);
        // Pads the root view by the system bar insets, needed because EdgeToEdge lets content draw
        // behind the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        ImageView toolbar_back = findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(view -> {
            finish();
        });

        card_submit = findViewById(R.id.card_submit);
        et_phone_number = findViewById(R.id.et_phone_number);
        et_amount = findViewById(R.id.et_amount);
        spinner_operator = findViewById(R.id.spinner_operator);
        progressber = findViewById(R.id.progressber);

        // name and unique_id default to empty strings when absent, and those empty values are
        // still sent with the request.
        SharedPreferences preferences = getSharedPreferences("UserPrefs", MODE_PRIVATE);
        String name = preferences.getString("name", "");
        @SuppressLint("HardwareIds") String uniqueId = preferences.getString("unique_id", "");
        @SuppressLint("HardwareIds") String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // The fetch runs asynchronously, so onCreate returns before token is set; a failed task is
        // only logged and leaves token null.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Log.e("ContentValues", "Fetching FCM token failed", task.getException());
                        return;
                    }
                    // Get new FCM registration token
                    token = task.getResult();
                });

        card_submit.setOnClickListener(view -> {
            progressber.setVisibility(View.VISIBLE);
            String phone_number = et_phone_number.getText().toString();
            String amount = et_amount.getText().toString();
            String operator = spinner_operator.getText().toString();

            // Values are checked as typed: whitespace-only input passes isEmpty, and the operator
            // check rejects only the exact text "Select Bank", so an empty operator field is
            // accepted.
            if (phone_number.isEmpty() || amount.isEmpty() || operator.equals("Select Bank")){
                progressber.setVisibility(View.GONE);
                Toast.makeText(this, "Valid account number and amount required", Toast.LENGTH_SHORT).show();
            }
            else {
                String url;
                try {
                    url = "https://backend.example/app/Retailer/Add_and_get_user_blance.php" +
                            "?action=insert" +
                            "&name=" + URLEncoder.encode(name, "UTF-8") +
                            "&uniqueId=" + URLEncoder.encode(uniqueId, "UTF-8") +
                            "&device_id=" + URLEncoder.encode(deviceId, "UTF-8") +
                            "&phone_number=" + URLEncoder.encode(phone_number, "UTF-8") +
                            "&amount=" + URLEncoder.encode(amount, "UTF-8") +
                            "&payment_type=" + URLEncoder.encode(operator, "UTF-8") +
                            "&token=" + URLEncoder.encode(token != null ? token : "", "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset every Java platform must support, so this wrapper is not
                    // expected to run.
                    throw new RuntimeException(e);
                }

                // Volley delivers both listeners on the main thread, which is why they can touch
                // views and show toasts directly.
                StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject jsonResponse = new JSONObject(response);
                                    // getString throws JSONException when status is missing, which
                                    // lands in the catch below; any status other than "success" is
                                    // handled as a failure.
                                    if (jsonResponse.getString("status").equals("success")){
                                        LayoutInflater inflater = LayoutInflater.from(Add_user_blance_page.this);
                                        // A null parent is passed because the AlertDialog hosts
                                        // the inflated view itself.
                                        @SuppressLint("InflateParams") View customView = inflater.inflate(R.layout.custome_alert_dailoag, null);

                                        final AlertDialog alertDialog = new AlertDialog.Builder(Add_user_blance_page.this)
                                                .setView(customView)
                                                .create();

                                        Button btnClose = customView.findViewById(R.id.btn_close);
                                        TextView dailoag_title = customView.findViewById(R.id.dailoag_title);
                                        TextView dailoag_describcation = customView.findViewById(R.id.dailoag_describcation);

                                        dailoag_title.setText("Balance Recharge Done!");
                                        dailoag_describcation.setText("Your Recharge has been processed successfully and is now pending approval.");

                                        btnClose.setOnClickListener(v -> alertDialog.dismiss());
                                        alertDialog.show();

                                        // The form is reset only on success, so a rejected or
                                        // failed request leaves the entered values in place for
                                        // another attempt.
                                        et_phone_number.setText("");
                                        et_amount.setText("");
                                        spinner_operator.setText("");
                                        progressber.setVisibility(View.GONE);
                                    } else {
                                        progressber.setVisibility(View.GONE);
                                        // optString yields an empty string when the reply has no
                                        // message, so the toast can be blank.
                                        Toast.makeText(Add_user_blance_page.this, jsonResponse.optString("message"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    progressber.setVisibility(View.GONE);
                                    Toast.makeText(Add_user_blance_page.this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                progressber.setVisibility(View.GONE);
                                Toast.makeText(Add_user_blance_page.this, "Error: " + error.toString(), Toast.LENGTH_SHORT).show();
                            }
                        });
                // A new RequestQueue is created for each submit rather than shared across clicks.
                RequestQueue requestQueue = Volley.newRequestQueue(this);
                requestQueue.add(stringRequest);
            }
        });
    }
}
