/*
 * Tests SimpleIEAlgorithm on terminologies built with the Terminologies helpers, one attribute
 * type or terminology property at a time. Each test runs extraction on a CAS and compares either
 * the sorted relation lines built by relations() or single features read by features(). A gold
 * suffix selects the Gold variants of the relation and entity types, so the same helper checks
 * both outputs.
 */
package de.daltalia.dw.ie.algorithm;

import static de.daltalia.dw.ie.algorithm.Terminologies.attribute;
import static de.daltalia.dw.ie.algorithm.Terminologies.node;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import de.daltalia.dw.owl.OWLUtil;
import de.daltalia.dw.uima.types.Types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;
import org.junit.Test;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLOntology;

public class SimpleIEAlgorithmTest {

	private static final String IE = "de.daltalia.mk.kallimachos.ie.";

	private static CAS run(OWLOntology terminology, CAS cas) {
		IMedicalInformationExtractionAlgorithm algorithm = new SimpleIEAlgorithm();
		algorithm.extract(cas, terminology);
		return cas;
	}

	/**
	 * @return one line for each relation, sorted: label, attribute text, value text, value datatype
	 */
	private static List<String> extract(OWLOntology terminology, String text) throws Exception {
		// An empty suffix reads the plain, non-gold types.
		return relations(run(terminology, Terminologies.cas(text)), "");
	}

	private static List<String> relations(CAS cas, String gold) {
		// With gold "Gold" the names become IERelationGold and IEEntityGold.
		Type tRelation = Types.getType(cas, IE + "IERelation" + gold);
		Type tEntity = Types.getType(cas, IE + "IEEntity" + gold);
		List<String> lines = new ArrayList<>();
		for (AnnotationFS relation : cas.getAnnotationIndex(tRelation)) {
			AnnotationFS from = (AnnotationFS) relation.getFeatureValue(tRelation.getFeatureByBaseName("EntityFrom"));
			AnnotationFS to = (AnnotationFS) relation.getFeatureValue(tRelation.getFeatureByBaseName("EntityTo"));
			lines.add(relation.getFeatureValueAsString(tRelation.getFeatureByBaseName("DisplayLabel")) + " "
					+ from.getCoveredText() + " -> " + to.getCoveredText() + " "
					+ to.getFeatureValueAsString(tEntity.getFeatureByBaseName("datatype")));
		}
		// Sorting makes the expected lists independent of the order of the annotation index.
		Collections.sort(lines);
		return lines;
	}

	/**
	 * @return the given feature of each annotation of the type
	 */
	private static List<String> features(CAS cas, String type, String feature) {
		Type t = Types.getType(cas, IE + type);
		List<String> values = new ArrayList<>();
		cas.getAnnotationIndex(t).forEach(anno -> values.add(anno.getFeatureValueAsString(t.getFeatureByBaseName(feature))));
		return values;
	}

	@Test
	public void variableGetsEveryValueThatIsNotNegated() throws Exception {
		OWLOntology terminology = Terminologies.create();
		OWLClass diagnose = attribute(terminology, "Diagnose", "VARIABLE", "Manifestation", "Diagnose");
		for (String value : new String[] { "Asthma", "Diabetes", "Gicht" })
			node(terminology, diagnose, value, OWLUtil.MED_IE_NODE_TYPE, OWLUtil.VALUE, "Manifestation", value);
		// Gicht follows "keine", so it gets no relation; for a VARIABLE attribute the value
		// entity's datatype is value.
		assertEquals(List.of("hasValue Diagnose -> Asthma value", "hasValue Diagnose -> Diabetes value"),
				extract(terminology, "Diagnose Asthma und Diabetes. Diagnose: keine Gicht."));
	}

	@Test
	public void dateGetsTheNearestValue() throws Exception {
		OWLOntology terminology = Terminologies.create("preprocessing_splitter=\\\\n");
		OWLClass aufnahme = attribute(terminology, "Aufnahme", "DATE", "Manifestation", "Aufnahme");
		node(terminology, aufnahme, "Datum", OWLUtil.MED_IE_NODE_TYPE, OWLUtil.VALUE, "Regex", "\\d{1,2}\\.\\d{1,2}\\.\\d{4}");
		// Of the two dates the one right after Aufnahme is expected, not the one after Entlassung.
		assertEquals(List.of("hasValue Aufnahme -> 12.03.2020 value"),
				extract(terminology, "Entlassung am 20.03.2020 nach Aufnahme am 12.03.2020"));
	}

