/*
 * Shows orders fetched with a stored API token in two tabs, one fed by an order-history request
 * and one by an action-required request, with a collapsible panel of text and dropdown filters
 * over whichever tab is open. onCreate wires views and listeners, picks the starting tab from the
 * intent, then loadData starts both requests; each successful response replaces its own list and,
 * if its tab is showing, runs filterOrders. filterOrders copies matching entries of the current
 * tab's list into filteredList and ends by calling renderOrdersList, which rebuilds every card
 * from scratch. The three lists and currentTab are read and written only on the UI thread, through
 * view listeners and runOnUiThread. Tapping a card opens the lead's page in WebActionActivity,
 * while showOrderDetailsDialog builds a text summary dialog for one order from the same JSON
 * fields.
 */
package com.lantevel.connector;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.lantevel.connector.network.NetworkClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrdersActivity extends AppCompatActivity {

    private ImageView btnOrdersBack;
    private ProgressBar pbOrdersHeader, pbOrdersCenter;

    // Tabs
    private TextView tabBtnHistory, tabBtnActionReq;

    // Lists & Empty state
    private LinearLayout ordersListContainer, layoutOrdersEmpty;
    private TextView tvEmptyTitle, tvEmptySubtitle;

    // Filter Section
    private LinearLayout layoutFilterToggle, layoutFilterFields;
    private ImageView ivFilterToggleArrow;
    /**
     * Tracks whether the filter fields are open; it starts false, so the first tap on the toggle
     * makes them VISIBLE and turns the arrow to 90 degrees.
     */
    private boolean isFilterExpanded = false;

    private EditText etFilterLeadId, etFilterOrderId, etFilterApplicant, etFilterExtended;
    private Spinner spinnerFilterLeadStatus, spinnerFilterOrderStatus, spinnerFilterCategory;
    private View btnFilterClear, btnFilterApply;

    /**
     * Read once in onCreate and sent as a Bearer header on both list requests; a token saved later
     * is not seen until the activity is created again.
     */
    private String apiToken;
    /**
     * Selects the list that filterOrders reads and the empty-state wording; updateTabUI styles
     * every value other than 0 as the Action Required tab.
     */
    private int currentTab = 0; // 0 = History, 1 = Action Required
    /**
     * Holds the last successful history response, replaced whole on each success and kept on
     * failure, so switching tabs can refilter it without a new request.
     */
    private List<JSONObject> historyOrdersList = new ArrayList<>();
    private List<JSONObject> actionOrdersList = new ArrayList<>();
    /**
     * Output of filterOrders and the only input of renderOrdersList; it is cleared and refilled on
     * every filter run.
     */
    private List<JSONObject> filteredList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);

        // The token comes from the private preferences file and is read here, before loadData
        // below builds the request headers from it.
        SharedPreferences sp = getSharedPreferences("LantevelPrefs", MODE_PRIVATE);
        apiToken = sp.getString("api_token", "");

        // Views must be looked up before setupListeners attaches handlers to them, or the listener
        // calls would run on null fields.
        initViews();
        setupListeners();

        // Determine initial tab from extra intent (default = History)
        currentTab = getIntent().getIntExtra("tab", 0);
        // A missing "tab" extra gives 0, the History tab; only the buttons are styled here, and
        // the list itself is first drawn when a response for this tab comes back.
        updateTabUI();

        // Starts both requests together, so the tab not showing is filled in the background and
        // appears at once when the user switches to it.
        loadData();
    }

    private void initViews() {
        btnOrdersBack = findViewById(R.id.btnOrdersBack);
        pbOrdersHeader = findViewById(R.id.pbOrdersHeader);
        pbOrdersCenter = findViewById(R.id.pbOrdersCenter);

        tabBtnHistory = findViewById(R.id.tabBtnHistory);
        tabBtnActionReq = findViewById(R.id.tabBtnActionReq);

        ordersListContainer = findViewById(R.id.ordersListContainer);
        layoutOrdersEmpty = findViewById(R.id.layoutOrdersEmpty);
        tvEmptyTitle = findViewById(R.id.tvEmptyTitle);
        tvEmptySubtitle = findViewById(R.id.tvEmptySubtitle);

        layoutFilterToggle = findViewById(R.id.layoutFilterToggle);
        layoutFilterFields = findViewById(R.id.layoutFilterFields);
        ivFilterToggleArrow = findViewById(R.id.ivFilterToggleArrow);

        etFilterLeadId = findViewById(R.id.etFilterLeadId);
        etFilterOrderId = findViewById(R.id.etFilterOrderId);
        etFilterApplicant = findViewById(R.id.etFilterApplicant);
        etFilterExtended = findViewById(R.id.etFilterExtended);

        spinnerFilterLeadStatus = findViewById(R.id.spinnerFilterLeadStatus);
        spinnerFilterOrderStatus = findViewById(R.id.spinnerFilterOrderStatus);
        spinnerFilterCategory = findViewById(R.id.spinnerFilterCategory);

        btnFilterClear = findViewById(R.id.btnFilterClear);
        btnFilterApply = findViewById(R.id.btnFilterApply);

        // Setup Lead Status Spinner
        String[] leadStatuses = {"All Lead Statuses", "Fresh", "Document Required", "Document Uploaded", "In Process", "Completed", "Hold", "Rejected"};
        // The order of these labels fixes spinner positions, and filterOrders maps positions to
        // ids through parallel arrays; reordering a label here without changing the matching array
        // there changes which id is matched, and adding one past the end throws
        // ArrayIndexOutOfBoundsException.
        ArrayAdapter<String> leadAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, leadStatuses);
        leadAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerFilterLeadStatus.setAdapter(leadAdapter);

        // Setup internal Order Status Spinner
        String[] orderStatuses = {"All Order Statuses", "In Progress", "Completed", "Hold", "Cancelled"};
        // Positions 1 to 4 here map to status ids "2" to "5" in filterOrders, e.g. Cancelled at
        // position 4 is matched as "5".
        ArrayAdapter<String> orderAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, orderStatuses);
        orderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerFilterOrderStatus.setAdapter(orderAdapter);

        // Setup category spinners
        String[] categories = {"All Categories", "GST", "Income Tax", "Company", "Government", "Audit & Assurance"};
        // Filtering searches for a lowercase keyword per position, not the label itself, e.g.
        // Income Tax at position 2 searches for "income".
        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categories);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerFilterCategory.setAdapter(categoryAdapter);
    }

    private void setupListeners() {
        btnOrdersBack.setOnClickListener(v -> finish());

        // Tab switches refilter lists already in memory and send no request; if the other list's
        // response has not arrived yet, the empty state is shown.
        tabBtnHistory.setOnClickListener(v -> {
            currentTab = 0;
            updateTabUI();
            filterOrders();
        });

        tabBtnActionReq.setOnClickListener(v -> {
            currentTab = 1;
            updateTabUI();
            filterOrders();
        });

        // Only visibility and arrow rotation change; values typed in the hidden fields stay there
        // and still apply on the next filter run.
        layoutFilterToggle.setOnClickListener(v -> {
            isFilterExpanded = !isFilterExpanded;
            if (isFilterExpanded) {
                layoutFilterFields.setVisibility(View.VISIBLE);
                ivFilterToggleArrow.setRotation(90);
            } else {
                layoutFilterFields.setVisibility(View.GONE);
                ivFilterToggleArrow.setRotation(270);
            }
        });

        // Resets every field to its match-all state, empty text or spinner position 0, and
        // refilters at once, so the current tab shows its full list.
        btnFilterClear.setOnClickListener(v -> {
            etFilterLeadId.setText("");
            etFilterOrderId.setText("");
            etFilterApplicant.setText("");
            etFilterExtended.setText("");
            spinnerFilterLeadStatus.setSelection(0);
            spinnerFilterOrderStatus.setSelection(0);
            spinnerFilterCategory.setSelection(0);
            filterOrders();
        });

        // Typing does not filter by itself; only Apply, Clear, a tab switch or a response for the
        // visible tab runs filterOrders.
        btnFilterApply.setOnClickListener(v -> filterOrders());
    }

    /**
     * Only swaps background and text colour between the two tab buttons and never touches the
     * list, so a caller that changes currentTab must also call filterOrders to redraw.
     */
    private void updateTabUI() {
        if (currentTab == 0) {
            tabBtnHistory.setBackgroundResource(R.drawable.bg_filter_btn_selected);
            tabBtnHistory.setTextColor(Color.WHITE);
            
            tabBtnActionReq.setBackground(null);
            tabBtnActionReq.setTextColor(getResources().getColor(R.color.text_secondary));
        } else {
            tabBtnActionReq.setBackgroundResource(R.drawable.bg_filter_btn_selected);
            tabBtnActionReq.setTextColor(Color.WHITE);

            tabBtnHistory.setBackground(null);
            tabBtnHistory.setTextColor(getResources().getColor(R.color.text_secondary));
        }
    }

    /**
     * Picks the centre spinner when both lists are empty and the header spinner over existing
     * cards otherwise. Only the history callbacks hide them, so a bar stays up until the history
     * request ends, however the action request ends.
     */
    private void loadData() {
        if (historyOrdersList.isEmpty() && actionOrdersList.isEmpty()) {
            pbOrdersCenter.setVisibility(View.VISIBLE);
        } else {
            pbOrdersHeader.setVisibility(View.VISIBLE);
        }

        fetchHistoryOrders();
        fetchActionRequiredOrders();
    }

    private void fetchHistoryOrders() {
        // Builds a GET with the stored token and a JSON Accept header; NetworkClient reports the
        // result through the callback below.
        String url = "https://connector.example/index.php?path=hm&method=api_order_history&api=1";
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + apiToken);
        headers.put("Accept", "application/json");

        NetworkClient.get(url, headers, new NetworkClient.NetworkCallback() {
            @Override
            public void onSuccess(String response) {
                // The callback moves to the UI thread before touching views or historyOrdersList,
                // which filterOrders and the tab listeners also use there.
                runOnUiThread(() -> {
                    // Progress bars are hidden before parsing, so they go away even when the body
                    // is not valid JSON or reports status false.
                    pbOrdersCenter.setVisibility(View.GONE);
                    pbOrdersHeader.setVisibility(View.GONE);
                    try {
                        JSONObject json = new JSONObject(response);
                        // A missing or false status leaves the previous list and cards untouched;
                        // getJSONArray throws if data is absent, and the catch below only logs it.
                        if (json.optBoolean("status", false)) {
                            JSONArray array = json.getJSONArray("data");
                            // Clearing first makes each response replace the list instead of
                            // appending; if an element is not an object, getJSONObject throws
                            // midway and the list keeps only the entries before it.
                            historyOrdersList.clear();
                            for (int i = 0; i < array.length(); i++) {
                                historyOrdersList.add(array.getJSONObject(i));
                            }
                            // Redraws only when history is the visible tab; otherwise the new list
                            // waits for the next switch to it.
                            if (currentTab == 0) {
                                filterOrders();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                // Failure hides both progress bars but keeps the old list, so cards already on
                // screen stay.
                runOnUiThread(() -> {
                    pbOrdersCenter.setVisibility(View.GONE);
                    pbOrdersHeader.setVisibility(View.GONE);
                    Toast.makeText(OrdersActivity.this, "Failed to load order history", Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    /**
     * Same request shape as fetchHistoryOrders but for the action-required list; neither callback
     * here changes progress bar visibility.
     */
    private void fetchActionRequiredOrders() {
        String url = "https://connector.example/index.php?path=hm&method=api_action_required&api=1";
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + apiToken);
        headers.put("Accept", "application/json");

        NetworkClient.get(url, headers, new NetworkClient.NetworkCallback() {
            @Override
            public void onSuccess(String response) {
                // Mirrors the history parsing: replace actionOrdersList when status is true,
                // redraw only if tab 1 is showing, and log any parse error.
                runOnUiThread(() -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.optBoolean("status", false)) {
                            JSONArray array = json.getJSONArray("data");
                            actionOrdersList.clear();
                            for (int i = 0; i < array.length(); i++) {
                                actionOrdersList.add(array.getJSONObject(i));
                            }
                            if (currentTab == 1) {
                                filterOrders();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                // A failure here leaves the action list as it was and says so, as the history
                // fetch does.
                e.printStackTrace();
                runOnUiThread(() -> Toast.makeText(OrdersActivity.this, "Failed to load action required orders", Toast.LENGTH_SHORT).show());
            }
        });
    }

    /**
     * Each order must pass every filter that is set; empty text or spinner position 0 skips that
     * filter, and the first failing check moves to the next order with continue. Example: Lead ID
     * "12" plus category GST keeps an order with id "1203" whose service_name contains "gst".
     */
    private void filterOrders() {
        // Picks the live list by reference; since this method and the fetch callbacks all run on
        // the UI thread, the list cannot change during the loop.
        List<JSONObject> sourceList = (currentTab == 0) ? historyOrdersList : actionOrdersList;
        filteredList.clear();

        for (JSONObject order : sourceList) {
            // 1. Lead ID
            String leadIdVal = etFilterLeadId.getText().toString().trim().toLowerCase();
            // Input and the order's id are both trimmed or lowercased, so this is a
            // case-insensitive substring match, e.g. "12" keeps ids 12, 112 and 1203.
            if (!leadIdVal.isEmpty()) {
                String id = order.optString("id", "").toLowerCase();
                if (!id.contains(leadIdVal)) continue;
            }

            // 2. Order ID (order_id in orders_detail array)
            String orderIdVal = etFilterOrderId.getText().toString().trim().toLowerCase();
            if (!orderIdVal.isEmpty()) {
                boolean foundOrderId = false;
                // An order passes if any entry in orders_detail has a matching order_id; with no
                // orders_detail array, or no object entries in it, the order is dropped while this
                // filter is set.
                JSONArray oDetails = order.optJSONArray("orders_detail");
                if (oDetails != null) {
                    for (int j = 0; j < oDetails.length(); j++) {
                        JSONObject od = oDetails.optJSONObject(j);
                        if (od != null) {
                            String detailOrderId = od.optString("order_id", "").toLowerCase();
                            if (detailOrderId.contains(orderIdVal)) {
                                foundOrderId = true;
                                break;
                            }
                        }
                    }
                }
                if (!foundOrderId) continue;
            }

            // 3. Applicant Details (Name, Email, Mobile)
            String applicantVal = etFilterApplicant.getText().toString().trim().toLowerCase();
            if (!applicantVal.isEmpty()) {
                String appName = order.optString("applicant_name", "").toLowerCase();
                String appEmail = order.optString("applicant_email", "").toLowerCase();
                String appMobile = order.optString("applicant_mobile", "").toLowerCase();
                // Passes when the text appears inside any of name, email or mobile; a missing
                // field reads as empty and cannot contain non-empty input.
                if (!appName.contains(applicantVal) && !appEmail.contains(applicantVal) && !appMobile.contains(applicantVal)) {
                    continue;
                }
            }

            // 4. Extended Details (Subscriber Name, Mobile, Type)
            String extendedVal = etFilterExtended.getText().toString().trim().toLowerCase();
            if (!extendedVal.isEmpty()) {
                String subName = order.optString("subscriber_name", "").toLowerCase();
                String subMobile = order.optString("subscriber_mobile", "").toLowerCase();
                String subType = order.optString("subscriber_type", "").toLowerCase();
                // Same any-of-three substring rule over the subscriber fields; subscriber_type is
                // compared raw, so "ext" matches Extended.
                if (!subName.contains(extendedVal) && !subMobile.contains(extendedVal) && !subType.contains(extendedVal)) {
                    continue;
                }
            }

            // 5. Lead Status dropdown
            int leadStatusPos = spinnerFilterLeadStatus.getSelectedItemPosition();
            if (leadStatusPos > 0) {
                // "All Lead Statuses", "Fresh", "Document Required", "Document Uploaded", "In Process", "Completed", "Hold", "Rejected"
                String[] leadStatusIds = {"", "1", "7", "8", "2", "3", "4", "5"};
                // The position indexes a parallel id array, e.g. Document Required at position 2
                // yields "7"; lead_status must equal it exactly as text, and optString turns a
                // numeric 7 into "7" as well.
                String targetStatusId = leadStatusIds[leadStatusPos];
                String leadStatus = order.optString("lead_status", "");
                if (!leadStatus.equals(targetStatusId)) continue;
            }

            // 6. Internal Order status dropdown
            int orderStatusPos = spinnerFilterOrderStatus.getSelectedItemPosition();
            if (orderStatusPos > 0) {
                String[] orderStatusIds = {"", "2", "3", "4", "5"};
                // Hold at position 3 yields "4"; the order passes if any orders_detail entry has
                // exactly that status, so a lead whose details differ in status can pass for
                // several choices.
                String targetOrderStatusId = orderStatusIds[orderStatusPos];
                
                boolean foundOrderStatus = false;
                JSONArray oDetails = order.optJSONArray("orders_detail");
                if (oDetails != null) {
                    for (int j = 0; j < oDetails.length(); j++) {
                        JSONObject od = oDetails.optJSONObject(j);
                        if (od != null) {
                            String s = od.optString("status", "");
                            if (s.equals(targetOrderStatusId)) {
                                foundOrderStatus = true;
                                break;
                            }
                        }
                    }
                }
                if (!foundOrderStatus) continue;
            }

            // 7. Category dropdown
            int categoryPos = spinnerFilterCategory.getSelectedItemPosition();
            if (categoryPos > 0) {
                String[] categoryVals = {"", "GST", "Income", "Company", "Government", "Audit"};
                // Keywords are single lowercased words, e.g. position 5 gives "audit"; matching is
                // by substring, so "company" also matches a name such as "Company Registration".
                String targetCat = categoryVals[categoryPos].toLowerCase();
                
                boolean foundCategory = false;
                String serviceName = order.optString("service_name", "").toLowerCase();
                // service_name is checked first and a hit there skips the detail scan; otherwise
                // any orders_detail category containing the keyword passes.
                if (serviceName.contains(targetCat)) {
                    foundCategory = true;
                } else {
                    JSONArray oDetails = order.optJSONArray("orders_detail");
                    if (oDetails != null) {
                        for (int j = 0; j < oDetails.length(); j++) {
                            JSONObject od = oDetails.optJSONObject(j);
                            if (od != null) {
                                String cat = od.optString("category", "").toLowerCase();
                                if (cat.contains(targetCat)) {
                                    foundCategory = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                if (!foundCategory) continue;
            }

            // If matched all, add to filtered
            filteredList.add(order);
        }

        // Always redraws, even with no matches, so the empty state replaces any old cards.
        renderOrdersList();
    }

    private void renderOrdersList() {
        // Each call rebuilds all cards from filteredList, so no view from an earlier filter run
        // survives.
        ordersListContainer.removeAllViews();

        if (filteredList.isEmpty()) {
            layoutOrdersEmpty.setVisibility(View.VISIBLE);
            // Empty-state wording follows the tab alone, not whether any filter is set.
            if (currentTab == 0) {
                tvEmptyTitle.setText("No Orders Found");
                tvEmptySubtitle.setText("You haven't placed any taxation orders yet or no match found.");
            } else {
                tvEmptyTitle.setText("No Actions Pending");
                tvEmptySubtitle.setText("Great! All your orders are currently up-to-date with no pending tasks.");
            }
            return;
        }

        layoutOrdersEmpty.setVisibility(View.GONE);

        for (JSONObject order : filteredList) {
            // Each card is built in code as a vertical layout of rows inside a CardView: code and
            // status, subscriber, service, applicant, optional RM, documents, optional timing and
            // detail badges, then date and amount; all sizes go through dpToPx so they scale with
            // screen density.
            CardView card = new CardView(this);
            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            cardParams.setMargins(0, 0, 0, dpToPx(12));
            card.setLayoutParams(cardParams);
            card.setRadius(dpToPx(14));
            card.setCardElevation(dpToPx(2));
            card.setCardBackgroundColor(getResources().getColor(R.color.card_bg));

            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(16));

            // Row 1: Code + Status Badge
            LinearLayout row1 = new LinearLayout(this);
            row1.setOrientation(LinearLayout.HORIZONTAL);
            row1.setGravity(Gravity.CENTER_VERTICAL);

            TextView tvCode = new TextView(this);
            tvCode.setText(order.optString("order_code", "HM-TX"));
            tvCode.setTextColor(getResources().getColor(R.color.primary));
            tvCode.setTextSize(13);
            tvCode.setTypeface(null, android.graphics.Typeface.BOLD);
            // Zero width with weight 1 lets the code take the spare row width, pushing the
            // optional emoji and the status badge to the right edge.
            LinearLayout.LayoutParams codeParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            tvCode.setLayoutParams(codeParams);
            row1.addView(tvCode);

            // Add Emoji if not empty
            final String reviewEmoji = order.optString("review", "");
            // The review value becomes an image file name on the server; the view is added first
            // at a fixed 24dp size so the row does not shift when the bitmap arrives.
            if (!reviewEmoji.isEmpty()) {
                final ImageView ivEmoji = new ImageView(this);
                LinearLayout.LayoutParams emojiParams = new LinearLayout.LayoutParams(dpToPx(24), dpToPx(24));
                emojiParams.setMargins(dpToPx(8), 0, dpToPx(8), 0);
                ivEmoji.setLayoutParams(emojiParams);
                row1.addView(ivEmoji);

                String emojiUrl = "https://connector.example/dist/img/emojis/" + reviewEmoji + ".png";
                // The bitmap is set on the UI thread; on failure the ImageView stays empty but
                // keeps its space. A card removed by a later redraw can still receive its bitmap,
                // which then lands on a view no longer shown.
                NetworkClient.loadImage(emojiUrl, new NetworkClient.ImageCallback() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        runOnUiThread(() -> ivEmoji.setImageBitmap(bitmap));
                    }

                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                    }
                });
            }

            TextView tvStatus = new TextView(this);
            // The badge prefers the first orders_detail entry's status_name over the top-level
            // status, and falls back to "In Progress" when neither gives text; a blank status_name
            // is ignored after trim.
            String statusStr = order.optString("status", "In Progress");
            JSONArray ordersDetailTemp = order.optJSONArray("orders_detail");
            if (ordersDetailTemp != null && ordersDetailTemp.length() > 0) {
                JSONObject firstOrder = ordersDetailTemp.optJSONObject(0);
                if (firstOrder != null) {
                    String oStatus = firstOrder.optString("status_name", "").trim();
                    if (!oStatus.isEmpty()) {
                        statusStr = oStatus;
                    }
                }
            }
            tvStatus.setText(statusStr);
            tvStatus.setTextSize(11);
            tvStatus.setTypeface(null, android.graphics.Typeface.BOLD);
            tvStatus.setPadding(dpToPx(10), dpToPx(4), dpToPx(10), dpToPx(4));
            
            String statusLower = statusStr.toLowerCase();
            // Keyword checks run in order with success first, e.g. "Completed" is success, "Action
            // Required" and "Cancelled" are danger, and "In Process" or "Hold" fall through to
            // warning.
            if (statusLower.contains("completed") || statusLower.contains("success") || statusLower.contains("active")) {
                tvStatus.setBackgroundResource(R.drawable.bg_badge_success);
                tvStatus.setTextColor(getResources().getColor(R.color.success));
            } else if (statusLower.contains("refund") || statusLower.contains("cancel") || statusLower.contains("reject") || statusLower.contains("action") || statusLower.contains("fail")) {
                tvStatus.setBackgroundResource(R.drawable.bg_badge_danger);
                tvStatus.setTextColor(getResources().getColor(R.color.danger));
            } else {
                tvStatus.setBackgroundResource(R.drawable.bg_badge_warning);
                tvStatus.setTextColor(getResources().getColor(R.color.accent));
            }
            row1.addView(tvStatus);

            layout.addView(row1);

            // Row 1.2: Subscriber Relationship Badge
            String subType = order.optString("subscriber_type", "Your Client");
            // subscriber_type defaults to "Your Client" when absent, which falls to the warning
            // style below.
            LinearLayout rowSub = new LinearLayout(this);
            rowSub.setOrientation(LinearLayout.HORIZONTAL);
            rowSub.setGravity(Gravity.CENTER_VERTICAL);
            rowSub.setPadding(0, dpToPx(4), 0, dpToPx(4));

            TextView tvSubBadge = new TextView(this);
            tvSubBadge.setText(subType);
            tvSubBadge.setTextSize(10);
            tvSubBadge.setTypeface(null, android.graphics.Typeface.BOLD);
            tvSubBadge.setPadding(dpToPx(8), dpToPx(2), dpToPx(8), dpToPx(2));
            // Comparison ignores case, so "EXTENDED" also gets the success badge with the
            // subscriber name and mobile beside it.
            if (subType.equalsIgnoreCase("Extended")) {
                tvSubBadge.setBackgroundResource(R.drawable.bg_badge_success);
                tvSubBadge.setTextColor(getResources().getColor(R.color.success));
                rowSub.addView(tvSubBadge);

                TextView tvSubInfo = new TextView(this);
                String subName = order.optString("subscriber_name", "");
                String subMobile = order.optString("subscriber_mobile", "");
                tvSubInfo.setText("  " + subName + " (" + subMobile + ")");
                tvSubInfo.setTextSize(11);
                tvSubInfo.setTextColor(getResources().getColor(R.color.text_secondary));
                rowSub.addView(tvSubInfo);
            } else if (subType.equalsIgnoreCase("Regular")) {
                tvSubBadge.setBackgroundResource(R.drawable.bg_badge_primary);
                tvSubBadge.setTextColor(getResources().getColor(R.color.primary));
                rowSub.addView(tvSubBadge);
            } else {
                tvSubBadge.setBackgroundResource(R.drawable.bg_badge_warning);
                tvSubBadge.setTextColor(getResources().getColor(R.color.accent));
                rowSub.addView(tvSubBadge);
            }
            layout.addView(rowSub);

            // Row 2: Service Title
            TextView tvService = new TextView(this);
            tvService.setText(order.optString("service_name", "Taxation Service"));
            tvService.setTextColor(getResources().getColor(R.color.text_primary));
            tvService.setTextSize(15);
            tvService.setTypeface(null, android.graphics.Typeface.BOLD);
            tvService.setPadding(0, dpToPx(6), 0, dpToPx(4));
            layout.addView(tvService);

            // Row 3: Applicant & PAN
            String applicant = order.optString("applicant_name", "Client");
            // PAN is added in parentheses only when present; an order with neither field reads
            // just "Applicant: Client".
            String pan = order.optString("pan_number", "");
            TextView tvApplicant = new TextView(this);
            if (!pan.isEmpty()) {
                tvApplicant.setText("Applicant: " + applicant + " (" + pan + ")");
            } else {
                tvApplicant.setText("Applicant: " + applicant);
            }
            tvApplicant.setTextColor(getResources().getColor(R.color.text_secondary));
            tvApplicant.setTextSize(12);
            layout.addView(tvApplicant);

            // Row 3.2: RM (Relationship Manager)
            String rmName = order.optString("rm_name", "");
            String rmMobile = order.optString("rm_mobile", "");
            // The RM row appears only when rm_name is non-empty; an empty rm_mobile still prints
            // the parentheses.
            if (!rmName.isEmpty()) {
                TextView tvRm = new TextView(this);
                tvRm.setText("RM: " + rmName + " (" + rmMobile + ")");
                tvRm.setTextColor(getResources().getColor(R.color.text_secondary));
                tvRm.setTextSize(11);
                tvRm.setPadding(0, dpToPx(2), 0, dpToPx(2));
                layout.addView(tvRm);
            }

            // Divider
            View divider = new View(this);
            divider.setBackgroundColor(getResources().getColor(R.color.divider));
            LinearLayout.LayoutParams divParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(1));
            divParams.setMargins(0, dpToPx(10), 0, dpToPx(10));
            divider.setLayoutParams(divParams);
            layout.addView(divider);

            // Row 3.5: Documents Badge
            JSONArray docs = order.optJSONArray("documents");
            // A missing documents array counts as zero; the count includes every element, object
            // or not.
            int docCount = (docs != null) ? docs.length() : 0;
            LinearLayout rowDocs = new LinearLayout(this);
            rowDocs.setOrientation(LinearLayout.HORIZONTAL);
            rowDocs.setGravity(Gravity.CENTER_VERTICAL);
            rowDocs.setPadding(0, dpToPx(6), 0, 0);

            TextView tvDocBadge = new TextView(this);
            if (docCount > 0) {
                // The plural s is added only above one, e.g. 1 gives "1 Document Uploaded" and 3
                // gives "3 Documents Uploaded".
                tvDocBadge.setText("📁 " + docCount + " Document" + (docCount > 1 ? "s" : "") + " Uploaded");
                tvDocBadge.setBackgroundResource(R.drawable.bg_badge_success);
                tvDocBadge.setTextColor(getResources().getColor(R.color.success));
            } else {
                tvDocBadge.setText("⚠️ No Documents");
                tvDocBadge.setBackgroundResource(R.drawable.bg_badge_warning);
                tvDocBadge.setTextColor(Color.parseColor("#D97706")); // Amber/Brown color
            }
            tvDocBadge.setTextSize(11);
            tvDocBadge.setTypeface(null, android.graphics.Typeface.BOLD);
            tvDocBadge.setPadding(dpToPx(8), dpToPx(3), dpToPx(8), dpToPx(3));
            rowDocs.addView(tvDocBadge);
            layout.addView(rowDocs);

            // Row 3.6: Timelines, Deadlines & Links
            int remainingDays = order.optInt("remaining_days", 0);
            int totalDays = order.optInt("total_days", 0);
            int receivedLinks = order.optInt("received_links", 0);
            int totalLinks = order.optInt("total_links", 0);

            // The row is added only when a total is positive; missing numbers read as 0, so orders
            // without them skip it.
            if (totalDays > 0 || totalLinks > 0) {
                LinearLayout rowStats = new LinearLayout(this);
                rowStats.setOrientation(LinearLayout.HORIZONTAL);
                rowStats.setPadding(0, dpToPx(8), 0, 0);

                if (totalDays > 0) {
                    TextView tvDays = new TextView(this);
                    tvDays.setText("⏳ " + remainingDays + "/" + totalDays + " Days");
                    tvDays.setTextSize(11);
                    tvDays.setTypeface(null, android.graphics.Typeface.BOLD);
                    
                    // Zero or negative remaining days turn red, e.g. "0/10 Days" uses danger and
                    // "3/10 Days" uses success.
                    if (remainingDays > 0) {
                        tvDays.setTextColor(getResources().getColor(R.color.success));
                    } else {
                        tvDays.setTextColor(getResources().getColor(R.color.danger));
                    }
                    
                    // Weight 1 makes the days text fill the row so the links count sits at the
                    // right edge; with no days entry the links text starts at the left.
                    LinearLayout.LayoutParams daysParams = new LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    tvDays.setLayoutParams(daysParams);
                    rowStats.addView(tvDays);
                }

                if (totalLinks > 0) {
                    TextView tvLinks = new TextView(this);
                    tvLinks.setText("🔗 Docs: " + receivedLinks + "/" + totalLinks);
                    tvLinks.setTextSize(11);
                    tvLinks.setTypeface(null, android.graphics.Typeface.BOLD);
                    tvLinks.setTextColor(getResources().getColor(R.color.text_primary));
                    rowStats.addView(tvLinks);
                }

                layout.addView(rowStats);
            }

            // Row 3.7: Category order detail statuses badges
            JSONArray ordersDetail = order.optJSONArray("orders_detail");
            if (ordersDetail != null && ordersDetail.length() > 0) {
                LinearLayout rowOrders = new LinearLayout(this);
                rowOrders.setOrientation(LinearLayout.HORIZONTAL);
                rowOrders.setGravity(Gravity.CENTER_VERTICAL);
                rowOrders.setPadding(0, dpToPx(8), 0, 0);

                TextView tvOrdersTitle = new TextView(this);
                tvOrdersTitle.setText("Orders: ");
                tvOrdersTitle.setTextSize(11);
                tvOrdersTitle.setTypeface(null, android.graphics.Typeface.BOLD);
                tvOrdersTitle.setTextColor(getResources().getColor(R.color.text_secondary));
                rowOrders.addView(tvOrdersTitle);

                // One badge per detail entry with a non-empty category, coloured with the same
                // keyword order as the top status badge; entries without a category are skipped,
                // so the row may hold only its title.
                for (int oIdx = 0; oIdx < ordersDetail.length(); oIdx++) {
                    JSONObject od = ordersDetail.optJSONObject(oIdx);
                    if (od != null) {
                        String cat = od.optString("category", "");
                        String oStatus = od.optString("status_name", "");
                        if (!cat.isEmpty()) {
                            TextView tvOrdBadge = new TextView(this);
                            tvOrdBadge.setText(cat + " (" + oStatus + ")");
                            tvOrdBadge.setTextSize(9);
                            tvOrdBadge.setPadding(dpToPx(6), dpToPx(2), dpToPx(6), dpToPx(2));
                            
                            String oStatusLower = oStatus.toLowerCase();
                            if (oStatusLower.contains("completed") || oStatusLower.contains("success") || oStatusLower.contains("active")) {
                                tvOrdBadge.setBackgroundResource(R.drawable.bg_badge_success);
                                tvOrdBadge.setTextColor(getResources().getColor(R.color.success));
                            } else if (oStatusLower.contains("refund") || oStatusLower.contains("cancel") || oStatusLower.contains("reject") || oStatusLower.contains("action") || oStatusLower.contains("fail")) {
                                tvOrdBadge.setBackgroundResource(R.drawable.bg_badge_danger);
                                tvOrdBadge.setTextColor(getResources().getColor(R.color.danger));
                            } else {
                                tvOrdBadge.setBackgroundResource(R.drawable.bg_badge_warning);
                                tvOrdBadge.setTextColor(getResources().getColor(R.color.accent));
                            }
                            
                            LinearLayout.LayoutParams ordParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            ordParams.setMargins(0, 0, dpToPx(6), 0);
                            tvOrdBadge.setLayoutParams(ordParams);
                            rowOrders.addView(tvOrdBadge);
                        }
                    }
                }
                layout.addView(rowOrders);
            }

            // Divider Bottom
            View divider2 = new View(this);
            divider2.setBackgroundColor(getResources().getColor(R.color.divider));
            LinearLayout.LayoutParams divParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(1));
            divParams2.setMargins(0, dpToPx(8), 0, dpToPx(8));
            divider2.setLayoutParams(divParams2);
            layout.addView(divider2);

            // Row 4: Date & Amount Paid
            LinearLayout row4 = new LinearLayout(this);
            row4.setOrientation(LinearLayout.HORIZONTAL);
            row4.setGravity(Gravity.CENTER_VERTICAL);

            TextView tvDate = new TextView(this);
            tvDate.setText(order.optString("date_time", ""));
            tvDate.setTextColor(getResources().getColor(R.color.text_secondary));
            tvDate.setTextSize(12);
            // The date takes the spare width so the amount sits at the right; an absent amount
            // shows as ₹ 0.00 and an absent date as an empty line.
            LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            tvDate.setLayoutParams(dateParams);
            row4.addView(tvDate);

            TextView tvAmount = new TextView(this);
            tvAmount.setText(order.optString("amount", "₹ 0.00"));
            tvAmount.setTextColor(getResources().getColor(R.color.primary));
            tvAmount.setTextSize(14);
            tvAmount.setTypeface(null, android.graphics.Typeface.BOLD);
            row4.addView(tvAmount);

            layout.addView(row4);

            // Open lead details
            card.setOnClickListener(v -> {
                // The listener captures this iteration's order, so each card opens its own lead;
                // an absent id still opens the page with an empty id.
                String leadId = order.optString("id", "");
                Intent intent = new Intent(OrdersActivity.this, WebActionActivity.class);
                // The lead id is joined into the query string as it is, without URL encoding; the
                // token goes to the page as a header (portal_auth), not in the URL.
                intent.putExtra("url", "https://connector.example/index.php?path=hm&method=view&id=" + leadId);
                intent.putExtra("portal_auth", true);
                intent.putExtra("title", "Lead Details #" + leadId);
                startActivity(intent);
            });

            // Content is attached only after all rows are built, and cards are appended in
            // filteredList order.
            card.addView(layout);
            ordersListContainer.addView(card);
        }
    }

    /**
     * Builds a plain-text summary from the same fields the card reads, with different fallbacks:
     * PAN shows "-" and the title uses the top-level status, not the detail status_name.
     */
    private void showOrderDetailsDialog(JSONObject order) {
        String code = order.optString("order_code", "HM-TX");
        String service = order.optString("service_name", "Taxation Service");
        String applicant = order.optString("applicant_name", "Client");
        String pan = order.optString("pan_number", "-");
        String amount = order.optString("amount", "₹ 0.00");
        String status = order.optString("status", "In Progress");
        String date = order.optString("date_time", "");

        String subType = order.optString("subscriber_type", "Your Client");
        String subName = order.optString("subscriber_name", "");
        String subMobile = order.optString("subscriber_mobile", "");

        String rmName = order.optString("rm_name", "");
        String rmMobile = order.optString("rm_mobile", "");

        int remainingDays = order.optInt("remaining_days", 0);
        int totalDays = order.optInt("total_days", 0);
        int receivedLinks = order.optInt("received_links", 0);
        int totalLinks = order.optInt("total_links", 0);

        // Document names list
        JSONArray docs = order.optJSONArray("documents");
        StringBuilder sb = new StringBuilder();
        sb.append("Service: ").append(service).append("\n");
        sb.append("Applicant: ").append(applicant).append("\n");
        sb.append("PAN: ").append(pan).append("\n");
        sb.append("Amount Paid: ").append(amount).append("\n");
        sb.append("Date: ").append(date).append("\n");
        // Subscriber name and mobile are appended only for Extended, the same rule the card uses.
        sb.append("Client Type: ").append(subType);
        if (subType.equalsIgnoreCase("Extended")) {
            sb.append(" (").append(subName).append(" - ").append(subMobile).append(")");
        }
        sb.append("\n");
        if (!rmName.isEmpty()) {
            sb.append("RM: ").append(rmName).append(" (").append(rmMobile).append(")").append("\n");
        }
        // Time-limit and link lines follow the same positive-total rules as the card's stats row.
        if (totalDays > 0) {
            sb.append("Time Limit: ").append(remainingDays).append("/").append(totalDays).append(" Day(s)").append("\n");
        }
        if (totalLinks > 0) {
            sb.append("Document Links: ").append(receivedLinks).append("/").append(totalLinks).append("\n");
        }
        sb.append("\n");

        StringBuilder docText = new StringBuilder();
        // Non-object entries are skipped in the bullet list but still counted in the header line
        // below, so the count can exceed the bullets shown.
        if (docs != null && docs.length() > 0) {
            for (int i = 0; i < docs.length(); i++) {
                JSONObject doc = docs.optJSONObject(i);
                if (doc != null) {
                    docText.append("• ").append(doc.optString("name", "Document")).append("\n");
                }
            }
        } else {
            docText.append("No documents uploaded yet.");
        }
        sb.append("Uploaded Documents (").append(docs != null ? docs.length() : 0).append("):\n").append(docText.toString());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(code + " • " + status);
        builder.setMessage(sb.toString());
        // Only the first document's url gets a button; with no url, or a first entry that is not
        // an object, the dialog offers Close alone.
        if (docs != null && docs.length() > 0) {
            final JSONObject firstDoc = docs.optJSONObject(0);
            final String url = (firstDoc != null) ? firstDoc.optString("url", "") : "";
            if (!url.isEmpty()) {
                builder.setPositiveButton("View Document", (dialog, which) -> {
                    try {
                        // ACTION_VIEW hands the link to any app that can open it; when none can,
                        // startActivity throws and the catch turns that into a toast.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(this, "Could not open document link", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        builder.setNegativeButton("Close", null);
        builder.show();
    }

    /**
     * Converts density-independent pixels to pixels for the current screen, rounding to nearest,
     * e.g. 14 dp at density 2.75 is 38.5 and rounds to 39 px; at density 1 values pass through
     * unchanged.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
