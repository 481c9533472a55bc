/*
 * Looks for a simple German negation cue in a segment and returns it as an entity whose datatype
 * and owlid are both "negation", using the gold entity type when asked. An existing negation
 * entity covered by the segment is returned first. Otherwise the first regex match becomes a new
 * annotation, unless the segment text also holds a double-negation phrase.
 */
package de.daltalia.dw.ie.utils;

import de.daltalia.dw.uima.types.Types;
import de.daltalia.dw.uima.util.UIMAUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;

/**
 * Class for NegationDetection
 * just detects some easy cases
 */
public class NegationDetection
{
	public static AnnotationFS detect(AnnotationFS attribute, AnnotationFS segment, boolean gold){
		CAS cas = segment.getCAS();
		Type tIEEntity = Types.getType(cas, "de.daltalia.mk.kallimachos.ie.IEEntity");
		if (gold) tIEEntity = Types.getType(cas, "de.daltalia.mk.kallimachos.ie.IEEntityGold");
		List<AnnotationFS> covered = UIMAUtils.getCovered(cas, segment, tIEEntity);
		
		// if there is already a negation IEEntity in the segment
		for (AnnotationFS anno:covered){
			// The first covered entity whose datatype is "negation" wins, so no duplicate is
			// created.
			if (anno.getFeatureValueAsString(tIEEntity.getFeatureByBaseName(Constants.IEENTITY_FEATURE_DATATYPE)).equals("negation")){
				return anno;
			}
		}
		
		String window = segment.getCoveredText();
		
		Pattern pattern = Pattern.compile("(?s)\\b([Kk]eine?n?s?|[Nn]icht|[Oo]hne\\s(Nachweis|Beleg|Hinweis)|Ausschlu(ss|ß))\\b");
		// (?s): dot also matches line breaks
		Matcher matcher = pattern.matcher(window);
		if (matcher.find() ) {
			
			// but not, when there is also a counterexample of that
			if (window.matches("(?is).*\\b(nicht|kein)\\b.*") && window.matches("(?is).*\\bausschlu(ss|ß)\\b.*")){
				// Case-insensitive checks over the whole segment, so a cue and its counter phrase
				// may sit anywhere in it.
				return null;
			}
			if (window.matches("(?is).*\\bnicht\\b.*\\bauszuschlie(ß|ss)en\\b.*")){
				return null;
			}
			if (window.matches("(?is).*\\bnicht\\b.*\\bausgeschlo(ß|ss)en\\b.*")){
				return null;
			}
			
			// Match offsets are relative to the covered text: segment begin 100, "keine" at 4
			// gives 104 to 109.
			int begin = segment.getBegin()+matcher.start();
			int end = begin+matcher.group().length();
			// Not added to the indexes.
			AnnotationFS negation = cas.createAnnotation(tIEEntity, begin, end);
			negation.setFeatureValueFromString(tIEEntity.getFeatureByBaseName(Constants.IEENTITY_FEATURE_DATATYPE), "negation");
			negation.setFeatureValueFromString(tIEEntity.getFeatureByBaseName(Constants.IEENTITY_FEATURE_OWLID), "negation");
			return negation;
		}
		return null;
	}
	/**
	 * Defaults to the non-gold entity type.
	 */
	public static AnnotationFS detect(AnnotationFS attribute, AnnotationFS segment){
		return detect(attribute, segment, false);
	}
}
