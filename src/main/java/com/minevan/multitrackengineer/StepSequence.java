/*
 * Holds one melody line as a list of Note steps and derives, for each step, how long it sounds,
 * how strong its place in the bar is, which notes come before and after it, and which chords lie
 * under it. A "-" or "P" name marks a step without a new note. refresh runs countSpans,
 * computeLevels, linkNeighbours and propagateNotes in that order. applyPattern calls refresh
 * before matching steps to the chords of a BeatSequence position by position. storeMaxima and
 * restoreMaxima copy maxWeight to and from the static MainActivity.melodyRandomValues list,
 * indexed by step position.
 */
package com.minevan.multitrackengineer;

import java.util.ArrayList;

public class StepSequence
{

    /**
     * names is rebuilt by countSpans. The four step strings hold the barLevel, beatLevel, weight
     * and maxWeight of every step as space-separated text, rebuilt by computeLevels.
     */
    String names = "";
    String stepTypes = "";
    String stepAccents = "";
    String stepSlots = "";
    String stepTotals = "";

    ArrayList<Note> steps = new ArrayList<Note>();

    /**
     * Splits on single spaces, so two spaces in a row give an empty token that also becomes a
     * Note. Every Note gets the same bar value.
     */
    public StepSequence(String stepsString, int bar)
    {
        // split the steps string into an arraylist of steps

        String[] stepsArray = stepsString.split(" ");

        for (String step : stepsArray)
        {
            Note newStep = new Note(step, bar);

            steps.add(newStep);
        }

    }

    /**
     * Only name and stepsPerBar go into each new Note, so spans, weights, links and chords must be
     * derived again with refresh.
     */
    public StepSequence(ArrayList<Note> originalNotes)
    {
        // create a copy of the notes arraylist

        for (Note stp : originalNotes)
        {
            Note newNote = new Note(stp.name, stp.stepsPerBar);

            this.steps.add(newNote);
        }

    }

    /**
     * A position outside the list, including a negative one, yields a new "-" step instead of an
     * exception.
     */
    Note getStep(int stepNumber)
    {
        Note neutralStep = new Note("-");

        Note requestedStep = neutralStep;

        try
        {
            requestedStep = steps.get(stepNumber);
        }
        catch (Exception e)
        {
        }

        return requestedStep;
    }

    /**
     * countSpans must run before computeLevels, whose second pass reads span. computeLevels must
     * run before linkNeighbours, which relies on the index it assigns.
     */
    void refresh()
    {

        countSpans();

        computeLevels();

        linkNeighbours();

        propagateNotes();

    }

    void applyPattern(BeatSequence melodyChords)
    {
        /*
         * Links every step to the chord that sounds at it
         */

        refresh();

        // Walks the chords alongside the steps. A "-" or "P" chord continues the last real chord,
        // or gives null before the first one. For chords C, -, G, P the steps get C (start), C, G
        // (start), G. The chord list must not be longer than steps, or get throws.
        int j = 0;

        Chord chord = null;

        for (Chord recentChord : melodyChords.notes)
        {
            if (recentChord.chordName.equals("-") || recentChord.chordName.equals("P"))
            {
                steps.get(j).chordStart = false;

                if (chord != null)
                {
                    steps.get(j).chord = chord;
                }
                else
                {
                    steps.get(j).chord = null;
                }

            }
            else
            {
                steps.get(j).chordStart = true;
                steps.get(j).chord = recentChord;

                chord = recentChord;

            }

            j++;
        }

        fillTrackNotes(melodyChords);

    }

    /**
     * For names -, A, -, P, B the fallbackName values become -, A, A, A, B, and steps before the
     * first note keep "-". lastDetail follows the same rule, taking its values from detail.
     */
    void propagateNotes()
    {
        // propagate notes from last played note
        String name = "-";
        String detail = "-";


        for (int i = 0; i < steps.size(); i++)
        {   if (!steps.get(i).name.equals("-") && !steps.get(i).name.equals("P"))
            {

                name = steps.get(i).name;
                detail = steps.get(i).detail;
            }
            steps.get(i).fallbackName = name;
            steps.get(i).lastDetail = detail;
        }

    }

