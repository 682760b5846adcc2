package org.mitre.tango.gui;

import org.mitre.tango.event.ClickEvent;

/**
 * 
 * MouseClickListener is the baseclass for implementations that will respond to mouse clicks.
 *
 */
public interface MouseClickListener {
	/**
	 * Button codes are distinct bits, so they can be combined with OR.
	 */
	public static final int NONE = 0;
	public static final int LBUT = 1;
	public static final int MBUT = 2;
	public static final int RBUT = 4;
	
	public void mouseClick(ClickEvent e);
}
