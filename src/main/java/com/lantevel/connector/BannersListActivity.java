/*
 * Shows the banners of one category. onCreate reads the category id and title from the launching
 * intent and the stored api_token, and closes the screen if no token is stored. Otherwise
 * loadBanners fetches that category's banners with the token as a bearer header. The answer
 * arrives on a background thread, so every view change is posted to the UI thread. A status-true
 * answer with a non-empty data array goes to renderBanners; anything else, including a failed
 * request or unparseable JSON, shows the empty view. renderBanners builds one card per banner and
 * starts a separate image download that fills each card later.
 */
package com.lantevel.connector;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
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

/**
 * Lists the banners of the category that PromotionsActivity passes as "category_id" and
 * "category_title", one card per banner with its image loaded from the portal.
 */
public class BannersListActivity extends AppCompatActivity {

    /**
     * Receives one card per banner; loadBanners empties it before each fetch.
     */
    private LinearLayout bannersContainer;
    private LinearLayout layoutBannersEmpty;
    private ProgressBar pbBannersLoading;

    /**
     * Read from LantevelPrefs in onCreate; loadBanners is only reached when it is non-empty.
     */
    private String apiToken;
    /**
     * Defaults to 0 when the intent carries no category_id, and that 0 is then sent as the query
     * value.
     */
    private int categoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banners_list);

        ImageView btnBack = findViewById(R.id.btnBack);
        TextView tvCategoryTitle = findViewById(R.id.tvCategoryTitle);
        bannersContainer = findViewById(R.id.bannersContainer);
        layoutBannersEmpty = findViewById(R.id.layoutBannersEmpty);
        pbBannersLoading = findViewById(R.id.pbBannersLoading);

        btnBack.setOnClickListener(v -> onBackPressed());
        categoryId = getIntent().getIntExtra("category_id", 0);
        tvCategoryTitle.setText(getIntent().getStringExtra("category_title"));

        SharedPreferences prefs = getSharedPreferences("LantevelPrefs", Context.MODE_PRIVATE);
        apiToken = prefs.getString("api_token", "");
        // getString falls back to an empty string when no token was stored, so the screen closes
        // before any request; the return keeps loadBanners from running after finish.
        if (apiToken.isEmpty()) {
            Toast.makeText(this, "Session expired, please login again", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        loadBanners();
    }

    private void loadBanners() {
        // Resets the screen before the request so a reload never keeps old cards or a stale empty
        // view.
        pbBannersLoading.setVisibility(View.VISIBLE);
        bannersContainer.removeAllViews();
        layoutBannersEmpty.setVisibility(View.GONE);

        String apiUrl = "https://api.example/index.php?path=banners&method=list&category_id=" + categoryId + "&api=1";
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + apiToken);

        NetworkClient.get(apiUrl, headers, new NetworkClient.NetworkCallback() {
            @Override
            public void onSuccess(String response) {
                // NetworkClient calls back on its own worker thread, so the view changes are
                // posted to the UI thread.
                runOnUiThread(() -> {
                    pbBannersLoading.setVisibility(View.GONE);
                    try {
                        JSONObject json = new JSONObject(response);
                        // The data array is used only when status is true; for example
                        // {"status":false,"data":[...]} leaves data null and still shows the empty
                        // view.
                        JSONArray data = json.optBoolean("status", false) ? json.optJSONArray("data") : null;
                        if (data != null && data.length() > 0) {
                            renderBanners(data);
                        } else {
                            layoutBannersEmpty.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        // Malformed JSON lands here and is treated the same as having no banners.
                        layoutBannersEmpty.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(() -> {
                    pbBannersLoading.setVisibility(View.GONE);
                    layoutBannersEmpty.setVisibility(View.VISIBLE);
                });
            }
        });
    }

    /**
     * Adds cards in array order and skips entries that are not JSON objects, so the container can
     * end up with fewer cards than data.length().
     */
    private void renderBanners(JSONArray data) {
        for (int i = 0; i < data.length(); i++) {
            JSONObject banner = data.optJSONObject(i);
            if (banner == null) continue;

            CardView card = new CardView(this);
            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            cardParams.setMargins(0, 0, 0, dpToPx(16));
            card.setLayoutParams(cardParams);
            card.setRadius(dpToPx(12));
            card.setCardElevation(dpToPx(3));
            card.setCardBackgroundColor(getResources().getColor(R.color.card_bg));

            LinearLayout itemLayout = new LinearLayout(this);
            itemLayout.setOrientation(LinearLayout.VERTICAL);
            itemLayout.setPadding(dpToPx(12), dpToPx(12), dpToPx(12), dpToPx(12));

            final ImageView ivBanner = new ImageView(this);
            ivBanner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(160)));
            ivBanner.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The platform gallery icon stays in place until the download arrives, and remains
            // when there is no image URL or the download fails.
            ivBanner.setImageResource(android.R.drawable.ic_menu_gallery);
            itemLayout.addView(ivBanner);

            TextView tvTitle = new TextView(this);
            // A banner without a title shows "Promotion Banner".
            tvTitle.setText(banner.optString("title", "Promotion Banner"));
            tvTitle.setTextSize(15f);
            tvTitle.setTextColor(getResources().getColor(R.color.text_primary));
            tvTitle.setTypeface(null, android.graphics.Typeface.BOLD);
            tvTitle.setPadding(0, dpToPx(8), 0, 0);
            itemLayout.addView(tvTitle);

            String imageUrl = banner.optString("image", "");
            if (!imageUrl.isEmpty()) {
                // Each banner gets its own download, sent with no Authorization header. The
                // callback holds this card's final ivBanner, so each bitmap lands in its own card
                // whatever order the downloads finish in.
                NetworkClient.loadImage(imageUrl, new NetworkClient.ImageCallback() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        runOnUiThread(() -> ivBanner.setImageBitmap(bitmap));
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // A failed image is only logged; the card keeps its placeholder.
                        e.printStackTrace();
                    }
                });
            }

            card.addView(itemLayout);
            bannersContainer.addView(card);
        }
    }

    /**
     * Converts dp to pixels, rounded to the nearest pixel: at density 2.0, dpToPx(12) gives 24; at
     * 1.5, dpToPx(3) gives 4.5, which rounds to 5.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
