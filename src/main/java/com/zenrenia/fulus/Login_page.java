/*
 * Runs the login screen and, on launch, checks whether a stored session is still valid. onCreate
 * first queues a status lookup for the saved unique_id, then clears saved data if the session has
 * expired, then reads is_login. The lookup's response runs later and opens MainActivity only when
 * the account is active and is_login is true. The login button posts the phone and password,
 * compares the returned device ID with this device's ANDROID_ID, and on a match stores the user in
 * UserPrefs and opens MainActivity. A progress bar covers the status check and is hidden by the
 * response, an error, empty prefs or a three-second timer.
 */
package com.zenrenia.fulus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Calendar;
import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Login_page extends AppCompatActivity {

    TextInputEditText etEmail, etPassword;
    CardView btnLogin;
    TextView registerText;
    ProgressBar progressBar ;
    /**
     * Assigned near the end of onCreate and read only in the status-check response, which cannot
     * run earlier because Volley posts responses to the main thread after onCreate returns.
     */
    public boolean is_login;

    /**
     * Asks the server whether the stored account is active; on success it either opens
     * MainActivity when is_login is set or just hides the progress bar, while a non-success status
     * leaves the bar to the timer in onCreate.
     */
    private void Status_Chake() {
        SharedPreferences prefs = getSharedPreferences("UserPrefs", MODE_PRIVATE);
        String uniqid = prefs.getString("unique_id", "");

        String url = "https://retail-api.example/Retailer/Get_all_user_info.php?unic_id=" + uniqid;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            String status = jsonResponse.getString("status");

                            if (status.equals("success")) {
                                JSONObject data = jsonResponse.getJSONObject("data");
                                String userStatus = data.getString("status");

                                if ("active".equals(userStatus)) {

                                    if (is_login) {
                                        startActivity(new Intent(Login_page.this, MainActivity.class));
                                        finish();
                                    }

                                    if (prefs.getAll().isEmpty()) {
                                        progressBar.setVisibility(View.GONE);
                                    }

                                } else {
                                    // Inactive accounts stay on this screen; nothing stored is
                                    // cleared here.
                                    Toast.makeText(Login_page.this, "Your account is not active", Toast.LENGTH_SHORT).show();
                                    if (prefs.getAll().isEmpty()) {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }
                                progressBar.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(Login_page.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                        Log.e("Volley Error", error.toString());
                    }
                });

        // A new queue is created for each call and started by Volley.newRequestQueue.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_page);

        // Queued before the views are looked up; the response touches progressBar, which is
        // assigned below, but it is delivered only after onCreate finishes.
        Status_Chake();

        // Delay 3 seconds, then hide progressBar
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        }, 3000);

        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);
        btnLogin = findViewById(R.id.btnLogin);
        registerText = findViewById(R.id.register_text);
        progressBar = findViewById(R.id.progressBar);

        registerText.setOnClickListener(v -> startActivity(new Intent(this, Registration_page.class)));

        // Show progressBar while the account status is checked
        progressBar.setVisibility(View.VISIBLE);

        // Must run before is_login is read below: when it clears UserPrefs, is_login reads false
        // and the pending status check will not open MainActivity.
        autoLogoutIfExpired();


        btnLogin.setOnClickListener(v -> {
            hideKeyboard(v);

            String phone = etEmail.getText().toString().trim();
            String password = etPassword.getText().toString().trim();

            if (phone.isEmpty() || password.isEmpty()) {
                Toast.makeText(this, "Please fill all fields", Toast.LENGTH_SHORT).show();
                return;
            }

            // The password goes in the request body, not in the URL
            String url = "https://retail-api.example/Retailer/Login.php?phone=" + Uri.encode(phone);


            RequestQueue queue = Volley.newRequestQueue(this);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @SuppressLint("HardwareIds")
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonResponse = new JSONObject(response);
                                // statuss carries the login result, while status, read below, is
                                // the account's own status.
                                String status = jsonResponse.getString("statuss");
                                String message = jsonResponse.getString("message");

                                if (status.equals("success")) {
                                    int id = jsonResponse.getInt("id");
                                    String unique_id = jsonResponse.getString("unique_id");
                                    String name = jsonResponse.getString("name");
                                    String user_status = jsonResponse.getString("status");
                                    String device_id = jsonResponse.getString("device_id");
                                    String currentDeviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID).trim();

                                    // The server's stored device ID must equal this device's
                                    // ANDROID_ID; otherwise prefs get a blank user with is_login
                                    // false and the current device ID, and no navigation happens.
                                    if (!device_id.trim().equals(currentDeviceId)) {
                                        saveUserToPreferences(0, "", "","", currentDeviceId, false);
                                        Toast.makeText(Login_page.this, "Device changed", Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    saveUserToPreferences(id, unique_id, name, user_status,device_id, true);

                                    Intent intent = new Intent(Login_page.this, MainActivity.class);
                                    // Clearing the task removes this screen from the back stack,
                                    // so Back from MainActivity does not return here.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);

                                } else {
                                    Toast.makeText(Login_page.this, message, Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(Login_page.this, "Response parsing error!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    },
                    error -> {
                        Toast.makeText(this, "Something went wrong!!", Toast.LENGTH_SHORT).show();
                        Log.e("Volley Error", error.toString());
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    // Sent as a form field in the POST body, so only the encoded phone appears in
                    // the URL.
                    return Collections.singletonMap("password", password);
                }
            };

            queue.add(stringRequest);
        });

        SharedPreferences prefs = getSharedPreferences("UserPrefs", MODE_PRIVATE);
         is_login = prefs.getBoolean("is_login", false);

        // With nothing stored, either never logged in or just cleared by autoLogoutIfExpired,
        // there is no session to check, so the bar is hidden at once.
        if (prefs.getAll().isEmpty()) {
            progressBar.setVisibility(View.GONE);
        }


    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Writes every field in one apply; login_time is stamped on each call, including the blank
     * record written on a device mismatch, and autoLogoutIfExpired measures from it.
     */
    private void saveUserToPreferences(int userId, String uniqueId, String name,String user_status, String device_id, boolean isLogin) {
        SharedPreferences.Editor editor = getSharedPreferences("UserPrefs", MODE_PRIVATE).edit();
        editor.putInt("user_id", userId);
        editor.putString("unique_id", uniqueId);
        editor.putString("name", name);
        editor.putString("user_status", user_status);
        editor.putString("deviceId", device_id);
        editor.putBoolean("is_login", isLogin);

        // ⏰ Save current time (device time)
        editor.putLong("login_time", System.currentTimeMillis());

        editor.apply();
    }

    // Clears all saved user data once the session has expired.
    private void autoLogoutIfExpired() {
        SharedPreferences prefs = getSharedPreferences("UserPrefs", MODE_PRIVATE);
        long loginTime = prefs.getLong("login_time", 0);

        // A zero login_time means none was saved, so nothing expires.
        if (loginTime > 0) {
            Calendar now = Calendar.getInstance();
            Calendar loginCal = Calendar.getInstance();
            loginCal.setTimeInMillis(loginTime);

            // Condition 1: Different day
            boolean differentDay = loginCal.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR);

            // Condition 2: Login before 12 PM and current time after 12 PM
            boolean beforeNoon = loginCal.get(Calendar.HOUR_OF_DAY) < 12;
            boolean afterNoon = now.get(Calendar.HOUR_OF_DAY) >= 12;
            // Examples: a login at 09:00 checked at 13:00 the same day clears data, and a login at
            // 14:00 checked at 20:00 keeps it. Any login on a different day of the year clears it;
            // only DAY_OF_YEAR is compared, not the year.
            boolean twelvePmCrossed = beforeNoon && afterNoon;

            if (differentDay || twelvePmCrossed) {
                SharedPreferences.Editor editor = getSharedPreferences("UserPrefs", MODE_PRIVATE).edit();
                // Clears the whole UserPrefs file, including deviceId and every other key, not
                // just the session flags.
                editor.clear();
                editor.apply();

                Toast.makeText(this, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();

            }
        }
    }

}
