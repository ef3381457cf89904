/*
 * Checks the song's MIDI export from start to finish, and the MidiWriter byte encoding beneath it.
 * tracks splits a written file into its track chunk bodies, and noteOns turns one body into
 * "status:note@tick" strings, so each test can check readable notes instead of raw bytes. The
 * first test fills a few steps, lets the save dialog write the file and reads it back from the
 * activity's files dir. The second drives MidiWriter directly through open, close, note events and
 * appendEvents on a temp file.
 */
package com.minevan.multitrackengineer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MidiExportTest {

    /** The track chunks of a MIDI file, each without its MTrk id and length. */
    static List<byte[]> tracks(byte[] file) {
        List<byte[]> tracks = new ArrayList<byte[]>();
        // Reading starts at 14, past the MThd chunk's 4-byte id, 4-byte length and 6 header bytes.
        // Each later chunk is an 8-byte id and length followed by its body, so pos moves by 8 +
        // length.
        for (int pos = 14; pos < file.length; ) {
            assertEquals("MTrk", new String(file, pos, 4));
            // The length is a big-endian 32-bit value. Masking each byte with 0xff keeps a byte
            // such as 0x80 from sign-extending; the bytes 00 00 00 0C give a length of 12.
            int length = ((file[pos + 4] & 0xff) << 24) | ((file[pos + 5] & 0xff) << 16) | ((file[pos + 6] & 0xff) << 8) | (file[pos + 7] & 0xff);
            tracks.add(Arrays.copyOfRange(file, pos + 8, pos + 8 + length));
            pos += 8 + length;
        }
        return tracks;
    }

    /** "status:note@tick" for each sounding note-on of a track chunk (one-byte deltas). */
    static List<String> noteOns(byte[] track) {
        List<String> notes = new ArrayList<String>();
        int tick = 0;
        for (int pos = 0; pos < track.length; ) {
            // Each delta is read as one signed byte, so ticks add up correctly only for deltas
            // under 128, and running status is not followed.
            tick += track[pos];
            int status = track[pos + 1] & 0xff;
            if (status == 0xff) {
                // A meta event is the delta, 0xFF, a type, a length byte and the data, so it spans
                // 4 + length bytes; the tempo event FF 51 03 spans 7.
                pos += 4 + (track[pos + 3] & 0xff);
            } else if ((status & 0xf0) == 0xc0) {
                // A program change has a single data byte: the delta, the status and the program.
                pos += 3;
            } else {
                // Every other event is read as having two data bytes, and a note-on with velocity
                // 0 is left out. Status 0x91 with note 60 at tick 0 gives "91:60@0".
                if ((status & 0xf0) == 0x90 && track[pos + 3] != 0) notes.add(Integer.toHexString(status) + ":" + track[pos + 2] + "@" + tick);
                pos += 4;
            }
        }
        return notes;
    }

    @Test
    public void checkingAStepOffersToSaveTheSongAsMidi() throws Exception {
        MainActivity activity = Host.launch();
        SongState vocal = MainActivity.melodyInstruments.get(0);
        vocal.steps.get(0).selectedNote = "C5";
        vocal.steps.get(4).selectedNote = "E5";
        vocal.steps.get(9).selectedNote = "P";
        activity.pianoTrack.steps.get(0).selectedChord = "C";
        activity.pianoTrack.steps.get(8).selectedChord = "Am";
        MainActivity.melodyInstruments.get(1).steps.get(2).selectedNote = "*C5";
        // Clicking a step's box opens the save dialog. Its text field takes the file name, the
        // positive button writes mysong.mid, and idle lets the writing finish.
        MainActivity.drumInstruments.get(0).steps.get(0).activeCheckBox.performClick();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("mysong");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();

        byte[] file = Files.readAllBytes(new File(activity.getFilesDir(), "mysong.mid").toPath());
        assertEquals("MThd", new String(file, 0, 4));
        // Byte 11 is the low byte of the header's track count. It is one track per instrument plus
        // one more, the same as the number of chunks counted below.
        assertEquals(MainActivity.instruments.size() + 1, file[11]);
        List<byte[]> tracks = tracks(file);
        assertEquals(MainActivity.instruments.size() + 1, tracks.size());
        // chords, then the piano's chords on channel 1, the vocal on 2 and the guitar's power chord on 3
        assertEquals(Arrays.asList("91:60@0", "91:64@0", "91:67@0", "91:69@32", "91:72@32", "91:76@32"),
                noteOns(tracks.get(2)));
        // Steps are 4 ticks apart. The vocal's C5 (72) on step 0 is at tick 0 and its E5 (76) on
        // step 4 is at tick 16, while the "P" on step 9 adds no note-on; the piano's Am on step 8
        // lands at tick 32.
        assertEquals(Arrays.asList("92:72@0", "92:76@16"), noteOns(tracks.get(3)));
        // The guitar's "*C5" on step 2 sounds at tick 8 as two notes, 48 and 55, seven semitones
        // apart.
        assertEquals(Arrays.asList("93:48@8", "93:55@8"), noteOns(tracks.get(4)));
        // the kick on the drum channel
        assertEquals(Arrays.asList("99:35@0"), noteOns(tracks.get(6)));
        assertEquals(Arrays.asList(), noteOns(tracks.get(7)));
    }

    @Test
    public void writerEncodesTheTempoAndEachTracksLength() throws Exception {
        new MidiWriter(120, 0);
        // The tempo field holds microseconds per quarter note: 60,000,000 / 120 = 500,000 =
        // 0x07A120, after the 00 FF 51 03 lead-in. The constructor fills the static
        // tempoEventBytes, so it must run before the array is read.
        assertArrayEquals(new int[] {0x00, 0xFF, 0x51, 0x03, 0x07, 0xA1, 0x20}, MidiWriter.tempoEventBytes);

        File file = File.createTempFile("track", ".mid");
        MidiWriter writer = new MidiWriter(1, 60, 0);
        // open followed by close writes the file with its first track. The note events added
        // afterwards are written by appendEvents as a second track.
        writer.open(file.getPath());
        writer.close();
        writer.addNoteOn(0, 60, 100);
        writer.addNoteOff(4, 60);
        writer.appendEvents(file.getPath());
        writer.close();

        List<byte[]> tracks = tracks(Files.readAllBytes(file.toPath()));
        assertEquals(2, tracks.size());
        assertEquals(25, tracks.get(0).length);
        // At tempo 60 the same field reads 1,000,000 = 0x0F4240, at bytes 4 to 6 of the first
        // track, so the tempo event opens that track.
        assertArrayEquals(new byte[] {0x0F, 0x42, 0x40}, Arrays.copyOfRange(tracks.get(0), 4, 7));
        // The 12 bytes hold the four-byte note-on, the four-byte note-off 4 ticks later, and four
        // more bytes that noteOns reads as one closing event.
        assertEquals(12, tracks.get(1).length);
        assertEquals(Arrays.asList("90:60@0"), noteOns(tracks.get(1)));
    }
}
