/*
 * Shows one order's invoice: header fields, line items and payments, plus a button that hands the
 * invoice document to DocumentViewer. onCreate reads the stored API token and an "order_id" intent
 * extra, and an empty token closes the screen. With an order id of 0 it first calls
 * fetchOrderIdFromProfile, which reads "order_id" from the profile response and then calls
 * loadInvoiceDetails on the UI thread; any other id goes straight to loadInvoiceDetails. That
 * method fetches the order and passes its "data" object to bindInvoiceData, which fills the text
 * views and adds one TextView per item and per payment.
 */
package com.lantevel.connector;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lantevel.connector.network.NetworkClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvoiceDetailsActivity extends AppCompatActivity {
    private String apiToken;
    /**
     * 0 means the id is not known yet. It is set from the intent and may be overwritten by the
     * profile lookup. The download button reads it at click time, so it uses whatever id is
     * current then.
     */
    private int orderId = 0;

    private ImageView btnBack;
    private ProgressBar pbInvoiceLoading;
    private TextView tvInvoiceId, tvInvoiceDate, tvInvoiceExpiry, tvInvoiceSubtotal, tvInvoicePaid;
    private LinearLayout invoiceItemsContainer, invoicePaymentsContainer;
    private View btnDownloadInvoicePdf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_details);

        btnBack = findViewById(R.id.btnBack);
        pbInvoiceLoading = findViewById(R.id.pbInvoiceLoading);

        tvInvoiceId = findViewById(R.id.tvInvoiceId);
        tvInvoiceDate = findViewById(R.id.tvInvoiceDate);
        tvInvoiceExpiry = findViewById(R.id.tvInvoiceExpiry);
        tvInvoiceSubtotal = findViewById(R.id.tvInvoiceSubtotal);
        tvInvoicePaid = findViewById(R.id.tvInvoicePaid);

        invoiceItemsContainer = findViewById(R.id.invoiceItemsContainer);
        invoicePaymentsContainer = findViewById(R.id.invoicePaymentsContainer);
        btnDownloadInvoicePdf = findViewById(R.id.btnDownloadInvoicePdf);

        btnBack.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { onBackPressed(); } });

        SharedPreferences prefs = getSharedPreferences("LantevelPrefs", MODE_PRIVATE);
        apiToken = prefs.getString("api_token", "");
        // getIntExtra returns 0 when the extra is absent, which selects the profile lookup further
        // down.
        orderId = getIntent().getIntExtra("order_id", 0);

        if (apiToken.isEmpty()) {
            Toast.makeText(this, "Session expired, please login again", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        btnDownloadInvoicePdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refuses 0, meaning a lookup is pending or has failed, and refuses negative ids.
                if (orderId <= 0) {
                    Toast.makeText(InvoiceDetailsActivity.this, "Invoice details not loaded yet", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The document is fetched with the token in the Authorization header, as the API
                // calls send it, and opened in whichever app handles ACTION_VIEW.
                String invoicePdfUrl = "https://connector.example/index.php?path=order&method=view&id=" + orderId;
                // The file name is built from the id, so order 42 gives "invoice_42.pdf".
                DocumentViewer.open(InvoiceDetailsActivity.this, invoicePdfUrl, apiToken, "invoice_" + orderId + ".pdf");
            }
        });

        // Without an order id in the intent, look it up from the partner profile first
        if (orderId == 0) {
            fetchOrderIdFromProfile();
        } else {
            loadInvoiceDetails();
        }
    }

    /**
     * Runs only when no usable id was passed in. The progress bar stays visible through the
     * handoff, because loadInvoiceDetails shows it again and hides it when done. Every path
     * without a positive id falls through to the single not-found toast: a false status, a missing
     * data object, a zero order_id, or a parse exception.
     */
    private void fetchOrderIdFromProfile() {
        pbInvoiceLoading.setVisibility(View.VISIBLE);
        String endpointUrl = "https://connector.example/index.php?path=dsa&method=view&api=1";
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + apiToken);

        NetworkClient.get(endpointUrl, headers, new NetworkClient.NetworkCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optBoolean("status", false)) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            // The id is assigned before the check, so a zero value leaves orderId
                            // at 0 and the download button keeps refusing.
                            orderId = data.optInt("order_id", 0);
                            if (orderId > 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadInvoiceDetails();
                                    }
                                });
                                // Returning here skips the not-found toast below, which is the
                                // shared fallthrough for every other path.
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Parse errors are only logged; they then reach the same not-found message as
                    // a missing id.
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pbInvoiceLoading.setVisibility(View.GONE);
                        Toast.makeText(InvoiceDetailsActivity.this, "Invoice not found for this account", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pbInvoiceLoading.setVisibility(View.GONE);
                        Toast.makeText(InvoiceDetailsActivity.this, "Failed to retrieve invoice id", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Clears both containers before the request, so a reload does not add duplicate rows. The URL
     * uses orderId as it stands when this method is called.
     */
    private void loadInvoiceDetails() {
        pbInvoiceLoading.setVisibility(View.VISIBLE);
        invoiceItemsContainer.removeAllViews();
        invoicePaymentsContainer.removeAllViews();

        String endpointUrl = "https://connector.example/index.php?path=order&method=view&id=" + orderId + "&api=1";
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + apiToken);

        NetworkClient.get(endpointUrl, headers, new NetworkClient.NetworkCallback() {
            @Override
            public void onSuccess(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pbInvoiceLoading.setVisibility(View.GONE);
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.optBoolean("status", false)) {
                                JSONObject data = json.optJSONObject("data");
                                // A true status with no data object hides the spinner and shows
                                // nothing further, with no message.
                                if (data != null) {
                                    bindInvoiceData(data);
                                }
                            } else {
                                Toast.makeText(InvoiceDetailsActivity.this, "Invoice not found on server", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Covers only parsing of the response. bindInvoiceData catches its own
                            // exceptions and reports them as "Binding error" instead.
                            Toast.makeText(InvoiceDetailsActivity.this, "Error parsing invoice details", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onFailure(final Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pbInvoiceLoading.setVisibility(View.GONE);
                        Toast.makeText(InvoiceDetailsActivity.this, "Network Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Fills the header from "order", then the items, then the payments. Each section has its own
     * fallback, so a missing section does not blank the others. The whole body is in one try, so
     * an exception partway through leaves the sections already bound on screen.
     */
    private void bindInvoiceData(JSONObject data) {
        try {
            JSONObject order = data.optJSONObject("order");
            if (order != null) {
                // The fallback uses the local id, e.g. "INV-42" for order 42.
                tvInvoiceId.setText(order.optString("invoice_id", "INV-" + orderId));
                tvInvoiceDate.setText(order.optString("date", "N/A"));
                tvInvoiceExpiry.setText(order.optString("valid_till", "N/A"));
                tvInvoiceSubtotal.setText("₹" + order.optString("order_value", "0"));
                tvInvoicePaid.setText("₹" + order.optString("order_value", "0"));
            }

            JSONArray items = data.optJSONArray("items");
            // A missing or empty items list shows a single fixed row with no price.
            if (items != null && items.length() > 0) {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    if (item != null) {
                        TextView tvItem = new TextView(this);
                        // For example, plan_name "Gold" with price 999 renders "Gold - ₹999".
                        tvItem.setText(item.optString("plan_name", "Service Plan") + " - ₹" + item.optString("price", "0"));
                        tvItem.setTextColor(getResources().getColor(R.color.text_primary));
                        tvItem.setTextSize(13);
                        tvItem.setPadding(0, 0, 0, dpToPx(8));
                        invoiceItemsContainer.addView(tvItem);
                    }
                }
            } else {
                TextView tvItem = new TextView(this);
                tvItem.setText("Partner Registration Plan");
                tvItem.setTextColor(getResources().getColor(R.color.text_primary));
                tvItem.setTextSize(13);
                invoiceItemsContainer.addView(tvItem);
            }

            JSONArray payments = data.optJSONArray("payments");
            if (payments != null && payments.length() > 0) {
                for (int i = 0; i < payments.length(); i++) {
                    JSONObject payment = payments.optJSONObject(i);
                    if (payment != null) {
                        TextView tvPay = new TextView(this);
                        // A payment without a status counts as "Success" and is drawn green. The
                        // comparison ignores case, so "SUCCESS" is also green.
                        String status = payment.optString("status", "Success");
                        String desc = "Method: " + payment.optString("payment_method", "Gateway") + " | Amount: ₹" + payment.optString("amount", "0") + " | Status: " + status;
                        tvPay.setText(desc);
                        tvPay.setTextColor(status.equalsIgnoreCase("Success") ? Color.parseColor("#10B981") : getResources().getColor(R.color.text_primary));
                        tvPay.setTextSize(13);
                        tvPay.setPadding(0, 0, 0, dpToPx(8));
                        invoicePaymentsContainer.addView(tvPay);
                    }
                }
            } else {
                TextView tvPay = new TextView(this);
                tvPay.setText("No recorded payments");
                tvPay.setTextColor(getResources().getColor(R.color.text_secondary));
                tvPay.setTextSize(13);
                invoicePaymentsContainer.addView(tvPay);
            }
        } catch (Exception e) {
            Toast.makeText(this, "Binding error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The same density conversion as the coupons screen; at density 3.0, 8dp becomes 24px.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
