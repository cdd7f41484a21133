/*
 * Lets the user file a complaint with a title and description, and lists the complaints already
 * filed together with any admin feedback. onCreate binds the form, starts loadData, wires the
 * submit button and attaches MY_ADAPTER over the shared arrayList. submit validates the two fields
 * and sends them, with the stored unique_id, name and deviceId, as encoded query parameters. On a
 * successful HTTP reply it clears the form and calls loadData again. loadData replaces arrayList
 * from the JSON data array, and the adapter colours rows that have no feedback in red.
 */
package com.zenrenia.fulus;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputEditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class Complian_to_Admin extends AppCompatActivity {
    TextInputEditText ed_title, ed_complain;
    CardView btn_submit;
    RecyclerView recyclerView;
    /**
     * Backs MY_ADAPTER; loadData clears and refills it on the main thread, where Volley delivers
     * its responses.
     */
    ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_complian_to_admin);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        ImageView toolbar_back = findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(view -> {
            finish();
        });

        ed_title = findViewById(R.id.etName);
        ed_complain = findViewById(R.id.etComplaint);
        btn_submit = findViewById(R.id.btnSubmit);

        // loadData runs before recyclerView is assigned below; this works because its reply is
        // delivered later on the main thread, after onCreate has attached the adapter.
        loadData();

        btn_submit.setOnClickListener(view -> {
            submit();
        });

        recyclerView = findViewById(R.id.rec);
        recyclerView.setLayoutManager(new LinearLayoutManager(this)); // Set LinearLayoutManager
        MY_ADAPTER adapter = new MY_ADAPTER(); // Create your adapter instance
        recyclerView.setAdapter(adapter); // Set the adapter
    }

    private void submit() {
        String title = ed_title.getText().toString();
        String complain = ed_complain.getText().toString();

        // Checks stop at the first empty field, so only one error is shown per tap, and
        // whitespace-only text passes.
        if (title.isEmpty()){
            ed_title.setError("Title is required");
        } else if (complain.isEmpty()) {
            ed_complain.setError("Complain is required");
        } else {

            SharedPreferences prefs = getSharedPreferences("UserPrefs", MODE_PRIVATE);
            String uniqueId = prefs.getString("unique_id", "");
            String name = prefs.getString("name", "");
            // Read from the deviceId preference rather than from Settings.Secure, and an empty
            // string if it was never saved.
            String deviceId = prefs.getString("deviceId", "");

            String url;
            try {
                // Each value is URL-encoded, so spaces, ampersands and non-ASCII text in the title
                // or complaint keep their place in the query string.
                url = "https://backend.example/app/Retailer/Add_and_get_user_feedback.php?title=" + URLEncoder.encode(title, "UTF-8") + "&uniqid=" + URLEncoder.encode(uniqueId, "UTF-8") + "&name=" + URLEncoder.encode(name, "UTF-8") + "&description=" + URLEncoder.encode(complain, "UTF-8") + "&device_id=" + URLEncoder.encode(deviceId, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }

            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            ed_title.setText("");
                            ed_complain.setText("");
                            loadData();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure the typed title and complaint are kept for another
                            // attempt.
                            Toast.makeText(Complian_to_Admin.this, error.toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(stringRequest);

        }
    }

    private void loadData() {
        SharedPreferences prefs = getSharedPreferences("UserPrefs", MODE_PRIVATE);
        String uniqueId = prefs.getString("unique_id", "");

        // An empty unique_id is sent as an empty uniqid parameter.
        String url = "https://backend.example/app/Retailer/Add_and_get_user_feedback.php?uniqid=" + uniqueId;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // Only a status of "fetched" updates the list; any other status leaves the
                    // current rows untouched.
                    if (jsonResponse.getString("status").equals("fetched")) {
                        JSONArray dataArray = jsonResponse.getJSONArray("data");
                        arrayList.clear(); // Clear existing data before adding new data

                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject item = dataArray.getJSONObject(i);
                            int id = item.getInt("id");
                            String datetime = item.getString("datetime");
                            String title = item.getString("title");
                            String description = item.getString("description");
                            // A JSON null feedback becomes the text "No feedback", which
                            // onBindViewHolder later checks to colour the row.
                            String feedback = item.isNull("feedback") ? "No feedback" : item.getString("feedback"); // Handle null feedback

                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("id", String.valueOf(id)); // Convert int to String
                            hashMap.put("datetime", datetime);
                            hashMap.put("title", title);
                            hashMap.put("description", description);
                            hashMap.put("feedback", feedback);
                            arrayList.add(hashMap);
                        }
                        // getAdapter is non-null here because onCreate sets it before any reply
                        // can arrive.
                        recyclerView.getAdapter().notifyDataSetChanged(); // Notify adapter of data changes
                    }
                } catch (Exception e) {
                    // Parse and key errors are only printed, so the user sees no message for a
                    // malformed reply.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Complian_to_Admin.this, "Error fetching data", Toast.LENGTH_SHORT).show();
            }
        });
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }


    private class MY_ADAPTER extends RecyclerView.Adapter<MY_ADAPTER.MY_View_Holder> {

        @NonNull
        @Override
        public MY_View_Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.complain_item_show_design, parent, false);
            return new MY_View_Holder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull MY_View_Holder holder, int position) {
            HashMap<String, String> hashMap = arrayList.get(position);
            String formattedDatetime = formatDatetime(hashMap.get("datetime"));

            holder.dateText.setText(formattedDatetime);
            holder.titleText.setText(hashMap.get("title"));
            holder.descriptionText.setText(hashMap.get("description"));
            holder.feedbackText.setText(hashMap.get("feedback"));

            // Matches the exact placeholder text, so a real feedback that reads "No feedback" is
            // also shown in red.
            if (Objects.equals(hashMap.get("feedback"), "No feedback")) {
                holder.feedbackText.setTextColor(Color.RED);
            } else {
                // Restores the layout's original colours, because a recycled holder may still
                // carry the red set for an earlier row.
                holder.feedbackText.setTextColor(holder.feedbackColors);
            }
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        private class MY_View_Holder extends RecyclerView.ViewHolder {
            TextView dateText, titleText, descriptionText, feedbackText;
            /**
             * Captured once from the freshly inflated layout before any red is applied, so it
             * holds the default colours used for restoring.
             */
            ColorStateList feedbackColors;
            public MY_View_Holder(@NonNull View itemView) {
                super(itemView);
                dateText = itemView.findViewById(R.id.numberText);
                titleText = itemView.findViewById(R.id.text1);
                descriptionText = itemView.findViewById(R.id.text2);
                feedbackText = itemView.findViewById(R.id.text3);
                feedbackColors = feedbackText.getTextColors();
            }
        }
    }

    /**
     * Same conversion as in Cancel_Blance_Fragment: "yyyy-MM-dd HH:mm:ss" in, "yyyy-MM-dd hh:mm a"
     * out. A time of 09:30:00 shows as 09:30 with the AM marker, and 21:30:00 shows as 09:30 with
     * PM. Unparsable or null input is returned unchanged.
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
