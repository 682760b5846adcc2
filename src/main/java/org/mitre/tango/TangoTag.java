/*
 * Wraps a DocTag for display and editing. At construction it derives an identifier from the tag's
 * id attribute according to the element type, a label from its text descendants and a color from
 * the node-color properties. getLabelText decorates that label with markers for document function,
 * negation and modality. The pending and selected flags fire property change events only when they
 * flip. The tag keeps its own events and links, and getLinks merges in each event's links. It also
 * acts as a drag-and-drop Transferable that hands over a preamble plus its id as a string, and
 * copyForDnD builds a stripped copy that shares that id.
 */
package org.mitre.tango;

import java.awt.Color;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.util.ArrayList;

import org.mitre.tango.sgml.DocTag;
import org.mitre.tango.sgml.DocText;
import org.mitre.util.Strings;

/**
 * A document tag as displayed and edited within Tango.
 */
public class TangoTag extends TangoObject implements Transferable  {

	public static final DataFlavor STRING_FLAVOR = DataFlavor.stringFlavor;
	/**
	 * Prefix of the drag string, so a drop target that recognises it can read the number after it
	 * as the tag's id, e.g. "[TangoTag]42".
	 */
	public static String DND_PREAMBLE = "[TangoTag]";
	/**
	 * Property names carried by the events that setPending and setSelected fire.
	 */
	public static String PENDING_CHANGE = "tag.pending.change";
	public static String SELECTED_CHANGE = "tag.selected.change";

	/**
	 * Null-safe flavor equality: false whenever either side is null.
	 */
	protected static boolean isFlavor(DataFlavor flav,DataFlavor flavor)
	{
       		if (flav ==null ||flavor==null) return false;
         	if (flav.equals(flavor)) return true;
         	return false;
	} 

	protected String tagId = null;
	protected String labelText = null;
	protected Color labelColor = Color.black;

	/**
	 * Stays -1 until setDocumentPosition is called; TangoTagOrderComparator orders tags on this
	 * value.
	 */
	protected int documentPosition = -1;
	protected Point screenLocation = null;

	/**
	 * New tags start pending and unselected.
	 */
	protected boolean pending = true;
	protected boolean selected = false;

	protected ArrayList events = new ArrayList();
	protected ArrayList links = new ArrayList();

	protected DocTag docTag;
	
	/**
	 * The id, label and color are all derived from docTag, so it is checked for null before any of
	 * them.
	 */
	public TangoTag (DocTag docTag) {
		if (docTag==null)
			throw new NullPointerException();
		this.docTag = docTag;
		setTagId();
		setLabelText();
		setLabelColor();
	}

	public DocTag getDocTag () { return docTag; }
  	public String getTagId () { return tagId; }

	protected void setTagId () {
		String nodeType = docTag.getName();
		if (TangoAttributes.EVENT.equals(nodeType)) {
			tagId = docTag.getAttribute (TangoAttributes.EVENT_ID);
			return;
		}
		if (TangoAttributes.SIGNAL.equals(nodeType)) {
			tagId = docTag.getAttribute (TangoAttributes.SIGNAL_ID);
			return;
		}
		if (TangoAttributes.TIMEX.equals(nodeType)) {
			tagId = docTag.getAttribute (TangoAttributes.TIMEX_ID);
			return;
		}
 
		// For element types other than event, signal and timex, the id is built from the inherited
		// id, e.g. "tango7".
		tagId = "tango" + this.hashCode();
	}
	public String getTagType () { return docTag.getName(); }

	public String getTextExtent() { return labelText; }

