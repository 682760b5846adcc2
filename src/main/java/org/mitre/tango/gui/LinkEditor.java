/*
 * Shows modal Swing dialogs that create a new link between two tags, or edit an existing one, for
 * three link kinds, each of which has an id, an origin, an optional signal tag and a relation
 * type. showLinkEditor picks one of three editors by the link's runtime class. Each editor fills a
 * grid of read-only id fields plus a signal combo box and a relType combo box, then blocks on the
 * modal dialog and afterwards returns a static link field. Combo listeners write the user's
 * choices into static fields, and the Okay handler reads them to build a new link or update the
 * existing one. All editing state is static, so editor calls that overlapped would share it.
 */
package org.mitre.tango.gui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.mitre.tango.ALink;
import org.mitre.tango.SLink;
import org.mitre.tango.TLink;
import org.mitre.tango.TangoAttributes;
import org.mitre.tango.TangoCollection;
import org.mitre.tango.TangoEvent;
import org.mitre.tango.TangoLink;
import org.mitre.tango.TangoTag;

/**
 * The static editor methods run on their own, and none of them reads instance state.
 */
public class LinkEditor extends JComponent {
  //private fields
  private static String linkType = null;
  /**
   * Holds the SLink being edited and is returned by showSLinkEditor. showLinkEditor sets it for an
   * existing link, Okay builds it for a new one, and Cancel on a new link clears it.
   */
  private static SLink newSLink = null;
  /**
   * Holds the TLink being edited and is returned by showTLinkEditor. Cancel always clears it,
   * including for an existing link.
   */
  private static TLink newTLink = null;
  /**
   * Holds the ALink being edited and is returned by showALinkEditor. As with the TLink, Cancel
   * always clears it.
   */
  private static ALink newALink = null;
  /**
   * The signal currently chosen in the combo box, where null means NONE. Okay reads it.
   */
  private static TangoTag signal = null;
  /**
   * The signal the existing link had when its editor opened. Okay compares it by identity with
   * signal to decide whether setSignal is called.
   */
  private static TangoTag prevSignal = null;
  /**
   * The relation type currently chosen. It is seeded when the combo box is built because the
   * listener only fires on later changes.
   */
  private static String relType = null;

  private static final int OKAY = 1;
  private static final int CANCEL = 2;

  private static int buttonChoice = 0;

  //constructor
  public LinkEditor() {
  }

  //initialize to initial edit state
  private static void initialize() {
    // The three link fields are left alone because each editor returns one of them right after
    // calling this.
    linkType = null;
    signal = null;
    prevSignal = null;
    relType = null;
  }

  //draw a pop-up window editor for a given TangoLink
  public static void showLinkEditor(Frame parent, final GraphPanel owner, TangoLink inLink, String suggestedRelType) {
    // The link is edited in place (isNew is false), so the returned value is ignored. A link of
    // any other class opens no dialog, and suggestedRelType only reaches the TLink editor.
    if (inLink instanceof SLink) {
      // The field is set before the editor runs so that its linkId, origin, signal and relType can
      // be read from it.
      newSLink = (SLink) inLink;
      showSLinkEditor(parent, owner, inLink.getRefNode(), inLink.getRelNode(), false);
    } else if (inLink instanceof TLink) {
      newTLink = (TLink) inLink;
      showTLinkEditor(parent, owner, inLink.getRefNode(), inLink.getRelNode(), false, suggestedRelType);
    } else if (inLink instanceof ALink) {
      newALink = (ALink) inLink;
      showALinkEditor(parent, owner, inLink.getRefNode(), inLink.getRelNode(), false);
    }
  }

