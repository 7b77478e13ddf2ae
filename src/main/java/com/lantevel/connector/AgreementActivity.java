/*
 * Shows the partner agreement screen. On create it reads the saved API token and closes the screen
 * if the token is missing; otherwise it requests the agreement status from the portal with a
 * Bearer header. The network callbacks post their work back to the UI thread, where the progress
 * bar is hidden and the status text is filled from the JSON reply. The download button passes the
 * same token and a file name to DocumentViewer.
 */
package com.lantevel.connector;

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

public class AgreementActivity extends AppCompatActivity {

    private ImageView btnBack;
    private TextView tvAgreementStatus, tvAgreementSignedDate;
    private View btnDownloadAgreement;
    private ProgressBar pbAgreementLoading;
    /**
     * Set once in onCreate and read later by both the status request and the download listener, so
     * it must hold a value before either runs.
     */
    private String apiToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);

        btnBack = findViewById(R.id.btnBack);
        tvAgreementStatus = findViewById(R.id.tvAgreementStatus);
        tvAgreementSignedDate = findViewById(R.id.tvAgreementSignedDate);
        btnDownloadAgreement = findViewById(R.id.btnDownloadAgreement);
        pbAgreementLoading = findViewById(R.id.pbAgreementLoading);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A missing key yields an empty string, which is treated the same as an expired session.
        SharedPreferences sharedPref = getSharedPreferences("LantevelPrefs", MODE_PRIVATE);
        apiToken = sharedPref.getString("api_token", "");

        if (apiToken.isEmpty()) {
            Toast.makeText(this, "Session expired, please login again", Toast.LENGTH_SHORT).show();
            finish();
            // finish() does not end onCreate by itself, so this return is what stops the download
            // listener from being attached and the request from being sent without a token.
            return;
        }

        btnDownloadAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The external viewer cannot receive headers, so the document is fetched here with
                // the Bearer header and the viewer gets the saved file, never the token.
                String agreementPdfUrl = "https://portal.example/index.php?path=dsa&method=view";
                DocumentViewer.open(AgreementActivity.this, agreementPdfUrl, apiToken, "agreement.pdf");
            }
        });

        // Runs after the early exit above, so the request always carries a non-empty token.
        loadAgreementStatus();
    }

    private void loadAgreementStatus() {
        pbAgreementLoading.setVisibility(View.VISIBLE);
        String url = "https://portal.example/index.php?path=dsa&method=view&api=1";

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + apiToken);

        // Both callbacks touch views, so each is wrapped in runOnUiThread whichever thread
        // NetworkClient calls back on.
        NetworkClient.get(url, headers, new NetworkClient.NetworkCallback() {
            @Override
            public void onSuccess(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pbAgreementLoading.setVisibility(View.GONE);
                        try {
                            JSONObject json = new JSONObject(response);
                            // The views change only when "status" is true and "data" is an object;
                            // otherwise the bar is hidden and the texts keep their layout values.
                            // For example, {"status":true,"data":{}} shows the default "Active
                            // Partner / Verified".
                            if (json.optBoolean("status", false)) {
                                JSONObject data = json.optJSONObject("data");
                                if (data != null) {
                                    String status = data.optString("account_status", "Active Partner / Verified");
                                    tvAgreementStatus.setText(status);
                                    tvAgreementSignedDate.setText("Terms & Conditions Active");
                                }
                            }
                        } catch (Exception e) {
                            // A body that is not valid JSON says the status could not be read.
                            tvAgreementSignedDate.setText("Could not load the agreement status");
                        }
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure only the bar is hidden; no message is shown and the texts
                        // stay unchanged.
                        pbAgreementLoading.setVisibility(View.GONE);
                    }
                });
            }
        });
    }
}
