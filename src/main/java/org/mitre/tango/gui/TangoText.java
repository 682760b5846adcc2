/*
 * Renders a TangoDocument's text into a styled pane by walking its node tree depth first, making a
 * TextView for each text node and recording the pane offsets it occupies. Two indexes are kept in
 * step: a map from text node to view, used to highlight a tag's text, and a list of views in pane
 * order, used to find the views under a selection. The pane listens to the shared TangoCollection:
 * adding a document loads it, removing one clears the pane, and a change in tag selection
 * highlights the last selected tag. addNewTag turns a selection that lies inside one unannotated
 * text view into a new tag: it picks the tag name from the selected tool, gathers attributes from
 * a dialog, and splits the text node into before, tagged and after pieces. It then gives the tag
 * the next free id and registers it with the collection.
 */
package org.mitre.tango.gui;

import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;

import org.mitre.tango.Logs;
import org.mitre.tango.TangoAttributes;
import org.mitre.tango.TangoCollection;
import org.mitre.tango.TangoEvent;
import org.mitre.tango.TangoTag;
import org.mitre.tango.event.ClickEvent;
import org.mitre.tango.event.CollectionEvent;
import org.mitre.tango.event.CollectionListener;
import org.mitre.tango.sgml.DocNode;
import org.mitre.tango.sgml.DocTag;
import org.mitre.tango.sgml.DocText;
import org.mitre.tango.sgml.TangoDocument;
import org.mitre.util.Region;
import org.mitre.util.Strings;

/**
 * Text viewer and editor
 */
