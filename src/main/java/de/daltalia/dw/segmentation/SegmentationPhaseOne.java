package de.daltalia.dw.segmentation;

import de.daltalia.dw.segmentation.tagging.POSTagging;
import de.daltalia.dw.uima.types.Types;

import java.util.LinkedList;
import java.util.List;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;

/**
 * Splits the sections of a letter into segments.
 */
public class SegmentationPhaseOne {

	/**
	 * adds Segment annotations for the pieces of each section, as SimpleSegmentation does for the
	 * whole text
	 * 
	 * @param letter
	 * @param splitter
	 *            regex
	 * @param verbose
	 * @param sectionTypes
	 *            the types of the sections to segment; all if null
	 * @param doPOSTagging
	 *            if true, a piece without a verb is joined to the piece before it
	 */
	public static void segmentizeLetter(Letter letter, String splitter, boolean verbose,
			List<SectionType> sectionTypes, boolean doPOSTagging) {
		final CAS cas = letter.getCas();
		final String text = cas.getDocumentText();
		final Type tSection = Types.getType(cas, "de.daltalia.dw.segmentation.Section");
		for (AnnotationFS section : cas.getAnnotationIndex(tSection)) {
			final String type = section.getFeatureValueAsString(tSection.getFeatureByBaseName("type"));
			if ((sectionTypes != null) && !sectionTypes.contains(SectionType.valueOf(type)))
				continue;
			List<int[]> pieces = new LinkedList<>();
			for (int[] piece : SimpleSegmentation.getPieces(text, section.getBegin(), section.getEnd(), splitter)) {
				// the first piece of a section stays as it is
				if (doPOSTagging && !pieces.isEmpty() && !POSTagging.containsVerb(text.substring(piece[0], piece[1])))
					pieces.get(pieces.size() - 1)[1] = piece[1];
				else
					pieces.add(piece);
			}
			for (int[] piece : pieces) {
				SimpleSegmentation.addSegment(cas, piece[0], piece[1]);
				if (verbose)
					System.out.println("Segment [" + piece[0] + ", " + piece[1] + "]: " + text.substring(piece[0], piece[1]));
			}
		}
	}
}
