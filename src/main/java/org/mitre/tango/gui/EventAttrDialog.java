/*
 * Collects attributes for a new event tag in a modal dialog with hand-placed components. The
 * caller shows the dialog, which blocks until OK or Cancel hides it, then checks isOKClicked and,
 * if true, reads getAttributes. OK rebuilds the map from the inputs; Cancel leaves it as it was.
 * The combo boxes take their choices from BasicTagEditor's static arrays.
 */
package org.mitre.tango.gui;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class EventAttrDialog extends JDialog implements ActionListener {

    /**
     * Set only by the OK and Cancel buttons; closing the window another way leaves it as it was.
     */
    private boolean ok_clicked = false;

    /**
     * Attribute name to string value, rebuilt on each OK.
     */
    private HashMap attributes = new HashMap();

    // ui componentes
    private JComboBox cmbClass;
    private JTextField txtCardinality;
    private JComboBox cmbPOS;
    private JTextField txtModality;
    private JComboBox cmbTense;
    private JComboBox cmbPolarity;
    private JComboBox cmbAspect;
    private JTextArea txtComment;
    private JButton btnOK;
    private JButton btnCancel;

    public EventAttrDialog(JFrame parent) {
	super(parent, "Event New Tag Attributes", true);
	setSize(630,330);
	setLocationRelativeTo(parent);
	initComponents();
    }

    private void initComponents() {
	setResizable(false);
	Container pane = getContentPane();
	// Null layout: each component is placed by setLocation and setSize, so the sizes below must
	// fit within the 630 by 330 window.
	pane.setLayout(null);

	int ROW_HEIGHT = 25;
	int ROW_SPACING = 8;
	int FIRST_COLUMN_X = 10;
	int SECOND_COLUMN_X = 330;
	int FIRST_Y = 10;
	int AFTER_LABEL_SPACING = 0;
	int LABEL_WIDTH = 130;
	int INPUT_WIDTH = 150;

	int row = 0;
	// Row y is 10 + row * 33, giving 10, 43, 76, 109, 142 and 175 for rows 0 to 5. Inputs start
	// 130 past their column, so first-column inputs span 140 to 290 and second-column ones 460 to
	// 610.
	int new_y = FIRST_Y + row * (ROW_HEIGHT + ROW_SPACING);
	JLabel lblClass = new JLabel("Class: ");
	pane.add(lblClass);
	lblClass.setLocation(FIRST_COLUMN_X, new_y);
	lblClass.setSize(LABEL_WIDTH,ROW_HEIGHT);
	cmbClass = new JComboBox(BasicTagEditor.eventClasses);
	// Defaults are OCCURRENCE, VERB, NONE, POS and NONE for class, POS, tense, polarity and
	// aspect.
	cmbClass.setSelectedItem("OCCURRENCE");
	pane.add(cmbClass);
	cmbClass.setLocation(FIRST_COLUMN_X + LABEL_WIDTH + AFTER_LABEL_SPACING, new_y);
	cmbClass.setSize(INPUT_WIDTH, ROW_HEIGHT);

	JLabel lblCardinality = new JLabel("Cardinality: ");
	pane.add(lblCardinality);
	lblCardinality.setLocation(SECOND_COLUMN_X, new_y);
	lblCardinality.setSize(LABEL_WIDTH,ROW_HEIGHT);
	txtCardinality = new JTextField();
	pane.add(txtCardinality);
	txtCardinality.setLocation(SECOND_COLUMN_X + LABEL_WIDTH + AFTER_LABEL_SPACING, new_y);
	txtCardinality.setSize(INPUT_WIDTH, ROW_HEIGHT);

	row++;
	new_y = FIRST_Y + row * (ROW_HEIGHT + ROW_SPACING);
	JLabel lblPOS = new JLabel("POS: ");
	pane.add(lblPOS);
	lblPOS.setLocation(FIRST_COLUMN_X, new_y);
	lblPOS.setSize(LABEL_WIDTH,ROW_HEIGHT);
	cmbPOS = new JComboBox(BasicTagEditor.nf_morphs);
	cmbPOS.setSelectedItem("VERB");
	pane.add(cmbPOS);
	cmbPOS.setLocation(FIRST_COLUMN_X + LABEL_WIDTH + AFTER_LABEL_SPACING, new_y);
	cmbPOS.setSize(INPUT_WIDTH, ROW_HEIGHT);

	JLabel lblModality = new JLabel("Modality: ");
	pane.add(lblModality);
	lblModality.setLocation(SECOND_COLUMN_X, new_y);
	lblModality.setSize(LABEL_WIDTH,ROW_HEIGHT);
	txtModality = new JTextField();
	pane.add(txtModality);
	txtModality.setLocation(SECOND_COLUMN_X + LABEL_WIDTH + AFTER_LABEL_SPACING, new_y);
	txtModality.setSize(INPUT_WIDTH, ROW_HEIGHT);

	row++;
	new_y = FIRST_Y + row * (ROW_HEIGHT + ROW_SPACING);
	JLabel lblTense = new JLabel("Tense: ");
	pane.add(lblTense);
	lblTense.setLocation(FIRST_COLUMN_X, new_y);
	lblTense.setSize(LABEL_WIDTH,ROW_HEIGHT);
	cmbTense = new JComboBox(BasicTagEditor.tenses);
	cmbTense.setSelectedItem("NONE");
	pane.add(cmbTense);
	cmbTense.setLocation(FIRST_COLUMN_X + LABEL_WIDTH + AFTER_LABEL_SPACING, new_y);
	cmbTense.setSize(INPUT_WIDTH, ROW_HEIGHT);

	JLabel lblPolarity = new JLabel("Polarity: ");
	pane.add(lblPolarity);
	lblPolarity.setLocation(SECOND_COLUMN_X, new_y);
	lblPolarity.setSize(LABEL_WIDTH,ROW_HEIGHT);
	cmbPolarity = new JComboBox(BasicTagEditor.polaritys);
	cmbPolarity.setSelectedItem("POS");
	pane.add(cmbPolarity);
	cmbPolarity.setLocation(SECOND_COLUMN_X + LABEL_WIDTH + AFTER_LABEL_SPACING, new_y);
	cmbPolarity.setSize(INPUT_WIDTH, ROW_HEIGHT);

	row++;
	new_y = FIRST_Y + row * (ROW_HEIGHT + ROW_SPACING);
	JLabel lblAspect = new JLabel("Aspect: ");
	pane.add(lblAspect);
	lblAspect.setLocation(FIRST_COLUMN_X, new_y);
	lblAspect.setSize(LABEL_WIDTH,ROW_HEIGHT);
	cmbAspect = new JComboBox(BasicTagEditor.aspects);
	cmbAspect.setSelectedItem("NONE");
	pane.add(cmbAspect);
	cmbAspect.setLocation(FIRST_COLUMN_X + LABEL_WIDTH + AFTER_LABEL_SPACING, new_y);
	cmbAspect.setSize(INPUT_WIDTH, ROW_HEIGHT);

        row++;
	new_y = FIRST_Y + row * (ROW_HEIGHT + ROW_SPACING);
	JLabel lblComment = new JLabel("Comment: ");
	pane.add(lblComment);
	lblComment.setLocation(FIRST_COLUMN_X, new_y);
	lblComment.setSize(LABEL_WIDTH,ROW_HEIGHT);
	txtComment = new JTextArea();
	JScrollPane scroll_pane = new JScrollPane(txtComment);
	pane.add(scroll_pane);
	scroll_pane.setLocation(FIRST_COLUMN_X + LABEL_WIDTH + AFTER_LABEL_SPACING, new_y);
	// The comment box spans y 142 to 242 and x 140 to 610, matching the right edge of the second
	// column.
	scroll_pane.setSize(470, 100);

	row++;
	new_y = FIRST_Y + row * (ROW_HEIGHT + ROW_SPACING);
	btnOK = new JButton("OK");
	pane.add(btnOK);
	// The 85 pixel offset puts the buttons at y 260, below the comment box; OK spans x 420 to 510
	// and Cancel 520 to 610.
	btnOK.setLocation(SECOND_COLUMN_X + 90, new_y + 85);
	btnOK.setSize(90, ROW_HEIGHT);
	btnOK.addActionListener( this );

	btnCancel = new JButton("Cancel");
	pane.add(btnCancel);
	btnCancel.setLocation(SECOND_COLUMN_X + 190, new_y + 85);
	btnCancel.setSize(90, ROW_HEIGHT);
	btnCancel.addActionListener( this );
    }

    /**
     * Tells the buttons apart by their label text, so changing a label means changing the check
     * here too.
     */
    public void actionPerformed(ActionEvent e) {
	if (e.getSource() instanceof JButton) {
	    if (((JButton)e.getSource()).getText().equals("OK")) {
		CreateAttributesMap();
		ok_clicked = true;
		// Hiding returns control to whoever showed the modal dialog.
		this.hide();
	    } else if (((JButton)e.getSource()).getText().equals("Cancel")) {
		ok_clicked = false;
		this.hide();
	    }
	}
    }

    /**
     * Class, POS, tense, aspect and polarity are always put; cardinality, modality and comment
     * only when non-blank after trimming, so ' 3 ' becomes 3 and '   ' is left out. Clearing first
     * drops keys left by an earlier OK.
     */
    private void CreateAttributesMap() {
	attributes.clear();
	attributes.put("class", cmbClass.getSelectedItem().toString());
	attributes.put("pos", cmbPOS.getSelectedItem().toString());
	attributes.put("tense", cmbTense.getSelectedItem().toString());
	attributes.put("aspect", cmbAspect.getSelectedItem().toString());
	if (txtCardinality.getText().trim().length() > 0) {
	    attributes.put("cardinality", txtCardinality.getText().trim());
	}
	if (txtModality.getText().trim().length() > 0) {
	    attributes.put("modality", txtModality.getText().trim());
	}
	attributes.put("polarity", cmbPolarity.getSelectedItem().toString());
	if (txtComment.getText().trim().length() > 0) {
	    attributes.put("comment", txtComment.getText().trim());
	}
    }

    /**
     * Returns the map itself, not a copy, so a later OK changes what the caller holds.
     */
    public HashMap getAttributes() {
	return attributes;
    }

    public boolean isOKClicked() {
	return ok_clicked;
    }

}
