/*
 * Checks POSTagging's German part-of-speech tags, one per token including the final period, and
 * its verb detection, which is false for text without a verb and for the empty string.
 */
package de.daltalia.dw.segmentation.tagging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class POSTaggingTest {

	@Test
	public void tagsEachTokenAndFindsVerbs() {
		// The expected tags use the STTS tagset, where VAFIN marks a finite auxiliary and "$."
		// marks sentence-final punctuation.
		assertArrayEquals(new String[] { "ART", "NN", "VAFIN", "PIAT", "NN", "$." },
				POSTagging.getTagsForString("Der Patient hat keine Schmerzen."));
		assertTrue(POSTagging.containsVerb("Er klagt über Schmerzen"));
		assertFalse(POSTagging.containsVerb("keine Schmerzen"));
		assertFalse(POSTagging.containsVerb(""));
	}
}
