package org.mitre.tango.gui;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;

/**
 * Singleton holding global GUI state: a reference to the main
 * application frame and screen related helpers.
 */
public class SystemGui
{
    /**
     * Created eagerly. All state and helpers are static, so the instance carries nothing of its
     * own.
     */
    public static final SystemGui INSTANCE = new SystemGui();

    /*
     * Default screen size and insets, used when the Toolkit cannot
     * supply them.
     */
    public static final Dimension SCREEN_SIZE = new Dimension(800, 600);        
    /**
     * Zero insets, used when the real insets cannot be read.
     */
    public static final Insets SCREEN_INSETS = new Insets(0, 0, 0, 0);
    
    private static Frame mainApplicationFrame = null;

    public static SystemGui getInstance()
    {
        return INSTANCE;
    }

    /**
     * The "main frame" is the reference to the primary application
     * frame, as reported through setMainApplicationFrame(frame).
     * Returns null until it has been set.
     */ 
    public static Frame getMainApplicationFrame() 
    {
        return mainApplicationFrame;
    }
    
    public static void setMainApplicationFrame(Frame mainFrame)
    {
        mainApplicationFrame = mainFrame;
    }
    
    /**
     * Use the default screen and take its insets into account.  If you
     * just use the width and height info, you'll wind up with
     * components that are off the visible areas of your screen.  
     */
    public static Point getScreenCenter()
    {
        // Any failure reading the screen size falls back to 800x600.
        Dimension size = SCREEN_SIZE;
        try
        {
            size = Toolkit.getDefaultToolkit().getScreenSize();
        }
        catch(Throwable t)
        {
            size = SCREEN_SIZE;
        }
        
        Insets insets = SCREEN_INSETS;
        try
        {
            insets = 
              Toolkit.getDefaultToolkit().getScreenInsets(
                GraphicsEnvironment.getLocalGraphicsEnvironment(
                  ).getDefaultScreenDevice().getDefaultConfiguration()
                );    
        }
        catch(Throwable t)
        {
            insets = SCREEN_INSETS;
        }
        
        // The middle of the usable area, past the left and top insets. For example, 1920x1080 with
        // a 40 px bottom inset gives (960, 520).
        int centerx = insets.left + (size.width - insets.left - insets.right) / 2;
        int centery = insets.top + (size.height - insets.top - insets.bottom) / 2;
        
        return new Point(centerx, centery);
    }

    /**
     * Private, so INSTANCE is the only instance.
     */
    private SystemGui() 
    { 
        // Prevent compiler from producing a default, public constructor.  
    }
}
