// Stand-in for the Grappa graph library (att.grappa), which no registry serves: only what Tango calls.
package att.grappa;

/** A directed edge from a tail node to a head node; its points, in points, come from the layout. */
public class Edge extends Element {

  private final Node tail, head;
  GrappaPoint[] points = null;

  public Edge(Subgraph graph, Node tail, Node head, String name) {
    super(name);
    this.tail = tail;
    this.head = head;
    graph.addEdge(this);
  }

  public Node getTail() { return tail; }

  public Node getHead() { return head; }
}
