/*
 * Tests the app's start with Robolectric and PortalServer. The login screen checks its fields
 * locally, posts only well-formed input, then either stores the token and starts the dashboard or
 * shows the portal's message and stays. On the dashboard each control is expected to start one
 * screen, and logout is expected to remove the token and go back to login.
 */
package com.lantevel.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The app's start: the login screen and the home screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends PortalTest {

    /**
     * The same preferences file and key that signIn writes.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("LantevelPrefs", Context.MODE_PRIVATE);
    }

    /**
     * Fills both fields and presses login on every call, so each call is a fresh attempt.
     */
    private static void type(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.etEmail)).setText(email);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void loginStoresTheTokenAndOpensTheHomeScreen() throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, AGENT, PASSWORD);
        // The login screen finishing marks that the answer came back and the dashboard was
        // started.
        waitFor(login::isFinishing);
        assertFalse(prefs().getString("api_token", "").isEmpty());
        assertEquals(DashboardActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginRefusesBadFieldsAndShowsThePortalsMessage() throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        EditText email = login.findViewById(R.id.etEmail);
        EditText password = login.findViewById(R.id.etPassword);
        // An empty email is refused first, whatever the password.
        type(login, "", "x");
        assertEquals(login.getString(R.string.error_empty_email), email.getError().toString());
        // Text with no @ gets the invalid email message, not the empty one.
        type(login, "agent-at-lantevel", "x");
        assertEquals(login.getString(R.string.error_invalid_email), email.getError().toString());
        type(login, AGENT, "");
        assertEquals(login.getString(R.string.error_empty_password), password.getError().toString());

        // Well-formed fields reach the portal, so the toast shows the portal's own message.
        type(login, AGENT, "wrong-password");
        // The field checks above set errors without toasts, so the first toast is the portal's
        // answer.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // The "" default makes the check pass whether the key is missing or empty.
        assertTrue(prefs().getString("api_token", "").isEmpty());
    }

    @Test
    public void eachHomeControlOpensItsScreenAndLogoutClearsTheToken() throws Exception {
        signIn(AGENT);
        DashboardActivity home = launch(DashboardActivity.class, null);
        // controls[i] is expected to start screens[i]; both arrays hold eight entries and must
        // stay in step.
        int[] controls = {R.id.cardProfileDetails, R.id.cardProfileAgreement, R.id.cardProfileSubscriptionInvoice,
                R.id.cardProfileCoupons, R.id.cardProfilePromotions, R.id.btnQuickCibil, R.id.btnQuickTax, R.id.btnQuickPps};
        Class<?>[] screens = {ProfileDetailsActivity.class, AgreementActivity.class, InvoiceDetailsActivity.class,
                CouponsActivity.class, PromotionsActivity.class, CibilActivity.class, OrdersActivity.class, PpsPanelActivity.class};
        for (int i = 0; i < controls.length; i++) {
            home.findViewById(controls[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each check sees only that
            // click's screen.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        home.findViewById(R.id.btnProfileLogout).performClick();
        Intent back = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        // A null default fails if the key is kept even as "", so logout must remove it.
        assertNull(prefs().getString("api_token", null));
        assertTrue(home.isFinishing());
    }
}
