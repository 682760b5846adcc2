package org.mitre.tango.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

import org.mitre.tango.ALink;
import org.mitre.tango.Logs;
import org.mitre.tango.SLink;
import org.mitre.tango.TLink;
import org.mitre.tango.TangoAttributes;
import org.mitre.tango.TangoCollection;
import org.mitre.tango.TangoEvent;
import org.mitre.tango.TangoLink;
import org.mitre.tango.TangoObject;
import org.mitre.tango.TangoProperties;
import org.mitre.tango.TangoTag;
import org.mitre.tango.TangoTagArray;
import org.mitre.tango.TangoTagOrderComparator;
import org.mitre.tango.TimexTagValComparator;
import org.mitre.tango.event.ClickEvent;
import org.mitre.tango.event.CollectionEvent;
import org.mitre.tango.event.CollectionListener;
import org.mitre.tango.event.ToolListener;
import org.mitre.tango.sgml.TangoDocument;

public class GraphPanel
	extends JPanel
	implements CollectionListener, MouseClickListener, ToolListener,
					DropTargetListener, DragGestureListener, DragSourceListener,
					MouseMotionListener, MouseListener, Scrollable, ScrollPaneConstants,
					PropertyChangeListener, Runnable {
	
	//Key under which tags and links store their renderer for this panel.
	public static final String CONTAINER_ID = "GraphPanel.containerId";

	public static final TimexTagValComparator TIMEX_SORT = new TimexTagValComparator();
	public static final TangoTagOrderComparator TIMEX_SORT1 = new TangoTagOrderComparator();
	
	private Object lock;
	private DropTarget dropTarget;
	private DragSource dragSource;
	private Point dragStartPoint;
	private TangoPanel parentPanel;

	// Keep track of the selected tool: mouse tracking will act differently depending on the
	// selected tool.
	private String selectedTool;

	// HOLDING THE ANCHOR TAG
	private GraphTag anchorTag;

	// HOLDS THE CONTENTS OF EACH ROW
	private ArrayList timexRow0;
	private ArrayList timexRow1;

	// PARAMETERS TO DESCRIBE GRID AND WHERE ELEMENTS ARE
	private static int top, bottom, left, right;
	/**
	 * These and top, bottom, left, right are static, so every panel shares them and the margins
	 * come from the last panel built. A grid cell is 40 by 20; the halves are the rounding
	 * thresholds in checkLocation.
	 */
	private static int GRIDWIDTH = 40, GRIDHEIGHT = 20;
	private static int HALFWIDTH = 20, HALFHEIGHT = 10;

	// BASICS FOR DRAWING AND AUTOSCROLL
	private boolean drawingLink;
	private Point startPoint;
	private Point dragPoint;
	private boolean autoscroll;
	private Boolean verticalScroll;
	private Boolean horizontalScroll;

	// BASICS FOR MOUSE CLICK ANALYSIS
	private MouseClickManager clickManager;

	Rectangle currentRect = null;
	Rectangle rectToDraw = null;
	Rectangle previousRectDrawn = new Rectangle();

	private boolean drawingRect; //Is a box being dragged.


	public GraphPanel (TangoPanel parent) {

		this.lock = new Object();
		this.dragStartPoint = null;

		this.timexRow0 = new ArrayList();
		this.timexRow1 = new ArrayList();

		this.drawingLink = false;
		this.startPoint = null;
		this.dragPoint = null;
		this.autoscroll = false;
		this.verticalScroll = null;
		this.horizontalScroll = null;

		this.drawingRect = false;

		this.anchorTag = null;
		this.parentPanel = parent;
		this.parentPanel.selectSelectTool();
		// selectedTool must be set before the addTag loop below, because addTag reads it to decide
		// whether a renderer starts selected.
		this.selectedTool = TangoAttributes.SELECT_TOOL;

		this.setBorder(new BevelBorder(BevelBorder.LOWERED));

		//      SET UP THE BASIC PARAMETERS FOR THE GRAPHPANEL
		this.top = this.getInsets().top + 2;
		this.bottom = this.getInsets().bottom + 2;
		this.left = this.getInsets().left + 5;
		this.right = this.getInsets().right + 5;
		this.setLayout(null);
		this.setBackground(Color.white);
		this.clickManager = TangoPanel.createMouseClickManager(this, this);
		this.clickManager.setEmulation(false);

		//      ADD TOOL LISTENER TO HANDLE FUNCTIONALITY CHANGES (SELECT, DELETE, ETC)
		TangoPanel.addToolListener(this);

		//      ADD MOUSE LISTENER TO HANDLE CLICKING ACTIONS AND KEEP TRACK OF POSITIONING
		this.addMouseListener(this);
		this.addMouseMotionListener(this);

		//      ADD COLLECTION LISTENER TO HANDLE CHANGES IN TANGO OBJECTS
		TangoCollection.INSTANCE.addCollectionListener(this);
		TangoCollection.INSTANCE.addPropertyChangeListener(this);

		//      START UP THE GRAPH VIEW WITH PRE-EXISTING NON-PENDING TANGO TAGS
		ArrayList tempTags = TangoCollection.INSTANCE.getNonPendingTags ();
		int numTempTags = tempTags != null ? tempTags.size () : 0;
		if (numTempTags > 0) {
			for (int t = 0; t < numTempTags; t++) {
				this.addTag ((TangoTag) tempTags.get(t));
			}
		}

		//      INITIALIZE DRAG AND DROP FUNCTIONS
		//      THIS PANEL IS ITS OWN DRAG SOURCE AND DROP TARGET
		this.dragSource = DragSource.getDefaultDragSource();
		this.dragSource.createDefaultDragGestureRecognizer (this,DnDConstants.ACTION_COPY_OR_MOVE,this);
		this.dropTarget = new DropTarget(this,this);

		//      START THE CLOCK THAT DOES AUTOSCROLL
		Thread tango = new Thread(this);
		tango.start();
	}

	private void addTag (TangoTag nonPendingTag) {

		//make sure something was passed in
		if(nonPendingTag == null) return;

		//Syncronize the adding of tags.
		synchronized (this.lock) {

			//findthe location where the tag is dropped.
			Point dropLocation = nonPendingTag.getScreenLocation ();
			// A tag with no screen location starts at (0,0), which checkLocation clamps to the
			// left and top margins.
			dropLocation = dropLocation != null ? dropLocation : new Point (0,0);

			//Find the renderer instance for the tag, creating it if there is none.
			GraphTag renderer = (GraphTag) nonPendingTag.retrieveComponent (this.CONTAINER_ID);
			// A renderer already stored under CONTAINER_ID is reused, so a tag removed and added
			// again keeps its renderer.
			if(renderer == null) {

				//Create a new renderer; it is only selected if the select tool is active.
				renderer = new GraphTag(nonPendingTag);
				// A new renderer mirrors the tag's selection only under the select tool; otherwise
				// it starts unselected.
				renderer.setSelected ( TangoAttributes.SELECT_TOOL.equals(this.selectedTool) ? nonPendingTag.isSelected() : false );
				nonPendingTag.storeComponent (this.CONTAINER_ID, renderer);
			}

			//Ensure that the new tag didn't drop on top of another tag and set the
			//renderer's location to that.
			dropLocation = this.checkLocation (renderer, dropLocation);
			// Bounds must be set before checkTimexLocation below, which reads the renderer's
			// location.
			renderer.setBounds ((int) dropLocation.getX(), (int) dropLocation.getY(),
						(int) GraphConstants.TAG_SIZE.getWidth(), (int) GraphConstants.TAG_SIZE.getHeight());
			renderer.setLocation((int)dropLocation.getX(), (int)dropLocation.getY());

			//Add listeners to the renderer for mouse actions.
			renderer.addMouseListener (this);
			renderer.addMouseMotionListener (this);

			//This render cannot be an anchor tag.
			renderer.setAnchor(false);

			//Make the renderer a drag source.
			this.dragSource.createDefaultDragGestureRecognizer(renderer,DnDConstants.ACTION_COPY_OR_MOVE,this);

			//Ensure that timexes are placed in their rows and other tags below them.
			this.checkTimexLocation (nonPendingTag);

			//Add the renderer.
			this.add (renderer);
		}
		//Marks the panel for repaint.
		this.repaint();
	}

	private void removeTag (TangoTag pendingTag) {

		//if no tag is passed in, do nothing.
		if(pendingTag == null) return;

		//sleep until it is the threads turn.
		synchronized (this.lock) {

			//find the renderer for this tango tag.
			GraphTag renderer = (GraphTag) pendingTag.retrieveComponent (this.CONTAINER_ID);
			// Clearing the anchor first keeps anchorTag from pointing at a renderer that is no
			// longer on the panel. The renderer stays stored on the tag for reuse by addTag.
			if(renderer != null) {

				//if the tag being removed was the anchor tag, nullify the reference
				//to the anchor tag.
				if (this.anchorTag == renderer) this.setAnchorTag(null);

				//remove the listeners and the renderer.
				renderer.removeMouseListener (this);
				renderer.removeMouseMotionListener (this);
				this.remove(renderer);
			}
		}

		//mark the panel for repaint.
		this.repaint();
	}
	
	//Collects the signals whose GraphTags are visible or hidden.
	protected ArrayList getTagsByVisibility (boolean isVisible) {
		ArrayList theTags = new ArrayList();
		ArrayList nonpendingSignals = TangoCollection.INSTANCE.getTags (TangoAttributes.SIGNAL,false);
		// Returns null rather than an empty list when the collection gives no signal list. Signals
		// without a renderer appear in neither result.
		if(nonpendingSignals == null) return null;
		for(int s1 = 0; s1 < nonpendingSignals.size();s1++) {
			TangoTag t = (TangoTag)nonpendingSignals.get(s1);
			GraphTag renderer = (GraphTag) t.retrieveComponent (this.CONTAINER_ID);
			if(renderer != null && isVisible) {
				if(renderer.isVisible()) {
					theTags.add(t);
				}
			}
			else if (renderer != null && !isVisible) {
				if(!renderer.isVisible()) theTags.add(t);
			}
		}
		return theTags;
	}
	
	//Sets the visibility of the graph tag that goes with the tango tag.
	protected void setTagVisible(TangoTag pendingTag, boolean isVisible) {
		
		//If nothing it sent, do nothing.
		if(pendingTag == null) return;
		
		//Synchronize visibility changes.
		synchronized (this.lock) {
			
			//find graph tag that goes with this tango tag.
			GraphTag renderer = (GraphTag) pendingTag.retrieveComponent(CONTAINER_ID);
			
			//if something is found, change the visibility accordingly.
			if(renderer != null) {
				renderer.setVisible(isVisible);
			}
		}
		//mark the panel for repaint.
		this.repaint ();
	}
	
	protected void addLink(TangoLink link) {
		
		//Synchronize the adding of links.
		synchronized(this.lock) {
			
			//Find the TBoxLink for the TangoLink.
			TBoxLink linkRender = (TBoxLink) link.retrieveComponent (CONTAINER_ID);
			
			//If there is no TBoxLink, make one.
			if(linkRender == null) {
				// A link that already has a renderer is repositioned instead, because its tags may
				// have moved.
				linkRender = new TBoxLink(link);
				link.storeComponent (this.CONTAINER_ID, linkRender);
			}
			
			//If there was already a TBoxLink, make sure it is in the right location.
			else linkRender.reposition();
			
			//Add listeners for mouse actions to the TBoxLink.
			linkRender.addMouseListener (this);
			linkRender.addMouseMotionListener (this);
			
			//Add the link to the graph panel. 
			this.add(linkRender);
		}
		
		//Mark the panel for repaint.
		this.repaint();
	}

	protected void removeLink(TangoLink link) {
		
		//Synchronize link removal.
		synchronized(this.lock) {
			
			//Find the TBoxLink for the TangoLink
			TBoxLink linkRender = (TBoxLink) link.retrieveComponent (CONTAINER_ID);
			
			//if something was found, remove listeners and TBoxLink.
			if(linkRender != null) {
				linkRender.removeMouseListener (this);
				linkRender.removeMouseMotionListener (this);
				this.remove (linkRender);
			}
		}
		//Mark the panel for repaint.
		this.repaint();
	}

	/**
	 * Returns the first GraphTag other than gt whose bounds overlap a TAG_SIZE box at p, or null.
	 * Skipping gt keeps a tag from colliding with itself while it is being placed.
	 */
	public synchronized GraphTag getTagAt(GraphTag gt, Point p) {

		//Make a rectangle for collision detection as defined by the p
		//in the call plus the default size of a GraphTag as defined in
		//GraphConstants.
		Rectangle r = new Rectangle (p.x, p.y, (int)GraphConstants.TAG_SIZE.getWidth(), (int)GraphConstants.TAG_SIZE.getHeight());

		//Iterate through the components.
		Component[] components = this.getComponents ();
		int numComponents = components != null ? components.length : 0;
		for(int c = 0; c < numComponents; c++) {

			//Check for GraphTag and make sure it is not the GraphTag passed
			//in. then check for intersection of the rectangle made above.
			if(components[c] != null && components[c] instanceof GraphTag && 
							!components[c].equals(gt) && components[c].getBounds().intersects(r))
				return (GraphTag) components[c];
		}
		//No GraphTags were at that location, so it returns null.
		return null;
	}

	// COMPUTE THE BEST LOCATION FOR TAGS ON THE GRID
	private Point checkLocation(GraphTag check, Point p) {

		//Makes sure we start with some location.
		if (p == null) p = new Point (this.left,this.top);

		//Makes sure that the tags cannot be placed outside of the boundaries set by top and left
		if (p.x < this.left) p.x = this.left;
		if (p.y < this.top) p.y = this.top;

//		STEP 1: MAKE SURE THE X-COORDINATE LIES ON THE GRID
		int remains = (p.x - this.left) % GRIDWIDTH;
		if(remains != 0) {
			if(remains <= HALFWIDTH) {
				//shift point to the left.
				p.x -= remains;
			}
			else {
				//shift the point to the right (in the direction of the next grid.)
				p.x += (GRIDWIDTH - remains);
			}
		}

		//STEP 2: MAKE SURE THE Y-COORDINATE LIES ON THE GRID
		remains = (p.y - this.top) % GRIDHEIGHT;
		if(remains != 0) {
			if(remains <= HALFHEIGHT) {
				//shift point up.
				p.y -= remains;
			}
			else {
				//shift point down (in the direction of the next grid).
				p.y += (GRIDHEIGHT - remains);
			}
		}

//		STEP 3: MAKE SURE THE FINAL POINT LIES ON AN EMPTY GRID
		if(TangoAttributes.TIMEX.equals(check.getTangoTag ().getTagType()) && p.y <= this.top + GRIDHEIGHT*2) {
			p.y = this.top + GRIDHEIGHT*check.getTangoTag ().getPreferredRow ();
			GraphTag gt = this.getTagAt (check, p);
			while(gt != null) {
				p.x += GRIDWIDTH;
				gt = this.getTagAt(check,p);
			}
		}
		else {
			GraphTag gt = this.getTagAt (check, p);
			while (gt != null) {
				p.y += GRIDHEIGHT;
				gt = this.getTagAt(check,p);
			}
		}
		return p;
	}

	/**
	 * Deletes only when the press and release of the double click hit the same component. Only
	 * events and links not derived by closure may be deleted, and never the last event for a
	 * document tag. A confirmation dialog follows these checks.
	 */
	private void tangoDelete (Point pressLoc, Point letgoLoc) {

		//      LOCATE THE COMPONENTS AT PRESS AND RELEASE
		Component pressc = this.getComponentAt(pressLoc);
		Component letgoc = this.getComponentAt(letgoLoc);

		//      MAKE SURE BOTH ARE NON-NULL AND REPRESENT THE SAME COMPONENT
		if (pressc != null && letgoc != null && pressc.equals(letgoc)) {

			//      BOTH REFER TO THE GRAPHPANEL: NOTHING TO DELETE
			if (pressc == this || letgoc == this) return;

			//DETERMINE THE TYPE (TANGOTAG OR TANGOLINK)
			TangoObject tobj = null;
			if (pressc instanceof GraphTag) tobj = ((GraphTag) pressc).getTangoTag ();
			if (pressc instanceof TBoxLink) tobj = ((TBoxLink) pressc).getLink ();

		//	PERFORM CHECKS FOR WHAT IS ALLOWED TO BE DELETED
			if (tobj instanceof TangoTag && !(tobj instanceof TangoEvent)) {
				StringBuffer msb = new StringBuffer();
				msb.append ("Objects of this type may not be deleted.");
				JOptionPane.showMessageDialog(null, msb.toString(), "Tango Warning", JOptionPane.WARNING_MESSAGE);
				return;
			}

			if (tobj instanceof TangoEvent) {
				TangoEvent tevt = (TangoEvent) tobj;
				if (TangoCollection.INSTANCE.getEvents(tevt.getDocTag()).size() < 2) {
					StringBuffer msb = new StringBuffer();
					msb.append("This is the last instance of the given event.");
					msb.append('\n');
					msb.append("This object may not be deleted.");
					JOptionPane.showMessageDialog(null, msb.toString(), "Tango Warning", JOptionPane.WARNING_MESSAGE);
					return;
				}
			}

			if (tobj instanceof TangoLink && ((TangoLink)tobj).getOrigin().startsWith("CLOSURE")) {
				StringBuffer msb = new StringBuffer();
				msb.append("Cannot remove links derived by closure.\n");
				msb.append("Click the User Links button to see only user links.");
				JOptionPane.showMessageDialog(null, msb.toString(), "Tango Warning", JOptionPane.WARNING_MESSAGE);
				return;
			}

			//SHOULD THE OBJECT REALLY BE DELETED?
			StringBuffer qsb = new StringBuffer();
			qsb.append ("Are you sure you want to delete this object?");
			qsb.append ('\n');
			qsb.append (tobj.toString());
			qsb.append ('?');
			int answer = JOptionPane.showConfirmDialog(TangoGui.getMainFrame(), qsb.toString(), "Tango Question", JOptionPane.YES_NO_OPTION);
			if (answer != JOptionPane.YES_OPTION) return;

			//      DO A DIFFERENT ACTION DEPENDING ON TYPE
			if (tobj instanceof TangoTag) {
				// Only events reach this point, since other tags returned above. The event's links
				// are removed from the collection before the event itself.
				TangoEvent tevt = (TangoEvent) tobj;
				ArrayList links = tevt.getLinks();
				int numLinks = (links != null) ? links.size() : 0;
				for (int l = 0; l < numLinks; l++) {
					TangoCollection.INSTANCE.removeLink((TangoLink) links.get(l));
				}
				TangoCollection.INSTANCE.removeEvent(tevt);
			}
			else TangoCollection.INSTANCE.removeLink((TangoLink)tobj);

		}
		else {
			//      BEEP IF NULL OR NOT THE SAME
			this.getToolkit().beep();
		}
	}

	private void selectTag (GraphTag graphTag) {

		//get the non pending tags that are selected from the collection
		ArrayList selectedTags = TangoCollection.INSTANCE.getSelectedNonPendingTags ();
		// Toggles selection: a tag missing from the collection's selected list is selected, and
		// one already in it is deselected.
		if (selectedTags.indexOf(graphTag.getTangoTag ()) == -1) graphTag.setSelected(true);
		else graphTag.setSelected (false);
	}

	/**
	 * Passing the current anchor toggles it off, and null clears it. A signal is ignored and
	 * leaves the existing anchor in place.
	 */
	private void setAnchorTag (GraphTag graphTag) {

		//signals cannot be anchors.
		if(graphTag != null && TangoAttributes.SIGNAL.equals(graphTag.getTangoTag().getTagType())) return;

		if (anchorTag != null) anchorTag.setAnchor(false);
		if(graphTag != null && graphTag != anchorTag) {
			anchorTag = graphTag;
			anchorTag.setAnchor(true);
		}
		else anchorTag = null;
		this.repaint();
	}

	private void clearSelectedTags () {
		//get the collection tags that are selected
		ArrayList selectedTags = TangoCollection.INSTANCE.getSelectedNonPendingTags();
		//determine how many are selected
		int numSelected = selectedTags.size ();
		TangoTag tt = null;
		//for each set their selected property to false.
		for (int s = 0; s < numSelected; s++) {
			tt = (TangoTag) selectedTags.get(s);
			tt.setSelected (false);
		}
	}

	public TangoTagArray getSelectedTangoTagArray () {

		//get the collection tags that are selected
		ArrayList selectedTags = TangoCollection.INSTANCE.getSelectedNonPendingTags();
		//determine how many are selected
		int numSelected = (selectedTags != null) ? selectedTags.size (): 0;
		//create an array to store the selected graph tags in
		GraphTag[] dndCopies = new GraphTag[numSelected];
		TangoTag tt = null;
		GraphTag gt = null;
		for (int s = 0; s < numSelected; s++) {
			tt = (TangoTag) selectedTags.get(s);
			gt = (GraphTag) tt.retrieveComponent (this.CONTAINER_ID);
			// Every selected tag is expected to have a renderer here. The "[GraphTag]" preamble
			// lets drop and edit tell copies from this panel apart from ids carrying DND_PREAMBLE.
			dndCopies[s] = gt.copyForDnD ();
		}
		//make the select tags into a TangoTagArray with descriptive preamble.
		return new TangoTagArray("[GraphTag]", dndCopies);
	}

	private void editTag (GraphTag editTagRender) {

		//make sure editTagRender is a non-null value
		if (editTagRender == null) return;

		//get the string whose transfer can be started on a drag
		String tagId = null;
		try {tagId = (String) editTagRender.getTransferData (TangoTag.STRING_FLAVOR);}
		catch (UnsupportedFlavorException ufe) {Logs.trace (ufe);}
		catch (Exception e) {Logs.trace(e);}

		//remove initial preamble that makes searching the collection possible.
		if (tagId.startsWith ("[GraphTag]")) {
			// Strips whichever preamble the transfer string carries to leave the collection id.
			int idStart = "[GraphTag]".length();
			tagId = tagId.substring(idStart);
		}
		else if (tagId.startsWith(TangoTag.DND_PREAMBLE)) {
			int idStart = TangoTag.DND_PREAMBLE.length();
			tagId = tagId.substring(idStart);
		}

		//get the actual tag that the GraphTag references.
		TangoTag editTag = TangoCollection.INSTANCE.getCollectionTag (tagId);
		
		//if it's an event, show the basic tag editor for events.
		if(editTag instanceof TangoEvent) {
			// Only events have an editor here; timexes and signals are just logged.
			BasicTagEditor.showEventEditor (TangoGui.getMainFrame(), editTag);
			this.repaint();
			return;
		}

		//NON-EVENT OBJECTS
		if(editTag instanceof TangoTag) {

			//TIMEX TAGS
			if (TangoAttributes.TIMEX.equals(editTag.getTagType())) {
				Logs.debug ("EDIT THE SELECTED TIMEX: " + editTag.getLabelText());
				return;
			}

			//SIGNALS
			if (TangoAttributes.SIGNAL.equals(editTag.getTagType ())) {
				Logs.debug ("NOTHING TO EDIT ON A SIGNAL: " + editTag.getLabelText());
				return;
			}
		}
	}

	private void editLink (Point pressLoc, Point letgoLoc) {

		//get the components at the points
		Component pressc = this.getComponentAt(pressLoc);
		Component letgoc = this.getComponentAt(letgoLoc);

		//must not be null and must be the same component
		if (pressc != null && letgoc != null && pressc.equals(letgoc)) {
			//must be a graph link to edit.
			if (!(pressc instanceof TBoxLink)) return;
			//find the tango link and call the editor.
			TangoLink link = ((TBoxLink)pressc).getLink();
			// The link is repositioned after the dialog, since the edit can change it.
			LinkEditor.showLinkEditor(TangoGui.getMainFrame(),this,link,null);
			//reposition the link or it won't be right after editor exit
			((TBoxLink)pressc).reposition();
			//mark self for repaint
			this.repaint ();
		}
	}
	
	/**
	 * Picks a direction per axis by comparing the point with the visible rectangle: FALSE scrolls
	 * left or up, TRUE scrolls right or down, null leaves that axis still. A point inside the view
	 * sets both to null, so autoscroll is on but moves nothing.
	 */
	private void startAutoScroll(Point exitPoint) {
		this.autoscroll = true;
		JViewport jv = (JViewport) this.getParent ();
		Rectangle vr = jv.getViewRect ();
		this.horizontalScroll = null;
		if(exitPoint.x <= vr.x) this.horizontalScroll = Boolean.FALSE;
		if(exitPoint.x >= vr.x + vr.width) this.horizontalScroll = Boolean.TRUE;
		this.verticalScroll = null;
		if(exitPoint.y <= vr.y) this.verticalScroll = Boolean.FALSE;
		if(exitPoint.y >= vr.y + vr.height) this.verticalScroll = Boolean.TRUE;
	}

	private void startLinkDrawing(Point point) {
		this.drawingLink = true;
		this.startPoint = point;
		this.dragPoint = point;
	}

	private void stopLinkDrawing(boolean beep) {
		this.drawingLink = false;
		this.startPoint = null;
		this.dragPoint = null;
		if (beep) this.getToolkit().beep();
		this.repaint ();
	}

	private void createLink() {

		//start and drag point must be non-null
		if (!this.drawingLink || this.startPoint == null || this.dragPoint == null) {
			this.getToolkit().beep();
			return;
		}

		//find the start and end components
		Component refC = this.getComponentAt (this.startPoint);
		Component relC = this.getComponentAt (this.dragPoint);

		//refuse a self link straight away
		if (refC.equals(relC)) {
			this.getToolkit().beep();
			return;
		}

		//tool should be set
		String tool = this.selectedTool;

		//the tool determines what kind of link
		TangoTag refTag = ((GraphTag)refC).getTangoTag();
		TangoTag relTag = ((GraphTag)relC).getTangoTag();
		Class linkClass = null;
		if(tool.equals(TangoAttributes.SLINK_TOOL)) {
			// Each link class is loaded by name on first use and cached. linkClass stays null for
			// any other tool.
			linkClass = sLinkClass == null ? sLinkClass = classForName("org.mitre.tango.SLink") : sLinkClass;
		}
		if(tool.equals(TangoAttributes.TLINK_TOOL)) {
			linkClass = tLinkClass == null ? tLinkClass = classForName("org.mitre.tango.TLink") : tLinkClass;
		}
		if(tool.equals(TangoAttributes.ALINK_TOOL)) {
			linkClass = aLinkClass == null ? aLinkClass = classForName("org.mitre.tango.ALink") : aLinkClass;
		}

		/*
		* IF THE LINK CONNECTS TWO PREVIOUSLY CONNECTED NODES, EDIT IT.
		* OTHERWISE CREATE AND EDIT A NEW LINK OF THAT TYPE.
		* USER INPUT NEEDED TO FINISH LINK EDITING.
		*/
		
		TangoLink link = TangoCollection.INSTANCE.getLink(linkClass,refTag,relTag);

		//The objects are already linked in this way.
		if (link != null) {
			//Edit the link.
			LinkEditor.showLinkEditor(TangoGui.getMainFrame(), this, link, null);
			//Reposition the link after editing.
			( (TBoxLink) link.retrieveComponent(CONTAINER_ID)).reposition();
			this.repaint();
			return;
		}

		//create a new link if the editor returns one
		if(tool.equals(TangoAttributes.SLINK_TOOL)) {
			SLink newSLink = LinkEditor.showSLinkEditor(TangoGui.getMainFrame(), this, refTag, relTag, true);
			if(newSLink != null) {
				TangoCollection.INSTANCE.addLink (newSLink);
				this.repaint();
			}
		}

		//create a new link if the editor returns one
		if(tool.equals(TangoAttributes.TLINK_TOOL)) {
			TLink newTLink = LinkEditor.showTLinkEditor(TangoGui.getMainFrame(), this, refTag, relTag, true, null);
			if (newTLink != null) {
				TangoCollection.INSTANCE.addLink (newTLink);
				this.repaint();
			}
		}

		//create a new link if the editor returns one
		if(tool.equals(TangoAttributes.ALINK_TOOL)) {
			ALink newALink = LinkEditor.showALinkEditor(TangoGui.getMainFrame(), this, refTag, relTag, true);
			if(newALink != null) {
				TangoCollection.INSTANCE.addLink(newALink);
				this.repaint();
			}
		}
	}

	/**
	 * Under the RLINK tool, a double click on an event adds a second event over the same tag. It
	 * gets the same document position and screen location and is added already non-pending.
	 */
	private void tangoCreate (Point pressLoc, Point letgoLoc) {
		//GET THE COMPONENTS AT PRESS AND RELEASE
		Component pressc = this.getComponentAt(pressLoc);
		Component letgoc = this.getComponentAt(letgoLoc);

		//THEY MUST NOT BE NULL AND BE THE SAME
		if (pressc != null && letgoc != null && pressc.equals(letgoc)) {

			//MUST BE TANGOGRAPHTAGS TO CONTINUE
			if (!(pressc instanceof GraphTag)) {
				this.getToolkit().beep();
				return;
			}

			//MUST BE TANGOEVENTS TO CONTINUE
			TangoTag ttag = ((GraphTag) pressc).getTangoTag();
			if (!(ttag instanceof TangoEvent)) {
				this.getToolkit().beep();
				return;
			}

			try {
				TangoEvent tevt = (TangoEvent) ttag;

				//CREATE A NEW EVENT AROUND THE SAME TAG AT THE SAME POSITIONS
				TangoEvent newEvent = new TangoEvent(null, ttag);
				newEvent.setDocumentPosition(ttag.getDocumentPosition());
				newEvent.setScreenLocation(tevt.getScreenLocation());

				Logs.debug ("CREATED NEW EVENT: EDIT ME BEFORE ADDITION!");

				//JUST ADD THIS AND EDIT IT LATER
				newEvent.setPending(false);
				TangoCollection.INSTANCE.addEvent(newEvent);
			}
			catch (Throwable t) {
				Logs.trace (t);
			}
		}
		else {
			//      BEEP IF NULL OR NOT THE SAME
			this.getToolkit().beep();
		}
	}

	private void checkTimexLocation (TangoTag testTag) {
		if(testTag == null) return;
		GraphTag trender = (GraphTag) testTag.retrieveComponent (this.CONTAINER_ID);
		Point tloc = trender.getLocation ();
		// Row index comes from the current location by integer division, e.g. a y of top plus 45
		// is row 2. Rows 0 to 2 hold timexes only, so any other tag found there is pushed to row 3
		// (top plus 60) and placed again.
		int row = (tloc.y - this.top)/this.GRIDHEIGHT;
		if(!TangoAttributes.TIMEX.equals(testTag.getTagType ())) {
			if(row <= 2) {
				tloc.y = this.top + 3 * this.GRIDHEIGHT;
				tloc = this.checkLocation (trender, tloc);
				trender.setLocation (tloc);
				this.repaint();
			}
			return;
		}
		int preferredRow = testTag.getPreferredRow();
		// A timex moved below row 2 leaves its row list, and that row is laid out again. One in
		// rows 0 to 2 joins the list of its preferred row, whichever row it was dropped on.
		if(row > 2) {
			if(preferredRow == TangoAttributes.TIMEX_TAG_ROW0) {
				if(this.timexRow0.indexOf(testTag) != -1) {
					this.timexRow0.remove(testTag);
					this.layoutTimexRow0 ();
				}
			}
			if(preferredRow == TangoAttributes.TIMEX_TAG_ROW1) {
				if(this.timexRow1.indexOf(testTag) != -1) {
					this.timexRow1.remove(testTag);
					this.layoutTimexRow1 ();
				}
			}
		}
		else {
			if(preferredRow == TangoAttributes.TIMEX_TAG_ROW0) {
				if(this.timexRow0.indexOf(testTag) == -1) {
					this.timexRow0.add(testTag);
				}
				this.layoutTimexRow0 ();
			}
			if(preferredRow == TangoAttributes.TIMEX_TAG_ROW1) {
				if(this.timexRow1.indexOf(testTag) == -1) {
					this.timexRow1.add (testTag);
				}
			this.layoutTimexRow1 ();
			}
		}
	}

	private void layoutTimexRow0 () {

		Collections.sort (this.timexRow0, TIMEX_SORT);
		GraphTag gtag = null;
		TangoTag tag = null;
		int t = 0;
		int tagx, tagy, numTags;
		numTags = this.timexRow0.size();
		for(t = 0; t < numTags; t++) {
			tag = (TangoTag) this.timexRow0.get (t);
			gtag = (GraphTag) tag.retrieveComponent (this.CONTAINER_ID);
			// Row 0 is sorted by TIMEX_SORT and spaced 160 apart, starting 80 right of left: t 0
			// sits at left plus 80, t 1 at left plus 240. Row 1 fills the places in between.
			tagx = this.left + 80 + (t * 80 * 2);
			tagy = this.top;
			gtag.setLocation (new Point(tagx, tagy));
		}
		this.repaint();
	}

	private void layoutTimexRow1 () {

		// Row 1 is laid out only when GuiOptions allows it; otherwise its tags stay where
		// checkLocation put them. When laid out, they are sorted by TIMEX_SORT1 and placed at
		// left, left plus 160 and so on, one grid row below row 0.
		if (!GuiOptions.autoLayoutTimexRow1()) return;

		Collections.sort (this.timexRow1, TIMEX_SORT1);
		GraphTag gtag = null;
		TangoTag tag = null;
		int t = 0;
		int tagx, tagy, numTags;

		numTags = this.timexRow1.size();
		for(t = 0; t < numTags; t++) {
			tag = (TangoTag) this.timexRow1.get (t);
			gtag = (GraphTag) tag.retrieveComponent (this.CONTAINER_ID);
			tagx = this.left + (t * 80 * 2);
			tagy = this.top + this.GRIDHEIGHT;
			gtag.setLocation (new Point(tagx, tagy));
		}
		this.repaint();
	}

	public void paint(Graphics g) {

		//Nothing to do.
		if(g == null) return;

		//Paint basic panel elements.
		super.paint (g);

		//The grid can be displayed or hidden, show depending on GuiOptions flag.
		if(GuiOptions.showGrid ()) {
			//Specialize the graphics and color it.
			g.setColor(Color.lightGray);
			// Grid lines start at left and top and step by one cell up to GRAPH_SIZE, so they
			// match the cells checkLocation snaps to.
			int mainWidth = GraphConstants.GRAPH_SIZE.width;
			int mainHeight = GraphConstants.GRAPH_SIZE.height;

			//Start at the vertical lines, incrementing from left to the width of graph,
			//a multiple of GRIDWIDTH.
			int gx = 0;
			for(gx = 0 + this.left; gx < mainWidth; gx += this.GRIDWIDTH) {
				g.drawLine (gx, 0, gx, mainHeight);
			}
			//Vertical lines complete, start horizontal lines, incrementing  down start point
			//by GRIDHEIGHT.
			int gy = 0;
			for(gy = 0 + this.top; gy < mainHeight; gy += this.GRIDHEIGHT) {
				g.drawLine (0, gy, mainWidth, gy);
			}
		}

		//Now draw inprogress links if they exist.
		if(this.drawingLink && this.startPoint != null && this.dragPoint != null) {

			//Specialize the color and draw the link.
			Color dragColor = TangoProperties.getNodeColor ("drag");
			// Drawn after super.paint so the line in progress shows on top of the child renderers.
			g.setColor (dragColor);
			g.drawLine(this.startPoint.x, this.startPoint.y, this.dragPoint.x, this.dragPoint.y);
		}
	}

	/**
	 * Child renderers report points relative to themselves. This shifts the event by the source's
	 * location into panel coordinates, or back again when undo is true. The event object is
	 * changed in place, so callers translate before their work and undo after. Any source that is
	 * neither this panel nor a GraphTag is cast to TBoxLink.
	 */
	private MouseEvent fixEvent(MouseEvent evt, boolean undo) {

		//Nothing to fix.
		if(evt == null) return null;

		//Get the source and see if it is self.
		Object source = evt.getSource ();
		if (source.equals(this)) return evt;

		//The source is not self, so it is an inner component:
		//shift the point into the coordinates of this panel.
		Point offset = null;

		//get the location depending on type for now.
		if(source instanceof GraphTag) offset = ((GraphTag)source).getLocation();
		else offset = ((TBoxLink)source).getLocation();

		//undo reverses the translation.
		int dir = undo? -1 : 1;

		//translate by the location of source.
		evt.translatePoint(dir * offset.x, dir * offset.y);

		//return the translated event.
		return evt;
	}

	public void mouseClicked(MouseEvent evt) {


		// Only events from child renderers go to the click manager; the panel's own events are not
		// forwarded.
		evt = this.fixEvent(evt, false);
		if (evt != null && !evt.getSource().equals(this)) {
			this.clickManager.mouseClicked(evt);
		}
		evt = this.fixEvent(evt, true); //undo
	}

	public void mousePressed(MouseEvent evt) {

		// Any press ends autoscroll. It restarts only when the cursor leaves the panel while a
		// link or drag is in progress.
		this.autoscroll = false;

		evt = this.fixEvent(evt, false);
		if (evt != null && !evt.getSource().equals(this)) {
			this.clickManager.mousePressed(evt);
		}

		//JUST DON'T CARE IF THE CURRENT TOOL IS NOT OF INTEREST
		boolean interested = false;
		interested |= TangoAttributes.SELECT_TOOL.equals(this.selectedTool);
		interested |= TangoAttributes.SLINK_TOOL.equals(this.selectedTool);
		interested |= TangoAttributes.TLINK_TOOL.equals(this.selectedTool);
		interested |= TangoAttributes.ALINK_TOOL.equals(this.selectedTool);
		interested |= TangoAttributes.SMARTLINK_TOOL.equals(this.selectedTool);

		//BE SURE THAT EVT IS VALID
		interested &= evt != null;

		if (!interested) return;

		//GET INFORMATION ABOUT THE LOCATION WHERE THE EVENT OCCURRED
		int button = evt.getButton();

		//ONLY THE FIRST BUTTON IS HANDLED
		if (button != MouseEvent.BUTTON1) {
			this.stopLinkDrawing(false);
			return;
		}

		//GET THE LOCATION AND DETERMINE WHAT COMPONENT IS BELOW THE MOUSE
		Point evtPoint = evt.getPoint ();
		Component c = this.getComponentAt(evtPoint);

		//SPECIFIC TO THE SELECT TOOL
		if (TangoAttributes.SELECT_TOOL.equals(this.selectedTool)) {

			//CTRL NOT DOWN: CLEAR OTHER SELECTED COMPONENTS; THEN SELECT SINGLE COMPONENT IF FOUND
			if (c != null && c instanceof GraphTag) {
				GraphTag gt = (GraphTag) c;
				// Without Ctrl the rest of the selection is cleared first. A Ctrl-click toggles
				// this tag and leaves the others as they are.
				if (!evt.isControlDown()) {
					this.clearSelectedTags();
					this.selectTag(gt);
				}
				else this.selectTag(gt);
			}
			return;
		}

		//SPECIFIC TO THE SLINK TOOL
		if (TangoAttributes.SLINK_TOOL.equals(this.selectedTool)) {
			if (c != null && c instanceof GraphTag) {
				String tagType = ((GraphTag)c).getTangoTag().getTagType();
				if(TangoAttributes.EVENT.equals(tagType) || TangoAttributes.SIGNAL.equals(tagType)) {
					this.startLinkDrawing(evtPoint);
					return;
				}
			}
			this.stopLinkDrawing(true);
			return;
		}

		//SPECIFIC TO THE TLINK TOOL
		if(TangoAttributes.TLINK_TOOL.equals(this.selectedTool)) {
			if (c != null && c instanceof GraphTag) {
				String tagType = ((GraphTag)c).getTangoTag().getTagType();
				if(TangoAttributes.EVENT.equals(tagType) || TangoAttributes.TIMEX.equals(tagType)) {
					this.startLinkDrawing(evtPoint);
					return;
				}
			}
			this.stopLinkDrawing(true);
			return;
		}

		//TOOL SPECIFIC TO THE ALINK TOOL
		if(TangoAttributes.ALINK_TOOL.equals(this.selectedTool)) {
			if (c != null && c instanceof GraphTag) {
				String tagType = ((GraphTag)c).getTangoTag().getTagType();
				if(TangoAttributes.EVENT.equals(tagType)) {
					this.startLinkDrawing(evtPoint);
					return;
				}
			}
			this.stopLinkDrawing(true);
			return;
		}

		//TOOL SPECIFIC TO THE SMARTLINK TOOL
		if(TangoAttributes.SMARTLINK_TOOL.equals(this.selectedTool)) {
			if (c != null && c instanceof GraphTag) {
				GraphTag gt = (GraphTag) c;
				// Under the smartlink tool, Ctrl-click sets the anchor, or clears it if this tag
				// is already the anchor.
				if (evt.isControlDown()) this.setAnchorTag(gt);
			}
			return;
		}

		//ANY OTHER TOOL: STOP THE LINK.
		this.stopLinkDrawing(true);
		evt = this.fixEvent(evt, true);
	}

	public void mouseReleased(MouseEvent evt) {

		this.autoscroll = false;

		evt = this.fixEvent(evt, false);
		if (evt != null && !evt.getSource().equals(this)) {
			this.clickManager.mouseReleased(evt);
		}

		//JUST DON'T CARE IF THE CURRENT TOOL IS NOT OF INTEREST
		boolean interested = false;
		interested |= TangoAttributes.SLINK_TOOL.equals(this.selectedTool);
		interested |= TangoAttributes.TLINK_TOOL.equals(this.selectedTool);
		interested |= TangoAttributes.ALINK_TOOL.equals(this.selectedTool);

		//BE SURE THAT EVT IS VALID
		interested &= evt != null;

		if (!interested) return;

		//GET THE LOCATION AND DETERMINE WHAT COMPONENT IS BELOW THE MOUSE
		Point evtPoint = evt.getPoint();

		//SET THE DRAG POINT
		this.dragPoint = evtPoint;

		//SHOW THE DRAWING
		this.repaint();


		//GET THE VERY HIGHEST CONTAINER AT EVTPOINT
		Component c = this.getComponentAt (evtPoint);

		//PERFORM ACTION ONLY IF THE TOOL IS SPECIFIC
		if (TangoAttributes.SLINK_TOOL.equals(this.selectedTool)) {
			if (c != null && c instanceof GraphTag) {
				String tagType = ((GraphTag)c).getTangoTag().getTagType();
				// An SLink may start on an event or a signal but must end on an event. A TLink
				// starts and ends on an event or a timex. An ALink joins events only.
				if(TangoAttributes.EVENT.equals(tagType)) {
					this.createLink();
					// Link state is cleared only after createLink, which needs startPoint and
					// dragPoint.
					this.stopLinkDrawing(false);
					return;
				}
			}
			this.stopLinkDrawing(true);
			return;
		}

		if (TangoAttributes.TLINK_TOOL.equals(this.selectedTool)) {
			if (c != null && c instanceof GraphTag) {
				String tagType = ((GraphTag)c).getTangoTag().getTagType();
				if(TangoAttributes.EVENT.equals(tagType) || TangoAttributes.TIMEX.equals(tagType)) {
					this.createLink();
					this.stopLinkDrawing(false);
					return;
				}
			}
			this.stopLinkDrawing(true);
			return;
		}

		if (TangoAttributes.ALINK_TOOL.equals(this.selectedTool)) {
			if (c != null && c instanceof GraphTag) {
				String tagType = ((GraphTag)c).getTangoTag().getTagType();
				if(TangoAttributes.EVENT.equals(tagType)) {
						this.createLink();
					this.stopLinkDrawing(false);
					return;
				}
			}
			this.stopLinkDrawing(true);
			return;
		}

		//ACT LIKE A FAIL ANY OTHER TIME
		this.stopLinkDrawing(true);
		evt = this.fixEvent(evt, true);
	}

	public void mouseEntered(MouseEvent evt) {
		this.autoscroll = false;
	}

	public void mouseExited(MouseEvent evt) {
		// Leaving the panel starts autoscroll only while a link is being drawn. The exit point is
		// taken in this panel's coordinates, also when a tag reports the exit.
		if(this.drawingLink) {
			this.startAutoScroll(this.fixEvent(evt, false).getPoint ());
			this.fixEvent(evt, true);
		}
	}

	public void mouseDragged(MouseEvent evt) {

		evt = this.fixEvent(evt, false);
		if (evt != null && !evt.getSource().equals(this)) {
			this.clickManager.mouseDragged (evt);
		}

		//JUST DON'T CARE IF THE CURRENT TOOL IS NOT OF INTEREST
		boolean interested = false;
		interested |= TangoAttributes.SLINK_TOOL.equals(this.selectedTool);
		interested |= TangoAttributes.TLINK_TOOL.equals(this.selectedTool);
		interested |= TangoAttributes.ALINK_TOOL.equals(this.selectedTool);
		interested &= evt != null;

		if (!interested) return;

		//IF THE LINK IS BEING DRAWN, MOVE ITS END POINT
		if (this.drawingLink) {
			//EXTEND THE DRAG POINT
			this.dragPoint = evt.getPoint();
			// While a link is drawn, dragPoint follows the cursor and paint draws the line to it.
			evt = this.fixEvent(evt, true);
			//SHOW THE DRAWING
			this.repaint();
		}
	}

	public void mouseMoved(MouseEvent evt) {

		evt = this.fixEvent(evt, false);
		if (evt != null && !evt.getSource().equals(this)) {
			this.clickManager.mouseMoved(evt);
		}
		evt = this.fixEvent(evt, true);
	}


	/* HANDLES DOCUMENT, TAG, AND LINK ADDITION AND REMOVAL */
	public void collectionChange(CollectionEvent evt) {
		if(evt == null) {
			return;
		}

		//	DETERMINE A COLLECTION EVENT OBJECT TYPE
		Object target = evt.getTarget();
		if (target instanceof TangoDocument) {
			// Removing a document clears every renderer, both timex rows, any link in progress,
			// drag state, the anchor and autoscroll.
			if (!evt.wasAdded()) {
				//REMOVE ALL GRAPHLINKS AND GRAPHTAGS
				this.removeAll();

				//CLOSE THE TANGO BOX FRAME
				if(TangoGui.getTBoxFrame() != null)
					TangoGui.getTBoxFrame().dispose ();

				//CLEAR GUI-SPECIFIC CONTAINERS
				this.timexRow0.clear();
				this.timexRow1.clear();
				this.stopLinkDrawing(false);

				//CLEAR DRAG INFORMATION
				this.dragStartPoint = null;

				//RESET ANCHOR TAG
				this.setAnchorTag(null);

				//RESET AUTOSCROLL
				this.autoscroll = false;

				//PAINT
				this.repaint();
			}
		}

		//TAGS
		if (target instanceof TangoTag) {
			TangoTag tag = (TangoTag) target;
           if(evt.wasAdded()) {
				// Pending tags are not shown; propertyChange adds them once they stop being
				// pending.
				if(!tag.isPending()) this.addTag(tag);
           }
           else this.removeTag(tag);
		}


		//LINKS
		if (target instanceof TangoLink) {
			TangoLink link = (TangoLink) target;
			if(evt.wasAdded()) this.addLink(link);
			else this.removeLink(link);
		}
	}

	public void dragEnter(DragSourceDragEvent evt) {this.autoscroll = false;}

	public void dragOver(DragSourceDragEvent evt) {}

	public void dropActionChanged(DragSourceDragEvent evt) {}

	public void dragExit(DragSourceEvent evt) {
		// Only for a drag that started in this panel, and only when autoscroll is not already
		// running.
		if(this.dragStartPoint != null && !this.autoscroll) {
			JViewport jv = (JViewport) this.getParent();
			Point offset = new Point(0,0);
			// Summing the locations of the viewport and all its ancestors turns the exit location
			// into viewport coordinates. Adding the view position then gives panel coordinates for
			// startAutoScroll.
			for(Container c = jv; c!= null; c = c.getParent()) {
				Point cl = c.getLocation();
				offset.translate (cl.x, cl.y);
			}
			Point jvp = jv.getViewPosition();
			Point exitPoint = evt.getLocation();
			exitPoint.translate (-offset.x, -offset.y);
			exitPoint.translate (jvp.x, jvp.y);
			this.startAutoScroll(exitPoint);
		}
	}

	public void dragDropEnd(DragSourceDropEvent evt) {
		this.autoscroll = false;
		if (evt == null) return;
		// Clearing dragStartPoint lets startDrag begin the next drag.
		this.dragStartPoint = null;
	}

	public void dragEnter(DropTargetDragEvent evt) {}

	public void dragOver(DropTargetDragEvent evt) {}

	public void dropActionChanged(DropTargetDragEvent evt) {}

	public void dragExit(DropTargetEvent evt) {}

	public void drop(DropTargetDropEvent evt) {
		if (evt == null) return;

		try{
			Transferable transferable = evt.getTransferable();
			boolean isstring = transferable.isDataFlavorSupported(TangoTag.STRING_FLAVOR);
			boolean isarray = transferable.isDataFlavorSupported(TangoTagArray.TANGOARRAY_FLAVOR);
			// Only plain id strings and tag arrays are accepted. Anything else, or any exception
			// below, rejects the drop.
			if (!isstring && !isarray) {
				evt.rejectDrop();
				evt.getDropTargetContext().dropComplete(false);
				return;
			}

			Point dropLocation = evt.getLocation ();
			//find distance of offset from the tag's top-left corner
			int dx = this.dragStartPoint != null ? (dropLocation.x - this.dragStartPoint.x) : (dropLocation.x-GraphConstants.TAG_SIZE.width/2);
			int dy = this.dragStartPoint != null ? (dropLocation.y - this.dragStartPoint.y) : (dropLocation.y-GraphConstants.TAG_SIZE.height/2);

			if (isarray) {
				TangoTagArray droppedTags = (TangoTagArray) transferable.getTransferData(TangoTagArray.TANGOARRAY_FLAVOR);
				this.dropTangoTagArray(droppedTags,dx,dy);
				evt.acceptDrop (DnDConstants.ACTION_COPY_OR_MOVE);
				evt.getDropTargetContext().dropComplete(true);
				return;
			}

			if (isstring) {
				//THE STRING IS PASSED FROM THE DRAG SOURCE
				String droppedId = (String) transferable.getTransferData (TangoTag.STRING_FLAVOR);
				if(droppedId == null) {
					evt.rejectDrop();
					evt.getDropTargetContext().dropComplete(false);
					return;
				}
				boolean dropped = this.dropTangoTag(droppedId,dx,dy);
				if (dropped) {
					evt.acceptDrop (DnDConstants.ACTION_COPY_OR_MOVE);
					evt.getDropTargetContext().dropComplete(true);
				}
				else {
					evt.rejectDrop();
					evt.getDropTargetContext().dropComplete(false);
				}
				return;
			}
		} catch (Throwable t) {
			Logs.trace (t);
			evt.rejectDrop();
			evt.getDropTargetContext ().dropComplete (false);
			return;
		}
		evt.rejectDrop();
		evt.getDropTargetContext().dropComplete(false);
	}

	protected boolean dropTangoTagArray (TangoTagArray droppedTags, int dx, int dy) {
		if (droppedTags == null) return false;

		// The "[GraphTag]" preamble marks an array dragged from this panel; an array from anywhere
		// else clears the current selection first.
		if (!droppedTags.getPreamble ().equals ("[GraphTag]")) this.clearSelectedTags();

		Object[] tags = droppedTags.getTangoTagArray ();
		if (tags == null) return false;

		// A failure on one tag is logged and the rest still drop; the method returns true whenever
		// the array is non-null.
		for (int i = 0; i < tags.length; ++i) {
			try {
				String tId = null;
				if(tags[i] instanceof TangoTag) tId = (String)((TangoTag) tags[i]).getTransferData(TangoTag.STRING_FLAVOR);
				if(tags[i] instanceof GraphTag) {
					GraphTag gt = (GraphTag)tags[i];
					tId = (String)gt.getTransferData(TangoTag.STRING_FLAVOR);
				}
				if(tId != null) this.dropTangoTag (tId,dx,dy);
			}
			catch(UnsupportedFlavorException ufe) {Logs.trace(ufe);}
			catch(IOException ioe) {Logs.trace(ioe);}
		}
		return true;
	}

	private boolean dropTangoTag (String droppedId, int dx, int dy) {

		// An id with neither preamble leaves droppedTag null. The two calls below return early on
		// null, and the drop still reports success.
		TangoTag droppedTag = null;

		//IF A GRAPHTAG WAS DROPPED
		if(droppedId.startsWith("[GraphTag]")) {
			int idStart = "[GraphTag]".length ();
			droppedId = droppedId.substring(idStart);
			droppedTag = TangoCollection.INSTANCE.getCollectionTag(droppedId);
			// A tag dragged within this panel moves by the offset from its current place, then
			// snaps back onto a free grid cell.
			GraphTag gt = (GraphTag) droppedTag.retrieveComponent (this.CONTAINER_ID);
			Point dropLocation = gt.getLocation();
			dropLocation.translate(dx,dy);
			dropLocation = this.checkLocation(gt,dropLocation);
			gt.setLocation(dropLocation);
		}

		//IF A TABLEVIEW TANGOTAG WAS DROPPED
		if(droppedId.startsWith(TangoTag.DND_PREAMBLE)) {
			int idStart = TangoTag.DND_PREAMBLE.length();
			droppedId = droppedId.substring(idStart);
			droppedTag = TangoCollection.INSTANCE.getCollectionTag(droppedId);
			// A tag from the table view starts from its stored screen location, or (-1,-1) if it
			// has none, shifted by the offset. With no drag start, that gives the cursor minus
			// half a tag, less one pixel.
			Point dropLocation = droppedTag.getScreenLocation ();
			dropLocation = dropLocation != null ? dropLocation : new Point(-1,-1);
			dropLocation.translate(dx,dy);
			droppedTag.setScreenLocation(dropLocation);
			droppedTag.setPending(false);
		}

		this.checkTimexLocation(droppedTag);

		//DO AUTOLINKING
		this.autoLink(droppedTag);

		return true;
	}


	private void autoLink (TangoTag tag) {
		//make sure both tags are non-null.
		if(this.anchorTag == null || tag == null) return;

		//make sure the tag is an EVENT or TIMEX
		if(!TangoAttributes.EVENT.equals(tag.getTagType()) && !TangoAttributes.TIMEX.equals(tag.getTagType())) return;

		//look at the relative x-location of tag vs the anchor.
		int ax = this.anchorTag.getLocation ().x;
		int tx = tag.getScreenLocation ().x;

		//determine if it's before or after
		boolean before = tx + GraphConstants.TAG_SIZE.width <= ax;
		boolean after = ax + GraphConstants.TAG_SIZE.width <= tx;

		// The TLink class is loaded by name once and then reused from tLinkClass.
		Class cl = tLinkClass == null ? tLinkClass = classForName("org.mitre.tango.TLink") : tLinkClass;

		//see if the two are already linked.
		TangoLink link = TangoCollection.INSTANCE.getLink(cl, tag, this.anchorTag.getTangoTag());

		// With no TLink yet between the dropped tag and the anchor, before and after create one
		// directly, with the dropped tag as reference. An overlap opens the editor preset to
		// SIMULTANEOUS, unless GuiOptions says to ignore ambiguous cases.
		if(link == null) {
			if(before) {
				link = new TLink(null, null, tag, this.anchorTag.getTangoTag(), "BEFORE");
				TangoCollection.INSTANCE.addLink (link);
				return;
			}
			if(after) {
				link = new TLink(null, null, tag, this.anchorTag.getTangoTag (), "AFTER");
				TangoCollection.INSTANCE.addLink (link);
				return;
			}
			if (!GuiOptions.ignoreAmbiguousAutoLink()) {
				link = LinkEditor.showTLinkEditor(TangoGui.getMainFrame(), this, this.anchorTag.getTangoTag(), tag, true, "SIMULTANEOUS");
				if(link != null) TangoCollection.INSTANCE.addLink (link);
				return;
			}
			//ambiguous position and ambiguous links are ignored: nothing to link
			return;
		}

		//determine if the relation should be changed to flip-sense.
		if(link.getRefNode().equals(this.anchorTag.getTangoTag())) {
			if(before) {
				before = false;
				after = true;
			}
			else if (after) {
				after = false;
				before = true;
			}
		}

		//set the relation to before or edit the relation as appropriate.
		if(before) {
			link.setRelType("BEFORE");
			return; //no need to edit
		}
		if(after) {
			link.setRelType ("AFTER");
			return; //no need to edit
		}
		if (!GuiOptions.ignoreAmbiguousAutoLink()) {
			LinkEditor.showLinkEditor (TangoGui.getMainFrame(), this, link, "SIMULTANEOUS");
			((TBoxLink)link.retrieveComponent (this.CONTAINER_ID)).reposition();
			this.repaint();
		}
		return;
	}

	public void autoArrange() {

		Logs.debug ("Beggining to autoarrange...");

		//ARRANGE AT THE TANGOTAG LEVEL
		AutoArrange.autoArrange (this);

		//RENDER NEW GRAPHTAG LOCATIONS
		Component[] components = this.getComponents();
		int numComponents = components != null ? components.length : 0;
		for(int c = 0; c < numComponents; c++) {
			if(components[c] != null && components[c] instanceof GraphTag) {
				GraphTag gt = (GraphTag) components[c];
				Point location = gt.getTangoTag ().getScreenLocation();
				location = this.checkLocation (gt, location);
				gt.setLocation (location);
			}
		}
		this.repaint();

		Logs.debug("Done autoarranging");
	}

	public void dragGestureRecognized(DragGestureEvent evt) {
		if (evt == null) return;

		//NO DRAGGING WHILE A LINKING TOOL IS SELECTED.
		if(TangoAttributes.SLINK_TOOL.equals(this.selectedTool)) return;
		if(TangoAttributes.TLINK_TOOL.equals(this.selectedTool)) return;
		if(TangoAttributes.ALINK_TOOL.equals(this.selectedTool)) return;

		//ONLY GRAPHTAGS CAN BE DRAGGED
		Component c = this.getComponentAt(evt.getDragOrigin());
		if(c instanceof GraphTag) {
			GraphTag dragTag = (GraphTag) c;
			// The anchor cannot be dragged. Outside the select tool a single copy is dragged;
			// under the select tool the whole selection is.
			if(dragTag.equals(this.anchorTag)) return;
			if(!TangoAttributes.SELECT_TOOL.equals(this.selectedTool)) {
				GraphTag dndCopy = dragTag.copyForDnD();
				try{this.startDrag (evt, DragSource.DefaultCopyDrop, dndCopy, this);}
				catch (Throwable t) {Logs.trace(t);}
			}
			else { //THE TOOL IS THE SELECT TOOL: MIGHT BE MORE THAN ONE TAG DRAGGED
				TangoTagArray selectedTags = this.getSelectedTangoTagArray ();
				int numSelected = selectedTags != null ? selectedTags.size() : 0;
				if(numSelected <= 0) return;
				try {this.startDrag(evt, DragSource.DefaultCopyDrop, selectedTags, this);}
				catch(Throwable t){Logs.trace(t);}
			}
		}
	}

	private synchronized void startDrag(DragGestureEvent evt,Cursor cursor,Transferable object, DragSourceListener dsl) {
		// Tries once: a drag the source refuses is only logged, since the event thread it runs on
		// must also end any earlier drag. A non-null dragStartPoint means a drag from this panel is
		// in progress, and while it is set no new drag starts. dragDropEnd clears it.
		if (this.dragStartPoint == null) {
			try {
				this.dragSource.startDrag(evt, cursor, object, dsl);
				this.dragStartPoint = evt.getDragOrigin();
			} catch (InvalidDnDOperationException idoe) {
				StringBuffer wsb = new StringBuffer();
				wsb.append("Could not start drag immediately: ");
				wsb.append(idoe.getMessage());
				Logs.warn(wsb.toString());
			}
		}
	}

	public Dimension getPreferredScrollableViewportSize() {return GraphConstants.GRAPH_SIZE;}
	public Dimension getPreferredSize() {return GraphConstants.GRAPH_SIZE;}
	/**
	 * Block scrolling moves one grid cell: 20 vertically, 40 horizontally.
	 */
	public int getScrollableBlockIncrement (Rectangle visibleRect,	int orientation, int direction) {return orientation == SwingConstants.VERTICAL ? 20 : 40;}
	public boolean getScrollableTracksViewportHeight() {return false;}
	public boolean getScrollableTracksViewportWidth() {return false;}
	public int getScrollableUnitIncrement (Rectangle visibleRect , int orientation, int direction) {
		return (orientation == SwingConstants.VERTICAL) ? (int) GraphConstants.TAG_SIZE.getHeight() : (int)GraphConstants.TAG_SIZE.getWidth();
	}

	public void mouseClick (ClickEvent evt) {
		if (evt == null) return;

		evt.getButton();
		int numClicks = evt.getNumClicks();

		Point pressLoc = evt.getPressLoc();
		Point letgoLoc = evt.getReleaseLoc();

		// Only multi-clicks act here: they edit under no tool, the select tool or the smartlink
		// tool, delete under the delete tool, and create an event under the RLINK tool.
		if (numClicks > 1) {
			//EDIT ON DOUBLE CLICK WITH NO TOOL, THE SELECT TOOL OR THE SMARTLINK TOOL
			boolean editObject = this.selectedTool == null;
			editObject |= TangoAttributes.SELECT_TOOL.equals(this.selectedTool);
			editObject |= TangoAttributes.SMARTLINK_TOOL.equals(this.selectedTool);

			if (editObject) {
				//GET THE COMPONENT AT PRESSLOC
				Component c = this.getComponentAt(pressLoc);

				if(c != null) {
					if(c instanceof GraphTag) {
						   GraphTag gt = (GraphTag) c;
							this.editTag(gt);
					}
					if(c instanceof TBoxLink) this.editLink (pressLoc,letgoLoc);
				}
			}

			if (TangoAttributes.DELETE_TOOL.equals(this.selectedTool)) this.tangoDelete(pressLoc,letgoLoc);
			if (TangoAttributes.RLINK_TOOL.equals(this.selectedTool)) this.tangoCreate (pressLoc, letgoLoc);
		}
	}

	public void toolChange (String newTool) {

//		SET THE DEFAULTS FOR SELECT TOOL AND CANCEL DRAWING ANY LINKS
		this.selectedTool = newTool;
		// A null tool falls back to select. Every change also clears the selection, the anchor and
		// any link in progress.
		if (this.selectedTool == null) {
			this.parentPanel.selectSelectTool();
			this.selectedTool = TangoAttributes.SELECT_TOOL;
		}
		this.clearSelectedTags();
		this.setAnchorTag(null);
		this.stopLinkDrawing(false);
	}

	public void propertyChange (PropertyChangeEvent evt) {
		if (evt == null) return;
		String propertyName = evt.getPropertyName ();
		if(evt.getSource() instanceof TangoTag && TangoTag.PENDING_CHANGE.equals (propertyName)) {
			TangoTag tag = (TangoTag) evt.getSource();
			// A tag that turns pending leaves the graph; one that turns non-pending is added.
			if (tag.isPending()) this.removeTag(tag);
			else this.addTag(tag);
		}
	}

	/* AUTOSCROLL CLOCK: SCROLLS THE VIEWPORT WHILE AUTOSCROLL IS ON */
	public void run() {
		// The loop has no exit and polls every 100 ms. Each tick moves the view one grid step, 40
		// across or 20 down, clamped between 0 and GRAPH_SIZE minus the visible extent.
		while(true) {
			if(this.autoscroll) {
				if(this.horizontalScroll != null) {
				int direction = (Boolean.TRUE.equals(this.horizontalScroll)) ? 1 : -1;
				JViewport jv = (JViewport) this.getParent ();
				Point vl = jv.getViewPosition ();
				vl.translate (direction * 40, 0);
				if(vl.x < 0) vl.setLocation(0,vl.y);
				int maxX = GraphConstants.GRAPH_SIZE.width - jv.getExtentSize().width;
				if(vl.x > maxX) vl.setLocation(maxX,vl.y);
				jv.setViewPosition(vl);
				}
				if(this.verticalScroll != null) {
				int direction = (Boolean.TRUE.equals(this.verticalScroll)) ? 1 : -1;
				JViewport jv = (JViewport) this.getParent ();
				Point vl = jv.getViewPosition ();
				vl.translate (0, direction * 20);
				if(vl.y < 0) vl.setLocation(vl.x, 0);
				int maxY = GraphConstants.GRAPH_SIZE.height - jv.getExtentSize().height;
				if(vl.y > maxY) vl.setLocation(vl.x, maxY);
				jv.setViewPosition(vl);
				}
			}
			try {Thread.sleep(100);}catch(Throwable t) { }
		}
	}

	/* CACHED LINK CLASSES */
	private static Class sLinkClass;
	private static Class tLinkClass;
	private static Class aLinkClass;

	/* LOADS A CLASS BY NAME, TURNING A MISSING CLASS INTO A NoClassDefFoundError */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			// Wraps the checked exception in an error that keeps it as the cause, so callers need
			// no try block.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
