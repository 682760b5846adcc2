/*
 * Scores the links in a current document against a reference document, separately for ALINK, SLINK
 * and TLINK tags. The constructor stores both documents in static fields and builds, for each one,
 * a map from MAKEINSTANCE eiid to EVENT eid. This lets the two files be compared by the events
 * their links point to, not by instance ids local to each file. Each score method pairs every
 * current link with the first still-unused reference link that fits, then returns counts plus
 * precision, recall and F-measure as text. main loads two files named on the command line and
 * prints the TLINK, SLINK and ALINK reports in that order.
 */
package org.mitre.tango.scorer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.ListIterator;

import org.apache.commons.collections.MultiHashMap;
import org.mitre.tango.ALink;
import org.mitre.tango.SLink;
import org.mitre.tango.TLink;
import org.mitre.tango.TangoPropLoader;
import org.mitre.tango.sgml.DocTag;
import org.mitre.tango.sgml.FileLoader;
import org.mitre.tango.sgml.FileLoaderFactory;
import org.mitre.tango.sgml.TangoDocument;
import org.mitre.util.Strings;

/**
 * All state is static, so constructing a second LinkScorer replaces the documents and maps seen by
 * every instance; the score methods read whichever pair was constructed last.
 */
public class LinkScorer {

	/**
	 * Its links set the Possible count and the denominator of recall.
	 */
	protected static TangoDocument refDoc;
	/**
	 * Its links set the Actual count and the denominator of precision.
	 */
	protected static TangoDocument currentDoc;

	// makeInstMapCur uses eiid as keys to get the associated eid values.
	private static HashMap makeInstMapCur;
	/**
	 * Reference-side eiid-to-eid map; keys exist only for MAKEINSTANCE tags whose eventID names an
	 * EVENT present in the reference document.
	 */
	private static HashMap makeInstMapRef;

	// MultiHashMap looks like a HashMap but, values are collections
	// invMakeInstMapCur uses eid as keys to get the associated eiids (stored in
	// a collection) values.
	private static MultiHashMap invMakeInstMapCur;
	/**
	 * Reference-side counterpart of invMakeInstMapCur; it is read only by the mapping self-test.
	 */
	private static MultiHashMap invMakeInstMapRef;

	/**
	 * The maps must be built here before any score method runs, because those methods dereference
	 * them without checks.
	 */
	public LinkScorer(TangoDocument ref, TangoDocument current) {
		LinkScorer.refDoc = ref;
		LinkScorer.currentDoc = current;
		this.mapEIID_and_Event();
	}

