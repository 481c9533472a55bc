/*
 * Checks how RegexHelper.expand turns a brace group into one pattern per order of its
 * space-separated parts, and which word boundaries are chosen from a pattern's first and last
 * character and the given mode.
 */
package de.daltalia.dw.ie.utils;

import static org.junit.Assert.assertEquals;

import java.util.Set;

import org.junit.Test;

public class RegexHelperTest {

	@Test
	public void expandGivesEveryOrderOfTheParts() {
		// Two parts give two orders, joined by ".*" and framed by "\b". The part "Schmerz.*" gets
		// a "?" that makes it lazy, both when it comes first and when it comes last.
		assertEquals(Set.of("\\bSchmerz.*?.*Bein\\b", "\\bBein.*Schmerz.*?\\b"), RegexHelper.expand("{Schmerz.* Bein}"));
		// Three parts give 3! = 6 orders. A string without braces gives the empty set.
		assertEquals(6, RegexHelper.expand("{a b c}").size());
		assertEquals(Set.of(), RegexHelper.expand("Schmerz"));
	}

	@Test
	public void wordBoundariesDependOnTheFirstAndLastCharacter() {
		// A leading word character or "\Q" quote gets "\b". A leading "(" gets no boundary.
		assertEquals("\\b", RegexHelper.getWordBoundariesForFirstCharacter("Bein"));
		assertEquals("\\b", RegexHelper.getWordBoundariesForFirstCharacter("\\QBein\\E"));
		assertEquals("", RegexHelper.getWordBoundariesForFirstCharacter("(Bein)"));
		assertEquals("\\b", RegexHelper.getWordBoundariesForLastCharacter("Bein", "word"));
		assertEquals("\\b", RegexHelper.getWordBoundariesForLastCharacter("\\Q3.5 mg\\E", "word"));
		// A trailing ".*" is made lazy with "?" before "\b" in "word" mode and gets nothing in
		// "greedy" mode.
		assertEquals("?\\b", RegexHelper.getWordBoundariesForLastCharacter("Schmerz.*", "word"));
		assertEquals("", RegexHelper.getWordBoundariesForLastCharacter("Schmerz.*", "greedy"));
		assertEquals("", RegexHelper.getWordBoundariesForLastCharacter("(Bein)", "word"));
	}
}
