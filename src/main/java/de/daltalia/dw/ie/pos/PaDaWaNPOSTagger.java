package de.daltalia.dw.ie.pos;

import java.util.List;

import edu.stanford.nlp.ling.SentenceUtils;
import edu.stanford.nlp.ling.TaggedWord;
import edu.stanford.nlp.tagger.maxent.MaxentTagger;

/**
 * Tags German tokens with STTS part-of-speech tags, using Stanford's maximum-entropy tagger and its
 * German model.
 */
public class PaDaWaNPOSTagger {

	private static final String MODEL = "edu/stanford/nlp/models/pos-tagger/german/german-fast.tagger";

	private static PaDaWaNPOSTagger instance = null;

	private final MaxentTagger tagger;

	private PaDaWaNPOSTagger() {
		tagger = new MaxentTagger(MODEL);
	}

	/**
	 * @return the one tagger; the model is loaded on the first call
	 */
	public static synchronized PaDaWaNPOSTagger getInstance() {
		if (instance == null)
			instance = new PaDaWaNPOSTagger();
		return instance;
	}

	/**
	 * tags the tokens as one sentence
	 * 
	 * @return one STTS tag for each token
	 */
	public String[] tag(String[] tokens) {
		final List<TaggedWord> tagged = tagger.tagSentence(SentenceUtils.toWordList(tokens));
		return tagged.stream().map(TaggedWord::tag).toArray(String[]::new);
	}
}