	/**
	 * Returns a decorated copy and leaves labelText unchanged, but a functionInDocument value
	 * other than blank or NONE also changes labelColor as a side effect.
	 */
	public String getLabelText() {
	    	String viewLabel = labelText;

		//
		// Decorate the label from the tag's auxiliary attributes
		//
		if (docTag!=null) {
	   	 	String functionInDocument = docTag.getAttribute("functionInDocument");
	    		if (functionInDocument!=null && 
			    !functionInDocument.trim().equals("") && 
			    !functionInDocument.trim().equals("NONE")) {
				labelColor = TangoProperties.getNodeColor(TangoAttributes.DOCTIMEX);
				viewLabel = "** " + viewLabel;
	    		}

			String negation = docTag.getAttribute(TangoAttributes.NEGATION);
			if (negation!=null && negation.trim().equalsIgnoreCase("true")) {
			    	String negSymbol = TangoProperties.getLabelSymbol (TangoAttributes.NEGATION);
				if (negSymbol==null)
					negSymbol = "~~";
				viewLabel = negSymbol + " " + viewLabel;
			}
			
			// Prefixes stack with modality outermost: text "ran" with negation true, any modality,
			// tagId "e3" and default symbols gives "#  ~  ran(e3)", with double spaces because the
			// default symbols already end in a space.
			String modality = docTag.getAttribute(TangoAttributes.MODAL);
			if (modality!=null && !modality.trim().equalsIgnoreCase("")) {
			    	String modSymbol = TangoProperties.getLabelSymbol (TangoAttributes.MODAL);
				if (modSymbol==null)
					modSymbol = "%%";
				viewLabel = modSymbol + " " + viewLabel;
			}			
		}

		// The id is appended with no space before it.
		if (tagId!=null)
			viewLabel = viewLabel + "(" + tagId + ")";

	    	return viewLabel;
	}
	protected void setLabelText() {
		// Joins the trimmed text of the DocText descendants with single spaces; with no text
		// nodes, the element name becomes the label.
		ArrayList textNodes = docTag.getDescendants (DocText.NAME);
		int numTextNodes = textNodes!=null ? textNodes.size() : 0;
		if (numTextNodes<=0) {
			labelText = docTag.getName();
			return;
		}
		StringBuffer tsb = new StringBuffer();
		for (int tn=0; tn<numTextNodes; tn++) {
			DocText textNode = (DocText) textNodes.get(tn);
			String newText = Strings.trim (textNode.getText());
			if (Strings.length(newText) > 0)
				if (Strings.isPunctuation (newText.charAt(0))) {
					int len = tsb.length();
					if (len > 0)
						if (Character.isWhitespace (tsb.charAt(len-1)))
							tsb.deleteCharAt (len-1);
				}
			tsb.append (newText);
			if (tn < numTextNodes-1) tsb.append (' ');		
		}
		labelText = tsb.toString();
	}

	public Color getLabelColor () { return labelColor; }
	protected void setLabelColor () {
		// Uses the "<type>.color" property if it is set, otherwise the default color for the type.
		labelColor = TangoProperties.getNodeColor (docTag.getName());
	}

	public int getDocumentPosition() { return documentPosition; }
	public void setDocumentPosition(int documentPosition) { this.documentPosition = documentPosition; }

	public Point getScreenLocation() { return screenLocation; }
	public void setScreenLocation(Point screenLocation) { this.screenLocation = screenLocation; }

	public boolean isTimeAnchor() { return false; }
	public Boolean isPastBounded() { return null; }
	public void setPastBounded(Boolean bounded) {}
	public Boolean isFutureBounded() { return null; }
	public void setFutureBounded(Boolean bounded) {}

	public boolean isPending() { return pending; }
	public void setPending (boolean pending) {
		// XOR is true only on a real change, so repeated calls with the same value fire nothing;
		// the old value in the event is the negation of the new one.
		if (pending^this.pending) {
			this.pending = pending;
			PropertyChangeEvent pcevt = new PropertyChangeEvent 
				(this, PENDING_CHANGE, !pending, pending);
			firePropertyChange (pcevt);
	}
	}

	public int getPreferredRow() {
	    // Only timex tags get a computed row; other tags, and any exception from the timex lookup,
	    // fall back to NON_TIMEX_ROWS.
	    if (!TangoAttributes.TIMEX.equals(getTagType())) {
		return TangoAttributes.NON_TIMEX_ROWS;	
	    }

	    int preferredRow = TangoAttributes.NON_TIMEX_ROWS;
	    try {
		preferredRow = TimexTagValComparator.getComparableType(this);
	    } catch (Exception e) {
		preferredRow = TangoAttributes.NON_TIMEX_ROWS;
	    }
	    return preferredRow;
	}

	public boolean isSelected() { return selected; }
	public void setSelected (boolean selected) {
		if (selected^this.selected) {
			this.selected = selected;
			PropertyChangeEvent pcevt = new PropertyChangeEvent 
				(this, SELECTED_CHANGE, !selected, selected);
			firePropertyChange (pcevt);
	}
	}

