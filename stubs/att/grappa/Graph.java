// Stand-in for the Grappa graph library (att.grappa), which no registry serves: only what Tango calls.
package att.grappa;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The root graph: its nodes, edges and subgraphs, and the panels that show it. */
public class Graph extends Subgraph {

  final List panels = new ArrayList();

  public Graph(String name) {
    super(name);
  }

  /** Removes every node, edge, subgraph and attribute. */
  public void reset() {
    nodes.clear();
    edges.clear();
    subgraphs.clear();
    attributes.clear();
  }

  public void repaint() {
    for (int p = 0; p < panels.size(); p++) {
      GrappaPanel panel = (GrappaPanel) panels.get(p);
      panel.revalidate();
      panel.repaint();
    }
  }

  /** Every node, those of the subgraphs included. */
  List allNodes() {
    List all = new ArrayList(nodes.values());
    for (int s = 0; s < subgraphs.size(); s++)
      for (Iterator it = ((Subgraph) subgraphs.get(s)).nodes.values().iterator(); it.hasNext();) {
        Object node = it.next();
        if (!all.contains(node)) all.add(node);
      }
    return all;
  }

  List edges() { return edges; }

  /** The graph in the dot language. */
  public String toDot() {
    StringBuffer buf = new StringBuffer("digraph ").append(quote(name)).append(" {\n");
    writeDot(buf);
    return buf.append("}\n").toString();
  }
}
