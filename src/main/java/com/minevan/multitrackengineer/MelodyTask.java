/*
 * AsyncTask whose work runs in onPreExecute on the UI thread: it refreshes the harmony track and
 * passes its harmonyNames to the piano track and the melody tracks, then on completion re-enables
 * the melody-generate button and shows a toast unless silent. With no melody rows selected every
 * track is refreshed; otherwise only selected rows are, and the harmony track is cleared only when
 * a harmony was chosen or it has no playable note. Errors are swallowed.
 */
package com.minevan.multitrackengineer;

import android.os.AsyncTask;
import android.widget.Button;
import android.widget.Toast;

class MelodyTask extends AsyncTask<Void, Integer, String> {

	private MainActivity activity = null;
	String statusText = "";
	String errorText = "";

	boolean silent = false;

	public MelodyTask(MainActivity a) {
		this.activity = a;
	}

	@Override
	protected String doInBackground(Void... params) {

		return null;
	}

	@Override
	protected void onPostExecute(String result) {

		try {
			if (!silent) {
				((Button) activity.findViewById(R.id.generatenotes)).setEnabled(true);
				Toast.makeText(activity, "Melody is composed.", Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {

		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {

	}

	@Override
	protected void onPreExecute() {

		try {

			if (activity.melodySelectedCount == 0) {

				activity.harmonyTrack.clearTrack();
				activity.harmonyTrack.refreshAllTexts();

				activity.pianoTrack.restoreHarmonyText();
				// Assigns the same list reference, so the piano and harmony tracks share one
				// harmonyNames object.
				activity.pianoTrack.harmonyNames = activity.harmonyTrack.harmonyNames;
				activity.pianoTrack.updateRhythmText();
				activity.pianoTrack.restoreHarmonyText();
				activity.pianoTrack.restoreNoteText();

				for (SongState track : activity.melodyInstruments) {
					track.harmonyNames = activity.harmonyTrack.harmonyNames;

					track.restoreNoteText();
					track.restoreHarmonyText();
					track.updatePlayback();
				}
			} else {

				if (activity.harmonyChosen || !activity.harmonyTrack.hasPlayableNote()) {
					activity.harmonyTrack.clearTrack();
					activity.harmonyTrack.refreshAllTexts();
				}

				if (activity.pianoTrack.rowView.selected) {

					activity.pianoTrack.harmonyNames = activity.harmonyTrack.harmonyNames;
					activity.pianoTrack.updateRhythmText();
					activity.pianoTrack.restoreHarmonyText();
					activity.pianoTrack.restoreNoteText();
				}
				for (SongState track : activity.melodyInstruments) {
					// Only rows whose check box set selected get the new harmony; unselected rows
					// keep their old one.
					if (track.rowView.selected) {
						track.harmonyNames = activity.harmonyTrack.harmonyNames;

						track.restoreHarmonyText();
						track.updatePlayback();
					}

				}

			}

		} catch (Exception e) {

		}
	}

}
