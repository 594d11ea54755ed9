/*
 * Turns each broadcast it receives into the string "on" or "off" that isScreenOn hands back, a
 * String rather than a boolean.
 */
package com.teldalio.sensormonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the screen state from the last SCREEN_ON or SCREEN_OFF broadcast. Before any, it reads
 * "on", since the app is opened with the screen on.
 */
public class ScreenReceiver extends BroadcastReceiver {
    private String screen = "on";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any action other than SCREEN_OFF, not only SCREEN_ON, sets "on".
        screen = Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) ? "off" : "on";
    }

    public String isScreenOn() {
        return screen;
    }
}
