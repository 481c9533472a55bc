package de.daltalia.dw.ie.terminology;

/**
 * The types of attribute nodes, as named by their MEDIE_NODE_TYPE annotation. The name is what
 * extraction writes into the datatype feature of an attribute.
 */
public enum AttributeType {
	VARIABLE, DATE, NUMBER, CHOICE, BOOLEAN, COUNTER
}
