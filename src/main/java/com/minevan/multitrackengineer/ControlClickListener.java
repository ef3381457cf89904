/*
 * Attached to an InstrumentView's name label; a click plays a preview of that view's track.
 */
package com.minevan.multitrackengineer;

import android.view.View;

class ControlClickListener implements View.OnClickListener {

    final InstrumentView control;
    ControlClickListener(InstrumentView c) {
        control = c;
    }

    @Override
    public void onClick(View v) {
        control.track.playPreview();
    }
}
