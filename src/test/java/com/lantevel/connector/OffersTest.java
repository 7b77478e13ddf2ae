/*
 * Robolectric tests of the coupon and promotion screens. Each test signs in through the PortalTest
 * base, launches a screen and waits for its list to fill or its empty view to show. It then checks
 * the cards' texts in the order texts gives them. find locates a view by its exact text, and
 * CibilTest uses it too.
 */
package com.lantevel.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Coupons and promotions screens against the stand-in portal. */
@RunWith(RobolectricTestRunner.class)
public class OffersTest extends PortalTest {

    /** The first view under root that shows exactly this text. */
    static View find(View root, String text) {
        // Depth-first and pre-order: a matching TextView is returned before its children are
        // searched, and children are searched in index order. Returns null when nothing matches.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void couponsShowOneCardEachAndCopyPutsTheCodeOnTheClipboard() throws Exception {
        signIn(AGENT);
        CouponsActivity screen = launch(CouponsActivity.class, null);
        LinearLayout list = screen.findViewById(R.id.couponContainer);
        // AGENT must see two coupons, one card each.
        waitFor(() -> list.getChildCount() == 2);
        List<String> first = texts(list.getChildAt(0));
        assertEquals("₹500", first.get(0));
        assertTrue(first.containsAll(List.of("Welcome Offer", "WELCOME500", "Valid: 2026-01-01 to 2026-12-31", "Limit: Used 1 of 5")));
        // The second coupon's card must offer no Copy control.
        assertFalse(texts(list.getChildAt(1)).contains("Copy"));

        find(list.getChildAt(0), "Copy").performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // Robolectric's clipboard keeps the clip, so the copied code can be read back.
        assertEquals("WELCOME500", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied: WELCOME500", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aUserWithNoCouponsSeesTheEmptyView() throws Exception {
        signIn(NEW_USER);
        CouponsActivity screen = launch(CouponsActivity.class, null);
        waitFor(() -> screen.findViewById(R.id.layoutCouponEmpty).getVisibility() == View.VISIBLE);
        assertEquals(0, ((LinearLayout) screen.findViewById(R.id.couponContainer)).getChildCount());
    }

    @Test
    public void promotionsListCategoriesAndACardOpensItsBanners() throws Exception {
        signIn(AGENT);
        PromotionsActivity screen = launch(PromotionsActivity.class, null);
        LinearLayout list = screen.findViewById(R.id.categoryContainer);
        waitFor(() -> list.getChildCount() == 3);
        // Child 1 is the second category; tapping it must pass id 2 and its title as extras.
        list.getChildAt(1).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(BannersListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("category_id", 0));
        assertEquals("Home Loans", open.getStringExtra("category_title"));

        // Launching the captured intent gives BannersListActivity the same extras a real tap
        // would.
        BannersListActivity banners = launch(BannersListActivity.class, open);
        LinearLayout bannerList = banners.findViewById(R.id.bannersContainer);
        waitFor(() -> bannerList.getChildCount() == 1);
        assertTrue(texts(bannerList).contains("Home Loan at Low Rates"));
    }

    @Test
    public void promotionsShowTheEmptyViewWhenTheLoadFails() throws Exception {
        signIn(AGENT);
        // Stopping the portal before launch makes the category request fail, which must show the
        // empty view with no cards.
        portal.stop();
        PromotionsActivity screen = launch(PromotionsActivity.class, null);
        waitFor(() -> screen.findViewById(R.id.layoutPromEmpty).getVisibility() == View.VISIBLE);
        assertEquals(0, ((LinearLayout) screen.findViewById(R.id.categoryContainer)).getChildCount());
    }
}
