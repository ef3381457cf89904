/*
 * Wraps a native audio player kept in a shared library. The constructor loads the library, passes
 * the device's output sample rate and frames per buffer to native code on API 17 and later, then
 * sets up and starts a native stream. Raw WAV resources are read whole into a byte array and
 * handed to native code under a caller-chosen number, which playSound, stopSound and setGain then
 * use to address that sound.
 */
package com.minevan.mylibrary;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class PlayerJNI {

    /**
     * Both defaults are overwritten by the constructor arguments.
     */
    int streamType = 2;
    int loopCount = 1;

    Context context = null;

    public PlayerJNI(Context context, int streamType, int loopCount) {
        super();
        this.context = context;

        // The library must be loaded before any native method below is called, so this comes
        // first.
        System.loadLibrary("libraryplayer");

        this.streamType = streamType;
        this.loopCount = loopCount;

        // We need to query the audio manager for the optimal
        // sample rate and audio buffer size
        if (Build.VERSION.SDK_INT >= 17) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // The properties come back as strings; parseInt throws if one is null or not numeric,
            // which aborts construction.
            int nativeSampleRate = Integer.parseInt(audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE));
            int nativeSampleBufferSize = Integer.parseInt(audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER));


            setDefaultStreamValues(nativeSampleRate, nativeSampleBufferSize);
        }

        // Setup runs before start; below API 17 no defaults are passed first.
        setupAudioStreamNative(streamType);
        startAudioStreamNative();
    }

    public void playSound(int num) {
        trigger(num);
    }

    public native void trigger(int num);

    public boolean loadWavResource(int resourceId,
                                   int num,
                                   float volume) {
        boolean ok = false;
        try (InputStream raw = context.getResources().
                    openRawResource(resourceId)) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            // Copies the resource in 8192-byte chunks until read returns -1, so the whole file
            // ends up in memory.
            for (int read; (read = raw.read(chunk)) != -1; )
                buffer.write(chunk, 0, read);
            // loopCount is passed as the parameter named loopDelay.
            ok = loadWavAssetNative(buffer.toByteArray() ,num,volume, loopCount);
        } catch (Exception e) {
        }
        // Stays false if reading or the native load threw, since the exception is discarded.
        return ok;
    }

    public void stopSound(int num) {
        triggerStop(num);
    }

    public native void triggerStop(int num);

    public native void setGain(int num, float gain);

    // native methods
    public native void setDefaultStreamValues(int defaultSampleRate,
                                              int defaultFramesPerBurst);

    public native void setupAudioStreamNative(int streamType);

    public native void startAudioStreamNative();

    public native int startNative();

    public native int stopNative();

    public native boolean loadWavAssetNative(byte[] buffer,int num, float volume, int loopDelay);

    public native void unloadWavAssetsNative();
}
