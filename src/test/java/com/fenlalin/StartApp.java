package com.fenlalin;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in Robolectric from its launcher activity against the stand-in API
 * server, follows the activities it starts, and writes a PNG of each screen it reaches to
 * target/screens/ with that screen's visible texts on standard output.
 * Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppRunner app = new AppRunner();
        app.launch();
        int n = 0;
        for (Activity screen : app.started) {
            String name = (++n) + "-" + screen.getClass().getSimpleName();
            System.out.println("Screen " + AppRunner.screenshot(screen, name) + ": " + AppRunner.visibleTexts(screen.getWindow().getDecorView()));
        }
    }
}
