/*
 * Generates a melody one step at a time over two step tracks and chooses chords for those steps.
 * initialize builds a Scale and two StepSequence/BeatSequence pairs, gives both tracks to the
 * shared SongState, and loads weights, range limits and interval limits. After that, applyChord
 * stores a new chord on a step and regenerateNote picks a new pitch for a step; both then rebuild
 * the two tracks in the order refresh, computeAll, applyPattern, computeAndBind. regenerateNote
 * goes through iterateOnce to one of three strategies chosen by difficulty, and each strategy
 * picks a generator from the step's index, weight, held flag and voice. Each generator collects
 * the scale notes that pass its tests into a candidate list, where repeats act as weights, draws
 * one at random, and otherwise falls back to a neighbour, a reference note or the scale root.
 */
package com.minevan.multitrackengineer;

import java.util.ArrayList;
import java.util.Random;

/**
 * Holds all state between calls: the scale and tracks made by initialize, the chord kept in
 * currentChord, the tuning values and the running score statistics. Every method reads and writes
 * these same fields and the track objects shared with host, so calls are expected in order:
 * constructor, initialize, then applyChord and regenerateNote.
 */
public class PhraseGenerator {

    /**
     * Track built from previousPattern. regenerateNote writes chosen names into it, and each
     * generator uses the fallbackName of this track's step i in place of a neighbour whose
     * interval comes out above 100.
     */
    StepSequence primaryTrack;
    /**
     * Beat sequence paired with primaryTrack; applyChord and the null-chord fallbacks in the
     * generators store chord names on its notes.
     */
    BeatSequence primarySequence;
    /**
     * Created in initialize from root and type. Its notes list is the pool every generator draws
     * from, its root prefixes every fallback note name, and scaleName selects the chord list and
     * the mode mapping.
     */
    Scale scale;
    /**
     * Track built from the scratch pattern. Its steps supply the lead, follow, chord, chords,
     * weight, held and voice that decide how each step is generated, and host.pattern refers to
     * this same object.
     */
    StepSequence secondaryTrack;
    /**
     * Its notes' nextChord values set noteInterval in buildChord and buildChordVariant.
     */
    BeatSequence secondarySequence;

    /**
     * Compared with equals in iterateOnce and applyChord, so the case must match; any other value
     * makes iterateOnce return a "-" note and applyChord store a "-" chord.
     */
    String difficulty = "BASIC";	//BASIC, ADVANCED, EXPERT
    int maxAttempts = 5; //	max attempts to find a note that differs from the current one
    /**
     * initialize replaces this with the first chord name for the scale. buildChord returns it
     * unchanged for step 0 and maps it into the scale's mode for later steps.
     */
    String currentChord = "-";
    int numBars = 4;
    /**
     * These interval limits for candidates against the lead and follow notes are replaced by
     * host.attack and host.release in initialize.
     */
    int wideMelodic = 12;
    /**
     * narrowMelodic is the tolerance for held steps and for harmony, monophonic and next notes,
     * while wideMelodic serves weighted beats, bass notes and chord notes.
     */
    int narrowMelodic = 9;
    /**
     * Repeat counts for the root, third and fifth in generateChordNote. With 1, 2 and 1, and one
     * passing scale note of each, the candidate list holds four entries and the third is drawn
     * half the time. initialize replaces them from MainActivity.
     */
    int rootValue = 1; // note weight
    int thirdValue = 2; // note weight
    int fifthValue = 1; // note weight
    /**
     * Repeat counts for generateRandomChordNote. With 2, 1 and 1, and one passing note of each,
     * the root fills two of four entries and is drawn half the time.
     */
    int altRootValue = 2; // note weight
    int altThirdValue = 1; // note weight
    int altFifthValue = 1; // note weight

    /**
     * Copied once from host.active in the constructor. When true, the generators that check it
     * skip notes for which isInRange is false, and some fallbacks build new Note(midInOctave)
     * instead of a root-plus-octave name.
     */
    boolean constrained = false; // keep notes inside the host's range

    /**
     * Inclusive bounds on Note.score() used by isInRange. The defaults 0 and 1000 admit any score
     * until initialize copies host.rangeLow and host.rangeHigh when host.active is set.
     * calculateScore also compares them with 72, 84 and 60.
     */
    int startNote = 0;
    int maximumNote = 1000;
    /**
     * Receives host.midNote in initialize, where in this class it serves only to derive
     * midInOctave. The default 72 matches the default midInOctave, since 72 / 12 - 1 = 5.
     */
    int globalTempo = 72;
    /**
     * Octave digit appended to scale.root for fallback notes, so root "D" with 5 gives "D5".
     * generateFirstNote and generateWeightedFirstNote also require it as the octave when
     * constrained.
     */
    int midInOctave = 5;

    /**
     * Running statistics updated after each iterateOnce* call: stepCount counts calls, totalValue
     * sums msg.score() of every returned note, and averageValue is their integer quotient.
     */
    int stepCount = 0;
    int averageValue = 60;
    int totalValue = 0;

    /**
     * Shared song state. It supplies active, the range bounds, midNote, attack, release and steps,
     * and it receives both tracks in initialize and the step summary strings in syncTracks.
     */
    SongState host;

    /**
     * Stores only the level and the host. scale and the four sequences stay null until initialize,
     * so no generator, applyChord or regenerateNote call may come first.
     */
    public PhraseGenerator(SongState h, String level) {
        difficulty = level;
        host = h;

        // The flag is fixed here. initialize reads host.active again for the range and
        // midInOctave, so a host that changes active in between gets range values without range
        // filtering, or the reverse.
        constrained = host.active;
    }

    /**
     * Returns a uniform int in min..max inclusive: nextInt(max + 1 - min) yields 0..max-min, so
     * randomInt(1, 7) gives 1 through 7. When max is below min the bound is zero or negative,
     * nextInt throws, and min is returned. A new Random is made on each call.
     */
    int randomInt(int min, int max) {
        int num = min;
        try {
            num = num + new Random().nextInt(max + 1 - min);
        } catch (Exception e) {
        }
        return num;
    }

    /**
     * Derives an octave number from two neighbouring notes. The generators append it to scale.root
     * when both neighbours are "*". A note counts as a marker when its name is a substring of
     * "*-P", such as "*", "-" or "P".
     */
    int calculateScore(Note A, Note B) {

        int avg = 5;
        try { // try1

            // Both markers: 5 only when the range reaches 84 or is unconstrained and startNote is
            // at least 72. With the default startNote 0 this fails, so the method falls through
            // and returns midInOctave.
            if ("*-P".contains(A.name) && "*-P".contains(B.name)) {
                if ((!constrained || 84 <= maximumNote) && 72 <= startNote)
                    return avg;
            } else if ("*-P".contains(A.name) && "*-P".contains(B.name)) {
                if ((!constrained || 84 <= maximumNote) && 72 <= startNote)
                    return avg;
            } else {
                // One pitched neighbour gives its own value; two give the integer mean, so values
                // 4 and 5 give 4.
                if (!"*-P".contains(A.name) && "*-P".contains(B.name))
                    return A.value;
                if ("*-P".contains(A.name) && !"*-P".contains(B.name))
                    return B.value;
                if (!"*-P".contains(A.name) && !"*-P".contains(B.name))
                    return (A.value + B.value) / 2;
                avg = 4;
                if ((!constrained || 72 <= maximumNote) && 60 <= startNote)
                    return avg;
            }
            // Reached when both neighbours are markers and the range test above failed.
            avg = midInOctave;

        } catch (Exception e1) {}
        // A null neighbour throws at its first name access while avg is still 5, so the catch
        // leads here with 5.
        return avg;
    }       // end calculateScore(Note A, Note B)

    /**
     * Picks a scale note one scale step above or below a reference note taken from the step's
     * neighbours, provided it lies within tolerance semitones of both the lead and the follow
     * note. ADVANCED uses it for voice-1 steps of weight 0, and generateGappedNote follows the
     * same steps.
     */
    Note generateCompleteNote(int i, boolean fixed, int tolerance) {
        // The step being generated. Its lead and follow are the neighbouring notes; index i must
        // exist in both tracks, and this call sits outside the try, so a bad index throws to the
        // caller.
        Note leftHandPrev = secondaryTrack.steps.get(i);
        Note msg = new Note("-");

        try { // try1

            // Used only when both neighbours are "*", as the octave digit of the reference.
            int ideal = calculateScore(leftHandPrev.lead, leftHandPrev.follow);

            try {

                // Widens tolerance when the neighbours are further apart than it: tolerance 9 and
                // neighbours 12 semitones apart give 16. Distances of 100 or more leave it alone,
                // in line with the checks below that treat intervals over 100 as unusable. Any
                // exception here, such as a null neighbour, is ignored.
                int index = leftHandPrev.lead.intervalTo(leftHandPrev.follow);
                if (Math.abs(index) < 100 && Math.abs(index) >= tolerance)
                    tolerance = Math.abs(index) + 4;

            } catch (Exception e) {}

            Note reference;
            try { // try2

                // Both "*" gives root plus ideal, so root "C" and 5 give "C5"; a single "*" takes
                // the other neighbour; two pitched neighbours take the follow note. A null
                // neighbour throws here and lands in the catch below.
                if (leftHandPrev.lead.name.equals("*") && leftHandPrev.follow.name.equals("*"))
                    reference = new Note("" + scale.root + ideal);
                else if ((leftHandPrev.lead.name.equals("*")) && !(leftHandPrev.follow.name.equals("*")))
                    reference = leftHandPrev.follow;
                else if (!(leftHandPrev.lead.name.equals("*")) && (leftHandPrev.follow.name.equals("*")))
                    reference = leftHandPrev.lead;
                else if ((leftHandPrev.lead.name.equals("*")) || (leftHandPrev.follow.name.equals("*")))
                    reference = null;
                else
                    reference = leftHandPrev.follow;

            } catch (Exception e) { // catch2

                // Fallback when a neighbour is null: the scale root in octave midInOctave, or,
                // when constrained, a Note built from the int midInOctave.
                reference = new Note("" + scale.root + midInOctave);
                if (constrained)
                    reference = new Note(midInOctave);

            } // catch2

            // A marker reference, for example a follow note named "-", is replaced by the same
            // fallback before the shiftOn comparisons use it.
            if (reference.name.equals("-") || reference.name.equals("*") || reference.name.equals("P")) {
                reference = new Note("" + scale.root + midInOctave);
                if (constrained)
                    reference = new Note(midInOctave);
            }

            // When constrained, notes outside startNote..maximumNote are skipped; otherwise every
            // scale note is tested.
            for (Note s : scale.notes)
                if (constrained && isInRange(s) || !constrained)
                { // for1

                    int leadinterval, followinterval;

                    // An interval above 100 is not used; the interval to the primary track's
                    // fallbackName for this step replaces it. The follow interval below is handled
                    // the same way.
                    leadinterval = s.intervalTo(leftHandPrev.lead);
                    if (leadinterval > 100)
                        leadinterval = s.intervalTo(new Note(primaryTrack.steps.get(i).fallbackName));

                    followinterval = s.intervalTo(leftHandPrev.follow);
                    if (followinterval > 100)
                        followinterval = s.intervalTo(new Note(primaryTrack.steps.get(i).fallbackName));

                    // Both distances must be within tolerance: with tolerance 9, a note 7
                    // semitones from lead and 10 from follow is rejected.
                    if (Math.abs(leadinterval) <= tolerance && Math.abs(followinterval) <= tolerance) {

                        try {
                            // Neighbours more than 9 semitones apart switch fixed on. fixed is the
                            // parameter, so it stays true for the remaining scale notes of this
                            // call.
                            int index = leftHandPrev.lead.intervalTo(leftHandPrev.follow);
                            if (Math.abs(index) > 9 && Math.abs(index) < 100)
                                fixed = true;
                        } catch (Exception e) {}

                        // Accepts s when it is the scale note one step below the reference, then
                        // one step above; with fixed set, s must also fit between lead and follow.
                        // At most two distinct notes can qualify.
                        if (s.name.equals(reference.shiftOn(scale, -1).name) && (fixed && s.fitsBetween(leftHandPrev.lead, leftHandPrev.follow) || !fixed))
                            msg.candidates.add(s);

                        if (s.name.equals(reference.shiftOn(scale, 1).name) && (fixed && s.fitsBetween(leftHandPrev.lead, leftHandPrev.follow) || !fixed))
                            msg.candidates.add(s);
                    }
                } // end for1


            // Entries are equally likely, so a note added twice is twice as likely; randomInt(1,
            // n) minus 1 gives an index in 0..n-1.
            if (msg.candidates.size() > 0) {

                // pick a random good value
                int randomTint = randomInt(1, msg.candidates.size());
                int randomT = randomTint - 1;

                msg = msg.candidates.get(randomT);

            } else {
                // With no candidate the reference itself is returned, which may be the very lead
                // or follow object of the step.
                if (reference != null)
                    msg = reference;
            }

            // A marker result is renamed to the scale root in octave midInOctave, for example "G5"
            // for root "G" with midInOctave 5.
            if (msg.name.equals("-") || msg.name.equals("*") || msg.name.equals("P")) {
                msg.setName("" + this.scale.root + midInOctave);
                if (constrained)
                    msg.setName("" + this.scale.root + midInOctave);
            }
        } // end try1
        catch (Exception e1) {} // end catch1

        // After an exception this is whatever msg held at that point, the fresh "-" note if
        // nothing was chosen yet.
        return msg;
    } // end generateCompleteNote


