/*
 * Checks melody and chord composing end to end: the compose button with its confirmation dialog,
 * every difficulty setting, a key without a mode, and the swing rhythm odds. It also checks the
 * pitch arithmetic of Note, Chord and Scale. Results are read from each step's selectedChord and
 * selectedNote. Static settings carry into later tests, so the tests that change the key or
 * difficulty rely on restoreSettings to put back C major and ADVANCED.
 */
package com.minevan.multitrackengineer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ComposeMelodyTest {

    /**
     * The chord names the C major checks accept; no B chord is among them.
     */
    static final List<String> C_MAJOR_CHORDS = Arrays.asList("C", "Dm", "Em", "F", "G", "Am");
    static final List<String> C_MAJOR_CLASSES = Arrays.asList("C", "D", "E", "F", "G", "A", "B");

    /**
     * Runs after every test, pass or fail, so a changed static key or level never reaches the next
     * test's composing.
     */
    @After
    public void restoreSettings() {
        MainActivity.generationMode = "ADVANCED";
        MainActivity.keyNote = "C";
        MainActivity.keyMode = "Major";
    }

    static void compose(MainActivity activity) {
        activity.findViewById(R.id.generatenotes).performClick();
        // The latest dialog is the confirmation onClick just built; its positive button hands over
        // to GenerateClickListener.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    /** The notes of the track's steps other than "-", each checked against the key and the range. */
    static List<String> notesInKeyAndRange(SongState track) {
        List<String> notes = new ArrayList<String>();
        for (BeatRowView step : track.steps) {
            String name = step.selectedNote;
            // Dashes and "P" are skipped because they carry neither a pitch nor a chord.
            if (name.equals("-") || name.equals("P")) continue;
            if (name.startsWith("*")) {
                // A starred name is a chord: the star and any 5 are stripped before the lookup, so
                // "*A5" is checked as "A".
                assertTrue(name, C_MAJOR_CHORDS.contains(name.substring(1).replace("5", "")));
            } else {
                Note note = new Note(name);
                assertTrue(name, C_MAJOR_CLASSES.contains(note.pitchClass));
                // The range check uses MIDI numbers from Note.score, the same scale as rangeLow
                // and rangeHigh.
                assertTrue(name, note.score() >= track.rangeLow && note.score() <= track.rangeHigh);
            }
            notes.add(name);
        }
        return notes;
    }

    @Test
    public void composeButtonWritesChordsOfTheKeyAndNewNotes() {
        MainActivity activity = Host.launch();
        compose(activity);

        assertEquals("Melody is composed.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.generatenotes).isEnabled());
        // Step 0 must carry a chord, never a dash.
        assertTrue(C_MAJOR_CHORDS.contains(activity.harmonyTrack.steps.get(0).selectedChord));
        for (BeatRowView step : activity.harmonyTrack.steps) {
            assertTrue(step.selectedChord, step.selectedChord.equals("-") || C_MAJOR_CHORDS.contains(step.selectedChord));
        }
        assertTrue(activity.pianoTrack.hasPlayableNote());
        int notes = 0;
        for (SongState track : MainActivity.melodyInstruments) {
            notes += notesInKeyAndRange(track).size();
        }
        // Counts notes across all three melody tracks, so any one of them may supply them.
        assertTrue(notes > 0);
    }

    @Test
    public void withATrackSelectedOnlyThatTrackAndTheEmptyChordTrackChange() {
        MainActivity activity = Host.launch();
        // Index 2 of melodyInstruments is the bass, after vocal and guitar in onCreate's order.
        SongState bass = MainActivity.melodyInstruments.get(2);
        bass.rowView.selectedBox.setChecked(true);
        compose(activity);

        // The empty chord track is still filled, while the unselected piano, vocal and guitar stay
        // silent.
        assertTrue(activity.harmonyTrack.hasPlayableNote());
        assertFalse(activity.pianoTrack.hasPlayableNote());
        assertFalse(MainActivity.melodyInstruments.get(0).hasPlayableNote());
        assertFalse(MainActivity.melodyInstruments.get(1).hasPlayableNote());
        assertFalse(notesInKeyAndRange(bass).isEmpty());
    }

    @Test
    public void everyDifficultyFillsTheCheckedStepsWithScaleNotes() {
        for (String level : new String[] {"BASIC", "ADVANCED", "EXPERT"}) {
            MainActivity.generationMode = level;
            MainActivity activity = Host.launch();
            // Chords are only refreshed here, not composed, so the check covers what the chord
            // track holds after launch.
            activity.harmonyTrack.refreshAllTexts();
            for (BeatRowView step : activity.harmonyTrack.steps) {
                assertTrue(level, step.selectedChord.equals("-") || C_MAJOR_CHORDS.contains(step.selectedChord));
            }
            SongState vocal = MainActivity.melodyInstruments.get(0);
            // The vocal track borrows the chord track's harmony names before its playback is
            // rebuilt.
            vocal.harmonyNames = activity.harmonyTrack.harmonyNames;
            for (int i = 0; i < 16; i += 4) vocal.steps.get(i).activeCheckBox.setChecked(true);
            vocal.updatePlayback();

            // playMode is expected to follow generationMode.
            assertEquals(level, vocal.playMode);
            assertNotEquals(level, "-", vocal.steps.get(0).selectedNote);
            notesInKeyAndRange(vocal);
            for (int i = 1; i < 16; i++) {
                // Every unchecked step stays a dash.
                if (i % 4 != 0) assertEquals(level, "-", vocal.steps.get(i).selectedNote);
            }
        }
    }

    @Test
    public void aScaleWithoutAModeBuildsItsChordsOnItsFirstChord() {
        // D Harmonics starts on D major, so every chord comes from D major's chords
        List<String> dMajorChords = Arrays.asList("D", "Em", "F#m", "G", "A", "Bm");
        MainActivity.keyNote = "D";
        MainActivity.keyMode = "Harmonics";
        for (String level : new String[] {"ADVANCED", "EXPERT"}) {
            MainActivity.generationMode = level;
            MainActivity activity = Host.launch();
            compose(activity);
            // The first chord is the key's own chord, D.
            assertEquals(level, "D", activity.harmonyTrack.steps.get(0).selectedChord);
            for (BeatRowView step : activity.harmonyTrack.steps) {
                assertTrue(level + " " + step.selectedChord, step.selectedChord.equals("-") || dMajorChords.contains(step.selectedChord));
            }
        }
    }

    @Test
    public void swingRhythmMakesAHitRightAfterAHitRarer() {
        Host.launch();
        SongState vocal = MainActivity.melodyInstruments.get(0);
        // a random setting may silence step 0; here it sounds
        vocal.muteFirst = false;
        // step 1 has a 9 % chance in the table, and 3 % right after step 0's hit
        int firstHits = 0, secondHits = 0;
        // Only runs whose step 0 sounds count toward firstHits.
        for (int run = 0; run < 2000; run++) {
            String[] hits = vocal.generateSwingRhythm(vocal.volumeLevel).split(" ");
            if (!hits[0].equals("1")) continue;
            firstHits++;
            if (hits[1].equals("1")) secondHits++;
        }
        // The 6 % bound lies between the 3 % after a hit and the 9 % of the table, so the check
        // fails if the drop after a hit disappears. Example: 600 first hits allow at most 35
        // second hits.
        assertTrue(secondHits + " of " + firstHits, secondHits * 100 < firstHits * 6);
    }

    @Test
    public void notesParseMeasureAndMoveOnTheScale() {
        Note cSharp = new Note("C#4");
        assertEquals("C#", cSharp.pitchClass);
        assertEquals(4, cSharp.value);
        assertEquals(61, cSharp.score());
        for (String marker : new String[] {"-", "P", "*", "*A5", ""}) {
            assertEquals(marker, -1, new Note(marker).score());
            // Every marker, the empty name included, scores -1 and measures 1000 to a real note.
            assertEquals(marker, 1000, new Note(marker).intervalTo(cSharp));
        }
        assertEquals(1000, cSharp.intervalTo(null));
        // C3 scores 48 and C#4 scores 61, so the interval is 48 - 61 = -13.
        assertEquals(-13, cSharp.intervalTo(new Note("C3")));
        assertEquals("B4", new Note("C4").atSemitones(11).name);
        // Crossing B moves the octave up, so A4 plus 3 semitones is C5.
        assertEquals("C5", new Note("A4").atSemitones(3).name);
        assertEquals("C5", new Note(5).name);
        // The bounds come high first here; A4 lies above both, so it fails.
        assertTrue(new Note("E4").fitsBetween(new Note("G4"), new Note("C4")));
        assertFalse(new Note("A4").fitsBetween(new Note("G4"), new Note("C4")));

        Scale cMajor = new Scale("C", "Major");
        assertEquals("F4", new Note("E4").shiftOn(cMajor, 1).name);
        assertEquals("D4", new Note("E4").shiftOn(cMajor, -1).name);
        assertEquals("C5", new Note("B4").shiftOn(cMajor, 1).name);
        // F#4 is outside C major, so up reaches G4 and down reaches F4, one scale step each way.
        assertEquals("G4", new Note("F#4").shiftOn(cMajor, 1).name);
        assertEquals("F4", new Note("F#4").shiftOn(cMajor, -1).name);
        assertEquals("-", new Note("C0").shiftOn(cMajor, -1).name);

        // chords keep pitch classes for their tones and full names for their samples
        Chord aMinor = new Chord("Am", 1);
        // noteNames holds pitch classes only, while noteSymbols holds full names with octaves.
        assertEquals(Arrays.asList("A", "C", "E"), aMinor.noteNames);
        assertEquals("C", aMinor.getThird());
        assertEquals(Arrays.asList("D3", "A3"), new Chord("D5", 1, 3).noteSymbols);
        // The octave rises once the chord passes B: G3, B3, then D4.
        assertEquals(Arrays.asList("G3", "B3", "D4"), new Chord("G", 1, 3).noteSymbols);
    }

    @Test
    public void scalesHoldTheirNotesInEveryOctaveLowestFirst() {
        Scale cMajor = new Scale("C", "Major");
        // Seven notes in each of nine octaves, 0 to 8, gives 63.
        assertEquals(63, cMajor.notes.size());
        assertEquals("C0", cMajor.notes.get(0).name);
        assertEquals("B8", cMajor.notes.get(62).name);
        assertEquals(Arrays.asList("C4", "D4", "E4", "F4", "G4", "A4", "B4"), names(cMajor, 4));

        // a root other than C is ordered by pitch, so C# comes before D in each octave
        assertEquals(Arrays.asList("C#4", "D4", "E4", "F#4", "G4", "A4", "B4"), names(new Scale("D", "Major"), 4));
        // A minor shares C major's pitch classes, so octave 4 lists the same seven notes.
        assertEquals(Arrays.asList("C4", "D4", "E4", "F4", "G4", "A4", "B4"), names(new Scale("A", "Minor"), 4));
        assertEquals(Arrays.asList("C4", "D#4", "F4", "F#4", "G4", "A#4"), names(new Scale("C", "Blues"), 4));
        assertTrue(new Scale("C", "Unknown").notes.isEmpty());
    }

    /**
     * Collects the scale's note names in one octave, keeping their rising order.
     */
    static List<String> names(Scale scale, int octave) {
        List<String> names = new ArrayList<String>();
        for (Note note : scale.notes) if (note.value == octave) names.add(note.name);
        return names;
    }
}
