package com.minevan.multitrackengineer;

import java.util.ArrayList;

/**
 * A grid of space-separated tokens, one Chord per token, where "-" and "P" have no length of their
 * own.
 */
public class BeatSequence {
	
		ArrayList<Chord> notes=new ArrayList<Chord>();
		String text="";
		public BeatSequence(String input, int cap) {
			
			String[] out = input.split(" ");
	        for (int q=0; q<out.length; q++) {
		        Chord c = new Chord(out[q], cap);
		        notes.add(c);
	        }
		}

		/**
		 * Order matters: levels read duration from computeTokenLengths, and bindSamples reads the
		 * selectedIndex set in computeLevels.
		 */
		void computeAll() {
			computeTokenLengths(); computeLevels(); linkNeighbors(); computeSustains(); 
		}	
		
		void computeAndBind(StepSequence ss) {
			computeAll();  bindSamples(ss);
		}

		void computeTokenLengths() {
			int len=notes.size();
			int[] indices=new int[len];
			text="";
			try {
				for (int zz=0; zz<len; zz++) {			//CICLO PRINCIPAL - POR CADA TOKEN EN LA REJILLA
					text+=notes.get(zz).chordName+" ";
					// "-" and "P" after index 0 get duration -1. Other tokens span themselves plus
					// the following "-" tokens, and "P" ends a span. "C - - P G" gives C=3, P=-1,
					// G=1.
					if (((notes.get(zz).chordName.equals("-")) || (notes.get(zz).chordName.equals("P"))) && zz!=0 ) {
						notes.get(zz).duration = -1; } 
					
			  		else  { int durate=1;
					for (int x2=zz+1; x2<len; x2++) {
						if (!(notes.get(x2).chordName.equals("-"))) { notes.get(zz).duration = durate; break; }
					   durate++;
					}
					notes.get(zz).duration = durate;
					}
				}
			} catch (Exception e5) { }
		}
		
		void bindSamples(StepSequence ss) {
			for (Chord ch : notes) {
				ch.notes.clear();
				for (int z9=ch.selectedIndex; z9<ch.selectedIndex+ch.duration; z9++) {
				// ss.steps must cover every index of each span, otherwise an
				// IndexOutOfBoundsException escapes. Tokens with duration -1 bind nothing.
				if ( !ss.steps.get(z9).name.equals("-") && !ss.steps.get(z9).name.equals("P") )	{ ch.notes.add(ss.steps.get(z9)); }
				}
			}
		}
		
		void computeLevels() {
			try {
			for (int zz=0; zz<notes.size(); zz++) { 
				notes.get(zz).selectedIndex=zz;
				// Offset cycles over a period of inversion tokens. For 8, positions 0-1 get 4, 2-3
				// get 0, 4-5 get 2, and 6-7 get 0. An inversion below 1 leaves offset as it was.
				if (notes.get(zz).inversion>2) {
					if ((zz%(notes.get(zz).inversion))<(notes.get(zz).inversion/4 )) notes.get(zz).offset=4; 
					else if ((zz%(notes.get(zz).inversion))<(notes.get(zz).inversion*2/4 )) notes.get(zz).offset=0;
					else if ((zz%(notes.get(zz).inversion))<(notes.get(zz).inversion*3/4 )) notes.get(zz).offset=2;
					else if ((zz%(notes.get(zz).inversion))<(notes.get(zz).inversion*4/4 )) notes.get(zz).offset=0;
				}
			    else if (notes.get(zz).inversion==2) { if ((zz%(notes.get(zz).inversion)) ==0 ) notes.get(zz).offset=4;
			    else notes.get(zz).offset=0; }
		    	else if ((notes.get(zz).inversion)==1) {  notes.get(zz).offset=4; }
				if ((zz%4)==0) { notes.get(zz).repeat=4; } 
				else if ((zz%2)==0) { notes.get(zz).repeat=2; } 
				else  { notes.get(zz).repeat=0; } 
				if ((notes.get(zz).offset==4) && (notes.get(zz).repeat==4)) notes.get(zz).lastStep=8;
			    else if ((notes.get(zz).offset==4) && (notes.get(zz).repeat==2)) notes.get(zz).lastStep=4; 
			    else if ((notes.get(zz).offset==4) && (notes.get(zz).repeat==0)) notes.get(zz).lastStep=2; 
				else if ((notes.get(zz).offset==2) && (notes.get(zz).repeat==4)) notes.get(zz).lastStep=4; 
				else if ((notes.get(zz).offset==2) && (notes.get(zz).repeat==2)) notes.get(zz).lastStep=2; 
				else if ((notes.get(zz).offset==2) && (notes.get(zz).repeat==0)) notes.get(zz).lastStep=0; 
				else if ((notes.get(zz).offset==0) && (notes.get(zz).repeat==4)) notes.get(zz).lastStep=2; 
				else if ((notes.get(zz).offset==0) && (notes.get(zz).repeat==2)) notes.get(zz).lastStep=0; 
				else if ((notes.get(zz).offset==0) && (notes.get(zz).repeat==0)) notes.get(zz).lastStep=0; 
				notes.get(zz).stepCount=0;
				} 
			} catch (Exception e6) { }
			
			// A token's stepCount is the largest lastStep across its span. "C - - -" at 0 with
			// inversion 1 has lastSteps 8,2,4,2, so its stepCount is 8. This runs even if the
			// first loop threw.
			for (int zz=0; zz<notes.size(); zz++) { 
				if (notes.get(zz).duration!=-1) {
				int h=notes.get(zz).lastStep;
				for (int x3=zz; x3<=zz+notes.get(zz).duration-1; x3++) { 
					if (notes.get(x3).lastStep>h) h=notes.get(x3).lastStep;
				}
					notes.get(zz).stepCount=h;
				}
			} 
		}
	
		void computeSustains() {
			String lastSymbol="-";
			// separator carries the latest sounding name forward, and tokens before any sounding
			// name get "-".
			for( int q=0;q<notes.size();q++) { if ( ( notes.get(q).chordName.equals("-") )||(notes.get(q).chordName.equals("P")) )  {  } else { lastSymbol=notes.get(q).chordName;} notes.get(q).separator=lastSymbol; }
		}
		
		void linkNeighbors() {
			Chord curr=null,prev=null;
			for (Chord c : notes ) {
				curr=c;
				if ( ( ( curr.chordName.equals("-") )||(curr.chordName.equals("P")) ) )  { curr.sustained=false; }
			    else { 
			    	curr.sustained=true;
			    	// prevChord points to the following sounding token and nextChord to the
			    	// preceding one.
			    	if (prev!=null) {
			    		prev.prevChord=curr;
			    		curr.nextChord=prev;
					}
			        prev=curr;
			    }
			}
			// The last token's prevChord wraps to the first, whatever either holds. This throws on
			// an empty list.
			notes.get(notes.size()-1).prevChord=notes.get(0);
		}
		
	
}
