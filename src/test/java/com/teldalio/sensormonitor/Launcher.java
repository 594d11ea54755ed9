package com.teldalio.sensormonitor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app with Robolectric as its host: launches MainActivity, hands the service intent it
 * starts to SensorMonitorService, runs a few of the service's 1 s ticks and prints the screen.
 * Surefire's default includes skip it; run it with -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robolectric.buildService(SensorMonitorService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        System.out.println("[" + ((Button) screen.findViewById(R.id.commandButton)).getText() + "]");
        System.out.println(((TextView) screen.findViewById(R.id.maintext)).getText());
    }
}
