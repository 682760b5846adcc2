/*
 * Starts a Swing editor for tagged documents and runs its File menu. main reads properties,
 * applies command-line name=value pairs, sets up four log4j categories and obtains a FileLoader
 * before the constructor builds the window: a text pane above a TangoPanel in a vertical split.
 * The loaded document lives in TangoCollection.INSTANCE. The Open, Save, Close and Exit handlers
 * work on it from new threads, and Open and Close re-enable View, Save and Close according to
 * whether a document is present. The static prevFile and rootDirectory carry the last file and
 * chooser directory from one dialog to the next.
 */
package org.mitre.tango.gui;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Category;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.Priority;
import org.mitre.tango.Logs;
import org.mitre.tango.TangoAttributes;
import org.mitre.tango.TangoCollection;
import org.mitre.tango.TangoPropLoader;
import org.mitre.tango.TangoProperties;
import org.mitre.tango.sgml.FileLoader;
import org.mitre.tango.sgml.FileLoaderFactory;
import org.mitre.tango.sgml.TangoDocument;
import org.mitre.util.Strings;

public class TangoGui implements ActionListener, WindowListener 
{
  /**
   * Process exit status that main passes to System.exit when startup throws.
   */
  public static final int FATAL_ERROR_CODE =-666;

  /**
   * Shared by every appender establishLog creates; it is null until initLogs assigns it, so
   * establishLog must not run before initLogs has set it.
   */
  public static Layout LAYOUT = null;

  private static JFrame mainFrame = null;
  private static JFrame tboxFrame = null;
 
  /**
   * Last file opened, or overwritten on save; the chooser dialogs preselect it, and the Close
   * action resets it to null.
   */
  private static File prevFile = null;

  public static void main(String[] args) 
  {
    // Any Throwable during startup, Errors included, is printed and ends the process; failures
    // inside the later menu threads happen after main has returned and are not caught here.
    try 
    {
      // The order matters: initLogs reads properties that initProperties may have set, and the GUI
      // logs through categories that initLogs installs.
      TangoProperties.getInstance();
      initStaticProperties();
      initProperties(args);
      initLogs();

      // Establish the file loader to use for tango
      FileLoader fileLoader = FileLoaderFactory.getFileLoader();
      // With no loader, no window is created and main simply returns.
      if (fileLoader != null) new TangoGui(fileLoader);

    }
    catch (Throwable t) 
    {
      System.out.println(Strings.stackTraceOf(t));
      System.out.println("FATAL ERROR!"); 
      System.out.println("Abnormal program termination.");
      System.exit(FATAL_ERROR_CODE);
    }
  }  // end main

  
  private static void initStaticProperties() 
  {
    TangoPropLoader.loadAll();
    TextView.populateStyles();
  }
 

  private static void initProperties(String[] args) 
  {
    // A null argument array is treated as empty, and null entries are skipped.
    int numArgs = (args != null ? args.length : 0);
    for (int i = 0; i < numArgs; i++) 
    {
      if (args[i] != null) 
      {
        String argName = args[i];
        String argValue = null;
        // Only the first '=' splits: "a=b=c" gives name "a" and value "b=c", "debug=" gives value
        // "", and a bare "debug" keeps value null.
        int equalsign = args[i].indexOf('=');
        if (equalsign != -1) 
        {
          argName  = args[i].substring(0, equalsign);
          argValue = (equalsign < args[i].length()-1 
                      ? args[i].substring(equalsign+1) 
                      : "");
        }
        TangoProperties.setProperty(argName, argValue);
      }  // end if a non-null arg
    }  // end for all parameters
  }  // end initProperties


