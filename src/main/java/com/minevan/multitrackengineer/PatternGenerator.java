/*
 * Builds random drum patterns on the step rows of SongState tracks. setPattern must run first: it
 * stores the tracks, the mode and the lengths, fills usedTracks and activeTracks, and computes
 * their velocities. generate then works by mode, with applyRange randomizing groove ranges and
 * thinning them through limitChecks, and scatterFills placing fills. Each method swallows its
 * exceptions, so a failure keeps whatever was already changed.
 */
package com.minevan.multitrackengineer;

import android.content.Context;

import java.util.ArrayList;
import java.util.Random;

public class PatternGenerator {

	int fillBars=16;
	ArrayList<SongState> tracks;
	ArrayList<SongState> usedTracks=new ArrayList<SongState>();
	ArrayList<SongState> activeTracks=new ArrayList<SongState>();
	String mode="GROOVE"; 
	int barCount=16;
	/**
	 * Category lists are matched with String.contains against the instrument name, so any name
	 * found anywhere inside the string counts, even as part of a longer entry.
	 */
	String cymbalNames="chinesecymbal, crash, crash2";
	String percussionNames="ride, openhats, closedhats, pedalhihat, tambourine, cowbell, ride2, maracas, mutetriangle, opentriangle, highwoodblock, lowwoodblock, claves, cabasa, lowagogo, highagogo";
	String tomNames="tom1, tom2, tom3, tom4, floortom, tom5, tom6, hibongo, lowbongo, mutehiconga, openhiconga, lowconga, mutecuica, opencuica, lowtimbale, hightimbale";
	
	public Context context;
	
	public PatternGenerator(Context ctx) {
		this.context=ctx;
	}

	// Per step: keep at most one cymbal, one percussion and one tom hit, and cap the kick/hat weights at 2
	void limitChecks() {
		try {
			// Tracks are checked in activeTracks order, so the first checked cymbal, percussion or
			// tom track on a step keeps its hit and later ones are unchecked. The step count here
			// is MainActivity.noteCount, not barCount.
			for ( int a=0 ; a<MainActivity.noteCount ;a++) {
				boolean percussionUsed=false;
				boolean cymbalsUsed=false;
				boolean tomsUsed=false;
				int kickCount=0;
				int hatCount=0;
			for (SongState tr : activeTracks ) {
				if (cymbalsUsed==true ) { if ( cymbalNames.contains(tr.instrument) && (tr.steps.get(a).activeCheckBox.isChecked()==true) ) {
				tr.steps.get(a).activeCheckBox.setChecked(false); }
					
				}
				if (percussionUsed==true ) { if ( percussionNames.contains(tr.instrument) && (tr.steps.get(a).activeCheckBox.isChecked()==true) ) {
				tr.steps.get(a).activeCheckBox.setChecked(false); }
					
				}
				if (tomsUsed==true ) { if ( tomNames.contains(tr.instrument) && (tr.steps.get(a).activeCheckBox.isChecked()==true) ) {
				tr.steps.get(a).activeCheckBox.setChecked(false); }
					
				}
				if ((tr.steps.get(a).activeCheckBox.isChecked()==true)) {
					kickCount+=tr.drumFlag;	  hatCount+=tr.hatFlag;
			    }
				// The hit that pushes either sum past 2 is unchecked and its share taken back, so
				// with flags of 1 the third kick track on a step is dropped.
				if ((kickCount>2) || (hatCount>2)) { 
					tr.steps.get(a).activeCheckBox.setChecked(false);
					kickCount-=tr.drumFlag; hatCount-=tr.hatFlag;	
				}
				if ((percussionNames.contains(tr.instrument)) && (tr.steps.get(a).activeCheckBox.isChecked()==true)  ) {
				percussionUsed=true;
				}
				if ((cymbalNames.contains(tr.instrument)) && (tr.steps.get(a).activeCheckBox.isChecked()==true)  ) {
				cymbalsUsed=true;
				}
				if ((tomNames.contains(tr.instrument)) && (tr.steps.get(a).activeCheckBox.isChecked()==true)  ) {
					tomsUsed=true;
					}
				
			}}}
			catch (Exception e2) { }
	}

