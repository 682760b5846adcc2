/*
 * Shows a modal dialog for editing the attributes of an event and its instance tag.
 * showEventEditor resolves the given tag to the TangoEvent held in the shared collection and fills
 * combo boxes and text fields from two DocTags. Listeners copy each change into static fields, and
 * Okay writes those fields back onto the tags, while Cancel only closes. The static choice arrays
 * are also read by EventAttrDialog, and the boxes in both dialogs are built from them.
 */
package org.mitre.tango.gui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.mitre.tango.Logs;
import org.mitre.tango.TangoCollection;
import org.mitre.tango.TangoEvent;
import org.mitre.tango.TangoTag;
import org.mitre.tango.sgml.DocTag;

/**
 *  its for events and instances right now
 */


public class BasicTagEditor extends JDialog {
  /**
   * Working values for the open dialog: set from the tags when it is built, updated by the field
   * listeners and read by Okay. Being static, they are shared by every editor, and each
   * showEventEditor call resets them before showing.
   */
  static String tense;
  static String aspect;
  static String nf_morph;
  static String polarity;
  static String modality;
  static String cardinality;
  static String signalID;
  static String eventClass;

  /**
   * Choice lists for the combo boxes here and in EventAttrDialog; a box offers whatever the array
   * holds when the dialog is built.
   */
  public static String[] eventClasses;
  public static String[] polaritys;
  public static String[] nf_morphs;
  public static String[] aspects;
  public static String[] tenses;

  /**
   * Only checks for a null tag and logs it; the editing dialog is built and shown by
   * showEventEditor, not here.
   */
  public BasicTagEditor(Frame parent, TangoTag editor) {
    if (editor == null) {
      Logs.debug("BasicTagEditor, constructor: null TangoTag argument");
      return;
    }
  }

