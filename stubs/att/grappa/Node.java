// Stand-in for the Grappa graph library (att.grappa), which no registry serves: only what Tango calls.
package att.grappa;

/** A node; its centre and size, in points, come from the layout. */
public class Node extends Element {

  GrappaPoint center = null;
  double width, height;

  public Node(Subgraph graph, String name) {
    super(name);
    graph.addNode(this);
  }

  /** Grappa's shape code 2 is a box; every other shape is drawn as an ellipse. */
  static String shapeName(Integer shape) {
    return shape.intValue() == 2 ? "box" : "ellipse";
  }

  boolean isBox() {
    Object shape = getAttribute("shape");
    return !(shape instanceof Integer) || "box".equals(shapeName((Integer) shape));
  }

  GrappaBox getBounds() {
    return center == null ? null
        : new GrappaBox(center.x - width / 2, center.y - height / 2, width, height);
  }
}
