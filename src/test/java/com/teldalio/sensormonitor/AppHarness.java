/*
 * Starts the app the way a launch does, then gives tests a handle on it. The constructor clears
 * the service's static instance, sets up MainActivity, takes the service intent that the activity
 * started, and creates the service from it, because Robolectric records started services but does
 * not run them. Tests then move the main looper's clock with tick, press the command button, and
 * read the button label, the report text and the recorded CSV files.
 */
package com.teldalio.sensormonitor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app as the launcher starts it: MainActivity, then the service it asks to start, in what
 * counts as a new process (the static SensorMonitorService.instance cleared).
 */
class AppHarness {
    static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    final ActivityController<MainActivity> screen;
    final ServiceController<SensorMonitorService> service;

    AppHarness() {
        // This runs before the activity is built, so the activity starts against a cleared
        // instance, as it would in a fresh process.
        ReflectionHelpers.setStaticField(SensorMonitorService.class, "instance", null);
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        // This is the intent MainActivity passed to startService during setup. The service is
        // built from it, so it gets the same extras and component the activity chose.
        Intent started = shadowOf(application()).getNextStartedService();
        // Flags 0 and startId 1 stand for the first start. A test can deliver a later start with a
        // higher id.
        service = Robolectric.buildService(SensorMonitorService.class, started).create().startCommand(0, 1);
    }

    /**
     * Runs the main looper through at least the given number of the service's 1 s ticks; each
     * screen update moves Robolectric's clock on a few ms, so a tick is given 1.1 s.
     */
    void tick(int ticks) {
        // For example, tick(3) idles 3300 ms, which covers three 1 s ticks plus the few ms each
        // screen update adds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100L * ticks));
    }

    void pressButton() {
        screen.get().findViewById(R.id.commandButton).performClick();
    }

    String button() {
        return ((Button) screen.get().findViewById(R.id.commandButton)).getText().toString();
    }

    String report() {
        return ((TextView) screen.get().findViewById(R.id.maintext)).getText().toString();
    }

    static File csvDir() {
        return new File(Environment.getExternalStorageDirectory(), "SensorMonitor");
    }

    static List<String> lines(File csv) throws IOException {
        return Files.readAllLines(csv.toPath());
    }

    /** Records for a few ticks and gives the last CSV row by the header's column names. */
    Map<String, String> recordedRow() throws IOException {
        pressButton();
        tick(3);
        // Only the first file listed is read, so this gives the recording only when the folder
        // holds a single CSV.
        List<String> lines = lines(csvDir().listFiles()[0]);
        String[] names = lines.get(0).split(",");
        // The limit -1 keeps trailing empty fields, so "1,2," gives three values, not two. That
        // way values[i] exists for every header name even when the last readings are empty.
        String[] values = lines.get(lines.size() - 1).split(",", -1);
        Map<String, String> row = new HashMap<>();
        // Quotes are stripped from the values only, so a quoted number parses and a quoted empty
        // field reads as "".
        for (int i = 0; i < names.length; i++) row.put(names[i], values[i].replace("\"", ""));
        return row;
    }
}
