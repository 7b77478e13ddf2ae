/*
 * Wires up the home screen. Each card or quick button starts its own screen through opens. The
 * logout button removes api_token from LantevelPrefs and then starts the login in a fresh task.
 */
package com.lantevel.connector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The home screen: one control for each screen of the app, and logout, which drops the stored
 * api_token and returns to the login.
 */
public class DashboardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        opens(R.id.cardProfileDetails, ProfileDetailsActivity.class);
        opens(R.id.cardProfileAgreement, AgreementActivity.class);
        opens(R.id.cardProfileSubscriptionInvoice, InvoiceDetailsActivity.class);
        opens(R.id.cardProfileCoupons, CouponsActivity.class);
        opens(R.id.cardProfilePromotions, PromotionsActivity.class);
        opens(R.id.btnQuickCibil, CibilActivity.class);
        opens(R.id.btnQuickTax, OrdersActivity.class);
        opens(R.id.btnQuickPps, PpsPanelActivity.class);

        findViewById(R.id.btnProfileLogout).setOnClickListener(v -> {
            getSharedPreferences("LantevelPrefs", MODE_PRIVATE).edit().remove("api_token").apply();
            // FLAG_ACTIVITY_CLEAR_TASK with NEW_TASK empties the back stack, so Back after logout
            // cannot return to a screen opened with the removed token.
            startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
            finish();
        });
    }

    /**
     * Sets a click listener on the view with controlId that starts screen from this activity. It
     * throws NullPointerException if the layout has no view with that id.
     */
    private void opens(int controlId, Class<? extends Activity> screen) {
        findViewById(controlId).setOnClickListener(v -> startActivity(new Intent(this, screen)));
    }
}
