/*
 * Copies the state of the row's activeCheckBox, not of the toggled button passed in, into the
 * row's chordOnly flag, then asks the row's track to show its save-as dialog.
 */
package com.minevan.multitrackengineer;

import android.widget.CompoundButton;

class CheckedListener implements CompoundButton.OnCheckedChangeListener
{

    final BeatRowView parentView;

    CheckedListener(BeatRowView parentView)
    {
        this.parentView = parentView;
    }

    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean isChecked)
    {   if (parentView.activeCheckBox.isChecked())
            {
                parentView.chordOnly = true;
            }
            else
            {
                parentView.chordOnly = false;
            }

        parentView.parentTrack.showSaveAsDialog();

    }

}
