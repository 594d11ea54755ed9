/*
 * At construction, registers this listener for the default sensor of each type id from 0 to 31 and
 * records which ones exist. It then keeps the latest reading for each type in fields that
 * onSensorChanged overwrites. The getters return a reading, or a sentinel or null when the device
 * has no sensor of that type. The W getters rotate a device-frame vector into earth coordinates,
 * using a rotation matrix built from the gravity and magnetic-field readings. The array getters
 * return the internal arrays themselves, which later events overwrite in place, and the listener
 * stays registered until unregisterSensors is called.
 */
package com.teldalio.sensormonitor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;
import android.util.Log;

public class SensorMonitor implements SensorEventListener {
    private static final String TAG = ">>SensorMonitor";

    /**
     * Sensor type constants are used directly as indexes into allsensors, so only types 0 to 31
     * are ever looked up or registered.
     */
    public static final int SENSOR_TYPES = 32;
    /**
     * -274 is below absolute zero (-273.15 °C), so no real reading can equal this marker.
     */
    public static final float NO_TEMPERATURE = -274;
    public static final float NO_LIGHT = -1;
    public static final float NO_HUMIDITY = -1;
    public static final float NO_PRESSURE = -1;
    public static final float NO_PROXIMITY = -1;
    public static final int NO_STEP_DETECTOR = -1;
    public static final int NO_STEP = -1;

    private boolean debug = false;

    /**
     * Indexed by Sensor.TYPE_* value. A null entry means there is no default sensor of that type,
     * and every getter decides availability from this array.
     */
    private Sensor[] allsensors = null;

    private Context mycontext = null;
    private SensorManager sensorManager;

    private float ambtempVal;
    private float lightVal;
    private float humidityVal;
    private float pressureVal;
    private float proximityVal;
    private int stepDetectVal;
    private int stepVal;

    private float[] mag = null;
    private float[] acc = null;
    private float[] grav = null;
    private float[] lacc = null;
    private float[] gyro = null;
    private float[] rot = null;

    private float[] wmag = null;
    private float[] wacc = null;
    private float[] wgrav = null;
    private float[] wlacc = null;
    private float[] wgyro = null;
    private float[] wrot = null;

    /**
     * The 4x4 (16-float) forms are used because getRotationMatrix accepts them and
     * android.opengl.Matrix needs them. rel holds the vector as a homogeneous 4-vector.
     */
    private float[] R = null;
    private float[] I = null;
    private float[] rel = null;
    private float[] inv = null;
    private float[] earth = null;