    /**
     * Chooses the next chord name from a random table keyed by noteInterval, the distance from the
     * secondary sequence's nextChord at i to the scale root plus a mode offset. Step 0 returns
     * currentChord unchanged. applyChord uses it for BASIC and ADVANCED.
     */
    Chord buildChord(int i) {

        String newChord = "-";
        new Chord("-");
        // This lookup sits outside the try, so an index i beyond primarySequence.notes throws to
        // the caller.
        primarySequence.notes.get(i);
        try {

            if (i == 0) { // initialize
                return new Chord(currentChord);
            }

            String lastChord;
            int offset;

            // move the current chord into the mode of the scale
            if (!this.scale.scaleName.contains("Major")) {
                if (this.scale.scaleName.contains("Mixolydian")) {
                    // In Mixolydian a major currentChord "C" becomes "F" with offset 7.
                    // transposeChordName names only some distances per quality, so a major chord
                    // moved by 10, 8 or 3 in the branches below comes back as "-".
                    lastChord = transposeChordName(currentChord, 5);
                    offset = 7;
                }
                else if (this.scale.scaleName.contains("Lydian")) {
                    lastChord = transposeChordName(currentChord, 7);
                    offset = 5;
                }
                else if (this.scale.scaleName.contains("Dorian")) {
                    lastChord = transposeChordName(currentChord, 10);
                    offset = 2;
                }
                else if (this.scale.scaleName.contains("Phrygian")) {
                    lastChord = transposeChordName(currentChord, 8);
                    offset = 4;
                }
                else if (this.scale.scaleName.contains("Aeolian")) {
                    // Example: "Am" moved by 3 is read as minor, so it becomes "C"; the offset 9
                    // is then added to the nextChord distance.
                    lastChord = transposeChordName(currentChord, 3);
                    offset = 9;
                }
                else if (this.scale.scaleName.contains("Pelog barang")) {
                    lastChord = transposeChordName(currentChord, 10);
                    offset = 2;
                }
                else if (!currentChord.contains("m")) {
                    // A major chord in a scale not named above is kept as it is (transpose 0) with
                    // offset 0. A minor chord goes through the Aeolian mapping below.
                    lastChord = transposeChordName(currentChord, 0);
                    offset = 0;
                }
                else {
                    lastChord = transposeChordName(currentChord, 3);
                    offset = 9;
                }

            } else {
                lastChord = currentChord;
                offset = 0;
            }

            int noteInterval;
            // A null nextChord gives 0. With semitonesTo 5 and offset 7 the sum is 12, so
            // noteInterval is 0. A negative sum keeps its sign under %, and only 0, 2, 4, 5, 7 and
            // 9 have tables, so any other value leaves newChord "-".
            if (secondarySequence.notes.get(i).nextChord != null)
                noteInterval = (secondarySequence.notes.get(i).nextChord.semitonesTo(this.scale.root) + offset) % 12;
            else
                noteInterval = 0;


            // key 1..7: transposes 7 and 5 get 2/7 each, and 2, 4 and 9 get 1/7 each; lastChord
            // "C" with key 7 gives "Am". For a minor lastChord only 0, 3, 5, 7, 8 and 10 yield a
            // name, so picks of 2, 4 or 9 give "-".
            if (noteInterval == 0) {
                int key = randomInt(1, 7);
                if (key == 1 || key == 2)
                    newChord = transposeChordName(lastChord, 7);
                else if (key == 3 || key == 4)
                    newChord = transposeChordName(lastChord, 5);
                else if (key == 5)
                    newChord = transposeChordName(lastChord, 2);
                else if (key == 6)
                    newChord = transposeChordName(lastChord, 4);
                else if (key == 7)
                    newChord = transposeChordName(lastChord, 9);
            }


            // Transpose 7 with probability 2/3, 5 with 1/3.
            if (noteInterval == 2) {
                int key = randomInt(1, 3);
                if (key == 1 || key == 2)
                    newChord = transposeChordName(lastChord, 7);
                else if (key == 3)
                    newChord = transposeChordName(lastChord, 5);
            }


            // Transposes 9 and 5 at 2/5 each, 7 at 1/5.
            if (noteInterval == 4) {
                int key = randomInt(1, 5);
                if (key == 1 || key == 2)
                    newChord = transposeChordName(lastChord, 9);
                else if (key == 3 || key == 4)
                    newChord = transposeChordName(lastChord, 5);
                else if (key == 5)
                    newChord = transposeChordName(lastChord, 7);
            }


            // Transposes 7 and 0 at 1/3 each, 9 and 2 at 1/6 each; transpose 0 returns lastChord's
            // root with its quality kept.
            if (noteInterval == 5) {
                int key = randomInt(1, 6);
                if (key == 1 || key == 2)
                    newChord = transposeChordName(lastChord, 7);
                else if (key == 3 || key == 4)
                    newChord = transposeChordName(lastChord, 0);
                else if (key == 5)
                    newChord = transposeChordName(lastChord, 9);
                else if (key == 6)
                    newChord = transposeChordName(lastChord, 2);
            }


            // Transpose 0 at 2/5, then 9, 2 and 5 at 1/5 each.
            if (noteInterval == 7) {
                int key = randomInt(1, 5);
                if (key == 1 || key == 2)
                    newChord = transposeChordName(lastChord, 0);
                else if (key == 3)
                    newChord = transposeChordName(lastChord, 9);
                else if (key == 4)
                    newChord = transposeChordName(lastChord, 2);
                else if (key == 5)
                    newChord = transposeChordName(lastChord, 5);
            }


            // Transposes 2, 5 and 7 at 1/3 each.
            if (noteInterval == 9) {
                int key = randomInt(1, 3);
                if (key == 1)
                    newChord = transposeChordName(lastChord, 2);
                else if (key == 2)
                    newChord = transposeChordName(lastChord, 5);
                else if (key == 3)
                    newChord = transposeChordName(lastChord, 7);
            }

        } catch (Exception e) {}
        // Callers receive new Chord("-") when no table matched.
        return new Chord(newChord);
    }

    /**
     * Uses the same mode mapping, offsets and random tables as buildChord; applyChord calls it
     * only for EXPERT.
     */
    Chord buildChordVariant(int i) {

        String newChord = "-";
        new Chord("-");
        primarySequence.notes.get(i);
        try {

            if (i == 0) { // initialize
                return new Chord(currentChord);
            }

            String lastChord;
            int offset;

            // move the current chord into the mode of the scale
            if (!this.scale.scaleName.contains("Major")) {
                if (this.scale.scaleName.contains("Mixolydian")) {
                    lastChord = transposeChordName(currentChord, 5);
                    offset = 7;
                }
                else if (this.scale.scaleName.contains("Lydian")) {
                    lastChord = transposeChordName(currentChord, 7);
                    offset = 5;
                }
                else if (this.scale.scaleName.contains("Dorian")) {
                    lastChord = transposeChordName(currentChord, 10);
                    offset = 2;
                }
                else if (this.scale.scaleName.contains("Phrygian")) {
                    lastChord = transposeChordName(currentChord, 8);
                    offset = 4;
                }
                else if (this.scale.scaleName.contains("Aeolian")) {
                    lastChord = transposeChordName(currentChord, 3);
                    offset = 9;
                }
                else if (this.scale.scaleName.contains("Pelog barang")) {
                    lastChord = transposeChordName(currentChord, 10);
                    offset = 2;
                }
                else if (!currentChord.contains("m")) {
                    lastChord = transposeChordName(currentChord, 0);
                    offset = 0;
                }
                else {
                    lastChord = transposeChordName(currentChord, 3);
                    offset = 9;
                }

            } else {
                lastChord = currentChord;
                offset = 0;
            }

            int noteInterval;
            if (secondarySequence.notes.get(i).nextChord != null)
                noteInterval = (secondarySequence.notes.get(i).nextChord.semitonesTo(this.scale.root) + offset) % 12;
            else
                noteInterval = 0;


            if (noteInterval == 0) {
                int key = randomInt(1, 7);
                if (key == 1 || key == 2)
                    newChord = transposeChordName(lastChord, 7);
                else if (key == 3 || key == 4)
                    newChord = transposeChordName(lastChord, 5);
                else if (key == 5)
                    newChord = transposeChordName(lastChord, 2);
                else if (key == 6)
                    newChord = transposeChordName(lastChord, 4);
                else if (key == 7)
                    newChord = transposeChordName(lastChord, 9);
            }


            if (noteInterval == 2) {
                int key = randomInt(1, 3);
                if (key == 1 || key == 2)
                    newChord = transposeChordName(lastChord, 7);
                else if (key == 3)
                    newChord = transposeChordName(lastChord, 5);
            }


            if (noteInterval == 4) {
                int key = randomInt(1, 5);
                if (key == 1 || key == 2)
                    newChord = transposeChordName(lastChord, 9);
                else if (key == 3 || key == 4)
                    newChord = transposeChordName(lastChord, 5);
                else if (key == 5)
                    newChord = transposeChordName(lastChord, 7);
            }


            if (noteInterval == 5) {
                int key = randomInt(1, 6);
                if (key == 1 || key == 2)
                    newChord = transposeChordName(lastChord, 7);
                else if (key == 3 || key == 4)
                    newChord = transposeChordName(lastChord, 0);
                else if (key == 5)
                    newChord = transposeChordName(lastChord, 9);
                else if (key == 6)
                    newChord = transposeChordName(lastChord, 2);
            }


            if (noteInterval == 7) {
                int key = randomInt(1, 5);
                if (key == 1 || key == 2)
                    newChord = transposeChordName(lastChord, 0);
                else if (key == 3)
                    newChord = transposeChordName(lastChord, 9);
                else if (key == 4)
                    newChord = transposeChordName(lastChord, 2);
                else if (key == 5)
                    newChord = transposeChordName(lastChord, 5);
            }


            if (noteInterval == 9) {
                int key = randomInt(1, 3);
                if (key == 1)
                    newChord = transposeChordName(lastChord, 2);
                else if (key == 2)
                    newChord = transposeChordName(lastChord, 5);
                else if (key == 3)
                    newChord = transposeChordName(lastChord, 7);
            }

        } catch (Exception e) {}
        return new Chord(newChord);
    }

    /**
     * Looks up a sharp-spelled pitch name in a twelve-name table written twice, so adding up to 12
     * stays in bounds without modulo: "A" at 9 plus 7 is index 16, "E". A name not in the table,
     * such as a flat or "-", keeps index 0 and is transposed as if it were "C". A sum outside
     * 0..23, for example from a negative transpose, throws and the note comes back unchanged.
     */
    String transposeNote(String note, int transpose) {
        String [] origNotes = { "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B",
                "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B" };

        int origNoteIndex = 0;
        for (int i = 0; i < origNotes.length; i++)
            if (origNotes[i].equals(note)) {
                origNoteIndex = i;
                break;
            }
        try {
            return origNotes[origNoteIndex + transpose];
        } catch (Exception e) {}

        return note;
    }

