package de.daltalia.dw.ie.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * unit converter allows to convert one unit into another
 * example:	UnitConverter.convert(1, "m/s", "km/h");
 */
public class UnitConverter
{
	/**
	 * Maps source unit to target unit to factor. Only directly added pairs exist, with no
	 * chaining, so "dm" to "cm" is unknown.
	 */
	private static Map<String, Map<String, Double>> convertions = new HashMap<>();
	
	static
	{
		addConvertion("m", "dm", 10.);
		addConvertion("m", "cm", 100.);
		addConvertion("m", "mm", 1000.);
	    
	    addConvertion("m/s", "km/h", 3.6);
	}
	
	/**
	 * Converts value from unit "from" to unit "to" using the factor given in convertions
	 * @param value
	 * @param from unit
	 * @param to unit
	 * @return value * factor from<->to
	 */
	public static double convert(double value, String from, String to)
	{
		// Equal units return the value unchanged, even when the unit is unknown.
		if (from.equals(to)) return value;
		try {
			return value * convertions.get(from).get(to);
		} catch (NullPointerException e) {
			// A missing unit or pair surfaces as a NullPointerException and is rethrown as
			// IllegalArgumentException.
			throw new IllegalArgumentException("min. one given unit is unknown. from: "+from+" to: "+ to);
		}
	}	

	/**
	 * Adds the factor for the conversion from "from" to "to" and the inverse factor for the way back.
	 * @param from unit
	 * @param to unit
	 * @param factor
	 */
	public static void addConvertion(String from, String to, Double factor)
	{
		convertions.computeIfAbsent(from, s->new HashMap<String, Double>()).put(to, factor);
		// The inverse is stored too. For example, km/h to m/s is 1/3.6, about 0.2778. Adding a
		// pair again overwrites both directions.
		convertions.computeIfAbsent(to, s->new HashMap<String, Double>()).put(from, 1/factor);
	}
}
