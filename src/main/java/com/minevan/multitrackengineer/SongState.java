/*
 * Keeps one track of the song: its instrument settings, a row of BeatRowView steps, and
 * space-separated text forms of the steps' notes, chords and weights. The constructor loads range,
 * sound key and chance tables from the instrument name, then builds stepCount steps.
 * updatePlayback and updateGuitarPlayback count the selected steps, may roll a rhythm with
 * generateRhythm or generateSwingRhythm, pass the texts to a PhraseGenerator, then fill note slots
 * by the weights of the StepSequence pattern. Export runs initMidi, then playStepEvent or
 * playStepChord for each step into a MidiWriter. playStep, playVoices and playPreview sound steps
 * live through SoundPools held statically by MainActivity, whose static timing fields many methods
 * read.
 */
package com.minevan.multitrackengineer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.media.SoundPool;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class SongState
{
  /**
   * soundPool and soundMap are chosen by playVoices from style; both stay null until a call meets
   * a style it knows.
   */
  SoundPool soundPool;
  HashMap<String, Integer> soundMap;
  /**
   * Created by initMidi and written by playChordEvent, playStepEvent and playStepChord, so
   * initMidi must run before any of them.
   */
  MidiWriter midiWriter;
  /**
   * Shared generator built in the constructor with the initial playMode; updatePlayback and
   * refreshAllTexts re-initialize it, while updateGuitarPlayback builds its own instance instead.
   */
  PhraseGenerator arranger;
  /**
   * Source of spans and weights for each step; updatePlayback, updateGuitarPlayback and
   * refreshStepNote dereference it, so it must be set before they run.
   */
  StepSequence pattern;
  /**
   * Copy of pattern's steps taken at the end of each generation pass; once it is non-null,
   * loadPatternVelocities copies pattern weights back into the steps.
   */
  StepSequence previousPattern;
  /**
   * startOffset, interval, extraOffset, stepSize, hitChance and hitVolume are filled by
   * applyChances per drum instrument; playRandomHits passes stepSize as the interval and hitVolume
   * as the hit probability.
   */
  int startOffset;
  int interval;
  int extraOffset;
  int stepSize;
  int hitChance;
  int maxHits;
  int hitVolume;
  int ghostVolume;
  int pairInterval;
  int pairOffset;
  int accent;
  String percussionNames;
  String cymbalNames;
  String tomNames;
  /**
   * beatPosition grows by 1/stepsPerBar on each playVoices call and is compared with beatThreshold
   * to decide how long an empty step lets the previous sound ring.
   */
  double beatPosition;
  double beatThreshold;
  /**
   * Stream IDs started by the last playVoices call that played something; the next sounding call
   * stops each of them first.
   */
  ArrayList<Integer> activeVoices;
  /**
   * MIDI pitches switched on by playChordEvent, kept so the next note or chord can switch each one
   * off.
   */
  ArrayList<Integer> chordVoices;
  int program;
  /**
   * Pitch of the last single note written to MIDI; 0 when no note is held.
   */
  int lastNoteVoice;
  /**
   * Stream ID of the last drum hit from playStep, stopped before the next hit; -1 until a play
   * succeeds.
   */
  int lastVoiceId;
  int lastDrumVoice;
  /**
   * Midpoint of rangeLow and rangeHigh, recomputed by applyInstrumentSettings for the melodic
   * instruments it knows.
   */
  int midNote;
  /**
   * stepClasses, stepKinds, stepVelocities and stepWeights hold barLevel, beatLevel, weight and
   * maxWeight of each step, one token per step, rebuilt by computeVelocities and
   * loadPatternVelocities.
   */
  String stepClasses;
  String stepKinds;
  String stepVelocities;
  String stepWeights;
  /**
   * Chord names of the steps, one token per step; restoreHarmonyText writes the tokens back to the
   * steps.
   */
  String harmonyNames;
  /**
   * Note names of the steps, one token per step; restoreNoteText writes them back, and
   * updateRhythmText and refreshAllTexts reuse it for chord names while they build a chord rhythm.
   */
  String noteNames;
  String accentText;
  /**
   * Drum pattern as "1"/"0" tokens from applyDrumSettings; for other track types updateCheckText
   * and rebuildSteps read its tokens as chords or notes.
   */
  String patternText;
  /**
   * Note tokens written by updateGuitarPlayback and read by rotateNotesLeft and rotateNotesRight,
   * which rotate from this text rather than from the steps.
   */
  String noteText;
  String unusedText;
  /**
   * Hit mask from updateRhythmText and refreshAllTexts: "1" for a sounding step, "-" otherwise.
   */
  String rhythmText;
  String velocityText;
  String playMode;
  /**
   * When true, the rhythm generators force step 0 silent; applyInstrumentSettings rolls it on each
   * call for bass, guitar, sologuitar and vocal.
   */
  boolean muteFirst;
  int fillChance;
  /**
   * useRepeat turns on the ending fill in the rhythm generators, which covers the last fillCount
   * steps.
   */
  boolean useRepeat;
  /**
   * quarterMode, secondaryActive and halfBarMode make later steps copy earlier hits in the rhythm
   * generators; they are tested in that order in an if/else chain, so the first true flag decides.
   */
  boolean quarterMode;
  int fillCount;
  boolean secondaryActive;
  boolean halfBarMode;
  String instrument;
  String style;
  int stepCount;
  /**
   * One BeatRowView per step in time order; the index in this list is the step number that every
   * method here uses.
   */
  ArrayList<BeatRowView> steps;
  /**
   * Compared against "melody", "harmony", "drums" and "system"; it selects which step fields are
   * read, written and played.
   */
  String trackType;
  MainActivity activity;
  Context context;
  InstrumentView rowView;
  /**
   * Percent chances used by randomizeSteps and set by applyBeatPreferences: offBeat, midBeat and
   * strongBeat go with barLevel 0, 2 and 4, fillChance, ghostChance and accentChance with
   * beatLevel 0, 2 and 4.
   */
  int offBeatChance;
  /**
   * Pitch written for a selected drum step, parsed by loadSoundKey from the digits of the numeric
   * sound key.
   */
  int drumNote;
  int volume;
  int noteOffset;
  int ghostChance;
  int hatFlag;
  int drumFlag;
  int strongBeatChance;
  int midBeatChance;
  int accentChance;
  /**
   * Key into MainActivity.clickSoundIds for live drum hits and previews.
   */
  String soundKey;
  boolean active;
  int rangeLow;
  int rangeHigh;
  /**
   * Density passed to the rhythm generators; in generateSwingRhythm each step adds 1/density to
   * the time since the last hit.
   */
  int volumeLevel;
  /**
   * -1 by default; the vocal branch of applyInstrumentSettings sets 1, 2 or 3, which pick how the
   * second half of a generated rhythm ends.
   */
  int phaseMode;
  int attack;
  int release;
  /**
   * Holds the value returned by the last clickSoundPool.play call in playStep; -1 before any call.
   */
  int soundVolume;
  
  /**
   * Sets every field to its default first, then overwrites instrument, style, volume, stepCount
   * and trackType from the arguments. The remaining order matters: the step row must exist before
   * PhraseGenerator receives this track, and applyInstrumentSettings divides by
   * MainActivity.stepsPerBar, which therefore must be nonzero. context has to be a MainActivity or
   * the cast throws ClassCastException.
   */
  public SongState(final Context context, final int n, final String instrument, final String style, final int stepCount, final int volume, final String trackType) {
    this.steps = new ArrayList<BeatRowView>();
    this.trackType = "";
    this.quarterMode = false;
    this.instrument = "";
    this.style = "";
    this.stepCount = 16;
    this.accent = 0;
    this.offBeatChance = 0;
    this.patternText = "";
    this.drumNote = 0;
    this.noteOffset = 0;
    this.volume = 100;
    this.strongBeatChance = 100;
    this.midBeatChance = 100;
    this.accentChance = 100;
    this.ghostChance = 100;
    this.fillChance = 0;
    this.drumFlag = 1;
    this.hatFlag = 1;
    this.soundKey = "";
    this.active = true;
    this.rangeLow = 0;
    this.rangeHigh = 1000;
    this.playMode = "ADVANCED";
    this.rhythmText = "";
    this.useRepeat = false;
    this.muteFirst = false;
    this.fillCount = 0;
    this.volumeLevel = 8;
    this.noteText = "";
    this.accentText = "";
    this.halfBarMode = false;
    this.secondaryActive = false;
    this.phaseMode = -1;
    this.midNote = 72;
    this.program = 0;
    this.quarterMode = false;
    this.attack = 12;
    this.release = 9;
    this.soundVolume = -1;
    this.lastVoiceId = -1;
    this.soundPool = null;
    this.soundMap = null;
    this.activeVoices = new ArrayList<Integer>();
    this.beatThreshold = 0.5;
    this.stepClasses = "";
    this.stepKinds = "";
    this.stepVelocities = "";
    this.stepWeights = "";
    this.cymbalNames = "chinesecymbal, crash, crash2";
    this.percussionNames = "ride, openhats, closedhats, pedalhihat, tambourine, cowbell, ride2, maracas, mutetriangle, opentriangle, highwoodblock, lowwoodblock, claves, cabasa, lowagogo, highagogo";
    this.tomNames = "tom1, tom2, tom3, tom4, floortom, tom5, tom6, hibongo, lowbongo, mutehiconga, openhiconga, lowconga, mutecuica, opencuica, lowtimbale, hightimbale";
    this.startOffset = 0;
    this.interval = 1;
    this.extraOffset = 0;
    this.stepSize = 1;
    this.hitChance = 10;
    this.maxHits = 30;
    this.ghostVolume = 10;
    this.hitVolume = 100;
    this.pairInterval = 30;
    this.pairOffset = 10;
    this.noteNames = "";
    this.velocityText = "";
    this.harmonyNames = "";
    this.unusedText = "";
    this.lastNoteVoice = 0;
    this.lastDrumVoice = 0;
    this.chordVoices = new ArrayList<Integer>();
    this.context = context;
    this.instrument = instrument;
    this.style = style;
    this.volume = volume;
    this.stepCount = stepCount;
    this.trackType = trackType;
    this.activity = (MainActivity)this.context;
    // The control view receives this track before loadTimbre and loadSoundKey have set its range
    // and sound key.
    this.rowView = new InstrumentView(this.activity, n, this);
    this.loadTimbre();
    this.loadSoundKey();
    // The list is replaced here, so it holds exactly stepCount rows numbered 0 to stepCount - 1.
    this.steps = new ArrayList<BeatRowView>();
    this.activity = (MainActivity)context;
    for (int i = 0; i < stepCount; ++i) {
      final BeatRowView beatRowView = new BeatRowView(context, i, this, trackType);
      this.steps.add(beatRowView);
    }
    this.arranger = new PhraseGenerator(this, this.playMode);
    // Chance tables come last because they read instrument and steps; applyInstrumentSettings also
    // rolls the random copy, rest and ending modes for the first time.
    this.applyBeatPreferences();
    this.applyInstrumentSettings();
    this.setDrumFlags();
  }
  
  /**
   * Joins selectedNote of each step in order with single spaces and trims the ends; notes C4, -,
   * E4 give "C4 - E4".
   */
  void updateNoteNames() {
    this.noteNames = "";
    for (int i = 0; i < this.steps.size(); ++i) {
      if (this.steps.get(i).chordOnly || this.steps.get(i).isEnabled) {
        this.noteNames = this.noteNames + this.steps.get(i).selectedNote + " ";
      }
      else {
        this.noteNames = this.noteNames + this.steps.get(i).selectedNote + " ";
      }
    }
    this.noteNames = this.noteNames.trim();
  }
  
  /**
   * Rebuilds four parallel texts in one pass: notes, previousNote values in velocityText, chord
   * names, and an "x" for each chordOnly step. Because of the final trim, unselected steps after
   * the last "x" leave no trace in accentText: chordOnly true then false gives just "x".
   */
  void updateAllTexts() {
    this.noteNames = "";
    this.harmonyNames = "";
    this.velocityText = "";
    this.accentText = "";
    for (int i = 0; i < this.steps.size(); ++i) {
      try {
        this.noteNames = this.noteNames + this.steps.get(i).selectedNote + " ";
        this.velocityText = this.velocityText + this.steps.get(i).previousNote + " ";
        this.harmonyNames = this.harmonyNames + this.steps.get(i).selectedChord + " ";
        this.accentText = this.accentText + (this.steps.get(i).chordOnly ? "x" : " ") + " ";
      }
      catch (Exception ex) {}
    }
    this.noteNames = this.noteNames.trim();
    this.velocityText = this.velocityText.trim();
    this.harmonyNames = this.harmonyNames.trim();
    this.accentText = this.accentText.trim();
  }
  
  /**
   * Returns true at the first step holding something playable: a chord other than "-" or empty for
   * harmony and system tracks, a note other than "-" or empty for melody tracks. Drum tracks
   * always give false.
   */
  boolean hasPlayableNote() {
    for (int i = 0; i < this.steps.size(); ++i) {
      if (this.trackType.equals("harmony")) {
        if (!this.steps.get(i).selectedChord.equals("-") && !this.steps.get(i).selectedChord.equals("")) {
          return true;
        }
      }
      else if (this.trackType.equals("system")) {
        if (!this.steps.get(i).selectedChord.equals("-") && !this.steps.get(i).selectedChord.equals("")) {
          return true;
        }
      }
      if (this.trackType.equals("melody") && !this.steps.get(i).selectedNote.equals("-") && !this.steps.get(i).selectedNote.equals("")) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Gives each step two weights from its place in the bar: barLevel from the beat grid and
   * beatLevel from the finer grid. maxWeight becomes the highest weight over the step's length, and
   * all four are written as strings. An exception, such as a beatUnit of 0, is swallowed for that
   * step, which keeps its old values.
   */
  void computeVelocities() {
    final int stepsPerBar = MainActivity.stepsPerBar;
    for (int i = 0; i < this.steps.size(); ++i) {
      try {
        // With an even number of beats the bar is cut into four equal parts weighted 4, 1, 2, 0.
        // At 16 steps per bar, steps 0-3 get 4, 4-7 get 1, 8-11 get 2 and 12-15 get 0; at exactly
        // 4 steps each part is one step. A stepsPerBar of 3 matches no branch and keeps the old
        // barLevel.
        if (MainActivity.beatsPerBar % 2 == 0) {
          if (stepsPerBar > 4) {
            if (i % stepsPerBar < stepsPerBar / 4) {
              this.steps.get(i).barLevel = 4;
            }
            else if (i % stepsPerBar < stepsPerBar * 2 / 4) {
              this.steps.get(i).barLevel = 1;
            }
            else if (i % stepsPerBar < stepsPerBar * 3 / 4) {
              this.steps.get(i).barLevel = 2;
            }
            else if (i % stepsPerBar < stepsPerBar * 4 / 4) {
              this.steps.get(i).barLevel = 0;
            }
          }
          else if (stepsPerBar == 4) {
            if (i % stepsPerBar == 0) {
              this.steps.get(i).barLevel = 4;
            }
            else if (i % stepsPerBar == 1) {
              this.steps.get(i).barLevel = 1;
            }
            else if (i % stepsPerBar == 2) {
              this.steps.get(i).barLevel = 2;
            }
            else {
              this.steps.get(i).barLevel = 0;
            }
          }
          else if (stepsPerBar == 2) {
            if (i % stepsPerBar == 0) {
              this.steps.get(i).barLevel = 4;
            }
            else {
              this.steps.get(i).barLevel = 2;
            }
          }
          else if (stepsPerBar == 1) {
            this.steps.get(i).barLevel = 4;
          }
        }
        else if (stepsPerBar > MainActivity.beatUnit) {
          // Odd meters: barSteps is the bar length in steps and the first stepsPerBar / beatUnit
          // steps of each bar are strong. With 3 beats, 8 steps per bar and beatUnit 4, barSteps
          // is 6, steps 0-1 get 4 and steps 2-5 get 0.
          final int barSteps = (MainActivity.beatsPerBar * stepsPerBar) / MainActivity.beatUnit;
          if (i % barSteps < stepsPerBar / MainActivity.beatUnit) {
            this.steps.get(i).barLevel = 4;
          }
          else {
            this.steps.get(i).barLevel = 0;
          }
        }
        else {
          // Here only the first step of each bar is strong: 3 beats, 4 steps per bar and beatUnit
          // 4 give barSteps 3, so steps 0, 3 and 6 get 4.
          final int barSteps = (MainActivity.beatsPerBar * stepsPerBar) / MainActivity.beatUnit;
          if (i % barSteps == 0) {
            this.steps.get(i).barLevel = 4;
          }
          else {
            this.steps.get(i).barLevel = 0;
          }
        }

        // beatLevel follows the place in each group of four steps: 0 gives 4, 2 gives 2, 1 gives
        // 1, 3 gives 0. Eight steps per bar alternate 4 and 2, and four or fewer give every step
        // 4. Other sizes, such as 12, keep their earlier beatLevel.
        if (stepsPerBar >= 16) {
          if (i % 4 == 0) {
            this.steps.get(i).beatLevel = 4;
            continue;
          }
          if (i % 4 == 2) {
            this.steps.get(i).beatLevel = 2;
            continue;
          }
          if (i % 4 == 1) {
            this.steps.get(i).beatLevel = 1;
            continue;
          }
          this.steps.get(i).beatLevel = 0;
        }
        else if (stepsPerBar == 8) {
          if (i % 2 == 0) {
            this.steps.get(i).beatLevel = 4;
            continue;
          }
          this.steps.get(i).beatLevel = 2;
        }
        else {
          if (stepsPerBar <= 4) {
            this.steps.get(i).beatLevel = 4;
          }
        }
      }
      catch (Exception ex) {}
    }
    // A step with a length takes the highest weight found over that length
    for (int i = 0; i < this.steps.size(); ++i) {
      // subdivision -1 means the step has no length and keeps its maxWeight. A step of length 4
      // at position 12 reads weight from steps 12 to 15.
      if (this.steps.get(i).subdivision != -1) {
        // Starting from the step's own weight keeps that value when its span is 0 or 1, since the
        // inner loop then reads no other step.
        int maxWeight = this.steps.get(i).weight;
        for (int j = i; j <= i + this.steps.get(i).subdivision - 1; ++j) {
          if (this.steps.get(j).weight > maxWeight) {
            maxWeight = this.steps.get(j).weight;
          }
        }
        this.steps.get(i).maxWeight = maxWeight;
      }
    }
    
    // Unlike the note and chord texts these four strings are not trimmed, so each ends with a
    // space.
    stepClasses = "";
    stepKinds = "";
    stepVelocities = "";
    stepWeights = "";
    for (int i = 0; i < steps.size(); i++) {
      stepClasses = stepClasses + String.valueOf(steps.get(i).barLevel) + " ";
      stepKinds = stepKinds + String.valueOf(steps.get(i).beatLevel) + " ";
      stepVelocities = stepVelocities + String.valueOf(steps.get(i).weight) + " ";
      stepWeights = stepWeights + String.valueOf(steps.get(i).maxWeight) + " ";
    }
  }


  /**
   * Called right after pattern.refresh and pattern.restoreMaxima, so the steps take this
   * generation's weights and maxWeight then drives the fill order. On the first pass
   * previousPattern is null and the steps keep their own values; a step the pattern lacks throws
   * and is skipped.
   */
  void loadPatternVelocities() {
    // Restore velocity data from the pattern once a previous one exists
    if (previousPattern != null) {
      for (int i = 0; i < steps.size(); i++) {
        try {
          steps.get(i).barLevel = pattern.steps.get(i).barLevel;
          steps.get(i).beatLevel = pattern.steps.get(i).beatLevel;
          steps.get(i).weight = pattern.steps.get(i).weight;
          steps.get(i).maxWeight = pattern.steps.get(i).maxWeight;
        } catch (Exception e) {
        }
      }
    }

    // Rebuild the serialised strings
    stepClasses = "";
    stepKinds = "";
    stepVelocities = "";
    stepWeights = "";
    for (int i = 0; i < steps.size(); i++) {
      stepClasses = stepClasses + String.valueOf(steps.get(i).barLevel) + " ";
      stepKinds = stepKinds + String.valueOf(steps.get(i).beatLevel) + " ";
      stepVelocities = stepVelocities + String.valueOf(steps.get(i).weight) + " ";
      stepWeights = stepWeights + String.valueOf(steps.get(i).maxWeight) + " ";
    }
  }
  
  /**
   * Turns a name such as "C4" into a MIDI pitch: the last character is the octave, the rest the
   * pitch name, giving (octave + 1 + octaveShift) * 12 + semitone. With octaveShift 0, "C4" gives
   * 60 and "A#3" gives 4 * 12 + 10 = 58. Flats, "*" chord names and two-digit octaves land in the
   * unknown branch or the catch and give 0, which callers treat as silence.
   */
  int noteToMidi(final String str) {
    try {
      int n;
      if (str.equals("-") || str.equals("P")) {
        n = 0;
      }
      else {
        final int octave = Integer.parseInt(str.substring(str.length() - 1));
        final String pitchName = str.substring(0, str.length() - 1);
        if (pitchName.equals("C")) {
          n = (octave + 1 + MainActivity.octaveShift) * 12 + 0;
        }
        else if (pitchName.equals("C#")) {
          n = (octave + 1 + MainActivity.octaveShift) * 12 + 1;
        }
        else if (pitchName.equals("D")) {
          n = (octave + 1 + MainActivity.octaveShift) * 12 + 2;
        }
        else if (pitchName.equals("D#")) {
          n = (octave + 1 + MainActivity.octaveShift) * 12 + 3;
        }
        else if (pitchName.equals("E")) {
          n = (octave + 1 + MainActivity.octaveShift) * 12 + 4;
        }
        else if (pitchName.equals("F")) {
          n = (octave + 1 + MainActivity.octaveShift) * 12 + 5;
        }
        else if (pitchName.equals("F#")) {
          n = (octave + 1 + MainActivity.octaveShift) * 12 + 6;
        }
        else if (pitchName.equals("G")) {
          n = (octave + 1 + MainActivity.octaveShift) * 12 + 7;
        }
        else if (pitchName.equals("G#")) {
          n = (octave + 1 + MainActivity.octaveShift) * 12 + 8;
        }
        else if (pitchName.equals("A")) {
          n = (octave + 1 + MainActivity.octaveShift) * 12 + 9;
        }
        else if (pitchName.equals("A#")) {
          n = (octave + 1 + MainActivity.octaveShift) * 12 + 10;
        }
        else if (pitchName.equals("B")) {
          n = (octave + 1 + MainActivity.octaveShift) * 12 + 11;
        }
        else {
          n = 0;
        }
      }
      // A result outside 0-127 becomes 0 on either side rather than the nearest edge, so such a
      // note is written as silence.
      if (n < 0) {
        n = 0;
      }
      if (n > 127) {
        n = 0;
      }
      return n;
    }
    catch (Exception ex) {
      return 0;
    }
  }


  // Builds a rhythm string: "1 " = hit, "- " = no hit, "P " = pause
  String generateRhythm(final int density) {
    // The random offset r used by phaseMode 1 is drawn once per call: with 32 steps and fillCount
    // 0 it lies in 4-14, so pauses begin after step 20 to 30. When max falls below min, as 16
    // steps with fillCount 4 give 8 to 6, randomInRange returns min.
    int randomInRange = randomInRange(fillCount + 4, steps.size() / 2 - 2);
    // Fresh barLevel and beatLevel are needed before the chance table reads them.
    computeVelocities();
    String s = "";
    int n = 1;
    for (int i = 0; i < steps.size(); ++i) {
      steps.get(i).isHighlighted = false;
      try {
        // This table gives the percent chance of a hit by barLevel and beatLevel. A combination
        // not listed keeps n from the previous step, and the first step starts from 1.
        if (steps.get(i).barLevel == 4) {
          if (steps.get(i).beatLevel == 4) {
            n = 73;
          } else if (steps.get(i).beatLevel == 2) {
            n = 39;
          } else if (steps.get(i).beatLevel == 1) {
            n = 9;
          } else if (steps.get(i).beatLevel == 0) {
            n = 15;
          }
        } else if (steps.get(i).barLevel == 2) {
          if (steps.get(i).beatLevel == 4) {
            n = 61;
          } else if (steps.get(i).beatLevel == 2) {
            n = 44;
          } else if (steps.get(i).beatLevel == 1) {
            n = 10;
          } else if (steps.get(i).beatLevel == 0) {
            n = 15;
          }
        } else if (steps.get(i).barLevel == 1) {
          if (steps.get(i).beatLevel == 4) {
            n = 52;
          } else if (steps.get(i).beatLevel == 2) {
            n = 51;
          } else if (steps.get(i).beatLevel == 1) {
            n = 10;
          } else if (steps.get(i).beatLevel == 0) {
            n = 17;
          }
        } else if (steps.get(i).barLevel == 0) {
          if (steps.get(i).beatLevel == 4) {
            n = 57;
          } else if (steps.get(i).beatLevel == 2) {
            n = 52;
          } else if (steps.get(i).beatLevel == 1) {
            n = 11;
          } else if (steps.get(i).beatLevel == 0) {
            n = 15;
          }
        }
        // Step 0 nearly always sounds, 98 rolls in 100; muteFirst below can still silence it.
        if (i == 0) n = 98;
        try {
          // The copy modes turn n into 0 or 101, so a step repeats exactly the hit or miss already
          // decided for an earlier step. At 16 steps per bar, quarterMode makes step 8 copy step
          // 0, step 9 copy step 1 and so on; secondaryActive copies one bar back, halfBarMode
          // copies the first half of the track into the second.
          if (quarterMode) {
            if (i >= MainActivity.stepsPerBar / 2) if (steps.get(i - MainActivity.stepsPerBar / 2).isHighlighted == false) n = 0; else n = 101;
          }
          else if (secondaryActive) {
            if (i >= MainActivity.stepsPerBar) if (steps.get(i - MainActivity.stepsPerBar).isHighlighted == false) n = 0; else n = 101;
          }
          else if (halfBarMode) {
            if (i >= steps.size() / 2) if (steps.get(i - steps.size() / 2).isHighlighted == false) n = 0; else n = 101;
          }
        } catch (Exception ex) {}
        try {
          if (muteFirst) if (i == 0) n = 0;
        } catch (Exception ex) {}
        // rollFloor 1 rolls normally; the phase rules below set -1 to write a pause instead of
        // rolling.
        int rollFloor = 1;
        try {
          // phaseMode 3 with 32 steps and 16 per bar: step 16 always sounds, steps 17-19 are
          // silent and steps 20-31 become pauses. phaseMode 2 does the same from three quarters of
          // the track, step 24 here, and phaseMode 1 pauses each step after step 16 + r.
          if (phaseMode == 3) {
            if (i >= steps.size() / 2) {
              if (i == steps.size() / 2) n = 101;
              else if (i < steps.size() / 2 + MainActivity.stepsPerBar * 1 / 4) n = 0;
              else {
                n = 0;
                rollFloor = -1;
              }
            }
          }
          else if (phaseMode == 2) {
            if (i >= steps.size() / 2 + steps.size() / 4) {
              if (i == steps.size() / 2 + steps.size() / 4) n = 101;
              else if (i < steps.size() / 2 + steps.size() / 4 + MainActivity.stepsPerBar * 1 / 4) n = 0;
              else {
                n = 0;
                rollFloor = -1;
              }
            }
          }
          else if (phaseMode == 1) {
            if (i > steps.size() / 2 + randomInRange) {
              n = 0;
              rollFloor = -1;
            }
          }
        } catch (Exception ex) {}
        // Ending fill: the last fillCount steps alternate a forced hit on even indices with
        // silence on odd ones. Setting rollFloor to 1 lifts any pause set above. With 32 steps
        // and fillCount 4 this covers steps 28-31.
        try {
          if (useRepeat && i > steps.size() - 1 - fillCount) {
            if (i % 2 == 0) n = 101; else n = 0;
            rollFloor = 1;
          }
        } catch (Exception ex) {}
        // The roll runs from 1 to 100, so n 0 never sounds and n 101 always does. Any other n
        // sounds in n of 100 rolls. rollFloor of -1 writes a pause ("P") instead of a silent step.
        if (rollFloor >= 0) {
          if (randomInRange(rollFloor, 100) <= n) {
            steps.get(i).isHighlighted = true;
            s = s + "1 ";
          } else {
            steps.get(i).isHighlighted = false;
            s = s + "- ";
          }
        }
        else {
          steps.get(i).isHighlighted = false;
          s = s + "P ";
        }
      }
      catch (Exception ex) {
        s = "";
      }
    }
    // The text keeps a trailing space; split(" ") drops trailing empty tokens, so token i is step
    // i for the callers that index it.
    return s;
  }
  
  /**
   * Builds a chord rhythm for this track from the harmony track of the activity. With no chordOnly
   * step, each step where the harmony track has a chord copies it as a hit, and other steps roll
   * the table below and on a hit repeat the latest chord seen. With selected steps, chordOnly
   * steps repeat the latest harmony chord and the others keep their own chord, a hit unless it is
   * "-". harmonyNames ends equal to noteNames.
   */
  void updateRhythmText() {
    this.noteNames = "";
    this.rhythmText = "";
    // Levels must be fresh because the table below reads barLevel and beatLevel.
    this.computeVelocities();
    int n = 0;
    for (int j = 0; j < this.steps.size(); ++j) {
      if (this.steps.get(j).chordOnly) {
        ++n;
      }
    }
    if (n == 0) {
      String s = "-";
      for (int k = 0; k < this.steps.size(); ++k) {
        try
        {
          // A harmony step with a real chord always sounds here and becomes the chord that later
          // hits repeat.
          if (!this.activity.harmonyTrack.steps.get(k).selectedChord.equals("-") && !this.activity.harmonyTrack.steps.get(k).selectedChord.equals("")) {
            s = this.activity.harmonyTrack.steps.get(k).selectedChord;
            this.noteNames = this.noteNames + this.activity.harmonyTrack.steps.get(k).selectedChord + " ";
            this.rhythmText = this.rhythmText + "1 ";
          }
          else {
            // barLevel 4 with beatLevel 4 gives 101, which always passes a 0-100 roll; barLevel 1
            // gives 0, which never does. s stays "-" until the first chord, so earlier hits repeat
            // "-".
            int chance;
            if (this.steps.get(k).barLevel == 4) {
              if (this.steps.get(k).beatLevel == 0) {
                chance = 0;
              }
              else if (this.steps.get(k).beatLevel == 2) {
                chance = 30;
              }
              else if (this.steps.get(k).beatLevel == 4) {
                chance = 101;
              }
              else {
                chance = 0;
              }
            }
            else if (this.steps.get(k).barLevel == 2) {
              if (this.steps.get(k).beatLevel == 0) {
                chance = 5;
              }
              else if (this.steps.get(k).beatLevel == 2) {
                chance = 20;
              }
              else if (this.steps.get(k).beatLevel == 4) {
                chance = 80;
              }
              else {
                chance = 0;
              }
            }
            else if (this.steps.get(k).barLevel == 0) {
              if (this.steps.get(k).beatLevel == 0) {
                chance = 10;
              }
              else if (this.steps.get(k).beatLevel == 2) {
                chance = 20;
              }
              else if (this.steps.get(k).beatLevel == 4) {
                chance = 70;
              }
              else {
                chance = 0;
              }
            }
            else {
              chance = 0;
            }
            // The roll has 101 outcomes, so chance 30 sounds in 30 of 101 cases and chance 101
            // always.
            if (randomInRange(0, 100) < chance) {
              this.noteNames = this.noteNames + s + " ";
              this.rhythmText = this.rhythmText + "1 ";
            }
            else {
              this.noteNames = this.noteNames + "- ";
              this.rhythmText = this.rhythmText + "- ";
            }
          }
        }
        catch (Exception ex2) {}
      }
    }
    else {
      String s = "-";
      for (int i = 0; i < this.steps.size(); ++i) {
        // s follows the harmony track across unselected steps too, so a chordOnly step takes the
        // last harmony chord at or before it.
        if (!this.activity.harmonyTrack.steps.get(i).selectedChord.equals("-")) {
          s = this.activity.harmonyTrack.steps.get(i).selectedChord;
        }
        try
        {
          if (this.steps.get(i).chordOnly) {
            this.noteNames = this.noteNames + s + " ";
            this.rhythmText = this.rhythmText + "1 ";
          }
          else {
            this.noteNames = this.noteNames + this.steps.get(i).selectedChord + " ";
            if (!this.steps.get(i).selectedChord.equals("-")) {
              this.rhythmText = this.rhythmText + "1 ";
            }
            else {
              this.rhythmText = this.rhythmText + "- ";
            }
          }
        }
        catch (Exception ex3) {}
      }
    }
    this.noteNames = this.noteNames.trim();
    this.harmonyNames = this.noteNames;
    this.rhythmText = this.rhythmText.trim();
  }
  
  /**
   * applyChances sets the defaults. Each step in beats fromBeat..toBeat is then checked with chance
   * hitVolume; stepSize is 1 after applyChances, so every step in range is a candidate. Finally
   * each step in range is unchecked on 16 rolls of 101.
   */
  void playRandomHits(final int fromBeat, final int toBeat) {
    try {
    this.applyChances();
    this.forceRandomHits(fromBeat, toBeat, 0, this.stepSize, this.hitVolume);
    this.muteRandomHits(fromBeat, toBeat, 0, 1, 15);
    }catch(Exception ex) {}
  }

  /**
   * Unchecks steps whose beatIndex lies in [fromBeat, toBeat] and for which beatIndex + startBeat
   * is a multiple of interval, each with chance probability on rolls 0-100. An interval of 0 throws
   * on the first step in range and ends the pass.
   */
  void muteRandomHits(final int fromBeat, final int toBeat, final int startBeat, final int interval, final int probability) {
    try {
    for (final BeatRowView beatRowView : this.steps) {
      if (beatRowView.beatIndex >= fromBeat && beatRowView.beatIndex <= toBeat && (beatRowView.beatIndex + startBeat) % interval == 0 && this.randomInRange(0, 100) <= probability)
      {
        beatRowView.activeCheckBox.setChecked(false);
      }
    } 
    }catch(Exception ex) {}
  }
  
  /**
   * Replaces a long, heavy note with a chord name. It first copies the step's span from the
   * pattern and clears pendingChords. When maxWeight is at least 4, the span covers at least a
   * quarter bar and the root of lastChord equals the note's pitch class, the note becomes "*" +
   * lastChord without "m" + "5" or "*" + lastChord, with even odds: lastChord "Am" and note A3
   * give "*A5" or "*Am". Export and playVoices treat "*" notes as chords.
   */
  void refreshStepNote(final int n, final PhraseGenerator arranger) {
    try {
    this.steps.get(n).subdivision = pattern.getStep(n).span;
    this.steps.get(n).pendingChords.clear();
    this.steps.get(n).instrumentName = "-";
    // At 16 steps per bar the span must be at least 4 steps, since span * 4 >= 16.
    if (this.steps.get(n).maxWeight >= 4 && this.steps.get(n).subdivision * 4 >= MainActivity.stepsPerBar) {
      Note note = new Note(this.steps.get(n).selectedNote);
      if (new Chord(this.steps.get(n).lastChord).rootName.equals(note.pitchClass)) {
        this.steps.get(n).pendingChords.add("*" + this.steps.get(n).lastChord.replace("m", "") + "5");
        this.steps.get(n).pendingChords.add("*" + this.steps.get(n).lastChord);
        if (this.steps.get(n).pendingChords.size() > 0) {
          final int pick = this.randomInRange(1, this.steps.get(n).pendingChords.size());
          this.steps.get(n).selectedNote = this.steps.get(n).pendingChords.get(pick - 1);
        }
      }
      else {
        try {
          final ArrayList chordNamesForScale = arranger.chordNamesForScale();
          if (!chordNamesForScale.contains(this.steps.get(n).selectedNote.substring(0, this.steps.get(n).selectedNote.length() - 1))) {
            chordNamesForScale.contains(this.steps.get(n).selectedNote.substring(0, this.steps.get(n).selectedNote.length() - 1) + "m");
          }
          if (this.steps.get(n).pendingChords.size() > 0) {
            final int pick = this.randomInRange(1, this.steps.get(n).pendingChords.size());
            this.steps.get(n).selectedNote = this.steps.get(n).pendingChords.get(pick - 1);
          }
        }
        catch (Exception ex2) {}
      }
    }
    else if (this.steps.get(n).maxWeight == 4 && this.steps.get(n).subdivision * 4 >= MainActivity.stepsPerBar) {
      final ArrayList chordNamesForScale = arranger.chordNamesForScale();
      if (!chordNamesForScale.contains(this.steps.get(n).selectedNote.substring(0, this.steps.get(n).selectedNote.length() - 1))) {
        chordNamesForScale.contains(this.steps.get(n).selectedNote.substring(0, this.steps.get(n).selectedNote.length() - 1) + "m");
      }
      if (this.steps.get(n).pendingChords.size() > 0) {
        final int pick = this.randomInRange(1, this.steps.get(n).pendingChords.size());
        this.steps.get(n).selectedNote = this.steps.get(n).pendingChords.get(pick - 1);
      }
    }
    else if (this.steps.get(n).subdivision * 4 >= MainActivity.stepsPerBar) {
      final ArrayList chordNamesForScale = arranger.chordNamesForScale();
      if (!chordNamesForScale.contains(this.steps.get(n).selectedNote.substring(0, this.steps.get(n).selectedNote.length() - 1))) {
        chordNamesForScale.contains(this.steps.get(n).selectedNote.substring(0, this.steps.get(n).selectedNote.length() - 1) + "m");
      }
      if (this.steps.get(n).pendingChords.size() > 0) {
        final int pick = this.randomInRange(1, this.steps.get(n).pendingChords.size());
        this.steps.get(n).selectedNote = this.steps.get(n).pendingChords.get(pick - 1);
      }
    }
    this.steps.get(n).syncNoteSpinner();
    }catch(Exception ex) {}
  }
  
  /**
   * Writes one chord step: note-offs at delta 0 for the held single note and each chord voice,
   * then note-ons at delta 0 for each chord tone above 1, which become the new chordVoices. A null
   * list skips straight to the time step, which is a note-on of pitch 0 and velocity 0 whose delta
   * is the step length.
   */
  void playChordEvent(final ArrayList<String> list, final int velocity, final int step) {
    try {
    if (list != null) {
      this.midiWriter.addNoteOff(0, this.lastNoteVoice);
      for (final int intValue : this.chordVoices) {
        this.midiWriter.addNoteOff(0, intValue);
      }
      this.chordVoices.clear();
      for (final String s : list) {
        final int noteToMidi = this.noteToMidi(s);
        if (noteToMidi > 1) {
          this.midiWriter.addNoteOn(0, noteToMidi, velocity);
          this.chordVoices.add(noteToMidi);
        }
      }
    }
    // A bar is 64 ticks, so 16 steps per bar give 4 ticks a step. Swing splits a pair of steps by
    // integer division: with 4 ticks, swingEven gives even steps 16 / 3 = 5 and odd steps 8 / 3 =
    // 2, a pair of 7 ticks instead of 8. swingEven wins when both flags are set.
    int ticks = 64 / MainActivity.stepsPerBar;
    if (MainActivity.swingEven || MainActivity.swingOdd) {
      if (MainActivity.swingEven) {
        if (step % 2 == 0) {
          ticks = ticks * 2 * 2 / 3;
        }
        else {
          ticks = ticks * 2 / 3;
        }
      }
      else if (MainActivity.swingOdd) {
        if (step % 2 != 0) {
          ticks = ticks * 2 * 2 / 3;
        }
        else {
          ticks = ticks * 2 / 3;
        }
      }
    }
    this.midiWriter.addNoteOn(ticks, 0, 0);
    }
    catch (Exception ex2) {
      // On failure the plain step length is still written, so later steps keep their place in
      // time.
      this.midiWriter.addNoteOn(64 / MainActivity.stepsPerBar, 0, 0);
    }
  }
  
  /**
   * Writes one step of a melody or drum track. A new note releases only the previous single note,
   * not chord voices. Drum tracks advance no time here.
   */
  void playNoteEvent(final MidiWriter midiWriter, final int step, final int velocity) {
    try {
      int noteToMidi;
      // Drum tracks use drumNote on selected steps and 0 on the others; other tracks convert
      // selectedNote.
      if (this.trackType.equals("drums")) {
        if (this.steps.get(step).chordOnly) {
          noteToMidi = this.drumNote;
        }
        else {
          noteToMidi = 0;
        }
      }
      else {
        noteToMidi = this.noteToMidi(this.steps.get(step).selectedNote);
      }
      // Pitches 0 and 1 never start a note. A silent drum step or a "P" step releases the held
      // note without starting one, while a "-" step on a melody track leaves the held note
      // ringing.
      if (noteToMidi > 1) {
        midiWriter.addNoteOff(0, this.lastNoteVoice);
        midiWriter.addNoteOn(0, noteToMidi, velocity);
        this.lastNoteVoice = noteToMidi;
      }
      else if ((this.trackType.equals("drums") && noteToMidi == 0) || this.steps.get(step).selectedNote.equals("P")) {
        midiWriter.addNoteOff(0, this.lastNoteVoice);
        this.lastNoteVoice = 0;
      }
      if (!this.trackType.equals("drums")) {
        int ticks = 64 / MainActivity.stepsPerBar;
        if (MainActivity.swingEven || MainActivity.swingOdd) {
          if (MainActivity.swingEven) {
            if (step % 2 == 0) {
              ticks = ticks * 2 * 2 / 3;
            }
            else {
              ticks = ticks * 2 / 3;
            }
          }
          else if (MainActivity.swingOdd) {
            if (step % 2 != 0) {
              ticks = ticks * 2 * 2 / 3;
            }
            else {
              ticks = ticks * 2 / 3;
            }
          }
        }
        midiWriter.addNoteOn(ticks, 0, 0);
      }
    }
    catch (Exception ex) {
      midiWriter.addNoteOn(64 / MainActivity.stepsPerBar, 0, 0);
    }
  }

// -------------------------------------------------------------------------
// playStepEvent
// Writes one step of the track to the MIDI writer.
// -------------------------------------------------------------------------
void playStepEvent(int step, int velocity)
{
    int note = 0;

    try
    {
        // Determine MIDI pitch for this step
        if (trackType.equals("drums"))
        {
            note = steps.get(step).chordOnly ? drumNote : 0;
        }
        else
        {
            note = noteToMidi(steps.get(step).selectedNote);
        }

        // Here a new note also ends each chord voice and clears the list, so a note after a "*"
        // chord does not leave the chord sounding. A "-" step starts and stops nothing, so the
        // previous note sustains across it, and unlike playNoteEvent drum tracks advance time in
        // this method too.
        if (note > 1)
        {
            // Turn off previous notes
            midiWriter.addNoteOff(0, lastNoteVoice);
            for (int v : chordVoices)
                midiWriter.addNoteOff(0, v);
            chordVoices.clear();

            // Play new note
            midiWriter.addNoteOn(0, note, velocity);
            lastNoteVoice = note;
        }
        else if (steps.get(step).selectedNote.equals("P"))
        {
            // Pause -- silence previous
            midiWriter.addNoteOff(0, lastNoteVoice);
            for (int v : chordVoices)
                midiWriter.addNoteOff(0, v);
            lastNoteVoice = 0;
        }

        // Advance to the next step
        int ticks = 64 / MainActivity.stepsPerBar;
        if (MainActivity.swingEven || MainActivity.swingOdd)
        {
            if (MainActivity.swingEven)
            {
                ticks = (step % 2 == 0) ? ticks * 2 * 2 / 3 : ticks * 2 / 3;
            }
            else if (MainActivity.swingOdd)
            {
                ticks = (step % 2 != 0) ? ticks * 2 * 2 / 3 : ticks * 2 / 3;
            }
        }
        // The pitch-0, velocity-0 note-on carries the step delay as its delta.
        midiWriter.addNoteOn(ticks, 0, 0);

    }
    catch (Exception e)
    {
        midiWriter.addNoteOn(64 / MainActivity.stepsPerBar, 0, 0);
    }
}

// -------------------------------------------------------------------------
// initMidi
// Prepares a new MidiWriter for this track.
// -------------------------------------------------------------------------
void initMidi(int channel)
{
    // A fresh writer per export; resetting the held voices makes the first step's note-offs target
    // pitch 0 instead of a pitch left from an earlier export. The program change and style text
    // are the first events written to the track.
    midiWriter = new MidiWriter(MainActivity.tempo, channel);
    lastNoteVoice = 0;
    lastDrumVoice = 0;
    midiWriter.addProgramChange(program);
    midiWriter.addText(style);
    chordVoices.clear();
}

// -------------------------------------------------------------------------
// showSaveAsDialog
// Asks for a file name and exports the song as a MIDI file.
// -------------------------------------------------------------------------
void showSaveAsDialog()
{
    // On OK the song goes to <name>.mid in the app's files folder: the tempo track first, then
    // one track per instrument, each written step by step with its own channel (drums on 9).
    final EditText nameText = new EditText(activity);
    // The file name defaults to "song"; whatever the user types gets ".mid" appended.
    nameText.setText("song");
    new AlertDialog.Builder(activity)
        .setTitle("Save as MIDI")
        .setView(nameText)
        .setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String fileName = new File(activity.getFilesDir(), nameText.getText() + ".mid").getPath();
                try
                {
                    // This first writer is opened and closed at once with the track count, tempo
                    // and 0; each track then appends its own events to the same file through
                    // appendEvents, in the order of MainActivity.instruments.
                    MidiWriter song = new MidiWriter(MainActivity.instruments.size(), MainActivity.tempo, 0);
                    song.open(fileName);
                    song.close();
                    for (int t = 0; t < MainActivity.instruments.size(); t++)
                    {
                        SongState track = MainActivity.instruments.get(t);
                        // Drum tracks go to channel 9, other tracks to their index in the
                        // instrument list.
                        track.initMidi(track.trackType.equals("drums") ? 9 : t);
                        for (int i = 0; i < track.steps.size(); i++)
                        {
                            // Harmony chords and "*" chord notes are written as chords.
                            BeatRowView step = track.steps.get(i);
                            // && binds before ||, so a harmony step with a real chord, or a step
                            // of any track whose note starts with "*", is written as a chord;
                            // everything else goes through playStepEvent.
                            if (track.trackType.equals("harmony") && !step.selectedChord.equals("-")
                                    && !step.selectedChord.equals("P") || step.selectedNote.startsWith("*"))
                                track.playStepChord(i, track.volume);
                            else
                                track.playStepEvent(i, track.volume);
                        }
                        // Each track appends its events and then closes its own writer before the
                        // next track starts.
                        track.midiWriter.appendEvents(fileName);
                        track.midiWriter.close();
                    }
                }
                catch (IOException ex)
                {
                }
            }
        })
        .setNegativeButton("Cancel", null)
        .show();
}

