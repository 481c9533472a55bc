/*
 * Provides static helpers over the OWL API that treat an ontology as a medical extraction
 * terminology. Classes and properties carry annotations whose property IRI fragment names a role,
 * such as category, node type, unit, range, template, regex or display name, and whose literal
 * holds the value. Builders like addMedicalRootNodesIfNecessary and expandTerminology write these
 * annotations by combining createNewClass, addEntityToOntology and addAnnotationToEntity, and
 * queries like the isMedical…Class checks and getAllAnnotationsOfType read them back. Each method
 * that changes an ontology creates a new manager and data factory for that call, so no state is
 * shared between calls beyond the ontology passed in. Manifestation lists follow TEMPLATE
 * annotations recursively to other classes and turn them into regular expressions.
 */
package de.daltalia.dw.owl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.io.OWLXMLOntologyFormat;
import org.semanticweb.owlapi.model.AddAxiom;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLAnnotation;
import org.semanticweb.owlapi.model.OWLAnnotationAssertionAxiom;
import org.semanticweb.owlapi.model.OWLAsymmetricObjectPropertyAxiom;
import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLDeclarationAxiom;
import org.semanticweb.owlapi.model.OWLEntity;
import org.semanticweb.owlapi.model.OWLFunctionalObjectPropertyAxiom;
import org.semanticweb.owlapi.model.OWLInverseFunctionalObjectPropertyAxiom;
import org.semanticweb.owlapi.model.OWLLiteral;
import org.semanticweb.owlapi.model.OWLObjectProperty;
import org.semanticweb.owlapi.model.OWLObjectPropertyDomainAxiom;
import org.semanticweb.owlapi.model.OWLObjectPropertyExpression;
import org.semanticweb.owlapi.model.OWLObjectPropertyRangeAxiom;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyChange;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;
import org.semanticweb.owlapi.model.OWLOntologyManager;
import org.semanticweb.owlapi.model.OWLOntologyStorageException;
import org.semanticweb.owlapi.model.OWLReflexiveObjectPropertyAxiom;
import org.semanticweb.owlapi.model.OWLSymmetricObjectPropertyAxiom;
import org.semanticweb.owlapi.model.OWLTransitiveObjectPropertyAxiom;
import org.semanticweb.owlapi.model.RemoveAxiom;
import org.semanticweb.owlapi.util.AutoIRIMapper;
import org.semanticweb.owlapi.util.OWLEntityRemover;
import org.semanticweb.owlapi.util.OWLEntityRenamer;

/**
 * Most members are static and take the ontology to work on as a parameter; getAnnotationCategory,
 * getPropertyName and getIdenticalProperties are instance methods and need an object.
 */
public class OWLUtil {

	/**
	 * These strings are compared exactly, and case-sensitively, with annotation property fragments
	 * or literal values. Changing one stops the code from recognising annotations already stored
	 * in saved ontologies. Category literals are written and compared in lower case (for example
	 * "structure"), while node type literals are compared in upper case (for example "VALUE").
	 */
	public static final String NONE = "NONE";
	public static final String VALUE = "VALUE";
	public static final String STRUCTURE = "STRUCTURE";
	public static final String ATTRIBUTE = "ATTRIBUTE";
	public static final String TEMPLATE = "TEMPLATE";
	public static final String DICTIONARY = "DICTIONARY";
	public static final String MODALITY = "MODALITY";
	public static final String NODE_TYPE = "NODE_TYPE";
	/**
	 * The stored text "MEDIE_NODE_TYPE" differs from the constant's name, and only the string
	 * value has to match the annotation fragment.
	 */
	public static final String MED_IE_NODE_TYPE = "MEDIE_NODE_TYPE";
	public static final String MED_IE_NODE_CATEGORY = "MEDIE_NODE_CATEGORY";
	public static final String MED_IE_RESPECT_NEGATION = "MEDIE_RESPECT_NEGATION";
	public static final String MED_IE_SINGLETON = "MED_IE_SINGLETON";
	public static final String COUNTER = "COUNTER";
	public static final String POSTPROCESSING = "POSTPROCESSING";
	public static final String MED_IE_DISPLAYNAME = "MED_IE_DISPLAYNAME";
	public static final String ANNOTATION_CONSTRUCTION_PROPERTY = "CONSTRUCTION_PROPERTY";
	/**
	 * This holds the same text as TEMPLATE, so lookups through either constant select the same
	 * annotations.
	 */
	public static final String ANNOTATION_TEMPLATE = "TEMPLATE";
	public static final String UNIT = "UNIT";
	public static final String PROPERTY = "PROPERTY";
	public static final String POSSIBLEUNIT = "POSSIBLEUNIT";
	public static final String RANGE = "RANGE";
	public static final String _TEMP_CLONE = "_TEMP_CLONE";

	/**
	 * Returns an OWLOntology from the file given.
	 *
	 */
	public static OWLOntology loadOntologyFromFile(File ontologyFile) throws OWLOntologyCreationException {
		// The returned ontology belongs to this newly created manager; no other method here keeps
		// a reference to it.
		OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
		// Imported ontologies are resolved through an AutoIRIMapper over the directory
		// "materializedOntologies" relative to the working directory, with the recursive flag set,
		// so imports whose documents lie in that tree are read from those local files.
		manager.addIRIMapper(new AutoIRIMapper(new File("materializedOntologies"), true));
		// load ontology
		IRI iri = IRI.create(ontologyFile);
		// The file IRI only gives the document location; the ontology's own IRI, which later
		// builds every new entity IRI, comes from the file's content.
		OWLOntology ontology = manager.loadOntologyFromOntologyDocument(iri);
		return ontology;
	}



	/**
	 * Saves an OWLOntology to a given target file.
	 * */
	public static void saveOntologyToFile(String path, OWLOntology ont) {
		// A new manager is used here too, so saving does not depend on which manager loaded or
		// created the ontology.
		OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
		File output = new File(path);
		IRI docIri = IRI.create(output);
		try {
			// The file is written as OWL/XML regardless of its extension. A storage failure is
			// thrown as IllegalStateException.
			manager.saveOntology(ont, new OWLXMLOntologyFormat(), docIri);
		} catch (OWLOntologyStorageException e) {
			throw new IllegalStateException("could not save ontology to " + path, e);
		}
	}

	/**
	 * Finds the single top node of the terminology tree, which addTerminologyRoot creates with
	 * category "structure".
	 */
	public static OWLClass getMedicalTerminologyRoot(OWLOntology terminology){
		Set<OWLClass> classes = terminology.getClassesInSignature();
		// Candidates are classes whose category literal is "structure" or "attribute" and which
		// have no asserted superclass expressions. assignAsSubclass never asserts owl:Thing as a
		// parent, so every top-level class of these categories qualifies.
		List<OWLClass> potentialTermRoots = classes.stream().filter(clazz -> ((isMedicalStructureClass(clazz, terminology) || isMedicalAttributeClass(clazz, terminology)) )&& clazz.getSuperClasses(terminology).isEmpty()).collect(Collectors.toList());

		// Zero or several candidates fail. For example, the terminology root plus one attribute
		// class left without a parent gives 2 and throws.
		if (potentialTermRoots.size() != 1) {
			throw new IllegalStateException(
					"Terminology should contain exactly one root node but had " + potentialTermRoots.size() + " root nodes");

		}

		return potentialTermRoots.get(0);
	}

	/**
	 * Gives the annotation's property fragment; for a property IRI ending in "#UNIT" the result is
	 * "UNIT", which callers compare with the constants above.
	 */
	public String getAnnotationCategory(OWLAnnotation anno) {

		String fragment = anno.getProperty().getIRI().getFragment();

		return fragment;
	}

	/**
	 * Returns the subsuming Properties of a given Property
	 *
	 * @param prop
	 *            the selected property
	 * @param o
	 *            the ontology
	 * @return the subsuming Properties
	 */
	public static Set<OWLObjectProperty> getSubsumingPropertiesOf(OWLObjectProperty prop, OWLOntology o) {
		// Only asserted direct super-property expressions in this ontology are read; there is no
		// reasoning and no transitive walk.
		Set<OWLObjectPropertyExpression> subsuming = prop.getSuperProperties(o);
		Set<OWLObjectProperty> subsumingProbs = new HashSet<OWLObjectProperty>();

		for (OWLObjectPropertyExpression superProp : subsuming) {
			// Each expression contributes the named properties in its signature, so an inverse
			// expression yields its underlying named property, and the set removes duplicates.
			subsumingProbs.addAll(superProp.getObjectPropertiesInSignature());
		}
		return subsumingProbs;
	}

	/**
	 * Returns the inverse Properties of a given Property
	 *
	 * @param prop
	 *            the selected property
	 * @param o
	 *            the ontology
	 * @return the inverse Properties
	 */
	public static Set<OWLObjectProperty> getInversePropertiesOf(OWLObjectProperty prop, OWLOntology o) {
		// Asserted inverse declarations are flattened the same way into named properties.
		Set<OWLObjectPropertyExpression> inverses = prop.getInverses(o);
		Set<OWLObjectProperty> inverseProbs = new HashSet<OWLObjectProperty>();

		for (OWLObjectPropertyExpression invProp : inverses) {
			inverseProbs.addAll(invProp.getObjectPropertiesInSignature());
		}
		return inverseProbs;
	}