    /**
     * For each step, collects the chords whose separator is neither "-" nor "P" at every position
     * from index to index + span - 1. Held steps with span -1 cover nothing and end with an empty
     * list. Positions past the end of melodyChords.notes throw.
     */
    void fillTrackNotes(BeatSequence melodyChords){

        for (Note stp : steps)
        {
            stp.chords.clear();

            for (int i = stp.index; i < stp.index + stp.span; i++)
            {   if (!melodyChords.notes.get(i).separator.equals("-") && !melodyChords.notes.get(i).separator.equals("P"))
            stp.chords.add(melodyChords.notes.get(i));

            }


        }
    }

    /**
     * Span is 1 plus the number of "-" steps right after a step, and every later "-" or "P" step
     * gets -1. A "P" ends the run instead of extending it: for A, -, -, P, B the spans are 3, -1,
     * -1, -1, 1.
     */
    void countSpans()
    {
        // how long every note lasts

        int l = steps.size();

        int[] rhythm = new int[l];


        names = "";

        try
        {

            for (int i = 0; i < l; i++)
            {

                names += steps.get(i).name + " ";

                if (steps.get(i).name.equals("-") || steps.get(i).name.equals("P"))
                {
                    // A "-" or "P" at position 0 is not marked -1 but counted like a note, so the
                    // first step always has a span.
                    if (i != 0)
                    {

                        steps.get(i).span = -1;

                        continue;

                    }

                }

                int j = i;


                int spanCounter = 1;

                for (j = i + 1; j < l; j++)
                {
                    if (steps.get(j).name.equals("-"))
                    {
                        spanCounter++;

                    }

                    else
                    {
                        steps.get(i).span = spanCounter;

                        break; // otherwise it will add 1 for each next note
                    }

                }

                steps.get(i).span = spanCounter ;


            }


        }
        catch (Exception ex)
        {

        }


    }

