/*
 * Shows a scoring summary window for a LinkScorer. The constructor first starts a keep-alive
 * thread, then builds a frame whose text is the output of three scorer calls, and shows it.
 * Closing the window calls destroy, which disposes the frame and clears the shared volatile flag
 * that the keep-alive thread polls. That thread then ends within one sleep interval.
 */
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

import org.mitre.tango.scorer.LinkScorer;

/**
 * Window displaying the scoring summary produced by a LinkScorer.
 */
public class ScorerView
  implements Runnable, WindowListener
{
    /**
     * Constants for the keep-alive interval and display.
     */    
    private static final int SMALL_PAWS = 500;
    private static final int FONT_SIZE = 12;
    private static final Font FONT = new Font("MonoSpace", Font.BOLD, FONT_SIZE);
    private static final Dimension SIZE = new Dimension(200, 60);
    
    /**
     * Window in which to display the summary. 
     */
    private JFrame frame = null;
    private JTextPane viewArea = null;
    private Thread keepAliveThread = null;
    /**
     * Volatile so that the write in destroy, made on the window-event thread, is seen by the
     * polling loop in run.
     */
    private volatile boolean keepAlive = true;

    public ScorerView(LinkScorer scorer)
    {
        System.out.println("in linkscorerview constructor...");
        
        // Starts before the frame exists; run reads only keepAlive, so this order does not matter
        // to it.
        keepAliveThread = new Thread(this);
        keepAliveThread.start();
        
        // Config the frame.
        frame = new JFrame("Scoring Summary");
        frame.setSize(GraphConstants.SIZE);
        frame.setResizable(true);
        Point screenCenter = SystemGui.getScreenCenter();
        // Puts the frame's top-left corner so the frame is centered on the screen center, then
        // shifts it 25 px right and down; e.g. a center of (960, 520) and a 400x300 size give
        // (785, 395).
        frame.setLocation(new Point(
          screenCenter.x - (GraphConstants.SIZE.width / 2) + 25,
          screenCenter.y - (GraphConstants.SIZE.height / 2) + 25
        ));
        
        frame.addWindowListener(this);
        // Config the content area.
        viewArea = new JTextPane();
        viewArea.setBackground(Color.white);
        viewArea.setEnabled(true);
        System.out.println("Calculating Score");
        // The leading empty string forces string concatenation of the three results, joined with
        // no separator; scoring runs on the constructing thread, so the window appears only after
        // all three finish.
        viewArea.setText( "" +
                          (scorer.scoreTLink()) +
                          (scorer.scoreSLink()) + 
                          (scorer.scoreALink()) 
                        );
        System.out.println("Score!");
        viewArea.setFont(FONT);
        JScrollPane textScroller = new JScrollPane(viewArea);

        // Add everything into the appropriate frame places & show.
        JRootPane frameRoot = frame.getRootPane();
        frameRoot.setLayout(new BorderLayout());

        // The "Center" constraint with the BorderLayout set above makes the scroller fill the root
        // pane.
        frameRoot.add("Center", textScroller);
               
        System.out.println("Calling show.");
        frame.setVisible(true);
        frame.show();
        System.out.println("constructor!");
    }

    /**
     * Guarded by the null check, so a second call only clears the flag again.
     */
    protected void destroy()
    {
        if(frame != null)
        {
            frame.setVisible(false);
            frame.dispose();
        }
        frame = null;
        
        // The run loop sees this on its next check, so the keep-alive thread exits within about
        // 500 ms.
        keepAlive = false;
    }
    
    /**
     * Keeps a thread alive, polling at a short interval, until the
     * view is destroyed.
     */
    public void run()
    {
        while(keepAlive)
        {
            try
            {
                // An interrupt is swallowed and the loop continues; only keepAlive going false
                // ends it.
                Thread.sleep(SMALL_PAWS);
            }
            catch(InterruptedException ie)
            {
                // Ok during shutdown.
            }
        }
        
        return;
    }

    /* (non-Javadoc)
     * @see java.awt.event.WindowListener#windowOpened(java.awt.event.WindowEvent)
     */
    public void windowOpened(WindowEvent evt)
    {
    }

    /* (non-Javadoc)
     * @see java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
     */
    public void windowClosing(WindowEvent evt) { destroy(); }

    /* (non-Javadoc)
     * @see java.awt.event.WindowListener#windowClosed(java.awt.event.WindowEvent)
     */
    public void windowClosed(WindowEvent evt)
    {
    }

    /* (non-Javadoc)
     * @see java.awt.event.WindowListener#windowIconified(java.awt.event.WindowEvent)
     */
    public void windowIconified(WindowEvent evt)
    {
    }

    /* (non-Javadoc)
     * @see java.awt.event.WindowListener#windowDeiconified(java.awt.event.WindowEvent)
     */
    public void windowDeiconified(WindowEvent evt)
    {
    }

    /* (non-Javadoc)
     * @see java.awt.event.WindowListener#windowActivated(java.awt.event.WindowEvent)
     */
    public void windowActivated(WindowEvent evt)
    {
    }

    /* (non-Javadoc)
     * @see java.awt.event.WindowListener#windowDeactivated(java.awt.event.WindowEvent)
     */
    public void windowDeactivated(WindowEvent evt)
    {
    }
}
