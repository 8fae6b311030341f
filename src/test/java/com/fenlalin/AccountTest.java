package com.fenlalin;

import android.app.Activity;

import com.fenlalin.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Test
    public void signInWithAPairedRouterOpensHome() throws Exception {
        AppRunner.pairedAccount("parent1@example.com", "secret123");
        Activity top = new AppRunner().signIn("parent1@example.com", "secret123");
        assertTrue(top.toString(), top instanceof HomeActivity);
    }
}
