package de.daltalia.dw.ie.algorithm;

import de.daltalia.dw.ie.terminology.AttributeType;
import de.daltalia.dw.ie.terminology.NodeType;
import de.daltalia.dw.ie.terminology.TerminologyUtils;
import de.daltalia.dw.jython.JythonUtil;
import de.daltalia.dw.owl.OWLUtil;
import de.daltalia.dw.uima.types.Types;

import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLOntology;

/**
 * Runs after extraction. It writes counter totals and applies the Python scripts of postprocessing
 * nodes to extracted values. The gold flag picks the Gold variants of every type, so it must match
 * the flag used during extraction.
 */
public class Postprocessing {

	/**
	 * make all postprocessing thanks to the annotations in the cas
	 * 
	 * @param cas
	 * @param ontology
	 * @param gold
	 *            are the input data gold data?
	 */
	public static void postprocess(CAS cas, OWLOntology ontology, boolean gold) {
		Type tRelation = Types.getType(cas, "de.daltalia.mk.kallimachos.ie.IERelation");
		if (gold)
			tRelation = Types.getType(cas, "de.daltalia.mk.kallimachos.ie.IERelationGold");

		Type tEntity = Types.getType(cas, "de.daltalia.mk.kallimachos.ie.IEEntity");
		if (gold)
			tEntity = Types.getType(cas, "de.daltalia.mk.kallimachos.ie.IEEntityGold");

		Type tPost = Types.getType(cas, "de.daltalia.mk.kallimachos.ie.IEPostprocessing");
		if (gold)
			tPost = Types.getType(cas, "de.daltalia.mk.kallimachos.ie.IEPostprocessingGold");

		// Removals are collected and done after the loop, so the relation index is not changed
		// while it is being iterated.
		List<AnnotationFS> toDelete = new LinkedList<>();

		// go over all relation annotations
		JythonUtil.initialize();
		for (AnnotationFS relation : cas.getAnnotationIndex(tRelation)) {
			final String label = relation.getFeatureValueAsString(tRelation.getFeatureByBaseName("DisplayLabel"));
			// Negated relations are left unchanged. They are never deleted here, whatever their
			// attribute's scripts would return.
			if (label.equals("isNegated"))
				continue; // ignore negated ones
			// retrieve involved annotations
			final AnnotationFS from = (AnnotationFS) relation
					.getFeatureValue(tRelation.getFeatureByBaseName("EntityFrom"));
			final AnnotationFS to = (AnnotationFS) relation.getFeatureValue(tRelation.getFeatureByBaseName("EntityTo"));

			// The attribute is looked up from the relation's source (EntityFrom). The text that
			// scripts receive is the covered text of the target (EntityTo).
			final String attribute_owlid = from.getFeatureValueAsString(tEntity.getFeatureByBaseName("owlid"));
			final OWLClass attribute = OWLUtil.getClassForName(attribute_owlid, ontology);

			// postprocessing nodes assigned to the attribute
			final List<OWLClass> postproNodes = TerminologyUtils.getAssignedPostprocessingNodesForAttribute(attribute,
					ontology);

			if (postproNodes.size() < 1)
				continue;

			final String value_old = to.getCoveredText();
			// This stays true only if every script returns null or the exit marker. One valid
			// result keeps the attribute, the value and the relation.
			boolean delete = true;
			for (OWLClass postNode : postproNodes) {
				// retrieve script
				final String code = TerminologyUtils.getScriptOfPostprocessingNode(postNode, ontology);
				String result = null;
				// execute
				try {
					result = JythonUtil.execute(value_old, code);
				} catch (Exception e) {
					// A failing script aborts the whole call. No collected removals are applied in
					// that case.
					throw new IllegalArgumentException(
							"error in python code. perhaps you use python imports, which is not allowed!", e);
				}
				// if result is invalid, the old annotation will be deleted later
				if ((result == null) || (result.equals("@@@EXIT@@@")))
					continue;
				delete = false; // result is valid, so the old annotation won't be deleted
				// create postprocessing annotation
				final AnnotationFS postAnno = cas.createAnnotation(tPost, 0, 1);
				postAnno.setFeatureValueFromString(tPost.getFeatureByBaseName("result"), result);
				final AttributeType datatype = TerminologyUtils.getAttributeTypeFromAttributeNode(postNode, ontology);
				postAnno.setFeatureValueFromString(tPost.getFeatureByBaseName("datatype"), datatype.toString());
				// add and set
				to.setFeatureValue(tEntity.getFeatureByBaseName("postprocessing"), postAnno);
				cas.addFsToIndexes(postAnno);
			}
			if (delete) {
				toDelete.add(from);
				toDelete.add(to);
				toDelete.add(relation);
			}
		}
		// remove all annotations, which could not be processed
		toDelete.forEach(anno -> cas.removeFsFromIndexes(anno));
	}

