package de.daltalia.dw.segmentation;

/**
 * The section headings of a German medical letter.
 */
public enum SectionType {
	ANAMNESE, BEFUND, DIAGNOSE, THERAPIE, UNKNOWN;

	/**
	 * @return the type whose name the trimmed string starts with, ignoring case ("Diagnosen" gives
	 *         DIAGNOSE), else UNKNOWN
	 */
	public static SectionType getTypeForString(String string) {
		final String trimmed = string.trim();
		for (SectionType type : values()) {
			if (trimmed.regionMatches(true, 0, type.name(), 0, type.name().length()))
				return type;
		}
		return UNKNOWN;
	}
}