public class TangoText extends JTextPane
    implements CollectionListener, PropertyChangeListener,
    MouseClickListener {


  /**
   * The document now shown, or null once it is removed; ReplaceNode uses it to record spacing for
   * the nodes it inserts.
   */
  private TangoDocument doc = null;
  /**
   * Maps each DocText node to its TextView, so highlightTag can find where a tag's text sits in
   * the pane.
   */
  private HashMap views = new HashMap();
  /**
   * TextViews in ascending pane-offset order: walk appends them in document order, and ReplaceNode
   * puts the split pieces at the replaced view's index. getViewsForSelection scans this list in
   * order and depends on that ordering.
   */
  private ArrayList sorted_views = new ArrayList();

  /**
   * The view appended most recently by walk; its squinch() answer decides whether a following
   * punctuation run is joined to it.
   */
  private TextView lastView = null;

  public TangoText() {
    setStyledDocument(new DefaultStyledDocument());
    TangoCollection.INSTANCE.addCollectionListener(this);
    TangoCollection.INSTANCE.addPropertyChangeListener(this);
  }

  /**
   * Set the document to display in this component.
   */
  protected void setTangoDocument(TangoDocument doc) {
    // The pane must be editable while loading, because replaceSelection in walk inserts nothing
    // into a non-editable text component.
    setEditable(true);

    this.doc = doc;

    try {
      Document document = this.getDocument();
      document.remove(0, document.getLength());
    } catch (BadLocationException ble) {
      Logs.error("TangoText couldn't clear text on document load.");
    }

    // Resetting lastView keeps the first text of the new document from being squinched against the
    // last text of the old one.
    lastView = null;
    views.clear();
    sorted_views.clear();

    if (doc != null) {
      walk(doc);
    }

    // The pane is left read-only, so the user cannot type into the loaded text.
    setEditable(false);
  }

  /**
   * Pre-order depth-first walk: a text node's text is appended before its children are visited, so
   * the pane text and sorted_views follow document order. A null node or null child list ends that
   * branch.
   */
  protected void walk(DocNode node) {
    if (node == null) {
      return;
    }
    if (node instanceof DocText) {
      DocText textNode = (DocText) node;
      TextView textView = new TextView(textNode);

      String displayText = textView.getDisplayText();

      // squinch
      if (Strings.length(displayText) > 0
          && Strings.isPunctuation(displayText.charAt(0))
          && lastView != null && lastView.squinch()) {
        // The last pane character is dropped before the offsets below are read. For example, pane
        // text "said " followed by "." becomes "said.".
        try {
          Document doc = this.getDocument();
          doc.remove((doc.getLength() - 1), 1); // remove a space
        } catch (BadLocationException ble) {
          Logs.error("TangoText squinch attempt failed.");
        }
      }

      // The region runs from the current pane end over the display text; with a pane of length 12
      // and text "cat" it is 12 to 15.
      int regionStart = getDocument().getLength();
      int regionStop = regionStart + displayText.length();
      Region textRegion = new Region(regionStart, regionStop);
      textView.setTextRegion(textRegion);

      // With an empty selection at the end, setCharacterAttributes sets the input attributes, so
      // the text inserted by replaceSelection gets the view's style.
      this.select(regionStart, regionStart);
      this.setCharacterAttributes(textView.getDisplayAttributes(), true);
      this.replaceSelection(textView.getDisplayText());

      views.put(textNode, textView);
      sorted_views.add(textView);

      lastView = textView;
    }

    // now go through all of the node children
    ArrayList nodeChildren = node.getChildren();
    int numChildren = nodeChildren != null ? nodeChildren.size() : 0;
    for (int c = 0; c < numChildren; c++) {
      // recurse
      walk((DocNode) nodeChildren.get(c));
    }
  }

  /**
   * Highlight the specified TangoTag in the text.
   * 
   * @param tangoTag
   */
  public void highlightTag(TangoTag tangoTag) {
    // Old highlights are cleared first, so a null tag just leaves the text unhighlighted.
    getHighlighter().removeAllHighlights();
    repaint();

    if (tangoTag != null) {
      DocTag docTag = tangoTag.getDocTag();
      // Of the nodes returned for this name, only DocText nodes that have a view are highlighted.
      ArrayList tagText = docTag.getDescendants("_:TXT:_");

      int numChildren = tagText != null ? tagText.size() : 0;
      for (int c = 0; c < numChildren; c++) {
        DocNode child = (DocNode) tagText.get(c);

        if (child instanceof DocText) {
          TextView view = (TextView) views.get(child);

          if (view != null) {
            Region viewRegion = view.getTextRegion();
            int start = viewRegion.getRegionStart();
            int stop = viewRegion.getRegionStop();
            viewRegion.getRegionSize();

            // Any failure while adding a highlight is swallowed, and that piece is just left
            // unhighlighted.
            try {
              getHighlighter().addHighlight(start, stop,
                  DefaultHighlighter.DefaultPainter);
            } catch (Throwable t) {
              // Do nothing.
            }

            // Move the caret to the first element in the selection
            if (c == 0) {
              // The caret goes to the first listed node, and only if that node has a view.
              setCaretPosition(start);
            }
          }
        }
      }

      if (numChildren > 0) {
        this.repaint();
      }
    }
  }

  /**
   * Only three tools make a tag: the RLINK tool makes an event, the TIMEX3 tool a timex and the
   * SIGNAL tool a signal; any other tool leaves the document unchanged.
   */
  public void addNewTag() {
    String tool = TangoPanel.getSelectedTool();
    String tag_name = "";
    if (tool.equals(TangoAttributes.RLINK_TOOL)) {
      tag_name = TangoAttributes.EVENT;
    } else if (tool.equals(TangoAttributes.TIMEX3_TOOL)) {
      tag_name = TangoAttributes.TIMEX;
    } else if (tool.equals(TangoAttributes.SIGNAL_TOOL)) {
      tag_name = TangoAttributes.SIGNAL;
    }

    if (tag_name.length() == 0) {
      return;
    }

    // The selection offsets are read before any dialog opens and are used afterwards to put the
    // caret back.
    int reg_start = getSelectionStart();
    int reg_end = getSelectionEnd();

    // get the views that include the selection
    // any views not of type default (already annotated) are
    // not returned.
    // empty list returned if no eligible views are returned
    ArrayList views = getViewsForSelection(reg_start, reg_end);

    // The result is empty when the selection is empty or touches text that is already annotated,
    // and then nothing is tagged. Nor is a selection that runs over more than one text node.
    if (views.size() != 1) {
      return;
    }

    // get dialog attributes
    Container parent_frame = getParent();
    // The climb ends at the top-level container, and the casts below require it to be a JFrame.
    while (parent_frame.getParent() != null) {
      parent_frame = parent_frame.getParent();
    }
    HashMap attributes = new HashMap();
    if (tag_name.equals(TangoAttributes.TIMEX)) {
      Timex3AttrDialog props = new Timex3AttrDialog((JFrame) parent_frame);
			// A dialog that is not closed with OK cancels the whole operation; signals skip the
			// dialogs and get an empty attribute map.
			props.show();
      if (!props.isOKClicked()) {
        return;
      }
      attributes = props.getAttributes();
    } else if (tag_name.equals(TangoAttributes.EVENT)) {
      EventAttrDialog props = new EventAttrDialog((JFrame) parent_frame);
			props.show();
      if (!props.isOKClicked()) {
        return;
      }
      attributes = props.getAttributes();
    }

    // get the parent node of the only view
    TextView first_view = (TextView) views.get(0);
    // The view's text node is split; the new tag is inserted under that node's parent.
    DocNode parent = ((DocNode) first_view.getDocText()).getParent();

    TextView new_view = ReplaceNode(parent, first_view, tag_name, attributes);
    // The selection still covers the new tag's text, so this restyles that span with the new
    // view's attributes; the selection is then collapsed to its start.
    setCharacterAttributes(new_view.getDisplayAttributes(), true);
    select(reg_start, reg_start);
  }

  /**
   * Splits the view's text node into up to three siblings at its old position and updates the view
   * map and ordered list to match. It returns the view for the tagged text, or null if the node is
   * not among its parent's children.
   */
  private TextView ReplaceNode(DocNode parent, TextView view, String tag_name, HashMap attributes) {
    DocText doc_text = view.getDocText();
    int original_index = parent.getChildren().indexOf(doc_text);
    if (original_index == -1) {
      return null;
    }

    // new DocText and/or DocTag nodes
    // new TextView nodes
    // update doc and view arraylists

		int sel_start = this.getSelectionStart();
		int sel_end = this.getSelectionEnd();
    // The pieces are sized by the pane selection, which ReplaceNode reads without changing it.
    int sel_length = sel_end - sel_start;
		String sel_text = this.getSelectedText();

    // basic strategy
    // 1.  find new beginning and ending doc indices and split into three parts
    //   a. create first new DocText node
    //   b. create middle DocText node with attributes node
    //   c. create last new DocText node
    // 2. 1st and 2nd new doc text views
    // 3. update doc and view tables
    // 4. create tango tag

    String doc_text_string = doc_text.getText();
    // The selected text is located from its offset in the view onward: the pane may leave out the
    // node's leading whitespace but adds none, so the selection lies there or just after.
    int selected_index = doc_text.getText().indexOf(sel_text, sel_start - view.getTextRegion().getRegionStart());

    DocTag doc_tag = new DocTag(tag_name, parent);
    int doc_region_start = doc_text.getRegion().getRegionStart();
    // Document-coordinate region of the tag: with the node starting at 50, selected_index 4 and
    // length 3, it spans 54 to 57.
    Region selected_doc_region = new Region(
        doc_region_start + selected_index,
        doc_region_start + selected_index + sel_length);
    doc_tag.setRegion(selected_doc_region);

    DocText selected_doc_text = new DocText(sel_text, doc_tag);
    doc_tag.getChildrenArrayPointer().add(selected_doc_text);
    selected_doc_text.setRegion(selected_doc_region);
    // The text-only region holds pane offsets; it later becomes the new view's text region.
    selected_doc_text.setTextOnlyRegion(new Region(sel_start, sel_end));

    DocText before_doc_text = null;
    // A before piece exists only if the selection does not start at the node's first character.
    // For "the big dog" at 50 to 61 with "big" selected, it is "the " at 50 to 54.
    if (selected_index > 0) {
      String before_text = doc_text_string.substring(0, selected_index);
      before_doc_text = new DocText(before_text, parent);

      doc_region_start = doc_text.getRegion().getRegionStart();
      before_doc_text.setRegion(new Region(doc_region_start, doc_region_start + selected_index));
      before_doc_text.setTextOnlyRegion(new Region(doc_text.getTextOnlyRegion().getRegionStart(), sel_start));
    }

    DocText after_doc_text = null;
    // An after piece exists only if text remains past the selection; in that example it is " dog"
    // at 57 to 61.
    if ((selected_index + sel_length) < doc_text_string.length()) {
      String after_text = doc_text_string.substring(selected_index + sel_length, doc_text_string.length());
      after_doc_text = new DocText(after_text, parent);

      doc_region_start = doc_text.getRegion().getRegionStart() + selected_index + sel_length;
      after_doc_text.setRegion(new Region(doc_region_start, doc_text.getRegion().getRegionStop()));
      after_doc_text.setTextOnlyRegion(new Region(sel_end, doc_text.getTextOnlyRegion().getRegionStop()));
    }

    // remove original doc_text from parent by position
    parent.getChildrenArrayPointer().remove(original_index);

    // remove original textview
    views.remove(view.getDocText());
    // The old view's index is kept so the replacement views take its place in pane order.
    int sorted_view_index = sorted_views.indexOf(view);
    sorted_views.remove(sorted_view_index);

    // begin adding replacement elements back into the tree
    // and the end element
    if (after_doc_text != null) {
      // Each insert below goes to the same index and pushes earlier ones right. Adding after, then
      // tag, then before leaves them in the order before, tag, after in both the child list and
      // sorted_views.
      parent.getChildrenArrayPointer().add(original_index, after_doc_text);
      doc.addNodeToSpacing(parent, after_doc_text);

      TextView after_view = new TextView(after_doc_text);
      after_view.setTextRegion(after_doc_text.getTextOnlyRegion());
      views.put(after_doc_text, after_view);
      sorted_views.add(sorted_view_index, after_view);
    }

    // add the new doc tag
    parent.getChildrenArrayPointer().add(original_index, doc_tag);
    doc.addNodeToSpacing(parent, doc_tag);
    doc.addNodeToSpacing(doc_tag, selected_doc_text);

    // add attributes
    AddAttributes(doc_tag, attributes);
    // The "text" attribute is the selected pane text with surrounding whitespace trimmed.
    doc_tag.setAttribute("text", getSelectedText().trim());

    TextView selected_view = new TextView(selected_doc_text);
    selected_view.setTextRegion(selected_doc_text.getTextOnlyRegion());
    views.put(selected_doc_text, selected_view);
    sorted_views.add(sorted_view_index, selected_view);

    // add Tango node
    String tagName = doc_tag.getName();
    // An event gets a second RLINK tag that holds the remaining dialog attributes, and both are
    // wrapped in a TangoEvent; timexes and signals are added as plain TangoTags.
    if (tagName.equals(TangoAttributes.EVENT)) {

      DocTag instance_tag = new DocTag(TangoAttributes.RLINK, parent);
      AddAttributes(instance_tag, attributes);

      TangoTag tango_tag = new TangoTag(doc_tag);
      TangoEvent tango_event = new TangoEvent(instance_tag, tango_tag);
      TangoCollection.INSTANCE.addEvent(tango_event);
    } else if (tagName.equals(TangoAttributes.TIMEX) || tagName.equals(TangoAttributes.SIGNAL)) {
      TangoTag tango_tag = new TangoTag(doc_tag);
      TangoCollection.INSTANCE.addTag(tango_tag);
    }

    // finish adding beginning element
    if (before_doc_text != null) {
      parent.getChildrenArrayPointer().add(original_index, before_doc_text);
      doc.addNodeToSpacing(parent, before_doc_text);

      TextView before_view = new TextView(before_doc_text);
      before_view.setTextRegion(before_doc_text.getTextOnlyRegion());
      views.put(before_doc_text, before_view);
      sorted_views.add(sorted_view_index, before_view);
    }

    return selected_view;
  }

  /**
   * Copies dialog attributes by tag type: EVENT keeps only "class", RLINK keeps all but "class",
   * and other tags keep all. Every tag except RLINK then gets a fresh id.
   */
  private void AddAttributes(DocTag doc_tag, HashMap attributes) {
    String tagName = doc_tag.getName();

    Iterator keys = attributes.keySet().iterator();
    while (keys.hasNext()) {
      String attribute = (String) keys.next();
      if (tagName.equals(TangoAttributes.EVENT) && !attribute.equals("class")) {
        continue;
      }
      if (tagName.equals(TangoAttributes.RLINK) && attribute.equals("class")) {
        continue;
      }
      String value = (String) attributes.get(attribute);
      doc_tag.setAttribute(attribute, value);
    }

    // give each tag a unique id
    if (!tagName.equals(TangoAttributes.RLINK)) {
      doc_tag.setAttribute(getFieldID(tagName), getNextID(tagName));
    }
  }

  /**
   * Gives the id attribute name for a tag type, or an empty string for any other name.
   */
  private String getFieldID(String tagName) {
    if (tagName.equals(TangoAttributes.EVENT)) {
      return TangoAttributes.EVENT_ID;
    } else if (tagName.equals(TangoAttributes.RLINK)) {
      return TangoAttributes.RLINK_ID;
    } else if (tagName.equals(TangoAttributes.TIMEX)) {
      return TangoAttributes.TIMEX_ID;
    } else if (tagName.equals(TangoAttributes.SIGNAL)) {
      return TangoAttributes.SIGNAL_ID;
    }
    return "";
  }

  /**
   * The id is the type prefix plus one more than the largest existing number; with events e3 and
   * e7 the next is "e8", and with none it is "e0". Timexes and signals are gathered from both
   * getTags lists before the scan.
   */
  private String getNextID(String tagName) {
    ArrayList tags = null;
    String preamble = "";
    int maxId = -1;
    if (tagName.equals(TangoAttributes.EVENT)) {
      tags = TangoCollection.INSTANCE.getEvents();
      preamble = "e";
      maxId = getMaxId(tags, TangoAttributes.EVENT_ID, preamble);
    } else if (tagName.equals(TangoAttributes.RLINK)) {
      tags = TangoCollection.INSTANCE.getEvents();
      preamble = "ei";
      maxId = getMaxId(tags, TangoAttributes.RLINK_ID, preamble);
    } else if (tagName.equals(TangoAttributes.TIMEX)) {
      tags = TangoCollection.INSTANCE.getTags(tagName, false);
      tags.addAll(TangoCollection.INSTANCE.getTags(tagName, true));
      preamble = "t";
      maxId = getMaxId(tags, TangoAttributes.TIMEX_ID, preamble);
    } else if (tagName.equals(TangoAttributes.SIGNAL)) {
      tags = TangoCollection.INSTANCE.getTags(tagName, false);
      tags.addAll(TangoCollection.INSTANCE.getTags(tagName, true));
      preamble = "s";
      maxId = getMaxId(tags, TangoAttributes.SIGNAL_ID, preamble);
    }

    maxId++;
    return preamble + maxId;
  }

  /**
   * Strips as many leading characters as the prefix has and keeps the rest only if it parses as a
   * non-negative integer; "t12" gives 12. Returns -1 when no tag has a usable id.
   */
  private int getMaxId(ArrayList tags, String idField, String preamble) {
    int maxId = -1;
    for (int i = 0; i < tags.size(); i++) {
      DocTag tag = ((TangoTag) tags.get(i)).getDocTag();
      String tagId = tag.getAttribute(idField);
      if (tagId != null) {
        String idHash = tagId.substring(preamble.length());
        if (Strings.isInteger(idHash)) {
          int idInt = Strings.intOf(idHash, -1);
          if (idInt >= 0) {
            maxId = Math.max(maxId, idInt);
          }
        }
      }
    }
    return maxId;
  }
  
  private Region getDocSelectionRegion(DocText doc_text, 
      int start_text, int end_text) {
    // this isn't quite adequate in cases of duplicate text
    String sel_text = this.getSelectedText();
    int index = doc_text.getText().indexOf(sel_text);
    if (index < 0) {
      return null;
    }
    int doc_index_start = doc_text.getRegion().getRegionStart() + index;
    return new Region(doc_index_start, doc_index_start + sel_text.length());
  }
 
  /**
   * Finds the run of views that covers the selection, using the pane order of sorted_views. The
   * first view ending after sel_start starts it, and the first later view ending at or past
   * sel_end ends it. With views [0,5), [5,12), [12,20), selection 6 to 10 gives only the second
   * view, but 3 to 8 gives two views, which addNewTag rejects.
   */
  private ArrayList getViewsForSelection(int sel_start, int sel_end) {
    ArrayList views = new ArrayList();
    // An empty selection yields an empty list.
    if (sel_start == sel_end) {
      return views;
    }

    // find the beginning TextView
    int start_view = -1;
    int end_view = -1;
    for (int i=0; i<sorted_views.size(); i++) {
      TextView view = (TextView)sorted_views.get(i);
      if (view.getTextRegion().getRegionStop() > sel_start) {
        start_view = i;
        break;
      }
    }
    for (int i=start_view; i<sorted_views.size(); i++) {
      TextView view = (TextView)sorted_views.get(i);
      if (view.getTextRegion().getRegionStop() >= sel_end) {
        end_view = i;
        break;
      }
    }
    if (start_view == -1 || end_view == -1) {
      return views;
    }

    for (int i=start_view; i<=end_view; i++) {
      TextView view = (TextView)sorted_views.get(i);
      // A single annotated view in the run makes the whole result empty, after a console message.
      if (!view.getNodeType().equals(TangoAttributes.DEFAULT)) {
        System.out.println("Unable to change already annotated text at this time...");
        return views;
      }
    }
    for (int i=start_view; i<=end_view; i++) {
      views.add(sorted_views.get(i));
    }
    return views;
  }

  /* The listeners */

  /**
   * Listen for major changes in the collection and respond accordingly.
   */
  public void collectionChange(CollectionEvent evt) {
    if (evt == null)
      return;

    Object target = evt.getTarget();

    if (target == null)
      return;

    // Only document events matter: an added document is loaded, and a removed one clears the pane.
    if (target instanceof TangoDocument) {
      if (evt.wasAdded())
        setTangoDocument((TangoDocument) target);
      else
        setTangoDocument(null);
    } else
      return;
  }

  public void propertyChange(PropertyChangeEvent evt) {
    Object source = evt.getSource();

    // Any tag's selection change triggers the highlight, and the collection's last selected tag is
    // highlighted, not necessarily the event source.
    if (source instanceof TangoTag
        && TangoTag.SELECTED_CHANGE.equals(evt.getPropertyName())) {
      highlightTag(TangoCollection.INSTANCE.getLastSelectedTag());
    }
  }

  public void mouseClick(ClickEvent evt) {
  }
}
