/*
 * Copies each chord-spinner pick onto the BeatRowView it was made for, then has that row's track
 * rebuild its harmony text.
 */
package com.minevan.multitrackengineer;

import android.view.View;
import android.widget.AdapterView;

/**
 * The chord spinner of a harmony or system row: the chosen entry becomes the step's chord and the
 * track's harmonyNames are rebuilt.
 */
class ChordSelectedListener implements AdapterView.OnItemSelectedListener {

    final BeatRowView parentView;

    ChordSelectedListener(BeatRowView parentView) {
        this.parentView = parentView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The adapter item's toString is stored as the chord name, so the adapter's items must be
        // the chord labels themselves.
        parentView.selectedChord = parent.getItemAtPosition(position).toString();
        parentView.parentTrack.updateHarmonyText();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