	/**
	 * Returns a List of all Properties of the Ontology.
	 */
	public static List<OWLObjectProperty> getAllPropertiesAsList(OWLOntology ont) {
		Set<OWLObjectProperty> objectPropertiesInSignature = ont.getObjectPropertiesInSignature();
		// The list copies the signature set, so its order is whatever the set yields.
		List<OWLObjectProperty> properties = new ArrayList<>(objectPropertiesInSignature);
		return properties;
	}

	/**
	 * Returns the name of a given Property as String.
	 *
	 * @param prop
	 *            the selected Property
	 * @return the String representation of the Property
	 */
	public String getPropertyName(OWLObjectProperty prop) {
		// Works from the property's toString text: it keeps the part after the last '#' and drops
		// that part's final character. A text ending in "#hasPart>" therefore yields "hasPart".
		String[] propS = prop.toString().split("#");
		return propS[propS.length - 1].substring(0, propS[propS.length - 1].length() - 1);
	}

	/**
	 * Returns a Set of Properties equivalent with the given Property.
	 *
	 * @param prop
	 *            the selected Property
	 * @param o
	 *            the Ontology
	 * @return a Set of equivalent Properties
	 */
	public Set<OWLObjectProperty> getIdenticalProperties(OWLObjectProperty prop, OWLOntology o) {
		// Asserted equivalent-property expressions are flattened into named properties, as in the
		// two static lookups above.
		Set<OWLObjectPropertyExpression> identical = prop.getEquivalentProperties(o);
		Set<OWLObjectProperty> identicalProbs = new HashSet<OWLObjectProperty>();

		for (OWLObjectPropertyExpression invProp : identical) {
			identicalProbs.addAll(invProp.getObjectPropertiesInSignature());
		}
		return identicalProbs;
	}

	/**
	 * Scans every class in the signature and returns the first whose IRI fragment equals className
	 * exactly, or null when none matches. The cost grows with the number of classes.
	 */
	public static OWLClass getClassForName(String className, OWLOntology ont) {

		for (OWLClass c : ont.getClassesInSignature()) {
			if (c.getIRI().getFragment().equals(className)) {
				return c;
			}
		}

		return null;

	}

	/**
	 * Returns a List of all Properties, that are subsumed by the given Property.
	 *
	 *
	 */
	public static List<OWLObjectProperty> getAllSubsumedProperties(OWLObjectProperty owlProperty, OWLOntology ont) {
		// Performs a breadth-first walk over asserted sub-property axioms. The starting property
		// is not included in the result. A property reachable through two parents is appended
		// twice.
		List<OWLObjectProperty> subsumedProperties = new ArrayList<>();

		List<OWLObjectProperty> propertiesToTest = new ArrayList<>();
		propertiesToTest.add(owlProperty);

		while (!propertiesToTest.isEmpty()) {
			// The list acts as a FIFO queue: removing from the front and appending at the end
			// gives level-by-level order.
			OWLObjectProperty actual = propertiesToTest.remove(0);
			// The signature of a named property is the property itself, so the inner loop runs
			// once per dequeued property.
			Set<OWLObjectProperty> propertiesInSignature = actual.getObjectPropertiesInSignature();

			for (OWLObjectProperty oc : propertiesInSignature) {
				List<OWLObjectProperty> accordingClasses = getObjectPropertiesFromExpressions(oc.getSubProperties(ont).toArray(new OWLObjectPropertyExpression[0]));
				propertiesToTest.addAll(accordingClasses);
				subsumedProperties.addAll(accordingClasses);
			}

		}
		return subsumedProperties;
	}

	/**
	 * Gets all objectProperties from expressions.
	 *
	 * @param array
	 *            the array of objectpropertyexpressions
	 * @return the objectproperties from expressions
	 */
	public static List<OWLObjectProperty> getObjectPropertiesFromExpressions(OWLObjectPropertyExpression... array) {
		// No duplicate removal takes place: a property that appears in two expressions appears
		// twice in the list.
		List<OWLObjectProperty> classes = new LinkedList<>();
		for (OWLObjectPropertyExpression expression : array) {
			classes.addAll(expression.getObjectPropertiesInSignature());
		}
		return classes;
	}


	/**
	 * Returns a List of all Classes, that are subsumed by the given Class.
	 *
	 */
	public static List<OWLClass> getAllSubsumedClasses(OWLClass owlClass, OWLOntology ont) {
		// Performs a breadth-first walk over asserted subclass axioms. If A has direct children B
		// and C and B has child D, the result is B and C in set order, then D. The start class is
		// excluded, and a class with two parents in the subtree is listed twice.
		List<OWLClass> subsumedClasses = new ArrayList<>();

		List<OWLClass> classesToTest = new ArrayList<>();
		classesToTest.add(owlClass);

		while (!classesToTest.isEmpty()) {
			OWLClass actual = classesToTest.remove(0);
			Set<OWLClass> classesInSignature = actual.getClassesInSignature();

			for (OWLClass oc : classesInSignature) {
				// getSubClasses returns direct subclass expressions, so an anonymous subclass
				// expression such as an intersection contributes every named class it mentions.
				List<OWLClass> accordingClasses = getClassesFromExpressions(oc.getSubClasses(ont).toArray(new OWLClassExpression[0]));
				classesToTest.addAll(accordingClasses);
				subsumedClasses.addAll(accordingClasses);
			}

		}
		return subsumedClasses;
	}

	/**
	 * Gets all classes from expressions.
	 *
	 * @param array
	 *            the array of classexpressions
	 * @return the classes from expressions
	 */
	public static List<OWLClass> getClassesFromExpressions(OWLClassExpression... array) {
		// Classes are appended in expression order without de-duplication.
		List<OWLClass> classes = new LinkedList<>();
		for (OWLClassExpression expression : array) {
			classes.addAll(expression.getClassesInSignature());
		}
		return classes;
	}

	public static List<OWLClass> getChildren(OWLClass node, OWLOntology terminology) {
		// Returns direct children only; use getAllSubsumedClasses for the whole subtree.
		return getClassesFromExpressions(node.getSubClasses(terminology).toArray(new OWLClassExpression[0]));
	}

	/**
	 * Returns the same owl:Thing for any ontology passed, taken from a new data factory.
	 */
	public static OWLClass getOWLThing(OWLOntology ontology) {
		OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
		OWLDataFactory factory = manager.getOWLDataFactory();
		return factory.getOWLThing();
	}

	/**
	 * Likewise, the top object property is the same for every ontology argument.
	 */
	public static OWLObjectProperty getOWLTopObjectProperty(OWLOntology ontology) {
		OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
		OWLDataFactory factory = manager.getOWLDataFactory();
		return factory.getOWLTopObjectProperty();
	}

	/**
	 * Gets the ontology iri.
	 *
	 * @param ontology
	 *            the ontology
	 * @return the ontology iri
	 */
	public static IRI getOntologyIRI(OWLOntology ontology) {
		return ontology.getOntologyID().getOntologyIRI();
	}

	/**
	 * Creates the new owl class.
	 *
	 * @param ontology
	 *            the ontology
	 * @param className
	 *            the class name
	 * @return the oWL class
	 */
	public static OWLClass createNewClass(OWLOntology ontology, String className) {
		OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
		OWLDataFactory factory = manager.getOWLDataFactory();
		// The IRI is the ontology IRI followed by "#" and the name, so for an ontology IRI X and
		// name "Heart" it is X#Heart and the fragment is "Heart". getClassForName and
		// getDisplayName rely on that fragment.
		final IRI classIri = IRI.create(getOntologyIRI(ontology).toString() + "#" + className);
		// Only an entity object is made here; nothing is added to the ontology until
		// addEntityToOntology or another axiom refers to it.
		OWLClass owlClass = factory.getOWLClass(classIri);
		return owlClass;
	}

	/**
	 * Marks the given OWLObject as part of the ontology.
	 *
	 * @param newClass
	 *            the new class
	 * @param ontology
	 *            the ontology
	 */
	public static void addEntityToOntology(OWLEntity newClass, OWLOntology ontology) {
		OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
		OWLDataFactory factory = manager.getOWLDataFactory();
		// A declaration axiom puts the entity into the signature, which is what the signature
		// scans such as getClassForName and getMedicalAttributes iterate over.
		OWLDeclarationAxiom declarationAxiom = factory.getOWLDeclarationAxiom(newClass);
		manager.addAxiom(ontology, declarationAxiom);
	}

	/**
	 * Assigns child the given class.
	 *
	 * @param parent
	 *            the parent class
	 * @param child
	 *            the new child
	 * @param ontology
	 *            the ontology to change
	 */
	public static void assignAsSubclass(OWLClass parent, OWLClass child, OWLOntology ontology) {
		OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
		OWLDataFactory factory = manager.getOWLDataFactory();

		// assign to Thing
		if (parent == null || parent.equals(getOWLThing(ontology)))
			return;

		// The argument order is subclass first, then superclass, so child ends up beneath parent.
		OWLAxiom axiom = factory.getOWLSubClassOfAxiom(child, parent);

		AddAxiom addAxiom = new AddAxiom(ontology, axiom);
		manager.applyChange(addAxiom);
	}

