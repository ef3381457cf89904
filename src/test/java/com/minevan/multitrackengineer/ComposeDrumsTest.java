/*
 * Exercises drum composition through the drums button and directly through PatternGenerator. Each
 * test launches a fresh activity, whose onCreate replaces the static track lists, so drum() finds
 * that launch's tracks. Hits are read straight from each step's checkbox.
 */
package com.minevan.multitrackengineer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ComposeDrumsTest {

    /**
     * Looks up a drum track by instrument name and fails the test, naming the instrument, when
     * none matches.
     */
    static SongState drum(String instrument) {
        for (SongState track : MainActivity.drumInstruments) {
            if (track.instrument.equals(instrument)) return track;
        }
        throw new AssertionError(instrument);
    }

    /**
     * Both ends are inclusive, so hits(track, 8, 15) checks the second half of a 16-step bar.
     */
    static boolean hits(SongState track, int from, int to) {
        for (int i = from; i <= to; i++) {
            if (track.steps.get(i).activeCheckBox.isChecked()) return true;
        }
        return false;
    }

    @Test
    public void drumsButtonComposesAGroove() {
        MainActivity activity = Host.launch();
        SongState kick = drum("kick");
        SongState snare = drum("snare");
        // A hit placed off the groove, used to show that a run with nothing selected wipes the
        // pattern before composing.
        kick.steps.get(5).activeCheckBox.setChecked(true);
        activity.findViewById(R.id.generatedrumnotes).performClick();
        Host.idle();

        // The toast and the re-enabled button together show the task reached its end; idle drains
        // the completion it posted.
        assertEquals("Drums are composed.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.generatedrumnotes).isEnabled());
        assertTrue(kick.steps.get(0).activeCheckBox.isChecked() || kick.steps.get(8).activeCheckBox.isChecked());
        // No drum was selected, so every drum track was cleared first and the hand-set step 5 hit
        // is gone.
        assertFalse(kick.steps.get(5).activeCheckBox.isChecked());
        assertFalse(snare.steps.get(0).activeCheckBox.isChecked());
        for (SongState track : MainActivity.drumInstruments) {
            for (BeatRowView step : track.steps) assertEquals(step.activeCheckBox.isChecked(), step.chordOnly);
        }
    }

    @Test
    public void withADrumSelectedOnlyThatDrumChanges() {
        MainActivity activity = Host.launch();
        SongState kick = drum("kick");
        SongState snare = drum("snare");
        kick.steps.get(5).activeCheckBox.setChecked(true);
        snare.steps.get(0).activeCheckBox.setChecked(true);
        snare.rowView.selectedBox.setChecked(true);
        activity.findViewById(R.id.generatedrumnotes).performClick();
        Host.idle();

        // The unselected kick keeps its step 5 hit and gains no others after it.
        assertTrue(kick.steps.get(5).activeCheckBox.isChecked());
        assertFalse(hits(kick, 6, 15));
        // The selected snare was recomposed, and its hand-set step 0 hit was removed.
        assertFalse(snare.steps.get(0).activeCheckBox.isChecked());
    }

    @Test
    public void fillAndMixedModesCoverTheirRanges() {
        MainActivity activity = Host.launch();
        SongState snare = drum("snare");
        ArrayList<SongState> snareOnly = new ArrayList<SongState>(Arrays.asList(snare));

        // MIXED: a groove on the first half, where the snare never plays, and fills on the second
        activity.composer.setPattern(MainActivity.noteType, snareOnly, "MIXED", MainActivity.noteCount);
        activity.composer.generate();
        assertFalse(hits(snare, 0, 7));
        assertTrue(hits(snare, 8, 15));

        // FILL: scattered hits anywhere, also on the strong steps
        snare.clearTrack();
        // The snare was cleared just before, so any hit in steps 0 to 7 can only come from FILL.
        activity.composer.setPattern(MainActivity.noteType, snareOnly, "FILL", MainActivity.noteCount);
        activity.composer.generate();
        assertTrue(hits(snare, 0, 7));
    }

    @Test
    public void limitChecksKeepTwoHatsAndOneCymbalPerStep() {
        MainActivity activity = Host.launch();
        // Both crash tracks go through addTrack, so they join drumInstruments and the layout like
        // the built-in drums.
        SongState crash = activity.addTrack("crash", "CRASH", "drums", MainActivity.drumInstruments);
        SongState crash2 = activity.addTrack("crash2", "CRASH 2", "drums", MainActivity.drumInstruments);
        SongState kick = drum("kick");
        SongState snare = drum("snare");
        SongState hats = drum("closedhats");
        for (SongState track : new SongState[] {kick, snare, hats, crash}) track.steps.get(0).activeCheckBox.setChecked(true);
        hats.steps.get(1).activeCheckBox.setChecked(true);
        crash.steps.get(2).activeCheckBox.setChecked(true);
        crash2.steps.get(2).activeCheckBox.setChecked(true);

        // activeTracks is set by hand, so limitChecks sees exactly these five tracks in this order
        // without a generate run.
        activity.composer.activeTracks = new ArrayList<SongState>(Arrays.asList(kick, snare, hats, crash, crash2));
        activity.composer.limitChecks();

        assertTrue(kick.steps.get(0).activeCheckBox.isChecked());
        assertTrue(snare.steps.get(0).activeCheckBox.isChecked());
        assertTrue(hats.steps.get(0).activeCheckBox.isChecked());
        // Four drums sound on step 0; kick, snare and hats are expected to stay and the crash to
        // be dropped.
        assertFalse(crash.steps.get(0).activeCheckBox.isChecked());
        assertTrue(hats.steps.get(1).activeCheckBox.isChecked());
        assertTrue(crash.steps.get(2).activeCheckBox.isChecked());
        // With two crashes on step 2, the one earlier in activeTracks stays and crash2 goes; the
        // single hats hit on step 1 is kept.
        assertFalse(crash2.steps.get(2).activeCheckBox.isChecked());
    }
}
