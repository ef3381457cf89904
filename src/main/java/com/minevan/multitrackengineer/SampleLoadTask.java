/*
 * Rebuilds the activity's sample sets on a background thread. For each enabled instrument it
 * creates a fresh SoundPool and attaches a load listener that receives this task. It then empties
 * that instrument's name-to-sample-ID map and refills it by loading raw resources looked up by
 * name. Before that work starts, onPreExecute runs on the UI thread: it stops a running play task,
 * resets the play button, clears activity.samplesLoaded and shows a loading message. Instruments
 * run in a fixed order (vocals, harmony, bass, guitar, drums), and every result is written
 * straight into fields of the MainActivity given to the constructor.
 */
package com.minevan.multitrackengineer;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.TextView;

/**
 * Result type String and progress type Integer are declared, but doInBackground always returns
 * null and no progress is published, so the end of each sample load is seen only by the SoundPool
 * listeners.
 */
class SampleLoadTask extends AsyncTask<Void, Integer, String> {
    /**
     * Target of every write in this class, so it must be non-null before execute. In
     * doInBackground a null would be swallowed by the outer catch and no pool would be built.
     */
    MainActivity activity = null;

    int sampleRate = 44;
    /**
     * Per-instrument switches, each read once at the start of its block in doInBackground. All
     * default to true, so a fresh task reloads every instrument unless some are cleared before
     * execute.
     */
    boolean loadVocals = true;
    boolean loadHarmony = true;
    boolean loadBass = true;
    boolean loadGuitar = true;
    boolean loadDrums = true;
    /**
     * Each NeedLoad flag starts true and is set to false as the first step of its instrument's
     * block, before the pool is built. Nothing here sets it back, so after a run it is false for
     * each instrument whose block was entered, even if its samples then failed to load.
     */
    boolean vocalsNeedLoad = true;
    boolean harmonyNeedLoad = true;
    boolean bassNeedLoad = true;
    boolean guitarNeedLoad = true;
    boolean drumsNeedLoad = true;

    /**
     * Only keeps the activity reference; no loading happens until the task is executed.
     */
    public SampleLoadTask(MainActivity mainActivity)
    {
        super();
        activity = mainActivity;
    }

