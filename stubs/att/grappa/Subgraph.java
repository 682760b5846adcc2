// Stand-in for the Grappa graph library (att.grappa), which no registry serves: only what Tango calls.
package att.grappa;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A set of nodes, edges and nested subgraphs, written to dot as a (sub)graph. */
public class Subgraph extends Element {

  protected final Map nodes = new LinkedHashMap();
  protected final List edges = new ArrayList();
  protected final List subgraphs = new ArrayList();

  protected Subgraph(String name) {
    super(name);
  }

  public Subgraph(Subgraph parent) {
    super(null);
    parent.subgraphs.add(this);
  }

  public void addNode(Node node) {
    if (node != null) nodes.put(node.getName(), node);
  }

  public void addEdge(Edge edge) {
    if (!edges.contains(edge)) edges.add(edge);
  }

  public Node findNodeByName(String name) {
    return (Node) nodes.get(name);
  }

  public void removeEmptySubgraphs() {
    for (Iterator it = subgraphs.iterator(); it.hasNext();)
      if (((Subgraph) it.next()).nodes.isEmpty()) it.remove();
  }

  /** Writes this subgraph in the dot language. */
  void writeDot(StringBuffer buf) {
    for (Object key : attributes.keySet())
      if (!"tip".equals(key)) buf.append("  ").append(key).append("=").append(quote(attributes.get(key))).append(";\n");
    for (Iterator it = nodes.values().iterator(); it.hasNext();) {
      Node node = (Node) it.next();
      buf.append("  ").append(quote(node.getName())).append(node.dotAttributes()).append(";\n");
    }
    for (int e = 0; e < edges.size(); e++) {
      Edge edge = (Edge) edges.get(e);
      if (edge.getTail() == null || edge.getHead() == null) continue;
      buf.append("  ").append(quote(edge.getTail().getName())).append(" -> ")
         .append(quote(edge.getHead().getName())).append(edge.dotAttributes()).append(";\n");
    }
    for (int s = 0; s < subgraphs.size(); s++) {
      buf.append("  subgraph {\n");
      ((Subgraph) subgraphs.get(s)).writeDot(buf);
      buf.append("  }\n");
    }
  }

  public void printGraph(PrintStream out) {
    StringBuffer buf = new StringBuffer();
    writeDot(buf);
    out.print(buf);
  }
}
