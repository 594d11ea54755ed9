/*
 * Checks the screen, the Save/Stop recording cycle and the service's life through AppHarness.
 * Reports to the screen are counted as the CommandReceiver.ACTION_S2A broadcasts that Robolectric
 * keeps in its list of sent intents. That list is cumulative, so tests compare a count taken
 * before some ticks with one taken after.
 */
package com.teldalio.sensormonitor;

import static com.teldalio.sensormonitor.AppHarness.application;
import static com.teldalio.sensormonitor.AppHarness.csvDir;
import static com.teldalio.sensormonitor.AppHarness.lines;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchShowsTheReportAndSave() {
        AppHarness app = new AppHarness();
        app.tick(3);

        assertTrue(app.report(), app.report().contains("Device information\nBrand: robolectric"));
        assertTrue(app.report(), app.report().contains("CPU usage:"));
        assertEquals("Save", app.button());
    }

    @Test
    public void saveRecordsRowsUnderOneHeader() throws Exception {
        AppHarness app = new AppHarness();
        // Pressing Save before any tick means every tick that follows runs while recording.
        app.pressButton();
        app.tick(4);

        assertEquals("Stop", app.button());
        File[] files = csvDir().listFiles();
        assertEquals(1, files.length);
        // The name must be eight digits, a dash, six digits, then .csv.
        assertTrue(files[0].getName(), files[0].getName().matches("\\d{8}-\\d{6}\\.csv"));
        List<String> lines = lines(files[0]);
        assertTrue(lines.get(0).startsWith("datetime,"));
        // Four ticks must give the header plus at least two data rows.
        assertTrue(lines.size() >= 3);
        int columns = lines.get(0).split(",").length;
        for (String row : lines.subList(1, lines.size())) {
            // Rows are split with -1 so empty trailing readings still count as columns. The header
            // is split without it, since no column name is empty.
            assertEquals(row, columns, row.split(",", -1).length);
        }
    }

    @Test
    public void unopenableFileLeavesTheServiceRunning() throws Exception {
        AppHarness app = new AppHarness();
        // With a plain file where the folder should be, no CSV can be created inside it.
        csvDir().delete();
        csvDir().createNewFile();
        app.pressButton();
        app.tick(2);
        int reports = reports();
        app.tick(2);
        // The report count still grows after a failed open, so recording's failure did not stop
        // the ticks.
        assertTrue(reports() > reports);
    }

    @Test
    public void stopEndsTheRowsAndOffersSave() throws Exception {
        AppHarness app = new AppHarness();
        app.pressButton();
        app.tick(3);
        app.pressButton();
        // Two ticks after Stop let any pending row reach the file before its size is taken. The
        // three ticks after that must add nothing.
        app.tick(2);
        File csv = csvDir().listFiles()[0];
        long size = csv.length();
        app.tick(3);

        assertEquals("Save", app.button());
        assertEquals(size, csv.length());
    }

    @Test
    public void newProcessResumesTheStoredRecording() throws Exception {
        File csv = new File(csvDir(), "20260101-000000.csv");
        csvDir().mkdirs();
        Files.write(csv.toPath(), "datetime,brand\n".getBytes());
        // This stores a running recording's state, savestate 1 and the file name, before the
        // harness starts what counts as a new process.
        PreferenceManager.getDefaultSharedPreferences(application()).edit()
                .putInt("savestate", 1).putString("filename", csv.getName()).commit();

        AppHarness app = new AppHarness();
        app.tick(4);

        List<String> lines = lines(csv);
        assertTrue(lines.size() >= 3);
        // Resuming appends to the stored file without writing a second header.
        assertEquals(1, lines.stream().filter(l -> l.startsWith("datetime,")).count());
        // No new file is started next to the stored one.
        assertEquals(1, csvDir().listFiles().length);
        assertEquals("Stop", app.button());
    }

    @Test
    public void hiddenScreenStopsTheReports() {
        AppHarness app = new AppHarness();
        app.tick(2);
        // Hides the activity in lifecycle order, pause before stop.
        app.screen.pause().stop();
        assertNoMoreReports(app);
    }

    @Test
    public void screenOffStopsTheReports() {
        AppHarness app = new AppHarness();
        app.tick(2);
        application().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // One tick delivers the broadcast before counting begins.
        app.tick(1);
        assertNoMoreReports(app);
    }

    @Test
    public void destroyedScreenStopsPolling() {
        AppHarness app = new AppHarness();
        app.tick(2);
        app.screen.pause().stop().destroy();
        ((TextView) app.screen.get().findViewById(R.id.maintext)).setText("");
        app.tick(2);
        assertEquals("", app.report());
    }

    @Test
    public void restartedServiceRegistersOnceAndDestroyedOneStops() {
        AppHarness app = new AppHarness();
        int registered = shadowOf(application()).getRegisteredReceivers().size();
        // A second start with startId 2 must leave the receiver count unchanged.
        app.service.startCommand(0, 2);
        assertEquals(registered, shadowOf(application()).getRegisteredReceivers().size());
        app.tick(2);
        app.service.destroy();
        assertNoMoreReports(app);
        // Destroying the service must unregister exactly three receivers.
        assertEquals(registered - 3, shadowOf(application()).getRegisteredReceivers().size());
    }

    @Test
    public void bootStartsTheService() {
        application().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the boot broadcast to its receiver.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(SensorMonitorService.class.getName(),
                shadowOf(application()).getNextStartedService().getComponent().getClassName());
    }

    /** Three more ticks bring the screen no report. */
    private static void assertNoMoreReports(AppHarness app) {
        // Three ticks give about 3.3 s, enough for more than one report if polling were still
        // running.
        int reports = reports();
        app.tick(3);
        assertEquals(reports, reports());
    }

    private static int reports() {
        return (int) shadowOf(application()).getBroadcastIntents().stream()
                .filter(i -> CommandReceiver.ACTION_S2A.equals(i.getAction())).count();
    }
}
