package de.daltalia.dw.ie.algorithm;

import de.daltalia.dw.ie.terminology.AttributeType;
import de.daltalia.dw.ie.terminology.NodeType;
import de.daltalia.dw.ie.terminology.TerminologyUtils;
import de.daltalia.dw.ie.utils.AnnotationHelper;
import de.daltalia.dw.ie.utils.NegationDetection;
import de.daltalia.dw.ie.utils.RegexHelper;
import de.daltalia.dw.ie.utils.UnitConverter;
import de.daltalia.dw.uima.types.Types;

import java.io.IOException;
import java.io.StringReader;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.resource.ResourceConfigurationException;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.InvalidXMLException;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLOntology;

/**
 * Rule-based extraction. It matches terminology synonyms and values as regexes inside each
 * segment, links attributes to values with relations, then counts and postprocesses.
 */
public class SimpleIEAlgorithm implements IMedicalInformationExtractionAlgorithm {

	// holds algorithm parameters
	private static Properties props = null;

	/**
	 * Each property string is parsed as properties text, and later strings override earlier keys.
	 * On a read error, props keeps only the entries loaded before the failure, and missing keys
	 * fall back to the defaults in the code.
	 */
	private void loadPropertiesFromTerminology(OWLOntology terminology) {
		List<String> properties = TerminologyUtils.getProperties(terminology);
		try {
			props = new Properties();
			for (String property : properties) {
				StringReader reader = new StringReader(property);
				Properties temp = new Properties();
				temp.load(reader);
				props.putAll(temp);
				reader.close();
			}
		} catch (IOException e) {
			System.err.println("could not load properties from terminology. default values are used instead...");
		}
	}

	/**
	 * This overload always reloads the parameters from the terminology.
	 */
	@Override
	public void extract(CAS cas, OWLOntology ontology) {
		extract(cas, ontology, true);
	}

	/**
	 * With alwaysInitialize false, the static props from an earlier call are reused, and they are
	 * shared by all instances. Counting runs before postprocessing, so relations that
	 * postprocessing later removes are still counted.
	 */
	@SuppressWarnings("deprecation")
	public void extract(CAS cas, OWLOntology ontology, boolean alwaysInitialize) {

		// load params, if possible
		if ((props == null) || (alwaysInitialize)) {
			loadPropertiesFromTerminology(ontology);
		}

		final Type tSegment = Types.getType(cas, "de.daltalia.dw.segmentation.Segment");

		boolean gold = false;
		Type tIEEntity = Types.getType(cas, "de.daltalia.mk.kallimachos.ie.IEEntity");
		// Gold mode applies only when the value is exactly "true".
		if ((props != null) && (props.containsKey("gold")) && (props.get("gold").equals("true"))) {
			tIEEntity = Types.getType(cas, "de.daltalia.mk.kallimachos.ie.IEEntityGold");
			gold = true;
		}

		// clean up cas, if requested
		final String delete = props.getProperty("initialize_cas");
		// Resetting drops the segments too, so the preprocessing below then always runs.
		if ((delete != null) && delete.equals("true")) {
			initializeCas(cas);
		}

		// if cas contains no segments yet, a preprocessing phase is necessary
		if (cas.getAnnotationIndex(tSegment).size() < 1) {
			// Preprocessing errors are only printed. Without segments, the extraction loop does
			// nothing, but counter annotations with 0 are still created.
			try {
				// new Boolean(null) is false, so POS tagging is off unless the property says
				// "true".
				Preprocessing.preprocess(cas, props.getProperty("preprocessing_splitter"),
						props.getProperty("segmentation_mode"), props.getProperty("section_type"),
						new Boolean(props.getProperty("doPOSTagging")));
			} catch (IOException | AnalysisEngineProcessException | InvalidXMLException
					| ResourceInitializationException | ResourceConfigurationException | URISyntaxException e) {
				e.printStackTrace();
			}
		}

		String wildcard_mode = "word";
		if ((props != null) && props.containsKey("wildcard_mode"))
			wildcard_mode = props.getProperty("wildcard_mode");

		// go over all segments and extract information
		for (AnnotationFS segment : cas.getAnnotationIndex(tSegment)) {
			// skip empty segments
			if ((segment.getCoveredText()==null) || (segment.getCoveredText().equals("")))
				continue;

			// only take attribute nodes
			final List<OWLClass> attributes = TerminologyUtils.getAllNodesFromTerminology(ontology).stream().filter(
					node -> TerminologyUtils.getNodeTypeFromOWLClass(node,
							ontology) == NodeType.ATTRIBUTE)
					.collect(Collectors.toList());
			// go over all attributes
			for (OWLClass attribute : attributes) {
				// we skip counter attributes because extracting them means to count the number of
				// recognized occurrences of the referred attribute; this will be done in the post
				// processing step
				if (TerminologyUtils.getAttributeTypeFromAttributeNode(attribute,
						ontology) == AttributeType.COUNTER)
					continue;
				// we want to check whether the attribute appears in the segment
				AnnotationFS anno_attribute = handleAttribute(attribute, ontology, segment, tIEEntity,
						cas, wildcard_mode);
				// If the attribute is not found in the segment, its values are not searched there.
				if (anno_attribute == null)
					continue;
				// if so, then do the same for the values (old annotation is needed)
				handleValues(attribute, ontology, segment, tIEEntity, cas, anno_attribute, gold, wildcard_mode);
			}
		}

		// handle counts
		Postprocessing.handleCountAttributes(cas, ontology, gold);
		// do postprocessing
		Postprocessing.postprocess(cas, ontology, gold);
	}