// -------------------------------------------------------------------------
// generateSwingRhythm
// Like generateRhythm, but a step soon after the previous hit is less likely.
// -------------------------------------------------------------------------
String generateSwingRhythm(int density)
{
    int randomInRange = randomInRange(fillCount + 4, steps.size() / 2 - 2);
    computeVelocities();
    // sinceLastHit measures time since the last hit in units of 1/density and starts at 0.
    double sinceLastHit = 0.0;
    int n = 1;
    String noteFlag = "";
    for (int i = 0; i < steps.size(); ++i)
    {
        steps.get(i).isHighlighted = false;
        try
        {
            if (steps.get(i).barLevel == 4)
            {
                if (steps.get(i).beatLevel == 4)
                    n = 73;
                else if (steps.get(i).beatLevel == 2)
                    n = 39;
                else if (steps.get(i).beatLevel == 1)
                    n = 9;
                else if (steps.get(i).beatLevel == 0)
                    n = 15;
            }
            else if (steps.get(i).barLevel == 2)
            {
                if (steps.get(i).beatLevel == 4)
                    n = 61;
                else if (steps.get(i).beatLevel == 2)
                    n = 44;
                else if (steps.get(i).beatLevel == 1)
                    n = 10;
                else if (steps.get(i).beatLevel == 0)
                    n = 15;
            }
            else if (steps.get(i).barLevel == 1)
            {
                if (steps.get(i).beatLevel == 4)
                    n = 52;
                else if (steps.get(i).beatLevel == 2)
                    n = 51;
                else if (steps.get(i).beatLevel == 1)
                    n = 10;
                else if (steps.get(i).beatLevel == 0)
                    n = 17;
            }
            else if (steps.get(i).barLevel == 0)
            {
                if (steps.get(i).beatLevel == 4)
                    n = 57;
                else if (steps.get(i).beatLevel == 2)
                    n = 52;
                else if (steps.get(i).beatLevel == 1)
                    n = 11;
                else if (steps.get(i).beatLevel == 0)
                    n = 15;
            }
            // The step right after a hit keeps a third of its chance by integer division, 73
            // becomes 24. After one miss sinceLastHit equals 1/density exactly, which is no longer
            // smaller, so only that one step is damped. The forced values set below still override
            // the reduction.
            if (sinceLastHit < 1.0 / density)
            {
                n = n / 3;
            }
            if (i == 0)
            {
                n = 98;
            }
            try
            {
                if (quarterMode)
                {
                    if (i >= MainActivity.stepsPerBar / 2)
                    {
                        if (steps.get(i - MainActivity.stepsPerBar / 2).isHighlighted == false)
                            n = 0;
                        else
                            n = 101;
                    }
                }
                else if (secondaryActive)
                {
                    if (i >= MainActivity.stepsPerBar)
                    {
                        if (steps.get(i - MainActivity.stepsPerBar).isHighlighted == false)
                            n = 0;
                        else
                            n = 101;
                    }
                }
                else if (halfBarMode)
                {
                    if (i >= steps.size() / 2)
                    {
                        if (steps.get(i - steps.size() / 2).isHighlighted == false)
                            n = 0;
                        else
                            n = 101;
                    }
                }
            }
            catch (Exception ex)
            {
            }
            try
            {
                if (muteFirst)
                    if (i == 0)
                        n = 0;
            }
            catch (Exception ex)
            {
            }
            int rollFloor = 1;
            try
            {
                if (phaseMode == 3)
                {
                    if (i >= steps.size() / 2)
                    {
                        if (i == steps.size() / 2)
                            n = 101;
                        else if (i < steps.size() / 2 + MainActivity.stepsPerBar * 1 / 4)
                            n = 0;
                        else
                        {
                            n = 0;
                            rollFloor = -1;
                        }
                    }
                }
                else if (phaseMode == 2)
                {
                    if (i >= steps.size() / 2 + steps.size() / 4)
                    {
                        if (i == steps.size() / 2 + steps.size() / 4)
                            n = 101;
                        else if (i < steps.size() / 2 + steps.size() / 4 + MainActivity.stepsPerBar * 1 / 4)
                            n = 0;
                        else
                        {
                            n = 0;
                            rollFloor = -1;
                        }
                    }
                }
                else if (phaseMode == 1)
                {
                    if (i > steps.size() / 2 + randomInRange)
                    {
                        n = 0;
                        rollFloor = -1;
                    }
                }
            }
            catch (Exception ex)
            {
            }
            try
            {
                if (useRepeat && i > steps.size() - 1 - fillCount)
                {
                    rollFloor = 1;
                    if (i % 2 == 0)
                        n = 101;
                    else
                        n = 0;
                }
            }
            catch (Exception ex)
            {
            }
            if (rollFloor >= 0)
            {
                if (randomInRange(rollFloor, 100) <= n)
                {
                    steps.get(i).isHighlighted = true;
                    noteFlag = noteFlag + "1 ";
                }
                else
                {
                    steps.get(i).isHighlighted = false;
                    noteFlag = noteFlag + "- ";
                }
            }
            else
            {
                steps.get(i).isHighlighted = false;
                noteFlag = noteFlag + "P ";
            }
        }
        catch (Exception ex)
        {
            noteFlag = "";
        }
        try
        {
            // Time since the last hit
            if (steps.get(i).isHighlighted)
                sinceLastHit = 0.0;
            else
                sinceLastHit = 1.0 / density + sinceLastHit;
        }
        catch (Exception ex)
        {
        }
    }

    return noteFlag;
}

