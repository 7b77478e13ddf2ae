/*
 * Logs in through LoginActivity under Robolectric, then builds the screen that the login asked for
 * and prints its visible text. On a device, Android itself starts the activity that a login
 * requests and draws it on screen. Robolectric only records that request, so this code polls for
 * the recorded intent, builds the activity by hand and prints its text instead of showing it.
 */
package com.lantevel.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lantevel.connector.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Stand-in for the Android host (README's start command): starts the stand-in portal, runs the
 * launcher under Robolectric, types the stand-in's account, presses Login, starts the screen that
 * the login opens, as a device would, and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        PortalServer portal = PortalServer.start(0);
        System.setProperty("lantevel.base_url", portal.url());
        try {
            Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) login.findViewById(com.lantevel.connector.R.id.etEmail)).setText("agent@lantevel.example");
            ((EditText) login.findViewById(com.lantevel.connector.R.id.etPassword)).setText("Connect@123");
            login.findViewById(com.lantevel.connector.R.id.btnLogin).performClick();

            Intent next = null;
            for (long end = System.currentTimeMillis() + 15000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(login).getNextStartedActivity();
            }
            if (next == null) throw new IllegalStateException("The login opened no screen");
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity home = Robolectric.buildActivity(screen, next).setup().get();
            System.out.println("Logged in as agent@lantevel.example; " + screen.getSimpleName() + " shows:");
            print(home.getWindow().getDecorView());
        } finally {
            portal.stop();
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
