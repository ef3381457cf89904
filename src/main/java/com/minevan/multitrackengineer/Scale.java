/*
 * Builds a rising list of scale notes: each space-separated pitch name from BeatRowView gets every
 * octave digit from 0 to 8, then the list is sorted by MIDI number.
 */
package com.minevan.multitrackengineer;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * The notes of a key in every octave from 0 to 8, lowest first. Root "C" with "Major" gives C0,
 * D0, E0 ... B8. A scale name that BeatRowView does not know gives no notes.
 */
public class Scale {

    String root;
    String scaleName;
    ArrayList<Note> notes = new ArrayList<Note>();

    public Scale(String root, String scaleName) {
        this.root = root;
        this.scaleName = scaleName;
        String[] names = BeatRowView.buildScaleNotes(root, scaleName).split(" ");
        for (int octave = 0; octave <= 8; octave++) {
            for (String name : names) {
                // Skips empty pieces of the split, such as one left by a leading or doubled space
                // or by an empty name list.
                if (!name.equals("")) notes.add(new Note(name + octave));
            }
        }
        // Sorting orders notes by pitch rather than by scale position, so for D major C#4 sits
        // before D4 and shiftOn can walk the list as rising pitches.
        notes.sort(Comparator.comparingInt(Note::score));
    }
}
