package att.grappa;

import java.awt.Point;

/** Where the stand-in laid a node out, for the graph view's tests. */
public class GrappaTestAccess {

  /** The node's centre in the panel's coordinates, or null when it has no position. */
  public static Point centre(GrappaPanel panel, String nodeName) {
    Node node = panel.graph.findNodeByName(nodeName);
    if (node == null || node.center == null) return null;
    return new Point((int) node.center.x + 10, (int) node.center.y + 10);
  }
}
