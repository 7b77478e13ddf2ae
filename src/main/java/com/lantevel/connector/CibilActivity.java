/*
 * Runs a two-tab screen: a form that posts a credit report enquiry, and a history list fetched
 * from the server with a local search filter. The API token is read from shared preferences in
 * onCreate and sent as a Bearer header on both requests. A successful submit clears the form and
 * switches to the History tab, and that switch starts a fresh list load. Loaded records go into
 * historyList; filterHistory copies matches into filteredList, and renderHistoryList rebuilds the
 * cards from that list. Network callbacks post their work through runOnUiThread, and currentTab
 * decides whether history results are still applied.
 */
package com.lantevel.connector;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.material.button.MaterialButton;
import com.lantevel.connector.network.NetworkClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CibilActivity extends AppCompatActivity {

    private ImageView btnCibilBack;
    private ProgressBar pbCibilHeader, pbCibilCenter;
    private TextView tabCibilCheck, tabCibilHistory;
    private ScrollView layoutCibilCheckForm;
    private LinearLayout layoutCibilHistory, layoutCibilEmpty, cibilHistoryContainer;
    private TextView tvCibilEmptyTitle, tvCibilEmptySubtitle;
    
    // Form inputs
    private EditText etCibilName, etCibilPan, etCibilMobile;
    private Spinner spinnerCibilType;
    private View btnCibilSubmit;
    private TextView tvCibilPrice;

    // Search & filtering
    private EditText etSearchCibilHistory;
    /**
     * Set only by selectTab. The history callbacks read it so that results arriving after the user
     * has gone back to the form are dropped.
     */
    private int currentTab = 0; // 0 = Check, 1 = History
    /**
     * Holds the full server list. It is cleared and refilled only on a successful load, so between
     * loads it still holds the previous results.
     */
    private List<JSONObject> historyList = new ArrayList<>();
    /**
     * Holds the subset of historyList that matches the search text, and is the only list
     * renderHistoryList draws from.
     */
    private List<JSONObject> filteredList = new ArrayList<>();

    /**
     * Empty when no token is saved, in which case the header is sent as "Bearer " with nothing
     * after it.
     */
    private String apiToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cibil);

        // Read once here, so a token saved while this screen is open is not picked up until the
        // activity is created again.
        android.content.SharedPreferences prefs = getSharedPreferences("LantevelPrefs", MODE_PRIVATE);
        apiToken = prefs.getString("api_token", "");

        // initViews must run first because setupListeners attaches to the fields it assigns, and
        // selectTab needs both.
        initViews();
        setupListeners();

        // Starts on the form, so no history request is made until the History tab is chosen.
        selectTab(0);
    }

    private void initViews() {
        btnCibilBack = findViewById(R.id.btnCibilBack);
        pbCibilHeader = findViewById(R.id.pbCibilHeader);
        pbCibilCenter = findViewById(R.id.pbCibilCenter);

        tabCibilCheck = findViewById(R.id.tabCibilCheck);
        tabCibilHistory = findViewById(R.id.tabCibilHistory);
        layoutCibilCheckForm = findViewById(R.id.layoutCibilCheckForm);
        layoutCibilHistory = findViewById(R.id.layoutCibilHistory);
        
        etSearchCibilHistory = findViewById(R.id.etSearchCibilHistory);
        cibilHistoryContainer = findViewById(R.id.cibilHistoryContainer);
        layoutCibilEmpty = findViewById(R.id.layoutCibilEmpty);
        tvCibilEmptyTitle = findViewById(R.id.tvCibilEmptyTitle);
        tvCibilEmptySubtitle = findViewById(R.id.tvCibilEmptySubtitle);

        etCibilName = findViewById(R.id.etCibilName);
        etCibilPan = findViewById(R.id.etCibilPan);
        etCibilMobile = findViewById(R.id.etCibilMobile);
        spinnerCibilType = findViewById(R.id.spinnerCibilType);
        btnCibilSubmit = findViewById(R.id.btnCibilSubmit);
        tvCibilPrice = findViewById(R.id.tvCibilPrice);

        // Setup Spinner options
        String[] types = {"CIBIL", "Experian", "CRIF"};
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, types);
        spinnerCibilType.setAdapter(typeAdapter);
    }

    private void setupListeners() {
        btnCibilBack.setOnClickListener(v -> finish());

        tabCibilCheck.setOnClickListener(v -> selectTab(0));
        tabCibilHistory.setOnClickListener(v -> selectTab(1));

        btnCibilSubmit.setOnClickListener(v -> submitCibilEnquiry());

        spinnerCibilType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The comparison ignores case. "CIBIL" shows ₹118 and any other entry, for example
                // "Experian", shows ₹59. The label is only displayed and is not part of the
                // request payload.
                String sel = spinnerCibilType.getSelectedItem().toString();
                if (sel.equalsIgnoreCase("CIBIL")) {
                    tvCibilPrice.setText("₹118");
                } else {
                    tvCibilPrice.setText("₹59");
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Search filter watcher
        etSearchCibilHistory.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke against the already loaded historyList and makes no
                // network call.
                filterHistory(s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Picking tab 1 always starts a new load, even when History is already showing, so tapping it
     * again refreshes the list. Tab 0 hides the empty-state view explicitly because the history
     * paths can leave it visible.
     */
    private void selectTab(int tabIndex) {
        currentTab = tabIndex;
        if (currentTab == 0) {
            // Setup Tab 1 Active UI
            tabCibilCheck.setBackgroundResource(R.drawable.bg_filter_btn_selected);
            tabCibilCheck.setTextColor(Color.WHITE);
            tabCibilHistory.setBackgroundResource(R.drawable.bg_wallet_filter_container);
            tabCibilHistory.setTextColor(getResources().getColor(R.color.text_secondary));


            layoutCibilCheckForm.setVisibility(View.VISIBLE);
            layoutCibilHistory.setVisibility(View.GONE);
            layoutCibilEmpty.setVisibility(View.GONE);

        } else {
            // Setup Tab 2 Active UI
            tabCibilHistory.setBackgroundResource(R.drawable.bg_filter_btn_selected);
            tabCibilHistory.setTextColor(Color.WHITE);
            tabCibilCheck.setBackgroundResource(R.drawable.bg_wallet_filter_container);
            tabCibilCheck.setTextColor(getResources().getColor(R.color.text_secondary));


            layoutCibilCheckForm.setVisibility(View.GONE);
            layoutCibilHistory.setVisibility(View.VISIBLE);

            // Fetch History
            loadCibilHistory();
        }
    }

    /**
     * Checks the name, then the PAN, then the mobile number. The first failure sets an error on
     * its field, focuses it and returns, so only one error is shown at a time.
     */
    private void submitCibilEnquiry() {
        String name = etCibilName.getText().toString().trim();
        // Uppercased before matching, so a typed "abcde1234f" becomes "ABCDE1234F" and passes the
        // pattern check.
        String pan = etCibilPan.getText().toString().trim().toUpperCase();
        String mobile = etCibilMobile.getText().toString().trim();
        String type = spinnerCibilType.getSelectedItem().toString();

        // Validate
        if (name.isEmpty()) {
            etCibilName.setError("Name is required");
            etCibilName.requestFocus();
            return;
        }
        // String.matches needs the whole value to fit the pattern: five letters, four digits, then
        // one letter, ten characters in all.
        if (pan.isEmpty() || !pan.matches("[A-Z]{5}[0-9]{4}[A-Z]{1}")) {
            etCibilPan.setError("Enter valid 10-digit PAN (e.g. ABCDE1234F)");
            etCibilPan.requestFocus();
            return;
        }
        // Only the length is checked here, so any trimmed 10-character value passes this step.
        if (mobile.length() != 10) {
            etCibilMobile.setError("Enter 10-digit mobile number");
            etCibilMobile.requestFocus();
            return;
        }

        // The button stays disabled until one of the two callbacks turns it back on, which blocks
        // a second submit while the first is in flight.
        pbCibilHeader.setVisibility(View.VISIBLE);
        btnCibilSubmit.setEnabled(false);

        String url = "https://portal.example/index.php?path=cibil&method=fetch&api=1";

        // Build JSON
        JSONObject jsonPayload = new JSONObject();
        // If a put fails, the exception is only logged and whatever was added so far is still
        // sent.
        try {
            jsonPayload.put("name", name);
            jsonPayload.put("pan", pan);
            jsonPayload.put("mobile", mobile);
            jsonPayload.put("type", type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + apiToken);
        headers.put("Content-Type", "application/json");

        NetworkClient.postJson(url, jsonPayload.toString(), headers, new NetworkClient.NetworkCallback() {
            @Override
            public void onSuccess(final String response) {
                // The view updates are posted through runOnUiThread.
                runOnUiThread(() -> {
                    pbCibilHeader.setVisibility(View.GONE);
                    btnCibilSubmit.setEnabled(true);
                    try {
                        JSONObject json = new JSONObject(response);
                        // optBoolean falls back to false, so a response without "status" is
                        // handled as a failure.
                        if (json.optBoolean("status", false)) {
                            Toast.makeText(CibilActivity.this, "Credit Report Generated Successfully!", Toast.LENGTH_LONG).show();
                            
                            // Clear inputs and switch to history
                            etCibilName.setText("");
                            etCibilPan.setText("");
                            etCibilMobile.setText("");
                            
                            // Switch to history tab
                            selectTab(1);
                        } else {
                            // The first entry of an "errors" object takes priority over "message".
                            // For example,
                            // {"status":false,"message":"Invalid","errors":{"pan":"PAN mismatch"}}
                            // shows "PAN mismatch". If "errors" is not an object, optJSONObject
                            // returns null and the message is kept.
                            String msg = json.optString("message", "Failed to generate credit score");
                            if (json.has("errors")) {
                                JSONObject errs = json.optJSONObject("errors");
                                if (errs != null && errs.length() > 0) {
                                    // Uses whichever key the iterator yields first.
                                    msg = errs.optString(errs.keys().next());
                                }
                            }
                            Toast.makeText(CibilActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Reached when the body is not valid JSON, or when a step above throws.
                        Toast.makeText(CibilActivity.this, "Error parsing server response", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure(final Exception e) {
                runOnUiThread(() -> {
                    pbCibilHeader.setVisibility(View.GONE);
                    btnCibilSubmit.setEnabled(true);
                    // If the exception carries no message, string concatenation shows "Network
                    // Error: null".
                    Toast.makeText(CibilActivity.this, "Network Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    /**
     * Clears the cards and the empty state before the request. historyList keeps its old data
     * until a successful response, so typing in the search box during the request renders the
     * previous entries again.
     */
    private void loadCibilHistory() {
        pbCibilCenter.setVisibility(View.VISIBLE);
        cibilHistoryContainer.removeAllViews();
        layoutCibilEmpty.setVisibility(View.GONE);

        String url = "https://portal.example/index.php?path=cibil&method=list&api=1";
        Map<String, String> headers = new HashMap<>();
        // The GET sends only the Authorization header.
        headers.put("Authorization", "Bearer " + apiToken);

        NetworkClient.get(url, headers, new NetworkClient.NetworkCallback() {
            @Override
            public void onSuccess(final String response) {
                runOnUiThread(() -> {
                    pbCibilCenter.setVisibility(View.GONE);
                    // Back on the check form by now: the next switch to History loads it again.
                    if (currentTab != 1) return;
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.optBoolean("status", false)) {
                            // Clearing before refilling keeps repeated loads from duplicating
                            // entries. A response with no "data" array leaves the list empty,
                            // which renders "No Matches Found".
                            historyList.clear();
                            JSONArray data = json.optJSONArray("data");
                            if (data != null) {
                                for (int i = 0; i < data.length(); i++) {
                                    // getJSONObject throws if an element is not an object. The
                                    // catch below then shows the parse error while historyList
                                    // holds only the items read so far.
                                    historyList.add(data.getJSONObject(i));
                                }
                            }
                            // Re-apply current filter & render
                            filterHistory(etSearchCibilHistory.getText().toString());
                        } else {
                            // An absent message leaves the subtitle blank.
                            showEmptyState("Failed to load history", json.optString("message", ""));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showEmptyState("Error", "Failed to parse history data");
                    }
                });
            }

            @Override
            public void onFailure(final Exception e) {
                runOnUiThread(() -> {
                    pbCibilCenter.setVisibility(View.GONE);
                    // Uses the same tab guard as the success path, so an error arriving after the
                    // user returned to the form is not shown.
                    if (currentTab != 1) return;
                    showEmptyState("Network Connection Error", e.getMessage());
                });
            }
        });
    }

    /**
     * Matches the query as a case-insensitive substring of the name or the PAN, and a blank query
     * keeps every item. For example, " abc " becomes "abc" and matches the name "ABC Traders" or
     * the PAN "abcde1234f". Lowercasing uses the default locale.
     */
    private void filterHistory(String query) {
        filteredList.clear();
        String q = query.trim().toLowerCase();
        for (JSONObject item : historyList) {
            String name = item.optString("name", "").toLowerCase();
            String pan = item.optString("pan", "").toLowerCase();
            if (q.isEmpty() || name.contains(q) || pan.contains(q)) {
                filteredList.add(item);
            }
        }
        // Redraws even when the filtered result has not changed.
        renderHistoryList();
    }

    /**
     * Rebuilds every view from scratch on each call without reusing old ones. An empty
     * filteredList always shows "No Matches Found", even when no search text was entered.
     */
    private void renderHistoryList() {
        cibilHistoryContainer.removeAllViews();
        if (filteredList.isEmpty()) {
            layoutCibilEmpty.setVisibility(View.VISIBLE);
            tvCibilEmptyTitle.setText("No Matches Found");
            tvCibilEmptySubtitle.setText("Try searching for a different applicant name or PAN.");
            return;
        }

        layoutCibilEmpty.setVisibility(View.GONE);

        // Create CardView PDF Expiration Warning Alert
        CardView noticeCard = new CardView(this);
        LinearLayout.LayoutParams noticeParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        noticeParams.setMargins(0, 0, 0, dpToPx(16));
        noticeCard.setLayoutParams(noticeParams);
        noticeCard.setRadius(dpToPx(8));
        noticeCard.setCardElevation(dpToPx(2));
        noticeCard.setCardBackgroundColor(Color.parseColor("#FFFBEB"));

        TextView tvNotice = new TextView(this);
        tvNotice.setText("You have a window of 10 days to download the CIBIL report; after that period, it will no longer be accessible for retrieval.");
        tvNotice.setTextSize(13);
        tvNotice.setTextColor(Color.parseColor("#92400E"));
        tvNotice.setTypeface(null, android.graphics.Typeface.BOLD);
        tvNotice.setPadding(dpToPx(12), dpToPx(12), dpToPx(12), dpToPx(12));
        noticeCard.addView(tvNotice);
        cibilHistoryContainer.addView(noticeCard);

        for (final JSONObject item : filteredList) {
            CardView card = new CardView(this);
            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            cardParams.setMargins(0, 0, 0, dpToPx(12));
            card.setLayoutParams(cardParams);
            card.setRadius(dpToPx(12));
            card.setCardElevation(dpToPx(2));
            card.setCardBackgroundColor(getResources().getColor(R.color.card_bg));

            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(16));

            // Layout Row 1: Name & Score
            LinearLayout header = new LinearLayout(this);
            header.setOrientation(LinearLayout.HORIZONTAL);
            header.setGravity(android.view.Gravity.CENTER_VERTICAL);

            TextView tvName = new TextView(this);
            tvName.setText(item.optString("name", "Applicant"));
            tvName.setTextSize(16);
            tvName.setTypeface(null, android.graphics.Typeface.BOLD);
            tvName.setTextColor(getResources().getColor(R.color.text_primary));
            // A width of 0 with weight 1 makes the name fill the leftover space and pushes the
            // score to the right edge. The PAN and mobile rows use the same scheme.
            LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            tvName.setLayoutParams(nameParams);
            header.addView(tvName);

            // Score Tag next to name if exists
            String scoreStr = item.optString("score", "");
            // The score is hidden when it is missing, empty or exactly "0". Other text, such as
            // "00", is still shown.
            if (!scoreStr.isEmpty() && !scoreStr.equals("0")) {
                TextView tvScore = new TextView(this);
                tvScore.setText("Score: " + scoreStr);
                tvScore.setTextSize(16);
                tvScore.setTypeface(null, android.graphics.Typeface.BOLD);
                
                // Set color based on score range
                int scoreVal = 0;
                try { scoreVal = Integer.parseInt(scoreStr); } catch (Exception ignored) {}
                if (scoreVal >= 750) {
                    tvScore.setTextColor(Color.parseColor("#10B981")); // Excellent (Green)
                } else if (scoreVal >= 650) {
                    tvScore.setTextColor(Color.parseColor("#F59E0B")); // Good (Amber)
                } else {
                    tvScore.setTextColor(Color.parseColor("#EF4444")); // Poor (Red)
                }
                header.addView(tvScore);
            }
            layout.addView(header);

            View space = new View(this);
            space.setMinimumHeight(dpToPx(8));
            layout.addView(space);

            // Layout Row 2: PAN & Type
            LinearLayout info = new LinearLayout(this);
            info.setOrientation(LinearLayout.HORIZONTAL);

            TextView tvPan = new TextView(this);
            tvPan.setText("PAN: " + item.optString("pan", ""));
            tvPan.setTextSize(13);
            tvPan.setTextColor(getResources().getColor(R.color.text_secondary));
            LinearLayout.LayoutParams panParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            tvPan.setLayoutParams(panParams);
            info.addView(tvPan);

            TextView tvType = new TextView(this);
            // Uppercased for display. A missing type shows as "CIBIL".
            tvType.setText(item.optString("type", "CIBIL").toUpperCase());
            tvType.setTextSize(11);
            tvType.setPadding(dpToPx(8), dpToPx(2), dpToPx(8), dpToPx(2));
            tvType.setBackgroundResource(R.drawable.bg_wallet_filter_container);
            tvType.setTextColor(getResources().getColor(R.color.primary));
            tvType.setTypeface(null, android.graphics.Typeface.BOLD);
            info.addView(tvType);
            layout.addView(info);

            // Layout Row 3: Mobile & Date Generated
            LinearLayout info2 = new LinearLayout(this);
            info2.setOrientation(LinearLayout.HORIZONTAL);
            info2.setPadding(0, dpToPx(4), 0, 0);

            TextView tvMobile = new TextView(this);
            tvMobile.setText("Mobile: " + item.optString("mobile", ""));
            tvMobile.setTextSize(13);
            tvMobile.setTextColor(getResources().getColor(R.color.text_secondary));
            LinearLayout.LayoutParams mobParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            tvMobile.setLayoutParams(mobParams);
            info2.addView(tvMobile);

            TextView tvDate = new TextView(this);
            String dt = item.optString("date_time", "");
            // Keeps only the first 10 characters, so a 19-character timestamp is cut to 10.
            // Shorter values are shown unchanged.
            if (dt.length() > 10) dt = dt.substring(0, 10);
            tvDate.setText(dt);
            tvDate.setTextSize(12);
            tvDate.setTextColor(getResources().getColor(R.color.text_secondary));
            info2.addView(tvDate);
            layout.addView(info2);

            // Add Download Button if URL is present and report succeeded
            final String downloadUrl = item.optString("download_url", "");
            // There are three outcomes. A status of "Success" (ignoring case) with a URL gets a
            // download button. "Success" without a URL gets a disabled "Report Expired" button.
            // Any other status gets neither.
            if (!downloadUrl.isEmpty() && item.optString("status", "").equalsIgnoreCase("Success")) {
                View space2 = new View(this);
                space2.setMinimumHeight(dpToPx(12));
                layout.addView(space2);

                MaterialButton btnDownload = new MaterialButton(this);
                btnDownload.setText("Download Report PDF");
                btnDownload.setTextSize(13);
                btnDownload.setTextColor(Color.WHITE);
                btnDownload.setIconResource(android.R.drawable.stat_sys_download);
                btnDownload.setIconTintResource(android.R.color.white);
                btnDownload.setCornerRadius(dpToPx(6));
                btnDownload.setPadding(0, dpToPx(8), 0, dpToPx(8));
                btnDownload.setOnClickListener(v -> {
                    // Hands the URL to whatever app handles ACTION_VIEW for it, usually a browser.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
                    startActivity(browserIntent);
                });
                layout.addView(btnDownload);
            } else if (item.optString("status", "").equalsIgnoreCase("Success")) {
                // Report expired alert element
                View space2 = new View(this);
                space2.setMinimumHeight(dpToPx(12));
                layout.addView(space2);

                MaterialButton btnExpired = new MaterialButton(this);
                btnExpired.setText("Report Expired");
                btnExpired.setTextSize(13);
                btnExpired.setEnabled(false);
                btnExpired.setTextColor(Color.parseColor("#9CA3AF"));
                btnExpired.setBackgroundColor(Color.parseColor("#E5E7EB"));
                btnExpired.setCornerRadius(dpToPx(6));
                btnExpired.setPadding(0, dpToPx(8), 0, dpToPx(8));
                layout.addView(btnExpired);
            }

            card.addView(layout);
            cibilHistoryContainer.addView(card);
        }
    }

    /**
     * Does not clear the card container. Its callers reach it after loadCibilHistory has already
     * removed the cards.
     */
    private void showEmptyState(String title, String subtitle) {
        layoutCibilEmpty.setVisibility(View.VISIBLE);
        tvCibilEmptyTitle.setText(title);
        tvCibilEmptySubtitle.setText(subtitle);
    }

    /**
     * Converts density-independent pixels to pixels for the current screen. For example, at a
     * density of 2.75, 16 dp gives 44 px and 12 dp gives 33 px.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
