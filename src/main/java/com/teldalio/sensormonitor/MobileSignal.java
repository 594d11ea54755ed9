/*
 * A subclass of PhoneStateListener that overrides nothing, so every callback keeps its default
 * behaviour.
 */
package com.teldalio.sensormonitor;

import android.telephony.PhoneStateListener;

public class MobileSignal extends PhoneStateListener {
}
