/*
 * Exercises the PPS panel in Robolectric against PortalServer: the apply tab's category list and
 * product search, the apply sheet's checks and steps, the lead tabs with their filters and search,
 * the lead card buttons, and the video tab. A single content container holds category blocks on
 * the apply tab and lead cards on the other tabs, and the helpers read from it. Dialogs are taken
 * from ShadowDialog.getLatestDialog, so a result dialog is spotted when the latest dialog is no
 * longer the sheet. The new-customer test reads the one-time code from the PortalServer logger's
 * messages.
 */
package com.lantevel.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The PPS panel: catalogue, apply flow, lead tabs and lead cards, against the stand-in portal. */
@RunWith(RobolectricTestRunner.class)
public class PpsPanelTest extends PortalTest {

    private PpsPanelActivity screen;

    /**
     * The same container holds category blocks on the apply tab and lead cards on the lead tabs.
     */
    private LinearLayout content() {
        return screen.findViewById(R.id.ppsContentContainer);
    }

    private String emptyTitle() {
        return ((TextView) screen.findViewById(R.id.tvPpsEmptyTitle)).getText().toString();
    }

    /** The lead code of each card on screen. */
    private List<String> leads() {
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < content().getChildCount(); i++) {
            // Each card's tvCardLeadId text, for example "Lead #PPS-3001".
            codes.add(((TextView) content().getChildAt(i).findViewById(R.id.tvCardLeadId)).getText().toString());
        }
        return codes;
    }

    private void openTab(int tab, int cards) throws Exception {
        screen.findViewById(tab).performClick();
        // Both checks are needed: the old tab's cards, or an empty container, can match the count
        // while the new tab is still loading.
        waitFor(() -> screen.findViewById(R.id.pbPpsCenter).getVisibility() == View.GONE && content().getChildCount() == cards);
    }

    private Dialog openApplySheet() throws Exception {
        waitFor(() -> content().getChildCount() == 2);
        // Clicks the first "Apply" inside the first category block; the sheet it opens becomes the
        // latest dialog.
        OffersTest.find(content().getChildAt(0), "Apply").performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void fill(Dialog sheet, int field, String text) {
        ((EditText) sheet.findViewById(field)).setText(text);
    }

    private static String error(Dialog sheet, int field) {
        // getError() is null where no error is set, so this is only called after a submit the
        // sheet refuses.
        return ((EditText) sheet.findViewById(field)).getError().toString();
    }

    private static String message(Dialog dialog) {
        // The text of the AlertDialog's standard message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void theApplyTabListsCategoriesExpandsThemAndSearchesProducts() throws Exception {
        signIn(AGENT);
        screen = launch(PpsPanelActivity.class, null);
        // Two category blocks are expected once the catalogue loads.
        waitFor(() -> content().getChildCount() == 2);
        View header = OffersTest.find(content().getChildAt(0), "Personal Loans");
        // The products of the first block sit as the second child of its first child; they start
        // GONE, meaning collapsed.
        View products = ((LinearLayout) ((LinearLayout) ((android.view.ViewGroup) content().getChildAt(0)).getChildAt(0))).getChildAt(1);
        assertEquals(View.GONE, products.getVisibility());
        ((View) header.getParent()).performClick();
        assertEquals(View.VISIBLE, products.getVisibility());

        EditText search = screen.findViewById(R.id.etSearchPps);
        search.setText("demat");
        // No wait follows setText, so the search is expected to rebuild the list at once from the
        // loaded catalogue.
        assertEquals(1, content().getChildCount());
        assertTrue(texts(content()).contains("Harbor Demat Account"));
        search.setText("gold bonds");
        assertEquals(0, content().getChildCount());
        // A search with no match shows no blocks and the empty title for services.
        assertEquals("No Matching Services", emptyTitle());
    }

    @Test
    public void aNewCustomerIsVerifiedByOtpAddedAndApplied() throws Exception {
        List<String> log = new ArrayList<>();
        // Collects every message the PortalServer logger publishes, the one-time code among them.
        Handler capture = new Handler() {
            @Override public void publish(LogRecord record) { log.add(record.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        };
        Logger.getLogger("PortalServer").addHandler(capture);
        try {
            signIn(AGENT);
            screen = launch(PpsPanelActivity.class, null);
            Dialog sheet = openApplySheet();
            View next = sheet.findViewById(R.id.btnPpsSubmitApply);
            // Waiting for the commission text shows that the sheet has loaded its product before
            // any field is typed.
            waitFor(() -> ((TextView) sheet.findViewById(R.id.tvApplyDialogCommission)).getText().toString().equals("₹ 1,500 Commission"));

            // Ten digits are not enough: this number is refused while the same digits starting
            // with 9 are accepted.
            fill(sheet, R.id.etPpsCustomerMobile, "5700000001");
            next.performClick();
            assertEquals("Enter valid 10-digit mobile number", error(sheet, R.id.etPpsCustomerMobile));
            fill(sheet, R.id.etPpsCustomerMobile, "9700000001");
            // A PAN ending in a digit is refused, while the lower-case form on 326 passes, so case
            // is not checked.
            fill(sheet, R.id.etPpsCustomerPan, "ZYXWV98760");
            next.performClick();
            assertEquals("Enter valid 10-digit PAN (e.g. ABCDE1234F)", error(sheet, R.id.etPpsCustomerPan));
            fill(sheet, R.id.etPpsCustomerPan, "zyxwv9876u");
            next.performClick();
            // A valid mobile and PAN for an unknown customer open the OTP step.
            waitFor(() -> sheet.findViewById(R.id.layoutPpsOtp).getVisibility() == View.VISIBLE);
            // Keeps what follows the last ": " in the newest log message; "...: 123456" gives
            // "123456".
            String otp = log.get(log.size() - 1).replaceAll(".*: ", "");

            // One more than the real code, wrapped to six digits, so it always differs: 999999
            // becomes 000000.
            fill(sheet, R.id.etPpsOtp, String.format("%06d", (Integer.parseInt(otp) + 1) % 1000000));
            next.performClick();
            waitFor(() -> "Invalid OTP. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
            fill(sheet, R.id.etPpsOtp, otp);
            next.performClick();
            // The correct code opens the full form.
            waitFor(() -> sheet.findViewById(R.id.layoutPpsFullForm).getVisibility() == View.VISIBLE);

            fill(sheet, R.id.etPpsFirstName, "Lata");
            fill(sheet, R.id.etPpsLastName, "Pillai");
            // An address with no dot after the @ is refused.
            fill(sheet, R.id.etPpsEmail, "lata@mail");
            next.performClick();
            assertEquals("Valid email address is required", error(sheet, R.id.etPpsEmail));
            fill(sheet, R.id.etPpsEmail, "lata@mail.example");
            fill(sheet, R.id.etPpsDob, "1990-02-11");
            ((Spinner) sheet.findViewById(R.id.spPpsGender)).setSelection(2);
            fill(sheet, R.id.etPpsSalary, "52000");
            // A four-digit PIN is refused; six digits pass.
            fill(sheet, R.id.etPpsPincode, "4110");
            next.performClick();
            assertEquals("6-digit PIN code is required", error(sheet, R.id.etPpsPincode));
            fill(sheet, R.id.etPpsPincode, "411002");
            fill(sheet, R.id.etPpsAddress, "4 Lake Road, Pune");
            next.performClick();

            // The sheet stays the latest dialog until the apply answer opens the result dialog.
            waitFor(() -> ShadowDialog.getLatestDialog() != sheet);
            Dialog done = ShadowDialog.getLatestDialog();
            // (?s) lets .* cross line breaks, so the whole message is replaced by the token after
            // "Lead Code: "; if that label is missing the text is left whole and the PPS- check
            // fails.
            String code = message(done).replaceAll("(?s).*Lead Code: (\\S+).*", "$1");
            assertTrue(code.startsWith("PPS-"));
            // button2 is the AlertDialog's negative button, after which the new lead is expected
            // to appear among the cards.
            done.findViewById(android.R.id.button2).performClick();
            waitFor(() -> leads().contains("Lead #" + code));
            View card = content().getChildAt(leads().indexOf("Lead #" + code));
            assertEquals("Lata Pillai", ((TextView) card.findViewById(R.id.tvCardCustName)).getText().toString());
            // The connector line is expected to carry the signed-in agent's id LC-1001 with a name
            // and phone.
            assertEquals("• Connector : LC-1001 | Asha Verma (9876543210)",
                    ((TextView) card.findViewById(R.id.tvCardConnector)).getText().toString());
        } finally {
            // Loggers are shared across the JVM, so the handler is removed even when the test
            // fails.
            Logger.getLogger("PortalServer").removeHandler(capture);
        }
    }

    @Test
    public void aKnownCustomerSkipsTheOtpAndIsAppliedAtOnce() throws Exception {
        signIn(AGENT);
        screen = launch(PpsPanelActivity.class, null);
        Dialog sheet = openApplySheet();
        // A customer the portal already knows is applied with no OTP step.
        fill(sheet, R.id.etPpsCustomerMobile, "9822222222");
        fill(sheet, R.id.etPpsCustomerPan, "KLMNO6789P");
        sheet.findViewById(R.id.btnPpsSubmitApply).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != sheet);
        assertTrue(message(ShadowDialog.getLatestDialog()).contains("Lead Code: PPS-"));
        assertEquals(View.GONE, sheet.findViewById(R.id.layoutPpsOtp).getVisibility());
        // Next stays disabled from the validation to the apply's answer, so a second tap can't
        // validate and apply the lead twice.
        assertFalse(sheet.findViewById(R.id.btnPpsSubmitApply).isEnabled());
    }

    @Test
    public void theLeadTabsLoadTheirLeadsAndTheFiltersNarrowThem() throws Exception {
        signIn(AGENT);
        screen = launch(PpsPanelActivity.class, null);
        // Expected counts per tab: one lead in action required, one in process, three in history.
        openTab(R.id.tabPpsActionReq, 1);
        assertEquals(List.of("Lead #PPS-3001"), leads());
        openTab(R.id.tabPpsInProcess, 1);
        assertEquals(List.of("Lead #PPS-3002"), leads());
        openTab(R.id.tabPpsHistory, 3);

        EditText leadId = screen.findViewById(R.id.etFilterLeadId);
        Spinner status = screen.findViewById(R.id.spFilterStatus);
        Spinner category = screen.findViewById(R.id.spFilterCategory);
        // The lead id filter takes the number without the PPS- prefix.
        leadId.setText("3003");
        screen.findViewById(R.id.btnPpsApplyFilter).performClick();
        assertEquals(List.of("Lead #PPS-3003"), leads());
        // Each filter is reset before the next one so that only one narrows the list at a time.
        leadId.setText("");
        status.setSelection(3);
        screen.findViewById(R.id.btnPpsApplyFilter).performClick();
        assertEquals(List.of("Lead #PPS-3003"), leads());
        status.setSelection(0);
        category.setSelection(2);
        screen.findViewById(R.id.btnPpsApplyFilter).performClick();
        assertEquals(List.of("Lead #PPS-3002"), leads());
        // Resetting the category lets the search run over all three history leads.
        category.setSelection(0);

        EditText search = screen.findViewById(R.id.etSearchPps);
        // The search matches a customer name in lower case and needs no Apply.
        search.setText("farah");
        assertEquals(List.of("Lead #PPS-3002"), leads());
        search.setText("zzz");
        assertEquals(List.of(), leads());
        // The lead tabs use their own empty title, unlike the apply tab's.
        assertEquals("No Applications Found", emptyTitle());
    }

    @Test
    public void aLeadCardClaimsOpensSharesAndCopiesItsLink() throws Exception {
        signIn(AGENT);
        screen = launch(PpsPanelActivity.class, null);
        openTab(R.id.tabPpsHistory, 3);
        // In history order, the first card has a bank link and the second has none.
        View withLink = content().getChildAt(0);
        View withoutLink = content().getChildAt(1);

        withLink.findViewById(R.id.btnCardClaim).performClick();
        // Claim opens a dialog whose message starts with the lead's service.
        assertTrue(message(ShadowDialog.getLatestDialog()).startsWith("Service: Metro Bank Personal Loan"));
        withLink.findViewById(R.id.btnCardLink).performClick();
        Intent bank = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, bank.getAction());
        // The bank link opens a view intent to the portal's /apply/ page for that lead.
        assertEquals(portal.url() + "/apply/PPS-3001", bank.getDataString());
        withLink.findViewById(R.id.ivCardWhatsapp).performClick();
        // Sharing opens a view intent built from the customer's number with the text as a query.
        assertTrue(shadowOf(screen).getNextStartedActivity().getDataString().startsWith("https://wa.me/919811111111?text="));
        withLink.findViewById(R.id.ivCardCopyLink).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the same link as the bank button onto the clipboard.
        assertEquals(portal.url() + "/apply/PPS-3001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        withoutLink.findViewById(R.id.btnCardLink).performClick();
        // Without a link, both buttons only show a toast.
        assertEquals("No external bank link available.", ShadowToast.getTextOfLatestToast());
        withoutLink.findViewById(R.id.ivCardCopyLink).performClick();
        assertEquals("No link to copy", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theVideoTabOpensTheTrainingVideo() throws Exception {
        signIn(AGENT);
        screen = launch(PpsPanelActivity.class, null);
        // The video tab starts the web screen at once instead of loading a list.
        screen.findViewById(R.id.tabPpsVideo).performClick();
        Intent video = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebActionActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("PPS Training Video", video.getStringExtra("title"));
    }
}
