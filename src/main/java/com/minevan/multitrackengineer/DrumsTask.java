/*
 * AsyncTask whose work is done in onPreExecute on the UI thread, leaving doInBackground empty; on
 * completion it re-enables the drum-generate button and shows a toast unless silent is set. With
 * no drum rows selected it calls regenerateDrums before setting the composer pattern and
 * generating; otherwise it generates at once. Exceptions in both steps are swallowed.
 */
package com.minevan.multitrackengineer;

import android.os.AsyncTask;
import android.widget.Button;
import android.widget.Toast;

class DrumsTask extends AsyncTask<Void, Integer, String> {

	private MainActivity activity = null;
	String statusText = "";
	String errorText = "";

	boolean silent = false;

	public DrumsTask(MainActivity a) {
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
				((Button) activity.findViewById(R.id.generatedrumnotes)).setEnabled(true);
				Toast.makeText(activity, "Drums are composed.", Toast.LENGTH_SHORT).show();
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

			if (activity.drumSelectedCount == 0) {
				activity.regenerateDrums();
				activity.composer.setPattern(activity.noteType, activity.drumInstruments, activity.mode, activity.noteCount);
				activity.composer.generate();

			} else {
				activity.composer.setPattern(activity.noteType, activity.drumInstruments, activity.mode, activity.noteCount);
				activity.composer.generate();
			}

		} catch (Exception e) {

		}
	}

}
