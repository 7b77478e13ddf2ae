/*
 * A five-tab screen for partner service applications. Tab 0 lists service categories with
 * expandable product rows, tabs 1 to 3 list lead applications fetched with different status
 * filters, and tab 4 opens a training video in WebActionActivity. selectTab is the single switch
 * point: it restyles the tab strip, shows or hides the filter card and starts the matching network
 * load. That load's callback stores rows in categoriesList or leadsList and then renders them; the
 * search box and filter card later re-render from those stored lists without a new request. A
 * product's Apply button opens a bottom sheet that runs mobile/PAN validation, OTP, a customer
 * profile and the lead apply request, ending in a dialog that can jump to the History tab.
 */
package com.lantevel.connector;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.lantevel.connector.network.NetworkClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PpsPanelActivity extends AppCompatActivity {

    /**
     * Bearer token read once in onCreate; every request in this class sends it in the
     * Authorization header. A missing preference gives an empty token rather than null.
     */
    private String apiToken;
    /**
     * Written only by selectTab; applyFilter and the load callbacks compare against it to decide
     * what to draw.
     */
    private int currentTab = 0; // 0: Apply, 1: Action Required, 2: In Process, 3: History, 4: Video

    // Layouts
    private ImageView btnPpsBack;
    private ProgressBar pbPpsHeader;
    private ProgressBar pbPpsCenter;
    /**
     * Every render that follows a load rereads this text, so a query typed while a request was
     * running is still applied to the fresh rows.
     */
    private EditText etSearchPps;
    /**
     * Scroll container of the tab strip; updateTabStyles scrolls it so the selected tab sits near
     * the centre.
     */
    private HorizontalScrollView hsvPpsTabs;
    private TextView tabPpsApply;
    private TextView tabPpsActionReq;
    private TextView tabPpsInProcess;
    private TextView tabPpsHistory;
    private TextView tabPpsVideo;
    
    // Applications filter card
    private CardView layoutPpsFilterCard;
    /**
     * Matched as a case-insensitive substring of each lead's lead_code; empty means no lead-id
     * filter.
     */
    private EditText etFilterLeadId;
    /**
     * Position 0 holds the "All Statuses" sentinel that disables status filtering; any other entry
     * must equal the lead's status, ignoring case.
     */
    private Spinner spFilterStatus;
    /**
     * Options are rebuilt by updateCategoryFilterSpinner whenever a leads response carries a
     * non-empty categories array.
     */
    private Spinner spFilterCategory;
    private Button btnPpsApplyFilter;
    private Button btnPpsResetFilter;

    /**
     * Shared by all tabs; each load and each render clears it before adding its own views, so only
     * one tab's content is present at a time.
     */
    private LinearLayout ppsContentContainer;
    /**
     * Shown by a render that finds nothing to draw, with title and subtitle text set by that
     * render for its own tab.
     */
    private LinearLayout layoutPpsEmpty;
    private TextView tvPpsEmptyTitle;
    private TextView tvPpsEmptySubtitle;

    /**
     * Category objects from the categories request, each read for title, product_count, id and a
     * products array; replaced wholesale on each successful load.
     */
    private List<JSONObject> categoriesList = new ArrayList<>();
    /**
     * Unfiltered leads from the most recent successful list request; renderFilteredLeads filters a
     * copy of the references on each call and never changes this list.
     */
    private List<JSONObject> leadsList = new ArrayList<>();
    /**
     * Rows for renderCommissions; written only by loadCommissions, and applyFilter renders it on
     * tab 4 only when it holds rows.
     */
    private List<JSONObject> commissionsList = new ArrayList<>();

    /**
     * Expand state keyed by a category's position in categoriesList, not by its id. It is read
     * only when the search query is empty, so searching does not overwrite what the user opened.
     */
    private Map<Integer, Boolean> expandedCategories = new HashMap<>();
    /**
     * Raw category objects from the leads response; updateCategoryFilterSpinner reads their
     * "category" or "title" text to build the spinner options.
     */
    private List<JSONObject> categoryFilterList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pps_panel);

        // Empty default keeps apiToken non-null, so requests still go out, with a bare "Bearer "
        // header.
        SharedPreferences prefs = getSharedPreferences("LantevelPrefs", MODE_PRIVATE);
        apiToken = prefs.getString("api_token", "");

        // initViews must run before setupListeners, because the listeners are attached to fields
        // that initViews assigns; reversed, the first setOnClickListener would throw a
        // NullPointerException.
        initViews();
        setupListeners();

        // Reads the "tab" extra, falls back to "tab_index", then to 0. For example, an intent with
        // only tab_index=3 opens History. An index outside 0 to 4 marks no tab as selected and
        // loads nothing.
        int startTab = getIntent().getIntExtra("tab", getIntent().getIntExtra("tab_index", 0));
        selectTab(startTab);
    }

    /**
     * Binds every view field from activity_pps_panel and fills the filter spinners. Nothing else
     * in the class checks these fields for null except etFilterLeadId and hsvPpsTabs.
     */
    private void initViews() {
        btnPpsBack = findViewById(R.id.btnPpsBack);
        pbPpsHeader = findViewById(R.id.pbPpsHeader);
        pbPpsCenter = findViewById(R.id.pbPpsCenter);
        etSearchPps = findViewById(R.id.etSearchPps);
        hsvPpsTabs = findViewById(R.id.hsvPpsTabs);
        tabPpsApply = findViewById(R.id.tabPpsApply);
        tabPpsActionReq = findViewById(R.id.tabPpsActionReq);
        tabPpsInProcess = findViewById(R.id.tabPpsInProcess);
        tabPpsHistory = findViewById(R.id.tabPpsHistory);
        tabPpsVideo = findViewById(R.id.tabPpsVideo);
        
        layoutPpsFilterCard = findViewById(R.id.layoutPpsFilterCard);
        etFilterLeadId = findViewById(R.id.etFilterLeadId);
        spFilterStatus = findViewById(R.id.spFilterStatus);
        spFilterCategory = findViewById(R.id.spFilterCategory);
        btnPpsApplyFilter = findViewById(R.id.btnPpsApplyFilter);
        btnPpsResetFilter = findViewById(R.id.btnPpsResetFilter);

        ppsContentContainer = findViewById(R.id.ppsContentContainer);
        layoutPpsEmpty = findViewById(R.id.layoutPpsEmpty);
        tvPpsEmptyTitle = findViewById(R.id.tvPpsEmptyTitle);
        tvPpsEmptySubtitle = findViewById(R.id.tvPpsEmptySubtitle);
        
        // Filling the spinners here means both filters start on their "All" entries before the
        // first leads render reads them.
        setupFilterSpinners();
    }

    /**
     * The status spinner gets a fixed list. The category spinner starts with only "All
     * Categories", because categoryFilterList is still empty at this point.
     */
    private void setupFilterSpinners() {
        // Index 0 must stay the sentinel: renderFilteredLeads treats it as "no filter", and the
        // reset button returns to it with setSelection(0).
        String[] statusOptions = {"All Statuses", "InProgress", "Apply", "Approved", "Rejected", "Sanctioned"};
        ArrayAdapter<String> statusAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, statusOptions);
        spFilterStatus.setAdapter(statusAdapter);

        updateCategoryFilterSpinner();
    }
    
    /**
     * Builds "All Categories" followed by each distinct non-empty name, preferring the "category"
     * key over "title". For example, entries {category:"Loans"}, {title:"Loans"} and {title:""}
     * yield ["All Categories", "Loans"].
     */
    private void updateCategoryFilterSpinner() {
        List<String> options = new ArrayList<>();
        options.add("All Categories");
        for (JSONObject cat : categoryFilterList) {
            String title = cat.optString("category", cat.optString("title", ""));
            if (!title.isEmpty() && !options.contains(title)) {
                options.add(title);
            }
        }
        ArrayAdapter<String> catAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, options);
        spFilterCategory.setAdapter(catAdapter);
    }

    /**
     * Wires back navigation, the five tabs, both filter buttons and live search; each handler runs
     * on the UI thread.
     */
    private void setupListeners() {
        btnPpsBack.setOnClickListener(v -> finish());

        tabPpsApply.setOnClickListener(v -> selectTab(0));
        tabPpsActionReq.setOnClickListener(v -> selectTab(1));
        tabPpsInProcess.setOnClickListener(v -> selectTab(2));
        tabPpsHistory.setOnClickListener(v -> selectTab(3));
        tabPpsVideo.setOnClickListener(v -> selectTab(4));
        
        btnPpsApplyFilter.setOnClickListener(v -> applyAdvancedFilter());
        btnPpsResetFilter.setOnClickListener(v -> {
            // Reset clears the lead-id box, both spinners and the search box, then refetches the
            // current tab from the server. Clearing the search box also fires the text watcher,
            // which renders once from cache before the reload clears the container again.
            etFilterLeadId.setText("");
            spFilterStatus.setSelection(0);
            spFilterCategory.setSelection(0);
            etSearchPps.setText("");
            selectTab(currentTab); // Reload active tab
        });

        // Each keystroke re-renders from the cached lists through applyFilter; no request is sent
        // and there is no delay between keystrokes and redraws.
        etSearchPps.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                applyFilter(s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * currentTab is recorded before the load starts, because the load callbacks compare against
     * it. Tab 4 starts another activity and leaves the container showing whatever the previous tab
     * drew.
     */
    private void selectTab(int index) {
        currentTab = index;
        // Styling first makes the strip show the new choice while the request is still in flight.
        updateTabStyles();
        
        if (currentTab == 0) {
            // Apply Tab: Loan & Services (Card catalog)
            layoutPpsFilterCard.setVisibility(View.GONE);
            // Each visit to tab 0 refetches the catalogue; expandedCategories keeps its keys, so
            // positions opened earlier reopen.
            loadCategories();
        } else if (currentTab == 1) {
            // Action Required Tab (ACTION REQUIRED status + Advanced filter shown)
            layoutPpsFilterCard.setVisibility(View.VISIBLE);
            // loadLeads URL-encodes this value, so the space is sent as %20.
            loadLeads("ACTION REQUIRED");
        } else if (currentTab == 2) {
            // In Process Tab (InProgress + Advanced filter shown)
            layoutPpsFilterCard.setVisibility(View.VISIBLE);
            loadLeads("InProgress");
        } else if (currentTab == 3) {
            // History Tab (Show Advanced Filter + All Leads)
            layoutPpsFilterCard.setVisibility(View.VISIBLE);
            // An empty status makes loadLeads leave out the status parameter, so the server is
            // asked for all leads.
            loadLeads("");
        } else if (currentTab == 4) {
            // Video Tab: Training video in WebActionActivity
            layoutPpsFilterCard.setVisibility(View.GONE);
            openTrainingVideo();
        }
    }

    private void updateTabStyles() {
        // Array order must match the tab numbers used by selectTab and the click listeners,
        // because position i is compared with currentTab.
        TextView[] tabs = {tabPpsApply, tabPpsActionReq, tabPpsInProcess, tabPpsHistory, tabPpsVideo};
        for (int i = 0; i < tabs.length; i++) {
            if (i == currentTab) {
                tabs[i].setBackgroundResource(R.drawable.bg_filter_btn_selected);
                tabs[i].setTextColor(Color.WHITE);
                
                // Auto-scroll selected tab to center
                final TextView activeTab = tabs[i];
                // post defers the scroll until after layout, so getLeft and getWidth return
                // measured values even on the first call made from onCreate.
                if (hsvPpsTabs != null) {
                    hsvPpsTabs.post(() -> {
                        // Centres the tab. For example, a tab at left 400 px and 120 px wide in a
                        // 360 px strip gives 400 - 180 + 60 = 280. A first tab at left 0 and 100
                        // px wide gives -130, which Math.max clamps to 0.
                        int scrollX = activeTab.getLeft() - (hsvPpsTabs.getWidth() / 2) + (activeTab.getWidth() / 2);
                        hsvPpsTabs.smoothScrollTo(Math.max(0, scrollX), 0);
                    });
                }
            } else {
                tabs[i].setBackgroundResource(R.drawable.bg_wallet_filter_container);
                tabs[i].setTextColor(getResources().getColor(R.color.text_secondary));
            }
        }
    }

    // ──────────────────────────────────────────────────────────────────────────
    // DATA LOADING METHODS
    // ──────────────────────────────────────────────────────────────────────────

    private void loadCategories() {
        // Shows the centre spinner, clears old content and hides the empty state before the
        // request, so a slow response shows only the spinner.
        pbPpsCenter.setVisibility(View.VISIBLE);
        ppsContentContainer.removeAllViews();
        layoutPpsEmpty.setVisibility(View.GONE);

        String url = "https://partner-portal.example/index.php?path=pps&method=api_categories&api=1";
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + apiToken);
        headers.put("Accept", "application/json");

        NetworkClient.get(url, headers, new NetworkClient.NetworkCallback() {
            @Override
            public void onSuccess(String response) {
                runOnUiThread(() -> {
                    pbPpsCenter.setVisibility(View.GONE);
                    // Another tab may have been chosen while the request ran; it draws its own.
                    if (currentTab != 0) return;
                    try {
                        JSONObject json = new JSONObject(response);
                        // A response whose status is false or missing is dropped silently: the
                        // spinner is hidden, the container stays empty and no empty state is
                        // shown.
                        if (json.optBoolean("status", false)) {
                            JSONArray data = json.getJSONArray("data");
                            categoriesList.clear();
                            for (int i = 0; i < data.length(); i++) {
                                categoriesList.add(data.getJSONObject(i));
                            }
                            // Renders with the current search text, so a query typed during the
                            // request is honoured.
                            renderCategories(etSearchPps.getText().toString());
                        }
                    } catch (Exception e) {
                        // A parse failure is only logged; the screen stays blank with no toast.
                        e.printStackTrace();
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(() -> {
                    pbPpsCenter.setVisibility(View.GONE);
                    Toast.makeText(PpsPanelActivity.this, "Failed to load PPS services", Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    private void renderCategories(String filterQuery) {
        // Filters at two levels. For example, with query "card", a category titled "Credit Cards"
        // keeps all its products through the title match, while a category "Loans" keeps only a
        // product titled "Card Loan".
        ppsContentContainer.removeAllViews();
        String query = filterQuery.trim().toLowerCase();
        boolean anyVisible = false;

        for (int i = 0; i < categoriesList.size(); i++) {
            JSONObject cat = categoriesList.get(i);
            final int catIndex = i;
            String catTitle = cat.optString("title", "Category");
            int productCount = cat.optInt("product_count", 0);
            JSONArray products = cat.optJSONArray("products");

            boolean hasMatch = false;
            List<JSONObject> matchingProducts = new ArrayList<>();
            if (products != null) {
                for (int j = 0; j < products.length(); j++) {
                    JSONObject p = products.optJSONObject(j);
                    if (p != null) {
                        String pTitle = p.optString("title", "").toLowerCase();
                        // A product is kept when the query is empty, or its own title or its
                        // category's title contains the query. A category-title hit therefore
                        // keeps every product in that category.
                        if (query.isEmpty() || pTitle.contains(query) || catTitle.toLowerCase().contains(query)) {
                            hasMatch = true;
                            matchingProducts.add(p);
                        }
                    }
                }
            }

            // The category-title test here also covers categories with no products array, which
            // never set hasMatch.
            if (query.isEmpty() || hasMatch || catTitle.toLowerCase().contains(query)) {
                anyVisible = true;
                boolean isExpanded = false;
                // With no query, the saved state from expandedCategories is used. During a search
                // every shown category is forced open without writing to the map, so clearing the
                // search restores the saved state.
                if (query.isEmpty()) {
                    // The containsKey check runs first so get never returns null into the boolean
                    // unboxing; unseen positions start collapsed.
                    isExpanded = expandedCategories.containsKey(catIndex) && expandedCategories.get(catIndex);
                } else {
                    isExpanded = true; // auto expand on searches
                }

                // Category Card
                CardView catCard = new CardView(this);
                LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                cardParams.setMargins(0, 0, 0, dpToPx(12));
                catCard.setLayoutParams(cardParams);
                catCard.setRadius(dpToPx(16));
                catCard.setCardElevation(dpToPx(2));
                catCard.setCardBackgroundColor(getResources().getColor(R.color.card_bg));

                LinearLayout catLayout = new LinearLayout(this);
                catLayout.setOrientation(LinearLayout.VERTICAL);

                // Header Row
                LinearLayout headerRow = new LinearLayout(this);
                headerRow.setOrientation(LinearLayout.HORIZONTAL);
                headerRow.setGravity(Gravity.CENTER_VERTICAL);
                headerRow.setPadding(dpToPx(16), dpToPx(14), dpToPx(16), dpToPx(14));
                headerRow.setBackgroundResource(R.drawable.bg_wallet_filter_container);
                headerRow.setClickable(true);
                headerRow.setFocusable(true);

                // Category Icon
                ImageView icon = new ImageView(this);
                icon.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(24), dpToPx(24)));
                icon.setImageResource(R.drawable.ic_bolt);
                icon.setColorFilter(getResources().getColor(R.color.primary));
                headerRow.addView(icon);

                // Category Title
                TextView tvCatTitle = new TextView(this);
                tvCatTitle.setText(catTitle);
                tvCatTitle.setTextSize(15);
                tvCatTitle.setTypeface(null, android.graphics.Typeface.BOLD);
                tvCatTitle.setTextColor(getResources().getColor(R.color.text_primary));
                LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                titleParams.setMargins(dpToPx(12), 0, 0, 0);
                tvCatTitle.setLayoutParams(titleParams);
                headerRow.addView(tvCatTitle);

                // Product Count Badge
                TextView tvBadge = new TextView(this);
                // The badge shows the server's product_count, not the number of matching products,
                // so it does not change while filtering.
                tvBadge.setText(productCount + " Services");
                tvBadge.setTextSize(11);
                tvBadge.setTypeface(null, android.graphics.Typeface.BOLD);
                tvBadge.setTextColor(getResources().getColor(R.color.primary));
                tvBadge.setBackgroundResource(R.drawable.bg_badge_primary);
                tvBadge.setPadding(dpToPx(10), dpToPx(3), dpToPx(10), dpToPx(3));
                headerRow.addView(tvBadge);

                // Expand/Collapse Arrow Icon
                TextView tvArrow = new TextView(this);
                tvArrow.setText(isExpanded ? "▲" : "▼");
                tvArrow.setTextSize(12);
                tvArrow.setTextColor(getResources().getColor(R.color.text_secondary));
                tvArrow.setPadding(dpToPx(10), 0, 0, 0);
                headerRow.addView(tvArrow);

                catLayout.addView(headerRow);

                // Products Container
                LinearLayout prodsContainer = new LinearLayout(this);
                prodsContainer.setOrientation(LinearLayout.VERTICAL);
                prodsContainer.setPadding(dpToPx(14), dpToPx(8), dpToPx(14), dpToPx(14));
                // Initial visibility comes from isExpanded; after that the header toggle changes
                // it directly without a re-render.
                prodsContainer.setVisibility(isExpanded ? View.VISIBLE : View.GONE);

                // A placeholder row is added when the products array is missing or empty, or when
                // it holds no JSON objects.
                if (matchingProducts.isEmpty()) {
                    TextView tvNoP = new TextView(this);
                    tvNoP.setText("No services available in this category");
                    tvNoP.setTextColor(getResources().getColor(R.color.text_secondary));
                    tvNoP.setTextSize(12);
                    tvNoP.setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8));
                    prodsContainer.addView(tvNoP);
                } else {
                    for (int pIdx = 0; pIdx < matchingProducts.size(); pIdx++) {
                        JSONObject prod = matchingProducts.get(pIdx);
                        String pTitle = prod.optString("title", "Product");
                        String pApplyUrl = prod.optString("apply_url", "");

                        // Product Row
                        LinearLayout pRow = new LinearLayout(this);
                        pRow.setOrientation(LinearLayout.HORIZONTAL);
                        pRow.setGravity(Gravity.CENTER_VERTICAL);
                        pRow.setPadding(dpToPx(6), dpToPx(10), dpToPx(6), dpToPx(10));

                        TextView tvProdTitle = new TextView(this);
                        tvProdTitle.setText(pTitle);
                        tvProdTitle.setTextColor(getResources().getColor(R.color.text_primary));
                        tvProdTitle.setTextSize(14);
                        LinearLayout.LayoutParams pTitleParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                        tvProdTitle.setLayoutParams(pTitleParams);
                        pRow.addView(tvProdTitle);

                        // Apply Button (Native Bottom Sheet Dialog)
                        MaterialButton btnApply = new MaterialButton(this);
                        btnApply.setText("Apply");
                        btnApply.setTextSize(12);
                        btnApply.setCornerRadius(dpToPx(16));
                        btnApply.setBackgroundColor(getResources().getColor(R.color.primary));
                        btnApply.setTextColor(Color.WHITE);
                        // The id comes from the category, not the product, with 0 when missing.
                        // The apply dialog uses it for loan-field visibility and as category_id in
                        // its requests.
                        final int catId = cat.optInt("id", 0);
                        // Passes the product object held in categoriesList straight to the dialog.
                        btnApply.setOnClickListener(v -> showNativePpsApplyDialog(prod, catId, catTitle));
                        pRow.addView(btnApply);

                        prodsContainer.addView(pRow);

                        // Divider
                        if (pIdx < matchingProducts.size() - 1) {
                            View div = new View(this);
                            div.setBackgroundColor(getResources().getColor(R.color.divider));
                            div.setLayoutParams(new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(1)));
                            prodsContainer.addView(div);
                        }
                    }
                }

                catLayout.addView(prodsContainer);

                // Expansion Toggle listener
                headerRow.setOnClickListener(v -> {
                    // The toggle reads the container's visibility at tap time instead of the
                    // captured isExpanded, so repeated taps alternate. The write to
                    // expandedCategories, made even during a search, sets the state used by the
                    // next render with an empty query.
                    boolean currentlyExpanded = (prodsContainer.getVisibility() == View.VISIBLE);
                    prodsContainer.setVisibility(currentlyExpanded ? View.GONE : View.VISIBLE);
                    tvArrow.setText(currentlyExpanded ? "▼" : "▲");
                    expandedCategories.put(catIndex, !currentlyExpanded);
                });

                catCard.addView(catLayout);
                ppsContentContainer.addView(catCard);
            }
        }

        // Also reached with an empty query when categoriesList itself is empty, for example after
        // a load that returned no categories.
        if (!anyVisible) {
            layoutPpsEmpty.setVisibility(View.VISIBLE);
            tvPpsEmptyTitle.setText("No Matching Services");
            tvPpsEmptySubtitle.setText("Try searching with different keywords like Kotak, IndusInd, Loan, or Demat.");
        } else {
            layoutPpsEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Same prelude as loadCategories. The tab number is captured below so the callback can tell
     * whether the user has since moved to another tab.
     */
    private void loadLeads(String status) {
        pbPpsCenter.setVisibility(View.VISIBLE);
        ppsContentContainer.removeAllViews();
        layoutPpsEmpty.setVisibility(View.GONE);

        // For example, "InProgress" appends "&status=InProgress" and "ACTION REQUIRED" appends
        // "&status=ACTION%20REQUIRED"; an empty status appends nothing.
        String url = "https://partner-portal.example/index.php?path=pps&method=api_list&api=1" + 
                (status.isEmpty() ? "" : "&status=" + Uri.encode(status));
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + apiToken);
        headers.put("Accept", "application/json");
        final int tab = currentTab;

        NetworkClient.get(url, headers, new NetworkClient.NetworkCallback() {
            @Override
            public void onSuccess(String response) {
                runOnUiThread(() -> {
                    pbPpsCenter.setVisibility(View.GONE);
                    // As with the categories: only the tab that asked draws these leads.
                    if (currentTab != tab) return;
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.optBoolean("status", false)) {
                            JSONArray data = json.getJSONArray("data");
                            leadsList.clear();
                            for (int i = 0; i < data.length(); i++) {
                                leadsList.add(data.getJSONObject(i));
                            }
                            // Populate categoryFilterList and refresh Spinner
                            JSONArray cats = json.optJSONArray("categories");
                            // The category filter list and spinner are replaced only when the
                            // array is present and non-empty; otherwise the previous options are
                            // kept.
                            if (cats != null && cats.length() > 0) {
                                categoryFilterList.clear();
                                for (int k = 0; k < cats.length(); k++) {
                                    categoryFilterList.add(cats.getJSONObject(k));
                                }
                                updateCategoryFilterSpinner();
                            }
                            // The render combines the search text with the filter card's current
                            // values, so filter inputs carry over between tabs 1 to 3.
                            renderLeads(etSearchPps.getText().toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(() -> {
                    pbPpsCenter.setVisibility(View.GONE);
                    Toast.makeText(PpsPanelActivity.this, "Failed to load leads", Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    /**
     * Apply re-renders leadsList with all four inputs and sends no request; the search box
     * supplies the general query, as in renderLeads.
     */
    private void applyAdvancedFilter() {
        String filterLeadId = etFilterLeadId.getText().toString().trim().toLowerCase();
        // The null checks fall back to the "All" sentinels when a spinner has no selected item.
        String filterStatus = spFilterStatus.getSelectedItem() != null ? spFilterStatus.getSelectedItem().toString() : "All Statuses";
        String filterCategory = spFilterCategory.getSelectedItem() != null ? spFilterCategory.getSelectedItem().toString() : "All Categories";
        String generalQuery = etSearchPps.getText().toString().trim();
        
        renderFilteredLeads(filterLeadId, filterStatus, filterCategory, generalQuery);
    }

    /**
     * Called after each leads load and on each keystroke on tabs 1 to 3. It takes the query from
     * the caller and the other three filters from the filter card.
     */
    private void renderLeads(String filterQuery) {
        String filterStatus = spFilterStatus.getSelectedItem() != null ? spFilterStatus.getSelectedItem().toString() : "All Statuses";
        String filterCategory = spFilterCategory.getSelectedItem() != null ? spFilterCategory.getSelectedItem().toString() : "All Categories";
        // The null check on etFilterLeadId lets this run with an empty lead-id filter if that view
        // is absent.
        String filterLeadId = etFilterLeadId != null ? etFilterLeadId.getText().toString().trim().toLowerCase() : "";
        renderFilteredLeads(filterLeadId, filterStatus, filterCategory, filterQuery);
    }

    private void renderFilteredLeads(String filterLeadId, String filterStatus, String filterCategory, String generalQuery) {
        // A lead is shown only when all four tests pass, and an empty or "All" filter passes every
        // lead. For example, lead-id "12", status "Approved" and search "9876" keep a lead with
        // lead_code "PPS120", status "approved" and customer mobile "9876543210".
        ppsContentContainer.removeAllViews();
        String query = generalQuery.trim().toLowerCase();

        List<JSONObject> filtered = new ArrayList<>();
        for (JSONObject l : leadsList) {
            String lCode = l.optString("lead_code", "").toLowerCase();
            String lServ = l.optString("product_title", "").toLowerCase();
            String lCat = l.optString("category_title", "").toLowerCase();
            String lStatus = l.optString("status", "");
            
            JSONObject cust = l.optJSONObject("customer");
            // The name comes from the nested customer object, otherwise from top-level
            // customer_name. PAN and mobile come only from the nested object, so leads without it
            // cannot match on those.
            String lCustName = (cust != null ? cust.optString("name", "") : l.optString("customer_name", "")).toLowerCase();
            String lCustPan = cust != null ? cust.optString("pan", "").toLowerCase() : "";
            String lCustMob = cust != null ? cust.optString("mobile", "").toLowerCase() : "";

            // Advanced match logic
            boolean leadIdMatch = filterLeadId.isEmpty() || lCode.contains(filterLeadId);
            // Status and category must match whole values, ignoring case; only the lead-id and
            // general query match substrings.
            boolean statusMatch = filterStatus.equalsIgnoreCase("All Statuses") || lStatus.equalsIgnoreCase(filterStatus);
            boolean categoryMatch = filterCategory.equalsIgnoreCase("All Categories") || lCat.equalsIgnoreCase(filterCategory.toLowerCase());
            
            // General match logic
            boolean generalMatch = query.isEmpty() || lCode.contains(query) || lCustName.contains(query) || 
                                  lCustPan.contains(query) || lCustMob.contains(query) || lServ.contains(query) || lCat.contains(query);

            // The general query is a substring test over lead code, customer name, PAN, mobile,
            // product title and category title; any one hit is enough.
            if (leadIdMatch && statusMatch && categoryMatch && generalMatch) {
                filtered.add(l);
            }
        }

        // The container was already cleared at the top, so only the empty state remains visible.
        if (filtered.isEmpty()) {
            layoutPpsEmpty.setVisibility(View.VISIBLE);
            tvPpsEmptyTitle.setText("No Applications Found");
            tvPpsEmptySubtitle.setText("No PPS applications match the selected filters.");
            return;
        }

        layoutPpsEmpty.setVisibility(View.GONE);

        for (JSONObject lead : filtered) {
            // Inflating with attachToRoot false takes layout params from the container without
            // adding the card; it is added at the end of this iteration, after every field is
            // filled.
            View cardView = getLayoutInflater().inflate(R.layout.item_pps_application_card, ppsContentContainer, false);

            TextView tvCardLeadId = cardView.findViewById(R.id.tvCardLeadId);
            TextView tvCardStatusBadge = cardView.findViewById(R.id.tvCardStatusBadge);
            TextView tvCardDate = cardView.findViewById(R.id.tvCardDate);
            TextView tvCardConnector = cardView.findViewById(R.id.tvCardConnector);
            Button btnCardClaim = cardView.findViewById(R.id.btnCardClaim);
            Button btnCardLink = cardView.findViewById(R.id.btnCardLink);
            ImageView ivCardCopyLink = cardView.findViewById(R.id.ivCardCopyLink);
            ImageView ivCardWhatsapp = cardView.findViewById(R.id.ivCardWhatsapp);
            TextView tvCardCustName = cardView.findViewById(R.id.tvCardCustName);
            TextView tvCardCustPan = cardView.findViewById(R.id.tvCardCustPan);
            TextView tvCardCustSalary = cardView.findViewById(R.id.tvCardCustSalary);
            TextView tvCardCustItr = cardView.findViewById(R.id.tvCardCustItr);
            TextView tvCardCustGender = cardView.findViewById(R.id.tvCardCustGender);
            TextView tvCardCustDob = cardView.findViewById(R.id.tvCardCustDob);
            TextView tvCardCustEmail = cardView.findViewById(R.id.tvCardCustEmail);
            TextView tvCardCustCategory = cardView.findViewById(R.id.tvCardCustCategory);
            TextView tvCardProdName = cardView.findViewById(R.id.tvCardProdName);
            TextView tvCardProdCategory = cardView.findViewById(R.id.tvCardProdCategory);
            TextView tvCardRemarks = cardView.findViewById(R.id.tvCardRemarks);
            LinearLayout layoutCardTimelineSteps = cardView.findViewById(R.id.layoutCardTimelineSteps);

            String leadCode = lead.optString("lead_code", "");
            String campaignUrl = lead.optString("campaign_url", "");
            String productTitle = lead.optString("product_title", "Financial Service");
            String status = lead.optString("status", "Pending");

            tvCardLeadId.setText("Lead #" + leadCode);
            tvCardDate.setText(lead.optString("date_time", lead.optString("created_at", "")));

            // Only the badge is null-checked; the other card views are used as if the layout
            // always has them.
            if (tvCardStatusBadge != null) {
                tvCardStatusBadge.setText(status);
                // Badge colours: Approved, Success and Sanctioned use the success style; Action
                // Required and Rejected use danger; Apply uses info; anything else, such as
                // "InProgress" or the default "Pending", uses the warning style.
                if (status.equalsIgnoreCase("Approved") || status.equalsIgnoreCase("Success") || status.equalsIgnoreCase("Sanctioned")) {
                    tvCardStatusBadge.setBackgroundResource(R.drawable.bg_badge_success);
                    tvCardStatusBadge.setTextColor(getResources().getColor(R.color.success));
                } else if (status.equalsIgnoreCase("Action Required") || status.equalsIgnoreCase("Rejected")) {
                    tvCardStatusBadge.setBackgroundResource(R.drawable.bg_badge_danger);
                    tvCardStatusBadge.setTextColor(getResources().getColor(R.color.danger));
                } else if (status.equalsIgnoreCase("Apply")) {
                    tvCardStatusBadge.setBackgroundResource(R.drawable.bg_badge_info);
                    tvCardStatusBadge.setTextColor(getResources().getColor(R.color.info));
                } else {
                    tvCardStatusBadge.setBackgroundResource(R.drawable.bg_badge_warning);
                    tvCardStatusBadge.setTextColor(Color.parseColor("#D97706"));
                }
            }

            // Connector details
            JSONObject conn = lead.optJSONObject("connector");
            // With a nested connector object the line shows id, name and mobile, using literal
            // defaults for missing keys; otherwise only connector_id is shown.
            if (conn != null) {
                tvCardConnector.setText("• Connector : " + conn.optString("id", "49") + " | " + 
                                       conn.optString("name", "Demo id") + " (" + conn.optString("mobile", "") + ")");
            } else {
                tvCardConnector.setText("• Connector : " + lead.optString("connector_id", "49"));
            }

            // Customer fields
            JSONObject cust = lead.optJSONObject("customer");
            // Placeholders are set first and the nested customer object overrides them when
            // present. Without it only the name can come from the lead, via customer_name.
            String cName = lead.optString("customer_name", "-");
            String cPan = "-";
            String cMobile = "";
            String cSalary = "0";
            String cItr = "0";
            String cGender = "-";
            String cDob = "-";
            String cEmail = "-";
            String cCategory = "Individual";
            if (cust != null) {
                cName = cust.optString("name", cName);
                cPan = cust.optString("pan", "-");
                // The fallback to top-level mobile_number applies only inside this block. A lead
                // without a customer object leaves cMobile empty, so the WhatsApp share opens with
                // no number.
                cMobile = cust.optString("mobile", lead.optString("mobile_number", ""));
                cSalary = cust.optString("monthly_salary", "0");
                cItr = cust.optString("itr_amount", "0");
                cGender = cust.optString("gender", "-");
                cDob = cust.optString("dob", "-");
                cEmail = cust.optString("email", "-");
                cCategory = cust.optString("category", "Individual");
            }
            tvCardCustName.setText(cName);
            tvCardCustPan.setText(cPan);
            tvCardCustSalary.setText("₹ " + cSalary);
            tvCardCustItr.setText(cItr);
            tvCardCustGender.setText(cGender);
            tvCardCustDob.setText(cDob);
            tvCardCustEmail.setText(cEmail);
            tvCardCustCategory.setText(cCategory);

            // Product config fields
            JSONObject prodDetails = lead.optJSONObject("product_details");
            // Product name, category and remarks prefer product_details, then fall back to the
            // lead's product_title and category_title, or to a fixed remarks text.
            String pInst = prodDetails != null ? prodDetails.optString("institution", productTitle) : productTitle;
            String pCat = prodDetails != null ? prodDetails.optString("category", lead.optString("category_title", "")) : lead.optString("category_title", "");
            String pRemarks = prodDetails != null ? prodDetails.optString("remarks", "Lead application recorded.") : "Lead application recorded.";

            tvCardProdName.setText(pInst);
            tvCardProdCategory.setText(pCat);
            tvCardRemarks.setText(pRemarks);

            // Listeners
            btnCardLink.setOnClickListener(v -> {
                // campaignUrl comes from optString and is never null, so only the empty check
                // decides between opening the link and the toast.
                if (campaignUrl != null && !campaignUrl.isEmpty()) {
                    openDirectService(campaignUrl, productTitle);
                } else {
                    Toast.makeText(PpsPanelActivity.this, "No external bank link available.", Toast.LENGTH_SHORT).show();
                }
            });

            // The claim button only shows static guidance; it sends no request.
            btnCardClaim.setOnClickListener(v -> showClaimInfoDialog(leadCode, productTitle));

            // cName and cMobile are reassigned above, so a lambda cannot capture them; these final
            // copies are what the WhatsApp listener uses.
            final String custMobile = cMobile;
            final String custName = cName;

            // Card Copy Link button listener
            ivCardCopyLink.setOnClickListener(v -> {
                // Copies the campaign link as plain text to the system clipboard under the label
                // "PPS Lead Link".
                if (campaignUrl != null && !campaignUrl.isEmpty()) {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText("PPS Lead Link", campaignUrl);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(PpsPanelActivity.this, "Application link copied to clipboard", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PpsPanelActivity.this, "No link to copy", Toast.LENGTH_SHORT).show();
                }
            });

            // Card WhatsApp Link share button listener
            ivCardWhatsapp.setOnClickListener(v -> {
                if (campaignUrl != null && !campaignUrl.isEmpty()) {
                    // Uri.encode turns the spaces and the newline into percent escapes, so the
                    // whole message fits in the text query parameter.
                    String message = "Hi " + custName + ", please complete your application for " + productTitle + " using this official link:\n" + campaignUrl;
                    String encodedText = Uri.encode(message);
                    // The digits "91" are put in front of a non-empty mobile, so "9876543210"
                    // becomes the path "919876543210". An empty mobile leaves the path empty and
                    // the share target picks the recipient.
                    String waUrl = "https://wa.me/" + (custMobile.isEmpty() ? "" : "91" + custMobile) + "?text=" + encodedText;
                    // Goes through openDirectService, so it tries an external handler first and
                    // falls back to WebActionActivity.
                    openDirectService(waUrl, "Share via WhatsApp");
                } else {
                    Toast.makeText(PpsPanelActivity.this, "No application link to share", Toast.LENGTH_SHORT).show();
                }
            });

            // Timeline list
            JSONArray timelines = lead.optJSONArray("timelines");
            // Clears any children from the inflated layout before adding this lead's steps.
            layoutCardTimelineSteps.removeAllViews();
            if (timelines != null && timelines.length() > 0) {
                // Each JSON object becomes one step: bold status with a bullet, date on the right
                // and remarks below only when non-empty. Entries that are not objects are skipped.
                for (int t = 0; t < timelines.length(); t++) {
                    JSONObject t_obj = timelines.optJSONObject(t);
                    if (t_obj != null) {
                        LinearLayout stepLayout = new LinearLayout(this);
                        stepLayout.setOrientation(LinearLayout.VERTICAL);
                        stepLayout.setPadding(0, dpToPx(4), 0, dpToPx(4));

                        LinearLayout stepHeader = new LinearLayout(this);
                        stepHeader.setOrientation(LinearLayout.HORIZONTAL);
                        stepHeader.setGravity(Gravity.CENTER_VERTICAL);

                        TextView tvStepStatus = new TextView(this);
                        tvStepStatus.setText("• " + t_obj.optString("status", ""));
                        tvStepStatus.setTextColor(getResources().getColor(R.color.primary));
                        tvStepStatus.setTextSize(12);
                        tvStepStatus.setTypeface(null, android.graphics.Typeface.BOLD);
                        LinearLayout.LayoutParams sParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                        tvStepStatus.setLayoutParams(sParams);
                        stepHeader.addView(tvStepStatus);

                        TextView tvStepDate = new TextView(this);
                        tvStepDate.setText(t_obj.optString("created_at", ""));
                        tvStepDate.setTextColor(getResources().getColor(R.color.success));
                        tvStepDate.setTextSize(10);
                        stepHeader.addView(tvStepDate);

                        stepLayout.addView(stepHeader);

                        String sRemarks = t_obj.optString("remarks", "");
                        if (!sRemarks.isEmpty()) {
                            TextView tvStepRemarks = new TextView(this);
                            tvStepRemarks.setText(sRemarks);
                            tvStepRemarks.setTextColor(getResources().getColor(R.color.text_secondary));
                            tvStepRemarks.setTextSize(11);
                            stepLayout.addView(tvStepRemarks);
                        }

                        layoutCardTimelineSteps.addView(stepLayout);
                    }
                }
            } else {
                // With no timelines array, or an empty one, a single fixed line is shown instead.
                TextView tvNoTime = new TextView(this);
                tvNoTime.setText("• Application initiated: Under Review by Partner Bank.");
                tvNoTime.setTextColor(getResources().getColor(R.color.text_secondary));
                tvNoTime.setTextSize(11);
                layoutCardTimelineSteps.addView(tvNoTime);
            }

            ppsContentContainer.addView(cardView);
        }
    }

    private void showClaimInfoDialog(String leadCode, String productTitle) {
        // OK only closes the dialog; nothing about the lead changes.
        new AlertDialog.Builder(this)
                .setTitle("Claim Application #" + leadCode)
                .setMessage("Service: " + productTitle + "\n\n" +
                        "Points to remember when claiming a lead:\n" +
                        "1. Confirm that applicant does not have previous relationship with the bank.\n" +
                        "2. Ensure customer is applying for first time through you.\n\n" +
                        "Final payout decisions are confirmed after bank verification.")
                .setPositiveButton("OK", null)
                .show();
    }

    private void loadCommissions() {
        // Fetches the commissions list into commissionsList, then renders it with the current
        // search text, using the same spinner, clear and empty-state prelude as the other loaders.
        pbPpsCenter.setVisibility(View.VISIBLE);
        ppsContentContainer.removeAllViews();
        layoutPpsEmpty.setVisibility(View.GONE);

        String url = "https://partner-portal.example/index.php?path=pps&method=api_commissions&api=1";
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + apiToken);
        headers.put("Accept", "application/json");

        NetworkClient.get(url, headers, new NetworkClient.NetworkCallback() {
            @Override
            public void onSuccess(String response) {
                runOnUiThread(() -> {
                    pbPpsCenter.setVisibility(View.GONE);
                    try {
                        JSONObject json = new JSONObject(response);
                        // As with the other loaders, a false or missing status leaves the
                        // container empty without any message.
                        if (json.optBoolean("status", false)) {
                            JSONArray data = json.getJSONArray("data");
                            commissionsList.clear();
                            for (int i = 0; i < data.length(); i++) {
                                commissionsList.add(data.getJSONObject(i));
                            }
                            renderCommissions(etSearchPps.getText().toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(() -> {
                    pbPpsCenter.setVisibility(View.GONE);
                    Toast.makeText(PpsPanelActivity.this, "Failed to load commission list", Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    private void renderCommissions(String filterQuery) {
        // Keeps rows whose product or category title contains the query, ignoring case. Each row
        // shows the titles on the left and the server's commission text on the right.
        ppsContentContainer.removeAllViews();
        String query = filterQuery.trim().toLowerCase();

        List<JSONObject> filtered = new ArrayList<>();
        for (JSONObject c : commissionsList) {
            String pName = c.optString("product_title", "").toLowerCase();
            String cName = c.optString("category_title", "").toLowerCase();
            if (query.isEmpty() || pName.contains(query) || cName.contains(query)) {
                filtered.add(c);
            }
        }

        if (filtered.isEmpty()) {
            layoutPpsEmpty.setVisibility(View.VISIBLE);
            tvPpsEmptyTitle.setText("No Commission Rates Found");
            tvPpsEmptySubtitle.setText("Try searching for different services.");
            return;
        }

        layoutPpsEmpty.setVisibility(View.GONE);

        for (JSONObject c : filtered) {
            CardView card = new CardView(this);
            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            cardParams.setMargins(0, 0, 0, dpToPx(8));
            card.setLayoutParams(cardParams);
            card.setRadius(dpToPx(10));
            card.setCardElevation(dpToPx(1));
            card.setCardBackgroundColor(getResources().getColor(R.color.card_bg));

            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setPadding(dpToPx(14), dpToPx(12), dpToPx(14), dpToPx(12));

            // Left side - Product Info
            LinearLayout textLayout = new LinearLayout(this);
            textLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            textLayout.setLayoutParams(textParams);

            TextView tvTitle = new TextView(this);
            tvTitle.setText(c.optString("product_title", "Product"));
            tvTitle.setTextColor(getResources().getColor(R.color.text_primary));
            tvTitle.setTextSize(14);
            tvTitle.setTypeface(null, android.graphics.Typeface.BOLD);
            textLayout.addView(tvTitle);

            TextView tvCat = new TextView(this);
            tvCat.setText(c.optString("category_title", "Category"));
            tvCat.setTextColor(getResources().getColor(R.color.text_secondary));
            tvCat.setTextSize(11);
            textLayout.addView(tvCat);

            layout.addView(textLayout);

            // Right side - Amount
            TextView tvRate = new TextView(this);
            // calculated_commission is shown exactly as the server formats it; "₹ 0.00" appears
            // only when the key is missing.
            tvRate.setText(c.optString("calculated_commission", "₹ 0.00"));
            tvRate.setTextColor(getResources().getColor(R.color.primary));
            tvRate.setTextSize(14);
            tvRate.setTypeface(null, android.graphics.Typeface.BOLD);
            layout.addView(tvRate);

            card.addView(layout);
            ppsContentContainer.addView(card);
        }
    }

    private void openDirectService(String serviceUrl, String serviceTitle) {
        // A null or empty URL stops with a toast before any intent is built.
        if (serviceUrl == null || serviceUrl.isEmpty()) {
            Toast.makeText(this, "No valid application link available for this lead.", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Use ACTION_VIEW browser intent for dynamic redirect
        try {
            // ACTION_VIEW hands the URL to whichever app handles it. If startActivity throws, for
            // example ActivityNotFoundException when no app can handle the URL, the catch opens it
            // inside WebActionActivity instead.
            Intent browserIntent = new Intent(
                    Intent.ACTION_VIEW, Uri.parse(serviceUrl));
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(browserIntent);
        } catch (Exception e) {
            // Fallback to WebActionActivity
            Intent intent = new Intent(this, WebActionActivity.class);
            intent.putExtra("url", serviceUrl);
            // Each value is put under two extra names, "url"/"target_url" and
            // "title"/"action_title".
            intent.putExtra("target_url", serviceUrl);
            intent.putExtra("title", serviceTitle);
            intent.putExtra("action_title", serviceTitle);
            startActivity(intent);
        }
    }

    private void openTrainingVideo() {
        // This activity stays on the back stack and currentTab stays 4, so after returning, search
        // keystrokes go to the tab-4 branch of applyFilter.
        Intent intent = new Intent(this, WebActionActivity.class);
        String videoUrl = "https://iframe.mediadelivery.net/play/114662/b42d2003-947b-49b3-85f4-f9a3368a4789";
        intent.putExtra("url", videoUrl);
        intent.putExtra("target_url", videoUrl);
        intent.putExtra("title", "PPS Training Video");
        intent.putExtra("action_title", "PPS Training Video");
        startActivity(intent);
    }

    private void applyFilter(String q) {
        // Dispatches the search text by tab: tab 0 redraws categories, tabs 1 to 3 share
        // renderLeads, and tab 4 redraws only cached commission rows.
        if (currentTab == 0) {
            renderCategories(q);
        } else if (currentTab == 1 || currentTab == 2 || currentTab == 3) {
            renderLeads(q);
        } else if (currentTab == 4 && !commissionsList.isEmpty()) {
            renderCommissions(q);
        }
    }

    private void showNativePpsApplyDialog(JSONObject prod, int catId, String catTitle) {
        // Builds the apply sheet, starts a product-detail fetch that fills the commission and
        // features text while the user types, and drives one button through three phases. Each
        // network step disables the button and blanks its text until its callback answers.
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_pps_apply, null);
        dialog.setContentView(dialogView);

        final TextView tvApplyDialogTitle = dialogView.findViewById(R.id.tvApplyDialogTitle);
        final TextView tvApplyDialogCommission = dialogView.findViewById(R.id.tvApplyDialogCommission);
        final ImageView ivApplyProductLogo = dialogView.findViewById(R.id.ivApplyProductLogo);
        final TextView tvApplyProductSubtitle = dialogView.findViewById(R.id.tvApplyProductSubtitle);

        final EditText etPpsCustomerMobile = dialogView.findViewById(R.id.etPpsCustomerMobile);
        final EditText etPpsCustomerPan = dialogView.findViewById(R.id.etPpsCustomerPan);
        final LinearLayout layoutPpsOtp = dialogView.findViewById(R.id.layoutPpsOtp);
        final EditText etPpsOtp = dialogView.findViewById(R.id.etPpsOtp);
        final LinearLayout layoutPpsFullForm = dialogView.findViewById(R.id.layoutPpsFullForm);

        final EditText etPpsFirstName = dialogView.findViewById(R.id.etPpsFirstName);
        final EditText etPpsLastName = dialogView.findViewById(R.id.etPpsLastName);
        final EditText etPpsEmail = dialogView.findViewById(R.id.etPpsEmail);
        final EditText etPpsDob = dialogView.findViewById(R.id.etPpsDob);
        final Spinner spPpsGender = dialogView.findViewById(R.id.spPpsGender);
        final Spinner spPpsOccupation = dialogView.findViewById(R.id.spPpsOccupation);
        final Spinner spPpsCategoryType = dialogView.findViewById(R.id.spPpsCategoryType);
        final EditText etPpsCompany = dialogView.findViewById(R.id.etPpsCompany);
        final EditText etPpsSalary = dialogView.findViewById(R.id.etPpsSalary);
        final EditText etPpsPincode = dialogView.findViewById(R.id.etPpsPincode);
        final EditText etPpsAddress = dialogView.findViewById(R.id.etPpsAddress);

        final LinearLayout layoutPpsLoanAmount = dialogView.findViewById(R.id.layoutPpsLoanAmount);
        final EditText etPpsLoanAmount = dialogView.findViewById(R.id.etPpsLoanAmount);
        final TextView tvPpsFeaturesText = dialogView.findViewById(R.id.tvPpsFeaturesText);
        final MaterialButton btnPpsSubmitApply = dialogView.findViewById(R.id.btnPpsSubmitApply);
        final ProgressBar pbPpsApplyLoading = dialogView.findViewById(R.id.pbPpsApplyLoading);

        // Prefers product_id, then id, then 0. For example, {id:17} gives 17.
        final int prodId = prod.optInt("product_id", prod.optInt("id", 0));
        final String prodTitle = prod.optString("title", "Product");
        final String prodSub = prod.optString("sub_title", "");
        final String prodLogo = prod.optString("logo", "");

        tvApplyDialogTitle.setText(prodTitle);
        // An empty sub_title is replaced with a fixed subtitle.
        tvApplyProductSubtitle.setText(prodSub.isEmpty() ? "Official banking & financial service" : prodSub);

        // PAN input is uppercased and capped at 10 characters as it is typed; the click handler
        // still uppercases it again.
        etPpsCustomerPan.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(10)});

        // Setup Gender Spinner
        String[] genders = {"Select Gender", "Male", "Female", "Other"};
        ArrayAdapter<String> genderAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, genders);
        spPpsGender.setAdapter(genderAdapter);

        // Setup Occupation Spinner
        String[] occupations = {"Select Occupation", "Salaried", "Self Employed", "Business Owner", "Professional", "Student", "Retired"};
        // Parallel to occupations by position; index 0 is the prompt and maps to an empty id.
        String[] occuIds = {"", "1", "2", "3", "4", "5", "6"};
        ArrayAdapter<String> occuAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, occupations);
        spPpsOccupation.setAdapter(occuAdapter);

        // Setup Category Type Spinner
        String[] catTypes = {"Individual", "Non-Individual (Company)"};
        ArrayAdapter<String> catTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, catTypes);
        spPpsCategoryType.setAdapter(catTypeAdapter);

        // Setup DatePicker for DOB
        etPpsDob.setOnClickListener(v -> {
            // The picker opens on today's month and day, 25 years back.
            final java.util.Calendar c = java.util.Calendar.getInstance();
            int year = c.get(java.util.Calendar.YEAR) - 25;
            int month = c.get(java.util.Calendar.MONTH);
            int day = c.get(java.util.Calendar.DAY_OF_MONTH);

            android.app.DatePickerDialog datePickerDialog = new android.app.DatePickerDialog(
                    PpsPanelActivity.this, (view, selectedYear, selectedMonth, selectedDay) -> {
                        // DatePicker months are 0-based, hence the + 1. For example, year 1999,
                        // month 0, day 5 gives "1999-01-05"; Locale.US keeps the digits ASCII.
                        String date = String.format(java.util.Locale.US, "%04d-%02d-%02d", selectedYear, selectedMonth + 1, selectedDay);
                        etPpsDob.setText(date);
                    }, year, month, day);
            datePickerDialog.show();
        });

        // Loan amount field visibility
        if (catId == 4 || catId == 5 || prodTitle.toLowerCase().contains("loan")) {
            // The amount field shows for category ids 4 and 5, or for any product whose lowercased
            // title contains "loan", such as "Home Loan". An empty amount is later sent as "0".
            layoutPpsLoanAmount.setVisibility(View.VISIBLE);
        } else {
            layoutPpsLoanAmount.setVisibility(View.GONE);
        }

        // Fetch product details for the commission and feature texts
        String detailUrl = "https://partner-portal.example/index.php?path=pps&method=get_product_detail&id=" + prodId + "&api=1";
        // The detail request runs in parallel with the form. A failure is ignored, leaving the
        // layout's default commission and features text.
        Map<String, String> detailHeaders = new HashMap<>();
        detailHeaders.put("Authorization", "Bearer " + apiToken);
        detailHeaders.put("Accept", "application/json");
        NetworkClient.get(detailUrl, detailHeaders, new NetworkClient.NetworkCallback() {
            @Override
            public void onSuccess(String response) {
                runOnUiThread(() -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        JSONObject misc = json.optJSONObject("misc");
                        // The commission line changes only when misc.commission is present and
                        // non-empty.
                        if (misc != null && misc.has("commission")) {
                            String comm = misc.optString("commission", "");
                            if (!comm.isEmpty()) {
                                tvApplyDialogCommission.setText("₹ " + comm + " Commission");
                            }
                        }

                        // Extract features text
                        JSONObject details = json.optJSONObject("product_details");
                        JSONArray attributesArray;
                        // Attributes are read from product_details.attribute when that object
                        // exists, otherwise from a top-level attribute array.
                        if (details != null) {
                            attributesArray = details.optJSONArray("attribute");
                        } else {
                            attributesArray = json.optJSONArray("attribute");
                        }

                        if (attributesArray != null && attributesArray.length() > 0) {
                            StringBuilder featuresBuilder = new StringBuilder();
                            for (int i = 0; i < attributesArray.length(); i++) {
                                JSONObject attr = attributesArray.getJSONObject(i);
                                String tabName = attr.optString("tabName", "");
                                String tabValue = attr.optString("tabValue", "");
                                // Only entries with both tabName and tabValue are used; HTML is
                                // stripped from the value. For example, tabName "eligibility" with
                                // "<p>Age 21+</p>" adds "• ELIGIBILITY:\nAge 21+".
                                if (!tabName.isEmpty() && !tabValue.isEmpty()) {
                                    String cleanVal = android.text.Html.fromHtml(tabValue).toString().trim();
                                    featuresBuilder.append("• ").append(tabName.toUpperCase()).append(":\n")
                                            .append(cleanVal).append("\n\n");
                                }
                            }
                            if (featuresBuilder.length() > 0) {
                                tvPpsFeaturesText.setText(featuresBuilder.toString().trim());
                            } else {
                                tvPpsFeaturesText.setText("Apply for " + prodTitle + " directly with fast digital processing.");
                            }
                        } else {
                            tvPpsFeaturesText.setText("Instant online application for " + prodTitle + ".");
                        }
                    } catch (Exception e) {
                        // Any parse error, including a non-object attribute entry, falls back to
                        // the generic features line.
                        tvPpsFeaturesText.setText("Instant online application for " + prodTitle + ".");
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {}
        });

        // Flow state and tracking
        // Step 0: Mobile/PAN entry, Step 1: OTP entry, Step 2: Full Individual Form
        final int[] stepPhase = {0};
        // Single-element arrays let the click lambda and nested callbacks change the phase and the
        // customer id, which plain captured locals cannot be.
        final String[] storedCustomerId = {""};

        btnPpsSubmitApply.setOnClickListener(v -> {
            // Mobile and PAN are reread on every click. After phase 0 both fields are disabled, so
            // later phases send the same values.
            String mob = etPpsCustomerMobile.getText().toString().trim();
            String pan = etPpsCustomerPan.getText().toString().trim().toUpperCase();
            String reqAmount = etPpsLoanAmount.getText().toString().trim();

            if (stepPhase[0] == 0) {
                // Phase 0: Validate Mobile & PAN and send OTP
                if (mob.length() != 10 || !mob.matches("^[6-9][0-9]{9}$")) {
                    // The pattern needs exactly 10 digits starting with 6 to 9; for example,
                    // "5123456789" is refused.
                    etPpsCustomerMobile.setError("Enter valid 10-digit mobile number");
                    etPpsCustomerMobile.requestFocus();
                    return;
                }
                // PAN must be five letters, four digits and one letter, after uppercasing.
                if (pan.length() != 10 || !pan.matches("^[A-Z]{5}[0-9]{4}[A-Z]{1}$")) {
                    etPpsCustomerPan.setError("Enter valid 10-digit PAN (e.g. ABCDE1234F)");
                    etPpsCustomerPan.requestFocus();
                    return;
                }

                // Submit validate_mobile
                btnPpsSubmitApply.setEnabled(false);
                // The text is blanked while the in-button progress bar shows; every callback path
                // restores one of the two.
                btnPpsSubmitApply.setText("");
                pbPpsApplyLoading.setVisibility(View.VISIBLE);

                // Mobile and PAN are encoded; catId is an int and goes in unencoded.
                String valUrl = "https://partner-portal.example/index.php?path=pps&method=validate_mobile&mobile_no=" +
                        Uri.encode(mob) + "&pan=" + Uri.encode(pan) + "&category_id=" + catId + "&api=1";
                Map<String, String> valHeaders = new HashMap<>();
                valHeaders.put("Authorization", "Bearer " + apiToken);
                valHeaders.put("Accept", "application/json");

                NetworkClient.get(valUrl, valHeaders, new NetworkClient.NetworkCallback() {
                    @Override
                    public void onSuccess(String response) {
                        runOnUiThread(() -> {
                            // Re-enabled first; the direct-apply branch below disables it again.
                            btnPpsSubmitApply.setEnabled(true);
                            pbPpsApplyLoading.setVisibility(View.GONE);
                            try {
                                JSONObject valJson = new JSONObject(response);
                                String status = valJson.optString("status", "");
                                if ("success".equalsIgnoreCase(status)) {
                                    // customer_id is taken from the top level first, then from a
                                    // nested user object.
                                    String custId = valJson.optString("customer_id", "");
                                    if (custId.isEmpty() && valJson.has("user")) {
                                        JSONObject user = valJson.optJSONObject("user");
                                        if (user != null) {
                                            custId = user.optString("customer_id", "");
                                        }
                                    }
                                    // When a customer id is already known, the OTP and profile
                                    // phases are skipped entirely and the lead is applied straight
                                    // away with that id. stepPhase stays at 0 in this branch, so
                                    // the button stays disabled until the apply answers.
                                    if (!custId.isEmpty()) {
                                        btnPpsSubmitApply.setEnabled(false);
                                        pbPpsApplyLoading.setVisibility(View.VISIBLE);
                                        storedCustomerId[0] = custId;
                                        // Skip OTP, apply instantly
                                        executePpsLeadApply(dialog, prodId, catId, prodTitle, mob, pan, reqAmount, custId);
                                    } else {
                                        // Validation succeeded but no direct ID, show OTP phase
                                        stepPhase[0] = 1;
                                        // Locking the inputs keeps mobile and PAN fixed for the
                                        // OTP and apply requests.
                                        etPpsCustomerMobile.setEnabled(false);
                                        etPpsCustomerPan.setEnabled(false);
                                        layoutPpsOtp.setVisibility(View.VISIBLE);
                                        btnPpsSubmitApply.setText("Verify OTP");
                                        Toast.makeText(PpsPanelActivity.this, "OTP sent to customer mobile", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // On a non-success status the phase stays 0, so the next tap
                                    // validates again; the server's message is shown when present.
                                    String msg = valJson.optString("message", "Validation failed. Please verify mobile and PAN.");
                                    Toast.makeText(PpsPanelActivity.this, msg, Toast.LENGTH_LONG).show();
                                    btnPpsSubmitApply.setText("Next");
                                }
                            } catch (Exception e) {
                                btnPpsSubmitApply.setText("Next");
                                Toast.makeText(PpsPanelActivity.this, "Error validating customer", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onFailure(Exception e) {
                        runOnUiThread(() -> {
                            btnPpsSubmitApply.setEnabled(true);
                            btnPpsSubmitApply.setText("Next");
                            pbPpsApplyLoading.setVisibility(View.GONE);
                            Toast.makeText(PpsPanelActivity.this, "Network error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        });
                    }
                });

            } else if (stepPhase[0] == 1) {
                // Phase 1: Verify OTP
                String otp = etPpsOtp.getText().toString().trim();
                // Any OTP of at least four characters is sent; shorter input only sets the field
                // error.
                if (otp.length() < 4) {
                    etPpsOtp.setError("Enter 6-digit OTP");
                    etPpsOtp.requestFocus();
                    return;
                }

                btnPpsSubmitApply.setEnabled(false);
                btnPpsSubmitApply.setText("");
                pbPpsApplyLoading.setVisibility(View.VISIBLE);

                // Only mobile and OTP go to verify_otp; the PAN checked in phase 0 is not resent.
                String verifyUrl = "https://partner-portal.example/index.php?path=pps&method=verify_otp&mobile_no=" +
                        Uri.encode(mob) + "&otp=" + Uri.encode(otp) + "&api=1";
                Map<String, String> vHeaders = new HashMap<>();
                vHeaders.put("Authorization", "Bearer " + apiToken);
                vHeaders.put("Accept", "application/json");

                NetworkClient.get(verifyUrl, vHeaders, new NetworkClient.NetworkCallback() {
                    @Override
                    public void onSuccess(String response) {
                        runOnUiThread(() -> {
                            btnPpsSubmitApply.setEnabled(true);
                            pbPpsApplyLoading.setVisibility(View.GONE);
                            try {
                                JSONObject vJson = new JSONObject(response);
                                String status = vJson.optString("status", "");
                                // Success moves to phase 2 and reveals the profile form; any other
                                // status keeps phase 1 so the user can retry with another code.
                                if ("success".equalsIgnoreCase(status)) {
                                    // OTP successfully verified! Phase 2: Show form
                                    stepPhase[0] = 2;
                                    layoutPpsOtp.setVisibility(View.GONE);
                                    layoutPpsFullForm.setVisibility(View.VISIBLE);
                                    btnPpsSubmitApply.setText("Proceed & Apply");
                                    Toast.makeText(PpsPanelActivity.this, "Mobile verified! Complete customer profile.", Toast.LENGTH_SHORT).show();
                                } else {
                                    btnPpsSubmitApply.setText("Verify OTP");
                                    Toast.makeText(PpsPanelActivity.this, "Invalid OTP. Please try again.", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                btnPpsSubmitApply.setText("Verify OTP");
                                Toast.makeText(PpsPanelActivity.this, "Error verifying OTP", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onFailure(Exception e) {
                        runOnUiThread(() -> {
                            btnPpsSubmitApply.setEnabled(true);
                            btnPpsSubmitApply.setText("Verify OTP");
                            pbPpsApplyLoading.setVisibility(View.GONE);
                            Toast.makeText(PpsPanelActivity.this, "Network error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        });
                    }
                });

            } else if (stepPhase[0] == 2) {
                // Phase 2: Gather form data and add_customer to System
                String fName = etPpsFirstName.getText().toString().trim();
                // Checks run in order: first name, last name, email, date of birth, gender,
                // salary, PIN length, address. The first failure stops the tap; company is
                // optional.
                String lName = etPpsLastName.getText().toString().trim();
                String email = etPpsEmail.getText().toString().trim();
                String dob = etPpsDob.getText().toString().trim();
                // With nothing selected the gender defaults to "Male". The "Select Gender" prompt
                // is itself a selectable item, so it is refused below.
                String gender = spPpsGender.getSelectedItem() != null ? spPpsGender.getSelectedItem().toString() : "Male";
                int occuIndex = spPpsOccupation.getSelectedItemPosition();
                // Position 3 sends "3". Position 0, the prompt, and any out-of-range position send
                // "1", so occupation is never required.
                String occuId = occuIndex > 0 && occuIndex < occuIds.length ? occuIds[occuIndex] : "1";
                String company = etPpsCompany.getText().toString().trim();
                String salary = etPpsSalary.getText().toString().trim();
                String pincode = etPpsPincode.getText().toString().trim();
                String address = etPpsAddress.getText().toString().trim();
                // The category type is sent as its display text, not as an index.
                String catName = spPpsCategoryType.getSelectedItem() != null ? spPpsCategoryType.getSelectedItem().toString() : "Individual";

                if (fName.isEmpty()) {
                    etPpsFirstName.setError("First name is required");
                    etPpsFirstName.requestFocus();
                    return;
                }
                if (lName.isEmpty()) {
                    etPpsLastName.setError("Last name is required");
                    etPpsLastName.requestFocus();
                    return;
                }
                if (email.isEmpty() || !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    etPpsEmail.setError("Valid email address is required");
                    etPpsEmail.requestFocus();
                    return;
                }
                if (dob.isEmpty()) {
                    etPpsDob.setError("Date of birth is required");
                    etPpsDob.requestFocus();
                    return;
                }
                if (spPpsGender.getSelectedItemPosition() == 0) {
                    Toast.makeText(PpsPanelActivity.this, "Please select the customer's gender", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (salary.isEmpty()) {
                    etPpsSalary.setError("Monthly salary / income is required");
                    etPpsSalary.requestFocus();
                    return;
                }
                // Only the length is checked, so any six characters pass.
                if (pincode.length() != 6) {
                    etPpsPincode.setError("6-digit PIN code is required");
                    etPpsPincode.requestFocus();
                    return;
                }
                if (address.isEmpty()) {
                    etPpsAddress.setError("Address is required");
                    etPpsAddress.requestFocus();
                    return;
                }

                btnPpsSubmitApply.setEnabled(false);
                btnPpsSubmitApply.setText("");
                pbPpsApplyLoading.setVisibility(View.VISIBLE);

                // Step 1: add_customer
                String addCustUrl = "https://partner-portal.example/index.php?path=pps&method=add_customer&api=1";
                // A JSONException from put is caught and logged, and whatever was added before it
                // is still sent.
                JSONObject payload = new JSONObject();
                try {
                    payload.put("first_name", fName);
                    payload.put("last_name", lName);
                    payload.put("mobile_no", mob);
                    payload.put("pan", pan);
                    payload.put("email", email);
                    payload.put("dob", dob);
                    payload.put("gender", gender);
                    payload.put("occupation", occuId);
                    // An empty company is sent as "Self".
                    payload.put("company", company.isEmpty() ? "Self" : company);
                    payload.put("monthly_salary", salary);
                    payload.put("itr_amount", salary); // salary is also sent as itr_amount
                    payload.put("pincode", pincode);
                    payload.put("address", address);
                    payload.put("category", catName);
                    payload.put("category_id", String.valueOf(catId));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Map<String, String> custHeaders = new HashMap<>();
                custHeaders.put("Authorization", "Bearer " + apiToken);
                custHeaders.put("Accept", "application/json");

                // Any successful HTTP answer leads to the apply request, with or without a
                // customer id. The button stays disabled because executePpsLeadApply dismisses the
                // sheet when it finishes.
                NetworkClient.postJson(addCustUrl, payload.toString(), custHeaders, new NetworkClient.NetworkCallback() {
                    @Override
                    public void onSuccess(String response) {
                        runOnUiThread(() -> {
                            try {
                                JSONObject custJson = new JSONObject(response);
                                String generatedCustId = custJson.optString("customer_id", "");
                                if (!generatedCustId.isEmpty()) {
                                    // Step 2: submit lead apply!
                                    executePpsLeadApply(dialog, prodId, catId, prodTitle, mob, pan, reqAmount, generatedCustId);
                                } else {
                                    // No customer id returned, apply without it
                                    executePpsLeadApply(dialog, prodId, catId, prodTitle, mob, pan, reqAmount, "");
                                }
                            } catch (Exception e) {
                                // Unparseable response, still try the lead apply
                                executePpsLeadApply(dialog, prodId, catId, prodTitle, mob, pan, reqAmount, "");
                            }
                        });
                    }

                    @Override
                    public void onFailure(Exception e) {
                        runOnUiThread(() -> {
                            // On failure the phase stays 2, so the form keeps its values for
                            // another try.
                            btnPpsSubmitApply.setEnabled(true);
                            btnPpsSubmitApply.setText("Proceed & Apply");
                            pbPpsApplyLoading.setVisibility(View.GONE);
                            Toast.makeText(PpsPanelActivity.this, "Error saving customer profile: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        });
                    }
                });
            }
        });

        dialog.show();
    }

    private void executePpsLeadApply(BottomSheetDialog dialog, int prodId, int catId, String prodTitle, 
                                    String mob, String pan, String reqAmount, String customerId) {
        // Parameters, for example: category_id=4, product_id=17, mobile_no=9876543210,
        // pan=ABCDE1234F, required_amount=50000. An empty amount is sent as "0", and customer_id
        // is left out when empty.
        String leadUrl = "https://partner-portal.example/index.php?path=pps&method=apply" +
                "&category_id=" + catId +
                "&product_id=" + prodId +
                "&mobile_no=" + Uri.encode(mob) +
                "&pan=" + Uri.encode(pan) +
                (customerId.isEmpty() ? "" : "&customer_id=" + Uri.encode(customerId)) +
                "&required_amount=" + Uri.encode(reqAmount.isEmpty() ? "0" : reqAmount) +
                "&api=1";
        Map<String, String> leadHeaders = new HashMap<>();
        leadHeaders.put("Authorization", "Bearer " + apiToken);
        leadHeaders.put("Accept", "application/json");

        NetworkClient.get(leadUrl, leadHeaders, new NetworkClient.NetworkCallback() {
            @Override
            public void onSuccess(String response) {
                runOnUiThread(() -> {
                    // The sheet is dismissed on every answer. The isShowing check covers a sheet
                    // the user already closed.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    try {
                        JSONObject leadJson = new JSONObject(response);
                        String status = leadJson.optString("status", "");
                        // The lead code and campaign link are read from res.data and stay empty
                        // when either object is missing.
                        if ("success".equalsIgnoreCase(status)) {
                            JSONObject res = leadJson.optJSONObject("res");
                            JSONObject data = res != null ? res.optJSONObject("data") : null;
                            String leadCode = data != null ? data.optString("lead_code", "") : "";
                            String campUrl = data != null ? data.optString("campaign_url", "") : "";
                            
                            showApplicationSuccessDialog(prodTitle, mob, pan, leadCode, campUrl);
                        } else {
                            String msg = leadJson.optString("message", "Application failed. Please try again.");
                            // After the server's failure message, History is loaded so the user
                            // can see whether a lead was still recorded.
                            Toast.makeText(PpsPanelActivity.this, msg, Toast.LENGTH_LONG).show();
                            // Refresh leads anyway
                            selectTab(3); // Move to History tab
                        }
                    } catch (Exception e) {
                        // Fallback on success anyway
                        showApplicationSuccessDialog(prodTitle, mob, pan, "", "");
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(() -> {
                    // A network failure also closes the sheet, so a new attempt restarts from
                    // phase 0.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(PpsPanelActivity.this, "Network error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    private void showApplicationSuccessDialog(String prodTitle, String mob, String pan, String leadCode, String campaignUrl) {
        // The lead-code line appears only when a code came back. The message names the mobile and
        // PAN the user entered.
        String msg = "Lead application for " + prodTitle + " has been created for Customer (" +
                mob + " | PAN: " + pan + ").\n\n" +
                (leadCode.isEmpty() ? "" : "Lead Code: " + leadCode + "\n\n") +
                "You can track the progress and commission in the History tab.";
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("Application Registered Successfully")
                .setMessage(msg);
        
        // With a campaign link the dialog has three buttons: bank site, History and Done. Without
        // one it has two: History and Done.
        if (campaignUrl != null && !campaignUrl.isEmpty()) {
            builder.setPositiveButton("Complete on Bank Site", (d, which) -> {
                openDirectService(campaignUrl, "Bank Application");
            });
            builder.setNegativeButton("View in History", (d, which) -> {
                selectTab(3); // Move to History tab
            });
            builder.setNeutralButton("Done", null);
        } else {
            builder.setPositiveButton("View in History", (d, which) -> {
                selectTab(3); // Move to History tab
            });
            builder.setNegativeButton("Done", null);
        }
        builder.show();
    }

    private int dpToPx(int dp) {
        // Rounds dp times the screen density. For example, 12 dp at density 2.75 is 33 px, and 1
        // dp at 0.75 rounds up to 1 px.
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