    void computeLevels()
    {
        stepTypes = "";
        stepAccents = "";
        stepSlots = "";
        stepTotals = "";

        for (int i = 0; i < steps.size(); i++)
        {
            // determine the position within the bar and within the beat

            steps.get(i).index = i;

            try
            {
                // With more than two steps per bar, the quarter of the bar sets barLevel to 4, 1,
                // 2 or 0. With 16 steps, positions 0-3, 4-7, 8-11 and 12-15 get those values.
                if (steps.get(i).stepsPerBar > 2)
                {
                    if (i % steps.get(i).stepsPerBar < steps.get(i).stepsPerBar / 4)
                    { // first quarter of the bar
                        steps.get(i).barLevel = 4; // higher number means more beat
                    }
                    else if (i % steps.get(i).stepsPerBar < steps.get(i).stepsPerBar * 2 / 4)
                    {
                        // second quarter of the bar
                        steps.get(i).barLevel = 1;
                    }
                    else if (i % steps.get(i).stepsPerBar < steps.get(i).stepsPerBar * 3 / 4)
                    {

                        // third quarter of the bar
                        steps.get(i).barLevel = 2;
                    }
                    else if (i % steps.get(i).stepsPerBar < steps.get(i).stepsPerBar * 4 / 4)
                    {
                        // last quarter of the bar
                        steps.get(i).barLevel = 0;
                    }

                }
                else if (steps.get(i).stepsPerBar == 2)
                {
                    if (i % steps.get(i).stepsPerBar == 0)
                    {
                        steps.get(i).barLevel = 4;

                    }
                    else
                    {
                        steps.get(i).barLevel = 2;
                    }

                }
                else if (steps.get(i).stepsPerBar == 1)
                {
                    steps.get(i).barLevel = 4;


                }

                // At 16 or more steps per bar, each group of four steps is one beat; at 8 steps,
                // pairs are used. For other sizes above 2, such as 4 or 12, beatLevel is not
                // assigned here and the Note keeps its previous value.
                if (steps.get(i).stepsPerBar >= 16)
                {
                    if (i % 4 == 0)
                    { // full
                        steps.get(i).beatLevel = 4; // higher number means more beat
                    }
                    else if (i % 4 == 2)
                    {
                        // half
                        steps.get(i).beatLevel = 2;
                    }
                    else if (i % 4 == 1)
                    {
                        // first sixteenth after the beat
                        steps.get(i).beatLevel = 1;
                    }
                    else
                    {
                        // last sixteenth before the beat
                        steps.get(i).beatLevel = 0;
                    }

                }
                else if (steps.get(i).stepsPerBar == 8)
                {
                    if (i % 2 == 0)
                    {
                        steps.get(i).beatLevel = 4;

                    }
                    else
                    {
                        steps.get(i).beatLevel = 2;
                    }

                }
                else if (steps.get(i).stepsPerBar <= 2)
                {
                    steps.get(i).beatLevel = 4;

                }

                // combine bar and beat levels into a weight

                if (steps.get(i).barLevel == 4 && steps.get(i).beatLevel == 4)
                {
                    // With 16 steps, position 0 has levels 4 and 4 (weight 8), position 8 has 2
                    // and 4 (weight 4), position 4 has 1 and 4 (weight 2), and position 14 has 0
                    // and 2 (weight 0).
                    steps.get(i).weight = 8; // higher number means more beat
                }
                else if (steps.get(i).barLevel == 4 && steps.get(i).beatLevel == 2)
                {
                    steps.get(i).weight = 4;
                }
                else if (steps.get(i).barLevel == 4 && steps.get(i).beatLevel == 1)
                {
                    steps.get(i).weight = 4;
                }
                else if (steps.get(i).barLevel == 4 && steps.get(i).beatLevel == 0)
                {
                    steps.get(i).weight = 2;
                }
                else if (steps.get(i).barLevel == 2 && steps.get(i).beatLevel == 4)
                {
                    steps.get(i).weight = 4;
                }
                else if (steps.get(i).barLevel == 2 && steps.get(i).beatLevel == 2)
                {
                    steps.get(i).weight = 2;
                }
                else if (steps.get(i).barLevel == 2 && steps.get(i).beatLevel == 1)
                {
                    steps.get(i).weight = 2;
                }
                else if (steps.get(i).barLevel == 2 && steps.get(i).beatLevel == 0)
                {
                    steps.get(i).weight = 0;
                }
                else if (steps.get(i).barLevel == 1 && steps.get(i).beatLevel == 4)
                {
                    steps.get(i).weight = 2;
                }
                else if (steps.get(i).barLevel == 1 && steps.get(i).beatLevel == 2)
                {
                    steps.get(i).weight = 0;
                }
                else if (steps.get(i).barLevel == 1 && steps.get(i).beatLevel == 1)
                {
                    steps.get(i).weight = 0;
                }
                else if (steps.get(i).barLevel == 1 && steps.get(i).beatLevel == 0)
                {
                    steps.get(i).weight = 0;
                }
                else if (steps.get(i).barLevel == 0 && steps.get(i).beatLevel == 4)
                {
                    steps.get(i).weight = 2;
                }
                else if (steps.get(i).barLevel == 0 && steps.get(i).beatLevel == 2)
                {
                    steps.get(i).weight = 0;
                }
                else if (steps.get(i).barLevel == 0 && steps.get(i).beatLevel == 1)
                {
                    steps.get(i).weight = 0;
                }
                else if (steps.get(i).barLevel == 0 && steps.get(i).beatLevel == 0)
                {
                    steps.get(i).weight = 0;
                }

                // Reset here so held steps, which the next loop skips, end with maxWeight 0.
                steps.get(i).maxWeight = 0;

            }
            catch (Exception e)
            {
            }

        }

        for (int i = 0; i < steps.size(); i++)
        {
            // if note is not empty, get max slot within its duration
            if (steps.get(i).span != -1)
            {

                // A note's maxWeight is the strongest weight anywhere in its span. A note at
                // position 12 (weight 2) with span 5 also covers position 16 (weight 8), so it
                // gets 8. The span always ends inside the list because countSpans only counts the
                // steps that follow.
                int max = steps.get(i).weight;

                for (int j = i; j <= i + steps.get(i).span - 1; j++)
                {
                    if (steps.get(j).weight > max)
                    {
                        max = steps.get(j).weight;
                    }

                }

                steps.get(i).maxWeight = max;
            }


            stepTypes += String.valueOf(steps.get(i).barLevel) + " ";
            stepAccents += String.valueOf(steps.get(i).beatLevel) + " ";
            stepSlots += String.valueOf(steps.get(i).weight) + " ";
            stepTotals += String.valueOf(steps.get(i).maxWeight) + " ";
        }

    }

