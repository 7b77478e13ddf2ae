/*
 * Drives the taxation orders screen in Robolectric against the PortalServer that PortalTest
 * starts, covering its two tabs, the empty titles, each filter and the card click. Each test signs
 * in first so a token is stored, launches OrdersActivity, then waits for the asynchronous load to
 * fill the list container before reading it. shown() takes each card's first visible text as its
 * order code. filtered() clears the filters, sets one text field or spinner, applies, and returns
 * that list, so each filter is checked on its own.
 */
package com.lantevel.connector;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The taxation orders screen against the stand-in portal. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest extends PortalTest {

    /**
     * Replaced by every launch, so shown() and emptyTitle() always read the screen launched last.
     */
    private OrdersActivity screen;

    /** The order code of each card on screen. */
    private List<String> shown() {
        LinearLayout list = screen.findViewById(R.id.ordersListContainer);
        List<String> codes = new ArrayList<>();
        // texts() walks visible TextViews in layout order, so entry 0 is taken as the card's code;
        // every list comparison relies on the code being a card's first visible text.
        for (int i = 0; i < list.getChildCount(); i++) codes.add(texts(list.getChildAt(i)).get(0));
        return codes;
    }

    private String emptyTitle() {
        return ((TextView) screen.findViewById(R.id.tvEmptyTitle)).getText().toString();
    }

    /**
     * A field or spinner of 0 means leave it alone, since 0 is never a resource id; for example,
     * filtered(R.id.etFilterLeadId, "60", 0, 0) sets only the lead id box. Clearing first stops an
     * earlier filter from narrowing this one.
     */
    private List<String> filtered(int field, String text, int spinner, int position) {
        screen.findViewById(R.id.btnFilterClear).performClick();
        // text is read only when field is set, so spinner-only calls pass null.
        if (field != 0) ((EditText) screen.findViewById(field)).setText(text);
        if (spinner != 0) ((Spinner) screen.findViewById(spinner)).setSelection(position);
        // No waitFor follows Apply, so the list is read straight after the click.
        screen.findViewById(R.id.btnFilterApply).performClick();
        return shown();
    }

    @Test
    public void bothTabsListTheirOrdersAndTheTabExtraPicksTheFirst() throws Exception {
        signIn(AGENT);
        // With tab extra 1 the screen is expected to open on a tab listing only HM-TX-502; the
        // history tab then lists all three orders.
        screen = launch(OrdersActivity.class, new Intent().putExtra("tab", 1));
        // The orders arrive through main looper callbacks, so the test polls instead of reading at
        // once.
        waitFor(() -> shown().equals(List.of("HM-TX-502")));
        screen.findViewById(R.id.tabBtnHistory).performClick();
        assertEquals(List.of("HM-TX-501", "HM-TX-502", "HM-TX-603"), shown());

        // The new sign-in overwrites the stored token, so the next launch loads an account with no
        // orders.
        signIn(NEW_USER);
        screen = launch(OrdersActivity.class, null);
        // Waiting on the empty layout, not on a card count, because zero cards is also the state
        // before loading ends.
        waitFor(() -> screen.findViewById(R.id.layoutOrdersEmpty).getVisibility() == View.VISIBLE);
        assertEquals("No Orders Found", emptyTitle());
        screen.findViewById(R.id.tabBtnActionReq).performClick();
        assertEquals("No Actions Pending", emptyTitle());
    }

    @Test
    public void eachFilterNarrowsTheListAndClearRestoresIt() throws Exception {
        signIn(AGENT);
        screen = launch(OrdersActivity.class, null);
        waitFor(() -> shown().size() == 3);
        // The filter fields have to be shown before they are typed into.
        screen.findViewById(R.id.layoutFilterToggle).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutFilterFields).getVisibility());

        assertEquals(List.of("HM-TX-603"), filtered(R.id.etFilterLeadId, "60", 0, 0));
        assertEquals(List.of("HM-TX-502"), filtered(R.id.etFilterOrderId, "7002", 0, 0));
        assertEquals(List.of("HM-TX-501"), filtered(R.id.etFilterApplicant, "RAHUL@", 0, 0));
        assertEquals(List.of("HM-TX-501"), filtered(R.id.etFilterExtended, "kiran", 0, 0));
        // "In Process" is lead status 2; "Hold" is order status 4; "Income Tax" matches a category.
        assertEquals(List.of("HM-TX-501"), filtered(0, null, R.id.spinnerFilterLeadStatus, 4));
        assertEquals(List.of("HM-TX-502"), filtered(0, null, R.id.spinnerFilterOrderStatus, 3));
        assertEquals(List.of("HM-TX-502"), filtered(0, null, R.id.spinnerFilterCategory, 2));
        assertEquals(List.of("HM-TX-603"), filtered(0, null, R.id.spinnerFilterCategory, 3));
        // A lead id that no order has gives an empty list and the orders empty title.
        assertEquals(List.of(), filtered(R.id.etFilterLeadId, "999", 0, 0));
        assertEquals("No Orders Found", emptyTitle());

        // Clear alone, without Apply, is expected to bring back all three cards.
        screen.findViewById(R.id.btnFilterClear).performClick();
        assertEquals(3, shown().size());
    }

    @Test
    public void aCardOpensTheLeadPageAndAReviewLoadsItsImage() throws Exception {
        String token = signIn(AGENT);
        screen = launch(OrdersActivity.class, null);
        waitFor(() -> shown().size() == 3);
        ViewGroup card = (ViewGroup) ((LinearLayout) screen.findViewById(R.id.ordersListContainer)).getChildAt(0);
        // Reaches the review image by position: the card's first child, that child's first child,
        // then its second child; a layout change to the card breaks this path.
        ImageView review = (ImageView) ((ViewGroup) ((ViewGroup) card.getChildAt(0)).getChildAt(0)).getChildAt(1);
        // A BitmapDrawable shows that the image was fetched and set.
        waitFor(() -> review.getDrawable() instanceof BitmapDrawable);

        card.performClick();
        // The shadow records the started intent instead of opening the screen, so its extras can
        // be checked.
        Intent lead = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebActionActivity.class.getName(), lead.getComponent().getClassName());
        // The lead page URL carries 501, the id of the first card's order.
        assertEquals("https://connector.example/index.php?path=hm&method=view&id=501", lead.getStringExtra("url"));
        assertEquals("Lead Details #501", lead.getStringExtra("title"));
        // Launching the page with that intent checks that it loads with the token signIn stored as
        // a Bearer header.
        WebView page = launch(WebActionActivity.class, lead).findViewById(R.id.webViewAction);
        assertEquals("Bearer " + token, shadowOf(page).getLastAdditionalHttpHeaders().get("Authorization"));
    }
}
