package de.daltalia.dw.ie.algorithm;

import de.daltalia.dw.segmentation.Letter;
import de.daltalia.dw.segmentation.SectionType;
import de.daltalia.dw.segmentation.Sectionization;
import de.daltalia.dw.segmentation.SegmentationPhaseOne;
import de.daltalia.dw.segmentation.SimpleSegmentation;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.resource.ResourceConfigurationException;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.InvalidXMLException;

/**
 * Prepares a CAS for extraction by splitting its text into segments.
 */
public class Preprocessing {

	/**
	 * makes preprocessing for information extraction; this means that the cas is prepared for further
	 * processing.
	 * 
	 * @param cas
	 * @param preprocessing_splitter
	 *            the used splitter for simple segmentation (simple regex!); can be null if
	 *            segmentation_mode is extended
	 * @param segmentation_mode
	 *            mode can be either 'simple' or 'extended'
	 * @param section_type
	 *            can be null if mode is simple
	 * @param doPOSTagging
	 * @throws URISyntaxException
	 * @throws ResourceInitializationException
	 * @throws ResourceConfigurationException
	 * @throws InvalidXMLException
	 * @throws AnalysisEngineProcessException
	 * @throws IOException
	 */
	public static void preprocess(CAS cas, String preprocessing_splitter, String segmentation_mode, String section_type,
			boolean doPOSTagging)
			throws IOException, AnalysisEngineProcessException, InvalidXMLException, ResourceInitializationException,
			ResourceConfigurationException, URISyntaxException {

		// nothing to do here
		if ((cas.getDocumentText() == null) || (cas.getDocumentText().equals("")))
			return;

		// if preprocessing_splitter is not provided, set it to default
		String splitter = "(\\.|\\n)";
		// A null or empty splitter keeps the default, which splits at periods and line breaks.
		if ((preprocessing_splitter != null) && (!preprocessing_splitter.equals("")))
			splitter = preprocessing_splitter;

		// if requested, make an extended segmentation
		if ((segmentation_mode != null) && (segmentation_mode.equals("extended"))) {
			// make a segmentation
			Letter letter = new Letter(null, "");
			// The CAS is attached to a letter object that has an empty text argument.
			// Sectionization and segmentation work on this letter.
			letter.setCas(cas);
			// A null or empty section type uses sectionization without a given type.
			if ((section_type != null) && (!section_type.equals(""))) {
				SectionType sectionType = SectionType.getTypeForString(section_type);
				Sectionization.sectionizeLetter(letter, null, sectionType, false);
			} else {
				Sectionization.sectionizeLetter(letter, false);
			}
			// Extended mode also uses the splitter. Any mode other than "extended", including
			// null, falls through to simple segmentation.
			SegmentationPhaseOne.segmentizeLetter(letter, splitter, false, null, doPOSTagging);
		}
		else {
			// make the simple segmentation
			SimpleSegmentation.segmentize(cas, splitter);
		}
	}
}