	public static void removeChildClass(OWLClass parent, OWLClass currentChild, OWLOntology ontology) {
		// The axiom is rebuilt from the two classes, and removal matches it against the stored
		// axiom. If no such subclass axiom exists, nothing changes.
		OWLAxiom originalAxiom = getFactory().getOWLSubClassOfAxiom(currentChild, parent);
		OWLOntologyChange chg = new RemoveAxiom(ontology, originalAxiom);
		// We now use the manager to apply the change
		getManager().applyChange(chg);
	}

	/**
	 * Assigns child the given property.
	 *
	 * @param parent
	 *            the parent property
	 * @param child
	 *            the new sub property
	 * @param ontology
	 *            the ontology to change
	 */
	public static void assignAsSubObjectProperty(OWLObjectProperty parent, OWLObjectProperty child,
			OWLOntology ontology) {
		OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
		OWLDataFactory factory = manager.getOWLDataFactory();

		// assign to Thing
		if (parent == null || parent.equals(getOWLTopObjectProperty(ontology)))
			return;

		// As for classes: child first, then parent. A null parent or the top object property adds
		// nothing, so top-level properties carry no sub-property axiom.
		OWLAxiom axiom = factory.getOWLSubObjectPropertyOfAxiom(child, parent);

		AddAxiom addAxiom = new AddAxiom(ontology, axiom);
		manager.applyChange(addAxiom);
	}

	public static void deleteEntitiyFromOntology(OWLEntity entity, OWLOntology ontology) {
		OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
		// The remover is limited to this one ontology. Visiting the entity collects removal
		// changes for the axioms that reference it, and nothing changes until the changes are
		// applied below.
		OWLEntityRemover remover = new OWLEntityRemover(manager, Collections.singleton(ontology));
		entity.accept(remover);
		manager.applyChanges(remover.getChanges());
	}

	public static OWLObjectProperty createNewProperty(OWLOntology ontology, String value) {
		OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
		OWLDataFactory factory = manager.getOWLDataFactory();
		// Built exactly like createNewClass, with the ontology IRI, "#" and the given name; the
		// property is not declared here.
		final IRI classIri = IRI.create(getOntologyIRI(ontology).toString() + "#" + value);
		OWLObjectProperty owlProperty = factory.getOWLObjectProperty(classIri);
		return owlProperty;
	}

	public static OWLOntology createOntology(String ontIri) {
		OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
		OWLOntology ontology = null;
		try {
			// If creation throws, the stack trace is printed and null is returned instead of an
			// ontology.
			ontology = manager.createOntology(IRI.create(ontIri));
		} catch (OWLOntologyCreationException e) {
			e.printStackTrace();
		}
		return ontology;

	}

	public static List<OWLAnnotation> getAnnotationsOnEntity(OWLEntity classWithAnnos, OWLOntology ontology) {
		// Copies the entity's annotations in this ontology into a mutable list that callers filter
		// by property fragment.
		return new LinkedList<>(classWithAnnos.getAnnotations(ontology));
	}

	public static OWLAnnotation createAnnotation(String label, String value, OWLOntology ontology) {
		OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
		OWLDataFactory factory = manager.getOWLDataFactory();
		// The annotation property IRI is the ontology IRI plus "#" plus label, so its fragment
		// equals label and getAllAnnotationsOfType(label, …) finds it again. The value is a plain
		// string literal, which the readers later cast to OWLLiteral.
		OWLAnnotation owlAnnotation = factory.getOWLAnnotation(
				factory.getOWLAnnotationProperty(IRI.create(getOntologyIRI(ontology).toString() + "#" + label)),
				factory.getOWLLiteral(value));
		return owlAnnotation;
	}

	public static void addAnnotationToEntity(OWLAnnotation entity, OWLEntity classWithAnnos, OWLOntology ontology) {
		OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
		OWLDataFactory factory = manager.getOWLDataFactory();
		// The assertion's subject is the entity's IRI, so later lookups by that IRI, such as in
		// deleteAnnotationFromOntology, see it.
		OWLAxiom ax = factory.getOWLAnnotationAssertionAxiom(classWithAnnos.getIRI(), entity);
		manager.applyChange(new AddAxiom(ontology, ax));
	}

	public static List<OWLClass> getClassesInDomain(OWLObjectProperty property, OWLOntology ontology) {
		// Domain expressions are flattened into named classes, so a union domain of A and B counts
		// as two classes in the checks below.
		Set<OWLClassExpression> domains = property.getDomains(ontology);
		return getClassesFromExpressions(domains.toArray(new OWLClassExpression[0]));
	}

	/**
	 * Gets the classes in range.
	 *
	 * @param property
	 *            the property
	 * @param ontology
	 *            the ontology
	 * @return the classes in range
	 */
	public static List<OWLClass> getClassesInRange(OWLObjectProperty property, OWLOntology ontology) {
		// Range expressions are flattened the same way into named classes.
		Set<OWLClassExpression> ranges = property.getRanges(ontology);
		return getClassesFromExpressions(ranges.toArray(new OWLClassExpression[0]));
	}

	/**
	 * Sets the construction property.
	 *
	 * @param property
	 *            the property
	 * @param ontology
	 *            the ontology
	 * @param setConstructionProperty
	 *            the set construction property
	 */
	public static void setConstructionProperty(OWLObjectProperty property, OWLOntology ontology,
			boolean setConstructionProperty) {
		// Four cases arise: already marked and asked to mark does nothing; marked and asked to
		// clear removes the marks; unmarked and asked to mark adds one; unmarked and asked to
		// clear does nothing.
		boolean isConstructionProp = isConstructionProperty(property, ontology);

		OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
		if (isConstructionProp && setConstructionProperty) {
			return;
		} else if (isConstructionProp && !setConstructionProperty) {
			// we need to delete annotation
			Set<OWLAnnotationAssertionAxiom> annotationAssertionAxioms = property
					.getAnnotationAssertionAxioms(ontology);

			// Every annotation assertion on the property with the CONSTRUCTION_PROPERTY fragment
			// is removed, whatever its value.
			for (OWLAnnotationAssertionAxiom axiom : annotationAssertionAxioms) {
				OWLAnnotation annotation = axiom.getAnnotation();

				String fragment = annotation.getProperty().getIRI().getFragment();

				if (fragment.equals(OWLUtil.ANNOTATION_CONSTRUCTION_PROPERTY)) {
					manager.removeAxiom(ontology, axiom);
				}
			}

		} else {

			// Only the unmarked case reaches this branch, so this check returns exactly when
			// clearing was requested.
			if (isConstructionProp || !setConstructionProperty) {
				return;
			}

			// The marker's value is the property's own IRI fragment; isConstructionProperty looks
			// only at the fragment, not this value.
			OWLAnnotation constructionAnnotation = OWLUtil.createAnnotation(OWLUtil.ANNOTATION_CONSTRUCTION_PROPERTY,
					property.getIRI().getFragment(), ontology);
			OWLUtil.addAnnotationToEntity(constructionAnnotation, property, ontology);
		}
	}

	/**
	 * Checks if is definite construction property.
	 *
	 * @param property
	 *            the property
	 * @param ontology
	 *            the ontology
	 * @return true, if is definite construction property
	 */
	public static boolean isDefiniteConstructionProperty(OWLObjectProperty property, OWLOntology ontology) {
		// True when there is exactly one domain class and at least two range classes. For example,
		// domain {Patient} with range {Left, Right} gives true, while a single range class gives
		// false.
		return OWLUtil.getClassesInDomain(property, ontology).size() == 1
				&& OWLUtil.getClassesInRange(property, ontology).size() > 1;
	}

	public static boolean isFrameProperty(OWLObjectProperty wrappedProperty, OWLOntology ontology) {
		// True when the property has no domain classes but at least one range class, for example
		// no domain and range {Finding}.
		return OWLUtil.getClassesInDomain(wrappedProperty, ontology).size() == 0
				&& OWLUtil.getClassesInRange(wrappedProperty, ontology).size() > 0;
	}

	public static boolean isSubClassOf(OWLClass potentialSubClass, OWLClass potentialParent, OWLOntology ontology) {

		// Every class, owl:Thing included, counts as a subclass of owl:Thing.
		if (potentialParent.isOWLThing()) {
			return true;
		}

		// Otherwise potentialSubClass must appear among the asserted descendants of
		// potentialParent. A class is not treated as its own subclass.
		List<OWLClass> allSubsumedClasses = OWLUtil.getAllSubsumedClasses(potentialParent, ontology);

		return allSubsumedClasses.contains(potentialSubClass);
	}

	public static OWLAnnotation getMEDIENodeTypeAnnotation(OWLClass wrappedClass, OWLOntology ontology) {

		// Only the first annotation whose fragment is MEDIE_NODE_TYPE is returned; any later ones
		// are ignored. Null means the class has no node type.
		List<OWLAnnotation> annotationsOnEntity = OWLUtil.getAnnotationsOnEntity(wrappedClass, ontology);

		for (OWLAnnotation a : annotationsOnEntity) {
			String type = a.getProperty().getIRI().getFragment();
			if (type.equals(OWLUtil.MED_IE_NODE_TYPE)) {
				return a;
			}
		}
		return null;
	}

