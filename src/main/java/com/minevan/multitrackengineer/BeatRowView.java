package com.minevan.multitrackengineer;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ListIterator;

/**
 * Most methods here wrap their work in a try with an empty catch, so a missing view or a list that
 * is still null leaves the row partly updated instead of failing, and the caller gets no signal
 * that anything was skipped.
 */
public class BeatRowView extends LinearLayout {

    /**
     * Found by id in initViews; a layout without checkbox_active leaves it null, and its listener
     * receives this row.
     */
    CheckBox activeCheckBox;
    TextView noteNumberText;
    Spinner noteSpinner;
    Spinner octaveSpinner;
    /**
     * Set in initViews only for harmony and system rows; syncChordSpinner looks the spinner up by
     * id instead of reading this field.
     */
    Spinner chordSpinner;
    /**
     * selectedNote holds the row's note as a string from allNotes or noteChoices; "-" is the value
     * syncNoteSpinner falls back to, and it sits at position 0 of noteChoices.
     */
    String selectedNote = "-", previousNote = "-", rootNote = "-", pendingNote = "-", pendingChord = "-";
    String scaleName = "-";
    /**
     * Same role for the chord spinner: matched by position in chordChoices, with "-" at position 0
     * as the fallback.
     */
    String selectedChord = "-";
    boolean chordOnly = false;
    /**
     * beatIndex is zero-based: it is shown as beatIndex + 1 and drives the stripe and bar-line
     * arithmetic. noteIndex is set by syncNoteSpinner to the position of selectedNote in allNotes
     * and keeps its old value when the note is not there.
     */
    int beatIndex = 0, noteIndex = 0;
    boolean isEnabled = false;
    boolean isHighlighted = false;
    boolean isMuted = false;
    int beatStep = 1, beatCount = 1, weight = 0, maxWeight = 0;
    int barLevel = 0, beatLevel = 0;
    String lastChord = "-";
    int velocity = 0;
    String instrumentName = "-";
    /**
     * The SongState this row belongs to; setScale reads its rangeLow, rangeHigh and instrument,
     * and the selection handlers call its updateNoteNames and updateHarmonyText after changing
     * this row.
     */
    SongState parentTrack;
    ArrayList<String> pendingChords = new ArrayList<>();
    int subdivision = 1;
    boolean visible = true;
    String tuningNotes = "E3,A3,B3,D4,E4,G4,A4,B4,D5,E5,F#5,G5,B5,E6";
    /**
     * Chord names from the latest setScale on a guitar track, major names bare and minor names
     * ending in "m"; null until then, and left as it was when the instrument is not guitar.
     */
    ArrayList<String> guitarChords;
    /**
     * Chooses the layout and which spinner initViews wires: "melody" gets the note spinner,
     * "harmony" and "system" the chord spinner, "drums" neither.
     */
    String rowType = "";
    Context context;
    ArrayList<String> allNotes; // all notes including * chords
    ArrayList<String> noteChoices; // filtered spinner choices
    ArrayList<String> chordChoices; // chord spinner choices

    /**
     * beatIndex, parentTrack and rowType are stored before initViews because it reads beatIndex
     * and rowType; the context field is assigned only afterwards, so initViews works from its
     * parameter and must not read the field.
     */
    public BeatRowView(Context context, int beatIndex, SongState parentTrack, String rowType) {
        super(context);
        this.beatIndex = beatIndex;
        this.parentTrack = parentTrack;
        this.rowType = rowType;
        initViews(context);
        this.context = context;
    }

    /**
     * Holds the last stripe colour set by applyStripeColor, so applyBackgroundColor can put it
     * back after a colour change such as the red from highlight.
     */
    String backgroundColorHex = "#FFFFFFFF";

    /**
     * Inflates the layout picked by rowType into this view, sets the white background and beat
     * label, then wires the checkbox and spinners that layout has, each with a listener holding
     * this row.
     */
    void initViews(Context context) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A rowType other than the four handled values inflates nothing, so the textnote
            // lookup below returns null, setText throws, and the outer catch skips the rest of the
            // setup, leaving an empty white row.
            if (rowType.equals("drums")) {
                inflater.inflate(R.layout.beat_view, this);
            } else if (rowType.equals("melody")) {
                inflater.inflate(R.layout.beatmelody_view, this);
            } else if (rowType.equals("harmony")) {
                inflater.inflate(R.layout.beatharmony_view, this);
            } else if (rowType.equals("system")) {
                inflater.inflate(R.layout.beatsystem_view, this);

            }
            // White matches the starting value of backgroundColorHex, so calling
            // applyBackgroundColor before any applyStripeColor keeps the row white.
            setBackgroundColor(Color.WHITE);

            noteNumberText = findViewById(R.id.textnote);
            // Shown 1-based: beatIndex 0 is labelled "1", beatIndex 7 is labelled "8".
            noteNumberText.setText(String.valueOf(beatIndex + 1));

            // The checkbox has its own try so that in a layout without checkbox_active, where the
            // lookup gives null and setting the listener throws, the spinner setup below still
            // runs.
            try {
                activeCheckBox = findViewById(R.id.checkbox_active);
                activeCheckBox.setOnCheckedChangeListener(new CheckedListener(this));
            } catch (Exception e) {
            }