    public SensorMonitor(Context c) {
        mycontext = c;
        sensorManager = (SensorManager) mycontext.getSystemService(Context.SENSOR_SERVICE);

        if (allsensors == null) {
            allsensors = new Sensor[SENSOR_TYPES];
            for (int i = 0; i < SENSOR_TYPES; i++) {
                // haveSensor registers this listener as a side effect, so building the array also
                // starts event delivery.
                allsensors[i] = haveSensor(i);
            }
        }

        if (R == null) R = new float[16];
        if (I == null) I = new float[16];
        if (rel == null) rel = new float[4];
        if (inv == null) inv = new float[16];
        if (earth == null) earth = new float[16];

        if (mag == null) mag = new float[3];
        if (acc == null) acc = new float[3];
        if (grav == null) grav = new float[3];
        if (lacc == null) lacc = new float[3];
        if (gyro == null) gyro = new float[3];
        if (rot == null) rot = new float[4];

        if (wmag == null) wmag = new float[3];
        if (wacc == null) wacc = new float[3];
        if (wgrav == null) wgrav = new float[3];
        if (wlacc == null) wlacc = new float[3];
        if (wgyro == null) wgyro = new float[3];
        if (wrot == null) wrot = new float[4];
    }

    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public final void onSensorChanged(SensorEvent event) {
        final Sensor mySensor = event.sensor;
        int sType = mySensor.getType();
        // values[0] is read for every event before the switch; the scalar sensors use only this
        // value.
        float sensorValue = event.values[0];

        switch (sType) {
            case Sensor.TYPE_AMBIENT_TEMPERATURE:
                ambtempVal = sensorValue;
                break;
            case Sensor.TYPE_LIGHT:
                lightVal = sensorValue;
                break;
            case Sensor.TYPE_RELATIVE_HUMIDITY:
                humidityVal = sensorValue;
                break;
            case Sensor.TYPE_PRESSURE:
                pressureVal = sensorValue;
                break;
            case Sensor.TYPE_PROXIMITY:
                proximityVal = sensorValue;
                break;
            case Sensor.TYPE_STEP_DETECTOR:
                // The step detector reports 1.0 for each step, so after the first step this field
                // stays at 1.
                stepDetectVal = (int) sensorValue;
                break;
            case Sensor.TYPE_STEP_COUNTER:
                // The step counter reports a running total since the device last rebooted; the
                // cast truncates it to int.
                stepVal = (int) sensorValue;
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                mag[0] = event.values[0];
                mag[1] = event.values[1];
                mag[2] = event.values[2];
                break;
            case Sensor.TYPE_ACCELEROMETER:
                acc[0] = event.values[0];
                acc[1] = event.values[1];
                acc[2] = event.values[2];
                break;
            case Sensor.TYPE_GYROSCOPE:
                gyro[0] = event.values[0];
                gyro[1] = event.values[1];
                gyro[2] = event.values[2];
                break;
            case Sensor.TYPE_GRAVITY:
                grav[0] = event.values[0];
                grav[1] = event.values[1];
                grav[2] = event.values[2];
                break;
            case Sensor.TYPE_LINEAR_ACCELERATION:
                lacc[0] = event.values[0];
                lacc[1] = event.values[1];
                lacc[2] = event.values[2];
                break;
            case Sensor.TYPE_ROTATION_VECTOR:
                // The rotation vector keeps all four components, including the scalar one.
                rot[0] = event.values[0];
                rot[1] = event.values[1];
                rot[2] = event.values[2];
                rot[3] = event.values[3];
                break;

            default:
                break;
        }
    }

    // Transforms a device-frame vector into earth coordinates using gravity and magnetic field
    public boolean wcoord(float r[], float fd[]) {
        boolean res = false;

        // Both sensors must exist. Otherwise the method returns false and leaves r unchanged.
        if ((allsensors[Sensor.TYPE_MAGNETIC_FIELD] != null) &&
                (allsensors[Sensor.TYPE_GRAVITY] != null)) {
            // This returns false for degenerate inputs. For example, before any event arrives,
            // grav and mag are all zeros, so r keeps its previous contents (zeros at first).
            res = SensorManager.getRotationMatrix(R, I, grav, mag);
            if (res) {
                rel[0] = fd[0];
                rel[1] = fd[1];
                rel[2] = fd[2];
                // Setting w to 0 means the 4x4 multiply applies only rotation, with no
                // translation.
                rel[3] = 0;
                // getRotationMatrix writes R row-major, while android.opengl.Matrix reads
                // column-major, so it sees the transpose. R is orthonormal, so inverting that
                // transpose gives R again, and multiplyMV computes R·v, mapping device coordinates
                // to earth coordinates.
                Matrix.invertM(inv, 0, R, 0);
                Matrix.multiplyMV(earth, 0, inv, 0, rel, 0);
                r[0] = earth[0];
                r[1] = earth[1];
                r[2] = earth[2];
            }
        }
        return res;
    }

