package de.daltalia.dw.ie.algorithm;

import de.daltalia.dw.owl.OWLUtil;

import org.apache.uima.UIMAFramework;
import org.apache.uima.cas.CAS;
import org.apache.uima.resource.metadata.TypeSystemDescription;
import org.apache.uima.util.CasCreationUtils;
import org.apache.uima.util.XMLInputSource;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLOntology;

/**
 * Builds terminologies and CASes for the tests, with OWLUtil's own methods.
 */
public class Terminologies {

	/**
	 * @return a terminology with its root nodes and the given "key=value" properties
	 */
	public static OWLOntology create(String... properties) {
		OWLOntology ontology = OWLUtil.createOntology("http://daltalia.de/test/Terminology");
		// the default properties are added only for keys not given here
		OWLClass propertiesNode = OWLUtil.createNewClass(ontology, "Properties");
		for (String property : properties)
			annotate(propertiesNode, ontology, "Property", property);
		OWLUtil.addMedicalRootNodesIfNecessary(ontology);
		return ontology;
	}

	/**
	 * adds a node below the parent (the terminology root if null)
	 * 
	 * @param annotations
	 *            pairs of annotation name and value
	 */
	public static OWLClass node(OWLOntology ontology, OWLClass parent, String name, String... annotations) {
		OWLClass node = OWLUtil.createNewClass(ontology, name);
		OWLUtil.addEntityToOntology(node, ontology);
		OWLUtil.assignAsSubclass(parent == null ? OWLUtil.getMedicalTerminologyRoot(ontology) : parent, node,
				ontology);
		for (int i = 0; i < annotations.length; i += 2)
			annotate(node, ontology, annotations[i], annotations[i + 1]);
		return node;
	}

	/**
	 * adds an attribute node of the given type below the root
	 */
	public static OWLClass attribute(OWLOntology ontology, String name, String type, String... annotations) {
		OWLClass attribute = node(ontology, null, name, annotations);
		OWLUtil.changeToAttribut(attribute, ontology);
		annotate(attribute, ontology, OWLUtil.MED_IE_NODE_TYPE, type);
		return attribute;
	}

	public static void annotate(OWLClass node, OWLOntology ontology, String name, String value) {
		OWLUtil.addAnnotationToEntity(OWLUtil.createAnnotation(name, value, ontology), node, ontology);
	}

	public static CAS cas(String text) throws Exception {
		TypeSystemDescription tsd = UIMAFramework.getXMLParser().parseTypeSystemDescription(
				new XMLInputSource(Terminologies.class.getResource("/de/daltalia/dw/uima/types/TypeSystem.xml")));
		CAS cas = CasCreationUtils.createCas(tsd, null, null);
		cas.setDocumentText(text);
		return cas;
	}
}
