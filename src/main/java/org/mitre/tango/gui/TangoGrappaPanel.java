/*
 * Builds a Grappa graph from the tags and links held in TangoCollection and lays it out by piping
 * it through the external dot or twopi program named in TangoProperties. The constructor builds a
 * toolbar with a Refresh button and a Dot/Twopi radio pair, then the graph and a scrollable
 * GrappaPanel that shows it. Refresh runs reloadGraph, which resets the graph and adds one node
 * per event, timex and signal tag and then one edge per link. It then runs repaintGraph, which
 * sends the graph through the chosen layout program and redraws it. Node shapes, colors and font
 * size come from grappa.* properties.
 */
package org.mitre.tango.gui;

import att.grappa.Edge;
import att.grappa.Element;
import att.grappa.Graph;
import att.grappa.GrappaAdapter;
import att.grappa.GrappaBox;
import att.grappa.GrappaPanel;
import att.grappa.GrappaPoint;
import att.grappa.GrappaSupport;
import att.grappa.Node;
import att.grappa.Subgraph;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import org.mitre.tango.ALink;
import org.mitre.tango.Logs;
import org.mitre.tango.SLink;
import org.mitre.tango.TLink;
import org.mitre.tango.TangoAttributes;
import org.mitre.tango.TangoCollection;
import org.mitre.tango.TangoLink;
import org.mitre.tango.TangoObject;
import org.mitre.tango.TangoProperties;
import org.mitre.tango.TangoTag;

/**
 * The panel that shows the nodes and edges.  This does the work of talking
 * to Grappa and the dot and twopi programs.
 **/

public class TangoGrappaPanel extends JPanel implements ActionListener {

  private JScrollPane scrollPane = null;
  private JToolBar toolBar = null;
  private JButton refresh = null;
  private ButtonGroup filterGroup = null;
  private JRadioButton dotButton = null;
  private JRadioButton twopiButton = null;

  private GrappaPanel panel = null;
  private Graph graph = null;
  private String dot = null;
  private String twopi = null;

  /**
   * Static and false, so the graph dumps in repaintGraph are printed only if this is changed in
   * code.
   */
  private static boolean DEBUG = false;

  private Dimension graphSize = null;




  public TangoGrappaPanel()  {

    // These are command lines handed straight to Runtime.exec in repaintGraph; if a property is
    // missing the field stays null and exec throws, which repaintGraph logs before returning.
    dot = TangoProperties.getProperty("dot");
    twopi = TangoProperties.getProperty("twopi");



    // Set up GUI 
    
    setLayout(new BorderLayout());

    toolBar = new JToolBar();
    refresh = new JButton("Refresh");
    
    // Only the Refresh button has a listener, so changing the layout choice takes effect at the
    // next Refresh, when setupGraph and repaintGraph read the selection again.
    dotButton = new JRadioButton("Dot");
    dotButton.setToolTipText("Dot Layout");
    dotButton.setSelected(true);   // defaults to on
    twopiButton = new JRadioButton("Twopi");
    twopiButton.setToolTipText("Radial layout");
    twopiButton.setSelected(false);
    filterGroup = new ButtonGroup();
    filterGroup.add(dotButton);
    filterGroup.add(twopiButton);

    refresh.addActionListener(this);

    toolBar.add(refresh);
    toolBar.add(dotButton);
    toolBar.add(twopiButton);

    add(toolBar, BorderLayout.NORTH);

    // Initialize the graph

    graph = new Graph("Grappa Graph");
    // This must run after dotButton exists, because setupGraph reads its selection to choose the
    // graph attributes.
    setupGraph();

    panel = new GrappaPanel(graph);
    // The adapter's empty mouse handlers make clicks and drags on the graph do nothing here.
    panel.addGrappaListener(new TangoGrappaAdapter());

    add(new JScrollPane(panel), BorderLayout.CENTER);

  }


  private void setupGraph() {

    if (graph == null) {
      graph = new Graph("Grappa Graph");
    }

    // Dot gets a left-to-right rank direction; twopi gets overlap=scale, so overlapping nodes are
    // spread apart by scaling the layout.
    if (dotButton.isSelected()) {
      graph.setAttribute("rankdir", "LR");
    }
    else {
      graph.setAttribute("overlap", "scale");
    }
    graph.setAttribute("fontsize", new Integer(getFontSize()));
    graph.setAttribute("tip", null);  // no tooltips for whole graph

  }