	void scatterFills(int start, int end) {
		int parts=1;
		try {
			parts =(end-start+1);
			// Picks a segment count between a sixth and a third of the span, at least 2; a 16-step
			// span gives mm 2 and mx 5.
			int mm=parts/6; if (mm<2) mm=2;
			int mx=parts/3; if (mx<2) mx=2;
			if (mx<mm) mx=mm;
			parts=randomInt(mm,mx);
		} catch (Exception e) {
			parts =6;
		}
		try {

		// Runs parts+1 times so the last pass takes the remainder: span 0-15 with parts 5 gives
		// width 3, segments 0-2 through 12-14, then 15-17 clipped to 15.
		for (int q=0; q<=parts; q++) {
			// With no active tracks randomInt returns 0, get(0) throws, and the catch below ends
			// the method.
			int Idx=randomInt(0,(activeTracks.size()-1));
			SongState track=activeTracks.get(Idx);
			int startRangeX=((end-start+1)/parts)*q+start;
			int endRangeX=((end-start+1)/parts)*(q+1)-1+start;
			if (startRangeX<start) startRangeX=start;
			if (endRangeX>end) endRangeX=end;
			if (startRangeX>end) break;
			// Each segment gets random hits on one random active track, and every KICK-style track
			// is re-randomized over the same segment.
			track.playRandomHits(startRangeX, endRangeX);
					for (SongState t : activeTracks) {
						if (t.style.equals("KICK")) {
							t.randomizeSteps(startRangeX, endRangeX);
						}
					}
		}

		} catch (Exception eq) { }
	}
	
	void setPattern(int bars, ArrayList<SongState> tr, String mod, int noteCount) {
		try {
		fillBars=bars;
		tracks=tr;
		mode=mod;
		barCount=noteCount;
		refreshTracks();
		for (SongState trac : usedTracks ) trac.computeVelocities();
	 		} catch (Exception e) { }
	}
	
	void generate() {
	try {
		
		if (mode.equals("GROOVE")) {
			applyRange(0,barCount-1);
		} else if (mode.equals("FILL")) {
			scatterFills(0,barCount-1);
		} else if (mode.equals("MIXED")) {
			int fl=1;
			// fl never falls below half of barCount: barCount 16 with fillBars 4 grooves 0-11 and
			// fills 12-15, while fillBars 16 gives 0-7 and 8-15.
			fl=barCount-fillBars;
			if (fl<(barCount/2)) fl=(barCount/2);
			applyRange(0,fl-1); scatterFills(fl,barCount-1);
		}
		} catch (Exception e) { }
	}

	void applyRange(int lo, int hi) {
		try {
		for (SongState tr : activeTracks) tr.randomizeSteps(lo,hi);
		limitChecks();
		} catch (Exception e3) { }
	}
	
	/**
	 * Returns min to max inclusive: randomInt(2,5) is 2 plus nextInt(4). If max is below min,
	 * nextInt throws on its non-positive bound and min is returned.
	 */
	int randomInt(int min, int max){
		try {
		Random rand = new Random();
		    int randomNum = min + rand.nextInt((max+1) - min);
		return randomNum;
		} catch (Exception e) { }
		return min;
	}

	/**
	 * Both lists get the same tracks: those whose row is selected, or every track when none is. If
	 * tracks is null, the exception is swallowed and both lists stay empty.
	 */
	void refreshTracks() {
		try {

			usedTracks.clear();
			activeTracks.clear();
			int selectedCount=0;
			for (SongState tr : tracks) { if (tr.rowView.selected==true) {selectedCount+=1;}  }
			
			if (selectedCount>0) {
			for (SongState tr : tracks) { if (tr.rowView.selected==true) {
				usedTracks.add(tr);
				activeTracks.add(tr);
			} }
			}
			else if (selectedCount==0) {
				for ( SongState tr : tracks) { 
					usedTracks.add(tr);
					activeTracks.add(tr);
				}
			}	
			}
				  catch (Exception e) { }
		
	}
	

	
}
