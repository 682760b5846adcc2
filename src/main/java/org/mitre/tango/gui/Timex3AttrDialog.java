/*
 * Modal dialog that gathers the type, value, function in document and mod of a new TIMEX3.
 * Pressing OK sets ok_clicked and rebuilds the attribute map from the controls before hiding.
 * Cancel clears the flag and hides, leaving the map as it was. Because the dialog is modal,
 * showing it blocks until a button is pressed, so callers read the flag and then the map.
 */
package org.mitre.tango.gui;

import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.mitre.tango.TIMEX3;

/**
 * Modal form collecting attributes for a new TIMEX3 tag. After show() returns, callers check
 * isOKClicked() and then read getAttributes().
 */
public class Timex3AttrDialog extends JDialog implements ActionListener {

    private boolean ok_clicked = false;

    private HashMap attributes = new HashMap();

    private JComboBox cmbType;
    private JTextField txtValue;
    private JComboBox cmbFunction;
    private JComboBox cmbMod;

    public Timex3AttrDialog(JFrame parent) {
	// The true argument makes the dialog modal.
	super(parent, "Timex3 New Tag Attributes", true);
	initComponents();
	setSize(330, 190);
	setLocationRelativeTo(parent);
    }

    private void initComponents() {
	Container pane = getContentPane();
	// Five rows of label and control pairs, the last row holding the two buttons.
	pane.setLayout(new GridLayout(5, 2, 8, 8));

	cmbType = new JComboBox(TIMEX3.TYPES);
	cmbType.setSelectedItem("DATE");
	txtValue = new JTextField();
	cmbFunction = new JComboBox(TIMEX3.FUNCTIONS_IN_DOCUMENT);
	cmbFunction.setSelectedItem("NONE");
	// No mod is chosen at first, and then none is written.
	cmbMod = new JComboBox(TIMEX3.MODS);
	cmbMod.setSelectedIndex(-1);

	pane.add(new JLabel("Type: "));
	pane.add(cmbType);
	pane.add(new JLabel("Value: "));
	pane.add(txtValue);
	pane.add(new JLabel("Function in document: "));
	pane.add(cmbFunction);
	pane.add(new JLabel("Mod: "));
	pane.add(cmbMod);

	JButton btnOK = new JButton("OK");
	btnOK.addActionListener(this);
	pane.add(btnOK);
	JButton btnCancel = new JButton("Cancel");
	btnCancel.addActionListener(this);
	pane.add(btnCancel);
    }

    public void actionPerformed(ActionEvent e) {
	if (e.getSource() instanceof JButton) {
	    // Only the OK button's text sets the flag, so any other button counts as a cancel.
	    ok_clicked = ((JButton)e.getSource()).getText().equals("OK");
	    if (ok_clicked) {
		CreateAttributesMap();
	    }
	    this.hide();
	}
    }

    private void CreateAttributesMap() {
	// The map is cleared first, so a value or mod from an earlier OK does not survive when it is
	// left blank this time.
	attributes.clear();
	attributes.put("type", cmbType.getSelectedItem().toString());
	// A blank or all-space value is left out rather than written empty; for example, "  " adds no
	// value key.
	if (txtValue.getText().trim().length() > 0) {
	    attributes.put("value", txtValue.getText().trim());
	}
	attributes.put("functionInDocument", cmbFunction.getSelectedItem().toString());
	if (cmbMod.getSelectedItem() != null) {
	    attributes.put("mod", cmbMod.getSelectedItem().toString());
	}
    }

    public HashMap getAttributes() {
	return attributes;
    }

    public boolean isOKClicked() {
	return ok_clicked;
    }

}
