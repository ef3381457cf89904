/*
 * Parses pitch names into a pitch class and an octave and does interval arithmetic on the
 * resulting MIDI numbers. score is the base that intervalTo, atSemitones, fitsBetween and shiftOn
 * build on. Markers keep value -1, which score maps to -1 and intervalTo maps to 1000, so they
 * never pass as real notes.
 */
package com.minevan.multitrackengineer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One step of a StepSequence, or one pitch. A pitch name is a pitch class with an optional sharp
 * and one octave digit, e.g. "C#4". Any other name ("-", "P", "*", "*A5") is a marker without a
 * pitch. StepSequence fills the step fields: span, levels, weights, neighbours and chords.
 */
public class Note {

    /**
     * A class's index in this list is the semitone offset above C that score adds, so C# is 1 and
     * B is 11. Only sharps are listed, so flat names parse as markers.
     */
    static final List<String> PITCH_CLASSES = Arrays.asList("C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B");

    String name = "-";
    String pitchClass = "";
    // octave digit, -1 for a marker
    int value = -1;

    int stepsPerBar = 16;
    int index = 0, span = 1;
    int barLevel = 0, beatLevel = 0, weight = 0, maxWeight = 0;
    boolean played = false, chordStart = false, held = false;
    int voice = 1;
    // the played steps before and after this one
    Note lead, follow;
    Chord chord;
    ArrayList<Chord> chords = new ArrayList<Chord>();
    String detail = "-", fallbackName = "-", lastDetail = "-";
    ArrayList<Note> candidates = new ArrayList<Note>();

    public Note(String name) {
        setName(name);
    }

    public Note(String name, int stepsPerBar) {
        this(name);
        this.stepsPerBar = stepsPerBar;
    }

    /**
     * The C of the given octave.
     */
    public Note(int octave) {
        this("C" + octave);
    }

    void setName(String name) {
        this.name = name;
        pitchClass = "";
        value = -1;
        // The last character must be the single octave digit, so "C#4" splits into "C#" and 4. An
        // empty name makes substring throw, and "-" or "P" fail parseInt. "*A5" reads octave 5,
        // but "*A" is no pitch class. All of these keep the marker state set above.
        try {
            String noteClass = name.substring(0, name.length() - 1);
            int octave = Integer.parseInt(name.substring(name.length() - 1));
            if (PITCH_CLASSES.contains(noteClass)) {
                pitchClass = noteClass;
                value = octave;
            }
        } catch (Exception e) {
        }
    }

    /**
     * The MIDI number, "C4" giving 60, or -1 for a marker.
     */
    int score() {
        // Example: C#4 gives (4 + 1) * 12 + 1 = 61.
        return value < 0 ? -1 : (value + 1) * 12 + PITCH_CLASSES.indexOf(pitchClass);
    }

    /**
     * The note the given number of semitones above, or a "-" marker for a marker.
     */
    Note atSemitones(int semitones) {
        if (value < 0) return new Note("-");
        int pitch = score() + semitones;
        // The sum is split back into class and octave: A4 is 69, plus 3 is 72; 72 % 12 = 0 gives
        // C, and 72 / 12 - 1 = 5 gives C5.
        return new Note(PITCH_CLASSES.get(pitch % 12) + (pitch / 12 - 1));
    }

    /**
     * Semitones from this note up to the other, negative when the other is lower. A missing note
     * or a marker on either side gives 1000, which callers do not use as a distance.
     */
    int intervalTo(Note other) {
        if (other == null || value < 0 || other.value < 0) return 1000;
        return other.score() - score();
    }

    boolean fitsBetween(Note a, Note b) {
        // The bounds may come in either order, and both ends count as inside.
        return score() >= Math.min(a.score(), b.score()) && score() <= Math.max(a.score(), b.score());
    }

    /**
     * The scale note the given number of scale steps above this one, or below for a negative
     * count. A note outside the scale counts from its nearest scale notes; past either end of the
     * scale the result is a "-" marker.
     */
    Note shiftOn(Scale scale, int steps) {
        // below ends at the first scale note not lower than this note, which relies on scale.notes
        // rising in pitch.
        int below = 0;
        while (below < scale.notes.size() && scale.notes.get(below).score() < score()) below++;
        boolean inScale = below < scale.notes.size() && scale.notes.get(below).score() == score();
        // Traced on C major: for F#4 the search stops at G4 with inScale false, so one step up
        // lands on G4 itself (below + 1 - 1) and one step down lands on F4 (below - 1).
        int target = (inScale || steps < 0) ? below + steps : below + steps - 1;
        if (target < 0 || target >= scale.notes.size()) return new Note("-");
        return scale.notes.get(target);
    }
}
