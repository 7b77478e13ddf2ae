/*
 * Shows the signed-in user's profile on one screen by fetching it from the server and copying each
 * JSON field into a labelled text view. onCreate wires up the views, then reads the saved token
 * and either closes the screen or starts the request. loadProfileDetails sends the request and
 * checks the reply on the UI thread. Only a reply whose status is true and which has a data object
 * reaches bindProfileData; every other outcome ends in a toast. Missing fields get fixed defaults,
 * and several blank fields fall back to a related field.
 */
package com.lantevel.connector;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lantevel.connector.network.NetworkClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProfileDetailsActivity extends AppCompatActivity {

    private ImageView btnBack;
    private ProgressBar pbProfileLoading;
    private TextView tvConnectorId, tvAccountStatus, tvActivePlan;
    private TextView tvProfileName, tvProfileEmail, tvProfileMobile, tvProfileWhatsapp;
    private TextView tvProfilePan, tvProfileAadhar;
    private TextView tvGstType, tvGstNumber;
    private TextView tvProfileAddress, tvProfileCity, tvProfileState, tvProfilePincode;
    private TextView tvResAddress, tvResCity, tvResState, tvResPincode;
    private TextView tvBankName, tvAccountName, tvAccountNumber, tvAccountType, tvIfscCode;

    private String apiToken;
    /**
     * Queried with a GET that carries the saved token as a Bearer header; the reply must be a JSON
     * object with a boolean status and a data object.
     */
    private static final String API_DSA = "https://api.example/index.php?path=dsa&method=view&api=1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_details);

        btnBack = findViewById(R.id.btnBack);
        pbProfileLoading = findViewById(R.id.pbProfileLoading);

        tvConnectorId = findViewById(R.id.tvConnectorId);
        tvAccountStatus = findViewById(R.id.tvAccountStatus);
        tvActivePlan = findViewById(R.id.tvActivePlan);

        tvProfileName = findViewById(R.id.tvProfileName);
        tvProfileEmail = findViewById(R.id.tvProfileEmail);
        tvProfileMobile = findViewById(R.id.tvProfileMobile);
        tvProfileWhatsapp = findViewById(R.id.tvProfileWhatsapp);

        tvProfilePan = findViewById(R.id.tvProfilePan);
        tvProfileAadhar = findViewById(R.id.tvProfileAadhar);

        tvGstType = findViewById(R.id.tvGstType);
        tvGstNumber = findViewById(R.id.tvGstNumber);

        tvProfileAddress = findViewById(R.id.tvProfileAddress);
        tvProfileCity = findViewById(R.id.tvProfileCity);
        tvProfileState = findViewById(R.id.tvProfileState);
        tvProfilePincode = findViewById(R.id.tvProfilePincode);

        tvResAddress = findViewById(R.id.tvResAddress);
        tvResCity = findViewById(R.id.tvResCity);
        tvResState = findViewById(R.id.tvResState);
        tvResPincode = findViewById(R.id.tvResPincode);

        tvBankName = findViewById(R.id.tvBankName);
        tvAccountName = findViewById(R.id.tvAccountName);
        tvAccountNumber = findViewById(R.id.tvAccountNumber);
        tvAccountType = findViewById(R.id.tvAccountType);
        tvIfscCode = findViewById(R.id.tvIfscCode);

        btnBack.setOnClickListener(v -> onBackPressed());

        // The empty-string default means a missing key and a stored empty token are treated alike
        // and both end the screen below.
        SharedPreferences prefs = getSharedPreferences("LantevelPrefs", Context.MODE_PRIVATE);
        apiToken = prefs.getString("api_token", "");

        if (apiToken.isEmpty()) {
            Toast.makeText(this, "Session expired, please login again", Toast.LENGTH_SHORT).show();
            finish();
            // Without this return, loadProfileDetails would still run on a finishing activity and
            // send a request with an empty token.
            return;
        }

        loadProfileDetails();
    }

    private void loadProfileDetails() {
        // The spinner is shown before the request and hidden first thing in both callbacks, so it
        // goes away on every outcome.
        pbProfileLoading.setVisibility(View.VISIBLE);

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + apiToken);

        NetworkClient.get(API_DSA, headers, new NetworkClient.NetworkCallback() {
            @Override
            public void onSuccess(String response) {
                // Views may only be changed on the main thread, so each callback posts its work
                // through runOnUiThread.
                runOnUiThread(() -> {
                    pbProfileLoading.setVisibility(View.GONE);
                    try {
                        JSONObject json = new JSONObject(response);
                        // A missing or non-boolean status counts as false and shows the failure
                        // toast, even if a data object is present.
                        if (json.optBoolean("status", false)) {
                            JSONObject data = json.optJSONObject("data");
                            if (data != null) {
                                bindProfileData(data);
                            } else {
                                Toast.makeText(ProfileDetailsActivity.this, "Profile data is empty", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ProfileDetailsActivity.this, "Failed to fetch profile details", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(ProfileDetailsActivity.this, "Error parsing profile data", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(() -> {
                    pbProfileLoading.setVisibility(View.GONE);
                    Toast.makeText(ProfileDetailsActivity.this, "Network Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    private void bindProfileData(JSONObject data) {
        try {
            // Each optString default shown here is used only when the key is absent from data.
            tvConnectorId.setText(data.optString("connector_id", "HM-CN-00"));
            tvAccountStatus.setText(data.optString("account_status", "Active Partner / Verified"));
            tvActivePlan.setText(data.optString("active_plan", "Digital Service Panel"));

            // Both parts are joined with a space and then trimmed: first_name "Asha" with no
            // last_name gives "Asha " and shows "Asha", while two missing parts give " ", which
            // trims to empty and shows the default name.
            String name = data.optString("first_name", "") + " " + data.optString("last_name", "");
            tvProfileName.setText(name.trim().isEmpty() ? "Demo DSA" : name.trim());
            
            tvProfileEmail.setText(data.optString("email", ""));
            tvProfileMobile.setText(data.optString("mobile", ""));
            // A blank or missing whatsapp value shows the mobile number instead, so both fields
            // can show the same number.
            tvProfileWhatsapp.setText(data.optString("whatsapp", "").isEmpty() ? data.optString("mobile", "") : data.optString("whatsapp", ""));
            
            tvProfilePan.setText(data.optString("pan", "N/A"));
            tvProfileAadhar.setText(data.optString("aadhar", "N/A"));
            
            tvGstType.setText(data.optString("gst_type", "Regular"));
            // The ternary also turns a present but empty gst_number into "N/A", which the
            // optString default alone would not do.
            tvGstNumber.setText(data.optString("gst_number", "").isEmpty() ? "N/A" : data.optString("gst_number", ""));
            
            tvProfileAddress.setText(data.optString("office_address", ""));
            tvProfileCity.setText(data.optString("office_city", ""));
            tvProfileState.setText(data.optString("office_state", ""));
            tvProfilePincode.setText(data.optString("office_pincode", ""));

            // Each residence field falls back to its office field on its own, so a blank
            // residence_address with residence_city "Pune" shows the office address beside the
            // residence city.
            tvResAddress.setText(data.optString("residence_address", "").isEmpty() ? data.optString("office_address", "") : data.optString("residence_address", ""));
            tvResCity.setText(data.optString("residence_city", "").isEmpty() ? data.optString("office_city", "") : data.optString("residence_city", ""));
            tvResState.setText(data.optString("residence_state", "").isEmpty() ? data.optString("office_state", "") : data.optString("residence_state", ""));
            tvResPincode.setText(data.optString("residence_pincode", "").isEmpty() ? data.optString("office_pincode", "") : data.optString("residence_pincode", ""));

            // Unlike the email and address fields, the bank fields show "N/A" rather than blank
            // text when their keys are missing.
            tvBankName.setText(data.optString("bank_name", "N/A"));
            tvAccountName.setText(data.optString("account_name", "N/A"));
            tvAccountNumber.setText(data.optString("account_number", "N/A"));
            tvAccountType.setText(data.optString("account_type", "N/A"));
            tvIfscCode.setText(data.optString("ifsc_code", "N/A"));

        } catch (Exception e) {
            // The try block reports any runtime failure while setting the texts as a toast instead
            // of crashing the screen.
            Toast.makeText(this, "Binding error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