	/**
	 * checks whether the given attribute occurs in the segment and returns in that case the generated
	 * annotation
	 * 
	 * @param attribute
	 * @param ontology
	 * @param segment
	 * @param tIEEntity
	 * @param cas
	 * @return
	 */
	private AnnotationFS handleAttribute(final OWLClass attribute, final OWLOntology ontology,
			final AnnotationFS segment, final Type tIEEntity, CAS cas, String wildcard_mode) {

		// get all (synonyms of the) attributes and check for occurrences in the segment
		final List<String> synonyms = TerminologyUtils.getSynonymsForAttributeNode(attribute, ontology);
		// The list is expanded in place, and the expanded forms end up last.
		expandSynonyms(synonyms);

		AnnotationFS anno_attribute = null;
		// check whether we can find one or more synonym in the segment
		for (String synonym : synonyms) {
			// The synonym is inserted as a regex, not quoted. The (?is) flags make matching
			// case-insensitive and let the dot match line breaks.
			final Pattern pattern = Pattern.compile("(?is)"
					+ RegexHelper.getWordBoundariesForFirstCharacter(synonym)
					+ synonym + RegexHelper.getWordBoundariesForLastCharacter(synonym, wildcard_mode));

			final Matcher matcher = pattern.matcher(segment.getCoveredText());
			// The first synonym in list order that matches wins, and only its first occurrence is
			// used.
			if (!matcher.find())
				continue;

			// we found at least one occurrence
			final int begin = segment.getBegin() + matcher.start();
			// Match offsets are relative to the segment text. For example, a segment beginning at
			// 100 with a 4-character match at 5 gives 105..109.
			final int end = begin + matcher.group().length();

			// create an annotation for the attribute
			final AttributeType attrType = TerminologyUtils.getAttributeTypeFromAttributeNode(attribute,
					ontology);
			// handleValues puts this annotation into the indexes only once a value is accepted, or
			// always for BOOLEAN.
			anno_attribute = AnnotationHelper.createAnnotationWithDatatypeAndOwlId(tIEEntity, begin, end,
					attrType.toString(), TerminologyUtils.getOWLIdFromNode(attribute, ontology), cas);

			// that is all we can do here.
			break;
		}

		// null if nothing was recognized
		return anno_attribute;
	}

