/*
 * Checks each track row's controls under Robolectric by clicking or selecting them and then
 * reading the flags, texts, colors and choice lists they leave on the row and its steps. Tracks
 * are reached through MainActivity's static instrument lists and through the activity's piano and
 * harmony tracks. Spinner changes are followed by idle so their posted selection callbacks run
 * before the step is read. Preview sounds need the sample loads completed first, and the fit test
 * needs native graphics to measure text.
 */
package com.minevan.multitrackengineer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TrackControlsTest {

    @Test
    public void tappingANamePlaysThePreviewFromTheTracksPool() throws Exception {
        MainActivity activity = Host.launch();
        Host.completeSampleLoads();
        // Each entry pairs a track with the pool its preview must come from and the sample
        // expected; for example, the bass plays C2 from bassSoundPool. Checking that the sample
        // was not played before the tap shows that the tap played it.
        Object[][] previews = {
                {MainActivity.drumInstruments.get(0), MainActivity.clickSoundPool, R.raw.d35_0},
                {MainActivity.melodyInstruments.get(0), MainActivity.vocalSoundPool, R.raw.c5_0},
                {MainActivity.melodyInstruments.get(1), MainActivity.guitarSoundPool, R.raw.c3_0},
                {MainActivity.melodyInstruments.get(2), MainActivity.bassSoundPool, R.raw.c2_0},
                {activity.pianoTrack, MainActivity.harmonySoundPool, R.raw.c4_0}};
        for (Object[] preview : previews) {
            SongState track = (SongState) preview[0];
            SoundPool pool = (SoundPool) preview[1];
            assertFalse(track.style, shadowOf(pool).wasResourcePlayed((Integer) preview[2]));
            track.rowView.nameLabel.performClick();
            assertTrue(track.style, shadowOf(pool).wasResourcePlayed((Integer) preview[2]));
        }
        // After its name is tapped, the harmony track's sound button is still invisible.
        activity.harmonyTrack.rowView.nameLabel.performClick();
        assertEquals(View.INVISIBLE, activity.harmonyTrack.rowView.soundButton.getVisibility());
    }

    @Test
    public void selectedBoxAndSoundButtonSetTheTrackFlags() {
        Host.launch();
        InstrumentView row = MainActivity.melodyInstruments.get(0).rowView;
        // The selected box flips row.selected on each click, starting from off.
        row.selectedBox.performClick();
        assertTrue(row.selected);
        row.selectedBox.performClick();
        assertFalse(row.selected);

        // Sound starts on, so the first click turns it off and labels the button OFF.
        row.soundButton.performClick();
        assertFalse(row.soundOn);
        assertEquals("OFF", row.soundButton.getText().toString());
        row.soundButton.performClick();
        assertTrue(row.soundOn);
        assertEquals("ON", row.soundButton.getText().toString());
    }

    @Test
    public void spinnersSetTheStepsNoteOrChordAndTheTrackText() {
        MainActivity activity = Host.launch();
        BeatRowView vocalStep = MainActivity.melodyInstruments.get(0).steps.get(2);
        vocalStep.noteSpinner.setSelection(vocalStep.noteChoices.indexOf("E5"));
        // The spinner reports its selection through the main looper, so idle must run before
        // selectedNote changes.
        Host.idle();
        assertEquals("E5", vocalStep.selectedNote);
        // noteNames lists all 16 steps with "-" for each empty one, so the E5 on step 2 is the
        // third entry.
        assertEquals("- - E5 - - - - - - - - - - - - -", vocalStep.parentTrack.noteNames);

        BeatRowView pianoStep = activity.pianoTrack.steps.get(1);
        pianoStep.chordSpinner.setSelection(pianoStep.chordChoices.indexOf("Am"));
        Host.idle();
        assertEquals("Am", pianoStep.selectedChord);
        assertEquals("- Am - - - - - - - - - - - - - -", activity.pianoTrack.harmonyNames);
    }

    @Test
    public void activeBoxSetsChordOnlyAndOffersToSave() {
        Host.launch();
        BeatRowView step = MainActivity.drumInstruments.get(0).steps.get(3);
        // The first click sets chordOnly and opens the save dialog, and a second click clears
        // chordOnly.
        step.activeCheckBox.performClick();
        assertTrue(step.chordOnly);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        step.activeCheckBox.performClick();
        assertFalse(step.chordOnly);
    }

    @Test
    public void stepsShowStripesAndBarLines() {
        Host.launch();
        List<BeatRowView> steps = MainActivity.drumInstruments.get(0).steps;
        // Steps alternate in groups of four: 0 to 3 are white and 4 to 7 are grey.
        assertEquals(Color.WHITE, ((ColorDrawable) steps.get(3).getBackground()).getColor());
        assertEquals(Color.parseColor("#FFEEEEEE"), ((ColorDrawable) steps.get(4).getBackground()).getColor());
        for (BeatRowView step : steps) {
            // Only step 15, the last of the bar, shows the bar line; on every other step it is
            // gone.
            int expected = step.beatIndex == 15 ? View.VISIBLE : View.GONE;
            assertEquals(expected, step.findViewById(R.id.bardelimiter).getVisibility());
        }
    }

    @Test
    public void noteChoicesFollowTheScaleAndRange() {
        Host.launch();
        BeatRowView bass = MainActivity.melodyInstruments.get(2).steps.get(0);
        // C major from E2 (40) to B3 (59), the highest bass sample
        assertEquals(Arrays.asList("-", "P", "E2", "F2", "G2", "A2", "B2", "C3", "D3", "E3", "F3", "G3", "A3", "B3"),
                bass.noteChoices);
        // Every choice after "-", "P" included, has a key in bassSampleIds, so each bass choice
        // maps to a sample.
        for (String note : bass.noteChoices.subList(1, bass.noteChoices.size())) {
            assertTrue(note, MainActivity.bassSampleIds.containsKey(note));
        }
        // D minor replaces B with A#, in both octaves of the range.
        bass.setScale("D-Minor");
        assertEquals(Arrays.asList("-", "P", "E2", "F2", "G2", "A2", "A#2", "C3", "D3", "E3", "F3", "G3", "A3", "A#3"),
                bass.noteChoices);

        // guitar rows add a power chord for each chord of the key
        BeatRowView guitar = MainActivity.melodyInstruments.get(1).steps.get(0);
        assertEquals(Arrays.asList("*C5", "*D5", "*E5", "*F5", "*G5", "*A5"),
                guitar.noteChoices.subList(guitar.noteChoices.size() - 6, guitar.noteChoices.size()));

        // a note outside the choices falls back to "-"
        bass.selectedNote = "C6";
        // C6 is not among the choices, so syncing turns it into "-" at spinner position 0, while
        // A2 is kept and shown.
        bass.syncNoteSpinner();
        assertEquals("-", bass.selectedNote);
        assertEquals(0, ((Spinner) bass.noteSpinner).getSelectedItemPosition());
        bass.selectedNote = "A2";
        bass.syncNoteSpinner();
        assertEquals("A2", bass.noteSpinner.getSelectedItem());

        // other scales by their names: major pentatonic, and Phrygian with its minor third
        bass.setScale("C-Major Pentatonic");
        // The major pentatonic drops F and B. Phrygian on C keeps C, C#, D#, F, G, G# and A#, so
        // its range starts at F2, since E2 is not in the scale.
        assertEquals(Arrays.asList("-", "P", "E2", "G2", "A2", "C3", "D3", "E3", "G3", "A3"), bass.noteChoices);
        bass.setScale("C-Phrygian");
        assertEquals(Arrays.asList("-", "P", "F2", "G2", "G#2", "A#2", "C3", "C#3", "D#3", "F3", "G3", "G#3", "A#3"),
                bass.noteChoices);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void everyChoiceShowsInFullInItsStep() {
        Host.launch();
        for (SongState track : MainActivity.instruments) {
            // Drum rows are skipped. Every other row is tested with its chord spinner if it has
            // one, and with its note spinner otherwise.
            if (track.trackType.equals("drums")) continue;
            BeatRowView step = track.steps.get(0);
            Spinner spinner = step.chordSpinner != null ? step.chordSpinner : step.noteSpinner;
            TextView shown = (TextView) spinner.getSelectedView();
            // room is the inner width of the view that shows the selection. Every choice is
            // measured with that view's paint, which is why this test uses native graphics mode.
            int room = shown.getWidth() - shown.getTotalPaddingLeft() - shown.getTotalPaddingRight();
            for (int i = 0; i < spinner.getCount(); i++) {
                String choice = spinner.getItemAtPosition(i).toString();
                assertTrue(track.style + " " + choice, shown.getPaint().measureText(choice) <= room);
            }
        }
    }
}
