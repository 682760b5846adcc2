/*
 * Shows the tags and links from the shared TangoCollection as child components on a null-layout
 * panel, snapped to a grid of 40×20 pixel cells. Collection events and pending-state property
 * changes add or remove the renderers, which are cached on each model object under CONTAINER_ID so
 * that re-adding reuses them. Mouse events from child renderers are shifted into panel coordinates
 * and fed to the click manager and to the current tool's logic (selection, rubber-band link lines,
 * anchor, delete, create). A drag from this panel records dragStartPoint, drop uses it to compute
 * the move offset, and dragDropEnd clears it. A background thread started by the constructor
 * scrolls the enclosing viewport while the autoscroll flags set by the exit handlers stay on.
 */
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
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

import org.mitre.tango.Logs;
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

/**
 * T-Box panel is a container for the T-Box tag, link and network components
 */
public class TBoxPanel extends JPanel implements CollectionListener, MouseClickListener, ToolListener, DropTargetListener, DragGestureListener, DragSourceListener, MouseMotionListener, MouseListener, Scrollable, ScrollPaneConstants, PropertyChangeListener, Runnable {

  /**
   * Key under which each tag's and link's renderer is stored on its model object with
   * storeComponent and read back with retrieveComponent; every add, remove, layout and drop path
   * finds renderers through it.
   */
  public static final String CONTAINER_ID = "TBoxPanel.containerId";
  /**
   * Sort order for the timex tags in row 0, used by layoutTimexRow0.
   */
  public static final TimexTagValComparator TIMEX_SORT = new TimexTagValComparator();
  /**
   * Sort order for the timex tags in row 1, used by layoutTimexRow1.
   */
  public static final TangoTagOrderComparator TIMEX_SORT1 = new TangoTagOrderComparator();


  /**
   * Held while renderers are added to or removed from the panel and while a renderer's visibility
   * changes.
   */
  private Object lock = new Object();

  private DropTarget dropTarget = null;
  private DragSource dragSource = null;
  /**
   * Panel point where the current drag began. It is set only after DragSource accepts a drag, and
   * drop subtracts it from the drop point to get the move offset. While it is non-null, no new
   * drag starts.
   */
  private Point dragStartPoint = null;

  /**
   * Name of the active tool; the constructor and toolChange both replace null with the select
   * tool.
   */
  private String selectedTool = null;
  /**
   * Renderer marked as anchor for the smart-link tool; setAnchorTag clears the old flag before
   * setting a new one, so at most one renderer carries it.
   */
  private TBoxTag anchorTag = null;
  
  /**
   * Timex tags sitting in the two top rows, kept by checkTimexLocation and positioned in sorted
   * order by the layoutTimexRow methods.
   */
  private ArrayList timexRow0 = new ArrayList();
  private ArrayList timexRow1 = new ArrayList();

  /**
   * Pixel margins taken from the border insets in the constructor. Grid lines and snapping are
   * measured from left and top. These fields are static, so every panel shares the values of the
   * last one built.
   */
  private static int top = 0;
  private static int bottom = 0;
  private static int left = 0;
  private static int right = 0;  
  /**
   * Grid cell size, also the autoscroll step per tick; the half values are the rounding thresholds
   * in checkLocation.
   */
  private static int GRIDWIDTH = 40;
  private static int GRIDHEIGHT = 20;
  private static int HALFWIDTH = GRIDWIDTH/2;
  private static int HALFHEIGHT = GRIDHEIGHT/2;


  // for drawing drag lines...
  private boolean drawingLink = false;
  /**
   * Ends of the rubber-band line that paint draws while drawingLink is true.
   */
  private Point startPoint = null;
  private Point dragPoint = null;

  // for automatic scrolling...
  private boolean autoscroll = false;
  /**
   * Autoscroll direction per axis, set by startAutoScroll and read by run: TRUE moves toward
   * larger coordinates, FALSE toward smaller ones, and null leaves that axis still.
   */
  private Boolean verticalScroll = null;
  private Boolean horizontalScroll = null;

  /**
   * Turns press, release and drag events from child renderers into ClickEvents delivered to
   * mouseClick.
   */
  private MouseClickManager clickManager = null;

  private TangoPanel parentPanel;

  Rectangle currentRect = null;
  Rectangle rectToDraw = null;
  Rectangle previousRectDrawn = new Rectangle();

  private boolean drawingRect = false;

  /**
   * Creates a new T-Box panel
   */
  public TBoxPanel(TangoPanel parent) {
    super();
    this.parentPanel = parent;

    setBackground(Color.white);
    // Keeps the parent's tool buttons in step with the select tool the panel starts with.
    parentPanel.selectSelectTool();
    selectedTool = TangoAttributes.SELECT_TOOL;

    setBorder(new BevelBorder(BevelBorder.LOWERED));

    // Insets come from the bevel border set just above, so the border must be in place before the
    // margins are read.
    top = getInsets().top + 2; // depends on border size
    bottom = getInsets().bottom + 2; // depends on border size
    left = getInsets().left + 5;
    right = getInsets().right + 5;
    
    // With no layout manager, every child is placed by explicit setBounds or setLocation calls.
    setLayout(null);

    clickManager = TangoPanel.createMouseClickManager(this, this);
    clickManager.setEmulation(false);

    TangoPanel.addToolListener(this);
    this.addMouseListener(this);
    this.addMouseMotionListener(this);

    TangoCollection.INSTANCE.getNonPendingTags();

    dragSource = DragSource.getDefaultDragSource();
    // Recognizes drag gestures that start on the bare panel; tag renderers get their own
    // recognizer in addTagToTBox.
    dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, this);

    // Registering the panel as drop target routes drops to drop().
    dropTarget = new DropTarget(this, this);
    
