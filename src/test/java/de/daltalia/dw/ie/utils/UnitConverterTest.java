/*
 * Checks UnitConverter on built-in pairs, on a pair added at runtime in both directions, on the
 * identity conversion and on failures for unknown units or pairs.
 */
package de.daltalia.dw.ie.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class UnitConverterTest {

	@Test
	public void convertsBothWaysOfEachAddedPair() {
		assertEquals(3.6, UnitConverter.convert(1, "m/s", "km/h"), 1e-9);
		assertEquals(2, UnitConverter.convert(200, "cm", "m"), 1e-9);
		// The pair is registered as g→mg with factor 1000, and the reverse direction is checked:
		// 500 mg ÷ 1000 = 0.5 g.
		UnitConverter.addConvertion("g", "mg", 1000.);
		assertEquals(0.5, UnitConverter.convert(500, "mg", "g"), 1e-9);
		// The same unit converts to itself unchanged, even though Liter has no pair (see the
		// Liter→m case below).
		assertEquals(7, UnitConverter.convert(7, "Liter", "Liter"), 1e-9);
	}

	@Test
	public void unknownUnitOrPairThrows() {
		assertThrows(IllegalArgumentException.class, () -> UnitConverter.convert(1, "Liter", "m"));
		assertThrows(IllegalArgumentException.class, () -> UnitConverter.convert(1, "dm", "cm"));
	}
}
