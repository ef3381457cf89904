/*
 * Turns a space-separated line of chord tokens into Chord objects and works out their timing. The
 * "-" and "P" tokens carry no chord: "-" lengthens the span of the token before it, while "P" ends
 * that span. computeAll must keep its four passes in order, since computeLevels reads the
 * durations set by computeTokenLengths. bindSamples then uses each chord's selectedIndex and
 * duration to collect the matching StepSequence steps. Every pass writes into the shared Chord
 * objects held in notes.
 */
package com.minevan.multitrackengineer;

import java.util.ArrayList;

public class BeatSequence {
	
		ArrayList<Chord> notes=new ArrayList<Chord>();
		String text="";
		public BeatSequence(String input, int cap) {
			
			// Splits on a single space, so doubled or leading spaces yield empty tokens, and each
			// of those also becomes a Chord.
			String[] out = input.split(" ");
	        for (int q=0; q<out.length; q++) {
		        Chord c = new Chord(out[q], cap);
		        notes.add(c);
	        }
		}

		void computeAll() {
			computeTokenLengths(); computeLevels(); linkNeighbors(); computeSustains(); 
		}	
		
		void computeAndBind(StepSequence ss) {
			computeAll();  bindSamples(ss);
		}

		/**
		 * Sets each token's duration to the number of steps it spans: itself plus every following
		 * "-" up to the next token that is not "-". For "C - - G", C gets 3 and G gets 1. "-" and
		 * "P" after index 0 get -1, while such a token at index 0 is measured like a chord. The
		 * method also rebuilds text as the names, each followed by a space.
		 */
		void computeTokenLengths() {
			int len=notes.size();
			int[] indices=new int[len];
			text="";
			try {
				for (int zz=0; zz<len; zz++) {			//CICLO PRINCIPAL - POR CADA TOKEN EN LA REJILLA
					text+=notes.get(zz).chordName+" ";
					if (((notes.get(zz).chordName.equals("-")) || (notes.get(zz).chordName.equals("P"))) && zz!=0 ) {
						notes.get(zz).duration = -1; } 
					
			  		else  { int durate=1;
					for (int x2=zz+1; x2<len; x2++) {
						// A "P" also stops the count, so "C - P" gives C a duration of 2.
						if (!(notes.get(x2).chordName.equals("-"))) { notes.get(zz).duration = durate; break; }
					   durate++;
					}
					// Covers a scan that reaches the end without a break; a final chord token gets
					// 1 because its inner loop never runs.
					notes.get(zz).duration = durate;
					}
				}
			} catch (Exception e5) { }
		}
		
		/**
		 * Refills each chord's notes with the steps of ss from selectedIndex to
		 * selectedIndex+duration-1, leaving out steps named "-" or "P". Tokens with duration -1
		 * end up with an empty list. ss.steps must reach the end of every span, or get throws, and
		 * nothing here catches it.
		 */
		void bindSamples(StepSequence ss) {
			for (Chord ch : notes) {
				ch.notes.clear();
				for (int z9=ch.selectedIndex; z9<ch.selectedIndex+ch.duration; z9++) {
				if ( !ss.steps.get(z9).name.equals("-") && !ss.steps.get(z9).name.equals("P") )	{ ch.notes.add(ss.steps.get(z9)); }
				}
			}
		}
		