    /**
     * Builds the chord names for the current scale from root offsets, with "m" marking minor,
     * matched by exact scaleName. The first entry seeds currentChord and the null-chord fallbacks.
     * Roots index at most 11 and offsets reach at most 11, so every transposeNote lookup stays
     * inside its table.
     */
    ArrayList<String> chordNamesForScale() {
        ArrayList <String> chordNames = new ArrayList<>();

        // scale must be set: a null scale throws at the next lines, which sit outside the try.
        Scale t = this.scale;


        String scaleName = t.scaleName;
        String location = t.root;

        try {

            // Exact equals, unlike the contains tests in buildChord, so "Major Pentatonic" gets
            // the same six names. Root "A" gives A, Bm, C#m, D, E, F#m.
            if (scaleName.equals("Major") || scaleName.equals("Major Pentatonic")) {

                chordNames.add(transposeNote(location, 0));
                chordNames.add(transposeNote(location, 2) + "m");
                chordNames.add(transposeNote(location, 4) + "m");
                chordNames.add(transposeNote(location, 5));
                chordNames.add(transposeNote(location, 7));
                chordNames.add(transposeNote(location, 9) + "m");

            } else

                if (scaleName.equals("Minor") || scaleName.equals("Minor Pentatonic") || scaleName.equals("Melodic Minor") || scaleName.equals("Melodic Minor Asc")) {

                    chordNames.add(transposeNote(location, 0) + "m");
                    chordNames.add(transposeNote(location, 3));
                    chordNames.add(transposeNote(location, 5) + "m");
                    chordNames.add(transposeNote(location, 7) + "m");
                    chordNames.add(transposeNote(location, 8));
                    chordNames.add(transposeNote(location, 10));

                } else

                    if (scaleName.equals("Blues")) {

                        chordNames.add(transposeNote(location, 0) + "m");
                        chordNames.add(transposeNote(location, 3));
                        chordNames.add(transposeNote(location, 5) + "m");
                        chordNames.add(transposeNote(location, 7) + "m");
                        chordNames.add(transposeNote(location, 8));
                        chordNames.add(transposeNote(location, 10));

                    } else

                        if (scaleName.equals("Chromatic")) {

                            // All twelve roots, minors first, so the first entry is the root as a
                            // minor chord.
                            chordNames.add(transposeNote(location, 0) + "m");
                            chordNames.add(transposeNote(location, 1) + "m");
                            chordNames.add(transposeNote(location, 2) + "m");
                            chordNames.add(transposeNote(location, 3) + "m");
                            chordNames.add(transposeNote(location, 4) + "m");
                            chordNames.add(transposeNote(location, 5) + "m");
                            chordNames.add(transposeNote(location, 6) + "m");
                            chordNames.add(transposeNote(location, 7) + "m");
                            chordNames.add(transposeNote(location, 8) + "m");
                            chordNames.add(transposeNote(location, 9) + "m");
                            chordNames.add(transposeNote(location, 10) + "m");
                            chordNames.add(transposeNote(location, 11) + "m");

                            chordNames.add(transposeNote(location, 0));
                            chordNames.add(transposeNote(location, 1));
                            chordNames.add(transposeNote(location, 2));
                            chordNames.add(transposeNote(location, 3));
                            chordNames.add(transposeNote(location, 4));
                            chordNames.add(transposeNote(location, 5));
                            chordNames.add(transposeNote(location, 6));
                            chordNames.add(transposeNote(location, 7));
                            chordNames.add(transposeNote(location, 8));
                            chordNames.add(transposeNote(location, 9));
                            chordNames.add(transposeNote(location, 10));
                            chordNames.add(transposeNote(location, 11));

                        } else

                            if (scaleName.equals("Dorian")) {

                                // Root "D" gives Dm, Em, F, G, Am, C.
                                chordNames.add(transposeNote(location, 0) + "m");
                                chordNames.add(transposeNote(location, 2) + "m");
                                chordNames.add(transposeNote(location, 3));
                                chordNames.add(transposeNote(location, 5));
                                chordNames.add(transposeNote(location, 7) + "m");
                                chordNames.add(transposeNote(location, 10));

                            } else

                                if (scaleName.equals("Phrygian")) {

                                    // Root "E" gives Em, F, G, Am, C, Dm.
                                    chordNames.add(transposeNote(location, 0) + "m");
                                    chordNames.add(transposeNote(location, 1));
                                    chordNames.add(transposeNote(location, 3));
                                    chordNames.add(transposeNote(location, 5) + "m");
                                    chordNames.add(transposeNote(location, 8));
                                    chordNames.add(transposeNote(location, 10) + "m");

                                } else

                                    if (scaleName.equals("Lydian")) {

                                        // Root "F" gives F, G, Am, C, Dm, Em.
                                        chordNames.add(transposeNote(location, 0));
                                        chordNames.add(transposeNote(location, 2));
                                        chordNames.add(transposeNote(location, 4) + "m");
                                        chordNames.add(transposeNote(location, 7));
                                        chordNames.add(transposeNote(location, 9) + "m");
                                        chordNames.add(transposeNote(location, 11) + "m");

                                    } else

                                        if (scaleName.equals("Mixolydian")) {

                                            // Root "G" gives G, Am, C, Dm, Em, F.
                                            chordNames.add(transposeNote(location, 0));
                                            chordNames.add(transposeNote(location, 2) + "m");
                                            chordNames.add(transposeNote(location, 5));
                                            chordNames.add(transposeNote(location, 7) + "m");
                                            chordNames.add(transposeNote(location, 9) + "m");
                                            chordNames.add(transposeNote(location, 10));

                                        } else

                                            if (scaleName.equals("Locrian")) {

                                                // Seven entries; root "B" gives Bm, C, Dm, Em, F, G,
                                                // Am.
                                                chordNames.add(transposeNote(location, 0) + "m");
                                                chordNames.add(transposeNote(location, 1));
                                                chordNames.add(transposeNote(location, 3) + "m");
                                                chordNames.add(transposeNote(location, 5) + "m");
                                                chordNames.add(transposeNote(location, 6));
                                                chordNames.add(transposeNote(location, 8));
                                                chordNames.add(transposeNote(location, 10) + "m");

                                            } else

                                                if (scaleName.equals("Harmonics")) {

                                                    chordNames.add(transposeNote(location, 0));
                                                    chordNames.add(transposeNote(location, 3));
                                                    chordNames.add(transposeNote(location, 4) + "m");
                                                    chordNames.add(transposeNote(location, 5));
                                                    chordNames.add(transposeNote(location, 9) + "m");

                                                } else

                                                    if (scaleName.equals("Persian")) {

                                                        chordNames.add(transposeNote(location, 0) + "m");
                                                        chordNames.add(transposeNote(location, 1) + "m");
                                                        chordNames.add(transposeNote(location, 4));
                                                        chordNames.add(transposeNote(location, 5) + "m");
                                                        chordNames.add(transposeNote(location, 6));
                                                        chordNames.add(transposeNote(location, 8) + "m");

                                                    } else

                                                        if (scaleName.equals("Neapolitan Minor")) {

                                                            chordNames.add(transposeNote(location, 0) + "m");
                                                            chordNames.add(transposeNote(location, 1));
                                                            chordNames.add(transposeNote(location, 3));
                                                            chordNames.add(transposeNote(location, 5) + "m");
                                                            chordNames.add(transposeNote(location, 7));
                                                            chordNames.add(transposeNote(location, 8));
                                                            chordNames.add(transposeNote(location, 11));

                                                        } else

                                                            if (scaleName.equals("Neapolitan Major")) {

                                                                chordNames.add(transposeNote(location, 0) + "m");
                                                                chordNames.add(transposeNote(location, 1));
                                                                chordNames.add(transposeNote(location, 3));
                                                                chordNames.add(transposeNote(location, 5));
                                                                chordNames.add(transposeNote(location, 7));
                                                                chordNames.add(transposeNote(location, 9) + "m");
                                                                chordNames.add(transposeNote(location, 11));

                                                            } else

                                                                if (scaleName.equals("Istrian")) {

                                                                    chordNames.add(transposeNote(location, 0) + "m");
                                                                    chordNames.add(transposeNote(location, 1) + "m");
                                                                    chordNames.add(transposeNote(location, 3) + "m");
                                                                    chordNames.add(transposeNote(location, 4) + "m");

                                                                } else

                                                                    if (scaleName.equals("Iwato")) {

                                                                        // Iwato, Insen and In start one semitone above the
                                                                        // root, so for these scales the first entry, and
                                                                        // with it currentChord, is not a chord on the root.
                                                                        chordNames.add(transposeNote(location, 1));
                                                                        chordNames.add(transposeNote(location, 6));
                                                                        chordNames.add(transposeNote(location, 9) + "m");

                                                                    } else

                                                                        if (scaleName.equals("Insen")) {

                                                                            chordNames.add(transposeNote(location, 1));
                                                                            chordNames.add(transposeNote(location, 5));
                                                                            chordNames.add(transposeNote(location, 7) + "m");

                                                                        } else

                                                                            if (scaleName.equals("In")) {

                                                                                chordNames.add(transposeNote(location, 1));
                                                                                chordNames.add(transposeNote(location, 5));
                                                                                chordNames.add(transposeNote(location, 9) + "m");

                                                                            } else

                                                                                if (scaleName.equals("Hirajoshi")) {

                                                                                    chordNames.add(transposeNote(location, 0) + "m");
                                                                                    chordNames.add(transposeNote(location, 3));
                                                                                    chordNames.add(transposeNote(location, 8));

                                                                                } else

                                                                                    if (scaleName.equals("Hungarian minor")) {

                                                                                        // Some lists hold the same root as both major and
                                                                                        // minor, here at offsets 8 and 11; both names stay
                                                                                        // in the list.
                                                                                        chordNames.add(transposeNote(location, 0) + "m");
                                                                                        chordNames.add(transposeNote(location, 2));
                                                                                        chordNames.add(transposeNote(location, 3) + "m");
                                                                                        chordNames.add(transposeNote(location, 7));
                                                                                        chordNames.add(transposeNote(location, 8) + "m");
                                                                                        chordNames.add(transposeNote(location, 8));
                                                                                        chordNames.add(transposeNote(location, 11));
                                                                                        chordNames.add(transposeNote(location, 11) + "m");

                                                                                    } else

                                                                                        if (scaleName.equals("Flamenco")) {

                                                                                            chordNames.add(transposeNote(location, 0));
                                                                                            chordNames.add(transposeNote(location, 1) + "m");
                                                                                            chordNames.add(transposeNote(location, 4) + "m");
                                                                                            chordNames.add(transposeNote(location, 5) + "m");
                                                                                            chordNames.add(transposeNote(location, 7));
                                                                                            chordNames.add(transposeNote(location, 8) + "m");
                                                                                            chordNames.add(transposeNote(location, 8));

                                                                                        } else

                                                                                            if (scaleName.equals("Algerian")) {

                                                                                                chordNames.add(transposeNote(location, 0) + "m");
                                                                                                chordNames.add(transposeNote(location, 2));
                                                                                                chordNames.add(transposeNote(location, 3) + "m");
                                                                                                chordNames.add(transposeNote(location, 7));
                                                                                                chordNames.add(transposeNote(location, 8) + "m");
                                                                                                chordNames.add(transposeNote(location, 8));
                                                                                                chordNames.add(transposeNote(location, 11));
                                                                                                chordNames.add(transposeNote(location, 11) + "m");

                                                                                            } else

                                                                                                if (scaleName.equals("Enigmatic")) {

                                                                                                    chordNames.add(transposeNote(location, 0));
                                                                                                    chordNames.add(transposeNote(location, 1) + "m");
                                                                                                    chordNames.add(transposeNote(location, 4));
                                                                                                    chordNames.add(transposeNote(location, 6));
                                                                                                    chordNames.add(transposeNote(location, 8) + "m");
                                                                                                    chordNames.add(transposeNote(location, 8));
                                                                                                    chordNames.add(transposeNote(location, 10) + "m");

                                                                                                } else

                                                                                                    if (scaleName.equals("Half diminished")) {

                                                                                                        chordNames.add(transposeNote(location, 0) + "m");
                                                                                                        chordNames.add(transposeNote(location, 2) + "m");
                                                                                                        chordNames.add(transposeNote(location, 3) + "m");
                                                                                                        chordNames.add(transposeNote(location, 5) + "m");
                                                                                                        chordNames.add(transposeNote(location, 6));
                                                                                                        chordNames.add(transposeNote(location, 8));
                                                                                                        chordNames.add(transposeNote(location, 10) + "m");

                                                                                                    } else

                                                                                                        if (scaleName.equals("Tritone")) {

                                                                                                            chordNames.add(transposeNote(location, 0));
                                                                                                            chordNames.add(transposeNote(location, 1) + "m");
                                                                                                            chordNames.add(transposeNote(location, 4) + "m");
                                                                                                            chordNames.add(transposeNote(location, 6));
                                                                                                            chordNames.add(transposeNote(location, 7) + "m");
                                                                                                            chordNames.add(transposeNote(location, 10) + "m");

                                                                                                        } else

                                                                                                            if (scaleName.equals("Prometheus")) {

                                                                                                                chordNames.add(transposeNote(location, 0));
                                                                                                                chordNames.add(transposeNote(location, 2));
                                                                                                                chordNames.add(transposeNote(location, 6));
                                                                                                                chordNames.add(transposeNote(location, 9) + "m");
                                                                                                                chordNames.add(transposeNote(location, 10));

                                                                                                            } else

                                                                                                                if (scaleName.equals("Ukrainian Dorian")) {

                                                                                                                    chordNames.add(transposeNote(location, 0) + "m");
                                                                                                                    chordNames.add(transposeNote(location, 2));
                                                                                                                    chordNames.add(transposeNote(location, 3) + "m");
                                                                                                                    chordNames.add(transposeNote(location, 6) + "m");
                                                                                                                    chordNames.add(transposeNote(location, 7) + "m");
                                                                                                                    chordNames.add(transposeNote(location, 9) + "m");
                                                                                                                    chordNames.add(transposeNote(location, 10));

                                                                                                                } else

                                                                                                                    if (scaleName.equals("MajorJ")) {

                                                                                                                        chordNames.add(transposeNote(location, 0));
                                                                                                                        chordNames.add(transposeNote(location, 0) + "m");
                                                                                                                        chordNames.add(transposeNote(location, 2) + "m");
                                                                                                                        chordNames.add(transposeNote(location, 3));
                                                                                                                        chordNames.add(transposeNote(location, 4) + "m");
                                                                                                                        chordNames.add(transposeNote(location, 5));
                                                                                                                        chordNames.add(transposeNote(location, 7));
                                                                                                                        chordNames.add(transposeNote(location, 7) + "m");
                                                                                                                        chordNames.add(transposeNote(location, 9) + "m");
                                                                                                                        chordNames.add(transposeNote(location, 10));

                                                                                                                    } else

                                                                                                                        if (scaleName.equals("MinorJ")) {

                                                                                                                            chordNames.add(transposeNote(location, 0) + "m");
                                                                                                                            chordNames.add(transposeNote(location, 2) + "m");
                                                                                                                            chordNames.add(transposeNote(location, 3));
                                                                                                                            chordNames.add(transposeNote(location, 5));
                                                                                                                            chordNames.add(transposeNote(location, 5) + "m");
                                                                                                                            chordNames.add(transposeNote(location, 6));
                                                                                                                            chordNames.add(transposeNote(location, 7) + "m");
                                                                                                                            chordNames.add(transposeNote(location, 8));
                                                                                                                            chordNames.add(transposeNote(location, 10));
                                                                                                                            chordNames.add(transposeNote(location, 10) + "m");

                                                                                                                        } else

                                                                                                                            if (scaleName.equals("Pelog")) {

                                                                                                                                chordNames.add(transposeNote(location, 0) + "m");
                                                                                                                                chordNames.add(transposeNote(location, 0));
                                                                                                                                chordNames.add(transposeNote(location, 1));
                                                                                                                                chordNames.add(transposeNote(location, 1) + "m");
                                                                                                                                chordNames.add(transposeNote(location, 3));
                                                                                                                                chordNames.add(transposeNote(location, 3) + "m");
                                                                                                                                chordNames.add(transposeNote(location, 6));
                                                                                                                                chordNames.add(transposeNote(location, 7) + "m");
                                                                                                                                chordNames.add(transposeNote(location, 8));
                                                                                                                                chordNames.add(transposeNote(location, 10) + "m");

                                                                                                                            } else

                                                                                                                                if (scaleName.equals("Pelog bem")) {

                                                                                                                                    chordNames.add(transposeNote(location, 0) + "m");
                                                                                                                                    chordNames.add(transposeNote(location, 0));
                                                                                                                                    chordNames.add(transposeNote(location, 1));
                                                                                                                                    chordNames.add(transposeNote(location, 1) + "m");
                                                                                                                                    chordNames.add(transposeNote(location, 6));
                                                                                                                                    chordNames.add(transposeNote(location, 7) + "m");
                                                                                                                                    chordNames.add(transposeNote(location, 8));

                                                                                                                                } else

                                                                                                                                    if (scaleName.equals("Pelog barang")) {

                                                                                                                                        chordNames.add(transposeNote(location, 0));
                                                                                                                                        chordNames.add(transposeNote(location, 0) + "m");
                                                                                                                                        chordNames.add(transposeNote(location, 2));
                                                                                                                                        chordNames.add(transposeNote(location, 6) + "m");
                                                                                                                                        chordNames.add(transposeNote(location, 7));
                                                                                                                                        chordNames.add(transposeNote(location, 7) + "m");
                                                                                                                                        chordNames.add(transposeNote(location, 9) + "m");

                                                                                                                                    } else

                                                                                                                                        if (scaleName.equals("Slendro")) {

                                                                                                                                            chordNames.add(transposeNote(location, 0));
                                                                                                                                            chordNames.add(transposeNote(location, 0) + "m");
                                                                                                                                            chordNames.add(transposeNote(location, 2) + "m");
                                                                                                                                            chordNames.add(transposeNote(location, 5));
                                                                                                                                            chordNames.add(transposeNote(location, 7));
                                                                                                                                            chordNames.add(transposeNote(location, 7) + "m");
                                                                                                                                            chordNames.add(transposeNote(location, 9) + "m");

                                                                                                                                        } else

                                                                                                                                            if (scaleName.equals("Acoustic")) {

                                                                                                                                                chordNames.add(transposeNote(location, 0));
                                                                                                                                                chordNames.add(transposeNote(location, 2));
                                                                                                                                                chordNames.add(transposeNote(location, 4) + "m");
                                                                                                                                                chordNames.add(transposeNote(location, 6) + "m");
                                                                                                                                                chordNames.add(transposeNote(location, 6));
                                                                                                                                                chordNames.add(transposeNote(location, 7) + "m");
                                                                                                                                                chordNames.add(transposeNote(location, 9) + "m");

                                                                                                                                            } else {

                                                                                                                                                // any other scale gets the major chords
                                                                                                                                                chordNames.add(transposeNote(location, 0));
                                                                                                                                                chordNames.add(transposeNote(location, 2) + "m");
                                                                                                                                                chordNames.add(transposeNote(location, 4) + "m");
                                                                                                                                                chordNames.add(transposeNote(location, 5));
                                                                                                                                                chordNames.add(transposeNote(location, 7));
                                                                                                                                                chordNames.add(transposeNote(location, 9) + "m");

                                                                                                                                            }


        } catch (Exception e) {}
        // After an exception the list holds only the names added before it.
        return chordNames;
    }


