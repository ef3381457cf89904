/*
 * Launches the app and checks the screen it builds: one menu row and one 16-step row per track, in
 * track order. It then checks that the status text and the toast change once every sample reports
 * loaded.
 */
package com.minevan.multitrackengineer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsEveryTrackAndLoadsTheSounds() throws Exception {
        MainActivity activity = Host.launch();
        TextView status = activity.findViewById(R.id.soundload);
        // Before any load callback, the status still shows the loading text.
        assertEquals("Loading sounds...", status.getText().toString());

        LinearLayout menu = activity.findViewById(R.id.menuLayout);
        LinearLayout notes = activity.findViewById(R.id.notesLayout);
        assertEquals(8, MainActivity.instruments.size());
        assertEquals(8, menu.getChildCount());
        assertEquals(8, notes.getChildCount());
        for (int t = 0; t < 8; t++) {
            SongState track = MainActivity.instruments.get(t);
            // Each track's menu child is a wrapper whose first child is the track's own rowView.
            assertSame(track.rowView, ((LinearLayout) menu.getChildAt(t)).getChildAt(0));
            LinearLayout row = (LinearLayout) notes.getChildAt(t);
            assertEquals(16, row.getChildCount());
            // Steps sit in their row in index order, so the last step is child 15.
            assertSame(track.steps.get(15), row.getChildAt(15));
        }
        assertEquals("system", activity.harmonyTrack.trackType);
        assertEquals("PIANO", activity.pianoTrack.style);
        assertEquals(3, MainActivity.melodyInstruments.size());
        assertEquals(3, MainActivity.drumInstruments.size());

        // Fires every pool's load callbacks by hand.
        Host.completeSampleLoads();
        assertTrue(MainActivity.samplesLoaded);
        assertEquals("All sounds loaded.", ShadowToast.getTextOfLatestToast());
        assertEquals("\u00a9 Example Works", status.getText().toString());
    }
}