  /**
   * Removes all info from the graph
   * Then re-loads based on data in TangoCollection
   * But it doesn't repaint the graph
   **/
  public void reloadGraph() {
    // reset wipes the graph's attributes as well as its elements, so setupGraph must run again
    // before anything is added.
    graph.reset();
    setupGraph();
    
    // Load all the nodes first
    ArrayList events = TangoCollection.INSTANCE.getTags(TangoAttributes.EVENT, false);
    ArrayList timexs = TangoCollection.INSTANCE.getTags(TangoAttributes.TIMEX, false);
    ArrayList signals = TangoCollection.INSTANCE.getTags(TangoAttributes.SIGNAL, false);

    // Tags are added before links because addLink finds each link's endpoints by node name. Only
    // event, timex and signal tags become nodes, so a link touching any other tag type finds no
    // node for that end.
    for (int i = 0; i < events.size(); i++) {
      addTag((TangoTag)events.get(i));
    }
    for (int i = 0; i < timexs.size(); i++) {
      addTag((TangoTag)timexs.get(i));
    }
    for (int i = 0; i < signals.size(); i++) {
      addTag((TangoTag)signals.get(i));
    }

    ArrayList links = TangoCollection.INSTANCE.getLinks();
    for (int i = 0; i < links.size(); i++) {
      addLink((TangoLink)links.get(i));
    }


  }   // end reloadGraph()



  public void repaintGraph() {
    if (DEBUG) System.out.println("GRAPH before repainting=");
    if (DEBUG) graph.printGraph(System.out);

      Object connector = null;
      try {
	String filter = null;
	if (dotButton.isSelected()) filter = dot;
	else filter = twopi;
	// The process is started fresh on every repaint, and the graph is filtered through its input
	// and output.
	connector = Runtime.getRuntime().exec(filter);
      }
      catch(Exception ex) {
	Logs.error("Exception while setting up Process: "+ex.getMessage()+"\nTrying URLConnection...");
	connector=null;
      }
    
      if (connector == null) {
	Logs.error("Error running dot.");
	return;
      }
      // filterGraph runs the graph through the layout process to set positions, and repaint then
      // redraws the panel with them.
      GrappaSupport.filterGraph(graph, connector); 
      graph.repaint();

    if (DEBUG) System.out.println("GRAPH after repainting=");
    if (DEBUG) graph.printGraph(System.out);
  }   // end repaintGraph()






  public void actionPerformed(ActionEvent evt) {
    Object src = evt.getSource();

    // The radio buttons are JRadioButtons, which are not JButtons, so only Refresh reaches this
    // branch. It reloads the data and then lays it out again.
    if (src instanceof JButton) {
      if (src == refresh) {
	reloadGraph();  // re-load Tango data into graph
      }

      // Now set up for the update of graph layout --- ie repaint
      repaintGraph();
      
    }
    
  }



  /**
   * Falls back to 10 when grappa.fontsize is unset or not an integer, so "12" gives 12 and "large"
   * gives 10.
   */
  private int getFontSize() {
    String size = TangoProperties.getProperty("grappa.fontsize");
    if (size == null) return 10;

    int s = 0;
    try {
      s = Integer.parseInt(size);
    }
    catch (Exception e) {
      s = 10;
    }
    return s;
  }