	public static OWLAnnotation getMEDIENodeCategoryAnnotation(OWLClass wrappedClass, OWLOntology ontology) {

		// Same lookup for MEDIE_NODE_CATEGORY; with several category annotations, only the first
		// found is used by all the category checks below.
		List<OWLAnnotation> annotationsOnEntity = OWLUtil.getAnnotationsOnEntity(wrappedClass, ontology);

		for (OWLAnnotation a : annotationsOnEntity) {
			String type = a.getProperty().getIRI().getFragment();
			if (type.equals(OWLUtil.MED_IE_NODE_CATEGORY)) {
				return a;
			}
		}
		return null;
	}

	public static List<OWLClass> getMedicalAttributes(OWLOntology ontology) {
		// Scans the whole signature, so each call costs one annotation lookup per class.
		List<OWLClass> medicalAttributeClasses = new LinkedList<>();

		for (OWLClass oc : ontology.getClassesInSignature()) {
			if (isMedicalAttributeClass(oc, ontology)) {
				medicalAttributeClasses.add(oc);
			}
		}
		return medicalAttributeClasses;
	}

	public static List<OWLClass> getMedicalModalityClasses(OWLOntology ontology) {

		List<OWLClass> medicalModalityClasses = new LinkedList<>();

		for (OWLClass oc : ontology.getClassesInSignature()) {
			if (isMedicalModalityClass(oc, ontology)) {
				medicalModalityClasses.add(oc);
			}
		}
		return medicalModalityClasses;
	}

	public static boolean isMedicalModalityClass(OWLClass oc, OWLOntology ontology) {
		// Modality is read from the node type annotation, not from the category, and is compared
		// with the upper-case literal "MODALITY".
		OWLAnnotation medieNodeTypeAnnotation = getMEDIENodeTypeAnnotation(oc, ontology);

		if (medieNodeTypeAnnotation == null) {
			return false;
		} else if (medieNodeTypeAnnotation.getValue() instanceof OWLLiteral) {
			OWLLiteral literal = (OWLLiteral) medieNodeTypeAnnotation.getValue();

			return literal.getLiteral().equals(OWLUtil.MODALITY);
		} else {
			return false;
		}
	}

	// method should check the mediecategory and not mediemodality annotation
	public static boolean isMedicalAttributeClass(OWLClass oc, OWLOntology ontology) {
		OWLAnnotation medieNodeCategoryAnnotation = getMEDIENodeCategoryAnnotation(oc, ontology);

		if (medieNodeCategoryAnnotation == null) {
			return false;
		} else if (medieNodeCategoryAnnotation.getValue() instanceof OWLLiteral) {
			// Category checks compare with the lower-case constant, so only the literal
			// "attribute" matches; "ATTRIBUTE" does not.
			OWLLiteral literal = (OWLLiteral) medieNodeCategoryAnnotation.getValue();

			return literal.getLiteral().equals(OWLUtil.ATTRIBUTE.toLowerCase());
		} else {
			return false;
		}
	}

	public static boolean isMedicalTemplateClass(OWLClass oc, OWLOntology ontology) {
		OWLAnnotation medieNodeCategoryAnnotation = getMEDIENodeCategoryAnnotation(oc, ontology);

		if (medieNodeCategoryAnnotation == null) {
			return false;
		} else if (medieNodeCategoryAnnotation.getValue() instanceof OWLLiteral) {
			OWLLiteral literal = (OWLLiteral) medieNodeCategoryAnnotation.getValue();

			// Matches the literal "template", which addTemplateRootNode and changeToTemplate
			// write.
			return literal.getLiteral().equals(OWLUtil.TEMPLATE.toLowerCase());
		} else {
			return false;
		}
	}

	public static boolean isMedicalDictionaryClass(OWLClass oc, OWLOntology ontology) {
		OWLAnnotation medieNodeCategoryAnnotation = getMEDIENodeCategoryAnnotation(oc, ontology);

		if (medieNodeCategoryAnnotation == null) {
			return false;
		} else if (medieNodeCategoryAnnotation.getValue() instanceof OWLLiteral) {
			OWLLiteral literal = (OWLLiteral) medieNodeCategoryAnnotation.getValue();

			// Matches the literal "dictionary", as written by addDictionaryRoot and
			// changeToDictionary.
			return literal.getLiteral().equals(OWLUtil.DICTIONARY.toLowerCase());
		} else {
			return false;
		}
	}

	public static boolean isMedicalPropertyClass(OWLClass oc, OWLOntology ontology) {
		OWLAnnotation medieNodeCategoryAnnotation = getMEDIENodeCategoryAnnotation(oc, ontology);

		if (medieNodeCategoryAnnotation == null) {
			return false;
		} else if (medieNodeCategoryAnnotation.getValue() instanceof OWLLiteral) {
			OWLLiteral literal = (OWLLiteral) medieNodeCategoryAnnotation.getValue();

			// Matches the literal "property", as written by addPropertiesNode.
			return literal.getLiteral().equals(OWLUtil.PROPERTY.toLowerCase());
		} else {
			return false;
		}
	}

	public static boolean isMedicalPostprocessingClass(OWLClass oc, OWLOntology ontology) {
		OWLAnnotation medieNodeCategoryAnnotation = getMEDIENodeCategoryAnnotation(oc, ontology);

		if (medieNodeCategoryAnnotation == null) {
			return false;
		} else if (medieNodeCategoryAnnotation.getValue() instanceof OWLLiteral) {
			OWLLiteral literal = (OWLLiteral) medieNodeCategoryAnnotation.getValue();

			// Matches the literal "postprocessing", as written by addPostprocessingRoot and
			// changeToPostProcessing.
			return literal.getLiteral().equals(OWLUtil.POSTPROCESSING.toLowerCase());
		} else {
			return false;
		}
	}

	public static boolean isMedicalStructureClass(OWLClass oc, OWLOntology ontology) {
		OWLAnnotation medieNodeCategoryAnnotation = getMEDIENodeCategoryAnnotation(oc, ontology);

		if (medieNodeCategoryAnnotation == null) {
			return false;
		} else if (medieNodeCategoryAnnotation.getValue() instanceof OWLLiteral) {
			OWLLiteral literal = (OWLLiteral) medieNodeCategoryAnnotation.getValue();

			// Matches the literal "structure", as written by addTerminologyRoot and
			// changeToStructure.
			return literal.getLiteral().equals(OWLUtil.STRUCTURE.toLowerCase());
		} else {
			return false;
		}
	}

	public static boolean isMedicalValueClass(OWLClass oc, OWLOntology ontology) {

		// Value classes are recognised by node type, and the comparison is with upper-case
		// "VALUE".
		OWLAnnotation medieNodeTypeAnnotation = getMEDIENodeTypeAnnotation(oc, ontology);
		if (medieNodeTypeAnnotation == null) {
			return false;
		} else if (medieNodeTypeAnnotation.getValue() instanceof OWLLiteral) {
			OWLLiteral literal = (OWLLiteral) medieNodeTypeAnnotation.getValue();

			return literal.getLiteral().equals(OWLUtil.VALUE);
		} else {
			return false;
		}
	}

	/**
	 * Collects the regular expressions that identify this class: quoted "Manifestation" literals
	 * first, then raw "Regex" literals, then everything gathered from the classes named in its
	 * TEMPLATE annotations.
	 */
	public static List<String> getManifestationsAsRegexList(OWLClass owlClass, OWLOntology ontology) {
		List<String> manifestationsList = new LinkedList<>();

		// annotations in the classes itself
		manifestationsList.addAll(getAllManifestationsOnClass(owlClass, ontology));
		// Regex literals are added as written, unlike manifestations, which are quoted first.
		manifestationsList.addAll(OWLUtil.getAllRegexFromClass(owlClass, ontology));

		// allow templates to be used to define manifestations
		manifestationsList.addAll(getManifestationsFromTemplatesOnClass(owlClass, ontology));

		// The list can contain repeats when the same text is reachable through several templates.
		return manifestationsList;
	}

	public static Collection<? extends String> getManifestationsFromTemplatesOnClass(OWLClass owlClass,
			OWLOntology ontology) {
		List<String> manifestations = new ArrayList<>();

		// Each TEMPLATE annotation's literal is taken as a class name; the cast assumes the value
		// is a literal.
		List<OWLAnnotation> annosOfType = getAllAnnotationsOfType(OWLUtil.ANNOTATION_TEMPLATE, owlClass, ontology);

		for (OWLAnnotation anno : annosOfType) {
			// getClassByIRI builds the class from the ontology IRI and the name without checking
			// that it is declared, so it is not null here. An unknown name contributes only
			// whatever annotations exist on that IRI.
			OWLClass classByIRI = getClassByIRI(((OWLLiteral) anno.getValue()).getLiteral(), ontology);
			if (classByIRI != null) {
				// The recursion also follows the template's own TEMPLATE annotations, so nested
				// templates add their manifestations as well.
				manifestations.addAll(getManifestationsAsRegexList(classByIRI, ontology));
			}
		}

		return manifestations;

	}

	public static List<OWLClass> getMedicalValuesForAttribute(OWLOntology ontology, OWLClass attribute) {
		// Returns only the direct children whose node type literal is "VALUE"; deeper descendants
		// are not inspected.
		List<OWLClass> children = getClassesFromExpressions(attribute.getSubClasses(ontology).toArray(new OWLClassExpression[0]));
		List<OWLClass> valueChildren = new LinkedList<>();

		for (OWLClass oc : children) {
			if (isMedicalValueClass(oc, ontology)) {
				valueChildren.add(oc);
			}
		}
		return valueChildren;
	}

