/*
 * Checks AnnotationHelper's relation building, signed distance and nearest-annotation choice on
 * CASes that Terminologies.cas builds over one short German text. Each test creates its own CAS,
 * so annotations made in one test never appear in another's indexes. The distance and nearest
 * tests use plain annotations of the CAS's built-in annotation type made by anno. Only the
 * relation test needs the IE entity and relation types from the type system.
 */
package de.daltalia.dw.ie.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import de.daltalia.dw.ie.algorithm.Terminologies;
import de.daltalia.dw.uima.types.Types;

import java.util.List;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;
import org.junit.Test;

public class AnnotationHelperTest {

	/**
	 * Offsets used below: "Wert" 0–4, "12" 5–7, "Puls" 8–12, "80" 13–15 and the second "Wert"
	 * 16–20.
	 */
	private static final String TEXT = "Wert 12 Puls 80 Wert";

	private static AnnotationFS anno(CAS cas, int begin, int end) {
		// createAnnotation only creates the feature structure and does not add it to the CAS
		// indexes.
		return cas.createAnnotation(cas.getAnnotationType(), begin, end);
	}

	@Test
	public void relationLinksAttributeAndValueOverBothSpans() throws Exception {
		CAS cas = Terminologies.cas(TEXT);
		Type tEntity = Types.getType(cas, "de.daltalia.mk.kallimachos.ie.IEEntity");
		// The attribute covers "Puls" (8–12) and the value covers "80" (13–15), and both carry the
		// owl id "Puls".
		AnnotationFS attribute = AnnotationHelper.createAnnotationWithDatatypeAndOwlId(tEntity, 8, 12, "NUMBER", "Puls", cas);
		AnnotationFS value = AnnotationHelper.createAnnotationWithDatatypeAndOwlId(tEntity, 13, 15, "80.0", "Puls", cas);
		AnnotationFS relation = AnnotationHelper.addRelationFromAttributeToValue(attribute, value, "hasValue", true);
		Type tRelation = Types.getType(cas, "de.daltalia.mk.kallimachos.ie.IERelationGold");
		// The relation spans from the attribute's begin 8 to the value's end 15, so it covers
		// "Puls 80".
		assertEquals("Puls 80", relation.getCoveredText());
		assertSame(value, relation.getFeatureValue(tRelation.getFeatureByBaseName("EntityTo")));
		// Exactly one IERelationGold annotation is indexed, because the two entities use the
		// IEEntity type.
		assertEquals(1, cas.getAnnotationIndex(tRelation).size());
	}

	@Test
	public void distanceIsSignedOutsideAndNonNegativeInside() throws Exception {
		CAS cas = Terminologies.cas(TEXT);
		AnnotationFS attribute = anno(cas, 8, 12);
		// With the attribute at 8–12, a span ending before it gives 5 − 8 = −3, and 13–15 after it
		// gives 13 − 12 = 1. The overlapping spans 9–15 and 0–9 are both expected to give 1.
		assertEquals(-3, AnnotationHelper.calculateDistanceBetweenAnnotations(attribute, anno(cas, 0, 5)));
		assertEquals(1, AnnotationHelper.calculateDistanceBetweenAnnotations(attribute, anno(cas, 13, 15)));
		assertEquals(1, AnnotationHelper.calculateDistanceBetweenAnnotations(attribute, anno(cas, 9, 15)));
		assertEquals(1, AnnotationHelper.calculateDistanceBetweenAnnotations(attribute, anno(cas, 0, 9)));
		// An annotation from a different CAS must be rejected with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> AnnotationHelper
				.calculateDistanceBetweenAnnotations(attribute, anno(Terminologies.cas(TEXT), 0, 4)));
	}

	@Test
	public void nearestPrefersTheValueAfterOnATie() throws Exception {
		CAS cas = Terminologies.cas(TEXT);
		AnnotationFS attribute = anno(cas, 8, 12);
		// Both candidates are one character away: "12" ends at 7 against the attribute's begin 8,
		// and "80" starts at 13 against its end 12.
		AnnotationFS before = anno(cas, 5, 7);
		AnnotationFS after = anno(cas, 13, 15);
		assertSame(after, AnnotationHelper.getNearestAnnotation(attribute, List.of(before, after)));
		// The later value wins the tie in either list order, so the choice does not depend on
		// iteration order.
		assertSame(after, AnnotationHelper.getNearestAnnotation(attribute, List.of(after, before)));
		// Here the earlier value is 1 away and 16–20 is 4 away, so the earlier one wins. An empty
		// candidate list gives null.
		assertSame(before, AnnotationHelper.getNearestAnnotation(attribute, List.of(before, anno(cas, 16, 20))));
		assertNull(AnnotationHelper.getNearestAnnotation(attribute, List.of()));
	}
}
