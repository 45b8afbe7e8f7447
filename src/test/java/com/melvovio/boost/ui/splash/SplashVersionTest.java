package com.melvovio.boost.ui.splash;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The version gate of the start (J1): the app goes on unless 2.1.97 is below the server's minimum. */
public class SplashVersionTest {

    private final SplashViewModel model = new SplashViewModel();

    private boolean goesOn(String minVersion) {
        return model.compareVersionNames(model.parseVersionName("2.1.97"), model.parseVersionName(minVersion));
    }

    @Test
    public void versionsAreComparedPartByPart() {
        assertTrue(goesOn("2.1.97"));
        assertTrue(goesOn("2.1.9"));
        assertTrue(goesOn("2.1"));
        assertFalse(goesOn("2.1.98"));
        assertFalse(goesOn("2.2.0"));
        assertFalse(goesOn("10.0"));
        // A part that is not a number counts as 9999, above any release.
        assertFalse(goesOn("2.1.beta"));
    }
}
