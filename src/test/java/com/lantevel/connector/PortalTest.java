/*
 * Base class for the Robolectric screen tests: before each test it starts a PortalServer on a free
 * port and points the lantevel.base_url system property at it, and after the test it clears the
 * property and stops the server. signIn logs in over plain HTTP and stores the token in the app's
 * preferences; tests call it before launch so the token is already in place when the screen
 * starts. waitFor pumps the main looper until a condition holds, and texts gathers the visible
 * text of a view tree for assertions.
 */
package com.lantevel.connector;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.lantevel.stubs.PortalServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Runs each test against a fresh stand-in portal on a free port, as lantevel.base_url points. */
public abstract class PortalTest {

    /**
     * Accounts seeded on the portal: AGENT has orders and leads, while NEW_USER has none in the
     * orders tests; both use PASSWORD.
     */
    static final String AGENT = "agent@lantevel.example";
    static final String NEW_USER = "new@lantevel.example";
    static final String PASSWORD = "Connect@123";

    /**
     * Protected so subclasses can build expected URLs from portal.url().
     */
    protected PortalServer portal;

    @Before
    public void startPortal() throws Exception {
        // Port 0 lets the server pick a free port, so the property must be set from url() after
        // the start.
        portal = PortalServer.start(0);
        System.setProperty("lantevel.base_url", portal.url());
    }

    @After
    public void stopPortal() {
        // Cleared so a later test that starts without a portal doesn't inherit this one's address.
        System.clearProperty("lantevel.base_url");
        portal.stop();
    }

    /** Logs in at the portal as the login screen does and stores the token where screens read it. */
    protected String signIn(String email) throws Exception {
        // Posts straight to the portal's own URL, so no rebasing is involved in signing in.
        HttpURLConnection c = (HttpURLConnection) new URL(portal.url() + "/index.php?path=dsa&method=login&api=1").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // Closing the stream in try-with-resources finishes the request body before the answer is
        // read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("email", email).put("password", PASSWORD).toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an error status, so a refused login fails the test here; the
        // token sits at data.api_token.
        String token = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONObject("data").getString("api_token");
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the token is stored before the next launch; apply would
        // write later.
        app.getSharedPreferences("LantevelPrefs", Context.MODE_PRIVATE).edit().putString("api_token", token).commit();
        return token;
    }

    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // A null intent builds the activity with no intent extras.
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(screen) : Robolectric.buildActivity(screen, intent);
        // setup() runs the activity through create, start, resume and visible.
        return controller.setup().get();
    }

    /** Lets the main looper run the posted callbacks until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Robolectric runs callbacks posted to the main looper only when the test idles it, so
            // each pass idles before testing the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // Checked after the condition, so a condition that becomes true on the last pass still
            // passes.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            // The short sleep gives the network threads time to answer before the next pass.
            Thread.sleep(20);
        }
    }

    /** Every text the view shows, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) return out;
        // Empty texts are skipped; an EditText is a TextView, so typed text counts too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Depth-first: a group's own text comes before its children's, which keeps layout
            // order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