    /**
     * Runs off the UI thread. SoundPool.load returns a sample ID at once and decodes in the
     * background, so when this method returns the maps hold IDs while samples may still be
     * loading; readiness is reported to the listeners. Any exception outside the per-octave try
     * blocks, for example while building a pool, lands in the outer empty catch and skips every
     * later instrument. A failure in the bass block leaves guitar and drums unbuilt, with their
     * NeedLoad flags still true.
     */
    @Override
    protected String doInBackground(Void... arg0) {

        try {
            // Shared loop counter for the four pitched instruments. Each loop resets it and counts
            // down, so higher octaves are loaded first.
            int octave;
            if (loadVocals) {
                vocalsNeedLoad = false;

                // The new pool replaces the activity's previous one. With maxStreams of 1, at most
                // one vocal sound plays at a time from this pool.
                activity.vocalSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
                // Attached before any load call so that completion callbacks for the first samples
                // cannot be missed. The listener receives this task, which gives it access to the
                // fields above.
                activity.vocalSoundPool.setOnLoadCompleteListener(new VocalsLoadListener(this));
                // Cleared so that no ID from the replaced pool survives, since a sample ID only
                // has meaning in the pool that issued it.
                activity.vocalSampleIds.clear();
                // The key "P" holds a pause sample loaded by a fixed resource ID, outside any
                // inner try. If this load throws, the outer catch ends the whole method.
                activity.vocalSampleIds.put("P", activity.vocalSoundPool.load(activity, R.raw.pausevocal, 1));
                // Octaves 6, 5 and 4 with twelve notes each give 36 note keys plus "P", so a full
                // vocal load leaves 37 entries.
                for (octave=6 ; octave>3 ; octave--) {
                    // One try per octave. If a lookup or load throws, the remaining notes of that
                    // octave are skipped, the notes already put stay in the map, and the loop goes
                    // on to the next lower octave.
                    try {
                        // Keys use the upper-case note letter plus octave, while resource names
                        // are lower case with the player ID as a suffix. For octave 6 with a
                        // vocalPlayerId of 2, the key is "C6" and the resource name is "c6_2".
                        // getIdentifier returns 0 when no raw resource of that name exists in the
                        // package.
                        activity.vocalSampleIds.put("C" + String.valueOf(octave), activity.vocalSoundPool.load(activity, activity.getResources()
                                .getIdentifier("c" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.vocalPlayerId), "raw", activity.getPackageName()), 1));
                        // Sharps are written "#" in the key but "s" in the resource name: for
                        // octave 6 and vocalPlayerId 2, the key is "C#6" and the name is "cs6_2".
                        activity.vocalSampleIds.put("C#" + String.valueOf(octave), activity.vocalSoundPool.load(activity, activity.getResources()
                                .getIdentifier("cs" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.vocalPlayerId), "raw", activity.getPackageName()), 1));
                        activity.vocalSampleIds.put("D" + String.valueOf(octave), activity.vocalSoundPool.load(activity, activity.getResources()
                                .getIdentifier("d" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.vocalPlayerId), "raw", activity.getPackageName()), 1));
                        activity.vocalSampleIds.put("D#" + String.valueOf(octave), activity.vocalSoundPool.load(activity, activity.getResources()
                                .getIdentifier("ds" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.vocalPlayerId), "raw", activity.getPackageName()), 1));
                        activity.vocalSampleIds.put("E" + String.valueOf(octave), activity.vocalSoundPool.load(activity, activity.getResources()
                                .getIdentifier("e" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.vocalPlayerId), "raw", activity.getPackageName()), 1));
                        activity.vocalSampleIds.put("F" + String.valueOf(octave), activity.vocalSoundPool.load(activity, activity.getResources()
                                .getIdentifier("f" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.vocalPlayerId), "raw", activity.getPackageName()), 1));
                        activity.vocalSampleIds.put("F#" + String.valueOf(octave), activity.vocalSoundPool.load(activity, activity.getResources()
                                .getIdentifier("fs" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.vocalPlayerId), "raw", activity.getPackageName()), 1));
                        activity.vocalSampleIds.put("G" + String.valueOf(octave), activity.vocalSoundPool.load(activity, activity.getResources()
                                .getIdentifier("g" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.vocalPlayerId), "raw", activity.getPackageName()), 1));
                        activity.vocalSampleIds.put("G#" + String.valueOf(octave), activity.vocalSoundPool.load(activity, activity.getResources()
                                .getIdentifier("gs" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.vocalPlayerId), "raw", activity.getPackageName()), 1));
                        activity.vocalSampleIds.put("A" + String.valueOf(octave), activity.vocalSoundPool.load(activity, activity.getResources()
                                .getIdentifier("a" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.vocalPlayerId), "raw", activity.getPackageName()), 1));
                        activity.vocalSampleIds.put("A#" + String.valueOf(octave), activity.vocalSoundPool.load(activity, activity.getResources()
                                .getIdentifier("as" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.vocalPlayerId), "raw", activity.getPackageName()), 1));
                        // B is the last of the twelve semitones. The same twelve-step pattern is
                        // repeated verbatim for every pitched instrument, so a naming change has
                        // to be made in all four blocks.
                        activity.vocalSampleIds.put("B" + String.valueOf(octave), activity.vocalSoundPool.load(activity, activity.getResources()
                                .getIdentifier("b" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.vocalPlayerId), "raw", activity.getPackageName()), 1));
                    } catch (Exception e) {
                    }

                }
            }
            // Harmony repeats the vocal pattern with its own pool, map and harmonyPlayerId suffix.
            if (loadHarmony){
                harmonyNeedLoad = false;
                // Three streams let up to three harmony samples sound at once from this pool.
                activity.harmonySoundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
                activity.harmonySoundPool.setOnLoadCompleteListener(new HarmonyLoadListener(this));
                activity.harmonySampleIds.clear();
                activity.harmonySampleIds.put("P", activity.harmonySoundPool.load(activity, R.raw.pauseharmony, 1));
                // Octaves 4 and 3 only, giving 24 note keys plus "P": 25 entries when every load
                // succeeds.
                for (octave=4 ; octave>2 ; octave--) {
                    try {
                        activity.harmonySampleIds.put("C" + String.valueOf(octave), activity.harmonySoundPool.load(activity, activity.getResources()
                                .getIdentifier("c" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.harmonyPlayerId), "raw", activity.getPackageName()), 1));
                        activity.harmonySampleIds.put("C#" + String.valueOf(octave), activity.harmonySoundPool.load(activity, activity.getResources()
                                .getIdentifier("cs" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.harmonyPlayerId), "raw", activity.getPackageName()), 1));
                        activity.harmonySampleIds.put("D" + String.valueOf(octave), activity.harmonySoundPool.load(activity, activity.getResources()
                                .getIdentifier("d" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.harmonyPlayerId), "raw", activity.getPackageName()), 1));
                        activity.harmonySampleIds.put("D#" + String.valueOf(octave), activity.harmonySoundPool.load(activity, activity.getResources()
                                .getIdentifier("ds" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.harmonyPlayerId), "raw", activity.getPackageName()), 1));
                        activity.harmonySampleIds.put("E" + String.valueOf(octave), activity.harmonySoundPool.load(activity, activity.getResources()
                                .getIdentifier("e" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.harmonyPlayerId), "raw", activity.getPackageName()), 1));
                        activity.harmonySampleIds.put("F" + String.valueOf(octave), activity.harmonySoundPool.load(activity, activity.getResources()
                                .getIdentifier("f" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.harmonyPlayerId), "raw", activity.getPackageName()), 1));
                        activity.harmonySampleIds.put("F#" + String.valueOf(octave), activity.harmonySoundPool.load(activity, activity.getResources()
                                .getIdentifier("fs" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.harmonyPlayerId), "raw", activity.getPackageName()), 1));
                        activity.harmonySampleIds.put("G" + String.valueOf(octave), activity.harmonySoundPool.load(activity, activity.getResources()
                                .getIdentifier("g" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.harmonyPlayerId), "raw", activity.getPackageName()), 1));
                        activity.harmonySampleIds.put("G#" + String.valueOf(octave), activity.harmonySoundPool.load(activity, activity.getResources()
                                .getIdentifier("gs" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.harmonyPlayerId), "raw", activity.getPackageName()), 1));
                        activity.harmonySampleIds.put("A" + String.valueOf(octave), activity.harmonySoundPool.load(activity, activity.getResources()
                                .getIdentifier("a" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.harmonyPlayerId), "raw", activity.getPackageName()), 1));
                        activity.harmonySampleIds.put("A#" + String.valueOf(octave), activity.harmonySoundPool.load(activity, activity.getResources()
                                .getIdentifier("as" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.harmonyPlayerId), "raw", activity.getPackageName()), 1));
                        activity.harmonySampleIds.put("B" + String.valueOf(octave), activity.harmonySoundPool.load(activity, activity.getResources()
                                .getIdentifier("b" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.harmonyPlayerId), "raw", activity.getPackageName()), 1));
                    } catch (Exception e) {
                    }

                }
            }
            // Bass follows the same pattern, with bassPlayerId as the resource suffix.
            if (loadBass){
                bassNeedLoad = false;
                // A single stream, as for vocals, so bass sounds from this pool never overlap.
                activity.bassSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
                activity.bassSoundPool.setOnLoadCompleteListener(new BassLoadListener(this));
                activity.bassSampleIds.clear();
                activity.bassSampleIds.put("P", activity.bassSoundPool.load(activity, R.raw.pausebass, 1));
                // Octaves 3, 2 and 1 give 36 note keys plus "P", 37 entries on a full load. The
                // loop stops before octave 0.
                for (octave=3 ; octave>0 ; octave--) {
                    try {
                        activity.bassSampleIds.put("C" + String.valueOf(octave), activity.bassSoundPool.load(activity, activity.getResources()
                                .getIdentifier("c" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.bassPlayerId), "raw", activity.getPackageName()), 1));
                        activity.bassSampleIds.put("C#" + String.valueOf(octave), activity.bassSoundPool.load(activity, activity.getResources()
                                .getIdentifier("cs" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.bassPlayerId), "raw", activity.getPackageName()), 1));
                        activity.bassSampleIds.put("D" + String.valueOf(octave), activity.bassSoundPool.load(activity, activity.getResources()
                                .getIdentifier("d" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.bassPlayerId), "raw", activity.getPackageName()), 1));
                        activity.bassSampleIds.put("D#" + String.valueOf(octave), activity.bassSoundPool.load(activity, activity.getResources()
                                .getIdentifier("ds" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.bassPlayerId), "raw", activity.getPackageName()), 1));
                        activity.bassSampleIds.put("E" + String.valueOf(octave), activity.bassSoundPool.load(activity, activity.getResources()
                                .getIdentifier("e" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.bassPlayerId), "raw", activity.getPackageName()), 1));
                        activity.bassSampleIds.put("F" + String.valueOf(octave), activity.bassSoundPool.load(activity, activity.getResources()
                                .getIdentifier("f" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.bassPlayerId), "raw", activity.getPackageName()), 1));
                        activity.bassSampleIds.put("F#" + String.valueOf(octave), activity.bassSoundPool.load(activity, activity.getResources()
                                .getIdentifier("fs" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.bassPlayerId), "raw", activity.getPackageName()), 1));
                        activity.bassSampleIds.put("G" + String.valueOf(octave), activity.bassSoundPool.load(activity, activity.getResources()
                                .getIdentifier("g" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.bassPlayerId), "raw", activity.getPackageName()), 1));
                        activity.bassSampleIds.put("G#" + String.valueOf(octave), activity.bassSoundPool.load(activity, activity.getResources()
                                .getIdentifier("gs" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.bassPlayerId), "raw", activity.getPackageName()), 1));
                        activity.bassSampleIds.put("A" + String.valueOf(octave), activity.bassSoundPool.load(activity, activity.getResources()
                                .getIdentifier("a" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.bassPlayerId), "raw", activity.getPackageName()), 1));
                        activity.bassSampleIds.put("A#" + String.valueOf(octave), activity.bassSoundPool.load(activity, activity.getResources()
                                .getIdentifier("as" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.bassPlayerId), "raw", activity.getPackageName()), 1));
                        activity.bassSampleIds.put("B" + String.valueOf(octave), activity.bassSoundPool.load(activity, activity.getResources()
                                .getIdentifier("b" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.bassPlayerId), "raw", activity.getPackageName()), 1));
                    } catch (Exception e) {
                    }

                }
            }
            // Guitar follows the same pattern, with guitarPlayerId as the resource suffix.
            if (loadGuitar){
                guitarNeedLoad = false;
                // Three streams, as for harmony, so up to three guitar samples can overlap.
                activity.guitarSoundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
                activity.guitarSoundPool.setOnLoadCompleteListener(new GuitarLoadListener(this));
                activity.guitarSampleIds.clear();
                activity.guitarSampleIds.put("P", activity.guitarSoundPool.load(activity, R.raw.pauseguitar, 1));
                // The widest range: octaves 5 down to 2 give 48 note keys plus "P", 49 entries on
                // a full load.
                for (octave=5 ; octave>1 ; octave--) {
                    try {
                        activity.guitarSampleIds.put("C" + String.valueOf(octave), activity.guitarSoundPool.load(activity, activity.getResources()
                                .getIdentifier("c" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.guitarPlayerId), "raw", activity.getPackageName()), 1));
                        activity.guitarSampleIds.put("C#" + String.valueOf(octave), activity.guitarSoundPool.load(activity, activity.getResources()
                                .getIdentifier("cs" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.guitarPlayerId), "raw", activity.getPackageName()), 1));
                        activity.guitarSampleIds.put("D" + String.valueOf(octave), activity.guitarSoundPool.load(activity, activity.getResources()
                                .getIdentifier("d" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.guitarPlayerId), "raw", activity.getPackageName()), 1));
                        activity.guitarSampleIds.put("D#" + String.valueOf(octave), activity.guitarSoundPool.load(activity, activity.getResources()
                                .getIdentifier("ds" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.guitarPlayerId), "raw", activity.getPackageName()), 1));
                        activity.guitarSampleIds.put("E" + String.valueOf(octave), activity.guitarSoundPool.load(activity, activity.getResources()
                                .getIdentifier("e" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.guitarPlayerId), "raw", activity.getPackageName()), 1));
                        activity.guitarSampleIds.put("F" + String.valueOf(octave), activity.guitarSoundPool.load(activity, activity.getResources()
                                .getIdentifier("f" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.guitarPlayerId), "raw", activity.getPackageName()), 1));
                        activity.guitarSampleIds.put("F#" + String.valueOf(octave), activity.guitarSoundPool.load(activity, activity.getResources()
                                .getIdentifier("fs" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.guitarPlayerId), "raw", activity.getPackageName()), 1));
                        activity.guitarSampleIds.put("G" + String.valueOf(octave), activity.guitarSoundPool.load(activity, activity.getResources()
                                .getIdentifier("g" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.guitarPlayerId), "raw", activity.getPackageName()), 1));
                        activity.guitarSampleIds.put("G#" + String.valueOf(octave), activity.guitarSoundPool.load(activity, activity.getResources()
                                .getIdentifier("gs" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.guitarPlayerId), "raw", activity.getPackageName()), 1));
                        activity.guitarSampleIds.put("A" + String.valueOf(octave), activity.guitarSoundPool.load(activity, activity.getResources()
                                .getIdentifier("a" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.guitarPlayerId), "raw", activity.getPackageName()), 1));
                        activity.guitarSampleIds.put("A#" + String.valueOf(octave), activity.guitarSoundPool.load(activity, activity.getResources()
                                .getIdentifier("as" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.guitarPlayerId), "raw", activity.getPackageName()), 1));
                        activity.guitarSampleIds.put("B" + String.valueOf(octave), activity.guitarSoundPool.load(activity, activity.getResources()
                                .getIdentifier("b" + String.valueOf(octave) + "_" +
                                        String.valueOf(activity.guitarPlayerId), "raw", activity.getPackageName()), 1));
                    } catch (Exception e) {
                    }

                }
            }
            // Drums use a different scheme. They have fixed names instead of note-and-octave keys,
            // no player ID, and the map filled is clickSoundIds.
            if (loadDrums) {
                drumsNeedLoad = false;
                // Three streams shared by the clicks and every drum sound, so at most three of
                // them sound at once from this pool.
                activity.clickSoundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
                activity.clickSoundPool.setOnLoadCompleteListener(new DrumsLoadListener(this));
                activity.clickSoundIds.clear();
                // The two click samples are loaded by fixed resource ID. The named kit pieces
                // below are looked up by name, and each uses the same string as map key and
                // resource name.
                activity.clickSoundIds.put("click", activity.clickSoundPool.load(activity, R.raw.click, 1));
                activity.clickSoundIds.put("click2", activity.clickSoundPool.load(activity, R.raw.click2, 1));
                // These named loads sit outside any inner try. One that throws ends the drum block
                // through the outer catch, so the numbered samples after it are not loaded.
                activity.clickSoundIds.put("kick", activity.clickSoundPool.load(activity, activity.getResources()
                        .getIdentifier("kick", "raw", activity.getPackageName()), 1));
                activity.clickSoundIds.put("snare", activity.clickSoundPool.load(activity, activity.getResources()
                        .getIdentifier("snare", "raw", activity.getPackageName()), 1));
                activity.clickSoundIds.put("hats", activity.clickSoundPool.load(activity, activity.getResources()
                        .getIdentifier("hats", "raw", activity.getPackageName()), 1));
                activity.clickSoundIds.put("cymbal", activity.clickSoundPool.load(activity, activity.getResources()
                        .getIdentifier("cymbal", "raw", activity.getPackageName()), 1));
                activity.clickSoundIds.put("lowtom", activity.clickSoundPool.load(activity, activity.getResources()
                        .getIdentifier("lowtom", "raw", activity.getPackageName()), 1));
                activity.clickSoundIds.put("midtom", activity.clickSoundPool.load(activity, activity.getResources()
                        .getIdentifier("midtom", "raw", activity.getPackageName()), 1));
                activity.clickSoundIds.put("hightom", activity.clickSoundPool.load(activity, activity.getResources()
                        .getIdentifier("hightom", "raw", activity.getPackageName()), 1));
                activity.clickSoundIds.put("hihatsopen", activity.clickSoundPool.load(activity, activity.getResources()
                        .getIdentifier("hihatsopen", "raw", activity.getPackageName()), 1));
                activity.clickSoundIds.put("hihatspedal", activity.clickSoundPool.load(activity, activity.getResources()
                        .getIdentifier("hihatspedal", "raw", activity.getPackageName()), 1));
                activity.clickSoundIds.put("handclap", activity.clickSoundPool.load(activity, activity.getResources()
                        .getIdentifier("handclap", "raw", activity.getPackageName()), 1));
                activity.clickSoundIds.put("ride", activity.clickSoundPool.load(activity, activity.getResources()
                        .getIdentifier("ride", "raw", activity.getPackageName()), 1));
                //Load the numbered percussion samples 35 to 81
                for (int note = 35; note <= 81; note++) {
                    try {
                        // Each key is "d" plus the number, and the resource name adds "_0": note
                        // 35 gives key "d35" and name "d35_0". The range covers 47 numbers, and
                        // the per-note try skips only the one that fails.
                        activity.clickSoundIds.put("d" + String.valueOf(note), activity.clickSoundPool.load(activity, activity.getResources()
                                .getIdentifier("d" + String.valueOf(note) + "_" +
                                        String.valueOf(0), "raw", activity.getPackageName()), 1));
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception x){}

        // Always null; results reach the rest of the program only through the pools and maps
        // written into the activity.
        return null;
    }

    /**
     * Left empty, so finishing the background work changes nothing on screen. The loading text set
     * in onPreExecute is not replaced here.
     */
    @Override
    protected void onPostExecute(String x) {
    }

    /**
     * Empty; it is never triggered, because doInBackground calls no publishProgress.
     */
    @Override
    protected void onProgressUpdate(Integer... x) {
    }

    /**
     * Runs on the UI thread before doInBackground, which is why the views can be touched here.
     */
    @Override
    protected void onPreExecute() {
        // Any failure inside this try, such as a missing button or a null playTask, is swallowed,
        // and the two steps after the catch still run.
        try {
            // The button text doubles as play state: "STOP" means a play task is running.
            Button button_summary = (Button) activity.findViewById(R.id.playsound);
            if (button_summary.getText().equals("STOP")) {
                button_summary.setText("PLAY");
                // The play task is told to stop in two ways, through cancel(true) and through its
                // own cancelled field, before the sound pools are rebuilt.
                activity.playTask.cancel(true);
                activity.playTask.cancelled = true;
            }
        }
        catch (Exception err) {}
        // Placed after the catch so that samplesLoaded is cleared and the loading message is shown
        // even if stopping playback failed. Nothing in this class sets samplesLoaded back to true.
        activity.samplesLoaded = false;
        ((TextView)activity.findViewById(R.id.soundload)).setText("Loading sounds...");
    }

}