  public static void initLogs() 
  {
    boolean debug = 
      Strings.booleanOf(TangoProperties.getProperty("debug"),
                        TangoAttributes.DEBUG);

    boolean echoLog = 
      Strings.booleanOf(TangoProperties.getProperty("tango.log.echo"),
                        TangoAttributes.ECHO_LOG);

    String pattern = TangoProperties.getProperty("log.pattern");
    String logFile = 
      Strings.stringOf(TangoProperties.getProperty("tango.log.file"),
                       TangoAttributes.TANGO_LOG.toString());
    String dbgFile = 
      Strings.stringOf(TangoProperties.getProperty("debug.log.file"),
                       TangoAttributes.DEBUG_LOG.toString());
    String errFile = 
      Strings.stringOf(TangoProperties.getProperty("error.log.file"),
                       TangoAttributes.ERROR_LOG.toString());
    String trcFile = 
      Strings.stringOf(TangoProperties.getProperty("trace.log.file"),
                       TangoAttributes.TRACE_LOG.toString());

    // PatternLayout's "%n" is the line separator, so a pattern such as "%d %m" becomes "%d %m %n"
    // and each record ends its own line.
    pattern = (pattern != null ? pattern : TangoAttributes.DEFAULT_LAYOUT_PATTERN);
    if (pattern.indexOf("%n") == -1) pattern += " %n";
    LAYOUT = new PatternLayout(pattern);

    // Only the main log's level depends on debug: DEBUG when set, otherwise INFO. The other three
    // levels are fixed.
    Priority logPriority  = (debug ? Priority.DEBUG : Priority.INFO);
    Priority dbgPriority  = Priority.WARN;
    Priority errPriority  = Priority.ERROR;
    Priority trcPriority  = Priority.ERROR;

    // Only the main log may echo to the console on request; the others do so only when their file
    // cannot be opened.
    Logs.setTango(establishLog("tango.main.log", logPriority, logFile, echoLog));
    Logs.setDebug(establishLog("tango.dbg.log",  dbgPriority, dbgFile, false));
    Logs.setError(establishLog("tango.err.log",  errPriority, errFile, false));
    Logs.setTrace(establishLog("tango.trc.log",  trcPriority, trcFile, false));
  }  // end initLogs


  private static Category establishLog(String logInstance, 
                                       Priority priority, 
                                       String logFile, 
                                       boolean echoLog) {
    String warning = null;
    // getInstance returns the same named category on every call, so each call to initLogs adds
    // another set of appenders to it; initLogs is meant to run once.
    Category category = Category.getInstance(logInstance);
    category.setPriority(priority != null ? priority : Priority.DEBUG);
    // With additivity off, records are not passed to ancestor categories' appenders, so each log
    // writes only to its own file, and to the console when echoing.
    category.setAdditivity(false);
    // A bare name such as "tango.log" has no parent and is opened in the working directory; if
    // mkdirs fails, the FileAppender throws and the console fallback below applies.
    File logDir = new File(logFile).getParentFile();
    if (logDir != null && ! logDir.exists()) {
      logDir.mkdirs();
    }
    try {
      category.addAppender(new FileAppender(LAYOUT, logFile, true));
    } catch (IOException ioe) {
      StringBuffer wsb = new StringBuffer();
      wsb.append("Could not open log file '");
      wsb.append(logFile);
      wsb.append("'.");
      warning = wsb.toString();
      // Failing to open the file forces console output, so the category still writes somewhere and
      // the warning is seen.
      echoLog = true;
    }
    if (echoLog) {
      category.addAppender(new ConsoleAppender(LAYOUT));
      if (warning != null) {
        category.warn(warning);
      }
    }
    return category;
  }


  /**
   * Returns null until the constructor has run.
   */
  public static JFrame getMainFrame() {
    return mainFrame;
  }  


  public static JFrame getTBoxFrame() {
    return tboxFrame;
  }


  /**
   * This class only stores the frame; the Close and Exit paths never touch it.
   */
  public static void setTBoxFrame(JFrame tbox_frame) {
    tboxFrame = tbox_frame;
  }


  // The class used for loading the specific file format.
  private static FileLoader fileLoader = null;

  private JMenu     fileMenu = null;
  private JMenuItem fileOpen = null;
  private JMenuItem fileView = null;
  private JMenuItem fileSave = null;
  private JMenuItem fileClose = null;
  private JMenuItem fileExit = null;

  private TangoText  tangoText  = null;
  private TangoPanel tangoPanel = null;


  private TangoDocView docView = null;


  /**
   * Directory of the last approved chooser; null at first, which JFileChooser treats as the user's
   * default directory.
   */
  private static File rootDirectory = null;


