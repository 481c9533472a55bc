/*
 * Checks that NegationDetection.detect finds the first negation word in a segment covering the
 * whole text, tags it with the owl id "negation", and returns an already indexed negation again
 * instead of a new one. Phrases that rule a finding out, and words that only contain a negation,
 * must give null.
 */
package de.daltalia.dw.ie.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import de.daltalia.dw.ie.algorithm.Terminologies;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.text.AnnotationFS;
import org.junit.Test;

public class NegationDetectionTest {

	/**
	 * @return the negation that detect finds in a segment over the whole text
	 */
	private static AnnotationFS detect(String text) throws Exception {
		// The segment is not indexed and is passed as both arguments to detect.
		CAS cas = Terminologies.cas(text);
		AnnotationFS segment = cas.createAnnotation(cas.getAnnotationType(), 0, text.length());
		return NegationDetection.detect(segment, segment);
	}

	@Test
	public void findsTheNegationAndReusesOneAlreadyInTheSegment() throws Exception {
		AnnotationFS negation = detect("Fieber: keine Schmerzen, kein Fieber");
		// "Fieber: " is 8 characters long, so "keine" at 8–13 comes before the second negation
		// "kein".
		assertEquals("keine", negation.getCoveredText());
		assertEquals("negation", negation.getFeatureValueAsString(negation.getType().getFeatureByBaseName("owlid")));
		// Indexing the found negation makes it visible to the next detect call on the same CAS.
		negation.getCAS().addFsToIndexes(negation);
		// The text is 36 characters long, so this segment covers all of it again.
		AnnotationFS segment = negation.getCAS().createAnnotation(negation.getCAS().getAnnotationType(), 0, 36);
		assertSame(negation, NegationDetection.detect(segment, segment));
	}

	@Test
	public void counterexamplesAndPartWordsAreNoNegation() throws Exception {
		// "nicht auszuschließen", "nicht ausgeschlossen" and "kein Ausschluss" are fixed
		// counterexamples. "nichts" contains "nicht" only as part of a word.
		assertNull(detect("Fraktur nicht auszuschließen"));
		assertNull(detect("Fraktur nicht ausgeschlossen"));
		assertNull(detect("kein Ausschluss einer Fraktur"));
		assertNull(detect("Patient berichtet nichts Neues"));
	}
}
