/*
 * Fetches the list of promotion categories and builds one tappable card per category in code,
 * stacked in a vertical container. onCreate checks the saved token before loadCategories sends the
 * request. On the UI thread the reply goes either to renderCategories or to the empty-state
 * layout. The empty state also covers a false status, a missing or empty data array, a parse error
 * and a network failure. Tapping a card opens BannersListActivity with that category's id and
 * title as extras.
 */
package com.lantevel.connector;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

public class PromotionsActivity extends AppCompatActivity {

    private ImageView btnBack;
    private LinearLayout categoryContainer;
    private LinearLayout layoutPromEmpty;
    private ProgressBar pbPromLoading;

    private String apiToken;
    /**
     * Expected to return a JSON object with a boolean status and a data array of objects, each
     * read for id and name.
     */
    private static final String API_CATEGORIES = "https://api.example/index.php?path=banners&method=categories&api=1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotions);

        btnBack = findViewById(R.id.btnBack);
        categoryContainer = findViewById(R.id.categoryContainer);
        layoutPromEmpty = findViewById(R.id.layoutPromEmpty);
        pbPromLoading = findViewById(R.id.pbPromLoading);

        btnBack.setOnClickListener(v -> onBackPressed());

        SharedPreferences prefs = getSharedPreferences("LantevelPrefs", Context.MODE_PRIVATE);
        apiToken = prefs.getString("api_token", "");

        // An empty or missing token closes the screen before any request is made.
        if (apiToken.isEmpty()) {
            Toast.makeText(this, "Session expired, please login again", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        loadCategories();
    }

    private void loadCategories() {
        pbPromLoading.setVisibility(View.VISIBLE);
        // Old cards are cleared and the empty state is hidden before the request, so the spinner
        // shows alone while loading.
        categoryContainer.removeAllViews();
        layoutPromEmpty.setVisibility(View.GONE);

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + apiToken);

        NetworkClient.get(API_CATEGORIES, headers, new NetworkClient.NetworkCallback() {
            @Override
            public void onSuccess(String response) {
                runOnUiThread(() -> {
                    pbPromLoading.setVisibility(View.GONE);
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.optBoolean("status", false)) {
                            JSONArray data = json.optJSONArray("data");
                            // An empty array is treated the same as a missing one and shows the
                            // empty-state layout rather than a blank list.
                            if (data != null && data.length() > 0) {
                                renderCategories(data);
                            } else {
                                layoutPromEmpty.setVisibility(View.VISIBLE);
                            }
                        } else {
                            layoutPromEmpty.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        // A body that is not a valid JSON object also lands here and shows the
                        // empty state without any message.
                        layoutPromEmpty.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(() -> {
                    pbPromLoading.setVisibility(View.GONE);
                    layoutPromEmpty.setVisibility(View.VISIBLE);
                });
            }
        });
    }

    private void renderCategories(JSONArray data) {
        // Clearing again makes each render replace the list rather than add to it.
        categoryContainer.removeAllViews();

        for (int i = 0; i < data.length(); i++) {
            JSONObject cat = data.optJSONObject(i);
            // Entries that are not JSON objects are skipped; if all of them are skipped, the
            // container stays empty and the empty-state layout stays hidden.
            if (cat == null) continue;

            // A category without an id is sent to the next screen with id 0.
            final int catId = cat.optInt("id", 0);
            final String catName = cat.optString("name", "Promotion Category");

            CardView card = new CardView(this);
            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // Margins, radius, elevation and padding are given in dp and converted with dpToPx, so
            // the cards look the same size at any screen density.
            cardParams.setMargins(0, 0, 0, dpToPx(16));
            card.setLayoutParams(cardParams);
            card.setRadius(dpToPx(12));
            card.setCardElevation(dpToPx(3));
            card.setCardBackgroundColor(getResources().getColor(R.color.card_bg));
            
            // Resolves the theme's selectableItemBackground drawable so that the card shows the
            // standard press feedback; the TypedArray is recycled once the drawable has been read
            // from it.
            int[] attrs = new int[]{android.R.attr.selectableItemBackground};
            TypedArray ta = obtainStyledAttributes(attrs);
            Drawable drawable = ta.getDrawable(0);
            ta.recycle();
            card.setForeground(drawable);

            LinearLayout itemLayout = new LinearLayout(this);
            itemLayout.setOrientation(LinearLayout.HORIZONTAL);
            itemLayout.setGravity(Gravity.CENTER_VERTICAL);
            itemLayout.setPadding(dpToPx(16), dpToPx(20), dpToPx(16), dpToPx(20));

            ImageView ivIcon = new ImageView(this);
            ViewGroup.LayoutParams ivParams = new ViewGroup.LayoutParams(
                    dpToPx(24), dpToPx(24));
            ivIcon.setLayoutParams(ivParams);
            ivIcon.setImageResource(android.R.drawable.ic_menu_gallery);
            ivIcon.setColorFilter(Color.parseColor("#4F46E5"));
            itemLayout.addView(ivIcon);

            TextView tvName = new TextView(this);
            tvName.setText(catName);
            tvName.setTextSize(16f);
            tvName.setTextColor(getResources().getColor(R.color.text_primary));
            tvName.setTypeface(null, android.graphics.Typeface.BOLD);
            // Width 0 with weight 1 lets the name take all the width left between the icon and the
            // chevron.
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            textParams.setMargins(dpToPx(16), 0, dpToPx(16), 0);
            tvName.setLayoutParams(textParams);
            itemLayout.addView(tvName);

            ImageView ivChevron = new ImageView(this);
            ViewGroup.LayoutParams chevParams = new ViewGroup.LayoutParams(
                    dpToPx(20), dpToPx(20));
            ivChevron.setLayoutParams(chevParams);
            ivChevron.setImageResource(android.R.drawable.ic_media_play);
            ivChevron.setColorFilter(Color.parseColor("#9CA3AF"));
            itemLayout.addView(ivChevron);

            card.addView(itemLayout);

            // catId and catName are final copies made in each pass of the loop, so each card's
            // listener opens its own category.
            card.setOnClickListener(v -> {
                Intent intent = new Intent(PromotionsActivity.this, BannersListActivity.class);
                intent.putExtra("category_id", catId);
                intent.putExtra("category_title", catName);
                startActivity(intent);
            });

            categoryContainer.addView(card);
        }
    }

    /**
     * Multiplies by the display density and rounds to the nearest pixel: at density 2.75, 16 dp
     * gives 44 px and 3 dp gives 8.25, which rounds to 8.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
