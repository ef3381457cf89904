/*
 * Copies each note-spinner pick onto the BeatRowView it was made for, then has that row's track
 * rebuild its note names.
 */
package com.minevan.multitrackengineer;

import android.view.View;
import android.widget.AdapterView;

/**
 * The note spinner of a melody row: the chosen entry becomes the step's note and the track's
 * noteNames are rebuilt.
 */
class NoteSelectedListener implements AdapterView.OnItemSelectedListener {

    final BeatRowView parentView;

    NoteSelectedListener(BeatRowView parentView) {
        this.parentView = parentView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The item's toString is stored as it is, with no check that it parses as a pitch, so
        // markers such as "-" pass through too.
        parentView.selectedNote = parent.getItemAtPosition(position).toString();
        parentView.parentTrack.updateNoteNames();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