    /**
     * Must run before any generator: builds the scale and both track pairs, links the tracks to
     * host, sets currentChord and copies weights, range and interval limits. previousPattern and
     * previousArpeggio feed the primary pair, scratchPattern and scratchArpeggio the secondary
     * pair, and measures goes to all four constructors and into numBars.
     */
    void initialize(String previousPattern, String previousArpeggio, String scaleRoot,
                    String scaleType, String scratchPattern, String scratchArpeggio, String scratchMelody, String scratchHarmony, int measures, boolean fingering) {

        this.scale = new Scale(scaleRoot, scaleType);

        this.primaryTrack = new StepSequence(previousPattern, measures);
        this.primarySequence = new BeatSequence(previousArpeggio, measures);

        // For each track the order is refresh, computeAll, applyPattern, then computeAndBind.
        // applyChord and regenerateNote repeat the same order.
        this.primaryTrack.refresh();

        this.primarySequence.computeAll();

        this.primaryTrack.applyPattern(this.primarySequence);

        this.primarySequence.computeAndBind(this.primaryTrack);


        this.secondaryTrack = new StepSequence(scratchPattern, measures);
        this.secondarySequence = new BeatSequence(scratchArpeggio, measures);

        // The host receives the same track objects, not copies. Later setName and refresh calls on
        // these tracks are therefore visible through host.previousPattern and host.pattern.
        this.host.previousPattern = primaryTrack;
        this.host.pattern = secondaryTrack;

        this.secondaryTrack.refresh();

        this.secondarySequence.computeAll();

        this.secondaryTrack.applyPattern(this.secondarySequence);

        this.secondarySequence.computeAndBind(this.secondaryTrack);


        this.numBars = measures;
        // This call sits outside any try. Each branch of chordNamesForScale adds at least three
        // names, so get(0) finds one unless that method stops early.
        this.currentChord = chordNamesForScale().get(0);


        try {
            // Runs after the secondary track is computed, so the host steps receive its current
            // barLevel, beatLevel and weight.
            syncTracks();
        } catch (Exception e) {}

        try {
            // MainActivity weights replace the field defaults; if a read fails, the fields
            // assigned before it keep their new values and the rest keep their defaults.
            this.rootValue = MainActivity.rootWeight;
            this.thirdValue = MainActivity.thirdWeight;
            this.fifthValue = MainActivity.fifthWeight;
            this.altRootValue = MainActivity.altRootWeight;
            this.altThirdValue = MainActivity.altThirdWeight;
            this.altFifthValue = MainActivity.altFifthWeight;
        } catch (Exception b) {}


        // host.active is checked again here rather than through constrained. midNote 60 gives
        // midInOctave 60 / 12 - 1 = 4, and 72 gives 5.
        if (host.active) {
            this.startNote = host.rangeLow;
            this.maximumNote = host.rangeHigh;
            this.globalTempo = host.midNote;
            this.midInOctave = this.globalTempo / 12 - 1;
        }

        this.wideMelodic = host.attack;
        this.narrowMelodic = host.release;
    }

    /**
     * Tests s.score() against startNote..maximumNote inclusive, so with bounds 48 and 72 a score
     * of 72 is in and 73 is out. If score() throws, the note counts as in range.
     */
    boolean isInRange(Note s) {

        boolean in = true;
        try {

            if (s.score() < this.startNote || s.score() > this.maximumNote)
                in = false;

        } catch (Exception e) {}


        return in;
    }


    /**
     * Collects every scale note within tolerance of both neighbours, and between them when fixed,
     * with no chord test, then picks one at random; if none qualifies it copies the follow note's
     * name. ADVANCED uses it for weight-0 steps whose voice is not 1.
     */
    Note generateMonophonicNote(int i, boolean fixed, int tolerance) {
        Note leftHandPrev = secondaryTrack.steps.get(i);
        Note msg = new Note("-");

        try {

            calculateScore(leftHandPrev.lead, leftHandPrev.follow);

            try {

                int index = leftHandPrev.lead.intervalTo(leftHandPrev.follow);
                // Same widening as in generateCompleteNote: tolerance 9 with neighbours 11 apart
                // becomes 15.
                if (Math.abs(index) < 100 && Math.abs(index) >= tolerance)
                    tolerance = Math.abs(index) + 4;

            } catch (Exception e) {}

            // A step without a chord gets the scale's first chord name, and that name is also
            // stored on note 0 of both sequences, whatever i is.
            if (leftHandPrev.chord == null) {
                leftHandPrev.chord = new Chord(chordNamesForScale().get(0));
                primarySequence.notes.get(0).setChord(leftHandPrev.chord.chordName);
                secondarySequence.notes.get(0).setChord(leftHandPrev.chord.chordName);
            }

            // Unlike generateCompleteNote, this loop does not switch fixed on for wide neighbour
            // spans, so fitsBetween applies only when the caller passes true.
            for (Note s : scale.notes)
                if (constrained && isInRange(s) || !constrained)
                { // for1

                    int  leadinterval, followinterval;

                    leadinterval =  s.intervalTo(leftHandPrev.lead);
                    if (leadinterval > 100)
                        leadinterval =  s.intervalTo(new Note(primaryTrack.steps.get(i).fallbackName));

                    followinterval =  s.intervalTo(leftHandPrev.follow);
                    if (followinterval > 100)
                        followinterval =  s.intervalTo(new Note(primaryTrack.steps.get(i).fallbackName));


                    if (Math.abs(leadinterval) <= tolerance && Math.abs(followinterval) <= tolerance)
                        if (fixed && s.fitsBetween(leftHandPrev.lead, leftHandPrev.follow) || !fixed)
                            msg.candidates.add(s);
                    // end for1
                }


            // Each distinct passing note appears once, so all are equally likely.
            if (msg.candidates.size() > 0) {

                // pick a random good value

                int randomTint = randomInt(1, msg.candidates.size());
                int randomT = randomTint - 1;

                msg = msg.candidates.get(randomT);

            } else {
                // msg is still the fresh "-" note here, so setName changes only it; a null follow
                // leaves "-", which the check below renames to the root fallback.
                if (leftHandPrev.follow != null)
                    msg.setName(leftHandPrev.follow.name);
            }


            if (msg.name.equals("-") || msg.name.equals("*") || msg.name.equals("P")) {
                msg.setName(""+this.scale.root+midInOctave);
                if (constrained)
                    msg.setName(""+this.scale.root+midInOctave);
            }

        } // end try1
        catch (Exception e1) {} // end catch1

        return msg;
    } // end generateMonophonicNote

