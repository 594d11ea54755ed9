/*
 * A screen that drives the recording service through broadcasts. It sends ACTION_A2S intents that
 * carry a save command and a viewing status, receives ACTION_S2A replies in a CommandReceiver, and
 * polls that receiver once a second to refresh the button label and the HTML status text. On
 * creation it reads the saved state from the default shared preferences, starts the service if it
 * is not already running, binds to it and broadcasts that saved state again. It also loads a
 * banner ad and an interstitial ad.
 */
package com.teldalio.sensormonitor;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = ">>>SensorMonitor";

    Handler handler;
    /**
     * One intent is reused for every send, and putExtra adds to the extras already on it. Each
     * broadcast therefore also carries the last command and viewing status put earlier; for
     * example, the onStart broadcast repeats the command set in onCreate or in sendCommand.
     */
    Intent broadcastIntent;
    TextView tv;
    TextView fv;
    Button button;

    /**
     * This starts from preferences, but the first poll replaces it with receiver.getSaveStatus().
     * If no reply has arrived by then, that value is the receiver's default, STATE_NOTSAVING.
     */
    private int current_state;
    private String filename;
    private CommandReceiver receiver;
    private Intent monitorIntent;
    private boolean isBound;
    private SharedPreferences sharedPref;
    private boolean debug = false;
    ServiceConnection conn = null;
    private InterstitialAd interstitial;

    // Recheck states
    private int FREQ = 1000;
    /**
     * Polls the receiver every FREQ ms (1000) and posts itself again after each run, until
     * onDestroy.
     */
    private Runnable monitorStates = new Runnable() {
        @Override
        public void run() {
            // The button label follows the status the service last reported, not the command that
            // was last sent.
            current_state = receiver.getSaveStatus();
            changeButtonText();
            showStates();
            handler.postDelayed(this, FREQ);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        button = findViewById(R.id.commandButton);
        tv = findViewById(R.id.maintext);

        broadcastIntent = new Intent();
        broadcastIntent.setAction(CommandReceiver.ACTION_A2S);
        // The filter in CommandReceiver's registration side and the service both match on action
        // plus CATEGORY_DEFAULT, so the category must stay.
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        readPref();
        if (debug) Log.i(TAG, "MainActivity read current pref: " + current_state + " " + filename);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_DEVICE_HASH").build();
        mAdView.loadAd(adRequest);

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest interadRequest = new AdRequest.Builder().build();
        interstitial.loadAd(interadRequest);

        IntentFilter ft = new IntentFilter(CommandReceiver.ACTION_S2A);
        ft.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new CommandReceiver();
        // Registered here and unregistered in onDestroy; replies that arrive before this line are
        // not seen.
        this.registerReceiver(receiver, ft);

        monitorIntent = new Intent(this, SensorMonitorService.class);
        if (debug) Log.i(TAG, "Connecting to sensor monitor service..." + monitorIntent);

        // Starting the service before binding keeps it running after unbindService. A service
        // created only through BIND_AUTO_CREATE would stop once its last binding is gone.
        if (!isMyServiceRunning()) {
            startService(monitorIntent);
        }

        conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                if (debug) Log.i(TAG, "SensorMonitorService connected");
                isBound = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                if (debug) Log.i(TAG, "SensorMonitorService disconnected");
                isBound = false;
            }
        };

        // The result is only logged; a failed bind does not stop the activity.
        boolean res = bindService(monitorIntent, conn, Context.BIND_AUTO_CREATE);
        if (debug) Log.i(TAG, "bindService: " + res);

        // Sends the persisted save state again so the service can resume recording when the
        // activity is recreated.
        broadcastIntent.putExtra(SensorMonitorService.A2S_SENDCOMMAND, current_state); // Restore status
        sendBroadcast(broadcastIntent);

        // The receiver has received nothing yet, so this shows an empty text until a reply
        // arrives.
        showStates();

        handler = new Handler();
        // The first poll runs FREQ ms after creation, and each run then schedules the next one.
        handler.postDelayed(monitorStates, FREQ);
    }

    public void showInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    public void showStates() {
        String text = receiver.getDispText();
        // The receiver holds null when the last intent lacked the text extra, so an empty string
        // is passed to Html.fromHtml instead.
        if (text == null) text = "";
        tv.setText(Html.fromHtml(text));
    }

    public void changeButtonText() {
        // Not recording, so the button offers save; any other value offers stop.
        if (current_state == SensorMonitorService.STATE_NOTSAVING) {
            button.setText(R.string.save);
        } else {
            button.setText(R.string.stop);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Viewing while the activity is visible; onStop sends not viewing.
        broadcastIntent.putExtra(SensorMonitorService.A2S_SENDVIEWSTATUS, SensorMonitorService.STATE_VIEWING);
        sendBroadcast(broadcastIntent);
    }

    @Override
    public void onStop() {
        super.onStop();
        broadcastIntent.putExtra(SensorMonitorService.A2S_SENDVIEWSTATUS, SensorMonitorService.STATE_NOTVIEWING);
        sendBroadcast(broadcastIntent);
    }

    @Override
    public void onDestroy() {
        // Polling is stopped first so monitorStates cannot run against the receiver after it is
        // unregistered.
        handler.removeCallbacks(monitorStates);
        // unregisterReceiver and unbindService throw IllegalArgumentException when the receiver or
        // connection is not registered. If unregisterReceiver throws, unbindService is skipped.
        try {
            this.unregisterReceiver(this.receiver);
            if (conn != null) unbindService(conn);
        } catch (IllegalArgumentException e) {
            if (debug) Log.i(TAG, e.getMessage());
        }
        super.onDestroy();
    }

    /**
     * Sends STATE_SAVING when current_state is STATE_NOTSAVING and STATE_NOTSAVING otherwise.
     * current_state itself changes only when the service answers.
     */
    public void sendCommand(View view) {
        if (current_state == SensorMonitorService.STATE_NOTSAVING) {
            Toast.makeText(MainActivity.this, "Sensor Monitor: start recording...", Toast.LENGTH_LONG).show();
            broadcastIntent.putExtra(SensorMonitorService.A2S_SENDCOMMAND, SensorMonitorService.STATE_SAVING);
        } else {
            Toast.makeText(MainActivity.this, "Sensor Monitor: stop recording.", Toast.LENGTH_LONG).show();
            broadcastIntent.putExtra(SensorMonitorService.A2S_SENDCOMMAND, SensorMonitorService.STATE_NOTSAVING);
        }
        sendBroadcast(broadcastIntent);
        // The interstitial is shown only if it has finished loading; otherwise nothing is
        // displayed.
        showInterstitial();
    }

    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Matched by fully qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (SensorMonitorService.class.getName().equals(service.service.getClassName())) {
                if (debug) Toast.makeText(MainActivity.this, "Service exists...", Toast.LENGTH_LONG).show();
                return true;
            }
        }
        if (debug) Toast.makeText(MainActivity.this, "Lauch the service...", Toast.LENGTH_LONG).show();
        return false;
    }

    public void readPref() {
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to STATE_NOTSAVING when no state has been stored; filename is read here but
        // is used only in the debug log.
        current_state = sharedPref.getInt(SensorMonitorService.SAVESTATE, SensorMonitorService.STATE_NOTSAVING);
        filename = sharedPref.getString(SensorMonitorService.FILENAME, "");
    }
}