	/**
	 * calculates the amount of all counter attributes and add them to the cas
	 * 
	 * @param cas
	 * @param ontology
	 * @param gold
	 */
	public static void handleCountAttributes(CAS cas, OWLOntology ontology, boolean gold) {
		// retrieve some types
		Type tRelation = Types.getType(cas, "de.daltalia.mk.kallimachos.ie.IERelation");
		if (gold)
			tRelation = Types.getType(cas, "de.daltalia.mk.kallimachos.ie.IERelationGold");

		Type tEntity = Types.getType(cas, "de.daltalia.mk.kallimachos.ie.IEEntity");
		if (gold)
			tEntity = Types.getType(cas, "de.daltalia.mk.kallimachos.ie.IEEntityGold");

		Type tCount = Types.getType(cas, "de.daltalia.mk.kallimachos.ie.IECount");
		if (gold)
			tCount = Types.getType(cas, "de.daltalia.mk.kallimachos.ie.IECountGold");

		// extract all counter attributes
		final List<OWLClass> countAttributes = TerminologyUtils.getAllNodesFromTerminology(ontology).stream()
				.filter(node -> TerminologyUtils.getNodeTypeFromOWLClass(node,
						ontology) == NodeType.ATTRIBUTE
						&& TerminologyUtils.getAttributeTypeFromAttributeNode(node, ontology) == AttributeType.COUNTER
				)
				.collect(Collectors.toList());

		// go over all counter attributes and calculate the number
		for (OWLClass counterAttribute : countAttributes) {
			// The count restarts for each counter, and all relations are scanned once per counter.
			int count = 0;
			final OWLClass ref = TerminologyUtils.getReferredNodeForCounter(counterAttribute, ontology);
			// Matching uses the owlid of the node the counter refers to. For example, three
			// relations from that node with one labelled isNegated give a number of "2".
			final String owlid = TerminologyUtils.getOWLIdFromNode(ref, ontology);
			// find the number
			for (AnnotationFS relation : cas.getAnnotationIndex(tRelation)) {
				final AnnotationFS from = (AnnotationFS) relation
						.getFeatureValue(tRelation.getFeatureByBaseName("EntityFrom"));
				// retrieve owl id of link source
				final String id_from = from.getFeatureValueAsString(tEntity.getFeatureByBaseName("owlid"));
				// retrieve dsplay label
				final String label = relation.getFeatureValueAsString(tRelation.getFeatureByBaseName("DisplayLabel"));
				// if owl id of link source and the commuted one are the same and the annotation is not negated, count
				if (owlid.equals(id_from) && !label.equals("isNegated")) {
					count++;
				}
			}
			// create an dummy annotation for the counter attribute and set the amount
			final AnnotationFS dummy = cas.createAnnotation(tCount, 0, 1);
			dummy.setFeatureValueFromString(tCount.getFeatureByBaseName("number"), count + "");
			dummy.setFeatureValueFromString(tCount.getFeatureByBaseName("owlid"),
					TerminologyUtils.getOWLIdFromNode(counterAttribute, ontology));
			cas.addFsToIndexes(dummy);
		}
	}
}
