/*
 * Robolectric tests that sign in as a test user through the PortalTest base, launch the profile,
 * agreement and invoice screens, and wait for the portal's data to show. The download checks go
 * through viewed. viewed waits for the ACTION_VIEW intent that a Download button starts, asserts
 * that the intent's URI form does not contain the token, and reads the document through the
 * content resolver from the URI it carries.
 */
package com.lantevel.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Profile, agreement and invoice screens against the stand-in portal. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends PortalTest {

    /**
     * Reads a TextView's text by id; throws ClassCastException if the id belongs to another kind
     * of view.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** What the viewer that a Download starts reads, after checking that its intent holds no token. */
    private static String viewed(android.app.Activity screen, String token) throws Exception {
        // FileProvider keeps each authority's roots for the process, and every Robolectric test
        // has a cache folder of its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // A one-element array lets the waitFor lambda keep the intent it found, since a lambda
        // cannot assign a local variable.
        Intent[] view = new Intent[1];
        waitFor(() -> (view[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        // toUri(0) includes the data URI and any extras, so the token must appear in neither.
        assertFalse(view[0].toUri(0).contains(token));
        // The data is the FileProvider content URI, so this reads the cached file through the
        // provider, as the viewer app would.
        try (InputStream in = screen.getContentResolver().openInputStream(view[0].getData())) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void profileShowsThePortalsFieldsWithTheirFallbacks() throws Exception {
        signIn(AGENT);
        ProfileDetailsActivity screen = launch(ProfileDetailsActivity.class, null);
        // Waits for the connector id first because the profile arrives asynchronously after
        // launch.
        waitFor(() -> text(screen, R.id.tvConnectorId).equals("LC-1001"));
        assertEquals("Asha Verma", text(screen, R.id.tvProfileName));
        assertEquals("9876543210", text(screen, R.id.tvProfileWhatsapp));
        // Expects the screen's N/A fallback for the GST number.
        assertEquals("N/A", text(screen, R.id.tvGstNumber));
        assertEquals("12 MG Road", text(screen, R.id.tvResAddress));
        assertEquals("Mumbai", text(screen, R.id.tvResCity));
        assertEquals("MCOB0000123", text(screen, R.id.tvIfscCode));
        assertEquals(View.GONE, screen.findViewById(R.id.pbProfileLoading).getVisibility());
    }

    @Test
    public void agreementShowsTheStatusAndDownloadHandsTheViewerTheDocumentNotTheToken() throws Exception {
        String token = signIn(AGENT);
        AgreementActivity screen = launch(AgreementActivity.class, null);
        waitFor(() -> text(screen, R.id.tvAgreementStatus).equals("Verified Partner"));
        screen.findViewById(R.id.btnDownloadAgreement).performClick();
        assertTrue(viewed(screen, token).contains("Verified Partner"));
    }

    @Test
    public void invoiceTakesTheOrderIdFromTheProfileAndDownloadsIt() throws Exception {
        String token = signIn(AGENT);
        InvoiceDetailsActivity screen = launch(InvoiceDetailsActivity.class, null);
        // The launch passes no order_id, so the invoice shown must be found without one.
        waitFor(() -> text(screen, R.id.tvInvoiceId).equals("INV-2026-101"));
        assertEquals("₹5900", text(screen, R.id.tvInvoiceSubtotal));
        assertEquals(Arrays.asList("Gold Connector Plan - ₹5000", "GST - ₹900"), texts(screen.findViewById(R.id.invoiceItemsContainer)));
        assertEquals(Arrays.asList("Method: UPI | Amount: ₹5900 | Status: Success"), texts(screen.findViewById(R.id.invoicePaymentsContainer)));
        screen.findViewById(R.id.btnDownloadInvoicePdf).performClick();
        assertTrue(viewed(screen, token).contains("INV-2026-101"));
    }

    @Test
    public void invoiceRefusesAnotherUsersIdAndDownloadsNothingWithoutAnId() throws Exception {
        signIn(AGENT);
        // Order 202 is requested while signed in as AGENT; the screen must show the server's
        // not-found message and add no items.
        InvoiceDetailsActivity other = launch(InvoiceDetailsActivity.class, new Intent().putExtra("order_id", 202));
        waitFor(() -> "Invoice not found on server".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((LinearLayout) other.findViewById(R.id.invoiceItemsContainer)).getChildCount());

        // NEW_USER has no invoice, so Download must refuse with a toast and start no activity.
        signIn(NEW_USER);
        InvoiceDetailsActivity none = launch(InvoiceDetailsActivity.class, null);
        waitFor(() -> "Invoice not found for this account".equals(ShadowToast.getTextOfLatestToast()));
        none.findViewById(R.id.btnDownloadInvoicePdf).performClick();
        assertEquals("Invoice details not loaded yet", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity returns null when nothing was started.
        assertNull(shadowOf(none).getNextStartedActivity());
    }

    @Test
    public void aScreenWithNoStoredTokenSaysSessionExpiredAndCloses() {
        // No signIn here, so no token is stored. The checks run right after launch without
        // waitFor, so the screen must toast and finish synchronously during launch.
        ProfileDetailsActivity screen = launch(ProfileDetailsActivity.class, null);
        assertEquals("Session expired, please login again", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