  private TangoGui(FileLoader fileLoader) 
  {
    TangoGui.fileLoader = fileLoader;

    // The frame must exist before initMenus and initComponents, which attach the menu bar and
    // split pane to it.
    mainFrame = new JFrame("Tango - No Document");

    initMenus();
    initComponents();

    // Figure out where the center of the screen is, then set the GUI so that 
    // the newly created thing is centered on the screen.

    Point screenCenter = SystemGui.getScreenCenter();
    // Offsets by half of GraphConstants.SIZE, the size set just before showing; with a centre of
    // (640,400) and a size of 800x600 the corner lands at (240,100).
    mainFrame.setLocation(new Point(screenCenter.x - GraphConstants.SIZE.width / 2, 
                                    screenCenter.y - GraphConstants.SIZE.height / 2));

    mainFrame.addWindowListener(this);

    // If a specific file was specified as a property, then we should try and 
    // load that.

    if (TangoProperties.getProperty("file") != null) {
      // Runs after initMenus because loadSpecifiedFile enables the menu items it creates.
      loadSpecifiedFile(fileLoader, TangoProperties.getProperty("file")); 
    }    

    // Looks for the "tbox_color" property and sets the tbox color if defined

    if (TangoProperties.getProperty("tbox_color") != null) {
      TangoAttributes.TBOX_COLOR = 
        TangoPropLoader.getColor(TangoProperties.getProperty("tbox_color"));
    }    

    SystemGui.setMainApplicationFrame(mainFrame);
    // setSize after pack replaces the packed size with GraphConstants.SIZE.
    mainFrame.pack();
    mainFrame.setSize(GraphConstants.SIZE);
    mainFrame.show();
  }  // end constructor


  private void loadSpecifiedFile(FileLoader fileLoader, String filename) {
    File file = new File(filename);
    // Warnings are logged, but on a null result the loader's error messages are not, unlike in
    // openFile.
    TangoDocument doc = fileLoader.loadFile(file);

    String[] warningMessages = fileLoader.getWarningMessages();
    int numWarnings = (warningMessages != null ? warningMessages.length : 0);
    if (numWarnings > 0) {
      Logs.warn("There were warnings loading the file:");
      Logs.warn("   File = " + filename);
    }
    for (int w = 0; w < numWarnings; w++) {
      Logs.warn("  " + (w+1) + ". " + warningMessages[w]);
    }
    // On failure the collection and title keep their previous state; the menu states below follow
    // whatever document the collection holds.
    if (doc != null) {
      TangoCollection.INSTANCE.setDocument(doc);
      mainFrame.setTitle("Tango - " + filename);
    }
    fileView.setEnabled(TangoCollection.INSTANCE.getDocument() != null);
    fileSave.setEnabled(TangoCollection.INSTANCE.getDocument() != null);
    fileClose.setEnabled(TangoCollection.INSTANCE.getDocument() != null);
  }


  private void initMenus() 
  {
    JMenuBar mainMenuBar = new JMenuBar();

    fileMenu   = new JMenu("File");

    fileOpen = new JMenuItem("Open");
    fileOpen.addActionListener(this);

    fileView = new JMenuItem("View");
    fileView.addActionListener(this);
    // View, Save and Close stay disabled until a document is loaded.
    fileView.setEnabled(false);

    fileSave = new JMenuItem("Save");
    fileSave.addActionListener(this);
    fileSave.setEnabled(false);

    fileClose = new JMenuItem("Close");
    fileClose.addActionListener(this);
    fileClose.setEnabled(false);
    
    fileExit = new JMenuItem("Exit");
    fileExit.addActionListener(this);

    fileMenu.add(fileOpen);
    fileMenu.add(fileView);
    fileMenu.add(fileSave);
    fileMenu.add(fileClose);
    fileMenu.addSeparator();
    fileMenu.add(fileExit);

    mainMenuBar.add(fileMenu);

    mainFrame.setJMenuBar(mainMenuBar);
  }  // end initMenus
  
  
  private void initComponents()
  {
    tangoText = new TangoText();
    tangoText.setSize(800, 400);
    JScrollPane textScroller = new JScrollPane(tangoText);

	// Each mouse click on the text pane calls addNewTag through ProcessMouseClickOnText.
	tangoText.addMouseListener(new MouseAdapter(){
		public void mouseClicked(MouseEvent e){
			ProcessMouseClickOnText(e);
		}
		});
    
    textScroller.setSize(800, 200);
    
    tangoPanel = new TangoPanel();
    
    JSplitPane jsp = new JSplitPane();
    jsp.setOrientation(JSplitPane.VERTICAL_SPLIT);
    // In a vertical split, the left component goes above the divider, which starts 201 pixels from
    // the top, and the right component below it.
    jsp.setDividerLocation(201);
    jsp.setLeftComponent(textScroller);
    jsp.setRightComponent(tangoPanel);
    jsp.setContinuousLayout(true);
    
    mainFrame.getContentPane().add(jsp);
  }  // end initComponents
  
