// Stand-in for the Grappa graph library (att.grappa), which no registry serves: only what Tango calls.
package att.grappa;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Hands a graph to a Graphviz layout program and takes the positions back. */
public class GrappaSupport {

  private static final double POINTS_PER_INCH = 72;

  /**
   * Writes the graph in the dot language to the layout Process (a Graphviz program run with
   * -Tplain) and sets the node and edge positions from what it prints. Nothing changes unless
   * the whole layout was read.
   */
  public static boolean filterGraph(Graph graph, Object connector) {
    if (!(connector instanceof Process)) return false;
    Process process = (Process) connector;
    try {
      Writer out = new OutputStreamWriter(process.getOutputStream(), "UTF-8");
      out.write(graph.toDot());
      out.close();
      BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
      Map nodes = new HashMap();
      List edges = new ArrayList();
      double height = 0;
      boolean stopped = false;
      for (String line = in.readLine(); line != null; line = in.readLine()) {
        List tokens = tokens(line);
        if (tokens.isEmpty()) continue;
        String kind = (String) tokens.get(0);
        if (kind.equals("graph")) height = number(tokens, 3);
        else if (kind.equals("node")) nodes.put(tokens.get(1), tokens);
        else if (kind.equals("edge")) edges.add(tokens);
        else if (kind.equals("stop")) stopped = true;
      }
      in.close();
      if (process.waitFor() != 0 || !stopped) return false;

      List all = graph.allNodes();
      for (int n = 0; n < all.size(); n++) {
        Node node = (Node) all.get(n);
        List t = (List) nodes.get(node.getName());
        if (t == null) continue;
        node.center = point(number(t, 2), number(t, 3), height);
        node.width = number(t, 4) * POINTS_PER_INCH;
        node.height = number(t, 5) * POINTS_PER_INCH;
      }
      List unplaced = new ArrayList(graph.edges());
      for (int e = 0; e < edges.size(); e++) {
        List t = (List) edges.get(e);
        for (int u = 0; u < unplaced.size(); u++) {
          Edge edge = (Edge) unplaced.get(u);
          if (edge.getTail() == null || edge.getHead() == null
              || !edge.getTail().getName().equals(t.get(1)) || !edge.getHead().getName().equals(t.get(2)))
            continue;
          GrappaPoint[] points = new GrappaPoint[(int) number(t, 3)];
          for (int p = 0; p < points.length; p++)
            points[p] = point(number(t, 4 + 2 * p), number(t, 5 + 2 * p), height);
          edge.points = points;
          unplaced.remove(u);
          break;
        }
      }
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /** Graphviz's y grows upwards; the panel's grows downwards. */
  private static GrappaPoint point(double x, double y, double height) {
    return new GrappaPoint(x * POINTS_PER_INCH, (height - y) * POINTS_PER_INCH);
  }

  private static double number(List tokens, int index) {
    return Double.parseDouble((String) tokens.get(index));
  }

  /** Splits a line of -Tplain output at blanks, keeping "quoted strings" whole. */
  private static List tokens(String line) {
    List tokens = new ArrayList();
    StringBuffer token = null;
    boolean quoted = false;
    for (int i = 0; i < line.length(); i++) {
      char c = line.charAt(i);
      if (quoted) {
        if (c == '\\' && i + 1 < line.length()) token.append(line.charAt(++i));
        else if (c == '"') quoted = false;
        else token.append(c);
      } else if (c == ' ') {
        if (token != null) tokens.add(token.toString());
        token = null;
      } else {
        if (token == null) token = new StringBuffer();
        if (c == '"') quoted = true;
        else token.append(c);
      }
    }
    if (token != null) tokens.add(token.toString());
    return tokens;
  }
}
