package de.daltalia.dw.uima.util;

import java.util.LinkedList;
import java.util.List;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;

public class UIMAUtils {

	/**
	 * Returns the indexed annotations of the given type that lie inside the span of the covering
	 * annotation.
	 */
	public static List<AnnotationFS> getCovered(CAS cas, AnnotationFS covering, Type type) {
		List<AnnotationFS> covered = new LinkedList<>();
		for (AnnotationFS anno : cas.getAnnotationIndex(type)) {
			if ((anno.getBegin() >= covering.getBegin()) && (anno.getEnd() <= covering.getEnd()))
				covered.add(anno);
		}
		return covered;
	}
}
