/*
 * Plays the step pattern on a background thread. playLoop walks MainActivity.noteCount steps per
 * pass, sounds the harmony, melody and drum instruments for each step, then sleeps out the rest of
 * the step. Tempo, note length, swing, mode flags and the instrument lists are read from static
 * MainActivity fields while the loop runs. Progress strings carry either a step index or a
 * command: the index lets onProgressUpdate highlight that step on every instrument and restore the
 * one before, and the command starts melody or drum composition on the UI thread. A cancelled flag
 * ends the loop between steps, after which held harmony and melody voices are stopped.
 */
package com.minevan.multitrackengineer;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.Button;

class PlaybackTask extends AsyncTask<Void, String, String>
{

    int pulse = 0;

    private MainActivity activity = null;

    /**
     * Checked at the start of every step. Once it is true, the current pass breaks off and no
     * further pass starts.
     */
    boolean cancelled = false;

    public PlaybackTask(MainActivity activity)
    {
        this.activity = activity;

    }

    @Override
    protected void onPreExecute()

    {
    }

    @Override
    protected String doInBackground(Void... params)
    {
        try
        {
            playLoop(true);
        }
        catch (Exception e)
        {
        }
        return null;

    }

    @Override
    protected void onPostExecute(final String result)
    {

        ((Button) activity.findViewById(R.id.playsound)).setText("PLAY");
    }

