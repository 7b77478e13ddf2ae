/*
 * Shows the signed-in user's coupon history as a list of cards built in code. onCreate reads the
 * saved API token and closes the screen if it is empty; otherwise loadCoupons requests the coupon
 * history with that token as a bearer header. The response is handled inside runOnUiThread. A true
 * "status" with a non-empty "data" array goes to renderCoupons, and every other outcome reveals
 * the empty-state layout. renderCoupons turns each array entry into a CardView, with the amount on
 * the left and the name, code, validity and usage on the right, sizing everything in dp through
 * dpToPx.
 */
package com.lantevel.connector;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.lantevel.connector.network.NetworkClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponsActivity extends AppCompatActivity {
    /**
     * Bearer token read once in onCreate. It is non-empty by the time loadCoupons runs, because an
     * empty value finishes the activity first.
     */
    private String apiToken;
    private ImageView btnBack;
    /**
     * Parent that renderCoupons fills with one card per coupon; it is cleared at the start of each
     * load and again at the start of each render.
     */
    private LinearLayout couponContainer;
    /**
     * Empty-state view. It is hidden when a load starts and shown on a network failure, a non-true
     * status, a parse error or an empty data array.
     */
    private LinearLayout layoutCouponEmpty;
    private ProgressBar pbCouponLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons);

        btnBack = findViewById(R.id.btnBack);
        couponContainer = findViewById(R.id.couponContainer);
        layoutCouponEmpty = findViewById(R.id.layoutCouponEmpty);
        pbCouponLoading = findViewById(R.id.pbCouponLoading);

        btnBack.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { onBackPressed(); } });

        // The same prefs file and key are read by InvoiceDetailsActivity. The "" default makes a
        // missing token take the same path as an empty one.
        SharedPreferences prefs = getSharedPreferences("LantevelPrefs", MODE_PRIVATE);
        apiToken = prefs.getString("api_token", "");

        // finish() only schedules the close, so the return is what stops loadCoupons from running
        // with an empty bearer token.
        if (apiToken.isEmpty()) {
            Toast.makeText(this, "Session expired, please login again", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        loadCoupons();
    }

    /**
     * Resets the screen to a loading state, then fetches the coupon history. Clearing the cards
     * and hiding the empty layout first means a repeat call never shows stale cards beside the
     * spinner. Both callbacks post back through runOnUiThread before touching views, and each
     * hides the progress bar first, so it cannot stay visible after any outcome.
     */
    private void loadCoupons() {
        pbCouponLoading.setVisibility(View.VISIBLE);
        couponContainer.removeAllViews();
        layoutCouponEmpty.setVisibility(View.GONE);

        String endpointUrl = "https://connector.example/index.php?path=coupon&method=history&api=1";
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + apiToken);

        NetworkClient.get(endpointUrl, headers, new NetworkClient.NetworkCallback() {
            @Override
            public void onSuccess(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pbCouponLoading.setVisibility(View.GONE);
                        try {
                            JSONObject json = new JSONObject(response);
                            // optBoolean with a false default treats a missing "status" as a
                            // failed request.
                            if (json.optBoolean("status", false)) {
                                JSONArray data = json.optJSONArray("data");
                                // The null check covers a missing or non-array "data". Both that
                                // case and a zero-length array show the empty state without a
                                // toast, since having no coupons is not an error.
                                if (data != null && data.length() > 0) {
                                    renderCoupons(data);
                                } else {
                                    layoutCouponEmpty.setVisibility(View.VISIBLE);
                                }
                            } else {
                                Toast.makeText(CouponsActivity.this, "Failed to load coupons", Toast.LENGTH_SHORT).show();
                                layoutCouponEmpty.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            layoutCouponEmpty.setVisibility(View.VISIBLE);
                            Toast.makeText(CouponsActivity.this, "Error parsing coupons data", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onFailure(final Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pbCouponLoading.setVisibility(View.GONE);
                        layoutCouponEmpty.setVisibility(View.VISIBLE);
                        // getMessage() can be null, in which case the toast reads "Network Error:
                        // null".
                        Toast.makeText(CouponsActivity.this, "Network Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Builds one card per JSON object in data and skips entries that are not objects, because
     * optJSONObject returns null for them. The view tree is card > horizontal mainLayout > a fixed
     * 90dp left panel holding the amount and "OFF", plus a weighted right panel holding the
     * details.
     */
    private void renderCoupons(JSONArray data) {
        couponContainer.removeAllViews();
        for (int i = 0; i < data.length(); i++) {
            JSONObject coupon = data.optJSONObject(i);
            if (coupon == null) continue;

            CardView card = new CardView(this);
            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // Only a bottom margin is set, so it spaces the stacked cards without indenting them.
            cardParams.setMargins(0, 0, 0, dpToPx(16));
            card.setLayoutParams(cardParams);
            card.setRadius(dpToPx(12));
            card.setCardElevation(dpToPx(3));
            card.setCardBackgroundColor(getResources().getColor(R.color.card_bg));

            LinearLayout mainLayout = new LinearLayout(this);
            mainLayout.setOrientation(LinearLayout.HORIZONTAL);
            mainLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            // Keeps each card at least 100dp tall, even when the right panel's text is short.
            mainLayout.setMinimumHeight(dpToPx(100));

            LinearLayout leftPanel = new LinearLayout(this);
            leftPanel.setOrientation(LinearLayout.VERTICAL);
            leftPanel.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(
                    dpToPx(90),
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            leftPanel.setLayoutParams(leftParams);
            leftPanel.setBackgroundColor(Color.parseColor("#4F46E5"));

            TextView tvAmt = new TextView(this);
            // optString returns the value as text, so an amount of 50 prints "₹50" and a missing
            // amount prints "₹0".
            tvAmt.setText("₹" + coupon.optString("amount", "0"));
            tvAmt.setTextSize(20f);
            tvAmt.setTextColor(Color.WHITE);
            tvAmt.setTypeface(null, Typeface.BOLD);
            tvAmt.setGravity(Gravity.CENTER);
            tvAmt.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            leftPanel.addView(tvAmt);

            TextView tvOff = new TextView(this);
            tvOff.setText("OFF");
            tvOff.setTextSize(11f);
            tvOff.setTextColor(Color.WHITE);
            tvOff.setTypeface(null, Typeface.BOLD);
            tvOff.setGravity(Gravity.CENTER);
            tvOff.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            leftPanel.addView(tvOff);
            mainLayout.addView(leftPanel);

            LinearLayout rightPanel = new LinearLayout(this);
            rightPanel.setOrientation(LinearLayout.VERTICAL);
            // Width 0 with weight 1f gives the right panel all the width left after the 90dp left
            // panel; for example, a 360dp-wide card leaves it 270dp, before its own 16dp side
            // margins.
            LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1f
            );
            rightParams.setMargins(dpToPx(16), dpToPx(12), dpToPx(16), dpToPx(12));
            rightPanel.setLayoutParams(rightParams);

            TextView tvName = new TextView(this);
            tvName.setText(coupon.optString("name", "Discount Coupon"));
            tvName.setTextSize(15);
            tvName.setTextColor(getResources().getColor(R.color.text_primary));
            tvName.setTypeface(null, Typeface.BOLD);
            rightPanel.addView(tvName);

            // trim() makes a code of only spaces count as absent. A card without a code gets no
            // Copy link, only a 6dp spacer between the name and the validity line.
            final String codeStr = coupon.optString("code", "").trim();
            if (!codeStr.isEmpty()) {
                LinearLayout codeContainer = new LinearLayout(this);
                codeContainer.setOrientation(LinearLayout.HORIZONTAL);
                codeContainer.setGravity(Gravity.CENTER_VERTICAL);
                LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                containerParams.setMargins(0, dpToPx(6), 0, dpToPx(6));
                codeContainer.setLayoutParams(containerParams);

                TextView tvCode = new TextView(this);
                tvCode.setText(codeStr);
                tvCode.setTextSize(12);
                tvCode.setPadding(dpToPx(8), dpToPx(3), dpToPx(8), dpToPx(3));
                tvCode.setBackgroundResource(R.drawable.bg_wallet_filter_container);
                tvCode.setTextColor(getResources().getColor(R.color.primary));
                tvCode.setTypeface(null, Typeface.BOLD);
                codeContainer.addView(tvCode);

                TextView tvCopy = new TextView(this);
                tvCopy.setText("Copy");
                tvCopy.setTextSize(11);
                tvCopy.setTextColor(Color.parseColor("#4F46E5"));
                tvCopy.setPadding(dpToPx(8), dpToPx(3), dpToPx(8), dpToPx(3));
                tvCopy.setPaintFlags(tvCopy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                tvCopy.setGravity(Gravity.CENTER);
                // codeStr is final and local to this loop pass, so each card's listener copies
                // that card's own code.
                tvCopy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Coupon Code", codeStr);
                        // When no clipboard service is returned, nothing is copied and no toast
                        // appears.
                        if (clipboard != null) {
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(CouponsActivity.this, "Copied: " + codeStr, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                codeContainer.addView(tvCopy);
                rightPanel.addView(codeContainer);
            } else {
                View space = new View(this);
                space.setMinimumHeight(dpToPx(6));
                rightPanel.addView(space);
            }

            TextView tvValidity = new TextView(this);
            String start = coupon.optString("start_date", "");
            String end = coupon.optString("end_date", "");
            // Missing dates leave empty gaps, e.g. "Valid:  to ".
            tvValidity.setText("Valid: " + start + " to " + end);
            tvValidity.setTextSize(11);
            tvValidity.setTextColor(getResources().getColor(R.color.text_secondary));
            rightPanel.addView(tvValidity);

            TextView tvUsage = new TextView(this);
            // optInt gives 0 for a missing or non-numeric field and parses numeric strings; for
            // example, qty 5 and used 2 produce "Limit: Used 2 of 5".
            int qty = coupon.optInt("qty", 0);
            int used = coupon.optInt("used", 0);
            tvUsage.setText("Limit: Used " + used + " of " + qty);
            tvUsage.setTextSize(11);
            tvUsage.setTextColor(getResources().getColor(R.color.text_secondary));
            LinearLayout.LayoutParams usageParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            usageParams.setMargins(0, dpToPx(4), 0, 0);
            tvUsage.setLayoutParams(usageParams);
            rightPanel.addView(tvUsage);

            mainLayout.addView(rightPanel);
            card.addView(mainLayout);
            couponContainer.addView(card);
        }
    }

    /**
     * Multiplies by the display density and rounds to the nearest pixel; at density 2.75, 16dp
     * becomes 44px and 3dp becomes 8.25, which rounds to 8px.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