// -------------------------------------------------------------------------
// clearTrack
// Clears all steps according to their track type.
// -------------------------------------------------------------------------
void clearTrack()
{
    // Each row goes back to "-" for note and chord; melody, harmony and drum rows are also
    // unchecked, and melody, harmony and system rows resync their spinners. Row types outside
    // these four are left alone.
    for (BeatRowView row : steps)
    {
        if (row.rowType.equals("melody"))
        {
            row.activeCheckBox.setChecked(false);
            row.selectedNote = "-";
            row.selectedChord = "-";
            row.syncNoteSpinner();
        }
        else if (row.rowType.equals("harmony"))
        {
            row.activeCheckBox.setChecked(false);
            row.selectedNote = "-";
            row.selectedChord = "-";
            row.syncChordSpinner();
        }
        else if (row.rowType.equals("drums"))
        {
            row.activeCheckBox.setChecked(false);
            row.selectedNote = "-";
            row.selectedChord = "-";
        }
        else if (row.rowType.equals("system"))
        {
            row.selectedNote = "-";
            row.selectedChord = "-";
            row.syncChordSpinner();
        }
    }
    // The note and chord texts are rebuilt so they match the cleared steps.
    updateNoteNames();
    updateHarmonyText();
}

// -------------------------------------------------------------------------
// randomizeSteps
// Applies a random activation pattern within the given beat range,
// using the per-beat chance fields.
// -------------------------------------------------------------------------
void randomizeSteps(int fromBeat, int toBeat)
{
    // crossBar is true when the beat range is wider than one bar, e.g. 0 to 31 with 16 steps per
    // bar.
    boolean crossBar = (toBeat - fromBeat) > MainActivity.stepsPerBar;
    // i is the list index and advances for each row, in range or not, so the copy below reaches
    // the row exactly one bar earlier.
    int i = 0;

    for (BeatRowView row : steps)
    {
        if (row.beatIndex >= fromBeat && row.beatIndex <= toBeat)
        {
            // There are two rolls: the barLevel class must pass its chance, then the beatLevel
            // class its own. Rolls run 0-100 with "<", so a chance of 100 passes 100 times in 101.
            // barLevel 1 or beatLevel 1 matches neither test, so such steps are cleared.
            int roll = randomInRange(0, 100);

            // The condition reduces to crossBar && i >= stepsPerBar: steps after the first bar
            // copy checkbox and chordOnly from the step one bar earlier, which this loop has
            // already set. With range 0 to 31 and 16 per bar, steps 16-31 repeat steps 0-15.
            if (crossBar && (!crossBar || i >= MainActivity.stepsPerBar))
            {
                // Beyond the first bar -- copy the step one bar earlier
                row.activeCheckBox.setChecked(
                    steps.get(i - MainActivity.stepsPerBar).activeCheckBox.isChecked());
                row.chordOnly = steps.get(i - MainActivity.stepsPerBar).chordOnly;
            }
            else if (row.barLevel == 0 && roll < offBeatChance
                  || row.barLevel == 2 && roll < midBeatChance
                  || row.barLevel == 4 && roll < strongBeatChance)
            {
                // A step that passed gets its second roll by beatLevel: with kick values, a step
                // at barLevel 4 and beatLevel 2 passes the first roll 100 times in 101 and the
                // second 30 times in 101.
                int vel = randomInRange(0, 100);
                if (row.beatLevel == 0 && vel < fillChance
                 || row.beatLevel == 2 && vel < ghostChance
                 || row.beatLevel == 4 && vel < accentChance)
                {
                    row.activeCheckBox.setChecked(true);
                    row.chordOnly = true;
                }
                else
                {
                    row.activeCheckBox.setChecked(false);
                    row.chordOnly = false;
                }
            }
            else
            {
                row.activeCheckBox.setChecked(false);
                row.chordOnly = false;
            }
        }
        ++i;
    }
}

