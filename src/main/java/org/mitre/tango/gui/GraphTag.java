package org.mitre.tango.gui;

import org.mitre.tango.TangoTag;

/**
 * The canvas renderer of a TangoTag: a TBoxTag that answers for the
 * GraphPanel's links and drag and drop.
 */
public class GraphTag extends TBoxTag {

  public static final String DND_PREAMBLE = "[GraphTag]";

  public GraphTag(TangoTag tag) {
    super(tag);
  }

  protected String getContainerId() {
    return GraphPanel.CONTAINER_ID;
  }

  protected String getPreamble() {
    return DND_PREAMBLE;
  }

  public GraphTag copyForDnD() {
    return new GraphTag(getTangoTag().copyForDnD());
  }
}
