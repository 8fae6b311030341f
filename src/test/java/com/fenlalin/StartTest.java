/*
 * Launches the app through AppRunner without signing in and checks its first screen: MainActivity
 * with the LandingPageFragment visible, both sign-in choices shown and the no-internet label
 * hidden.
 */
package com.fenlalin;

import android.app.Activity;
import android.view.View;

import com.fenlalin.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void withNoAccountTheAppStartsOnTheLandingScreen() {
        Activity top = new AppRunner().launch();

        assertTrue(top instanceof MainActivity);
        assertTrue(top.getFragmentManager().findFragmentByTag("LandingPageFragment").isVisible());
        List<String> texts = AppRunner.visibleTexts(top.getWindow().getDecorView());
        // The list of visible texts is the assertion message, so a failure prints what the screen
        // did show.
        assertTrue(texts.toString(), texts.contains(top.getString(R.string.signin_create_account)) && texts.contains(top.getString(R.string.signin_log_in)));
        assertEquals(View.GONE, top.findViewById(R.id.lblNoInternet).getVisibility());
    }
}
