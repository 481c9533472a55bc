package de.daltalia.dw.segmentation;

import de.daltalia.dw.uima.types.Types;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;

/**
 * Splits the text of a letter into sections.
 */
public class Sectionization {

	public static void sectionizeLetter(Letter letter, boolean verbose) {
		sectionizeLetter(letter, null, null, verbose);
	}

	/**
	 * adds a Section annotation for each section of the letter
	 * 
	 * @param letter
	 * @param headingRegex
	 *            matches a heading line; if null, a heading line ends with a colon
	 * @param sectionType
	 *            if given, the whole text is one section of this type
	 * @param verbose
	 */
	public static void sectionizeLetter(Letter letter, String headingRegex, SectionType sectionType,
			boolean verbose) {
		final CAS cas = letter.getCas();
		final String text = cas.getDocumentText();
		if (sectionType != null) {
			addSection(cas, 0, text.length(), sectionType, verbose);
			return;
		}
		// a heading line ends the section before it and starts a new one; it belongs to no section
		SectionType type = SectionType.UNKNOWN;
		int begin = 0;
		final Matcher line = Pattern.compile("(?m)^.*$").matcher(text);
		while (line.find()) {
			final String heading = line.group().trim();
			if ((headingRegex == null) ? !heading.endsWith(":") : !heading.matches(headingRegex))
				continue;
			addSection(cas, begin, line.start(), type, verbose);
			type = SectionType.getTypeForString(heading.replaceAll(":$", ""));
			begin = line.end();
		}
		addSection(cas, begin, text.length(), type, verbose);
	}

	private static void addSection(CAS cas, int begin, int end, SectionType type, boolean verbose) {
		// a section without text is left out
		if (cas.getDocumentText().substring(begin, end).trim().isEmpty())
			return;
		final Type tSection = Types.getType(cas, "de.daltalia.dw.segmentation.Section");
		final AnnotationFS section = cas.createAnnotation(tSection, begin, end);
		section.setFeatureValueFromString(tSection.getFeatureByBaseName("type"), type.name());
		cas.addFsToIndexes(section);
		if (verbose)
			System.out.println("Section " + type + " [" + begin + ", " + end + "]");
	}
}
