/*
 * Checks the launch screen on a simulated clock. Once the Robolectric looper is idled past its
 * timer, it must start the home screen and finish. If its lifecycle ends first, it must start
 * nothing.
 */
package com.dalladex.passportphotomaker.activities;

import android.content.Intent;

import com.dalladex.passportphotomaker.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void opensTheHomeScreenAfterItsTimer() throws Exception {
        SplashActivity splash = Screens.open(SplashActivity.class, null);
        assertNull(Screens.started(splash));

        // 4500 ms is used as a bound past the splash delay; the assertion just before shows that
        // nothing starts at open time.
        Screens.idle(4500);
        Intent home = Screens.started(splash);
        assertEquals(MainUiScreen.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(Screens.follow(home) instanceof MainUiScreen);
    }

    @Test
    public void leavingBeforeItsTimerOpensNothing() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Destroying the screen before the clock moves checks that the pending start is dropped
        // once the activity is gone.
        splash.pause().stop().destroy();
        Screens.idle(4500);
        assertNull(Screens.started(splash.get()));
    }
}
