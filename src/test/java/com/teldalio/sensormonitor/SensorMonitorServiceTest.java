/*
 * Feeds Robolectric's sensor, battery, location and CPU state into the running service and reads
 * it back from the recorded CSV row and the report text. Sensors and permissions are set up before
 * AppHarness is built, because the service is created and starts its work inside the harness
 * constructor. Events sent after that go to the listeners the service has already registered.
 */
package com.teldalio.sensormonitor;

import static com.teldalio.sensormonitor.AppHarness.application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The readings that the service reports and records, from Robolectric's device. */
@RunWith(RobolectricTestRunner.class)
public class SensorMonitorServiceTest {

    @Test
    public void uprightDeviceReadsInEarthCoordinates() throws Exception {
        SensorManager sensors = (SensorManager) application().getSystemService(Context.SENSOR_SERVICE);
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor grav = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        Sensor mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // Only these three sensors exist, so gyroscope, light and rotation have none.
        for (Sensor s : new Sensor[] {acc, grav, mag}) shadowOf(sensors).addSensor(s);
        AppHarness app = new AppHarness();
        // Upright, screen to the south: device y is up, z points south.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] {0, 9.81f, 0}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(grav, new float[] {0, 9.81f, 0}).build());
        // In earth axes (x east, y north, z up), device y up maps gravity 9.81 to waccz. The
        // field's -40 along device y points down, giving wmagz -40. Its -20 along device z, which
        // points south, is 20 toward north, giving wmagy 20.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(mag, new float[] {0, -40, -20}).build());
        Map<String, String> row = app.recordedRow();

        assertEquals(0, Double.parseDouble(row.get("waccx")), 0.01);
        assertEquals(0, Double.parseDouble(row.get("waccy")), 0.01);
        assertEquals(9.81, Double.parseDouble(row.get("waccz")), 0.01);
        assertEquals(0, Double.parseDouble(row.get("wmagx")), 0.01);
        assertEquals(20, Double.parseDouble(row.get("wmagy")), 0.01);
        assertEquals(-40, Double.parseDouble(row.get("wmagz")), 0.01);
        // Each missing sensor gives an empty CSV field, so the four concatenated fields are "".
        assertEquals("", row.get("gyrox") + row.get("wgyroz") + row.get("light") + row.get("rotx"));
        assertTrue(app.report(), app.report().matches("(?s).*Gyroscope \\(rad/s\\)\\s+Device coordinate: no sensor.*"));
        assertTrue(app.report(), app.report().contains("Light intensity (lux): no sensor"));
    }

    @Test
    public void batteryBroadcastIsNamedAndScaled() {
        AppHarness app = new AppHarness();
        application().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 253)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD));
        app.tick(2);
        // Level 45 of scale 50 is 90.0 %, and temperature 253 is in tenths, so it reads 25.3.
        assertTrue(app.report(), app.report().contains("Temperature (\u2103): 25.3\nLevel (%): 90.0"));
        assertTrue(app.report(), app.report().contains("Plug type: usb\nStatus: charging\nHealth: good"));

        // A broadcast with no extras makes plug fall to unplugged and both status and health read
        // not available.
        application().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        app.tick(2);
        assertTrue(app.report(), app.report().contains("Plug type: unplugged\nStatus: not available\nHealth: not available"));
    }

    @Test
    public void networkFixEndsTheRow() throws Exception {
        // Coarse permission is granted before the service exists, so it can ask for network fixes
        // when created.
        shadowOf(application()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        AppHarness app = new AppHarness();
        LocationManager locations = (LocationManager) application().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.405);
        fix.setAltitude(34);
        shadowOf(locations).simulateLocation(fix);
        Map<String, String> row = app.recordedRow();
        assertEquals(52.52, Double.parseDouble(row.get("lat")), 1e-6);
        assertEquals(13.405, Double.parseDouble(row.get("lon")), 1e-6);
        assertEquals(34, Double.parseDouble(row.get("alt")), 1e-6);
        // The report shows coordinates to seven decimals.
        assertTrue(app.report(), app.report().contains("Latitude: 52.5200000\nLongitude: 13.4050000"));
    }

    @Test
    public void noPermissionLeavesLocationNotAvailable() throws Exception {
        // No location permission is granted here, so the service has no fix to record.
        AppHarness app = new AppHarness();
        Map<String, String> row = app.recordedRow();

        assertEquals("", row.get("lat") + row.get("lon") + row.get("alt"));
        assertTrue(app.report(), app.report().contains("Latitude: not available\nLongitude: not available"));
    }

    @Test
    public void busyCoresReadAsCpuUsage() throws Exception {
        AppHarness app = new AppHarness();
        AtomicBoolean spin = new AtomicBoolean(true);
        // One spinning thread per core keeps every processor busy through the ticks.
        for (int i = 0; i < Runtime.getRuntime().availableProcessors(); i++) {
            new Thread(() -> { while (spin.get()) { } }).start();
        }
        try {
            app.tick(2);
        } finally {
            // The finally block ends the spinning threads even if a tick throws, so none keep
            // spinning after the test.
            spin.set(false);
        }
        Matcher usage = Pattern.compile("CPU usage: ([0-9.]+)").matcher(app.report());
        assertTrue(app.report(), usage.find());
        assertTrue(usage.group(1), Float.parseFloat(usage.group(1)) > 0.5f);
    }
}
