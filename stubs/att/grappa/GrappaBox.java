// Stand-in for the Grappa graph library (att.grappa), which no registry serves: only what Tango calls.
package att.grappa;

import java.awt.geom.Rectangle2D;

/** A rectangle of the graph, in points. */
public class GrappaBox extends Rectangle2D.Double {

  public GrappaBox(double x, double y, double width, double height) {
    super(x, y, width, height);
  }
}
