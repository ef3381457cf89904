/*
 * Handles SoundPool load completions: a sample ID of 35 marks the bass part done by setting
 * bassNeedLoad true. Once all five part flags on the SampleLoadTask are true, it raises
 * MainActivity.samplesLoaded, shows a toast and rewrites the soundload label.
 */
package com.minevan.multitrackengineer;

import android.media.SoundPool;
import android.widget.TextView;
import android.widget.Toast;

class BassLoadListener implements SoundPool.OnLoadCompleteListener {

    final SampleLoadTask soundBank;
	

    BassLoadListener(SampleLoadTask sb) {
        this.soundBank = sb;
    }
    
    @Override
    public void onLoadComplete(SoundPool p, int j, int k) {
    	if (j==35) { soundBank.bassNeedLoad=true;
        if ( (soundBank.vocalsNeedLoad == true) && (soundBank.guitarNeedLoad==true) && (soundBank.bassNeedLoad==true) && (soundBank.harmonyNeedLoad==true) && (soundBank.drumsNeedLoad==true) ) {
        	MainActivity.samplesLoaded=true; Toast.makeText(soundBank.activity, "All sounds loaded.", Toast.LENGTH_SHORT).show(); TextView ct=(TextView)soundBank.activity.findViewById(R.id.soundload); ct.setText("\u00a9 Example Works");
        }

        }
    }

}
