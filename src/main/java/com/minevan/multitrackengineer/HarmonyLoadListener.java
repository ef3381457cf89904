/*
 * Handles SoundPool load completions: a sample ID of 24 marks the harmony part done by setting
 * harmonyNeedLoad true. Once all five part flags are true, it raises MainActivity.samplesLoaded,
 * shows a toast and rewrites the soundload label.
 */
package com.minevan.multitrackengineer;

import android.media.SoundPool;
import android.widget.TextView;
import android.widget.Toast;

class HarmonyLoadListener implements SoundPool.OnLoadCompleteListener {

    final SampleLoadTask soundBank;
	

    HarmonyLoadListener(SampleLoadTask sb) {
        this.soundBank = sb;
    }
    
    @Override
    public void onLoadComplete(SoundPool p, int j, int k) {
    	if (j==24) { soundBank.harmonyNeedLoad=true;
        if ( (soundBank.vocalsNeedLoad == true) && (soundBank.guitarNeedLoad==true) && (soundBank.bassNeedLoad==true) && (soundBank.harmonyNeedLoad==true) && (soundBank.drumsNeedLoad==true) ) {
        	MainActivity.samplesLoaded=true; Toast.makeText(soundBank.activity, "All sounds loaded.", Toast.LENGTH_SHORT).show(); TextView ct=(TextView)soundBank.activity.findViewById(R.id.soundload); ct.setText("\u00a9 Example Works");
        }

        }
    }

}