	/**
	 * An ALINK counts as correct when its event instance and its related event resolve to the same
	 * eids as those of a reference ALINK. Relation type and signal are tallied separately and do
	 * not decide the match.
	 */
	public String scoreALink() {
		StringBuffer result = new StringBuffer();
		int correct = 0;
		int correctRelType = 0;
		int correctSignal = 0;
		int spurious = 0;

		ArrayList alinksCur = currentDoc.getNodes("//ALINK");
		ArrayList alinksRef = refDoc.getNodes("//ALINK");
		// Working copy from which matched reference links are removed, so alinksRef keeps its full
		// size for Possible and recall.
		ArrayList alinksRefLeft = new ArrayList(alinksRef);

		//First, check how many spurious there are
		ListIterator itAlinks_cur = alinksCur.listIterator();
		while (itAlinks_cur.hasNext()) {
			DocTag tmpALinkTag_cur = (DocTag) itAlinks_cur.next();
			boolean matched = false;
			// Instance ids differ between files, so each side is resolved through its own map; an
			// unresolved current instance gives null, which fails the equals test below, and that
			// link ends up spurious.
			String tmpEventID_cur = (String) makeInstMapCur.get(tmpALinkTag_cur
					.getAttribute(ALink.TAG_EVENT_INSTANCE));

			ListIterator itAlinks_ref = alinksRefLeft.listIterator();
			while (itAlinks_ref.hasNext()) {
				DocTag tmpALinkTag_ref = (DocTag) itAlinks_ref.next();
				String tmpEventID_ref = (String) makeInstMapRef
						.get(tmpALinkTag_ref
								.getAttribute(ALink.TAG_EVENT_INSTANCE));
				// The reference eid must be non-null, both related-event attributes must be
				// present, and the current one must resolve in the current map; a link failing any
				// of these is never matched.
				if (tmpEventID_ref != null && tmpEventID_ref.equals(tmpEventID_cur)
						&& tmpALinkTag_cur.getAttribute(ALink.TAG_REL_TO_EVENT) != null 
						&& tmpALinkTag_ref.getAttribute(ALink.TAG_REL_TO_EVENT) != null 
						&& makeInstMapCur.get(tmpALinkTag_cur.getAttribute(ALink.TAG_REL_TO_EVENT)) != null
						&& ((String) makeInstMapCur.get(tmpALinkTag_cur
								.getAttribute(ALink.TAG_REL_TO_EVENT)))
								.equals(makeInstMapRef.get(tmpALinkTag_ref
										.getAttribute(ALink.TAG_REL_TO_EVENT)))) {
					if (tmpALinkTag_cur.getAttribute(ALink.TAG_REL_TYPE).equals(
							tmpALinkTag_ref.getAttribute(ALink.TAG_REL_TYPE))) {
						correctRelType++;
					}

					// Signal ids are compared raw, not through the maps, and count only when both
					// links carry one and the ids are equal.
					if	(tmpALinkTag_cur
							.getAttribute(ALink.TAG_SIGNAL_ID)!=null	&&
							tmpALinkTag_ref
							.getAttribute(ALink.TAG_SIGNAL_ID)!=null	&&
							tmpALinkTag_cur
							.getAttribute(ALink.TAG_SIGNAL_ID).equals(
									tmpALinkTag_ref
									.getAttribute(ALink.TAG_SIGNAL_ID))) {
						correctSignal++;
					}

					correct++;
					matched = true;

					// Each current link takes the first reference link that fits, and that reference
					// link is then removed, so it matches no other current link.
					itAlinks_ref.remove();
					break;
				}
			}
			//if the match is not found yet, add to spurious
			if (!matched)
				spurious++;
		}

		result.append("===== ALINKs ===== \n");
		result.append("Possible: " + alinksRef.size() + '\n');
		result.append("Actual: " + alinksCur.size() + '\n');
		result.append("Correct: " + correct + '\n');
		result.append("CorrectRelType: " + correctRelType + '\n');
		result.append("CorrectSignal: " + correctSignal + '\n');
		// Every current link is either correct or spurious, so this equals Possible minus Correct:
		// with 6 reference links, 4 current links and 1 spurious link, 6 - 4 + 1 = 3 = 6 - 3.
		result.append("Missing: " + (alinksRef.size() - alinksCur.size()+spurious) + '\n');
		result.append("Spurious: " + spurious + '\n');
		result.append("===== ====== ===== \n");

		// Correct above zero implies both lists are non-empty, so neither denominator can be zero.
		// With 3 correct, 4 actual and 6 possible: precision 0.75, recall 0.5, F-measure
		// 2*0.375/1.25 = 0.6.
		double precision = (correct > 0) ? (double) correct / alinksCur.size() : 0.0;
		double recall = (correct > 0) ? (double) correct / alinksRef.size() : 0.0;
		double fmeasure = (precision + recall) > 0 ? 2 * (precision * recall) / (precision + recall)	: 0.0;

		result.append("Precision: ");
		result.append(precision + "\n");
		result.append("Recall: ");
		result.append(recall + "\n");
		result.append("F-measure: ");
		result.append(fmeasure + "\n");
		return result.toString();
	}