  /**
   * Returns null when the dialog is cancelled, nothing is selected or loading fails; it does not
   * install the document, which is left to the caller.
   */
  public static TangoDocument openFile() 
  {
    JFileChooser fileChooser = new JFileChooser(rootDirectory);
    TangoDocument doc = null;

    // Preselect the most recently retrieved file

    if (prevFile != null && prevFile.exists())
    {
     fileChooser.setSelectedFile(prevFile);
    }

    int fileReturn = fileChooser.showOpenDialog(mainFrame);
    if (fileReturn == JFileChooser.APPROVE_OPTION)
     {
      // The directory is remembered on approval even when the load then fails.
      rootDirectory = fileChooser.getCurrentDirectory();
      File selectedFile = fileChooser.getSelectedFile();
      if (selectedFile != null)
      {
        doc = fileLoader.loadFile(selectedFile);

        String[] warningMessages = fileLoader.getWarningMessages();
        int numWarnings = (warningMessages != null ? warningMessages.length : 0);
        if (numWarnings > 0) {
          Logs.warn("There were warnings loading the file:");
          Logs.warn("   selectedFile = " + selectedFile);
        }
        for (int w = 0; w < numWarnings; w++) {
          Logs.warn("  " + (w+1) + ". " + warningMessages[w]);
        }
        // Error messages are read only when loading failed; prevFile moves only on success.
        if (doc == null) {
          String[] errorMessages = fileLoader.getErrorMessages();
          int numErrors = (errorMessages != null ? errorMessages.length : 0);
          if (numErrors > 0) {
            Logs.error("There were errors loading the file:");
            Logs.error("   selectedFile = " + selectedFile);
          }
          for (int e = 0; e < numErrors; e++) {
            Logs.error("  " + (e+1) + ". " + errorMessages[e]);
          }
        } else {
         // Save the current retrieved file location

         prevFile = selectedFile;
        }
      }
     }
    
    return doc;
  }  // end openFile   
  

  /**
   * Repeats the dialog while the user declines to overwrite. Returns true only when saveDocument
   * succeeds, and false on cancel or a failed save.
   */
  private boolean saveFile() {
    JFileChooser fileChooser = new JFileChooser(rootDirectory);
    boolean selecting = true;
    while (selecting) {

      // Preselect the most recently retrieved file

      if (prevFile != null && prevFile.exists())
      {
       fileChooser.setSelectedFile(prevFile);
      }

      int fileReturn = fileChooser.showSaveDialog(mainFrame);
      if (fileReturn == JFileChooser.APPROVE_OPTION) {
        rootDirectory = fileChooser.getCurrentDirectory();
        File selectedFile = fileChooser.getSelectedFile();
        if (selectedFile != null) {
          if (selectedFile.exists()) {
            int answer =
              JOptionPane.showConfirmDialog(mainFrame,
                                            "Do you want to overwrite this file?",
                                            "Tango Question",
                                            JOptionPane.YES_NO_OPTION);
            if (answer != JOptionPane.YES_OPTION) {
              // Goes back to the dialog with the chooser and prevFile unchanged.
              continue;
            }
                // Save the current retrieved file location

                  prevFile = selectedFile;
          }
          selecting = false;
          // The title changes only after a successful save.
          if (!TangoCollection.INSTANCE.saveDocument(selectedFile)) return false;
          mainFrame.setTitle("Tango - " + selectedFile);
          return true;
        }
      } else {
        selecting = false;
      }
    }  // end while selecting
    return false;
  }  // end saveFile


