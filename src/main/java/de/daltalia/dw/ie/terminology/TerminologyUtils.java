package de.daltalia.dw.ie.terminology;

import de.daltalia.dw.owl.OWLUtil;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.semanticweb.owlapi.model.OWLAnnotation;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLLiteral;
import org.semanticweb.owlapi.model.OWLOntology;

/**
 * Reads the terminology for information extraction; the values are stored and read by OWLUtil.
 */
public class TerminologyUtils {

	/**
	 * @return the properties of the terminology as "key=value" strings
	 */
	public static List<String> getProperties(OWLOntology ontology) {
		return OWLUtil.getProperties(ontology);
	}

	/**
	 * @return the terminology root and every class below it, each once
	 */
	public static List<OWLClass> getAllNodesFromTerminology(OWLOntology ontology) {
		final OWLClass root = OWLUtil.getMedicalTerminologyRoot(ontology);
		Set<OWLClass> nodes = new LinkedHashSet<>();
		nodes.add(root);
		nodes.addAll(OWLUtil.getAllSubsumedClasses(root, ontology));
		return new LinkedList<>(nodes);
	}

	public static NodeType getNodeTypeFromOWLClass(OWLClass node, OWLOntology ontology) {
		final String category = getLiteral(OWLUtil.getMEDIENodeCategoryAnnotation(node, ontology));
		for (NodeType type : NodeType.values()) {
			if (type.name().toLowerCase().equals(category))
				return type;
		}
		return NodeType.NONE;
	}

	/**
	 * @return the type named by the MEDIE_NODE_TYPE annotation of the node, or null if it has none
	 */
	public static AttributeType getAttributeTypeFromAttributeNode(OWLClass node, OWLOntology ontology) {
		final String type = getLiteral(OWLUtil.getMEDIENodeTypeAnnotation(node, ontology));
		if (type == null)
			return null;
		return AttributeType.valueOf(type);
	}

	/**
	 * @return the manifestations of the node and of its dictionaries, in a list that may be changed
	 */
	public static List<String> getSynonymsForAttributeNode(OWLClass node, OWLOntology ontology) {
		List<String> synonyms = OWLUtil.getManifestationsAsRegexList(node, ontology);
		synonyms.addAll(OWLUtil.getManifestationsFromDictionaryOnClass(node, ontology));
		return synonyms;
	}

	/**
	 * @return the manifestations of the value children of the attribute
	 */
	public static List<String> getPossibleValuesForAttributeNode(OWLClass attribute, OWLOntology ontology) {
		List<String> values = new LinkedList<>();
		for (OWLClass value : OWLUtil.getMedicalValuesForAttribute(ontology, attribute))
			values.addAll(getSynonymsForAttributeNode(value, ontology));
		return values;
	}

	public static List<String> getPossibleUnitsOfNumberAttribute(OWLClass attribute, OWLOntology ontology) {
		List<String> units = new LinkedList<>();
		for (OWLAnnotation anno : OWLUtil.getAllAnnotationsOfType(OWLUtil.POSSIBLEUNIT, attribute, ontology))
			units.add(getLiteral(anno));
		return units;
	}

	public static String getUnitOfNumberAttribute(OWLClass attribute, OWLOntology ontology) {
		return OWLUtil.getUnitOfNumberAttribute(attribute, ontology);
	}

	public static double[] getRangeOfNumberAttribute(OWLClass attribute, OWLOntology ontology) {
		return OWLUtil.getRangeOfNumberAttribute(attribute, ontology);
	}

	public static List<OWLClass> getChildren(OWLClass node, OWLOntology ontology) {
		return OWLUtil.getChildren(node, ontology);
	}

	public static String getDisplayNameFromNode(OWLClass node, OWLOntology ontology) {
		return OWLUtil.getDisplayName(node, ontology);
	}

	/**
	 * @return the fragment of the IRI of the node, by which OWLUtil.getClassForName finds it
	 */
	public static String getOWLIdFromNode(OWLClass node, OWLOntology ontology) {
		return node.getIRI().getFragment();
	}

	public static List<OWLClass> getAssignedPostprocessingNodesForAttribute(OWLClass attribute,
			OWLOntology ontology) {
		return OWLUtil.getAssignedPostprocessingNodes(attribute, ontology);
	}

	public static String getScriptOfPostprocessingNode(OWLClass node, OWLOntology ontology) {
		return OWLUtil.getAssignedScript(node, ontology);
	}

	/**
	 * @return the node named by the COUNTER annotation of the counter attribute
	 */
	public static OWLClass getReferredNodeForCounter(OWLClass counter, OWLOntology ontology) {
		final List<OWLAnnotation> annos = OWLUtil.getAllAnnotationsOfType(OWLUtil.COUNTER, counter, ontology);
		return OWLUtil.getClassForName(getLiteral(annos.get(0)), ontology);
	}

	private static String getLiteral(OWLAnnotation anno) {
		if ((anno == null) || !(anno.getValue() instanceof OWLLiteral))
			return null;
		return ((OWLLiteral) anno.getValue()).getLiteral();
	}
}
