package org.mitre.tango.gui;

import javax.swing.text.AttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.mitre.tango.TangoAttributes;
import org.mitre.tango.TangoProperties;
import org.mitre.tango.sgml.DocNode;
import org.mitre.tango.sgml.DocTag;
import org.mitre.tango.sgml.DocText;
import org.mitre.util.Region;
import org.mitre.util.Strings;

/**
 * How one DocText of the document shows in the text pane: its trimmed text
 * followed by one space, its region in the pane (kept as the DocText's
 * text-only region) and the style of the tag that encloses it.
 */
public class TextView {

  private static final StyleContext STYLES = new StyleContext();

  /** Makes one style per node type, in that type's colour. */
  public static void populateStyles() {
    String[] nodeTypes = { TangoAttributes.DEFAULT, TangoAttributes.EVENT, TangoAttributes.SIGNAL,
                           TangoAttributes.TIMEX, TangoAttributes.DOCTIMEX };
    for (int t = 0; t < nodeTypes.length; t++) {
      Style style = STYLES.addStyle(nodeTypes[t], null);
      StyleConstants.setForeground(style, TangoProperties.getNodeColor(nodeTypes[t]));
    }
  }

  private DocText docText;
  private String displayText;

  public TextView(DocText docText) {
    this.docText = docText;
    String trimmed = Strings.trim(docText.getText());
    this.displayText = Strings.isEmpty(trimmed) ? "" : trimmed + " ";
  }

  public DocText getDocText() { return docText; }

  public String getDisplayText() { return displayText; }

  /**
   * Drops the space that ends this view, so that the punctuation shown next
   * follows the text directly. Returns whether there was one to drop.
   */
  public boolean squinch() {
    if (!displayText.endsWith(" ")) return false;
    displayText = displayText.substring(0, displayText.length() - 1);
    Region region = getTextRegion();
    if (region != null)
      setTextRegion(new Region(region.getRegionStart(), region.getRegionStop() - 1));
    return true;
  }

  public void setTextRegion(Region region) { docText.setTextOnlyRegion(region); }

  public Region getTextRegion() { return docText.getTextOnlyRegion(); }

  public AttributeSet getDisplayAttributes() {
    Style style = STYLES.getStyle(getNodeType());
    return style != null ? style : STYLES.getStyle(StyleContext.DEFAULT_STYLE);
  }

  /**
   * The type of the EVENT, TIMEX3 or SIGNAL tag that encloses the text
   * (DOCTIMEX for a document-time TIMEX3), else DEFAULT.
   */
  public String getNodeType() {
    for (DocNode node = docText.getParent(); node != null; node = node.getParent()) {
      if (!(node instanceof DocTag)) continue;
      String name = node.getName();
      if (TangoAttributes.EVENT.equals(name) || TangoAttributes.SIGNAL.equals(name))
        return name;
      if (TangoAttributes.TIMEX.equals(name)) {
        String function = Strings.trim(((DocTag) node).getAttribute("functionInDocument"));
        return Strings.isEmpty(function) || "NONE".equals(function)
            ? name : TangoAttributes.DOCTIMEX;
      }
    }
    return TangoAttributes.DEFAULT;
  }
}
