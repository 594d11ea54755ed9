/*
 * Runs a background loop that ticks every FREQ milliseconds, reading save and view commands from a
 * CommandReceiver. While either command is active, each tick builds a snapshot of device, battery,
 * CPU, environment, motion and location readings as HTML display text and as one CSV row, then
 * broadcasts the text. While saving is on, the rows are appended to a timestamped CSV file in a
 * SensorMonitor folder on external storage. The save state and file name are kept in default
 * shared preferences, so a recreated service goes on writing the same file. onStartCommand
 * registers the receivers, restores the state and starts the loop once; onDestroy undoes this.
 */
package com.teldalio.sensormonitor;

import android.app.IntentService;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class SensorMonitorService extends IntentService
{
	SensorMonitor sm;
	private SharedPreferences sharedPref;

	/**
	 * Gates every Log call except the mkdir result.
	 */
	private boolean debug = false;

	private int times = 0;

	private BatteryReceiver batReceiver;
	private ScreenReceiver scrReceiver;
	private LocationReceiver locReceiver;
	private CommandReceiver receiver;
	private boolean getLocationInfo = true;

	private static final String TAG=">>>SensorMonitorService";

	/**
	 * Name of the current CSV file; empty until saving first starts or until readPref restores it.
	 */
	private String filename = "";

	private String nosensor = "no sensor";
	private String blank = "";

	private String dispText = "";
	/**
	 * Rebuilt by each sensorStates call; saveText is one full CSV row ending in a newline.
	 */
	private String saveText = "";
	/**
	 * Column order must match the order in which sensorStates appends to saveText. The header is
	 * written only when the file did not exist before opening.
	 */
	private String csvheader =
		"datetime,brand,device,model,manufacture,cpuusage,screen,battemp,batlevel,batvoltage,batplug,batstatus,bathealth,battech," +
		"ambtemp,rhumidity,light,decibel,pressure,proximity," +
		"magx,magy,magz,wmagx,wmagy,wmagz," +
		"accx,accy,accz,waccx,waccy,waccz," +
		"laccx,laccy,laccz,wlaccx,wlaccy,wlaccz," +
		"gravx,gravy,gravz,wgravx,wgravy,wgravz," +
		"gyrox,gyroy,gyroz,wgyrox,wgyroy,wgyroz," +
		"rotx,roty,rotz,rota,lat,lon,alt\n";
	/**
	 * Open append stream while saving; null when not saving, or when opening the file failed.
	 */
	private FileOutputStream fos = null;

	private String root;
	private File myDir;
	private File file;

	private IntentFilter scrfilter;
	private IntentFilter batfilter;
	private IntentFilter locfilter;

	private Intent broadcastIntent;

	/**
	 * Last save command acted on, STATE_NOTSAVING or STATE_SAVING, and persisted by savePref.
	 */
	private int current_state;

	/**
	 * SAVESTATE and FILENAME are preference keys; the S2A_ names are extra keys put on
	 * broadcastIntent.
	 */
	public static final String SAVESTATE = "savestate";
	public static final String FILENAME = "filename";
	public static final String A2S_SENDCOMMAND = "sendCommand";
	public static final String A2S_SENDVIEWSTATUS = "sendViewStatus";
	public static final String S2A_SENDTEXT = "dispText";
	public static final String S2A_SENDFILE = "sendFilename";
	public static final String S2A_SENDSTAT = "answerSaveStatus";
	public static final String A2S_QUERYSAVESTATUS = "querySaveStatus";

	/**
	 * Save states and view states share one int range, 0 to 3.
	 */
	public static final int STATE_NOTSAVING = 0;
	public static final int STATE_SAVING = 1;
	public static final int STATE_NOTVIEWING = 2;
	public static final int STATE_VIEWING = 3;

	private static int clients = 0;
	/**
	 * Static, so it marks the one service in the process whose loop is running.
	 */
	private static SensorMonitorService instance = null;

	Handler handler;
	/**
	 * Milliseconds between ticks, and also the delay before the first tick.
	 */
	private int FREQ = 1000;

	/**
	 * Posted to the Handler created in onStartCommand, it runs on that thread's looper and reposts
	 * itself at the end of every path.
	 */
	private Runnable periodicTask = new Runnable() {
		public void run() {
			boolean newfile = false;
			int command = receiver.getSaveCommand();
			int viewstat = receiver.getViewStatus();

			if(debug) Log.i(TAG, "command="+command+ " viewstat="+viewstat);
			// Idle case, for example command 0 (not saving) with viewstat 2 (not viewing): the
			// tick reschedules without reading sensors or broadcasting.
			if(command!=STATE_SAVING && viewstat!=STATE_VIEWING)
			{
				handler.postDelayed(this, FREQ);
				return;
			}

			// Opens or closes the file only when the command changes, not on every tick.
			if(current_state!=command)
			{
				current_state = command;
				// The state is persisted before closing, so a restart does not reopen the file.
				if(current_state==STATE_NOTSAVING)
				{
					savePref();
					if(fos!=null)
					{
						try
						{
							fos.close();
						}
						catch (IOException itex)
						{
							itex.printStackTrace();
						}
					}
					fos = null;
					broadcastIntent.putExtra(S2A_SENDSTAT, STATE_NOTSAVING);
					sendBroadcast(broadcastIntent);
				}
				else
				{
					Calendar c = Calendar.getInstance();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
					sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
					// A GMT timestamp of eight date digits, a dash and six time digits, plus
					// ".csv", so each start of saving normally gets a new file.
					filename = sdf.format(c.getTime())+".csv";
					file = new File(myDir, filename);
					// A file already present, for example one started within the same second, is
					// appended to with no second header.
					if(!file.exists()) newfile = true;
					try
					{
						fos = new FileOutputStream(file, true);
					}
					catch (IOException itex)
					{
						itex.printStackTrace();
					}
					// Stored after the open attempt, so the new name persists even if opening
					// failed.
					savePref();
					if(newfile)
					{     
						if(debug) Log.i(TAG, "Saving to a new file "+filename);
						try
						{
							if(fos!=null) fos.write(csvheader.getBytes());
						}
						catch (IOException itex)
						{
							itex.printStackTrace();
						}
					}
					else
					{
						if(debug) Log.i(TAG, "Saving to an existing file "+filename);
					}
					// Tells listeners the file name and that saving is on.
					broadcastIntent.putExtra(S2A_SENDFILE, filename);
					broadcastIntent.putExtra(S2A_SENDSTAT, STATE_SAVING);
					sendBroadcast(broadcastIntent);
				}
			}
			if(current_state==STATE_SAVING)
			{
				// After a restart readPref has restored STATE_SAVING and the file name, the
				// command equals current_state, and so the stream is reopened here instead of a
				// new file being made.
				if(fos==null)
				{
					//for restart
					file = new File(myDir, filename);
					try
					{
						fos = new FileOutputStream(file, true);
					}
					catch (IOException itex)
					{
						itex.printStackTrace();
					}

				}
				if(debug) Log.i(TAG, "save: "+saveText);
				try
				{
					// Writes the row built by the previous tick's sensorStates(), which runs only
					// after this write. fos is null while the file cannot be opened; the open is
					// tried again next tick.
					if(fos!=null) fos.write(saveText.getBytes());
				}
				catch (IOException itex)
				{
					itex.printStackTrace();
				}
			}

			// sensorStates may switch the view status to not viewing, which the next tick's idle
			// check then sees.
			sensorStates();

			// The same Intent keeps the extras put on it earlier, so every text broadcast also
			// carries the last save status and file name.
			broadcastIntent.putExtra(S2A_SENDTEXT, dispText);
			sendBroadcast(broadcastIntent);

			handler.postDelayed(this, FREQ);
		}
	};

	/**
	 * Public no-argument constructor, which the system uses when it creates the service.
	 */
	public SensorMonitorService()
	{
		super("com.teldalio.sensormonitor.SensorMonitorService");
	}

	public SensorMonitorService(String name)
	{
		super(name);
	}

	/**
	 * Only logs; the work runs in periodicTask on the Handler, not on the IntentService worker
	 * thread.
	 */
	protected void onHandleIntent(Intent intent)
	{
		if(debug)Log.i(TAG, "onHandleIntent() called");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if(debug) Log.i(TAG, "SensorMonitorService started!");
		// A repeated start of the running service registers nothing again.
		if(instance==this) return START_STICKY;

		broadcastIntent = new Intent();
		broadcastIntent.setAction(CommandReceiver.ACTION_S2A);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT); 
		// Broadcasts are limited to this app's package.
		broadcastIntent.setPackage(getPackageName());

		scrfilter = new IntentFilter();
		scrfilter.addAction(Intent.ACTION_SCREEN_ON);
		scrfilter.addAction(Intent.ACTION_SCREEN_OFF);
		scrReceiver = new ScreenReceiver();
		registerReceiver(scrReceiver, scrfilter);

		batfilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		batReceiver = new BatteryReceiver();
		registerReceiver(batReceiver, batfilter);

		// The same flag guards the location reads in sensorStates and removeUpdates in onDestroy.
		if(getLocationInfo) locReceiver = new LocationReceiver(getApplicationContext());

		IntentFilter ft = new IntentFilter(CommandReceiver.ACTION_A2S);
		ft.addCategory(Intent.CATEGORY_DEFAULT); 
		receiver = new CommandReceiver();
		registerReceiver(receiver, ft);

		sm = new SensorMonitor(this);

		// The restored state seeds the receiver's save command, so the first tick sees no change
		// and does not start a new file. Listeners are then told the current state.
		readPref();
		receiver.setSaveCommand(current_state);
		broadcastIntent.putExtra(S2A_SENDSTAT, current_state);
		sendBroadcast(broadcastIntent);

		String root = Environment.getExternalStorageDirectory().toString();
		if(debug) Log.i(TAG, "/SensorMonitor");
		myDir = new File(root+"/SensorMonitor");
		// A non-directory at that path is deleted before the folder is created; the mkdir result
		// is logged.
		if(!myDir.isDirectory())
		{
			myDir.delete();
			Log.i(TAG, "mkdir "+myDir.mkdir());
		}

		// Because instance is static, a second service object in the process does not start a
		// second loop.
		if(instance==null)
		{
			instance = this;

			handler = new Handler();
			handler.postDelayed(periodicTask, FREQ);
		}
		// The system recreates the service after killing it, and saving resumes through the stored
		// preferences.
		return START_STICKY;
	}

	@Override
	public void onDestroy()
	{
		// Undoes onStartCommand, so a service created again in this process starts its own loop.
		unregisterReceiver(scrReceiver);
		unregisterReceiver(batReceiver);
		unregisterReceiver(receiver);
		if(getLocationInfo) locReceiver.locationManager.removeUpdates(locReceiver);
		sm.unregisterSensors();
		// Only the service that owns the loop cancels it and clears the marker.
		if(instance==this)
		{
			handler.removeCallbacks(periodicTask);
			instance = null;
		}
		if(fos!=null)
		{
			try
			{
				fos.close();
			}
			catch (IOException itex)
			{
				itex.printStackTrace();
			}
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Returns no binder; clients only counts binds.
		clients++;
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		// Returning true asks the system to call onRebind when a client binds again.
		clients = 0;
		return true;
	}

	/**
	 * For example {3, 4, 0} gives "3.0 4.0 0.0 [5.00]", the bracket holding the vector length.
	 */
	public String scrState(float[] val)
	{
		if(val==null) return nosensor;
		else return String.format(Locale.US, "%.1f %.1f %.1f [%.2f]", val[0], val[1], val[2],
				Math.sqrt(val[0]*val[0]+val[1]*val[1]+val[2]*val[2]));
	}

	/**
	 * A null vector still gives three empty CSV fields, which keeps the columns aligned.
	 */
	public String dskState(float[] val)
	{
		if(val==null) return ",,";
		else return String.format(Locale.US, "%.16f,%.16f,%.16f", val[0], val[1], val[2]);
	}

	/**
	 * Reads every line of /proc/stat, logging each when debug is on, and returns the last value
	 * read, which ends as null after the loop runs to the end.
	 */
	public String printCpuUsage() 
	{
		String load = "";
		try { 
			RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
			int i = 0;
			load = reader.readLine();
			while(load != null)
			{
				if(debug) Log.d("CPU", i + ". CPU usage: " + load);
				i++;
				load = reader.readLine();
			}
			reader.close();
		}catch(IOException ex)
		{
			ex.printStackTrace();
		}
		return load;
	}

	/**
	 * Samples the first /proc/stat line twice, 360 ms apart, and returns the busy fraction of the
	 * ticks in between. For example, if busy grows by 90 and idle by 270, the result is 90 / 360 =
	 * 0.25. It stays 0 on IOException; if no ticks pass, the float 0/0 gives NaN.
	 */
	private float readCpuUsage() 
	{
		float p = 0.0f;
		try
		{
			RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
			String load = reader.readLine();
			String[] toks = load.split(" +");  // Split on one or more spaces
			// Uses the first line of /proc/stat. Token 4 is counted as idle, and user, nice, system,
			// iowait, irq and softirq (tokens 1 to 3 and 5 to 7) are summed as busy.
			long idle1 = Long.parseLong(toks[4]);
			long cpu1 = Long.parseLong(toks[1]) + Long.parseLong(toks[2]) + Long.parseLong(toks[3])
					+ Long.parseLong(toks[5]) + Long.parseLong(toks[6]) + Long.parseLong(toks[7]);


			try
			{
				Thread.sleep(360);
			}
			catch (Exception e)
			{}

			// Rewinds the same reader to read fresh counters from the first line.
			reader.seek(0);
			load = reader.readLine();
			reader.close();

			toks = load.split(" +");

			long idle2 = Long.parseLong(toks[4]);
			long cpu2 = Long.parseLong(toks[1]) + Long.parseLong(toks[2]) + Long.parseLong(toks[3])
					+ Long.parseLong(toks[5]) + Long.parseLong(toks[6]) + Long.parseLong(toks[7]);
			p = (float)(cpu2 - cpu1) / ((cpu2 + idle2) - (cpu1 + idle1));
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}

		return p;
	} 

	/**
	 * Builds dispText and saveText side by side; the appends to saveText follow the csvheader
	 * order.
	 */
	public void sensorStates()
	{
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		String date = sdf.format(c.getTime())+" GMT";

		String brand = Build.BRAND;
		String device = Build.DEVICE;
		String model = Build.MODEL;
		String manu = Build.MANUFACTURER;

		String scr = scrReceiver.isScreenOn();
		float batTemp = batReceiver.batTemperature();
		float batLevel = batReceiver.batLevel();
		float batVoltage = batReceiver.batVoltage();
		String batPlug = batReceiver.batPlugType();
		String batStatus = batReceiver.batStatus();
		String batHealth = batReceiver.batHealth();
		String batTech = batReceiver.batTechnology();
		float cpuusage = readCpuUsage();

		// Any screen state other than "on" stops viewing, so ticks then go idle unless saving is
		// on.
		if(!"on".equals(scr))
		{
			if(debug) Log.i(TAG, "Send command not viewing");
			receiver.setViewStatus(STATE_NOTVIEWING);
		}

		String devinfo = String.format(Locale.US, "<b>Device information</b><br>Brand: %s<br>Device: %s<br>"+
				"Model: %s<br>Manufacturer: %s<br>", brand, device, model, manu);
		String scrinfo = "";
		String batinfo = String.format(Locale.US, "<b>Battery status</b>"+
				"<br>Temperature (\u2103): %.1f<br>Level (%%): %.1f<br>Voltage (mV): %.1f<br>Plug type: %s<br>Status: %s<br>"+
				"Health: %s<br>Technology: %s<br>",
				batTemp, batLevel, batVoltage, batPlug, batStatus, batHealth, batTech);

		// Text fields are quoted in the CSV; the battery numbers are unquoted with one decimal.
		saveText =
			String.format(Locale.US, "\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%.3f\",\"%s\",%.1f,%.1f,%.1f,\"%s\",\"%s\",\"%s\",\"%s\",",
			date, brand, device, model, manu, cpuusage, scr, batTemp, batLevel, batVoltage, batPlug, batStatus, batHealth, batTech);

		float temp = sm.getAmbtempVal();
		float light = sm.getLightVal();
		float press = sm.getPressureVal();
		float prox = sm.getProximityVal();
		float humid = sm.getHumidityVal();
		// The decibel column is written as -1.0 on every row.
		double decibel = -1.0d;
		String scalarinfo = String.format(Locale.US, "<p><b>Environment</b><br>Ambient temperature (\u2103): %s<br>Relative humidity (%%): %s<br>Light intensity (lux): %s<br>Pressure (mb): %s<br>Proximity (cm): %s<br></p>",
				((temp==SensorMonitor.NO_TEMPERATURE) ? nosensor : String.format(Locale.US, "%.1f", temp)),
				((humid==SensorMonitor.NO_HUMIDITY) ? nosensor : String.format(Locale.US, "%.1f", humid)),
				((light==SensorMonitor.NO_LIGHT) ? nosensor : String.format(Locale.US, "%.1f", light)),
				((press==SensorMonitor.NO_PRESSURE) ? nosensor : String.format(Locale.US, "%.2f", press)),
				((prox==SensorMonitor.NO_PROXIMITY) ? nosensor : String.format(Locale.US, "%.1f", prox)));

		// A reading equal to its SensorMonitor NO_ value becomes an empty CSV field here but shows
		// as "no sensor" in the display text.
		saveText += String.format(Locale.US, "%s,%s,%s,%.1f,%s,%s,",
				((temp==SensorMonitor.NO_TEMPERATURE) ? blank : String.format(Locale.US, "%.1f", temp)),
				((humid==SensorMonitor.NO_HUMIDITY) ? blank : String.format(Locale.US, "%.1f", humid)),
				((light==SensorMonitor.NO_LIGHT) ? blank : String.format(Locale.US, "%.1f", light)),
				decibel,
				((press==SensorMonitor.NO_PRESSURE) ? blank : String.format(Locale.US, "%.16f", press)),
				((prox==SensorMonitor.NO_PROXIMITY) ? blank : String.format(Locale.US, "%.1f", prox)));

		float[] mag = sm.getMagneticVal();
		float[] wmag = sm.getWMagneticVal();
		String vectorinfo = String.format(Locale.US, "<p><b>Magnetic field (&mu;T)</b><br>"+
				" Device coordinate: %s<br>Earth coordinate: %s</p>", scrState(mag), scrState(wmag));
		saveText += String.format(Locale.US, "%s,", dskState(mag));
		saveText += String.format(Locale.US, "%s,", dskState(wmag));

		float[] acc = sm.getAccVal();
		float[] wacc = sm.getWAccVal();
		vectorinfo += String.format(Locale.US, "<p><b>Acceleration (m/s<sup><small>2</small></sup>)</b>"+
				"<br> Device coordinate: %s<br>Earth coordinate: %s</p>", scrState(acc), scrState(wacc));
		saveText += String.format(Locale.US, "%s,%s,", dskState(acc), dskState(wacc));

		float[] lacc = sm.getLaccVal();
		float[] wlacc = sm.getWLaccVal();
		vectorinfo += String.format(Locale.US, "<p><b>Linear acceleration (m/s<sup><small>2</small></sup>)</b>"+
				"<br> Device coordinate: %s<br> Earth coordinate: %s</p>", scrState(lacc), scrState(wlacc));
		saveText += String.format(Locale.US, "%s,%s,", dskState(lacc), dskState(wlacc));

		float[] grav = sm.getGravVal();
		float[] wgrav = sm.getWGravVal();
		vectorinfo += String.format(Locale.US, "<p><b>Gravity (m/s<sup><small>2</small></sup>)</b>"+
				"<br> Device coordinate: %s<br> Earth coordinate: %s</p>", scrState(grav), scrState(wgrav));
		saveText += String.format(Locale.US, "%s,%s,", dskState(grav), dskState(wgrav));

		float[] gyro = sm.getGyroVal();
		float[] wgyro = sm.getWGyroVal();
		vectorinfo += String.format(Locale.US, "<p><b>Gyroscope (rad/s)</b><br> Device coordinate: %s<br>Earth coordinate: %s</p>",
				scrState(gyro), scrState(wgyro));
		saveText += String.format(Locale.US, "%s,%s,", dskState(gyro), dskState(wgyro));

		float[] rot = sm.getRotationVal();
		vectorinfo += String.format(Locale.US, "<p><b>Rotation vector</b>"+
				"<br>Quarternion: %s %s %s %s",
				((rot==null) ? nosensor : String.format(Locale.US, "%.2f", rot[0])),
				((rot==null) ? blank : String.format(Locale.US, "%.2f", rot[1])),
				((rot==null) ? blank : String.format(Locale.US, "%.2f", rot[2])),
				((rot==null) ? blank : String.format(Locale.US, "%.2f", rot[3])));
		// A missing rotation vector gives ",,,", four empty fields, with no trailing comma, like
		// the four numbers.
		if(rot!=null)
			saveText += String.format(Locale.US, "%.16f,%.16f,%.16f,%.16f", rot[0], rot[1], rot[2], rot[3]);
		else
		{
			saveText += ",,,";
		}

		// A value of 255 in latitude, longitude or altitude counts as unavailable. The location
		// part starts with its own comma, since the rotation part leaves none.
		if(getLocationInfo)
		{
			double lat = locReceiver.getLat();
			double lon = locReceiver.getLon();
			double alt = locReceiver.getAlt();
			vectorinfo += String.format(Locale.US, "<p><b>Location</b>"+
					"<br>Latitude: %s<br>Longitude: %s<br>Altitude: %s<br>Provider: %s</p>",
					((lat==255) ? "not available" : String.format(Locale.US, "%.7f", lat)),
					((lon==255) ? "not available" : String.format(Locale.US, "%.7f", lon)),
					((alt==255) ? "not available" : String.format(Locale.US, "%.7f", alt)),
					locReceiver.getLocationProvider());
			// If any one of the three is unavailable, all three CSV fields are left empty.
			if(lat!=255.0 && lon!=255 && alt!=255)
			{
				saveText += String.format(Locale.US, ",%.16f,%.16f,%.16f", lat, lon, alt);
			}
			else
			{
				saveText += ",,,";
			}
		}

		saveText += "\n";

		String cpuinfo = String.format(Locale.US, "<b>CPU usage:</b> %.3f", cpuusage);
		// scrinfo stays empty, so its paragraph is blank.
		dispText = String.format(Locale.US, "<p>%s</p><p>%s</p><p>%s</p><p>%s</p><p>%s</p><p>%s%s</p>",
				date, devinfo, cpuinfo, scrinfo, batinfo, scalarinfo, vectorinfo);

		printCpuUsage();
	}

	/**
	 * commit writes synchronously, so the state is stored before the caller goes on.
	 */
	public void savePref()
	{
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor ed = sharedPref.edit();
		ed.putInt(SAVESTATE, current_state);
		ed.putString(FILENAME, filename);
		ed.commit();
		if(debug) Log.i(TAG, String.format(Locale.US, "Save preferences %d %s", current_state, filename));
	}

	public void readPref()
	{
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults are STATE_NOTSAVING and an empty file name when nothing has been saved yet.
		current_state = sharedPref.getInt(SAVESTATE, STATE_NOTSAVING);
		filename = sharedPref.getString(FILENAME, "");
		if(debug) Log.i(TAG, String.format(Locale.US, "Service read preferences %d %s", current_state, filename));
	}

	/**
	 * Needs at least three elements; for example {3, 4, 0} gives 5.
	 */
	public float vecLen(float[] x)
	{
		return (float)Math.sqrt(x[0]*x[0]+x[1]*x[1]+x[2]*x[2]);
	}
}
