/*
 * Runs verifySignatures of a fresh SecurityChecker for the activity on a background thread;
 * doInBackground returns null, so no result reaches the UI thread.
 */
package com.minevan.multitrackengineer;

import android.os.AsyncTask;

/**
 * Runs the signature check of SecurityChecker off the UI thread.
 */
class VerifyTask extends AsyncTask<Void, Void, Void> {

    final MainActivity activity;

    VerifyTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        new SecurityChecker(activity).verifySignatures(activity);
        return null;
    }
}
