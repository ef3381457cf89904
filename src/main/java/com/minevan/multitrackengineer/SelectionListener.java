/*
 * Copies the row check box's state into its InstrumentView's selected field each time the box is
 * checked or unchecked.
 */
package com.minevan.multitrackengineer;

import android.widget.CompoundButton;

class SelectionListener implements CompoundButton.OnCheckedChangeListener {

    final InstrumentView control;
    SelectionListener(InstrumentView c) {
        control = c;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,  boolean isChecked) {

        control.selected = control.selectedBox.isChecked()?true:false;
    }
}