  /**
   * Returns quietly for null or non-event tags. The dialog is modal, so the call returns only
   * after Okay or Cancel closes it.
   */
  public static void showEventEditor(Frame parent, TangoTag editTag) {
    if (editTag == null) { return; }
    if (! (editTag instanceof TangoEvent)) { return; }

    String tagId = null;
    try {
      tagId = (String)editTag.getTransferData(TangoTag.STRING_FLAVOR);
    } catch (UnsupportedFlavorException ufe) {
      Logs.trace(ufe);
    } catch (Exception e) {
      Logs.trace(e);
    }

    // The transfer string may start with the drag-and-drop preamble; stripping it leaves the bare
    // id, so the preamble followed by e1 becomes e1, while a string without it is used as is.
    if (tagId.startsWith(TangoTag.DND_PREAMBLE)) {
      int idStart = TangoTag.DND_PREAMBLE.length();
      tagId = tagId.substring(idStart);
    }
    // Edits go to the event stored in TangoCollection.INSTANCE under that id.
    TangoEvent theEvent = (TangoEvent)TangoCollection.INSTANCE.getCollectionTag(tagId);
    DocTag theDocTag = theEvent.getInstanceTag();

    JDialog jd = new JDialog(parent, "Event/Instance Editor", true);
    jd.setSize(220, 290);
    jd.setLocationRelativeTo(null);
    jd.getContentPane().setLayout(new BorderLayout());

    JPanel editorPanel = new JPanel();
    JTextField jtf = null;

    // Ten rows of label and field: the two read-only ids, five combo boxes and three text fields.
    editorPanel.setLayout(new GridLayout(10, 2));
    editorPanel.add(new JLabel("eiid"));
    jtf = new JTextField(theEvent.getEventTagId());
    jtf.setEditable(false);
    editorPanel.add(jtf);
    editorPanel.add(new JLabel("eid"));
    jtf = new JTextField(theEvent.getTagId());
    jtf.setEditable(false);
    editorPanel.add(jtf);

    // Only the event class is kept on this tag; every other attribute edited here lives on the
    // instance tag.
    DocTag eventDocTag = theEvent.getDocTag();
    editorPanel.add(new JLabel("event class"));
    JComboBox classBox = new JComboBox(eventClasses);
    eventClass = eventDocTag.getAttribute("class");
    if (eventClass == null) {
      eventClass = "OCCURRENCE";
    }
    // Missing attributes fall back to defaults (OCCURRENCE here, then NONE, NONE, NONE and POS).
    // If a value is not in the list, the uneditable box keeps its current selection, but the
    // static field keeps the tag's value, so Okay writes it back unless the user picks another.
    classBox.setSelectedItem(eventClass);
    classBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent aevt) {
        eventClass = (String)classBox.getSelectedItem();
      }
    } );
    editorPanel.add(classBox);

    editorPanel.add(new JLabel("tense"));
    JComboBox tenseBox = new JComboBox(tenses);
    tense = theDocTag.getAttribute("tense");
    if (tense == null) {
      tense = "NONE";
    }
    tenseBox.setSelectedItem(tense);
    tenseBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent aevt) {
        tense = (String)tenseBox.getSelectedItem();
      }
    } );
    editorPanel.add(tenseBox);

    editorPanel.add(new JLabel("aspect"));
    JComboBox aspectBox = new JComboBox(aspects);
    aspect = theDocTag.getAttribute("aspect");
    if (aspect == null) {
      aspect = "NONE";
    }
    aspectBox.setSelectedItem(aspect);
    aspectBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent aevt) {
        aspect = (String)aspectBox.getSelectedItem();
      }
    } );
    editorPanel.add(aspectBox);

    editorPanel.add(new JLabel("nf_morph"));
    JComboBox nf_morphBox = new JComboBox(nf_morphs);
    // The nf_morph box reads and writes the pos attribute.
    nf_morph = theDocTag.getAttribute("pos");
    if (nf_morph == null) {
      nf_morph = "NONE";
    }
    nf_morphBox.setSelectedItem(nf_morph);
    nf_morphBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent aevt) {
        nf_morph = (String)nf_morphBox.getSelectedItem();
      }
    } );
    editorPanel.add(nf_morphBox);

    editorPanel.add(new JLabel("polarity"));
    JComboBox polarityBox = new JComboBox(polaritys);
    polarity = theDocTag.getAttribute("polarity");
    if (polarity == null) {
      polarity = "POS";
    }
    polarityBox.setSelectedItem(polarity);
    polarityBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent aevt) {
        polarity = (String)polarityBox.getSelectedItem();
      }
    } );
    editorPanel.add(polarityBox);

    editorPanel.add(new JLabel("modality"));
    // No default here: a missing attribute stays null and the field starts empty.
    modality = theDocTag.getAttribute("modality");

    final JTextField modalBox = new JTextField(modality);
    modalBox.setEditable(true);
    // Every text change, including deleting all text, copies the field into modality, so once
    // touched it is non-null, possibly the empty string.
    modalBox.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) { modality = modalBox.getText(); }
      public void removeUpdate(DocumentEvent e) { modality = modalBox.getText(); }
      public void changedUpdate(DocumentEvent e) { modality = modalBox.getText(); }
    });
    editorPanel.add(modalBox);

    editorPanel.add(new JLabel("cardinality"));
    cardinality = theDocTag.getAttribute("cardinality");

    final JTextField cardBox = new JTextField(cardinality);
    cardBox.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e)  { cardinality = cardBox.getText(); }
      public void removeUpdate(DocumentEvent e)  { cardinality = cardBox.getText(); }
      public void changedUpdate(DocumentEvent e)  { cardinality = cardBox.getText(); }
    });
    cardBox.setEditable(true);
    editorPanel.add(cardBox);

    editorPanel.add(new JLabel("signalID"));
    signalID = theDocTag.getAttribute("signalID");

    final JTextField signalBox = new JTextField(signalID);
    signalBox.setEditable(true);
    signalBox.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) { signalID = signalBox.getText(); }
      public void removeUpdate(DocumentEvent e) { signalID = signalBox.getText(); }
      public void changedUpdate(DocumentEvent e) { signalID = signalBox.getText(); }
    });
    editorPanel.add(signalBox);

    jd.getContentPane().add("Center", editorPanel);

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new GridLayout(1, 2));
    JButton okayButton = new JButton("Okay");
    // Combo values and the class are always written; the three text attributes only when non-null,
    // so one that was missing and never typed into stays missing, while a cleared field writes an
    // empty string.
    okayButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent aevt) {
        theDocTag.setAttribute("tense", tense);
        theDocTag.setAttribute("aspect", aspect);
        theDocTag.setAttribute("pos", nf_morph);
        theDocTag.setAttribute("polarity", polarity);
        eventDocTag.setAttribute("class", eventClass);

        if (modality != null) {
          theDocTag.setAttribute("modality", modality);
        }
        if (cardinality != null) {
          theDocTag.setAttribute("cardinality", cardinality);
        }
        if (signalID != null) {
          theDocTag.setAttribute("signalID", signalID);
        }

	jd.dispose();
      }
    } );

    JButton cancelButton = new JButton("Cancel");
    // Closes without writing; the next showEventEditor reloads the static values from the tags.
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent aevt) {
	jd.dispose();
      }
    } );

    buttonPanel.add(okayButton);
    buttonPanel.add(cancelButton);

    jd.getContentPane().add("South", buttonPanel);

    jd.show();
  }

}
