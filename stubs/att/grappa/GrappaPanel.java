// Stand-in for the Grappa graph library (att.grappa), which no registry serves: only what Tango calls.
package att.grappa;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/** Paints a laid-out graph and gives its elements' tooltips through its listeners. */
public class GrappaPanel extends JPanel {

  private static final int MARGIN = 10;

  final Graph graph;
  private final List listeners = new ArrayList();

  public GrappaPanel(Subgraph graph) {
    // Only a root Graph can be shown here, since a subgraph fails this cast, whereas Grappa's own
    // panel shows any Subgraph it is given.
    this.graph = (Graph) graph;
    this.graph.panels.add(this);
    setBackground(Color.white);
    setToolTipText("");
  }

  public void addGrappaListener(GrappaListener listener) {
    listeners.add(listener);
  }

  public Dimension getPreferredSize() {
    double width = 0, height = 0;
    List nodes = graph.allNodes();
    for (int n = 0; n < nodes.size(); n++) {
      GrappaBox box = ((Node) nodes.get(n)).getBounds();
      if (box == null) continue;
      width = Math.max(width, box.getMaxX());
      height = Math.max(height, box.getMaxY());
    }
    return new Dimension((int) width + 2 * MARGIN, (int) height + 2 * MARGIN);
  }

  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    Graphics2D g2 = (Graphics2D) g.create();
    g2.translate(MARGIN, MARGIN);
    List edges = graph.edges();
    for (int e = 0; e < edges.size(); e++) {
      Edge edge = (Edge) edges.get(e);
      if (edge.points == null) continue;
      g2.setColor(color(edge));
      for (int p = 1; p < edge.points.length; p++)
        g2.draw(new Line2D.Double(edge.points[p - 1], edge.points[p]));
    }
    FontMetrics metrics = g2.getFontMetrics();
    List nodes = graph.allNodes();
    for (int n = 0; n < nodes.size(); n++) {
      Node node = (Node) nodes.get(n);
      GrappaBox box = node.getBounds();
      if (box == null) continue;
      g2.setColor(Color.white);
      // Every shape is drawn as a box or an oval in this stub, unlike Grappa, which draws each dot
      // node shape.
      if (node.isBox()) g2.fill(box); else g2.fillOval((int) box.x, (int) box.y, (int) box.width, (int) box.height);
      g2.setColor(color(node));
      if (node.isBox()) g2.draw(box); else g2.drawOval((int) box.x, (int) box.y, (int) box.width, (int) box.height);
      String label = String.valueOf(node.getAttribute("label") != null ? node.getAttribute("label") : node.getName());
      g2.drawString(label, (float) (box.getCenterX() - metrics.stringWidth(label) / 2.0),
                    (float) (box.getCenterY() + metrics.getAscent() / 2.0 - 1));
    }
    g2.dispose();
  }

  /** The element's "color" attribute, a name such as "blue" or "#0000ff"; black otherwise. */
  private static Color color(Element elem) {
    Object name = elem.getAttribute("color");
    try {
      if (name == null) return Color.black;
      if (name.toString().startsWith("#")) return Color.decode(name.toString());
      return (Color) Color.class.getField(name.toString()).get(null);
    } catch (Exception e) {
      return Color.black;
    }
  }

  /** The node under the point, else an edge passing within three points of it. */
  Element elementAt(GrappaPoint pt) {
    List nodes = graph.allNodes();
    for (int n = 0; n < nodes.size(); n++) {
      GrappaBox box = ((Node) nodes.get(n)).getBounds();
      if (box != null && box.contains(pt)) return (Node) nodes.get(n);
    }
    List edges = graph.edges();
    for (int e = 0; e < edges.size(); e++) {
      Edge edge = (Edge) edges.get(e);
      for (int p = 1; edge.points != null && p < edge.points.length; p++)
        if (Line2D.ptSegDist(edge.points[p - 1].x, edge.points[p - 1].y,
                             edge.points[p].x, edge.points[p].y, pt.x, pt.y) <= 3) return edge;
    }
    return null;
  }

  public String getToolTipText(MouseEvent evt) {
    GrappaPoint pt = new GrappaPoint(evt.getX() - MARGIN, evt.getY() - MARGIN);
    Element elem = elementAt(pt);
    for (int l = 0; l < listeners.size(); l++) {
      String tip = ((GrappaListener) listeners.get(l)).grappaTip(graph, elem, pt, evt.getModifiers(), this);
      if (tip != null) return tip;
    }
    return null;
  }
}
