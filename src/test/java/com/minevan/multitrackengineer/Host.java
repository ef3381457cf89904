/*
 * Lets tests drive MainActivity under Robolectric. launch builds and resumes a fresh activity with
 * AsyncTasks forced onto the calling thread. idle runs whatever has been posted to the main
 * looper, and completeSampleLoads fakes the load callbacks for every sound pool.
 */
package com.minevan.multitrackengineer;

import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app under Robolectric as a device would: tasks run on the calling thread, and the
 * sound pools report their samples loaded.
 */
class Host {

    static MainActivity launch() {
        // Replacing the executor with Runnable::run makes executeOnExecutor run background work
        // inline, so it finishes before the call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every pool reports each of its raw samples loaded. */
    static void completeSampleLoads() throws IllegalAccessException {
        SoundPool[] pools = {MainActivity.vocalSoundPool, MainActivity.harmonySoundPool, MainActivity.bassSoundPool,
                MainActivity.guitarSoundPool, MainActivity.clickSoundPool};
        for (SoundPool pool : pools) {
            // Every raw resource id is offered to every pool; ids a pool rejects with
            // IllegalArgumentException are passed over.
            for (Field sound : R.raw.class.getFields()) {
                try {
                    shadowOf(pool).notifyResourceLoaded(sound.getInt(null), true);
                } catch (IllegalArgumentException notInThisPool) {
                }
            }
        }
        idle();
    }
}
