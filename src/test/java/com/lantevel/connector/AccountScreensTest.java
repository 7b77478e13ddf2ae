package com.lantevel.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Profile, agreement and invoice screens against the stand-in portal. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends PortalTest {

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsThePortalsFieldsWithTheirFallbacks() throws Exception {
        signIn(AGENT);
        ProfileDetailsActivity screen = launch(ProfileDetailsActivity.class, null);
        waitFor(() -> text(screen, R.id.tvConnectorId).equals("LC-1001"));
        assertEquals("Asha Verma", text(screen, R.id.tvProfileName));
        assertEquals("9876543210", text(screen, R.id.tvProfileWhatsapp));
        assertEquals("N/A", text(screen, R.id.tvGstNumber));
        assertEquals("12 MG Road", text(screen, R.id.tvResAddress));
        assertEquals("Mumbai", text(screen, R.id.tvResCity));
        assertEquals("MCOB0000123", text(screen, R.id.tvIfscCode));
        assertEquals(View.GONE, screen.findViewById(R.id.pbProfileLoading).getVisibility());
    }

    @Test
    public void agreementShowsTheStatusAndDownloadCarriesTheToken() throws Exception {
        String token = signIn(AGENT);
        AgreementActivity screen = launch(AgreementActivity.class, null);
        waitFor(() -> text(screen, R.id.tvAgreementStatus).equals("Verified Partner"));
        screen.findViewById(R.id.btnDownloadAgreement).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(token, view.getData().getQueryParameter("api_token"));
    }

    @Test
    public void invoiceTakesTheOrderIdFromTheProfileAndDownloadsIt() throws Exception {
        signIn(AGENT);
        InvoiceDetailsActivity screen = launch(InvoiceDetailsActivity.class, null);
        waitFor(() -> text(screen, R.id.tvInvoiceId).equals("INV-2026-101"));
        assertEquals("₹5900", text(screen, R.id.tvInvoiceSubtotal));
        assertEquals(Arrays.asList("Gold Connector Plan - ₹5000", "GST - ₹900"), texts(screen.findViewById(R.id.invoiceItemsContainer)));
        assertEquals(Arrays.asList("Method: UPI | Amount: ₹5900 | Status: Success"), texts(screen.findViewById(R.id.invoicePaymentsContainer)));
        screen.findViewById(R.id.btnDownloadInvoicePdf).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("101", view.getData().getQueryParameter("id"));
    }

    @Test
    public void invoiceRefusesAnotherUsersIdAndDownloadsNothingWithoutAnId() throws Exception {
        signIn(AGENT);
        InvoiceDetailsActivity other = launch(InvoiceDetailsActivity.class, new Intent().putExtra("order_id", 202));
        waitFor(() -> "Invoice not found on server".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((LinearLayout) other.findViewById(R.id.invoiceItemsContainer)).getChildCount());

        signIn(NEW_USER);
        InvoiceDetailsActivity none = launch(InvoiceDetailsActivity.class, null);
        waitFor(() -> "Invoice not found for this account".equals(ShadowToast.getTextOfLatestToast()));
        none.findViewById(R.id.btnDownloadInvoicePdf).performClick();
        assertEquals("Invoice details not loaded yet", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(none).getNextStartedActivity());
    }

    @Test
    public void aScreenWithNoStoredTokenSaysSessionExpiredAndCloses() {
        ProfileDetailsActivity screen = launch(ProfileDetailsActivity.class, null);
        assertEquals("Session expired, please login again", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
