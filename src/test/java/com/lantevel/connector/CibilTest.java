/*
 * Robolectric tests of CibilActivity. They fill the enquiry form through enquire, read field
 * errors through error and inspect the report list in cibilHistoryContainer. Each test signs in as
 * AGENT and launches a fresh screen into the shared field, then checks the validation order, the
 * bureau price, the result of a valid enquiry, and the history's search and download controls.
 */
package com.lantevel.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The CIBIL screen: the enquiry form and the report history, against the stand-in portal. */
@RunWith(RobolectricTestRunner.class)
public class CibilTest extends PortalTest {

    /**
     * Each test sets this before using any helper; calling a helper first throws
     * NullPointerException.
     */
    private CibilActivity screen;

    /**
     * Sets all three fields and then taps submit, so each call replaces what the previous call
     * typed.
     */
    private void enquire(String name, String pan, String mobile) {
        ((EditText) screen.findViewById(R.id.etCibilName)).setText(name);
        ((EditText) screen.findViewById(R.id.etCibilPan)).setText(pan);
        ((EditText) screen.findViewById(R.id.etCibilMobile)).setText(mobile);
        screen.findViewById(R.id.btnCibilSubmit).performClick();
    }

    private String error(int field) {
        CharSequence error = ((EditText) screen.findViewById(field)).getError();
        // Returns null when the field shows no error, instead of throwing.
        return error == null ? null : error.toString();
    }

    private LinearLayout history() {
        return screen.findViewById(R.id.cibilHistoryContainer);
    }

    @Test
    public void theFormChecksNameThenPanThenMobile() throws Exception {
        signIn(AGENT);
        screen = launch(CibilActivity.class, null);
        // Each call fixes the field that failed before and breaks the next one, which shows that
        // checking stops at the first bad field.
        enquire("", "ABCDE1234F", "9876543210");
        assertEquals("Name is required", error(R.id.etCibilName));
        // ABCD1234F has only nine characters.
        enquire("Priya", "ABCD1234F", "9876543210");
        assertEquals("Enter valid 10-digit PAN (e.g. ABCDE1234F)", error(R.id.etCibilPan));
        // Lowercase abcde1234f must pass the PAN check, since the error moves on to the mobile;
        // 98765 has only five digits.
        enquire("Priya", "abcde1234f", "98765");
        assertEquals("Enter 10-digit mobile number", error(R.id.etCibilMobile));
        // A failed check must leave the submit button enabled.
        assertTrue(screen.findViewById(R.id.btnCibilSubmit).isEnabled());
    }

    @Test
    public void thePriceFollowsTheBureau() throws Exception {
        signIn(AGENT);
        screen = launch(CibilActivity.class, null);
        Spinner bureau = screen.findViewById(R.id.spinnerCibilType);
        TextView price = screen.findViewById(R.id.tvCibilPrice);
        // The price may arrive after launch, so the test waits for it. The first bureau must cost
        // ₹118 and the second ₹59, and switching back must restore ₹118.
        waitFor(() -> price.getText().toString().equals("₹118"));
        bureau.setSelection(1);
        waitFor(() -> price.getText().toString().equals("₹59"));
        bureau.setSelection(0);
        waitFor(() -> price.getText().toString().equals("₹118"));
    }

    @Test
    public void aValidEnquiryClearsTheFormAndListsTheNewReport() throws Exception {
        signIn(AGENT);
        screen = launch(CibilActivity.class, null);
        enquire("Priya Sharma", "klmno6789p", "9876543210");
        // The enquiry must switch the screen to the history and reach four children, including the
        // new report.
        waitFor(() -> screen.findViewById(R.id.layoutCibilHistory).getVisibility() == View.VISIBLE && history().getChildCount() == 4);
        assertEquals(View.GONE, screen.findViewById(R.id.layoutCibilCheckForm).getVisibility());
        assertEquals("", ((EditText) screen.findViewById(R.id.etCibilName)).getText().toString());
        // The notice card comes first, then the newest report.
        List<String> newest = texts(history().getChildAt(1));
        assertEquals("Priya Sharma", newest.get(0));
        // Only checks that the score has three digits, not its value.
        assertTrue(newest.get(1).matches("Score: \\d{3}"));
        // The PAN typed in lowercase must appear in uppercase on the card.
        assertTrue(newest.contains("PAN: KLMNO6789P"));
    }

    @Test
    public void historySearchesAndOffersDownloadOnlyForLiveReports() throws Exception {
        signIn(AGENT);
        screen = launch(CibilActivity.class, null);
        screen.findViewById(R.id.tabCibilHistory).performClick();
        // Three children: child 1 is a live report and child 2 an expired one.
        waitFor(() -> history().getChildCount() == 3);

        View live = history().getChildAt(1);
        View expired = history().getChildAt(2);
        assertTrue(texts(live).contains("Meena Rao"));
        assertFalse(OffersTest.find(expired, "Report Expired").isEnabled());
        OffersTest.find(live, "Download Report PDF").performClick();
        Intent download = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // Download must open the report's own URL, built on portal.url(), in an ACTION_VIEW
        // intent.
        assertEquals(portal.url() + "/reports/2.pdf", download.getDataString());

        EditText search = screen.findViewById(R.id.etSearchCibilHistory);
        search.setText("fghij");
        // Filtering happens synchronously on each text change, with no waitFor; fghij matches a
        // single report, listed after the first child.
        assertEquals(2, history().getChildCount());
        assertTrue(texts(history().getChildAt(1)).contains("Ravi Kumar"));
        search.setText("nobody");
        // With no match the whole container is emptied, first child included, and the empty title
        // changes to "No Matches Found".
        assertEquals(0, history().getChildCount());
        assertEquals("No Matches Found", ((TextView) screen.findViewById(R.id.tvCibilEmptyTitle)).getText().toString());
    }
}