  /**
   * Returns null when the question is cancelled or closed, FALSE when the user chose to save and
   * the save did not complete, and TRUE otherwise. With no document loaded it asks nothing and
   * returns TRUE.
   */
  private Boolean closeFile() {
    if (TangoCollection.INSTANCE.getDocument() != null) {
      int answer =
        JOptionPane.showConfirmDialog(mainFrame,
                                      "Do you want to save the current file?",
                                      "Tango Question",
                                      JOptionPane.YES_NO_CANCEL_OPTION);
if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION) {
        // Return null if NO to proceeding, or if the question was closed unanswered.
        return null;
      }
          // Answering No skips saving and goes straight to discarding the document.
          if (answer == JOptionPane.YES_OPTION) {
        if (!saveFile()) {
              fileView.setEnabled(TangoCollection.INSTANCE.getDocument() != null);
              fileSave.setEnabled(TangoCollection.INSTANCE.getDocument() != null);
              fileClose.setEnabled(TangoCollection.INSTANCE.getDocument() != null);
              // Return a Boolean.FALSE when the User Cancels the file option !!
              return Boolean.FALSE;
        }
      }
      // The document is cleared only after a Yes with a successful save or after a No.
      TangoCollection.INSTANCE.setDocument(null);
      mainFrame.setTitle("Tango - No Document");
    }
        fileView.setEnabled(TangoCollection.INSTANCE.getDocument() != null);
        fileSave.setEnabled(TangoCollection.INSTANCE.getDocument() != null);
        fileClose.setEnabled(TangoCollection.INSTANCE.getDocument() != null);
        // Return a Boolean.TRUE if all is OK
        return Boolean.TRUE;
  }


  /**
   * Exits only on TRUE from closeFile, so this returns false when the close was cancelled or the
   * requested save did not complete.
   */
  private boolean exit() {
    if (Boolean.TRUE.equals(closeFile())) System.exit(0);
    return false;
  }  // end exit

  
  /**
   * Each menu action but View runs on a new thread, not the event-dispatch thread that delivered the
   * event.
   * Events with no source, or that are not ACTION_PERFORMED from a menu item, are ignored.
   */
  public void actionPerformed(ActionEvent evt) {
    Object source = (evt != null? evt.getSource() : null);
    
    if (source == null) {
	    return;
	} else if (source instanceof JMenuItem) {
	    if (evt.getID() != ActionEvent.ACTION_PERFORMED) {
	      return;
	    }

	    else if (source.equals(fileOpen)) {
	      // Open first runs closeFile, which may prompt to save, and shows the file dialog only
	      // when that returns TRUE.
	      new Thread() {
	        public void run() {
            if (! Boolean.TRUE.equals(closeFile())) return; //User decided to cancel..
	          TangoDocument doc = openFile();
	          if (doc != null) {
	            TangoCollection.INSTANCE.setDocument(doc);
	            // openFile has just set prevFile to the loaded file, so the title names it.
	            mainFrame.setTitle("Tango - " + prevFile);        		
	          }	
	          fileView.setEnabled(TangoCollection.INSTANCE.getDocument() != null);
	          fileSave.setEnabled(TangoCollection.INSTANCE.getDocument() != null);
	          fileClose.setEnabled(TangoCollection.INSTANCE.getDocument() != null);
	        }                   
	      }.start();
    	} else if (source.equals(fileView)) {
	      // The view window is built on the event thread: shown from another thread, it can
	      // deadlock with the text panes' updates.
	      SwingUtilities.invokeLater(new Runnable() {
	        public void run() {
	          viewFile();
	        }                   
	      });
    	} else if (source.equals(fileSave)) {
	      new Thread() {
	        public void run() {
            saveFile();
	        }                   
	      }.start();
    	} else if (source.equals(fileClose)) {
	      new Thread() {
	        public void run() {
	          // prevFile is cleared even when the close was cancelled or its save failed.
	          closeFile();
	          prevFile = null;
	        }                   
	      }.start();
        } else if (source.equals(fileExit)) {
	      new Thread() {
	        public void run() {
            // Qualified this, because a bare this inside the anonymous Thread would be the thread
            // itself.
            TangoGui.this.exit();
	        }
	      }.start();     
	    }      
    }
  }  // end actionPerformed

  
  /**
   * Does nothing without a document. Otherwise it destroys any open view and sleeps 500 ms before
   * creating a new TangoDocView; since this runs on the event thread, the interface stalls during
   * the pause.
   */
  private void viewFile() 
  {
    if (TangoCollection.INSTANCE.getDocument() != null) 
    {
      if (docView != null)
      {
        docView.destroy();
        docView = null;
        try
        {
          Thread.sleep(500);
        }
        catch (Throwable t) {}
      }
      
      docView = new TangoDocView();
    }
    
  }  // end viewFile
  

  public void windowOpened(WindowEvent evt) { }
  

  /**
   * exit() returns only when the close was cancelled or its save did not complete. The exception
   * is therefore thrown exactly then.
   */
  public void windowClosing(WindowEvent evt) {
    if (! exit()) throw new RuntimeException("User cancelled operation.");
  }
  

  public void windowClosed(WindowEvent evt) { }
  public void windowIconified(WindowEvent evt) { }
  public void windowDeiconified(WindowEvent evt) { }
  public void windowActivated(WindowEvent evt) { }
  public void windowDeactivated(WindowEvent evt) { }
  

  /**
   * Each click, whatever its button or count, adds a tag through the text pane.
   */
  private void ProcessMouseClickOnText(MouseEvent e)
  {
  	tangoText.addNewTag();
  	
  }
} //end TangoGui
