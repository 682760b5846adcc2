// Stand-in for the Grappa graph library (att.grappa), which no registry serves: only what Tango calls.
package att.grappa;

import java.util.LinkedHashMap;
import java.util.Map;

/** A named part of a graph with dot attributes. */
public class Element {

  protected final String name;
  protected final Map attributes = new LinkedHashMap();

  protected Element(String name) {
    this.name = name;
  }

  public String getName() { return name; }

  /** Sets a dot attribute; a null value removes it. */
  public void setAttribute(String key, Object value) {
    if (value == null) attributes.remove(key);
    else attributes.put(key, value);
  }

  public Object getAttribute(String key) { return attributes.get(key); }

  /** The attributes in dot's [a="b", …] form, or "" when there are none; the tip is Tango's own. */
  String dotAttributes() {
    StringBuffer buf = new StringBuffer();
    for (Object key : attributes.keySet()) {
      if ("tip".equals(key)) continue;
      Object value = attributes.get(key);
      if ("shape".equals(key) && value instanceof Integer) value = Node.shapeName((Integer) value);
      buf.append(buf.length() == 0 ? " [" : ", ").append(key).append("=").append(quote(value));
    }
    return buf.length() == 0 ? "" : buf.append("]").toString();
  }

  static String quote(Object value) {
    return "\"" + String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }
}