	/**
	 * An SLINK matches when its subordinated event, its main event and its signal all agree with a
	 * reference SLINK; relation type only adds to CorrectRelType. Unlike in scoreALink, each test
	 * also passes when the two values are identical by ==, so two links that both lack a value
	 * agree on it.
	 */
	public String scoreSLink() {
		StringBuffer result = new StringBuffer();
		int correct = 0;
		int correctRelType = 0;
		int spurious = 0;

		ArrayList slinksCur = currentDoc.getNodes("//SLINK");
		ArrayList slinksRef = refDoc.getNodes("//SLINK");
		ArrayList slinksRefLeft = new ArrayList(slinksRef);

		//first check how many spurious there are
		ListIterator itSlinks_cur = slinksCur.listIterator();
		while (itSlinks_cur.hasNext()) {
			DocTag tmpSLinkTag_cur = (DocTag) itSlinks_cur.next();
			boolean matched = false;
			String tmpSubEventID_cur = (String) makeInstMapCur.get(tmpSLinkTag_cur
					.getAttribute(SLink.TAG_SUB_INSTANCE));

			// An unresolved sub instance is printed as a warning, but scoring continues; such a
			// link can still pair with a reference SLINK whose sub instance is also unresolved.
			if(tmpSubEventID_cur == null){
				System.out.println (tmpSLinkTag_cur.getAttribute(SLink.TAG_EVENT_INSTANCE)+" -> "
						+tmpSLinkTag_cur.getAttribute(SLink.TAG_SUB_INSTANCE)) ;
				System.out.println("There is something wrong with this SLINK in the document");
			}

			ListIterator itSlinks_ref = slinksRefLeft.listIterator();
			while (itSlinks_ref.hasNext()) {
				DocTag tmpSLinkTag_ref = (DocTag) itSlinks_ref.next();
				boolean sameSubEvent = false;
				boolean sameEventInst = false;
				boolean sameReltype = false;
				boolean sameSignal = false;
				String tmpSubEventID_ref = (String) makeInstMapRef.get(
						tmpSLinkTag_ref.getAttribute(SLink.TAG_SUB_INSTANCE));

				// True when both mapped eids are equal, or when both are null through the == test.
				if( (tmpSubEventID_ref != null && tmpSubEventID_cur!= null && tmpSubEventID_ref.equals(tmpSubEventID_cur)) || tmpSubEventID_ref == tmpSubEventID_cur) sameSubEvent = true;
				// Main event instances are compared by their eids; the == fallback compares the
				// raw attributes, which covers both being absent.
				if(   (tmpSLinkTag_cur.getAttribute(SLink.TAG_EVENT_INSTANCE) != null && tmpSLinkTag_ref.getAttribute(SLink.TAG_EVENT_INSTANCE) != null && 
						makeInstMapCur.get(tmpSLinkTag_cur.getAttribute(SLink.TAG_EVENT_INSTANCE)) != null &&
						((String) makeInstMapCur.get(tmpSLinkTag_cur.getAttribute(SLink.TAG_EVENT_INSTANCE))).equals(
								makeInstMapRef.get(tmpSLinkTag_ref.getAttribute(SLink.TAG_EVENT_INSTANCE)))) || tmpSLinkTag_cur.getAttribute(SLink.TAG_EVENT_INSTANCE) == tmpSLinkTag_ref.getAttribute(SLink.TAG_EVENT_INSTANCE) )
								sameEventInst = true;
				// && binds tighter than ||, so this reads (both present and equal) or (identical
				// by ==); the relation-type test below has the same shape.
				if(tmpSLinkTag_cur.getAttribute(SLink.TAG_SIGNAL_ID)!=null		&&
						tmpSLinkTag_ref.getAttribute(SLink.TAG_SIGNAL_ID)  != null && tmpSLinkTag_cur.getAttribute( SLink.TAG_SIGNAL_ID).equals(tmpSLinkTag_ref.getAttribute(SLink.TAG_SIGNAL_ID)) || tmpSLinkTag_cur.getAttribute( SLink.TAG_SIGNAL_ID) == tmpSLinkTag_ref.getAttribute(SLink.TAG_SIGNAL_ID))sameSignal = true;
				if(tmpSLinkTag_cur.getAttribute(SLink.TAG_REL_TYPE)   != null && tmpSLinkTag_ref.getAttribute(SLink.TAG_REL_TYPE) != null &&	tmpSLinkTag_cur.getAttribute( SLink.TAG_REL_TYPE).equals(tmpSLinkTag_ref.getAttribute(SLink.TAG_REL_TYPE)) || tmpSLinkTag_cur.getAttribute( SLink.TAG_REL_TYPE) == tmpSLinkTag_ref.getAttribute(SLink.TAG_REL_TYPE)) sameReltype = true;

				if (sameSubEvent && sameEventInst && sameSignal){	    
					if (sameReltype)
						correctRelType++;
					correct++;
					matched = true;
					itSlinks_ref.remove();
					break;
				}
			}
			//if not matched, spurious++
			if (!matched)
				spurious++;
		}

		result.append("===== SLINKs ===== \n");
		result.append("Possible: " + slinksRef.size() + '\n');
		result.append("Actual: " + slinksCur.size() + '\n');
		result.append("Correct: " + correct + '\n');
		result.append("CorrectRelType: " + correctRelType + '\n');
		result.append("Missing: " + (slinksRef.size() - slinksCur.size() + spurious) + '\n');
		result.append("Spurious: " + spurious + '\n');
		result.append("===== ====== ===== \n");

		double precision = (correct > 0) ? (double) correct / slinksCur.size() : 0.0;
		double recall = (correct > 0) ? (double) correct / slinksRef.size() : 0.0;
		double fmeasure = (precision + recall) > 0 ? 2 * (precision * recall) / (precision + recall) : 0.0;

		result.append("Precision: ");
		result.append(precision + "\n");
		result.append("Recall: ");
		result.append(recall + "\n");
		result.append("F-measure: ");
		result.append(fmeasure + "\n");
		return result.toString();
	}

