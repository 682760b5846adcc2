package org.mitre.tango;

import java.awt.Color;
import java.io.File;

/**
 * <p>Title: TangoConstants</p>
 *
 * <p>Description: Constant variables spread among various classes should go
 * here.</p>
 */

public interface TangoConstants
{
   //////////////////////
   // CONSTANTS
   //////////////////////

   public static final File ADMIN_DIR = new File("admin");
   
   /**
    * This is a relative path, resolved against the process working directory when it is used.
    * TANGO_LOG, DEBUG_LOG, ERROR_LOG and TRACE_LOG are all built from it, so changing it moves
    * every log file together.
    */
   public static final File LOG_DIR = new File("logs");

   /**
    * This is also relative to the working directory. RESOURCE_FILE is built from it when the
    * interface is initialized, giving resource/Tango.properties with the platform's separator.
    * RESOURCE_PROP is a dotted name, not a file path.
    */
   public static final File RESOURCE_DIR = new File("resource");
   
   /** Tango resources file name */
   public static final String RESOURCE_PROP = "resource.Tango";

   /** Tango resources file */
   public static final String RESOURCE_FILE =
      new File(RESOURCE_DIR, "Tango.properties").toString();
   
   /** Default log layout pattern */
   public static final String DEFAULT_LAYOUT_PATTERN =
      "%d{dd MMM yyyy HH:mm:ss} %-5p %m %n";
   
   /** Governs whether log info is echoed to the console */
   public static final boolean ECHO_LOG = false;

   /** Governs whether debug log info is visible */
   public static final boolean DEBUG = false;

   /** Tango log file */
   public static final File TANGO_LOG =
      new File(LOG_DIR, "tango.log");

   /** Debugging log file */
   public static final File DEBUG_LOG =
      new File(LOG_DIR, "debug.log");

   /** Error log file */
   public static final File ERROR_LOG =
      new File(LOG_DIR, "error.log");

   /** Trace log file */
   public static final File TRACE_LOG =
      new File(LOG_DIR, "trace.log");

   /** Default color tagType */
   public static final String DEFAULT = "DEFAULT";
   /** Highlighted text tagType */
   public static final String HILITED = "HILITED";
   /** Event tag tagType */
   public static final String EVENT = "EVENT";
   /** Signal tag tagType */
   public static final String SIGNAL = "SIGNAL";
   /** Document Time Expression tag tagType */
   public static final String DOCTIMEX = "DOCTIMEX";
   /** Signal negation tag tagType */
   public static final String NEGATION = "negation";
   /** Signal modality tag tagType */
   public static final String MODAL = "modality";
   /** TIMEX tag tagType */
   public static final String TIMEX = "TIMEX3";

   /** Rigid link tagType */
   public static final String RLINK = "MAKEINSTANCE";
   /** Slink tagType */
   public static final String SLINK = "SLINK";
   /** Alink tagType */
   public static final String ALINK = "ALINK";
   /** Tlink tagType */
   public static final String TLINK = "TLINK";
   /** Array of link tagType */
   public static final String LINK_TYPES[] =
      new String[]{RLINK, SLINK, ALINK, TLINK};

   /** Event tagType id */
   public static final String EVENT_ID = "eid";
   /** Signal tagType id */
   public static final String SIGNAL_ID = "sid";
   /** TIMEX tagType id */
   public static final String TIMEX_ID = "tid";
   /** Rigid link id */
   public static final String RLINK_ID = "eiid";

   /** TIMEX tagType idStr normal (non-doctimex) */
   public static final String TIMEX_ISO = "value";
   /** TIMEX tagType idStr DocTimeEx date tagType */
   public static final String TIMEX_DATE = "DATE";
   /** TIMEX tagType idStr DocTimeEx time tagType */
   public static final String TIMEX_TIME = "TIME";

   /** The link tagType added around text related to a link tag */
   public static final String LINK = "link";

   /** Link id attribute label */
   public static final String LINK_ID = "lid";

   /** Origin attribute label in links */
   public static final String ORIGIN = "origin";

   /** Default color */
   public static final Color DEFAULT_COLOR = Color.black;
   /** Hilited color */
   public static final Color HILITED_COLOR = Color.red;
   /** Event color */
   public static final Color EVENT_COLOR = Color.green;
   /** Signal color */
   public static final Color SIGNAL_COLOR = new Color(160, 32, 240);
   /** TIMEX color */
   public static final Color TIMEX_COLOR = Color.blue;
   /** DocTimeEx color */
   public static final Color DOCTIMEX_COLOR = Color.red;

   /** String to demark the beginning of the Tango information */
   public static final String TANGO_INFO = "TangoLayoutInformation:\n";

   /** Key for the select tool action map */
   public static final String SELECT_TOOL = "tools.select";
   /** Key for the rlink tool action map */
   public static final String RLINK_TOOL = "tools.rlink";
   /** Key for the slink tool action map */
   public static final String SLINK_TOOL = "tools.slink";
   /** Key for the tlink tool action map */
   public static final String TLINK_TOOL = "tools.tlink";
   /** Key for the alink tool action map */
   public static final String ALINK_TOOL = "tools.alink";
   /** Key for the smartlink tool action map */
   public static final String SMARTLINK_TOOL = "tools.smartlink";
   /** Key for the delete tool action map */
   public static final String DELETE_TOOL = "tools.delete";

   /** Key for the select symbol action map */
   public static final String NO_SYMBOL = "symbol.none";
   /** Key for the select symbol action map */
   public static final String ARROW_SYMBOL = "symbol.arrow";
   /** Key for the select symbol action map */
   public static final String CIRCLE_SYMBOL = "symbol.circle";
   /** Key for the select symbol action map */
   public static final String SQUARE_SYMBOL = "symbol.square";
   /** Key for the select symbol action map */
   public static final String DIAMOND_SYMBOL = "symbol.diamond";

   /** Question to ask before disconnecting one tag */
   public static final String TAG_DEL_QUERY =
      "Are you sure you wish to disconnect this node and all its links?";

   /** Question to ask before disconnecting an array of tags */
   public static final String ARRAY_DEL_QUERY =
      "Are you sure you wish to disconnect these nodes and all their links?";

   /** Used by occurTags when TimexTag is to be placed on to non-TIMEX rows */
   public static final int NON_TIMEX_ROWS = -1;

   /** If a TIMEX begins with row0 nothing else may cover row0 */
   public static final int TIMEX_TAG_ROW0 = 0;

   /** If a TIMEX begins with row1 row0 may host character tags */
   public static final int TIMEX_TAG_ROW1 = 1;

   /** If a TIMEX begins with row2 it is treated as a non-timex */
   public static final int TIMEX_TAG_ROW2 = 2;
}
