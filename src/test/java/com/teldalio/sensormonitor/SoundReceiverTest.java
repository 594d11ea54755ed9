/*
 * Checks SoundReceiver's recorder through its mRecorder field and Robolectric's MediaRecorder
 * shadow. Start must leave it recording from the microphone in mono, with the given maximum
 * duration. Stop must end recording, and a later start must record again.
 */
package com.teldalio.sensormonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SoundReceiverTest {

    @Test
    public void startRecordsForTheGivenTimeAndStopEndsItTillTheNextStart() {
        SoundReceiver sound = new SoundReceiver();
        sound.start(5000);
        MediaRecorder recorder = ReflectionHelpers.getField(sound, "mRecorder");

        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(recorder).getAudioSource());
        assertEquals(1, shadowOf(recorder).getAudioChannels());
        // The argument to start becomes the recorder's maximum duration in milliseconds.
        assertEquals(5000, shadowOf(recorder).getMaxDuration());

        sound.stop();
        assertNotEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());

        sound.start(5000);
        // The field is read again after the restart, so the check covers whatever recorder start
        // holds now.
        MediaRecorder again = ReflectionHelpers.getField(sound, "mRecorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(again).getState());
    }
}
