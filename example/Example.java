/*
 * Runs information extraction over German text read from standard input and prints what it found.
 * The terminology is loaded from the OWL file named by the first argument, or else built in code
 * by terminology(), which calls node() to create each class below its parent with annotation
 * pairs. The CAS is created from the bundled type system and gets its document text before extract
 * runs. The printing loops afterwards look up the result types in that same type system.
 */
import de.daltalia.dw.ie.algorithm.IMedicalInformationExtractionAlgorithm;
import de.daltalia.dw.ie.algorithm.SimpleIEAlgorithm;
import de.daltalia.dw.owl.OWLUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.uima.UIMAFramework;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.resource.metadata.TypeSystemDescription;
import org.apache.uima.util.CasCreationUtils;
import org.apache.uima.util.XMLInputSource;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLOntology;

/**
 * Extracts from the German text on standard input with a small terminology, or with the
 * terminology file given as first argument, and prints what it found.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		OWLOntology terminology = (args.length > 0) ? OWLUtil.loadOntologyFromFile(new File(args[0])) : terminology();

		TypeSystemDescription tsd = UIMAFramework.getXMLParser().parseTypeSystemDescription(
				new XMLInputSource(Example.class.getResource("/de/daltalia/dw/uima/types/TypeSystem.xml")));
		CAS cas = CasCreationUtils.createCas(tsd, null, null);
		// All of standard input is read before anything is extracted, so the program waits until
		// input is closed; UTF-8 decoding keeps umlauts, as in "Größe", equal to the
		// manifestations of the terminology.
		cas.setDocumentText(new String(System.in.readAllBytes(), StandardCharsets.UTF_8));

		IMedicalInformationExtractionAlgorithm algorithm = new SimpleIEAlgorithm();
		algorithm.extract(cas, terminology);

		Type tRelation = cas.getTypeSystem().getType("de.daltalia.mk.kallimachos.ie.IERelation");
		Type tEntity = cas.getTypeSystem().getType("de.daltalia.mk.kallimachos.ie.IEEntity");
		// Each relation ties an attribute entity (EntityFrom) to a value entity (EntityTo); the
		// tests expect for "Größe 1,80 m" with target unit cm the label hasValue, the texts Größe
		// and 1,80, and the value datatype 180.0.
		for (AnnotationFS relation : cas.getAnnotationIndex(tRelation)) {
			AnnotationFS from = (AnnotationFS) relation.getFeatureValue(tRelation.getFeatureByBaseName("EntityFrom"));
			AnnotationFS to = (AnnotationFS) relation.getFeatureValue(tRelation.getFeatureByBaseName("EntityTo"));
			System.out.println(relation.getFeatureValueAsString(tRelation.getFeatureByBaseName("DisplayLabel")) + ": "
					+ from.getCoveredText() + " -> " + to.getCoveredText() + " ("
					+ to.getFeatureValueAsString(tEntity.getFeatureByBaseName("datatype")) + ")");
		}
		Type tCount = cas.getTypeSystem().getType("de.daltalia.mk.kallimachos.ie.IECount");
		// Each IECount names a counter node by owlid, and number holds how many non-negated
		// findings of the referred node there were, e.g. 2 for two plain Fieber and one negated
		// one in the tests.
		for (AnnotationFS count : cas.getAnnotationIndex(tCount))
			System.out.println("count: " + count.getFeatureValueAsString(tCount.getFeatureByBaseName("owlid")) + " = "
					+ count.getFeatureValueAsString(tCount.getFeatureByBaseName("number")));
		Type tPost = cas.getTypeSystem().getType("de.daltalia.mk.kallimachos.ie.IEPostprocessing");
		for (AnnotationFS post : cas.getAnnotationIndex(tPost))
			System.out.println("postprocessing: " + post.getFeatureValueAsString(tPost.getFeatureByBaseName("result"))
					+ " (" + post.getFeatureValueAsString(tPost.getFeatureByBaseName("datatype")) + ")");
	}

	private static OWLOntology terminology() {
		OWLOntology terminology = OWLUtil.createOntology("http://daltalia.de/example/Befund");
		// Runs before getMedicalTerminologyRoot so that the root class exists when it is looked
		// up.
		OWLUtil.addMedicalRootNodesIfNecessary(terminology);
		OWLClass root = OWLUtil.getMedicalTerminologyRoot(terminology);

		// Text "1,80 m" becomes 180 cm; a value outside 50-250 after conversion, such as 3 m = 300
		// cm, gives no relation in the tests. Dezimalpunkt names the postprocessing node created
		// further down under that name.
		OWLClass groesse = node(terminology, root, "Groesse", OWLUtil.MED_IE_NODE_TYPE, "NUMBER", "Manifestation", "Größe",
				OWLUtil.POSSIBLEUNIT, "cm", OWLUtil.POSSIBLEUNIT, "m", OWLUtil.UNIT, "cm", OWLUtil.RANGE, "50-250",
				OWLUtil.POSTPROCESSING, "Dezimalpunkt");
		OWLClass fieber = node(terminology, root, "Fieber", OWLUtil.MED_IE_NODE_TYPE, "BOOLEAN", "Manifestation", "Fieber");
		// The choices of this attribute are the child nodes links and rechts added below; the
		// tests show a child without manifestation being found by its own name.
		OWLClass schmerzen = node(terminology, root, "Schmerzen", OWLUtil.MED_IE_NODE_TYPE, "CHOICE", "Regex", "Schmerz.*");
		OWLClass fieberangaben = node(terminology, root, "Fieberangaben", OWLUtil.MED_IE_NODE_TYPE, "COUNTER",
				OWLUtil.COUNTER, "Fieber");
		for (OWLClass attribute : new OWLClass[] { groesse, fieber, schmerzen, fieberangaben })
			OWLUtil.changeToAttribut(attribute, terminology);
		node(terminology, schmerzen, "links");
		node(terminology, schmerzen, "rechts");

		// the script reads value, the text of the value, and sets result
		OWLClass dezimalpunkt = node(terminology, OWLUtil.getClassForName("Postprocessing", terminology), "Dezimalpunkt",
				OWLUtil.MED_IE_NODE_TYPE, "NUMBER", OWLUtil.POSTPROCESSING, "result = value.replace(',', '.')");
		OWLUtil.changeToPostProcessing(dezimalpunkt, terminology);
		return terminology;
	}

	/**
	 * adds a class below the parent, with pairs of annotation name and value
	 */
	private static OWLClass node(OWLOntology terminology, OWLClass parent, String name, String... annotations) {
		OWLClass node = OWLUtil.createNewClass(terminology, name);
		OWLUtil.addEntityToOntology(node, terminology);
		OWLUtil.assignAsSubclass(parent, node, terminology);
		// The varargs hold name and value pairs, so their count must be even; an odd count adds
		// the earlier pairs and then fails on annotations[i + 1].
		for (int i = 0; i < annotations.length; i += 2)
			OWLUtil.addAnnotationToEntity(OWLUtil.createAnnotation(annotations[i], annotations[i + 1], terminology), node,
					terminology);
		return node;
	}
}