    /**
     * Moves a chord root by a number of semitones and gives it the quality of that degree. A major
     * chord stays major for 0, 5 and 7 and turns minor for 2, 4 and 9; a minor chord stays minor
     * for 0, 5 and 7 and turns major for 3, 8 and 10. Any other distance, and 2 for a minor chord,
     * yields "-".
     */
    String transposeChordName(String chordName, int transpose) {
        String type = "";
        // Any "m" in the name marks it minor, and every "m" is removed before the root lookup, so
        // "F#m" is looked up as "F#".
        if (chordName.contains("m"))
            type = "Minor";
        else
            type = "Major";


        String newChord = chordName;
        newChord = chordName.replace("m","");


        // "-" is not in the note table, so it is transposed from index 0; "-" moved by 7 becomes
        // "G" and the major table then names it.
        String newNote = transposeNote(newChord, transpose);

        if (type.equals("Major")) {

            if (transpose == 0)
                return newNote;
            else if (transpose == 2)
                return newNote + "m";
            else if (transpose == 4)
                return newNote + "m";
            else if (transpose == 5)
                return newNote;
            else if (transpose == 7)
                return newNote;
            else if (transpose == 9)
                return newNote + "m";

        } else if (type.equals("Minor")) {

            if (transpose == 0)
                return newNote + "m";
            else if (transpose == 2)
                return "-";
            else if (transpose == 3)
                return newNote;
            else if (transpose == 5)
                return newNote + "m";
            else if (transpose == 7)
                return newNote + "m";
            else if (transpose == 8)
                return newNote;
            else if (transpose == 10)
                return newNote;

        }

        return "-";
    }


    /**
     * Selects exactly as generateMonophonicNote does. EXPERT uses it for weight-0 steps whose
     * voice is not 1.
     */
    Note generateHarmonyNote(int i, boolean fixed, int tolerance) {
        Note leftHandPrev = secondaryTrack.steps.get(i);
        Note msg = new Note("-");

        try { // try1

            calculateScore(leftHandPrev.lead, leftHandPrev.follow);

            try {

                int index = leftHandPrev.lead.intervalTo(leftHandPrev.follow);
                if (Math.abs(index) < 100 && Math.abs(index) >= tolerance)
                    tolerance = Math.abs(index) + 4;

            } catch (Exception e) {}

            if (leftHandPrev.chord == null) {
                leftHandPrev.chord = new Chord(chordNamesForScale().get(0));
                primarySequence.notes.get(0).setChord(leftHandPrev.chord.chordName);
                secondarySequence.notes.get(0).setChord(leftHandPrev.chord.chordName);
            }

            for (Note s : scale.notes)
                if (constrained && isInRange(s) || !constrained)
                { // for1

                    int leadinterval, followinterval;

                    leadinterval =  s.intervalTo(leftHandPrev.lead);
                    if (leadinterval > 100)
                        leadinterval =  s.intervalTo(new Note(primaryTrack.steps.get(i).fallbackName));

                    followinterval =  s.intervalTo(leftHandPrev.follow);
                    if (followinterval > 100)
                        followinterval =  s.intervalTo(new Note(primaryTrack.steps.get(i).fallbackName));


                    if (Math.abs(leadinterval) <= tolerance && Math.abs(followinterval) <= tolerance)
                        if (fixed && s.fitsBetween(leftHandPrev.lead, leftHandPrev.follow) || !fixed)
                            msg.candidates.add(s);

                } // end for1


            if (msg.candidates.size() > 0) {

                // pick a random good value

                int randomTint = randomInt(1, msg.candidates.size());
                int randomT = randomTint - 1;

                msg = msg.candidates.get(randomT);

            } else {
                if (leftHandPrev.follow != null)
                    msg.setName(leftHandPrev.follow.name);
            }

            if (msg.name.equals("-") || msg.name.equals("*") || msg.name.equals("P")) {
                msg.setName(""+scale.root+midInOctave);
                if (constrained)
                    msg.setName(""+scale.root+midInOctave);
            }

        } // end try1
        catch (Exception e1) {} // end catch1

        return msg;
    } // end generateHarmonyNote

    /**
     * Copies barLevel, beatLevel and weight from each secondary step to the host step at the same
     * index and rebuilds four space-separated summary strings; weights 8, 0 and 2 give "8 0 2 ".
     * maxWeight receives weight as well. host.steps sets the count, so if secondaryTrack has fewer
     * steps the exception stops the loop and the strings cover only the steps already copied.
     */
    void syncTracks() {

        // copy the step data of the scratch track to the host
        try {
            host.stepClasses = "";
            host.stepKinds = "";
            host.stepVelocities = "";
            host.stepWeights ="";
            for (int i = 0; i < host.steps.size(); i++) {
                host.steps.get(i).barLevel = secondaryTrack.steps.get(i).barLevel;
                host.steps.get(i).beatLevel = secondaryTrack.steps.get(i).beatLevel;
                host.steps.get(i).weight = secondaryTrack.steps.get(i).weight;
                host.steps.get(i).maxWeight = secondaryTrack.steps.get(i).weight;
                host.stepClasses += (host.steps.get(i).barLevel +" ");
                host.stepKinds += (host.steps.get(i).beatLevel +" ");
                host.stepVelocities += (host.steps.get(i).weight +" ");
                host.stepWeights += (host.steps.get(i).maxWeight +" ");
            }
        } catch (Exception e) {}

    }

    /**
     * Chooses a chord tone of the step's chord near both neighbours, with root, third and fifth
     * weighted by altRootValue, altThirdValue and altFifthValue. ADVANCED uses it for weighted and
     * held steps.
     */
    Note generateRandomChordNote(int i, boolean fixed, int tolerance) {
        Note leftHandPrev = secondaryTrack.steps.get(i);
        Note msg = new Note("-");

        try { // try1

            calculateScore(leftHandPrev.lead, leftHandPrev.follow);

            try {

                int index = leftHandPrev.lead.intervalTo(leftHandPrev.follow);
                // Same widening as elsewhere: tolerance 12 with neighbours 14 apart becomes 18, so
                // a chord tone between wide neighbours can still pass.
                if (Math.abs(index) < 100 && Math.abs(index) >= tolerance)
                    tolerance = Math.abs(index) + 4;

            } catch (Exception e) {}

            if (leftHandPrev.chord == null) {
                leftHandPrev.chord = new Chord(chordNamesForScale().get(0));
                primarySequence.notes.get(0).setChord(leftHandPrev.chord.chordName);
                secondarySequence.notes.get(0).setChord(leftHandPrev.chord.chordName);
            }


            Chord newChord = null;
            newChord = new Chord(leftHandPrev.chord.chordName);

            // A sustained chord in the step's chords list replaces the step chord, using its
            // separator as the chord name; with several sustained chords the last one wins.
            for (Chord ch : leftHandPrev.chords)
                if (ch.sustained)
                    newChord = new Chord(ch.separator);


            for (Note s : scale.notes) { // for1

                // Out-of-range notes are skipped only when constrained.
                if (!(constrained && isInRange(s) || !constrained))
                    continue;

                // CALCULATE MELODIC FILTERS
                int leadinterval, followinterval;

                leadinterval =  s.intervalTo(leftHandPrev.lead);
                if (leadinterval > 100)
                    leadinterval =  s.intervalTo(new Note(primaryTrack.steps.get(i).fallbackName));

                followinterval =  s.intervalTo(leftHandPrev.follow);
                if (followinterval > 100)
                    followinterval =  s.intervalTo(new Note(primaryTrack.steps.get(i).fallbackName));

                if (! (Math.abs(leadinterval) <= tolerance && Math.abs(followinterval) <= tolerance))
                    continue;

                // CHORD ROOT
                if (s.pitchClass.equals(newChord.getRootName()))
                    if (fixed && s.fitsBetween(leftHandPrev.lead, leftHandPrev.follow) || !fixed)
                        for (int wid = 1; wid <= altRootValue; wid++) // for2
                            msg.candidates.add(s);

                // CHORD THIRD
                if (s.pitchClass.equals(newChord.getThird()))
                    if (fixed && s.fitsBetween(leftHandPrev.lead, leftHandPrev.follow) || !fixed)
                        for (int wid = 1; wid <= altThirdValue; wid++) // for2
                            msg.candidates.add(s);

                // CHORD FIFTH
                if (s.pitchClass.equals(newChord.getFifth()))
                    if (fixed && s.fitsBetween(leftHandPrev.lead, leftHandPrev.follow) || !fixed)
                        for (int wid = 1; wid <= altFifthValue; wid++) // for2
                            msg.candidates.add(s);

            } // end for1


            if (msg.candidates.size() > 0) {

                // pick a random good value
                int randomTint = randomInt(1, msg.candidates.size());
                int randomT = randomTint - 1;

                msg = msg.candidates.get(randomT);

            } else {
                if (leftHandPrev.follow != null)
                    msg.setName(leftHandPrev.follow.name);
            }

            // A pitched result returns at once; only a marker, such as "-" left by a null follow,
            // falls through to the root fallback.
            if (!msg.name.equals("-") && !msg.name.equals("*") && !msg.name.equals("P"))
                return msg;

            msg.setName(""+scale.root+midInOctave);
            if (constrained)
                msg.setName(""+scale.root+midInOctave);
            return msg;

        } // end try1
        catch (Exception e1) {} // end catch1

        return msg;
    } // end generateRandomChordNote

    /**
     * Builds a chord for step counter according to difficulty, stores its name on that step of
     * both beat sequences, then rebuilds both tracks in the same order as initialize. An unknown
     * difficulty stores "-".
     */
    Chord applyChord(int counter) {

        // build new chord

        Chord C = new Chord("-");
        if (difficulty.equals("BASIC") || difficulty.equals("ADVANCED"))
            C = buildChord(counter);
        else if (difficulty.equals("EXPERT"))
            C = buildChordVariant(counter);

        primarySequence.notes.get(counter).setChord(C.chordName);
        secondarySequence.notes.get(counter).setChord(C.chordName);

        primaryTrack.refresh();
        primarySequence.computeAll();
        primaryTrack.applyPattern(primarySequence);
        primarySequence.computeAndBind(primaryTrack);

        secondaryTrack.refresh();
        secondarySequence.computeAll();
        secondaryTrack.applyPattern(secondarySequence);
        secondarySequence.computeAndBind(secondaryTrack);


        return C;

    }