	public static void addTemplateRootNode(OWLOntology createOntology) {
		// Each call creates and declares the "Templates" root with category "template" without
		// checking whether one exists; re-adding identical axioms leaves the ontology's axiom set
		// unchanged.
		OWLClass templateRoot = createNewClass(createOntology, "Templates");
		OWLAnnotation annotation = OWLUtil.createAnnotation(MED_IE_NODE_CATEGORY,
				TEMPLATE.toLowerCase(), createOntology);
		addEntityToOntology(templateRoot, createOntology);
		addAnnotationToEntity(annotation, templateRoot, createOntology);
	}

	public static void addPropertiesNode(OWLOntology createOntology) {
		OWLClass propertiesRoot = createNewClass(createOntology, "Properties");
		OWLAnnotation annotation = OWLUtil.createAnnotation(MED_IE_NODE_CATEGORY, PROPERTY.toLowerCase(),
				createOntology);
		addEntityToOntology(propertiesRoot, createOntology);
		addAnnotationToEntity(annotation, propertiesRoot, createOntology);

		// Default settings are stored on the properties root as "Property" annotations of the form
		// key=value. The splitter value is stored as the literal text shown.
		Properties properties = new Properties();
		properties.put("preprocessing_splitter", "\\\\n|\\\\.");
		properties.put("initialize_cas", "false");

		// Iteration order over Properties keys is not fixed, so the order in which the annotations
		// are added can vary.
		Enumeration<?> keys = properties.propertyNames();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			String val = properties.getProperty(key);

			// Existing "Property" annotations are re-read for each key, so a key added earlier in
			// the loop is seen by later checks.
			List<OWLAnnotation> allAnnotationsOfType = OWLUtil.getAllAnnotationsOfType("Property",
					propertiesRoot, createOntology);

			boolean exists = false;

			for (OWLAnnotation anno : allAnnotationsOfType) {
				OWLLiteral owlLiteral = (OWLLiteral) anno.getValue();
				String property = owlLiteral.getLiteral();

				// Only the text before the first '=' is compared, so an existing
				// "initialize_cas=true" blocks adding the default "initialize_cas=false".
				if (property.split("=")[0].equals(key)) {
					exists = true;
					break;
				}

			}

			if (!exists) {
				OWLAnnotation createAnnotation = OWLUtil.createAnnotation("Property", key + "=" + val,
						createOntology);
				OWLUtil.addAnnotationToEntity(createAnnotation, propertiesRoot, createOntology);

			}

		}
	}

	public static void addDictionaryRoot(OWLOntology createOntology) {
		// Creates the "Dictionaries" root with category "dictionary", declaring it and annotating
		// it.
		OWLClass dictRoot = createNewClass(createOntology, "Dictionaries");
		OWLAnnotation annotationDict = OWLUtil.createAnnotation(MED_IE_NODE_CATEGORY, DICTIONARY.toLowerCase(),
				createOntology);
		addEntityToOntology(dictRoot, createOntology);
		addAnnotationToEntity(annotationDict, dictRoot, createOntology);
	}

	public static void addPostprocessingRoot(OWLOntology createOntology) {
		// Creates the "Postprocessing" root with category "postprocessing".
		OWLClass postProcRoot = createNewClass(createOntology, "Postprocessing");
		OWLAnnotation annotationPostProc = OWLUtil.createAnnotation(MED_IE_NODE_CATEGORY,
				OWLUtil.POSTPROCESSING.toLowerCase(), createOntology);
		addEntityToOntology(postProcRoot, createOntology);
		addAnnotationToEntity(annotationPostProc, postProcRoot, createOntology);
	}

	public static void addTerminologyRoot(OWLOntology createOntology) {
		// The terminology root is named after the fragment of the ontology IRI. For an ontology
		// IRI ending in "#Cardio", the root class is named Cardio and gets category "structure".
		OWLClass termRoot = createNewClass(createOntology,
				createOntology.getOntologyID().getOntologyIRI().getFragment());
		OWLAnnotation annotationStructure = OWLUtil.createAnnotation(MED_IE_NODE_CATEGORY,
				OWLUtil.STRUCTURE.toLowerCase(), createOntology);
		// The annotation is written before the declaration; both are independent axioms, so the
		// order does not change the result.
		addAnnotationToEntity(annotationStructure, termRoot, createOntology);
		addEntityToOntology(termRoot, createOntology);
	}

	public static void changeToTemplate(OWLClass newClass, OWLOntology createOntology) {
		// Adds a category annotation without removing earlier ones. With several category
		// annotations, the category checks use whichever one getMEDIENodeCategoryAnnotation meets
		// first.
		OWLAnnotation annotation = OWLUtil.createAnnotation(MED_IE_NODE_CATEGORY,
				OWLUtil.TEMPLATE.toLowerCase(), createOntology);
		addAnnotationToEntity(annotation, newClass, createOntology);
	}

	public static void changeToDictionary(OWLClass newClass, OWLOntology createOntology) {
		// Adds category "dictionary" in the same additive way.
		OWLAnnotation annotation = OWLUtil.createAnnotation(MED_IE_NODE_CATEGORY,
				OWLUtil.DICTIONARY.toLowerCase(), createOntology);
		addAnnotationToEntity(annotation, newClass, createOntology);
	}

	public static void changeToPostProcessing(OWLClass newClass, OWLOntology ontology) {
		// Adds category "postprocessing" in the same additive way.
		OWLAnnotation annotation = OWLUtil.createAnnotation(MED_IE_NODE_CATEGORY,
				OWLUtil.POSTPROCESSING.toLowerCase(), ontology);
		addAnnotationToEntity(annotation, newClass, ontology);
	}

	public static void changeToAttribut(OWLClass newClass, OWLOntology ontology) {
		// Adds category "attribute" in the same additive way.
		OWLAnnotation annotation = OWLUtil.createAnnotation(MED_IE_NODE_CATEGORY,
				OWLUtil.ATTRIBUTE.toLowerCase(), ontology);
		addAnnotationToEntity(annotation, newClass, ontology);
	}

	public static void changeToStructure(OWLClass newClass, OWLOntology ontology) {
		// Adds category "structure" in the same additive way.
		OWLAnnotation annotation = OWLUtil.createAnnotation(MED_IE_NODE_CATEGORY, OWLUtil.STRUCTURE.toLowerCase(),
				ontology);
		addAnnotationToEntity(annotation, newClass, ontology);
	}

	public static Collection<? extends OWLClass> getMedicalTemplateNodes(OWLOntology ontology) {
		// Lists every class in the signature whose category literal is "template".
		List<OWLClass> medicalTemplateClasses = new LinkedList<>();
		for (OWLClass oc : ontology.getClassesInSignature()) {
			if (isMedicalTemplateClass(oc, ontology)) {
				medicalTemplateClasses.add(oc);
			}
		}
		return medicalTemplateClasses;
	}

	public static String getUnitOfNumberAttribute(OWLClass attribute, OWLOntology ontology)
			throws IllegalArgumentException {
		// Reads the "UNIT" annotations; the constant's value is upper case, and that is what the
		// fragment must equal.
		List<OWLAnnotation> allAnnotationsOfType = getAllAnnotationsOfType(OWLUtil.UNIT, attribute, ontology);

		// Several unit annotations are rejected rather than choosing one.
		if (allAnnotationsOfType.size() > 1) {
			throw new IllegalArgumentException(
					"A number attribute cannot have more than one target unit! Delete unit annotations!");
		}

		// Null means no unit is set.
		if (allAnnotationsOfType.size() == 0) {
			return null;
		}

		// The unit is the annotation's literal text; a non-literal value would fail the cast.
		String unit = ((OWLLiteral) allAnnotationsOfType.get(0).getValue()).getLiteral();

		return unit;
	}

	/**
	 * Adds five roots in a fixed order: postprocessing, terminology, dictionary, templates and
	 * properties. Each adder creates its class unconditionally, and only addPropertiesNode checks
	 * for existing entries, and only for its key=value annotations.
	 */
	public static void addMedicalRootNodesIfNecessary(OWLOntology ontology) {
		addPostprocessingRoot(ontology);
		addTerminologyRoot(ontology);
		addDictionaryRoot(ontology);
		addTemplateRootNode(ontology);
		addPropertiesNode(ontology);

	}

	public static OWLClass getParent(OWLClass node, OWLOntology terminology) {
		// Uses asserted direct superclass expressions; with several parents, the first in set
		// order is returned. Top-level classes give null.
		List<OWLClass> parents = getClassesFromExpressions(node.getSuperClasses(terminology).toArray(new OWLClassExpression[0]));

		if (parents == null || parents.isEmpty())
			return null;
		else
			return parents.get(0);
	}

	/**
	 * looks up which range the attribute has and returns a double array with the
	 * first element being the minimum and the second one being the maximum
	 *
	 * @throws IllegalArgumentException
	 */
	public static double[] getRangeOfNumberAttribute(OWLClass attribute, OWLOntology ontology) {

		// Exactly one "RANGE" annotation is allowed: two or more throw, and none gives null.
		List<OWLAnnotation> allAnnotationsOfType = getAllAnnotationsOfType(OWLUtil.RANGE, attribute, ontology);

		if (allAnnotationsOfType.size() > 1) {
			throw new IllegalArgumentException(
					"A number attribute cannot have more than one range! Delete range annotations.");
		}

		if (allAnnotationsOfType.size() == 0) {
			return null;
		}

		// The literal is handed to parseRange, which can throw IllegalArgumentException for a
		// malformed text.
		String range = ((OWLLiteral) allAnnotationsOfType.get(0).getValue()).getLiteral();

		return parseRange(range);
	}

	/**
	 * parses a given range which must have the format min-max with either bound
	 * being optional
	 *
	 */
	public static double[] parseRange(String range) {
		// Accepts an unsigned decimal made of digits with an optional fraction part; a leading
		// minus sign is not part of a number.
		String number = "\\d+(\\.\\d+)?";

		// Group 1 is the minimum and group 3 the maximum, because each number adds its own inner
		// group for the fraction. The anchors require the whole text to match, and the '-'
		// separator is mandatory.
		String regex = "^(" + number + ")?-(" + number + ")?$";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(range);

		double[] res = new double[2];

		// Some examples: "1.5-10" gives [1.5, 10.0]; "-5" gives [-Infinity, 5.0]; "3-" gives [3.0,
		// +Infinity]; "-" gives both infinities. "5" and "-3-5" do not match and throw.
		if (matcher.find()) {
			String min = matcher.group(1);
			String max = matcher.group(3);

			// A missing minimum becomes negative infinity, so any value satisfies the lower bound.
			if (min == null || min.equals("")) {
				res[0] = Double.NEGATIVE_INFINITY;
			} else {
				res[0] = new Double(min);
			}

			// A missing maximum becomes positive infinity.
			if (max == null || max.equals("")) {
				res[1] = Double.POSITIVE_INFINITY;
			} else {
				res[1] = new Double(max);
			}

		} else {
			throw new IllegalArgumentException("given range doesn't match specified range format!");
		}
		return res;
	}

	/**
	 * adds a new class to the domain.
	 *
	 */
	public static void addClassToDomain(OWLObjectProperty property, OWLOntology ontology, OWLClass cl) {
		OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
		OWLDataFactory factory = manager.getOWLDataFactory();
		// Adds a separate domain axiom; existing domain axioms stay, so each call widens what
		// getClassesInDomain returns.
		OWLObjectPropertyDomainAxiom owlObjectPropertyDomainAxiom = factory.getOWLObjectPropertyDomainAxiom(property,
				cl);
		manager.addAxiom(ontology, owlObjectPropertyDomainAxiom);
	}

	/**
	 * adds a new class to the range of the property.
	 *
	 */
	public static void addClassToRange(OWLObjectProperty property, OWLOntology ontology, OWLClass cl) {
		OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
		OWLDataFactory factory = manager.getOWLDataFactory();
		// Adds a separate range axiom; removeClassFromRange removes such axioms again.
		OWLObjectPropertyRangeAxiom owlObjectPropertyRangeAxiom = factory.getOWLObjectPropertyRangeAxiom(property, cl);
		manager.addAxiom(ontology, owlObjectPropertyRangeAxiom);
	}

	/**
	 * Returns the data factory of a newly created manager on every call.
	 */
	public static OWLDataFactory getFactory() {
		OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
		OWLDataFactory factory = manager.getOWLDataFactory();
		return factory;
	}

	public static OWLOntologyManager getManager() {
		// Returns a new manager on every call; it is not cached.
		return OWLManager.createOWLOntologyManager();
	}

	public static void renameEntity(OWLEntity entity, OWLOntology ontology, String newIRI) {
		OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
		// newIRI must be a full IRI string, not a bare name. The renamer computes changes for the
		// entity's axioms in this one ontology.
		OWLEntityRenamer renamer = new OWLEntityRenamer(manager, Collections.singleton(ontology));
		List<OWLOntologyChange> changeIRI = renamer.changeIRI(entity, IRI.create(newIRI));
		manager.applyChanges(changeIRI);
	}

	public static void deleteAnnotationFromOntology(OWLAnnotation anno, OWLEntity owlClass, OWLOntology ontology) {
		OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
		// Only annotation assertions on the entity's IRI are searched, and an axiom is removed
		// only when its annotation equals anno in both property and value. Every matching
		// assertion is removed.
		Set<OWLAnnotationAssertionAxiom> annotationAssertionAxioms = ontology
				.getAnnotationAssertionAxioms(owlClass.getIRI());
		for (OWLAnnotationAssertionAxiom axiom : annotationAssertionAxioms) {
			if (axiom.getAnnotation().equals(anno)) {
				manager.removeAxiom(ontology, axiom);
			}
		}
	}

	/**
	 * Removes one class form the range of a property
	 *
	 */
	public static void removeClassFromRange(OWLObjectProperty property, OWLClass owlClass, OWLOntology ontology) {
		OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
		// Any range axiom whose expression mentions the class is removed whole, so a union range
		// containing the class also loses its other members.
		Set<OWLObjectPropertyRangeAxiom> objectPropertyRangeAxioms = ontology.getObjectPropertyRangeAxioms(property);
		for (OWLObjectPropertyRangeAxiom axiom : objectPropertyRangeAxioms) {
			if (axiom.getRange().getClassesInSignature().contains(owlClass)) {
				manager.removeAxiom(ontology, axiom);
			}
		}
	}

	/**
	 * Removes one class form the domain of a property
	 *
	 */
	public static void removeClassFromDomain(OWLObjectProperty property, OWLClass owlClass, OWLOntology ontology) {
		OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
		// The same rule applies to domain axioms: a domain expression mentioning the class is
		// removed entirely.
		Set<OWLObjectPropertyDomainAxiom> objectPropertyDomainAxioms = ontology.getObjectPropertyDomainAxioms(property);
		for (OWLObjectPropertyDomainAxiom axiom : objectPropertyDomainAxioms) {
			if (axiom.getDomain().getClassesInSignature().contains(owlClass)) {
				manager.removeAxiom(ontology, axiom);
			}
		}

	}

	public static boolean isConstructionProperty(OWLObjectProperty property, OWLOntology ontology) {
		// The marker is detected by its property fragment alone; the stored value is ignored.
		Set<OWLAnnotationAssertionAxiom> annotationAssertionAxioms = property.getAnnotationAssertionAxioms(ontology);

		for (OWLAnnotationAssertionAxiom axiom : annotationAssertionAxioms) {
			OWLAnnotation annotation = axiom.getAnnotation();

			String fragment = annotation.getProperty().getIRI().getFragment();

			if (fragment.equals(OWLUtil.ANNOTATION_CONSTRUCTION_PROPERTY)) {
				return true;
			}

		}
		return false;

	}

	/**
	 * Sets (or retracts) the Reflexive Property property to the property given.
	 *
	 */
	public static void setReflexiveProperty(OWLObjectProperty property, OWLOntology ontology, boolean selection) {
		// The toggle only acts when the asserted state differs from selection. Clearing removes
		// every reflexive axiom that references the property, and setting adds one axiom.
		if (property.isReflexive(ontology) && !selection) {
			Set<OWLAxiom> referencingAxioms = property.getReferencingAxioms(ontology);
			for (OWLAxiom axiom : referencingAxioms) {
				if (axiom instanceof OWLReflexiveObjectPropertyAxiom) {
					getManager().removeAxiom(ontology, axiom);
				}
			}
		} else if (!property.isReflexive(ontology) && selection) {
			OWLReflexiveObjectPropertyAxiom owlReflexiveObjectPropertyAxiom = getFactory()
					.getOWLReflexiveObjectPropertyAxiom(property);
			getManager().addAxiom(ontology, owlReflexiveObjectPropertyAxiom);
		}
	}

	/**
	 * Sets (or retracts) the Asymmetric Property property to the property given.
	 *
	 */
	public static void setIsAsymmetricProperty(OWLObjectProperty property, OWLOntology ontology, boolean selection) {
		// Asymmetric follows the same pattern: act only on a mismatch, remove all matching axioms
		// or add one.
		if (property.isAsymmetric(ontology) && !selection) {
			Set<OWLAxiom> referencingAxioms = property.getReferencingAxioms(ontology);
			for (OWLAxiom axiom : referencingAxioms) {
				if (axiom instanceof OWLAsymmetricObjectPropertyAxiom) {
					getManager().removeAxiom(ontology, axiom);
				}
			}
		} else if (!property.isAsymmetric(ontology) && selection) {
			OWLAsymmetricObjectPropertyAxiom owlAsymmetricObjectPropertyAxiom = getFactory()
					.getOWLAsymmetricObjectPropertyAxiom(property);
			getManager().addAxiom(ontology, owlAsymmetricObjectPropertyAxiom);
		}
	}

	/**
	 * Sets (or retracts) the Symmetric Property property to the property given.
	 *
	 */
	public static void setIsSymmetricProperty(OWLObjectProperty property, OWLOntology ontology, boolean selection) {
		// Symmetric follows the same pattern, filtering referencing axioms by axiom type.
		if (property.isSymmetric(ontology) && !selection) {
			Set<OWLAxiom> referencingAxioms = property.getReferencingAxioms(ontology);
			for (OWLAxiom axiom : referencingAxioms) {
				if (axiom instanceof OWLSymmetricObjectPropertyAxiom) {
					getManager().removeAxiom(ontology, axiom);
				}
			}
		} else if (!property.isSymmetric(ontology) && selection) {
			OWLSymmetricObjectPropertyAxiom owlSymmetricObjectPropertyAxiom = getFactory()
					.getOWLSymmetricObjectPropertyAxiom(property);
			getManager().addAxiom(ontology, owlSymmetricObjectPropertyAxiom);
		}
	}

	/**
	 * Sets (or retracts) the Transitive Property property to the property given.
	 *
	 */
	public static void setIsTransitiveProperty(OWLObjectProperty property, OWLOntology ontology, boolean selection) {
		// Transitive follows the same pattern.
		if (property.isTransitive(ontology) && !selection) {
			Set<OWLAxiom> referencingAxioms = property.getReferencingAxioms(ontology);
			for (OWLAxiom axiom : referencingAxioms) {
				if (axiom instanceof OWLTransitiveObjectPropertyAxiom) {
					getManager().removeAxiom(ontology, axiom);
				}
			}
		} else if (!property.isTransitive(ontology) && selection) {
			OWLTransitiveObjectPropertyAxiom owlTransitiveObjectPropertyAxiom = getFactory()
					.getOWLTransitiveObjectPropertyAxiom(property);
			getManager().addAxiom(ontology, owlTransitiveObjectPropertyAxiom);
		}
	}

	/**
	 * Sets (or retracts) the InverseFunctional Property property to the property
	 * given.
	 *
	 */
	public static void setIsInverseFunctionalProperty(OWLObjectProperty property, OWLOntology ontology,
			boolean selection) {
		// Inverse-functional follows the same pattern.
		if (property.isInverseFunctional(ontology) && !selection) {
			Set<OWLAxiom> referencingAxioms = property.getReferencingAxioms(ontology);
			for (OWLAxiom axiom : referencingAxioms) {
				if (axiom instanceof OWLInverseFunctionalObjectPropertyAxiom) {
					getManager().removeAxiom(ontology, axiom);
				}
			}
		} else if (!property.isInverseFunctional(ontology) && selection) {
			OWLInverseFunctionalObjectPropertyAxiom owlInverseFunctionalObjectPropertyAxiom = getFactory()
					.getOWLInverseFunctionalObjectPropertyAxiom(property);
			getManager().addAxiom(ontology, owlInverseFunctionalObjectPropertyAxiom);
		}
	}

	/**
	 * Sets (or retracts) the Functional Property property to the property given.
	 *
	 */
	public static void setIsFunctional(OWLObjectProperty property, OWLOntology ontology, boolean selection) {
		// Functional follows the same pattern; when asked to set a property that is already
		// functional, nothing is added.
		if (property.isFunctional(ontology) && !selection) {
			Set<OWLAxiom> referencingAxioms = property.getReferencingAxioms(ontology);
			for (OWLAxiom axiom : referencingAxioms) {
				if (axiom instanceof OWLFunctionalObjectPropertyAxiom) {
					getManager().removeAxiom(ontology, axiom);
				}
			}
		} else if (!property.isFunctional(ontology) && selection) {
			OWLFunctionalObjectPropertyAxiom owlFunctionalObjectPropertyAxiom = getFactory()
					.getOWLFunctionalObjectPropertyAxiom(property);
			getManager().addAxiom(ontology, owlFunctionalObjectPropertyAxiom);
		}

	}

	public static void removeChildProperty(OWLObjectProperty currentParent, OWLObjectProperty child,
			OWLOntology ontology) {
		// The sub-property axiom is rebuilt from child and parent; if no identical axiom is
		// present, nothing is removed.
		OWLAxiom originalAxiom = getFactory().getOWLSubObjectPropertyOfAxiom(child, currentParent);
		OWLOntologyChange chg = new RemoveAxiom(ontology, originalAxiom);
		// We now use the manager to apply the change
		getManager().applyChange(chg);

	}

	public static boolean doesEntityExist(String newIRI, OWLOntology ontology) {
		// Expects a full IRI string, so callers pass the ontology IRI plus "#" plus the name
		// rather than the name alone.
		return ontology.containsEntityInSignature(IRI.create(newIRI));
	}

	public static OWLClass getClassByIRI(String iriToCheck, OWLOntology ontology) {
		OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
		OWLDataFactory factory = manager.getOWLDataFactory();

		// The lower-cased text must equal "thing" as a whole, so "Thing" and "THING" both return
		// owl:Thing.
		if (iriToCheck.toLowerCase().matches("thing")) {
			return getOWLThing(ontology);
		}

		// Other names become a class in the ontology namespace whether or not it is declared, so
		// this method never returns null.
		final IRI classIri = IRI.create(getOntologyIRI(ontology).toString() + "#" + iriToCheck);
		OWLClass owlClass = factory.getOWLClass(classIri);
		return owlClass;
	}

	public static Collection<OWLClass> getTemplatesOnClass(OWLClass owlClass, OWLOntology ontology) {
		List<OWLClass> classes = new ArrayList<>();

		// Template names are resolved with getClassForName, so only classes present in the
		// signature are returned and unknown names are skipped.
		List<OWLAnnotation> annosOfType = getAllAnnotationsOfType(TEMPLATE, owlClass, ontology);
		for (OWLAnnotation anno : annosOfType) {
			String className = ((OWLLiteral) anno.getValue()).getLiteral();
			OWLClass classByIRI = getClassForName(className, ontology);
			if (classByIRI != null) {
				classes.add(classByIRI);
			}
		}
		return classes;
	}

	public static Collection<? extends String> getManifestationsFromDictionaryOnClass(OWLClass owlClass,
			OWLOntology ontology) {
		List<String> manifestations = new ArrayList<>();

		// Follows DICTIONARY annotations and collects each named class's manifestations through
		// getManifestationsAsRegexList, including that class's own templates.
		List<OWLAnnotation> annosOfType = getAllAnnotationsOfType(DICTIONARY, owlClass, ontology);
		for (OWLAnnotation anno : annosOfType) {
			OWLClass classByIRI = getClassByIRI(((OWLLiteral) anno.getValue()).getLiteral(), ontology);
			if (classByIRI != null) {
				manifestations.addAll(getManifestationsAsRegexList(classByIRI, ontology));
			}
		}

		return manifestations;
	}

	public static List<OWLClass> getAssignedPostprocessingNodes(OWLClass owlClass, OWLOntology ontology) {
		List<OWLClass> assignedPostprocessingNodes = new ArrayList<>();

		// The POSTPROCESSING literals are class names; only names found in the signature produce a
		// node.
		List<OWLAnnotation> annosOfType = getAllAnnotationsOfType(POSTPROCESSING, owlClass, ontology);
		for (OWLAnnotation anno : annosOfType) {
			OWLClass classByIRI = getClassForName(((OWLLiteral) anno.getValue()).getLiteral(), ontology);
			if (classByIRI != null) {
				assignedPostprocessingNodes.add(classByIRI);
			}
		}

		return assignedPostprocessingNodes;
	}

	public static List<OWLAnnotation> getAllAnnotationsOfType(String string, OWLEntity owlClass, OWLOntology ontology) {
		List<OWLAnnotation> annosOfType = new ArrayList<>();
		for (OWLAnnotation anno : getAnnotationsOnEntity(owlClass, ontology)) {
			// The match is exact and case-sensitive, so "Property" and the PROPERTY constant's
			// "PROPERTY" select different annotations.
			if (anno.getProperty().getIRI().getFragment().equals(string)) {
				annosOfType.add(anno);
			}
		}
		return annosOfType;

	}

	public static Collection<? extends String> getAllRegexFromClass(OWLClass owlClass, OWLOntology ontology) {
		List<String> manifestations = new LinkedList<>();

		// "Regex" literals are returned unchanged and used directly as patterns.
		List<OWLAnnotation> annosOfType = getAllAnnotationsOfType("Regex", owlClass, ontology);
		for (OWLAnnotation anno : annosOfType) {
			manifestations.add(((OWLLiteral) anno.getValue()).getLiteral());
		}

		return manifestations;
	}

	public static Collection<? extends String> getAllManifestationsOnClass(OWLClass owlClass, OWLOntology ontology) {
		List<String> manifestations = new LinkedList<>();

		List<OWLAnnotation> annosOfType = getAllAnnotationsOfType("Manifestation", owlClass, ontology);
		for (OWLAnnotation anno : annosOfType) {
			// Pattern.quote makes the text match literally: in "3.5 mm", the dot stands only for a
			// dot.
			manifestations.add(Pattern.quote(((OWLLiteral) anno.getValue()).getLiteral()));
		}

		return manifestations;
	}

	/**
	 * Sets or retracts the singleton annotation from the given entity.
	 *
	 */
	public static void setSingletonAttribute(OWLClass wrappedClass, OWLOntology ontology, boolean isSingleton) {

		// Every existing singleton annotation is removed first, so after the call there is at most
		// one.
		List<OWLAnnotation> allAnnotationsOfType = getAllAnnotationsOfType(MED_IE_SINGLETON, wrappedClass, ontology);

		for (OWLAnnotation anno : allAnnotationsOfType) {
			deleteAnnotationFromOntology(anno, wrappedClass, ontology);
		}

		if (isSingleton) {
			// The stored literal is "true"; isSingleton checks only for the annotation's presence.
			OWLAnnotation anno = createAnnotation(MED_IE_SINGLETON, String.valueOf(Boolean.TRUE), ontology);
			addAnnotationToEntity(anno, wrappedClass, ontology);
		}

	}

	public static boolean isSingleton(OWLClass wrappedClass, OWLOntology ontology) {

		// Any singleton annotation counts, even one whose literal is "false".
		return (getAllAnnotationsOfType(MED_IE_SINGLETON, wrappedClass, ontology).size() > 0);

	}

	public static Collection<? extends OWLClass> getMedicalStructureNodes(OWLOntology ontology) {
		// Lists every class in the signature whose category literal is "structure".
		List<OWLClass> medicalStructureClasses = new LinkedList<>();
		for (OWLClass oc : ontology.getClassesInSignature()) {
			if (isMedicalStructureClass(oc, ontology)) {
				medicalStructureClasses.add(oc);
			}
		}
		return medicalStructureClasses;
	}

	public static Collection<? extends OWLClass> getMedicalDictionaryNodes(OWLOntology ontology) {
		// Lists every class whose category literal is "dictionary".
		List<OWLClass> medicalDictionaryClasses = new LinkedList<>();
		for (OWLClass oc : ontology.getClassesInSignature()) {
			if (isMedicalDictionaryClass(oc, ontology)) {
				medicalDictionaryClasses.add(oc);
			}
		}
		return medicalDictionaryClasses;
	}

	public static void setDisplayName(OWLEntity entity, OWLOntology ontology, String text) {
		List<OWLAnnotation> allAnnotationsOfType = getAllAnnotationsOfType(MED_IE_DISPLAYNAME, entity, ontology);

		// Removing the old names first means getDisplayName sees exactly the new text.
		allAnnotationsOfType.forEach(anno -> deleteAnnotationFromOntology(anno, entity, ontology));

		OWLAnnotation annotation = createAnnotation(MED_IE_DISPLAYNAME, text, ontology);
		addAnnotationToEntity(annotation, entity, ontology);
	}

	/**
	 * Gets a name by the IRI of the class. If no special name is given, the
	 * representation of the class is used.
	 *
	 * @param entity
	 *            the entity
	 * @param ontology
	 *            the ontology
	 * @return the name
	 */
	public static String getDisplayName(OWLEntity entity, OWLOntology ontology) {
		List<OWLAnnotation> allAnnotationsOfType = getAllAnnotationsOfType(MED_IE_DISPLAYNAME, entity, ontology);
		// The first display-name annotation is used; the cast assumes a literal value.
		if (allAnnotationsOfType.size() != 0) {
			OWLLiteral literal = (OWLLiteral) allAnnotationsOfType.get(0).getValue();
			return literal.getLiteral();
		}
		// Without a display name, the IRI fragment serves as the name, so a class created as
		// X#Heart shows "Heart".
		return entity.getIRI().getFragment();
	}

	public static OWLOntology createMedOntology(String ontIri) {
		// Only the Templates and Dictionaries roots are created here, while
		// addMedicalRootNodesIfNecessary adds five roots. If createOntology returned null, the
		// calls below receive null.
		OWLOntology createOntology = createOntology(ontIri);
		OWLClass templateRoot = createNewClass(createOntology, "Templates");
		OWLAnnotation annotation = OWLUtil.createAnnotation(MED_IE_NODE_CATEGORY,
				TEMPLATE.toLowerCase(), createOntology);
		addEntityToOntology(templateRoot, createOntology);
		addAnnotationToEntity(annotation, templateRoot, createOntology);

		OWLClass dictRoot = createNewClass(createOntology, "Dictionaries");
		OWLAnnotation annotationDict = OWLUtil.createAnnotation(MED_IE_NODE_CATEGORY,
				DICTIONARY.toLowerCase(), createOntology);
		addEntityToOntology(dictRoot, createOntology);
		addAnnotationToEntity(annotationDict, dictRoot, createOntology);

		return createOntology;
	}

	public static void changeToTemplate(OWLClass newClass) {

	}

	public static Collection<? extends OWLClass> getMedicalPostprocessingNodes(OWLOntology ontology) {
		// Lists every class whose category literal is "postprocessing".
		List<OWLClass> medicalPostprocessingClasses = new LinkedList<>();
		for (OWLClass oc : ontology.getClassesInSignature()) {
			if (isMedicalPostprocessingClass(oc, ontology)) {
				medicalPostprocessingClasses.add(oc);
			}
		}
		return medicalPostprocessingClasses;
	}

	public static Collection<? extends OWLClass> getMedicalPropertyNodes(OWLOntology ontology) {
		// Lists every class whose category literal is "property".
		List<OWLClass> propertyClasses = new LinkedList<>();
		for (OWLClass oc : ontology.getClassesInSignature()) {
			if (isMedicalPropertyClass(oc, ontology)) {
				propertyClasses.add(oc);
			}
		}
		return propertyClasses;
	}

	public static String getAssignedScript(OWLClass classWithAnnos, OWLOntology ontology) {

		// The script is the literal of the first POSTPROCESSING annotation on the class; null
		// means none is assigned.
		List<OWLAnnotation> allAnnotationsOfType = getAllAnnotationsOfType(
				OWLUtil.POSTPROCESSING, classWithAnnos, ontology);

		if (allAnnotationsOfType.size() == 0) {
			return null;
		}

		OWLAnnotation owlAnnotation = allAnnotationsOfType.get(0);
		OWLLiteral owlLiteral = (OWLLiteral) owlAnnotation.getValue();
		String script = owlLiteral.getLiteral();

		return script;
	}

	public static List<String> getProperties(OWLOntology ontology) {
		List<String> properties = new ArrayList<>();

		// Takes the first property-category class found. If there is none, iterator().next()
		// throws NoSuchElementException. The results are the raw "key=value" texts written by
		// addPropertiesNode.
		List<OWLAnnotation> allAnnotationsOfType = OWLUtil.getAllAnnotationsOfType("Property",
				getMedicalPropertyNodes(ontology).iterator().next(), ontology);

		for (OWLAnnotation anno : allAnnotationsOfType) {
			OWLLiteral owlLiteral = (OWLLiteral) anno.getValue();
			String property = owlLiteral.getLiteral();
			properties.add(property);

		}
		return properties;
	}

	public static boolean isNegationRelevantForExtraction(OWLClass owlClass, OWLOntology ontology) {
		// Any MEDIE_RESPECT_NEGATION annotation switches this on; its value is not read.
		List<OWLAnnotation> annos = getAllAnnotationsOfType(MED_IE_RESPECT_NEGATION, owlClass, ontology);
		return !annos.isEmpty();

	}

	/**
	 * For each attribute class, this copies every descendant of each referenced template into a
	 * new child of the attribute, then drops the attribute's TEMPLATE annotations. A second run
	 * therefore finds no templates left to expand.
	 */
	public static void expandTerminology(OWLOntology ontology) {
		List<OWLClass> attributes = getMedicalAttributes(ontology);
		for (OWLClass attribute : attributes) {
			Collection<OWLClass> templatesOnClass = getTemplatesOnClass(attribute, ontology);
			for (OWLClass template : templatesOnClass) {
				// All descendants of the template are copied, not just direct children, and a
				// descendant reached twice is copied twice onto the same IRI.
				List<OWLClass> values = getAllSubsumedClasses(template, ontology);
				for (OWLClass value : values) {
					// The new name joins the attribute and value fragments with an underscore:
					// attribute Color with template value Red gives Color_Red in the ontology
					// namespace.
					OWLClass expandedValue = OWLUtil.createNewClass(ontology, attribute.getIRI().getFragment() + "_" + value.getIRI().getFragment());
					// Copies get the category literal "choice", which none of the isMedical…Class
					// checks above recognises.
					OWLAnnotation nodeType = OWLUtil.createAnnotation(MED_IE_NODE_CATEGORY, "choice",
							ontology);
					OWLUtil.addAnnotationToEntity(nodeType, expandedValue, ontology);
					// The display name shown for the copy is the source value's display name, or
					// its fragment if it has none.
					setDisplayName(expandedValue, ontology, getDisplayName(value, ontology));

					// Only "Regex" annotations are copied; "Manifestation" annotations on the
					// value are not copied.
					for(String regex : getAllRegexFromClass(value, ontology)) {
						OWLAnnotation newRegex = OWLUtil.createAnnotation("Regex", regex, ontology);
						OWLUtil.addAnnotationToEntity(newRegex, expandedValue, ontology);
					}

					// The copy becomes a direct subclass of the attribute, so getChildren on the
					// attribute now includes it.
					OWLUtil.assignAsSubclass(attribute, expandedValue, ontology);
				}
			}

			// The literal "TEMPLATE" equals the TEMPLATE constant, so exactly the annotations
			// expanded above are removed, after the copies have been made.
			List<OWLAnnotation> annotations = OWLUtil.getAllAnnotationsOfType("TEMPLATE", attribute, ontology);

			for(OWLAnnotation annotation : annotations) {
				OWLUtil.deleteAnnotationFromOntology(annotation, attribute, ontology);			}
		}

	}

}