	@Test
	public void numberIsConvertedToTheTargetUnitAndKeptInsideTheRange() throws Exception {
		OWLOntology terminology = Terminologies.create();
		attribute(terminology, "Groesse", "NUMBER", "Manifestation", "Größe", OWLUtil.POSSIBLEUNIT, "cm",
				OWLUtil.POSSIBLEUNIT, "m", OWLUtil.UNIT, "cm", OWLUtil.RANGE, "50-250");
		// 1,80 m is converted to 180.0 cm and lies inside 50-250; 3 m would be 300 cm, outside the
		// range, so it gives no relation.
		assertEquals(List.of("hasValue Größe -> 1,80 180.0"), extract(terminology, "Größe 1,80 m, zuvor 3 m."));
	}

	@Test
	public void choiceGetsEachChildFoundAndNotNegatedIncludingExpandedTemplates() throws Exception {
		OWLOntology terminology = Terminologies.create();
		OWLClass farbe = attribute(terminology, "Farbe", "CHOICE", "Manifestation", "Farbe", OWLUtil.TEMPLATE, "Farben");
		node(terminology, farbe, "Rot", "Manifestation", "rötlich");
		node(terminology, farbe, "Gelb");
		node(terminology, farbe, "Blau");
		OWLClass farben = node(terminology, OWLUtil.getClassForName("Templates", terminology), "Farben");
		node(terminology, farben, "Gruen", "Regex", "gr(ü|ue)n");
		OWLUtil.expandTerminology(terminology);
		// Rot is found by its manifestation rötlich, Gelb by its own name ignoring case, and Gruen
		// comes from the Farben template expanded into Farbe; blau follows nicht and is left out.
		assertEquals(List.of("hasValue Farbe -> gelb value", "hasValue Farbe -> grün value", "hasValue Farbe -> rötlich value"),
				extract(terminology, "Farbe rötlich, gelb und grün. Farbe nicht blau."));
	}

	@Test
	public void booleanExistsOrIsNegatedAndCounterCountsTheNonNegated() throws Exception {
		OWLOntology terminology = Terminologies.create();
		attribute(terminology, "Fieber", "BOOLEAN", "Manifestation", "Fieber");
		attribute(terminology, "Fiebertage", "COUNTER", OWLUtil.COUNTER, "Fieber");
		CAS cas = run(terminology, Terminologies.cas("Fieber am Montag. Fieber am Dienstag. Heute kein Fieber."));
		assertEquals(List.of("exists Fieber -> Fieber BOOLEAN", "exists Fieber -> Fieber BOOLEAN",
				"isNegated Fieber -> kein negation"), relations(cas, ""));
		assertEquals(List.of("2"), features(cas, "IECount", "number"));
		assertEquals(List.of("Fiebertage"), features(cas, "IECount", "owlid"));
	}

	@Test
	public void synonymPartsMatchInAnyOrderAndWildcardModeDecidesWhereTheyEnd() throws Exception {
		OWLOntology terminology = Terminologies.create();
		attribute(terminology, "Beinschmerz", "BOOLEAN", "Regex", "{Schmerz.* Bein}");
		attribute(terminology, "Atemnot", "BOOLEAN", "Regex", "Atemnot.*");
		// Braces let the parts match in either order, and case is ignored (schmerzt); in the
		// default mode Atemnot.* ends with its word, in greedy mode it takes the rest of the
		// segment.
		assertEquals(List.of("exists Atemnot -> Atemnot BOOLEAN", "exists Bein schmerzt -> Bein schmerzt BOOLEAN",
				"exists Schmerzen im Bein -> Schmerzen im Bein BOOLEAN"),
				extract(terminology, "Schmerzen im Bein. Bein schmerzt. Atemnot bei Belastung."));
		terminology = Terminologies.create("wildcard_mode=greedy");
		attribute(terminology, "Atemnot", "BOOLEAN", "Regex", "Atemnot.*");
		assertEquals(List.of("exists Atemnot bei Belastung -> Atemnot bei Belastung BOOLEAN"),
				extract(terminology, "Atemnot bei Belastung."));
	}