    /**
     * Selects exactly as generateCompleteNote, with gap as the tolerance. EXPERT calls it for
     * voice-1 steps of weight 0, passing the wide limit on the last step or before a weighted step
     * and the narrow limit otherwise.
     */
    Note generateGappedNote(int i, boolean fixed, int gap) {
        Note leftHandPrev = secondaryTrack.steps.get(i);
        Note msg = new Note("-");

        try { // try1

            int ideal = calculateScore(leftHandPrev.lead, leftHandPrev.follow);

            try {

                int index = leftHandPrev.lead.intervalTo(leftHandPrev.follow);
                // gap 9 with neighbours 10 apart becomes 14.
                if (Math.abs(index) < 100 && Math.abs(index) >= gap)
                    gap = Math.abs(index) + 4;

            } catch (Exception e) {}


            Note reference;
            try { // try2

                if (leftHandPrev.lead.name.equals("*") && leftHandPrev.follow.name.equals("*"))
                    reference = new Note(""+scale.root+ideal);
                else if ((leftHandPrev.lead.name.equals("*")) && !(leftHandPrev.follow.name.equals("*")))
                    reference = leftHandPrev.follow;
                else if (!(leftHandPrev.lead.name.equals("*")) && (leftHandPrev.follow.name.equals("*")))
                    reference = leftHandPrev.lead;
                else if ((leftHandPrev.lead.name.equals("*")) || (leftHandPrev.follow.name.equals("*")))
                    reference = null;
                else
                    reference = leftHandPrev.follow;

            } catch (Exception e) { // catch2

                reference = new Note(""+scale.root+midInOctave);
                if (constrained)
                    reference = new Note(midInOctave);

            } // catch2

            if (reference.name.equals("-") || reference.name.equals("*") || reference.name.equals("P")) {
                reference = new Note(""+scale.root+midInOctave);
                if (constrained)
                    reference = new Note(midInOctave);
            }

            for (Note s : scale.notes)
                if (constrained && isInRange(s) || !constrained)
                { // for1

                    int leadinterval, followinterval;

                    leadinterval =  s.intervalTo(leftHandPrev.lead);
                    if (leadinterval > 100)
                        leadinterval =  s.intervalTo(new Note(primaryTrack.steps.get(i).fallbackName));

                    followinterval =  s.intervalTo(leftHandPrev.follow);
                    if (followinterval > 100)
                        followinterval =  s.intervalTo(new Note(primaryTrack.steps.get(i).fallbackName));


                    if (Math.abs(leadinterval) <= gap && Math.abs(followinterval) <= gap) {

                        try {

                            int index = leftHandPrev.lead.intervalTo(leftHandPrev.follow);
                            if (Math.abs(index) > 9 && Math.abs(index) < 100)
                                fixed = true;

                        } catch (Exception e) {}

                        // Only the scale neighbours one step below and above the reference can be
                        // added.
                        if (s.name.equals(reference.shiftOn(scale, -1).name) && (fixed && s.fitsBetween(leftHandPrev.lead, leftHandPrev.follow) || !fixed))
                            msg.candidates.add(s);

                        if (s.name.equals(reference.shiftOn(scale, 1).name) && (fixed && s.fitsBetween(leftHandPrev.lead, leftHandPrev.follow) || !fixed))
                            msg.candidates.add(s);
                    }

                } // end for1


            if (msg.candidates.size() > 0) {

                // pick a random good value
                int randomTint = randomInt(1, msg.candidates.size());
                int randomT = randomTint - 1;

                msg = msg.candidates.get(randomT);

            } else {

                // With no candidate the reference object itself is returned.
                if (reference != null)
                    msg = reference;
            }

            if (msg.name.equals("-") || msg.name.equals("*") || msg.name.equals("P")) {
                msg.setName(""+scale.root+midInOctave);
                if (constrained)
                    msg.setName(""+scale.root+midInOctave);
            }

        } // end try1
        catch (Exception e1) {} // end catch1

        return msg;
    } // end generateGappedNote


    /**
     * Regenerates step counter, writes the result into both tracks, rebuilds them, and returns the
     * new name.
     */
    String regenerateNote(int counter) {


        // The generators read weight, held, voice, lead, follow and chord from these steps, so the
        // patterns are applied and the maxima restored before any attempt.
        primaryTrack.applyPattern(primarySequence);
        secondaryTrack.applyPattern(secondarySequence);
        secondaryTrack.restoreMaxima();

        Note prevNote= primaryTrack.steps.get(counter);
        Note  msg = new Note("-");

        // Draws up to maxAttempts times (5 by default). When every draw repeats the current name,
        // the last one is kept anyway, and with maxAttempts 0 the "-" note is written. Each draw
        // also updates stepCount and totalValue.
        for (int i = 0; i < this.maxAttempts; i++) {
            msg = iterateOnce(counter);
            if (!msg.name.equals(prevNote.name))
                break;
        } // retry until the note differs from the current one


        // The same name goes into both tracks, and host holds these same track objects, so it sees
        // the change too.
        primaryTrack.steps.get(counter).setName(msg.name);
        secondaryTrack.steps.get(counter).setName(msg.name);


        primaryTrack.refresh();
        primarySequence.computeAll();
        primaryTrack.applyPattern(primarySequence);
        primarySequence.computeAndBind(primaryTrack);


        secondaryTrack.refresh();
        secondarySequence.computeAll();
        secondaryTrack.applyPattern(secondarySequence);
        secondarySequence.computeAndBind(secondaryTrack);


        return msg.name;
    }

    /**
     * Dispatches on difficulty; an unknown level returns "-" without touching the running
     * statistics.
     */
    Note iterateOnce(int counter) {
        Note msg = new Note("-");

        if (difficulty.equals("BASIC")) msg = iterateOnceBASIC(counter);
        else if (difficulty.equals("ADVANCED")) msg = iterateOnceADVANCED(counter);
        else if (difficulty.equals("EXPERT")) msg = iterateOnceEXPERT(counter);

        return msg;
    }

    /**
     * Step 0 gets a weighted first note. Weights 8, 4 and 2 get a weighted chord note with the
     * wide limit, and held steps the narrow limit. Weight-0 steps get a gapped or harmony note by
     * voice. Any other weight on a step that is not held returns "-", which still counts in the
     * statistics.
     */
    Note iterateOnceEXPERT(int counter) {

        Note msg = new Note("-");

        // counter must be a valid index of secondaryTrack; the lookup is not guarded.
        int weight = secondaryTrack.steps.get(counter).weight;

        if (counter == 0) { // weight1
            msg = generateWeightedFirstNote(counter);

        } // end weight-1

        else if (weight == 8 || weight == 4 || weight == 2)
            msg = generateWeightedChordNote(counter, false, wideMelodic);

        else if (secondaryTrack.steps.get(counter).held)
            msg = generateWeightedChordNote(counter, false, narrowMelodic);

        else if (weight == 0) {

            if (secondaryTrack.steps.get(counter).voice == 1) {

                // wide gap on the last step or before a weighted step, narrow otherwise
                int gap = counter == secondaryTrack.steps.size() - 1 || secondaryTrack.steps.get(counter + 1).weight > 0
                        ? this.wideMelodic : this.narrowMelodic;

                msg = generateGappedNote(counter, false, gap);

            } else
                msg = generateHarmonyNote(counter, false, narrowMelodic);

        }

        stepCount++;
        totalValue = totalValue + msg.score();
        // The division is integer, so 185 over 3 steps gives 61. Retries from regenerateNote count
        // as steps here.
        averageValue = totalValue / stepCount;


        return msg;
    }

    /**
     * Same branching as iterateOnceEXPERT with the unweighted generators: generateFirstNote,
     * generateRandomChordNote, generateCompleteNote and generateMonophonicNote.
     */
    Note iterateOnceADVANCED(int counter) {


        Note msg = new Note("-");

        int weight = secondaryTrack.steps.get(counter).weight;


        if (counter == 0) { // weight1
            msg = generateFirstNote(counter);

        } // end weight-1

        else if (weight == 8 || weight == 4 || weight == 2)
            msg = generateRandomChordNote(counter, false, wideMelodic);

        else if (secondaryTrack.steps.get(counter).held)
            msg = generateRandomChordNote(counter, false, narrowMelodic);

        else if (weight == 0) {


            if (secondaryTrack.steps.get(counter).voice == 1) {

                // wide gap on the last step or before a weighted step, narrow otherwise
                int gap = counter == secondaryTrack.steps.size() - 1 || secondaryTrack.steps.get(counter + 1).weight > 0
                        ? this.wideMelodic : this.narrowMelodic;

                msg = generateCompleteNote(counter, false, gap);

            } else
                msg = generateMonophonicNote(counter, false, narrowMelodic );

        }

        stepCount++;
        totalValue = totalValue + msg.score();
        // Integer average: totals of 120 over 2 steps give 60.
        averageValue = totalValue / stepCount;


        return msg;
    }

    /**
     * Uses fixed limits rather than passed tolerances. Step 0 gets generateCompleteNoteFixed,
     * weights 8, 4, 2 or held steps generateChordNote, voice-1 weight-0 steps generateBassNote,
     * and other weight-0 steps generateNextNote.
     */
    Note iterateOnceBASIC(int counter) {

        Note msg = new Note("-");

        int weight = secondaryTrack.steps.get(counter).weight;


        if (counter == 0) { // weight1
            msg = generateCompleteNoteFixed(counter);

        } // end weight-1

        else if (weight == 8 || weight == 4 || weight == 2 || secondaryTrack.steps.get(counter).held)
            msg = generateChordNote(counter, false);

        else if (weight == 0) {


            if (secondaryTrack.steps.get(counter).voice == 1) {

                if (counter != secondaryTrack.steps.size() - 1)
                    weight = secondaryTrack.steps.get(counter + 1).weight;
                msg = generateBassNote(counter, false);

            } else
                msg = generateNextNote(counter, false);


        }

        stepCount++;
        totalValue = totalValue + msg.score();
        averageValue = totalValue / stepCount;

        return msg;
    }


    Note generateBassNote(int i, boolean fixed) { // scale step next to the previous note, within the wide melodic gap
        Note leftHandPrev = secondaryTrack.steps.get(i);
        Note msg = new Note("-");

        try { // try1

            // Used only when both neighbours are "*", as the octave digit of the reference.
            int ideal = calculateScore(leftHandPrev.lead, leftHandPrev.follow);

            Note reference;
            try { // try2

                if (leftHandPrev.lead.name.equals("*") && leftHandPrev.follow.name.equals("*"))
                    reference = new Note(""+scale.root+ideal);
                else if ((leftHandPrev.lead.name.equals("*")) && !(leftHandPrev.follow.name.equals("*")))
                    reference = leftHandPrev.follow;
                else if (!(leftHandPrev.lead.name.equals("*")) && (leftHandPrev.follow.name.equals("*")))
                    reference = leftHandPrev.lead;
                else if ((leftHandPrev.lead.name.equals("*")) || (leftHandPrev.follow.name.equals("*")))
                    reference = null;
                else
                    reference = leftHandPrev.follow;

            } catch (Exception e) { // catch2

                // A null neighbour gives root plus midInOctave; unlike generateCompleteNote there
                // is no constrained variant.
                reference = new Note(""+scale.root+midInOctave);

            } // catch2

            if (reference.name.equals("-") || reference.name.equals("*") || reference.name.equals("P")) {
                reference = new Note(""+scale.root+midInOctave);
            }


            // Every scale note is tested, with no range check even when constrained, and tolerance
            // is always wideMelodic with no widening.
            for (Note s : scale.notes) { // for1

                int leadinterval, followinterval;

                leadinterval =  s.intervalTo(leftHandPrev.lead);
                if (leadinterval > 100)
                    leadinterval =  s.intervalTo(new Note(primaryTrack.steps.get(i).fallbackName));

                followinterval =  s.intervalTo(leftHandPrev.follow);
                if (followinterval > 100)
                    followinterval =  s.intervalTo(new Note(primaryTrack.steps.get(i).fallbackName));


                if (Math.abs(leadinterval) <= wideMelodic && Math.abs(followinterval) <= wideMelodic)
                {

                    try {
                        int index = leftHandPrev.lead.intervalTo(leftHandPrev.follow);
                        // Neighbours more than 9 apart switch fixed on for the rest of the loop,
                        // as in generateCompleteNote.
                        if (Math.abs(index) > 9 && Math.abs(index) < 100)
                            fixed = true;
                    } catch (Exception e) {}


                    if (s.name.equals(reference.shiftOn(scale, -1).name) && (fixed && s.fitsBetween(leftHandPrev.lead, leftHandPrev.follow) || !fixed))
                        msg.candidates.add(s);

                    if (s.name.equals(reference.shiftOn(scale, 1).name) && (fixed && s.fitsBetween(leftHandPrev.lead, leftHandPrev.follow) || !fixed))
                        msg.candidates.add(s);

                }

            } // end for1


            if (msg.candidates.size() > 0) {

                // pick a random good value

                int randomTint = randomInt(1, msg.candidates.size());
                int randomT = randomTint - 1;

                msg = msg.candidates.get(randomT);

            } else {
                if (reference != null)
                    msg = reference;
            }

            if (msg.name.equals("-") || msg.name.equals("*") || msg.name.equals("P")) {
                msg.setName(""+scale.root+midInOctave);
            }

        } // end try1
        catch (Exception e1) {} // end catch1

        return msg;
    } // end generateBassNote


