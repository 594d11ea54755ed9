/*
 * Copies the command and status extras of every received intent into fields that callers poll
 * through getters, and starts SensorMonitorService when the intent is the boot-completed
 * broadcast. MainActivity registers one instance for ACTION_S2A and reads getSaveStatus and
 * getDispText from it once a second. Each onReceive overwrites all five fields, so an extra
 * missing from an intent resets its field to the default, or to null for the strings.
 */
package com.teldalio.sensormonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CommandReceiver extends BroadcastReceiver {

    /**
     * MainActivity filters incoming replies on ACTION_S2A and sends its own commands with
     * ACTION_A2S.
     */
    public static final String ACTION_S2A = "com.teldalio.sensormonitor.SensorMonitorService.S2A";
    public static final String ACTION_A2S = "com.teldalio.sensormonitor.SensorMonitorService.A2S";

    private static final String TAG = ">>>CommandReceiver";
    private boolean debug = false;

    private String dispText = "";
    private int saveCommand = SensorMonitorService.STATE_NOTSAVING;
    private int saveStatus = SensorMonitorService.STATE_NOTSAVING;
    private int viewStatus = SensorMonitorService.STATE_VIEWING;
    private String filename = "";

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The boot intent does not return here; it also runs the extras copy below, which resets
        // every field to its default.
        if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
            Intent serviceLauncher = new Intent(context, SensorMonitorService.class);
            context.startService(serviceLauncher);

            if (debug) Log.i(TAG, "Started on boot");
        }

        // This is null when the extra is absent; MainActivity.showStates replaces null with an
        // empty string.
        dispText = intent.getStringExtra(SensorMonitorService.S2A_SENDTEXT);
        saveCommand = intent.getIntExtra(SensorMonitorService.A2S_SENDCOMMAND, SensorMonitorService.STATE_NOTSAVING);
        saveStatus = intent.getIntExtra(SensorMonitorService.S2A_SENDSTAT, SensorMonitorService.STATE_NOTSAVING);
        // The default here is STATE_NOTVIEWING, while the field starts as STATE_VIEWING, so the
        // first intent without this extra switches the view status to not viewing.
        viewStatus = intent.getIntExtra(SensorMonitorService.A2S_SENDVIEWSTATUS, SensorMonitorService.STATE_NOTVIEWING);
        filename = intent.getStringExtra(SensorMonitorService.S2A_SENDFILE);
        if (debug) {
            Log.i(TAG, "sendCommand" + saveCommand);
            Log.i(TAG, "answerSaveStatus" + saveStatus);
        }
    }

    public String getDispText() {
        return dispText;
    }

    public int getSaveCommand() {
        return saveCommand;
    }

    public int getSaveStatus() {
        return saveStatus;
    }

    public int getViewStatus() {
        return viewStatus;
    }

    public void setViewStatus(int status) {
        viewStatus = status;
    }

    public String getFilename() {
        return filename;
    }

    public void setSaveCommand(int command) {
        saveCommand = command;
    }
}