// -------------------------------------------------------------------------
// forceRandomHits
// Sets hits at regular intervals within the given beat range.
// -------------------------------------------------------------------------
void forceRandomHits(int fromBeat, int toBeat, int startBeat, int interval, int probability)
{
    try
    {
        for (BeatRowView row : steps)
        {
            // The roll is 0-100 with <=, so probability 100 always sets the hit and probability 0
            // still sets it once in 101. An interval of 0 throws on the first row in range and
            // ends the pass, leaving earlier rows checked.
            if (row.beatIndex >= fromBeat && row.beatIndex <= toBeat
                && (row.beatIndex + startBeat) % interval == 0
                && randomInRange(0, 100) <= probability)
            {
                row.activeCheckBox.setChecked(true);
            }
        }
    }
    catch (Exception ex)
    {
    }
}

// -------------------------------------------------------------------------
// clearMelody
// Clears the melody steps.
// -------------------------------------------------------------------------
void clearMelody()
{
    // Only melody rows are touched, and only their notes; checkboxes and chords stay as they are.
    for (BeatRowView row : steps)
    {
        if (row.rowType.equals("melody"))
        {
            row.selectedNote = "-";
            row.syncNoteSpinner();
        }
    }
    updateNoteNames();
}

// -------------------------------------------------------------------------
// playStep
// Live drum step playback using SoundPool.
// -------------------------------------------------------------------------
int playStep(int step)
{
    try
    {
        // Only selected steps sound; for them the method returns lastVoiceId, for any other step
        // or after an exception -1.
        if (steps.get(step).chordOnly)
        {
            // Stop previously playing voice
            try
            {
                // The previous hit of this track is cut off first so a drum never overlaps itself.
                MainActivity.clickSoundPool.stop(lastVoiceId);
            }
            catch (Exception ex)
            {
            }

            // Play current step
            soundVolume = MainActivity.clickSoundPool.play(
                MainActivity.clickSoundIds.get(soundKey),
                volume / 100.0f * MainActivity.masterVolume,
                volume / 100.0f * MainActivity.masterVolume,
                0, 0, 1.0f);

            // Track volume is scaled by the master volume: volume 80 with masterVolume 0.5 plays
            // at 0.4 on both sides. lastVoiceId changes only when play returns something other
            // than -1.
            if (soundVolume != -1)
                lastVoiceId = soundVolume;

            return lastVoiceId;
        }
    }
    catch (Exception ex)
    {
    }
    return -1;
}