		void computeLevels() {
			try {
			for (int zz=0; zz<notes.size(); zz++) { 
				notes.get(zz).selectedIndex=zz;
				// barLevel cycles over a period of stepsPerBar tokens. For 8, positions 0-1 get 4, 2-3
				// get 0, 4-5 get 2, and 6-7 get 0. A stepsPerBar below 1 leaves barLevel as it was.
				if (notes.get(zz).stepsPerBar>2) {
					if ((zz%(notes.get(zz).stepsPerBar))<(notes.get(zz).stepsPerBar/4 )) notes.get(zz).barLevel=4; 
					else if ((zz%(notes.get(zz).stepsPerBar))<(notes.get(zz).stepsPerBar*2/4 )) notes.get(zz).barLevel=0;
					else if ((zz%(notes.get(zz).stepsPerBar))<(notes.get(zz).stepsPerBar*3/4 )) notes.get(zz).barLevel=2;
					else if ((zz%(notes.get(zz).stepsPerBar))<(notes.get(zz).stepsPerBar*4/4 )) notes.get(zz).barLevel=0;
				}
			    else if (notes.get(zz).stepsPerBar==2) { if ((zz%(notes.get(zz).stepsPerBar)) ==0 ) notes.get(zz).barLevel=4;
			    else notes.get(zz).barLevel=0; }
		    	else if ((notes.get(zz).stepsPerBar)==1) {  notes.get(zz).barLevel=4; }
				// beatLevel has a fixed period of 4 whatever stepsPerBar is: indices 0, 4 and 8
				// get 4, other even indices get 2, and odd ones get 0.
				if ((zz%4)==0) { notes.get(zz).beatLevel=4; } 
				else if ((zz%2)==0) { notes.get(zz).beatLevel=2; } 
				else  { notes.get(zz).beatLevel=0; } 
				// With stepsPerBar 8, index 4 has barLevel 2 and beatLevel 4, so its weight is 4.
				// A barLevel other than 0, 2 or 4 leaves weight unchanged.
				if ((notes.get(zz).barLevel==4) && (notes.get(zz).beatLevel==4)) notes.get(zz).weight=8;
			    else if ((notes.get(zz).barLevel==4) && (notes.get(zz).beatLevel==2)) notes.get(zz).weight=4; 
			    else if ((notes.get(zz).barLevel==4) && (notes.get(zz).beatLevel==0)) notes.get(zz).weight=2; 
				else if ((notes.get(zz).barLevel==2) && (notes.get(zz).beatLevel==4)) notes.get(zz).weight=4; 
				else if ((notes.get(zz).barLevel==2) && (notes.get(zz).beatLevel==2)) notes.get(zz).weight=2; 
				else if ((notes.get(zz).barLevel==2) && (notes.get(zz).beatLevel==0)) notes.get(zz).weight=0; 
				else if ((notes.get(zz).barLevel==0) && (notes.get(zz).beatLevel==4)) notes.get(zz).weight=2; 
				else if ((notes.get(zz).barLevel==0) && (notes.get(zz).beatLevel==2)) notes.get(zz).weight=0; 
				else if ((notes.get(zz).barLevel==0) && (notes.get(zz).beatLevel==0)) notes.get(zz).weight=0; 
				// Cleared here so that only the loop below sets maxWeight; tokens with duration -1
				// keep 0.
				notes.get(zz).maxWeight=0;
				} 
			} catch (Exception e6) { }
			
			// A token's maxWeight is the largest weight across its span. "C - - -" at 0 with
			// stepsPerBar 1 has weights 8,2,4,2, so its maxWeight is 8. This runs even if the
			// first loop threw.
			for (int zz=0; zz<notes.size(); zz++) { 
				if (notes.get(zz).duration!=-1) {
				int h=notes.get(zz).weight;
				for (int x3=zz; x3<=zz+notes.get(zz).duration-1; x3++) { 
					if (notes.get(x3).weight>h) h=notes.get(x3).weight;
				}
					notes.get(zz).maxWeight=h;
				}
			} 
		}
	
		/**
		 * Sets each token's separator to the name of the last chord at or before it, and tokens
		 * before the first chord get "-". For "- C - P" that gives -, C, C, C.
		 */
		void computeSustains() {
			String lastSymbol="-";
			for( int q=0;q<notes.size();q++) { if ( ( notes.get(q).chordName.equals("-") )||(notes.get(q).chordName.equals("P")) )  {  } else { lastSymbol=notes.get(q).chordName;} notes.get(q).separator=lastSymbol; }
		}
		
		/**
		 * Marks chords as sustained and "-"/"P" tokens as not, then links consecutive chords past
		 * any such tokens. The earlier chord's prevChord becomes the later one, and the later
		 * one's nextChord becomes the earlier one, so in "C - G" C.prevChord is G and G.nextChord
		 * is C.
		 */
		void linkNeighbors() {
			Chord curr=null,prev=null;
			for (Chord c : notes ) {
				curr=c;
				if ( ( ( curr.chordName.equals("-") )||(curr.chordName.equals("P")) ) )  { curr.sustained=false; }
			    else { 
			    	curr.sustained=true;
			    	if (prev!=null) {
			    		prev.prevChord=curr;
			    		curr.nextChord=prev;
					}
			        prev=curr;
			    }
			}
			// The last token's prevChord is then set to the first token, whatever either one is.
			// An empty list makes get(-1) throw here.
			notes.get(notes.size()-1).prevChord=notes.get(0);
		}
		
	
}
