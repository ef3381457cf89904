/*
 * Turns a chord symbol such as "F#m7" into a root name, a quality word, semitone intervals above
 * the root, and the pitch classes of those notes, which it gets by stepping a Note built for the
 * root up by each interval. The three constructors and setChord repeat the same parse with small
 * differences: only the second and third know the "5" power chord and fill noteSymbols. The
 * getters read noteNames by position, and semitonesTo measures from another pitch name up to
 * rootName.
 */
package com.minevan.multitrackengineer;

import java.util.ArrayList;

public class Chord {

	String chordName = "";
	String quality = "";
	int noteCount = 3;
	String rootName = "";
	Note rootNote = null;
	int stepsPerBar = 0;
	int duration = 1;
	int barLevel = 0;
	int beatLevel = 0;
	int weight = 0;
	int maxWeight = 0;

	int selectedIndex = -1;

	boolean inverted = false;

	boolean sustained = false;

	ArrayList<Note> notes = new ArrayList<Note>();

	/**
	 * Filled in interval order, so index 0 is the root; left null for "-" and "P".
	 */
	ArrayList<String> noteNames;
	ArrayList<String> noteSymbols;
	ArrayList<Integer> intervals;

	Chord nextChord;
	Chord prevChord;

	String separator = "-";

	/**
	 * The second constructor takes an octave parameter that hides this field, so it never writes
	 * it.
	 */
	int octave = 4;

	public Chord(String  chordId,int stepsPerBar) {

		// The root is the first character plus "#" if a "#" appears anywhere in the id: "F#m7"
		// gives "F#" and "Bb" gives "B". An empty id makes substring throw.
		rootName = chordId.substring(0, 1)+(chordId.contains("#")?"#":"");
		// The octave field is 4 here, so the root is built in octave 4.
		rootNote = new Note(rootName + String.valueOf(octave));

		this.chordName = chordId;
		this.stepsPerBar = stepsPerBar;

		// For a rest or pause id, quality stays "" and intervals and noteNames stay null, so the
		// getters return "".
		if (chordId.equals("-") || chordId.equals("P") ) {
			// not a chord
		} else {


			// Order matters: "m7" is tested before "M7", "7" and "m", so "Am7" is MINOR7 rather
			// than MINOR. With no "5" check here, "C5" falls through to MAJOR.
			if (chordId.contains("m7")) {
				quality = "MINOR7";
			} else if (chordId.contains("M7")) {
				quality = "MAJOR7";
			} else if (chordId.contains("7")) {
				quality = "DOMINANT";
			} else if (chordId.contains("m")) {
				quality = "MINOR";
			} else {
				quality = "MAJOR";
			}

			intervals = new ArrayList<Integer>();
			if (quality.equals("MAJOR")) {
				intervals.add(0);
				intervals.add(4);
				intervals.add(7);
				noteCount = 3;
			} else if (quality.equals("MINOR")) {
				intervals.add(0);
				intervals.add(3);
				intervals.add(7);
				noteCount = 3;
			} else if (quality.equals("MINOR7")) {
				intervals.add(0);
				intervals.add(3);
				intervals.add(7);
				intervals.add(10);
				noteCount = 4;
			} else if (quality.equals("MAJOR7")) {
				intervals.add(0);
				intervals.add(4);
				intervals.add(7);
				intervals.add(11);
				noteCount = 4;
			} else if (quality.equals("DOMINANT")) {
				intervals.add(0);
				intervals.add(4);
				intervals.add(7);
				intervals.add(10);
				noteCount = 4;
			}
			noteNames = new ArrayList<String>();
			// Example: a C4 root with MAJOR stores the pitch classes of the notes 0, 4 and 7
			// semitones above C4.
			for (int i : intervals) {
				Note n = rootNote.atSemitones(i);
				noteNames.add(n.pitchClass);

			}

		}

	}

	public Chord(String  chordId, int duration, int octave) {

		rootName = chordId.substring(0, 1)+(chordId.contains("#")?"#":"");
		// Here octave is the parameter, not the field, which stays 4.
		rootNote = new Note(rootName + String.valueOf(octave));

		this.chordName = chordId;
		this.duration = duration;

		if (chordId.equals("-")  || chordId.equals("P") ) {
			// not a chord
		} else {


			if (chordId.contains("m7")) {
				quality = "MINOR7";
			} else if (chordId.contains("M7")) {
				quality = "MAJOR7";
			} else if (chordId.contains("7")) {
				quality = "DOMINANT";
			} else if (chordId.contains("5")) {
				quality = "POWER";
			} else if (chordId.contains("m")) {
				quality = "MINOR";
			} else {
				quality = "MAJOR";
			}

			intervals = new ArrayList<Integer>();
			if (quality.equals("MAJOR")) {
				intervals.add(0);
				intervals.add(4);
				intervals.add(7);
				noteCount = 3;
			} else if (quality.equals("MINOR")) {
				intervals.add(0);
				intervals.add(3);
				intervals.add(7);
				noteCount = 3;
			} else if (quality.equals("MINOR7")) {
				intervals.add(0);
				intervals.add(3);
				intervals.add(7);
				intervals.add(10);
				noteCount = 4;
			} else if (quality.equals("MAJOR7")) {
				intervals.add(0);
				intervals.add(4);
				intervals.add(7);
				intervals.add(11);
				noteCount = 4;
			} else if (quality.equals("DOMINANT")) {
				intervals.add(0);
				intervals.add(4);
				intervals.add(7);
				intervals.add(10);
				noteCount = 4;
			} else if (quality.equals("POWER")) {
				intervals.add(0);
				intervals.add(7);
				noteCount = 2;
			}
			noteNames = new ArrayList<String>();
			noteSymbols = new ArrayList<String>();
			for (int i : intervals) {
				Note n = rootNote.atSemitones(i);
				noteNames.add(n.pitchClass);
				noteSymbols.add(n.name);
			}

		}

	}

