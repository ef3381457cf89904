/*
 * Flips an InstrumentView between sound on and off on each click, taking the button's text as the
 * current state.
 */
package com.minevan.multitrackengineer;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;

class SoundToggleListener implements View.OnClickListener {


    final InstrumentView control;
    SoundToggleListener(InstrumentView c) {
        control = c;
    }

    @Override
    public void onClick(View v) {

        // Any text other than "OFF" counts as on. Turning OFF here changes only the flag, text and
        // colour, and stops no voices, unlike InstrumentView.silence.
        if (control.soundButton.getText().equals("OFF")) {
            control.soundOn = true;
            control.soundButton.setText("ON");
            control. soundButton.setBackgroundColor(Color.parseColor("#FF00EE00"));

        }else {
            control.soundOn = false;
            control.soundButton.setText("OFF");

            control.soundButton.setBackgroundColor(Color.parseColor("#FF00AA00"));
        }
    }
}