            try {


                if (rowType.equals("melody")) {
                    noteSpinner = findViewById(R.id.note_spinner);
                    // The note spinner starts on the full note_array list; setScale later swaps in
                    // an adapter over the filtered noteChoices through refreshNoteAdapter, after
                    // which positions refer to noteChoices instead.
                    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
                            R.array.note_array, android.R.layout.simple_spinner_item);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    noteSpinner.setAdapter(adapter);
                    noteSpinner.setSelection(0);
                    noteSpinner.setOnItemSelectedListener(new NoteSelectedListener(this));
                }

            } catch (Exception e) {
            }

            // This block is outside the inner try, so a failure here falls to the outer catch;
            // nothing follows it there, so no other setup is lost.
            if (rowType.equals("harmony") || rowType.equals("system")) {
                chordSpinner = findViewById(R.id.chord_spinner);
                // The adapter comes from chord_array, the same resource setScale loads into
                // chordChoices, so syncChordSpinner can select by a position found in chordChoices
                // and land on the same chord.
                ArrayAdapter<CharSequence> chordAdapter = ArrayAdapter.createFromResource(context,
                        R.array.chord_array, android.R.layout.simple_spinner_item);
                chordAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                chordSpinner.setAdapter(chordAdapter);
                chordSpinner.setSelection(0);
                chordSpinner.setOnItemSelectedListener(new ChordSelectedListener(this));
            }

        } catch (Exception e) {
        }
    }

    /**
     * Replaces selectedNote with the generator's regenerated note for this beat. syncNoteSpinner
     * runs before parentTrack.updateNoteNames, so a note that is not in noteChoices has already
     * been reset to "-" when the parent is told. If the generator throws, selectedNote is
     * unchanged and neither later call runs.
     */
    void onNoteSelected(PhraseGenerator phraseGenerator) {

        try {
            selectedNote = phraseGenerator.regenerateNote(beatIndex);
            syncNoteSpinner();
            parentTrack.updateNoteNames();

        } catch (Exception e) {
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Takes the chordName of what phraseGenerator.applyChord returns for this beat, re-selects it
     * on the chord spinner and asks parentTrack to refresh its harmony text. If applyChord returns
     * null or throws, the catch leaves selectedChord unchanged and neither call runs; a chord
     * missing from chordChoices is reset to "-" before the parent is told.
     */
    void onChordSelected(PhraseGenerator phraseGenerator) {
        try {
            selectedChord = phraseGenerator.applyChord(beatIndex).chordName;

            syncChordSpinner();
            parentTrack.updateHarmonyText();
        } catch (Exception e) {
        }

    }

    /**
     * Expects "Root-Type", such as "C-Major", which splits into root "C" and type "Major"; the
     * local rootNote hides the field of the same name. This part is outside any try, so a string
     * without "-" throws ArrayIndexOutOfBoundsException to the caller, and a type that itself
     * contains "-" is cut at that point.
     */
    public void setScale(String scale) {

        String rootNote = scale.split("-")[0];
        String scaleType = scale.split("-")[1];
        // For root "C" and type "Major" this gives "C D E F G A B", which is split on spaces
        // below.
        String scaleNotes = buildScaleNotes(rootNote, scaleType);

        // Reloaded from the resources on every call, so "*" chord entries added for an earlier
        // scale are dropped before the new ones are appended.
        allNotes = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.note_array)));
        chordChoices = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.chord_array)));

        // noteChoices always begins with "-" and "P" at positions 0 and 1, ahead of any scale
        // note, so a reset to spinner position 0 means "-".
        noteChoices = new ArrayList<>();
        noteChoices.add("-");
        noteChoices.add("P");

        String[] scaleArr = scaleNotes.split(" ");
        ListIterator<String> iter = allNotes.listIterator();
        while (iter.hasNext()) {
            String note = iter.next();
            // The last character is dropped as the octave: "C#4" becomes "C#" and "E3" becomes
            // "E", which are then compared with each scale name.
            String noteWithoutOctave = note.substring(0, note.length() - 1);
            for (int s = 0; s < scaleArr.length; s++) {
                if (noteWithoutOctave.equals(scaleArr[s])) {
                    Note newNote = new Note(note);
                    // Kept only when its score lies in rangeLow..rangeHigh inclusive, so the
                    // choices are the scale's notes inside the track's range, in note_array order.
                    if (newNote.score() >= parentTrack.rangeLow && newNote.score() <= parentTrack.rangeHigh)
                        noteChoices.add(note);
                    // Stopping at the first matching scale name means each note_array entry is
                    // added at most once.
                    break;
                }
            }
        }

        try {
            // Only guitar tracks get chord entries. A null instrument throws here and the catch
            // leaves noteChoices with notes only, but the adapter and spinners below are still
            // refreshed.
            if (parentTrack.instrument.equals("guitar")) {
                guitarChords = buildChordNames(rootNote, scaleType);
                // chordCount starts from 1 for the first chord, so the first chord counts as odd
                // and the second as even in the Chromatic test below.
                int chordCount = 0;
                for (String rawChord : guitarChords) {
                    chordCount++;
                    // The Chromatic test reads MainActivity.keyMode, not the scaleType
                    // parameter. In Chromatic mode only even-numbered chords are kept.
                    // buildChordNames lists each root as major then "m", so the kept entries are
                    // the minor ones and each root appears once: C, Cm, C#, C#m… keeps Cm and C#m.
                    if (!MainActivity.keyMode.equals("Chromatic") || (MainActivity.keyMode.equals("Chromatic") && (chordCount % 2 == 0))) {
                        // Removing "m" and appending "5" gives one name per root: "Am" becomes
                        // "*A5" and "C" becomes "*C5". A list holding both forms of one root, as
                        // Hungarian minor does at offset 8, therefore adds the same "*" name twice
                        // outside Chromatic mode.
                        String chordName = "*" + rawChord.replace("m", "") + "5";
                        noteChoices.add(chordName);
                        // The entries go into allNotes too, so syncNoteSpinner finds a
                        // chord-valued selectedNote in both lists and keeps it instead of
                        // resetting it.
                        allNotes.add(chordName);
                    }
                    // With showFullChords each name is also added as it is, such as "*Am" after
                    // "*A5"; this test does not look at keyMode, so every name from
                    // buildChordNames is added here, including those the Chromatic filter skipped.
                    if (MainActivity.showFullChords) {
                        noteChoices.add("*" + rawChord);
                        allNotes.add("*" + rawChord);
                    }
                }
            }
        } catch (Exception e) {
        }

        // The adapter is rebuilt before syncing because syncNoteSpinner selects by position in
        // noteChoices, which must be the list the spinner now shows.
        refreshNoteAdapter();
        syncNoteSpinner();
        // chordChoices was reloaded above, so the chord selection is matched again; a
        // selectedChord not found in chord_array falls back to "-".
        syncChordSpinner();
    }

    /**
     * Transposes a sharp-spelled pitch name up by semitones, for example shiftNote("A", 5): "A" is
     * at 9, index 14 holds "D". The first match is used, an index 0..11, so shifts 0..11 always
     * fit. A name not in the table, such as a flat spelling, keeps index 0 and is shifted from
     * "C". A result index below 0 or above 23 throws inside the try and the note is returned
     * unchanged.
     */
    String shiftNote(String note, int semitones) {
        // The twelve names appear twice so an index plus shift up to 23 needs no wrap-around.
        String[] shiftedNoteNames = new String[]{"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B", "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
        try {
            int noteIndex = 0;
            for (int ndx = 0; ndx < shiftedNoteNames.length; ndx++) {
                String rndNote = shiftedNoteNames[ndx];
                if (rndNote.equals(note)) {
                    noteIndex = ndx;
                    break;
                }
            }
            return shiftedNoteNames[noteIndex + semitones];
        } catch (Exception e) {
        }
        return note;
    }

    /**
     * Paints the row red without touching backgroundColorHex, so applyBackgroundColor can return
     * it to its stripe colour afterwards.
     */
    void highlight() {
        setBackgroundColor(Color.RED);
    }

    /**
     * Lists the chords for a root and scale type as shiftNote names, bare for major and ending in
     * "m" for minor, in offset order; for "C" and "Major" that is C, Dm, Em, F, G, Am. Types
     * without their own branch, including "Bebop Major", "Bebop Dominant", "Gypsy" and "Yo" that
     * buildScaleNotes knows, get the major list. A null scaleType throws at the first equals and
     * the catch returns an empty list.
     */
    ArrayList<String> buildChordNames(String rootNote, String scaleType) {
        ArrayList<String> notesInScale = new ArrayList<>();
        try {
            if (scaleType.equals("Major") || scaleType.equals("Major Pentatonic")) {
                notesInScale.add(shiftNote(rootNote, 0));
                notesInScale.add(shiftNote(rootNote, 2) + "m");
                notesInScale.add(shiftNote(rootNote, 4) + "m");
                notesInScale.add(shiftNote(rootNote, 5));
                notesInScale.add(shiftNote(rootNote, 7));
                notesInScale.add(shiftNote(rootNote, 9) + "m");
            } else if (scaleType.equals("Minor") || scaleType.equals("Minor Pentatonic") || scaleType.equals("Melodic Minor") || scaleType.equals("Melodic Minor Asc")) {
                notesInScale.add(shiftNote(rootNote, 0) + "m");
                notesInScale.add(shiftNote(rootNote, 3));
                notesInScale.add(shiftNote(rootNote, 5) + "m");
                notesInScale.add(shiftNote(rootNote, 7) + "m");
                notesInScale.add(shiftNote(rootNote, 8));
                notesInScale.add(shiftNote(rootNote, 10));
            } else if (scaleType.equals("Blues")) {
                notesInScale.add(shiftNote(rootNote, 0) + "m");
                notesInScale.add(shiftNote(rootNote, 3));
                notesInScale.add(shiftNote(rootNote, 5) + "m");
                notesInScale.add(shiftNote(rootNote, 7) + "m");
                notesInScale.add(shiftNote(rootNote, 8));
                notesInScale.add(shiftNote(rootNote, 10));
            } else if (scaleType.equals("Chromatic")) {
                notesInScale.add(shiftNote(rootNote, 0));
                notesInScale.add(shiftNote(rootNote, 0) + "m");
                notesInScale.add(shiftNote(rootNote, 1));
                notesInScale.add(shiftNote(rootNote, 1) + "m");
                notesInScale.add(shiftNote(rootNote, 2));
                notesInScale.add(shiftNote(rootNote, 2) + "m");
                notesInScale.add(shiftNote(rootNote, 3));
                notesInScale.add(shiftNote(rootNote, 3) + "m");
                notesInScale.add(shiftNote(rootNote, 4));
                notesInScale.add(shiftNote(rootNote, 4) + "m");
                notesInScale.add(shiftNote(rootNote, 5));
                notesInScale.add(shiftNote(rootNote, 5) + "m");
                notesInScale.add(shiftNote(rootNote, 6));
                notesInScale.add(shiftNote(rootNote, 6) + "m");
                notesInScale.add(shiftNote(rootNote, 7));
                notesInScale.add(shiftNote(rootNote, 7) + "m");
                notesInScale.add(shiftNote(rootNote, 8));
                notesInScale.add(shiftNote(rootNote, 8) + "m");
                notesInScale.add(shiftNote(rootNote, 9));
                notesInScale.add(shiftNote(rootNote, 9) + "m");
                notesInScale.add(shiftNote(rootNote, 10));
                notesInScale.add(shiftNote(rootNote, 10) + "m");
                notesInScale.add(shiftNote(rootNote, 11));
                notesInScale.add(shiftNote(rootNote, 11) + "m");

            } else if (scaleType.equals("Dorian")) {
                notesInScale.add(shiftNote(rootNote, 0) + "m");
                notesInScale.add(shiftNote(rootNote, 2) + "m");
                notesInScale.add(shiftNote(rootNote, 3));
                notesInScale.add(shiftNote(rootNote, 5));
                notesInScale.add(shiftNote(rootNote, 7) + "m");
                notesInScale.add(shiftNote(rootNote, 10));
            } else if (scaleType.equals("Phrygian")) {
                notesInScale.add(shiftNote(rootNote, 0) + "m");
                notesInScale.add(shiftNote(rootNote, 1));
                notesInScale.add(shiftNote(rootNote, 3));
                notesInScale.add(shiftNote(rootNote, 5) + "m");
                notesInScale.add(shiftNote(rootNote, 8));
                notesInScale.add(shiftNote(rootNote, 10) + "m");
            } else if (scaleType.equals("Lydian")) {
                notesInScale.add(shiftNote(rootNote, 0));
                notesInScale.add(shiftNote(rootNote, 2));
                notesInScale.add(shiftNote(rootNote, 4) + "m");
                notesInScale.add(shiftNote(rootNote, 7));
                notesInScale.add(shiftNote(rootNote, 9) + "m");
                notesInScale.add(shiftNote(rootNote, 11) + "m");
            } else if (scaleType.equals("Mixolydian")) {
                notesInScale.add(shiftNote(rootNote, 0));
                notesInScale.add(shiftNote(rootNote, 2) + "m");
                notesInScale.add(shiftNote(rootNote, 5));
                notesInScale.add(shiftNote(rootNote, 7) + "m");
                notesInScale.add(shiftNote(rootNote, 9) + "m");
                notesInScale.add(shiftNote(rootNote, 10));
            } else if (scaleType.equals("Locrian")) {
                notesInScale.add(shiftNote(rootNote, 0) + "m");
                notesInScale.add(shiftNote(rootNote, 1));
                notesInScale.add(shiftNote(rootNote, 3) + "m");
                notesInScale.add(shiftNote(rootNote, 5) + "m");
                notesInScale.add(shiftNote(rootNote, 6));
                notesInScale.add(shiftNote(rootNote, 8));
                notesInScale.add(shiftNote(rootNote, 10) + "m");
            } else if (scaleType.equals("Harmonics")) {
                notesInScale.add(shiftNote(rootNote, 0));
                notesInScale.add(shiftNote(rootNote, 3));
                notesInScale.add(shiftNote(rootNote, 4) + "m");
                notesInScale.add(shiftNote(rootNote, 5));
                notesInScale.add(shiftNote(rootNote, 9) + "m");
            } else if (scaleType.equals("Persian")) {
                notesInScale.add(shiftNote(rootNote, 0) + "m");
                notesInScale.add(shiftNote(rootNote, 1) + "m");
                notesInScale.add(shiftNote(rootNote, 4));
                notesInScale.add(shiftNote(rootNote, 5) + "m");
                notesInScale.add(shiftNote(rootNote, 6));
                notesInScale.add(shiftNote(rootNote, 8) + "m");
            } else if (scaleType.equals("Neapolitan Minor")) {
                notesInScale.add(shiftNote(rootNote, 0) + "m");
                notesInScale.add(shiftNote(rootNote, 1));
                notesInScale.add(shiftNote(rootNote, 3));
                notesInScale.add(shiftNote(rootNote, 5) + "m");
                notesInScale.add(shiftNote(rootNote, 7));
                notesInScale.add(shiftNote(rootNote, 8));
                notesInScale.add(shiftNote(rootNote, 11));
            } else if (scaleType.equals("Neapolitan Major")) {
                notesInScale.add(shiftNote(rootNote, 0) + "m");
                notesInScale.add(shiftNote(rootNote, 1));
                notesInScale.add(shiftNote(rootNote, 3));
                notesInScale.add(shiftNote(rootNote, 5));
                notesInScale.add(shiftNote(rootNote, 7));
                notesInScale.add(shiftNote(rootNote, 9) + "m");
                notesInScale.add(shiftNote(rootNote, 11));
            } else if (scaleType.equals("Istrian")) {
                notesInScale.add(shiftNote(rootNote, 0) + "m");
                notesInScale.add(shiftNote(rootNote, 1) + "m");
                notesInScale.add(shiftNote(rootNote, 3) + "m");
                notesInScale.add(shiftNote(rootNote, 4) + "m");
            } else if (scaleType.equals("Iwato")) {
                // Iwato, Insen and In start at offset 1, so their lists have no chord on the root
                // itself.
                notesInScale.add(shiftNote(rootNote, 1));
                notesInScale.add(shiftNote(rootNote, 6));
                notesInScale.add(shiftNote(rootNote, 9) + "m");
            } else if (scaleType.equals("Insen")) {
                notesInScale.add(shiftNote(rootNote, 1));
                notesInScale.add(shiftNote(rootNote, 5));
                notesInScale.add(shiftNote(rootNote, 7) + "m");
            } else if (scaleType.equals("In")) {
                notesInScale.add(shiftNote(rootNote, 1));
                notesInScale.add(shiftNote(rootNote, 5));
                notesInScale.add(shiftNote(rootNote, 9) + "m");
            } else if (scaleType.equals("Hirajoshi")) {
                notesInScale.add(shiftNote(rootNote, 0) + "m");
                notesInScale.add(shiftNote(rootNote, 3));
                notesInScale.add(shiftNote(rootNote, 8));
            } else if (scaleType.equals("Hungarian minor")) {
                // Offsets 8 and 11 appear in both forms, so for root "C" the list holds G#m and G#
                // as well as B and Bm.
                notesInScale.add(shiftNote(rootNote, 0) + "m");
                notesInScale.add(shiftNote(rootNote, 2));
                notesInScale.add(shiftNote(rootNote, 3) + "m");
                notesInScale.add(shiftNote(rootNote, 7));
                notesInScale.add(shiftNote(rootNote, 8) + "m");
                notesInScale.add(shiftNote(rootNote, 8));
                notesInScale.add(shiftNote(rootNote, 11));
                notesInScale.add(shiftNote(rootNote, 11) + "m");
            } else if (scaleType.equals("Flamenco")) {
                notesInScale.add(shiftNote(rootNote, 0));
                notesInScale.add(shiftNote(rootNote, 1) + "m");
                notesInScale.add(shiftNote(rootNote, 4) + "m");
                notesInScale.add(shiftNote(rootNote, 5) + "m");
                notesInScale.add(shiftNote(rootNote, 7));
                notesInScale.add(shiftNote(rootNote, 8) + "m");
                notesInScale.add(shiftNote(rootNote, 8));
            } else if (scaleType.equals("Algerian")) {
                // Algerian produces the same eight names as Hungarian minor.
                notesInScale.add(shiftNote(rootNote, 0) + "m");
                notesInScale.add(shiftNote(rootNote, 2));
                notesInScale.add(shiftNote(rootNote, 3) + "m");
                notesInScale.add(shiftNote(rootNote, 7));
                notesInScale.add(shiftNote(rootNote, 8) + "m");
                notesInScale.add(shiftNote(rootNote, 8));
                notesInScale.add(shiftNote(rootNote, 11));
                notesInScale.add(shiftNote(rootNote, 11) + "m");
            } else if (scaleType.equals("Enigmatic")) {
                notesInScale.add(shiftNote(rootNote, 0));
                notesInScale.add(shiftNote(rootNote, 1) + "m");
                notesInScale.add(shiftNote(rootNote, 4));
                notesInScale.add(shiftNote(rootNote, 6));
                notesInScale.add(shiftNote(rootNote, 8) + "m");
                notesInScale.add(shiftNote(rootNote, 8));
                notesInScale.add(shiftNote(rootNote, 10) + "m");
            } else if (scaleType.equals("Half diminished")) {
                notesInScale.add(shiftNote(rootNote, 0) + "m");
                notesInScale.add(shiftNote(rootNote, 2) + "m");
                notesInScale.add(shiftNote(rootNote, 3) + "m");
                notesInScale.add(shiftNote(rootNote, 5) + "m");
                notesInScale.add(shiftNote(rootNote, 6));
                notesInScale.add(shiftNote(rootNote, 8));
                notesInScale.add(shiftNote(rootNote, 10) + "m");
            } else if (scaleType.equals("Tritone")) {
                notesInScale.add(shiftNote(rootNote, 0));
                notesInScale.add(shiftNote(rootNote, 1) + "m");
                notesInScale.add(shiftNote(rootNote, 4) + "m");
                notesInScale.add(shiftNote(rootNote, 6));
                notesInScale.add(shiftNote(rootNote, 7) + "m");
                notesInScale.add(shiftNote(rootNote, 10) + "m");
            } else if (scaleType.equals("Prometheus")) {
                notesInScale.add(shiftNote(rootNote, 0));
                notesInScale.add(shiftNote(rootNote, 2));
                notesInScale.add(shiftNote(rootNote, 6));
                notesInScale.add(shiftNote(rootNote, 9) + "m");
                notesInScale.add(shiftNote(rootNote, 10));
            } else if (scaleType.equals("Ukrainian Dorian")) {
                notesInScale.add(shiftNote(rootNote, 0) + "m");
                notesInScale.add(shiftNote(rootNote, 2));
                notesInScale.add(shiftNote(rootNote, 3) + "m");
                notesInScale.add(shiftNote(rootNote, 6) + "m");
                notesInScale.add(shiftNote(rootNote, 7) + "m");
                notesInScale.add(shiftNote(rootNote, 9) + "m");
                notesInScale.add(shiftNote(rootNote, 10));
            } else if (scaleType.equals("MajorJ")) {
                notesInScale.add(shiftNote(rootNote, 0));
                notesInScale.add(shiftNote(rootNote, 0) + "m");
                notesInScale.add(shiftNote(rootNote, 2) + "m");
                notesInScale.add(shiftNote(rootNote, 3));
                notesInScale.add(shiftNote(rootNote, 4) + "m");
                notesInScale.add(shiftNote(rootNote, 5));
                notesInScale.add(shiftNote(rootNote, 7));
                notesInScale.add(shiftNote(rootNote, 7) + "m");
                notesInScale.add(shiftNote(rootNote, 9) + "m");
                notesInScale.add(shiftNote(rootNote, 10));
            } else if (scaleType.equals("MinorJ")) {
                notesInScale.add(shiftNote(rootNote, 0) + "m");
                notesInScale.add(shiftNote(rootNote, 2) + "m");
                notesInScale.add(shiftNote(rootNote, 3));
                notesInScale.add(shiftNote(rootNote, 5));
                notesInScale.add(shiftNote(rootNote, 5) + "m");
                notesInScale.add(shiftNote(rootNote, 6));
                notesInScale.add(shiftNote(rootNote, 7) + "m");
                notesInScale.add(shiftNote(rootNote, 8));
                notesInScale.add(shiftNote(rootNote, 10));
                notesInScale.add(shiftNote(rootNote, 10) + "m");
            } else if (scaleType.equals("Pelog")) {
                notesInScale.add(shiftNote(rootNote, 0));
                notesInScale.add(shiftNote(rootNote, 0) + "m");
                notesInScale.add(shiftNote(rootNote, 1));
                notesInScale.add(shiftNote(rootNote, 1) + "m");
                notesInScale.add(shiftNote(rootNote, 3));
                notesInScale.add(shiftNote(rootNote, 3) + "m");
                notesInScale.add(shiftNote(rootNote, 6));
                notesInScale.add(shiftNote(rootNote, 7) + "m");
                notesInScale.add(shiftNote(rootNote, 8));
                notesInScale.add(shiftNote(rootNote, 10) + "m");
            } else if (scaleType.equals("Pelog bem")) {
                notesInScale.add(shiftNote(rootNote, 0));
                notesInScale.add(shiftNote(rootNote, 0) + "m");
                notesInScale.add(shiftNote(rootNote, 1));
                notesInScale.add(shiftNote(rootNote, 1) + "m");
                notesInScale.add(shiftNote(rootNote, 6));
                notesInScale.add(shiftNote(rootNote, 7) + "m");
                notesInScale.add(shiftNote(rootNote, 8));
            } else if (scaleType.equals("Pelog barang")) {
                notesInScale.add(shiftNote(rootNote, 0));
                notesInScale.add(shiftNote(rootNote, 0) + "m");
                notesInScale.add(shiftNote(rootNote, 2));
                notesInScale.add(shiftNote(rootNote, 6) + "m");
                notesInScale.add(shiftNote(rootNote, 7));
                notesInScale.add(shiftNote(rootNote, 7) + "m");
                notesInScale.add(shiftNote(rootNote, 9) + "m");
            } else if (scaleType.equals("Slendro")) {
                notesInScale.add(shiftNote(rootNote, 0));
                notesInScale.add(shiftNote(rootNote, 0) + "m");
                notesInScale.add(shiftNote(rootNote, 2) + "m");
                notesInScale.add(shiftNote(rootNote, 5));
                notesInScale.add(shiftNote(rootNote, 7));
                notesInScale.add(shiftNote(rootNote, 7) + "m");
                notesInScale.add(shiftNote(rootNote, 9) + "m");
            } else if (scaleType.equals("Acoustic")) {
                notesInScale.add(shiftNote(rootNote, 0));
                notesInScale.add(shiftNote(rootNote, 2));
                notesInScale.add(shiftNote(rootNote, 4) + "m");
                notesInScale.add(shiftNote(rootNote, 6) + "m");
                notesInScale.add(shiftNote(rootNote, 6));
                notesInScale.add(shiftNote(rootNote, 7) + "m");
                notesInScale.add(shiftNote(rootNote, 9) + "m");
            } else {
                // unknown scales fall back to the major chords
                notesInScale.add(shiftNote(rootNote, 0));
                notesInScale.add(shiftNote(rootNote, 2) + "m");
                notesInScale.add(shiftNote(rootNote, 4) + "m");
                notesInScale.add(shiftNote(rootNote, 5));
                notesInScale.add(shiftNote(rootNote, 7));
                notesInScale.add(shiftNote(rootNote, 9) + "m");
            }

        } catch (Exception e) {
        }
        return notesInScale;
    }

    /**
     * Returns the scale's pitch names as one space-separated string. Each branch lists 1-based
     * semitone positions, 1 being the root, and each name is noteNames[rootScale + position - 1].
     * For root "D" (index 2) and Major, positions 1,3,5,6,8,10,12 give indices 2,4,6,7,9,11,13 and
     * the result "D E F# G A B C#".
     */
    static String buildScaleNotes(String rootNote, String scaleType) {
        String result = "";
        // Two octaves of sharp names so the largest index, root 11 with position 12, is 11 + 12 -
        // 1 = 22 and still fits.
        String noteNames[] = "C C# D D# E F F# G G# A A# B C C# D D# E F F# G G# A A# B".split(" ");
        ArrayList<Integer> notesInScale = new ArrayList<>();
        if (scaleType.equals("Major")) {
            notesInScale.add(1);
            notesInScale.add(3);
            notesInScale.add(5);
            notesInScale.add(6);
            notesInScale.add(8);
            notesInScale.add(10);
            notesInScale.add(12);
        } else if (scaleType.equals("Minor")) {
            notesInScale.add(1);
            notesInScale.add(3);
            notesInScale.add(4);
            notesInScale.add(6);
            notesInScale.add(8);
            notesInScale.add(9);
            notesInScale.add(11);
        } else if (scaleType.equals("Major Pentatonic")) {
            notesInScale.add(1);
            notesInScale.add(3);
            notesInScale.add(5);
            notesInScale.add(8);
            notesInScale.add(10);
        } else if (scaleType.equals("Minor Pentatonic")) {
            notesInScale.add(1);
            notesInScale.add(4);
            notesInScale.add(6);
            notesInScale.add(8);
            notesInScale.add(11);
        } else if (scaleType.equals("Acoustic")) {
            notesInScale.add(1);
            notesInScale.add(3);
            notesInScale.add(5);
            notesInScale.add(7);
            notesInScale.add(8);
            notesInScale.add(10);
            notesInScale.add(11);
        } else if (scaleType.equals("Blues")) {
            notesInScale.add(1);
            notesInScale.add(4);
            notesInScale.add(6);
            notesInScale.add(7);
            notesInScale.add(8);
            notesInScale.add(11);
        } else if (scaleType.equals("Chromatic")) {
            // Chromatic uses all twelve positions, so every pitch name appears, starting at the
            // root.
            notesInScale.add(1);
            notesInScale.add(2);
            notesInScale.add(3);
            notesInScale.add(4);
            notesInScale.add(5);
            notesInScale.add(6);
            notesInScale.add(7);
            notesInScale.add(8);
            notesInScale.add(9);
            notesInScale.add(10);
            notesInScale.add(11);
            notesInScale.add(12);
        } else if (scaleType.equals("Melodic Minor")) {
            notesInScale.add(1);
            notesInScale.add(3);
            notesInScale.add(4);
            notesInScale.add(6);
            notesInScale.add(9);
            notesInScale.add(10);
            notesInScale.add(12);
        } else if (scaleType.equals("Melodic Minor Asc")) {
            notesInScale.add(1);
            notesInScale.add(3);
            notesInScale.add(4);
            notesInScale.add(6);
            notesInScale.add(8);
            notesInScale.add(10);
            notesInScale.add(12);
        } else if (scaleType.equals("Harmonics")) {
            notesInScale.add(1);
            notesInScale.add(4);
            notesInScale.add(5);
            notesInScale.add(6);
            notesInScale.add(8);
            notesInScale.add(10);
        } else if (scaleType.equals("Bebop Major")) {
            notesInScale.add(1);
            notesInScale.add(3);
            notesInScale.add(5);
            notesInScale.add(6);
            notesInScale.add(8);
            notesInScale.add(9);
            notesInScale.add(10);
            notesInScale.add(12);
        } else if (scaleType.equals("Bebop Dominant")) {
            notesInScale.add(1);
            notesInScale.add(3);
            notesInScale.add(5);
            notesInScale.add(8);
            notesInScale.add(9);
            notesInScale.add(10);
            notesInScale.add(11);
            notesInScale.add(12);
        } else if (scaleType.equals("Gypsy")) {
            notesInScale.add(1);
            notesInScale.add(3);
            notesInScale.add(4);
            notesInScale.add(7);
            notesInScale.add(8);
            notesInScale.add(9);
            notesInScale.add(11);
        } else if (scaleType.equals("Dorian")) {
            notesInScale.add(1);
            notesInScale.add(3);
            notesInScale.add(4);
            notesInScale.add(6);
            notesInScale.add(8);
            notesInScale.add(10);
            notesInScale.add(11);
        } else if (scaleType.equals("Phrygian")) {
            notesInScale.add(1);
            notesInScale.add(2);
            notesInScale.add(4);
            notesInScale.add(6);
            notesInScale.add(8);
            notesInScale.add(9);
            notesInScale.add(11);
        } else if (scaleType.equals("Lydian")) {
            notesInScale.add(1);
            notesInScale.add(3);
            notesInScale.add(5);
            notesInScale.add(7);
            notesInScale.add(8);
            notesInScale.add(10);
            notesInScale.add(12);
        } else if (scaleType.equals("Mixolydian")) {
            notesInScale.add(1);
            notesInScale.add(3);
            notesInScale.add(5);
            notesInScale.add(6);
            notesInScale.add(8);
            notesInScale.add(10);
            notesInScale.add(11);
        } else if (scaleType.equals("Locrian")) {
            notesInScale.add(1);
            notesInScale.add(2);
            notesInScale.add(4);
            notesInScale.add(6);
            notesInScale.add(7);
            notesInScale.add(9);
            notesInScale.add(11);
        } else if (scaleType.equals("Persian")) {
            notesInScale.add(1);
            notesInScale.add(2);
            notesInScale.add(5);
            notesInScale.add(6);
            notesInScale.add(7);
            notesInScale.add(9);
            notesInScale.add(12);
        } else if (scaleType.equals("Neapolitan Minor")) {
            notesInScale.add(1);
            notesInScale.add(2);
            notesInScale.add(4);
            notesInScale.add(6);
            notesInScale.add(8);
            notesInScale.add(9);
            notesInScale.add(12);
        } else if (scaleType.equals("Neapolitan Major")) {
            notesInScale.add(1);
            notesInScale.add(2);
            notesInScale.add(4);
            notesInScale.add(6);
            notesInScale.add(8);
            notesInScale.add(10);
            notesInScale.add(12);
        } else if (scaleType.equals("Istrian")) {
            notesInScale.add(1);
            notesInScale.add(2);
            notesInScale.add(4);
            notesInScale.add(5);
            notesInScale.add(7);
            notesInScale.add(8);
        } else if (scaleType.equals("Iwato")) {
            notesInScale.add(1);
            notesInScale.add(2);
            notesInScale.add(6);
            notesInScale.add(7);
            notesInScale.add(11);
        } else if (scaleType.equals("Insen")) {
            notesInScale.add(1);
            notesInScale.add(2);
            notesInScale.add(6);
            notesInScale.add(8);
            notesInScale.add(11);
        } else if (scaleType.equals("In")) {
            notesInScale.add(1);
            notesInScale.add(2);
            notesInScale.add(6);
            notesInScale.add(8);
            notesInScale.add(10);
        } else if (scaleType.equals("Hirajoshi")) {
            notesInScale.add(1);
            notesInScale.add(3);
            notesInScale.add(4);
            notesInScale.add(8);
            notesInScale.add(9);
        } else if (scaleType.equals("Yo")) {
            notesInScale.add(1);
            notesInScale.add(4);
            notesInScale.add(6);
            notesInScale.add(8);
            notesInScale.add(12);
        } else if (scaleType.equals("Hungarian minor")) {
            notesInScale.add(1);
            notesInScale.add(3);
            notesInScale.add(4);
            notesInScale.add(7);
            notesInScale.add(8);
            notesInScale.add(9);
            notesInScale.add(12);
        } else if (scaleType.equals("Flamenco")) {
            notesInScale.add(1);
            notesInScale.add(2);
            notesInScale.add(5);
            notesInScale.add(6);
            notesInScale.add(8);
            notesInScale.add(9);
            notesInScale.add(12);
        } else if (scaleType.equals("Algerian")) {
            notesInScale.add(1);
            notesInScale.add(3);
            notesInScale.add(4);
            notesInScale.add(7);
            notesInScale.add(8);
            notesInScale.add(9);
            notesInScale.add(12);
        } else if (scaleType.equals("Enigmatic")) {
            notesInScale.add(1);
            notesInScale.add(2);
            notesInScale.add(5);
            notesInScale.add(7);
            notesInScale.add(9);
            notesInScale.add(11);
            notesInScale.add(12);
        } else if (scaleType.equals("Half diminished")) {
            notesInScale.add(1);
            notesInScale.add(3);
            notesInScale.add(4);
            notesInScale.add(6);
            notesInScale.add(7);
            notesInScale.add(9);
            notesInScale.add(11);
        } else if (scaleType.equals("Tritone")) {
            notesInScale.add(1);
            notesInScale.add(2);
            notesInScale.add(5);
            notesInScale.add(7);
            notesInScale.add(8);
            notesInScale.add(11);
        } else if (scaleType.equals("Prometheus")) {
            notesInScale.add(1);
            notesInScale.add(3);
            notesInScale.add(5);
            notesInScale.add(7);
            notesInScale.add(10);
            notesInScale.add(11);
        } else if (scaleType.equals("Ukrainian Dorian")) {
            notesInScale.add(1);
            notesInScale.add(3);
            notesInScale.add(4);
            notesInScale.add(7);
            notesInScale.add(8);
            notesInScale.add(10);
            notesInScale.add(11);
        } else if (scaleType.equals("MajorJ")) {
            notesInScale.add(1);
            notesInScale.add(3);
            notesInScale.add(4);
            notesInScale.add(5);
            notesInScale.add(6);
            notesInScale.add(8);
            notesInScale.add(10);
            notesInScale.add(11);
            notesInScale.add(12);
        } else if (scaleType.equals("MinorJ")) {
            notesInScale.add(1);
            notesInScale.add(2);
            notesInScale.add(3);
            notesInScale.add(4);
            notesInScale.add(6);
            notesInScale.add(7);
            notesInScale.add(8);
            notesInScale.add(9);
            notesInScale.add(11);
        } else if (scaleType.equals("Pelog")) {
            notesInScale.add(1);
            notesInScale.add(2);
            notesInScale.add(4);
            notesInScale.add(7);
            notesInScale.add(8);
            notesInScale.add(9);
            notesInScale.add(11);
        } else if (scaleType.equals("Pelog bem")) {
            notesInScale.add(1);
            notesInScale.add(2);
            notesInScale.add(7);
            notesInScale.add(8);
            notesInScale.add(9);
        } else if (scaleType.equals("Pelog barang")) {
            notesInScale.add(1);
            notesInScale.add(3);
            notesInScale.add(7);
            notesInScale.add(8);
            notesInScale.add(10);
        } else if (scaleType.equals("Slendro")) {
            notesInScale.add(1);
            notesInScale.add(3);
            notesInScale.add(6);
            notesInScale.add(8);
            notesInScale.add(10);
        }

        // A root not in the table keeps rootScale 0 and the scale is built from "C"; the first
        // match is taken, so the index is 0..11.
        int rootScale = 0;
        for (int ndx = 0; ndx < noteNames.length; ndx++) {

            String rnd = noteNames[ndx];
            if (rnd.equals(rootNote)) {
                rootScale = ndx;
                break;
            }

        }

        // An unknown scaleType adds no positions, so the loop does nothing and the method returns
        // an empty string.
        for (int ndx2 = 0; ndx2 < notesInScale.size(); ndx2++) {
            result += noteNames[rootScale + notesInScale.get(ndx2) - 1] + " ";
        }
        // trim removes the space left after the last name.
        return result.trim();
    }

    /**
     * Makes the note spinner show selectedNote. It records selectedNote's position in allNotes as
     * noteIndex, then selects the matching position in noteChoices, the list refreshNoteAdapter's
     * adapter wraps. A selectedNote not in noteChoices, such as a note outside a new scale or
     * range, is reset to "-" at position 0.
     */
    void syncNoteSpinner() {
        try {
            // A second reference to noteChoices, not a copy.
            ArrayList<String> filteredNotes = noteChoices;
            // Before setScale allNotes is null, so this throws and the catch leaves selectedNote
            // and both spinners unchanged.
            for (int i = 0; i < allNotes.size(); i++) {
                if (allNotes.get(i).equals(selectedNote)) {
                    noteIndex = i;
                    break;
                }
            }
            boolean found = false;
            for (int j = 0; j < filteredNotes.size(); j++) {
                if (filteredNotes.get(j).equals(selectedNote)) {
                    noteSpinner.setSelection(j);
                    found = true;
                    break;
                }
            }
            if (!found) {
                selectedNote = "-";
                noteSpinner.setSelection(0);
                // The octave spinner reset comes last, so if it throws, the earlier reset of
                // selectedNote and the note spinner still stands.
                octaveSpinner.setSelection(0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Selects selectedChord on the chord spinner by its position in chordChoices, which holds the
     * same chord_array items as the spinner's adapter, so positions line up. A chord not in the
     * list is reset to "-" at position 0.
     */
    void syncChordSpinner() {
        try {
            // Looked up by id on each call instead of using chordSpinner; for a layout without
            // chord_spinner it is null and nothing changes. Before setScale chordChoices is null,
            // the loop throws and the catch leaves everything as it was.
            Spinner sp = findViewById(R.id.chord_spinner);
            if (sp != null) {
                ArrayList<String> chords = chordChoices;
                boolean found = false;
                for (int ndx = 0; ndx < chords.size(); ndx++) {
                    if (chords.get(ndx).equals(selectedChord)) {
                        sp.setSelection(ndx);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    selectedChord = "-";
                    sp.setSelection(0);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Moves selectedNote by direction positions through noteChoices, for example +1 from "D4" in
     * [-, P, C4, D4, E4] gives "E4". Only a real note moves: "-", "P" and "*" chord entries stay
     * put, though a step may land on a chord entry. Stepping past either end of the list throws
     * inside get, before the assignment, so selectedNote stays as it was.
     */
    void stepNote(int direction) {
        try {
            Spinner spinner = findViewById(R.id.note_spinner);
            ArrayList<String> incomingChoices = noteChoices;
            for (int ndx = 0; ndx < incomingChoices.size(); ndx++) {
                String incomingNote = incomingChoices.get(ndx);
                if (incomingNote.equals(selectedNote)) {
                    if (!selectedNote.equals("-") && !selectedNote.equals("P") && !selectedNote.contains("*")) {
                        selectedNote = incomingChoices.get(ndx + direction);
                        if (!selectedNote.equals("-") && !selectedNote.equals("P")) {
                            syncNoteSpinner();
                        }
                    }
                    // Returns at the first match, so only the first occurrence of selectedNote in
                    // noteChoices is used.
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Puts a new adapter over noteChoices on the note spinner, so spinner positions equal indexes
     * into noteChoices. The null test reads the noteSpinner field, which initViews sets only for
     * melody rows, while the adapter goes on the view found by the same id; rows without a note
     * spinner are skipped.
     */
    void refreshNoteAdapter() {
        try {
            Spinner sp = findViewById(R.id.note_spinner);
            if (noteSpinner != null) {
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, noteChoices);
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                sp.setAdapter(arrayAdapter);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shades the row grey or white, saves that colour in backgroundColorHex for
     * applyBackgroundColor, then shows or hides the bardelimiter view by the bar formula below.
     * Colour and delimiter sit in separate try blocks so a failure in one does not skip the other.
     */
    void applyStripeColor() {
        try {

            // noteType below 4, including 0, alternates every row: odd beatIndex grey, even white.
            // Because 0 takes this branch, the division in the other branch never sees a zero
            // noteType.
            if (MainActivity.noteType < 4) {
                if (beatIndex % 2 != 0) {
                    setBackgroundColor(Color.parseColor("#FFEEEEEE"));
                    backgroundColorHex = "#FFEEEEEE";
                } else {
                    setBackgroundColor(Color.parseColor("#FFFFFFFF"));
                    backgroundColorHex = "#FFFFFFFF";
                }
            } else {
                // Integer division groups rows. Example: beatUnit 4 and noteType 8 put
                // rows 0,1 in group 0 and rows 2,3 in group 1, so the shading changes every two
                // rows.
                if ((beatIndex * MainActivity.beatUnit / MainActivity.noteType) % 2 != 0) {
                    setBackgroundColor(Color.parseColor("#FFEEEEEE"));
                    backgroundColorHex = "#FFEEEEEE";
                } else {
                    setBackgroundColor(Color.parseColor("#FFFFFFFF"));
                    backgroundColorHex = "#FFFFFFFF";
                }
            }

        } catch (Exception e) {
        }

        //bar delimiter
        try {
            LinearLayout barDelim = findViewById(R.id.bardelimiter);
            // The delimiter shows when (beatIndex + 1) * beatUnit is a multiple of noteType *
            // beatsPerBar. With beatUnit 4, noteType 8 and beatsPerBar 4: beatIndex 7 gives 32 %
            // 32 == 0 and shows it, beatIndex 6 gives 28 and hides it, so every eighth row. A zero
            // product throws and the catch leaves the delimiter as it was, as does a layout
            // without bardelimiter.
            if ((((beatIndex + 1) * MainActivity.beatUnit) % (MainActivity.noteType * MainActivity.beatsPerBar) == 0))
                barDelim.setVisibility(View.VISIBLE);
            else
                barDelim.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Reapplies the colour last saved by applyStripeColor, or white if it has not run, which
     * undoes a highlight.
     */
    void applyBackgroundColor() {
        setBackgroundColor(Color.parseColor(backgroundColorHex));
    }

}
