package de.daltalia.dw.ie.utils;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper for Regular Expressions
 *
 */
public class RegexHelper
{
	/**
	 * Expands a expression with {.*?a .*?b}
	 * the defined parts can be in every order in the text
	 * @param regex
	 * @return set of expanded regexs
	 */
	public static Set<String> expand(String regex) {
		Set<String> res = new HashSet<>();
		// The greedy group spans from the first "{" to the last "}". Text outside the braces is
		// not carried into the results.
		Pattern pattern = Pattern.compile("\\{(.*)\\}");
		Matcher matcher = pattern.matcher(regex);
		if (!matcher.find()) return res;
		
		String group = matcher.group(1);
		// Parts are separated by single spaces, so a part cannot itself contain a space.
		String[] parts = group.split(" ");
		
		for (int i=0; i<parts.length; i++) {
			// For example, "a.*b" becomes "a.*?b".
			parts[i] = parts[i].replaceAll("\\.\\*", ".*?");	// make wildcards non-greedy
		}
		
		Permutation p = new Permutation(parts);
		
		// One regex is added per ordering, and identical strings collapse in the set.
		while (p.hasNext()){
			
        	String[] arr = p.next();
        	
        	StringBuilder builder = new StringBuilder();
			builder.append("\\b");
        	for (int i=0; i<arr.length; i++){
        		builder.append(arr[i]);
        		// The parts are joined by greedy ".*". For example, {a b} yields \ba.*b\b and
        		// \bb.*a\b.
        		if (i!=arr.length-1) builder.append(".*");
        	}
			builder.append("\\b");
			res.add(builder.toString());
		}
		return res;
	}
	
	
	/**
	 * checks whether at the end of regex is a word
	 * if so a \b is returned
	 * else wildcards are checked
	 * @param regex
	 * @param wildcard_mode
	 * @return "\b" if last char is alph-numeric, else "?\b", or an empty string
	 */
	public static String getWordBoundariesForLastCharacter(String regex, String wildcard_mode)
	{
		// An empty regex gets "\b".
		if (regex.length()>0) {
			if (regex.substring(regex.length()-1).matches("([a-zA-Z]+|\\d+)")
				|| regex.endsWith("\\E")) {	// hack: a \Q...\E block cannot have a \b at its very end
				return "\\b";
			} else
			{	// also ".*" ?
				if (regex.length()>1) {
					if (regex.substring(regex.length()-2).matches("\\.\\*")) {
						// In "word" mode, a trailing ".*" becomes ".*?\b" and stops lazily at a
						// word boundary. Every other ending gets "".
						if (wildcard_mode.equals("word")) return "?\\b";
					}
				}
			}
		} else {
			return "\\b";
		}
		return "";
	}
	
	/**
	 * like getWordBoundariesForLastCharacter, but just for the first
	 * @param regex
	 * @return "\b" if first char is alph-numeric, else an empty string
	 */
	public static String getWordBoundariesForFirstCharacter(String regex)
	{
		// An empty regex gets "\b". A first character that is neither a letter, a digit nor "\Q"
		// gets "".
		if (regex.length()>0) {
			if (regex.substring(0,1).matches("([a-zA-Z]+|\\d+)")
				|| regex.startsWith("\\Q")) {	// see getWordBoundariesForLastCharacter
				return "\\b";
			}
		} else return "\\b";
		return "";
	}
}
