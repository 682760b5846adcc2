/*
 * Holds the global constants shared across the Tango code: working directories, the resource file
 * path, log file locations, tag and attribute names, colors, tool and symbol keys, confirmation
 * prompts and timex display rows. Every field is public static and not final, so any class can
 * reassign it at runtime. Fields built from other fields take their values once, when the class is
 * initialized, and do not follow later changes.
 */
package org.mitre.tango;

import java.awt.Color;
import java.io.File;

/**
 * This class stores the global variables used by the Tango project.
 */
public class TangoAttributes
{

    // Directories
    public static File ADMIN_DIR    = new File("admin");
    /**
     * The four log files below are built from LOG_DIR when the class loads, so reassigning LOG_DIR
     * afterwards does not move them.
     */
    public static File LOG_DIR      = new File("logs");
    public static File RESOURCE_DIR = new File("resource");

    // Resource
    public static String RESOURCE_PROP = "resource.Tango";
    /**
     * Computed once from RESOURCE_DIR, giving a relative path such as resource/Tango.properties
     * that resolves against the JVM's working directory.
     */
    public static String RESOURCE_FILE = new File(RESOURCE_DIR, "Tango.properties").toString();

    // Log file layout pattern.
    public static String DEFAULT_LAYOUT_PATTERN = "%d{dd MMM yyyy HH:mm:ss} %-5p %m %n";
    
    // Color for the "canvas" that TBoxes are drawn on.
    public static Color TBOX_COLOR = new Color(255,247,205);

    // Boolean attributes
    public static boolean DEBUG   = false;
    /**
     * Both flags start off; because they are not final, other code can switch them on at runtime.
     */
    public static boolean ECHO_LOG = false;

    // Log file names
    public static File TANGO_LOG = new File(LOG_DIR, "tango.log");
    public static File DEBUG_LOG = new File(LOG_DIR, "debug.log");
    public static File ERROR_LOG = new File(LOG_DIR, "error.log");
    public static File TRACE_LOG = new File(LOG_DIR, "trace.log");

    // Modes
    public static String DEFAULT = "DEFAULT";
    public static String HILITED = "HILITED";

    // Node-related
    public static String EVENT    = "EVENT";
    public static String SIGNAL   = "SIGNAL";
    public static String DOCTIMEX = "DOCTIMEX";

    // TagNode attribute-related
    public static String NEGATION     = "negation";
    public static String MODAL        = "modality";

    // Node tags
    public static String TIMEX = "TIMEX3";

    // Link tags
    public static String RLINK = "MAKEINSTANCE";
    public static String SLINK = "SLINK";
    public static String ALINK = "ALINK";
    public static String TLINK = "TLINK";

    /**
     * The array copies the four string values at class initialization, so reassigning RLINK or the
     * others later leaves it unchanged.
     */
    public static String[] LINK_TYPES =  {RLINK, SLINK, ALINK, TLINK};

    // Node attributes
    public static String EVENT_ID   = "eid";
    public static String SIGNAL_ID  = "sid";
    public static String TIMEX_ID   = "tid";
    public static String RLINK_ID   = "eiid";
    public static String TIMEX_ISO  = "value";
    public static String TIMEX_DATE = "DATE";
    public static String TIMEX_TIME = "TIME";

    // Link attributes
    public static String LINK     = "link";
    public static String LINK_ID  = "lid";
    public static String ORIGIN   = "origin";

    
    // Colors
    public static Color DEFAULT_COLOR  = Color.black;
    public static Color HILITED_COLOR  = Color.red;
    public static Color EVENT_COLOR    = Color.green;
    /**
     * Built from RGB components 0xA0, 0x20, 0xF0, which are 160, 32 and 240.
     */
    public static Color SIGNAL_COLOR   = new Color(0xA0, 0x20, 0xF0);
    public static Color TIMEX_COLOR    = Color.blue;
    public static Color DOCTIMEX_COLOR = Color.red;
 
    // Layout attribute names
    public static String TANGO_INFO = "TangoLayoutInformation:\n";
    public static String SELECT_TOOL = "tools.select";
    public static String RLINK_TOOL = "tools.rlink";
    public static String EVENT_TOOL = "tools.event";
    public static String TIMEX3_TOOL = "tools.timex3";
    public static String SIGNAL_TOOL = "tools.signal";
    public static String SLINK_TOOL = "tools.slink";
    public static String TLINK_TOOL = "tools.tlink";
    public static String ALINK_TOOL = "tools.alink";
    public static String SMARTLINK_TOOL = "tools.smartlink";
	public static String DELETE_TOOL = "tools.delete";
    
    /**
     * TLink's symbol table stores these keys, and TLink falls back to NO_SYMBOL when a table entry
     * is null.
     */
    public static String NO_SYMBOL   = "symbol.none";
    public static String ARROW_SYMBOL = "symbol.arrow";
    public static String CIRCLE_SYMBOL = "symbol.circle";
    public static String SQUARE_SYMBOL = "symbol.square";
    public static String DIAMOND_SYMBOL = "symbol.diamond";


    // Display Strings
    public static String TAG_DEL_QUERY = "Are you sure you wish to disconnect this node "
                                         + "and all its links?";
    public static String ARRAY_DEL_QUERY = "Are you sure you wish to disconnect these nodes "
                                           + "and all their links?";
    
	// TimexTag display positions
	public static int NON_TIMEX_ROWS = -1;
	/**
	 * The value -1 lies outside the row indices 0 to 2, so it cannot be mistaken for a real timex
	 * row.
	 */
	public static int TIMEX_TAG_ROW0 = 0;
	public static int TIMEX_TAG_ROW1 = 1;
	public static int TIMEX_TAG_ROW2 = 2;
}
