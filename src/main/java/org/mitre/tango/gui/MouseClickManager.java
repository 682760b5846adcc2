package org.mitre.tango.gui;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import org.mitre.tango.event.ClickEvent;
import org.mitre.util.EventDispatcher;
import org.mitre.util.Strings;
import org.mitre.util.WaitTimer;
import org.mitre.util.WaitTimerListener;

/**
 * Manages mouse clicks coming from a source component.
 *
 * Successive clicks of the same button within the click timeout are
 * collected into a single <em>mouseClick</em> event carrying the number
 * of clicks, so that double clicks and longer click series can be detected.
 *
 * When emulation is enabled, pressing the left and right buttons together
 * and releasing both within the emulation timeout is reported as a click
 * of the middle button.
 */

public class MouseClickManager
implements MouseClickListener, MouseListener, MouseMotionListener, WaitTimerListener
{
    // Mouse button internals ----------------------------------------------//

    private static final int NBUT = 3;
    /**
     * Mask of the three canonical button bits 1, 2 and 4.
     */
    private static final int BMSK = 7;

    // Mouse click timeout speeds ------------------------------------------//

    public static final int FAST = -1;
    public static final int NORM = 0;
    public static final int SLOW = 1;

    private static final long FSPD = 300;      //  300ms (fast)
    private static final long NSPD = 600;      //  600ms (normal)
    private static final long SSPD = 900;      //  900ms (slow)

    private static final long FEMU = 75;       //   75ms (fast)
    private static final long NEMU = 150;      //  150ms (normal)
    private static final long SEMU = 300;      //  300ms (slow)

    // Mouse static state --------------------------------------------------//

    private static int mouseX	= 0;			    // X of last move/drag
    private static int mouseY	= 0;			    // Y of last move/drag
    /**
     * These fields are static, so every manager instance shares them. The bits are 1 for left, 2
     * for middle and 4 for right, as in buttonString.
     */
    private static int mouseB	= 0;			    // buttons state map

    /** Returns X position of last mouse movement or drag event.
     * @return X position of last mouse movement or drag event
     */
    static public final int getMouseX() { return mouseX; }

    /** Returns Y position of last mouse movement or drag event.
     * @return Y position of last mouse movement or drag event
     */
    static public final int getMouseY() { return mouseY; }

    /** Returns the state map of the currently pressed mouse buttons.
     * @return state map of the currently pressed mouse buttons
     */
    static public final int getMouseB() { return mouseB; }

    /** Returns a string describing a mouse button state map.
     * @param buttonMask bit-masked set of pressed mouse buttons
     * @return string describing associated state
     */

    static public final String buttonString(int buttonMask)
    {
	StringBuffer buttonString = new StringBuffer(25);

	if ((buttonMask & 1) != 0)
	    buttonString.append("Left");

	if ((buttonMask & 2) != 0)
	{
	    if (buttonString.length() > 0) buttonString.append(" & ");
		buttonString.append("Middle");
	}

	if ((buttonMask & 4) != 0)
	{
	    if (buttonString.length() > 0) buttonString.append(" & ");
		buttonString.append("Right");
	}

	if (buttonString.length() == 0)
	    buttonString.append("None");

	return buttonString.toString();
    }

    /** Returns a string describing the mouse x, y position and button state.
     * @return summary string of mouse x, y position and button state
     */

    static public final String mouseState()
    {
	StringBuffer mouseState = new StringBuffer(64);

	mouseState.append("{mouseX=");
	mouseState.append(mouseX);

	mouseState.append(" mouseY=");
	mouseState.append(mouseY);

	mouseState.append(" mouseB=");
	mouseState.append(mouseB);

	mouseState.append("[");
	mouseState.append(buttonString(mouseB));

	mouseState.append("]}");

	return mouseState.toString();
    }

    /** Converts MouseEvent modifiers to the canonical button value.
     * @param eventModifier MouseEvent modifiers button value
     * @return canonical button value
     */
    static private final int buttonMask(int eventModifier)
    {
	// Only one button is reported. When several button bits are set, the lowest-numbered button
	// wins.
	if ((eventModifier & MouseEvent.BUTTON1_MASK) != 0) return 1;
	if ((eventModifier & MouseEvent.BUTTON2_MASK) != 0) return 2;
	if ((eventModifier & MouseEvent.BUTTON3_MASK) != 0) return 4;

	return 0;
    }

    // Converts a canonical button value to its array index
    static private final int buttonIndex(int buttonMask)
    {
	// Only single-bit canonical masks map to an index. 0 or combined masks give -1, which callers
	// treat as unrecognized.
	switch (buttonMask)
	{
	    case 1: return 0;
	    case 2: return 1;
	    case 4: return 2;
	}

	return -1;
    }

    //----------------------------------------------------------------------//

    private Component source		= null;			// mouse event source
    private ArrayList listeners 	= new ArrayList();	// MouseClickListeners

    private long clickSpeed		= NSPD;			// click timeout
    private long morphSpeed		= NEMU;			// emulation timeout
    /**
     * Guards all click and morph state. The listeners list is locked separately.
     */
    private Object actionLock		= new Object();		// state lock

    private long[] pressStart		= new long[NBUT];	// ms button 1/2/3 down
    private Point[] pressPress		= new Point[NBUT];	// position " "

    private long[] letgoStart		= new long[NBUT];	// ms button 1/2/3 up
    private Point[] letgoLetgo		= new Point[NBUT];	// position " "

    private WaitTimer[]	clickWaitTimer	= new WaitTimer[NBUT];	// click timeout timers
    private Point[] clickPress		= new Point[NBUT];	// button 1/2/3 down
    private Point[] clickLetgo		= new Point[NBUT];	// button 1/2/3 up
    private int[] clickCount		= new int[NBUT];	// button sequence count

    private boolean emulateFlg		= false;	    // morph emul flag
    private boolean canEmulate		= true;		// morph emul flag
    private WaitTimer pressWaitTimer	= null;		// continuation press timer
    private boolean morphPress		= false;	// morph press indicator
    private boolean pressMorph		= false;	// morph event indicator

    private WaitTimer letgoWaitTimer	= null;		// continuation letgo timer
    private boolean morphLetgo		= false;	// morph letgo indicator

    //----------------------------------------------------------------------//

    /** Constructs a mouse click manager instance.
     * Nothing is done until the instance's {@link #setSource(Component)
     * setSource} is invoked to set the mouse event generator component.
     */
    public MouseClickManager()
    {
	for (int count = 0; count < NBUT; count++)
	{
	    pressStart[count]	= 0;
	    pressPress[count]	= new Point(0, 0);
	    letgoStart[count]	= 0;
	    letgoLetgo[count]	= new Point(0, 0);
	    // Every timer reports to this object, and timerDone tells them apart by reference.
	    clickWaitTimer[count] = new WaitTimer(this);
	    clickPress[count]	= new Point(0, 0);
	    clickLetgo[count]	= new Point(0, 0);
	    clickCount[count]	= 0;
	}

	pressWaitTimer = new WaitTimer(this);
	letgoWaitTimer = new WaitTimer(this);
    }

    /** Constructs a mouse click manager instance and sets its source.
     * @param newSource component that generates mouse events to monitor.
     */
    public MouseClickManager(Component newSource)
    {
	this();
	setSource(newSource);
    }

    /** Constructs a mouse click manager instance and sets its source
     * and emulation mode.
     * @param newSource component that generates mouse events to monitor.
     * @param emulateMode sets the morph emulation mode.
     */
    public MouseClickManager(Component newSource, boolean emulateMode)
    {
	this(newSource);
    	setEmulation(emulateMode);
    }

    /** Constructs a mouse click manager instance and sets its source,
     * emulation mode and timeout speeds.
     * @param newSource component that generates mouse events to monitor
     * @param emulateMode sets the morph emulation mode.
     * @param clickTimeout click separation length tested against
     * @param morphTimeout morph length tested against
     * <br>
     *	    <tt>MouseClickManager.FAST</tt> or<br>
     *	    <tt>MouseClickManager.NORM</tt> or<br>
     *	    <tt>MouseClickManager.SLOW</tt><br>
     *<br>
     */
    public MouseClickManager(Component newSource, boolean emulateMode, int clickTimeout, int morphTimeout)
    {
	this(newSource, emulateMode);

	setClickSpeed(clickTimeout);
	setEmulateSpeed(morphTimeout);
    }

    //----------------------------------------------------------------------//

    /** Sets the mouse event generator component.
     * Mouse listeners are removed from the previous source, if any, and
     * added to the new one.
     * @param newSource new event generating component.
     */
    public void setSource(Component newSource)
    {
	// Detaching from the old source first keeps events from arriving from two components. A null
	// source leaves the manager detached.
	if (source != null)
	{
	    source.removeMouseListener(this);
	    source.removeMouseMotionListener(this);
	}

	source = newSource;

	if (source != null)
	{
	    source.addMouseListener(this);
	    source.addMouseMotionListener(this);
	}
    }

    /** Sets the timeout speed used to process mouse clicks.
     * @param whichSpeed the speed within which successive clicks are
     * collected together.
     * <br>
     *	    <tt>MouseClickManager.FAST</tt> (300ms) or<br>
     *	    <tt>MouseClickManager.NORM</tt> (600ms) or<br>
     *	    <tt>MouseClickManager.SLOW</tt> (900ms)<br>
     *<br>
     */
    public void setClickSpeed(int whichSpeed)
    {
	synchronized (actionLock)
	{
	    // Any value other than FAST or SLOW, including out-of-range values, selects normal speed.
	    switch(whichSpeed)
	    {
		case FAST: clickSpeed = FSPD; break;
		case SLOW: clickSpeed = SSPD; break;
		default:   clickSpeed = NSPD; break;
	    }
	}
    }

    /** Sets the mouse morph emulation mode.
     * In morph emulation mode, pressing and releasing the left and right
     * buttons together is reported as a middle button click.
     * In non-morph emulation mode, only plain mouse clicks are generated.
     * @param emulateMode morph emulation mode flag.
     */
    public void setEmulation(boolean emulateMode)
    {
	synchronized (actionLock) { emulateFlg = emulateMode; }
    }

    /** Sets the morph emulation timeout speed.
     * When emulating morphs, the left and right buttons have to be pressed,
     * and released, within this length of time of each other.
     * @param whichSpeed the emulation timeout speed.
     * <br>
     *	    <tt>MouseClickManager.FAST</tt> or<br>
     *	    <tt>MouseClickManager.NORM</tt> or<br>
     *	    <tt>MouseClickManager.SLOW</tt><br>
     *	    <br>
     *	    The fast speed is half the normal, and slow speed is twice
     *	    the normal speed.
     *<br>
     */
    public void setEmulateSpeed(int whichSpeed)
    {
	synchronized (actionLock)
	{
	    switch(whichSpeed)
	    {
		case FAST: morphSpeed = FEMU; break;
		case SLOW: morphSpeed = SEMU; break;
		default:   morphSpeed = NEMU; break;
	    }
	}
    }

    /** Adds a MouseClickListener to this mouse click event source.
     * @param newListener  listener to be added
     */

    public void addMouseClickListener(MouseClickListener newListener)
    {
	if (newListener == null) return;

	synchronized (listeners)
	{
	    // Null and already registered listeners are ignored, so each listener gets one event per
	    // click.
	    if (listeners.indexOf(newListener) == -1)
		 listeners.add(newListener);
	}
    }

    //----------------------------------------------------------------------//
    // Click processes

    // Process all clicks other that this one ...
    private final void processOtherClicks(int buttonIndex)
    {
	int currentButton;

	// Pending series on the other buttons are emitted and reset, so switching buttons ends those
	// series before the current button's click is counted.
	for (int count = 0; count < NBUT; count++)
	{
	    if (count == buttonIndex) continue;

	    // Indexes 0, 1 and 2 map to masks 1, 2 and 4.
	    currentButton = (1 << count) & BMSK;

	    if (clickCount[count] != 0)
	    {
		mouseClick(new ClickEvent(this, currentButton,
					clickCount[count],
					clickPress[count],
					clickLetgo[count]));

		clickCount[count] = 0;
	    }
	}
    }

    // Process all clicks on the current button.
    private final void processClicks(int buttonIndex)
    {
	int currentButton = (1 << buttonIndex) & BMSK;

	if (clickCount[buttonIndex] != 0)
	{
	    mouseClick(new ClickEvent(this, currentButton,
				    clickCount[buttonIndex],
				    clickPress[buttonIndex],
				    clickLetgo[buttonIndex]));

	    clickCount[buttonIndex] = 0;
	}
    }

    //----------------------------------------------------------------------//

    // Process a let go morph that timed out as a plain click
    private final void timeoutLetgoMorph()
    {
	morphLetgo = false;

	// Index 0 is the left button, so the click counts on left when neither left nor right is up.
	// If both are up, right wins because it is tested last.
	int button = 0;

	// Record the left button as clicked if it's currently UP

	if ((mouseB & 1) == 0)
	button = buttonIndex(1);

	// Record the right button as clicked if it's currently UP

	if ((mouseB & 4) == 0)
	button = buttonIndex(4);

	// Process all pending button clicks on the other buttons

	processOtherClicks(button);

	if (clickCount[button] == 0)
	{
	    // The series window runs from the first press. With NORM (600ms) and a press held 200ms,
	    // the timer waits 400ms; a press held longer than the timeout gives 0.
	    long clickWait = clickSpeed - (letgoStart[button] - pressStart[button]);
	    if (clickWait < 0) clickWait = 0;

	    clickWaitTimer[button].startWait(clickWait);

	    clickPress[button].x = pressPress[button].x;
	    clickPress[button].y = pressPress[button].y;
	}

	// Collect another button click

	clickLetgo[button].x = letgoLetgo[button].x;
	clickLetgo[button].y = letgoLetgo[button].y;
	clickCount[button]++;

	// Emulation stays off until both left and right are up again, which mouseReleased checks.
	canEmulate = false;
    }

    // Write out the click timeout speed
    private final String clickSpeedString()
    {
	if (clickSpeed == FSPD) return "Fast";
	if (clickSpeed == NSPD) return "Normal";
	if (clickSpeed == SSPD) return "Slow";

	return "Unknown";
    }

    // Write out the press/letgo morph timeout speed
    private final String morphSpeedString()
    {
	if (morphSpeed == FEMU) return "Fast";
	if (morphSpeed == NEMU) return "Normal";
	if (morphSpeed == SEMU) return "Slow";

	return "Unknown";
    }

    /** Returns a string representation of this object.  Suitable for
     * for debugging.
     * @return string representation of this object
     */
    @Override
    public String toString()
    {
	String result = Strings.className(this);
	return result;
    }

    /** Produces the parameter string of this object.
     * @return parameter string of this object
     */
    public String paramString()
    {
	StringBuffer result = new StringBuffer(64);

	result.append((source == null) ? "null" : source.getName());
	result.append(",");
	result.append(emulateFlg);
	result.append(",");
	result.append(clickSpeedString());
	result.append(",");
	result.append(morphSpeedString());
	result.append(",");
	result.append(listeners.size());

	return result.toString();
    }

    /** Produces a debug string combining toString and paramString.
     * @return debug string of this object
     */
    public String debugString()
    {
	return new StringBuffer()
		.append(toString())
		.append(" {")
		.append(paramString())
		.append("}")
		.toString();
    }

    //----------------------------------------------------------------------//
    // MouseClickListener methods

    /** Dispatches a mouse click event to all current listeners.
     * @param evt mouse click event
     */
    public void mouseClick(ClickEvent evt)
    {
	// When reached from processClicks or processOtherClicks, actionLock is held, so listeners run
	// inside that lock.
	EventDispatcher.dispatchEvent("mouseClick", evt, listeners);
    }

    public void mouseClicked(MouseEvent e)
    {
    }

    public void mousePressed(MouseEvent e)
    {
	synchronized (actionLock)
	{
	    // A release still waiting for its partner is settled as a plain click before this press is
	    // recorded.
	    if (morphLetgo) timeoutLetgoMorph();

	    // mouseB is updated before the unrecognized-button check, so it reflects the press even
	    // when no index exists.
	    int buttonMask =		  buttonMask(e.getModifiers()) & BMSK;
	    int doMask     =			     buttonMask;
					mouseB |= doMask;

	    // Return on unrecognized buttons ...

	    int button = buttonIndex(buttonMask);
	    if (button == -1) return;

	    pressStart[button] = System.currentTimeMillis();
	    pressPress[button].x = e.getX();
	    pressPress[button].y = e.getY();

	    // Detect left and right buttons pressed together ...

	    if (emulateFlg)
	    {
		morphLetgo = false;

		if (canEmulate)
		{
		    morphLetgo = false;

		    if (morphPress)
		    {
			// Only the press that leaves both left and right down completes a morph press; any
			// other second press keeps waiting.
			if ((mouseB & (1 | 4)) == (1 | 4))
			{
			    morphPress = false;
			    pressMorph = true;
			}
		    }
		    else
		    {
			morphPress = true;
			// If the first button is still held when this timer fires, emulation is turned off. A
			// release clears morphPress first, so a quick plain click keeps emulation available.
			pressWaitTimer.startWait(morphSpeed);
		    }

		    // In emulation, presses return here without flushing the click series of other
		    // buttons.
		    return;
		}
	    }

	    processOtherClicks(button);
	}
    }

    public void mouseReleased(MouseEvent e)
    {
	synchronized (actionLock)
	{
	    int buttonMask =		  buttonMask(e.getModifiers()) & BMSK;
	    // Subtracting a single-bit mask from BMSK clears that bit, e.g. 7 - 4 = 3 drops right. An
	    // unrecognized release gives 0 and leaves the three button bits unchanged.
	    int unMask =				    BMSK - buttonMask;
					mouseB &= unMask;

	    int button = buttonIndex(buttonMask);

	    // Return on unrecognized buttons ...

	    if (button == -1) return;

	    letgoStart[button] = System.currentTimeMillis();
	    letgoLetgo[button].x = e.getX();
	    letgoLetgo[button].y = e.getY();

	    // Morphs only go on when emulation is on ...

	    if (emulateFlg)
	    {
		morphPress = false;

		if (canEmulate)
		{
		    // The first release after a completed morph press is held back to wait for the other
		    // button. A second release while morphLetgo is set turns the pair into one middle
		    // click.
		    if (pressMorph || morphLetgo)
		    {
			if (!morphLetgo)
			{
			    pressMorph = false;
			    morphLetgo = true;
			    // If the other button is not released within morphSpeed, timerDone passes this
			    // pending release to timeoutLetgoMorph as a plain click.
			    letgoWaitTimer.startWait(morphSpeed);
			    return;
			}
			else
			{
			    morphLetgo = false;

			    int lIndex = buttonIndex(1);
			    int mIndex = buttonIndex(2);
			    int rIndex = buttonIndex(4);

			    // The middle click's press position is taken from whichever of left and right went
			    // down first, since the button pressed later has the larger start time.
			    if (pressStart[lIndex] > pressStart[rIndex])
			    {
				pressPress[mIndex].x = pressPress[rIndex].x;
				pressPress[mIndex].y = pressPress[rIndex].y;
			    }
			    else
			    {
				pressPress[mIndex].x = pressPress[lIndex].x;
				pressPress[mIndex].y = pressPress[lIndex].y;
			    }

			    letgoLetgo[mIndex].x = e.getX();
			    letgoLetgo[mIndex].y = e.getY();

			    button = mIndex;
			}
		    }
		}
		else	// Restores mouse button emulation processing.
		{
		    // Emulation turned off by a long press or a timed-out release comes back only once
		    // both left and right are up.
		    if ((mouseB & (1 | 4)) == 0)
		    	canEmulate = true;
		}
	    }

	    // When not an emulated morph, click processing.

	    processOtherClicks(button);

	    // Start the click timer on the first click of a sequence ...

	    if (clickCount[button] == 0)
	    {
		// Same window rule: SLOW (900ms) minus a 250ms hold leaves 650ms for further clicks.
		long clickWait = clickSpeed-(letgoStart[button]-pressStart[button]);
		if (clickWait < 0) clickWait = 0;

		clickWaitTimer[button].startWait(clickWait);

		clickPress[button].x = pressPress[button].x;
		clickPress[button].y = pressPress[button].y;
	    }

	    // Collect another button click

	    clickLetgo[button].x = letgoLetgo[button].x;
	    clickLetgo[button].y = letgoLetgo[button].y;
	    clickCount[button]++;
	}
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    //----------------------------------------------------------------------//
    // MouseMotionListener methods

    public void mouseDragged(MouseEvent e)
    {
	// Position updates are made without taking actionLock.
	mouseX    = e.getX();
	mouseY    = e.getY();
    }

    public void mouseMoved  (MouseEvent e)
    {
	mouseX    = e.getX();
	mouseY    = e.getY();
    }

    //----------------------------------------------------------------------//
    // WaitTimerListener methods

    public void timerDone(WaitTimer whichWaitTimer)
    {
	synchronized (actionLock)
	{
	    // Detect a long press on the left or right mice buttons.

	    if (whichWaitTimer == pressWaitTimer)
	    {
		// The first button of a possible morph is still held and no partner press came within
		// morphSpeed.
		if (morphPress) canEmulate = false;
		return;
	    }

	    // Process a left+right button let go that timed out

	    if (whichWaitTimer == letgoWaitTimer)
	    {
		if (morphLetgo) timeoutLetgoMorph();
		return;
	    }

	    // Find the button whose click timer expired ...

	    int button;

	    // Timers are told apart by identity. A timer that belongs to none of this manager's
	    // buttons leaves button at NBUT and is ignored.
	    for (button = 0; button < NBUT; button++)
		if (whichWaitTimer == clickWaitTimer[button]) break;

	    if (button < NBUT) processClicks(button);
	}
    }

    //----------------------------------------------------------------------//

}
