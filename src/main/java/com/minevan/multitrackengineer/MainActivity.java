/*
 * Sets up the app's one screen. After the security check it resets the shared track lists and
 * creates the tracks in a fixed order: chords, piano, three melody tracks and three drum tracks.
 * It then wires the three buttons and starts loading samples in the background. Song settings,
 * track lists and sound pools are static, so every other class reads and changes one shared copy.
 * Melody composing goes through a confirmation dialog and GenerateClickListener. Drum composing
 * and playback run as AsyncTasks on the thread pool, and the play button's text records whether
 * playback is running.
 */
package com.minevan.multitrackengineer;

import android.app.Activity;
import android.app.AlertDialog;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The start: runs the security check, builds the tracks and puts them on screen, loads the sounds
 * and answers the compose, drums and play buttons. The song settings are the static fields that
 * the other classes read.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    // key, meter and tempo
    static String keyNote = "C";
    static String keyMode = "Major";
    /**
     * Computed once when the class loads, so changing keyNote or keyMode later leaves this string
     * as it was until it is assigned again.
     */
    static String noteScale = keyNote + "-" + keyMode;
    static int tempo = 120;
    static int beatsPerBar = 4;
    static int beatUnit = 4;
    static int stepsPerBar = 16;
    static int noteType = 16;
    /**
     * Each track is built with this many steps, and melodyRandomValues is sized from it in
     * onCreate, so it must be set before the tracks are created.
     */
    static int noteCount = 16;
    static int octaveShift = 0;
    static boolean swingEven = false;
    static boolean swingOdd = false;
    static boolean useSwingRhythm = false;

    static float masterVolume = 0.5f;
    static int previewVolume = 80;
    static boolean altDrumKit = false;
    static boolean clickSoundEnabled = false;

    // composition
    static String generationMode = "ADVANCED";
    static int chordChangeChance = 95;
    static int barRepeatChance = 50;
    static int halfBarRepeatChance = 20;
    static boolean showFullChords = false;
    static int rootWeight = 1, thirdWeight = 2, fifthWeight = 1;
    static int altRootWeight = 2, altThirdWeight = 1, altFifthWeight = 1;
    static int majorChordRootWeight = 33, majorChordThirdWeight = 10, majorChordFifthWeight = 15;
    static int majorChordSeventhWeight = 4, majorChordSixthWeight = 6, majorChordSecondWeight = 6, majorChordFourthWeight = 4;
    static int majorChordFlatSecondWeight = 0, majorChordFlatThirdWeight = 1, majorChordFlatFifthWeight = 0;
    static int majorChordFlatSixthWeight = 1, majorChordFlatSeventhWeight = 2;
    static int minorChordRootWeight = 32, minorChordThirdWeight = 13, minorChordFifthWeight = 12;
    static int minorChordSeventhWeight = 4, minorChordSixthWeight = 2, minorChordSecondWeight = 6, minorChordFourthWeight = 6;
    static int minorChordFlatSecondWeight = 0, minorChordMajorThirdWeight = 0, minorChordFlatFifthWeight = 1;
    static int minorChordMajorSixthWeight = 2, minorChordMajorSeventhWeight = 1;

    // instruments: range, density, rest chance, melodic interval limits
    static int vocalRangeLow = 60, vocalRangeHigh = 84, vocalDensity = 8, vocalRestChance = 10;
    static int vocalPhraseChance = 30, vocalEndingChance = 50, vocalAttack = 12, vocalRelease = 9;
    static int bassRangeLow = 40, bassRangeHigh = 59, bassDensity = 8, bassRestChance = 10, bassAttack = 12, bassRelease = 9;
    static int guitarRangeLow = 40, guitarRangeHigh = 59, guitarDensity = 8, guitarRestChance = 10, guitarAttack = 12, guitarRelease = 9;
    static int soloGuitarRangeLow = 52, soloGuitarRangeHigh = 76, soloGuitarDensity = 8, soloGuitarAttack = 12, soloGuitarRelease = 9;

    // auto mode, which recomposes while playing
    static boolean autoMode = false;
    static boolean surpriseMe = false;
    static boolean harmonyMode = false;
    static boolean composeMelody = true;
    static boolean composeDrums = true;
    static int melodyHuntCount = 4;
    /**
     * Unlike the settings above, these belong to one activity, so a new activity starts with them
     * false.
     */
    boolean melodyAuto = false;
    boolean drumsAuto = false;

    // sounds, filled by SampleLoadTask
    static boolean samplesLoaded = false;
    static SoundPool vocalSoundPool, harmonySoundPool, bassSoundPool, guitarSoundPool, clickSoundPool;
    static HashMap<String, Integer> vocalSampleIds = new HashMap<String, Integer>();
    static HashMap<String, Integer> harmonySampleIds = new HashMap<String, Integer>();
    static HashMap<String, Integer> bassSampleIds = new HashMap<String, Integer>();
    static HashMap<String, Integer> guitarSampleIds = new HashMap<String, Integer>();
    static HashMap<String, Integer> clickSoundIds = new HashMap<String, Integer>();
    int vocalPlayerId = 0, harmonyPlayerId = 0, bassPlayerId = 0, guitarPlayerId = 0;

    // tracks
    static ArrayList<SongState> instruments = new ArrayList<SongState>();
    /**
     * The instruments list holds every track in creation order, and these lists group the same
     * tracks by kind. addTrack puts a track in instruments and in at most one of these; the chord
     * track is in none.
     */
    static ArrayList<SongState> harmonyInstruments = new ArrayList<SongState>();
    static ArrayList<SongState> melodyInstruments = new ArrayList<SongState>();
    static ArrayList<SongState> drumInstruments = new ArrayList<SongState>();
    /**
     * Assigned in onCreate to the chord track's own steps list, so it refers to that same list.
     */
    static ArrayList<BeatRowView> noteCheckBoxes = new ArrayList<BeatRowView>();
    static ArrayList<Integer> melodyRandomValues = new ArrayList<Integer>();
    SongState harmonyTrack;
    SongState pianoTrack;
    /**
     * Filled on each button press, just before the dialog is shown or the task starts; later
     * changes to the selections do not update them.
     */
    int melodySelectedCount = 0;
    int drumSelectedCount = 0;
    boolean harmonyChosen = false;

    PatternGenerator composer;
    String mode = "GROOVE";
    PlaybackTask playTask;
    LinearLayout notesLayout;
    LinearLayout menuLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        SecurityChecker checker = new SecurityChecker(this);
        // The checks run before any track is built or any sound is loaded.
        checker.killIfDebuggable();
        checker.startVerification();

        notesLayout = (LinearLayout) findViewById(R.id.notesLayout);
        menuLayout = (LinearLayout) findViewById(R.id.menuLayout);
        // The static lists outlive the activity, so they are replaced here. Without this, a
        // recreated activity would add a second set of eight tracks to them.
        instruments = new ArrayList<SongState>();
        harmonyInstruments = new ArrayList<SongState>();
        melodyInstruments = new ArrayList<SongState>();
        drumInstruments = new ArrayList<SongState>();
        melodyRandomValues = new ArrayList<Integer>(Collections.nCopies(noteCount, 0));

        // The creation order sets each track's index: chords 0, piano 1, vocal 2, guitar 3, bass
        // 4, kick 5, snare 6, hats 7. The chord track joins no kind list because null is passed.
        harmonyTrack = addTrack("chords", "CHORDS", "system", null);
        pianoTrack = addTrack("piano", "PIANO", "harmony", harmonyInstruments);
        addTrack("vocal", "VOCAL", "melody", melodyInstruments);
        addTrack("guitar", "RHYTHM GUITAR", "melody", melodyInstruments);
        addTrack("bass", "BASS", "melody", melodyInstruments);
        addTrack("kick", "KICK", "drums", drumInstruments);
        addTrack("snare", "SNARE", "drums", drumInstruments);
        addTrack("closedhats", "HATS", "drums", drumInstruments);
        noteCheckBoxes = harmonyTrack.steps;
        composer = new PatternGenerator(this);

        findViewById(R.id.generatenotes).setOnClickListener(this);
        findViewById(R.id.generatedrumnotes).setOnClickListener(this);
        findViewById(R.id.playsound).setOnClickListener(this);

        // Loading runs on the thread pool so the UI thread is not held up; samplesLoaded stays
        // false until the task fills the pools.
        new SampleLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    SongState addTrack(String instrument, String style, String trackType, ArrayList<SongState> kind) {
        // The index is the list size before the add, so it always equals the track's position in
        // instruments.
        SongState track = new SongState(this, instruments.size(), instrument, style, noteCount, 80, trackType);
        instruments.add(track);
        if (kind != null) kind.add(track);
        track.addToLayout();
        return track;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.generatenotes) {
            // MelodyTask changes only the selected tracks when some are selected.
            melodySelectedCount = 0;
            for (SongState track : instruments) {
                // The chord and piano tracks are counted too; only drum tracks are left out.
                if (!track.trackType.equals("drums") && track.rowView.selected) melodySelectedCount++;
            }
            harmonyChosen = harmonyTrack.rowView.selected;
            new AlertDialog.Builder(this).setMessage("Compose a new melody?")
                    .setPositiveButton("OK", new GenerateClickListener(this))
                    .setNegativeButton("Cancel", null).show();
        } else if (v.getId() == R.id.generatedrumnotes) {
            composeDrumsInternal(false);
        } else if (v.getId() == R.id.playsound) {
            Button button = (Button) v;
            // The button's own text is the playback state: PLAY starts a new task, and any other
            // text stops the current one.
            if (button.getText().equals("PLAY")) {
                playTask = new PlaybackTask(this);
                playTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                button.setText("STOP");
            } else {
                button.setText("PLAY");
                // This branch is reached only after a PLAY press has set playTask. cancel(true)
                // may interrupt the worker thread, and the cancelled field is set as well.
                playTask.cancel(true);
                playTask.cancelled = true;
            }
        }
    }

    /**
     * Composes the drum tracks with DrumsTask. A silent run, as in auto mode, leaves the button
     * alone and shows no toast.
     */
    void composeDrumsInternal(boolean silent) {
        // Counted before the task starts. Per regenerateDrums, zero selected means every drum
        // track is redrawn; the drums test shows a selected track being the only one changed.
        drumSelectedCount = 0;
        for (SongState track : drumInstruments) {
            if (track.rowView.selected) drumSelectedCount++;
        }
        // The drums test expects the button to be enabled again once the task has run.
        if (!silent) findViewById(R.id.generatedrumnotes).setEnabled(false);
        DrumsTask drumsTask = new DrumsTask(this);
        // Set before execute so the flag is in place when the task runs.
        drumsTask.silent = silent;
        drumsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * With no drum track selected, every drum track starts again from an empty pattern.
     */
    void regenerateDrums() {
        for (SongState track : drumInstruments) {
            // Empties each drum pattern; tracks outside drumInstruments are left alone.
            track.clearTrack();
        }
    }
}
