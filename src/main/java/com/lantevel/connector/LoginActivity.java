/*
 * Logs the user in. attemptLogin checks the email and password on the UI thread and posts them as
 * JSON to the portal. On a status-true answer that carries a non-empty data.api_token, it stores
 * the token in LantevelPrefs and replaces itself with DashboardActivity. While the request runs,
 * the button is disabled and the progress bar is shown; both are restored in either callback
 * before the answer is read.
 */
package com.lantevel.connector;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lantevel.connector.network.NetworkClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The launcher: checks the email and password, logs in at the portal, stores the api_token that
 * every other screen reads from LantevelPrefs and opens the home screen.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText etEmail, etPassword;
    private View btnLogin;
    private ProgressBar pbLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);
        btnLogin = findViewById(R.id.btnLogin);
        pbLoading = findViewById(R.id.pbLoading);

        btnLogin.setOnClickListener(v -> attemptLogin());
    }

    private void attemptLogin() {
        // Only the email is trimmed; the password is sent exactly as typed, spaces included.
        String email = etEmail.getText().toString().trim();
        String password = etPassword.getText().toString();

        // The checks run in order and stop at the first failure, which marks that field and moves
        // focus to it. For example, an empty email together with an empty password reports only
        // the email.
        if (email.isEmpty()) {
            etEmail.setError(getString(R.string.error_empty_email));
            etEmail.requestFocus();
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            etEmail.setError(getString(R.string.error_invalid_email));
            etEmail.requestFocus();
            return;
        }
        if (password.isEmpty()) {
            etPassword.setError(getString(R.string.error_empty_password));
            etPassword.requestFocus();
            return;
        }

        JSONObject payload = new JSONObject();
        try {
            payload.put("email", email);
            payload.put("password", password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        pbLoading.setVisibility(View.VISIBLE);
        // Disabling the button keeps a second tap from sending a duplicate login while one is in
        // flight.
        btnLogin.setEnabled(false);
        String url = "https://portal.example/index.php?path=dsa&method=login&api=1";
        NetworkClient.postJson(url, payload.toString(), headers, new NetworkClient.NetworkCallback() {
            @Override
            public void onSuccess(String response) {
                // Callbacks arrive on NetworkClient's worker thread, so the UI work is posted back
                // to the UI thread.
                runOnUiThread(() -> {
                    pbLoading.setVisibility(View.GONE);
                    btnLogin.setEnabled(true);
                    try {
                        JSONObject json = new JSONObject(response);
                        JSONObject data = json.optJSONObject("data");
                        // A missing data object yields an empty token, which is then handled as a
                        // failed login.
                        String token = data != null ? data.optString("api_token", "") : "";
                        // Both conditions are needed. A true status with an empty token, or a
                        // token with a false status, shows the portal's message, or "Login failed"
                        // when the answer has none.
                        if (json.optBoolean("status", false) && !token.isEmpty()) {
                            getSharedPreferences("LantevelPrefs", MODE_PRIVATE).edit().putString("api_token", token).apply();
                            startActivity(new Intent(LoginActivity.this, DashboardActivity.class));
                            // finish() takes the login off the back stack, so Back from the home
                            // screen does not return here.
                            finish();
                        } else {
                            Toast.makeText(LoginActivity.this, json.optString("message", "Login failed"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // Reached when the response body is not JSON.
                        Toast.makeText(LoginActivity.this, "Error parsing login response", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(() -> {
                    pbLoading.setVisibility(View.GONE);
                    btnLogin.setEnabled(true);
                    // Connection errors, timeouts and non-2xx answers all land here, because
                    // NetworkClient turns any answer outside 2xx into a failure.
                    Toast.makeText(LoginActivity.this, "Network Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                });
            }
        });
    }
}
