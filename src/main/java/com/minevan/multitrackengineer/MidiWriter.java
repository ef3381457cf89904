/*
 * Writes a Standard MIDI File in two steps. open creates the file with a format 1 header and a
 * first track that holds only tempo, key signature and time signature meta events. appendEvents
 * then adds a second track built from the queued events. Each queued event is an int array already
 * laid out as delta time, status and data bytes, and toBytes cuts every int to a byte on output.
 * tempoEventBytes, tempo and trackCount are static, so the latest constructor sets the tempo for
 * any file opened afterwards. appendEvents assigns a new stream to out, so the stream from open
 * should be closed before that call.
 */
package com.minevan.multitrackengineer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class MidiWriter
{

    final static int[] header = {
            // MThd
            0x4D, 0x54, 0x68, 0x64,
            // Number of bytes in this chunk (unsigned long) = 6
            0x00, 0x00, 0x00, 0x06,
            // Single-track midi file
            0x00, 0x00,
            // number of tracks
            0x00, 0x01,
            // delta timing in ticks
            0x00, 0x10,
            // MTrk
            0x4D, 0x54, 0x72, 0x6B
    };

    /**
     * The leading 1 is the delta time, so each track ends one tick after its last event.
     */
    final static int[] endOfTrackBytes = {1, 0xFF, 0x2F, 0x00};
    static int tempo = 60;

    static int trackCount = 1;

    // the last three bytes are set from the tempo in the constructor
    static int[] tempoEventBytes = {0x00, 0xFF, 0x51, 0x03, 0x0F, 0x42, 0x40};

    /**
     * Key signature meta event with zero sharps or flats in a major key, that is C major.
     */
    final static int[] keySignatureBytes =
            {0x00, 0xFF, 0x59, 0x02, 0x00, 0x00};

    /**
     * Time signature meta event for 4/4. The denominator is a power of two (2 means quarter
     * notes), 0x30 is 48 MIDI clocks per click, and 8 is the count of 32nd notes per quarter.
     */
    final static int[] timeSignatureBytes =
            {0x00, 0xFF, 0x58, 0x04, 0x04, 0x02, 0x30, 0x08};

    // MTrk
    final static int[] trackChunkId = {0x4D, 0x54, 0x72, 0x6B
    };

    FileOutputStream out;

    int channel = 0;

    protected Vector<int[]> events;

    int[] header2;

    public void close() throws IOException
    {
        this.out.close();
    }

    public void addProgramChange(int instrument)
    {
        // Program change has a single data byte, so the array holds delta 0, status 0xC0 plus the
        // channel, and the instrument number.
        int[] ProgramChange = {0x00, channel + 0xc0, instrument};

        this.events.add(ProgramChange);
    }

    public void addNoteOff(int timeBefore, int n)
    {
        // Note off is status 0x80 plus the channel, with velocity 0. timeBefore takes a single
        // slot, which toBytes cuts to its low byte.
        int[] NoteOff = {timeBefore, channel + 0x80, n, 0x00};

        this.events.add(NoteOff);
    }

    public void addNoteOn(int timeBefore, int n, int volume)
    {
        // add note on
        int[] NoteOn = {timeBefore, channel + 0x90, n, volume};

        this.events.add(NoteOn);
    }

    /**
     * Builds a text meta event (FF 03) whose length takes one byte. Each char is kept as its int
     * value and later cut to its low byte by toBytes.
     */
    public void addText(String text)
    {
        // add text meta event
        char[] name = text.toCharArray();
        int[] data = new int[4 + name.length];
        data[0] = 0x00;
        data[1] = 0xFF;
        data[2] = 0x03;
        data[3] = name.length;

        for (int i = 0; i < name.length; ++i)
        {
            data[4 + i] = name[i];
        }

        this.events.add(data);
    }

    public MidiWriter(int argTempo, int argChannel)
    {
        tempo = argTempo;

        channel = argChannel;

        // Computes microseconds per quarter note. At tempo 120, 60,000,000 / 120 = 500000 =
        // 0x7a120, which is padded to "000000007a120" and cut to "07a120", giving the bytes 0x07,
        // 0xA1 and 0x20. A tempo of 0 throws ArithmeticException here.
        String hexTempo = "00000000" + Integer.toString((1000 * 1000 * 60) / tempo, 16);

        hexTempo = hexTempo.substring(hexTempo.length() - 6);

        int byte1 = (int) Long.parseLong(hexTempo.substring(0, 2), 16);
        int byte2 = (int) Long.parseLong(hexTempo.substring(2, 4), 16);
        int byte3 = (int) Long.parseLong(hexTempo.substring(4, 6), 16);

        tempoEventBytes[0] = 0x00;
        tempoEventBytes[1] = 0xFF;
        tempoEventBytes[2] = 0x51;
        tempoEventBytes[3] = 0x03;
        tempoEventBytes[4] = byte1;
        tempoEventBytes[5] = byte2;
        tempoEventBytes[6] = byte3;

        this.events = new Vector<int[]>();

        // Format 1 header declaring two tracks (the meta track written by open and the event track
        // from appendEvents) at 16 ticks per quarter note.
        this.header2 = new int[]{
                // MThd
                0x4D, 0x54, 0x68, 0x64,
                // Number of bytes in this chunk (unsigned long) = 6
                0x00, 0x00, 0x00, 0x06,
                // Multi-track midi file
                0x00, 0x01,
                // number of tracks
                0x00, 0x02,
                // delta timing in ticks
                0x00, 0x10,
        };
    }

    /**
     * Works like the two-argument constructor, but also sets the static trackCount and declares
     * argTrackCount + 1 tracks, counting the meta track.
     */
    public MidiWriter(int argTrackCount, int argTempo, int argChannel)
    {
        tempo = argTempo;

        channel = argChannel;

        trackCount = argTrackCount;

        String hexTempo = "00000000" + Integer.toString((1000 * 1000 * 60) / tempo, 16);

        hexTempo = hexTempo.substring(hexTempo.length() - 6);

        int byte1 = (int) Long.parseLong(hexTempo.substring(0, 2), 16);
        int byte2 = (int) Long.parseLong(hexTempo.substring(2, 4), 16);
        int byte3 = (int) Long.parseLong(hexTempo.substring(4, 6), 16);

        tempoEventBytes[0] = 0x00;
        tempoEventBytes[1] = 0xFF;
        tempoEventBytes[2] = 0x51;
        tempoEventBytes[3] = 0x03;
        tempoEventBytes[4] = byte1;
        tempoEventBytes[5] = byte2;
        tempoEventBytes[6] = byte3;

        this.events = new Vector<int[]>();

        this.header2 = new int[]{
                // MThd
                0x4D, 0x54, 0x68, 0x64,
                // Number of bytes in this chunk (unsigned long) = 6
                0x00, 0x00, 0x00, 0x06,
                // Multi-track midi file
                0x00, 0x01,
                // number of tracks, including the tempo track
                0x00, argTrackCount + 1,
                // delta timing in ticks
                0x00, 0x10,
        };
    }

    /**
     * The narrowing cast keeps the low eight bits, so 0xFF becomes byte -1 and is still written as
     * 0xFF.
     */
    protected static byte[] toBytes(int[] original)
    {
        int len = original.length;
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++)
        {
            bytes[i] = (byte) original[i];
        }
        return bytes;
    }

    /**
     * Creates or truncates the file and writes the header and the complete meta track.
     */
    public void open(String fileName) throws IOException
    {
        this.out = new FileOutputStream(fileName);

        this.out.write(toBytes(header2));

        this.out.write(toBytes(trackChunkId));

        int trackLength = (tempoEventBytes.length
                + keySignatureBytes.length
                + timeSignatureBytes.length
                + endOfTrackBytes.length);

        // TRACK LENGTH

        int lengthHiByte = trackLength / 256;
        // The length goes out as four big-endian bytes with the top two fixed at zero, so up to
        // 65535 bytes fit. Here 7 + 6 + 8 + 4 = 25 is written as 0, 0, 0, 25.
        out.write(0);
        out.write(0);
        out.write((byte) lengthHiByte);
        out.write((byte) (trackLength - (lengthHiByte * 256)));

        out.write(toBytes(tempoEventBytes));
        out.write(toBytes(keySignatureBytes));
        out.write(toBytes(timeSignatureBytes));
        out.write(toBytes(endOfTrackBytes));
    }

    /**
     * Opens the file in append mode, so this must follow open on the same name. The length counts
     * every queued event plus the end-of-track event and uses the same four-byte layout as open.
     */
    public void appendEvents(String fileName) throws IOException
    {

        int trackLength = endOfTrackBytes.length;

        this.out = new FileOutputStream(fileName, true);

        out.write(toBytes(trackChunkId));

        for (int i = 0; i < events.size(); ++i)
        {
            int[] currentEvent = events.elementAt(i);

            trackLength += currentEvent.length;
        }

        int lengthHiByte = trackLength / 256;
        out.write(0);
        out.write(0);
        out.write((byte) lengthHiByte);
        out.write((byte) (trackLength - (lengthHiByte * 256)));

        for (int i = 0; i < events.size(); ++i)
        {
            int[] currentEvent = events.elementAt(i);

            out.write(toBytes(currentEvent));
        }

        out.write(toBytes(endOfTrackBytes));
    }
}