	/**
	 * A TLINK is matched in two stages. First its anchor, either the event (by eid) or the time
	 * id, must agree with the anchor of the reference link. Then its target, either the related
	 * event (by eid) or the related time id, must agree too. Time ids are compared as raw
	 * attribute values.
	 */
	public String scoreTLink() {
		StringBuffer result = new StringBuffer();
		int correct = 0;
		int correctRelType = 0;
		int spurious = 0;

		ArrayList tlinksCur = currentDoc.getNodes("//TLINK");
		ArrayList tlinksRef = refDoc.getNodes("//TLINK");
		ArrayList tlinksRefLeft = new ArrayList(tlinksRef);

		//First, check how many spurious there are
		ListIterator itTlinks_cur = tlinksCur.listIterator();
		while (itTlinks_cur.hasNext()) {
			DocTag tmpTLinkTag_cur = (DocTag) itTlinks_cur.next();
			boolean matched = false;
			String tmpEventID_cur = (String) makeInstMapCur.get(tmpTLinkTag_cur
					.getAttribute(TLink.TAG_EVENT_INSTANCE));
			String tmpTimeID_cur = tmpTLinkTag_cur
					.getAttribute(TLink.TAG_TIME_ID);

			ListIterator itTlinks_ref = tlinksRefLeft.listIterator();
			while (itTlinks_ref.hasNext()) {
				DocTag tmpTLinkTag_ref = (DocTag) itTlinks_ref.next();
				String tmpEventID_ref = (String) makeInstMapRef.get(tmpTLinkTag_ref
						.getAttribute(TLink.TAG_EVENT_INSTANCE));
				String tmpTimeID_ref = tmpTLinkTag_ref
						.getAttribute(TLink.TAG_TIME_ID);

				// if the eventID or the timeID is the same, check whether
				// both links point to the same event or time
				if ((tmpEventID_ref != null && tmpEventID_cur != null && tmpEventID_ref
						.equals(tmpEventID_cur))
						|| (tmpTimeID_ref != null && tmpTimeID_cur != null && tmpTimeID_ref
								.equals(tmpTimeID_cur))) {
					// Related events go through the eiid maps like the anchor; one that resolves
					// to null on either side cannot match by event.
					String tmpRelEventID_ref = (String) makeInstMapRef.get(tmpTLinkTag_ref
							.getAttribute(TLink.TAG_REL_TO_EVENT));
					String tmpRelEventID_cur = (String) makeInstMapCur.get(tmpTLinkTag_cur
							.getAttribute(TLink.TAG_REL_TO_EVENT));

					String tmpRelTimeID_cur = tmpTLinkTag_cur.getAttribute(TLink.TAG_REL_TO_TIME);
					String tmpRelTimeID_ref = tmpTLinkTag_ref.getAttribute(TLink.TAG_REL_TO_TIME);

					// Either kind of target suffices, independently of how the anchor matched, so
					// a link whose anchor agrees by event and whose target agrees by time still
					// matches.
					if ((tmpRelEventID_ref != null && tmpRelEventID_cur != null && tmpRelEventID_ref
							.equals(tmpRelEventID_cur))
							||(tmpRelTimeID_cur != null && tmpRelTimeID_ref != null && tmpRelTimeID_cur
									.equals(tmpRelTimeID_ref))
							) {
						// Correct is counted before the relation-type test, so a link with the
						// right endpoints but the wrong type is still correct.
						correct++;

						// if reltype is correct, too, do another ++
						if (tmpTLinkTag_cur.getAttribute(TLink.TAG_REL_TYPE).equals(
								tmpTLinkTag_ref.getAttribute(TLink.TAG_REL_TYPE)))
							correctRelType++;

						matched = true;
						itTlinks_ref.remove();
						break;
					}
				}
			}
			//if the match is not found yet, add to spurious
			if (!matched)
				spurious++;
		}

		result.append("===== TLINKs ===== \n");
		result.append("Possible: " + tlinksRef.size() + '\n');
		result.append("Actual: " + tlinksCur.size() + '\n');
		result.append("Correct: " + correct + '\n');
		result.append("CorrectRelType: " + correctRelType + '\n');
		// As in scoreALink, this equals Possible minus Correct.
		result.append("Missing: " + (tlinksRef.size() - tlinksCur.size()+spurious) + '\n');
		result.append("Spurious: " + spurious + '\n');
		result.append("===== ====== ===== \n");

		double precision = (correct > 0) ? (double) correct / tlinksCur.size() : 0.0;
		double recall = (correct > 0) ? (double) correct / tlinksRef.size() : 0.0;
		double fmeasure = (precision + recall) > 0 ? 2 * (precision * recall) / (precision + recall)	: 0.0;

		result.append("Precision: ");
		result.append(precision + "\n");
		result.append("Recall: ");
		result.append(recall + "\n");
		result.append("F-measure: ");
		result.append(fmeasure + "\n");
		return result.toString();
	}