    /**
     * Raises each entry of MainActivity.melodyRandomValues to at least the maxWeight of the note
     * step at the same position, and leaves entries at held steps alone. If the list is shorter
     * than steps, the read at the end of the loop throws and the outer catch ends the pass there.
     */
    void storeMaxima()
    {
        // update random maxima values

        String maxima = "";
        String stept = "";
        try
        {
            String spans = "";
            for (int i = 0; i < steps.size(); i++)
            {
                stept += String.valueOf(steps.get(i).maxWeight) + " ";
                spans += steps.get(i).name;
            }

            for (int i = 0; i < steps.size(); i++)
            {

                if (steps.get(i).span != -1)
                {
                    try
                    {

                        if (MainActivity.melodyRandomValues.get(i) < steps.get(i).maxWeight)
                        {
                            MainActivity.melodyRandomValues.set(i, steps.get(i).maxWeight);
                        }
                    }
                    catch (Exception ex)
                    {

                    }

                }

                maxima += String.valueOf(MainActivity.melodyRandomValues.get(i));
            }

        }
        catch (Exception ex)
        {

        }

    }

    /**
     * Does the reverse of storeMaxima: a stored value larger than a note's maxWeight replaces it.
     * computeLevels resets maxWeight, so the raised values last only until the next refresh.
     */
    void restoreMaxima(){
        String maxima = "";
        String stept = "";
        try
        {
            String spans = "";
            for (int i = 0; i < steps.size(); i++)
            {
                stept += String.valueOf(steps.get(i).maxWeight) + " ";
                spans += steps.get(i).name;
            }

            for (int i = 0; i < steps.size(); i++)
            {

                if (steps.get(i).span != -1)
                {
                    try
                    {

                        if (MainActivity.melodyRandomValues.get(i) > steps.get(i).maxWeight)
                        {
                            steps.get(i).maxWeight = MainActivity.melodyRandomValues.get(i).intValue();
                        }
                    }
                    catch (Exception ex)
                    {

                    }

                }

                maxima += String.valueOf(steps.get(i).maxWeight);
            }

        }
        catch (Exception ex)
        {

        }

    }

    /**
     * Marks note steps as played and chains them through lead and follow. "-" and "P" steps get
     * played false, and their lead and follow are left as they were.
     */
    void linkNeighbours()
    {
        Note memorizedRecentStep = null;
        int lastPlayedIndex = 0;
        for (Note stp : this.steps)
        {
            if (stp.name.equals("-") || stp.name.equals("P"))
            {
                stp.played = false;

                continue;

            }
            // index comes from computeLevels and is used below as a list position, so it must
            // match the step's place in the list.
            lastPlayedIndex = stp.index;

            stp.played = true;

            if (memorizedRecentStep != null)
            {
                memorizedRecentStep.follow = stp;
                stp.lead = memorizedRecentStep;
            }

            memorizedRecentStep = stp;
        }

        // the last played note is followed by the first one
        for (Note stp : this.steps)
        {
            if (!stp.name.equals("-") && !stp.name.equals("P"))
            {
                steps.get(lastPlayedIndex).follow = stp;
                break;

            }
        }

    }

}
