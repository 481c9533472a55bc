/*
 * Checks Preprocessing.preprocess by reading back the Segment and Section annotations it adds to
 * short German texts, under each splitter, mode, section type and POS tagging setting.
 */
package de.daltalia.dw.ie.algorithm;

import static org.junit.Assert.assertEquals;

import de.daltalia.dw.uima.types.Types;

import java.util.ArrayList;
import java.util.List;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Type;
import org.junit.Test;

public class PreprocessingTest {

	private static CAS preprocess(String text, String splitter, String mode, String sectionType, boolean doPOSTagging)
			throws Exception {
		CAS cas = Terminologies.cas(text);
		Preprocessing.preprocess(cas, splitter, mode, sectionType, doPOSTagging);
		return cas;
	}

	/**
	 * @return the covered texts of the segments, and for sections their type before it
	 */
	private static List<String> covered(CAS cas, String type) {
		Type t = Types.getType(cas, "de.daltalia.dw.segmentation." + type);
		List<String> texts = new ArrayList<>();
		// Section lines start with the section type, so a type and its span are checked together.
		cas.getAnnotationIndex(t).forEach(anno -> texts.add((type.equals("Section")
				? anno.getFeatureValueAsString(t.getFeatureByBaseName("type")) + " " : "") + anno.getCoveredText().trim()));
		return texts;
	}

	@Test
	public void simpleModeMakesOneSegmentForEachPieceBetweenSplits() throws Exception {
		// With an empty splitter and no mode the expected segments end at each period and line
		// break, without the period or surrounding white space.
		assertEquals(List.of("Fieber seit gestern", "Kein Husten", "Puls 80"),
				covered(preprocess("Fieber seit gestern.\nKein Husten. \n Puls 80", "", null, null, false), "Segment"));
		// Only semicolons split here; the white space after the last one makes no segment.
		assertEquals(List.of("Fieber. Husten", "Puls"),
				covered(preprocess("Fieber. Husten; Puls;", ";", "simple", null, false), "Segment"));
	}

	@Test
	public void extendedModeWithSectionTypeMakesOneSection() throws Exception {
		CAS cas = preprocess("Diagnosen:\nAsthma. Diabetes", null, "extended", "Befund", false);
		assertEquals(List.of("BEFUND Diagnosen:\nAsthma. Diabetes"), covered(cas, "Section"));
		assertEquals(List.of("Diagnosen:", "Asthma", "Diabetes"), covered(cas, "Segment"));
	}

	@Test
	public void extendedModeStartsSectionsAtHeadings() throws Exception {
		// Heading lines belong to no section; Labor matches no type name and so gives UNKNOWN, as
		// does the text before the first heading.
		CAS cas = preprocess("Patient seit Jahren bekannt.\nDiagnosen:\nAsthma. Diabetes\n Labor: \nunauffällig", null,
				"extended", null, false);
		assertEquals(List.of("UNKNOWN Patient seit Jahren bekannt.", "DIAGNOSE Asthma. Diabetes", "UNKNOWN unauffällig"),
				covered(cas, "Section"));
		assertEquals(List.of("Patient seit Jahren bekannt", "Asthma", "Diabetes", "unauffällig"), covered(cas, "Segment"));
	}

	@Test
	public void posTaggingJoinsPiecesWithoutVerbToThePieceBefore() throws Exception {
		CAS cas = preprocess("Seit gestern. Der Patient hat Fieber. Seit gestern. Er hustet.", null, "extended",
				"Anamnese", true);
		// The first piece stays alone even without a verb; the later "Seit gestern" is joined to
		// the sentence before it.
		assertEquals(List.of("Seit gestern", "Der Patient hat Fieber. Seit gestern", "Er hustet"), covered(cas, "Segment"));
	}
}
