/*
 * Decodes the BatteryManager extras of each received intent into a float percentage, a temperature
 * in degrees, a raw voltage and lowercase text labels. Each onReceive overwrites all fields, and
 * the bat* getters return whatever the latest intent held. Before the first intent arrives, the
 * string getters return null and the float getters return 0.
 */
package com.teldalio.sensormonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

public class BatteryReceiver extends BroadcastReceiver {
    private int batCap;
    private String batTech;
    private String strStatus;
    private String health;
    private String plugtype;
    private float temperature;
    private float percent;
    private float voltage;

    @Override
    public void onReceive(Context context, Intent intent) {
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // The extra is in tenths of a degree Celsius, and the division happens after the cast to
        // float, so 253 becomes 25.3; a missing extra gives 0.0.
        temperature = (float) intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
        // The percentage is 100 * level / scale in float arithmetic, e.g. level 45 with scale 50
        // gives 90.0. If both extras are missing, both defaults are -1 and the result is 100. A
        // scale of 0 yields infinity or NaN rather than an exception.
        percent = (100 * (float) intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)) / (float) intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        int pluggedstate = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

        // Any value other than the three plug constants, including the -1 default, is reported as
        // "unplugged".
        if (pluggedstate == BatteryManager.BATTERY_PLUGGED_USB) plugtype = "usb";
        else if (pluggedstate == BatteryManager.BATTERY_PLUGGED_AC) plugtype = "ac";
        else if (pluggedstate == BatteryManager.BATTERY_PLUGGED_WIRELESS) plugtype = "wireless";
        else plugtype = "unplugged";

        // getStringExtra returns null when the extra is absent, so batTechnology can return null.
        batTech = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
        // The raw int extra is widened to float without scaling; it is -1 when absent.
        voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);

        // A missing extra (-1) or an unrecognised code gives "not available", which differs from
        // the platform's own UNKNOWN status, labelled "unknown".
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                strStatus = "charging";
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                strStatus = "discharging";
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                strStatus = "not charging";
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                strStatus = "full";
                break;
            case BatteryManager.BATTERY_STATUS_UNKNOWN:
                strStatus = "unknown";
                break;
            default:
                strStatus = "not available";
                break;
        }

        int healthstate = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
        // As with status, the -1 default and any unlisted health code fall through to "not
        // available".
        switch (healthstate) {
            case BatteryManager.BATTERY_HEALTH_GOOD:
                health = "good";
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                health = "dead";
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                health = "over heat";
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                health = "over voltage";
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                health = "unspecified failure";
                break;
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                health = "unknown";
                break;
            case BatteryManager.BATTERY_HEALTH_COLD:
                health = "cold";
                break;
            default:
                health = "not available";
                break;
        }
    }

    public float batLevel() {
        return percent;
    }

    public String batStatus() {
        return strStatus;
    }

    public String batHealth() {
        return health;
    }

    public String batPlugType() {
        return plugtype;
    }

    public float batTemperature() {
        return temperature;
    }

    public float batVoltage() {
        return voltage;
    }

    public String batTechnology() {
        return batTech;
    }
}
