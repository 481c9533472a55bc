package de.daltalia.dw.ie.utils;

/**
 * contains useful constants
 *
 */
public class Constants
{
	// relation label
	public final static String RELATION_LABEL_HAS_VALUE = "hasValue";
	public final static String RELATION_LABEL_NEGATION = "isNegated";
	public final static String RELATION_LABEL_EXISTS = "exists";
	
	// names for counts
	public final static String COUNT_NUMBER = "number";
	public final static String COUNT_OWLID = "owlid";

	// name for postprocessing datatype and result
	public final static String POSTPROCESSING_DATATYPE = "datatype";
	public final static String POSTPROCESSING_RESULT = "result";
	
	// names of features in IEEntity
	public final static String IEENTITY_FEATURE_DATATYPE = "datatype";
	/**
	 * NegationDetection writes "negation" into both the datatype and the owlid feature.
	 */
	public final static String IEENTITY_FEATURE_OWLID = "owlid";
	public final static String IEENTITY_FEATURE_POSTPROCESSING = "postprocessing";
	
	// names of features in IERelation
	public final static String IERELATION_FEATURE_FROM = "EntityFrom";
	/**
	 * These base names are resolved with getFeatureByBaseName, so they must match the feature
	 * names of the relation types exactly.
	 */
	public final static String IERELATION_FEATURE_TO = "EntityTo";
	public final static String IERELATION_FEATURE_LABEL = "DisplayLabel";
	
	// PostProcessing Abort Value
	public final static String POSTPROCESSING_ABORT_VALUE = "@@@EXIT@@@";
}