    // Starts the autoscroll loop in run(), which sleeps between checks.
    new Thread(this).start();
  }
  
  /**
   * Draws a fixed 100×100 outline straight onto the panel's current Graphics, outside paint.
   */
  private void drawRectangle(){
    Graphics graphics = this.getGraphics();
    graphics.drawRect(0, 0, 100, 100);
  }
  
  /**
   * Calls addTagsAndLinks(TangoTag tango_obj, TBoxNetwork tbox_net)
   * for each TangoTag.
   */
  public void drawTBox() {
    // Starts from an empty panel. Each timex and event tag that no earlier network already holds
    // seeds a new TBoxNetwork with everything linked to it through TLinks. Networks are stacked
    // from y=1 downward, and the panel grows to the widest network. For example, networks 30 and
    // 50 high move start_height 1→31→81, and the final padding makes the panel 86 high.
    removeAll();
    int start_height = 1;
    ArrayList tbox_nets = new ArrayList();
    java.util.ArrayList tango_objs =
    TangoCollection.INSTANCE.getTags(TangoAttributes.TIMEX, false);
    // Add events to tango_objs
    java.util.ArrayList events = TangoCollection.INSTANCE.getEvents();
    for (int k=0; k < events.size(); k++) {
      tango_objs.add(events.get(k));
    }
    setSize(100,100);
    for (int k=0; k < tango_objs.size(); k++) {
      TangoTag tag = (TangoTag) tango_objs.get(k);
      // Linear search over the networks built so far; a tag already reached through an earlier
      // seed's links is skipped, so each connected group forms exactly one network.
      boolean found = false;
      for (int m=0; m < tbox_nets.size(); m++) {
        if (((TBoxNetwork) tbox_nets.get(m)).containsTag(tag)) {
          found = true;
          break;
        }
      }
      if (!found) {
        TBoxNetwork tbox_net = new TBoxNetwork(1,start_height);
        addTagsAndLinks(tag, tbox_net);
        tbox_net.createTBoxNetwork();
        tbox_nets.add(tbox_net);
        add(tbox_net);
        tbox_net.setLocation(1,start_height);
        start_height += tbox_net.getNetworkHeight();
        int width = this.getWidth();
        if (tbox_net.getWidth() > width) width = tbox_net.getWidth();
        // Width only grows, starting from the 100 set before the loop, while height follows the
        // running stack total.
        setSize(width, start_height);
      }
    }
    // Adds a margin of 10 pixels on the right and 5 at the bottom beyond the last network.
    setSize(this.getWidth()+10, this.getHeight()+5);
    repaint();
  }

  /**
   * Gathers all connected tag and link objects recursively.
   */
  private void addTagsAndLinks(TangoTag tag, TBoxNetwork tbox_net) {
    // If the tag has been added already, don't process links...
    if (tbox_net.addTag(tag) == false) {
      // A false return means the tag is already in the network, which stops the recursion on
      // cycles such as A→B→A.
      return;
    }
    ArrayList tag_links = tag.getLinks();
    for (int i=0; i < tag_links.size(); i++) {
      TangoLink link = (TangoLink) tag_links.get(i);
      // Only TLinks join tags into a network; other link kinds are ignored here.
      if (link instanceof TLink) {
        // Takes the far end of the link: the reference node, unless that is the current tag, in
        // which case the related node.
        TangoTag linked_tag = link.getRefNode();
        if (linked_tag.equals(tag)) {
          linked_tag = link.getRelNode();
        }
        addTagsAndLinks(linked_tag, tbox_net);
      }
    }
  }


  private void drawTBox(TBox tbox) {
    // A null box is ignored; otherwise the box is added at whatever location it already carries.
    if (tbox == null) {
      return;
    }
    synchronized (lock) {
      Point dropLocation = new Point(tbox.getLocation());
      dropLocation = (dropLocation != null ? dropLocation : new Point(0,0));
      add(tbox);
    }
    repaint();
  }

  private void addTagToTBox(TangoTag nonPendingTag) {
    if (nonPendingTag == null) {
      return;
    }
    synchronized (lock) {
      Point dropLocation = nonPendingTag.getScreenLocation();
      // A tag with no screen location starts at the origin, which checkLocation then clamps to
      // (left, top).
      dropLocation = (dropLocation != null ? dropLocation : new Point(0,0));

      // Reuses the renderer cached on the tag, so a tag removed and added again keeps its
      // component.
      TBoxTag renderer = (TBoxTag) nonPendingTag.retrieveComponent(CONTAINER_ID);
      if (renderer == null) {
        renderer = new TBoxTag(nonPendingTag);
        nonPendingTag.storeComponent(CONTAINER_ID, renderer);
      }
      // Snaps to the grid and moves off occupied cells before the bounds are set, so the tag never
      // lands on top of another.
      dropLocation = checkLocation(renderer, dropLocation);
      renderer.setBounds((int) dropLocation.getX(), (int) dropLocation.getY(), (int) GraphConstants.TAG_SIZE.getWidth(), (int) GraphConstants.TAG_SIZE.getHeight());
      renderer.setLocation((int) dropLocation.getX(), (int) dropLocation.getY());
      renderer.addMouseListener(this);
      renderer.addMouseMotionListener(this);
      renderer.setAnchor(false);
      // Drag gestures that start over the renderer are recognized on the renderer itself, because
      // it sits above the panel.
      dragSource.createDefaultDragGestureRecognizer(renderer, DnDConstants.ACTION_COPY_OR_MOVE, this);
      // Must follow setBounds, because checkTimexLocation reads the renderer's current location to
      // decide its row.
      checkTimexLocation(nonPendingTag);
      add(renderer);
    }
    repaint();
  }

  private void removeTag(TangoTag pendingTag) {
    if (pendingTag == null) {
      return;
    }
    synchronized (lock) {
      // The renderer stays cached on the tag after removal and is reused if the tag becomes
      // non-pending again.
      TBoxTag renderer = (TBoxTag) pendingTag.retrieveComponent(CONTAINER_ID);
      if (renderer != null) {
        // Clears the anchor when its renderer leaves the panel, so no removed component keeps the
        // anchor flag.
        if (anchorTag == renderer) { setAnchorTag(null); }
        renderer.removeMouseListener(this);
        renderer.removeMouseMotionListener(this);
        remove(renderer);
      }
    }
    repaint();
  }

  /**
   * Looks only at non-pending SIGNAL tags. It returns null if the collection gives null, and skips
   * tags that have no renderer yet. A true argument collects the visible tags and false the hidden
   * ones.
   */
  protected ArrayList getTagsByVisibility(boolean isVisible){
    ArrayList theTags = new ArrayList();
    ArrayList nonpendingSignals = TangoCollection.INSTANCE.getTags(TangoAttributes.SIGNAL, false);
    if(nonpendingSignals == null) return null;
    
    for(int i = 0; i < nonpendingSignals.size(); i++){
      TangoTag t = (TangoTag)nonpendingSignals.get(i);
      TBoxTag renderer = (TBoxTag) t.retrieveComponent(CONTAINER_ID);
      if(renderer != null && (isVisible == true)){
        if(renderer.isVisible()) theTags.add(t);
      }
      else if(renderer != null && isVisible == false){
        if(renderer.isVisible() == false) theTags.add(t);
      }
    }
    return theTags;
  }
  
  /**
   * Hides or shows the renderer without removing it, so its position and listeners survive.
   */
  protected void setTagVisible(TangoTag pendingTag, boolean isVisible){
    if(pendingTag == null) return;
    
    synchronized(lock){
      TBoxTag renderer = (TBoxTag)pendingTag.retrieveComponent(CONTAINER_ID);
      if(renderer != null){
        renderer.setVisible(isVisible);
      }
    }
    repaint();
  }
  
  protected void addLink(TangoLink link) {  
    synchronized (lock) {
      // An existing renderer is repositioned instead of rebuilt, following any moves of its end
      // tags.
      TBoxLink linkRender = (TBoxLink) link.retrieveComponent(CONTAINER_ID);
      if (linkRender == null) {
        linkRender = new TBoxLink(link);
        link.storeComponent(CONTAINER_ID, linkRender);
      } else
        linkRender.reposition();
      linkRender.addMouseListener(this);
      linkRender.addMouseMotionListener(this);
      add(linkRender);
    }
    repaint();
  }
  
  /**
   * Detaches listeners and removes the renderer but leaves it cached on the link for later reuse.
   */
  protected void removeLink(TangoLink link) {
    synchronized (lock) {
      TBoxLink linkRender = (TBoxLink) link.retrieveComponent(CONTAINER_ID);
      if (linkRender != null) {
        linkRender.removeMouseListener(this);
        linkRender.removeMouseMotionListener(this);
        remove(linkRender);
      }
    }
    repaint();
  }



  /**
   * returns a TBoxTag other than gt that overlaps a tag placed at the given point
   */
  public synchronized TBoxTag getTagAt(TBoxTag gt, Point p) {
    // Tests a TAG_SIZE box placed at p against each child's bounds and returns the first TBoxTag
    // other than gt that overlaps it. Links and other components are not counted.
    Rectangle tagBounds = new Rectangle(p.x, p.y, (int) GraphConstants.TAG_SIZE.getWidth(), (int) GraphConstants.TAG_SIZE.getHeight());
    Component[] components = getComponents();
    int numComponents = (components != null ? components.length : 0);
    for (int c = 0; c < numComponents; c++) {
      if (components[c] != null && components[c] instanceof TBoxTag && !components[c].equals(gt) && components[c].getBounds().intersects(tagBounds))
        return (TBoxTag) components[c];
    }
    return null;
  }

  /**
   * Changes p in place and returns it. First p is clamped into the margins, then snapped to the
   * nearest grid line, then moved to a free cell. With left 7, x=30 leaves remainder 23, which is
   * over the half-width 20, so x rounds up to 47; x=20 leaves 13 and rounds down to 7.
   */
  private Point checkLocation(TBoxTag check, Point p){
    if (p == null){
      p = new Point(left,top);
    }
    if (p.x < left){
      p.x=left;
    }
    if (p.y < top){
      p.y=top;
    }
    // Because p was clamped to at least left and top, the remainders are never negative.
    int remains = (p.x - left) % GRIDWIDTH;
    if (remains != 0){
      if (remains <= HALFWIDTH){
        p.x -= remains;
      }
      else{
        p.x += (GRIDWIDTH - remains);
      }
    }
    remains = (p.y - top) % GRIDHEIGHT;
    if (remains != 0){
      if (remains <= HALFHEIGHT){
        p.y -= remains;
      }
      else{
        p.y += (GRIDHEIGHT - remains);
      }
    }
    // A timex dropped in the top three rows (y up to top+40) goes to its preferred row and shifts
    // right cell by cell until free. Every other case shifts down cell by cell.
    if(TangoAttributes.TIMEX.equals(check.getTangoTag().getTagType()) && p.y <= (top + GRIDHEIGHT*2))  {
      p.y = top + GRIDHEIGHT*check.getTangoTag().getPreferredRow();
      TBoxTag gt = getTagAt(check, p); 
      while (gt != null)
        {
          p.x += GRIDWIDTH;
          gt = getTagAt(check, p);
        }
      return p;
    }
    TBoxTag gt = getTagAt(check, p); 
    while (gt != null)
      {
        p.y += GRIDHEIGHT;
        gt = getTagAt(check, p); 
      }  
    return p;
  }

  /**
   * Acts only when press and release hit the same child. Non-event tags, the last event for its
   * document tag, and links whose origin starts with CLOSURE are refused with a warning.
   * Everything else needs a yes in a confirmation dialog.
   */
  private void tangoDelete(Point pressLoc, Point letgoLoc) {
    Component pressc = getComponentAt(pressLoc);
    Component letgoc = getComponentAt(letgoLoc);
    if (pressc != null && letgoc != null && pressc.equals(letgoc)) {
      // Presses on the bare panel do nothing.
      if (pressc == this || letgoc == this)
        return;
      TangoObject tobj = null;
      if (pressc instanceof TBoxTag) {
        tobj = ((TBoxTag) pressc).getTangoTag();
      } 
      if (pressc instanceof TBoxLink) {
        tobj = ((TBoxLink) pressc).getLink();
      } 
      if (tobj instanceof TangoTag && !(tobj instanceof TangoEvent)) {
        StringBuffer msb = new StringBuffer();
        msb.append("Objects of this type may not be deleted.");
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
      if (tobj instanceof TangoLink && ((TangoLink) tobj).getOrigin().startsWith("CLOSURE")) {
        StringBuffer msb = new StringBuffer();
        msb.append("Cannot remove links derived by closure.\n");
        msb.append("Click the User Links button to see only user links.");
        JOptionPane.showMessageDialog(null, msb.toString(), "Tango Warning", JOptionPane.WARNING_MESSAGE);
        return;
      }
      StringBuffer qsb = new StringBuffer();
      qsb.append("Are you sure you want to delete this object?");
      qsb.append('\n');
      qsb.append(tobj.toString());
      qsb.append('?');
      int answer = JOptionPane.showConfirmDialog(TangoGui.getMainFrame(), qsb.toString(), "Tango Question", JOptionPane.YES_NO_OPTION);
      if (answer != JOptionPane.YES_OPTION) {
        return;
      }
      if (tobj instanceof TangoTag) {
        // Only events reach this point among tags, since other tags returned at the first check.
        // Each link is removed before the event itself.
        TangoEvent tevt = (TangoEvent) tobj;
        ArrayList links = tevt.getLinks();
        int numLinks = (links != null ? links.size() : 0);
        for (int l = 0; l < numLinks; l++) {
          TangoCollection.INSTANCE.removeLink((TangoLink) links.get(l));
        }
        TangoCollection.INSTANCE.removeEvent(tevt);
      } else
        TangoCollection.INSTANCE.removeLink((TangoLink) tobj);
    } else
      getToolkit().beep();
  }

  /**
   * Toggles: a tag not in the collection's selected list becomes selected; one already in it is
   * deselected.
   */
  private void selectTag(TBoxTag tboxTag) {
    ArrayList selectedTags = TangoCollection.INSTANCE.getSelectedNonPendingTags();
    if (selectedTags.indexOf(tboxTag.getTangoTag()) == -1)
      tboxTag.setSelected(true);
    else
      tboxTag.setSelected(false);
  }

  /**
   * Signals can never be anchors. Passing the current anchor or null clears the anchor, so
   * ctrl-clicking the same tag twice toggles it.
   */
  private void setAnchorTag(TBoxTag graphTag) {
    if (graphTag != null && TangoAttributes.SIGNAL.equals(graphTag.getTangoTag().getTagType()))
      return;
    if (anchorTag != null)
      anchorTag.setAnchor(false);
    if (graphTag != null && graphTag != anchorTag) {
      anchorTag = graphTag;
      anchorTag.setAnchor(true);
    } else {
      anchorTag = null;
    }
    repaint();
  }

  private void clearSelectedTags() {
    ArrayList selectedTags = TangoCollection.INSTANCE.getSelectedNonPendingTags();
    int numSelected = selectedTags.size();
    for (int s = 0; s < numSelected; s++) {
      TangoTag tt = (TangoTag) selectedTags.get(s);
      tt.setSelected(false);
    }
  }

  /**
   * Builds drag copies of every selected renderer under the "[TBoxTag]" preamble, which
   * dropTangoTag reads as a move within this panel. The selected tags are expected to have
   * renderers.
   */
  public TangoTagArray getSelectedTangoTagArray() {
    ArrayList selectedTags = TangoCollection.INSTANCE.getSelectedNonPendingTags();
    final int numSelected = (selectedTags != null ? selectedTags.size() : 0);
    TBoxTag[] dndCopies = new TBoxTag[numSelected];
    for (int s = 0; s < numSelected; s++) {
      TangoTag tt = (TangoTag) selectedTags.get(s);
      TBoxTag gt = (TBoxTag) tt.retrieveComponent(CONTAINER_ID);
      dndCopies[s] = gt.copyForDnD();
    }
    return new TangoTagArray("[TBoxTag]", dndCopies);
  }

  /**
   * Recovers the tag id from the renderer's string transfer data by stripping either known
   * preamble, then looks the tag up in the collection. Events open the editor; timex and signal
   * tags are only logged.
   */
  private void editTag(TBoxTag editTagRender) {
    if (editTagRender == null)
      return;
    String tagId = null;
    try {
      tagId = (String) editTagRender.getTransferData(TangoTag.STRING_FLAVOR);
    } catch (UnsupportedFlavorException ufe) {
      Logs.trace(ufe);
    } catch (Exception e) {
      Logs.trace(e);
    }
    if (tagId.startsWith("[TBoxTag]")) {
      int idStart = "[TBoxTag]".length();
      tagId = tagId.substring(idStart);
    } else if (tagId.startsWith(TangoTag.DND_PREAMBLE)) {
      int idStart = TangoTag.DND_PREAMBLE.length();
      tagId = tagId.substring(idStart);
    }
    TangoTag editTag = TangoCollection.INSTANCE.getCollectionTag(tagId);
    if (editTag instanceof TangoEvent) {
      BasicTagEditor.showEventEditor(TangoGui.getMainFrame(), editTag);
      repaint();
    } else if (editTag instanceof TangoTag) {
      if (TangoAttributes.TIMEX.equals(editTag.getTagType())) {
        Logs.debug("EDIT THE SELECTED TIMEX: " + editTag.getLabelText());
      } else if (TangoAttributes.SIGNAL.equals(editTag.getTagType())) {
        Logs.debug("NOTHING TO EDIT ON A SIGNAL: " + editTag.getLabelText());
      }
    }
  }

  /**
   * Sets a direction for each axis where the exit point is at or past an edge of the visible
   * rectangle. For example, with view x 100 and width 300, an exit at x=410 gives horizontal TRUE;
   * exit points inside the view leave an axis null.
   */
  private void startAutoScroll(Point exitPoint) {
    autoscroll = true;
    JViewport jv = (JViewport) getParent();
    Rectangle vr = jv.getViewRect();
    horizontalScroll = null;
    if (exitPoint.x <= vr.x)
      horizontalScroll = Boolean.FALSE;
    if (exitPoint.x >= (vr.x + vr.width))
      horizontalScroll = Boolean.TRUE;
    verticalScroll = null;
    if (exitPoint.y <= vr.y)
      verticalScroll = Boolean.FALSE;
    if (exitPoint.y >= (vr.y + vr.height))
      verticalScroll = Boolean.TRUE;
  }

  private void startLinkDrawing(Point point) {
    drawingLink = true;
    startPoint = point;
    dragPoint = point;
  }

  private void stopLinkDrawing(boolean beep) {
    drawingLink = false;
    startPoint = null;
    dragPoint = null;
    if (beep) {
      getToolkit().beep();
    }
    repaint();
  }

  /**
   * On a double-click with the create tool over an event, builds a new non-pending event from it
   * with the same document position and screen location, and adds it to the collection. Any other
   * target beeps, and errors while creating are only logged.
   */
  private void tangoCreate(Point pressLoc, Point letgoLoc) {
    Component pressc = getComponentAt(pressLoc);
    Component letgoc = getComponentAt(letgoLoc);
    if (pressc == null || letgoc == null || !pressc.equals(letgoc)) {
      getToolkit().beep();
      return;
    }
    if (!(pressc instanceof TBoxTag)) {
      getToolkit().beep();
      return;
    }
    TangoTag ttag = ((TBoxTag) pressc).getTangoTag();
    if (!(ttag instanceof TangoEvent)) {
      getToolkit().beep();
      return;
    }
    try {
      TangoEvent tevt = (TangoEvent) ttag;
      TangoEvent newEvent = new TangoEvent(null, ttag);
      newEvent.setDocumentPosition(ttag.getDocumentPosition());
      newEvent.setScreenLocation(tevt.getScreenLocation());
      Logs.debug("CREATED NEW EVENT: EDIT ME BEFORE ADDITION!");
      newEvent.setPending(false);
      TangoCollection.INSTANCE.addEvent(newEvent);
    } catch (Throwable t) {
      Logs.trace(t);
    }
    return;
  }

  /**
   * Keeps rows 0–2 for timex tags. A non-timex renderer found in those rows is pushed to row 3 and
   * re-snapped. A timex is added to or removed from its preferred row's list depending on whether
   * it sits above or below row 2, and that row is then laid out again.
   */
  private void checkTimexLocation(TangoTag testTag) {
    if (testTag == null)
      return;
    TBoxTag trender = (TBoxTag) testTag.retrieveComponent(CONTAINER_ID);
    Point tloc = trender.getLocation();
    // Row index from the renderer's y position: with top 4, y=50 gives (50-4)/20 = row 2.
    int row = (tloc.y - top) / GRIDHEIGHT;
    if (TangoAttributes.TIMEX.equals(testTag.getTagType()) == false) {
      if (row > 2)
        return;
      tloc.y = top + 3 * GRIDHEIGHT;
      tloc = checkLocation(trender, tloc);
      trender.setLocation(tloc);
      repaint();
      return;
    }
    int preferredRow = testTag.getPreferredRow();
    // A timex moved below the top rows leaves its row list, and the remaining tags close up.
    if (row > 2) {
      if (preferredRow == TangoAttributes.TIMEX_TAG_ROW0) {
        if (timexRow0.indexOf(testTag) != -1) {
          timexRow0.remove(testTag);
          layoutTimexRow0();
        }
      }
      if (preferredRow == TangoAttributes.TIMEX_TAG_ROW1) {
        if (timexRow1.indexOf(testTag) != -1) {
          timexRow1.remove(testTag);
          layoutTimexRow1();
        }
      }
      return;
    }
    if (preferredRow == TangoAttributes.TIMEX_TAG_ROW0) {
      if (timexRow0.indexOf(testTag) == -1)
        timexRow0.add(testTag);
      layoutTimexRow0();
    }
    if (preferredRow == TangoAttributes.TIMEX_TAG_ROW1) {
      if (timexRow1.indexOf(testTag) == -1)
        timexRow1.add(testTag);
      layoutTimexRow1();
    }
  }

  /**
   * Sorts row 0 and places tag t at x = left + 80 + 160t on the top line. The 80 offset puts these
   * tags halfway between the row-1 positions.
   */
  private void layoutTimexRow0() {
    Collections.sort(timexRow0, TIMEX_SORT);
    final int numTags = timexRow0.size();
    for (int t = 0; t < numTags; t++) {
      TangoTag tag = (TangoTag) timexRow0.get(t);
      TBoxTag gtag = (TBoxTag) tag.retrieveComponent(CONTAINER_ID);
      int tagx = left + 80 + t * 80 * 2;
      int tagy = top;
      gtag.setLocation(new Point(tagx, tagy));
    }
    repaint();
  }

  /**
   * Runs only when the auto-layout option is on. Tag t goes to x = left + 160t, one grid row below
   * row 0.
   */
  private void layoutTimexRow1() {
    if (!GuiOptions.autoLayoutTimexRow1())
      return;
    Collections.sort(timexRow1, TIMEX_SORT1);
    final int numTags = timexRow1.size();
    for (int t = 0; t < numTags; t++) {
      TangoTag tag = (TangoTag) timexRow1.get(t);
      TBoxTag gtag = (TBoxTag) tag.retrieveComponent(CONTAINER_ID);
      int tagx = left + t * 80 * 2;
      int tagy = top + GRIDHEIGHT;
      gtag.setLocation(new Point(tagx, tagy));
    }
    repaint();
  }

  /**
   * Paints the T-Box panel and all its components
   */
  public void paint(Graphics g) {
    if (g == null)
      return;
    super.paint(g);
    // Grid lines cover the full GRAPH_SIZE area, not the panel's current size, and start at the
    // margins so they match the snap points of checkLocation.
    if (GuiOptions.showGrid()) {
      g.setColor(Color.lightGray);
      final int mainWidth = GraphConstants.GRAPH_SIZE.width;
      final int mainHeight = GraphConstants.GRAPH_SIZE.height;
      for (int gx = left; gx < mainWidth; gx += GRIDWIDTH) {
        g.drawLine(gx, 0, gx, mainHeight);
      }
      for (int gy = top; gy < mainHeight; gy += GRIDHEIGHT) {
        g.drawLine(0, gy, mainWidth, gy);
      }
    }
    // Drawn after super.paint, so the rubber band lies above the child renderers.
    if (drawingLink && startPoint != null && dragPoint != null) {
      Color dragColor = TangoProperties.getNodeColor("drag");
      g.setColor(dragColor);
      g.drawLine(startPoint.x, startPoint.y, dragPoint.x, dragPoint.y);
    }
  }

  /**
   * Moves a child's mouse event into panel coordinates by adding the child's location; undo
   * subtracts it again, so the shared event object gets its own coordinates back. Mouse listeners
   * are only registered on this panel, TBoxTag and TBoxLink renderers, so those are the only
   * sources handled.
   */
  private MouseEvent fixEvent(MouseEvent evt, boolean undo) {
    if (evt == null)
      return null;
    Object source = evt.getSource();
    if (source.equals(this))
      return evt;
    Point offset = null;
    if (source instanceof TBoxTag)
      offset = ((TBoxTag) source).getLocation();
    else
      offset = ((TBoxLink) source).getLocation();
    int dir = undo ? -1 : 1;
    evt.translatePoint(dir * offset.x, dir * offset.y);
    return evt;
  }
  
  // MouseListener interface methods

  public void mouseClicked(MouseEvent evt) {
    // Only events from child renderers reach the click manager, so clicks on bare panel space
    // never produce a mouseClick.
    evt = fixEvent(evt, false);
    if (evt != null && !evt.getSource().equals(this))
      clickManager.mouseClicked(evt);
    evt = fixEvent(evt, true);
  }

  public void mousePressed(MouseEvent evt) {
    // Any press stops autoscrolling.
    autoscroll = false;
    evt = fixEvent(evt, false);
    if (evt != null && !evt.getSource().equals(this))
      clickManager.mousePressed(evt);
    boolean interested = false;
    interested |= TangoAttributes.SELECT_TOOL.equals(selectedTool);
    interested |= TangoAttributes.SLINK_TOOL.equals(selectedTool);
    interested |= TangoAttributes.TLINK_TOOL.equals(selectedTool);
    interested |= TangoAttributes.ALINK_TOOL.equals(selectedTool);
    interested |= TangoAttributes.SMARTLINK_TOOL.equals(selectedTool);
    interested &= (evt != null);
    if (!interested)
      return;
    int button = evt.getButton();
    // A button other than the first cancels any rubber band without a beep.
    if (button != 1) {
      stopLinkDrawing(false);
      return;
    }
    Point evtPoint = evt.getPoint();
    // The point is in panel coordinates after fixEvent, so getComponentAt finds the tag under the
    // cursor.
    Component c = getComponentAt(evtPoint);
    if (TangoAttributes.SELECT_TOOL.equals(selectedTool)) {
      if (c == null || !(c instanceof TBoxTag))
        return;
      TBoxTag gt = (TBoxTag) c;
      // A plain click replaces the selection with the toggled tag; ctrl-click toggles it while
      // keeping the rest.
      if (!evt.isControlDown()) {
        clearSelectedTags();
        selectTag(gt);
      } else
        selectTag(gt);
      return;
    }
    if (TangoAttributes.SLINK_TOOL.equals(selectedTool)) {
      // Each link tool accepts its own start types: this one events and signals, the temporal tool
      // events and timexes, the alink tool events only. Any other start beeps.
      if (c != null && c instanceof TBoxTag) {
        String tagType = ((TBoxTag) c).getTangoTag().getTagType();
        if (TangoAttributes.EVENT.equals(tagType) || TangoAttributes.SIGNAL.equals(tagType)) {
          startLinkDrawing(evtPoint);
          return;
        }
      }
      stopLinkDrawing(true);
      return;
    }
    if (TangoAttributes.TLINK_TOOL.equals(selectedTool)) {
      if (c != null && c instanceof TBoxTag) {
        String tagType = ((TBoxTag) c).getTangoTag().getTagType();
        if (TangoAttributes.EVENT.equals(tagType) || TangoAttributes.TIMEX.equals(tagType)) {
          startLinkDrawing(evtPoint);
          return;
        }
      }
      stopLinkDrawing(true);
      return;
    }
    if (TangoAttributes.ALINK_TOOL.equals(selectedTool)) {
      if (c != null && c instanceof TBoxTag) {
        String tagType = ((TBoxTag) c).getTangoTag().getTagType();
        if (TangoAttributes.EVENT.equals(tagType)) {
          startLinkDrawing(evtPoint);
          return;
        }
      }
      stopLinkDrawing(true);
      return;
    }
    if (TangoAttributes.SMARTLINK_TOOL.equals(selectedTool)) {
      if (c == null || !(c instanceof TBoxTag))
        return;
      TBoxTag gt = (TBoxTag) c;
      // With the smart-link tool, only ctrl-click changes the anchor; plain presses do nothing
      // here.
      if (evt.isControlDown())
        setAnchorTag(gt);
      return;
    }
    stopLinkDrawing(true);
    evt = fixEvent(evt, true);
  }

  public void mouseReleased(MouseEvent evt) {
    autoscroll = false;
    evt = fixEvent(evt, false);
    if (evt != null && !evt.getSource().equals(this))
      clickManager.mouseReleased(evt);
    boolean interested = false;
    interested |= TangoAttributes.SLINK_TOOL.equals(selectedTool);
    interested |= TangoAttributes.TLINK_TOOL.equals(selectedTool);
    interested |= TangoAttributes.ALINK_TOOL.equals(selectedTool);
    interested &= (evt != null);
    if (!interested)
      return;
    Point evtPoint = evt.getPoint();
    // Moves the rubber band's end to the release point before the end target is checked.
    dragPoint = evtPoint;
    repaint();
    Component c = getComponentAt(evtPoint);
    if (TangoAttributes.SLINK_TOOL.equals(selectedTool)) {
      // Ends the rubber band. It stops quietly on a valid end tag for the tool (events for slink
      // and alink, events or timexes for tlink) and beeps otherwise.
      if (c != null && c instanceof TBoxTag) {
        String tagType = ((TBoxTag) c).getTangoTag().getTagType();
        if (TangoAttributes.EVENT.equals(tagType)) {
          stopLinkDrawing(false);
          return;
        }
      }
      stopLinkDrawing(true);
      return;
    }
    if (TangoAttributes.TLINK_TOOL.equals(selectedTool)) {
      if (c != null && c instanceof TBoxTag) {
        String tagType = ((TBoxTag) c).getTangoTag().getTagType();
        if (TangoAttributes.EVENT.equals(tagType) || TangoAttributes.TIMEX.equals(tagType)) {
          stopLinkDrawing(false);
          return;
        }
      }
      stopLinkDrawing(true);
      return;
    }
    if (TangoAttributes.ALINK_TOOL.equals(selectedTool)) {
      if (c != null && c instanceof TBoxTag) {
        String tagType = ((TBoxTag) c).getTangoTag().getTagType();
        if (TangoAttributes.EVENT.equals(tagType)) {
          stopLinkDrawing(false);
          return;
        }
      }
      stopLinkDrawing(true);
      return;
    }
    stopLinkDrawing(true);
    evt = fixEvent(evt, true);
  }

  public void mouseEntered(MouseEvent evt) {
    autoscroll = false;
  }

  public void mouseExited(MouseEvent evt) {
    if (drawingLink) {
      // In this panel's coordinates, also when a tag reports the exit.
      startAutoScroll(fixEvent(evt, false).getPoint());
      fixEvent(evt, true);
    }
  }

  // MouseMotionListener interface methods

  public void mouseDragged(MouseEvent evt) {
    evt = fixEvent(evt, false);
    if (evt != null && !evt.getSource().equals(this))
      clickManager.mouseDragged(evt);
    boolean interested = false;
    interested |= TangoAttributes.SLINK_TOOL.equals(selectedTool);
    interested |= TangoAttributes.TLINK_TOOL.equals(selectedTool);
    interested |= TangoAttributes.ALINK_TOOL.equals(selectedTool);
    interested &= (evt != null);
    if (!interested)
      return;
    if (drawingLink) {
      // Follows the cursor with the rubber band's free end; the undo restores the event's own
      // coordinates before repainting.
      dragPoint = evt.getPoint();
      evt = fixEvent(evt, true);
      repaint();
    }
  }

  public void mouseMoved(MouseEvent evt) {
    evt = fixEvent(evt, false);
    if (evt != null && !evt.getSource().equals(this))
      clickManager.mouseMoved(evt);
    evt = fixEvent(evt, true);
  }

  // CollectionListener interface methods

  public void collectionChange(CollectionEvent evt) {
    if (evt == null)
      return;
    Object target = evt.getTarget();
    // Removing a document resets all view state: renderers, timex rows, rubber band, pending drag,
    // anchor and autoscroll.
    if ((target instanceof TangoDocument) && !evt.wasAdded()) {
      removeAll();
      timexRow0.clear();
      timexRow1.clear();
      stopLinkDrawing(false);
      dragStartPoint = null;
      setAnchorTag(null);
      autoscroll = false;
      repaint();
    }
    if (target instanceof TangoTag) {
      TangoTag tag = (TangoTag) target;
      if (evt.wasAdded()) {
        // Pending tags stay off the panel; propertyChange adds them once they stop being pending.
        if (!tag.isPending())
          addTagToTBox(tag);
      } else
        removeTag(tag);
    }
    if (target instanceof TangoLink) {
      TangoLink link = (TangoLink) target;
      if (evt.wasAdded())
        addLink(link);
      else
        removeLink(link);
    }
  }

  // DragSourceListener interface methods

  public void dragEnter(DragSourceDragEvent evt) {
    autoscroll = false;
  }

  public void dragOver(DragSourceDragEvent evt) {
  }

  public void dropActionChanged(DragSourceDragEvent evt) {
  }

  public void dragExit(DragSourceEvent evt) {
    // Starts autoscroll only for a drag that began here and only if it is not already scrolling.
    // The drag location is turned into panel coordinates by subtracting the summed locations of
    // the viewport and its ancestors, then adding the view position. For example, an offset of
    // (50,80), an exit at (400,300) and a view position of (0,200) give (350,420).
    if (dragStartPoint != null && !autoscroll) {
      JViewport jv = (JViewport) getParent();
      Point offset = new Point(0, 0);
      for (Container c = jv; c != null; c = c.getParent()) {
        Point cl = c.getLocation();
        offset.translate(cl.x, cl.y);
      }
      Point jvp = jv.getViewPosition();
      Point exitPoint = evt.getLocation();
      exitPoint.translate(-offset.x, -offset.y);
      exitPoint.translate(jvp.x, jvp.y);
      startAutoScroll(exitPoint);
    }
  }

  public void dragDropEnd(DragSourceDropEvent evt) {
    autoscroll = false;
    if (evt == null)
      return;
    // Clearing the origin lets the next drag gesture start.
    dragStartPoint = null;
  }

  // DropTargetListener interface methods

  public void dragEnter(DropTargetDragEvent evt) {
  }

  public void dragOver(DropTargetDragEvent evt) {
  }

  public void dropActionChanged(DropTargetDragEvent evt) {
  }

  public void dragExit(DropTargetEvent evt) {
  }

  public void drop(DropTargetDropEvent evt) {
    if (evt == null)
      return;
    try {
      Transferable transferable = evt.getTransferable();
      boolean isstring = transferable.isDataFlavorSupported(TangoTag.STRING_FLAVOR);
      boolean isarray = transferable.isDataFlavorSupported(TangoTagArray.TANGOARRAY_FLAVOR);
      // Only tag-id strings and tag arrays are accepted; any other flavor is rejected.
      if (!isstring && !isarray) {
        evt.rejectDrop();
        evt.getDropTargetContext().dropComplete(false);
        return;
      }
      Point dropLocation = evt.getLocation();
      // With a drag from this panel, the offset is drop point minus origin, so an origin (100,60)
      // and a drop at (180,100) move by (80,40). A foreign drop has no origin, and the offset is
      // the drop point minus half the tag size.
      int dx = (dragStartPoint != null ? dropLocation.x - dragStartPoint.x : dropLocation.x - (int) GraphConstants.TAG_SIZE.getWidth() / 2);
      int dy = (dragStartPoint != null ? dropLocation.y - dragStartPoint.y : dropLocation.y - (int) GraphConstants.TAG_SIZE.getHeight() / 2);
      // Arrays are checked first, so a transferable offering both flavors is handled as an array.
      if (isarray) {
        TangoTagArray droppedTags = (TangoTagArray) transferable.getTransferData(TangoTagArray.TANGOARRAY_FLAVOR);
        dropTangoTagArray(droppedTags, dx, dy);
        evt.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
        evt.getDropTargetContext().dropComplete(true);
        return;
      }
      if (isstring) {
        String droppedId = (String) transferable.getTransferData(TangoTag.STRING_FLAVOR);
        if (droppedId == null) {
          evt.rejectDrop();
          evt.getDropTargetContext().dropComplete(false);
          return;
        }
        if (dropTangoTag(droppedId, dx, dy)) {
          evt.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
          evt.getDropTargetContext().dropComplete(true);
        } else {
          evt.rejectDrop();
          evt.getDropTargetContext().dropComplete(false);
        }
        return;
      }
    } catch (Throwable t) {
      Logs.trace(t);
      evt.rejectDrop();
      evt.getDropTargetContext().dropComplete(false);
      return;
    }
    evt.rejectDrop();
    evt.getDropTargetContext().dropComplete(false);
  }

  /**
   * Drops from outside this panel clear the current selection first. Each element's id goes
   * through dropTangoTag with the same offset, so a group keeps its relative layout. Errors on
   * single elements are logged and skipped, and any non-null array with a non-null contents array
   * returns true.
   */
  protected boolean dropTangoTagArray(TangoTagArray droppedTags, int dx, int dy) {
    if (droppedTags == null)
      return false;
    if (!droppedTags.getPreamble().equals("[TBoxTag]")) {
      clearSelectedTags();
    }
    Object[] tags = droppedTags.getTangoTagArray();
    if (tags == null)
      return false;
    for (int i = 0; i < tags.length; i++) {
      try {
        String tId = null;
        if (tags[i] instanceof TangoTag) {
          tId = (String) ((TangoTag) tags[i]).getTransferData(TangoTag.STRING_FLAVOR);
        }
        if (tags[i] instanceof TBoxTag) {
          TBoxTag gt = (TBoxTag) tags[i];
          tId = (String) gt.getTransferData(TangoTag.STRING_FLAVOR);
        }
        if (tId != null) {
          dropTangoTag(tId, dx, dy);
        }
      } catch (UnsupportedFlavorException ufe) {
        Logs.trace(ufe);
      } catch (java.io.IOException ioe) {
        Logs.trace(ioe);
      }
    }
    return true;
  }

  /**
   * A "[TBoxTag]" id moves an existing renderer by the offset and re-snaps it. A DND_PREAMBLE id
   * shifts the model tag's screen location, using (-1,-1) if it has none, and clears its pending
   * flag. An id with neither prefix leaves droppedTag null, which checkTimexLocation ignores.
   */
  private boolean dropTangoTag(String droppedId, int dx, int dy) {
    TangoTag droppedTag = null;
    if (droppedId.startsWith("[TBoxTag]")) {
      int idStart = "[TBoxTag]".length();
      droppedId = droppedId.substring(idStart);
      droppedTag = TangoCollection.INSTANCE.getCollectionTag(droppedId);
      TBoxTag gt = (TBoxTag) droppedTag.retrieveComponent(CONTAINER_ID);
      Point dropLocation = gt.getLocation();
      dropLocation.translate(dx, dy);
      dropLocation = checkLocation(gt, dropLocation);
      gt.setLocation(dropLocation);
    }
    if (droppedId.startsWith(TangoTag.DND_PREAMBLE)) {
      int idStart = TangoTag.DND_PREAMBLE.length();
      droppedId = droppedId.substring(idStart);
      droppedTag = TangoCollection.INSTANCE.getCollectionTag(droppedId);
      Point dropLocation = droppedTag.getScreenLocation();
      dropLocation = (dropLocation != null ? dropLocation : new Point(-1, -1));
      dropLocation.translate(dx, dy);
      droppedTag.setScreenLocation(dropLocation);
      droppedTag.setPending(false);
    }
    checkTimexLocation(droppedTag);
    return true;
  }

  /**
   * Re-places each tag renderer at its model's screen location, snapped and moved off occupied
   * cells by checkLocation.
   */
  public void doTBox() {
    Logs.debug("Beggining to build T-Box...");
    Component[] components = getComponents();
    int numComponents = (components != null ? components.length : 0);
    for (int c = 0; c < numComponents; c++) {
      if (components[c] != null && components[c] instanceof TBoxTag) {
        TBoxTag gt = (TBoxTag) components[c];
        Point location = gt.getTangoTag().getScreenLocation();
        location = checkLocation(gt, location);
        gt.setLocation(location);
      }
    }
    repaint();
    Logs.debug("Done building T-Box.");
  }

  public void dragGestureRecognized(DragGestureEvent evt) {
    if (evt == null)
      return;
    // With a link tool active, dragging draws a rubber band instead of moving tags.
    if (TangoAttributes.SLINK_TOOL.equals(selectedTool) || TangoAttributes.TLINK_TOOL.equals(selectedTool) || TangoAttributes.ALINK_TOOL.equals(selectedTool))
      return;
    Component c = getComponentAt(evt.getDragOrigin());
    if (!(c instanceof TBoxTag))
      return;
    TBoxTag dragTag = (TBoxTag) c;
    // The anchor tag cannot be dragged.
    if (dragTag.equals(anchorTag))
      return;
    // Tools other than select drag a copy of the single tag under the cursor; the select tool
    // drags the whole current selection and does nothing when nothing is selected.
    if (!TangoAttributes.SELECT_TOOL.equals(selectedTool)) {
      TBoxTag dndCopy = dragTag.copyForDnD();
      try {
        startDrag(evt, DragSource.DefaultCopyDrop, dndCopy, this);
      } catch (Throwable t) {
        Logs.trace(t);
      }
      return;
    }
    TangoTagArray selectedTags = getSelectedTangoTagArray();
    int numSelected = (selectedTags != null ? selectedTags.size() : 0);
    if (numSelected <= 0)
      return;
    try {
      startDrag(evt, DragSource.DefaultCopyDrop, selectedTags, this);
    } catch (Throwable t) {
      Logs.trace(t);
    }
  }

  private synchronized void startDrag(DragGestureEvent evt, Cursor cursor, Transferable object, DragSourceListener dsl) {
    // Tries once. DragSource throws InvalidDnDOperationException when it cannot start a drag yet,
    // which is only logged. dragStartPoint is set only on success. While it is still set from an
    // earlier drag, no new drag starts; dragDropEnd and document removal clear it.
    if (dragStartPoint == null) {
      try {
        dragSource.startDrag(evt, cursor, object, dsl);
        dragStartPoint = evt.getDragOrigin();
      } catch (InvalidDnDOperationException idoe) {
        final StringBuffer wsb = new StringBuffer();
        wsb.append("Could not start drag immediately: ");
        wsb.append(idoe.getMessage());
        Logs.warn(wsb.toString());
      }
    }
  }

  //Scrollable interface methods

  public Dimension getPreferredScrollableViewportSize() {
    // Reports the current size, which drawTBox sets, so the scroll pane's extent follows the built
    // networks.
    return new Dimension(getWidth(), getHeight());
  }

  public Dimension getPreferredSize() {
    return new Dimension(getWidth(), getHeight());
  }

  public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
    // Block scrolling moves by one grid cell: 20 pixels vertically and 40 horizontally.
    if (orientation == SwingConstants.VERTICAL)
      return 20;
    else
      return 40;
  }

  public boolean getScrollableTracksViewportHeight() {
    // Never stretched to the viewport, so scrollbars appear once the content is larger.
    return false;
  }

  public boolean getScrollableTracksViewportWidth() {
    return false;
  }

  public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
    // Unit scrolling moves by one tag size along the given axis.
    if (orientation == SwingConstants.VERTICAL)
      return (int) GraphConstants.TAG_SIZE.getHeight();
    else
      return (int) GraphConstants.TAG_SIZE.getWidth();
  }

  // MouseClickListener interface methods

  public void mouseClick(ClickEvent evt) {
    if (evt == null)
      return;
    int button = evt.getButton();
    int numClicks = evt.getNumClicks();
    Point pressLoc = evt.getPressLoc();
    Point letgoLoc = evt.getReleaseLoc();
    // Only clicks counted more than once act here. They edit a tag under the select or smart-link
    // tool, or with no tool; they delete with the delete tool and create an event with the create
    // tool.
    if (numClicks > 1) {
      boolean editObject = selectedTool == null;
      editObject |= TangoAttributes.SELECT_TOOL.equals(selectedTool);
      editObject |= TangoAttributes.SMARTLINK_TOOL.equals(selectedTool);
      if (editObject) {
        Component c = getComponentAt(pressLoc);
        if (c != null && c instanceof TBoxTag) {
          TBoxTag gt = (TBoxTag) c;
          editTag(gt);
        }
      }
      if (TangoAttributes.DELETE_TOOL.equals(selectedTool))
        tangoDelete(pressLoc, letgoLoc);
      if (TangoAttributes.RLINK_TOOL.equals(selectedTool))
        tangoCreate(pressLoc, letgoLoc);
    }
  }

  // ToolListener interface methods

  public void toolChange(String newTool) {
    // A null tool falls back to select, and the parent's buttons are told about it. Any tool
    // change clears the selection, the anchor and the rubber band.
    selectedTool = newTool;
    if (selectedTool == null) {
      parentPanel.selectSelectTool();
      selectedTool = TangoAttributes.SELECT_TOOL;
    }
    clearSelectedTags();
    setAnchorTag(null);
    stopLinkDrawing(false);
  }

  // PropertyChangeListener interface methods

  public void propertyChange(PropertyChangeEvent evt) {
    if (evt == null)
      return;
    String propertyName = evt.getPropertyName();
    if (!(evt.getSource() instanceof TangoTag))
      return;
    // A tag turning pending leaves the panel, and one turning non-pending is added to it.
    if (TangoTag.PENDING_CHANGE.equals(propertyName)) {
      TangoTag tag = (TangoTag) evt.getSource();
      if (tag.isPending())
        removeTag(tag);
      else
        addTagToTBox(tag);
    }
  }

  // Runnable interface methods

  public void run() {
    // Polls every 100 ms with no exit condition. Each tick while autoscroll is on moves the
    // viewport one grid cell along each axis that has a direction, clamped to 0 and to GRAPH_SIZE
    // minus the extent. For example, a graph 2000 wide with an extent of 500 caps x at 1500. It
    // runs off the event thread, reading flags set there.
    while (true) {
      // check for autoscrolling...
      if (autoscroll) {
        if (horizontalScroll != null) {
          int direction = Boolean.TRUE.equals(horizontalScroll) ? 1 : -1;
          JViewport jv = (JViewport) getParent();
          Point vl = jv.getViewPosition();
          vl.translate((direction * GRIDWIDTH), 0);
          if (vl.x < 0)
            vl.setLocation(0, vl.y);
          int maxX = GraphConstants.GRAPH_SIZE.width - jv.getExtentSize().width;
          if (vl.x > maxX)
            vl.setLocation(maxX, vl.y);
          jv.setViewPosition(vl);
        }
        if (verticalScroll != null) {
          int direction = Boolean.TRUE.equals(verticalScroll) ? 1 : -1;
          JViewport jv = (JViewport) getParent();
          Point vl = jv.getViewPosition();
          vl.translate(0, (direction * GRIDHEIGHT));
          if (vl.y < 0)
            vl.setLocation(vl.x, 0);
          int maxY = GraphConstants.GRAPH_SIZE.height - jv.getExtentSize().height;
          if (vl.y > maxY)
            vl.setLocation(vl.x, maxY);
          jv.setViewPosition(vl);
        }
      }
      try {
        // An interrupt or any other failure while sleeping is swallowed, and the loop continues.
        Thread.sleep(100);
      } catch (Throwable t) {
      }
    }
  }
  
} // end class TBoxPanel
