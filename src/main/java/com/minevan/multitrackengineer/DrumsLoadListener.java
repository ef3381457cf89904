/*
 * Handles SoundPool load completions: a sample ID equal to the SampleLoadTask's sampleRate field
 * marks the drums part done by setting drumsNeedLoad true. Once all five part flags are true, it
 * raises MainActivity.samplesLoaded, shows a toast and rewrites the soundload label.
 */
package com.minevan.multitrackengineer;

import android.media.SoundPool;
import android.widget.TextView;
import android.widget.Toast;

class DrumsLoadListener implements SoundPool.OnLoadCompleteListener {

    final SampleLoadTask soundBank;
	

    DrumsLoadListener(SampleLoadTask sb) {
        this.soundBank = sb;
    }
    
    @Override
    public void onLoadComplete(SoundPool p, int j, int k) {
    	if (j==soundBank.sampleRate) { soundBank.drumsNeedLoad=true;
        if ( (soundBank.vocalsNeedLoad == true) && (soundBank.guitarNeedLoad==true) && (soundBank.bassNeedLoad==true) && (soundBank.harmonyNeedLoad==true) && (soundBank.drumsNeedLoad==true) ) {
        	MainActivity.samplesLoaded=true; Toast.makeText(soundBank.activity, "All sounds loaded.", Toast.LENGTH_SHORT).show();  TextView ct=(TextView)soundBank.activity.findViewById(R.id.soundload); ct.setText("\u00a9 Example Works");
        }

        }
    }

}
