package org.mitre.tango;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Temporal closure over the TLINKs between events and timexes.
 *
 * The rules are axioms (see Axiom) read from /resource/closure.axioms: a
 * link X to E1 of an IN type and a link E1 to E3 of an OUT type give X to E3
 * of the RESULT type. Where the axioms leave more than one result, the
 * derived link's type is UNKNOWN.
 *
 * A link whose origin starts with ClosureControl.CLOSURE_ORIGIN is derived;
 * every other TLINK is a user fact. Derived links are kept only while they
 * still follow from the facts.
 */
public class Closure {

    public static final String UNKNOWN = "UNKNOWN";

    /** Each type and its inverse, so that a link can be read both ways. */
    private static final String[] INVERSES = {
        "BEFORE", "AFTER", "IBEFORE", "IAFTER", "BEGINS", "BEGUN_BY",
        "ENDS", "ENDED_BY", "INCLUDES", "IS_INCLUDED", "DURING", "DURING_INV",
        "SIMULTANEOUS", "SIMULTANEOUS", "IDENTITY", "IDENTITY" };

    private static Map axioms = null;
    private static boolean autoLinkTimex = false;

    private ArrayList events;
    private ArrayList timexs;
    /** The TLINKs the closure knows, facts and derived links alike. */
    private ArrayList links;
    private boolean fullyClosed = false;

    public Closure(ArrayList events, ArrayList timexs, ArrayList links) {
        this.events = events;
        this.timexs = timexs;
        this.links = links;
        loadAxioms();
    }

    public static boolean autoLinkTimex() { return autoLinkTimex; }

    public static void setAutoLinkTimex(boolean autoLink) { autoLinkTimex = autoLink; }

