/*
 * Runs the step sequencer's playback under Robolectric and checks three things: which samples the
 * sound pools report played, the play button's text, and how long a step takes. Most tests launch
 * through Host and complete the sample loads first, so the pools can play, and handSetSong builds
 * a small song they share. MainActivity keeps tempo, swing, step count and the auto-compose
 * settings in static fields. restoreSettings puts them back after each test so that one test's
 * changes don't carry into the next.
 */
package com.minevan.multitrackengineer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.widget.Button;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    @After
    public void restoreSettings() {
        MainActivity.swingEven = false;
        MainActivity.swingOdd = false;
        MainActivity.noteCount = 16;
        MainActivity.tempo = 120;
        MainActivity.noteType = 16;
        MainActivity.autoMode = false;
        MainActivity.surpriseMe = false;
        MainActivity.melodyHuntCount = 4;
    }

    /** A hand-set song: a vocal C5 and a piano C chord on step 0, kick and snare hits. */
    static MainActivity handSetSong() throws Exception {
        MainActivity activity = Host.launch();
        Host.completeSampleLoads();
        SongState vocal = MainActivity.melodyInstruments.get(0);
        vocal.steps.get(0).selectedNote = "C5";
        // syncNoteSpinner makes the step's spinner match the note set in code; the chord step is
        // synced the same way.
        vocal.steps.get(0).syncNoteSpinner();
        activity.pianoTrack.steps.get(0).selectedChord = "C";
        activity.pianoTrack.steps.get(0).syncChordSpinner();
        // The drum boxes are set with setChecked instead of being clicked; in MidiExportTest a
        // click is what brings up the save dialog.
        MainActivity.drumInstruments.get(0).steps.get(0).activeCheckBox.setChecked(true);
        MainActivity.drumInstruments.get(1).steps.get(4).activeCheckBox.setChecked(true);
        // idle runs the work these changes posted before the song is handed back.
        Host.idle();
        return activity;
    }

    @Test
    public void playButtonPlaysEveryTrackThatIsOn() throws Exception {
        MainActivity activity = handSetSong();
        SongState snare = MainActivity.drumInstruments.get(1);
        // With the snare's sound off, its hit on step 4 must stay silent (d40 is not played) while
        // the kick on step 0 sounds.
        snare.rowView.soundButton.performClick();
        Button play = activity.findViewById(R.id.playsound);
        play.performClick();
        assertEquals("STOP", play.getText().toString());

        assertTrue(shadowOf(MainActivity.vocalSoundPool).wasResourcePlayed(R.raw.c5_0));
        assertFalse(shadowOf(MainActivity.vocalSoundPool).wasResourcePlayed(R.raw.d5_0));
        for (int sample : new int[] {R.raw.c3_0, R.raw.e3_0, R.raw.g3_0}) {
            // The piano's C chord on step 0 plays the C3, E3 and G3 samples from the harmony pool.
            assertTrue(shadowOf(MainActivity.harmonySoundPool).wasResourcePlayed(sample));
        }
        assertTrue(shadowOf(MainActivity.clickSoundPool).wasResourcePlayed(R.raw.d35_0));
        assertFalse(shadowOf(MainActivity.clickSoundPool).wasResourcePlayed(R.raw.d40_0));

        // Idling lets the run reach its end, which sets the button back to PLAY.
        Host.idle();
        assertEquals("PLAY", play.getText().toString());
        // the last step shown stays highlighted, the one before it is back to its stripe
        int red = ((ColorDrawable) MainActivity.instruments.get(0).steps.get(15).getBackground()).getColor();
        assertEquals(Color.RED, red);
        assertEquals(Color.parseColor("#FFEEEEEE"), ((ColorDrawable) MainActivity.instruments.get(0).steps.get(14).getBackground()).getColor());
    }

    @Test
    public void stopEndsTheRunBeforeItPlays() throws Exception {
        MainActivity activity = handSetSong();
        ArrayList<Runnable> background = new ArrayList<Runnable>();
        // Background work is collected instead of run, so both clicks happen before the playback
        // task starts; the second click already turns the button back to PLAY.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        Button play = activity.findViewById(R.id.playsound);
        play.performClick();
        play.performClick();
        assertEquals("PLAY", play.getText().toString());

        // Running the queued task now must play nothing: the kick on step 0 is never heard and the
        // text stays PLAY.
        background.get(0).run();
        Host.idle();
        assertFalse(shadowOf(MainActivity.clickSoundPool).wasResourcePlayed(R.raw.d35_0));
        assertEquals("PLAY", play.getText().toString());
    }

    @Test
    public void autoModeWithSurpriseComposesAgainWhilePlaying() throws Exception {
        MainActivity activity = Host.launch();
        Host.completeSampleLoads();
        MainActivity.autoMode = true;
        MainActivity.surpriseMe = true;
        MainActivity.melodyHuntCount = 999;
        // With auto mode and surprise on and a one-step song, a single press of play composes. The
        // toast, a playable piano note and a kick hit within steps 0 to 15 show this.
        MainActivity.noteCount = 1;
        activity.findViewById(R.id.playsound).performClick();
        Host.idle();

        assertEquals("Melody is composed.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.pianoTrack.hasPlayableNote());
        assertTrue(ComposeDrumsTest.hits(ComposeDrumsTest.drum("kick"), 0, 15));
    }

    static long oneStep(MainActivity activity) {
        // Times one pass of playLoop over the set number of steps, using SystemClock.uptimeMillis
        // before and after.
        long start = SystemClock.uptimeMillis();
        new PlaybackTask(activity).playLoop(false);
        return SystemClock.uptimeMillis() - start;
    }

    @Test
    public void stepTimeFollowsTempoNoteTypeAndSwing() throws Exception {
        MainActivity activity = Host.launch();
        MainActivity.noteCount = 1;
        // tempo 120 and sixteenth notes: 125 ms a step, less the few ms the step took to play
        assertEquals(125, oneStep(activity), 5);
        MainActivity.tempo = 60;
        MainActivity.noteType = 8;
        // At tempo 60 a quarter note lasts 1,000 ms, so an eighth lasts 500 ms; at 120 a quarter
        // is 500 ms and a sixteenth is 125 ms.
        assertEquals(500, oneStep(activity), 5);
        MainActivity.tempo = 120;
        MainActivity.noteType = 16;
        // swing makes the even steps long and the odd ones short, or the other way round
        MainActivity.swingEven = true;
        // With noteCount 1 only step 0 plays, and it is an even step. swingEven stretches it to
        // about 166 ms, 4/3 of 125, and swingOdd shrinks it to about 83 ms, 2/3 of 125, so a pair
        // of steps still adds up to 250 ms.
        assertEquals(166, oneStep(activity), 5);
        MainActivity.swingEven = false;
        MainActivity.swingOdd = true;
        assertEquals(83, oneStep(activity), 5);
    }

    @Test
    public void anEmptyStepStopsTheRingingVoicesOnlyAfterHalfABar() throws Exception {
        handSetSong();
        SongState vocal = MainActivity.melodyInstruments.get(0);
        assertEquals(1, vocal.playVoices(0, 1).size());
        // Steps 1 to 7 are empty: they start no voice, yet the C5 from step 0 stays in
        // activeVoices.
        for (int step = 1; step < 8; step++) {
            assertTrue(vocal.playVoices(step, 1).isEmpty());
            assertEquals(1, vocal.activeVoices.size());
        }
        // Step 8, half of the 16-step bar, is the first empty step that clears the ringing voices.
        vocal.playVoices(8, 1);
        assertTrue(vocal.activeVoices.isEmpty());
    }
}
