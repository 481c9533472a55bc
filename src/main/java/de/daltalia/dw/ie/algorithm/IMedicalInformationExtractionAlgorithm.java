package de.daltalia.dw.ie.algorithm;

import org.apache.uima.cas.CAS;
import org.semanticweb.owlapi.model.OWLOntology;

/**
 * An algorithm that extracts the information a terminology describes from the text of a CAS and
 * writes it into the CAS as annotations.
 */
public interface IMedicalInformationExtractionAlgorithm {

	public void extract(CAS cas, OWLOntology ontology);
}
