package de.daltalia.dw.segmentation;

import org.apache.uima.cas.CAS;

/**
 * A letter that sectionization and segmentation work on. Its CAS holds the text of the letter.
 */
public class Letter {

	private final String id;
	private final String text;
	private CAS cas;

	public Letter(String id, String text) {
		this.id = id;
		this.text = text;
	}

	public CAS getCas() {
		return cas;
	}

	public void setCas(CAS cas) {
		this.cas = cas;
	}
}
