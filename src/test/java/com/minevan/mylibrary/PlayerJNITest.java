/*
 * Exercises the native player through PlayerJNI. It loads WAV data into numbered slots, plays a
 * slot, sets its gain and stops it, and starts and stops the audio engine. The DeviceAudioManager
 * shadow, installed through @Config, answers the player's AudioManager property queries the way a
 * device would.
 */
package com.minevan.mylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import com.minevan.multitrackengineer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerJNITest.DeviceAudioManager.class)
public class PlayerJNITest {

    /** Reports the output sample rate and buffer size as a device does. */
    @Implements(AudioManager.class)
    public static class DeviceAudioManager {
        @Implementation
        protected String getProperty(String key) {
            // Only the output sample rate key gets "48000"; every other key gets "192".
            return AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE.equals(key) ? "48000" : "192";
        }
    }

    @Test
    public void loadsWavSlotsAndPlaysThemOnTheNativeEngine() {
        Context context = RuntimeEnvironment.getApplication();
        PlayerJNI player = new PlayerJNI(context, AudioManager.STREAM_MUSIC, 1);

        // A raw WAV loads into slot 1. A layout resource is refused, and so are 16 bytes holding
        // only the RIFF, WAVE and data tags. Slot 64 is refused even with a valid WAV.
        assertTrue(player.loadWavResource(R.raw.c4_0, 1, 0.8f));
        assertFalse(player.loadWavResource(R.layout.control_view, 2, 0.8f));
        assertFalse(player.loadWavAssetNative("RIFF0000WAVEdata".getBytes(), 3, 1f, 1));
        assertFalse(player.loadWavResource(R.raw.c4_0, 64, 0.8f));

        // The slot calls run before startNative and return nothing to check; the test only needs
        // them not to fail.
        player.playSound(1);
        player.setGain(1, 0.5f);
        player.stopSound(1);
        // Starting and the first stop both return 0, and a second stop returns -1.
        assertEquals(0, player.startNative());
        assertEquals(0, player.stopNative());
        assertEquals(-1, player.stopNative());
        player.unloadWavAssetsNative();
    }
}