	/**
	 * checks and handles the values, whereas the given relation is really necessary and the old
	 * annotation (created in handleAttribute) is needed
	 * 
	 * @param attribute
	 * @param ontology
	 * @param segment
	 * @param tIEEntity
	 * @param cas
	 * @param anno_attribute
	 * @param gold
	 */
	private void handleValues(final OWLClass attribute, final OWLOntology ontology,
			final AnnotationFS segment, final Type tIEEntity, CAS cas, AnnotationFS anno_attribute,
			boolean gold, String wildcard_mode) {
		// Attribute types not handled below yield no value, and the attribute annotation is never
		// indexed.
		final AttributeType attrType = TerminologyUtils.getAttributeTypeFromAttributeNode(attribute,
				ontology);
		final String attribute_owlid = TerminologyUtils.getOWLIdFromNode(attribute, ontology);

		// now depending on the attribute type we try to extract its value(s)
		if (attrType == AttributeType.VARIABLE) {
			// get all possible values
			final List<String> values = TerminologyUtils.getPossibleValuesForAttributeNode(attribute,
					ontology);

			// check for each one, whether it is contained
			boolean attribute_added = false;
			// Every matching value that is not negated gets its own relation. The flag makes sure
			// the attribute is indexed only once.
			for (String value : values) {
				Pattern pattern = Pattern.compile("(?is)" + RegexHelper.getWordBoundariesForFirstCharacter(value)
						+ value + RegexHelper.getWordBoundariesForLastCharacter(value, wildcard_mode));

				Matcher matcher = pattern.matcher(segment.getCoveredText());
				// we do only check the first found occurrence of the value
				if (matcher.find()) {
					final int begin = segment.getBegin() + matcher.start();
					final int end = begin + matcher.group().length();

					// create an value annotation
					AnnotationFS anno_value = AnnotationHelper.createAnnotationWithDatatypeAndOwlId(tIEEntity,
							begin, end, "value", attribute_owlid, cas);

					// check whether the annotation is negated
					final AnnotationFS negation = NegationDetection.detect(anno_value, segment, gold);
					// A negated value is skipped and not indexed.
					if (negation != null)
						continue; // the whole annotation sets are invalid in this case

					// finally add the new annotations
					if (!attribute_added) {
						cas.addFsToIndexes(anno_attribute);
						attribute_added = true;
					}
					cas.addFsToIndexes(anno_value);

					// create a link from attribute to value
					AnnotationHelper.addRelationFromAttributeToValue(anno_attribute, anno_value, "hasValue",
							gold);
				}
			}
		} else if (attrType == AttributeType.DATE) {
			// get all possible values
			final List<String> values = TerminologyUtils.getPossibleValuesForAttributeNode(attribute,
					ontology);

			// list with all found annotation, for that we have to search the nearest one
			final List<AnnotationFS> candidates = new LinkedList<>();

			// check for all words, whether it is contained
			for (String value : values) {
				Pattern pattern = Pattern.compile("(?is)" + RegexHelper.getWordBoundariesForFirstCharacter(value)
						+ value + RegexHelper.getWordBoundariesForLastCharacter(value, wildcard_mode));

				Matcher matcher = pattern.matcher(segment.getCoveredText());
				// All occurrences become candidates, and only the nearest one is kept.
				while (matcher.find()) {
					final int begin = segment.getBegin() + matcher.start();
					final int end = begin + matcher.group().length();

					// create an value annotation
					final AnnotationFS anno_value = AnnotationHelper.createAnnotationWithDatatypeAndOwlId(
							tIEEntity, begin, end, "value", attribute_owlid, cas);
					// remember it
					candidates.add(anno_value);
				}
			}

			// now get the nearest annotation (in front of it)
			final AnnotationFS anno_value = AnnotationHelper.getNearestAnnotation(anno_attribute, candidates);
			// check for validity
			if (anno_value == null)
				return; // nothing valid could be found

			// finally add the new annotations
			cas.addFsToIndexes(anno_attribute);
			cas.addFsToIndexes(anno_value);

			// create a link from attribute to value
			AnnotationHelper.addRelationFromAttributeToValue(anno_attribute, anno_value, "hasValue", gold);
		} else if (attrType == AttributeType.NUMBER) {
			// get all possible units
			final List<String> units = TerminologyUtils.getPossibleUnitsOfNumberAttribute(attribute,
					ontology);
			// add "zero unit", just in case
			if (units.size() < 1)
				units.add("");

			// try to get the range
			double[] range = TerminologyUtils.getRangeOfNumberAttribute(attribute, ontology);
			// Without a range, every number passes.
			if (range == null)
				range = new double[] { Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY };

			// get unit for converting
			final String targetUnit = TerminologyUtils.getUnitOfNumberAttribute(attribute, ontology);

			// list with all found annotation, for that we have to search the nearest one
			final List<AnnotationFS> candidates = new LinkedList<>();

			// check for all words, whether it is contained
			for (String unit : units) {

				// we search numbers with the given unit; in case of unit "" only a single number
				Pattern pattern = Pattern.compile("(?is)\\b(\\d+([.,]\\d+)?)\\s?" + unit
						+ RegexHelper.getWordBoundariesForLastCharacter(unit,
								wildcard_mode));

				// all possible values
				Matcher matcher = pattern.matcher(segment.getCoveredText());
				// The regex matches digits with an optional decimal part written with "," or ".".
				// An optional single whitespace and the unit follow. With unit "", any number
				// matches, so one number can become several candidates.
				while (matcher.find()) {
					// parse the found value and convert it (if necessary)
					double value = new Double(matcher.group(1).replaceAll(",", "."));
					if ((targetUnit != null) && (!targetUnit.equals(""))) {
						// Values are converted only when a target unit exists. The range check
						// then uses the converted value.
						value = UnitConverter.convert(value, unit, targetUnit);
					}

					// check range
					if ((value < range[0]) || (value > range[1]))
						continue;

					// do only take the numeric part, not the unit
					final int begin = segment.getBegin() + matcher.start();
					// The span covers only the number. For example, "12,5 mg" at offset 10 in a
					// segment beginning at 100 gives 110..114.
					final int end = begin + matcher.group(1).length();

					// create an value annotation
					final AnnotationFS anno_value = AnnotationHelper
							.createAnnotationWithDatatypeAndOwlId(
									tIEEntity, begin, end, value + "", attribute_owlid, cas);
					// remember it
					candidates.add(anno_value);
				}
			}

			// now get the nearest annotation (in front of it)
			final AnnotationFS anno_value = AnnotationHelper.getNearestAnnotation(anno_attribute, candidates);
			// check for validity
			if (anno_value == null)
				return; // nothing valid could be found

			// finally add the new annotations
			cas.addFsToIndexes(anno_attribute);
			cas.addFsToIndexes(anno_value);

			// create a link from attribute to value
			AnnotationHelper.addRelationFromAttributeToValue(anno_attribute, anno_value, "hasValue", gold);
		} else if (attrType == AttributeType.CHOICE) {
			// retrieve all child nodes
			final List<OWLClass> choices = TerminologyUtils.getChildren(attribute, ontology);

			// check for every choice, whether one of its synonyms or its name (!) occur(s)
			boolean attribute_added = false;
			// Each child is matched separately and can add its own value relation.
			for (OWLClass choice : choices) {
				final List<String> choice_synonyms = TerminologyUtils.getSynonymsForAttributeNode(
						choice, ontology);
				// The child's display name is matched as well as its synonyms. This changes the
				// returned list.
				choice_synonyms.add(TerminologyUtils.getDisplayNameFromNode(choice, ontology));
				// if there are synonyms containing enumations, we have to expand them
				expandSynonyms(choice_synonyms);

				// list with all found annotation, for that we have to search the nearest one
				LinkedList<AnnotationFS> candidates = new LinkedList<>();

				// check whether we can find one or more synonym in the segment
				for (String value : choice_synonyms) {
					final Pattern pattern = Pattern.compile("(?is)"
							+ RegexHelper.getWordBoundariesForFirstCharacter(value)
							+ value + RegexHelper.getWordBoundariesForLastCharacter(value, wildcard_mode));

					final Matcher matcher = pattern.matcher(segment.getCoveredText());
					while (matcher.find()) {
						// we found at least one occurrence, create annotation for it
						final int begin = segment.getBegin() + matcher.start();
						final int end = begin + matcher.group().length();

						// create an annotation for the value
						final AnnotationFS anno_value = AnnotationHelper
								.createAnnotationWithDatatypeAndOwlId(
										tIEEntity, begin, end, "value",
										TerminologyUtils.getOWLIdFromNode(choice, ontology), cas);
						// remember it
						candidates.add(anno_value);
					}
				}
				// now get the nearest annotation (in front of it)
				final AnnotationFS anno_value = AnnotationHelper.getNearestAnnotation(anno_attribute, candidates);
				// check for validity
				if (anno_value == null)
					continue; // nothing valid could be found

				// check whether the detected value is negated
				final AnnotationFS negation = NegationDetection.detect(anno_value, segment, gold);
				// A negated choice is dropped, while the other choices are still checked.
				if (negation != null)
					continue; // the whole annotation sets are invalid in this case

				// finally add the new annotations
				if (!attribute_added) {
					cas.addFsToIndexes(anno_attribute);
					attribute_added = true;
				}
				cas.addFsToIndexes(anno_value);

				// create a link from attribute to value
				AnnotationHelper.addRelationFromAttributeToValue(anno_attribute, anno_value, "hasValue", gold);
			}
		} else if (attrType == AttributeType.BOOLEAN) {
			// add the attribute
			cas.addFsToIndexes(anno_attribute);

			// for boolean, we only check for negations
			final AnnotationFS negation = NegationDetection.detect(anno_attribute, segment, gold);
			// A non-negated boolean gets a self-relation "exists". A negated one gets "isNegated"
			// to the negation annotation, which counting excludes and postprocessing skips.
			if (negation == null) {
				AnnotationHelper.addRelationFromAttributeToValue(
						anno_attribute, anno_attribute, "exists", gold);
			} else {
				AnnotationHelper.addRelationFromAttributeToValue(
						anno_attribute, negation, "isNegated", gold);
				cas.addFsToIndexes(negation);
			}
		}
	}

	/**
	 * extracts automatically all possible synonyms from a given list (and so the input one!)
	 * 
	 * @param synonyms
	 */
	private void expandSynonyms(final Collection<String> synonyms) {

		// The sets collapse duplicate expansions. The changes are applied after the loop so that
		// the list is not modified while it is being iterated.
		Collection<String> toAdd = new HashSet<>();
		Collection<String> toDelete = new HashSet<>();
		for (String s : synonyms) {
			final Set<String> expanded = RegexHelper.expand(s);
			// A string without expansions stays in the list unchanged.
			if (expanded.size() > 0) {
				toAdd.addAll(expanded);
				toDelete.add(s);
			}
		}
		toDelete.forEach(s -> synonyms.remove(s));
		synonyms.addAll(toAdd);
	}

	/**
	 * initializes the CAS by removing everything except the document text
	 * 
	 * @param cas
	 */
	private void initializeCas(CAS cas) {
		final String text = cas.getDocumentText();
		// The reset removes the text as well, so the text is saved first and restored afterwards.
		cas.reset();
		cas.setDocumentText(text);
	}
}