    Note generateNextNote(int i, boolean fixed) { // non-chord tone within the narrow melodic gap
        Note leftHandPrev = secondaryTrack.steps.get(i);
        Note msg = new Note("-");

        try { // try1

            calculateScore(leftHandPrev.lead, leftHandPrev.follow);

            // A missing chord is filled in first because the filter below reads its root, third
            // and fifth.
            if (leftHandPrev.chord == null) {
                leftHandPrev.chord = new Chord(chordNamesForScale().get(0));
                primarySequence.notes.get(0).setChord(leftHandPrev.chord.chordName);
                secondarySequence.notes.get(0).setChord(leftHandPrev.chord.chordName);
            }

            for (Note s : scale.notes) { // for1

                int leadinterval, followinterval;

                leadinterval =  s.intervalTo(leftHandPrev.lead);
                if (leadinterval > 100)
                    leadinterval =  s.intervalTo(new Note(primaryTrack.steps.get(i).fallbackName));

                followinterval =  s.intervalTo(leftHandPrev.follow);
                if (followinterval > 100)
                    followinterval =  s.intervalTo(new Note(primaryTrack.steps.get(i).fallbackName));


                // Accepts notes within narrowMelodic of both neighbours whose pitch class is none
                // of the step chord's root, third or fifth. Only leftHandPrev.chord is consulted
                // here; sustained chords in the chords list do not change the filter.
                if (Math.abs(leadinterval) <= narrowMelodic && Math.abs(followinterval) <= narrowMelodic
                        && !s.pitchClass.equals(leftHandPrev.chord.getRootName())
                        && !s.pitchClass.equals(leftHandPrev.chord.getThird())
                        && !s.pitchClass.equals(leftHandPrev.chord.getFifth())
                        && (fixed && s.fitsBetween(leftHandPrev.lead, leftHandPrev.follow) || !fixed))
                    msg.candidates.add(s);

            } // end for1


            if (msg.candidates.size() > 0) {

                // pick a random good value

                int randomTint = randomInt(1, msg.candidates.size());
                int randomT = randomTint - 1;

                msg = msg.candidates.get(randomT);

            } else {
                if (leftHandPrev.follow != null)
                    msg.setName(leftHandPrev.follow.name);
            }

            if (msg.name.equals("-") || msg.name.equals("*") || msg.name.equals("P")) {
                msg.setName(""+scale.root+midInOctave);
            }

        } // end try1
        catch (Exception e1) {} // end catch1

        return msg;
    } // end generateNextNote


    Note generateCompleteNoteFixed(int i) { // first note: chord tone in octave 5
        Note leftHandPrev = secondaryTrack.steps.get(i);
        // This default, root plus midInOctave, stands when the scale has no octave-5 chord tone.
        Note msg = new Note(""+scale.root+midInOctave);

        try { // try1

            if (leftHandPrev.chord == null) {
                leftHandPrev.chord = new Chord(chordNamesForScale().get(0));
                primarySequence.notes.get(0).setChord(leftHandPrev.chord.chordName);
                secondarySequence.notes.get(0).setChord(leftHandPrev.chord.chordName);
            }

            // A sustained chord overrides the step chord, the last one winning, as in
            // generateRandomChordNote.
            Chord newChord = new Chord(leftHandPrev.chord.chordName);

            for (Chord ch : leftHandPrev.chords)
                if (ch.sustained)
                    newChord = new Chord(ch.separator);

            for (Note s : scale.notes) { // for1

                // Only notes whose value is 5 count, regardless of midInOctave or range. The root
                // is added four times and the third and fifth once, so with all three present the
                // root is chosen with probability 4/6.
                if (s.value == 5)
                {

                    if (s.pitchClass.equals(newChord.getRootName())) {
                        msg.candidates.add(s);
                        msg.candidates.add(s);
                        msg.candidates.add(s);
                        msg.candidates.add(s);
                    }
                    if (s.pitchClass.equals(newChord.getThird())) {
                        msg.candidates.add(s);
                    }
                    if (s.pitchClass.equals(newChord.getFifth())) {
                        msg.candidates.add(s);
                    }

                }

            } // end for1


            if (msg.candidates.size() > 0) {

                // pick a random good value

                int randomTint = randomInt(1, msg.candidates.size());
                int randomT = randomTint - 1;

                msg = msg.candidates.get(randomT);

            }

        } // end try1
        catch (Exception e1) {} // end catch1

        return msg;
    } // end generateCompleteNoteFixed


    /**
     * Chord-tone choice for BASIC: like generateRandomChordNote, but with wideMelodic as a fixed
     * limit, rootValue, thirdValue and fifthValue as weights, no tolerance widening and no range
     * filter.
     */
    Note generateChordNote(int i, boolean fixed) {
        Note leftHandPrev = secondaryTrack.steps.get(i);
        Note msg = new Note("-");

        try { // try1
            calculateScore(leftHandPrev.lead, leftHandPrev.follow);

            if (leftHandPrev.chord == null) {
                leftHandPrev.chord = new Chord(chordNamesForScale().get(0));
                primarySequence.notes.get(0).setChord(leftHandPrev.chord.chordName);
                secondarySequence.notes.get(0).setChord(leftHandPrev.chord.chordName);
            }

            Chord newChord = null;

            newChord = new Chord(leftHandPrev.chord.chordName);

            for (Chord ch : leftHandPrev.chords)
                if (ch.sustained)
                    newChord = new Chord(ch.separator);


            for (Note s : scale.notes) { // for1

                // CALCULATE MELODIC FILTERS
                int leadinterval, followinterval;

                leadinterval =  s.intervalTo(leftHandPrev.lead);
                if (leadinterval > 100)
                    leadinterval =  s.intervalTo(new Note(primaryTrack.steps.get(i).fallbackName));

                followinterval =  s.intervalTo(leftHandPrev.follow);
                if (followinterval > 100)
                    followinterval =  s.intervalTo(new Note(primaryTrack.steps.get(i).fallbackName));

                // A note more than wideMelodic semitones from either neighbour is skipped before
                // any chord test.
                if (! (Math.abs(leadinterval) <= wideMelodic && Math.abs(followinterval) <= wideMelodic))
                    continue;

                // CHORD ROOT
                if (s.pitchClass.equals(newChord.getRootName()))
                    if (fixed && s.fitsBetween(leftHandPrev.lead, leftHandPrev.follow) || !fixed)
                        for (int wid = 1; wid <= rootValue; wid++) // for2
                            msg.candidates.add(s);

                // CHORD THIRD
                if (s.pitchClass.equals(newChord.getThird()))
                    if (fixed && s.fitsBetween(leftHandPrev.lead, leftHandPrev.follow) || !fixed)
                        for (int wid = 1; wid <= thirdValue; wid++) // for2
                            msg.candidates.add(s);

                // CHORD FIFTH
                if (s.pitchClass.equals(newChord.getFifth()))
                    if (fixed && s.fitsBetween(leftHandPrev.lead, leftHandPrev.follow) || !fixed)
                        for (int wid = 1; wid <= fifthValue; wid++) // for2
                            msg.candidates.add(s);
            } // end for1


            if (msg.candidates.size() > 0) {

                // pick a random good value
                int randomTint = randomInt(1, msg.candidates.size());
                int randomT = randomTint - 1;

                msg = msg.candidates.get(randomT);

            } else {
                if (leftHandPrev.follow != null)
                    msg.setName(leftHandPrev.follow.name);
            }

            if (!msg.name.equals("-") && !msg.name.equals("*") && !msg.name.equals("P"))
                return msg;

            // A marker result becomes the scale root in octave midInOctave, with no constrained
            // variant.
            msg.setName(""+scale.root+midInOctave);
            return msg;

        } // end try1
        catch (Exception e1) {} // end catch1

        return msg;
    } // end generateChordNote