  /**
   * takes a string and converts it so that only letters, digits and
   * parentheses remain; whitespace characters become plain spaces
   * and all other characters are dropped.
   **/
  private String fixString(String s) {
    // Example: "Jan. 5, 1998\n" becomes "Jan 5 1998 ". The period and comma are dropped, and the
    // space and newline each become one space. A null label throws NullPointerException here.
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < s.length(); i++) {
      if (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '(' || s.charAt(i) == ')')
	buf.append(s.charAt(i));
      else if (Character.isWhitespace(s.charAt(i))) {
	buf.append(' ');
      }
    }
    return buf.toString();
  }


  /**
   * maps the configured shape name for a tag type to Grappa's shape code
   **/
  private Integer getShape(String tagType) {
    // The key is built from the lowercased tag type, as in "grappa.x.shape" for type "X". A
    // missing value or an unlisted name gets the same code as box_shape.
    String shape = TangoProperties.getProperty("grappa."+tagType.toLowerCase()+".shape");
    if (shape == null) return new Integer(2);
    else if (shape.equals("box_shape")) return new Integer(2);
    else if (shape.equals("diamond_shape")) return new Integer(3);
    else if (shape.equals("doublecircle_shape")) return new Integer(4);
    else if (shape.equals("doubleoctagon_shape")) return new Integer(5);
    else if (shape.equals("egg_shape")) return new Integer(6);
    else if (shape.equals("hexagon_shape")) return new Integer(7);
    else if (shape.equals("house_shape")) return new Integer(8);
    else if (shape.equals("invertedhouse_shape")) return new Integer(9);
    else if (shape.equals("invertedtrapezium_shape")) return new Integer(10);
    else if (shape.equals("invertedtriangle_shape")) return new Integer(11);
    else if (shape.equals("line_shape")) return new Integer(1);
    else if (shape.equals("mcircle_shape")) return new Integer(23);
    else if (shape.equals("mdiamond_shape")) return new Integer(24);
    else if (shape.equals("mrecord_shape")) return new Integer(25);
    else if (shape.equals("msquare_shape")) return new Integer(26);
    else if (shape.equals("octagon_shape")) return new Integer(12);
    else if (shape.equals("oval_shape")) return new Integer(13);
    else if (shape.equals("parallelogram_shape")) return new Integer(14);
    else if (shape.equals("pentagon_shape")) return new Integer(15);
    else if (shape.equals("plaintext_shape")) return new Integer(16);
    else if (shape.equals("polygon_shape")) return new Integer(17);
    else if (shape.equals("record_shape")) return new Integer(18);
    else if (shape.equals("roundedbox_shape")) return new Integer(19);
    else if (shape.equals("trapezium_shape")) return new Integer(20);
    else if (shape.equals("triangle_shape")) return new Integer(21);
    else if (shape.equals("tripleoctagon_shape")) return new Integer(22);
    else return new Integer(2);
  }

  /**
   * Reads grappa.<lowercased type>.color and passes any value through unchecked, using black only
   * when the property is absent.
   */
  private String getColor(String tagType) {
    String color = TangoProperties.getProperty("grappa."+tagType.toLowerCase()+".color");
    if (color == null) return "black";
    return color;
  }


  /**
   * Includes code for making sure we have the right id in both
   * the nodes and the dot file  (by ids I mean the ids used for
   * Nodes and Edges (and therefore in the grappa file) but not
   * the same as the ids used in the document or in Tango
   * (which are stored in the TangoTag)
   **/
  private String getElementName(TangoObject obj) {

    // Each tag branch returns the tag's numeric id as text, so addTag's node names and addLink's
    // findNodeByName lookups agree. The catch only logs the object and rethrows, so callers still
    // get the exception.
    try {
      if (obj instanceof TangoTag) {

	TangoTag tag = (TangoTag)obj;
	
	if (TangoAttributes.EVENT.equals(tag.getTagType()) || TangoAttributes.RLINK.equals(tag.getTagType())) {
	  return Integer.toString(tag.getId());
	}
	else if (TangoAttributes.TIMEX.equals(tag.getTagType())) {
	  return Integer.toString(tag.getId());
	}
	else if (TangoAttributes.SIGNAL.equals(tag.getTagType())) {
	  Logs.debug("SIGNAL found:"+obj+"  with id:"+obj.getId());
	  return Integer.toString(tag.getId());
	}
	else {
	  return Integer.toString(tag.getId());
	}
      }
      else {
	// Anything that is not a TangoTag is cast to TangoLink, so another TangoObject subtype would
	// throw ClassCastException, which this catch does not handle.
	TangoLink link = (TangoLink)obj;
	return link.getLinkId();
      }
    } catch (NullPointerException e) {
      System.err.println("ERROR IN getElementName.  obj="+obj);
      throw e;
    }
  }








  /**
   * fills in the tooltip that appears over tags and links
   **/
  private String getToolTip(TangoObject obj) {
    if (obj == null) return null;
    if (obj instanceof TangoTag) {
      TangoTag tag = (TangoTag)obj;
      // A timex shows its "value" attribute if present, otherwise its text. An event shows its
      // text followed by "  (" + class + ")" when it has a class attribute.
      if (TangoAttributes.TIMEX.equals(tag.getTagType())) {
	String s = tag.getDocTag().getAttribute("value");
	if (s != null) return s;
	else {
	  s = tag.getTextExtent();
	  return s;
	}
      }
      else if (TangoAttributes.EVENT.equals(tag.getTagType())) {
	String tip = tag.getTextExtent();
	String s = tag.getDocTag().getAttribute("class");
	if (s != null) {
	  tip += "  ("+s+")";
	}
	return tip;
      }
      else {
	return tag.getTextExtent();
      }
    }  // if TangoTag

    else if (obj instanceof TangoLink) {

      TangoLink link = (TangoLink)obj;
      // The link tip reads "<ref tag id> <rel type> <rel tag id>", with "  [<signal label>]" added
      // when the link names a signal.
      String tip = link.getRefNode().getTagId()+" "+
	link.getRelType()+" "+
	link.getRelNode().getTagId();
      if (link != null && link.getSignal() != null) {
	tip += "  ["+link.getSignal().getLabelText()+"]";
      }
      return tip;
    }

    else return null;
  }



  private void addTag(TangoTag tag) {

    String name = getElementName(tag);
    String label = fixString(tag.getLabelText());

    // Each node is named by the tag's id so links can find it later. The tip may be null when
    // getToolTip has nothing for the tag.
    Node node = new Node(graph, name);
    node.setAttribute("label", label);
    node.setAttribute("fontsize", new Integer(getFontSize()));
    node.setAttribute("color", getColor(tag.getTagType()));
    node.setAttribute("shape", getShape(tag.getTagType()));
    node.setAttribute("tip", getToolTip(tag));
    graph.addNode(node);

  }

  private void removeTag(TangoTag tag) {
    // Removes subgraphs left with no members, such as the same-rank pairs built in addLink.
    graph.removeEmptySubgraphs();
  }

  private void addLink(TangoLink link) {
    // Links whose origin starts with "CLOSURE" are never drawn; a null origin lets the link
    // through.
    if (link.getOrigin() != null && link.getOrigin().startsWith("CLOSURE:REVERSE")) return;   // don't bother with reverse closure links

    if (link.getOrigin() != null && link.getOrigin().startsWith("CLOSURE")) return; // don't put any closure links in

    String name = getElementName(link);
    Node node1 = graph.findNodeByName(getElementName(link.getRefNode()));
    Node node2 = graph.findNodeByName(getElementName(link.getRelNode()));
    Edge edge = null;

    // For AFTER, IAFTER and ENDS the tail and head are swapped, so dot ranks the related node
    // ahead of the reference node. dir=back then puts the arrowhead at the tail end of the edge,
    // which is the related node.
    if (link.getRelType().equals("AFTER") || link.getRelType().equals("IAFTER") || link.getRelType().equals("ENDS")) {
      edge = new Edge(graph, node2, node1, name);
      edge.setAttribute("dir", "back");
    }
    else {
      
      if (node1 == null || node2 == null) {
	Logs.error("Error in TangoGrappaPanel.addLink. Node1="+node1+" node2="+node2);
	Logs.error("   Link to add was: "+link+"  with refNode:"+link.getRefNode()+" with id"+link.getRefNode().getId()+
		   "  relNode:"+link.getRelNode()+" with id:"+link.getRelNode().getId());
      }

      edge = new Edge(graph, node1, node2, name);
      if (link.getRelType().equals("SIMULTANEOUS") || link.getRelType().equals("IDENTITY")) {
	// Each such link gets its own new subgraph with rank=same, so dot keeps both endpoints in one
	// rank (one column under rankdir LR). The edge is drawn double-headed.
	Subgraph sub = new Subgraph(graph);
	edge.setAttribute("dir", "both");
	sub.addNode(node1);
	sub.addNode(node2);
	sub.setAttribute("rank", "same");
      }
      else if (link.getRelType().equals("INCLUDES") || link.getRelType().equals("IS_INCLUDED")) {
	Subgraph sub = new Subgraph(graph);
	edge.setAttribute("dir", "both");
	sub.addNode(node1);
	sub.addNode(node2);
	sub.setAttribute("rank", "same");
      }
	    
      
    }
    // The edge tip matches the link tooltip from getToolTip but never adds the signal label.
    String edgeLabel = link.getRefNode().getTagId()+" "+
	link.getRelType()+" "+
	link.getRelNode().getTagId();
    edge.setAttribute("tip", edgeLabel);
    // the color is based on the link type (ie t/s/a)
    if (link instanceof TLink) {
      edge.setAttribute("color", getColor(TangoAttributes.TLINK));
    }
    else if (link instanceof SLink) {
      edge.setAttribute("color", getColor(TangoAttributes.SLINK));
    }
    else if (link instanceof ALink) {
      edge.setAttribute("color", getColor(TangoAttributes.ALINK));
    }
    graph.addEdge(edge);
  }



  private void removeLink(TangoLink link) {
    // Like removeTag, this only clears subgraphs that have no members left.
    graph.removeEmptySubgraphs();    // clean up
  }


  /**
   * Every mouse handler here has an empty body, which replaces GrappaAdapter's handling of
   * presses, clicks, drags and releases on the graph.
   */
  class TangoGrappaAdapter extends GrappaAdapter {

    public void grappaClicked(Subgraph subg, Element elem, GrappaPoint pt, int modifiers, int clickCount, GrappaPanel panel) {
    }

    public void grappaDragged(Subgraph subg, GrappaPoint currentPt, int currentModifiers, Element pressedElem, GrappaPoint pressedPt, int pressedModifiers, GrappaBox outline, GrappaPanel panel) {
    }

    public void grappaPressed(Subgraph subg, Element elem, GrappaPoint pt, int modifiers, GrappaPanel panel) {
    }

    public void grappaReleased(Subgraph subg, Element elem, GrappaPoint pt, int modifiers, Element pressedElem, GrappaPoint pressedPt, int pressedModifiers, GrappaBox outline, GrappaPanel panel) {
    }
    
    /**
     * uses Grappa's default tooltip handling
     **/
    public String grappaTip(Subgraph subg, Element elem, GrappaPoint pt, int modifiers, GrappaPanel panel) {
      return super.grappaTip(subg, elem, pt, modifiers, panel);
    }

  } // end TangoGrappaAdapter

  
  
}
