package org.mitre.tango;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Class representing axioms, which specify time patterns.
 */
public class Axiom {

    /**
     * The in and out lists are kept sorted by their setters, so the same relation types given in
     * any order produce the same name.
     */
    ArrayList inRelTypes;
    ArrayList outRelTypes;
    ArrayList resultRelTypes;
    String name; //the name of this axiom, optional
    int displayType;


    /**
     * Constructor to make a new axiom.
     *
     * @param name the name of this axiom
     * @param inRelTypes the ArrayList containing the time relation types for links going into E1
     * @param outRelTypes the ArrayList containing the time relation types for links from E1 to E3
     * @param resultRelTypes the ArrayList containing the resulting relation types
     */
    public Axiom(String name, ArrayList inRelTypes, ArrayList outRelTypes,
        ArrayList resultRelTypes, int displayType) {
        // The setters sort the given list in place, which reorders the caller's list. Its elements
        // must be mutually comparable, and a null list throws.
        setInRelTypes(inRelTypes);
        setOutRelTypes(outRelTypes);
        // Assigned directly, so unlike setResultRelTypes the result list keeps the caller's order
        // here.
        this.resultRelTypes = resultRelTypes;
        this.name = name;
        this.displayType = displayType;
    }


    /**
     * Creates an empty axiom.
     */
    public Axiom()  { }


    /**
     * Static factory method.
     *
     * @param axiomString the string representation of the axiom
     * @return an Axiom object based in the input string
     */
    public static Axiom parseAxiom(String axiomString) {
        Axiom axiom = new Axiom();
        // A null string throws NullPointerException, while a blank one returns null.
        axiomString = axiomString.trim();
        if (axiomString.equals(""))
            return null;
        // Splits on '&' or "=>". For example, "A B & C => D" gives "A B ", " C " and " D". Parts
        // after the third are ignored.
        String[] axiomParts = axiomString.split("[&]|=>");
        if (axiomParts.length < 3) {
            Logs.error("AXIOM.parseAxiom:  axiomString=" + axiomString);
            return null;
        }
        // Splitting on single whitespace leaves empty tokens where spaces repeat; the loops below
        // drop them and trim the rest.
        String[] inArray = axiomParts[0].split("\\s");
        String[] outArray = axiomParts[1].split("\\s");
        String[] resultArray = axiomParts[2].split("\\s");
        ArrayList inTypes = new ArrayList();
        ArrayList outTypes = new ArrayList();
        ArrayList resultTypes = new ArrayList();
        for (int i=0; i<inArray.length; i++)
            if (!inArray[i].trim().equals(""))
                inTypes.add(inArray[i].trim());
        for (int i=0; i<outArray.length; i++)
            if (!outArray[i].trim().equals(""))
                outTypes.add(outArray[i].trim());
        for (int i=0; i<resultArray.length; i++)
            if (!resultArray[i].trim().equals(""))
                resultTypes.add(resultArray[i].trim());
        axiom.setInRelTypes(inTypes);
        axiom.setOutRelTypes(outTypes);
        axiom.setResultRelTypes(resultTypes);
        // The name is built from the lists after sorting. "A B & C => D" gets the name "A B and
        // C".
        axiom.setName(makeAxiomName(axiom.getInRelTypes(), axiom.getOutRelTypes()));
        return axiom;
    }


    /**
     * Creates an axiom name that consists of the input time relation types.
     *
     * @param inRelTypes the array of time relation types for links going into E1
     * @param outRelTypes the array of time relation types for links from E1 to E3
     * @return the auto-generated axiom name
     */
    public static String makeAxiomName(ArrayList inRelTypes, ArrayList outRelTypes) {
        // For in [A, B] and out [C] this gives "A B and C". With both lists empty the result is
        // "and", since the trailing space is trimmed.
        StringBuffer buf = new StringBuffer( );
        for (int i=0; i<inRelTypes.size(); i++) {
            buf.append(inRelTypes.get(i));
            buf.append(" ");
        }
        buf.append("and ");
        for (int i=0; i<outRelTypes.size(); i++) {
            buf.append(outRelTypes.get(i));
            buf.append(" ");
        }
        return buf.toString().trim();
    }

    /**
     * Sets the name of this axiom.
     *
     * @param name the axiom's name
     */
    public void setName(String name) {
        this.name = name;
    }


    /**
     * Gets the name of this axiom.
     *
     * @return the axiom's name
     */
    public String getName() {
        return this.name;
    }

    /**
     * Sets the incoming relation types.
     *
     * @param inRelTypes the ArrayList containing
     *            the time relation types for links going into E1
     */
    public void setInRelTypes(ArrayList inRelTypes) {
        this.inRelTypes = inRelTypes;
        Collections.sort(this.inRelTypes);
    }


    /**
     * Gets the incoming relation types.
     *
     * @return the ArrayList containing the time relation
     *         types for links going into E1
     */
    public ArrayList getInRelTypes() {
        return inRelTypes;
    }


    /**
     * Sets the outgoing relation types.
     *
     * @param outRelTypes the ArrayList containing the time relation types for links from E1 to E3
     */
    public void setOutRelTypes(ArrayList outRelTypes) {
        this.outRelTypes = outRelTypes;
        Collections.sort(this.outRelTypes);
    }


    /**
     * Gets the outgoing relation types.
     *
     * @return the ArrayList containing the time relation types for links from E1 to E3
     */
    public ArrayList getOutRelTypes() {
        return outRelTypes;
    }


    /**
     * Sets the resulting relation types.
     *
     * @param resultRelTypes the ArrayList containing the resulting relation types
     */
    public void setResultRelTypes(ArrayList resultRelTypes) {
        this.resultRelTypes = resultRelTypes;
        Collections.sort(this.resultRelTypes);
    }


    /**
     * Gets the resulting relation types.
     *
     * @return the resulting relation types
     */
    public ArrayList getResultRelTypes() {
        return resultRelTypes;
    }


    /**
     * Sets the display type.
     *
     * @param displayType the display type
     */
    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }


    /**
     * Gets the display type.
     * @return the display type.
     */
    public int getDisplayType() {
        return displayType;
    }


    /**
     *
     * @return the string representation
     */
    public String toString() {
        // For the example above this prints "[A, B]+[C]=>[D]".
        return inRelTypes + "+" + outRelTypes + "=>" + resultRelTypes;
    }

}
