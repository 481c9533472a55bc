package de.daltalia.dw.uima.types;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Type;

/**
 * Looks up the annotation types of TypeSystem.xml (next to this class) by their names.
 */
public class Types {

	/**
	 * @return the type of the given name in the type system of the cas, or null if it has none
	 */
	public static Type getType(CAS cas, String name) {
		return cas.getTypeSystem().getType(name);
	}
}