	/**
	 * Returns the live list, so changes made by the caller change the tag.
	 */
	public ArrayList getEvents() { return events; }
	public void addEvent (TangoEvent event) {
		if (event==null) return;
		// An event that is already present by equals is not added again.
		if (events.indexOf (event)==-1) events.add (event);
	}
	public void removeEvent (TangoEvent event) {
		if (event==null) return;
		events.remove (event);
	}
	public void clearEvents() { events.clear(); }

	/**
	 * Builds a fresh list with this tag's links first, then each event's links in event order; a
	 * link held both here and by an event appears twice.
	 */
	public ArrayList getLinks() {
		ArrayList copy = new ArrayList();
		copy.addAll (links);
		int numEvents = events.size();
		for (int e=0; e<numEvents; e++)
			copy.addAll (((TangoEvent)events.get(e)).getLinks());
		return copy;
	}
	public void addLink (TangoLink link) {
		if (link==null) return;

		if (links.indexOf (link)==-1)
			links.add (link);
	}
	public void removeLink (TangoLink link) {
		if (link==null) return;
		links.remove (link);		
	}
	/**
	 * Also clears the links of attached events, which getLinks would otherwise still report.
	 */
	public void clearLinks() { 
		links.clear();	
		int numEvents = events.size();
		for (int e=0; e<numEvents; e++)
			((TangoEvent)events.get(e)).clearLinks();
	}

	/**
	 * True only when there is no screen location, no link here or on any event, and the tag is not
	 * a timex.
	 */
	protected boolean shouldBePending() {
		boolean wantsEditing = false;
		wantsEditing |= (screenLocation!=null);
		wantsEditing |= (links.size()>0);
		int numEvents = events.size();
		for (int e=0; e<numEvents; e++)
			if (((TangoEvent)events.get(e)).getLinks().size()>0)
				wantsEditing |= true;
		// timex tags are never pending
		if (TangoAttributes.TIMEX.equals(getTagType())) wantsEditing |= true;
		return !wantsEditing;
	}

	/**
	 * Creates a copy of this TangoTag, suitable for DragNDrop as long as the
	 * receiving drop target "understands" DND_PREAMBLE.
	 *
	 * @see #DND_PREAMBLE
	 */
	public TangoTag copyForDnD () {
		// The constructor draws a new id, so the id is overwritten to make the copy equal to the
		// original and hash the same.
		TangoTag copy = new TangoTag (this.docTag);
		copy.id = this.id;
		copy.screenLocation = this.screenLocation;
		copy.widgets = null;
		// With the dispatcher null, listener calls on the copy do nothing; its events and links
		// start as new empty lists.
		copy.dispatcher = null;
		copy.docTag = null;
		copy.labelText = null;
		copy.labelColor = null;
		return copy;
	}

	public String toString() {
		StringBuffer tsb = new StringBuffer();
		tsb.append (Strings.className(this));
		tsb.append ('[');
		tsb.append (docTag);
		tsb.append (',');
		tsb.append (isPending());
		tsb.append (']');
		return tsb.toString();
	}

	/**
	 * STRING_FLAVOR is a non-null constant, so the result always holds exactly one flavor.
	 */
	public DataFlavor [] getTransferDataFlavors() {
		int numFlavors = 0;
		numFlavors += STRING_FLAVOR==null?0:1;
		int index = 0;
		DataFlavor[] dataFlavors = new DataFlavor[numFlavors];
		if (STRING_FLAVOR != null) dataFlavors[index++] = STRING_FLAVOR; 	
		return dataFlavors;
	}

	public boolean isDataFlavorSupported (DataFlavor dataFlavor) {
		boolean isSupported = false;
		isSupported |= isFlavor(dataFlavor, STRING_FLAVOR);
		return isSupported;
	}

	public Object getTransferData (DataFlavor dataFlavor) throws UnsupportedFlavorException, IOException {
         	Object transferData = null;
         	// Any other flavor yields null.
         	if (isFlavor(dataFlavor, STRING_FLAVOR)) transferData = DND_PREAMBLE + getId();
         	return transferData;
	}
	
	/**
	 * Allows sorting and comparison of TangoTags by TagId.
	 *
	 * @param o other TangoTag to compare
	 * @return negative if this is less than other, zero if equal, or
	 *	positive if this is greater than other.
	 */
	public int compareTo (Object o) {
		if (!(o instanceof TangoTag)) 
			throw new ClassCastException ("!TangoTag, not comparable!");
		// Plain String order of tagId, so "e10" sorts before "e2".
		return this.tagId.compareTo(((TangoTag)o).tagId);
	}

}
