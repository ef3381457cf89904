/*
 * One row per track, inflated from control_view, with a name label that plays a preview, a
 * selection check box and a sound ON/OFF button whose listeners write back into selected and
 * soundOn. track must be set before initViews, since the height, colour and button visibility come
 * from its trackType and style.
 */
package com.minevan.multitrackengineer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InstrumentView extends LinearLayout {

	int index = 0;

	CheckBox selectedBox;
	TextView nameLabel;
	Button soundButton;
	SongState track;

	boolean soundOn = true;
	boolean selected = false;


	Context context;


	void initViews(Context context) {

		LayoutInflater linflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		linflater.inflate(R.layout.control_view, this);


		Resources r = getResources();
		// Height in dp by type: drums 50, harmony 66, system 51, others 60; applyDimension
		// converts to pixels, so 60 dp at density 2 is 120 px.
		int size = track.trackType.equals("drums") ? 50 :  track.trackType.equals("harmony") ? 66 :  track.trackType.equals("system") ? 51 : 60;
		int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, r.getDisplayMetrics());

		LinearLayout layout = (LinearLayout)findViewById(R.id.controllayout);

		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, h);//vertical height of the layout
		layout.setLayoutParams(layoutParams);

		layout.setBackgroundColor(Color.parseColor(getBackgroundColor()));

		// add label
		nameLabel = (TextView) findViewById(R.id.instrname);
		nameLabel.setText(""+track.style);
		nameLabel.setOnClickListener(new ControlClickListener(this));

		// add check box (selected)
		selectedBox = (CheckBox) findViewById(R.id.checkbox_selected);
		selectedBox.setOnCheckedChangeListener(new SelectionListener(this));

		// create sound button
		// default ON

		soundButton = (Button) findViewById(R.id.soundon);
		soundButton.setOnClickListener(new SoundToggleListener(this));

		// INVISIBLE hides the toggle on system rows but keeps its space in the row.
		if (track.trackType.equals("system")) {
			soundButton.setVisibility(View.INVISIBLE);
		}



	}

	public InstrumentView(Context context, int instrument,  SongState track) {
		super(context);

		this.index = instrument;
		this.track = track;

		initViews(context);
		this.context = context;

	}

	void enableSound() {
		soundOn = true;
		soundButton.setText("ON");
		soundButton.setBackgroundColor(Color.parseColor("#FF00EE00"));
	}

	/**
	 * For melody and harmony tracks it also stops each stream in activeVoices, skipping any that
	 * fail, then clears the list.
	 */
	void silence() {
		soundOn = false;
		soundButton.setText("OFF");

		soundButton.setBackgroundColor(Color.parseColor("#FF00AA00"));

		try {
			if (track.trackType.equals("melody") || track.trackType.equals("harmony")) {
				for (int id : track.activeVoices) {
					try {
						track.soundPool.stop(id);
					} catch (Exception e) {
					}
				}
				track.activeVoices.clear();
			}
		} catch (Exception e) {
		}

	}






	String getBackgroundColor() {

		// Drums and rhythm guitar are tested first, so a drums track is light grey whatever its
		// style; unlisted styles are white.
		if (track.trackType.equals("drums") || track.style.equals("RHYTHM GUITAR")) {
			return"#FFEEEEEE";
		}

		else if (track.style.equals("PIANO")) {
			return"#FFDDDDDD";
		}

		else if (track.style.equals("VOCAL")) {
			return"#FFBBBBBB";
		}

		else if (track.style.equals("BASS")) {
			return"#FFCCCCCC";
		}

		return"#FFFFFFFF";
	}

}