	/**
	 * @return a terminology whose number attribute Gewicht has a postprocessing node with the script
	 */
	private static OWLOntology postprocessed(String script, String... properties) {
		OWLOntology terminology = Terminologies.create(properties);
		attribute(terminology, "Gewicht", "NUMBER", "Manifestation", "Gewicht", OWLUtil.POSSIBLEUNIT, "kg",
				OWLUtil.POSTPROCESSING, "Punkt");
		// Gewicht's POSTPROCESSING annotation names this node by its fragment Punkt; the node's
		// VARIABLE type becomes the datatype of the IEPostprocessing annotation.
		OWLClass punkt = node(terminology, OWLUtil.getClassForName("Postprocessing", terminology), "Punkt",
				OWLUtil.MED_IE_NODE_TYPE, "VARIABLE", OWLUtil.POSTPROCESSING, script);
		OWLUtil.changeToPostProcessing(punkt, terminology);
		return terminology;
	}

	@Test
	public void postprocessingTurnsValuesIntoResultsOrDropsThem() throws Exception {
		// For 172 the script returns the marker string, and the test expects neither a relation
		// nor a postprocessing result for it, while 72,5 becomes 72.5.
		OWLOntology terminology = postprocessed(
				"result = '@@@EXIT@@@' if value.startswith('1') else value.replace(',', '.')");
		CAS cas = run(terminology, Terminologies.cas("Gewicht 72,5 kg. Gewicht 172 kg."));
		assertEquals(List.of("hasValue Gewicht -> 72,5 72.5"), relations(cas, ""));
		assertEquals(List.of("72.5"), features(cas, "IEPostprocessing", "result"));
		assertEquals(List.of("VARIABLE"), features(cas, "IEPostprocessing", "datatype"));
		// The CAS is expected to hold exactly two IEEntity annotations.
		assertEquals(2, features(cas, "IEEntity", "owlid").size());
	}

	@Test
	public void failingScriptThrows() throws Exception {
		OWLOntology terminology = postprocessed("result = undefined_name");
		// A Python error in the script is expected to surface as IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> extract(terminology, "Gewicht 72,5 kg."));
	}

	@Test
	public void goldWritesTheGoldTypes() throws Exception {
		OWLOntology terminology = postprocessed("result = value", "gold=true");
		CAS cas = run(terminology, Terminologies.cas("Gewicht 72 kg."));
		assertEquals(List.of(), relations(cas, ""));
		// With gold=true only the Gold types get the relation and the postprocessing result.
		assertEquals(List.of("hasValue Gewicht -> 72 72.0"), relations(cas, "Gold"));
		assertEquals(List.of("72"), features(cas, "IEPostprocessingGold", "result"));
	}

	@Test
	public void initializeCasClearsEarlierAnnotations() throws Exception {
		CAS cas = Terminologies.cas("Gewicht 72 kg.");
		cas.addFsToIndexes(cas.createAnnotation(Types.getType(cas, "de.daltalia.dw.segmentation.Segment"), 0, 2));
		// The Segment placed over the first two characters stays without initialize_cas, and no
		// relation is found; with initialize_cas=true the same CAS yields the relation.
		assertEquals(List.of(), relations(run(postprocessed("result = value"), cas), ""));
		run(postprocessed("result = value", "initialize_cas=true"), cas);
		assertEquals(List.of("hasValue Gewicht -> 72 72.0"), relations(cas, ""));
	}

	@Test
	public void extendedSegmentationFindsTheValue() throws Exception {
		OWLOntology terminology = postprocessed("result = value", "segmentation_mode=extended");
		// With extended segmentation the heading line Befund: lies outside any section, and the
		// value on the line after it is still found.
		assertEquals(List.of("hasValue Gewicht -> 72 72.0"), extract(terminology, "Befund:\nGewicht 72 kg."));
	}
}