    /**
     * EXPERT's chord-tone picker. After the same widening, range filter and sustained-chord
     * override as generateRandomChordNote, it weights each pitch class by its distance from the
     * chord root, using MainActivity tables chosen by the chord's quality. Used for weighted and
     * held steps.
     */
    Note generateWeightedChordNote(int i, boolean fixed, int tolerance) {
        Note leftHandPrev = secondaryTrack.steps.get(i);
        Note msg = new Note("-");

        try { // try1

            calculateScore(leftHandPrev.lead, leftHandPrev.follow);

            try {

                int index = leftHandPrev.lead.intervalTo(leftHandPrev.follow);
                // tolerance 12 with neighbours 15 apart becomes 19.
                if (Math.abs(index) < 100 && Math.abs(index) >= tolerance)
                    tolerance = Math.abs(index) + 4;

            } catch (Exception e) {}

            if (leftHandPrev.chord == null) {
                leftHandPrev.chord = new Chord(chordNamesForScale().get(0));
                primarySequence.notes.get(0).setChord(leftHandPrev.chord.chordName);
                secondarySequence.notes.get(0).setChord(leftHandPrev.chord.chordName);
            }


            Chord newChord = null;
            newChord = new Chord(leftHandPrev.chord.chordName);

            for (Chord ch : leftHandPrev.chords)
                if (ch.sustained)
                    newChord = new Chord(ch.separator);


            for (Note s : scale.notes) { // for1

                if (!(constrained && isInRange(s) || !constrained))
                    continue;

                // CALCULATE MELODIC FILTERS
                int leadinterval, followinterval;

                leadinterval =  s.intervalTo(leftHandPrev.lead);
                if (leadinterval > 100)
                    leadinterval =  s.intervalTo(new Note(primaryTrack.steps.get(i).fallbackName));

                followinterval =  s.intervalTo(leftHandPrev.follow);
                if (followinterval > 100)
                    followinterval =  s.intervalTo(new Note(primaryTrack.steps.get(i).fallbackName));

                if (! (Math.abs(leadinterval) <= tolerance && Math.abs(followinterval) <= tolerance))
                    continue;

                // CHORD ROOT
                if (newChord.quality.equals("MAJOR")) {
                    if (s.pitchClass.equals(newChord.getRootName()))
                        if (fixed && s.fitsBetween(leftHandPrev.lead, leftHandPrev.follow) || !fixed)
                            for (int wid = 1; wid <= MainActivity.majorChordRootWeight; wid++) // for2
                                msg.candidates.add(s);

                    // CHORD THIRD
                    if (s.pitchClass.equals(newChord.getThird()))
                        if (fixed && s.fitsBetween(leftHandPrev.lead, leftHandPrev.follow) || !fixed)
                            for (int wid = 1; wid <= MainActivity.majorChordThirdWeight; wid++) // for2
                                msg.candidates.add(s);

                    // CHORD FIFTH
                    if (s.pitchClass.equals(newChord.getFifth()))
                        if (fixed && s.fitsBetween(leftHandPrev.lead, leftHandPrev.follow) || !fixed)
                            for (int wid = 1; wid <= MainActivity.majorChordFifthWeight; wid++) // for2
                                msg.candidates.add(s);

                    // MAJOR 7TH
                    Note spec = new Note(newChord.getRootName() + "4");
                    if (s.pitchClass.equals(spec.atSemitones(11).pitchClass))
                        if (fixed && s.fitsBetween(leftHandPrev.lead, leftHandPrev.follow) || !fixed)
                            for (int wid = 1; wid <= MainActivity.majorChordSeventhWeight; wid++) // for2
                                msg.candidates.add(s);

                    // MAJOR 6TH
                    if (s.pitchClass.equals(spec.atSemitones(9).pitchClass))
                        if (fixed && s.fitsBetween(leftHandPrev.lead, leftHandPrev.follow) || !fixed)
                            for (int wid = 1; wid <= MainActivity.majorChordSixthWeight; wid++) // for2
                                msg.candidates.add(s);

                    // MAJOR 2ND
                    if (s.pitchClass.equals(spec.atSemitones(2).pitchClass))
                        if (fixed && s.fitsBetween(leftHandPrev.lead, leftHandPrev.follow) || !fixed)
                            for (int wid = 1; wid <= MainActivity.majorChordSecondWeight; wid++) // for2
                                msg.candidates.add(s);

                    // PERFECT 4TH
                    if (s.pitchClass.equals(spec.atSemitones(5).pitchClass))
                        if (fixed && s.fitsBetween(leftHandPrev.lead, leftHandPrev.follow) || !fixed)
                            for (int wid = 1; wid <= MainActivity.majorChordFourthWeight; wid++) // for2
                                msg.candidates.add(s);

                    // MINOR 2ND
                    if (s.pitchClass.equals(spec.atSemitones(1).pitchClass))
                        if (fixed && s.fitsBetween(leftHandPrev.lead, leftHandPrev.follow) || !fixed)
                            for (int wid = 1; wid <= MainActivity.majorChordFlatSecondWeight; wid++) // for2
                                msg.candidates.add(s);

                    // MINOR 3RD
                    if (s.pitchClass.equals(spec.atSemitones(3).pitchClass))
                        if (fixed && s.fitsBetween(leftHandPrev.lead, leftHandPrev.follow) || !fixed)
                            for (int wid = 1; wid <= MainActivity.majorChordFlatThirdWeight; wid++) // for2
                                msg.candidates.add(s);

                    // DIMINISHED 5TH
                    if (s.pitchClass.equals(spec.atSemitones(6).pitchClass))
                        if (fixed && s.fitsBetween(leftHandPrev.lead, leftHandPrev.follow) || !fixed)
                            for (int wid = 1; wid <= MainActivity.majorChordFlatFifthWeight; wid++) // for2
                                msg.candidates.add(s);

                    // MINOR 6TH
                    if (s.pitchClass.equals(spec.atSemitones(8).pitchClass))
                        if (fixed && s.fitsBetween(leftHandPrev.lead, leftHandPrev.follow) || !fixed)
                            for (int wid = 1; wid <= MainActivity.majorChordFlatSixthWeight; wid++) // for2
                                msg.candidates.add(s);

                    // MINOR 7TH
                    if (s.pitchClass.equals(spec.atSemitones(10).pitchClass))
                        if (fixed && s.fitsBetween(leftHandPrev.lead, leftHandPrev.follow) || !fixed)
                            for (int wid = 1; wid <= MainActivity.majorChordFlatSeventhWeight; wid++) // for2
                                msg.candidates.add(s);
                } else {
                    // CHORD ROOT
                    if (s.pitchClass.equals(newChord.getRootName()))
                        if (fixed && s.fitsBetween(leftHandPrev.lead, leftHandPrev.follow) || !fixed)
                            for (int wid = 1; wid <= MainActivity.minorChordRootWeight; wid++) // for2
                                msg.candidates.add(s);

                    // CHORD THIRD
                    if (s.pitchClass.equals(newChord.getThird()))
                        if (fixed && s.fitsBetween(leftHandPrev.lead, leftHandPrev.follow) || !fixed)
                            for (int wid = 1; wid <= MainActivity.minorChordThirdWeight; wid++) // for2
                                msg.candidates.add(s);

                    // CHORD FIFTH
                    if (s.pitchClass.equals(newChord.getFifth()))
                        if (fixed && s.fitsBetween(leftHandPrev.lead, leftHandPrev.follow) || !fixed)
                            for (int wid = 1; wid <= MainActivity.minorChordFifthWeight; wid++) // for2
                                msg.candidates.add(s);

                    // MINOR 7TH
                    Note spec = new Note(newChord.getRootName() + "4");
                    if (s.pitchClass.equals(spec.atSemitones(10).pitchClass))
                        if (fixed && s.fitsBetween(leftHandPrev.lead, leftHandPrev.follow) || !fixed)
                            for (int wid = 1; wid <= MainActivity.minorChordSeventhWeight; wid++) // for2
                                msg.candidates.add(s);

                    // MINOR 6TH
                    if (s.pitchClass.equals(spec.atSemitones(8).pitchClass))
                        if (fixed && s.fitsBetween(leftHandPrev.lead, leftHandPrev.follow) || !fixed)
                            for (int wid = 1; wid <= MainActivity.minorChordSixthWeight; wid++) // for2
                                msg.candidates.add(s);

                    // MAJOR 2ND
                    if (s.pitchClass.equals(spec.atSemitones(2).pitchClass))
                        if (fixed && s.fitsBetween(leftHandPrev.lead, leftHandPrev.follow) || !fixed)
                            for (int wid = 1; wid <= MainActivity.minorChordSecondWeight; wid++) // for2
                                msg.candidates.add(s);

                    // PERFECT 4TH
                    if (s.pitchClass.equals(spec.atSemitones(5).pitchClass))
                        if (fixed && s.fitsBetween(leftHandPrev.lead, leftHandPrev.follow) || !fixed)
                            for (int wid = 1; wid <= MainActivity.minorChordFourthWeight; wid++) // for2
                                msg.candidates.add(s);

                    // MINOR 2ND
                    if (s.pitchClass.equals(spec.atSemitones(1).pitchClass))
                        if (fixed && s.fitsBetween(leftHandPrev.lead, leftHandPrev.follow) || !fixed)
                            for (int wid = 1; wid <= MainActivity.minorChordFlatSecondWeight; wid++) // for2
                                msg.candidates.add(s);

                    // MAJOR 3RD
                    if (s.pitchClass.equals(spec.atSemitones(4).pitchClass))
                        if (fixed && s.fitsBetween(leftHandPrev.lead, leftHandPrev.follow) || !fixed)
                            for (int wid = 1; wid <= MainActivity.minorChordMajorThirdWeight; wid++) // for2
                                msg.candidates.add(s);

                    // DIMINISHED 5TH
                    if (s.pitchClass.equals(spec.atSemitones(6).pitchClass))
                        if (fixed && s.fitsBetween(leftHandPrev.lead, leftHandPrev.follow) || !fixed)
                            for (int wid = 1; wid <= MainActivity.minorChordFlatFifthWeight; wid++) // for2
                                msg.candidates.add(s);

                    // MAJOR 6TH
                    if (s.pitchClass.equals(spec.atSemitones(9).pitchClass))
                        if (fixed && s.fitsBetween(leftHandPrev.lead, leftHandPrev.follow) || !fixed)
                            for (int wid = 1; wid <= MainActivity.minorChordMajorSixthWeight; wid++) // for2
                                msg.candidates.add(s);

                    // MAJOR 7TH
                    if (s.pitchClass.equals(spec.atSemitones(11).pitchClass))
                        if (fixed && s.fitsBetween(leftHandPrev.lead, leftHandPrev.follow) || !fixed)
                            for (int wid = 1; wid <= MainActivity.minorChordMajorSeventhWeight; wid++) // for2
                                msg.candidates.add(s);
                } // end minor


            } // end for1


            // Entries are drawn uniformly, so the weights set the odds; all-zero weights leave the
            // list empty and the follow note's name is used.
            if (msg.candidates.size() > 0) {

                // pick a random good value
                int randomTint = randomInt(1, msg.candidates.size());
                int randomT = randomTint - 1;

                msg = msg.candidates.get(randomT);

            } else {
                if (leftHandPrev.follow != null)
                    msg.setName(leftHandPrev.follow.name);
            }

            // A marker result becomes the scale root in octave midInOctave.
            if (msg.name.equals("-") || msg.name.equals("*") || msg.name.equals("P")) {
                msg.setName(""+scale.root+midInOctave);
                if (constrained)
                    msg.setName(""+scale.root+midInOctave);
            }

        } // end try1
        catch (Exception e1) {} // end catch1

        return msg;
    } // end generateWeightedChordNote

    Note generateFirstNote(int i) { // first note: chord tone in the middle octave, root favoured
        Note leftHandPrev = secondaryTrack.steps.get(i);
        Note msg = new Note(""+scale.root+midInOctave);
        // Octave 5 unless constrained, when midInOctave is required instead; midNote 60 makes that
        // 4.
        int octave = 5;

        try {
            if (constrained)
                octave = midInOctave;

            // A missing chord takes the scale's first chord name, which is also written to note 0
            // of both sequences; for step 0 that is this step's own entry.
            if (leftHandPrev.chord == null) {
                leftHandPrev.chord = new Chord(chordNamesForScale().get(0));
                primarySequence.notes.get(0).setChord(leftHandPrev.chord.chordName);
                secondarySequence.notes.get(0).setChord(leftHandPrev.chord.chordName);
            }

            Chord newChord = new Chord(leftHandPrev.chord.chordName);

            for (Chord ch : leftHandPrev.chords)
                if (ch.sustained)
                    newChord = new Chord(ch.separator);

            for (Note s : scale.notes) {
                if ((constrained && isInRange(s) || !constrained) && s.value == octave) {
                    // Root twice, third and fifth once, so with all three present the root has
                    // probability 2/4. With no match, msg keeps root plus midInOctave.
                    if (s.pitchClass.equals(newChord.getRootName())) {
                        msg.candidates.add(s);
                        msg.candidates.add(s);
                    }
                    if (s.pitchClass.equals(newChord.getThird())) {
                        msg.candidates.add(s);
                    }
                    if (s.pitchClass.equals(newChord.getFifth())) {
                        msg.candidates.add(s);
                    }
                }
            }

            if (msg.candidates.size() > 0) {

                // pick a random good value
                int randomTint = randomInt(1, msg.candidates.size());
                int randomT = randomTint - 1;

                msg = msg.candidates.get(randomT);
            }

        } catch (Exception e1) {}

        return msg;
    } // end generateFirstNote

    Note generateWeightedFirstNote(int i) { // first note: chord tone in the middle octave, fixed weights per chord quality
        Note leftHandPrev = secondaryTrack.steps.get(i);
        Note msg = new Note(""+scale.root+midInOctave);
        int octave = 5;

        try {
            if (constrained)
                octave = midInOctave;

            if (leftHandPrev.chord == null) {
                leftHandPrev.chord = new Chord(chordNamesForScale().get(0));
                primarySequence.notes.get(0).setChord(leftHandPrev.chord.chordName);
                secondarySequence.notes.get(0).setChord(leftHandPrev.chord.chordName);
            }

            Chord newChord = new Chord(leftHandPrev.chord.chordName);

            for (Chord ch : leftHandPrev.chords)
                if (ch.sustained)
                    newChord = new Chord(ch.separator);

            for (Note s : scale.notes) {
                if ((constrained && isInRange(s) || !constrained) && s.value == octave) {
                    // Fixed counts instead of MainActivity weights. A major chord gives 33, 10 and
                    // 15 entries, so the root is drawn 33 times in 58; any other quality gives 32,
                    // 13 and 12, so the root is drawn 32 times in 57.
                    if (newChord.quality.equals("MAJOR")) {
                        if (s.pitchClass.equals(newChord.getRootName()))
                            for (int wid = 0; wid < 33; wid++)
                                msg.candidates.add(s);
                        if (s.pitchClass.equals(newChord.getThird()))
                            for (int wid = 0; wid < 10; wid++)
                                msg.candidates.add(s);
                        if (s.pitchClass.equals(newChord.getFifth()))
                            for (int wid = 0; wid < 15; wid++)
                                msg.candidates.add(s);
                    } else {
                        if (s.pitchClass.equals(newChord.getRootName()))
                            for (int wid = 0; wid < 32; wid++)
                                msg.candidates.add(s);
                        if (s.pitchClass.equals(newChord.getThird()))
                            for (int wid = 0; wid < 13; wid++)
                                msg.candidates.add(s);
                        if (s.pitchClass.equals(newChord.getFifth()))
                            for (int wid = 0; wid < 12; wid++)
                                msg.candidates.add(s);
                    }
                }
            }

            if (msg.candidates.size() > 0) {

                // pick a random good value
                int randomTint = randomInt(1, msg.candidates.size());
                int randomT = randomTint - 1;

                msg = msg.candidates.get(randomT);
            }

        } catch (Exception e1) {}

        // Without a matching chord tone in the chosen octave, this is root plus midInOctave as set
        // above.
        return msg;
    } // end generateWeightedFirstNote

}