    /**
     * Sets the number of passes over the steps: 200 by default, 1000 in autoMode, and a single
     * pass when withTracks is false.
     */
    public void playLoop(boolean withTracks)
    {
        int loopLength = 200;

        if (withTracks)
        {
            if (MainActivity.autoMode)
            {
                loopLength = 1000;
            }

        }

        else
        {
            loopLength = 1;
        }

        for (int h = 0; h < loopLength; h++)
        {

            // From the second pass on, one command goes to the UI thread every melodyHuntCount
            // passes. The flags are checked in the order surpriseMe, then the compose flags, then
            // harmonyMode. A melodyHuntCount of 0 makes the modulo throw outside any try, which
            // ends doInBackground and playback.
            if (h > 0)
            {
                if (h % MainActivity.melodyHuntCount == 0)
                {
                    if (MainActivity.autoMode)
                    {
                        if (MainActivity.surpriseMe)
                        {   publishProgress("melodyhuntsurpriseme", "", "");
                        }

                        else if (MainActivity.composeMelody || MainActivity.composeDrums)
                        {

                                publishProgress("melodyhuntautocompose", "", "");

                        }
                        else if (MainActivity.harmonyMode)
                        {   publishProgress("melodyhuntharmony", "", "");
                        }


                    }

                }
            }


            for (int counter = 0; counter < MainActivity.noteCount; counter++)
            {
                if (cancelled) {
                    // ends the outer loop as well
                    loopLength = 1;
                    break;

                }
                try
                {
                    long beforeSound = System.currentTimeMillis();

                    int delayMilliseconds = 0;

                    try
                    {

                        // Step length in ms is seconds per beat times the integer 4000 / noteType.
                        // Tempo 120 and noteType 16 give 0.5 * 250 = 125.
                        delayMilliseconds = (int) ((60.0d / (MainActivity.tempo))
                                * (4000 / MainActivity.noteType));

                        // Swing splits each pair of steps 2:1 while keeping the pair length: 125
                        // ms gives 166 + 83. swingOdd puts the long step second.
                        if (MainActivity.swingEven || MainActivity.swingOdd)
                        {
                            if (MainActivity.swingEven)
                            {
                                if (counter % 2 == 0)
                                {
                                    delayMilliseconds = delayMilliseconds * 2 * 2 / 3;
                                }
                                else
                                {
                                    delayMilliseconds = delayMilliseconds * 2 / 3;
                                }

                            }
                            else if (MainActivity.swingOdd)
                            {
                                if (counter % 2 != 0)
                                {
                                    delayMilliseconds = delayMilliseconds * 2 * 2 / 3;
                                }
                                else
                                {
                                    delayMilliseconds = delayMilliseconds * 2 / 3;
                                }

                            }

                        }


                    }
                    catch (Exception exparams)
                    {
                        // the step is skipped when the timing cannot be computed
                        continue;
                    }

                    // The harmony, melody and drum groups each sit in their own try, so an error
                    // in one group leaves the others sounding. Drums are also guarded one
                    // instrument at a time, and only rows with soundOn are played.
                    try
                    {   for (SongState harmonyInstrument : MainActivity.harmonyInstruments)
                        {
                            if (harmonyInstrument.rowView.soundOn)
                            {   harmonyInstrument.playVoices(counter, 1);
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                    }

                    try
                    {   for (SongState trackRun : MainActivity.melodyInstruments) {

                        if (trackRun.rowView.soundOn) {
                            trackRun.playVoices(counter, 1);
                        }

                    }
                    }
                    catch (Exception ex)
                    {
                    }

                    try
                    {
                        for (SongState drumInstrument : MainActivity.drumInstruments)
                        {
                            try
                            {
                                if (drumInstrument.rowView.soundOn)
                                {   drumInstrument.playStep(counter);
                                }

                            }
                            catch (Exception e)
                            {
                            }
                        }
                    }
                    catch (Exception e)
                    {
                    }

                    // The bare step index tells onProgressUpdate which column to highlight.
                    publishProgress(String.valueOf(counter));

                    long afterSound = System.currentTimeMillis();

                    try
                    {

                        // Subtracts the time spent triggering sounds so the step keeps its
                        // computed length.
                        SystemClock.sleep(delayMilliseconds
                                - (int) (afterSound - beforeSound));

                    }
                    catch (Exception exparams)
                    {

                    }

                    (MainActivity.noteCheckBoxes.get(counter)).isMuted = false;
                }
                catch (Exception e)
                {
                }

            }

        }

        // After the loop, every stream id in activeVoices of the harmony and melody instruments is
        // stopped. Drum instruments are not stopped here.
        try
        {
            for (SongState harmonyTrack : MainActivity.harmonyInstruments)
            {   for (int sp : harmonyTrack.activeVoices)
                {
                    try
                    {   harmonyTrack.soundPool.stop(sp);
                    }
                    catch (Exception e)
                    {
                    }
                }
            }

            for (SongState melodyTrack : MainActivity.melodyInstruments)
            {   for (int sp : melodyTrack.activeVoices)
                {
                    try
                    {   melodyTrack.soundPool.stop(sp);
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }
        catch (Exception e)
        {
        }

    }

    @Override
    protected void onProgressUpdate(final String... params)
    {
        // Runs on the UI thread. Both commands start whichever of melody and drum composition is
        // enabled. The MelodyTask goes to the thread pool executor so it can run while this task
        // is still busy.
        if (params[0].equals("melodyhuntautocompose") || params[0].equals("melodyhuntsurpriseme"))
        {
            try
            {
                if (MainActivity.composeMelody)
                    {
                        MelodyTask melodyTask = new MelodyTask(activity);
                        melodyTask.silent = false;

                        melodyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    }
                if (MainActivity.composeDrums)
                {   activity.composeDrumsInternal(true);

                }
            }
            catch (Exception e)
            {
            }
        }
        else if (params[0].equals("melodyhuntharmony"))
        {

        }
        else
        {
            if (params[0].equals("-"))
            {
                // do nothing
            }
            else
            {
                // do nothing
            }

            try
            {
                // An exception on any track ends the loop for the tracks after it.
                for(SongState track : MainActivity.instruments)
                    track.steps.get(Integer.valueOf(params[0])).highlight();
            }
            catch (Exception e1)
            {
            }

            try
            {
                for(SongState track : MainActivity.instruments)
                {
                    // Restores the previous step. At step 0 the index is -1 and get throws, so
                    // nothing is restored. At step 1, both step 0 and the last step of the pass
                    // are restored, which clears the column left highlighted when the pass
                    // wrapped.
                    track.steps.get(Integer.valueOf(params[0]) - 1).applyBackgroundColor();

                    if (Integer.valueOf(params[0]) - 1 == 0)
                    {
                        track.steps.get(track.steps.size() - 1).applyBackgroundColor();
                    }
                }
            }
            catch (Exception e)
            {
                // invalid note integer
            }
        }
    }

    @Override
    protected void onCancelled()
    {
        cancelled = true;
    }
}
