package org.mitre.tango.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import org.mitre.tango.TangoCollection;

/**
 * A viewer for the tango input or output doc
 */
public class TangoDocView implements Runnable, WindowListener {

  private static final int     SMALL_PAWS = 500;  // a very, very, very short time
  private static final int     FONT_SIZE = 12;

  private static final Font FONT = new Font("MonoSpace", Font.BOLD, FONT_SIZE);
  private static final Dimension SIZE = new Dimension( 400, 75);

  private JFrame frame = null;
  private JTextPane viewArea = null;
  private Thread keepAliveThread = null;
  private volatile boolean keepAlive = true;

  public TangoDocView() {
    System.out.println("in tangodocview constructor...");
    // The keep-alive thread starts before the frame is built.
    keepAliveThread = new Thread( this);
    keepAliveThread.start();

    // The code below will be used to create a floating window...
    frame = new JFrame("Document View");
    frame.setSize(GraphConstants.SIZE);
    frame.setResizable(true);

    // Place the window near the center of the screen
    Point screenCenter = SystemGui.getScreenCenter();
    // Centers the frame on the screen using GraphConstants.SIZE, then shifts it 25 pixels right
    // and down.
    frame.setLocation(new Point( screenCenter.x - GraphConstants.SIZE.width / 2 + 25,
                                 screenCenter.y - GraphConstants.SIZE.height / 2 + 25));
    frame.addWindowListener( this);

    viewArea = new JTextPane();
    viewArea.setBackground( Color.white);
    viewArea.setEnabled( true);
    System.out.println("fetching output text...");
    // The output text is read once here; later changes to it are not reflected.
    viewArea.setText(TangoCollection.INSTANCE.getOutputFileContents());
    System.out.println("doc output text!");
    viewArea.setFont( FONT);
    JScrollPane textScroller = new JScrollPane( viewArea);

    JRootPane frameRoot = frame.getRootPane();
    frameRoot.setLayout(new BorderLayout());
    // The text area fills the center of the root pane's BorderLayout.
    frameRoot.add( "Center", textScroller);

    System.out.println("Calling show.");
    frame.setVisible(true);
    frame.show();

    System.out.println("constructor!");
  }


  protected void destroy() {
    if(frame != null) {
      frame.setVisible(false);
      frame.dispose();
    }
    frame = null;
    // run() sees the cleared flag after its current sleep, so the thread ends within about 500 ms.
    keepAlive = false; // should kill the thread
  }


  public void run() {
    // Sleeps in 500 ms steps until destroy clears keepAlive; interruptions are ignored and the
    // loop continues.
    while (keepAlive) {
      try {
        Thread.sleep( SMALL_PAWS);
      } catch (InterruptedException ie) {
      }
    }
  }


  public void windowOpened( WindowEvent evt) {
  }

  /**
   * Called to tell this window to close
   */
  public void windowClosing( WindowEvent evt) {
    // Closing hides and disposes the frame and stops the keep-alive thread.
    destroy();
  }

  /**
   * Called to tell this window is now closed an can be
   * cleaned up
   */
  public void windowClosed( WindowEvent evt) {
  }

  public void windowIconified( WindowEvent evt) {
  }

  public void windowDeiconified( WindowEvent evt) {
  }

  public void windowActivated( WindowEvent evt) {
  }

  public void windowDeactivated( WindowEvent evt) {
  }


}
