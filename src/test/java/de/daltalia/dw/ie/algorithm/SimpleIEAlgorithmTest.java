package de.daltalia.dw.ie.algorithm;

import static de.daltalia.dw.ie.algorithm.Terminologies.attribute;
import static de.daltalia.dw.ie.algorithm.Terminologies.node;
import static org.junit.Assert.assertEquals;

import de.daltalia.dw.owl.OWLUtil;
import de.daltalia.dw.uima.types.Types;

import java.util.ArrayList;
import java.util.List;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;
import org.junit.Test;
import org.semanticweb.owlapi.model.OWLOntology;

public class SimpleIEAlgorithmTest {

	private static final String IE = "de.daltalia.mk.kallimachos.ie.";

	/**
	 * @return one line for each relation: label, attribute text, value text, value datatype
	 */
	private static List<String> extract(OWLOntology terminology, String text) throws Exception {
		CAS cas = Terminologies.cas(text);
		IMedicalInformationExtractionAlgorithm algorithm = new SimpleIEAlgorithm();
		algorithm.extract(cas, terminology);
		return relations(cas, "");
	}

	private static List<String> relations(CAS cas, String gold) {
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
		return lines;
	}

	@Test
	public void numberIsConvertedToTheTargetUnitAndKeptInsideTheRange() throws Exception {
		OWLOntology terminology = Terminologies.create();
		attribute(terminology, "Groesse", "NUMBER", "Manifestation", "Größe", OWLUtil.POSSIBLEUNIT, "cm",
				OWLUtil.POSSIBLEUNIT, "m", OWLUtil.UNIT, "cm", OWLUtil.RANGE, "50-250");
		assertEquals(List.of("hasValue Größe -> 1,80 180.0"), extract(terminology, "Größe 1,80 m, zuvor 3 m."));
	}
}