    /**
     * Package-private helper. It registers at SENSOR_DELAY_NORMAL when a default sensor exists,
     * and returns null for unsupported types so the getters treat them as absent.
     */
    Sensor haveSensor(int t) {
        Sensor defaultSensor = sensorManager.getDefaultSensor(t);
        if (defaultSensor != null) {
            sensorManager.registerListener(this, defaultSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        return defaultSensor;
    }

    public float getAmbtempVal() {
        // If the sensor exists but has not reported yet, this returns the field's initial value,
        // 0.
        return (allsensors[Sensor.TYPE_AMBIENT_TEMPERATURE] == null) ? NO_TEMPERATURE : ambtempVal;
    }

    public float getLightVal() {
        return (allsensors[Sensor.TYPE_LIGHT] == null) ? NO_LIGHT : lightVal;
    }

    public float getHumidityVal() {
        return (allsensors[Sensor.TYPE_RELATIVE_HUMIDITY] == null) ? NO_HUMIDITY : humidityVal;
    }

    public float getPressureVal() {
        return (allsensors[Sensor.TYPE_PRESSURE] == null) ? NO_PRESSURE : pressureVal;
    }

    public float getProximityVal() {
        return (allsensors[Sensor.TYPE_PROXIMITY] == null) ? NO_PROXIMITY : proximityVal;
    }

    public int getStepVal() {
        return (allsensors[Sensor.TYPE_STEP_COUNTER] == null) ? NO_STEP : stepVal;
    }

    public int getStepDetectorVal() {
        return (allsensors[Sensor.TYPE_STEP_DETECTOR] == null) ? NO_STEP_DETECTOR : stepDetectVal;
    }

    public float[] getMagneticVal() {
        // The live internal array is returned, so callers see it change as new events arrive.
        return (allsensors[Sensor.TYPE_MAGNETIC_FIELD] == null) ? null : mag;
    }

    public float[] getWMagneticVal() {
        if (allsensors[Sensor.TYPE_MAGNETIC_FIELD] == null) {
            return null;
        } else {
            // The boolean from wcoord is ignored. When the rotation matrix cannot be built, wmag
            // keeps the previous transform, or zeros before the first success.
            wcoord(wmag, mag);
            return wmag;
        }
    }

    public float[] getAccVal() {
        return (allsensors[Sensor.TYPE_ACCELEROMETER] == null) ? null : acc;
    }

    public float[] getWAccVal() {
        if (allsensors[Sensor.TYPE_ACCELEROMETER] == null) {
            return null;
        } else {
            wcoord(wacc, acc);
            return wacc;
        }
    }

    public float[] getGravVal() {
        return (allsensors[Sensor.TYPE_GRAVITY] == null) ? null : grav;
    }

    public float[] getWGravVal() {
        if (allsensors[Sensor.TYPE_GRAVITY] == null) {
            return null;
        } else {
            wcoord(wgrav, grav);
            return wgrav;
        }
    }

    public float[] getLaccVal() {
        return (allsensors[Sensor.TYPE_LINEAR_ACCELERATION] == null) ? null : lacc;
    }

    public float[] getWLaccVal() {
        if (allsensors[Sensor.TYPE_LINEAR_ACCELERATION] == null) {
            return null;
        } else {
            wcoord(wlacc, lacc);
            return wlacc;
        }
    }

    public float[] getGyroVal() {
        return (allsensors[Sensor.TYPE_GYROSCOPE] == null) ? null : gyro;
    }

    public float[] getWGyroVal() {
        if (allsensors[Sensor.TYPE_GYROSCOPE] == null) {
            return null;
        } else {
            wcoord(wgyro, gyro);
            return wgyro;
        }
    }

    public float[] getRotationVal() {
        return (allsensors[Sensor.TYPE_ROTATION_VECTOR] == null) ? null : rot;
    }

    public float[] getWRotationVal() {
        if (allsensors[Sensor.TYPE_ROTATION_VECTOR] == null) {
            return null;
        } else {
            // wcoord uses and writes only the first three components, so wrot[3] stays 0 and the
            // scalar part of rot is not carried over.
            wcoord(wrot, rot);
            return wrot;
        }
    }

    /**
     * The owner must call this to stop event delivery; otherwise every sensor registered in the
     * constructor stays registered with this listener.
     */
    protected void unregisterSensors() {
        for (int i = 0; i < SENSOR_TYPES; i++) {
            if (allsensors[i] != null) {
                sensorManager.unregisterListener(this, allsensors[i]);
                if (debug) Log.i(TAG, "Unregistered sensor, type = " + i);
            }
        }
    }
}