	/**
	 * Used to map eiid and eventIDs into HashMaps and MultiHashMaps. 1. The
	 * elements that have the "MAKEINSTANCE" tags are extracted only. (because
	 * they have eiid and eventIDs.) 2. Search the element that have the same eid
	 * as the element's eventIDs 3. eiid becomes a key and eid becomes a value and
	 * this key-value pair is stored. 4. ditto over the other way 5. then,
	 * extract the corresponding parts in the 'cur' file.
	 */
	private void mapEIID_and_Event() {
		// Fresh maps are allocated on each call, discarding any mapping left by an earlier
		// LinkScorer.
		makeInstMapRef = new HashMap<String, String>();
		invMakeInstMapRef = new MultiHashMap();
		makeInstMapCur = new HashMap<String, String>();
		invMakeInstMapCur = new MultiHashMap();

		ArrayList eventsRef = refDoc.getNodes("//EVENT");
		ArrayList instancesRef = refDoc.getNodes("//MAKEINSTANCE");

		ListIterator itInstance = instancesRef.listIterator();
		while (itInstance.hasNext()) {
			DocTag tmpInstanceTag = (DocTag) itInstance.next();
			String eiid = tmpInstanceTag.getAttribute("eiid");
			String eid = tmpInstanceTag.getAttribute("eventID");

			// Each MAKEINSTANCE is checked against every EVENT, so the cost grows with instances
			// times events. An instance whose eventID names no EVENT gets no entry, and its links
			// resolve to null during scoring.
			ListIterator itEvents = eventsRef.listIterator();
			while (itEvents.hasNext()) {
				DocTag tmpEventTag = (DocTag) itEvents.next();
				if (tmpEventTag.getAttribute("eid").equals(eid)) {
					// If two instances share an eventID, both eiids map to that eid and the
					// multimap gathers both under it; a repeated eiid keeps only the last eid put.
					makeInstMapRef.put(eiid, eid);
					invMakeInstMapRef.put(eid, eiid);
				}
			}
		}

		// Prints a separator line to standard output between the two passes.
		System.out.println("================");
		// over the 'cur'
		ArrayList eventsCur = currentDoc.getNodes("//EVENT");
		ArrayList instancesCur = currentDoc.getNodes("//MAKEINSTANCE");

		// Same construction for the current document, reusing the iterator variable.
		itInstance = instancesCur.listIterator();
		while (itInstance.hasNext()) {
			DocTag tmpInstanceTag = (DocTag) itInstance.next();
			String eiid = tmpInstanceTag.getAttribute("eiid");
			String eid = tmpInstanceTag.getAttribute("eventID");

			ListIterator itEvents = eventsCur.listIterator();
			while (itEvents.hasNext()) {
				DocTag tmpEventTag = (DocTag) itEvents.next();
				if (tmpEventTag.getAttribute("eid").equals(eid)) {
					makeInstMapCur.put(eiid, eid);
					invMakeInstMapCur.put(eid, eiid);
				}
			}
		}

	}