  //draw SLink editor
  public static SLink showSLinkEditor(Frame parent, final GraphPanel owner, final TangoTag refTag, final TangoTag relTag, final boolean isNew) {
    // Set when the reference tag is itself a signal; the signal combo row is then left out, since
    // that tag already fills the signalId row.
    boolean relNodeIsSignal = false;
    linkType = TangoAttributes.SLINK;
    // A new link has no origin or linkId yet, so the last edited link must not show through.
    if (isNew) newSLink = null;
    final GraphPanel graphOwner = owner;
    final TangoTag lrefTag = refTag;
    final TangoTag lrelTag = relTag;
    final JDialog jd = new JDialog(parent, "SLink Editor", true);
    // Closing the window disposes the dialog without running either button handler. A new link
    // then comes back null (cleared on entry), and an existing link comes back unchanged.
    jd.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    final boolean newLink = isNew;
    jd.setSize(220, 160);
    jd.setLocationRelativeTo(null);
    jd.getContentPane().setLayout(new BorderLayout());
    JPanel editorPanel = new JPanel(); 
    JTextField jtf = null;
    // Six rows fit at most: reference id, subordinate eiid, linkId, origin, signal and relType. A
    // reference that is neither an event nor a signal adds no first row.
    editorPanel.setLayout(new java.awt.GridLayout(6,2));
    if (lrefTag instanceof TangoEvent) {
      editorPanel.add(new JLabel("eiid"));
      jtf = new JTextField(((TangoEvent) lrefTag).getEventTagId());
      jtf.setEditable(false);
      editorPanel.add(jtf);
    } else {
      if (TangoAttributes.SIGNAL.equals(lrefTag.getDocTag().getName())) {
	editorPanel.add(new JLabel("signalId"));
	jtf = new JTextField(lrefTag.getTagId());
	jtf.setEditable(false);
	editorPanel.add(jtf);
	relNodeIsSignal = true;
      }
    }
    editorPanel.add(new JLabel("subordinate eiid"));
    // relTag must be a TangoEvent here; any other tag makes this cast throw ClassCastException.
    jtf = new JTextField(((TangoEvent) lrelTag).getEventTagId());
    jtf.setEditable(false);
    editorPanel.add(jtf);
    editorPanel.add(new JLabel("linkId"));
    String lid = null;
    // For a new link the field is null, so the box shows UNKNOWN, and linkId is filled in only by
    // an existing link.
    if (newSLink != null) {
      lid = newSLink.getLinkId();
    }
    if (lid == null) {
	lid = "UNKNOWN";
    }
    jtf = new JTextField(lid);
    jtf.setEditable(false);
    editorPanel.add(jtf);
    editorPanel.add(new JLabel("origin"));
    String orig = null;
    if (newSLink != null) {
      orig = newSLink.getOrigin();
    }
    if (orig == null) {
	orig = "UNKNOWN";
    }
    jtf = new JTextField(orig);
    jtf.setEditable(false);
    editorPanel.add(jtf);
    if (!relNodeIsSignal) {
      editorPanel.add(new JLabel("signalID"));
      final ArrayList nonpendingSignals = TangoCollection.INSTANCE.getTags(TangoAttributes.SIGNAL, false);
      Vector v = new Vector();
      // The null placeholder keeps list indices equal to combo indices, where index 0 is "NONE".
      // For example, signals [s1, s2] become [null, s1, s2] against ["NONE", label of s1, label of
      // s2]; choosing index 2 sets signal to s2 and choosing index 0 sets it to null.
      nonpendingSignals.add(0,null);
      v.add("NONE");
      if (!newLink) {
	prevSignal = newSLink.getSignal();
	signal = prevSignal;
	// The link's own signal is appended when the list lacks it, so it still appears as an option
	// and the selection below can find it by label.
	if ((prevSignal != null) && !nonpendingSignals.contains(prevSignal)) {
	  nonpendingSignals.add(prevSignal);
	}
      }
      // Starts at 1 to skip the null placeholder, whose "NONE" entry was added first.
      for (int i = 1; i < nonpendingSignals.size(); i++) {
	v.add(((TangoTag) nonpendingSignals.get(i)).getLabelText());
      }
	final JComboBox jc = new JComboBox(v);
	// These programmatic selections happen before the listener is attached, so they do not
	// overwrite signal. It already equals prevSignal for an existing link and is null from
	// initialize for a new one.
	if (!newLink && (prevSignal != null)) {
	  jc.setSelectedItem(prevSignal.getLabelText());
	}
	else {
	  jc.setSelectedIndex(0);
	}
	jc.addActionListener(new ActionListener() {  
	    public void actionPerformed(ActionEvent aevt) {
	      int sel = jc.getSelectedIndex();
	      signal = (TangoTag) nonpendingSignals.get(sel);
	    }
	  });
	editorPanel.add(jc);
      }
      editorPanel.add(new JLabel("relType"));
      // A new link starts on the first SLink.REL_TYPES entry, and an existing one starts on its
      // current relType.
      final JComboBox relBox = new JComboBox(SLink.REL_TYPES.toArray());
      if (newLink)
	  relBox.setSelectedIndex(0);
      else 
	  relBox.setSelectedItem(newSLink.getRelType());
      // Read once here so that pressing Okay without touching the box still gives a current value
      // rather than the last dialog's.
      relType = (String) relBox.getSelectedItem();
      relBox.addActionListener(new ActionListener() {  
	  public void actionPerformed(ActionEvent aevt) {
	      relType = (String) relBox.getSelectedItem();
	  }
      });
      editorPanel.add(relBox);
      jd.getContentPane().add("Center", editorPanel);
      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new GridLayout(1,2));
      JButton okayButton = new JButton("Okay");
      okayButton.addActionListener(new ActionListener() {
	  public void actionPerformed(ActionEvent aevt) {
	    // A new SLink is built only on Okay, with its first two constructor arguments passed as
	    // null. A chosen signal is attached and marked pending.
	    if (newLink) {
	      newSLink = new SLink(null, null, lrefTag, lrelTag, relType);
	      if (signal != null) {
		newSLink.setSignal(signal);
		signal.setPending(true); 
	      }
	    }
	    else {
	      // setSignal runs only when the choice differs by identity from prevSignal, but the
	      // current signal is marked pending even when unchanged.
	      newSLink.setRelType(relType);
	      if (signal != prevSignal) {
		newSLink.setSignal(signal);
	      }
	      if (signal != null)
	          signal.setPending(true);
	    }
	    // Runs only when a different, non-null signal was chosen; it asks the graph owner to make
	    // prevSignal visible again.
	    if ((signal != null) && (signal != prevSignal)) {
	      graphOwner.setTagVisible(prevSignal, true);
	    }
	    jd.dispose();
	  }
	});
      JButton cancelButton = new JButton("Cancel");
      cancelButton.addActionListener(new ActionListener() {
	  public void actionPerformed(ActionEvent aevt) {
	    // An existing link is returned as is, because all changes are applied only in the Okay
	    // handler.
	    if (newLink) {
	      newSLink = null;
	    }
	    jd.dispose();
	  }
	});
      buttonPanel.add(okayButton);
      buttonPanel.add(cancelButton);
      jd.getContentPane().add("South", buttonPanel);
    
    
      // Blocks until Okay, Cancel or the close button disposes the dialog. initialize then clears
      // the selection before newSLink is returned.
      jd.show();
      initialize();
      // After Okay this is the created or updated link; after Cancel on a new link, it is null.
      return newSLink;
  }

  public static TLink showTLinkEditor(Frame parent, final GraphPanel owner, final TangoTag refTag, final TangoTag relTag, final boolean isNew, String suggestedRelType) {
	  linkType = TangoAttributes.TLINK;
	  if (isNew) newTLink = null;
	  final GraphPanel graphOwner = owner;
	  final TangoTag lrefTag = refTag;
	  final TangoTag lrelTag = relTag;
	  final JDialog jd = new JDialog(parent, "TLink Editor", true);
	  jd.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	  final boolean newLink = isNew;
	  jd.setSize(220, 180);
	  jd.setLocationRelativeTo(null);
	  jd.getContentPane().setLayout(new BorderLayout());
	  JPanel editorPanel = new JPanel(); 
	  JTextField jtf = null;
	  // Six rows fit: reference id, related id, origin, linkId, signal and relType. Unlike the
	  // SLink editor, the signal row is always present, and either end may be an event or a TIMEX
	  // tag.
	  editorPanel.setLayout(new java.awt.GridLayout(6,2));
	
	  if (lrefTag instanceof TangoEvent) {
		  editorPanel.add(new JLabel("eiid"));
		  jtf = new JTextField(((TangoEvent) lrefTag).getEventTagId());
		  jtf.setEditable(false);
		  editorPanel.add(jtf);
	  } 
	  else if (TangoAttributes.TIMEX.equals(lrefTag.getDocTag().getName())) {
		  editorPanel.add(new JLabel("timeID"));
		  jtf = new JTextField(lrefTag.getTagId());
		  jtf.setEditable(false);
		  editorPanel.add(jtf);
	  }
		
	  if (lrelTag instanceof TangoEvent) {
		  editorPanel.add(new JLabel("relatedToEvent"));
		  jtf = new JTextField(((TangoEvent) lrelTag).getEventTagId());
		  jtf.setEditable(false);
		  editorPanel.add(jtf);
	  }
	  else if (TangoAttributes.TIMEX.equals(lrelTag.getDocTag().getName())) {
		  editorPanel.add(new JLabel("relatedToTime"));
		  jtf = new JTextField(lrelTag.getTagId());
		  jtf.setEditable(false);
		  editorPanel.add(jtf);
	  }
	
	  editorPanel.add(new JLabel("origin"));
	  String orig = null;
	  if (newTLink != null) {
    	orig = newTLink.getOrigin();
      }
	  if (orig == null) {
		  orig = "UNKNOWN";
	  }
	  jtf = new JTextField(orig);
	  jtf.setEditable(false);
	  editorPanel.add(jtf);
	
	  editorPanel.add(new JLabel("linkId"));
	  String lid = null;
	  if (newTLink != null) {
		  lid = newTLink.getLinkId();
	  }
	  if (lid == null) {
		  lid = "UNKNOWN";
	  }
	  jtf = new JTextField(lid);
	  jtf.setEditable(false);
	  editorPanel.add(jtf);
		
	  // The signal list and combo box follow the same null-placeholder scheme as the SLink editor,
	  // so combo index i maps to nonpendingSignals.get(i).
	  editorPanel.add(new JLabel("signalID"));
	  final ArrayList nonpendingSignals = TangoCollection.INSTANCE.getTags(TangoAttributes.SIGNAL, false);
	  Vector v = new Vector();
	  v.add("NONE");
	  nonpendingSignals.add(0, null);
	  if (!newLink) {
		  prevSignal = newTLink.getSignal();
		  signal = prevSignal;
		  if ((prevSignal != null) && !nonpendingSignals.contains(prevSignal)) {
			  nonpendingSignals.add(prevSignal);
		  }
	  }
	  for (int i = 1; i < nonpendingSignals.size(); i++) {
		  v.add(((TangoTag) nonpendingSignals.get(i)).getLabelText());
	  }
	  final JComboBox jc = new JComboBox(v);
	  if (!newLink && (prevSignal != null)) {
		  jc.setSelectedItem(prevSignal.getLabelText());
	  }
	  else {
		  jc.setSelectedIndex(0);
	  }
	  jc.addActionListener(new ActionListener() {  
		  public void actionPerformed(ActionEvent aevt) {
			  int sel = jc.getSelectedIndex();
			  signal = (TangoTag) nonpendingSignals.get(sel);
		  }
	  });
	  editorPanel.add(jc);
		
	  editorPanel.add(new JLabel("relType"));
	  Object[] availableRelTypes;
	  // An existing link offers the choices from its own getRelTypes rather than the full
	  // TLink.REL_TYPES list.
	  if (newLink)
		  availableRelTypes = TLink.REL_TYPES.toArray();
	  else {
		  availableRelTypes = newTLink.getRelTypes().toArray();
      }
	  final JComboBox relBox = new JComboBox(availableRelTypes);
	  //if we want a suggested rel type to be preferentially used the most
	  if (suggestedRelType != null) {
		  relBox.setSelectedItem(suggestedRelType);
	  }
	  else if (newLink) {
		  relBox.setSelectedIndex(0);
	  }
	  else { 
		  relBox.setSelectedItem((newTLink.getRelType()));
	  }
	  relType = (String) relBox.getSelectedItem();
	  relBox.addActionListener(new ActionListener() {  
		  public void actionPerformed(ActionEvent aevt) {
			  relType = (String) relBox.getSelectedItem();
		  }
	  });

	  editorPanel.add(relBox);
	  jd.getContentPane().add("Center", editorPanel);
		
	  JPanel buttonPanel = new JPanel();
	  buttonPanel.setLayout(new GridLayout(1,2));
	  JButton okayButton = new JButton("Okay");
	  okayButton.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent aevt) {
		    	if (newLink) {
		    		newTLink = new TLink(null, null, lrefTag, lrelTag, relType);
		    		if (signal != null) {
		    			newTLink.setSignal(signal);
		    			signal.setPending(true); 
		    		}
		    	}
		    	else {
		    		newTLink.setRelType(relType);
		    		// Editing an existing TLink marks its origin as user-made; a new TLink keeps
		    		// the null origin passed to its constructor.
		    		newTLink.setOrigin(TangoLink.USER_ORIGIN);
		    		if (signal != prevSignal) {
		    			newTLink.setSignal(signal);
		    		}
		    		if (signal != null)
		    			signal.setPending(true);
		    	}
		    	jd.dispose();
		  }
	  });
	  JButton cancelButton = new JButton("Cancel");
	  cancelButton.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent aevt) {
			  // Unlike the SLink editor, this clears the field even for an existing link, so the
			  // caller gets null back.
			  newTLink = null;
		      jd.dispose();
		  }
	  });
	  buttonPanel.add(okayButton);
	  buttonPanel.add(cancelButton);
	  jd.getContentPane().add("South", buttonPanel);
		
    
	  // Modal, so this blocks until a button or the close control disposes the dialog.
	  jd.show();
	  initialize();
	  return newTLink;
  }
  
  public static ALink showALinkEditor(Frame parent, final GraphPanel owner, final TangoTag refTag, final TangoTag relTag, final boolean isNew) {
    linkType = TangoAttributes.ALINK;
    if (isNew) newALink = null;
    final GraphPanel graphOwner = owner;
    final TangoTag lrefTag = refTag;
    final TangoTag lrelTag = relTag;
    final JDialog jd = new JDialog(parent, "ALink Editor", true);
    jd.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    final boolean newLink = isNew;
    jd.setSize(220, 180);
    jd.setLocationRelativeTo(null);
    jd.getContentPane().setLayout(new BorderLayout());
    JPanel editorPanel = new JPanel(); 
    JTextField jtf = null;
    editorPanel.setLayout(new java.awt.GridLayout(7,2));

    if (lrefTag instanceof TangoEvent) {
	editorPanel.add(new JLabel("eiid"));
	jtf = new JTextField(((TangoEvent) lrefTag).getEventTagId());
	jtf.setEditable(false);
	editorPanel.add(jtf);
    } 
    else if (TangoAttributes.TIMEX.equals(lrefTag.getDocTag().getName())) {
	editorPanel.add(new JLabel("timeID"));
	jtf = new JTextField(lrefTag.getTagId());
	jtf.setEditable(false);
	editorPanel.add(jtf);
    }
    
    if (lrelTag instanceof TangoEvent) {
	editorPanel.add(new JLabel("relatedToEvent"));
	jtf = new JTextField(((TangoEvent) lrelTag).getEventTagId());
	jtf.setEditable(false);
	editorPanel.add(jtf);
    }
    else if (TangoAttributes.TIMEX.equals(lrelTag.getDocTag().getName())) {
	editorPanel.add(new JLabel("relatedToTime"));
	jtf = new JTextField(lrelTag.getTagId());
	jtf.setEditable(false);
	editorPanel.add(jtf);
    }

    editorPanel.add(new JLabel("linkId"));
    String lid = null;
    if (newALink != null) {
	lid = newALink.getLinkId();
    }
    if (lid == null) {
	lid = "UNKNOWN";
    }
    jtf = new JTextField(lid);
    jtf.setEditable(false);
    editorPanel.add(jtf);
    editorPanel.add(new JLabel("origin"));
    String orig = null;
    if (newALink != null) {
      orig = newALink.getOrigin();
    }
    if (orig == null) {
	orig = "UNKNOWN";
    }
    jtf = new JTextField(orig);
    jtf.setEditable(false);
    editorPanel.add(jtf);
	
    editorPanel.add(new JLabel("signalID"));
    final ArrayList nonpendingSignals = TangoCollection.INSTANCE.getTags(TangoAttributes.SIGNAL, false);
    Vector v = new Vector();
    v.add("NONE");
    nonpendingSignals.add(0, null);
    if (!newLink) {
	prevSignal = newALink.getSignal();
	signal = prevSignal;
	if ((prevSignal != null) && !nonpendingSignals.contains(prevSignal)) {
	    nonpendingSignals.add(prevSignal);
	}
    }
    for (int i = 1; i < nonpendingSignals.size(); i++) {
	v.add(((TangoTag) nonpendingSignals.get(i)).getLabelText());
    }
    final JComboBox jc = new JComboBox(v);
    if (!newLink && (prevSignal != null)) {
      jc.setSelectedItem(prevSignal.getLabelText());
    }
    else {
      jc.setSelectedIndex(0);
    }
    jc.addActionListener(new ActionListener() {  
      public void actionPerformed(ActionEvent aevt) {
	int sel = jc.getSelectedIndex();
	signal = (TangoTag) nonpendingSignals.get(sel);
      }
    });
    editorPanel.add(jc);
    
    editorPanel.add(new JLabel("relType"));
    final JComboBox relBox = new JComboBox(ALink.REL_TYPES.toArray());
    if (newLink)
	relBox.setSelectedIndex(0);
    else {
        // An existing ALink with no relType starts on the first ALink.REL_TYPES entry.
        String relationship = newALink.getRelType();
        if (relationship != null)
            relBox.setSelectedItem(relationship);
        else
            relBox.setSelectedIndex(0);
    }
      
      relType = (String) relBox.getSelectedItem();
      
      relBox.addActionListener(new ActionListener() {  
	      public void actionPerformed(ActionEvent aevt) {
		      relType = (String) relBox.getSelectedItem();
	      }
      });
      editorPanel.add(relBox);
      jd.getContentPane().add("Center", editorPanel);
		
      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new GridLayout(1,2));
      JButton okayButton = new JButton("Okay");
      okayButton.addActionListener(new ActionListener() {
	      public void actionPerformed(ActionEvent aevt) {
		  if (newLink) {
		    newALink = new ALink(null, null, lrefTag, lrelTag, relType);
		    if (signal != null) {
			newALink.setSignal(signal);
			signal.setPending(true); 
		    }
		  }
		  else {
		      newALink.setRelType(relType);
		      if (signal != prevSignal) {
			  newALink.setSignal(signal);
		      }
		      if (signal != null)
			  signal.setPending(true);
		  }
		  jd.dispose();
	      }
	  });
	  JButton cancelButton = new JButton("Cancel");
	  cancelButton.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent aevt) {
			  // Clears the field for new and existing links alike, so Cancel always returns null.
			  newALink = null;
		      jd.dispose();
		  }
	  });
	  buttonPanel.add(okayButton);
	  buttonPanel.add(cancelButton);
	  jd.getContentPane().add("South", buttonPanel);
		
    
	  jd.show();
	  initialize();
	  // Returns the created or updated ALink, or null after Cancel or after closing a new-link
	  // dialog.
	  return newALink;
  }
}