// -------------------------------------------------------------------------
// updatePlayback
// Regenerates the notes of the track.
// -------------------------------------------------------------------------
void updatePlayback()
{
    // Settings are reloaded on every call, so the random copy, rest and ending modes are rolled
    // afresh for each regeneration.
    playMode = MainActivity.generationMode;
    applyInstrumentSettings();

    // Guitar instruments take the separate path with their own constrained arranger.
    if (instrument.contains("guitar"))
    {
        updateGuitarPlayback();
        return;
    }

    // chordCount counts selected steps; noteCount counts unselected steps that still hold a real
    // note, neither "-" nor "P".
    int chordCount = 0;
    int noteCount = 0;

    // Tally selected steps vs. other note steps
    for (int i = 0; i < steps.size(); ++i)
    {
        try
        {
            if (steps.get(i).chordOnly)
                ++chordCount;
            if (!steps.get(i).chordOnly
                && !steps.get(i).selectedNote.equals("-")
                && !steps.get(i).selectedNote.equals("P"))
                ++noteCount;
        }
        catch (Exception ex)
        {
        }
    }

    String patternFlags;
    boolean regenerate;

    // If no step is selected -- generate a rhythm
    if (chordCount == 0)
    {
        // With no selection, old notes are cleared and a rhythm rolled at the track's density
        // decides which steps become slots.
        clearMelody();
        if (instrument.contains("guitar"))
        {
            updateGuitarPlayback();
            return;
        }
        // regenerate goes to the arranger as its last argument and is true only when the rhythm
        // was rolled here.
        patternFlags = MainActivity.useSwingRhythm
            ? generateSwingRhythm(volumeLevel)
            : generateRhythm(volumeLevel);
        regenerate = true;
    }
    else
    {
        // With selected steps nothing is rolled; the selection itself marks the slots.
        patternFlags = "";
        regenerate = false;
    }

    // Only selected steps, no other notes -- clear and mark the selected steps
    if (chordCount != 0 && noteCount == 0)
    {
        // When the selection is the only content, old notes are cleared first so each selected
        // step gets a fresh pick.
        clearMelody();
        for (int i = 0; i < steps.size(); ++i)
        {
            if (steps.get(i).chordOnly)
                steps.get(i).isHighlighted = true;
            else
                steps.get(i).isHighlighted = false;
        }
    }

    // Build text representations for PhraseGenerator
    String ruleNotes = "";
    String weightedNotes = "";
    String lowNoteList = "";
    String chordList = "";

    for (int i = 0; i < steps.size(); ++i)
    {
        // A step becomes a slot, "*" in lowNoteList, when it is selected or the rolled rhythm has
        // "1" at its index; other steps pass their current note. With rhythm "1 - 1" and nothing
        // selected, steps 0 and 2 are slots.
        if (!steps.get(i).chordOnly
            && (patternFlags.equals("") || !patternFlags.split(" ")[i].equals("1")))
        {
            ruleNotes    += steps.get(i).selectedNote + " ";
            lowNoteList  += steps.get(i).selectedNote + " ";
            weightedNotes += steps.get(i).selectedChord + " ";
        }
        else
        {
            ruleNotes   += steps.get(i).selectedNote + " ";
            lowNoteList += "* ";
            weightedNotes += steps.get(i).selectedChord + " ";
        }
        chordList += steps.get(i).selectedChord + " ";
    }

    arranger.difficulty = MainActivity.generationMode;
    // The arranger receives current notes, chords, key, the slot list, the chords again as
    // weighted notes, the rhythm and stepsPerBar.
    arranger.initialize(ruleNotes, chordList, MainActivity.keyNote, MainActivity.keyMode, lowNoteList, weightedNotes, patternFlags, "", MainActivity.stepsPerBar, regenerate);
    // The pattern is refreshed before its weights are copied into the steps, so the maxWeight
    // values read below belong to this generation.
    pattern.refresh();
    pattern.restoreMaxima();
    loadPatternVelocities();

    // Seed note picks at the start
    if (steps.get(0).chordOnly
        || (chordCount == 0 && steps.get(0).isHighlighted))
    {
        steps.get(0).onNoteSelected(arranger);
        steps.get(0).isHighlighted = false;
    }

    // When the rhythm was rolled here, the middle step is seeded second, e.g. step 16 of 32,
    // before the weighted passes run.
    if (chordCount == 0
        && steps.get(steps.size() / 2).isHighlighted)
    {
        steps.get(steps.size() / 2).onNoteSelected(arranger);
        steps.get(steps.size() / 2).isHighlighted = false;
    }

    // Fill in remaining note slots by weight, highest first
    for (int rule = 8; rule >= 0; --rule)
    {
        try
        {
            // Within one weight, steps are filled from the end of the track backward. Step 0 is
            // excluded, and steps whose maxWeight lies outside 0-8 are never filled by these
            // passes. An exception ends only the current weight's pass.
            for (int i = steps.size() - 1; i > 0; --i)
            {
                if (steps.get(i).maxWeight == rule
                    && (steps.get(i).chordOnly
                        || (chordCount == 0 && steps.get(i).isHighlighted)))
                {
                    steps.get(i).onNoteSelected(arranger);
                    steps.get(i).isHighlighted = false;
                }
            }
        }
        catch (Exception ex)
        {
        }
    }

    // The snapshot taken here makes later loadPatternVelocities calls copy pattern weights into
    // the steps.
    updateAllTexts();
    pattern.storeMaxima();
    previousPattern = new StepSequence(pattern.steps);
    previousPattern.refresh();
}

  /**
   * Writes the step as a chord through playChordEvent. Harmony tracks use the chord name with 4 as
   * the third Chord argument. Other tracks use the note with "*" removed, with 3 when the name
   * contains C or D and 2 otherwise. contains("C") already covers "C#", and "D" covers "D#".
   */
  void playStepChord(final int step, final int velocity) {
    int octave = 2;
    try {
    if (this.steps.get(step).selectedNote.contains("C") || this.steps.get(step).selectedNote.contains("C#") || this.steps.get(step).selectedNote.contains("D") || this.steps.get(step).selectedNote.contains("D#")) {
      octave = 3;
    }
    Chord chord;
    if (this.trackType.equals("harmony")) {
      octave = 4;
      chord = new Chord(this.steps.get(step).selectedChord, 1, 4);
    }
    else chord = new Chord(this.steps.get(step).selectedNote.replace("*", ""), 1, octave);

    chord.octave = octave;
    this.playChordEvent(chord.noteSymbols, velocity, step);
    }catch(Exception ex) {}
  }
  
  /**
   * Plays one step live and returns the stream IDs it started: an empty list when nothing new
   * sounds, null after an exception. Melody tracks play selectedNote, harmony tracks play the
   * chord as a "*" name or "P", and other track types only run the empty-step logic.
   */
  public ArrayList<Integer> playVoices(int n, int priority) {
    boolean vocal = this.style.equals("VOCAL");
    // Vocal streams get priority 3 and others 2, which SoundPool uses to choose streams when it
    // runs out. A style outside the four below keeps the pool set by an earlier call; with none
    // set, the sample lookup throws and the method returns null.
    int priorityValue = vocal ? 3 : 2;
    
    // Set sound pool based on track style
    if (this.style.equals("PIANO")) {
      this.soundPool = MainActivity.harmonySoundPool;
      this.soundMap = MainActivity.harmonySampleIds;
    } else if (this.style.equals("VOCAL")) {
      this.soundPool = MainActivity.vocalSoundPool;
      this.soundMap = MainActivity.vocalSampleIds;
    } else if (this.style.contains("GUITAR")) {
      this.soundPool = MainActivity.guitarSoundPool;
      this.soundMap = MainActivity.guitarSampleIds;
    } else if (this.style.equals("BASS")) {
      this.soundPool = MainActivity.bassSoundPool;
      this.soundMap = MainActivity.bassSampleIds;
    }
    
    ArrayList<Integer> voices = new ArrayList<Integer>();
    String noteName = "-";
    if (this.trackType.equals("melody")) {
      noteName = this.steps.get(n).selectedNote;
    } else if (this.trackType.equals("harmony")) {
      if (!this.steps.get(n).selectedChord.equals("-") && !this.steps.get(n).selectedChord.equals("P")) {
        noteName = "*" + this.steps.get(n).selectedChord;
      } else if (!this.steps.get(n).selectedChord.equals("-") && this.steps.get(n).selectedChord.equals("P")) {
        noteName = "P";
      } else {
        noteName = "-";
      }
    }

    try {
      // At 16 steps per bar each call adds 1/16; after a sounding step, the eighth empty step in a
      // row reaches the 0.5 threshold and stops the old sound.
      this.beatPosition += 1.0 / MainActivity.stepsPerBar;
      // An empty step keeps the previous sound until the threshold is reached
      if (noteName.equals("-") && this.beatPosition < this.beatThreshold) return voices;
      this.beatPosition = 0.0;
      try {
        // Each stream from the previous sounding step stops before new ones start, so sounds never
        // pile up.
        for (int voiceId : this.activeVoices) {
          try {
            this.soundPool.stop(voiceId);
          } catch (Exception ex) {}
        }
        this.activeVoices.clear();
      } catch (Exception ex) {}

      if (!noteName.equals("-")) {
        int soundId;
        int streamId;
        if (noteName.equals("P")) {
          // A "P" step plays its sample at volume 0 and still records the stream, so the next
          // sounding step stops it like any other.
          soundId = this.soundMap.get(noteName);
          streamId = this.soundPool.play(soundId, 0.0f, 0.0f, priorityValue, 0, 1.0f);
          if (streamId != -1) voices.add(streamId);
          this.activeVoices = voices;
        } else if (!noteName.contains("*")) {
          soundId = this.soundMap.get(noteName);
          streamId = this.soundPool.play(soundId, this.volume / 100.0f * MainActivity.masterVolume, this.volume / 100.0f * MainActivity.masterVolume, priorityValue, 0, 1.0f);
          if (streamId != -1) voices.add(streamId);
          this.activeVoices = voices;
        } else {
          // Chord octave: guitars use 3 when the name contains C or D, which also covers C# and
          // D#, and 2 otherwise; pianos use 3 and everything else 2. "*Dm" on a guitar plays in
          // octave 3.
          int octave;
          if (this.instrument.contains("guitar")) {
            if (noteName.contains("C") || noteName.contains("C#") || noteName.contains("D") || noteName.contains("D#")) {
              octave = 3;
            } else {
              octave = 2;
            }
          } else if (!this.instrument.contains("piano")) {
            octave = 2;
          } else {
            octave = 3;
          }
          Chord chord = new Chord(noteName.replace("*", ""), 1, octave);
          // Each chord tone is looked up and played on its own; a tone without a sample is skipped
          // and the rest still sound.
          for (String sound : chord.noteSymbols) {
            try {
              soundId = this.soundMap.get(sound);
              streamId = this.soundPool.play(soundId, this.volume / 100.0f * MainActivity.masterVolume, this.volume / 100.0f * MainActivity.masterVolume, priorityValue, 0, 1.0f);
              if (streamId != -1) voices.add(streamId);
            } catch (Exception ex) {}
          }
          this.activeVoices = voices;
        }
      }
    } catch (Exception ex) {
      return null;
    }
    return voices;
  }

  /**
   * Regenerates chords for this track. buildAccentPattern first marks the chord-change steps as
   * isEnabled, and the arranger is re-initialized with the current texts and no rhythm. Enabled
   * steps pick a new chord through onChordSelected; the others roll the weight table, and a hit
   * repeats the latest chosen chord in noteNames and rhythmText while harmonyNames records "-".
   */
  void refreshAllTexts() {
    buildAccentPattern();
    this.noteNames = "";
    this.harmonyNames = "";
    String newNoteNames = "";
    String melodyText = "";
    for (int i = 0; i < this.steps.size(); ++i) {
      // Steps that are neither selected nor enabled pass their chord name in melodyText; the rest
      // become "*".
      if (!this.steps.get(i).chordOnly && !this.steps.get(i).isEnabled) {
        this.noteNames = this.noteNames + this.steps.get(i).selectedNote + " ";
        newNoteNames = newNoteNames + this.steps.get(i).selectedNote + " ";
        melodyText = melodyText + this.steps.get(i).selectedChord + " ";
      }
      else {
        this.noteNames = this.noteNames + this.steps.get(i).selectedNote + " ";
        newNoteNames = newNoteNames + this.steps.get(i).selectedNote + " ";
        melodyText = melodyText + "* ";
      }
      this.harmonyNames = this.harmonyNames + this.steps.get(i).selectedChord + " ";
    }
    this.noteNames = this.noteNames.trim();
    newNoteNames = newNoteNames.trim();
    melodyText = melodyText.trim();
    this.harmonyNames = this.harmonyNames.trim();
    this.arranger.difficulty = MainActivity.generationMode;
    // No rhythm is passed and the last argument is false, unlike updatePlayback after a rolled
    // rhythm.
    this.arranger.initialize(this.noteNames, this.harmonyNames, MainActivity.keyNote, MainActivity.keyMode, newNoteNames, melodyText, "", "", MainActivity.stepsPerBar, false);

    this.harmonyNames = "";
    this.noteNames = "";
    this.rhythmText = "";
    String s = "-";
    for (int k = 0; k < this.steps.size(); ++k) {
      try
      {
        // Enabled steps get their new chord here, so s always holds the chord chosen at the latest
        // change point.
        if (this.steps.get(k).isEnabled)
        {
          this.steps.get(k).onChordSelected(this.arranger);
          s = this.steps.get(k).selectedChord;
          this.harmonyNames = this.harmonyNames + this.steps.get(k).selectedChord + " ";
          this.noteNames = this.noteNames + this.steps.get(k).selectedChord + " ";
          this.rhythmText = this.rhythmText + "1 ";
        }
        else {
          this.harmonyNames = this.harmonyNames + "- ";

          // chance starts at -1, so a level pair the table does not list never passes the 0-100
          // roll.
          int chance = -1;
          if (this.steps.get(k).barLevel == 4) {
            if (this.steps.get(k).beatLevel == 4) {
              chance = 73;
            }
            else if (this.steps.get(k).beatLevel == 2) {
              chance = 39;
            }
            else if (this.steps.get(k).beatLevel == 1) {
              chance = 9;
            }
            else if (this.steps.get(k).beatLevel == 0) {
              chance = 15;
            }
          }
          else if (this.steps.get(k).barLevel == 2) {
            if (this.steps.get(k).beatLevel == 4) {
              chance = 61;
            }
            else if (this.steps.get(k).beatLevel == 2) {
              chance = 44;
            }
            else if (this.steps.get(k).beatLevel == 1) {
              chance = 10;
            }
            else if (this.steps.get(k).beatLevel == 0) {
              chance = 15;
            }
          }
          else if (this.steps.get(k).barLevel == 1) {
            if (this.steps.get(k).beatLevel == 4) {
              chance = 52;
            }
            else if (this.steps.get(k).beatLevel == 2) {
              chance = 51;
            }
            else if (this.steps.get(k).beatLevel == 1) {
              chance = 10;
            }
            else if (this.steps.get(k).beatLevel == 0) {
              chance = 17;
            }
          }
          else if (this.steps.get(k).barLevel == 0) {
            if (this.steps.get(k).beatLevel == 4) {
              chance = 57;
            }
            else if (this.steps.get(k).beatLevel == 2) {
              chance = 52;
            }
            else if (this.steps.get(k).beatLevel == 1) {
              chance = 11;
            }
            else if (this.steps.get(k).beatLevel == 0) {
              chance = 15;
            }
          }
          if (k == 0) chance = 100;
          // With <= the roll passes chance + 1 of its 101 outcomes, so chance 73 gives 74 in 101.
          if (randomInRange(0, 100) <= chance) {
            this.noteNames = this.noteNames + s + " ";
            this.rhythmText = this.rhythmText + "1 ";
          }
          else {
            this.noteNames = this.noteNames + "- ";
            this.rhythmText = this.rhythmText + "- ";
          }
        }
      }
      catch (Exception ex2) {}
    }

    this.harmonyNames = this.harmonyNames.trim();
    this.noteNames = this.noteNames.trim();
    this.rhythmText = this.rhythmText.trim();
  }

  /**
   * Returns an integer from min to max inclusive, with a new Random on each call. If max is below
   * min, nextInt gets a count below 1, throws, and min is returned: (8, 6) gives 8.
   */
  int randomInRange(int min, int max) {
    int returnInt = min;
    try {
    Random r = new Random();
    int rand = max + 1 - min;
    returnInt = min + r.nextInt(rand);
    } catch (Exception ex) {}

    return returnInt;
  }

  /**
   * Chooses where chords may change: step 0 always, each bar start always, each half bar with
   * chordChangeChance percent, each quarter bar with chordChangeChance - 85 floored at 0, any
   * other step never. With 16 steps per bar and chordChangeChance 90, step 16 is certain, step 8
   * passes 90 in 100 and step 4 passes 5 in 100. The choices also come back as "1"/"-" tokens.
   */
  String buildAccentPattern() {
    String s = "";
    this.steps.get(0).isEnabled = true;
    s = s + "1 ";
    for (int i = 1; i < this.steps.size(); ++i) {
      this.steps.get(i).isEnabled = false;
      try
      {
        int n = 0;
        if (i % MainActivity.stepsPerBar == 0) {
          n = 100;
        }
        else if (i % (MainActivity.stepsPerBar / 2) == 0) {
          n = MainActivity.chordChangeChance;
        }
        else if (i % (MainActivity.stepsPerBar / 4) == 0) {
          n = MainActivity.chordChangeChance - 85;
          if (n < 0) n = 0;
        }
        if (this.randomInRange(1, 100) <= n) {
          this.steps.get(i).isEnabled = true;
          s = s + "1 ";
        }
        else {
          this.steps.get(i).isEnabled = false;
          s = s + "- ";
        }
      }
      catch (Exception ex) {}
    }
    return s;
  }

  /**
   * Shows the track: its step views go into one centered horizontal row added to the activity's
   * notesLayout, and its control view into a full-width row of menuLayout. An Android view can
   * have only one parent, so this must run once per set of step views.
   */
  void addToLayout() {
    final Resources resources = this.activity.getResources();
    int sizeDp;
    if (this.trackType.equals("drums")) {
      sizeDp = 50;
    }
    else if (this.trackType.equals("harmony")) {
      sizeDp = 60;
    }
    else if (this.trackType.equals("system")) {
      sizeDp = 55;
    }
    else {
      sizeDp = 70;
    }
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeDp, resources.getDisplayMetrics());
    final LinearLayout stepRow = new LinearLayout(this.activity);
    stepRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    stepRow.setOrientation(LinearLayout.HORIZONTAL);
    stepRow.setGravity(Gravity.CENTER);
    this.activity.notesLayout.addView(stepRow);
    for (final BeatRowView beatRowView : this.steps) {
      stepRow.addView(beatRowView);
    }
    final LinearLayout controlRow = new LinearLayout(this.activity);
    controlRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    controlRow.setOrientation(LinearLayout.VERTICAL);
    controlRow.setGravity(Gravity.CENTER);
    this.activity.menuLayout.addView(controlRow);
    controlRow.addView(this.rowView);
    this.applyVolumes();
  }
  
  /**
   * Guitar version of updatePlayback: the same counting, rhythm roll and slot marking, but with a
   * fresh PhraseGenerator bounded by startNote 40 and maximumNote 59, and refreshStepNote after
   * each pick so long heavy notes can become "*" chords. The middle step is not seeded here.
   */
  public void updateGuitarPlayback() {
    int noteCount = 0, chordCount = 0;
    for (int j = 0; j < this.steps.size(); ++j) {
      try
      {
        if (this.steps.get(j).chordOnly) {
          ++chordCount;
        }
        if (!this.steps.get(j).chordOnly && !this.steps.get(j).selectedNote.equals("-") && !this.steps.get(j).selectedNote.equals("P")) {
          ++noteCount;
        }
      }
      catch (Exception ex2) {}
    }
    String generatedRhythm;
    boolean swap;
    if (chordCount == 0) {
      this.clearMelody();
      generatedRhythm = (MainActivity.useSwingRhythm ? this.generateSwingRhythm(this.volumeLevel) : this.generateRhythm(this.volumeLevel));
      swap = true;
    }
    else {
      generatedRhythm = "";
      swap = false;
    }
    if (chordCount != 0 && noteCount == 0) {
      this.clearMelody();
      for (int k = 0; k < this.steps.size(); ++k){
        if (this.steps.get(k).chordOnly) this.steps.get(k).isHighlighted = true;
        else this.steps.get(k).isHighlighted = false;
      }
    }
    // The shared arranger field is left untouched; this instance lives only for this call.
    final PhraseGenerator arranger = new PhraseGenerator(this, this.playMode);
    arranger.constrained = true;
    arranger.startNote = 40;
    arranger.maximumNote = 59;
    arranger.wideMelodic = 6;
    arranger.narrowMelodic = 8;
    this.noteText = "";
    this.harmonyNames = "";
    String lowNoteList = "";
    String chordList = "";
    for (int l = 0; l < this.steps.size(); ++l) {
      if (!this.steps.get(l).chordOnly && (generatedRhythm.equals("") || !generatedRhythm.split(" ")[l].equals("1"))) {
        this.noteText = this.noteText + this.steps.get(l).selectedNote + " ";
        lowNoteList = lowNoteList + this.steps.get(l).selectedNote + " ";
        chordList = chordList + this.steps.get(l).selectedChord + " ";
      } else {
        this.noteText = this.noteText + this.steps.get(l).selectedNote + " ";
        lowNoteList = lowNoteList + "* ";
        chordList = chordList + this.steps.get(l).selectedChord + " ";
      }
      this.harmonyNames = this.harmonyNames + this.steps.get(l).selectedChord + " ";
      // An empty chord keeps the chord of the previous step
      if (l == 0 || !this.steps.get(l).selectedChord.equals("")) this.steps.get(l).lastChord = this.steps.get(l).selectedChord;
      else this.steps.get(l).lastChord = this.steps.get(l - 1).lastChord;
    }
    // noteText is the first argument here and stays behind for the rotate methods.
    arranger.initialize(this.noteText, this.harmonyNames, MainActivity.keyNote, MainActivity.keyMode, lowNoteList, chordList, generatedRhythm, "", MainActivity.stepsPerBar, swap);
    pattern.refresh();
    pattern.restoreMaxima();
    loadPatternVelocities();
    // Step 0 is seeded first, and refreshStepNote may then turn its note into a "*" chord.
    if (this.steps.get(0).chordOnly || (chordCount == 0 && this.steps.get(0).isHighlighted)) {
      this.steps.get(0).onNoteSelected(arranger);
      this.steps.get(0).isHighlighted = false;
      this.refreshStepNote(0, arranger);
    }
    // Weights run from 8 down, and within a weight steps run from the end backward, as in
    // updatePlayback.
    for (int rule = 8; rule >= 0; --rule) {
      try
      {
        for (int i = this.steps.size() - 1; i > 0; --i) {
          if (this.steps.get(i).maxWeight == rule && (this.steps.get(i).chordOnly || (chordCount == 0 && this.steps.get(i).isHighlighted))) {
            this.steps.get(i).onNoteSelected(arranger);
            this.steps.get(i).isHighlighted = false;
            this.refreshStepNote(i, arranger);
          }
        }
      }
      catch (Exception ex3) {}
    }
    this.updateAllTexts();
    pattern.storeMaxima();
    previousPattern = new StepSequence(pattern.steps);
    previousPattern.refresh();
  }
  
  /**
   * Applies patternText to the existing steps: drum steps are checked where the token is "1",
   * harmony and system steps take the token as chord, melody steps as note. Only stepCount tokens
   * are read; a shorter text throws at the first missing token, and steps before it keep their new
   * values.
   */
  void updateCheckText() {
    try {
      if (!this.patternText.trim().equals("")) {
        final String[] split = this.patternText.split(" ");
        for (int i = 0; i < this.stepCount; ++i) {
          final BeatRowView beatRowView = this.steps.get(i);
          if (this.trackType.equals("drums")) {
            if (split[i].equals("1")) {
              beatRowView.activeCheckBox.setChecked(true);
            }
            else {
              beatRowView.activeCheckBox.setChecked(false);
            }
          }
          if (this.trackType.equals("harmony") || this.trackType.equals("system")) {
            beatRowView.selectedChord = split[i];
            beatRowView.syncChordSpinner();
          }
          if (this.trackType.equals("melody")) {
            beatRowView.selectedNote = split[i];
            beatRowView.syncNoteSpinner();
          }
        }
      }
    } catch (Exception ex) {}
  }

  /**
   * Plays one fixed sample of the track's sound: the drum key for drums, a C sample chosen by
   * style for melody tracks, C4 for harmony. System tracks and melody styles other than VOCAL,
   * BASS or a GUITAR name play nothing.
   */
  void playPreview() {
    try {
      int soundId;
      SoundPool pool;
      if (this.trackType.equals("drums")) {
        soundId = MainActivity.clickSoundIds.get(this.soundKey);
        pool = MainActivity.clickSoundPool;
      }
      else if (this.trackType.equals("melody")) {
        if (this.style.equals("VOCAL")) {
          soundId = MainActivity.vocalSampleIds.get("C5");
          pool = MainActivity.vocalSoundPool;
        }
        else if (this.style.equals("BASS")) {
          soundId = MainActivity.bassSampleIds.get("C2");
          pool = MainActivity.bassSoundPool;
        }
        else {
          if (!this.style.contains("GUITAR")) {
            return;
          }
          soundId = MainActivity.guitarSampleIds.get("C3");
          pool = MainActivity.guitarSoundPool;
        }
      }
      else {
        if (!this.trackType.equals("harmony")) {
          return;
        }
        soundId = MainActivity.harmonySampleIds.get("C4");
        pool = MainActivity.harmonySoundPool;
      }
      // previewVolume is a percent of masterVolume: 50 with masterVolume 1.0 plays at 0.5 on both
      // sides.
      final float previewVolume = MainActivity.previewVolume / 100.0F * MainActivity.masterVolume;
      pool.play(soundId, previewVolume, previewVolume, 1, 0, 1.0F);
    } catch (Exception ex) {}
  }

  /**
   * Refreshes the stripe color of each step and applies noteScale to melody, harmony and system
   * steps.
   */
  void applyVolumes() {
    try {
      for (final BeatRowView beatRowView : this.steps) {
        beatRowView.applyStripeColor();
        if (this.trackType.equals("harmony") || this.trackType.equals("system")) {
          beatRowView.setScale(MainActivity.noteScale);
        }
        if (this.trackType.equals("melody")) {
          beatRowView.setScale(MainActivity.noteScale);
        }
      }
    } catch (Exception ex) {}
  }
  
  /**
   * Writes chordOnly of each step as "1" or "0": selected steps 0 and 2 of four give "1 0 1 0".
   * updateCheckText and rebuildSteps read these tokens back as checkbox states for drum tracks.
   */
  void applyDrumSettings() {
    try {
    patternText = "";
    for (BeatRowView step : this.steps) {
      patternText = patternText + (step.chordOnly ? "1 " : "0 ");
    }
    patternText = patternText.trim();
    } catch (Exception ex) {}
  }

  /**
   * Sets the regular-hit grid for the instrument, starting from defaults. At 16 steps per bar:
   * kick every 8 steps from 0, snare every 8 from 4, closedhats every 2, toms every 4 from 2, all
   * others every 4.
   */
  void applyChances() {
    try {
        startOffset = 0;
        interval = (MainActivity.stepsPerBar / 4);
        extraOffset = 0;
        stepSize = 1;
        hitChance = 10;
        hitVolume = 100;
      if (instrument.equals("kick")) {
        startOffset = 0;
        interval = (MainActivity.stepsPerBar / 2);
        extraOffset = 0;
        stepSize = 1;
        hitChance = 100;
        hitVolume = 100;
      }
      if (instrument.equals("snare")) {
        startOffset = (MainActivity.stepsPerBar / 4);
        // Below 4 steps per bar the snare offset would be 0, the kick's place, so it moves to 1.
        if(startOffset==0) startOffset=1;
        interval = (MainActivity.stepsPerBar / 2);
        extraOffset = 0;
        stepSize = 1;
        hitChance = 100;
        hitVolume = 100;
      }
      if (instrument.equals("closedhats")) {
        interval = (MainActivity.stepsPerBar / 8);
        startOffset = 0;
        stepSize = 1;
        extraOffset = 0;
        hitChance = 100;
        hitVolume = 100;
      }
      if (instrument.equals("crash")) {
        interval = (MainActivity.stepsPerBar / 8);
        startOffset = 0;
        stepSize = 1;
        extraOffset = 0;
        hitChance = 10;
        hitVolume = 50;
      }
      if (instrument.equals("ride")) {
        interval = (MainActivity.stepsPerBar / 8);
        startOffset = 0;
        stepSize = 1;
        extraOffset = 0;
        hitChance = 10;
        hitVolume = 50;
      }
      if (instrument.startsWith("tom")) {
        interval = (MainActivity.stepsPerBar / 4);
        startOffset = (MainActivity.stepsPerBar / 8);
        stepSize = 1;
        extraOffset = 0;
        hitChance = 10;
        hitVolume = 100;
      }
      // The floors run last so they hold for every instrument: 8 steps per bar give closedhats 8 /
      // 8 = 1, which is raised to 2.
      if(stepSize <1) stepSize = 1;
      if(interval < 2) interval = 2;
    }
    catch (Exception ex) {
        // A null instrument makes the first equals call throw, and this fallback grid applies.
        startOffset = 0;
        interval = 2;
        extraOffset = 0;
        stepSize = 1;
      }
  }

  /**
   * Only bass, vocal, guitar and sologuitar change the range; other instruments keep 0 to 1000.
   */
  void loadTimbre() {
    try{
      if (instrument.equals("bass")) {
        rangeLow = MainActivity.bassRangeLow;
        rangeHigh = MainActivity.bassRangeHigh;
      }
      else if (instrument.equals("vocal")) {
        rangeLow = MainActivity.vocalRangeLow;
        rangeHigh = MainActivity.vocalRangeHigh;
      }
      else if (instrument.equals("guitar")) {
        rangeLow = MainActivity.guitarRangeLow;
        rangeHigh = MainActivity.guitarRangeHigh;
      }
      else if (instrument.equals("sologuitar")) {
        rangeLow = MainActivity.soloGuitarRangeLow;
        rangeHigh = MainActivity.soloGuitarRangeHigh;
      }
    } catch (Exception ex) {}
  }

  /**
   * Rolls per-call modes and loads per-instrument settings. halfBarMode is on when the track has
   * two or more bars, e.g. 32 steps at 16 per bar. secondaryActive and quarterMode are rolled from
   * barRepeatChance, and the vocal branch also rolls phaseMode and the ending fill.
   */
  void applyInstrumentSettings() {
    this.halfBarMode = false;
    if (steps.size() / MainActivity.stepsPerBar >= 2) {
      this.halfBarMode = true;
    }
    this.secondaryActive = false;
    // The roll is 0-100 with <, so barRepeatChance 100 turns secondaryActive on 100 times in 101.
    if (this.randomInRange(0, 100) < MainActivity.barRepeatChance) {
      this.secondaryActive = true;
    }
    // This writes a static value shared by all tracks: halfBarRepeatChance is always 30 below
    // barRepeatChance, so a barRepeatChance of 30 or less never turns quarterMode on.
    MainActivity.halfBarRepeatChance = MainActivity.barRepeatChance - 30;
    if (this.randomInRange(0, 100) < MainActivity.halfBarRepeatChance) {
      this.quarterMode = true;
    }
    else {
      this.quarterMode = false;
    }
      // Each melodic instrument takes density, range, attack and release from MainActivity, sets
      // midNote to the range midpoint, and rolls muteFirst against its rest chance with <=, so a
      // rest chance of 0 still mutes once in 101. sologuitar uses the guitar rest chance.
      if (this.instrument.equals("bass")) {
        this.active = true;
        this.volumeLevel = MainActivity.bassDensity;
        this.rangeLow = MainActivity.bassRangeLow;
        this.rangeHigh = MainActivity.bassRangeHigh;
        this.midNote = (this.rangeLow + this.rangeHigh) / 2;

        if (this.randomInRange(0, 100) <= (MainActivity.bassRestChance)) this.muteFirst = true;
        else this.muteFirst = false;
        this.attack = MainActivity.bassAttack;
        this.release = MainActivity.bassRelease;
      }
      if (this.instrument.equals("guitar")) {
        this.active = true;
        this.volumeLevel = MainActivity.guitarDensity;
        this.rangeLow = MainActivity.guitarRangeLow;
        this.rangeHigh = MainActivity.guitarRangeHigh;
        this.midNote = (this.rangeLow + this.rangeHigh) / 2;

        if (this.randomInRange(0, 100) <= (MainActivity.guitarRestChance)) this.muteFirst = true;
        else this.muteFirst = false;
        this.attack = MainActivity.guitarAttack;
        this.release = MainActivity.guitarRelease;
      }
      if (this.instrument.equals("sologuitar")) {
        this.active = true;
        this.volumeLevel = MainActivity.soloGuitarDensity;
        this.rangeLow = MainActivity.soloGuitarRangeLow;
        this.rangeHigh = MainActivity.soloGuitarRangeHigh;
        this.midNote = (this.rangeLow + this.rangeHigh) / 2;

        if (this.randomInRange(0, 100) <= (MainActivity.guitarRestChance)) this.muteFirst = true;
        else this.muteFirst = false;
        this.attack = MainActivity.soloGuitarAttack;
        this.release = MainActivity.soloGuitarRelease;
      }
      if (this.instrument.equals("vocal")) {
        this.active = true;
        this.volumeLevel = MainActivity.vocalDensity;
        this.rangeLow = MainActivity.vocalRangeLow;
        this.rangeHigh = MainActivity.vocalRangeHigh;
        this.midNote = (this.rangeLow + this.rangeHigh) / 2;

        // phaseMode is 3 when the first roll is within vocalPhraseChance, otherwise 2 with 80 in
        // 101, otherwise 1.
        if(this.randomInRange(0, 100) <= MainActivity.vocalPhraseChance) this.phaseMode = 3;
        else if (this.randomInRange(0, 100) < 80) this.phaseMode = 2;
        else this.phaseMode = 1;

        if(this.randomInRange(0, 100) <= MainActivity.vocalRestChance) this.muteFirst = true;
        else this.muteFirst = false;

        // The ending fill is 4 steps for phaseMode 3 and 2 for phaseMode 1; for phaseMode 2 it is
        // 4 only on tracks longer than 32 steps and is dropped at 32 or fewer.
        if (this.randomInRange(0, 100) <= MainActivity.vocalEndingChance) {
          this.useRepeat = true;
          this.fillCount = 4;
          if (this.phaseMode == 3) {
            this.fillCount = 4;
          } else if (this.phaseMode == 2) {
            if (this.stepCount <= 32) {
              this.useRepeat = false;
              this.fillCount = 0;
            } else {
              this.fillCount = 4;
            }
          } else if (this.phaseMode == 1) {
            this.fillCount = 2;
          }
        }
        else {
          this.useRepeat = false;
          this.fillCount = 0;
        }

        this.attack = MainActivity.vocalAttack;
        this.release = MainActivity.vocalRelease;
      }
  }
  
  /**
   * Chance table for randomizeSteps. Strong, mid and off apply to barLevel 4, 2 and 0; accent,
   * ghost and fill apply to beatLevel 4, 2 and 0. Branch order matters: contains("ride") catches
   * "ridebell" and "ride2", and contains("crash") catches "crash2", before the name lists are
   * tried.
   */
  void applyBeatPreferences() {
    if (this.instrument.equals("kick")) {
      this.strongBeatChance = 100;
      this.midBeatChance = 100;
      this.offBeatChance = 5;
      this.accentChance = 100;
      this.ghostChance = 30;
      this.fillChance = 10;
    }
    else if (this.instrument.equals("snare")) {
      this.strongBeatChance = 0;
      this.midBeatChance = 0;
      this.offBeatChance = 100;
      this.accentChance = 100;
      this.ghostChance = 50;
      this.fillChance = 10;
      if (MainActivity.stepsPerBar == 4) {
        this.fillChance = 50;
      }
    }
    else if (this.instrument.equals("closedhats")) {
      this.strongBeatChance = 100;
      this.midBeatChance = 100;
      this.offBeatChance = 100;
      this.accentChance = 100;
      this.ghostChance = 80;
      this.fillChance = 0;
    }
    else if (this.instrument.equals("openhats")) {
      this.strongBeatChance = 100;
      this.midBeatChance = 100;
      this.offBeatChance = 5;
      this.accentChance = 100;
      this.ghostChance = 30;
      this.fillChance = 10;
    }
    else if (this.instrument.contains("ride")) {
      this.strongBeatChance = 100;
      this.midBeatChance = 100;
      this.offBeatChance = 100;
      this.accentChance = 100;
      this.ghostChance = 80;
      this.fillChance = 0;
    }
    else if (this.instrument.contains("crash")) {
      this.strongBeatChance = 30;
      this.midBeatChance = 15;
      this.offBeatChance = 0;
      this.accentChance = 100;
      this.ghostChance = 0;
      this.fillChance = 0;
    }
    else if (this.instrument.contains("cowbell")) {
      this.strongBeatChance = 0;
      this.midBeatChance = 0;
      this.offBeatChance = 100;
      this.accentChance = 0;
      this.ghostChance = 70;
      this.fillChance = 50;
    }
    else if (this.instrument.equals("handclap")) {
      this.strongBeatChance = 0;
      this.midBeatChance = 0;
      this.offBeatChance = 100;
      this.accentChance = 100;
      this.ghostChance = 50;
      this.fillChance = 10;
      if (MainActivity.stepsPerBar == 4) {
        this.fillChance = 50;
      }
    }
    else if (this.instrument.equals("sidestick")) {
      this.strongBeatChance = 0;
      this.midBeatChance = 0;
      this.offBeatChance = 100;
      this.accentChance = 100;
      this.ghostChance = 50;
      this.fillChance = 10;
      if (MainActivity.stepsPerBar == 4) {
        this.fillChance = 50;
      }
    }
    else if (this.tomNames.contains(this.instrument)) {
      this.strongBeatChance = 0;
      this.midBeatChance = 0;
      this.offBeatChance = 5;
      this.accentChance = 0;
      this.ghostChance = 5;
      this.fillChance = 5;
    }
    else if (this.cymbalNames.contains(this.instrument)) {
      this.strongBeatChance = 30;
      this.midBeatChance = 15;
      this.offBeatChance = 0;
      this.accentChance = 100;
      this.ghostChance = 0;
      this.fillChance = 0;
    }
    else if (this.percussionNames.contains(this.instrument)) {
      this.strongBeatChance = 100;
      this.midBeatChance = 100;
      this.offBeatChance = 100;
      this.accentChance = 100;
      this.ghostChance = 80;
      this.fillChance = 0;
    }
    else {
      this.strongBeatChance = 0;
      this.midBeatChance = 0;
      this.offBeatChance = 5;
      this.accentChance = 0;
      this.ghostChance = 10;
      this.fillChance = 10;
    }
  }
  
  /**
   * Maps the instrument name to a sound key and takes drumNote from its digits: "kick" gives "d35"
   * and drumNote 35. A name not listed leaves soundKey as it was; if that key does not parse, the
   * catch ends the method before the alternate-kit names.
   */
  void loadSoundKey() {
    try {
    if (this.instrument.equals("kick")) {
      this.soundKey = "d35";
    }
    else if (this.instrument.equals("snare")) {
      this.soundKey = "d40";
    }
    else if (this.instrument.equals("openhats")) {
      this.soundKey = "d46";
    }
    else if (this.instrument.equals("closedhats")) {
      this.soundKey = "d42";
    }
    else if (this.instrument.equals("floortom")) {
      this.soundKey = "d41";
    }
    else if (this.instrument.equals("tom1")) {
      this.soundKey = "d48";
    }
    else if (this.instrument.equals("tom2")) {
      this.soundKey = "d50";
    }
    else if (this.instrument.equals("crash")) {
      this.soundKey = "d49";
    }
    else if (this.instrument.equals("ride")) {
      this.soundKey = "d51";
    }
    else if (this.instrument.equals("sidestick")) {
      this.soundKey = "d37";
    }
    else if (this.instrument.equals("handclap")) {
      this.soundKey = "d39";
    }
    else if (this.instrument.equals("pedalhihat")) {
      this.soundKey = "d44";
    }
    else if (this.instrument.equals("tom3")) {
      this.soundKey = "d41";
    }
    else if (this.instrument.equals("tom4")) {
      this.soundKey = "d43";
    }
    else if (this.instrument.equals("tom5")) {
      this.soundKey = "d45";
    }
    else if (this.instrument.equals("tom6")) {
      this.soundKey = "d47";
    }
    else if (this.instrument.equals("ridebell")) {
      this.soundKey = "d53";
    }
    else if (this.instrument.equals("chinesecymbal")) {
      this.soundKey = "d52";
    }
    else if (this.instrument.equals("tambourine")) {
      this.soundKey = "d54";
    }
    else if (this.instrument.equals("cowbell")) {
      this.soundKey = "d56";
    }
    else if (this.instrument.equals("vibraslap")) {
      this.soundKey = "d58";
    }
    else if (this.instrument.equals("crash2")) {
      this.soundKey = "d57";
    }
    else if (this.instrument.equals("ride2")) {
      this.soundKey = "d59";
    }
    else if (this.instrument.equals("hibongo")) {
      this.soundKey = "d60";
    }
    else if (this.instrument.equals("lowbongo")) {
      this.soundKey = "d61";
    }
    else if (this.instrument.equals("mutehiconga")) {
      this.soundKey = "d62";
    }
    else if (this.instrument.equals("openhiconga")) {
      this.soundKey = "d63";
    }
    else if (this.instrument.equals("lowconga")) {
      this.soundKey = "d64";
    }
    else if (this.instrument.equals("hightimbale")) {
      this.soundKey = "d65";
    }
    else if (this.instrument.equals("lowtimbale")) {
      this.soundKey = "d66";
    }
    else if (this.instrument.equals("highagogo")) {
      this.soundKey = "d67";
    }
    else if (this.instrument.equals("lowagogo")) {
      this.soundKey = "d68";
    }
    else if (this.instrument.equals("cabasa")) {
      this.soundKey = "d69";
    }
    else if (this.instrument.equals("maracas")) {
      this.soundKey = "d70";
    }
    else if (this.instrument.equals("shortwhistle")) {
      this.soundKey = "d71";
    }
    else if (this.instrument.equals("longwhistle")) {
      this.soundKey = "d72";
    }
    else if (this.instrument.equals("shortguiro")) {
      this.soundKey = "d73";
    }
    else if (this.instrument.equals("longguiro")) {
      this.soundKey = "d74";
    }
    else if (this.instrument.equals("claves")) {
      this.soundKey = "d75";
    }
    else if (this.instrument.equals("highwoodblock")) {
      this.soundKey = "d76";
    }
    else if (this.instrument.equals("lowwoodblock")) {
      this.soundKey = "d77";
    }
    else if (this.instrument.equals("mutecuica")) {
      this.soundKey = "d78";
    }
    else if (this.instrument.equals("opencuica")) {
      this.soundKey = "d79";
    }
    else if (this.instrument.equals("mutetriangle")) {
      this.soundKey = "d80";
    }
    else if (this.instrument.equals("opentriangle")) {
      this.soundKey = "d81";
    }
    this.drumNote = Integer.parseInt(this.soundKey.replace("d", ""));
    // drumNote is taken before this swap, so MIDI export keeps the number while live playback
    // switches to a named sample for the eleven instruments listed.
    if (MainActivity.altDrumKit) {
      if (this.instrument.equals("kick")) {
        this.soundKey = "kick";
      }
      else if (this.instrument.equals("snare")) {
        this.soundKey = "snare";
      }
      else if (this.instrument.equals("openhats")) {
        this.soundKey = "hihatsopen";
      }
      else if (this.instrument.equals("closedhats")) {
        this.soundKey = "hats";
      }
      else if (this.instrument.equals("floortom")) {
        this.soundKey = "lowtom";
      }
      else if (this.instrument.equals("tom1")) {
        this.soundKey = "midtom";
      }
      else if (this.instrument.equals("tom2")) {
        this.soundKey = "hightom";
      }
      else if (this.instrument.equals("crash")) {
        this.soundKey = "cymbal";
      }
      else if (this.instrument.equals("ride")) {
        this.soundKey = "ride";
      }
      else if (this.instrument.equals("handclap")) {
        this.soundKey = "handclap";
      }
      else if (this.instrument.equals("pedalhihat")) {
        this.soundKey = "hihatspedal";
      }
    }
    } catch (Exception ex) {}
  }
  
  /**
   * kick ends with hatFlag 0 and drumFlag 1; the names in the first list end with hatFlag 1 and
   * drumFlag 0.
   */
  void setDrumFlags() {
    if (!this.instrument.equals("kick")) {
      if (this.instrument.equals("snare") || this.instrument.equals("openhats") || this.instrument.equals("closedhats") || this.instrument.equals("tom1") || this.instrument.equals("tom2") || this.instrument.equals("floortom") || this.instrument.equals("ride") || this.instrument.equals("crash") || this.instrument.equals("sidestick ") || this.instrument.equals("handclap ")) {
        this.hatFlag = 1;
        this.drumFlag = 0;
        return;
      }
      if (!this.instrument.equals("pedalhihat ")) {
        if (!this.instrument.equals("tom3 ") && !this.instrument.equals("tom4 ") && !this.instrument.equals("tom5 ") && !this.instrument.equals("tom6 ") && !this.instrument.equals("ridebell ") && !this.instrument.equals("chinesecymbal ") && !this.instrument.equals("tambourine ") && !this.instrument.equals("cowbell ") && !this.instrument.equals("vibraslap ") && !this.instrument.equals("crash2 ") && !this.instrument.equals("ride2 ") && !this.instrument.equals("hibongo ") && !this.instrument.equals("lowbongo ") && !this.instrument.equals("mutehiconga ") && !this.instrument.equals("openhiconga ") && !this.instrument.equals("lowconga ") && !this.instrument.equals("hightimbale ") && !this.instrument.equals("lowtimbale ") && !this.instrument.equals("highagogo ") && !this.instrument.equals("lowagogo ") && !this.instrument.equals("cabasa ") && !this.instrument.equals("maracas ") && !this.instrument.equals("shortwhistle ") && !this.instrument.equals("longwhistle ") && !this.instrument.equals("shortguiro ") && !this.instrument.equals("longguiro ") && !this.instrument.equals("claves ") && !this.instrument.equals("highwoodblock ") && !this.instrument.equals("lowwoodblock ") && !this.instrument.equals("mutecuica ") && !this.instrument.equals("opencuica ") && !this.instrument.equals("mutetriangle ")) {
          this.instrument.equals("opentriangle ");
        }
        this.hatFlag = 1;
        this.drumFlag = 0;
        return;
      }
    }
    this.hatFlag = 0;
    this.drumFlag = 1;
  }
  
  /**
   * Moves each step one place left with wrap-around, A B C becoming B C A: checkboxes for drums,
   * notes for other tracks. Notes are read from noteText rather than the steps, so noteText must
   * hold the current notes; a missing token leaves that step unchanged.
   */
  void rotateNotesLeft() {
    boolean active = this.trackType.equals("drums");
    try
    {
      if (active) {
        // The first state is saved before the loop overwrites it and then goes to the last step.
        boolean checked = this.steps.get(0).activeCheckBox.isChecked();
        for (int i = 0; i < this.steps.size() - 1; ++i) {
          this.steps.get(i).activeCheckBox.setChecked(this.steps.get(i + 1).activeCheckBox.isChecked());
        }
        this.steps.get(this.steps.size() - 1).activeCheckBox.setChecked(checked);
        return;
      }
    }
    catch (Exception ex) {
      return;
    }

    for (int k = 0; k < this.steps.size() - 1; ++k) {
      try
      {
        this.steps.get(k).selectedNote = this.noteText.split(" ")[k + 1];
        this.steps.get(k).syncNoteSpinner();
      }
      catch (Exception ex2) {}
    }

    try
    {
        this.steps.get(this.steps.size() - 1).selectedNote = this.noteText.split(" ")[0];
        this.steps.get(this.steps.size() - 1).syncNoteSpinner();
    }
    catch (Exception ex) {
    }
  }

  /**
   * Mirror of rotateNotesLeft: A B C becomes C A B, and the last state or token wraps to step 0.
   */
  void rotateNotesRight() {
    boolean active = this.trackType.equals("drums");
    try
    {
      if (active) {
        boolean checked = this.steps.get(this.steps.size() - 1).activeCheckBox.isChecked();
        for (int i = this.steps.size() - 1; i > 0; --i) {
          this.steps.get(i).activeCheckBox.setChecked(this.steps.get(i - 1).activeCheckBox.isChecked());
        }
        this.steps.get(0).activeCheckBox.setChecked(checked);
        return;
      }
    }
    catch (Exception ex) {
      return;
    }

    for (int k = 1; k < this.steps.size(); ++k) {
      try
      {
        this.steps.get(k).selectedNote = this.noteText.split(" ")[k - 1];
        this.steps.get(k).syncNoteSpinner();
      }
      catch (Exception ex2) {}
    }

    try
    {
        this.steps.get(0).selectedNote = this.noteText.split(" ")[this.steps.size() - 1];
        this.steps.get(0).syncNoteSpinner();
    }
    catch (Exception ex) {
    }
  }
  
  /**
   * Calls stepNote(-1) on the selected steps, or on every step when none is selected, and syncs
   * both spinners. A step that throws is skipped and the rest still move.
   */
  void transposeDown() {
    try {
    boolean selected = false;
    for (int i = 0; i < this.steps.size(); ++i) {
      if (this.steps.get(i).chordOnly) {
        selected = true;
        break;
      }
    }
    if (selected) {
      for (int j = 0; j < this.steps.size(); ++j) {
        try{
          if (this.steps.get(j).chordOnly) {
            this.steps.get(j).stepNote(-1);
            this.steps.get(j).syncNoteSpinner();
            this.steps.get(j).syncChordSpinner();
          }
        }catch(Exception ex) {}
      }
    }
    else {
      for (int j = 0; j < this.steps.size(); ++j) {
        try{
          this.steps.get(j).stepNote(-1);
          this.steps.get(j).syncNoteSpinner();
          this.steps.get(j).syncChordSpinner();
        }catch(Exception ex) {}
      }
    }
    Toast.makeText(this.activity, (selected ? "Selected notes of " : "All notes of ") + this.style + " were transposed down.", Toast.LENGTH_SHORT).show();
    } catch (Exception ex) {}
  }
  
  /**
   * Same as transposeDown with stepNote(1).
   */
  void transposeUp() {
    try {
        boolean selected = false;
        for (int i = 0; i < this.steps.size(); ++i) {
            if (this.steps.get(i).chordOnly) {
                selected = true;
                break;
            }
        }
        if (selected) {
            for (int j = 0; j < this.steps.size(); ++j) {
                try {
                    if (this.steps.get(j).chordOnly) {
                        this.steps.get(j).stepNote(1);
                        this.steps.get(j).syncNoteSpinner();
                        this.steps.get(j).syncChordSpinner();
                    }
                } catch (Exception ex) {}
            }
        } else {
            for (int j = 0; j < this.steps.size(); ++j) {
                try {
                    this.steps.get(j).stepNote(1);
                    this.steps.get(j).syncNoteSpinner();
                    this.steps.get(j).syncChordSpinner();
                } catch (Exception ex) {}
            }
        }

        Toast.makeText(this.activity, (selected ? "Selected notes of " : "All notes of ") + this.style + " were transposed up.", Toast.LENGTH_SHORT).show();
    } catch (Exception ex) {}
  }

  /**
   * Replaces the step views. With a non-empty patternText, stepCount becomes its token count and
   * each token sets a drum checkbox, chord or note; otherwise stepCount blank steps are made. The
   * new views are not added to any layout by this method.
   */
  void rebuildSteps() {
    String[] items;
    int i;
    try
    {
      if (!this.patternText.trim().equals("")) {
        items = this.patternText.split(" ");
        this.stepCount = items.length;
        this.steps.clear();
        for (i = 0; i < this.stepCount; ++i) {
          final BeatRowView beatRowView = new BeatRowView(this.context, i, this, this.trackType);
          this.steps.add(beatRowView);
        }
        for (i = 0; i < this.stepCount; ++i) {
          final BeatRowView beatRowView = this.steps.get(i);
          if (this.trackType.equals("drums")) {
            if (items[i].equals("1")) {
              beatRowView.activeCheckBox.setChecked(true);
            }
            else {
              beatRowView.activeCheckBox.setChecked(false);
            }
          }
          if (this.trackType.equals("harmony") || this.trackType.equals("system")) {
            beatRowView.setScale(MainActivity.noteScale);
            beatRowView.selectedChord = items[i];
            beatRowView.syncChordSpinner();
          }
          if (this.trackType.equals("melody")) {
            beatRowView.setScale(MainActivity.noteScale);
            beatRowView.selectedNote = items[i];
            beatRowView.syncNoteSpinner();
          }
        }
      }
      else {
        this.steps.clear();
        for (i = 0; i < this.stepCount; ++i) {
          final BeatRowView beatRowView = new BeatRowView(this.context, i, this, this.trackType);
          this.steps.add(beatRowView);
        }
      }
    }
    catch (Exception ex) {
    }
  }
  
  /**
   * Writes one chord token to each of stepCount steps; a shorter text throws at the first missing
   * token, leaving the earlier steps updated.
   */
  void restoreHarmonyText() {
    try
    {
      if (!this.harmonyNames.trim().equals("")) {
        final String[] split = this.harmonyNames.split(" ");
        for (int i = 0; i < this.stepCount; ++i) {
          final BeatRowView beatRowView = this.steps.get(i);
          beatRowView.selectedChord = split[i];
          beatRowView.syncChordSpinner();
        }
      }
    }
    catch (Exception ex) {}
  }
  
  /**
   * Same as restoreHarmonyText for notes, reading noteNames.
   */
  void restoreNoteText() {
    try {
    if (!this.noteNames.trim().equals("")) {
        final String[] split = this.noteNames.split(" ");
        for (int i = 0; i < this.stepCount; ++i) {
          final BeatRowView beatRowView = this.steps.get(i);
          beatRowView.selectedNote = split[i];
          beatRowView.syncNoteSpinner();
        }
      }
    }
    catch (Exception ex) {}
  }
  
  /**
   * Joins selectedChord of each step with single spaces and trims, the chord counterpart of
   * updateNoteNames.
   */
  void updateHarmonyText() {
    this.harmonyNames = "";
    for (int i = 0; i < this.steps.size(); ++i) {
      if (this.steps.get(i).chordOnly || this.steps.get(i).isEnabled) {
        this.harmonyNames = this.harmonyNames + this.steps.get(i).selectedChord + " ";
      }
      else {
        this.harmonyNames = this.harmonyNames + this.steps.get(i).selectedChord + " ";
      }
    }
    this.harmonyNames = this.harmonyNames.trim();
  }
}