	public Chord(String  chordId) {

		rootName = chordId.substring(0, 1)+(chordId.contains("#")?"#":"");
		rootNote = new Note(rootName + String.valueOf(octave));

		this.chordName = chordId;

		if (chordId.equals("-")  || chordId.equals("P") ) {
			// not a chord
		} else {


			if (chordId.contains("m7")) {
				quality = "MINOR7";
			} else if (chordId.contains("M7")) {
				quality = "MAJOR7";
			} else if (chordId.contains("7")) {
				quality = "DOMINANT";
			}  else if (chordId.contains("5")) {
				quality = "POWER";
			} else if (chordId.contains("m")) {
				quality = "MINOR";
			} else {
				quality = "MAJOR";
			}

			intervals = new ArrayList<Integer>();
			if (quality.equals("MAJOR")) {
				intervals.add(0);
				intervals.add(4);
				intervals.add(7);
				noteCount = 3;
			} else if (quality.equals("MINOR")) {
				intervals.add(0);
				intervals.add(3);
				intervals.add(7);
				noteCount = 3;
			} else if (quality.equals("MINOR7")) {
				intervals.add(0);
				intervals.add(3);
				intervals.add(7);
				intervals.add(10);
				noteCount = 4;
			} else if (quality.equals("MAJOR7")) {
				intervals.add(0);
				intervals.add(4);
				intervals.add(7);
				intervals.add(11);
				noteCount = 4;
			} else if (quality.equals("DOMINANT")) {
				intervals.add(0);
				intervals.add(4);
				intervals.add(7);
				intervals.add(10);
				noteCount = 4;
			} else if (quality.equals("POWER")) {
				intervals.add(0);
				intervals.add(7);
				noteCount = 2;
			}
			noteNames = new ArrayList<String>();
			noteSymbols = new ArrayList<String>();
			for (int i : intervals) {
				Note n = rootNote.atSemitones(i);
				noteNames.add(n.pitchClass);
				noteSymbols.add(n.name);
			}

		}

	}

	void setChord(String chordId) {

		rootName = chordId.substring(0, 1)+(chordId.contains("#")?"#":"");
		// Re-parses in place with the root always in octave 4 and no power-chord case; noteSymbols
		// is not rebuilt.
		rootNote = new Note(rootName + "4");

		this.chordName = chordId;

		// For "-" or "P" nothing below runs, so quality, intervals and noteNames keep the values
		// of the previous chord.
		if (chordId.equals("-") || chordId.equals("P") ) {
			// not a chord
		} else {


			if (chordId.contains("m7")) {
				quality = "MINOR7";
			} else if (chordId.contains("M7")) {
				quality = "MAJOR7";
			} else if (chordId.contains("7")) {
				quality = "DOMINANT";
			} else if (chordId.contains("m")) {
				quality = "MINOR";
			} else {
				quality = "MAJOR";
			}

			intervals = new ArrayList<Integer>();
			if (quality.equals("MAJOR")) {
				intervals.add(0);
				intervals.add(4);
				intervals.add(7);
				noteCount = 3;
			} else if (quality.equals("MINOR")) {
				intervals.add(0);
				intervals.add(3);
				intervals.add(7);
				noteCount = 3;
			} else if (quality.equals("MINOR7")) {
				intervals.add(0);
				intervals.add(3);
				intervals.add(7);
				intervals.add(10);
				noteCount = 4;
			} else if (quality.equals("MAJOR7")) {
				intervals.add(0);
				intervals.add(4);
				intervals.add(7);
				intervals.add(11);
				noteCount = 4;
			} else if (quality.equals("DOMINANT")) {
				intervals.add(0);
				intervals.add(4);
				intervals.add(7);
				intervals.add(10);
				noteCount = 4;
			}
			noteNames = new ArrayList<String>();
			for (int i : intervals) {
				Note n = rootNote.atSemitones(i);
				noteNames.add(n.pitchClass);

			}

		}

	}


	/**
	 * Returns how many semitones rootName lies above n2, 0 to 11. The chromatic table is written
	 * twice so the root search can start at n2's index and still find it going up: n2 "A" is index
	 * 9, root "C" is next found at 12, giving 3.
	 */
	int semitonesTo(String n2) {

		int diff = -1;

		String[] notes = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B","C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};

		int i = 0;
		int root = 0;
		try {

			for (i = 0; i < notes.length; i++) {
				if (notes[i].equals(n2)) {
					break;
				}
			}
			// unknown note: count from the start
			if (i >= notes.length) {
				i = 0;
			}

			for (int j = i; j < notes.length; j++) {
				if (notes[j].equals(rootName)) {
					root = j;
					break;
				}
			}
			// If rootName is not in the table, root stays 0 and the result is minus n2's index,
			// such as -9 for "A".
			return root - i;

		} catch (Exception e) {

		}

		return diff;
	}


	String getRootName() {

		String tone = "";

		try {
			// Reads the root's pitch class from noteNames, not the rootName field; a null or empty
			// list throws inside the try and "" is returned.
			tone = noteNames.get(0);

		} catch (Exception e) {

		}
		return tone;
	}

	String getThird() {

		String third = "";

		try {
			// The second entry in interval order; for a power chord this is the note 7 semitones
			// up.
			third = noteNames.get(1);

		} catch (Exception e) {

		}
		return third;
	}

	String getFifth() {

		String tone = "";

		try {
			// A power chord has only two entries, so this returns "" for it.
			tone = noteNames.get(2);

		} catch (Exception e) {

		}
		return tone;
	}

}
