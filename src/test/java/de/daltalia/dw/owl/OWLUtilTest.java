/*
 * Exercises OWLUtil on terminologies built with Terminologies' helpers. The tests cover creating,
 * saving and reloading a terminology; moving, renaming and deleting classes; reading
 * manifestations, dictionaries, templates, units, ranges and postprocessing from annotations;
 * object property axioms; and template expansion. Each test builds its own ontology, and the
 * TemporaryFolder rule gives the save test a fresh directory for each run.
 */
package de.daltalia.dw.owl;

import static de.daltalia.dw.ie.algorithm.Terminologies.annotate;
import static de.daltalia.dw.ie.algorithm.Terminologies.attribute;
import static de.daltalia.dw.ie.algorithm.Terminologies.node;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import de.daltalia.dw.ie.algorithm.Terminologies;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLObjectProperty;
import org.semanticweb.owlapi.model.OWLOntology;

public class OWLUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Reduces classes to their IRI fragments in a set, so assertions compare names regardless of
	 * order and ontology IRI.
	 */
	private static Set<String> names(java.util.Collection<? extends OWLClass> classes) {
		return classes.stream().map(c -> c.getIRI().getFragment()).collect(Collectors.toSet());
	}

	@Test
	public void terminologyIsCreatedSavedAndLoadedAgain() throws Exception {
		OWLOntology terminology = OWLUtil.createOntology("http://daltalia.de/test/Lunge");
		OWLUtil.addMedicalRootNodesIfNecessary(terminology);
		// The second call must add nothing. A second root would make getMedicalTerminologyRoot
		// throw, as the last assertion of classesAreRead shows.
		OWLUtil.addMedicalRootNodesIfNecessary(terminology);
		attribute(terminology, "Husten", "BOOLEAN", "Manifestation", "Husten");
		File file = folder.newFile("lunge.owl");
		OWLUtil.saveOntologyToFile(file.getPath(), terminology);
		// Using the saved file as a directory makes the save fail with IllegalStateException.
		assertThrows(IllegalStateException.class,
				() -> OWLUtil.saveOntologyToFile(new File(file, "lunge.owl").getPath(), terminology));

		OWLOntology loaded = OWLUtil.loadOntologyFromFile(file);
		// The root is named after the last path segment of the ontology IRI, "Lunge".
		assertEquals("Lunge", OWLUtil.getMedicalTerminologyRoot(loaded).getIRI().getFragment());
		assertEquals(Set.of("Postprocessing", "Dictionaries", "Templates", "Properties"),
				names(List.of(OWLUtil.getMedicalPostprocessingNodes(loaded), OWLUtil.getMedicalDictionaryNodes(loaded),
						OWLUtil.getMedicalTemplateNodes(loaded), OWLUtil.getMedicalPropertyNodes(loaded)).stream()
						.flatMap(c -> c.stream()).collect(Collectors.toList())));
		// Sorting makes the comparison independent of the order in which the two default
		// properties are returned.
		assertEquals(List.of("initialize_cas=false", "preprocessing_splitter=\\\\n|\\\\."),
				OWLUtil.getProperties(loaded).stream().sorted().collect(Collectors.toList()));
		OWLClass husten = OWLUtil.getClassForName("Husten", loaded);
		// Manifestations come back wrapped in \Q…\E so they match literally.
		assertEquals(List.of("\\QHusten\\E"), OWLUtil.getManifestationsAsRegexList(husten, loaded));
		assertEquals(List.of(husten), OWLUtil.getMedicalAttributes(loaded));
	}

	@Test
	public void classesAreEdited() {
		OWLOntology terminology = Terminologies.create();
		OWLClass root = OWLUtil.getMedicalTerminologyRoot(terminology);
		OWLClass lunge = node(terminology, null, "Lunge");
		OWLClass husten = node(terminology, lunge, "Husten");
		OWLUtil.changeToStructure(lunge, terminology);
		OWLUtil.changeToAttribut(husten, terminology);
		assertTrue(OWLUtil.isMedicalStructureClass(lunge, terminology));
		assertTrue(OWLUtil.isMedicalAttributeClass(husten, terminology));

		// Moving a class takes two steps: remove it from the old parent, then assign it to the new
		// one.
		OWLUtil.removeChildClass(lunge, husten, terminology);
		OWLUtil.assignAsSubclass(root, husten, terminology);
		assertEquals(root, OWLUtil.getParent(husten, terminology));
		assertEquals(List.of(), OWLUtil.getChildren(lunge, terminology));

		OWLUtil.setDisplayName(husten, terminology, "Tussis");
		// The second display name replaces the first instead of adding to it.
		OWLUtil.setDisplayName(husten, terminology, "Reizhusten");
		assertEquals("Reizhusten", OWLUtil.getDisplayName(husten, terminology));
		// Without a display name, the class's name "Lunge" is returned.
		assertEquals("Lunge", OWLUtil.getDisplayName(lunge, terminology));
		OWLUtil.setSingletonAttribute(husten, terminology, true);
		assertTrue(OWLUtil.isSingleton(husten, terminology));
		OWLUtil.setSingletonAttribute(husten, terminology, false);
		assertFalse(OWLUtil.isSingleton(husten, terminology));

		String iri = OWLUtil.getOntologyIRI(terminology) + "#Tussis";
		// After renaming, the old name no longer resolves, but the display name annotation stays
		// with the class.
		OWLUtil.renameEntity(husten, terminology, iri);
		assertTrue(OWLUtil.doesEntityExist(iri, terminology));
		assertNull(OWLUtil.getClassForName("Husten", terminology));
		OWLClass tussis = OWLUtil.getClassForName("Tussis", terminology);
		assertEquals("Reizhusten", OWLUtil.getDisplayName(tussis, terminology));
		OWLUtil.deleteEntitiyFromOntology(tussis, terminology);
		assertFalse(OWLUtil.doesEntityExist(iri, terminology));
		// After deletion, only Lunge is left below the root.
		assertEquals(Set.of("Lunge"), names(OWLUtil.getAllSubsumedClasses(root, terminology)));
	}

	@Test
	public void classesAreRead() {
		OWLOntology terminology = Terminologies.create();
		OWLClass root = OWLUtil.getMedicalTerminologyRoot(terminology);
		node(terminology, OWLUtil.getClassForName("Dictionaries", terminology), "Zahlwort",
				"Manifestation", "zwei");
		OWLClass template = node(terminology, OWLUtil.getClassForName("Templates", terminology), "Menge",
				"Regex", "\\d+");
		// The pairs reference the dictionary entry, the template, a unit, a range with an open
		// upper bound, a postprocessing node and the negation flag.
		OWLClass dosis = attribute(terminology, "Dosis", "NUMBER", "Manifestation", "Dosis", OWLUtil.DICTIONARY,
				"Zahlwort", OWLUtil.TEMPLATE, "Menge", OWLUtil.UNIT, "mg", OWLUtil.RANGE, "2.5-",
				OWLUtil.POSTPROCESSING, "Runden", OWLUtil.MED_IE_RESPECT_NEGATION, "true");
		OWLClass runden = node(terminology, OWLUtil.getClassForName("Postprocessing", terminology), "Runden",
				OWLUtil.POSTPROCESSING, "result = value");
		OWLClass wert = node(terminology, dosis, "Wert", OWLUtil.MED_IE_NODE_TYPE, OWLUtil.VALUE);

		// Dictionary, template and postprocessing entries sit under their own root nodes, so only
		// Dosis and its value Wert are below the terminology root.
		assertEquals(Set.of("Dosis", "Wert"), names(OWLUtil.getAllSubsumedClasses(root, terminology)));
		assertTrue(OWLUtil.isSubClassOf(wert, root, terminology));
		assertFalse(OWLUtil.isSubClassOf(root, wert, terminology));
		assertEquals(List.of(wert), OWLUtil.getMedicalValuesForAttribute(terminology, dosis));
		// The attribute's own manifestation is quoted, and the template's Regex follows it
		// unquoted.
		assertEquals(List.of("\\QDosis\\E", "\\d+"), OWLUtil.getManifestationsAsRegexList(dosis, terminology));
		assertEquals(List.of("\\Qzwei\\E"), OWLUtil.getManifestationsFromDictionaryOnClass(dosis, terminology));
		assertEquals(List.of(template), OWLUtil.getTemplatesOnClass(dosis, terminology));
		assertEquals("mg", OWLUtil.getUnitOfNumberAttribute(dosis, terminology));
		// "2.5-" has no upper bound, so the upper end becomes positive infinity.
		assertArrayEquals(new double[] { 2.5, Double.POSITIVE_INFINITY },
				OWLUtil.getRangeOfNumberAttribute(dosis, terminology), 0);
		// Wert has no range annotation of its own, and it does not take over Dosis's negation flag
		// either.
		assertNull(OWLUtil.getRangeOfNumberAttribute(wert, terminology));
		assertEquals(List.of(runden), OWLUtil.getAssignedPostprocessingNodes(dosis, terminology));
		assertEquals("result = value", OWLUtil.getAssignedScript(runden, terminology));
		assertTrue(OWLUtil.isNegationRelevantForExtraction(dosis, terminology));
		assertFalse(OWLUtil.isNegationRelevantForExtraction(wert, terminology));
		assertTrue(names(OWLUtil.getMedicalDictionaryNodes(terminology)).contains("Dictionaries"));

		annotate(dosis, terminology, OWLUtil.UNIT, "g");
		// A second unit annotation makes the unit ambiguous, so the lookup throws.
		assertThrows(IllegalArgumentException.class, () -> OWLUtil.getUnitOfNumberAttribute(dosis, terminology));
		// Adding another attribute directly below owl:Thing makes the root lookup throw
		// IllegalStateException.
		OWLUtil.changeToAttribut(node(terminology, OWLUtil.getOWLThing(terminology), "Zweitwurzel"), terminology);
		assertThrows(IllegalStateException.class, () -> OWLUtil.getMedicalTerminologyRoot(terminology));
	}

	@Test
	public void rangesAreParsed() {
		// A range is "lower-upper". A missing side becomes an infinite bound. A leading minus on a
		// bound ("-3-5") and a missing dash ("5") are rejected.
		assertArrayEquals(new double[] { 2.5, 10 }, OWLUtil.parseRange("2.5-10"), 0);
		assertArrayEquals(new double[] { Double.NEGATIVE_INFINITY, 7 }, OWLUtil.parseRange("-7"), 0);
		assertArrayEquals(new double[] { Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY }, OWLUtil.parseRange("-"), 0);
		assertThrows(IllegalArgumentException.class, () -> OWLUtil.parseRange("-3-5"));
		assertThrows(IllegalArgumentException.class, () -> OWLUtil.parseRange("5"));
	}

	@Test
	public void objectPropertiesAreEdited() {
		OWLOntology terminology = Terminologies.create();
		OWLClass befund = node(terminology, null, "Befund");
		OWLClass lunge = node(terminology, null, "Lunge");
		OWLClass herz = node(terminology, null, "Herz");
		OWLObjectProperty hat = OWLUtil.createNewProperty(terminology, "hat");
		OWLObjectProperty hatOrgan = OWLUtil.createNewProperty(terminology, "hatOrgan");
		OWLUtil.addEntityToOntology(hat, terminology);
		OWLUtil.addEntityToOntology(hatOrgan, terminology);
		// This makes hatOrgan a sub-property of hat, as the two following assertions read it from
		// both sides.
		OWLUtil.assignAsSubObjectProperty(hat, hatOrgan, terminology);
		assertEquals(List.of(hatOrgan), OWLUtil.getAllSubsumedProperties(hat, terminology));
		assertEquals(Set.of(hat), OWLUtil.getSubsumingPropertiesOf(hatOrgan, terminology));
		assertEquals(2, OWLUtil.getAllPropertiesAsList(terminology).size());

		OWLUtil.addClassToRange(hatOrgan, terminology, lunge);
		// With only a range class, hatOrgan counts as a frame property. After a domain and a
		// second range class are added, it counts as a definite construction property and no
		// longer as a frame property.
		assertTrue(OWLUtil.isFrameProperty(hatOrgan, terminology));
		OWLUtil.addClassToDomain(hatOrgan, terminology, befund);
		OWLUtil.addClassToRange(hatOrgan, terminology, herz);
		assertTrue(OWLUtil.isDefiniteConstructionProperty(hatOrgan, terminology));
		assertFalse(OWLUtil.isFrameProperty(hatOrgan, terminology));
		// Removing the added classes leaves the range as [Lunge] and the domain empty.
		OWLUtil.removeClassFromRange(hatOrgan, herz, terminology);
		OWLUtil.removeClassFromDomain(hatOrgan, befund, terminology);
		assertEquals(List.of(lunge), OWLUtil.getClassesInRange(hatOrgan, terminology));
		assertEquals(List.of(), OWLUtil.getClassesInDomain(hatOrgan, terminology));

		OWLUtil.setReflexiveProperty(hatOrgan, terminology, true);
		OWLUtil.setIsSymmetricProperty(hatOrgan, terminology, true);
		OWLUtil.setIsTransitiveProperty(hatOrgan, terminology, true);
		OWLUtil.setIsFunctional(hatOrgan, terminology, true);
		OWLUtil.setIsInverseFunctionalProperty(hatOrgan, terminology, true);
		OWLUtil.setIsAsymmetricProperty(hat, terminology, true);
		assertTrue(hatOrgan.isReflexive(terminology) && hatOrgan.isSymmetric(terminology)
				&& hatOrgan.isTransitive(terminology) && hatOrgan.isFunctional(terminology)
				&& hatOrgan.isInverseFunctional(terminology) && hat.isAsymmetric(terminology));
		// Clearing a characteristic removes only that axiom, so reflexivity stays set.
		OWLUtil.setIsSymmetricProperty(hatOrgan, terminology, false);
		OWLUtil.setIsAsymmetricProperty(hat, terminology, false);
		assertFalse(hatOrgan.isSymmetric(terminology) || hat.isAsymmetric(terminology));
		assertTrue(hatOrgan.isReflexive(terminology));

		OWLUtil.setConstructionProperty(hatOrgan, terminology, true);
		// Setting the flag twice still leaves exactly one construction annotation.
		OWLUtil.setConstructionProperty(hatOrgan, terminology, true);
		assertTrue(OWLUtil.isConstructionProperty(hatOrgan, terminology));
		assertEquals(1, OWLUtil.getAllAnnotationsOfType(OWLUtil.ANNOTATION_CONSTRUCTION_PROPERTY, hatOrgan,
				terminology).size());
		OWLUtil.setConstructionProperty(hatOrgan, terminology, false);
		assertFalse(OWLUtil.isConstructionProperty(hatOrgan, terminology));

		OWLUtil.removeChildProperty(hat, hatOrgan, terminology);
		assertEquals(List.of(), OWLUtil.getAllSubsumedProperties(hat, terminology));
	}

	@Test
	public void templatesAreExpandedIntoAttributeChildrenOnce() {
		OWLOntology terminology = Terminologies.create();
		// Farbe refers to the template Farben through its TEMPLATE annotation. Farben's nested
		// child Hellrot is also copied.
		OWLClass farbe = attribute(terminology, "Farbe", "CHOICE", OWLUtil.TEMPLATE, "Farben");
		OWLClass farben = node(terminology, OWLUtil.getClassForName("Templates", terminology), "Farben");
		OWLClass rot = node(terminology, farben, "Rot", "Regex", "rot", "Manifestation", "rötlich");
		OWLUtil.setDisplayName(rot, terminology, "rot (Farbe)");
		node(terminology, rot, "Hellrot");
		OWLUtil.expandTerminology(terminology);
		// A second expansion must not add any more children.
		OWLUtil.expandTerminology(terminology);

		// Copies are named attribute_templateChild. Hellrot, which sits below Rot in the template,
		// also appears among Farbe's children.
		assertEquals(Set.of("Farbe_Rot", "Farbe_Hellrot"), names(OWLUtil.getChildren(farbe, terminology)));
		OWLClass expanded = OWLUtil.getClassForName("Farbe_Rot", terminology);
		assertEquals("rot (Farbe)", OWLUtil.getDisplayName(expanded, terminology));
		// The copy keeps the display name and lists only the Regex "rot", not the Manifestation
		// "rötlich".
		assertEquals(List.of("rot"), OWLUtil.getManifestationsAsRegexList(expanded, terminology));
		// After expansion, Farbe no longer lists the template.
		assertEquals(List.of(), OWLUtil.getTemplatesOnClass(farbe, terminology));
	}
}
