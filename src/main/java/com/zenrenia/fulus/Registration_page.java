/*
 * Collects registration details, checks them on the device, and posts them to a remote
 * registration endpoint with Volley. onCreate binds the five input fields and two clickable text
 * views, reads the device's ANDROID_ID once, and wires the register click to a chain of checks
 * that either shows a toast or sends the request. The response handler parses JSON and, when the
 * status is "success", shows a dialog that can open Login_page. The other text view opens
 * Login_page without finishing this activity.
 */
package com.zenrenia.fulus;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Registration_page extends AppCompatActivity {
    TextView buttonRegister;
    TextInputEditText editTextConfirmPassword;
    TextInputEditText editTextEmail;
    TextInputEditText editTextFullName;
    TextInputEditText editTextMobile;
    TextInputEditText editTextPassword;
    TextView textAlreadyAccount;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_registration_page);
        editTextFullName = findViewById(R.id.editTextFullName);
        editTextEmail = findViewById(R.id.editTextEmail);
        editTextMobile = findViewById(R.id.editTextMobile);
        editTextPassword = findViewById(R.id.editTextPassword);
        editTextConfirmPassword = findViewById(R.id.editTextConfirmPassword);
        buttonRegister = findViewById(R.id.buttonRegister);
        textAlreadyAccount = findViewById(R.id.textAlreadyAccount);
        // Read once per onCreate and captured by the click listener, so every attempt from this
        // screen instance sends the same device id.
        final String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(view);
                // Trimming makes whitespace-only input count as empty, and the password length
                // check counts characters after trimming.
                String fullName = editTextFullName.getText().toString().trim();
                String email = editTextEmail.getText().toString().trim();
                String mobile = editTextMobile.getText().toString().trim();
                String password = editTextPassword.getText().toString().trim();
                String confirmPassword = editTextConfirmPassword.getText().toString().trim();
                // Checks run in order and the first failure shows its toast and stops, so two
                // mismatched 5-character passwords report a mismatch rather than a short password.
                if (fullName.isEmpty() || email.isEmpty() || mobile.isEmpty() || password.isEmpty() || confirmPassword.isEmpty()) {
                    Toast.makeText(Registration_page.this, "Please fill all fields", Toast.LENGTH_SHORT).show();
                } else if (!password.equals(confirmPassword)) {
                    Toast.makeText(Registration_page.this, "Password does not match", Toast.LENGTH_SHORT).show();
                } else if (password.length() < 8) {
                    Toast.makeText(Registration_page.this, "Password must be at least 8 characters long", Toast.LENGTH_SHORT).show();
                } else if (mobile.length() == 11) {
                    // Uri.encode percent-encodes each value, so a name such as "Jane Doe" is sent
                    // as "Jane%20Doe".
                    final String url = "https://retail-api.example/Fulus/Retailer/Registration.php?name=" + Uri.encode(fullName) + "&email=" + Uri.encode(email) + "&phone=" + Uri.encode(mobile) + "&device_id=" + Uri.encode(deviceId);
                    // The password goes in the request body, not in the URL
                    Log.d("API_URL", "Request URL: " + url);
                    // A new request queue is created on every valid click.
                    Volley.newRequestQueue(Registration_page.this).add(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("API_RESPONSE", "Raw Response: " + response);
                            // This default is what the toast shows if the response is not valid
                            // JSON, because parsing fails before message is reassigned.
                            String message = "Registration failed";
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String status = jsonObject.optString("status", "N/A");
                                message = jsonObject.optString("message", "No message");
                                // getString throws when "name" is absent, which skips to the catch
                                // block: no dialog appears, the fields stay filled, and the toast
                                // shows the server's message.
                                String name = jsonObject.getString("name");
                                // Only the exact status "success" opens the dialog; any other
                                // status is only logged.
                                if (status.equals("success")) {
                                    Log.d("API_RESPONSE", "Status: " + status);
                                    Log.d("API_RESPONSE", "Message: " + message);
                                    Log.d("API_RESPONSE", "Name: " + name);
                                    new AlertDialog.Builder(Registration_page.this).setTitle("Welcome " + name)
                                            .setMessage(message)
                                            .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int which) {
                                                    // finish() removes this screen from the back stack,
                                                    // so pressing back from the login page does not
                                                    // return here.
                                                    startActivity(new Intent(Registration_page.this, Login_page.class));
                                                    finish();
                                                }
                                            }).setNegativeButton("Ok", null).show();
                                } else {
                                    Log.d("API_RESPONSE", "Status: " + status);
                                    Log.d("API_RESPONSE", "Message: " + message);
                                }
                                // Fields are cleared for a success or any other status, but only
                                // after the "name" lookup has succeeded.
                                editTextFullName.setText("");
                                editTextEmail.setText("");
                                editTextMobile.setText("");
                                editTextPassword.setText("");
                                editTextConfirmPassword.setText("");
                            } catch (JSONException e) {
                                Log.e("JSON_ERROR", "JSONException: " + e.getMessage());
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Log.e("VOLLEY_ERROR", "Error: " + volleyError.toString());
                            // getMessage() can be null, in which case the toast reads "Network
                            // Error: null".
                            Toast.makeText(getApplicationContext(), "Network Error: " + volleyError.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            // Volley form-encodes this map as the POST body, so the only body
                            // field is the trimmed password captured from the click.
                            return Collections.singletonMap("password", password);
                        }
                    });
                } else {
                    Toast.makeText(Registration_page.this, "Invalid mobile number", Toast.LENGTH_SHORT).show();
                }
            }
        });
        textAlreadyAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This activity is not finished, so back returns to the registration form.
                startActivity(new Intent(Registration_page.this, Login_page.class));
            }
        });
    }

    /**
     * Uses the clicked view's window token; the null check skips hiding when the input service is
     * unavailable.
     */
    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