	/**
	 * Make sure the eiidMapping to eventID is correct.
	 */
	private String testEventIDMapping_of_refDoc() {
		// Checks that the eiid of every reference MAKEINSTANCE appears in the inverse map under
		// its eventID, reporting each miss. It reads the maps, so it is meaningful only after the
		// constructor has built them.
		StringBuffer result = new StringBuffer(
		"Result of the testEventIDMapping_of_refDoc test\n");
		boolean successful = true;

		ArrayList instancesRef = refDoc.getNodes("//MAKEINSTANCE");

		ListIterator itInstance = instancesRef.listIterator();
		while (itInstance.hasNext()) {
			DocTag tmpTag = (DocTag) itInstance.next();
			String eiid = tmpTag.getAttribute("eiid");
			String eid = tmpTag.getAttribute("eventID");
			if (!((Collection) invMakeInstMapRef.get(eid)).contains(eiid)) {
				result.append(eiid + " is not in invMakeInstMapRef[" + eid + "]\n");
				result.append("Test failed\n");
				successful = false;
			}
		}
		if (successful) {
			result.append("Test succeeded.\n");
		}

		return result.toString();
	}

	/**
	 * Controls what test(s) is going to be performed.
	 */
	private void doTest() {
		// Runs the reference mapping self-test and prints its report.
		System.out.println(this.testEventIDMapping_of_refDoc());
	}

	/**
	 * Expects the reference file first and the current file second. It exits with -1 on a wrong
	 * argument count, on a path that does not exist or is a directory, or on any Throwable.
	 */
	public static void main(String args[]) {
		try {
			TangoPropLoader.loadAll();
			FileLoader fileLoader = FileLoaderFactory.getFileLoader();
			String[] warningMessages;
			String[] errorMessages;
			int numWarnings, numErrors;
			TangoDocument ref, base;
			File file1, file2;

			if (args.length != 2) {
				System.out.println("Usage: java org.mitre.tango.scorer.LinkScorer <reference_file> <current_file>");
				System.exit(-1);
			}

			// Try and load the reference file
			file1 = new File(args[0]);
			if (!file1.exists() || file1.isDirectory()) {
				System.out.println("[" + file1 + "] is not a valid file.");
				System.exit(-1);
			}

			file2 = new File(args[1]);
			if (!file2.exists() || file2.isDirectory()) {
				System.out.println("[" + file2 + "] is not a valid file.");
				System.exit(-1);
			}

			ref = fileLoader.loadFile(file1);
			// Warnings are read right after each load, before the same loader is used for the next
			// file.
			warningMessages = fileLoader.getWarningMessages();
			numWarnings = (warningMessages != null ? warningMessages.length : 0);
			if (numWarnings > 0)
				System.out.println("There were warnings loading the file:");

			for (int w = 0; w < numWarnings; w++)
				System.out.println("  " + (w + 1) + ". " + warningMessages[w]);

			//now for the base document
			base = fileLoader.loadFile(file2);
			warningMessages = fileLoader.getWarningMessages();
			numWarnings = (warningMessages != null ? warningMessages.length : 0);
			if (numWarnings > 0)
				System.out.println("There were warnings loading the file:");

			for (int w = 0; w < numWarnings; w++)
				System.out.println("  " + (w + 1) + ". " + warningMessages[w]);

			// Error messages are fetched from the shared loader only after both loads. Only one
			// failure branch runs, and ref is checked first.
			if (ref == null) {
				System.out.println("There were errors loading the file:");
				errorMessages = fileLoader.getErrorMessages();
				numErrors = (errorMessages != null ? errorMessages.length : 0);
				for (int e = 0; e < numErrors; e++)
					System.out.println("  " + (e + 1) + ". " + errorMessages[e]);
			} else if (base == null) {
				System.out.println("There were errors loading the file:");
				errorMessages = fileLoader.getErrorMessages();
				numErrors = (errorMessages != null ? errorMessages.length : 0);
				for (int e = 0; e < numErrors; e++)
					System.out.println("  " + (e + 1) + ". " + errorMessages[e]);
			} else { // the file was loaded...
				// Documents that compare equal are not scored; only the notice is printed.
				if (ref.equals(base))
					System.out
					.println("Same file");
				else {
					System.out.println("================");
					System.out.println("Loaded document!");
					// Construction builds the eiid maps that the three score calls below need.
					LinkScorer scorerInstance = new LinkScorer(ref, base);
					System.out.println(scorerInstance.scoreTLink());
					System.out.println(scorerInstance.scoreSLink());
					System.out.println(scorerInstance.scoreALink());
				}
			}
		} catch (Throwable t) {
			// Any failure, including runtime errors during scoring, ends with the stack trace and
			// exit status -1.
			System.out.println("UNCAUGHT EXCEPTION:\n==========");
			System.out.println(Strings.stackTraceOf(t));
			System.exit(-1);
		}
	}

}