    /**
     * Reads the axioms once, indexed by the name of each single pair of
     * IN and OUT types that they cover.
     */
    private static synchronized void loadAxioms() {
        if (axioms != null) return;
        axioms = new HashMap();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    Closure.class.getResourceAsStream("/resource/closure.axioms")));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                Axiom axiom = Axiom.parseAxiom(line);
                if (axiom == null) continue;
                for (int i = 0; i < axiom.getInRelTypes().size(); i++)
                    for (int o = 0; o < axiom.getOutRelTypes().size(); o++)
                        axioms.put(Axiom.makeAxiomName(
                                single(axiom.getInRelTypes().get(i)),
                                single(axiom.getOutRelTypes().get(o))), axiom);
            }
            in.close();
        } catch (Exception e) {
            Logs.error(e);
        }
    }

    private static ArrayList single(Object relType) {
        return new ArrayList(Collections.singletonList(relType));
    }

    private static String inverse(String relType) {
        int i = Arrays.asList(INVERSES).indexOf(relType);
        return i == -1 ? null : INVERSES[i ^ 1];
    }

    private static boolean isDerived(TangoLink link) {
        return link.getOrigin() != null
            && link.getOrigin().startsWith(ClosureControl.CLOSURE_ORIGIN);
    }

    public void addLink(TangoLink link) {
        if (!(link instanceof TLink) || links.contains(link)) return;
        links.add(link);
        fullyClosed = false;
    }

    /**
     * Forgets the link and returns the derived links that no longer follow
     * without it (not the link itself).
     */
    public ArrayList removeLink(TangoLink link) {
        if (!links.remove(link)) return new ArrayList();
        fullyClosed = false;
        return dropUnsupported(null);
    }

    public void addEvent(TangoTag event) {
        if (!events.contains(event)) events.add(event);
    }

    public void addTimex(TangoTag timex) {
        if (!timexs.contains(timex)) timexs.add(timex);
    }

    public ArrayList removeEvent(TangoTag event) {
        events.remove(event);
        return removeTag(event);
    }

    public ArrayList removeTimex(TangoTag timex) {
        timexs.remove(timex);
        return removeTag(timex);
    }

    /** Forgets the tag's facts; returns the derived links that touch it or no longer follow. */
    private ArrayList removeTag(TangoTag tag) {
        for (Iterator it = links.iterator(); it.hasNext();) {
            TangoLink link = (TangoLink) it.next();
            if (!isDerived(link) && touches(link, tag)) it.remove();
        }
        return dropUnsupported(tag);
    }

    private static boolean touches(TangoLink link, TangoTag tag) {
        return link.getRefNode().equals(tag) || link.getRelNode().equals(tag);
    }

    /** Removes and returns the derived links that touch the tag or do not follow from the facts. */
    private ArrayList dropUnsupported(TangoTag gone) {
        ArrayList facts = new ArrayList();
        for (int i = 0; i < links.size(); i++)
            if (!isDerived((TangoLink) links.get(i))) facts.add(links.get(i));
        Map follows = derive(facts);
        ArrayList dropped = new ArrayList();
        for (int i = 0; i < links.size(); i++) {
            TangoLink link = (TangoLink) links.get(i);
            if (!isDerived(link)) continue;
            List pair = Arrays.asList(link.getRefNode(), link.getRelNode());
            if (touches(link, gone) || !link.getRelType().equals(follows.get(pair)))
                dropped.add(link);
        }
        links.removeAll(dropped);
        return dropped;
    }

    public boolean isFullyClosed() { return fullyClosed; }

    /**
     * Applies the axioms until nothing new follows and returns the newly
     * derived links; they are not added to the collection.
     */
    public ArrayList computeClosure() {
        Map follows = derive(links);
        ArrayList newLinks = new ArrayList();
        for (Iterator it = follows.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            List pair = (List) entry.getKey();
            TLink link = new TLink(null, ClosureControl.CLOSURE_ORIGIN, (TangoTag) pair.get(0),
                    (TangoTag) pair.get(1), (String) entry.getValue());
            links.add(link);
            newLinks.add(link);
            Logs.info("Closure derived " + link);
        }
        fullyClosed = true;
        return newLinks;
    }

    /**
     * The relations (ref, rel) to relType that follow from the given links,
     * for pairs of tags that those links do not already connect.
     */
    private Map derive(List known) {
        Map graph = new LinkedHashMap();
        Set linked = new HashSet();
        for (int i = 0; i < known.size(); i++) {
            if (!(known.get(i) instanceof TLink)) continue;
            TangoLink link = (TangoLink) known.get(i);
            relate(graph, linked, link.getRefNode(), link.getRelNode(), link.getRelType());
        }
        Map result = new LinkedHashMap();
        if (autoLinkTimex) {
            ArrayList sorted = new ArrayList();
            for (int i = 0; i < timexs.size(); i++)
                if (TimexTagValComparator.getComparableType((TangoTag) timexs.get(i))
                    == TangoAttributes.TIMEX_TAG_ROW0) sorted.add(timexs.get(i));
            Collections.sort(sorted, new TimexTagValComparator());
            for (int i = 0; i < sorted.size(); i++)
                for (int j = i + 1; j < sorted.size(); j++) {
                    TangoTag x = (TangoTag) sorted.get(i), z = (TangoTag) sorted.get(j);
                    String vx = TimexTagValComparator.getValue(x), vz = TimexTagValComparator.getValue(z);
                    if (vz.startsWith(vx) || linked.contains(Arrays.asList(x, z))) continue;
                    relate(graph, linked, x, z, "BEFORE");
                    result.put(Arrays.asList(x, z), "BEFORE");
                }
        }
        Map candidates;
        boolean added = true;
        do {
            candidates = new LinkedHashMap();
            for (Iterator xs = graph.keySet().iterator(); xs.hasNext();) {
                TangoTag x = (TangoTag) xs.next();
                Map fromX = (Map) graph.get(x);
                for (Iterator ys = fromX.keySet().iterator(); ys.hasNext();) {
                    TangoTag y = (TangoTag) ys.next();
                    Map fromY = (Map) graph.get(y);
                    for (Iterator zs = fromY.keySet().iterator(); zs.hasNext();) {
                        TangoTag z = (TangoTag) zs.next();
                        List pair = Arrays.asList(x, z);
                        if (z.equals(x) || linked.contains(pair)
                            || candidates.containsKey(Arrays.asList(z, x))) continue;
                        Axiom axiom = (Axiom) axioms.get(Axiom.makeAxiomName(
                                single(fromX.get(y)), single(fromY.get(z))));
                        if (axiom == null) continue;
                        Set results = (Set) candidates.get(pair);
                        if (results == null)
                            candidates.put(pair, new HashSet(axiom.getResultRelTypes()));
                        else
                            results.retainAll(axiom.getResultRelTypes());
                    }
                }
            }
            added = false;
            for (Iterator it = candidates.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                Set results = (Set) entry.getValue();
                String relType = results.size() == 1 ? (String) results.iterator().next() : UNKNOWN;
                if (UNKNOWN.equals(relType)) continue;
                List pair = (List) entry.getKey();
                relate(graph, linked, (TangoTag) pair.get(0), (TangoTag) pair.get(1), relType);
                result.put(pair, relType);
                added = true;
            }
        } while (added);
        // What stays ambiguous once nothing definite follows becomes UNKNOWN.
        for (Iterator it = candidates.keySet().iterator(); it.hasNext();)
            result.put(it.next(), UNKNOWN);
        return result;
    }

    /** Records a link both ways; UNKNOWN links connect the pair but give no rule. */
    private static void relate(Map graph, Set linked, TangoTag ref, TangoTag rel, String relType) {
        linked.add(Arrays.asList(ref, rel));
        linked.add(Arrays.asList(rel, ref));
        if (inverse(relType) == null) return;
        edges(graph, ref).put(rel, relType);
        edges(graph, rel).put(ref, inverse(relType));
    }

    private static Map edges(Map graph, TangoTag tag) {
        Map edges = (Map) graph.get(tag);
        if (edges == null) graph.put(tag, edges = new LinkedHashMap());
        return edges;
    }

    public void printState() {
        System.out.println("Closure: " + events.size() + " events, " + timexs.size()
            + " timexes, fully closed: " + fullyClosed);
        for (int i = 0; i < links.size(); i++)
            System.out.println("  " + links.get(i));
    }

    /** The links in the tag's list whose ref node is the tag. */
    public static ArrayList getOutLinks(TangoTag tag) {
        ArrayList out = new ArrayList();
        ArrayList links = tag.getLinks();
        for (int i = 0; i < links.size(); i++)
            if (((TangoLink) links.get(i)).getRefNode().equals(tag)) out.add(links.get(i));
        return out;
    }

    /** The links in the tag's list whose rel node is the tag. */
    public static ArrayList getInLinks(TangoTag tag) {
        ArrayList in = new ArrayList();
        ArrayList links = tag.getLinks();
        for (int i = 0; i < links.size(); i++)
            if (((TangoLink) links.get(i)).getRelNode().equals(tag)) in.add(links.get(i));
        return in;
    }
}
