/*
 * Handles the dialog button that starts note generation. In auto mode it turns on melodyAuto and
 * refreshes the autostatus label. It then disables the generatenotes button and starts a
 * non-silent MelodyTask for the activity.
 */
package com.minevan.multitrackengineer;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Button;
import android.widget.TextView;

class GenerateClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    
    GenerateClickListener(MainActivity act) {
        this.activity = act;
    }
    
@Override	
public void onClick(DialogInterface dialog, int which) {
	
	
	  if (activity.autoMode==true) {
  		  activity.melodyAuto=true;
	      TextView ld=(TextView)activity.findViewById(R.id.autostatus); 
		  // Melody is always listed because melodyAuto was just set; with drumsAuto on too, the
		  // label reads "AUTO ON :MELODY :DRUMS ".
		  ld.setText("AUTO ON "+( (activity.melodyAuto==true) ? ":MELODY " : "")+( (activity.drumsAuto==true) ? ":DRUMS " : ""));
	  }

	((Button)activity.findViewById(R.id.generatenotes)).setEnabled(false);
	
	
    int currentapiVersion = Build.VERSION.SDK_INT;
    final MelodyTask melodyTask = new MelodyTask(activity);
	melodyTask.silent = false;
	// From Honeycomb on, plain execute runs AsyncTasks one at a time, so the thread pool lets this
	// task run beside the others.
	if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB)
	    {
		 	melodyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    }  
	    else   {melodyTask.execute(); }

			 }
		}
