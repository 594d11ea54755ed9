/*
 * Measures microphone loudness with a MediaRecorder that writes to /dev/null, so only its peak
 * amplitude is used. That amplitude is turned into decibels relative to full 16-bit scale. start
 * must come before getAmplitude gives anything but 0.
 */
package com.teldalio.sensormonitor;

import android.media.MediaRecorder;
import android.util.Log;

public class SoundReceiver 
{
	private MediaRecorder mRecorder = null;
	/**
	 * Largest 16-bit sample value, used as the 0 dB point.
	 */
	private double referenceAmp = 32767.0d;

	public void start(int mili) 
	{
		if (mRecorder == null)
		{
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mRecorder.setOutputFile("/dev/null");
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setAudioChannels(1);
			mRecorder.setMaxDuration(mili);

			try
			{
				mRecorder.prepare();
				mRecorder.start();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e(getClass().getSimpleName(), "Exception in preparing recorder", e);
				// On failure the recorder is released and nulled, so getAmplitude returns 0.
				mRecorder.release();
				mRecorder = null;
			}
		}
	}

	public void stop() 
	{
		if (mRecorder != null)
		{
			try
			{
				mRecorder.stop();
				mRecorder.reset();
			}
			catch (Exception e)
			{
				Log.w(getClass().getSimpleName(), "Exception in stopping recorder", e);
			}
			// Released, so the next start sets up a new recorder.
			mRecorder.release();
			mRecorder = null;
		}
	}

	public double getAmplitude()
	{
		// getMaxAmplitude reports the peak since its previous call.
		return (mRecorder != null) ? mRecorder.getMaxAmplitude() : 0;
	}

	public void sleep(int mili)
	{
		try{Thread.sleep(mili, 0);}
		catch(InterruptedException ite) {Thread.currentThread().interrupt();}
	}

	public double getDecibel()
	{
		// For example, amplitude 3276.7 gives a ratio of 0.1, log10 of -1, and 20 dB. An amplitude
		// of 0 gives infinity.
		return 20.0*Math.abs(Math.log10(Math.abs(getAmplitude())/referenceAmp));
	}
}
