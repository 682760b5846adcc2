/*
 * Shows a TangoTag as a Swing label and keeps the label and the tag in step in both directions.
 * Moving or resizing the label writes the new position back to the tag and repositions every link
 * renderer attached to the tag. Changes on the tag arrive through propertyChange and refresh the
 * text, tooltip and colour. Selection and anchor state decide the border, and selecting a tag also
 * updates the selection of its links. The label can also act as a drag source that carries the
 * preamble followed by the tag id as a string.
 */
package org.mitre.tango.gui;

import java.awt.Color;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import org.mitre.tango.TangoAttributes;
import org.mitre.tango.TangoLink;
import org.mitre.tango.TangoProperties;
import org.mitre.tango.TangoTag;

/**
 * A graphic region for displaying a TangoTag (tag brackets and tag name)
 */
public class TBoxTag extends JLabel implements PropertyChangeListener,
                                               SwingConstants,
                                               Transferable {

  private TangoTag tag = null;
  private String selectedTool = null;
  private boolean selected = false;
  private boolean anchor = false;

  public static final String DND_PREAMBLE = "[TBoxTag]";
  
  private TBoxNetwork tbox;

  public TBoxTag(TangoTag tag) {
    if (tag == null) {
      throw new NullPointerException("TBoxTag needs TangoTag");
    }
    // The tag must be assigned before setLocation below, because the overridden setLocation writes
    // the position back to the tag and notifies its links.
    this.tag = tag;
    tag.addPropertyChangeListener(this);

    Point p = tag.getScreenLocation();
    if (p != null) {
      setLocation(p.x, p.y);
    }
    setFont(GraphConstants.FONT);
    setText(getTagText());
    setBorder(new LineBorder(Color.black));
    setToolTipText();
    setForeground(tag.getLabelColor());
    setVerticalAlignment(CENTER);
    setHorizontalAlignment(LEFT);
  }


  /**
   * If the tag has no document tag, the tooltip is left unchanged. TIMEX tags show their "value"
   * attribute, falling back to the label text. Other tags show the label text followed by the
   * "class" attribute in parentheses, for example "run  (OCCURRENCE)".
   */
  private void setToolTipText() {
    if (tag.getDocTag() == null) {
      return;
    }

    if (TangoAttributes.TIMEX.equals(tag.getTagType())) {
      String s = tag.getDocTag().getAttribute("value");
      if (s != null) {
        setToolTipText(s);
      }
      else {
        setToolTipText(getTagText());
      }
    }
    else {
      String tip = getTagText();
      String s = tag.getDocTag().getAttribute("class");
      if (s != null) {
        tip += "  (" + s + ")";
      }
      setToolTipText(tip);
    }
  }

  /**
  * The tag is rendered with different types of brackets that visually
  * convey the bounded state of the tag: open-ended (-), left-bounded ([<),
  *right-bounded (]>) or bounded ([]). This method maps theose states to the
  * characters used in the visual rendering.
  *@return The symbol which designates the bounded state for the label display
  */
  protected char getBoundarySymbol(Boolean bounded, boolean leftBound) {
    if (bounded == null) {
      return '-';
    }
    if (bounded.booleanValue()) {
      return (leftBound ? '[' : ']');
    }
    else {
      return (leftBound ? '<' : '>');
    }
  }

  /**
  * The text description of the tag label
  */
  protected String getTagText() {
    StringBuffer ttb = new StringBuffer();

    ttb.append(tag.getLabelText());

    return ttb.toString();
  }

  /**
   * Looks up each link's renderer stored under getContainerId and asks it to reposition. A null
   * link list counts as zero links, and links with no renderer in this container are skipped.
   */
  private void notifyLinks() {
    ArrayList links = tag.getLinks();
    int numLinks = (links != null ? links.size() : 0);
    for (int l = 0; l < numLinks; l++) {
      TangoLink tlink = (TangoLink) links.get(l);
      TBoxLink lcomp = (TBoxLink) tlink.retrieveComponent(getContainerId());
      if (lcomp != null)
      {
        lcomp.reposition();
      }
    }
  }
  
  public void setBounds(int x, int y, int width, int height) {
    super.setBounds(x, y, width, height);

    // The tag field stays null until the constructor assigns it, so this guard skips any call made
    // before then.
    if (tag != null) {
      tag.setScreenLocation(new Point(x, y));
      notifyLinks();
    }
  }

  public void setLocation(int x, int y) {
    super.setLocation(x, y);

    if (tag != null) {
      tag.setScreenLocation(new Point(x, y));
      notifyLinks();
    }
  }

  /**
   * The key under which this renderer's panel stores the link renderers.
   */
  protected String getContainerId() {
    return TBoxPanel.CONTAINER_ID;
  }

  /**
   * The prefix of this renderer's transfer data.
   */
  protected String getPreamble() {
    return DND_PREAMBLE;
  }

  protected TangoTag getTangoTag() {
    return tag;
  }

  public void reshape(int x, int y, int w, int h) {
    super.reshape(x, y, w, h);
    tag.setScreenLocation(getLocation());
    notifyLinks();
  }

  /**
   * The new renderer wraps a copy of the tag and registers itself as a listener on that copy, not
   * on this tag.
   */
  public TBoxTag copyForDnD(){
    TBoxTag copy = new TBoxTag(tag.copyForDnD());
    return copy;
  }

  public boolean isSelected()
  {
    return selected;
  }
  
  public void setSelected(boolean selected)
  {
    // The XOR is true only when the new value equals the current one, so an unchanged selection
    // returns at once. For example, current false and new false gives true ^ false, which is true.
    if(!this.selected ^ selected) return;
    // The field is updated before the tag is told, so a selection event fed back from the tag hits
    // the early return above and does not recurse.
    this.selected = selected;

    // notify the TangoTag
    tag.setSelected(selected);

    setTagBorder(); // border reflects selection

    // a link is selected when either of its end nodes is selected
    ArrayList links = tag.getLinks();
    int numLinks = (links != null ? links.size() : 0);
    for(int l=0;l<numLinks;l++){
      TangoLink link = (TangoLink) links.get(l);
      TBoxLink glink = (TBoxLink) link.retrieveComponent(getContainerId());
      if( glink!=null){
        TangoLink tlink = glink.getLink();
        // Both end nodes are checked, so deselecting one end keeps the link selected while the
        // other end is still selected.
        boolean refSelected = tlink.getRefNode().isSelected();
        boolean relSelected = tlink.getRelNode().isSelected();
        glink.setSelected(refSelected || relSelected);
      }
    }
    repaint();
  }

  public boolean isAnchor() {
    return anchor;
  }

  public void setAnchor(boolean anchor) {
    if (!this.anchor ^ anchor) {
      return;
    }
    this.anchor = anchor;
    setTagBorder();
    repaint();
  }


  /**
   * The anchor state takes priority over selection. With neither set, the border is removed
   * entirely, including the black border set in the constructor.
   */
  private void setTagBorder() {
    if (anchor) {
      Color anchorColor = TangoProperties.getNodeColor("anchor");
      setBorder(new LineBorder(anchorColor));
    }
    else if (selected) {
      Color hiliteColor = TangoProperties.getNodeColor(TangoAttributes.HILITED);
      setBorder(new LineBorder(hiliteColor));
    }
    else {
      setBorder(null);
    }
  }


  public void propertyChange(PropertyChangeEvent evt) {
    if (evt == null) {
      return;
    }

    String propertyName = evt.getPropertyName();

    // Only selection changes from this renderer's own tag update the selection state. The refresh
    // that follows runs for every event.
    if ((tag.equals(evt.getSource())) && (TangoTag.SELECTED_CHANGE.equals(propertyName))) {
      TangoTag tag = (TangoTag) evt.getSource();
      setSelected(tag.isSelected());
    }

    setText(getTagText());
    setToolTipText();
    setForeground(tag.getLabelColor());
    repaint();
  }

  private static boolean isFlavor( DataFlavor flavor, DataFlavor flavorType) {
    if (flavor != null && flavorType != null) {
      if (flavor.equals(flavorType)) {
        return true;
      }
    }
    return false;
  }

  public DataFlavor[] getTransferDataFlavors(){
    // The array has one entry when STRING_FLAVOR is set and zero entries otherwise.
    int numFlavors = 0;
    numFlavors += TangoTag.STRING_FLAVOR != null ? 1 : 0;

    int index = 0;
    DataFlavor[] dataFlavors = new DataFlavor[numFlavors];

    if( TangoTag.STRING_FLAVOR!=null){
      dataFlavors[index++] = TangoTag.STRING_FLAVOR;
    }
    return dataFlavors;
  }

  public boolean isDataFlavorSupported( DataFlavor dataFlavor){
    boolean isSupported = false;
    isSupported |= isFlavor(dataFlavor, TangoTag.STRING_FLAVOR);
    return isSupported;
  }

  public Object getTransferData( DataFlavor dataFlavor)
                                throws UnsupportedFlavorException, IOException{
    Object transferData = null;
    // For the string flavor the result is DND_PREAMBLE followed by the tag id. Any other flavor
    // returns null rather than throwing.
    if( isFlavor(dataFlavor, TangoTag.STRING_FLAVOR)){
      transferData = getPreamble() + getTangoTag().getId();
    }

    return transferData;
  }
}
