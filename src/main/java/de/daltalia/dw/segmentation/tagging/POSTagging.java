/*
 * Splits text into tokens, tags them with the PaDaWaN part-of-speech tagger, and reports whether
 * any tag is one of the listed verb tags.
 */
package de.daltalia.dw.segmentation.tagging;

import de.daltalia.dw.ie.pos.PaDaWaNPOSTagger;

import java.util.LinkedList;
import java.util.List;

public class POSTagging {

	public static String[] getTagsForString(String input) {
		// Empty input returns null, which containsVerb reads as no verb.
		if (input.length() < 1) return null;
		// Splitting at whitespace or word boundaries separates punctuation from words; the empty
		// pieces this produces are dropped below.
		String rawtokens[] = input.split("\\s|\\b");

		List<String> tokens = new LinkedList<String>();
		for (int i = 0; i < rawtokens.length; i++) {
			rawtokens[i] = rawtokens[i].trim();
			if (!rawtokens[i].equals("")) {
				tokens.add(rawtokens[i]);
			}
		}
		return PaDaWaNPOSTagger.getInstance().tag(tokens.toArray(new String[0]));
	}
	
	private static enum Verbs {VVFIN,VVIMP,VVINF,VVIZU,VAFIN,VAIMP,VAINF,VMFIN,VMINF};
	
	public static boolean containsVerb(String sentence) {
		try {
			String[] tags = getTagsForString(sentence);
			if(tags == null) {
				return false;
			}
			for (String tag : tags) {
				try {
					// valueOf throws for any tag not in Verbs, so the first matching tag returns
					// true.
					Verbs.valueOf(tag);
					return true;
				} catch(Exception e) {
					//further trials
				}
			}
			return false;
		} catch(NullPointerException e) {
			// A null sentence fails at input.length() and ends up here, reported as no verb.
			System.err.println("NullPointer in POSTagging of sentece: " + sentence);
			return false;
		}
	}

}
