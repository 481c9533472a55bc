package de.daltalia.dw.ie.utils;

import de.daltalia.dw.uima.types.Types;

import java.util.List;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;

public class AnnotationHelper
{
	/**
	 * Add a IERelation between two annotations of type IEEntity
	 * @param attribute IEEntity
	 * @param value IEEntity
	 * @param label name of the relation-label
	 * @param gold if true, creates IERelationGold else it creates IERelation
	 * @return the created relation
	 */
	public static AnnotationFS addRelationFromAttributeToValue (AnnotationFS attribute, AnnotationFS value, String label, boolean gold)
	{	
		// The relation is created on the CAS of the attribute, so both entities are expected to be
		// in that CAS.
		CAS cas = attribute.getCAS();
		Type tIERelation = Types.getType(cas, "de.daltalia.mk.kallimachos.ie.IERelation");
		// The from, to and label features are looked up by base name on whichever type was chosen,
		// so both relation types must define them.
		if (gold) tIERelation = Types.getType(cas, "de.daltalia.mk.kallimachos.ie.IERelationGold");
		// The span covers both entities. For example, attribute 10-15 and value 20-25 give a
		// relation 10-25.
		AnnotationFS relation = cas.createAnnotation(tIERelation, Math.min(attribute.getBegin(), value.getBegin()), Math.max(attribute.getEnd(), value.getEnd()));
		relation.setFeatureValue(tIERelation.getFeatureByBaseName(Constants.IERELATION_FEATURE_FROM), attribute);
		relation.setFeatureValue(tIERelation.getFeatureByBaseName(Constants.IERELATION_FEATURE_TO), value);
		relation.setFeatureValueFromString(tIERelation.getFeatureByBaseName(Constants.IERELATION_FEATURE_LABEL), label);
		// Unlike createAnnotationWithDatatypeAndOwlId, the relation is added to the indexes here.
		cas.addFsToIndexes(relation);
		return relation;
	}
	
	/**
	 * Calc the distance between the given annotations
	 * @param attribute
	 * @param value
	 * @return a non-negative value if the annos overlap, else the number of chars between them
	 * (negative if value lies before attribute)
	 */
	public static int calculateDistanceBetweenAnnotations(AnnotationFS attribute, AnnotationFS value)
	{
		if (attribute.getCAS() != value.getCAS()) {
			throw new IllegalArgumentException("attribute and value not in same cas!");
		}
		// If value strictly encloses attribute, the arguments are swapped so the branch below
		// measures the inner one.
		if (value.getBegin() < attribute.getBegin() && value.getEnd() > attribute.getEnd()) {
			return calculateDistanceBetweenAnnotations(value, attribute);
		} else if (value.getBegin() < attribute.getEnd() && value.getBegin() >= attribute.getBegin()) {
			// Value starts inside attribute: the result is the distance to the nearer attribute
			// edge and is never negative. For example, attribute 10-20 and value 12-30 give min(8,
			// 2) = 2.
			return Math.min(attribute.getEnd()-value.getBegin(), value.getBegin()-attribute.getBegin());
		} else if (value.getEnd() <= attribute.getEnd() && value.getEnd() > attribute.getBegin()) {
			return Math.min(attribute.getEnd()-value.getEnd(), value.getEnd()-attribute.getBegin());
		} else if (value.getEnd() <= attribute.getBegin()) {
			// Value lies wholly before attribute, so the result is zero or negative. For example,
			// value 0-5 and attribute 8-12 give -3.
			return value.getEnd() - attribute.getBegin();
		} else return  value.getBegin() - attribute.getEnd();
	}
	
	/**
	 * Returns the nearest anno in annos to attribute
	 * @param attribute
	 * @param values
	 * @return nearest anno of values to att
	 */
	public static AnnotationFS getNearestAnnotation(AnnotationFS attribute, List<AnnotationFS> values)
	{
		int min_distance = Integer.MAX_VALUE;
		AnnotationFS res = null;
		for (AnnotationFS value:values) {
			if (attribute.getCAS() != value.getCAS()) {
				throw new IllegalArgumentException("attribute and value not in same cas!");
			}
			try {
				int d = calculateDistanceBetweenAnnotations(attribute, value);
				// Ties on absolute distance go to the later value, except that a value after the
				// attribute is kept over an equally distant one before it.
				if (Math.abs(d) <= Math.abs(min_distance)) {
					if (min_distance <= 0 || d >= 0 || Math.abs(d) != Math.abs(min_distance)) {
						min_distance = d;
						res = value;
					}
				}
			} catch (Exception e){}
		}
		
		// Stays null when values is empty.
		return res;
	}
	/**
	 * Creates a new IEEntity annotation
	 * @param type the type (needs to be a subclass of IEEntity!)
	 * @param begin
	 * @param end
	 * @param datatype datatype identifier
	 * @param owlId
	 * @param cas
	 * @return the created annotation (not yet added to the indexes)
	 */
	public static AnnotationFS createAnnotationWithDatatypeAndOwlId(Type type, int begin, int end, String datatype, String owlId, CAS cas)
	{
		// The annotation is not indexed here, so the caller must add it to the indexes.
		AnnotationFS anno_value = cas.createAnnotation(type, begin, end);
		anno_value.setFeatureValueFromString(type.getFeatureByBaseName(Constants.IEENTITY_FEATURE_DATATYPE), datatype);
		anno_value.setFeatureValueFromString(type.getFeatureByBaseName(Constants.IEENTITY_FEATURE_OWLID), owlId);
		return anno_value;
	}
}
