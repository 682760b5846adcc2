// Stand-in for the Grappa graph library (att.grappa), which no registry serves: only what Tango calls.
package att.grappa;

import java.awt.geom.Point2D;

/** A point of the graph, in points. */
public class GrappaPoint extends Point2D.Double {

  public GrappaPoint(double x, double y) {
    super(x, y);
  }
}
