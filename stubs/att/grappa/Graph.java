// Stand-in for the Grappa graph library (att.grappa), which no registry serves: only what Tango calls.
package att.grappa;

import java.util.ArrayList;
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

  /** Every node: a node belongs to the graph it was made in, whatever subgraphs list it too. */
  List allNodes() {
    return new ArrayList(nodes.values());
  }

  List edges() { return edges; }

  /** The graph in the dot language. */
  public String toDot() {
    StringBuffer buf = new StringBuffer("digraph ").append(quote(name)).append(" {\n");
    writeDot(buf);
    return buf.append("}\n").toString();
  }
}
