package de.daltalia.dw.segmentation;

import org.apache.uima.cas.CAS;

/**
 * A letter that sectionization and segmentation work on. Its CAS holds the text of the letter.
 */
public class Letter {

	private CAS cas;

	/**
	 * The id and text are not kept: sectionization and segmentation read the text from the CAS.
	 */
	public Letter(String id, String text) {
	}

	public CAS getCas() {
		return cas;
	}

	public void setCas(CAS cas) {
		this.cas = cas;
	}
}
