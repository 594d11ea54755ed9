/*
 * Runs the app under Robolectric as a host would, with no assertions. It builds AppHarness, lets
 * three ticks pass, then prints the button label in brackets and the report text to standard
 * output.
 */
package com.teldalio.sensormonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app with Robolectric as its host: launches MainActivity, hands the service intent it
 * starts to SensorMonitorService, runs a few of the service's 1 s ticks and prints the screen.
 * Surefire's default includes skip it; run it with -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        AppHarness app = new AppHarness();
        app.tick(3);

        System.out.println("[" + app.button() + "]");
        System.out.println(app.report());
    }
}
