package de.daltalia.dw.segmentation;

import de.daltalia.dw.uima.types.Types;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.uima.cas.CAS;

/**
 * Splits the text of a CAS into segments.
 */
public class SimpleSegmentation {

	/**
	 * adds a Segment annotation for each piece of the document text between matches of the splitter
	 * 
	 * @param cas
	 * @param splitter
	 *            regex
	 */
	public static void segmentize(CAS cas, String splitter) {
		final String text = cas.getDocumentText();
		for (int[] piece : getPieces(text, 0, text.length(), splitter))
			addSegment(cas, piece[0], piece[1]);
	}

	/**
	 * splits text[begin, end) at every match of the splitter
	 * 
	 * @return begin and end of each piece that holds more than white space, trimmed of white space
	 */
	static List<int[]> getPieces(String text, int begin, int end, String splitter) {
		List<int[]> pieces = new LinkedList<>();
		final Matcher matcher = Pattern.compile(splitter).matcher(text).region(begin, end);
		int start = begin;
		while (matcher.find()) {
			addPiece(pieces, text, start, matcher.start());
			start = matcher.end();
		}
		addPiece(pieces, text, start, end);
		return pieces;
	}

	private static void addPiece(List<int[]> pieces, String text, int begin, int end) {
		while ((begin < end) && Character.isWhitespace(text.charAt(begin)))
			begin++;
		while ((end > begin) && Character.isWhitespace(text.charAt(end - 1)))
			end--;
		if (begin < end)
			pieces.add(new int[] { begin, end });
	}

	static void addSegment(CAS cas, int begin, int end) {
		cas.addFsToIndexes(cas.createAnnotation(Types.getType(cas, "de.daltalia.dw.segmentation.Segment"), begin, end));
	}
}
