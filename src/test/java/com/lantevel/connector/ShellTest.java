/*
 * Checks two screens in Robolectric: WebActionActivity, which takes its URL and title from either
 * of two pairs of extra names, and BannersListActivity, which loads one category's banners from
 * PortalServer with their images or shows the empty view. The web checks need no portal, while the
 * banner checks sign in first and wait for the asynchronous load.
 */
package com.lantevel.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** WebActionActivity and BannersListActivity, the two screens the first commit starts but lacked. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest extends PortalTest {

    @Test
    public void webActionLoadsTheUrlAndTitleFromEitherExtraName() {
        WebActionActivity first = launch(WebActionActivity.class, new Intent()
                .putExtra("url", "https://connector.example/lead").putExtra("title", "Lead Details #501"));
        // The shadow WebView records the last URL passed to loadUrl.
        assertEquals("https://connector.example/lead", shadowOf((WebView) first.findViewById(R.id.webViewAction)).getLastLoadedUrl());
        assertEquals("Lead Details #501", ((TextView) first.findViewById(R.id.tvWebTitle)).getText().toString());

        // The second pair of extra names, target_url and action_title, is expected to work the
        // same way.
        WebActionActivity second = launch(WebActionActivity.class, new Intent()
                .putExtra("target_url", "https://partner-portal.example/video").putExtra("action_title", "PPS Training Video"));
        assertEquals("https://partner-portal.example/video", shadowOf((WebView) second.findViewById(R.id.webViewAction)).getLastLoadedUrl());
        assertEquals("PPS Training Video", ((TextView) second.findViewById(R.id.tvWebTitle)).getText().toString());
    }

    @Test
    public void bannersListShowsTheCategoryBannersWithImages() throws Exception {
        signIn(AGENT);
        // Category 1 is seeded with two banners.
        BannersListActivity screen = launch(BannersListActivity.class, new Intent()
                .putExtra("category_id", 1).putExtra("category_title", "Festive Offers"));
        LinearLayout list = screen.findViewById(R.id.bannersContainer);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Festive Offers", ((TextView) screen.findViewById(R.id.tvCategoryTitle)).getText().toString());
        // containsAll checks both titles without fixing their order.
        assertTrue(texts(list).containsAll(java.util.Arrays.asList("Festive Loan Mela", "Tax Filing Season")));
        assertEquals(View.GONE, screen.findViewById(R.id.layoutBannersEmpty).getVisibility());
        // Each image is the stand-in's 16-pixel PNG once loadImage has brought it.
        for (int i = 0; i < 2; i++) {
            // Each row's first child is a group whose first child is the image.
            ViewGroup item = (ViewGroup) ((ViewGroup) list.getChildAt(i)).getChildAt(0);
            ImageView image = (ImageView) item.getChildAt(0);
            // Waiting per item lets the two downloads finish in any order.
            waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 16);
        }
    }

    @Test
    public void bannersListShowsTheEmptyViewForACategoryWithNone() throws Exception {
        signIn(AGENT);
        // Category 3 is seeded with no banners.
        BannersListActivity screen = launch(BannersListActivity.class, new Intent()
                .putExtra("category_id", 3).putExtra("category_title", "Coming Soon"));
        waitFor(() -> screen.findViewById(R.id.layoutBannersEmpty).getVisibility() == View.VISIBLE);
        // The empty view appears with no rows added.
        assertEquals(0, ((LinearLayout) screen.findViewById(R.id.bannersContainer)).getChildCount());
    }
}
