package de.daltalia.dw.ie.terminology;

/**
 * The node categories that OWLUtil writes into the MEDIE_NODE_CATEGORY annotation (in lower case),
 * and NONE for a node with no or another category.
 */
public enum NodeType {
	STRUCTURE, ATTRIBUTE, TEMPLATE, DICTIONARY, PROPERTY, POSTPROCESSING, NONE
}
